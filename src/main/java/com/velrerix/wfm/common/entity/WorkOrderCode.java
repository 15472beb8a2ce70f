/*
 * Plain data holder for one work order code, with a getter and setter per field that store and
 * return values unchanged.
 */
package com.velrerix.wfm.common.entity;

import java.util.List;

/**
 * Holds one work order code. The activity codes are the names of the activity codes an order of
 * this code is made of; the list is stored as given and stays null until set.
 */
public class WorkOrderCode {

    /**
     * Stored as given; nothing here checks that it is set, non-empty or unique.
     */
    private String orderCodeNum;
    private String businessName;
    private String name;
    private boolean isActive;
    private String description;
    /**
     * Kept as a path string only; no file is opened or checked.
     */
    private String imagePath;
    private List<String> activityCodes;
    /**
     * Kept as set; nothing here increments it.
     */
    private int updateCount;

    public String getOrderCodeNum() {
        return orderCodeNum;
    }

    public void setOrderCodeNum(String orderCodeNum) {
        this.orderCodeNum = orderCodeNum;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named getIsActive, not isActive; a new object reads false until it is set.
     */
    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this code's
     * activity codes; null until setActivityCodes is called.
     */
    public List<String> getActivityCodes() {
        return activityCodes;
    }

    public void setActivityCodes(List<String> activityCodes) {
        this.activityCodes = activityCodes;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }
}
