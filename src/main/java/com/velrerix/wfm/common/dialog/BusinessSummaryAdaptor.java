package com.velrerix.wfm.common.dialog;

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
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

/**
 * Business summary is displayed in a list
 */
public class BusinessSummaryAdaptor extends ArrayAdapter<Business> {
    private final Context mContext;
    /**
     * The same list passed to the superclass. getView reads it directly, so the caller's changes
     * show after notifyDataSetChanged.
     */
    private final List<Business> mItems;
    private ImageLoader mImageLoader;


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // New view
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.business_summary_item, parent, false);
            holder = new ViewHolder();
            holder.photo = (NetworkImageView) convertView.findViewById(R.id.vBusinessSummaryItem_Image);
            holder.headline = (TextView) convertView.findViewById(R.id.vBusinessSummaryItem_Headline);
            holder.line1 = (TextView) convertView.findViewById(R.id.vBusinessSummaryItem_Line1);
            holder.line2 = (TextView) convertView.findViewById(R.id.vBusinessSummaryItem_Line2);
            holder.line3 = (TextView) convertView.findViewById(R.id.vBusinessSummaryItem_Line3);
            convertView.setTag(holder);
        } else {
            // Reuse convertView instead of inflating a new layout
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the end returns the row untouched rather than throwing.
        if (position >= mItems.size()) {
            return convertView;
        }


        final Business theBiz = mItems.get(position);
        // Set the image if we got it, otherwise clear the network image view
        if (theBiz.getImagePath() != null && !theBiz.getImagePath().isEmpty()) {
            // Crop the image to fill the view
            final String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
            // The URL is the base URL followed directly by the stored path, with no separator
            // added.
            holder.photo.setImageUrl(baseUrl + theBiz.getImagePath(), mImageLoader);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // A null URL clears the image, so a recycled row does not keep the previous business's
            // picture.
            holder.photo.setImageUrl(null, mImageLoader);
        }

        holder.headline.setText(theBiz.getName());
        holder.line1.setText(theBiz.getAddress());
        holder.line2.setText(theBiz.getPhone());
        holder.line3.setText(theBiz.getDescription());

        return convertView;
    }


    /**
     * The images come through the shared Volley ImageLoader, so network requests and caching are
     * shared across rows.
     */
    public BusinessSummaryAdaptor(Context context, List<Business> items) {
        super(context, R.layout.business_summary_item, items);
        mContext = context;
        mItems = items;

        // Need to get the Volley ImageLoader so the images can be requested over the network and cached
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }


    /**
     * Each row in the entries list view consists of one of these items
     */
    static class ViewHolder {
        public TextView headline;
        public TextView line1;
        public TextView line2;
        public TextView line3;
        public NetworkImageView photo;
    }
}
