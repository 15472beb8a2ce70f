package com.velrerix.wfm.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ColumnHelper
{
	private int width;
	private int height;
	private int remaining;
	private DisplayMetrics displayMetrics;

	/**
	 * Measures the inflated item layout once, with no size limits, so width is the item's natural
	 * width in pixels.
	 */
	public ColumnHelper(Context context, int viewItemId)
	{
		// Get view item to determine width
		View v = View.inflate(context, viewItemId, null);
		v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		width = v.getMeasuredWidth();
		height = v.getMeasuredHeight();
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * Example: a screen 1080 wide and items 200 wide give 5 columns with 80 spare. 80 / 10 = 8 is
	 * below 15, so this returns 4 columns with 280 spare.
	 */
	public int calculateNumColumns()
	{
		int numColumns = 1;

		// A zero item width keeps one column and leaves remaining at 0.
		if (width != 0) {
			numColumns = (int) (displayMetrics.widthPixels / width);
			remaining = displayMetrics.widthPixels - (numColumns * width);
			if (numColumns > 1 && (remaining / (numColumns * 2)) < 15) {
				// Remove one column to give a little bit of extra space
				numColumns--;
				remaining = displayMetrics.widthPixels - (numColumns * width);
			}
			if (numColumns < 1) {
				// No columns can fit. Set to the minimum
				numColumns = 1;
				remaining = 0;
			}
		}
		return numColumns;
	}

	/**
	 * Spacing depends on remaining, which is set inside calculateNumColumns, so that call must
	 * come first. Each column gets this much padding on each side, e.g. 280 / (4 * 2) = 35.
	 */
	public int calculateSpacing()
	{
		int spacing = 0;

		int numColumns = calculateNumColumns();
		spacing = (int) (remaining / (numColumns * 2));

		return spacing;
	}
}
