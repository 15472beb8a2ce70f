/*
 * Holds one step of a work activity: its activity and step numbers, key, data, action name,
 * position, update count, a completion timestamp string, a view id and an int step state. The
 * state can be written raw through setStepState or from WorkStepStateEnum through setState. It is
 * read back as an enum through the static toEnum.
 */
package com.velrerix.wfm.common.entity;

public class WorkStep
{
    private String mActivityNum;
    private String mCompleted;
    private String mStepNum;
    private String mStepKey;
    private String mStepData;
    private String mActionName;
    private int mOrdinal;
    private int mUpdateCount;
    /**
     * Int state code whose values 0 to 3 correspond to WorkStepStateEnum ordinals, though
     * setStepState stores any int.
     */
    private int mStepState;
    private int mViewID;

    public void setActivityNum(String activityNum)
    {
        this.mActivityNum = activityNum;
    }

    public String getCompleted()
    {
        return mCompleted;
    }

    public void setCompleted(String completed)
    {
        this.mCompleted = completed;
    }

    public void setStepNum(String stepNum)
    {
        this.mStepNum = stepNum;
    }

    public void setStepKey(String stepKey)
    {
        this.mStepKey = stepKey;
    }

    public void setStepData(String stepData)
    {
        this.mStepData = stepData;
    }

    public void setActionName(String actionName)
    {
        this.mActionName = actionName;
    }

    public void setOrdinal(int ordinal)
    {
        this.mOrdinal = ordinal;
    }

    public void setUpdateCount(int updateCount)
    {
        this.mUpdateCount = updateCount;
    }

    public void setStepState(int stepState)
    {
        this.mStepState = stepState;
    }

    /**
     * Stores the enum's ordinal, so COMPLETED becomes 2; a null argument throws
     * NullPointerException.
     */
    public void setState(WorkStepStateEnum workStepStateEnum)
    {
        this.mStepState = workStepStateEnum.ordinal();
    }

    public void setViewID(int viewID)
    {
        this.mViewID= viewID;
    }

    public String getActivityNum()
    {
        return mActivityNum;
    }

    public String getStepNum()
    {
        return mStepNum;
    }

    public String getStepKey()
    {
        return mStepKey;
    }

    public String getStepData()
    {
        return mStepData;
    }

    public String getActionName()
    {
        return mActionName;
    }

    public int getOrdinal()
    {
        return mOrdinal;
    }

    public int getUpdateCount()
    {
        return mUpdateCount;
    }

    public int getStepState()
    {
        return mStepState;
    }

    public int getViewID()
    {
        return mViewID;
    }

    public WorkStepStateEnum getStepStateEnum()
    {
        return toEnum(mStepState);
    }

    /**
     * Maps 0 to 3 onto LOCKED, READY, COMPLETED and CLOSED. Any other value, such as 7, falls back
     * to LOCKED without logging, so this never returns null.
     */
    public static WorkStepStateEnum toEnum(int stepState)
    {
        WorkStepStateEnum workStepState = WorkStepStateEnum.LOCKED;
        switch (stepState) {
            case 0: workStepState = WorkStepStateEnum.LOCKED; break;
            case 1: workStepState = WorkStepStateEnum.READY; break;
            case 2: workStepState = WorkStepStateEnum.COMPLETED; break;
            case 3: workStepState = WorkStepStateEnum.CLOSED; break;
        }

        return workStepState;
    }
}
