/*
 * Plain data holder for one work action: every field has one getter and one setter, which store
 * and return the value unchanged.
 */
package com.velrerix.wfm.common.entity;

/**
 * Holds one work action, identified by its name. The action names what the step does (for example
 * PAYMENT) and the key the item it works on. Booleans default to false.
 */
public class WorkAction {

    /**
     * Free text; no enum or check limits it to known actions such as PAYMENT.
     */
    private String action;
    private String key;
    private String name;
    private String description;
    /**
     * Accessed as getIsActive and setIsActive, not isActive; isMandatory follows the same naming.
     */
    private boolean isActive;
    private boolean isMandatory;
    /**
     * Raw text stored as given; nothing here parses or checks it, so its format is set by the code
     * that reads it.
     */
    private String configData;
    /**
     * Kept as set; nothing here increments it.
     */
    private int updateCount;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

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

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getConfigData() {
        return configData;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }
}
