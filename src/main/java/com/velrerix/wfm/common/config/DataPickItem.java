/*
 * Mirrors a PickItem in the form held by DataField. toDataPickItem copies the four values it
 * carries, and the setters fill an item read from XML. Prices stay as text, so parsing and blank
 * handling fall to callers.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.entity.PickItem;

import java.io.Serializable;

/**
 * One chosen item of a multi-choice field as held in the data XML: its item number, quantity and
 * prices. Prices are kept as text. The quantity starts at 1, as in PickItem, so an item read with a
 * price but no quantity counts once. Serializable because DataField holds items.
 */
public class DataPickItem implements Serializable
{
    private String mItemNum;
    /**
     * toDataPickItem always calls setQuantity, so this default survives only for items built
     * through the setters; a PickItem quantity of 0 is copied as 0.
     */
    private int mQuantity = 1;
    private String mPrice;
    /**
     * Kept apart from the regular price; either may be null independently.
     */
    private String mSalePrice;

    /**
     * Converts the entity version PickItem to a DataPickItem. Only itemNum, quantity, price and
     * salePrice are copied. A null source gives null.
     */
    public static DataPickItem toDataPickItem(PickItem pickItem)
    {
        // Lets callers convert an optional item without their own null check.
        if (pickItem == null) {
            return null;
        }
        DataPickItem dataPickItem = new DataPickItem();
        dataPickItem.setItemNum(pickItem.getItemNum());
        dataPickItem.setQuantity(pickItem.getQuantity());
        dataPickItem.setPrice(pickItem.getPrice());
        dataPickItem.setSalePrice(pickItem.getSalePrice());
        return dataPickItem;
    }

    public String getItemNum()
    {
        return mItemNum;
    }

    public void setItemNum(String itemNum)
    {
        mItemNum = itemNum;
    }

    public int getQuantity()
    {
        return mQuantity;
    }

    public void setQuantity(int quantity)
    {
        mQuantity = quantity;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public void setPrice(String price)
    {
        mPrice = price;
    }

    public String getSalePrice()
    {
        return mSalePrice;
    }

    public void setSalePrice(String salePrice)
    {
        mSalePrice = salePrice;
    }
}
