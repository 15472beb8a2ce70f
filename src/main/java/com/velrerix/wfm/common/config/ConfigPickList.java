package com.velrerix.wfm.common.config;

/**
 * Describes one pick list. Custom and multi-choice start false, and style starts null with the
 * no-arg constructor.
 */
public class ConfigPickList {
    public enum PickListStyleEnum {
        SUMMARY,
        DETAIL
    }
    /** The field identifier used internally. */
    private String mInternalName;

    /** The field label that shows up on the UI.
     */
    private String mExternalName;

    /** The source list of the pick list */
    private String mSourceList;

    /** Indicates if this field is a custom field */
    private boolean mIsCustom = false;

    /** Indicates if the pick list allows multiple choices */
    private boolean mIsMultiChoice = false;

    /** The column in the data table this maps to */
    private String mAuxColumn;

    /** The style of the pick list */
    private PickListStyleEnum mStyle;

    public ConfigPickList() { }
    /**
     * Source list and aux column stay null until their setters are called.
     */
    public ConfigPickList(String pInternalName, String pExternalName, boolean pIsCustom,
                          boolean pIsMultiChoice, PickListStyleEnum pStyle) {
        mInternalName = pInternalName;
        mExternalName = pExternalName;
        mIsCustom = pIsCustom;
        mIsMultiChoice = pIsMultiChoice;
        mStyle = pStyle;
    }

    public String getInternalName() { return mInternalName; }
    public String getExternalName() { return mExternalName; }
    public String getSourceList() { return mSourceList; }
    public boolean getIsCustom() { return mIsCustom; }
    public String getAuxColumn() {return mAuxColumn; }
    /**
     * Null when the no-arg constructor was used and setStyle was never called, so switching on it
     * needs a null check.
     */
    public PickListStyleEnum getStyle() { return mStyle; }
    public boolean getIsMultiChoice() {
        return mIsMultiChoice;
    }

    public void setInternalName(String internalName) {
        this.mInternalName = internalName;
    }
    public void setExternalName(String externalName) {
        this.mExternalName = externalName;
    }
    public void setSourceList(String sourceList) {
        this.mSourceList = sourceList;
    }
    public void setIsCustom(boolean custom) {
        mIsCustom = custom;
    }
    public void setAuxColumn(String auxColumn) {
        this.mAuxColumn = auxColumn;
    }
    public void setStyle(PickListStyleEnum style) {
        this.mStyle = style;
    }
    public void setIsMultiChoice(boolean isMultiChoice) {
        this.mIsMultiChoice = isMultiChoice;
    }
}
