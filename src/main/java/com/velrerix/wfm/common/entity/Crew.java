/*
 * Holds one crew member's profile, shift, location, role flags and account figures in a mutable
 * object that is filled through setters and read back through getters, with no validation or
 * copying between them. The work state is kept as a CrewStateEnum. getState exposes its ordinal,
 * and the static toEnum turns such an integer back into the enum, so the two round-trip for the
 * six declared states. getIsSignedIn is worked out from that same state rather than stored. Dates,
 * coordinates and phone stay as the strings given, so any parsing is left to callers.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;
import java.util.List;

/**
 * Object representing a Crew.
 *
 */
public class Crew
{
    // Instance Variables
    private String              mUserID;
    private String              mName;
    private String              mDescription;
    /**
     * Drives getState, getStateEnum and getIsSignedIn. It stays null until setState is called, so
     * getState must not run before then.
     */
    private CrewStateEnum       mState;
    private String              mData;
    /**
     * Holds whatever map was passed to setCustomFields, by reference, so later changes to that map
     * show through getCustomFields.
     */
    private HashMap<String, DataField>          mCustomFields;
    private boolean             mInEmergency;
    private boolean             mIsCrew;
    /**
     * Shift bounds and both coordinates are kept as unparsed strings. Nothing here checks their
     * format or that the start precedes the end.
     */
    private String              mShiftStartDt;
    private String              mShiftEndDt;
    private String              mLatitude;
    private String              mLongitude;
    private String              mPhone;
    private String              mImagePath;
    private int                 mMapIcon;
    private String              mComments;
    private int                 mUpdateCount;
    /**
     * The three lists are stored by reference from their setters and returned as is; each is null
     * until set.
     */
    private List<String>        mUserBusinesses;
    private List<String>        mUserSkills;
    private List<String>        mUserPrivileges;
    private boolean             mIsSupervisor;
    private boolean             mIsManager;
    private boolean             mIsAdministrator;
    private String              mSupervisorID;
    /**
     * Starts at 0, the same as a double field's default, so an unset rate reads as zero rather
     * than as missing.
     */
    private double              mLabourRate = 0;
    private boolean             mEnableCredits;
    private boolean             mEnableRanking;
    private AllUserGenderEnum   mGender;
    /**
     * Boxed Doubles, unlike the primitive labour rate, so credit balance and average rating read
     * as null until set.
     */
    private Double              mCreditBalance;
    private Double              mAverageRating;
    private boolean             mIsActive;
    private Vehicle             mVehicle;
    private String              mStartDate;
    private String              mRegionNum;

    // Public Methods

    public void setUserID(String pUserID)
    {
        mUserID = pUserID;
    }


    public void setName(String pName)
    {
        mName = pName;
    }


    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }

    public void setState(CrewStateEnum pState)
    {
        mState = pState;
    }


    public void setData(String pData)
    {
        mData = pData;
    }

    public void setCustomFields(HashMap<String, DataField> pCustomFields)
    {
        mCustomFields = pCustomFields;
    }


    /**
     * Stored independently of mState. Setting EMERGENCY as the state does not change this flag,
     * and this flag does not change the state.
     */
    public void setInEmergency(boolean pInEmergency)
    {
        mInEmergency = pInEmergency;
    }


    public void setIsCrew(boolean pIsCrew)
    {
        mIsCrew = pIsCrew;
    }


    public void setShiftStartDt(String pShiftStartDt)
    {
        mShiftStartDt = pShiftStartDt;
}


    public void setShiftEndDt(String pShiftEndDt)
    {
        mShiftEndDt = pShiftEndDt;
    }


    public void setLatitude(String pLatitude)
    {
        mLatitude = pLatitude;
    }


    public void setLongitude(String pLongitude)
    {
        mLongitude = pLongitude;
    }


    public void setPhone(String pPhone)
    {
        mPhone = pPhone;
    }


    public void setImagePath(String pImagePath)
    {
        mImagePath = pImagePath;
    }


    public void setMapIcon(int pMapIcon)
    {
        mMapIcon = pMapIcon;
    }


    public void setComments(String pComments)
    {
        mComments = pComments;
    }


    public void setUpdateCount(int pUpdateCount)
    {
        mUpdateCount = pUpdateCount;
    }

    public void setUserBusinesses(List<String> pUserBusiness)
    {
        mUserBusinesses = pUserBusiness;
    }


    public void setUserSkills(List<String> pUserSkills)
    {
        mUserSkills = pUserSkills;
    }


    /**
     * Returns the held list itself, so changing it changes this crew member's privileges.
     */
    public List<String> getUserPrivileges()
    {
        return mUserPrivileges;
    }


    public void setUserPrivileges(List<String> pUserPrivileges)
    {
        mUserPrivileges = pUserPrivileges;
    }


    public String getUserID()
    {
        return mUserID;
    }


    public String getName()
    {
        return mName;
    }


    public String getDescription()
    {
        return mDescription;
    }


    /**
     * Returns the stored enum, which is null if setState was never called.
     */
    public CrewStateEnum getStateEnum()
    {
        return mState;
    }

    /**
     * Returns the state's declaration position; for example WORKING gives 3, and toEnum(3) gives
     * WORKING back. Before setState this throws NullPointerException, because ordinal is called on
     * a null field.
     */
    public int getState() { return mState.ordinal();}

    public String getData()
    {
        return mData;
    }


    public HashMap<String, DataField> getCustomFields()
    {
        return mCustomFields;
    }


    public boolean getInEmergency()
    {
        return mInEmergency;
    }


    public boolean getIsCrew()
    {
        return mIsCrew;
    }


    /**
     * True for every state except NONE, so AVAILABLE, TRAVEL, WORKING, UNAVAILABLE and EMERGENCY
     * all count as signed in. The check compares references, so a state that was never set (null)
     * also yields true.
     */
    public boolean getIsSignedIn()
    {
        return (mState != CrewStateEnum.NONE);
    }


    public String getShiftStartDt()
    {
        return mShiftStartDt;
    }


    public String getShiftEndDt()
    {
        return mShiftEndDt;
    }


    public String getLatitude()
    {
        return mLatitude;
    }


    public String getLongitude()
    {
        return mLongitude;
    }


    public String getPhone()
    {
        return mPhone;
    }


    public String getImagePath()
    {
        return mImagePath;
    }


    public int getMapIcon()
    {
        return mMapIcon;
    }


    public String getComments()
    {
        return mComments;
    }

    public String getSupervisorID()
    {
        return mSupervisorID;
    }

    public void setSupervisorID(String pSupervisorID)
    {
        mSupervisorID = pSupervisorID;
    }


    public int getUpdateCount()
    {
        return mUpdateCount;
    }


    public List<String> getUserBusinesses()
    {
        return mUserBusinesses;
    }


    public List<String> getUserSkills()
    {
        return mUserSkills;
    }


    /**
     * Maps the integers 0 to 5 onto the six states in declaration order, matching the ordinal from
     * getState. Any other value, such as -1 or 6, is logged as an error and null is returned, so
     * callers must handle null.
     */
    public static CrewStateEnum toEnum(int pState)
    {
        // Stays null when the default branch runs, which is how an unknown integer reaches the
        // caller.
        CrewStateEnum result = null;

        switch (pState)
        {
            case 0:
                result = CrewStateEnum.NONE;
                break;

            case 1:
                result = CrewStateEnum.AVAILABLE;
                break;

            case 2:
                result = CrewStateEnum.TRAVEL;
                break;

            case 3:
                result = CrewStateEnum.WORKING;
                break;

            case 4:
                result = CrewStateEnum.UNAVAILABLE;
                break;

            case 5:
                result = CrewStateEnum.EMERGENCY;
                break;

            // Logs rather than throws. The message carries the rejected value, e.g. "Invalid state
            // value: 7".
            default:
                LogF.e("Crew", "getStateEnum: Invalid state value: " + pState);
        }

        return result;
    }


    /**
     * Supervisor, manager and administrator are separate booleans; nothing here makes one imply
     * another.
     */
    public boolean getIsSupervisor()
    {
        return mIsSupervisor;
    }

    public void setIsSupervisor(boolean pIsSupervisor)
    {
        mIsSupervisor = pIsSupervisor;
    }


    public boolean getIsManager()
    {
        return mIsManager;
    }


    public void setIsManager(boolean pIsSupervisor)
    {
        mIsManager = pIsSupervisor;
    }

    public boolean getIsAdministrator()
    {
        return mIsAdministrator;
    }


    public void setIsAdministrator(boolean pIsAdministrator)
    {
        mIsAdministrator = pIsAdministrator;
    }


    public double getLabourRate()
    {
        return mLabourRate;
    }


    public void setLabourRate(double pLabourRate)
    {
        mLabourRate = pLabourRate;
    }

    /**
     * This switch and mCreditBalance are independent: a balance can be set or read whatever this
     * flag says.
     */
    public boolean getEnableCredits()
    {
        return mEnableCredits;
    }

    public void setEnableCredits(boolean pEnableCredits)
    {
        mEnableCredits = pEnableCredits;
    }

    /**
     * Returns null when no balance was set, so unboxing to double without a check throws
     * NullPointerException.
     */
    public Double getCreditBalance()
    {
        return mCreditBalance;
    }

    public void setCreditBalance(Double pCreditBalance)
    {
        mCreditBalance = pCreditBalance;
    }

    public boolean getIsActive()
    {
        return mIsActive;
    }


    public void setIsActive(boolean pIsActive)
    {
        mIsActive = pIsActive;
    }

    public AllUserGenderEnum getGender() {
        return mGender;
    }

    public void setGender(AllUserGenderEnum mGender) {
        this.mGender = mGender;
    }

    public Vehicle getVehicle() {
        return mVehicle;
    }

    public void setVehicle(Vehicle pVehicle) {
        mVehicle = pVehicle;
    }

    public String getRegionNum() {
        return mRegionNum;
    }

    public void setRegionNum(String pRegionNum) {
        mRegionNum = pRegionNum;
    }

    public boolean getEnableRanking()
    {
        return mEnableRanking;
    }

    public void setEnableRanking(boolean pEnableRanking)
    {
        mEnableRanking = pEnableRanking;
    }

    /**
     * Null until set, like the credit balance, so callers must check before unboxing.
     */
    public Double getAverageRating() {
        return mAverageRating;
    }

    public void setAverageRating(Double mAverageRating) {
        this.mAverageRating = mAverageRating;
    }

    public String getStartDate()
    {
        return mStartDate;
    }


    public void setStartDate(String pStartDate)
    {
        mStartDate = pStartDate;
    }


}
