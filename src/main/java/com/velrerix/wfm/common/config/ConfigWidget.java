/*
 * Pairs an internal name with an external name; the no-argument constructor leaves both null, the
 * two-argument one sets both, and each setter replaces one name independently.
 */
package com.velrerix.wfm.common.config;

public class ConfigWidget {
	private String mInternalName;
	private String mExternalName;
	
	public ConfigWidget() {
	}
	
	public ConfigWidget(final String internalName, final String externalName) {
		mInternalName = internalName;
		mExternalName = externalName;
	}
	
	public String getInternalName() {
		return mInternalName;
	}
	
	public String getExternalName() {
		return mExternalName;
	}
	
	public void setInternalName(final String internalName) {
		mInternalName = internalName;
	}
	
	public void setExternalName(final String externalName) {
		mExternalName = externalName;
	}

}
