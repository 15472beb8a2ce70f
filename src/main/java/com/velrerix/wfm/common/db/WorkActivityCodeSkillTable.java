/*
 * Names the work_activity_code_skill table and its two lower-case columns, an activity code name
 * and a skill name.
 */
package com.velrerix.wfm.common.db;

public class WorkActivityCodeSkillTable {
	// work_activity_code_skill
	public static final String TABLE = "work_activity_code_skill";
	public static final String ACTIVITY_CODE_NAME = "activity_code_name";
	public static final String SKILL_NAME = "skill_name";
}
