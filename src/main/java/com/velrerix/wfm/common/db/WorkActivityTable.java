/*
 * Names the work_activity table and its upper-case columns as string constants, each prefixed WA_.
 * The constant name usually repeats its column text after the prefix, but not always, so read the
 * string value before writing SQL.
 */
package com.velrerix.wfm.common.db;

public class WorkActivityTable {
	// Table
	public static final String TABLE = "work_activity";
	// Fields
	public static final String WA_ACTIVITY_NUM = "ACTIVITY_NUM";
	/**
	 * Same text as WO_ATTACHMENTS_DATA in the work_order class.
	 */
	public static final String WA_ATTACHMENTS_DATA = "ATTACHMENTS_DATA";
	public static final String WA_BUSINESS_NAME = "BUSINESS_NAME";
	public static final String WA_ORDER_NUM = "ORDER_NUM";
	public static final String WA_ORDINAL = "ORDINAL";
	/**
	 * WA_STATE maps to ACTIVITY_STATE, not STATE.
	 */
	public static final String WA_STATE = "ACTIVITY_STATE";
	public static final String WA_LIST_NUM = "LIST_NUM";
	/**
	 * CUSTOMER_NUM and TEMPLATE_NUM share texts with WO_CUSTOMER_NUM and WO_TEMPLATE_NUM.
	 */
	public static final String WA_CUSTOMER_NUM = "CUSTOMER_NUM";
	public static final String WA_TEMPLATE_NUM = "TEMPLATE_NUM";
	public static final String WA_CREATED = "CREATED";
	public static final String WA_COMPLETED = "COMPLETED";
	/**
	 * COMPLETE_BY and COMPLETED are separate columns with close spellings; pick the constant by
	 * its text.
	 */
	public static final String WA_COMPLETE_BY = "COMPLETE_BY";
	public static final String WA_ACTIVITY_CODE_NAME = "ACTIVITY_CODE_NAME";
	public static final String WA_IS_ACCEPTED = "IS_ACCEPTED";
	public static final String WA_ASSIGNED_USER = "ASSIGNED_USER";
	public static final String WA_LATITUDE = "LATITUDE";
	public static final String WA_LONGITUDE = "LONGITUDE";
	/**
	 * WA_DATA maps to ACTIVITY_DATA, not DATA.
	 */
	public static final String WA_DATA = "ACTIVITY_DATA";
	public static final String WA_FIRST_NAME = "FIRST_NAME";
	public static final String WA_LAST_NAME = "LAST_NAME";
	public static final String WA_PHONE = "PHONE";
	public static final String WA_ADDRESS = "ADDRESS";
	public static final String WA_SITE = "SITE";
	public static final String WA_TRAVEL_DURATION = "TRAVEL_DURATION";
	public static final String WA_TRAVEL_DISTANCE = "TRAVEL_DISTANCE";
	public static final String WA_ACTUAL_DURATION = "ACTUAL_DURATION";
	public static final String WA_STOP_DURATION = "STOP_DURATION";
	public static final String WA_STOP_TIMER_STARTED = "STOP_TIMER_STARTED";
	public static final String WA_EXPECTED_DURATION = "EXPECTED_DURATION";
	public static final String WA_CLOSED_REASON = "CLOSED_REASON";
	public static final String WA_UPDATE_COUNT = "UPDATE_COUNT";
	public static final String WA_PREVIOUS_ACTIVITY_NUM = "PREVIOUS_ACTIVITY_NUM";
	public static final String WA_IS_AUTO_ASSIGNABLE = "IS_AUTO_ASSIGNABLE";
	/**
	 * AUX1 to AUX5 have the same texts as WO_AUX1 to WO_AUX5 in the work_order class.
	 */
	public static final String WA_AUX1 = "AUX1";
	public static final String WA_AUX2 = "AUX2";
	public static final String WA_AUX3 = "AUX3";
	public static final String WA_AUX4 = "AUX4";
	public static final String WA_AUX5 = "AUX5";
	public static final String WA_PAYMENT_NUM = "PAYMENT_NUM";
	public static final String WA_AREA_NAME = "AREA_NAME";
	public static final String WA_IS_HIGH_PRIORITY = "IS_HIGH_PRIORITY";
	/**
	 * PRIORITY_NAME has the same text as WO_PRIORITY_NAME; IS_HIGH_PRIORITY has no work_order
	 * match.
	 */
	public static final String WA_PRIORITY_NAME = "PRIORITY_NAME";
	public static final String WA_PROMOTION_NAME = "PROMOTION_NAME";
	public static final String WA_PROMOTION_DISCOUNT_PERCENTAGE = "PROMOTION_DISCOUNT_PERCENTAGE";
	public static final String WA_EARLIEST_START = "EARLIEST_START";
	public static final String WA_LATEST_START = "LATEST_START";
	public static final String WA_CLOSED = "CLOSED";
}
