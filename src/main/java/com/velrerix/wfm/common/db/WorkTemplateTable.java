/*
 * Names the work_template table and its four upper-case columns as string constants prefixed WT_.
 */
package com.velrerix.wfm.common.db;

public class WorkTemplateTable {
	// Table
	public static final String TABLE = "work_template";
	// Fields
	public static final String WT_TEMPLATE_NUM = "TEMPLATE_NUM";
	public static final String WT_NAME = "NAME";
	public static final String WT_DESCRIPTION = "DESCRIPTION";
	public static final String WT_UPDATE_COUNT = "UPDATE_COUNT";
}
