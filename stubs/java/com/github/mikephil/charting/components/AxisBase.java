/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase
{
	protected float mAxisMinimum;
	protected float mAxisMaximum;
	protected float mGranularity;
	protected boolean mDrawGridLines = true;
	protected boolean mCenterAxisLabels;
	protected IAxisValueFormatter mValueFormatter;

	public void setAxisMinimum(float min)
	{
		mAxisMinimum = min;
	}

	public float getAxisMinimum()
	{
		return mAxisMinimum;
	}

	public void setAxisMaximum(float max)
	{
		mAxisMaximum = max;
	}

	public float getAxisMaximum()
	{
		return mAxisMaximum;
	}

	public void setGranularity(float granularity)
	{
		mGranularity = granularity;
	}

	public float getGranularity()
	{
		return mGranularity;
	}

	public void setDrawGridLines(boolean enabled)
	{
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled()
	{
		return mDrawGridLines;
	}

	public void setCenterAxisLabels(boolean enabled)
	{
		mCenterAxisLabels = enabled;
	}

	public boolean isCenterAxisLabelsEnabled()
	{
		return mCenterAxisLabels;
	}

	public void setValueFormatter(IAxisValueFormatter formatter)
	{
		mValueFormatter = formatter;
	}

	/**
	 * getValueFormatter gives null here until a formatter is set, whereas MPAndroidChart falls
	 * back to a default formatter.
	 */
	public IAxisValueFormatter getValueFormatter()
	{
		return mValueFormatter;
	}
}
