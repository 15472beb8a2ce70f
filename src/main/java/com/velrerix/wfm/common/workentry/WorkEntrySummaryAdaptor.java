/*
 * Binds form entries into summary rows with a name, a description and a picture, choosing the
 * picture source by entry type. For activity entries, the activity code found by the entry name is
 * tried first, then the activity summary configuration. Order entries take the same two steps with
 * the order code and the order summary configuration. Each image URL is the REST client's image
 * base URL plus the path found, and rows are recycled through a holder in the view tag.
 */
package com.velrerix.wfm.common.workentry;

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
import com.velrerix.wfm.common.config.ConfigActivitySummary;
import com.velrerix.wfm.common.config.ConfigOrderSummary;
import com.velrerix.wfm.common.entity.FormEntryModel;
import com.velrerix.wfm.common.entity.FormEntryTypeEnum;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderCodeLifecycle;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class WorkEntrySummaryAdaptor extends ArrayAdapter<FormEntryModel>
{
    private final Context mContext;
    /**
     * This is the same list given to the superclass, and rows are read from it by position.
     */
    private final List<FormEntryModel> mItems;
    private ImageLoader mImageLoader;

    public WorkEntrySummaryAdaptor ( Context context, List<FormEntryModel> items )
    {
        super ( context, R.layout.work_entry_summary_item, items );
        this.mContext = context;
        this.mItems = items;
        // All rows share this image loader from the Volley singleton.
        mImageLoader = VolleySingleton.getInstance ().getImageLoader();
    }

    @Override
    public View getView ( int position, View convertView, ViewGroup parent )
    {
        // 1. Create inflater
        // 2. Get rowView from inflater
        // 3. Find views
        // 4. Set item title & Icon to the views
        // 5. Return rowView

        ViewHolder viewHolder;
        FormEntryModel data = mItems.get ( position );
        View rowView = convertView;

        // Only a missing convertView triggers inflation and view lookup. A recycled row supplies
        // its holder through the tag, and the cast assumes that tag holds this class's ViewHolder.
        if ( rowView == null )
        {
            viewHolder = new ViewHolder ();
            LayoutInflater inflater =
                    ( LayoutInflater ) mContext
                            .getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
            rowView = inflater.inflate ( R.layout.work_entry_summary_item, null, true);

            viewHolder.name = ( TextView ) rowView.findViewById ( R.id.vCodeName );
            viewHolder.desc = ( TextView ) rowView.findViewById ( R.id.vCodeDesc );
            viewHolder.photo = ( NetworkImageView ) rowView.findViewById ( R.id.vWorkEntrySummaryItem_Photo );
            rowView.setTag ( viewHolder );
        }
        else
        {
            viewHolder = ( ViewHolder ) convertView.getTag ();
        }

        // Need to update drawing each time because of reuse
        viewHolder.name.setText ( data.getName () );
        viewHolder.desc.setText ( data.getDescription () );

        // Only activity and order entries set the photo. Any other type clears a recycled row's
        // previous image.
        if ( data.getEntryType () == FormEntryTypeEnum.WORK_ACTIVITY )
        {
            RestClient client = RestClient.getInstance ( mContext );
            String baseUrl = client.getImageBaseUrl ();

            // Looks up the activity code whose name matches the entry name. A null result or a
            // null image path falls through to configuration.
            WorkActivityCode code = WorkActivityCodeLifecycle.getWorkActivityCode ( mContext, data.getName () );

            // The code's own path is accepted when it is merely non-null, while the configured
            // path below must also be non-empty.
            if ( code != null  &&  code.getImagePath () != null )
            {
                viewHolder.photo.setImageUrl ( baseUrl + code.getImagePath (), mImageLoader );
                viewHolder.photo.setScaleType ( ImageView.ScaleType.CENTER_CROP );
            }
            else
            {
                // See if configured for code with remote image
                ConfigActivitySummary config = BaseApp.getConfigManager ().getConfigActivitySummary ( mContext, data.getName () );

                // For example, an activity entry with no matching code but a configured path p
                // loads the base URL followed by p. If the configured path is empty, the photo is
                // cleared instead.
                if ( config != null  &&  config.getImagePath () != null  &&  ! config.getImagePath ().isEmpty () )
                {
                    viewHolder.photo.setImageUrl ( baseUrl + config.getImagePath (), mImageLoader );
                    viewHolder.photo.setScaleType ( ImageView.ScaleType.CENTER_CROP );
                }
                else
                {
                    viewHolder.photo.setImageUrl ( null, mImageLoader );
                }
            }
        }
        else if ( data.getEntryType () == FormEntryTypeEnum.WORK_ORDER )
        {
            RestClient client = RestClient.getInstance ( mContext );
            String baseUrl = client.getImageBaseUrl ();

            // Does the same lookup for orders, fetching the order code by the entry's name.
            WorkOrderCode code = WorkOrderCodeLifecycle.getWorkOrderCode ( mContext, data.getName () );

            if ( code != null  &&  code.getImagePath () != null )
            {
                viewHolder.photo.setImageUrl ( baseUrl + code.getImagePath (), mImageLoader );
                viewHolder.photo.setScaleType ( ImageView.ScaleType.CENTER_CROP );
            }
            else
            {
                // See if configured for code with remote image
                ConfigOrderSummary config = BaseApp.getConfigManager ().getConfigOrderSummary ( mContext, data.getName () );

                // Order summary configuration is the fallback here, under the same non-null,
                // non-empty rule as for activities.
                if ( config != null  &&  config.getImagePath () != null  &&  ! config.getImagePath ().isEmpty () )
                {
                    viewHolder.photo.setImageUrl ( baseUrl + config.getImagePath (), mImageLoader );
                    viewHolder.photo.setScaleType ( ImageView.ScaleType.CENTER_CROP );
                }
                else
                {
                    viewHolder.photo.setImageUrl ( null, mImageLoader );
                }
            }
        }
        else
        {
            viewHolder.photo.setImageUrl ( null, mImageLoader );
        }

        return rowView;
    }

    /**
     * Caches the three views per row so that each bind avoids repeated findViewById calls.
     */
    static class ViewHolder
    {
        public TextView name;
        public TextView desc;
        public NetworkImageView photo;
    }
}
