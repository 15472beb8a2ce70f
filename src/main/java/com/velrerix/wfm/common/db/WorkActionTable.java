/*
 * Names the work_action table and its upper-case columns as string constants.
 */
package com.velrerix.wfm.common.db;

public class WorkActionTable {
	// Table
	public static final String TABLE = "work_action";
	// Fields
	public static final String ACTION = "ACTION";
	/**
	 * KEY is a keyword in some SQL dialects, so queries may need to quote it.
	 */
	public static final String KEY = "KEY";
	public static final String NAME = "NAME";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String IS_ACTIVE = "IS_ACTIVE";
	public static final String IS_MANDATORY = "IS_MANDATORY";
	public static final String CONFIG_DATA = "CONFIG_DATA";
	public static final String UPDATE_COUNT = "UPDATE_COUNT";
}
