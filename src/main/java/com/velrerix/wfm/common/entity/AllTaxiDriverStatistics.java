/*
 * Bundles the TaxiDriverStatistics rows of one result with the period type and the start and end
 * dates that bound them.
 */
package com.velrerix.wfm.common.entity;

import java.util.Date;
import java.util.List;

/**
 * The item list stays null until setItems is called, and it is stored as passed. The dates are
 * stored by reference.
 */
public class AllTaxiDriverStatistics {

    // Period Type Enum
    private PeriodTypeEnum periodType;
    // Period start and end
    private Date dateStart;
    /**
     * Null until set; nothing here checks that it falls after dateStart.
     */
    private Date dateEnd;
    // Items
    private List<TaxiDriverStatistics> items;

    public void setPeriodType(PeriodTypeEnum value) {
        periodType = value;
    }

    public void setDateStart(Date value) {
        dateStart = value;
    }

    public void setDateEnd(Date value) {
        dateEnd = value;
    }

    /**
     * Null before setItems, so callers must check before iterating.
     */
    public List<TaxiDriverStatistics> getItems() {
        return items;
    }
    public void setItems(List<TaxiDriverStatistics> value) {
        items = value;
    }
}
