/*
 * Plain holder for one stock-check line, filled by setters without checks.
 */
package com.velrerix.wfm.common.entity;

/**
 * One item to check stock for: the internal name of its pick list, its item number and the
 * quantity wanted.
 */
public class CheckItem {

    private String internalName;
    private String itemNum;
    /**
     * 0 until set; nothing here rejects zero or negative values, so any range check falls to
     * callers.
     */
    private int quantity;

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public String getItemNum() {
        return itemNum;
    }

    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
