/*
 * Pairs a label with a selected flag for one checkbox row.
 */
package com.velrerix.wfm.common.entity;

public class ListItemCheckbox {

    private String mLabel;
    private boolean mIsSelected;

    public ListItemCheckbox(String label) {
        mLabel = label;
        // Each new instance starts unselected, and only setIsSelected changes that.
        mIsSelected = false;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

}
