/*
 * Holds one task record: crew coordinates and lifecycle stamps kept as strings, identifying
 * numbers, the users involved, comment text, a closed-reason code and four integer travel and work
 * figures. Each member is a plain getter or setter with no validation or conversion. Whoever fills
 * the object decides the format of the stamp and coordinate strings, and nothing here checks that
 * they agree.
 */
package com.velrerix.wfm.common.entity;

public class Task {
	/**
	 * Coordinates stay as raw strings and nothing here parses them, so malformed text is stored
	 * and returned exactly as given.
	 */
	private String mCrewLatitude;
	private String mCrewLongitude;
	/**
	 * The five stamp fields are null until their setters run. No ordering between them, such as
	 * created before closed, is enforced here.
	 */
	private String mCreated;
	private String mTraveled;
	private String mStarted;
	private String mCompleted;
	private String mClosed;
	private String mComments;
	private String mOrderNum;
	private String mActivityNum;
	private String mCreatedBy;
	private String mClosedBy;
	private String mAssignedUser;
	/**
	 * Defaults to 0 when no closed reason has been set. This class gives no meaning to the codes.
	 */
	private int mClosedReason = 0;

	/**
	 * The four counters start at 0, so a figure that was never set reads the same as a measured
	 * zero.
	 */
	private int mPickupTraveDistance = 0;
	private int mPickupTravelTime = 0;
	private int mTotalTravelTime = 0;
	private int mTotalWorkTime = 0;

	public String getCreated() {
		return mCreated;
	}

	public void setCreated(final String mCreated) {
		this.mCreated = mCreated;
	}

	public String getCreatedBy() {
		return mCreatedBy;
	}

	public void setCreatedBy(final String mCreatedBy) {
		this.mCreatedBy = mCreatedBy;
	}

	public String getTraveled() {
		return mTraveled;
	}

	public void setTraveled(final String mTraveled) {
		this.mTraveled = mTraveled;
	}

	public String getStarted() {
		return mStarted;
	}

	public void setStarted(final String mStarted) {
		this.mStarted = mStarted;
	}

	public String getCompleted() {
		return mCompleted;
	}

	public void setCompleted(final String mCompleted) {
		this.mCompleted = mCompleted;
	}

	public String getClosed() {
		return mClosed;
	}

	public void setClosed(final String mClosed) {
		this.mClosed = mClosed;
	}

	public String getClosedBy() {
		return mClosedBy;
	}

	public void setClosedBy(final String mClosedBy) {
		this.mClosedBy = mClosedBy;
	}

	public int getClosedReason() {
		return mClosedReason;
	}

	public void setClosedReason(final int mClosedReason) {
		this.mClosedReason = mClosedReason;
	}

	public String getComments() {
		return mComments;
	}

	public void setComments(final String mComments) {
		this.mComments = mComments;
	}

	public String getAssignedUser() {
		return mAssignedUser;
	}

	public void setAssignedUser(String mAssignedUser) {
		this.mAssignedUser = mAssignedUser;
	}

	public String getActivityNum() {
		return mActivityNum;
	}

	public void setActivityNum(String activityNum) {
		this.mActivityNum = activityNum;
	}

	public String getOrderNum() {
		return mOrderNum;
	}

	public void setOrderNum(String orderNum) {
		this.mOrderNum = orderNum;
	}

	public int getTotalTravelTime() {
		return mTotalTravelTime;
	}

	public void setTotalTravelTime(final int mTotalTravelTime) {
		this.mTotalTravelTime = mTotalTravelTime;
	}

	public int getTotalWorkTime() {
		return mTotalWorkTime;
	}

	public void setTotalWorkTime(final int mTotalWorkTime) {
		this.mTotalWorkTime = mTotalWorkTime;
	}

	public String getCrewLatitude() {
		return mCrewLatitude;
	}

	public void setCrewLatitude(final String mCrewLatitude) {
		this.mCrewLatitude = mCrewLatitude;
	}

	public String getCrewLongitude() {
		return mCrewLongitude;
	}

	public void setCrewLongitude(final String mCrewLongitude) {
		this.mCrewLongitude = mCrewLongitude;
	}

	public int getPickupTraveDistance() {
		return mPickupTraveDistance;
	}

	public void setPickupTraveDistance(final int mPickupTraveDistance) {
		this.mPickupTraveDistance = mPickupTraveDistance;
	}

	public int getPickupTravelTime() {
		return mPickupTravelTime;
	}

	public void setPickupTravelTime(final int mPickupTravelTime) {
		this.mPickupTravelTime = mPickupTravelTime;
	}
}
