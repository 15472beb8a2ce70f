/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi), which Maven Central does not serve: the
 * platform's indeterminate progress spinner instead of the animated indicators.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar
{
	public AVLoadingIndicatorView(Context context)
	{
		super(context);
	}

	/**
	 * The library's indicatorName and indicatorColor attributes reach ProgressBar, which does not
	 * read them.
	 */
	public AVLoadingIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
