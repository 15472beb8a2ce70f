/*
 * Stand-in for the iOSDialog library (com.gdacciaro.iOSDialog), which Maven Central does not
 * serve: a plain dialog showing a title, a subtitle and one positive button.
 */
package com.gdacciaro.iOSDialog;

import android.content.Context;

public class iOSDialogBuilder
{
	private final Context mContext;
	private String mTitle;
	private String mSubtitle;
	private boolean mBoldPositiveLabel;
	private boolean mCancelable = true;
	private String mPositiveLabel;
	private iOSDialogClickListener mPositiveListener;

	public iOSDialogBuilder(Context context)
	{
		mContext = context;
	}

	public iOSDialogBuilder setTitle(String title)
	{
		mTitle = title;
		return this;
	}

	public iOSDialogBuilder setSubtitle(String subtitle)
	{
		mSubtitle = subtitle;
		return this;
	}

	public iOSDialogBuilder setBoldPositiveLabel(boolean bold)
	{
		mBoldPositiveLabel = bold;
		return this;
	}

	public iOSDialogBuilder setCancelable(boolean cancelable)
	{
		mCancelable = cancelable;
		return this;
	}

	public iOSDialogBuilder setPositiveListener(String label, iOSDialogClickListener listener)
	{
		mPositiveLabel = label;
		mPositiveListener = listener;
		return this;
	}

	public iOSDialog build()
	{
		return new iOSDialog(mContext, mTitle, mSubtitle, mPositiveLabel, mBoldPositiveLabel, mCancelable,
				mPositiveListener);
	}
}
