/*
 * Queries businesses near the user's last known location with the saved radius and categories and
 * plots them as markers on an embedded Google Map, opening a delivery or order screen when a
 * marker's info window is tapped. The host must implement CardMapFragListener for the location and
 * the permission state. MapView is not a fragment, so each lifecycle callback here forwards to it,
 * and the GoogleMap object only arrives later in onMapReady. Plotting goes through updateMap,
 * which waits 500 ms on a Handler and then calls drawMapObjects. That step skips drawing until the
 * map is ready, which is why onMapReady runs the query and draws again.
 */
package com.quatavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.delivery.DeliveryAct;
import com.quatavel.app.orderflow.OrderAct;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class CardMapFrag extends Fragment implements OnMapReadyCallback {

    /**
     * Margin kept between the outermost markers and the map edge when several businesses are
     * fitted; it is given in dp and converted to pixels at draw time.
     */
    private static final int LAT_LNG_PADDING_DP = 20;

    private static final String TAG = "CardMapFrag";
    private static final int MY_LOCATION_REQUEST = 100;

    /**
     * Intent extra keys for the business name and the enum name of its model.
     */
    private static final String BUSINESS_PARAM = "BusinessName";
    private static final String BUSINESS_MODEL_PARAM = "BusinessModelEnum";

    private TextView mTitleTV;

    private Context mContext;
    private MapView mMapView;
    private List<Business> mItems;

    // Location stuff
    private Location mLastLocation = null;
    /**
     * Null until onMapReady; drawMapObjects draws nothing while it is null.
     */
    private GoogleMap mGoogleMap = null;

    /**
     * Returns an empty list without a location. Otherwise it queries by location, saved radius and
     * categories, sending any radius of zero or less as -1 (0 km becomes -1, 3 km stays 3). The
     * featured category is the first business-list entry of the signed-in customer, or null when
     * there is none.
     */
    private List<Business> getBusinessesNearUser() {
        List<Business> businesses = new ArrayList<>();

        // Try to get user's last location
        if (mLastLocation != null) {

            // Get the distance range from our saved preferences
            double distanceInKm = RangeDialogFrag.getSearchRadius(mContext);
            List<String> categories = RangeDialogFrag.getSearchCategories(mContext);


            // Get signed in customer
            Customer signedCustomer = QuataVelApp.getSignedInCustomer();
            String featuredAppCategory = null;
            if(signedCustomer != null && signedCustomer.getBusinessList() != null && !signedCustomer.getBusinessList().isEmpty()) {
                featuredAppCategory = signedCustomer.getBusinessList().get(0);
            }
            // Get businesses within distance range & by category and featured app category
            if (distanceInKm > 0) {
                businesses = BusinessLifecycle.getBusinessesNearby(mContext,
                        mLastLocation.getLatitude(), mLastLocation.getLongitude(), distanceInKm, categories,featuredAppCategory);
            }
            else {
                businesses = BusinessLifecycle.getBusinessesNearby(mContext,
                        mLastLocation.getLatitude(), mLastLocation.getLongitude(), -1, categories,featuredAppCategory);
            }
        }
        return businesses;
    }

    /**
     * Host callbacks; onAttach throws if the context does not implement them.
     */
    public interface CardMapFragListener {
        // Location callbacks
        Location getLastLocation();
        boolean hasLocationPermission();
    }
    private CardMapFragListener mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (context instanceof CardMapFragListener) {
            mCallback = (CardMapFragListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CardMapFragListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment has an options menu
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The application context is used for the query, the preferences, the dp conversion and
        // the intents.
        mContext = this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        // Map & layout
        View view = layoutInflater.inflate(R.layout.card_map_frag, viewGroup, false);
        mTitleTV = (TextView) view.findViewById(R.id.vBusinessTitleTV);
        mMapView = (MapView) view.findViewById(R.id.vBusinessMapView);

        // If the layout has no MapView, the view is returned without map setup, so onMapReady
        // never runs and nothing is plotted.
        if (mMapView == null) {
            LogF.e(TAG, "Cannot find MapView!");
            return view;
        }

        // MapView needs its own onCreate with the saved state before getMapAsync; the lifecycle
        // methods below forward the matching calls for the same reason.
        mMapView.onCreate(savedInstanceState);
        mItems = new ArrayList<>();
        // The map is delivered later, asynchronously, to onMapReady.
        mMapView.getMapAsync(this);

        return view;
    }

    @Override
    public void onResume() {
        LogF.d(TAG, "onResume");
        super.onResume();
        // Forwarded before the permission check so the map resumes even when no businesses are
        // plotted.
        mMapView.onResume();

        // Only plot businesses when location permission is granted
        if (!mCallback.hasLocationPermission()) {
            LogF.d(TAG, "No location permission obtained.");
            return;
        }
        LogF.d(TAG, "Have location permission already");

        // Get user's last location
        mLastLocation = mCallback.getLastLocation();

        // Refresh
        mItems = getBusinessesNearUser();
        // If the map is still not ready when the delayed draw runs, that draw is skipped, and
        // onMapReady repeats the query once the map exists.
        updateMap(mItems);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the map's state in the bundle that onCreateView later passes back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    // Location callback
    public void onUserLocationChanged(Location location) {
        if (location != null) {
            LogF.d(TAG, "onLocationChanged: " + location.getLatitude() + ", " +
                    location.getLongitude());
            mLastLocation = location;
            mItems = getBusinessesNearUser();
            updateMap(mItems);
        }
    }

    /**
     * With no results it returns at once and leaves the map as it is. The check reads mItems,
     * which every shown caller sets to the list it passes in.
     */
    public synchronized void updateMap(final List<Business> items) {

        if (mItems == null || mItems.isEmpty()) {
            LogF.d(TAG, "No items to plot. Hiding map.");
            return;
        }

        // Delay drawing the map
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    // Fragment is no longer attached
                    return;
                }
                drawMapObjects(items);
            }
        }, 500);
    }

    /**
     * Both this method and updateMap lock on the fragment instance.
     */
    private synchronized void drawMapObjects(List<Business> items) {
        LogF.d(TAG, "drawMapObjects");
        if (mGoogleMap == null) {
            LogF.w(TAG, "drawMapObjects: Map not initialized yet");
            return;
        }

        // Removes all earlier markers so that each call shows only the given items.
        mGoogleMap.clear();

        int counter = 0;
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        LatLng location = null;

        for (Business business : items) {
            // Businesses missing either coordinate are skipped and not counted toward the camera
            // choice below.
            if (business.getLatitude() == null || business.getLongitude() == null) {
                continue;
            }

            // Coordinates are stored as strings; a value that is not a number makes parseDouble
            // throw NumberFormatException.
            Double businessLat = Double.parseDouble(business.getLatitude());
            Double businessLong = Double.parseDouble(business.getLongitude());
            LogF.d(TAG, "Plotting business [" + business.getName() + "] at lat "
                    + businessLat + ", long " + businessLong);
            location = new LatLng(businessLat, businessLong);
            String businessName = business.getName();

            // Draw marker, tagged with its business
            MarkerOptions options = new MarkerOptions().title(businessName).snippet(
                    business.getAddress()).position(location);
            // The business is kept as the marker's tag so the info-window listener can find it
            // from whichever marker was tapped.
            mGoogleMap.addMarker(options).setTag(business);
            boundsBuilder.include(location);
            counter++;

            // The map holds a single info-window listener, so each iteration replaces the previous
            // one; every one reads the business from the marker tag, so the last one serves all
            // markers.
            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    if (marker.getTag() == null) {
                        return;
                    }
                    final Business business = (Business) marker.getTag();
                    if (business.getBusinessModelEnum()==null) {
                        LogF.e(TAG, "Missing Business Model for business [" + business.getName() + "]. Cannot show order form.");
                        return;
                    }
                    // PACKAGE opens DeliveryAct with the name; ORDER and SERVICE open OrderAct
                    // with the name and "ORDER" or "SERVICE"; any other model, such as RESTAURANT,
                    // is only logged.
                    if (business.getBusinessModelEnum() == BusinessModelEnum.PACKAGE) {
                        final Intent intent = new Intent(mContext, DeliveryAct.class);
                        intent.putExtra(BUSINESS_PARAM, business.getName());
                        startActivity(intent);
                    }
                    else if (business.getBusinessModelEnum() == BusinessModelEnum.ORDER) {
                        final Intent intent = new Intent(mContext, OrderAct.class);
                        intent.putExtra(BUSINESS_PARAM, business.getName());
                        intent.putExtra(BUSINESS_MODEL_PARAM, BusinessModelEnum.ORDER.name());
                        startActivity(intent);
                    }
                    else if (business.getBusinessModelEnum() == BusinessModelEnum.SERVICE) {
                        final Intent intent = new Intent(mContext, OrderAct.class);
                        intent.putExtra(BUSINESS_PARAM, business.getName());
                        intent.putExtra(BUSINESS_MODEL_PARAM, BusinessModelEnum.SERVICE.name());
                        startActivity(intent);
                    }
                    else {
                        LogF.e(TAG, "Unhandled business model enum [" + business.getBusinessModelEnum().name() + "]");
                    }
                }
            });
        }

        // Camera - some settings depending on whether we have 1 or more items
        if (counter == 1) {
            // With one plotted business, location still holds its position, and the camera centres
            // there at the maximum zoom minus 6, so 15 when the maximum is 21. With no plotted
            // business the camera stays where it was.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,
                    mGoogleMap.getMaxZoomLevel() - 6));
        }
        else if (counter > 1) {
            // Pan and zoom based on bounds
            LatLngBounds bounds = boundsBuilder.build();
            // With two or more businesses the camera fits the box around all markers, inset by the
            // padding converted from dp to pixels.
            int padding = Math.round(DisplayHelper.convertDpToPixel(mContext, LAT_LNG_PADDING_DP));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so that the delayed drawMapObjects posted below can use it.
        mGoogleMap = googleMap;
        LogF.d(TAG, "GoogleMap ready");

        // Set up map within bounds, or on current location
        if (mCallback.hasLocationPermission()) {
            // Load user's initial location
            mLastLocation = mCallback.getLastLocation();

            if (mLastLocation != null) {
                LatLng latLng = new LatLng(mLastLocation.getLatitude(),
                        mLastLocation.getLongitude());
                // Centres on the user at the maximum zoom minus 6; if several businesses are drawn
                // later, the camera moves again to fit their bounds.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                        mGoogleMap.getMaxZoomLevel() - 6));
            }

            try {
                // Turns on the map's my-location layer; the catch covers the case where the
                // permission the host reports is not actually granted.
                mGoogleMap.setMyLocationEnabled(true);
            } catch (SecurityException se) {
                LogF.w(TAG, "onMapReady: Cannot setMyLocationEnabled. User has not allowed location permission.");
            }

            // Refresh
            mItems = getBusinessesNearUser();
            updateMap(mItems);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwarded so the MapView follows the fragment's start and stop.
        mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }
}
