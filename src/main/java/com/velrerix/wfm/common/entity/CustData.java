/*
 * Carries a customer's supplementary details (identifiers, pharmacy, doctor and insurance strings,
 * birth date, contact, region and device strings) as a serializable object of string fields plus
 * one boolean. Each setter stores its argument as given and each getter returns it, so empty or
 * null values pass through unchanged. Customer holds one of these in its custData field. toString
 * renders the fields into one line of text.
 */
package com.velrerix.wfm.common.entity;

import java.io.Serializable;

/**
 * Serializable so it can be written as part of a Customer; every field is a String or a boolean,
 * both of which serialize by default.
 */
public class CustData implements Serializable {
    private String mPHNNumber;
    private String mPharmacyName;
    private String mPharmacyAdd;

    private String mFamilyDocName;
    private String mFamilyDocAdd;

    private String mInsuranceComName;
    private String mInsurancePolicyNo;

    private String mGender;
    private String mResidence;
    /**
     * The full date of birth and the separate year, month and day strings are independent fields.
     * Setting one never updates the others, so callers must keep them consistent.
     */
    private String mDateOfBirth;
    private String mCustomerStripeId;
    private String mYearOfBirth;
    private String mMonthOfBirth;
    private String mDayOfBirth;
    private String EmrUserID;
    private String mPhone;
    private String mEmail;
    private String postal;

    /**
     * Defaults to true, so a freshly built instance reports isAskInFuture as true until
     * setAskInFuture(false) is called.
     */
    private boolean askInFuture = true;
    private String regionNum;

    /**
     * Device type and app version are free-form strings, stored exactly as given.
     */
    private String deviceType;
    private String appVersion;

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public String getDayOfBirth() {
        return mDayOfBirth;
    }

    public void setDayOfBirth(String pDayOfBirth) {
        mDayOfBirth = pDayOfBirth;
    }

    public String getYearOfBirth() {
        return mYearOfBirth;
    }

    public void setYearOfBirth(String pYearOfBirth) {
        mYearOfBirth = pYearOfBirth;
    }

    public String getMonthOfBirth() {
        return mMonthOfBirth;
    }

    public void setMonthOfBirth(String pMonthOfBirth) {
        mMonthOfBirth = pMonthOfBirth;
    }

    public String getPHNNumber() {
        return mPHNNumber;
    }

    public String getCustomerStripeId() {
        return mCustomerStripeId;
    }

    public void setCustomerStripeId(String pCustomerStripeId) {
        mCustomerStripeId = pCustomerStripeId;
    }

    public void setPHNNumber(String PHNNumber) {
        this.mPHNNumber = PHNNumber;
    }

    public String getPharmacyName() {
        return mPharmacyName;
    }

    public void setPharmacyName(String pharmacyName) {
        this.mPharmacyName = pharmacyName;
    }

    public String getPharmacyAdd() {
        return mPharmacyAdd;
    }

    public void setPharmacyAdd(String pharmacyAdd) {
        this.mPharmacyAdd = pharmacyAdd;
    }

    public String getFamilyDocName() {
        return mFamilyDocName;
    }

    public void setFamilyDocName(String familyDocName) {
        this.mFamilyDocName = familyDocName;
    }

    public String getFamilyDocAdd() {
        return mFamilyDocAdd;
    }

    public void setFamilyDocAdd(String familyDocAdd) {
        this.mFamilyDocAdd = familyDocAdd;
    }

    public String getInsuranceComName() {
        return mInsuranceComName;
    }

    public void setInsuranceComName(String insuranceComName) {
        this.mInsuranceComName = insuranceComName;
    }

    public String getInsurancePolicyNo() {
        return mInsurancePolicyNo;
    }

    public void setInsurancePolicyNo(String insurancePolicyNo) {
        this.mInsurancePolicyNo = insurancePolicyNo;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public String getResidence() {
        return mResidence;
    }

    public void setResidence(String residence) {
        this.mResidence = residence;
    }

    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.mDateOfBirth = dateOfBirth;
    }

    public String getEmrUserID() {
        return EmrUserID;
    }

    public void setEmrUserID(String emrUserID) {
        EmrUserID = emrUserID;
    }

    /**
     * Returns the flag with its default of true when it was never set.
     */
    public boolean isAskInFuture() {
        return askInFuture;
    }

    public void setAskInFuture(boolean askInFuture) {
        this.askInFuture = askInFuture;
    }

    public String   getRegionNum()
    {
        return regionNum;
    }


    public void setRegionNum(String pRegionNum)
    {
        regionNum = pRegionNum;
    }


    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    /**
     * Builds one line listing each field as name='value'. askInFuture is unquoted because it is a
     * boolean, and null fields print as the word null, e.g. mPhone='null'. The postal field does
     * not appear in this string.
     */
    @Override
    public String toString() {
        return "CustData{" +
                "mPHNNumber='" + mPHNNumber + '\'' +
                ", mPharmacyName='" + mPharmacyName + '\'' +
                ", mPharmacyAdd='" + mPharmacyAdd + '\'' +
                ", mFamilyDocName='" + mFamilyDocName + '\'' +
                ", mFamilyDocAdd='" + mFamilyDocAdd + '\'' +
                ", mInsuranceComName='" + mInsuranceComName + '\'' +
                ", mInsurancePolicyNo='" + mInsurancePolicyNo + '\'' +
                ", mGender='" + mGender + '\'' +
                ", mResidence='" + mResidence + '\'' +
                ", mDateOfBirth='" + mDateOfBirth + '\'' +
                ", mCustomerStripeId='" + mCustomerStripeId + '\'' +
                ", mYearOfBirth='" + mYearOfBirth + '\'' +
                ", mMonthOfBirth='" + mMonthOfBirth + '\'' +
                ", mDayOfBirth='" + mDayOfBirth + '\'' +
                ", EmrUserID='" + EmrUserID + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", askInFuture=" + askInFuture +
                ", regionNum='" + regionNum + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
