/*
 * Stand-in for the iOSDialog library (com.gdacciaro.iOSDialog), which Maven Central does not
 * serve: a plain dialog showing a title, a subtitle and one positive button.
 */
package com.gdacciaro.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class iOSDialog extends Dialog
{
	iOSDialog(Context context, String title, String subtitle, String positiveLabel, boolean boldPositiveLabel,
			boolean cancelable, final iOSDialogClickListener positiveListener)
	{
		super(context);
		// The layout is built in code as a plain vertical list, not the library's own styled
		// layout, and there is no negative button.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);

		final int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		final TextView titleTV = new TextView(context);
		titleTV.setText(title);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(titleTV);

		final TextView subtitleTV = new TextView(context);
		subtitleTV.setText(subtitle);
		layout.addView(subtitleTV);

		final Button positiveBtn = new Button(context);
		positiveBtn.setText(positiveLabel);
		if (boldPositiveLabel) {
			positiveBtn.setTypeface(Typeface.DEFAULT_BOLD);
		}
		positiveBtn.setOnClickListener(v -> {
			if (positiveListener != null) {
				positiveListener.onClick(iOSDialog.this);
			}
		});
		layout.addView(positiveBtn);

		setContentView(layout);
	}
}
