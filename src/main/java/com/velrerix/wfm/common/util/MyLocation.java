/*
 * Keeps one process-wide instance that builds and connects a Play services client when it is
 * created, then caches the last known fused location in a static field once the client connects.
 * getCurrentLatLng and getCurrentLocation only read that cache, so they return null until
 * onConnected has run and found a fix. The location is read once per connection and is not
 * refreshed between connections. The failure and suspension callbacks only log.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.velrerix.wfm.common.logging.LogF;

/**
 * Obtain the most recent known location via Google Play services.
 */
public class MyLocation extends ContextWrapper
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "MyLocation";
	private static MyLocation    mInstance;
	private static Location      mCurrentLocation;
	private static GoogleApiClient mApiClient;
	private        Context       mContext;

	/** Create */
	private MyLocation(Context context) {
		super(context);

		mContext = context;

		// The client is static, so only the first construction builds it. connect() returns
		// immediately, and its results arrive later through this object's callbacks.
		if (mApiClient == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mContext);
			builder.addApi(LocationServices.API);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			mApiClient = builder.build();
			mApiClient.connect();
		}
	}

	/**
	 * Synchronized so that two first callers cannot create two instances. Once an instance exists,
	 * the context passed on later calls is ignored.
	 */
	public static synchronized MyLocation getInstance (Context context) {
		if (null == mInstance)
			mInstance = new MyLocation(context);
		return mInstance;
	}

	/**
	 * Obtain the lat/lng coordinates of the current location.
	 * @return The latlng or null if not available.
	 */
	public LatLng getCurrentLatLng () {
		LatLng result = null;
		if (mCurrentLocation != null) {
			Double latitude  = mCurrentLocation.getLatitude();
			Double longitude = mCurrentLocation.getLongitude();
			if (latitude != null && longitude != null) {
				result = new LatLng(latitude, longitude);
			}
		}
		return result;
	}

	/**
	 * Obtain the current location.
	 * @return The location or null if not available.
	 */
	public Location getCurrentLocation () { return mCurrentLocation; }

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LogF.i(TAG, "onConnectionFailed");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LogF.d(TAG, "Connected to GooglePlayServices.");
		// getLastLocation can return null when no fix is known. A SecurityException is thrown
		// before the assignment, so the cache keeps its earlier value.
		try {
			// Capture the current location.
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mApiClient);
			if (mCurrentLocation != null)
				LogF.d(TAG, "Current Location: " + mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
		} catch(SecurityException se) {
			LogF.e(TAG, "Cannot start LocationServices. Was the permission denied?", se);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Causes other than the two ConnectionCallbacks constants fall through to the default
		// branch.
		switch (cause) {
			case CAUSE_NETWORK_LOST:
				// The connection to the device has been lost.
				LogF.e(TAG, "onConnectionSuspended: Device connection was lost");
				break;
			case CAUSE_SERVICE_DISCONNECTED:
				// The service has been killed.
				LogF.e(TAG, "onConnectionSuspended: Service has been killed");
				break;
			default:
				LogF.e(TAG, "onConnectionSuspended. Connection failed for cause " + cause);
		}
	}
}
