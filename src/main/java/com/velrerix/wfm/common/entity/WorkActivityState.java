/*
 * Pairs an activity number with an int state code and an update count, and converts the state to
 * WorkActivityStateEnum on demand through WorkActivity.toEnum rather than storing the enum.
 */
package com.velrerix.wfm.common.entity;

public class WorkActivityState
{
    private String mActivityNum;
    /**
     * Raw int state; setState stores it without checking its range.
     */
    private int mState;
    private int mUpdateCount;

    public void setActivityNum(String activityNum)
    {
        this.mActivityNum = activityNum;
    }

    public void setState(int state)
    {
        this.mState = state;
    }

    public void setUpdateCount(int updateCount)
    {
        this.mUpdateCount = updateCount;
    }

    public String getActivityNum()
    {
        return mActivityNum;
    }

    public int getState()
    {
        return mState;
    }

    public WorkActivityStateEnum getStateEnum()
    {
        return WorkActivity.toEnum(mState);
    }

    public int getUpdateCount()
    {
        return mUpdateCount;
    }


}
