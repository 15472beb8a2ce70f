/*
 * Names the taxi_request table and its three lower-case columns as string constants.
 */
package com.velrerix.wfm.common.db;

public class TaxiRequestTable {
	public static final String TABLE = "taxi_request";
	
	// Fields...
	public static final String ACTIVITY_NUM = "activity_num";
	public static final String REQUESTED_GENDER = "requested_gender";
	public static final String RETURN_TRIP = "return_trip";
}
