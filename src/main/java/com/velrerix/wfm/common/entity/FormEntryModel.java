/*
 * Describes one form entry by its type, name, description and a configuration string, each set and
 * read through plain accessors.
 */
package com.velrerix.wfm.common.entity;

public class FormEntryModel {
    /**
     * This starts as NONE rather than null, so getEntryType returns NONE until setEntryType is
     * called, though passing null to that setter still stores null.
     */
    private FormEntryTypeEnum mType = FormEntryTypeEnum.NONE;
    private String mConfiguration;
    private String mName;
    private String mDescription;

    public void setEntryType(FormEntryTypeEnum type) {
        mType = type;
    }

    public void setConfiguration(String configuration) {
        mConfiguration = configuration;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public FormEntryTypeEnum getEntryType() {
        return mType;
    }

    public String getConfiguration() {
        return mConfiguration;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

}
