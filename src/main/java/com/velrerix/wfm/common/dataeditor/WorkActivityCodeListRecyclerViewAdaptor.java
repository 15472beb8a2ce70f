/*
 * Fills a RecyclerView with a header row and then one row per work activity code, each row showing
 * a picture fetched over the network. Adapter position 0 is the header and position p shows list
 * item p-1, so the row count is the list size plus one. Pictures load through a Volley ImageLoader
 * into NetworkImageView, using URLs built from the REST client's image base URL and each code's
 * image path. A row tap looks up the row's current position and reports the item and that adapter
 * position through WorkActivityCodeListFragmentListener.
 */
package com.velrerix.wfm.common.dataeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class WorkActivityCodeListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = "WorkActivityCodeListRecyclerViewAdaptor";

    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    private WorkActivityCodeListFragmentListener mCallback;
    /**
     * Fetched once in the constructor from VolleySingleton and handed to every NetworkImageView on
     * bind.
     */
    private ImageLoader mImageLoader;

    private final String mHeaderTitle;
    private final String mHeaderDesc;
    /**
     * This is the caller's list, not a copy, so the caller must notify after changing it.
     */
    private final List<WorkActivityCode> mItems;
    private final Context mContext;


    public interface WorkActivityCodeListFragmentListener
    {
        void onWorkActivityCodeSelect(WorkActivityCode item, int position);
    }

    /**
     * headerDesc may be null, as the list fragments pass it.
     */
    public WorkActivityCodeListRecyclerViewAdaptor(Context context, String headerTitle, String headerDesc, List<WorkActivityCode> items, WorkActivityCodeListFragmentListener listener)
    {
        mContext = context;
        mHeaderTitle = headerTitle;
        mHeaderDesc = headerDesc;
        mItems = items;
        mCallback = listener;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh;
        if (viewType == HEADER_TYPE)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_header, parent, false);
            vh = new ViewHolderHeader(v);

        }
       else if (viewType == ITEM_TYPE)
        {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_item_network_image, parent, false);
            vh = new ViewHolderItem(v);

            ((ViewHolderItem)vh).mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reads the position at tap time, so it stays correct after rows move.
                    int pos = ((ViewHolderItem)vh).getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)    //Make sure position is still valid
                    {
                        // Only item rows have this listener, so pos is at least 1. Tapping pos 2
                        // sends list item 1 along with the adapter position 2.
                        mCallback.onWorkActivityCodeSelect(mItems.get(pos-1), pos);
                    }
                }
            });
        }
        else throw new RuntimeException("Yikes, unknown viewType: " + viewType);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        //NOTE: (position - 1) accounts for the fact that position 0 is the header item
        if (holder instanceof ViewHolderHeader)
        {
            ViewHolderHeader vh = (ViewHolderHeader)holder;
            vh.mHeadlineTV.setText(mHeaderTitle);
            vh.mDescriptionTV.setText(mHeaderDesc);

            vh.mEditBtn.setVisibility(View.GONE);   //Don't want edit/delete buttons on this fragment
            vh.mDeleteBtn.setVisibility(View.GONE);
        }
        else if (holder instanceof ViewHolderItem)
        {
            ViewHolderItem vh = (ViewHolderItem)holder;
            // Position 1 binds list index 0.
            vh.mItem = mItems.get(position-1);

            String path = mItems.get(position-1).getImagePath();
            // Null and empty paths both go to the placeholder branch below.
            if (path != null && !path.isEmpty())
            {
                // The full URL is the base and the path joined as they are, with no separator
                // added. For example, base "B/" and path "x.png" give "B/x.png".
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                vh.mIcon.setImageUrl(baseUrl + mItems.get(position-1).getImagePath(), mImageLoader);
                vh.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
            {
                // Holders are recycled, so clearing the URL keeps a row with no image from showing
                // the picture of the code it displayed before.
                vh.mIcon.setImageUrl(null, mImageLoader);
                vh.mIcon.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
            }
            vh.mHeadlineTV.setText(mItems.get(position-1).getName());
            vh.mDescriptionTV.setText(mItems.get(position-1).getDescription());
            // The business name is shown in the view with id vListItem_Price.
            vh.mBusinessNameTV.setText(mItems.get(position-1).getBusinessName());

            // Gray background for inactive codes, the normal text background for active ones.
            if ((mItems.get(position-1).getIsActive()))
            {
                vh.mView.setBackgroundResource(R.color.textbackground);
            }
            else
            {
                vh.mView.setBackgroundResource(R.color.light_gray);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Header plus items: 4 codes give 5 rows, and an empty list gives just the header.
        return mItems.size()+1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only position 0 is the header; every other position is an item row.
        return position == 0 ? HEADER_TYPE : ITEM_TYPE;
    }


    /**
     * Header views; the edit and delete buttons are hidden on each bind.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final ImageView mEditBtn;
        public final ImageView mDeleteBtn;

        public ViewHolderHeader(View view)
        {
            super(view);
            mView = view;
            mHeadlineTV = view.findViewById(R.id.vDataEditorListHeader);
            mDescriptionTV = view.findViewById(R.id.vDataEditorListDescription);
            mEditBtn = view.findViewById(R.id.vDataEditorListEditBtn);
            mDeleteBtn = view.findViewById(R.id.vDataEditorListDeleteBtn);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }


    /**
     * Item row views, with a NetworkImageView for the picture and a third text line for the
     * business name.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final NetworkImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final TextView mBusinessNameTV;

        public WorkActivityCode mItem;

        public ViewHolderItem(View view)
        {
            super(view);
            mView = view;
            mIcon = view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = view.findViewById(R.id.vListItem_Line1);
            mBusinessNameTV = view.findViewById(R.id.vListItem_Price);

        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

}
