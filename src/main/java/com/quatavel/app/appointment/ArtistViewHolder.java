/*
 * Holds one time-slot row in the expandable list, showing its text and reporting taps through a
 * listener that the adapter sets on each bind.
 */
package com.quatavel.app.appointment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.velrerix.medico.app.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ArtistViewHolder extends ChildViewHolder {

    private AppCompatTextView dateTimeName;
    private OnItemClick onItemClick;

    public ArtistViewHolder(View itemView) {
        super(itemView);
        dateTimeName = (AppCompatTextView) itemView.findViewById(R.id.dateTimeNameAppCompatTextView);

        // The lambda reads onItemClick only at tap time, so setOnItemClick must run before any
        // tap; the row's layout position is passed along.
        itemView.setOnClickListener(view -> onItemClick.onItemClick(getLayoutPosition()));
    }

    public void setArtistName(String name) {
        dateTimeName.setText(name);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
}
