/*
 * Holds the item list for the crew summary, plus a map from internal name to item for direct
 * lookup.
 */
package com.velrerix.wfm.common.config;

import java.util.HashMap;
import java.util.List;

public class ConfigCrewSummary {

	/**
	 * The map is cleared and refilled on each call; for duplicate internal names it keeps the
	 * later item.
	 */
	public void setItems(List<ConfigItem> item) {
		mItemsList = item;
		if (mItemsMap != null)
			mItemsMap.clear();
		for (ConfigItem i : item)
			mItemsMap.put(i.getInternalName(), i);
	}
	
	public List<ConfigItem> getItems() {
		return mItemsList;
	}

	public ConfigItem getByInternalName(String name) {
		return mItemsMap != null ? mItemsMap.get(name) : null;
	}
	
	private List<ConfigItem> mItemsList;
	private HashMap<String, ConfigItem> mItemsMap = new HashMap<String, ConfigItem>();
}
