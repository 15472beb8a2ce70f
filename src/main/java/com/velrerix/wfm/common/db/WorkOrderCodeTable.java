/*
 * Names the work_order_code table and its upper-case columns as string constants.
 */
package com.velrerix.wfm.common.db;

public class WorkOrderCodeTable {
	// Table
	public static final String TABLE = "work_order_code";
	// Fields
	public static final String ORDER_CODE_NUM = "ORDER_CODE_NUM";
	public static final String BUSINESS_NAME = "BUSINESS_NAME";
	/**
	 * Same NAME, IS_ACTIVE, DESCRIPTION and IMAGE_PATH texts as in the work_activity_code class.
	 */
	public static final String NAME = "NAME";
	public static final String IS_ACTIVE = "IS_ACTIVE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String UPDATE_COUNT = "UPDATE_COUNT";

}
