/*
 * Names the trip table and its lower-case columns as string constants.
 */
package com.velrerix.wfm.common.db;

public class TripTable {
	public static final String TABLE = "trip";
	public static final String TRIP_NUM = "trip_num";
	public static final String ORDINAL = "ordinal";
	/**
	 * Same text as the activity_num column of taxi_request.
	 */
	public static final String ACTIVITY_NUM = "activity_num";
	public static final String CREATED = "created";
	public static final String COMPLETED = "completed";
	public static final String SOURCE_ADDRESS = "source_address";
	/**
	 * Source and destination each use three columns: an address text plus a latitude and a
	 * longitude.
	 */
	public static final String SOURCE_LATITUDE = "source_latitude";
	public static final String SOURCE_LONGITUDE = "source_longitude";
	public static final String DESTINATION_ADDRESS = "destination_address";
	public static final String DESTINATION_LATITUDE = "destination_latitude";
	public static final String DESTINATION_LONGITUDE = "destination_longitude";
	/**
	 * Estimated and actual travel time are distinct columns, as are distance and distance_cost.
	 */
	public static final String ESTIMATED_TRAVEL_TIME = "estimated_travel_time";
	public static final String ACTUAL_TRAVEL_TIME = "actual_travel_time";
	public static final String DISTANCE = "distance";
	public static final String DISTANCE_COST = "distance_cost";
}
