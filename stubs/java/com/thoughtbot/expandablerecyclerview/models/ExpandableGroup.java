/*
 * Stand-in for expandablerecyclerview (com.thoughtbot.expandablerecyclerview), which Maven Central
 * does not serve: a RecyclerView list of groups whose children show while the group is expanded.
 */
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * In the library, ExpandableGroup and its item type must be Parcelable; here neither is.
 */
public class ExpandableGroup<T>
{
	private final String mTitle;
	private final List<T> mItems;

	public ExpandableGroup(String title, List<T> items)
	{
		mTitle = title;
		mItems = items;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public List<T> getItems()
	{
		return mItems;
	}

	public int getItemCount()
	{
		return mItems == null ? 0 : mItems.size();
	}
}
