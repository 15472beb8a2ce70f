/*
 * Holds one auto-assign run's report id, scenario name, run date kept as text, and a completion
 * flag. Each field stays null or false until its setter runs, so getIsComplete reports false for a
 * new object.
 */
package com.velrerix.wfm.common.entity;

public class AutoAssignReport {

    private String mReportID;
    private String mScenarioName;
    private String mRunDate;
    private boolean mIsComplete;

    public void setReportID(String id) {
        mReportID = id;
    }

    public void setScenarioName(String name) {
        mScenarioName = name;
    }

    public void setRunDate(String runDate) {
        mRunDate = runDate;
    }

    public void setIsComplete(boolean isComplete) {
        mIsComplete = isComplete;
    }

    public String getReportID() {
        return mReportID;
    }

    public String getScenarioName() {
        return mScenarioName;
    }

    public String getRunDate() {
        return mRunDate;
    }

    public boolean getIsComplete() {
        return mIsComplete;
    }

}
