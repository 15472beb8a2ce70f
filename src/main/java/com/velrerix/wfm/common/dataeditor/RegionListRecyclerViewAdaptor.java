/*
 * Renders a list of regions as a RecyclerView with one header row at position 0 and one row per
 * region after it, so adapter position p shows list index p-1. The header shows the title and
 * description given at construction, with its edit and delete buttons hidden; each region row
 * shows a fixed icon and the region's name. A tap on a row reports the region and its adapter
 * position, header included, to the listener given at construction. The list is kept by reference,
 * so the owner changes it and then calls the matching notify method.
 */
package com.velrerix.wfm.common.dataeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Region;

import java.util.List;

/**
 * Displays a list of 'Region' entries. Plus some title stuff.
 */

public class RegionListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RegionListRecyclerViewAdaptor";
    private final Context mContext;
    /**
     * Shared with the owner and not copied; any change to it needs a matching notify call so the
     * rows stay in step.
     */
    private final List<Region> mItems;
    private final String mHeaderTitle;
    private final String mHeaderDesc;
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;
    private RegionListFragmentListener mCallback;

    public interface RegionListFragmentListener {
        /**
         * position is the adapter position, one more than the region's index in the list.
         */
        void onRegionSelect(Region item, int position);
    }

    public RegionListRecyclerViewAdaptor(Context context, String header_title, String header_description,
                                         List<Region> items, RegionListFragmentListener cb) {
        mContext = context;
        mHeaderTitle = header_title;
        mHeaderDesc = header_description;
        mItems = items;
        mCallback = cb;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_header, parent, false);

            viewHolder = new ViewHolderHeader(view);

        } else if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_item_small_image, parent, false);

            final ViewHolderItem holderItem = new ViewHolderItem(view);
            // The click listener is attached once per holder and reads the current adapter
            // position at tap time, so it stays correct after rows above it are inserted or
            // removed.
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holderItem.getAdapterPosition();
                    Region item = null;
                    // NO_POSITION is returned while the holder's row is being removed or the
                    // adapter has pending changes, and such taps are ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        item = mItems.get(position-1); // Account for Header
                        // Callback to Activity // Fragment
                        mCallback.onRegionSelect(item, position);
                    }
                }
            });
            viewHolder = holderItem;

        } else {
            // getItemViewType returns only HEADER_TYPE or ITEM_TYPE, so this branch is reached
            // only if those two values change.
            throw new RuntimeException("Yikes, unknown viewType: " + viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader h1 = (ViewHolderHeader)holder;
            h1.mHeadlineTV.setText(mHeaderTitle);
            h1.mDescriptionTV.setText(mHeaderDesc);
            // The shared header layout has edit and delete buttons that this list does not use, so
            // they are hidden on every bind.
            h1.mEditBtn.setVisibility(View.GONE);
            h1.mDeleteBtn.setVisibility(View.GONE);

        } else if (holder instanceof ViewHolderItem) {
            // Shift by one for the header: adapter position 1 binds mItems.get(0).
            int pos = position-1;
            ViewHolderItem h2 = (ViewHolderItem) holder;
            h2.mItem = mItems.get(pos);

            // Only the icon and headline are set; the row's description and price text views are
            // never filled by this adaptor.
            h2.mIcon.setImageResource(R.drawable.ic_action_frame_2);
            h2.mHeadlineTV.setText(mItems.get(pos).getName());

        }

    }

    /**
     * With an empty list the count is 1, so the header still shows.
     */
    @Override
    public int getItemCount() {
        // Need a +1 because of Header
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // This is the header
            return HEADER_TYPE;
        }
        return ITEM_TYPE;
    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final ImageView mEditBtn;
        public final ImageView mDeleteBtn;

        public ViewHolderHeader(View v) {
            super(v);

            mView = v;
            mHeadlineTV = v.findViewById(R.id.vDataEditorListHeader);
            mDescriptionTV = v.findViewById(R.id.vDataEditorListDescription);
            mEditBtn = v.findViewById(R.id.vDataEditorListEditBtn);
            mDeleteBtn = v.findViewById(R.id.vDataEditorListDeleteBtn);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final TextView mBusinessNameTV;
        /**
         * Set on each bind to the region shown in this row.
         */
        public Region mItem;

        public ViewHolderItem(View v) {
            super(v);
            mView = v;
            // Find Views in item.
            mIcon = v.findViewById(R.id.vListItem_Image);
            mHeadlineTV = v.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = v.findViewById(R.id.vListItem_Line1);
            mBusinessNameTV = v.findViewById(R.id.vListItem_Price);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

}
