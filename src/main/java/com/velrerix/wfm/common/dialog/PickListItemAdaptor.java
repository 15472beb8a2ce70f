package com.velrerix.wfm.common.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

/**
 * Rows show an optional image, description, price and sale price, stock state and a selected tick.
 * A style of "large" (any case) switches to the large layout.
 */
public class PickListItemAdaptor extends ArrayAdapter<PickItem> {
	
	private static final String TAG = "PickListItemAdaptor";
	
	private final Context mContext;
	private final List<PickItem> mItems;
    private final String mItemStyle;
    private ImageLoader mImageLoader;

    static class ViewHolder {
        public NetworkImageView photo;
		public TextView name;
        public TextView desc;
        public TextView price;
        public TextView salePrice;
        public TextView outOfStock;
        public ImageView tick;
    }
	
	public PickListItemAdaptor(Context context, List<PickItem> items, String itemStyle) {
		// getView inflates its own layouts, so this resource id is not used for the rows.
		super(context, R.layout.pick_list_detail_item, items);
		mContext = context;
		mItems = items;
		mItemStyle = itemStyle;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder buffers the assess to individual fields of the row
        // layout. Hold off and use this view initially, then recycle them
        // as they scroll off screen
        ViewHolder holder = null;
        // Recycled rows keep everything from the item they last showed. Each branch below
        // therefore sets visibility, text and paint flags in both directions.
        View rowView = convertView;

        //
        // Recycle existing view if passed to us
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // mItemStyle is final, so every row this adapter recycles was inflated with the same
            // layout.
            if (mItemStyle != null && mItemStyle.equalsIgnoreCase("large"))
                rowView = inflater.inflate(R.layout.pick_list_detail_large_item, null, true);
            else
                rowView = inflater.inflate(R.layout.pick_list_detail_item, null, true);

            holder = new ViewHolder();
            holder.photo = (NetworkImageView) rowView.findViewById(R.id.vPickItemImage);
            holder.name = (TextView) rowView.findViewById(R.id.vPickItemName);
            holder.desc = (TextView) rowView.findViewById(R.id.vPickItemDesc);
            holder.price = (TextView) rowView.findViewById(R.id.vPickItemPrice);
            holder.salePrice = (TextView) rowView.findViewById(R.id.vPickItemSalePrice);
            holder.outOfStock = (TextView) rowView.findViewById(R.id.vPickItemOutOfStock);
            holder.tick = (ImageView) rowView.findViewById(R.id.vPickItemTick);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        PickItem itemPI = mItems.get(position);

        // Download image if required
        //
        String imagePath = mItems.get(position).getImagePath();
        // The URL is the base URL and the path joined with no separator added. A base ending in
        // "/" plus "a.png" gives ".../a.png", so one side must supply the slash.
        if (imagePath != null) {

            // Get the image base URL
            String imageBasePath = RestClient.getInstance(mContext).getImageBaseUrl();

            // Make the image view visible
            holder.photo.setVisibility(View.VISIBLE);

            // Load the image into the image view
            holder.photo.setImageUrl(imageBasePath + imagePath, mImageLoader);

            LogF.d(TAG, "Pick Item [" + itemPI.getItemNum() + "] Image Path [" + imageBasePath + imagePath + "]");

        } else {

            // No image supplied by backend - if its a large layout back down, otherwise
            // use the default 'no camera' icon
            //
            if (mItemStyle != null && mItemStyle.equalsIgnoreCase("large")) {
                holder.photo.setVisibility(View.GONE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                // The null URL clears any image left from a recycled row before the camera icon is
                // set as the default.
                holder.photo.setImageUrl(null, mImageLoader);
                holder.photo.setDefaultImageResId(R.drawable.ic_action_camera_holo_light);
            }
        }

        holder.name.setText(itemPI.getName());

        // Description
        if (itemPI.getDescription() != null) {
            holder.desc.setText(itemPI.getDescription());
            holder.desc.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
        }

        // With a sale price, the sale price is shown and the regular price is struck through, or
        // hidden if absent. Without one, the sale text is emptied and the regular price is shown
        // unstruck.
        if (itemPI.getSalePrice() != null) {

            holder.salePrice.setText(itemPI.getSalePrice());

            // Show main price with strike through
            if (itemPI.getPrice() != null) {
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(itemPI.getPrice());
                // OR-ing keeps the other paint flags. The strike must be masked off in the else
                // branch, because recycled views keep it.
                holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.price.setVisibility(View.GONE);
            }

        } else {

            // No sale price so collapse the field & show the price in its place
            holder.salePrice.setText("");

            holder.price.setVisibility(View.VISIBLE);
            // Remove strike through (if there is any)
            holder.price.setPaintFlags(holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            if (itemPI.getPrice() != null) {
                holder.price.setText(itemPI.getPrice());
            } else {
                holder.price.setText("");
            }
        }

        // Out of Stock?
        if (itemPI.getStockLevel() == 0) {
            // Out of stock - grey the row and show the no stock text
            rowView.setBackgroundResource(R.color.light_gray);
            // Only a stock level of exactly 0 counts as out of stock. Any other value gives the
            // normal background.
            holder.outOfStock.setVisibility(View.VISIBLE);
            holder.outOfStock.setText(R.string.pick_item_no_stock);
        } else {
            rowView.setBackgroundResource(R.color.textbackground);
            holder.outOfStock.setVisibility(View.GONE);
        }

        // Selected tick
        if (itemPI.getSelected()) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a
            // row is ticked.
            holder.tick.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
