/*
 * One row of per-business worked time, filled by setters with no checks.
 */
package com.velrerix.wfm.common.entity;

import java.util.Date;

/**
 * One business's worked time for one period. The duration is in seconds.
 */
public class BusinessFTEStatistics {
    private String businessName;
    /**
     * The Date is stored and returned by reference.
     */
    private Date dateStart;
    /**
     * Seconds as a plain int, so 0 when never set; for example, 5400 means an hour and a half.
     * Nothing here rejects negative values.
     */
    private int duration;

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
