/*
 * Carries two text values, a logo name and a background colour, through plain accessors with no
 * checks on their format.
 */
package com.velrerix.wfm.common.entity;

public class LogonXml {

    private String mLogoName;
    private String mBackgroundColour;

    public String getLogoName() {
        return mLogoName;
    }

    public void setLogoName(String logoName) {
        mLogoName = logoName;
    }

    public String getBackgroundColour() {
        return mBackgroundColour;
    }

    public void setBackgroundColour(String backgroundColour) {
        mBackgroundColour = backgroundColour;
    }
}
