package com.quatavel.app.logic;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.logging.LogF;

/**
 * A simple class to handle GPS Events and info
 *
 */
public class GpsManager extends ContextWrapper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private static final String TAG = "GpsManager";

    /**
     * The request, client, last location and both flags are static, so every caller of getInstance
     * shares them.
     */
    private static LocationRequest mLocationRequest;

    // Data members
    private Context mContext;
    private static GpsManager mInstance;
    private Activity mActivity;
    private static GoogleApiClient mApiClient;
    private static Location mCurrentLocation;
    private GpsListener mCallback;
    private static boolean mIsInitialized;
    private static boolean mIsListening;
    private LocationModeEnum mLocationMode = LocationModeEnum.NONE;

    // 1 = REQUEST_CHECK_SETTINGS
    private int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Singleton Constructor
     *
     * @param context
     * @param callback
     */
    private GpsManager(Context context, GpsListener callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * Singleton getter
     *
     * @param context
     * @return
     */
    public static synchronized GpsManager getInstance(Context context) {
        // If there is no instance yet, create one
        if (mInstance == null) {
            // Only the first call creates the instance, and any later context is ignored. A
            // listener is set by the other overload.
            mInstance = new GpsManager(context, null);
        }

        // Return back the singleton of our class
        return mInstance;
    }

    /**
     * Singleton getter
     *
     * @param context
     * @param callback
     * @return
     */
    public static synchronized GpsManager getInstance(Context context, GpsListener callback) {
        // If there is no instance yet, create one
        if (mInstance == null) {
            mInstance = new GpsManager(context, callback);
        } else if (callback != null) {
            // A later listener, such as a recreated screen, replaces the earlier one.
            mInstance.mCallback = callback;
        }

        // Return back the singleton of our class
        return mInstance;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Start to listen to last location event
     */
    public void startLastLocation() {
        // The client is built and connected only once. If it already exists and is connected, no
        // new onConnected arrives, so this call only changes the mode.
        if (mApiClient == null) {
            mApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mApiClient.connect();
        }

        // connect() is asynchronous and onConnected reads the mode later, so setting the mode
        // after connect still takes effect.
        mLocationMode = LocationModeEnum.LAST_LOCATION;
    }

    /**
     * Stop listening to GPS events
     */
    public synchronized void clearGpsParameters() {
        stopGpsTracking();
        // Clearing this makes the next startGpsTracking reload the config through
        // setGpsParameters.
        mIsInitialized = false;
    }

    /**
     * Set up location request with given parameters
     *
     * @param configSystem The system parameter with GPS settings
     */
    public synchronized void setGpsParameters(ConfigSystem configSystem) {

        // If we don't have a system, we're screwed
        if (configSystem == null) {
            LogF.e(TAG, "setGpsParameters: system is null!");
            // On a null config, the previous request and mIsInitialized are left as they were. On
            // first use that means mLocationRequest stays null.
            return;
        }

        // Setup our location request.
        mLocationRequest = LocationRequest.create()
                .setSmallestDisplacement(configSystem.getGPSMinDisplacement())
                .setInterval(configSystem.getGPSMaxInterval() * 1000)
                .setFastestInterval(configSystem.getGPSMinInterval() * 1000)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Create and connect the google api client if there is none yet
        if (mApiClient == null) {
            mApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            mApiClient.connect();
        }

        // This is set even while the client is still connecting. Updates then start from
        // onConnected rather than from here.
        mIsInitialized = true;
        LogF.d(TAG, "setGpsParameters: GpsManager initialized");
    }

    /**
     * True if currently tracking GPS, false otherwise
     */
    public boolean isGpsRunning() {
        return mIsListening;
    }

    /**
     * Start to listen to GPS events.
     */
    public synchronized void startGpsTracking() {
        LogF.d(TAG, "startGpsTracking");

        if (!mIsInitialized) {
            setGpsParameters(BaseApp.getConfigManager().getConfigSystem(mContext));
        }

        // If we currently have an api client, simply start requesting locations
        // otherwise waiting for api to connect before we start.
        if (mApiClient != null && mApiClient.isConnected()) {
            LogF.i(TAG, "Starting location listener");
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, mLocationRequest, GpsManager.this);
                // This is set only after the request succeeds. A SecurityException leaves it
                // unchanged.
                mIsListening = true;
            } catch (SecurityException exp) {
                LogF.e(TAG, "Cannot start LocationServices. Was the permission denied?", exp);
            }
        } else {
            LogF.i(TAG, "Waiting to connect to GooglePlayServices");
            mIsListening = false;
        }

        // The mode is set even when updates did not start, so a later onConnected sees GPS and
        // starts them.
        mLocationMode = LocationModeEnum.GPS;
    }

    /**
     * Stop GPS Tracking
     */
    public synchronized void stopGpsTracking() {
        LogF.d(TAG, "stopGpsTracking");

        // If we weren't listening, just return;
        if (!mIsListening) return;

        // If we weren't initialized, do it now
        if (!mIsInitialized) {
            setGpsParameters(BaseApp.getConfigManager().getConfigSystem(mContext));
        }

        // If we currently have an api client, disconnect tracking
        if (mApiClient != null && mApiClient.isConnected()) {
            // If the client is not connected, no updates are removed and mIsListening stays true.
            LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, GpsManager.this);
            mIsListening = false;
        }

        mLocationMode = LocationModeEnum.NONE;
    }

    /**
     * Stop listening to last location event
     */
    public synchronized void stopLastLocation() {
        LogF.d(TAG, "stopLastLocation");


        // If we currently have an api client, disconnect
        if (mApiClient != null && mApiClient.isConnected()) {
            // The client object is dropped after disconnecting, so startLastLocation and
            // setGpsParameters build and connect a new one. Updates requested through it
            // stop as well.
            mApiClient.disconnect();
            mApiClient = null;
            mIsListening = false;
            mIsInitialized = false;
        }

        mLocationMode = LocationModeEnum.NONE;
    }


    /**
     * GPS onLocationChanged Event
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {

        //For logging purposes
        LogF.d(TAG, "Current location: Lat " + Double.toString(location.getLatitude()) +
                ", Long " + Double.toString(location.getLongitude()));

        // Set the static location property
        mCurrentLocation = location;

        // Send location back to parent if requested
        if (mCallback != null) {
            mCallback.onLocationChanged(location);
        }
    }

    /**
     * Returns the last latitude position, if it isn't currently null
     *
     * @return
     */
    public String getCurrentLocationLatitude() {
        // Returns null until a first fix or last known location has been received.
        if (mCurrentLocation != null)
            return Double.toString(mCurrentLocation.getLatitude());
        else
            return null;
    }

    /**
     * Returns the last longitude position, if it isn't currently null
     *
     * @return
     */
    public String getCurrentLocationLongitude() {
        if (mCurrentLocation != null)
            return Double.toString(mCurrentLocation.getLongitude());
        else
            return null;
    }

    /**
     * Returns the latlng object if available
     *
     * @return
     */
    public LatLng getCurrentLatLng() {

        // Return the LatLng if available
        if (mCurrentLocation != null) {
            Double lat = mCurrentLocation.getLatitude();
            Double lng = mCurrentLocation.getLongitude();
            if (lat != null && lng != null) {
                return new LatLng(lat, lng);
            }
        }

        // Oh well
        return null;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Called when connecting to the google api fails
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged. Nothing retries the connection and mIsListening is not set
        // here.
        LogF.i(TAG, "onConnectionFailed");
    }

    /**
     * GoogleApiConnector connect callback
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        LogF.d(TAG, "Connected to GooglePlayServices.");

        // We want to check to make sure that the hardware settings are correct before
        // trying to start listening.
        if (mLocationMode == LocationModeEnum.GPS) {
            // The settings check is built from mLocationRequest, so setGpsParameters has to have
            // run first.
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                    mApiClient, builder.build());

            // The settings result arrives asynchronously, after onConnected has returned.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    final Status status = locationSettingsResult.getStatus();
                    final LocationSettingsStates state = locationSettingsResult.getLocationSettingsStates();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can
                            // initialize location requests here.
                            LogF.d(TAG, "Location settings satisfied. Starting location updates.");

                            try {
                                LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, mLocationRequest, GpsManager.this);
                                mIsListening = true;

                                // The last known location is delivered right after updates start,
                                // so the listener gets a position before the first update arrives.
                                // It is null when the device has no fix yet.
                                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
                                if (mCurrentLocation != null) {
                                    LogF.d(TAG, "Current Location: " + mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
                                    if (mCallback != null) {
                                        mCallback.onLocationChanged(mCurrentLocation);
                                    }
                                }
                            } catch (SecurityException exp) {
                                LogF.e(TAG, "Cannot start LocationServices. Was the permission denied?", exp);
                            }
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            LogF.w(TAG, "Location settings are not satisfied. Showing dialog.");

                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            if (mActivity != null) {
                                try {
                                    // This class does not restart updates after the dialog.
                                    // Whoever handles REQUEST_CHECK_SETTINGS in mActivity has to
                                    // do that.
                                    status.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                            } else {
                                LogF.e(TAG, "Did not set activity to show location settings permission dialog. This is a bug in your code.");
                            }
                            break;
                        // Updates are not requested on this path, so mIsListening stays false.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            LogF.w(TAG, "Location settings are not satisfied. However,we have " +
                                    "no way to fix the settings.");
                            //No way to initialize location requests here.
                            break;
                    }
                }
            });
        } else if (mLocationMode == LocationModeEnum.LAST_LOCATION) {
            // This is set although no updates are requested in this mode. isGpsRunning then
            // reports true, and stopGpsTracking will try to remove updates.
            mIsListening = true;

            try {
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
                if (mCurrentLocation != null) {
                    LogF.d(TAG, "Current Location: " + mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
                    if (mCallback != null) {
                        mCallback.onLocationChanged(mCurrentLocation);
                    }
                }

            } catch (SecurityException exp) {
                LogF.e(TAG, "Cannot start LocationServices. Was the permission denied?", exp);
            }
        }
    }

    /**
     * Logs why the google api connection was suspended
     *
     * @param cause
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension is only logged, and no state or flag is changed here.
        switch (cause) {
            case CAUSE_SERVICE_DISCONNECTED:
                LogF.e(TAG, "onConnectionSuspended: Service has been killed");
                break;
            case CAUSE_NETWORK_LOST:
                LogF.e(TAG, "onConnectionSuspended: Device connection was lost");
                break;
            default:
                LogF.e(TAG, "onConnectionSuspended. Connection failed for cause " + cause);
                break;
        }
    }

    /**
     * A simple interface for communicating with parent Fragment/Activity
     */
    public interface GpsListener {
        void onLocationChanged(Location location);
    }

    // The location modes we have
    private enum LocationModeEnum {
        NONE,
        GPS,
        LAST_LOCATION
    }

}
