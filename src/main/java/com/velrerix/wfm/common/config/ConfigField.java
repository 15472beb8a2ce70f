/*
 * Describes one configured field through its internal name, external label, data type, custom flag
 * and aux column, set by the constructor or by setters. The static toEnum maps a text type name to
 * ConfigDataTypeEnum without regard to case and rejects anything else. toString lists all five
 * fields.
 */
package com.velrerix.wfm.common.config;

public class ConfigField {
    /** The field identifier used internally. */
    private String mInternalName;

    /** The field label that shows up on the UI.
     */
    private String mExternalName;

    /** The data type of the field */
    private ConfigDataTypeEnum mType;

    /** Indicates if this field is a custom field */
    private boolean mIsCustom;

    /** The column in the data table this maps to */
    private String mAuxColumn;

    public ConfigField() { }

    /**
     * The aux column is not a parameter here, so it stays null until setAuxColumn is called.
     */
    public ConfigField(String pInternalName, String pExternalName, ConfigDataTypeEnum pType, boolean pIsCustom) {
        mInternalName = pInternalName;
        mExternalName = pExternalName;
        mType = pType;
        mIsCustom = pIsCustom;
    }

    public String getInternalName() { return mInternalName; }
    public String getExternalName() { return mExternalName; }
    public ConfigDataTypeEnum getType() { return mType; }
    public boolean getIsCustom() { return mIsCustom; }
    public String getAuxColumn() { return mAuxColumn; }
    public void setInternalName(String internalName) { this.mInternalName = internalName; }
    public void setExternalName(String externalName) { this.mExternalName = externalName; }
    public void setType(ConfigDataTypeEnum type) { this.mType = type; }
    public void setIsCustom(boolean custom) { mIsCustom = custom; }
    public void setAuxColumn(String auxColumn) { this.mAuxColumn = auxColumn; }

    /**
     * Compares the whole string against each constant name ignoring case, so "Date" gives DATE and
     * "datetime" gives DATETIME rather than DATE. A null argument throws NullPointerException on
     * the first comparison.
     */
    public static ConfigDataTypeEnum toEnum(String string) {
        if (string.equalsIgnoreCase(ConfigDataTypeEnum.BOOLEAN.name()))
            return ConfigDataTypeEnum.BOOLEAN;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.FLOAT.name()))
            return  ConfigDataTypeEnum.FLOAT;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.INTEGER.name()))
            return ConfigDataTypeEnum.INTEGER;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.STRING.name()))
            return ConfigDataTypeEnum.STRING;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.DATE.name()))
            return ConfigDataTypeEnum.DATE;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.TIME.name()))
            return ConfigDataTypeEnum.TIME;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.DATETIME.name()))
            return ConfigDataTypeEnum.DATETIME;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.PHONE.name()))
            return ConfigDataTypeEnum.PHONE;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.MULTILINE.name()))
            return ConfigDataTypeEnum.MULTILINE;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.CHOICE.name()))
            return ConfigDataTypeEnum.CHOICE;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.SIGNATURE.name()))
            return ConfigDataTypeEnum.SIGNATURE;
        else if (string.equalsIgnoreCase(ConfigDataTypeEnum.WIDGET.name()))
            return ConfigDataTypeEnum.WIDGET;
        // Reached when nothing matched, for example "text" or " date" with a leading space. The
        // message quotes the rejected input in brackets.
        throw new IllegalArgumentException("Invalid enum value [" + string + "]");
    }

    /**
     * Null fields print as null, so a field made with the no-arg constructor shows
     * mInternalName='null' and mType=null.
     */
    @Override
    public String toString() {
        return "ConfigField{" +
                "mInternalName='" + mInternalName + '\'' +
                ", mExternalName='" + mExternalName + '\'' +
                ", mType=" + mType +
                ", mIsCustom=" + mIsCustom +
                ", mAuxColumn='" + mAuxColumn + '\'' +
                '}';
    }
}
