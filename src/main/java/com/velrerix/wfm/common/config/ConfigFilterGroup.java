/*
 * Holds a named group of ConfigItem entries. Unlike the lookup classes it builds no map, and the
 * list is stored by reference.
 */
package com.velrerix.wfm.common.config;

import java.util.List;

public class ConfigFilterGroup {

    private String mName;
    private List<ConfigItem> mItems;

    public String getName() {
        return mName;
    }

    public List<ConfigItem> getItems() {
        return mItems;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setItems(List<ConfigItem> items) {
        this.mItems = items;
    }
}
