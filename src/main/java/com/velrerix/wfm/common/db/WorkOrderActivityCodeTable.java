/*
 * Names the work_order_activity_code table and its two lower-case columns as string constants.
 */
package com.velrerix.wfm.common.db;

public class WorkOrderActivityCodeTable {
	// work_order_activity_code
	public static final String TABLE = "work_order_activity_code";
	public static final String ORDER_CODE_NAME = "order_code_name";
	public static final String ACTIVITY_CODE_NAME = "activity_code_name";
}
