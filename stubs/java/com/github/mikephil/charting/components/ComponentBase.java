/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase
{
	protected boolean mEnabled = true;
	protected float mTextSize = 10f;

	public void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public boolean isEnabled()
	{
		return mEnabled;
	}

	/**
	 * The size is kept as given; MPAndroidChart clamps it to 6..24 and converts it from dp to
	 * pixels.
	 */
	public void setTextSize(float size)
	{
		mTextSize = size;
	}

	public float getTextSize()
	{
		return mTextSize;
	}
}
