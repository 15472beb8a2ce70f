/*
 * Names the work_activity_skill table and its two lower-case columns, activity_num and skill_num.
 */
package com.velrerix.wfm.common.db;

public class WorkActivitySkillTable {
	// work_activity_skill
	public static final String TABLE = "work_activity_skill";
	public static final String ACTIVITY_NUM = "activity_num";
	public static final String SKILL_NUM = "skill_num";
}
