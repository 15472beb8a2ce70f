/*
 * Represents one customer record as a serializable object. It holds identity and contact strings,
 * five auxiliary strings, location, a business list, custom fields, a points balance and update
 * values, plus an attached CustData with supplementary details. Setters store references as given
 * and getters return them, so lists, maps and the CustData are shared with callers. Nothing here
 * checks or derives values: mIsActive is an int, mUpdateCount starts at 0 and federatedId starts
 * null. toString walks every field, including the nested CustData and the custom-field map.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.config.DataField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Object representing a Customer.
 *
 */
public class Customer implements Serializable
{
    /**
     * Has no access modifier, so other classes in this package can read and write it directly as
     * well as through getCustData and setCustData. It is null until set.
     */
    CustData custData;

    // Instance Variables
    private String          mCustomerNum;
    private String          mFirstName;
    private String          mLastName;
    private String          mDescription;
    private String          mAddress;
    private String          mAptUnit;
    private String          mPhone;
    private String          mEmail;
    private String          mImagePath;
    /**
     * Kept as an int rather than a boolean; nothing here restricts it to 0 or 1.
     */
    private int             mIsActive;
    private String          mSite;
    private String          mLatitude;
    private String          mLongitude;
    /**
     * The five auxiliary strings carry no meaning fixed by this class; each is stored and returned
     * unchanged.
     */
    private String          mAux1;
    private String          mAux2;
    private String          mAux3;
    private String          mAux4;
    private String          mAux5;

    /**
     * Stored by reference from setBusinessList and null until set.
     */
    private List<String>    mBusinessList;
    private String          mCustomerData;
    /**
     * Default serialization writes this map with the rest of the Customer, so each DataField value
     * must itself be serializable for writing to succeed.
     */
    private HashMap<String, DataField>           mCustomFields;
    private String          mActivityTemplateData; // used to store activity templates
    /**
     * A plain int, so it reads 0 before setPointsBalance is called and can never be null.
     */
    private int             mPointsBalance;
    private String          mPreferredCrew;
    /**
     * Starts at 0. Only setUpdateCount changes it; nothing in this class increments it.
     */
    private int             mUpdateCount = 0;
    /**
     * Kept as an unparsed string, like the latitude and longitude fields.
     */
    private String          mLastUpdate;

    /**
     * Null until setFederatedId is called. toString prints it without quotes, unlike the other
     * string fields.
     */
    private String          federatedId = null;

    // Public Methods
    public String getAux1()
    {
        return mAux1;
    }


    public void setAux1(String pAux1)
    {
        mAux1 = pAux1;
    }


    public String getAux2()
    {
        return mAux2;
    }


    public void setAux2(String pAux2)
    {
        mAux2 = pAux2;
    }


    public String getAux3()
    {
        return mAux3;
    }


    public void setAux3(String pAux3)
    {
        mAux3 = pAux3;
    }


    public String getAux4()
    {
        return mAux4;
    }


    public void setAux4(String pAux4)
    {
        mAux4 = pAux4;
    }


    public String getAux5()
    {
        return mAux5;
    }


    public void setAux5(String pAux5)
    {
        mAux5 = pAux5;
    }


    public String getCustomerNum()
    {
        return mCustomerNum;
    }


    public void setCustomerNum(String pCustomerNum)
    {
        mCustomerNum = pCustomerNum;
    }


    public String getFirstName()
    {
        return mFirstName;
    }


    public void setFirstName(String pFirstName)
    {
        mFirstName = pFirstName;
    }


    public String getLastName()
    {
        return mLastName;
    }


    public void setLastName(String pLastName)
    {
        mLastName = pLastName;
    }


    public String getDescription()
    {
        return mDescription;
    }


    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }


    public String getAddress()
    {
        return mAddress;
    }


    public void setAddress(String pAddress)
    {
        mAddress = pAddress;
    }


    public String getAptUnit()
    {
        return mAptUnit;
    }


    public void setAptUnit(String pAptUnit)
    {
        mAptUnit = pAptUnit;
    }


    public String getPhone()
    {
        return mPhone;
    }


    public void setPhone(String pPhone)
    {
        mPhone = pPhone;
    }


    public String getEmail()
    {
        return mEmail;
    }


    public void setEmail(String pEmail)
    {
        mEmail = pEmail;
    }


    public List<String> getBusinessList()
    {
        return mBusinessList;
    }


    public void setBusinessList(List<String> pBusinessList)
    {
        mBusinessList = pBusinessList;
    }


    public String getImagePath()
    {
        return mImagePath;
    }


    public void setImagePath(String pImagePath)
    {
        mImagePath = pImagePath;
    }


    public int getIsActive()
    {
        return mIsActive;
    }


    public void setIsActive(int pIsActive)
    {
        mIsActive = pIsActive;
    }


    public String getSite()
    {
        return mSite;
    }


    public void setSite(String pSite)
    {
        mSite = pSite;
    }


    public String getLatitude()
    {
        return mLatitude;
    }


    public void setLatitude(String pLatitude)
    {
        mLatitude = pLatitude;
    }


    public String getLongitude()
    {
        return mLongitude;
    }


    public void setLongitude(String pLongitude)
    {
        mLongitude = pLongitude;
    }


    public String getCustomerData()
    {
        return mCustomerData;
    }


    public void setCustomerData(String pCustomerData)
    {
        mCustomerData = pCustomerData;
    }


    /**
     * Returns the map itself, so entries a caller adds become part of this Customer, including in
     * toString.
     */
    public HashMap<String, DataField> getCustomFields()
    {
        return mCustomFields;
    }

    public void setCustomFields(HashMap<String, DataField> pCustomFields)
    {
        mCustomFields = pCustomFields;
    }


    /**
     * Returned as one string; nothing here parses it.
     */
    public String getActivityTemplateData()
    {
        return mActivityTemplateData;
    }


    public void setActivityTemplateData(String pActivityTemplateData)
    {
        mActivityTemplateData = pActivityTemplateData;
    }


    public int getPointsBalance()
    {
        return mPointsBalance;
    }


    public void setPointsBalance(int pPointsBalance)
    {
        mPointsBalance = pPointsBalance;
    }


    public String getPreferredCrew()
    {
        return mPreferredCrew;
    }


    public void setPreferredCrew(String pPreferredCrew)
    {
        mPreferredCrew = pPreferredCrew;
    }


    public int getUpdateCount()
    {
        return mUpdateCount;
    }


    public void setUpdateCount(int pUpdateCount)
    {
        mUpdateCount = pUpdateCount;
    }


    public String getLastUpdate()
    {
        return mLastUpdate;
    }


    public void setLastUpdate(String pLastUpdate)
    {
        mLastUpdate = pLastUpdate;
    }

    /**
     * Returns the attached object itself, so edits to it change this customer's supplementary data
     * directly; null if never set.
     */
    public CustData getCustData() {
        return custData;
    }

    public void setCustData(CustData custData) {
        this.custData = custData;
    }

    public String getFederatedId() {
        return federatedId;
    }

    public void setFederatedId(String federatedId) {
        this.federatedId = federatedId;
    }

    /**
     * Lists the fields one after another. mBusinessList and mCustomFields print through their own
     * toString, and custData prints through CustData.toString, so a null custData prints as
     * custData=null and a null list as mBusinessList=null.
     */
    @Override
    public String toString() {
        return "Customer{" +
                "mAux1='" + mAux1 + '\'' +
                ", mAux2='" + mAux2 + '\'' +
                ", mAux3='" + mAux3 + '\'' +
                ", mAux4='" + mAux4 + '\'' +
                ", mAux5='" + mAux5 + '\'' +
                ", mCustomerNum='" + mCustomerNum + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mAptUnit='" + mAptUnit + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mImagePath='" + mImagePath + '\'' +
                ", mIsActive=" + mIsActive +
                ", mSite='" + mSite + '\'' +
                ", mLatitude='" + mLatitude + '\'' +
                ", mLongitude='" + mLongitude + '\'' +
                ", mBusinessList=" + mBusinessList +
                ", mCustomerData='" + mCustomerData + '\'' +
                ", mCustomFields=" + mCustomFields +
                ", mActivityTemplateData='" + mActivityTemplateData + '\'' +
                ", mPointsBalance=" + mPointsBalance +
                ", mPreferredCrew='" + mPreferredCrew + '\'' +
                ", mUpdateCount=" + mUpdateCount +
                ", mLastUpdate='" + mLastUpdate + '\'' +
                ", custData=" + custData +
                ", federatedId=" + federatedId +
                '}';
    }
}
