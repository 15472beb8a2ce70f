/*
 * Builds grid cells that show a work activity code's label and picture, reusing recycled cells
 * through a holder stored in each view's tag. The label is the description, or the name when the
 * description is null. The picture URL is the REST client's image base URL plus a path taken first
 * from the code and otherwise from the activity summary configuration looked up by the code's
 * name. With neither path, the image is cleared.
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

public class WorkActivityCodeGridAdaptor extends ArrayAdapter<WorkActivityCode>
{
    private final Context mContext;
    /**
     * This is the same list handed to the superclass, and getView indexes it directly by position.
     */
    private final List<WorkActivityCode> mItems;
    private ImageLoader mImageLoader;

    public WorkActivityCodeGridAdaptor ( Context context, List<WorkActivityCode> items )
    {
        super ( context, R.layout.work_activity_code_grid_item, items );
        this.mContext = context;
        this.mItems = items;
        // Every cell shares the one loader from the Volley singleton.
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

        // A null convertView means there is no cell to reuse, so one is inflated and its views are
        // looked up once into the holder. Otherwise the holder saved in the tag is used.
        if ( rowView == null )
        {
            viewHolder = new ViewHolder ();
            LayoutInflater inflater =
                    ( LayoutInflater ) mContext
                            .getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
            rowView = inflater.inflate ( R.layout.work_activity_code_grid_item, null, true);

            viewHolder.name = ( TextView ) rowView.findViewById ( R.id.vWorkActivityCodeGridItem_Headline );
            viewHolder.photo = ( NetworkImageView ) rowView.findViewById ( R.id.vWorkActivityCodeGridItem_Photo );
            rowView.setTag ( viewHolder );

        }
        else
        {
            viewHolder = ( ViewHolder ) convertView.getTag ();
        }

        // Need to update grid item drawing each time because of reuse
        if ( data.getDescription () != null )
            viewHolder.name.setText ( data.getDescription () );
        else
            viewHolder.name.setText ( data.getName () );

        // Image loader
        RestClient client = RestClient.getInstance ( mContext );
        String baseUrl = client.getImageBaseUrl ();

        if ( data.getImagePath () != null )
        {
            // A non-null path on the code always wins over configuration. The base URL and path
            // are joined with nothing between them.
            viewHolder.photo.setImageUrl ( baseUrl + data.getImagePath (), mImageLoader );
            viewHolder.photo.setScaleType ( ImageView.ScaleType.CENTER_CROP );
        }
        else
        {
            // See if configured for code with remote image
            ConfigActivitySummary config = BaseApp.getConfigManager ().getConfigActivitySummary ( mContext, data.getName () );

            // The configured path is used only when it is non-null and not empty.
            if ( config != null  &&  config.getImagePath () != null  &&  ! config.getImagePath ().isEmpty () )
            {
                viewHolder.photo.setImageUrl ( baseUrl + config.getImagePath (), mImageLoader );
                viewHolder.photo.setScaleType ( ImageView.ScaleType.CENTER_CROP );
            }
            else
            {
                // Passing a null URL keeps a recycled cell from showing the previous item's image.
                viewHolder.photo.setImageUrl ( null, mImageLoader );
            }
        }

        return rowView;
    }

    /**
     * Caches one cell's views so later binds skip findViewById.
     */
    static class ViewHolder
    {
        public TextView name;
        public NetworkImageView photo;
    }
}
