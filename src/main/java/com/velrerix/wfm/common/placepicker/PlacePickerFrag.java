/*
 * Lets the user pick a map location by panning a Google map under a pin image that stays fixed
 * over it; each time the camera stops, the point under the pin's tip is reverse geocoded on a
 * background task and shown as a short address. In TAXI style each camera stop also asks
 * RequestManager for nearby crews, and BackgroundProcessor hands the response back to this
 * fragment, which parses it and plots the crews as markers. A Places autocomplete screen opens
 * when the view is created and again from the search menu item; its result moves the camera and
 * sets the address text. The select button returns latitude, longitude and address strings to the
 * hosting activity with RESULT_OK and finishes it. The fragment's lifecycle methods forward to the
 * MapView, and onStop and onDestroy cancel any pending geocode.
 */
package com.velrerix.wfm.common.placepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.UsersParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.MyLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Receives the map through OnMapReadyCallback and the nearby crew responses through
 * BackgroundProcessorListener.
 */
public class PlacePickerFrag extends Fragment implements
        OnMapReadyCallback, BackgroundProcessor.BackgroundProcessorListener {

    private static final String TAG = "PlacePickerFrag";
    /**
     * The geocoder is asked for at most one address, and onPostExecute reads only the first entry
     * of the list.
     */
    private static final int MAX_RESULTS = 1;
    private static final String PREFS = "TetraPrefs";

    // Fragment parameters
    private static final String LATITUDE_PARAM = "Latitude";
    /**
     * Keys of the argument bundle written by the newInstance factories and read back in onCreate.
     */
    private static final String LONGITUDE_PARAM = "Longitude";
    private static final String BUSINESS_NAME_PARAM = "BusinessName";
    private static final String PICKER_STYLE_PARAM = "PickerStyle";
    private static final String ICON_STYLE_PARAM = "IconStyle";

    // Default location
    private static final double DEFAULT_LAT = 35.686471;
    /**
     * Together with DEFAULT_LAT, this is the camera position onMapReady falls back to when no
     * start position can be found or the given one does not parse.
     */
    private static final double DEFAULT_LONG = 51.387108;

    // Request code for the nearby crew search
    private static final int CREW_RADIUS_REQUEST = 1;
    // Default crew search radius in meters
    private static final int SEARCH_RADIUS = 20000;

    // Private Config parameters
    private static final String SERVER_CHOICE = "ServerChoice";

    // Google Map
    private GoogleMap mGoogleMap;

    /**
     * Start position from the arguments, kept as strings and parsed only in onMapReady; an
     * autocomplete result overwrites them, and the TAXI crew search uses them as its centre when
     * the pin location is null.
     */
    private String mLatitude, mLongitude;
    /**
     * Sent with every crew radius request; the two-argument factory never sets it, so it is null
     * in that case.
     */
    private String mBusinessName;

    // Views
    private ImageView mDropPinView;
    private MapView mMapView;
    private TextView mAddressTV;
    private Button mSelectBtn;
    private ProgressBar mProgressPB;

    // Task
    private ReverseGeocodeTask mReverseGeocodeTask;

    // Context
    private Context mContext;

    // Used to get location address
    private Geocoder mGeocoder;
    /**
     * Last address shown to the user, set by the geocode result, the geocode failure message or an
     * autocomplete pick; it is null until one of these happens and is returned in the "Address"
     * extra.
     */
    private String mAddress;
    /**
     * Reused buffer handed to buildFormattedAddress, which clears it before writing; each geocode
     * task replaces it with a new one in onPreExecute.
     */
    StringBuilder mSB;

    // Different styles of the PlacePickerStyle
    public enum PlacePickerStyle {
        /**
         * TAXI adds the nearby crew search on every camera stop and a toast when none are found;
         * DEFAULT only picks a place.
         */
        DEFAULT, TAXI,
    }
    /**
     * Stays DEFAULT when the argument holds a name that is not an enum constant.
     */
    private PlacePickerStyle mPickerStyle = PlacePickerStyle.DEFAULT;

    public enum PickerIconStyle {
        /**
         * Chooses the drawable used for the fixed pin overlay in onCreateView.
         */
        DEFAULT, PICKUP, DROPOFF,
    }
    private PickerIconStyle mIconStyle = PickerIconStyle.DEFAULT;

    /**
     * The framework re-creates fragments through this constructor, so all start values must come
     * from the argument bundle set by newInstance.
     */
    public PlacePickerFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters.
     * @param latitude
     *          Initial Latitude
     * @param longitude
     *          Initial Longitude
     * @return A new instance of fragment PlacePickerFrag.
     */
    public static PlacePickerFrag newInstance(String latitude, String longitude) {
        // This factory stores no business name and no icon style, so onCreate falls back to the
        // DEFAULT icon.
        PlacePickerFrag fragment = new PlacePickerFrag();
        Bundle args = new Bundle();
        args.putString(LATITUDE_PARAM, latitude);
        args.putString(LONGITUDE_PARAM, longitude);
        args.putString(PICKER_STYLE_PARAM, PlacePickerStyle.DEFAULT.name());
        fragment.setArguments(args);
        return fragment;
    }

    public static PlacePickerFrag newInstance(
            String latitude, String longitude, String businessName,
            PlacePickerStyle pickerStyle, PickerIconStyle iconStyle) {
        PlacePickerFrag fragment = new PlacePickerFrag();
        Bundle args = new Bundle();
        args.putString(LATITUDE_PARAM, latitude);
        args.putString(LONGITUDE_PARAM, longitude);
        args.putString(BUSINESS_NAME_PARAM, businessName);
        // Null styles are left out of the bundle so that the defaults in onCreate apply.
        if (pickerStyle != null) {
            args.putString(PICKER_STYLE_PARAM, pickerStyle.name());
        }
        if (iconStyle != null) {
            args.putString(ICON_STYLE_PARAM, iconStyle.name());
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects the fragment to have been created through newInstance, since the argument bundle is
     * read without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        mLatitude = args.getString(LATITUDE_PARAM);
        mLongitude = args.getString(LONGITUDE_PARAM);
        mBusinessName = args.getString(BUSINESS_NAME_PARAM);

        // Map Picker Style
        String styleStr = args.getString(PICKER_STYLE_PARAM, PlacePickerStyle.DEFAULT.name());
        // valueOf throws IllegalArgumentException for an unknown name; the catch only logs, so the
        // field keeps its DEFAULT initializer.
        try {
            mPickerStyle = PlacePickerStyle.valueOf(styleStr);
        } catch (IllegalArgumentException e) {
            LogF.e(TAG, "Invalid picker style [" + styleStr + "]. Using default.");
        }

        // Pin icon style
        String iconStyleStr = args.getString(ICON_STYLE_PARAM, PickerIconStyle.DEFAULT.name());
        try {
            mIconStyle = PickerIconStyle.valueOf(iconStyleStr);
        } catch (IllegalArgumentException e) {
            LogF.e(TAG, "Invalid icon style [" + iconStyleStr + "]. Using default.");
        }

        // The context is captured once here and reused by the geocoder, toasts, resources and crew
        // requests for the life of the fragment.
        mContext = getContext();
        mGeocoder = new Geocoder(mContext);
        mSB = new StringBuilder();

        // Read crew search radius from config
        mSearchRadius = BaseApp.getConfigManager().getConfigSystem(mContext).getPlacePickerCrewRadius();
        // The configured radius replaces the field's initial 20000 before any crew request can be
        // made, since requests start only after the map is ready.
        LogF.d(TAG, "Using crew radius: " + mSearchRadius + " meters");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.place_picker_frag, container, false);

        /**
         * Initialize places
         */
        if (!Places.isInitialized()) {
            // Places must be initialized before openPlacePicker builds the autocomplete intent
            // just below; the check stops a re-created view from initializing it a second time.
            Places.initialize(requireContext(), "YOUR_PLACES_API_KEY", Locale.US);
        }

        // open our PlacePicker
        openPlacePicker();

        /**
         * Find views
         */
        mMapView = (MapView) rootView.findViewById(R.id.vPlacePickerMap);
        if (mMapView == null) {
            LogF.e(TAG, "Cannot find MapView!");
            getActivity().finish();
        }
        // MapView needs onCreate forwarded with the saved state before getMapAsync and the other
        // lifecycle calls are used.
        mMapView.onCreate(savedInstanceState);

        // Address text view
        mAddressTV = (TextView) rootView.findViewById(R.id.vPlacePickerAddressTV);

        mProgressPB = (ProgressBar) rootView.findViewById(R.id.vPlacePickerProgressPB);
        // Hidden until a geocode task starts in onPreExecute.
        mProgressPB.setVisibility(View.INVISIBLE);

        mSelectBtn = (Button) rootView.findViewById(R.id.vSelectLocationBtn);
        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get current location marker
                LatLng location = getLocationPickerLocation();
                // The location is null when the map is not ready or the pin view is missing, and
                // in that case nothing is returned to the activity.
                if (location == null) {
                    Toast.makeText(mContext, R.string.ts_cannot_get_location_from_address, Toast.LENGTH_SHORT).show();
                    return;
                }

                LogF.d(TAG, "Select lat ["
                        + location.latitude + "], long [" + location.longitude + "]");
                Intent intent = new Intent();
                // Coordinates go back as strings, so a latitude of 43.5 arrives as "43.5"; the
                // address may be null if no lookup or autocomplete result has finished yet.
                intent.putExtra("Latitude", String.valueOf(location.latitude));
                intent.putExtra("Longitude", String.valueOf(location.longitude));
                intent.putExtra("Address", mAddress);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        /**
         * Config views
         */
        // Create static location pin image view
        mDropPinView = new ImageView(mContext);
        // PICKUP and DROPOFF get their own pin drawables, and DEFAULT uses the blue location pin.
        switch (mIconStyle) {
            case PICKUP:
                mDropPinView.setImageResource(R.drawable.ic_action_location_pin_2_pickup);
                break;
            case DROPOFF:
                mDropPinView.setImageResource(R.drawable.ic_action_location_pin_2_drop_off);
                break;
            default:
                mDropPinView.setImageResource(R.drawable.ic_action_location_blue);
                break;
        }
        // The pin is centred in the MapView, and its bottom margin is 24 dp converted to pixels
        // (for example 24 × 2.0 density = 48 px); getLocationPickerLocation reads the pin's bottom
        // edge as the picked point.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        // Raise the marker slightly to account for its height
        lParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        // Adding the pin as a child of the MapView keeps it fixed over the map while the map pans
        // beneath it.
        mDropPinView.setLayoutParams(lParams);
        // Add location picker image view onto our MapView
        mMapView.addView(mDropPinView);

        /**
         * Initialize Google map
         */
        mMapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onResume() {
        LogF.d(TAG, "onResume");
        super.onResume();
        // MapView must receive the host's lifecycle events, so each lifecycle method here forwards
        // to the matching MapView call.
        mMapView.onResume();

        // Change soft input behavior
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Hide input field, maximize space for map
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
        // Cancel async task
        if (mReverseGeocodeTask != null) {
            // Cancelling makes AsyncTask run onCancelled instead of onPostExecute, so a late
            // geocode result does not update views after the fragment stops.
            mReverseGeocodeTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Cancel async task
        if (mReverseGeocodeTask != null) {
            // Cancelling a task that is already cancelled or finished has no effect, so repeating
            // this in onDestroy does no harm.
            mReverseGeocodeTask.cancel(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.place_picker_frag, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true consumes the search item; false lets other handlers process any other
        // item.
        if (id == R.id.action_search) {
            LogF.d(TAG, "Search selected");

            openPlacePicker();
            return true;
        }

        return false;
    }

    /**
     * Matched in onActivityResult to recognise the autocomplete result.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    // Take user to PlaceAutocomplete
    private void openPlacePicker() {
        // Any failure to build or start the autocomplete screen is logged and the user stays on
        // the map picker.
        try {
            // add countries to limit search
            List<String> countries = new ArrayList<>();
            countries.add("CA");
            // The requested fields cover what onActivityResult reads: name, address and
            // coordinates.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                    Place.Field.ADDRESS, Place.Field.LAT_LNG);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .setCountries(countries)
                    .build(requireActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

        } catch (Exception e) {
            LogF.e(TAG, "Cannot start PlaceAutocomplete.", e);
        }
    }

    /**
     * Search radius in meters, sent as a string with each crew request; onCreate replaces this
     * initial value with the configured one.
     */
    private int mSearchRadius = 20000; // Max in meters

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // save google map object
        mGoogleMap = googleMap;

        // show our location if we have permission
        try {
            // setMyLocationEnabled throws SecurityException without location permission; the map
            // still works, just without the user's own location layer.
            mGoogleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            // User has not allowed location permission
            LogF.w(TAG, "onMapReady: Cannot setMyLocationEnabled. User has not allowed location permission.");
        }

        // listen to getting idle, when users has dropout the pin
        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            // Runs each time the camera stops moving, so each new pin position gets its own
            // address lookup and, in TAXI style, its own crew search.
            public void onCameraIdle() {
                LogF.d(TAG, "onCameraIdle");
                // Get current location marker
                LatLng location = getLocationPickerLocation();
                // Cancel async task
                if (mReverseGeocodeTask != null) {
                    // The previous lookup is cancelled so that only the latest pin position's
                    // address is shown; a new task is created because an AsyncTask instance can be
                    // executed only once.
                    mReverseGeocodeTask.cancel(true);
                }
                // Reverse geocode current location
                mReverseGeocodeTask = new ReverseGeocodeTask();
                // A null location is still passed in; doInBackground then returns null and
                // onPostExecute shows the failure message.
                mReverseGeocodeTask.execute(location);

                // Get nearby crews (if in TAXI style)
                if (mPickerStyle == PlacePickerStyle.TAXI) {
                    int requestId;
                    // Without a pin location, the search centre falls back to the stored start or
                    // autocomplete strings, which may themselves be null.
                    if (location == null) {
                        requestId = RequestManager
                                .getPublicCrewRadius(mContext,
                                        mBusinessName, mLatitude, mLongitude, String.valueOf(mSearchRadius));
                    } else {
                        requestId = RequestManager
                                .getPublicCrewRadius(mContext,
                                        mBusinessName,
                                        String.valueOf(location.latitude),
                                        String.valueOf(location.longitude),
                                        String.valueOf(mSearchRadius));
                    }
                    // Request code 1 ties this response to case 1 in BackgroundProcessorOK and
                    // BackgroundProcessorError.
                    new BackgroundProcessor(mContext, PlacePickerFrag.this, 1)
                            .start(requestId);
                }
            }
        });

        // position map at given location, current location or default
        LatLng latLng;
        // With no start position, the device's current location from MyLocation is used, or the
        // default if that is unknown; a given position that fails to parse, such as "abc", also
        // falls back to the default.
        if (mLatitude == null || mLongitude == null) {
            latLng = MyLocation.getInstance(mContext).getCurrentLatLng();
            if (latLng == null) {
                latLng = new LatLng(DEFAULT_LAT, DEFAULT_LONG);
            }
        } else {
            try {
                double latitude = Double.parseDouble(mLatitude);
                double longitude = Double.parseDouble(mLongitude);
                latLng = new LatLng(latitude, longitude);
            } catch (NumberFormatException e) {
                LogF.e(TAG, "Invalid lat/long: " + mLatitude + "/" + mLongitude);
                latLng = new LatLng(DEFAULT_LAT, DEFAULT_LONG);
            }
        }
        // Zoom is six levels below the map's maximum, so a maximum of 21 gives a zoom of 15.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                mGoogleMap.getMaxZoomLevel() - 6));
    }

    // List of nearest crews
    private List<Crew> mCrews;

    /**
     * Redraws the crew markers from mCrews, doing nothing until both the map and a crew list
     * exist; GoogleMap.clear removes every marker already on the map before the new ones are
     * added.
     */
    private void updateCrewMap() {
        if (mGoogleMap == null) {
            LogF.w(TAG, "Google Map is not ready. Cannot plot nearest crews on map!");
            return;
        }
        if (mCrews == null) {
            return;
        }

        // Clear existing markers on map
        mGoogleMap.clear();

        // Build map bounds covering all marker
        LatLngBounds.Builder builder = LatLngBounds.builder();

        // An empty list still clears the old markers first, so crews from an earlier search
        // disappear; only TAXI style tells the user that nothing was found.
        if (mCrews.isEmpty()) {
            if (mPickerStyle == PlacePickerStyle.TAXI) {
                String str = mContext.getResources().getString(R.string.ts_taxi_no_taxis);
                Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Add markers for each result location
        for (Crew crew : mCrews) {
            // Crew coordinates arrive as strings; a crew whose values do not parse is logged and
            // skipped while the rest are still plotted.
            LatLng latLong;
            try {
                Double latitude = Double.parseDouble(crew.getLatitude());
                Double longitude = Double.parseDouble(crew.getLongitude());
                LogF.d(TAG, "Plotting crew [" + crew.getName() + "] at lat " + latitude + ", long " + longitude);
                latLong = new LatLng(latitude, longitude);
            } catch (NumberFormatException e) {
                LogF.e(TAG,"Crew [" + crew.getName() + "] has invalid lat/long (" +  crew.getLatitude() + "," + crew.getLongitude() + ")");
                continue;
            }

            MarkerOptions markerOptions = new MarkerOptions().position(latLong);

            // Map icon codes 1 to 4 pick motorcycle, taxi, pickup and truck drawables; any other
            // value gets the generic orange location pin.
            switch (crew.getMapIcon()) {
                case 1:
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_action_motorcycle_orange));
                    break;
                case 2:
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_action_taxi_orange));
                    break;
                case 3:
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_action_car_pickup_orange));
                    break;
                case 4:
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_action_shipping_truck_orange));
                    break;
                default:
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_action_location_orange));
                    break;
            }

            mGoogleMap.addMarker(markerOptions);
            builder.include(latLong);
        }

    }

    /**
     * For request code 1 the response body is parsed into the crew list, which replaces the
     * previous one and is redrawn at once; other request codes are ignored.
     */
    @Override
    public void BackgroundProcessorOK(int requestCode, String url, String responseBody) {
        switch (requestCode) {
            case 1: { // Returning nearest crews
                UsersParser usersParser = new UsersParser();
                mCrews = usersParser.parseList(responseBody);
                LogF.d(TAG, "Returned " + mCrews.size() + " crews nearby");

                // Add crews onto map as markers
                updateCrewMap();

                break;
            }
        }
    }

    @Override
    public void BackgroundProcessorError(int requestCode, int resultCode, String errorMessage) {
        switch (requestCode) {
            case 1: { // Returning nearest crews

                LogF.e(TAG, "Search request failed.");
                break;
            }
        }
    }

    // Takes the tip of the drop pin as the picked location
    private LatLng getLocationPickerLocation() {
        // Returns null when the map or the pin is not ready, and callers treat that as an unknown
        // location.
        if (mGoogleMap == null) {
            LogF.w(TAG, "Google Map is not ready. Cannot plot nearest crews on map!");
            return null;
        }
        if (mDropPinView == null) {
            LogF.w(TAG, "Drop Pin view not initialized. Cannot get address from current pin location!");
            return null;
        }

        // The pin's tip is the horizontal centre of its bottom edge in the MapView's own pixel
        // coordinates, the space the projection converts from; a pin with left 500, width 80 and
        // bottom 900 gives the point (540, 900).
        final Projection projection = mGoogleMap.getProjection();
        // Get coordinates of the drop pin
        final Point point = new Point(mDropPinView.getLeft() + mDropPinView.getWidth() / 2,
                mDropPinView.getBottom());
        // Convert screen coordinates to map (lat, long) coordinates
        return projection.fromScreenLocation(point);
    }

    /**
     * Returns "?" for a null address or one with no address lines; otherwise it writes into the
     * caller's builder, clearing it first, and returns a string of feature name, street number,
     * street name and then district, or city when there is no district, or an empty string when
     * all five are null.
     */
    public static String buildFormattedAddress(StringBuilder sb, Address address) {
        if (address == null) {
            return "?";
        }

        LogF.d(TAG, "buildFormattedAddress" +
                ": Country [" + address.getCountryName() +
                "], Admin Area [" + address.getAdminArea() +
                "] Locality [" + address.getLocality() +
                "], Sub-Locality [" + address.getSubLocality() +
                "], Throughfare [" + address.getThoroughfare() +
                "], Sub-Throughfare [" + address.getSubThoroughfare() +
                "], Feature [" + address.getFeatureName() +
                "], Postal Code [" + address.getPostalCode() +
                "], Premise [" + address.getPremises() + "]");

        // No address lines available
        if (address.getMaxAddressLineIndex() == -1) {
            return "?";
        }

        // build a short formatted address string
        sb.setLength(0);
        boolean addressStringEmpty = true;

        String featureName = address.getFeatureName();
        String subThoroughfare = address.getSubThoroughfare(); // Street #
        String thoroughFare = address.getThoroughfare(); // Street name
        String subLocality = address.getSubLocality(); // District
        String locality = address.getLocality(); // City

        // Parts that equal the feature name are dropped to avoid repeats: feature "12", number
        // "12", street "King St", no district and city "Town" give "12 King St, Town".
        if (featureName != null) { // Start with feature name
            // Drop Street # if it repeats the feature name
            if (subThoroughfare != null && subThoroughfare.equals(featureName)) {
                subThoroughfare = null;
            }
            // Drop Street name if it repeats the feature name
            if (thoroughFare != null && thoroughFare.equals(featureName)) {
                thoroughFare = null;
            }

            sb.append(featureName);
            addressStringEmpty = false;
        }

        // The street number follows the feature with ", ", and the street name is joined to what
        // comes before it with a single space.
        if (subThoroughfare != null) { // Street #
            if (!addressStringEmpty) {
                sb.append(", ");
            }

            sb.append(subThoroughfare);
            addressStringEmpty = false;
        }

        if (thoroughFare != null) { // Street name
            if (!addressStringEmpty) {
                sb.append(" ");
            }

            sb.append(thoroughFare);
            addressStringEmpty = false;
        }

        if (subLocality != null) {
            if (!addressStringEmpty) {
                sb.append(", ");
            }

            sb.append(subLocality);
            addressStringEmpty = false;
        }

        // City is added only when there is no district, which keeps the address to one area name.
        if (locality != null && subLocality == null) {
            if (!addressStringEmpty) {
                sb.append(", ");
            }

            sb.append(locality);
            addressStringEmpty = false;
        }

        return sb.toString();
    }

    /**
     * Displays the formatted address in the address text view
     *
     * @param address address object to display
     */
    private void showAddressMarker(Address address) {
        // The formatted address is stored so the select button can return it, and the text turns
        // black to undo the red of an earlier failure.
        mAddress = buildFormattedAddress(mSB, address);
        LogF.d(TAG, "Reverse geocoded address: " + mAddress);

        // Display address string
        mAddressTV.setText(mAddress);
        mAddressTV.setTextColor(ContextCompat.getColor(mContext, R.color.black));

        // Hide progress bar
        mProgressPB.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PlaceAutocomplete request result
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(data);

                LogF.d(TAG, "Place: " + place.getName() + ", Address: " + place.getAddress());

                // Format the place's details and display them in the TextView.
                mAddress = place.getName() + place.getAddress();
                // Without coordinates the camera stays where it is, but the picked name and
                // address are still shown.
                if (place.getLatLng() != null) {
                    mLatitude = String.valueOf(place.getLatLng().latitude);
                    mLongitude = String.valueOf(place.getLatLng().longitude);

                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(),
                            mGoogleMap.getMaxZoomLevel() - 6));
                }

                mAddressTV.setText(mAddress);
                mProgressPB.setVisibility(View.INVISIBLE);
                savePlaceName = true;
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // An autocomplete error is logged and shown as a long toast; other result codes,
                // such as a cancel, are ignored.
                Status status = Autocomplete.getStatusFromIntent(data);
                LogF.e(TAG, status.getStatusMessage());
                Toast.makeText(mContext, status.getStatusMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean savePlaceName = false;

    // geocoding can be slow, so this runs in a background thread
    private class ReverseGeocodeTask extends AsyncTask<LatLng, Void, List<Address>> {

        /**
         * Runs on the UI thread before the lookup; it clears the old address and disables select
         * while the lookup runs, so the old address cannot be returned for the new pin position.
         */
        @Override
        protected void onPreExecute() {
            // clear SB every task creation to respond to dynamic user input
            mSB = new StringBuilder();

            mAddressTV.setText(null);
            mProgressPB.setVisibility(View.VISIBLE);
            mSelectBtn.setEnabled(false);
        }

        /**
         * Geocoder.getFromLocation blocks, which is why it runs here; a cancel, a missing or extra
         * argument, a null location or an IOException all return null and lead to the failure
         * branch of onPostExecute.
         */
        @Override
        protected List<Address> doInBackground(LatLng... params) {
            // check for cancel
            if (isCancelled()) return null;

            // check params
            if (params == null || params.length != 1) {
                LogF.e(TAG, "ReverseGeocodeTask: Expecting 1 arguments (LatLng)");
                return null;
            }
            LatLng latLng = params[0];
            if (latLng == null) {
                LogF.e(TAG, "ReverseGeocodeTask: LatLng is null!");
                return null;
            }

            try {
                return mGeocoder.getFromLocation(latLng.latitude, latLng.longitude, MAX_RESULTS);
            } catch (IOException e) {
                LogF.e(TAG, "Failed to reverse geocode lat/long", e);
                return null;
            }
        }

        /**
         * Select is re-enabled in both branches, so a failed lookup still lets the user return the
         * pin's coordinates along with the failure message.
         */
        @Override
        protected void onPostExecute(List<Address> result) {
            // re-enable the select button
            mSelectBtn.setEnabled(true);

            if (result != null && !result.isEmpty()) {
                Address address = result.get(0);
                showAddressMarker(address);
            } else {
                LogF.d(TAG, "No results from geocoder!");
                // no results from getFromLocation() ?
                mAddress = mContext.getString(R.string.ts_cannot_get_address_from_location);

                // Display address string
                mAddressTV.setText(mAddress);
                // Red marks the failure message; showAddressMarker sets the text back to black
                // when a later lookup succeeds.
                mAddressTV.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                // Hide progress bar
                mProgressPB.setVisibility(View.INVISIBLE);
            }
        }
    }

}
