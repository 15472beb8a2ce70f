/*
 * Groups the CrewFTEStatistics rows of one result with the PeriodTypeEnum they were grouped by.
 */
package com.velrerix.wfm.common.entity;

import java.util.List;

/**
 * The item list stays null until setItems is called, and it is stored as passed.
 */
public class AllCrewFTEStatistics {

    // Period Type Enum
    private PeriodTypeEnum periodType;
    // Items
    private List<CrewFTEStatistics> items;

    public void setPeriodType(PeriodTypeEnum value) {
        periodType = value;
    }

    /**
     * Null before setItems, so callers must check before iterating.
     */
    public List<CrewFTEStatistics> getItems() {
        return items;
    }
    public void setItems(List<CrewFTEStatistics> value) {
        items = value;
    }
}
