/*
 * Keeps an order code name, an image path and a set of ConfigItem entries, holding the entries
 * both as the list given to setItems and as a HashMap keyed by internal name. The two strings are
 * independent of the items, and all three stay null until their setters run.
 */
package com.velrerix.wfm.common.config;

import java.util.HashMap;
import java.util.List;

/**
 * Holds a list of items and allows looking them up by internal name.
 */
public class ConfigOrderCreate {

    private String mOrderCodeName;

    private List<ConfigItem> mItemsList;
    private HashMap<String, ConfigItem> mItemsMap;

    private String mImagePath;

    public ConfigOrderCreate() {
        mItemsMap = new HashMap<>();
    }

    public void setOrderCodeName(String activityCodeName) {
        mOrderCodeName = activityCodeName;
    }

    public void setImagePath(String imagePath) {mImagePath = imagePath;}

    public void setItems(List<ConfigItem> pItems) {
        mItemsList = pItems;
        if (null != mItemsMap) mItemsMap.clear();
        for (ConfigItem item : pItems) {
            mItemsMap.put(item.getInternalName(), item);
        }
    }

    public String getOrderCodeName() {
        return mOrderCodeName;
    }

    public String getImagePath() {return mImagePath;}

    public List<ConfigItem> getItems() {
        return mItemsList;
    }

    /**
     * A missing name yields null rather than an exception.
     */
    public ConfigItem getByInternalName(String pInternalName)
    {
        if (null != mItemsMap) {
            return mItemsMap.get(pInternalName);
        } else {
            return null;
        }
    }
}
