/*
 * Turns a chart value holding fractional hours into an h:mm label for an MPAndroidChart data set;
 * the entry, data set index and viewport are ignored.
 */
package com.velrerix.wfm.common.reports;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Formats a fractional hour value as hours and minutes (h:mm).
 */
public class FTEValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        int hours = (int) Math.floor(value);
        // The fraction is scaled to minutes and truncated, not rounded: 7.75 gives 7:45, while
        // 7.999 gives 7:59 rather than 8:00.
        int minutes = (int) ((value - hours) * 60);
        String s = String.format("%d:%02d", hours, minutes);
        return s;
    }
}
