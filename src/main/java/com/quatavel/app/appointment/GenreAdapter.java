/*
 * Binds date groups and their time-slot children to an expandable RecyclerView. Each group is a
 * Genre whose items are TimeSlotDateTime rows. Group rows show the group title and child rows show
 * the time text. A tap on a child passes that slot's formatted date, time text and duration to the
 * OnItemClickListener given to the constructor.
 */
package com.quatavel.app.appointment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrerix.medico.app.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class GenreAdapter extends ExpandableRecyclerViewAdapter<GenreViewHolder, ArtistViewHolder> {

    private OnItemClickListener onItemClickListener;

    public GenreAdapter(List<? extends ExpandableGroup> groups, OnItemClickListener listener) {
        super(groups);
        onItemClickListener = listener;
    }

    @Override
    public GenreViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_date, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public ArtistViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_date_time, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(ArtistViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // Assumes every group is a Genre; any other ExpandableGroup type fails this cast.
        final TimeSlotDateTime artist = ((Genre) group).getItems().get(childIndex);
        holder.setArtistName(artist.getDateTime());

        // Reset on every bind so that a recycled holder reports the slot it now shows; the
        // position argument is ignored.
        holder.setOnItemClick(position -> onItemClickListener.onItemClick(artist.getDateFormatted(), artist.getDateTime(), artist.getDuration()));

    }

    @Override
    public void onBindGroupViewHolder(GenreViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.setGenreTitle(group);
    }
}
