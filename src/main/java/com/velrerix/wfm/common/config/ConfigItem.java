package com.velrerix.wfm.common.config;

/**
 * Layout settings for one element. Several flags start true rather than false, so a new item is
 * not all-off by default.
 */
public class ConfigItem {
    /** The type of element it represents */
    private ConfigElementTypeEnum mType;

    /** The internal name of the field this config item controls. */
    private String mInternalName;

    private String mDescriptionRef;

    /**
     * Field alias.
     */
    private String mAlias;

    /** The label that shows up on the UI. */
    private String mExternalName;

    /** The format (eg, date format) */
    private String mFormat;

    /** The UI style */
    private String mStyle;

    /** The layout gravity of the field */
    private String mLayoutGravity;

    /** The background colour of the item. */
    private Integer mBackgroundColour;

    /** Defines if this field is mandatory to input */
    private boolean mIsMandatory;

    /** defines if the field has read-only format */
    private boolean mIsReadOnly = true;

    /** defines if the field is hidden */
    private boolean mIsHidden = false;

    /** defines whether the field should be hidden if it has no value */
    private boolean mHideIfNoValue = false;

    /** defines whether to autofill the field */
    private boolean mAutofill = true;

    /** The text colour of the item. */
    private int mTextColour = 0xFFFFFFFF;

    /** The group ID of the item. */
    private int mGroupID = -1;
    
    /** The label ID of the item. */
    private String mLabelRef;
    
    /** The style of the rendering */
    private String mItemStyle;

    /**
     * Where the field is autofilled from.
     */
    private String mAutofillFrom;

    /**
     * Whether the hourly rate may be edited.
     */
    private boolean mEditHourlyRate = false;

    /**
     * The default value of the item.
     **/
    private String mDefaultValue;

    /**
     * Defaults: read-only and autofill start true. Hidden, hide-if-no-value, mandatory and
     * edit-hourly-rate start false. Group ID starts at -1. Text colour starts at 0xFFFFFFFF, which
     * as an int is also -1. Strings and background colour start null.
     */
    public ConfigItem() {

    }

    /**
     * Null until setType is called, so callers switching on it must handle null.
     */
    public ConfigElementTypeEnum getType() {
        return mType;
    }
    public String getInternalName() {
        return mInternalName;
    }
    public String getExternalName() {
        return mExternalName;
    }
    public String getFormat() {
        return mFormat;
    }
    public String getStyle() {
        return mStyle;
    }
    public String getLayoutGravity() {
        return mLayoutGravity;
    }
    public boolean getIsMandatory() {
        return mIsMandatory;
    }
    /**
     * True unless setIsReadOnly(false) is called, so editable items must clear it explicitly.
     */
    public boolean getIsReadOnly() {
        return mIsReadOnly;
    }
    public boolean getIsHidden() { return mIsHidden; }
    /**
     * Always an int with no unset state, unlike the background colour. The default 0xFFFFFFFF
     * reads back as -1.
     */
    public int getTextColour() { return mTextColour; }
    /**
     * Returns -1 until setGroupID is called.
     */
    public int getGroupID() { return mGroupID; }
    public String getLabelRef() { return mLabelRef; }
    public boolean getHideIfNoValue() { return mHideIfNoValue; }

    public void setType(ConfigElementTypeEnum type) {
        this.mType = type;
    }
    public void setInternalName(String internalName) {
        this.mInternalName = internalName;
    }
    public void setExternalName(String externalName) {
        this.mExternalName = externalName;
    }
    public void setFormat(String format) {
        this.mFormat = format;
    }
    public void setStyle(String style) {
        this.mStyle = style;
    }
    public void setLayoutGravity(String layoutGravity) {
        this.mLayoutGravity = layoutGravity;
    }
    public void setIsMandatory(boolean isMandatory) {
        this.mIsMandatory = isMandatory;
    }
    public void setIsReadOnly(boolean isReadOnly) {
        this.mIsReadOnly = isReadOnly;
    }
    public void setIsHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }
    public void setTextColour(int pTextColour) {
        mTextColour = pTextColour;
    }
    public void setGroupID(int pGroupID) {  mGroupID = pGroupID; }


    public String getAutofillFrom() {
        return mAutofillFrom;
    }

    public void setAutofillFrom(String autofillFrom) {
        this.mAutofillFrom = autofillFrom;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    /**
     * True unless setAutofill(false) is called.
     */
    public boolean getAutofill() {
        return mAutofill;
    }

    public void setAutofill(boolean autofill) {
        this.mAutofill = autofill;
    }

    public void setLabelRef(String labelRef) { this.mLabelRef = labelRef; }

    public void setHideIfNoValue(boolean hideIfNoValue) { this.mHideIfNoValue = hideIfNoValue; }


    public String getDescriptionRef() {
        return mDescriptionRef;
    }

    public void setDescriptionRef(String descriptionRef) {
        this.mDescriptionRef = descriptionRef;
    }

    public String getItemStyle() {
        return mItemStyle;
    }

    public void setItemStyle(String itemStyle) {
        this.mItemStyle = itemStyle;
    }

    /**
     * Boxed Integer: null means no background colour was set, so unboxing it unchecked throws
     * NullPointerException.
     */
    public Integer getBackgroundColour() {
        return mBackgroundColour;
    }

    public void setBackgroundColour(Integer backgroundColour) {
        this.mBackgroundColour = backgroundColour;
    }

    public boolean getEditHourlyRate() {
        return mEditHourlyRate;
    }

    public void setEditHourlyRate(boolean pEditHourlyRate) {
        this.mEditHourlyRate = pEditHourlyRate;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }
}
