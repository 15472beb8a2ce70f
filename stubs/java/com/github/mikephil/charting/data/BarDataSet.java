/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class BarDataSet
{
	private final List<BarEntry> mEntries;
	private final String mLabel;
	private int mColor;
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

	public BarDataSet(List<BarEntry> entries, String label)
	{
		mEntries = entries;
		mLabel = label;
	}

	public List<BarEntry> getValues()
	{
		return mEntries;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public void setColor(int color)
	{
		mColor = color;
	}

	public int getColor()
	{
		return mColor;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency)
	{
		mAxisDependency = dependency;
	}

	public YAxis.AxisDependency getAxisDependency()
	{
		return mAxisDependency;
	}
}
