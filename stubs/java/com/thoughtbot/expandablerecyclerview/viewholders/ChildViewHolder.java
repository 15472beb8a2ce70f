/*
 * Stand-in for expandablerecyclerview (com.thoughtbot.expandablerecyclerview), which Maven Central
 * does not serve: a RecyclerView list of groups whose children show while the group is expanded.
 */
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder
{
	public ChildViewHolder(View itemView)
	{
		super(itemView);
	}
}
