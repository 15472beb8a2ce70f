/*
 * Holds a named action with an image path and an ordered list of ConfigItem objects, plus a map
 * over the same items keyed by internal name.
 */
package com.velrerix.wfm.common.config;

import java.util.HashMap;
import java.util.List;

public class ConfigAction {

	public void setActionName(String mActionName) {
		this.mActionName = mActionName;
	}
	
	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}
	
	/**
	 * Keeps the given list itself and rebuilds the map from it; if two items share an internal
	 * name, the map keeps the later one.
	 */
	public void setItems(List<ConfigItem> item) {
		mItemsList = item;
		if (mItemsMap != null)
			mItemsMap.clear();
		for (ConfigItem i : item)
			mItemsMap.put(i.getInternalName(), i);
	}
	
	public String getActionName() {
		return mActionName;
	}
	
	public String getImagePath() {
		return mImagePath;
	}
	
	public List<ConfigItem> getItems() {
		return mItemsList;
	}

	public ConfigItem getByInternalName(String name) {
		return mItemsMap != null ? mItemsMap.get(name) : null;
	}
	
	
	private String mActionName;
	private String mImagePath;
	private List<ConfigItem> mItemsList;
	private HashMap<String, ConfigItem> mItemsMap = new HashMap<String, ConfigItem>();
}
