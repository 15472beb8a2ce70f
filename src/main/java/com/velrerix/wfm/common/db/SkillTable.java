/*
 * Skill table and column names as string constants; columns are upper case.
 */
package com.velrerix.wfm.common.db;

public class SkillTable {
	public static final String TABLE = "skill";
	public static final String SKILL_NUM = "SKILL_NUM";
	public static final String BUSINESS_NAME = "BUSINESS_NAME";
	public static final String NAME = "NAME";
	public static final String REGION_NUM = "REGION_NUM";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String IS_ACTIVE = "IS_ACTIVE";
	/**
	 * Same column text as the UPDATE_COUNT constants of the other table classes.
	 */
	public static final String UPDATE_COUNT = "UPDATE_COUNT";
}
