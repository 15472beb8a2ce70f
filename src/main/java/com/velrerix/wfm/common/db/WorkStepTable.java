/*
 * Names the work_step table and its upper-case columns as string constants, each prefixed WS_.
 */
package com.velrerix.wfm.common.db;

public class WorkStepTable {
	// Table
	public static final String TABLE = "work_step";
	// Fields
	public static final String WS_ACTIVITY_NUM = "ACTIVITY_NUM";
	public static final String WS_STEP_NUM = "STEP_NUM";
	public static final String WS_ORDINAL = "ORDINAL";
	/**
	 * WS_STEP_KEY maps to STEP_KEY; the prefix is never part of the text.
	 */
	public static final String WS_STEP_KEY = "STEP_KEY";
	public static final String WS_ACTION_NAME = "ACTION_NAME";
	public static final String WS_COMPLETED = "COMPLETED";
	public static final String WS_STEP_DATA = "STEP_DATA";
	public static final String WS_UPDATE_COUNT = "UPDATE_COUNT";
	public static final String WS_STEP_STATE = "STEP_STATE";

}
