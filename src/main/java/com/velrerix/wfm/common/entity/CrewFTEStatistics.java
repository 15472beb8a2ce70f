/*
 * One row of per-crew worked time, gathered into AllCrewFTEStatistics and filled by setters with
 * no checks.
 */
package com.velrerix.wfm.common.entity;

import java.util.Date;

/**
 * One crew member's worked time for one period. The duration is in seconds.
 */
public class CrewFTEStatistics {
    private String name;
    /**
     * The Date is stored and returned by reference.
     */
    private Date dateStart;
    /**
     * Seconds as a plain int, so 0 when never set; 27000 means seven and a half hours.
     */
    private int duration;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
