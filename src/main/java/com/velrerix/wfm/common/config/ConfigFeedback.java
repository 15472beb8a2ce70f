/*
 * Holds busNum, regionNum and a list of ConfigMetric entries as plain properties. Every field
 * starts null and the list is stored by reference.
 */
package com.velrerix.wfm.common.config;

import java.util.List;

public class ConfigFeedback {
    private String busNum;
    private String regionNum;
    private List<ConfigMetric> metrics;

    public String getBusNum() {
        return busNum;
    }

    public void setBusNum(String busNum) {
        this.busNum = busNum;
    }

    public String getRegionNum() {
        return regionNum;
    }

    public void setRegionNum(String regionNum) {
        this.regionNum = regionNum;
    }

    public List<ConfigMetric> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<ConfigMetric> metrics) {
        this.metrics = metrics;
    }
}
