/*
 * Renders each Customer in a list as a row with a photo and four configurable text lines. getView
 * inflates the customer_summary_item layout only when no row is offered for reuse, and keeps its
 * child views in a ViewHolder stored in the row's tag, so recycled rows skip the lookups. Each
 * bind sets the background from the active flag and loads the photo through the shared Volley
 * ImageLoader against the RestClient image base URL. It then asks the app's config manager, for
 * the CUSTOMER_SUMMARY layout, for the formatted text and the colour of field indexes 0 through 3.
 */
package com.velrerix.wfm.common.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigItem;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

/**
 * The same list is given to the ArrayAdapter superclass and kept in mItems, and getView reads
 * mItems directly rather than calling getItem.
 */
public class CustomerSummaryAdaptor extends ArrayAdapter<Customer> {

    private final Context mContext;
    private List<Customer> mItems;
    private ImageLoader mImageLoader;
 
    public CustomerSummaryAdaptor(Context context, List<Customer> items) {
        super(context, R.layout.customer_summary_item, items);
        mContext = context;
        mItems = items;
        // Fetched once per adaptor, so every row's NetworkImageView is handed the same loader.
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        final ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated with
        // attachToRoot false, leaving the ListView to attach it.
        if (rowView==null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.customer_summary_item, parent, false);

            holder = new ViewHolder();
            holder.photo = (NetworkImageView) rowView.findViewById(R.id.vCustomerSummaryItem_Image);
            holder.headline = (TextView) rowView.findViewById(R.id.vCustomerSummaryItem_Headline);
            holder.line1 = (TextView) rowView.findViewById(R.id.vCustomerSummaryItem_Line1);
            holder.line2 = (TextView) rowView.findViewById(R.id.vCustomerSummaryItem_Line2);
            holder.line3 = (TextView) rowView.findViewById(R.id.vCustomerSummaryItem_Line3);
            // Storing the holder in the tag is what lets the else branch recover the child views
            // without searching the row again.
            rowView.setTag(holder);
        } else {
            // recycle existing view
            holder=(ViewHolder)rowView.getTag();
        }

        // position is beyond the end of the list
        if (position >= mItems.size())
            return rowView;

        // coloring
        Customer customer = mItems.get(position);
        // getIsActive is numeric here; any positive value counts as active, so 0 or a negative
        // value gets the medium gray background.
        if (customer.getIsActive() > 0) {
            rowView.setBackgroundResource(R.color.textbackground);
        } else {
            rowView.setBackgroundResource(R.color.medium_gray);
        }

        // The stored path is relative and is joined to the image base URL with no separator added,
        // so the base URL must already end where the path begins.
        if (customer.getImagePath() != null && !customer.getImagePath().isEmpty()){
            String imageBaseUrl = RestClient.getInstance(mContext).getImageBaseUrl();

            holder.photo.setImageUrl(imageBaseUrl+customer.getImagePath(), mImageLoader);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            holder.photo.setDefaultImageResId(R.drawable.ic_action_user_silhouette_holo_light);
            // The default resource is set first because a null URL makes the NetworkImageView drop
            // whatever image the recycled row held and fall back to that default.
            holder.photo.setImageUrl(null, mImageLoader);
        }

        // title
        String line0 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 0);
        // Field index 0 of the CUSTOMER_SUMMARY layout feeds the headline; indexes 1 to 3 below
        // feed line1 to line3 in the same way.
        holder.headline.setText(line0);

        ConfigItem config = BaseApp.getConfigManager().getConfigItem(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 0);
        if (config != null) {
            // A colour of -1 means none is configured, and the TextView then keeps the colour it
            // already has.
            if (config.getTextColour() != -1) {
                holder.headline.setTextColor(config.getTextColour());
            }
        }

        // line1
        String line1 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 1);
        holder.line1.setText(line1);

        config = BaseApp.getConfigManager().getConfigItem(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 1);
        if (config != null) {
            if (config.getTextColour() != -1) {
                holder.line1.setTextColor(config.getTextColour());
            }
        }

        // line2
        String line2 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 2);
        holder.line2.setText(line2);

        config = BaseApp.getConfigManager().getConfigItem(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 2);
        if (config != null) {
            if (config.getTextColour() != -1) {
                holder.line2.setTextColor(config.getTextColour());
            }
        }

        // line3
        String line3 = BaseApp.getConfigManager().getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 3);
        holder.line3.setText(line3);

        config = BaseApp.getConfigManager().getConfigItem(mContext, ConfigLayoutTypeEnum.CUSTOMER_SUMMARY, mItems.get(position), 3);
        if (config != null) {
            if (config.getTextColour() != -1) {
                holder.line3.setTextColor(config.getTextColour());
            }
        }

        return rowView;
    }

    /**
     * Caches the photo and four text views of one row for reuse across binds.
     */
    static class ViewHolder {
        public NetworkImageView photo;
        public TextView headline;
        public TextView line1;
        public TextView line2;
        public TextView line3;
    }
}
