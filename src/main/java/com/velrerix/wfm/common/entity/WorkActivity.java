/*
 * Holds one work activity: schedule strings, state and payment codes, customer and location
 * details, steps, check items, skill numbers, custom fields, a linked Task and TaxiRequest, and
 * free aux fields. Most members are plain accessors. The logic lies in the state handling: the int
 * state is written either directly or from an enum ordinal, and read back through the static
 * toEnum table. Unknown codes in either static converter are logged and become null. getLatLng
 * parses the two coordinate strings on demand. Lists and the custom field map are kept by
 * reference.
 */
package com.velrerix.wfm.common.entity;

import com.google.android.gms.maps.model.LatLng;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;
import java.util.List;

public class WorkActivity {
	/**
	 * Null until setCustomFields runs. The getter returns the same map, so a caller's edits to it
	 * show up here.
	 */
	private HashMap<String, DataField> mCustomFields;

	/**
	 * Kept as an AppTypeEnum here, while Task keeps its created-by value as a String.
	 */
	private AppTypeEnum mCreatedBy;
	private int mClosedReason = 0;
	private String mCreated;
	private String mClosed;
	private String mCompleted;
	/**
	 * These three lists are null until set and are kept by reference. For example, getWorkSteps
	 * returns the exact list passed to setWorkSteps.
	 */
	private List<WorkStep> mSteps;
	private List<CheckItem> mCheckItems;
	private List<String> mSkillNums;
	private String mTemplateNum;
	private String mEarliestStart;
	private String mCompleteBy;
	private String mActivityNum;
	private String mOrderNum;
	/**
	 * Stored as an int code. setState(enum) writes the enum's ordinal, while toEnum reads codes
	 * through a fixed table (PENDING 0 through START_PICKUP 9). The round trip holds only while
	 * the declaration order of WorkActivityStateEnum matches that table.
	 */
	private int mState;
	/**
	 * These two flags are ints with no conversion, unlike mIsAccepted, which is a boolean.
	 */
	private int mIsAutoAssignable;
	private int mIsEmergency;
	private String mLatestStart;
	/**
	 * The expected duration starts at 0 but the actual duration at -1, so a reader sees -1 until
	 * setActualDuration runs.
	 */
	private int mExpectedDuration = 0;
	private int mActualDuration = -1;
	private boolean mIsAccepted = false;
	private String mData;
	private String mAttachmentsData;
	private String mSite;
	private String mCustomerName;
	private String mCustomerNum;
	private String mCustomerPushToken;
	private String mLatitude;
	private String mLongitude;
	private String mPhone;
	private String mAddress;
	private String mActivityCodeName;
	private String mPriorityName;
	private String mAreaName;
	private String mAssignedUser;
	private int mOrdinal;
	private int EMRAppointmentID;
	private String mPreviousActivityNum;
	private String mFirstName;
	private String mLastName;
	private String mListNum;
	private Location mPickupLocation;
	private Task mTask;
	private String mAux1;
	private String mAux2;
	private String mAux3;
	private String mAux4;
	private String mAux5;
	/**
	 * Boxed Double defaulting to 0.0, while the promotion percentage starts as null.
	 * setPaymentAmount accepts null, and unboxing getPaymentAmount after that throws
	 * NullPointerException.
	 */
	private Double mPaymentAmount = 0.0;
	private Double mPromotionDiscountPercentage;
	private String mPromotionName;
	private String mBusinessName;
	private String mPaymentNum;
	/**
	 * Starts as NONE. setPaymentState stores whatever it is given, including the null that
	 * toPaymentStateEnum returns for an unknown code.
	 */
	private PaymentStateEnum mPaymentState = PaymentStateEnum.NONE;
	/**
	 * Travel distance and duration start at -1 until set. The update count starts at 0.
	 */
	private int mTravelDistance = -1;
	private int mTravelDuration = -1;
	private int mUpdateCount = 0;
	private TaxiRequest mTaxiRequest;
	private int mStopDuration;
	private int mStopTimerActive;


	/**
	 * The five aux strings are free slots with plain accessors; nothing in this class reads or
	 * interprets them.
	 */
	public String getAux1() {
		return mAux1;
	}

	public void setAux1(String aux1) {
		this.mAux1 = aux1;
	}

	public String getAux2() {
		return mAux2;
	}

	public void setAux2(String aux2) {
		this.mAux2 = aux2;
	}

	public String getAux3() {
		return mAux3;
	}

	public void setAux3(String aux3) {
		this.mAux3 = aux3;
	}

	public String getAux4() {
		return mAux4;
	}

	public void setAux4(String aux4) {
		this.mAux4 = aux4;
	}

	public String getAux5() {
		return mAux5;
	}

	public void setAux5(String aux5) {
		this.mAux5 = aux5;
	}

	public void setActivityNum(String activityNum) {
		this.mActivityNum = activityNum;
	}

	public String getCreated() {
		return mCreated;
	}

	public String getBusinessName() {
		return mBusinessName;
	}

	public void setBusinessName(String businessName) {
		this.mBusinessName = businessName;
	}

	public void setCreated(final String created) {
		this.mCreated = created;
	}

	public String getClosed() {
		return mClosed;
	}

	public void setClosed(final String closed) {
		this.mClosed = closed;
	}

	public int getClosedReason() {
		return mClosedReason;
	}

	public void setClosedReason(final int closedReason) {
		this.mClosedReason = closedReason;
	}

	public String getCompleted() {
		return mCompleted;
	}

	public void setCompleted(final String completed) {
		this.mCompleted = completed;
	}

	public void setCustomerName(final String customerName) {
		this.mCustomerName = customerName;
	}

	public void setOrderNum(final String orderNum) {
		this.mOrderNum = orderNum;
	}

	/**
	 * Stores any int unchecked. A value outside 0..9 is kept, and later getStateEnum logs an error
	 * and returns null for it.
	 */
	public void setState(final int state) {
		this.mState = state;
	}

	/**
	 * Writes the constant's ordinal; a null argument throws NullPointerException. COMPLETED reads
	 * back as COMPLETED only if it is the seventh declared constant, which toEnum maps from 6.
	 */
	public void setState(final WorkActivityStateEnum state) {
		this.mState = state.ordinal();
	}

	public void setUpdateCount(final int count) {
		this.mUpdateCount = count;
	}

	public void setIsAutoAssignable(final int isAutoAssignable) {
		this.mIsAutoAssignable = isAutoAssignable;
	}

	public void setIsEmergency(final int isEmergency) {
		this.mIsEmergency = isEmergency;
	}

	public void setEarliestStart(final String earliestStart) {
		this.mEarliestStart = earliestStart;
	}

	public void setLatestStart(final String latestStart) {
		this.mLatestStart = latestStart;
	}

	public void setCompleteBy(final String completeBy) {
		this.mCompleteBy = completeBy;
	}

	public void setExpectedDuration(final int duration) {
		this.mExpectedDuration = duration;
	}

	public void setActualDuration(final int duration) {
		this.mActualDuration = duration;
	}

	public void setData(final String data) {
		this.mData = data;
	}

	public void setAttachmentsData(final String data) {
		this.mAttachmentsData = data;
	}

	/**
	 * Keeps the caller's map reference rather than a copy.
	 */
	public void setCustomFields(final HashMap<String, DataField> customFields) {
		this.mCustomFields = customFields;
	}

	public void setSite(final String site) {
		this.mSite = site;
	}

	public void setLatitude(final String latitude) {
		this.mLatitude = latitude;
	}

	public void setLongitude(final String longitude) {
		this.mLongitude = longitude;
	}

	public void setPhone(final String phone) {
		this.mPhone = phone;
	}

	public void setAddress(final String address) {
		this.mAddress = address;
	}

	public void setActivityCodeName(final String activityTypeName) {
		this.mActivityCodeName = activityTypeName;
	}

	public void setPriorityName(final String priorityName) {
		this.mPriorityName = priorityName;
	}

	public void setAreaName(final String areaName) {
		this.mAreaName = areaName;
	}

	public void setAssignedUser(final String assignedUser) {
		this.mAssignedUser = assignedUser;
	}

	public void setOrdinal(final int ordinal) {
		this.mOrdinal = ordinal;
	}

	public void setTemplateNum(final String templateNum) {
		this.mTemplateNum = templateNum;
	}

	public void setWorkSteps(final List<WorkStep> workSteps) {
		this.mSteps = workSteps;
	}

	public String getActivityNum() {
		return mActivityNum;
	}

	public String getOrderNum() {
		return mOrderNum;
	}

	public int getState() {
		return mState;
	}

	/**
	 * Converts on every call rather than caching. An out-of-range stored code yields null, and a
	 * Java switch on a null enum throws NullPointerException, so callers must check for null.
	 */
	public WorkActivityStateEnum getStateEnum() {
		return toEnum(mState);
	}

	public String getData() {
		return mData;
	}

	public String getAttachmentsData() {
		return mAttachmentsData;
	}

	public HashMap<String, DataField> getCustomFields() {
		return mCustomFields;
	}

	public String getSite() {
		return mSite;
	}

	public int getUpdateCount() {
		return mUpdateCount;
	}

	public int getIsAutoAssignable() {
		return mIsAutoAssignable;
	}

	public int getIsEmergency() {
		return mIsEmergency;
	}

	public String getEarliestStart() {
		return mEarliestStart;
	}

	public String getLatestStart() {
		return mLatestStart;
	}

	public String getCompleteBy() {
		return mCompleteBy;
	}

	public String getCustomerName() {
		return mCustomerName;
	}

	public int getExpectedDuration() {
		return mExpectedDuration;
	}

	public int getActualDuration() {
		return mActualDuration;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getActivityCodeName() {
		return mActivityCodeName;
	}

	public String getPriorityName() {
		return mPriorityName;
	}

	public String getPreviousActivityNum() {
		return mPreviousActivityNum;
	}

	public void setPreviousActivityNum(String previousActivityNum) {
		this.mPreviousActivityNum = previousActivityNum;
	}

	public String getAreaName() {
		return mAreaName;
	}

	public String getAssignedUser() {
		return mAssignedUser;
	}

	public String getCustomerNum() {
		return mCustomerNum;
	}

	public void setCustomerNum(String customerNum) {
		this.mCustomerNum = customerNum;
	}

	public String getCustomerPushToken() {
		return mCustomerPushToken;
	}

	public void setCustomerPushToken(String customerPushToken) {
		this.mCustomerPushToken = customerPushToken;
	}

	public AppTypeEnum getCreatedBy() {
		return mCreatedBy;
	}

	public void setCreatedBy(AppTypeEnum createdBy) {
		this.mCreatedBy = createdBy;
	}

	public Double getPaymentAmount() {
		return mPaymentAmount;
	}

	public void setPaymentAmount(Double paymentAmount) {
		this.mPaymentAmount = paymentAmount;
	}

	public String getPaymentNum() {
		return mPaymentNum;
	}

	public void setPaymentNum(String paymentNum) {
		this.mPaymentNum = paymentNum;
	}

	public void setPaymentState(PaymentStateEnum paymentStateEnum) {
		this.mPaymentState = paymentStateEnum;
	}

	public PaymentStateEnum getPaymentState() {
		return mPaymentState;
	}

	public int getOrdinal() {
		return mOrdinal;
	}

	/**
	 * The explicit case table means an unknown code is logged and returns null, where indexing
	 * values() would throw. For example, toEnum(4) gives TRAVEL, and toEnum(12) logs "toEnum:
	 * Invalid state value: 12" and returns null.
	 */
	public static WorkActivityStateEnum toEnum(int state) {
		WorkActivityStateEnum activityState = null;
		switch (state) {
			case 0:
				activityState = WorkActivityStateEnum.PENDING;
				break;
			case 1:
				activityState = WorkActivityStateEnum.PLANNED;
				break;
			case 2:
				activityState = WorkActivityStateEnum.LOCKED;
				break;
			case 3:
				activityState = WorkActivityStateEnum.READY;
				break;
			case 4:
				activityState = WorkActivityStateEnum.TRAVEL;
				break;
			case 5:
				activityState = WorkActivityStateEnum.START;
				break;
			case 6:
				activityState = WorkActivityStateEnum.COMPLETED;
				break;
			case 7:
				activityState = WorkActivityStateEnum.CLOSED;
				break;
			case 8:
				activityState = WorkActivityStateEnum.TRAVEL_PICKUP;
				break;
			case 9:
				activityState = WorkActivityStateEnum.START_PICKUP;
				break;
			default:
				LogF.e("WorkActivity", "toEnum: Invalid state value: " + state);
				activityState = null;
				break;
		}

		return activityState;
	}

	/**
	 * Maps 0..3 to NONE, UNPAID, PAID and FAILED. For example, 2 gives PAID, and -1 logs an error
	 * and returns null.
	 */
	public static PaymentStateEnum toPaymentStateEnum(int state) {
		PaymentStateEnum paymentStateEnum = null;
		switch (state) {
			case 0:
				paymentStateEnum = PaymentStateEnum.NONE;
				break;
			case 1:
				paymentStateEnum = PaymentStateEnum.UNPAID;
				break;
			case 2:
				paymentStateEnum = PaymentStateEnum.PAID;
				break;
			case 3:
				paymentStateEnum = PaymentStateEnum.FAILED;
				break;
			default:
				LogF.e("WorkActivity", "toPaymentStateEnum: Invalid state value: " + state);
				paymentStateEnum = null;
				break;
		}

		return paymentStateEnum;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		this.mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		this.mLastName = lastName;
	}

	public String getListNum() {
		return mListNum;
	}

	public void setListNum(String listNum) {
		this.mListNum = listNum;
	}

	public Location getPickupLocation() {
		return mPickupLocation;
	}

	public void setPickupLocation(Location pickupLocation) {
		this.mPickupLocation = pickupLocation;
	}

	public Task getTask() {
		return mTask;
	}

	public void setTask(Task task) {
		this.mTask = task;
	}

	public String getTemplateNum() {
		return mTemplateNum;
	}

	/**
	 * Depends only on whether a template number is present: any non-null value gives true, and
	 * setTemplateNum(null) makes it false.
	 */
	public boolean getIsTemplate() {
		return (mTemplateNum != null);
	}

	public int getTravelDuration() {
		return mTravelDuration;
	}

	public void setTravelDuration(final int travelDuration) {
		this.mTravelDuration = travelDuration;
	}

	public int getTravelDistance() {
		return mTravelDistance;
	}

	public void setTravelDistance(final int travelDistance) {
		this.mTravelDistance = travelDistance;
	}

	public List<CheckItem> getCheckItems() {
		return mCheckItems;
	}

	public void setCheckItems(final List<CheckItem> checkItems) {
		this.mCheckItems = checkItems;
	}

	public List<WorkStep> getWorkSteps() {
		return mSteps;
	}

	public Double getPromotionDiscountPercentage() {
		return mPromotionDiscountPercentage;
	}

	public void setPromotionDiscountPercentage(Double promotionDiscountPercentage) {
		this.mPromotionDiscountPercentage = promotionDiscountPercentage;
	}

	public String getPromotionName() {
		return mPromotionName;
	}

	public void setPromotionName(String promotionName) {
		this.mPromotionName = promotionName;
	}

	public TaxiRequest getTaxiRequest() {
		return mTaxiRequest;
	}

	public void setTaxiRequest(TaxiRequest taxiRequest) {
		this.mTaxiRequest = taxiRequest;
	}

	public int getStopDuration() {
		return mStopDuration;
	}

	public void setStopDuration(int stopDuration) {
		this.mStopDuration = stopDuration;
	}

	public int getStopTimerActive() {
		return mStopTimerActive;
	}

	public void setStopTimerActive(int stopTimerActive) {
		this.mStopTimerActive = stopTimerActive;
	}

	public List<String> getSkillNums() {
		return mSkillNums;
	}

	public void setSkillNums(List<String> skills) {
		this.mSkillNums = skills;
	}

	public boolean getIsAccepted() {
		return mIsAccepted;
	}

	/**
	 * Unlike the int flags, acceptance is a real boolean that defaults to false.
	 */
	public void setIsAccepted(boolean value) {
		mIsAccepted = value;
	}

	public int getEMRAppointmentID() {
		return EMRAppointmentID;
	}

	public void setEMRAppointmentID(int EMRAppointmentID) {
		this.EMRAppointmentID = EMRAppointmentID;
	}

	/**
	 * Builds a new LatLng on each call. It returns null if either coordinate is unset or fails to
	 * parse. For example, "32.1" and "34.8" give LatLng(32.1, 34.8), while "abc" gives null.
	 * Double.valueOf ignores surrounding whitespace. The Maps LatLng constructor clamps latitude
	 * to -90..90 and wraps longitude into -180..180.
	 */
	public LatLng getLatLng() {
		if (mLatitude == null || mLongitude == null)
			return null;

		// One try covers both parses, so a bad latitude or a bad longitude alike yields null
		// rather than an exception.
		try {
			return new LatLng(Double.valueOf(mLatitude),
				Double.valueOf(mLongitude));
		} catch (NumberFormatException ex) {
			return null;
		}
	}
}
