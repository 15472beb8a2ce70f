/*
 * Pairs an internal name with its display label. The no-arg constructor leaves both null until the
 * setters run, while the two-argument one sets both.
 */
package com.velrerix.wfm.common.config;

public class ConfigLabel {
    private String mInternalName;
    private String mLabel;

    public ConfigLabel() {};

    public ConfigLabel(String pInternalName, String pLabel)
    {
        mInternalName = pInternalName;
        mLabel = pLabel;
    }

    public String getInternalName()
    {
        return mInternalName;
    }
    public String getLabel()
    {
        return mLabel;
    }
    public void setInternalName(String pInternalName)
    {
        mInternalName = pInternalName;
    }
    public void setLabel(String pLabel)
    {
        mLabel = pLabel;
    }
}
