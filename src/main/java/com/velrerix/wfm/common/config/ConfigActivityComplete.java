/*
 * Pairs an activity code name with the name of the code that comes next; the constructor sets both
 * and the setters can change them.
 */
package com.velrerix.wfm.common.config;

public class ConfigActivityComplete {
	
	public ConfigActivityComplete(String code, String next_code) {
		mActivityCodeName = code;
		mNextActivityCodeName = next_code;
	}
	
	public void setActivityCodeName(String mActivityCodeName) {
		this.mActivityCodeName = mActivityCodeName;
	}

	public void setNextActivityCodeName(String mNextActivityCodeName) {
		this.mNextActivityCodeName = mNextActivityCodeName;
	}

	public String getActivityCodeName() {
		return mActivityCodeName;
	}
	
	public String getNextActivityCodeName() {
		return mNextActivityCodeName;
	}
	
	private String mActivityCodeName;
	private String mNextActivityCodeName;
}
