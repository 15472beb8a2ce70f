/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Arrays;
import java.util.List;

public class BarData
{
	private final List<BarDataSet> mDataSets;
	private float mBarWidth = 0.85f;
	private float mValueTextSize;
	private IValueFormatter mValueFormatter;

	public BarData(BarDataSet... dataSets)
	{
		mDataSets = Arrays.asList(dataSets);
	}

	public List<BarDataSet> getDataSets()
	{
		return mDataSets;
	}

	public void setBarWidth(float width)
	{
		mBarWidth = width;
	}

	public float getBarWidth()
	{
		return mBarWidth;
	}

	public void setValueTextSize(float size)
	{
		mValueTextSize = size;
	}

	public float getValueTextSize()
	{
		return mValueTextSize;
	}

	/**
	 * The formatter is kept on this object only, whereas MPAndroidChart hands it on to every data
	 * set.
	 */
	public void setValueFormatter(IValueFormatter formatter)
	{
		mValueFormatter = formatter;
	}

	public IValueFormatter getValueFormatter()
	{
		return mValueFormatter;
	}
}
