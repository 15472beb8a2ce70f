/*
 * Names the task table and its upper-case columns as string constants; the class holds no logic,
 * only these texts.
 */
package com.velrerix.wfm.common.db;

public class TaskTable {
	public static final String TABLE = "task";
	// Fields
	public static final String ACTIVITY_NUM = "ACTIVITY_NUM";
	/**
	 * ACTIVITY_NUM and ORDER_NUM carry the same texts as the matching columns in the work_activity
	 * and work_order classes.
	 */
	public static final String ORDER_NUM = "ORDER_NUM";
	public static final String CREATED = "CREATED";
	public static final String CREATED_BY = "CREATED_BY";
	public static final String ASSIGNED_USER = "ASSIGNED_USER";
	public static final String TRAVELED = "TRAVELED";
	public static final String STARTED = "STARTED";
	public static final String CLOSED = "CLOSED";
	public static final String CLOSED_BY = "CLOSED_BY";
	public static final String CLOSED_REASON = "CLOSED_REASON";
	public static final String COMPLETED = "COMPLETED";
	public static final String COMMENTS = "COMMENTS";
	public static final String TOTAL_TRAVEL_TIME = "TOTAL_TRAVEL_TIME";
	public static final String TOTAL_WORK_TIME = "TOTAL_WORK_TIME";
	public static final String PICKUP_TRAVEL_TIME = "PICKUP_TRAVEL_TIME";
	public static final String PICKUP_TRAVEL_DISTANCE = "PICKUP_TRAVEL_DISTANCE";
	/**
	 * Crew position is split into a latitude and a longitude column, each named separately.
	 */
	public static final String CREW_LATITUDE = "CREW_LATITUDE";
	public static final String CREW_LONGITUDE = "CREW_LONGITUDE";
}
