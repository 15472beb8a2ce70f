/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase
{
	public enum LegendHorizontalAlignment
	{
		LEFT, RIGHT
	}

	public enum LegendVerticalAlignment
	{
		BOTTOM
	}

	public enum LegendOrientation
	{
		HORIZONTAL
	}

	/**
	 * Unset fields stay null or zero here, whereas MPAndroidChart's Legend starts at LEFT, BOTTOM
	 * and HORIZONTAL, with form size 8, form-to-text space 5 and x entry space 6.
	 */
	private LegendHorizontalAlignment mHorizontalAlignment;
	private LegendVerticalAlignment mVerticalAlignment;
	private LegendOrientation mOrientation;
	private boolean mDrawInside;
	private float mFormSize;
	private float mFormToTextSpace;
	private float mXEntrySpace;

	public void setHorizontalAlignment(LegendHorizontalAlignment value)
	{
		mHorizontalAlignment = value;
	}

	public LegendHorizontalAlignment getHorizontalAlignment()
	{
		return mHorizontalAlignment;
	}

	public void setVerticalAlignment(LegendVerticalAlignment value)
	{
		mVerticalAlignment = value;
	}

	public LegendVerticalAlignment getVerticalAlignment()
	{
		return mVerticalAlignment;
	}

	public void setOrientation(LegendOrientation value)
	{
		mOrientation = value;
	}

	public LegendOrientation getOrientation()
	{
		return mOrientation;
	}

	public void setDrawInside(boolean value)
	{
		mDrawInside = value;
	}

	public boolean isDrawInsideEnabled()
	{
		return mDrawInside;
	}

	public void setFormSize(float size)
	{
		mFormSize = size;
	}

	public float getFormSize()
	{
		return mFormSize;
	}

	public void setFormToTextSpace(float space)
	{
		mFormToTextSpace = space;
	}

	public float getFormToTextSpace()
	{
		return mFormToTextSpace;
	}

	public void setXEntrySpace(float space)
	{
		mXEntrySpace = space;
	}

	public float getXEntrySpace()
	{
		return mXEntrySpace;
	}
}
