/*
 * Stand-in for iosdialogs4android (com.varunjohn1990.iosdialogs4android), which Maven Central
 * does not serve: a plain dialog with a title, a message and one button per IOSDialogButton.
 */
package com.varunjohn1990.iosdialogs4android;

public class IOSDialogButton
{
	private final int mId;
	private final String mText;
	private final boolean mBold;
	private final int mStyle;

	public IOSDialogButton(int id, String text)
	{
		this(id, text, false, 0);
	}

	public IOSDialogButton(int id, String text, boolean bold, int style)
	{
		mId = id;
		mText = text;
		mBold = bold;
		mStyle = style;
	}

	public int getId()
	{
		return mId;
	}

	public String getText()
	{
		return mText;
	}

	public boolean isBold()
	{
		return mBold;
	}
}
