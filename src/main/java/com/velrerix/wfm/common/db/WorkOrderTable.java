/*
 * Names the work_order table and its upper-case columns as string constants, each prefixed WO_;
 * the prefix is not part of any column text.
 */
package com.velrerix.wfm.common.db;

public class WorkOrderTable {
	// Table
	public static final String TABLE = "work_order";
	// Fields
	public static final String WO_ORDER_NUM = "ORDER_NUM";
	public static final String WO_BUSINESS_NAME = "BUSINESS_NAME";
	public static final String WO_ORDER_CODE_NAME = "ORDER_CODE_NAME";
	public static final String WO_CUSTOMER_NUM = "CUSTOMER_NUM";
	public static final String WO_CREATED = "CREATED";
	public static final String WO_CLOSED = "CLOSED";
	public static final String WO_COMPLETED = "COMPLETED";
	/**
	 * WO_STATE maps to ORDER_STATE, not STATE.
	 */
	public static final String WO_STATE = "ORDER_STATE";
	public static final String WO_EXPECTED_DURATION = "EXPECTED_DURATION";
	public static final String WO_ACTUAL_DURATION = "ACTUAL_DURATION";
	/**
	 * IS_EMERGENCY has no counterpart among the work_activity constants.
	 */
	public static final String WO_IS_EMERGENCY = "IS_EMERGENCY";
	public static final String WO_ASSIGNED_USER = "ASSIGNED_USER";
	public static final String WO_TEMPLATE_NUM = "TEMPLATE_NUM";
	public static final String WO_UPDATE_COUNT = "UPDATE_COUNT";
	public static final String WO_PRIORITY_NAME = "PRIORITY_NAME";

	/**
	 * Five AUX columns, AUX1 to AUX5, with the same texts as the WA_AUX constants.
	 */
	public static final String WO_AUX1 = "AUX1";
	public static final String WO_AUX2 = "AUX2";
	public static final String WO_AUX3 = "AUX3";
	public static final String WO_AUX4 = "AUX4";
	public static final String WO_AUX5 = "AUX5";

	/**
	 * WO_ORDER_DATA maps to ORDER_DATA, while WO_ATTACHMENTS_DATA shares its text with
	 * WA_ATTACHMENTS_DATA.
	 */
	public static final String WO_ORDER_DATA = "ORDER_DATA";
	public static final String WO_ATTACHMENTS_DATA = "ATTACHMENTS_DATA";

}
