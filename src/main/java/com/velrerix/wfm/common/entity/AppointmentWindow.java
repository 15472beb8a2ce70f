/*
 * Mutable holder for a named booking window, filled one field at a time. Nothing checks that the
 * end time follows the start or that either text parses as a time, so those checks fall to
 * callers.
 */
package com.velrerix.wfm.common.entity;

/**
 * Holds one appointment window. Start and end times are kept as the text they were read as.
 */
public class AppointmentWindow {

    /**
     * Null until set; nothing here checks that it is unique.
     */
    private String name;
    private String description;
    private String startTime;
    private String endTime;
    /**
     * Kept as set; nothing here increments it.
     */
    private int updateCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns exactly what setUpdateCount last stored, and 0 for a new window.
     */
    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }
}
