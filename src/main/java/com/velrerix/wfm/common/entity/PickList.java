/*
 * Mutable pick list header filled by setters; PickListVersion extends it without adding fields, so
 * both pass through the same code.
 */
package com.velrerix.wfm.common.entity;

import java.util.Date;

/**
 * Holds one pick list header. Updated and published are the dates of the list's data version and
 * stay null when no version is known. The dates are stored and returned by reference.
 */
public class PickList {

    private String name;
    /**
     * Null until set, and separate from the display name held in name.
     */
    private String internalName;
    private String description;
    private String businessName;
    /**
     * Any comparison of versions must treat null as unknown before calling methods such as after
     * or before on it.
     */
    private Date updated;
    private Date published;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public Date getUpdated() {
        return updated;
    }

    /**
     * Passing null marks the version as unknown again.
     */
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Date getPublished() {
        return published;
    }

    public void setPublished(Date published) {
        this.published = published;
    }
}
