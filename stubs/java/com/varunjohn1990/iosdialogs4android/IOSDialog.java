/*
 * Stand-in for iosdialogs4android (com.varunjohn1990.iosdialogs4android), which Maven Central
 * does not serve: a plain dialog with a title, a message and one button per IOSDialogButton.
 */
package com.varunjohn1990.iosdialogs4android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class IOSDialog extends Dialog
{
	/** Called with the dialog and the button the user pressed. */
	public interface MultiOptionsListener
	{
		void onClick(IOSDialog dialog, IOSDialogButton button);
	}

	private IOSDialog(Builder builder)
	{
		super(builder.mContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Context context = builder.mContext;
		final int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		final TextView titleTV = new TextView(context);
		titleTV.setText(builder.mTitle);
		titleTV.setTypeface(Typeface.DEFAULT_BOLD);
		layout.addView(titleTV);

		final TextView messageTV = new TextView(context);
		messageTV.setText(builder.mMessage);
		layout.addView(messageTV);

		// Several options are stacked, otherwise the buttons sit side by side.
		final LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(builder.mMultiOptions ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		if (builder.mButtons != null) {
			for (final IOSDialogButton dialogButton : builder.mButtons) {
				final Button button = new Button(context);
				button.setText(dialogButton.getText());
				if (dialogButton.isBold()) {
					button.setTypeface(Typeface.DEFAULT_BOLD);
				}
				button.setOnClickListener(v -> {
					if (builder.mListener != null) {
						builder.mListener.onClick(IOSDialog.this, dialogButton);
					}
				});
				buttons.addView(button);
			}
		}
		layout.addView(buttons);

		setContentView(layout);
	}

	public static class Builder
	{
		private final Context mContext;
		private String mTitle;
		private String mMessage;
		private boolean mMultiOptions;
		private MultiOptionsListener mListener;
		private List<IOSDialogButton> mButtons;

		public Builder(Context context)
		{
			mContext = context;
		}

		public Builder title(String title)
		{
			mTitle = title;
			return this;
		}

		public Builder message(String message)
		{
			mMessage = message;
			return this;
		}

		public Builder multiOptions(boolean multiOptions)
		{
			mMultiOptions = multiOptions;
			return this;
		}

		public Builder multiOptionsListeners(MultiOptionsListener listener)
		{
			mListener = listener;
			return this;
		}

		public Builder iosDialogButtonList(List<IOSDialogButton> buttons)
		{
			mButtons = buttons;
			return this;
		}

		public IOSDialog build()
		{
			return new IOSDialog(this);
		}
	}
}
