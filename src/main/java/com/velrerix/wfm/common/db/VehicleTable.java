/*
 * Vehicle table and column names as string constants.
 */
package com.velrerix.wfm.common.db;

public class VehicleTable {
	public static final String TABLE = "vehicle";
	public static final String PLATE_NUM = "PLATE_NUM";
	public static final String MAKE = "MAKE";
	public static final String MODEL = "MODEL";
	public static final String COLOUR = "COLOUR";
	public static final String HAS_CITY_PERMIT = "HAS_CITY_PERMIT";
	/**
	 * The column is spelled USER_ID, not in the _NUM form that PLATE_NUM uses.
	 */
	public static final String USER_ID = "USER_ID";
	public static final String PLATE_EVEN_ODD =  "PLATE_EVEN_ODD";
}
