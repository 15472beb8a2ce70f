/*
 * Names the work_activity_code table and its upper-case columns as string constants, one per
 * column.
 */
package com.velrerix.wfm.common.db;

public class WorkActivityCodeTable {
	// Table
	public static final String TABLE = "work_activity_code";
	// Fields
	public static final String ACTIVITY_CODE_NUM = "ACTIVITY_CODE_NUM";
	/**
	 * BUSINESS_NAME and REGION_NUM share their texts with the same-named constants in the skill
	 * class.
	 */
	public static final String BUSINESS_NAME = "BUSINESS_NAME";
	public static final String NAME = "NAME";
	public static final String ACTIVITY_MODEL = "ACTIVITY_MODEL";
	public static final String REGION_NUM = "REGION_NUM";
	public static final String IS_ACTIVE = "IS_ACTIVE";
	/**
	 * Same text as WA_IS_AUTO_ASSIGNABLE in the work_activity class.
	 */
	public static final String IS_AUTO_ASSIGNABLE = "IS_AUTO_ASSIGNABLE";
	public static final String AUTO_ASSIGN_METHOD = "AUTO_ASSIGN_METHOD";
	public static final String REQUIRES_DELIVERY = "REQUIRES_DELIVERY";
	public static final String IS_TRAVELLABLE = "IS_TRAVELLABLE";
	public static final String ENABLE_ZOOM = "ENABLE_ZOOM";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String PROGRESSION_TYPE = "PROGRESSION_TYPE";
	public static final String COST_NUM = "COST_NUM";
	public static final String SHOW_ON_VMEDICO = "SHOW_ON_VMEDICO";
	public static final String SHOW_ON_CONCIERR = "SHOW_ON_CONCIERR";
	public static final String SHOW_ACCEPTANCE = "SHOW_ACCEPTANCE";
	public static final String UPDATE_COUNT = "UPDATE_COUNT";
	/**
	 * The order in which these constants are declared has no effect on any query that uses them.
	 */
	public static final String EXPECTED_DURATION = "EXPECTED_DURATION";
}
