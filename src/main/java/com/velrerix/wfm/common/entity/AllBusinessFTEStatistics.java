/*
 * Pairs one period type with a list of BusinessFTEStatistics items. Both fields start null, and
 * setItems keeps the very list passed in rather than a copy.
 */
package com.velrerix.wfm.common.entity;

import java.util.List;

public class AllBusinessFTEStatistics {

    // Period Type Enum
    private PeriodTypeEnum periodType;
    // Items
    private List<BusinessFTEStatistics> items;

    public PeriodTypeEnum getPeriodType() {
        return periodType;
    }
    public void setPeriodType(PeriodTypeEnum value) {
        periodType = value;
    }

    public List<BusinessFTEStatistics> getItems() {
        return items;
    }
    public void setItems(List<BusinessFTEStatistics> value) {
        items = value;
    }
}
