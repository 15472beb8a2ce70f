/*
 * Names the work_activity_code_action table and its two lower-case columns, an action name and an
 * activity code name.
 */
package com.velrerix.wfm.common.db;

public class WorkActivityCodeActionTable {
	// work_activity_code_action
	public static final String TABLE = "work_activity_code_action";
	public static final String ACTION_NAME = "action_name";
	public static final String ACTIVITY_CODE_NAME = "activity_code_name";
}
