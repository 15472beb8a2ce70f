/*
 * Mutable description of a priority level tied to a business and a region. It holds a name, a
 * description, emergency and active flags, a numeric level and an update counter.
 */
package com.velrerix.wfm.common.entity;

public class Priority {

    private String businessNum;
    private String name;
    private String description;
    private String priorityNum;
    /**
     * Both flags default to false, so a new priority is neither an emergency nor active until they
     * are set.
     */
    private boolean isEmergency;
    /**
     * The level is a short, so an int value must be cast before it is passed to setPriorityLevel,
     * and only values from -32768 to 32767 fit.
     */
    private short priorityLevel;
    private boolean isActive;
    /**
     * updateCount starts at 0 and changes only through setUpdateCount; nothing here increments it.
     */
    private int updateCount;

    private String regionNum;

    public String getBusinessNum() {
        return businessNum;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsEmergency() {
        return isEmergency;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public short getPriorityLevel() {
        return priorityLevel;
    }

    public void setBusinessNum(String businessNum) {
        this.businessNum = businessNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsEmergency(boolean isEmergency) {
        this.isEmergency = isEmergency;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public void setPriorityLevel(short priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) { this.isActive = isActive; }

    public String getPriorityNum() { return priorityNum; }

    public void setPriorityNum(String priorityNum) { this.priorityNum = priorityNum; }

    public String getRegionNum() { return regionNum; }

    public void setRegionNum(String regionNum) { this.regionNum = regionNum; }
}
