/*
 * Holds a date header row in the expandable slot list and writes the group's title into its text
 * view when the adapter binds it.
 */
package com.quatavel.app.appointment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.velrerix.medico.app.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class GenreViewHolder extends GroupViewHolder {

    private AppCompatTextView dateTitle;

    public GenreViewHolder(View itemView) {
        super(itemView);
        dateTitle = (AppCompatTextView) itemView.findViewById(R.id.dateTitleAppCompatTextView);
    }

    public void setGenreTitle(ExpandableGroup genre) {
        // TimeSlotDialog titles each group with the slot's formatted date.
        dateTitle.setText(genre.getTitle());
    }
}
