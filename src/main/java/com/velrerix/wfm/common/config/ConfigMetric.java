/*
 * Plain holder filled through setters with no checks: type and description stay null until set,
 * and whatever ordinal is given, even a negative one, is stored as is.
 */
package com.velrerix.wfm.common.config;

/**
 * One feedback metric: its row ordinal, data type and description. The ordinal is 0 until set.
 */
public class ConfigMetric {
    private int ordinal;
    private ConfigDataTypeEnum type;
    private String description;

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public void setType(ConfigDataTypeEnum type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
