/*
 * Stand-in for expandablerecyclerview (com.thoughtbot.expandablerecyclerview), which Maven Central
 * does not serve: a RecyclerView list of groups whose children show while the group is expanded.
 */
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public static final int CHILD = 1;
	public static final int GROUP = 2;

	protected final List<? extends ExpandableGroup> mGroups;
	private final boolean[] mExpanded;

	public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups)
	{
		mGroups = groups;
		mExpanded = new boolean[groups.size()];
	}

	public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

	public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

	public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

	/** Expands or collapses the group at the flat position; returns true if it is now expanded. */
	public boolean toggleGroup(int flatPosition)
	{
		final int[] pos = locate(flatPosition);
		final int group = pos[0];
		final int count = mGroups.get(group).getItemCount();
		// Expanded state lives only in this array, so it is lost when the adapter is recreated;
		// the library's onSaveInstanceState and onRestoreInstanceState, which keep it, are absent
		// here.
		mExpanded[group] = !mExpanded[group];
		if (mExpanded[group]) {
			notifyItemRangeInserted(flatPosition + 1, count);
		} else {
			notifyItemRangeRemoved(flatPosition + 1, count);
		}
		return mExpanded[group];
	}

	@Override
	public int getItemCount()
	{
		int count = 0;
		for (int i = 0; i < mGroups.size(); i++) {
			count += 1 + (mExpanded[i] ? mGroups.get(i).getItemCount() : 0);
		}
		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		return locate(position)[1] < 0 ? GROUP : CHILD;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == GROUP) {
			final GVH holder = onCreateGroupViewHolder(parent, viewType);
			holder.setOnGroupClickListener(this::toggleGroup);
			return holder;
		}
		return onCreateChildViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		final int[] pos = locate(position);
		final ExpandableGroup group = mGroups.get(pos[0]);
		if (pos[1] < 0) {
			// When it binds a group row, the library also calls the holder's expand() or
			// collapse() and tells a GroupExpandCollapseListener about toggles; this stub does
			// neither.
			onBindGroupViewHolder((GVH) holder, position, group);
		} else {
			onBindChildViewHolder((CVH) holder, position, group, pos[1]);
		}
	}

	/** Group index and child index (-1 for the group row itself) of a flat position. */
	private int[] locate(int flatPosition)
	{
		int remaining = flatPosition;
		for (int i = 0; i < mGroups.size(); i++) {
			if (remaining == 0) {
				return new int[] {i, -1};
			}
			remaining--;
			final int children = mExpanded[i] ? mGroups.get(i).getItemCount() : 0;
			if (remaining < children) {
				return new int[] {i, remaining};
			}
			remaining -= children;
		}
		throw new IndexOutOfBoundsException("position " + flatPosition);
	}
}
