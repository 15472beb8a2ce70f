/*
 * Fills list rows with a work activity code's name, its description and an optional picture,
 * reusing recycled rows through a holder kept in the view tag. The picture comes only from the
 * activity summary configuration found by the code's name, never from the code's own image path.
 * Its URL is the REST client's image base URL with the configured path appended.
 */
package com.velrerix.wfm.common.workactivitycode;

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
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class WorkActivityCodeSummaryAdaptor extends ArrayAdapter<WorkActivityCode>
{
    private final Context mContext;
    private final List<WorkActivityCode> mItems;
    private ImageLoader mImageLoader;

    public WorkActivityCodeSummaryAdaptor ( Context context, List<WorkActivityCode> items )
    {
        super ( context, R.layout.work_activity_code_summary_item, items );
        this.mContext = context;
        this.mItems = items;
        // Every row uses this shared loader from the Volley singleton.
        mImageLoader = VolleySingleton.getInstance ().getImageLoader();
    }

    @Override
    public View getView ( int position, View convertView, ViewGroup parent )
    {
        // 1. Create inflater
        // 2. Get rowView from inflater
        // 3. Get Icon & name views from the rowView
        // 4. Set item title & Icon to the views
        // 5. Return rowView

        ViewHolder viewHolder;
        WorkActivityCode data = mItems.get ( position );
        View rowView = convertView;

        // Views are inflated and looked up only when no recycled row is offered. A reused row
        // brings its holder in the tag.
        if ( rowView == null )
        {
            viewHolder = new ViewHolder ();
            LayoutInflater inflater =
                    ( LayoutInflater ) mContext
                            .getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
            rowView = inflater.inflate ( R.layout.work_activity_code_summary_item, null, true);

            viewHolder.name = ( TextView ) rowView.findViewById ( R.id.vWorkActivityCodeSummaryItem_Headline );
            viewHolder.desc = ( TextView ) rowView.findViewById ( R.id.vWorkActivityCodeSummaryItem_Line1 );
            viewHolder.photo = ( NetworkImageView ) rowView.findViewById ( R.id.vWorkActivityCodeSummaryItem_Photo );
            rowView.setTag ( viewHolder );
        }
        else
        {
            viewHolder = ( ViewHolder ) convertView.getTag ();
        }

        // Need to update drawing each time because of reuse
        viewHolder.name.setText ( data.getName () );
        // Both texts are set on every bind, because setting them only for new rows would leave the
        // previous item's text on a reused row.
        viewHolder.desc.setText ( data.getDescription () );

        // Image loader
        ConfigActivitySummary config = BaseApp.getConfigManager ().getConfigActivitySummary ( mContext, data.getName () );

        // This branch needs a non-null, non-empty configured path. The REST client is fetched only
        // here because nothing else needs the base URL.
        if ( config != null  &&  config.getImagePath () != null  &&  ! config.getImagePath ().isEmpty () )
        {
            RestClient client = RestClient.getInstance ( mContext );
            String baseUrl = client.getImageBaseUrl ();
            viewHolder.photo.setImageUrl ( baseUrl + config.getImagePath (), mImageLoader );
            viewHolder.photo.setScaleType ( ImageView.ScaleType.CENTER_CROP );
        }
        else
        {
            // Clearing the URL keeps a reused row from showing the prior item's picture.
            viewHolder.photo.setImageUrl ( null, mImageLoader );
        }

        return rowView;
    }

    /**
     * Holds the three views, looked up once per inflated row.
     */
    static class ViewHolder
    {
        public TextView name;
        public TextView desc;
        public NetworkImageView photo;
    }
}
