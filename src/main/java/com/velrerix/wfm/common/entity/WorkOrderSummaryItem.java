/*
 * Carries an order number, its update count and a list of per-activity summary items, giving a
 * compact view of an order and its activities by number and update count.
 */
package com.velrerix.wfm.common.entity;

import java.util.List;

public class WorkOrderSummaryItem
{
    private String mOrderNum;
    private int mUpdateCount;
    /**
     * Held by reference and null until setActivities is called.
     */
    private List<WorkActivitySummaryItem> mActivities;

    public void setOrderNum(String orderNum)
    {
        this.mOrderNum = orderNum;
    }

    public void setUpdateCount(int updateCount)
    {
        this.mUpdateCount = updateCount;
    }

    public String getOrderNum()
    {
        return mOrderNum;
    }

    public int getUpdateCount()
    {
        return mUpdateCount;
    }

    public void setActivities(List<WorkActivitySummaryItem> activities) { this.mActivities = activities; }

    public List<WorkActivitySummaryItem> getActivities() { return mActivities; }
}
