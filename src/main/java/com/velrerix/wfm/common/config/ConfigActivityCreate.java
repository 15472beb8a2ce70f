package com.velrerix.wfm.common.config;

import java.util.HashMap;
import java.util.List;

/**
 * Describes how an activity is created: its code name, image, items looked up by internal name, a
 * secondary code, and flags for suggestion, place picker and crew selection.
 */
public class ConfigActivityCreate {
	
	public void setActivityCodeName(String mActivityCodeName) {
		this.mActivityCodeName = mActivityCodeName;
	}

	public void setImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	/**
	 * Stores the caller's list as is and rebuilds the name map from it. Items added to the list
	 * later are not in the map, and for duplicate internal names the map keeps the later item.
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

	public String getSecondaryActivityCode() {
		return mSecondaryActivityCodeName;
	}
	
	public void setSecondaryActivityCode(String mSecondaryActivityCodeName) {
		this.mSecondaryActivityCodeName = mSecondaryActivityCodeName;
	}

	public boolean getIsSuggestion() {
		return mIsSuggestion;
	}
	
	public void setIsSuggestion(boolean mIsSuggestion) {
		this.mIsSuggestion = mIsSuggestion;
	}

	public boolean getShowPlacePicker() {
		return mShowPlacePicker;
	}
	
	public void setShowPlacePicker(boolean mShowPlacePicker) {
		this.mShowPlacePicker = mShowPlacePicker;
	}

	public void setShowCrewSelection(boolean mShowCrewSelection) {
		this.mShowCrewSelection = mShowCrewSelection;
	}

	public boolean isShowCrewSelection() {
		return mShowCrewSelection;
	}


	private String mActivityCodeName;
	private String mImagePath;
	private List<ConfigItem> mItemsList;
	private String mSecondaryActivityCodeName;
	/**
	 * Until the setters are called, a new object is not a suggestion and shows both the place
	 * picker and the crew selection.
	 */
	private boolean mIsSuggestion=false;
	private boolean mShowPlacePicker=true;
	private boolean mShowCrewSelection = true;

	private HashMap<String, ConfigItem> mItemsMap = new HashMap<String, ConfigItem>();
}
