package com.velrerix.wfm.common.reports;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.velrerix.wfm.common.entity.TaxiDriverStatistics;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.List;

/*
 * DateAxisDriverStatsFormatter will format the X axis with appropriate Date based labels
 * based on the item index into TaxiDriverStatistics list
 */
public class DateAxisDriverStatsFormatter implements IAxisValueFormatter
{
	private List<TaxiDriverStatistics> mItems;

	/*
	 * Keep a reference to the data loaded into the chart
	 */
	public DateAxisDriverStatsFormatter(List<TaxiDriverStatistics> items)
	{
		// Holds the caller's list, not a copy, so later changes to that list show up in the
		// labels.
		mItems = items;
	}

	/*
	 * Format the X axis labels
	 */
	@Override
	public String getFormattedValue(float value, AxisBase axis)
	{
		// The cast truncates toward zero, so 2.7 becomes 2 and -0.5 becomes 0. Negative values are
		// rejected by value.
		int index = (int)value;

		if(value < 0)
		{
			return "";
		}
		else if(mItems != null && index >= 0 && index < mItems.size())
		{
			// Within expected range of values, return corresponding date
			TaxiDriverStatistics item = mItems.get(index);
			// Always the date without year, because there is no period type here.
			return DateHelper.localDateNoYear(item.getDateStart());
		}
		// A null list or an out-of-range index gives an empty label.
		return "";
	}
}
