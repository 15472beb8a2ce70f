package com.quatavel.app.orderdetails;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.velrerix.wfm.common.entity.Location;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.DisplayHelper;

import timber.log.Timber;

/**
 * Map tab for one work activity. It plots the pickup, destination and assigned crew, and polls the
 * server every minute while the activity is still in progress. The host must implement
 * ShipmentMapFragListener.
 */
public class OrderDetailsMapFrag extends Fragment implements OnMapReadyCallback,
        BackgroundProcessor.BackgroundProcessorListener {

    private static final String TAG = "OrderDetailsMapFrag";

    /**
     * Margin around the fitted bounds, in dp. It is converted to pixels before being passed to the
     * camera.
     */
    private static final int LAT_LNG_PADDING_DP = 40;

    /**
     * Request code handed to BackgroundProcessor so its callbacks can recognise refresh results.
     */
    private static final int REFRESH_REQ = 1;
    /**
     * Milliseconds between refreshes: 60 * 1000 = 60000, one minute.
     */
    private static final int REFRESH_INTERVAL = 60 * 1000;

    private Context mContext;
    private String mActivityNum;
    private GoogleMap mMap = null;
    private WorkActivity mActivity;
    /**
     * A no-arg Handler binds to the looper of the thread that constructs the fragment, so
     * refreshes run on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    LatLngBounds mBounds;
    private PublicCrew mCrew;

    private MapView mMapView;

    private ShipmentMapFragListener mCallback;

    /**
     We need to to get the order# to show the map for.  To do this, we'll
     get it from the activity.  But we don't want the OrderDetailFrag to have to
     use the Map specific methods in the Activity.  So we'll define a little interface
     here and make the Activity implement it.  Then we'll get the Activity reference
     in the onAttach and cast it (yes, ugly).
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Fail fast, because onCreate calls mCallback.getActivityNum() straight away.
        if (context instanceof ShipmentMapFragListener) {
            mCallback = (ShipmentMapFragListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ShipmentMapFragListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        // Without an activity number there is nothing to map, so the host is closed and mRunnable
        // stays unset.
        mActivityNum = mCallback.getActivityNum();
        if (mActivityNum == null) {
            LogF.e(TAG, "No ActivityNum found in intent!");
            getActivity().finish();
            return;
        }

        mActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
        if (mActivity == null) {
            LogF.e(TAG, "Work activity not found [" + mActivityNum + "]");
            getActivity().finish();
            return;
        }

        // One refresh cycle. It requests the public copy of the activity; the result arrives in
        // BackgroundProcessorOK or BackgroundProcessorError under REFRESH_REQ.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, R.string.updating, Toast.LENGTH_SHORT).show();

                int requestId = RequestManager.getPublicWorkActivity(mContext, mActivityNum);

                BackgroundProcessor backgroundProcessor = new BackgroundProcessor(mContext, OrderDetailsMapFrag.this, REFRESH_REQ);
                backgroundProcessor.start(requestId);
            }
        };

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_details_map_frag, container, false);

        mMapView = rootView.findViewById(R.id.vActivityMapView);
        if (mMapView == null) {
            LogF.e(TAG, "Cannot find MapView!");
            return rootView;
        }
        // MapView needs the fragment lifecycle forwarded to it. onCreate must reach it before
        // getMapAsync.
        mMapView.onCreate(savedInstanceState);

        mMapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onResume() {

        LogF.d(TAG, "onResume");

        super.onResume();

        mMapView.onResume();

        // Without location permission the map resumes but no refresh is started.
        if (mCallback.hasLocationPermission() == false) {
            LogF.d(TAG, "No location permission obtained.");
            return;
        }

        // We are set up, so go ahead and refresh the map
        if (mMap != null) {
            // Only post once the map exists. Before that, onMapReady schedules the first refresh.
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Stop the pending refresh while paused. onResume starts a new one.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    // Called when the map has loaded
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        LogF.d(TAG, "GoogleMap ready");

        // setMyLocationEnabled throws SecurityException without location permission. The map still
        // works, just without the own-location layer.
        try {
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
            LogF.w(TAG, "onMapReady: Cannot setMyLocationEnabled. User has not allowed location permission.");
        }

        // Drop any refresh already queued so only one polling chain runs. The first refresh
        // follows 500 ms later.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 500);
    }

    private void refreshMap() {

        // Reload the activity on every refresh instead of reusing the copy loaded in onCreate.
        mActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
        if (mActivity == null) {
            LogF.e(TAG, "Work activity not found for activity [" + mActivityNum + "]");
            getActivity().finish();
            return;
        }

        if (mMap == null) {
            LogF.e(TAG, "Map or TrackableOrder is null. Cannot refresh map");
            return;
        }

        // firstLatLng is set only by the crew marker. lastLatLng is the last position added and is
        // used when exactly one marker exists.
        int numMarkers = 0;
        LatLng firstLatLng = null;
        LatLng lastLatLng = null;
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        // Remove the previous markers so repeated refreshes do not stack duplicates.
        mMap.clear();

        Location pickupLocation = mActivity.getPickupLocation();
        if (pickupLocation != null) {
            LatLng pickupLatLng = pickupLocation.getLatLng();

            // A pickup without coordinates is neither drawn nor counted.
            if (pickupLatLng != null) {
                numMarkers++;
                lastLatLng = pickupLatLng;
                boundsBuilder.include(pickupLatLng);

                // Add pickup location icon
                MarkerOptions mo = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_home_holo_light))
                        .position(pickupLatLng);
                String title = pickupLocation.getAddress();
                mo.title(title);
                mMap.addMarker(mo);

            }
        }

        LatLng toLatLng = mActivity.getLatLng();
        if (toLatLng != null) {
            numMarkers++;
            lastLatLng = toLatLng;
            boundsBuilder.include(toLatLng);

            // Add order destination icon
            MarkerOptions mo = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_sport_finish_flag_holo_light))
                    .position(toLatLng);
            String title = mActivity.getAddress();
            if (title != null) {
                mo.title(title);
            }
            mMap.addMarker(mo);
        }

        // Crew coordinates are strings. Null, empty or unparsable values mean no crew marker and
        // no count.
        mCrew = AllUserLifecycle.getPublicCrew(mContext, mActivity.getAssignedUser());
        if (mCrew != null) {

            // We've gotten the assigned crew for this activity, so we'll add a
            // marker on the map with its icon.
            if (mCrew.getLatitude() != null && mCrew.getLongitude() != null && mCrew.getLatitude().isEmpty() == false && mCrew.getLongitude().isEmpty() == false) {

                try {

                    double latitude = Double.parseDouble(mCrew.getLatitude());
                    double longitude = Double.parseDouble(mCrew.getLongitude());

                    LogF.d(TAG, "Plotting crew [" + mCrew.getName() + "] at " + mCrew.getLatitude() + ", " + mCrew.getLongitude());

                    // Add lat/long marker for crew
                    LatLng crewLatLng = new LatLng(latitude, longitude);
                    numMarkers++;
                    firstLatLng = crewLatLng;
                    lastLatLng = crewLatLng;
                    boundsBuilder.include(crewLatLng);
                    MarkerOptions mo = new MarkerOptions()
                            .position(crewLatLng);
                    // Icon codes 1 to 5 pick specific icons. Any other value falls back to the
                    // generic location icon.
                    switch (mCrew.getMapIcon()) {

                        case 1:
                            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_motorcycle_orange));
                            break;

                        case 2:
                            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_taxi_orange));
                            break;

                        case 3:
                            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_car_pickup_orange));
                            break;

                        case 4:
                            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_shipping_truck_orange));
                            break;

                        case 5:
                            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_worker_orange));
                            break;

                        default:
                            mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_location_orange));
                            break;
                    }
                    mo.title(mCrew.getName());
                    mMap.addMarker(mo);
                } catch (NumberFormatException ex) {
                    LogF.e(TAG, "Crew [" + mCrew.getName() + "] has illegal lat/long (" + mCrew.getLatitude() + "," + mCrew.getLongitude() + ")");
                }
            } else {
                LogF.d(TAG, "Crew [" + mCrew.getName() + "] has no lat/long");
            }
        }

        // LatLngBounds.Builder.build() throws IllegalStateException when no point was included, so
        // stop here first.
        if (numMarkers == 0) {
            // No lat/longs, so we cannot do anything
            return;
        }

        mBounds = boundsBuilder.build();

        // Camera choice follows this order. One marker: centre on it at zoom 8. Otherwise, with a
        // crew position: centre on the crew at zoom 8. Otherwise, with a task: the task crew
        // position at zoom 11. Otherwise: fit all markers.
        if (numMarkers == 1) {
            // Only a single marker, so we'll center the map on it
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng,8));
        } else {

            // We have at least 2 markers,so we can start to decide where to center the map

            if (firstLatLng != null) {
                // We have a crew location, so we'll put that in the center
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLatLng,8));
            } else {

                // Task crew coordinates are parsed from strings. Any failure, including null
                // values, is only logged and the camera is left where it was.
                if (mActivity.getTask() != null) {
                    // Add a marker at the task's crew location and center on it
                    try {
                        double latitude = Double.parseDouble(mActivity.getTask().getCrewLatitude());
                        double longitude = Double.parseDouble(mActivity.getTask().getCrewLongitude());

                        MarkerOptions mo = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_sport_finish_flag_holo_light))
                                .position(new LatLng(latitude, longitude));
                        mMap.addMarker(mo);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 11));
                    }
                    catch (Exception ex) {
                        Timber.e(ex);
                    }
                } else {

                    // There are at least 2 markers, but no crew, so will will just draw the map
                    // to fit all the markers, and center everything appropriately.
                    int padding = Math.round(DisplayHelper.convertDpToPixel(mContext, LAT_LNG_PADDING_DP));
                    // This overload of newLatLngBounds needs the map view to have been laid out
                    // already.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBounds, padding));
                }
            }
        }
    }

    @Override
    public void BackgroundProcessorOK(int requestCode, String response, String message) {

        switch (requestCode) {

            case REFRESH_REQ:

                refreshMap();
                // refreshMap clears mActivity and closes the screen when the activity is no longer
                // stored, so there is nothing left to poll.
                if (mActivity == null) {
                    break;
                }

                // We must get a new activity, but only if the activity is in a state where
                // changes are still expected!
                switch (mActivity.getStateEnum()) {

                    case START:
                    case START_PICKUP:

                    case TRAVEL:
                    case TRAVEL_PICKUP:

                    case READY:
                        // A paused or closed screen polls no more; onResume starts the next refresh.
                        if (isResumed()) {
                            mHandler.postDelayed(mRunnable, REFRESH_INTERVAL);
                        }
                        break;

                    default:
                        LogF.d(TAG, "Activity is not active. Not refreshing");
                        break;
                }
                break;
        }
    }

    @Override
    public void BackgroundProcessorError(int requestCode, int error, String message) {

        switch (requestCode) {

            case REFRESH_REQ:

                LogF.e(TAG, "Refresh failed.");

                // A failed refresh retries a minute later, whatever the activity state, while the
                // screen is resumed. onResume starts the next refresh after a pause.
                if (isResumed()) {
                    mHandler.postDelayed(mRunnable, REFRESH_INTERVAL);
                }
                break;
        }
    }

    /**
     This interface must be implemented by the Activity that is hosting this
     fragment.
     */
    public interface ShipmentMapFragListener {
        String getActivityNum();
        boolean hasLocationPermission();
    }
}
