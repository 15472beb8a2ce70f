package com.velrerix.wfm.common.reports;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.velrerix.wfm.common.entity.PeriodTaxiStatistics;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.List;

/*
 * DateAxisPeriodStatsFormatter will format the X axis with appropriate Date based labels
 * based on the item index into PeriodTaxiStatistics list item array
 */
public class DateAxisPeriodStatsFormatter implements IAxisValueFormatter
{
	private List<PeriodTaxiStatistics> mItems;
	private PeriodTypeEnum mPeriodType;

	/*
	 * Keep a reference to the data loaded into the chart
	 */
	public DateAxisPeriodStatsFormatter(PeriodTypeEnum periodType, List<PeriodTaxiStatistics> items)
	{
		// Holds the caller's list, not a copy, so later changes to that list show up in the
		// labels.
		mItems = items;
		mPeriodType = periodType;
	}

	/*
	 * Format the X axis labels
	 */
	@Override
	public String getFormattedValue(float value, AxisBase axis)
	{
		// The cast truncates toward zero, so 2.7 becomes 2 and -0.5 becomes 0. Negative values are
		// therefore rejected by value, not by index.
		int index = (int)value;

		if(value < 0)
		{
			return "";
		}
		else if(mItems != null && index >= 0 && index < mItems.size())
		{
			// Within expected range of values, return corresponding date
			PeriodTaxiStatistics item = mItems.get(index);

			// Format label based related period type: DAY, WEEK or MONTH
			switch(mPeriodType)
			{
				case DAY:
				case WEEK:
					// Show only the date
					return DateHelper.localDateNoYear(item.getDateStart());
				case MONTH:
					// Show the month
					return DateHelper.localMonth(item.getDateStart());
				// Any other period type falls back to the date without year.
				default: return DateHelper.localDateNoYear(item.getDateStart());
			}
		}
		// A null list or an out-of-range index gives an empty label.
		return "";
	}
}
