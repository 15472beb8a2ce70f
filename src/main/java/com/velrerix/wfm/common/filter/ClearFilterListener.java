/*
 * Callback a picker uses to ask its host to clear one field.
 */
package com.velrerix.wfm.common.filter;

import android.widget.TextView;

public interface ClearFilterListener
{
	void clearFilter(TextView rcvView);
}
