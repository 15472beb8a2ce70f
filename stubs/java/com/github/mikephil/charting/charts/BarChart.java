/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * This extends View, not the library's chart base classes, so the setters only store values.
 * Unlike the real chart, setData computes no axis ranges and nothing is drawn.
 */
public class BarChart extends View
{
	private final Description mDescription = new Description();
	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);

	private BarData mData;
	private OnChartValueSelectedListener mSelectionListener;
	private String mNoDataText;
	private boolean mPinchZoom;
	private boolean mDrawGridBackground;
	private boolean mDrawBarShadow;
	private boolean mDrawValueAboveBar;
	private boolean mHighlightFullBar;
	private boolean mFitBars;
	private float mGroupFromX;
	private float mGroupSpace;
	private float mBarSpace;

	public BarChart(Context context)
	{
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Description getDescription()
	{
		return mDescription;
	}

	public Legend getLegend()
	{
		return mLegend;
	}

	public XAxis getXAxis()
	{
		return mXAxis;
	}

	public YAxis getAxisLeft()
	{
		return mAxisLeft;
	}

	public YAxis getAxisRight()
	{
		return mAxisRight;
	}

	public void setData(BarData data)
	{
		mData = data;
	}

	public BarData getData()
	{
		return mData;
	}

	public void clear()
	{
		// Only the data is dropped. The real clear() also resets highlights and redraws.
		mData = null;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener)
	{
		mSelectionListener = listener;
	}

	public OnChartValueSelectedListener getOnChartValueSelectedListener()
	{
		return mSelectionListener;
	}

	public void setNoDataText(String text)
	{
		mNoDataText = text;
	}

	public String getNoDataText()
	{
		return mNoDataText;
	}

	public void setPinchZoom(boolean enabled)
	{
		mPinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled)
	{
		mDrawGridBackground = enabled;
	}

	public void setDrawBarShadow(boolean enabled)
	{
		mDrawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled)
	{
		mDrawValueAboveBar = enabled;
	}

	public void setHighlightFullBarEnabled(boolean enabled)
	{
		mHighlightFullBar = enabled;
	}

	public void setFitBars(boolean enabled)
	{
		mFitBars = enabled;
	}

	/** Only keeps the grouping values; the stand-in draws no bars. */
	public void groupBars(float fromX, float groupSpace, float barSpace)
	{
		mGroupFromX = fromX;
		mGroupSpace = groupSpace;
		mBarSpace = barSpace;
	}

	/** No animation in the stand-in. */
	public void animateY(int durationMillis, Easing.EasingOption easing)
	{
	}
}
