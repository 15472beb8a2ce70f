/*
 * Stand-in for SwipeLayout (com.daimajia.swipe), which Maven Central does not serve: a plain
 * FrameLayout without the swipe gesture.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout
{
	public SwipeLayout(Context context)
	{
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs)
	{
		// The real SwipeLayout also reads its own attributes, such as the drag edge; here they are
		// ignored.
		super(context, attrs);
	}
}
