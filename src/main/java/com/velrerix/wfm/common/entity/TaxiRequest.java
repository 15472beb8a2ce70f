/*
 * Holds one taxi request: its activity number, a requested gender and a return-trip flag.
 */
package com.velrerix.wfm.common.entity;

public class TaxiRequest {
	private String activityNum;
	/**
	 * Defaults to NONE and returnTrip to false. The setter accepts null and replaces the default.
	 */
	private AllUserGenderEnum requestedGender = AllUserGenderEnum.NONE;
	private boolean returnTrip = false;


	public String getActivityNum() {
		return activityNum;
	}

	public void setActivityNum(String activityNum) {
		this.activityNum = activityNum;
	}

	public AllUserGenderEnum getRequestedGender() {
		return requestedGender;
	}

	public void setRequestedGender(AllUserGenderEnum requestedGender) {
		this.requestedGender = requestedGender;
	}

	public boolean getReturnTrip() {
		return returnTrip;
	}

	public void setReturnTrip(boolean returnTrip) {
		this.returnTrip = returnTrip;
	}
}
