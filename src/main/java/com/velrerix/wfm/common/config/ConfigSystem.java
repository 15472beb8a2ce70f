/*
 * Holds system-wide settings in one mutable object: feature switches, location and geofence
 * tuning, screen options, calendar and address styles, and many text, color, link and identifier
 * strings. Each setting is a private field whose default is given where it is declared, and it is
 * reached only through its own getter and setter. No method reads one field to compute another,
 * and the setters store what they are given without range or null checks. A new instance carries
 * every default until setters are called, and it uses no locking, so sharing one instance between
 * threads is up to the caller.
 */
package com.velrerix.wfm.common.config;

public class ConfigSystem {
	/**
	 * Three location priority levels; the field holding the choice starts at BALANCED.
	 */
	public enum GPSPriorityEnum {HIGH_ACCURACY, BALANCED, LOW_POWER};
	/**
	 * Two calendar styles; the stored choice starts at GREGORIAN.
	 */
	public enum ConfigCalendarType {GREGORIAN, PERSIAN};
	/**
	 * Two address styles; the stored choice starts at DEFAULT.
	 */
	public enum ConfigAddressType {DEFAULT, PERSIAN};
	/**
	 * Like the other string settings declared with = null further down, this returns null until
	 * its setter has run.
	 */
	public String getPatientReceiptEmail() {
		return patientReceiptEmail;
	}
	public void setPatientReceiptEmail(String patientReceiptEmail) {
		this.patientReceiptEmail = patientReceiptEmail;
	}
	public String getPhoneVerificationText() {
		return phoneVerificationText;
	}
	public void setPhoneVerificationText(String phoneVerificationText) {
		this.phoneVerificationText = phoneVerificationText;
	}
	public String getSignUpButtonText() {
		return signUpButtonText;
	}
	public void setSignUpButtonText(String signUpButtonText) {
		this.signUpButtonText = signUpButtonText;
	}
	public String getSignInButtonText() {
		return signInButtonText;
	}
	public void setSignInButtonText(String signInButtonText) {
		this.signInButtonText = signInButtonText;
	}

	public String getAppPhoneVisitColor() {
		return appPhoneVisitColor;
	}
	public void setAppPhoneVisitColor(String appPhoneVisitColor) {
		this.appPhoneVisitColor = appPhoneVisitColor;
	}
	public String getAppVideoVisitColor() {
		return appVideoVisitColor;
	}
	public void setAppVideoVisitColor(String appVideoVisitColor) {
		this.appVideoVisitColor = appVideoVisitColor;
	}
	public String getAppInPersonVisitColor() {
		return appInPersonVisitColor;
	}
	public void setAppInPersonVisitColor(String appInPersonVisitColor) {
		this.appInPersonVisitColor = appInPersonVisitColor;
	}
	public String getUploadPageText() {
		return uploadPageText;
	}
	public void setUploadPageText(String uploadPageText) {
		this.uploadPageText = uploadPageText;
	}
	public String getNewPatientEmailAddress() {
		return newPatientEmailAddress;
	}
	public void setNewPatientEmailAddress(String newPatientEmailAddress) {
		this.newPatientEmailAddress = newPatientEmailAddress;
	}
	public String getNewUserAbortButtonText() {
		return newUserAbortButtonText;
	}
	public void setNewUserAbortButtonText(String newUserAbortButtonText) {
		this.newUserAbortButtonText = newUserAbortButtonText;
	}
	public String getNewUserSubmitFormButtonText() {
		return newUserSubmitFormButtonText;
	}
	public void setNewUserSubmitFormButtonText(String newUserSubmitFormButtonText) {
		this.newUserSubmitFormButtonText = newUserSubmitFormButtonText;
	}
	public String getNewUserCallButtonText() {
		return newUserCallButtonText;
	}
	public void setNewUserCallButtonText(String newUserCallButtonText) {
		this.newUserCallButtonText = newUserCallButtonText;
	}
	/**
	 * The boolean settings declared among the later fields use the is prefix, while the m-prefixed
	 * switches use get; this one starts false.
	 */
	public boolean isShowPromotionPage() {
		return showPromotionPage;
	}
	public void setShowPromotionPage(boolean showPromotionPage) {
		this.showPromotionPage = showPromotionPage;
	}
	public String getSignUpErrorMessage() {
		return signUpErrorMessage;
	}
	public void setSignUpErrorMessage(String signUpErrorMessage) {
		this.signUpErrorMessage = signUpErrorMessage;
	}
	public String getFinalVisitBookingTerms() {
		return finalVisitBookingTerms;
	}
	public void setFinalVisitBookingTerms(String finalVisitBookingTerms) {
		this.finalVisitBookingTerms = finalVisitBookingTerms;
	}
	/**
	 * The value is kept as a String and never parsed here, so a caller that needs a number
	 * converts it itself and must handle null, because the field has no initializer.
	 */
	public String getServiceAllowAfterXDays() {
		return serviceAllowAfterXDays;
	}
	public void setServiceAllowAfterXDays(String serviceAllowAfterXDays) {
		this.serviceAllowAfterXDays = serviceAllowAfterXDays;
	}
	public String getServiceNotAllowedNowMsg() {
		return serviceNotAllowedNowMsg;
	}
	public void setServiceNotAllowedNowMsg(String serviceNotAllowedNowMsg) {
		this.serviceNotAllowedNowMsg = serviceNotAllowedNowMsg;
	}
	/**
	 * Starts at 60 and, unlike serviceAllowAfterXDays, is held as a plain int.
	 */
	public int getVisitAvailabilityPeriod() {
		return visitAvailabilityPeriod;
	}
	public void setVisitAvailabilityPeriod(int visitAvailabilityPeriod) {
		this.visitAvailabilityPeriod = visitAvailabilityPeriod;
	}
	/**
	 * Starts at 0 and is returned exactly as stored.
	 */
	public int getNewAndroidVersion() {
		return newAndroidVersion;
	}
	public void setNewAndroidVersion(int newAndroidVersion) {
		this.newAndroidVersion = newAndroidVersion;
	}
	/**
	 * Stored as an int starting at 0 rather than as a boolean; privacyPolicyChanged below works
	 * the same way.
	 */
	public int getUserAgreementChanged() {
		return userAgreementChanged;
	}
	public void setUserAgreementChanged(int userAgreementChanged) {
		this.userAgreementChanged = userAgreementChanged;
	}
	public int getPrivacyPolicyChanged() {
		return privacyPolicyChanged;
	}
	public void setPrivacyPolicyChanged(int privacyPolicyChanged) {
		this.privacyPolicyChanged = privacyPolicyChanged;
	}
	/**
	 * These three fields have no initializer, so Java starts them at null, the same as the strings
	 * set to null explicitly below.
	 */
	private String finalVisitBookingTerms;
	private String serviceAllowAfterXDays;
	private String serviceNotAllowedNowMsg;
	/**
	 * The four create and summary switches all start enabled; each has a get-prefixed getter, and
	 * getEnableWASummary is declared apart from the other three.
	 */
	private boolean mEnableWOCreate = true;
	private boolean mEnableWOSummary = true;
	private boolean mEnableWACreate = true;
	private boolean mEnableWASummary = true;

	/**
	 * The work template switch starts enabled, while the data editor, regions and reporting
	 * switches start disabled.
	 */
	private boolean mEnableWorkTemplate = true;
	private boolean mEnableDataEditor = false;
	private boolean mEnableRegions = false;
	private boolean mEnableReporting = false;


	/**
	 * Starts at 7 and is returned unchanged by getActivityFilterDays.
	 */
	private int mActivityFilterDays = 7;
	
	// GPS
	private boolean mEnableLocationServicesCheck = false;
	/**
	 * GPS starts enabled while the location services check just above starts disabled; the two are
	 * separate switches with separate accessors.
	 */
	private boolean mEnableGPS = true;
	/**
	 * The minimum starts at 60 and the maximum at 300; each setter stores its value on its own, so
	 * keeping the minimum at or below the maximum is up to the caller.
	 */
	private int mGPSMinInterval = 60;
	private int mGPSMaxInterval = 300;
	private int mGPSMinDisplacement = 10;
	private GPSPriorityEnum mGPSPriority = GPSPriorityEnum.BALANCED;
	/**
	 * The only float setting in the class, starting at 75.
	 */
	private float mGPSMinAccuracy = 75f;
	/**
	 * Starts at 2000.
	 */
	private int mPlacePickerCrewRadius = 2000;
	/**
	 * Geofencing starts enabled; the radius, dwell and expiry values below keep their own values
	 * whatever this switch holds.
	 */
	private boolean mEnableGeofence = true;
	/**
	 * Declared among the location fields but read through isAllowAttachment; it is paired with
	 * allowAttachmentError, which starts null and is set separately.
	 */
	private boolean allowAttachment = false;
	/**
	 * Radius starts at 100; dwell and expiry both start at 60.
	 */
	private int mGeofenceRadius = 100;
	private int mGeofenceDwellTime = 60;
	private int mGeofenceExpireTime = 60;
	
	// Screen UI options
	private boolean mShowStateProgressionDetails = true;
	/**
	 * This switch and the state progression switch just above both start on; welcome videos start
	 * off and both video IDs start null.
	 */
	private boolean mShowRecentEvents = true;
	private boolean mEnableWelcomeVideos = false;
	private String mFindeeWelcomeVideoID = null;
	private String mFindeeCrewWelcomeVideoID = null;
	
	/**
	 * Both SDK strings start null and are returned exactly as stored.
	 */
	private String mZoomSDKKey = null;
	private String mZoomSDKSecret = null;

	/**
	 * Two separate Android URIs, both null by default.
	 */
	private String mEmrUriAndroid = null;
	private String mEmrProductionUriAndroid = null;

	/**
	 * Both link strings start null.
	 */
	private String privacyPolicyUrl = null;
	private String termsOfUseUrl = null;

	private ConfigCalendarType mCalendarType = ConfigCalendarType.GREGORIAN;
	private ConfigAddressType mAddressType = ConfigAddressType.DEFAULT;
	/**
	 * The phone number, SMS time, attachment error and both duration codes are plain strings; no
	 * format is checked here.
	 */
	private String vMedicoPhoneNumber = null;
	private String physicianSMSTime = null;
	private String inPersonVisitDurationCode = null;
	private String allowAttachmentError = null;
	private String virtualVisitDurationCode = null;
	private int privacyPolicyChanged =0;
	private int userAgreementChanged =0;
	private int newAndroidVersion = 0;
	private int visitAvailabilityPeriod = 60;
	private String newPatientWelcomeMsg;
	private String newPatientWelcomeURL;
	/**
	 * Starts false and is read through isNewPatientPolicyForce.
	 */
	private boolean newPatientPolicyForce = false;
	private boolean showPromotionPage = false;
	/**
	 * This run of sign-up, button, upload, email and color strings all start null; the three color
	 * values are plain strings whose format is not checked.
	 */
	private String signUpErrorMessage = null;
	private String newUserCallButtonText = null;
	private String newUserSubmitFormButtonText = null;
	private String newUserAbortButtonText = null;
	private String newPatientEmailAddress = null;
	private String uploadPageText = null;
	private String appPhoneVisitColor = null;
	private String appVideoVisitColor = null;
	private String appInPersonVisitColor = null;
	private String signUpButtonText = null;
	private String signInButtonText = null;
	private String phoneVerificationText = null;
	private String patientReceiptEmail = null;
	public boolean isNewPatientPolicyForce() {
		return newPatientPolicyForce;
	}
	public void setNewPatientPolicyForce(boolean newPatientPolicyForce) {
		this.newPatientPolicyForce = newPatientPolicyForce;
	}
	/**
	 * Returns whatever setCalendarType last stored, which may be null because the setter accepts
	 * any value.
	 */
	public ConfigCalendarType getCalendarType() {
		return mCalendarType;
	}
	public void setCalendarType(ConfigCalendarType calendarType) {
		mCalendarType = calendarType;
	}
	public ConfigAddressType getAddressType() {
		return mAddressType;
	}
	/**
	 * Accepts null as well, and a null then replaces the DEFAULT style for every later
	 * getAddressType call.
	 */
	public void setAddressType(ConfigAddressType addressType) {
		mAddressType = addressType;
	}
	public boolean getEnableWOCreate() {
		return mEnableWOCreate;
	}
	public void setEnableWOCreate(boolean enableWOCreate) {
		mEnableWOCreate = enableWOCreate;
	}
	public boolean getEnableWOSummary() {
		return mEnableWOSummary;
	}
	public void setEnableWOSummary(boolean enableWOSummary) {
		mEnableWOSummary = enableWOSummary;
	}
	public boolean getEnableWACreate() {
		return mEnableWACreate;
	}
	public void setEnableWACreate(boolean enableWACreate) {
		mEnableWACreate = enableWACreate;
	}
	public boolean getEnableWorkTemplate() {
		return mEnableWorkTemplate;
	}
	public void setEnableWorkTemplate(boolean enableWorkTemplate) {
		mEnableWorkTemplate = enableWorkTemplate;
	}
	public boolean getEnableDataEditor() {
		return mEnableDataEditor;
	}
	public void setEnableDataEditor(boolean enableDataEditor) {
		mEnableDataEditor = enableDataEditor;
	}
	public int getActivityFilterDays() {
		return mActivityFilterDays;
	}
	public void setActivityFilterDays(int activityFilterDays) {
		mActivityFilterDays = activityFilterDays;
	}
	public boolean getEnableLocationServicesCheck() {
		return mEnableLocationServicesCheck;
	}
	public void setEnableLocationServicesCheck(boolean enableLocationServicesCheck) {
		mEnableLocationServicesCheck = enableLocationServicesCheck;
	}
	public boolean getEnableGPS() {
		return mEnableGPS;
	}
	public void setEnableGPS(boolean enableGPS) {
		mEnableGPS = enableGPS;
	}
	public int getGPSMinInterval() {
		return mGPSMinInterval;
	}
	public void setGPSMinInterval(int gpsMinInterval) {
		mGPSMinInterval = gpsMinInterval;
	}
	public int getGPSMaxInterval() {
		return mGPSMaxInterval;
	}
	public void setGPSMaxInterval(int gpsMaxInterval) {
		mGPSMaxInterval = gpsMaxInterval;
	}
	public int getGPSMinDisplacement() {
		return mGPSMinDisplacement;
	}
	public void setGPSMinDisplacement(int gpsMinDisplacement) {
		mGPSMinDisplacement = gpsMinDisplacement;
	}
	public GPSPriorityEnum getGPSPriority() {
		return mGPSPriority;
	}
	/**
	 * Stores null as readily as an enum value, and getGPSPriority then returns it as-is.
	 */
	public void setGPSPriority(GPSPriorityEnum gpsPriority) {
		mGPSPriority = gpsPriority;
	}
	public float getGPSMinAccuracy() {
		return mGPSMinAccuracy;
	}
	public void setGPSMinAccuracy(float gpsMinAccuracy) {
		mGPSMinAccuracy = gpsMinAccuracy;
	}
	public int getPlacePickerCrewRadius() {
		return mPlacePickerCrewRadius;
	}
	public void setPlacePickerCrewRadius(int placePickerCrewRadius) {
		mPlacePickerCrewRadius = placePickerCrewRadius;
	}
	public boolean getEnableGeofence() {
		return mEnableGeofence;
	}
	public void setEnableGeofence(boolean enableGeofence) {
		mEnableGeofence = enableGeofence;
	}
	public int getGeofenceRadius() {
		return mGeofenceRadius;
	}
	public void setGeofenceRadius(int geofenceRadius) {
		mGeofenceRadius = geofenceRadius;
	}
	public int getGeofenceDwellTime() {
		return mGeofenceDwellTime;
	}
	public void setGeofenceDwellTime(int geofenceDwellTime) {
		mGeofenceDwellTime = geofenceDwellTime;
	}
	public int getGeofenceExpireTime() {
		return mGeofenceExpireTime;
	}
	public void setGeofenceExpireTime(int geofenceExpireTime) {
		mGeofenceExpireTime = geofenceExpireTime;
	}
	public boolean getEnableWASummary() {
		return mEnableWASummary;
	}
	public void setEnableWASummary(boolean enableWASummary) {
		mEnableWASummary = enableWASummary;
	}
	public boolean getShowStateProgressionDetails() {
		return mShowStateProgressionDetails;
	}
	public void setShowStateProgressionDetails(boolean showStateProgressionDetails) {
		mShowStateProgressionDetails = showStateProgressionDetails;
	}
	public boolean getShowRecentEvents() {
		return mShowRecentEvents;
	}
	public void setShowRecentEvents(boolean showRecentEvents) {
		mShowRecentEvents = showRecentEvents;
	}
	public boolean getEnableRegions() {
		return mEnableRegions;
	}
	public void setEnableRegions(boolean enableRegions) {
		mEnableRegions = enableRegions;
	}
	public boolean getEnableReporting() {
		return mEnableReporting;
	}
	public void setEnableReporting(boolean enableReporting) {
		mEnableReporting = enableReporting;
	}
	public boolean getEnableWelcomeVideos() {
		return mEnableWelcomeVideos;
	}
	public void setEnableWelcomeVideos(boolean enableWelcomeVideos) {
		mEnableWelcomeVideos = enableWelcomeVideos;
	}
	public String getFindeeWelcomeVideoID() {
		return mFindeeWelcomeVideoID;
	}
	public void setFindeeWelcomeVideoID(String findeeWelcomeVideoID) {
		mFindeeWelcomeVideoID = findeeWelcomeVideoID;
	}
	public String getFindeeCrewWelcomeVideoID() {
		return mFindeeCrewWelcomeVideoID;
	}
	public void setFindeeCrewWelcomeVideoID(String findeeCrewWelcomeVideoID) {
		mFindeeCrewWelcomeVideoID = findeeCrewWelcomeVideoID;
	}
	public String getZoomSDKKey() {
		return mZoomSDKKey;
	}
	public void setZoomSDKKey(String zoomSDKKey) {
		mZoomSDKKey = zoomSDKKey;
	}

	/**
	 * These accessor names keep the field's m prefix, lowercase in this pair and uppercase in
	 * getMEmrProductionUriAndroid, so callers must use each exact spelling.
	 */
	public String getmEmrUriAndroid() {
		return mEmrUriAndroid;
	}

	public void setmEmrUriAndroid(String mEmrUriAndroid) {
		this.mEmrUriAndroid = mEmrUriAndroid;
	}

	public String getMEmrProductionUriAndroid() {
		return mEmrProductionUriAndroid;
	}

	public void setMEmrProductionUriAndroid(String mEmrProductionUriAndroid) {
		this.mEmrProductionUriAndroid = mEmrProductionUriAndroid;
	}

	public String getZoomSDKSecret() {
		return mZoomSDKSecret;
	}
	public void setZoomSDKSecret(String zoomSDKSecret) {
		mZoomSDKSecret = zoomSDKSecret;
	}


	/**
	 * The lowercase v after get follows the field name as written.
	 */
	public String getvMedicoPhoneNumber() {
		return vMedicoPhoneNumber;
	}

	public void setvMedicoPhoneNumber(String vMedicoPhoneNumber) {
		this.vMedicoPhoneNumber = vMedicoPhoneNumber;
	}

	public String getPhysicianSMSTime() {
		return physicianSMSTime;
	}

	public void setPhysicianSMSTime(String physicianSMSTime) {
		this.physicianSMSTime = physicianSMSTime;
	}

	public String getPrivacyPolicyUrl() {
		return privacyPolicyUrl;
	}

	public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
		this.privacyPolicyUrl = privacyPolicyUrl;
	}

	public String getTermsOfUseUrl() {
		return termsOfUseUrl;
	}

	public void setTermsOfUseUrl(String termsOfUseUrl) {
		this.termsOfUseUrl = termsOfUseUrl;
	}

	public String getInPersonVisitDurationCode() {
		return inPersonVisitDurationCode;
	}

	public void setInPersonVisitDurationCode(String inPersonVisitDurationCode) {
		this.inPersonVisitDurationCode = inPersonVisitDurationCode;
	}

	public String getVirtualVisitDurationCode() {
		return virtualVisitDurationCode;
	}

	public void setVirtualVisitDurationCode(String virtualVisitDurationCode) {
		this.virtualVisitDurationCode = virtualVisitDurationCode;
	}

	/**
	 * Uses the is prefix; allowAttachmentError below is an independent string that is set or
	 * cleared separately.
	 */
	public boolean isAllowAttachment() {
		return allowAttachment;
	}

	public void setAllowAttachment(boolean allowAttachment) {
		this.allowAttachment = allowAttachment;
	}

	public String getAllowAttachmentError() {
		return allowAttachmentError;
	}

	public void setAllowAttachmentError(String allowAttachmentError) {
		this.allowAttachmentError = allowAttachmentError;
	}
	/**
	 * Neither welcome field has an initializer, so both return null until set.
	 */
	public String getNewPatientWelcomeMsg() {
		return newPatientWelcomeMsg;
	}
	public void setNewPatientWelcomeMsg(String newPatientWelcomeMsg) {
		this.newPatientWelcomeMsg = newPatientWelcomeMsg;
	}
	public String getNewPatientWelcomeURL() {
		return newPatientWelcomeURL;
	}

	public void setNewPatientWelcomeURL(String newPatientWelcomeURL) {
		this.newPatientWelcomeURL = newPatientWelcomeURL;
	}


}
