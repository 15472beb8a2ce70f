/*
 * Shows one business's home screen: its image, address, a map pin, a phone button, and buttons for
 * placing an order or sending a suggestion. The business name arrives through fragment arguments
 * and is read in onCreate. onActivityCreated then uses it to load the Business entity and fill the
 * views that onCreateView looked up. The host activity must implement OrderHomeFragListener; it is
 * captured in onAttach and receives the title and the new-order request. The MapView is driven
 * through the fragment lifecycle callbacks, and onMapReady places the pin once the map loads.
 */
package com.quatavel.app.orderflow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quatavel.app.suggestion.SuggestionAct;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.dialog.PhoneNumberChooserDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.VolleySingleton;

public class OrderHomeFrag extends Fragment implements OnMapReadyCallback,
        PhoneNumberChooserDialogFrag.PhoneNumberChooserListenerFrag {
    private static final String TAG                 = "OrderHomeFrag" ;
    private static final String BUSINESS_NAME       = "BusinessName" ;
    private static final String ACTIVITY_CODE_NAME  = "ActivityCodeName" ;

    /**
     * Loaded in onActivityCreated; if the lookup returns null, the rest of the view setup is
     * skipped.
     */
    private Business mBusiness ;
    private String mBusinessName ;          // Passed through fragment arguments
    private Context mContext ;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so calls through it are valid only
     * while attached.
     */
    private OrderHomeFragListener mCallback;
    private ImageLoader mImageLoader;

    private NetworkImageView mImage;
    private MapView mMapView;
    private TextView mAddressTV;
    private Button mPhoneBtn ;
    private Button mNewOrderBtn;
    private Button mSuggestionBtn;

    /**
     * Use this instead of the constructor: keeping the name in the arguments lets it survive the
     * framework recreating the fragment through the empty constructor.
     */
    public static OrderHomeFrag newInstance(String businessName) {
        OrderHomeFrag fragment = new OrderHomeFrag();
        Bundle args = new Bundle();
        args.putString(BUSINESS_NAME, businessName);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderHomeFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mBusinessName stays null.
        if (getArguments() != null) {
            mBusinessName = getArguments().getString(BUSINESS_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.order_home_frag, container, false);
        mImage = (NetworkImageView) view.findViewById(R.id.vBusinessImage);
        mMapView = (MapView) view.findViewById(R.id.vBusinessMapView);
        // MapView needs its lifecycle calls forwarded, and onCreate must come before the onResume,
        // onPause and onDestroy forwarding below.
        mMapView.onCreate(savedInstanceState);
        mAddressTV = (TextView) view.findViewById(R.id.vBusinessAddressTV);
        mPhoneBtn = (Button) view.findViewById(R.id.vBusinessPhoneBtn) ;
        mNewOrderBtn = (Button) view.findViewById(R.id.vNewOrderBtn) ;
        mSuggestionBtn = (Button) view.findViewById(R.id.vSuggestionBtn) ;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        // mCallback was set in onAttach, which runs earlier, so the title is set even when the
        // business lookup below fails.
        mCallback.setTitle(mBusinessName);
        mContext = getContext() ;
        mBusiness = BusinessLifecycle.getBusiness(getActivity(), mBusinessName) ;

        if (mBusiness == null) {
            final String errorMsg = "Cannot find business entity [" + mBusinessName + "]" ;
            LogF.e(TAG, errorMsg);
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show() ;
            // Returning here leaves the image, address and buttons unconfigured and never requests
            // the map, so onMapReady can rely on mBusiness being non-null.
            return ;
        }

        // Image
        if (mBusiness.getImagePath() != null) {
            String imageBaseUrl = RestClient.getInstance(getActivity()).getImageBaseUrl();
            // The image path is appended to the base URL with no separator added, so any slash
            // must come from one of the two parts.
            mImage.setImageUrl(imageBaseUrl+mBusiness.getImagePath(), mImageLoader);
        }

        // Address
        mAddressTV.setText(mBusiness.getAddress());

        // Phone
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE) ;
        boolean includePhone = true ;
        // Devices without telephony report PHONE_TYPE_NONE, and the button is hidden there because
        // dialing would not work.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            includePhone = false ;
            LogF.i(TAG, "No phone capability detected.") ;
        }

        if (mBusiness.getPhone() == null || !includePhone) {
            mPhoneBtn.setVisibility(View.GONE) ;
        } else {
            // The phone field may yield several numbers; the first one, trimmed, becomes the
            // button label.
            String[] numbers = PhoneNumberChooserDialogFrag.getPhoneNumbers(mBusiness.getPhone()) ;
            if (numbers != null && numbers.length > 0) {
                final String mainNumber = numbers[0].trim() ;
                mPhoneBtn.setText(mainNumber);
                mPhoneBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A single number goes straight to the dialer. With more than one, the
                        // chooser dialog lists them and reports the pick back through
                        // onChoosePhoneNumber, using this fragment as its target.
                        if (numbers.length == 1) {
                            onChoosePhoneNumber(mainNumber) ;
                        } else {
                            PhoneNumberChooserDialogFrag phoneDlg = new PhoneNumberChooserDialogFrag();
                            phoneDlg.setTargetFragment(OrderHomeFrag.this, 1);
                            phoneDlg.setPhoneNumbers(mBusiness.getPhone());
                            phoneDlg.show(getActivity().getSupportFragmentManager(),
                                    "PhoneNumberChooserDialogFrag");
                        }
                    }
                });
            } else {
                // An empty result hides the button, the same way a missing phone does.
                mPhoneBtn.setVisibility(View.GONE) ;
            }
        }

        // Button to take a new order
        mNewOrderBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Order placement is handed to the host activity, keyed by the business name.
                mCallback.onPlaceOrders(mBusinessName);
            }
        });

        // Suggestion button
        final WorkActivityCode suggestionCode = WorkActivityCodeLifecycle.getSuggestionWorkActivityCodeForBusiness(mContext, mBusinessName) ;
        // The suggestion button appears only when a suggestion activity code is configured for
        // this business.
        if (suggestionCode == null) {
            LogF.d(TAG, "There is no suggestion activity code configured for business [" + mBusinessName + "]") ;
            mSuggestionBtn.setVisibility(View.GONE);
        } else {
            mSuggestionBtn.setVisibility(View.VISIBLE);
            mSuggestionBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LogF.d(TAG, "Suggestion activity code [" + suggestionCode.getName() + "]");
                    Intent suggestionIntent = new Intent(mContext, SuggestionAct.class);
                    // CLEAR_TOP removes any activities above an existing SuggestionAct in the task
                    // instead of stacking another copy on top.
                    suggestionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // These extras reuse this class's key strings, so SuggestionAct must read the
                    // same keys.
                    suggestionIntent.putExtra(ACTIVITY_CODE_NAME, suggestionCode.getName());
                    suggestionIntent.putExtra(BUSINESS_NAME, mBusinessName);
                    startActivity(suggestionIntent);
                }
            });
        }

        // The map is requested last, only after mBusiness is known to be non-null.
        mMapView.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment itself, the reverse of the order in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed together with the view because the MapView belongs to the inflated
        // layout.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OrderHomeFragListener) {
            mCallback = (OrderHomeFragListener) context;
        } else {
            // Failing at attach time catches a host without the listener before any callback is
            // used.
            throw new RuntimeException(context.toString()
                   + " must implement OrderHomeFragListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so the fragment does not hold on to the detached activity.
        mCallback = null;
    }

    public interface OrderHomeFragListener {
        void onPlaceOrders(String businessName);
        void setTitle(String title) ;
    }

    /**
     * Coordinates are stored as strings. If either is missing, the map gets no pin and no
     * centering; values that cannot be parsed are logged instead of crashing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Dynamically add pin to map and center map
        if (mBusiness.getLatitude() == null || mBusiness.getLongitude() == null) {
            // Nothing to do
        } else {
            try {
                // For example, "51.5" and "-0.12" parse and get pinned, while "n/a" throws
                // NumberFormatException, which is caught below.
                Double lat = Double.parseDouble(mBusiness.getLatitude()) ;
                Double lon = Double.parseDouble(mBusiness.getLongitude()) ;
                LatLng latLng = new LatLng(lat, lon);
                // The pin shows the business name with its address as the snippet. The camera then
                // zooms to the map's maximum minus 6, for example 15 when the maximum is 21.
                googleMap.addMarker(new MarkerOptions().title(mBusinessName).snippet(mBusiness.getAddress()).position(latLng));
                // Zoom level, 0 = the entire world. Add or subtract to zoom in/out.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,  googleMap.getMaxZoomLevel() - 6));
            } catch (NumberFormatException nfe) {
                LogF.e(TAG, "Business [" + mBusinessName + "] has invalid lat/long: " + mBusiness.getLatitude() + ", " + mBusiness.getLongitude());
            }
        }
    }

    @Override
    public void onChoosePhoneNumber(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call
        // itself.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        // resolveActivity checks for a dialer first, because startActivity would throw when no
        // activity can handle the intent.
        if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(callIntent);
        } else {
            LogF.w(TAG, "No activity available to handle intent ACTION_DIAL") ;
        }
    }

}
