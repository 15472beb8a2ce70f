/*
 * Shows the crew of one business on a Google map, limited to the user's chosen search radius,
 * together with the user's own position. onCreate reads the business name from the intent and sets
 * the header label by delivery type. It checks location permission and asks for the map
 * asynchronously. startRefresh sends a radius search built from the current GPS coordinates,
 * either silently through BackgroundProcessor or behind an OpsProgressDialog. The OK callbacks
 * parse the response into mCrews and redraw through updateCrewMap. Background results post the
 * next refresh through mHandler while the activity is resumed, and onPause cancels any pending
 * refresh.
 */
package com.quatavel.app.delivery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.base.BaseAct;
import com.quatavel.app.home.RangeDialogFrag;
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
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.UsersParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DisplayHelper;

import java.util.List;
import java.util.Locale;

/**
 * Shows all the available crew on a map.
 */
public class DeliveryCrewMapAct extends BaseAct implements OnMapReadyCallback,
        BackgroundProcessor.BackgroundProcessorListener, OpsProgressDialog.OpsProgressionListener {

    /**
     * Log tag passed to every LogF call in this activity.
     */
    private static final String TAG = "DeliveryCrewMapAct";

    /**
     * Intent extra key for the business name; onCreate logs and finishes when it is missing.
     */
    private static final String BUSINESS_PARAM = "BusinessName";
    /**
     * Request id given to both BackgroundProcessor and OpsProgressDialog; the callbacks compare
     * against it to recognise the crew search result.
     */
    private static final int SEARCH_REQ = 1;
    private static final int REFRESH_REQ = 1;
    /**
     * Delay between background polls in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final int REFRESH_INTERVAL = 60*1000;

    private static final String DELIVERY_TYPE_PARAM = "BusinessModelEnum";

    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    private static final int MY_LOCATION_REQUEST = 100;

    /**
     * Margin kept between plotted points and the map edge, converted from dp to pixels before the
     * camera moves.
     */
    private static final int LAT_LNG_PADDING_DP = 50;

    /**
     * Set in onCreate from the permission checks and updated in onRequestPermissionsResult; it
     * gates the refresh in onResume and the my-location layer and plotting in onMapReady.
     */
    private boolean mHasLocationPermission = false;

    /**
     * Application context rather than the activity, used for requests, toasts, preferences and the
     * GPS manager.
     */
    private Context mContext;
    private String mBusinessName;
    /**
     * Latitude and Longitude are refreshed as strings from the GPS manager on each startRefresh; a
     * null in either skips the search.
     */
    private String Latitude = null;
    private String Longitude = null;
    private MapView mMapView;
    /**
     * Null until onMapReady delivers the map, which is why updateCrewMap checks it first.
     */
    private GoogleMap mGoogleMap;
    /**
     * Latest parsed search result, null until the first successful response and replaced wholesale
     * by each later one.
     */
    private List<Crew> mCrews;
    private BusinessModelEnum mDeliveryType;
    private TextView mNearestCrewTV;
    /**
     * Created with the activity, so it is bound to that thread's looper and the posted refresh
     * runs there.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    /**
     * True only between onResume and onPause; the background callbacks reschedule polling only
     * while it is true, so a result arriving after pause does not restart the timer.
     */
    private boolean mResumed = false;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        mContext = getApplicationContext();

        mBusinessName = getIntent().getStringExtra(BUSINESS_PARAM);

        if (mBusinessName == null) {
            LogF.e(TAG, BUSINESS_PARAM + " not found in intent!");
            finish();
        }

        super.onCreate(aSavedInstanceState, mBusinessName,
                R.layout.delivery_crew_map_act, R.id.toolbar);

        // The business model chooses between taxi and courier strings here and in updateCrewMap;
        // any other model leaves the label as the layout defines it.
        mDeliveryType = BusinessLifecycle.getBusiness(mContext, mBusinessName).getBusinessModelEnum();

        LogF.d(TAG, "Delivery type [" + mDeliveryType.name() + "] Business ["
                + mBusinessName + "]");

        mNearestCrewTV = (TextView) findViewById(R.id.vNearestCrewTV);

        // With no radius limit the label reads "all taxis"; otherwise the km value from
        // RangeDialogFrag is formatted into the "within" string, e.g. a 5 km radius passes 5.
        if (mDeliveryType == BusinessModelEnum.TAXI) {
            String allTaxisLabel = getString(R.string.ts_taxi_all_taxis);

            String searchRadiusLabel = allTaxisLabel;
            if (RangeDialogFrag.getSearchRadiusEnum(mContext) !=
                    RangeDialogFrag.SearchRadiusEnum.NOLIMIT) {
                searchRadiusLabel = getString(R.string.ts_taxi_all_taxis_within,
                        RangeDialogFrag.getSearchRadiusKm(mContext));
            }

            mNearestCrewTV.setText(searchRadiusLabel);
        } else if (mDeliveryType == BusinessModelEnum.PACKAGE) {
            // Same choice as the taxi branch, using the courier strings.
            String allCouriersLabel = getString(R.string.ts_delivery_all_couriers);

            String searchRadiusLabel = allCouriersLabel;
            if (RangeDialogFrag.getSearchRadiusEnum(mContext) !=
                    RangeDialogFrag.SearchRadiusEnum.NOLIMIT) {
                searchRadiusLabel = getString(R.string.ts_delivery_all_couriers_within,
                        RangeDialogFrag.getSearchRadiusKm(mContext));
            }

            mNearestCrewTV.setText(searchRadiusLabel);
        }

        mMapView = (MapView) findViewById(R.id.vDeliveryCrewMapView);
        // MapView must receive the activity lifecycle calls. onStart, onResume, onPause, onStop,
        // onDestroy, onLowMemory and onSaveInstanceState forward them as well.
        mMapView.onCreate(aSavedInstanceState);

        // Both coarse and fine location must be granted; if either is missing, both are requested
        // together.
        int accessCoarseLocationPermissionCheck =
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        int accessFineLocationPermissionCheck =
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);

        if (accessCoarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED
                || accessFineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {

            mHasLocationPermission = false;

            // The rationale dialog clears the stored coordinates and then requests the
            // permissions.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ts_require_location_rationale_title);
                builder.setMessage(getResources().getString(
                        R.string.ts_require_location_rationale_desc));

                // Only a positive button is set, so the permission request starts only after the
                // user taps OK.
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Latitude = null;
                        Longitude = null;
                        ActivityCompat.requestPermissions(DeliveryCrewMapAct.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST);
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            } else {
                // No rationale is due, so the system permission dialog is shown directly.
                LogF.d(TAG, "Requesting for permission");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, MY_LOCATION_REQUEST);
            }

        } else {
            // Already granted, so onResume can refresh right away and onMapReady can enable the
            // location layer.
            mHasLocationPermission = true;
        }

        LogF.d(TAG, "Permission already granted for reading location");
        // The map is requested whatever the permission outcome; onMapReady arrives later on the
        // main thread and stores it.
        mMapView.getMapAsync(this);

        // The runnable that mHandler posts for periodic polling; it always refreshes in background
        // mode, with a toast and no dialog.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                startRefresh(true);
            }
        };
    }

    /**
     * Reads the current coordinates and radius, then starts the search. When either coordinate is
     * null no request is sent and no callback runs, so no next poll is scheduled; the next attempt
     * comes from onResume or the refresh menu item.
     */
    private void startRefresh(boolean background) {
        Latitude = QuataVelApp.getGpsManager(mContext).getCurrentLocationLatitude();
        Longitude = QuataVelApp.getGpsManager(mContext).getCurrentLocationLongitude();

        double searchRadius = RangeDialogFrag.getSearchRadius(mContext);
        // A negative radius is replaced with 1e6 so the request always carries a number.
        if (searchRadius < 0) {
            searchRadius = 1e6;
        }

        String accountName = mBusinessName;
        if (Latitude != null && Longitude != null) {
            // The radius is formatted with Locale.US and no decimals, giving plain ASCII digits
            // without grouping: 2500.4 becomes "2500" and 1e6 becomes "1000000".
            int reqId = RequestManager.getPublicCrewRadius(mContext, accountName, Latitude, Longitude,
                    String.format(Locale.US, "%.0f", searchRadius));

            // Background mode reports through BackgroundProcessorOK/Error; foreground mode shows a
            // progress dialog and reports through OpsProgressionOK/Error.
            if (background) {
                Toast.makeText(mContext, R.string.updating, Toast.LENGTH_SHORT).show();
                new BackgroundProcessor(mContext, this, SEARCH_REQ).start(reqId);
            } else {
                OpsProgressDialog aDialog = new OpsProgressDialog(this, this, SEARCH_REQ);
                aDialog.setProgressStyle(0);
                aDialog.start(reqId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Set before startRefresh so that the result of this refresh schedules the next poll.
        mResumed = true;
        // Each resume triggers an immediate silent refresh, which also restarts the polling chain.
        if (mHasLocationPermission) {
            startRefresh(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        mResumed = false;
        // Drops any queued poll; a request already in flight still completes, but with mResumed
        // false it posts nothing new.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
        // Cancels the queued poll; polling starts again from the next background result while
        // resumed, or from the next onResume.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwards state saving to the MapView so it can restore itself in its onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delivery_crew_map_menu, menu);
        return true;
    }

    /**
     * The refresh item runs a foreground search with a progress dialog; any other item returns
     * false so it is handled elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        LogF.d(TAG, "onOptionsSelected: [" + aItem.getTitle() + "]");
        switch (aItem.getItemId()) {
            case R.id.action_refresh: {
                startRefresh(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Update the crew location on the map.
     */
    private void updateCrewMap() {
        // Called from onMapReady and from both OK callbacks; map and crews can arrive in either
        // order, so it returns early until both are set and the later arrival draws.
        if (mGoogleMap == null) {
            LogF.w(TAG, "Google Map is not ready. Cannot plot nearest crews on map!");
            return;
        }

        if (mCrews == null)
            return;

        // Removes earlier markers so each result replaces the map contents instead of adding to
        // them.
        mGoogleMap.clear();

        // Map needs at least 2 points to auto-calculate the required zoom level
        int readyDriverCount = 0;
        LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();

        // An empty result shows a toast and a "none found" label, using the "within" variant when
        // a radius limit is set; the cleared map is left with no camera move.
        if (mCrews.isEmpty()) {
            String msg;
            if (mDeliveryType == BusinessModelEnum.PACKAGE) {
                msg = mContext.getResources().getString(R.string.ts_delivery_no_couriers);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                String noCouriersLabel = msg;
                if (RangeDialogFrag.getSearchRadiusEnum(mContext) !=
                        RangeDialogFrag.SearchRadiusEnum.NOLIMIT) {
                    noCouriersLabel = getString(R.string.ts_delivery_no_couriers_within,
                            RangeDialogFrag.getSearchRadiusKm(mContext));
                }

                mNearestCrewTV.setText(noCouriersLabel);

            } else if (mDeliveryType == BusinessModelEnum.TAXI) {
                msg = mContext.getResources().getString(R.string.ts_taxi_no_taxis);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                String noTaxisLabel = msg;
                if (RangeDialogFrag.getSearchRadiusEnum(mContext) !=
                        RangeDialogFrag.SearchRadiusEnum.NOLIMIT) {
                    noTaxisLabel = getString(R.string.ts_taxi_no_taxis_within,
                            RangeDialogFrag.getSearchRadiusKm(mContext));
                }

                mNearestCrewTV.setText(noTaxisLabel);
            }

            return;
        }

        for (Crew aCrew : mCrews) {

            Double aLat, aLong;
            try {
                // A crew whose coordinates fail to parse is logged and skipped, so it is neither
                // plotted nor counted.
                aLat = Double.parseDouble(aCrew.getLatitude());
                aLong = Double.parseDouble(aCrew.getLongitude());
                LogF.d(TAG, "Plotting crew [" + aCrew.getName() + "] at lat " +
                        aLat + ", long " + aLong);
            } catch (NumberFormatException e) {
                LogF.e(TAG, "Crew [" + aCrew.getName() + "] has invalid lat/long " +
                        "(" + aCrew.getLatitude() + "," + aCrew.getLongitude() + ")");
                continue;
            }

            LatLng aLatLng = new LatLng(aLat, aLong);
            MarkerOptions aMarkerOption = new MarkerOptions().position(aLatLng);

            // Icon codes 1 to 4 pick motorcycle, taxi, pickup and truck markers; 0 and any other
            // value use the generic location pin.
            int mapIconName = aCrew.getMapIcon();
            switch (mapIconName) {
                case 1:
                    aMarkerOption.icon(BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_action_motorcycle_orange));
                    break;
                case 2:
                    aMarkerOption.icon(BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_action_taxi_orange));
                    break;
                case 3:
                    aMarkerOption.icon(BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_action_car_pickup_orange));
                    break;
                case 4:
                    aMarkerOption.icon(BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_action_shipping_truck_orange));
                    break;
                case 0:
                default:
                    aMarkerOption.icon(BitmapDescriptorFactory.fromResource(
                            R.drawable.ic_action_location_orange));
                    break;
            }

            mGoogleMap.addMarker(aMarkerOption);

            // Every plotted crew widens the bounds and adds one to the count that decides the
            // camera move below.
            latLngBoundsBuilder.include(aLatLng);

            readyDriverCount++;
        }

        // The user's position is added to the bounds so the view covers the user too. One valid
        // crew plus a known position gives a count of 2, so the bounds are fitted with padding; a
        // single point is centred at max zoom minus 6; with no points the camera stays put.
        LatLng aCurLatLng = GpsManager.getInstance(mContext).getCurrentLatLng();
        if (aCurLatLng != null) {
            latLngBoundsBuilder.include(aCurLatLng);
            readyDriverCount++;
        }

        // Bounds cannot be built without any point
        if (readyDriverCount == 0)
            return;

        // Construct the LatLngBounds object containing all provided LatLng values
        LatLngBounds latLngBounds = latLngBoundsBuilder.build();

        // Center the map to show these crews
        if (readyDriverCount > 1) {
            // Compute the pixels representing padding from the edge of the map
            int padding = Math.round(DisplayHelper.convertDpToPixel(mContext, LAT_LNG_PADDING_DP));
            // Move the camera to the proper location and zoom level
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
        } else if (readyDriverCount == 1) {
            // Move the camera to the proper location and zoom level this time
            // we keep the zoom level away from the highest accuracy.
            mGoogleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), mGoogleMap.getMaxZoomLevel() - 6)
            );
        }
    }

    /**
     * Get notified that we have the map ready and got the map object
     */
    @Override
    public void onMapReady(GoogleMap aMap) {
        // Stores the map and centres on the current location at max zoom minus 6, e.g. 15 when the
        // maximum is 21.
        LogF.d(TAG, "onMapReady");
        mGoogleMap = aMap;

        // Center on current location first
        LatLng aCurLatLng = QuataVelApp.getGpsManager(mContext).getCurrentLatLng();
        if (aCurLatLng != null) {
            // Move the camera to the proper location and zoom level this time
            // we keep the zoom level away from the highest accuracy.
            mGoogleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(aCurLatLng, mGoogleMap.getMaxZoomLevel() - 6)
            );
        } else {
            // Without a known position the user is told, and the camera keeps its default view.
            Toast.makeText(this, R.string.user_location_not_found, Toast.LENGTH_LONG).show();
        }

        // Only show our location on the map if permission is granted.
        if (mHasLocationPermission) {
            LogF.d(TAG, "GoogleMap ready");
            try {
                // setMyLocationEnabled throws SecurityException when permission is missing; the
                // exception is caught and logged so the map still works.
                mGoogleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                LogF.w(TAG, "onMapReady: Cannot setMyLocationEnabled. User has not allowed location permission.");
            }
            // If no search has returned yet, mCrews is null and this returns without drawing; the
            // first result draws instead.
            updateCrewMap();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the permission flag changes here; the next onResume reads it and starts the
        // refresh.
        LogF.d(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            // grantResults follows the order of the request: index 0 is coarse location and index
            // 1 is fine location.
            case MY_LOCATION_REQUEST: {
                // Both requested location permissions must be granted.

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    LogF.d(TAG, "Location Permission granted");
                    mHasLocationPermission = true;
                } else {
                    LogF.d(TAG, "Location Permission denied");
                    mHasLocationPermission = false;
                }
            }
        }
    }

    @Override
    public void OpsProgressionOK(int aReqId, String aReq, String aResp) {
        // A foreground result redraws the map but does not post a poll, so a manual refresh never
        // starts a second polling chain.
        if (aReqId == SEARCH_REQ) {
            // The parsed list replaces mCrews entirely; updateCrewMap then redraws from it.
            mCrews = new UsersParser().parseList(aResp);
            LogF.d(TAG, "Returned " + mCrews.size() + " crews nearby");
            updateCrewMap();
        }
    }

    /**
     * Errors from a foreground search are ignored, so mCrews and the map keep the previous result.
     */
    @Override
    public void OpsProgressionError(int aReqId, int aErrorCode, String aErrorDesc, OpsProgressDialog.OpsErrorResultEnum aErrorEnum) {
        // Don't care about error results.
    }

    @Override
    public void BackgroundProcessorOK(int aReqId, String aReq, String aResp) {
        if (aReqId == SEARCH_REQ) {
            mCrews = new UsersParser().parseList(aResp);
            LogF.d(TAG, "Returned " + mCrews.size() + " crews nearby");
            updateCrewMap();
            // Each successful background search schedules the next one a minute later while the
            // activity is resumed, so polling keeps itself going. The progress-dialog path in
            // OpsProgressionOK does not repost, so a manual refresh adds no second chain.
            if (mResumed) {
                // Removing before posting keeps at most one queued poll, even when onResume
                // started a second request while one was in flight.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, REFRESH_INTERVAL);
            }
        }
    }

    @Override
    public void BackgroundProcessorError(int aReqId, int aErrorCode, String aErrorDesc) {
        // A failed poll leaves mCrews unchanged but still schedules the next one while resumed, so
        // one failure does not stop polling.
        if (aReqId == SEARCH_REQ) {
            LogF.e(TAG, "Refresh failed.");
            if (mResumed) {
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, REFRESH_INTERVAL);
            }
        }
    }
}
