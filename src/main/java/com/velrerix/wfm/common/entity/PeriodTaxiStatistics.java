/*
 * Aggregated figures for one business over a period that begins at dateStart: completed rides,
 * return rides, driver count, total distance and total revenue. Each numeric field starts at 0
 * until set.
 */
package com.velrerix.wfm.common.entity;

import java.util.Date;

public class PeriodTaxiStatistics {

    private String businessName;
    private int completedRides;
    /**
     * Revenue is a double, so summing many fares into it can leave small binary rounding errors,
     * while the counts below are exact ints.
     */
    private double totalRevenue;
    /**
     * dateStart is shared by reference through its getter and setter, so mutating the returned
     * Date changes this object.
     */
    private Date dateStart;
    private int drivers;
    /**
     * Distance is a whole int, and no unit is recorded here.
     */
    private int totalDistance;
    private int returnRides;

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

    public int getCompletedRides() {
        return completedRides;
    }

    public void setCompletedRides(int completedRides) {
        this.completedRides = completedRides;
    }

    public double getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(double totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public int getDrivers() {
        return drivers;
    }

    public void setDrivers(int drivers) {
        this.drivers = drivers;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getReturnRides() {
        return returnRides;
    }

    public void setReturnRides(int returnRides) {
        this.returnRides = returnRides;
    }
}
