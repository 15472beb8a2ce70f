/*
 * Shows one business's package-delivery home screen: its image, address, a dial button and a map
 * of nearby crews, with buttons that hand order listing and shipment creation back to the host
 * activity. onCreate restores the delivery type and business name that newInstance put in the
 * arguments, onCreateView builds the layout and either requests location permission or asks for
 * the map, and onActivityCreated fills in the business details. Each onResume with permission
 * sends a crew-radius request through an OpsProgressDialog, whose OK callback parses the reply
 * into mCrews. The map and the crew reply can arrive in either order, so both onMapReady and the
 * OK callback call updateCrewMap, which waits until both exist.
 */
package com.quatavel.app.delivery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.home.RangeDialogFrag;
import com.quatavel.app.home.RangeDialogFrag.SearchRadiusEnum;
import com.quatavel.app.logic.GpsManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.dialog.PhoneNumberChooserDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.UsersParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.progress.OpsProgressDialog.OpsErrorResultEnum;
import com.velrerix.wfm.common.progress.OpsProgressDialog.OpsProgressionListener;
import com.velrerix.wfm.common.util.DisplayHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the map-ready callback, as the progress dialog's listener (results are told apart by
 * request code) and as the target of the phone chooser dialog.
 */
public class DeliveryHomeFrag extends Fragment implements OnMapReadyCallback,OpsProgressionListener,PhoneNumberChooserDialogFrag.PhoneNumberChooserListenerFrag{
	private static final String TAG = "DeliveryHomeFrag";
	/**
	 * Argument keys; DELIVERY_TYPE holds the enum constant's name, which onCreate turns back into
	 * the enum with valueOf.
	 */
	private static final String BUSINESS_NAME = "BusinessName";
	private static final String DELIVERY_TYPE = "BusinessModelEnum";
	/**
	 * MY_LOCATION_REQUEST is matched in onRequestPermissionsResult and CREW_RADIUS_REQUEST in
	 * OpsProgressionOK.
	 */
	private static final int MY_LOCATION_REQUEST = 100;
	private static final int CREW_RADIUS_REQUEST = 1;
	/**
	 * Margin in dp kept around the crew bounds; it is converted to pixels before the camera moves.
	 */
	private static final int LAT_LNG_PADDING_DP = 50;
	private BusinessModelEnum mDeliveryType;
	private String mBusinessName;
	private Context mContext;
	private DeliveryHomeFragListener mCallback;
	private NetworkImageView mImage;
	private ImageLoader mImageLoader;
	private MapView mMapView;
	private TextView mAddressTV;
	private TextView mNearestCrewTV;
	private Button mPhoneBtn;
	private Button mMyOrdersBtn;
	private Button mDeliverMyLocationBtn;
	private Button mDeliverOtherLocationBtn;
	private Business mBusiness;
	private GoogleMap mGoogleMap;
	/**
	 * Set in onCreateView and onRequestPermissionsResult; it gates the crew query in onResume and
	 * the location layer and plotting in onMapReady.
	 */
	private boolean mHasLocationPermission=false;
	/**
	 * Coordinates from the GPS manager as strings; when either is null, onResume sends no crew
	 * request.
	 */
	private String mLatitude;
	private String mLongitude;
	/**
	 * Stays null until the first crew reply, so updateCrewMap can tell "no reply yet" (null) from
	 * "no crews found" (empty list).
	 */
	private List<Crew> mCrews;
	
	/**
	 * The host activity must implement this; onAttach throws otherwise.
	 */
	public interface DeliveryHomeFragListener{
		public void setTitle(String name);
		public void onCreateShipment(PickupLocationEnum location);
		public void onShowMyOrders(String businessName);
	}

	public DeliveryHomeFrag(){}
	
	/**
	 * Arguments go in a Bundle rather than fields so they survive when the framework recreates the
	 * fragment through the public no-arg constructor.
	 */
	public static DeliveryHomeFrag newInstance(BusinessModelEnum businessType,String businessName){
		DeliveryHomeFrag frag=new DeliveryHomeFrag();
		Bundle args=new Bundle();
		args.putString(BUSINESS_NAME, businessName);
		args.putString(DELIVERY_TYPE, businessType.name());
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Captured once here and reused by every later callback that needs resources, preferences
		// or system services.
		mContext=getContext();
		
		if(getArguments()!=null){
			mBusinessName=getArguments().getString(BUSINESS_NAME);
			// An unknown name makes valueOf throw IllegalArgumentException; the error is logged
			// and the host activity is asked to finish.
			try{
				mDeliveryType=BusinessModelEnum.valueOf(getArguments().getString(DELIVERY_TYPE));
			}catch(IllegalArgumentException e){
				LogF.e(TAG,"Invalid category type ["+getArguments().getString(DELIVERY_TYPE)+"]");
				getActivity().finish();
			}
			LogF.d(TAG,"Delivery type ["+mDeliveryType.name()+"] Business ["+mBusinessName+"]");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View view;
		
		// Only PACKAGE builds a view; any other type finishes the activity and returns no view,
		// leaving mMapView null, which each later lifecycle method checks before touching views.
		switch(mDeliveryType){
		case PACKAGE:
			view=inflater.inflate(R.layout.delivery_home_frag, container, false);
			mImage=(NetworkImageView)view.findViewById(R.id.vBusinessImage);
			mNearestCrewTV=(TextView)view.findViewById(R.id.vNearestCrewTV);
			if(mDeliveryType==BusinessModelEnum.TAXI){
				String allTaxis=getString(R.string.ts_taxi_all_taxis);
				
				SearchRadiusEnum searchRadiusEnum=RangeDialogFrag.getSearchRadiusEnum(mContext);
				
				String checkLocationStatus=
					searchRadiusEnum!=SearchRadiusEnum.NOLIMIT?
							getString(R.string.ts_taxi_all_taxis_within,RangeDialogFrag.getSearchRadiusKm(mContext))
							:allTaxis;
				mNearestCrewTV.setText(checkLocationStatus);
			}
			else if(mDeliveryType==BusinessModelEnum.PACKAGE){
				mNearestCrewTV=(TextView)view.findViewById(R.id.vNearestCrewTV);
				
				String allCouriers=getString(R.string.ts_delivery_all_couriers);
				
				// With a stored radius limit the label names the radius in km; with NOLIMIT it
				// shows the plain "all couriers" text.
				SearchRadiusEnum searchRadiusEnum=RangeDialogFrag.getSearchRadiusEnum(mContext);
				
				String checkLocationStatus=
					searchRadiusEnum!=SearchRadiusEnum.NOLIMIT?
							getString(R.string.ts_delivery_all_couriers_within,RangeDialogFrag.getSearchRadiusKm(getActivity()))
							:allCouriers;
				mNearestCrewTV.setText(checkLocationStatus);
			}
			mMapView=(MapView)view.findViewById(R.id.vBusinessMapView);
			// MapView needs its host lifecycle forwarded by hand: onCreate here, and onStart,
			// onResume, onPause, onStop and onSaveInstanceState below.
			mMapView.onCreate(savedInstanceState);
			mAddressTV=(TextView)view.findViewById(R.id.vBusinessAddressTV);
			mPhoneBtn=(Button)view.findViewById(R.id.vBusinessPhoneBtn);
			mMyOrdersBtn=(Button)view.findViewById(R.id.vMyOrdersBtn);
			mDeliverMyLocationBtn=(Button)view.findViewById(R.id.vDeliveryMyLocationBtn);
			mDeliverOtherLocationBtn=(Button)view.findViewById(R.id.vDeliveryOtherLocationBtn);
			
			//check location permission
			if(ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION)
					==PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
					==PackageManager.PERMISSION_GRANTED){
				mHasLocationPermission=true;
				LogF.d(TAG,"Permission already granted for reading location");
				mMapView.getMapAsync(this);
			}
			else{
				mHasLocationPermission=false;
				// When neither permission calls for a rationale, the request goes straight out;
				// otherwise the explanation dialog is shown first and the request is sent only
				// when OK is tapped.
				if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)){
					//permission not yet granted
					LogF.d(TAG,"Requesting for permission");
					requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST);
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.ts_require_location_rationale_title);
					builder.setMessage(getResources().getString(R.string.ts_require_location_rationale_desc));
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//set all to default values. as if the user select not to know
							mLatitude=null;
							mLongitude=null;
							DeliveryHomeFrag.this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST);
						}
					});
					
					AlertDialog helpDialog = builder.create();
					helpDialog.show();
				}
			}
			break;
		default:
			LogF.e(TAG,"Unhandled category type ["+mDeliveryType.name()+"]");
			getActivity().finish();
			view=null;
			break;
		}
		
		return view;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	// A null map view means onCreateView took the unhandled-type branch, so there are no views
    	// to fill.
    	if(mMapView==null){
    		return;
    	}
    	
    	mImageLoader=VolleySingleton.getInstance().getImageLoader();
    	// If the business cannot be found, the method returns before any button listener is
    	// attached, so the buttons then do nothing.
    	mBusiness=BusinessLifecycle.getBusiness(mContext, mBusinessName);
    	if(mBusiness==null){
    		String errMsg="Cannot find business entity ["+mBusinessName+"]";
    		LogF.e(TAG,errMsg);
    		Toast.makeText(mContext, errMsg,Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	//business image
    	if(mBusiness.getImagePath()!=null){
    		RestClient restClient=RestClient.getInstance(mContext);
			String baseUrl=restClient.getImageBaseUrl();
			// The image URL is the REST client's image base URL followed by the business's image
			// path; the shared ImageLoader fetches it.
			mImage.setImageUrl(baseUrl+mBusiness.getImagePath(), mImageLoader);
    	}
    	
    	//address
    	mAddressTV.setText(mBusiness.getAddress());
    	
    	//phone
    	if(mBusiness.getPhone()!=null){
	    	// The phone field may hold several numbers; the first, trimmed, becomes the button
	    	// label, and the button is hidden when the field is null or yields no numbers.
	    	String[] numbers=PhoneNumberChooserDialogFrag.getPhoneNumbers(mBusiness.getPhone());
	    	if(numbers!=null && numbers.length>0){
	    		String mainNumber=numbers[0].trim();
	    		mPhoneBtn.setText(mainNumber);
	    		mPhoneBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// A single number goes straight to the dialer; several open the chooser,
						// which reports the pick back to onChoosePhoneNumber because this fragment
						// is its target.
						if(numbers.length==1){
							onChoosePhoneNumber(mainNumber);
						}else{
							PhoneNumberChooserDialogFrag dialog=new PhoneNumberChooserDialogFrag();
							dialog.setTargetFragment(DeliveryHomeFrag.this, 1);
							dialog.setPhoneNumbers(mBusiness.getPhone());
							dialog.show(getActivity().getSupportFragmentManager(),"PhoneNumberChooserDialogFrag");
						}
					}
	    		});
	    	}else mPhoneBtn.setVisibility(View.GONE);
    	}else mPhoneBtn.setVisibility(View.GONE);
    	
		//show my orders
    	mMyOrdersBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mCallback.onShowMyOrders(mBusinessName);
			}
    	});
    	
    	//create delivery from my location
    	mDeliverMyLocationBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mCallback.onCreateShipment(PickupLocationEnum.MY_LOCATION);
			}
    	});
    	
    	//create delivery from other location
    	mDeliverOtherLocationBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mCallback.onCreateShipment(PickupLocationEnum.OTHER_LOCATION);
			}
    	});
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	if(mMapView!=null){
    		mMapView.onStart();
    	}
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	if(mMapView==null){
    		return;
    	}
    	mMapView.onResume();
    	// The title is set again on every resume, not only on first display.
    	mCallback.setTitle(mBusinessName);
    	
    	if(mHasLocationPermission){
    		// Location is read afresh on each resume, so each crew query uses the current
    		// position.
    		mLatitude=QuataVelApp.getGpsManager(getActivity()).getCurrentLocationLatitude();
			mLongitude=QuataVelApp.getGpsManager(getActivity()).getCurrentLocationLongitude();
			
			double radius=RangeDialogFrag.getSearchRadius(mContext);
			
			// The radius is sent with no decimals in US format, so 2500.4 becomes "2500" whatever
			// the device locale, and a negative stored value becomes "1000000".
			if(radius<0){
				radius=1000000;//query for all crews
			}
			
    		
    		if(mLatitude!=null && mLongitude!=null){
	    		// The request id returned here is handed to the progress dialog, which calls
	    		// OpsProgressionOK with CREW_RADIUS_REQUEST when the reply comes back.
	    		int requestId=RequestManager.getPublicCrewRadius(mContext,mBusinessName,mLatitude,mLongitude,
						String.format(Locale.US,"%.0f",radius));
				OpsProgressDialog dialog=new OpsProgressDialog(mContext,this,CREW_RADIUS_REQUEST);
				dialog.start(requestId);
			}
    		
		}
    }
    
    @Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		// Checked on attach so a host without the listener fails at once rather than at the first
		// button tap.
		if(!(context instanceof DeliveryHomeFragListener)){
			throw new RuntimeException(context.toString()+" must implement DeliveryHomeFragListener");
		}
		
		mCallback=(DeliveryHomeFragListener)context;
	}

	@Override
	public void onChoosePhoneNumber(String number) {
		//check if phone capability exists
		TelephonyManager manager= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// On a device with no phone radio the choice is only logged; the user sees nothing.
		if(manager.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE){
			LogF.i(TAG, "No phone capability detected.");
		}else{
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// resolveActivity guards against there being no dialer installed.
			Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number));
			if(intent.resolveActivity(mContext.getPackageManager())!=null){
				startActivity(intent);
			}else{
				LogF.w(TAG,"No activity available to handle intent ACTION_DIAL");
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mMapView!=null){
			mMapView.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mMapView!=null){
			mMapView.onStop();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Forwards map state into outState so the mMapView.onCreate call in onCreateView can
		// restore it.
		if(mMapView!=null){
			mMapView.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Cleared on detach so updateCrewMap returns early if a crew reply arrives after the
		// fragment has left its activity.
		mCallback=null;
	}
	
	/**
	 * Plots mCrews as markers and moves the camera to fit them and the user's position; it does
	 * nothing until the fragment is attached, the map is ready and a crew reply exists.
	 */
	private void updateCrewMap(){
		if(mCallback==null){
			return;
		}
		
		if(mGoogleMap==null){
			LogF.w(TAG,"Google Map is not ready. Cannot plot nearest crews on map!");
			return;
		}
		
		if(mCrews==null){
			//does not have crews yet
			return;
		}
		
		//clear existing markers
		mGoogleMap.clear();
		
		LatLngBounds.Builder boundsBuilder=LatLngBounds.builder();
		int markerCount=0;
		
		// With no crews, a short toast shows the generic "none" text, and the label shows either
		// the same text or, with a radius limit, the "none within X km" text; the camera is left
		// where it was.
		if(mCrews.isEmpty()){
			if(mDeliveryType==BusinessModelEnum.PACKAGE){
				String checkLocationStatus=mContext.getResources().getString(R.string.ts_delivery_no_couriers);
				Toast.makeText(mContext, checkLocationStatus, Toast.LENGTH_SHORT).show();
				if(RangeDialogFrag.getSearchRadiusEnum(mContext)!=SearchRadiusEnum.NOLIMIT){
					checkLocationStatus=getString(R.string.ts_delivery_no_couriers_within,RangeDialogFrag.getSearchRadiusKm(mContext));
				}
				mNearestCrewTV.setText(checkLocationStatus);
			}
			else if(mDeliveryType==BusinessModelEnum.TAXI){
				String checkLocationStatus=mContext.getResources().getString(R.string.ts_taxi_no_taxis);
				Toast.makeText(mContext, checkLocationStatus, Toast.LENGTH_SHORT).show();
				if(RangeDialogFrag.getSearchRadiusEnum(mContext)!=SearchRadiusEnum.NOLIMIT){
					checkLocationStatus=getString(R.string.ts_taxi_no_taxis_within,RangeDialogFrag.getSearchRadiusKm(mContext));
				}
				mNearestCrewTV.setText(checkLocationStatus);
			}
			return;
		}else{
			//plot crews
			for(Crew crew : mCrews){
				Double latitude;
				Double longitude;
				
				// Crew coordinates arrive as strings; a crew whose values do not parse is skipped,
				// gets no marker and is not counted.
				try{
					latitude=Double.parseDouble(crew.getLatitude());
					longitude=Double.parseDouble(crew.getLongitude());
				}catch(NumberFormatException e){
					LogF.e(TAG,"Crew ["+crew.getName()+"] has invalid lat/long (" +
							""+crew.getLatitude()+","+crew.getLongitude()+")");
					continue;
				}
				
				LogF.d(TAG, "Plotting crew ["+crew.getName()+"] at lat "+latitude+", long "+longitude);
				
				// markerCount counts plotted crews plus the user's fix, and it alone decides how
				// the camera is moved.
				markerCount++;
				
				LatLng eventLatLng = new LatLng(latitude, longitude);
				MarkerOptions eventMarker=new MarkerOptions().position(eventLatLng);
					
				//assign icon according to the crew's map icon
				int animalIconId=crew.getMapIcon();
				switch(animalIconId){
				case 4:
					//delivery truck
					eventMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_shipping_truck_orange));
					break;
				case 3:
					//car
					eventMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_car_pickup_orange));
					break;
				case 2:
					//taxi
					eventMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_taxi_orange));
					break;
				case 1:
					//motorcycle
					eventMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_motorcycle_orange));
					break;
				case 0:
				default:
					//orange location pin
					eventMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_location_orange));
					break;
				}
				mGoogleMap.addMarker(eventMarker);
				
				//add bounds
				boundsBuilder.include(eventLatLng);
			}
		}
		
		//add gps location
		LatLng currentLatLng=GpsManager.getInstance(getActivity()).getCurrentLatLng();
		// The user's position widens the bounds but gets no marker of its own; onMapReady shows it
		// through the map's location layer.
		if(currentLatLng!=null){
			boundsBuilder.include(currentLatLng);
			markerCount++;
		}
		
		//check how many markers before plotting
		if(markerCount==0){
			return;
		}
		LatLngBounds eventBounds=boundsBuilder.build();
		// Two or more points are fitted inside the map with 50 dp of padding, rounded to whole
		// pixels.
		if(markerCount>1){
			int padding=Math.round(DisplayHelper.convertDpToPixel(mContext, LAT_LNG_PADDING_DP));
			LogF.d(TAG,"padding = "+padding);
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(eventBounds, padding));
		}else if(markerCount==1){
			//the only point may be a crew when there is no gps location
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
        			eventBounds.getCenter(), mGoogleMap.getMaxZoomLevel()-6));
		}
	}
    
    @Override
	public void onMapReady(GoogleMap googleMap) {
		LogF.d(TAG,"onMapReady");
        // The map is stored first so that updateCrewMap, called below or later from the crew
        // reply, can find it.
        mGoogleMap=googleMap;
        
        //retrieve current location
        LatLng currentLatLng=QuataVelApp.getGpsManager(getActivity()).getCurrentLatLng();
		if(currentLatLng!=null){
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
        			currentLatLng, mGoogleMap.getMaxZoomLevel()-6));
		}else{
			Toast.makeText(getActivity(), R.string.user_location_not_found, Toast.LENGTH_LONG).show();
		}
		
		if(mHasLocationPermission){
			LogF.d(TAG,"GoogleMap ready");
			//check if permission for Location is given
			try{
				// setMyLocationEnabled throws SecurityException when location permission is
				// missing, so the call is guarded even though the flag says it was granted.
				mGoogleMap.setMyLocationEnabled(true);
			}catch(SecurityException e){
				LogF.w(TAG,"onMapReady: Cannot setMyLocationEnabled. User has not allowed location permission.");
			}
			
			// Plots the crews at once if their reply came in before the map was ready.
			updateCrewMap();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,
            int[] grantResults){
		LogF.d(TAG,"onRequestPermissionsResult");
		// The flag is updated and the map requested here; the crew query runs from the next onResume.
		if(requestCode==MY_LOCATION_REQUEST){
			// Results follow the order of the requested permissions: index 0 is coarse and index 1
			// is fine location, and both must be granted.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) 
					&& (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				LogF.d(TAG,"Location Permission granted");
				mHasLocationPermission=true;
				mMapView.getMapAsync(this);
			} else {
				LogF.d(TAG,"Location Permission denied");
				mHasLocationPermission=false;
			}
		}
	}

	@Override
	public void OpsProgressionOK(int requestCode, String url, String message) {
		switch(requestCode){
		case CREW_RADIUS_REQUEST:
			// The reply body is parsed into the crew list, replacing any earlier one, before the
			// map is redrawn.
			mCrews=new UsersParser().parseList(message);
			LogF.d(TAG,"Returned "+mCrews.size()+" crews nearby");
			updateCrewMap();
			break;
		}
	}

	/**
	 * A failed crew request leaves mCrews and the map as they were.
	 */
	@Override
	public void OpsProgressionError(int requestCode, int errorCode,
			String message, OpsErrorResultEnum result) {
	}
}
