/*
 * Names the zoom_meeting table and its upper-case columns as string constants.
 */
package com.velrerix.wfm.common.db;

public class ZoomMeetingTable {
	//zoom_meeting
	public static final String TABLE = "zoom_meeting";
	public static final String MEETING_NUM = "MEETING_NUM";
	/**
	 * MEETING_ID and MEETING_NUM are separate columns.
	 */
	public static final String MEETING_ID = "MEETING_ID";
	public static final String MEETING_PASSWORD = "MEETING_PASSWORD";
	public static final String ACTIVITY_NUM = "ACTIVITY_NUM";
	public static final String STARTED = "STARTED";
}
