/*
 * Holds one configuration record as five text fields with one-line getters and setters. The state
 * is kept as a name string and the update time as a string, so neither is checked or parsed here;
 * all five start null.
 */
package com.velrerix.wfm.common.entity;

public class Config {

    private String appTypeName;
    private String description;
    private String configData;
    private String configStateName;
    private String updated;

    public String getAppTypeName(){return this.appTypeName;}
    public String getDescription(){return description;}
    public String getConfigData(){return this.configData;}
    public String getConfigStateName(){return this.configStateName;}
    public String getUpdated(){return this.updated;}

    public void setAppTypeName(String s){this.appTypeName = s;}
    public void setDescription(String s) { this.description = s;}
    public void setConfigData(String configData){this.configData = configData;}
    public void setConfigStateName(String s){this.configStateName = s;}
    public void setUpdated(String s){this.updated = s;}
}
