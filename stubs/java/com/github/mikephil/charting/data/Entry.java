/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.data;

public class Entry
{
	private float mX;
	private float mY;
	private Object mData;

	public Entry(float x, float y, Object data)
	{
		mX = x;
		mY = y;
		mData = data;
	}

	public float getX()
	{
		return mX;
	}

	public float getY()
	{
		return mY;
	}

	public Object getData()
	{
		return mData;
	}
}
