/*
 * Carries just an activity number and its update count, the per-activity entry that
 * WorkOrderSummaryItem holds in its list.
 */
package com.velrerix.wfm.common.entity;

public class WorkActivitySummaryItem
{
    private String mActivityNum;
    private int mUpdateCount;

    public void setActivityNum(String activityNum)
    {
        this.mActivityNum = activityNum;
    }

    public void setUpdateCount(int updateCount)
    {
        this.mUpdateCount = updateCount;
    }

    public String getActivityNum()
    {
        return mActivityNum;
    }

    public int getUpdateCount()
    {
        return mUpdateCount;
    }
}
