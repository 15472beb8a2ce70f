/*
 * Holds a version number and a version comment as two strings that start as placeholder text
 * instead of null, so they read non-null until a setter stores null.
 */
package com.velrerix.wfm.common.config;

public class ConfigVersion {
	private String mVersionNum = "Not set";
	private String mVersionComment = "No comment";
	
	public String getVersionNum() {
		return mVersionNum;
	}
	public void setVersionNum(String versionNum) {
		mVersionNum = versionNum;
	}
	public String getVersionComment() {
		return mVersionComment;
	}
	public void setVersionComment(String versionComment) {
		mVersionComment = versionComment;
	}
	
}
