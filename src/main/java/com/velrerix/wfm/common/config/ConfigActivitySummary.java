/*
 * Holds the activity code name, image path and items for an activity summary, with lookup of an
 * item by its internal name.
 */
package com.velrerix.wfm.common.config;

import java.util.HashMap;
import java.util.List;

public class ConfigActivitySummary {
	
	public void setActivityCodeName(String mActivityCodeName) {
		this.mActivityCodeName = mActivityCodeName;
	}

	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	/**
	 * Keeps the given list and rebuilds the map from it, so the last item with a given internal
	 * name wins a lookup.
	 */
	public void setItems(List<ConfigItem> item) {
		mItemsList = item;
		if (mItemsMap != null)
			mItemsMap.clear();
		for (ConfigItem i : item)
			mItemsMap.put(i.getInternalName(), i);
	}

	public String getActivityCodeName() {
		return mActivityCodeName;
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
	
	private String mActivityCodeName;
	private String mImagePath;
	private List<ConfigItem> mItemsList;
	private HashMap<String, ConfigItem> mItemsMap = new HashMap<String, ConfigItem>();
}
