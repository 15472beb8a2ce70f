/*
 * Supplies spinner rows that pair each string with an icon, using one custom layout for both the
 * closed spinner and its drop-down list. Rows are recycled through a ViewHolder kept in the row's
 * tag, and the icon is chosen by position alone.
 */
package com.quatavel.app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerix.medico.app.R;

public class CardSpinnerAdaptor extends ArrayAdapter<String> {

    private LayoutInflater mInflater;
    private String[] mItems;

    public CardSpinnerAdaptor(Context context, String[] items) {
        super(context, R.layout.card_spinner_item, items);
        // The same array given to ArrayAdapter; getCustomView reads each row's title from it by
        // position.
        mItems = items;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the row's two child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView image;
        public TextView item;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        return getCustomView(position, v, parent);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        return getCustomView(position, v, parent);
    }

    // Builds a row with the item's title and icon
    public View getCustomView(int position, View v, ViewGroup parent) {
        View row = v;

        ViewHolder holder;
        // A null convert view means a new row is inflated; otherwise the holder stored in its tag
        // is reused.
        if (row == null) {
            row = mInflater.inflate(R.layout.card_spinner_item, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.vCardSpinnerImage);
            holder.item = (TextView) row.findViewById(R.id.vCardSpinnerItemTV);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Item title
        holder.item.setText(mItems[position]);

        // Item drawable resource
        switch (position) {
            // Position 0 gets the tiles icon and position 1 the location icon; positions 2 and
            // above set no image here.
            case 0:
                holder.image.setImageResource(R.drawable.ic_action_tiles_large_black);
                break;
            case 1:
                holder.image.setImageResource(R.drawable.ic_action_location_black);
                break;
            default:
                // Do not add an image resource
        }

        return row;
    }
}
