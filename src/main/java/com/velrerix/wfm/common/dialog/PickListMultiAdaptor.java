/*
 * Draws each PickItem as a row with its name, an optional description (blank when null) and a
 * checkbox, reusing inflated rows through a ViewHolder kept in the row's tag. Ticking a checkbox
 * writes the state straight into the matching PickItem of the list given to the constructor, so
 * the selection lives in the items rather than in the views.
 */
package com.velrerix.wfm.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.PickItem;

import java.util.List;

public class PickListMultiAdaptor extends ArrayAdapter<PickItem> {

    private static final String TAG = "PickListAdaptor";
    private final Context context;
    private final List<PickItem> pickItems;

    static class ViewHolder {

        public CheckBox checkbox;
        public TextView name;
        public TextView desc;
    }

    /**
     * The list is kept by reference, so checkbox changes mark the caller's own PickItems.
     */
    public PickListMultiAdaptor(Context context, List<PickItem> values) {
        super(context, R.layout.pick_list_item_checkbox, values);
        this.context = context;
        this.pickItems = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder buffers the assess to individual fields of the row
        // layout. Hold off and use this view initially, then recycle them
        // as they scroll off screen
        ViewHolder holder = null;
        View rowView = convertView;

        //
        // Recycle existing view if passed to us
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.pick_list_item_checkbox, null, true);
            holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.vPickItemName);
            holder.desc = (TextView) rowView.findViewById(R.id.vPickItemDesc);
            holder.checkbox = (CheckBox) rowView.findViewById(R.id.vPickItemCheckBox);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Name
        PickItem item = pickItems.get(position);
        holder.name.setText(item.getName());

        // Description - optional
        if (item.getDescription() != null) {
            holder.desc.setText(item.getDescription());
        } else {
            holder.desc.setText("");
        }

        // Select state
        holder.checkbox.setTag(position);

        holder.checkbox.setChecked(pickItems.get(position).getSelected());

        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                // The position is read from the tag at click time, not captured, because the row
                // may have been reused for another item since it was bound.
                int position = (Integer) checkboxView.getTag();

                pickItems.get(position).setSelected(isChecked);
            }
        });

        return rowView;
    }

}
