/*
 * Turns a list of attachment records into list rows that show a thumbnail, the file name, a
 * formatted date and the comments. For a photo, the thumbnail is fetched over the network by the
 * shared Volley image loader. Its URL comes from RestClient and is built from the item's folder
 * and file name. Any other type shows a fixed document icon. Rows are recycled through a
 * ViewHolder kept in each view's tag, so every bind resets all four fields to stop a recycled row
 * showing the previous item's data.
 */
package com.velrerix.wfm.common.attachments;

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
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class AttachmentsSummaryViewerAdaptor extends ArrayAdapter<AttachmentData> {
    private final Context mContext;
    private final List<AttachmentData> mItems;
    /**
     * Taken once from VolleySingleton and passed to every thumbnail, so all rows share one loader
     * and its cache.
     */
    private ImageLoader mImageLoader;

    public AttachmentsSummaryViewerAdaptor(Context context, List<AttachmentData> items) {
        super(context, R.layout.attachments_summary_network_item, items);

        mContext = context;
        mItems = items;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        ViewHolder holder;

        // A null convertView means no row is free to reuse, so the layout is inflated and its
        // child views are looked up once.
        if (rowView == null) {
            // call when view is created
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned row to itself.
            rowView = inflater.inflate(R.layout.attachments_summary_network_item, parent, false);

            holder = new ViewHolder();
            holder.thumbnail = (NetworkImageView) rowView.findViewById(R.id.vAttachmentsSummaryItem_Photo);
            holder.heading = (TextView) rowView.findViewById(R.id.vAttachmentsSummaryItem_Heading);
            holder.line1 = (TextView) rowView.findViewById(R.id.vAttachmentsSummaryItem_Line1);
            holder.line2 = (TextView) rowView.findViewById(R.id.vAttachmentsSummaryItem_Line2);
            // Later binds of this row read the holder back from the tag instead of calling
            // findViewById again.
            rowView.setTag(holder); // save UI components
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Only PHOTO takes this branch; every other type, including a null file type, shows the
        // document icon.
        if (mItems.get(position).getFileType() == AttachmentTypeEnum.PHOTO) {
            // Show photo
            // Get the folder where this attachment is
            String url = RestClient.getInstance(mContext).formatAttachmentDownloadURL(
                    mItems.get(position).getFolder(), mItems.get(position).getFileName());
            holder.thumbnail.setImageUrl(url, mImageLoader);
            // CENTER_CROP fills the thumbnail area with the photo, trimming whatever overflows.
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
            // Show document
            holder.thumbnail.setDefaultImageResId(R.drawable.ic_action_document_holo_light);
            // Drop any photo left over from a recycled row
            holder.thumbnail.setImageUrl(null, mImageLoader);
            // CENTER shows the icon at its own size without scaling it up.
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
        }

        // Set Filename
        if (mItems.get(position).getFileName() != null)
            holder.heading.setText(mItems.get(position).getFileName());
        else
            holder.heading.setText(null);

        // Set Date
        if (mItems.get(position).getFileDate() != null) {
            // When a value is missing, each text field is set to null rather than left alone, so a
            // recycled row never keeps the last item's text.
            String formatedFileDate = DateHelper.localDateTime(mItems.get(position).getFileDate());
            holder.line1.setText(formatedFileDate);
        }
        else
            holder.line1.setText(null);

        // Set Comments
        if (mItems.get(position).getComments() != null)
            holder.line2.setText(mItems.get(position).getComments());
        else
            holder.line2.setText(null);

        return rowView;
    }


    /*
     * we create a ViewHolder class
     * to hold our reference to the UI elements
     * then set the ViewHolder as a tag in the convertView (view)
     */
    static class ViewHolder {
        public NetworkImageView thumbnail;
        public TextView heading;
        public TextView line1;
        public TextView line2;
    }

}
