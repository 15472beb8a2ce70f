/*
 * Stand-in for expandablerecyclerview (com.thoughtbot.expandablerecyclerview), which Maven Central
 * does not serve: a RecyclerView list of groups whose children show while the group is expanded.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A click on the group row is passed to the listener, which expands or collapses the group. */
public class GroupViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * The library's OnGroupClickListener returns a boolean; this one returns nothing.
	 */
	public interface OnGroupClickListener
	{
		void onGroupClick(int flatPosition);
	}

	private OnGroupClickListener mListener;

	public GroupViewHolder(View itemView)
	{
		super(itemView);
		itemView.setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onGroupClick(getBindingAdapterPosition());
			}
		});
	}

	public void setOnGroupClickListener(OnGroupClickListener listener)
	{
		mListener = listener;
	}
}
