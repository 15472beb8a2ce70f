/*
 * Renders each PickItem as a row showing its name, an optional description and a tick when the
 * item is selected. Recycled rows are reused through a holder stored in the row's tag.
 */
package com.velrerix.wfm.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.PickItem;

import java.util.List;

public class PickListAdaptor extends ArrayAdapter<PickItem> {
  private static final String TAG = "PickListAdaptor";

  static class ViewHolder {
    public TextView name;
    public TextView desc;
    public ImageView tick;
  }

  private final Context mContext;
  private final List<PickItem> mItems;
  
  public PickListAdaptor(Context context, List<PickItem> items) {
    super(context, R.layout.pick_list_item_tick, items);
    mContext = context;
    mItems = items;
  }
  
  @Override
  public View getView(int position,
                      View convertView,
                      ViewGroup parent) {
    View rowView;
    ViewHolder holder;
    
    // A new row is inflated and its three child views are looked up once. A recycled convertView
    // already carries the holder in its tag, so those lookups are skipped.
    if (convertView == null) {
      LayoutInflater inflater =
        (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.pick_list_item_tick, null, true);
      holder = new ViewHolder();
      holder.name = rowView.findViewById(R.id.vPickItemName);
      holder.desc = rowView.findViewById(R.id.vPickItemDesc);
      holder.tick = rowView.findViewById(R.id.vPickItemTick);
      rowView.setTag(holder);
    } else {
      rowView = convertView;
      holder = (ViewHolder) rowView.getTag();
    }
    // Reads from the list given to the constructor, the same list that is handed to ArrayAdapter.
    PickItem item = mItems.get(position);
    holder.name.setText(item.getName());
    // Every field is reset on each bind, with an empty string for a missing description, so a
    // recycled row never shows text left over from an earlier item.
    if (item.getDescription() != null)
        holder.desc.setText(item.getDescription());
    else
        holder.desc.setText("");
    if (item.getSelected()) {
        holder.tick.setVisibility(View.VISIBLE);
    }
    else { // use INVISIBLE here to always reserve space for the image so text won't be misaligned
        holder.tick.setVisibility(View.INVISIBLE);
    }
    return rowView;
  }
  
}
