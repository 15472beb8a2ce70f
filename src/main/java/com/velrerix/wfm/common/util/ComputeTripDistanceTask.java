/*
 * Refreshes a trip's road distance and travel time off the main thread. doInBackground checks that
 * exactly one trip with all four coordinates was passed, then computeActualDistance asks
 * RestClient for a distance matrix and parses it with DistanceMatrixParser. On an OK result it
 * writes the distance and the traffic-aware duration into the trip, saves the trip through
 * TripLifecycle and sends it to the server through RequestManager. mContext is only set in
 * onPreExecute, so the task must be started with execute() for the background step to have a
 * context.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.DistanceRequest;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.TripMessage;
import com.velrerix.wfm.common.entity.DistanceMatrix;
import com.velrerix.wfm.common.entity.Trip;
import com.velrerix.wfm.common.lifecycle.TripLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.DistanceMatrixParser;

import java.util.Calendar;
import java.util.Date;

public class ComputeTripDistanceTask extends AsyncTask<Trip, Void, Boolean>
{
	private static final String TAG = "ComputeTripDistanceTask";
	/**
	 * Application context assigned on the UI thread before doInBackground runs;
	 * computeActualDistance dereferences it.
	 */
	private Context mContext;

	@Override
	protected void onPreExecute()
	{
		mContext = BaseApp.getAppContext();
	}

	/**
	 * Returns true only when the matrix has no error message and its element status is OK. A null
	 * REST response or any other status returns false before any setter runs, so the trip is left
	 * unchanged.
	 */
	private boolean computeActualDistance(Trip trip)
	{
		boolean result = true;
		DistanceRequest distanceRequest = new DistanceRequest();
		distanceRequest.setOriginLatLong(trip.getSourceLatitude(), trip.getSourceLongitude());
		distanceRequest.setDestinationLatLong(trip.getDestinationLatitude(), trip.getDestinationLongitude());

		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		// Estimate the departure time as 15 minutes from now
		cal.add(Calendar.MINUTE, 15);
		// Example: called at 10:00, the request carries a departure time of 10:15.
		distanceRequest.setDepartureTime(cal.getTime());

		Configuration config = mContext.getResources().getConfiguration();
		// The response language follows the device locale, and the API key is read from string
		// resources.
		String language = config.locale.getLanguage();
		String apiKey = mContext.getString(R.string.ts_distance_api_key);
		// Do Rest call to get the distance matrix data
		RestResponse restResponse = RestClient.getInstance(mContext).getDistance(
				distanceRequest.getOriginLatLong(),
				distanceRequest.getDestinationLatLong(),
				distanceRequest.getDepartureTime(),
				language,
				apiKey);
		if (restResponse == null) {
			LogF.e(TAG, "RestResponse is null!");
			return false;
		}

		DistanceMatrixParser distanceMatrixParser = new DistanceMatrixParser();
		DistanceMatrix distanceMatrix = distanceMatrixParser.parse(restResponse.getData());

		if (distanceMatrix.getErrorMessage() == null && distanceMatrix.getElementStatus().equals("OK")) {
			int driveDistance = distanceMatrix.getDistance();
			LogF.d(TAG, "Calculated distance: " + driveDistance);
			String driveDurationString =  distanceMatrix.getDurationText();
			LogF.d(TAG, "Normal Duration: " + driveDurationString);
			LogF.d(TAG, "Traffic Duration: " + distanceMatrix.getDurationInTrafficText());
			// Use the estimated travel time with traffic
			int driveTimeInSecs = distanceMatrix.getDurationInTraffic();

			// Update distance only if a valid number is returned
			if (driveDistance > 0) {
				// A zero or negative distance keeps the trip's previous distance, but the travel
				// time on the next line is written in every OK case.
				trip.setDistance(String.valueOf(driveDistance));
			}
			trip.setEstimatedTravelTime(driveTimeInSecs);

			// Update trip in DB
			TripLifecycle.update(mContext, trip);
			// Send update to server
			String xmlData = TripMessage.build(trip);
			// The trip is saved locally first, then its XML form is handed to RequestManager under
			// its trip number.
			RequestManager.updateTrip(mContext, trip.getTripNum(), xmlData);

			result = true;
		}
		else {
			LogF.e(TAG, "Get distance failed: status [" + distanceMatrix.getStatus() +
					"], error_message [" + distanceMatrix.getErrorMessage() + "]");
			result = false;
		}

		return result;
	}

	@Override
	protected Boolean doInBackground(Trip... params)
	{
		// Zero or several trips are rejected with false, and none of them is touched.
		if (params.length != 1) {
			LogF.e(TAG, "Expect only one trip object! Cannot compute distance.");
			return false;
		}
		Trip trip = params[0];
		// Each missing coordinate aborts with false before any network call.
		if (trip.getDestinationLatitude() == null) {
			LogF.e(TAG, "destination latitude is null! Cannot compute distance.");
			return false;
		}
		if (trip.getDestinationLongitude() == null) {
			LogF.e(TAG, "destination longitude is null! Cannot compute distance.");
			return false;
		}
		if (trip.getSourceLatitude() == null) {
			LogF.e(TAG, "source latitude is null! Cannot compute distance.");
			return false;
		}
		if (trip.getSourceLongitude() == null) {
			LogF.e(TAG, "source longitude is null! Cannot compute distance.");
			return false;
		}

		if (!computeActualDistance(trip)) {
			// No actual distance could be computed; the trip keeps its existing distance
			LogF.w(TAG, "Unable to get driving distance. Using rough driving distance instead.");
		}

		// The task reports true whether or not the lookup succeeded, so a false result in
		// onPostExecute only signals bad input.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		LogF.d(TAG, "ComputeDistanceTaskResult: " + result);
	}
}
