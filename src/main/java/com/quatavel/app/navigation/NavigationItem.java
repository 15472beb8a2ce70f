/*
 * Holds one drawer entry: its kind, display text, enabled flag and an optional image path, each
 * read through a getter.
 */
package com.quatavel.app.navigation;

public class NavigationItem
{
    private String mText;
    private NavigationEnum mType;
	private boolean mEnabled = false;
    /**
     * Not set by the constructor; stays null until setImagePath is called.
     */
    private String mImagePath;


	public NavigationItem (NavigationEnum type, String text, boolean enabled)
	{
        mText = text;
		mEnabled = enabled;
		mType = type;
	}


    // *************************************************************************
    // * GET's
    // *************************************************************************

    public String getImagePath ()
    {
        return mImagePath;
    }


    public String getText()
	{
		return mText;
	}


	public boolean getEnabled()
	{
		return mEnabled;
	}


    public NavigationEnum getType ()
    {
        return mType;
    }


    // *************************************************************************
    // * SET's
    // *************************************************************************

    public void setImagePath (String value)
    {
        mImagePath = value;
    }
}
