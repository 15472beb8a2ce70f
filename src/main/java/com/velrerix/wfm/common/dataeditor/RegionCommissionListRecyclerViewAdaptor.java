/*
 * Adapts a list of RegionCommission objects to a RecyclerView with one header row at adapter
 * position 0 and one row per commission after it, so adapter position p maps to list index p - 1.
 * getItemViewType picks the row kind, onCreateViewHolder inflates the header or small-image item
 * layout and gives each item row a click handler that reports the commission and its adapter
 * position to the listener, and onBindViewHolder fills the rows. The list is kept as the reference
 * passed in, and the owner must notify this adapter after changing it.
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
import com.velrerix.wfm.common.entity.RegionCommission;

import java.util.List;

public class RegionCommissionListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "RegionCommissionListRecyclerViewAdaptor";

    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    /**
     * Receives row clicks. It is called without a null check, so it must be set before any item
     * row is clicked.
     */
    private RegionCommissionListFragmentListener mCallback = null;
    private final Context mContext;
    private final String mHeaderTitle;
    private final String mHeaderDesc;
    private final List<RegionCommission> mItems;

    public RegionCommissionListRecyclerViewAdaptor(Context context, final String headerTitle, final String headerDescription, List<RegionCommission> items, RegionCommissionListFragmentListener callback) {
        mContext = context;
        mHeaderTitle = headerTitle;
        mHeaderDesc = headerDescription;
        mItems = items;
        mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Any view type other than the two constants throws.
        if (viewType == HEADER_TYPE) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_header,parent,false);
            holder = new ViewHolderHeader(mView);
        }
        else if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_item_small_image, parent, false);
            final ViewHolderItem holderItem = new ViewHolderItem(view);
            // The handler is attached once per holder, and it looks up the row's position only
            // when the click happens.
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is NO_POSITION while the holder is detached or its position is
                    // pending, and the click is then dropped.
                    int position = holderItem.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Adapter position 2 selects mItems.get(1) and passes 2, the adapter
                        // position, to the listener.
                        mCallback.onRegionCommissionSelect(mItems.get(position-1), position);
                    }
                }
            });
            holder = holderItem;
        } else {
            throw new RuntimeException("Yikes, unknown viewType: " + viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The shared header layout has edit and delete buttons, which are hidden here.
        if (holder instanceof ViewHolderHeader) {
            ((ViewHolderHeader)holder).mHeadlineTV.setText(mHeaderTitle);
            ((ViewHolderHeader)holder).mDescriptionTV.setText(mHeaderDesc);
            ((ViewHolderHeader)holder).mEditBtn.setVisibility(View.GONE);
            ((ViewHolderHeader)holder).mDeleteBtn.setVisibility(View.GONE);
        }
        else if (holder instanceof ViewHolderItem) {

            // The header offset means adapter position 1 binds mItems.get(0). Only a fixed icon
            // and the commission's name are set for each row.
            int i = position - 1;

            ((ViewHolderItem) holder).mItem = mItems.get(i);
            ((ViewHolderItem) holder).mIcon.setImageResource(R.drawable.ic_action_frame_2);
            ((ViewHolderItem) holder).mHeadlineTV.setText(mItems.get(i).getName());
        }
    }

    @Override
    public int getItemCount() {
        // The header adds one row, so an empty list still reports 1 and shows the header.
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return HEADER_TYPE;
        }

        return ITEM_TYPE;
    }

    /**
     * Implemented by RegionCommissionListFragment, which opens the edit dialog for the tapped
     * commission.
     */
    public interface RegionCommissionListFragmentListener {
        void onRegionCommissionSelect(RegionCommission regionCommission, int position);
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final ImageView mEditBtn;
        public final ImageView mDeleteBtn;

        public ViewHolderHeader(View view) {
            super(view);
            mView = view;
            mHeadlineTV = (TextView) view.findViewById(R.id.vDataEditorListHeader);
            mDescriptionTV = (TextView) view.findViewById(R.id.vDataEditorListDescription);
            mEditBtn = (ImageView) view.findViewById(R.id.vDataEditorListEditBtn);
            mDeleteBtn = (ImageView) view.findViewById(R.id.vDataEditorListDeleteBtn);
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
         * Reassigned on every bind to the commission the row currently shows.
         */
        public RegionCommission mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mIcon = (ImageView) view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = (TextView) view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = (TextView) view.findViewById(R.id.vListItem_Line1);
            mBusinessNameTV = (TextView) view.findViewById(R.id.vListItem_Price);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }
}
