/*
 * Feeds a RecyclerView with one header row describing a PickList followed by one row per PickItem,
 * so adapter positions are shifted by one: position 0 is the header and position n maps to mItems
 * index n-1. getItemCount and getItemViewType define that layout. onCreateViewHolder inflates the
 * matching row and wires its clicks to the PickListFragmentListener, and onBindViewHolder fills
 * the row from mPickList or mItems. Item images load through the shared Volley ImageLoader, using
 * the RestClient image base URL plus each item's image path. setHeader swaps the PickList shown in
 * the header but does not itself notify the RecyclerView.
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
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

// List Adapter for Data RecyclerView
public class PickItemRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PickItemRecyclerViewAdaptor";

    /**
     * The caller's list is kept by reference and its size is read on each getItemCount call, so a
     * caller that changes it must notify the adapter before the RecyclerView asks for rows again.
     */
    private final List<PickItem> mItems;
    /**
     * Supplies the header text and is passed back to the edit and delete callbacks; setHeader
     * replaces it.
     */
    private PickList mPickList;
    /**
     * Obtained once in the constructor and reused for every item image request.
     */
    private ImageLoader mImageLoader;
    private final Context mContext;
    private PickListFragmentListener mListener;

    /**
     * View types returned by getItemViewType: 0 only for adapter position 0, and 1 for every other
     * position.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    public PickItemRecyclerViewAdaptor(Context context, PickList pickList, List<PickItem> items, PickListFragmentListener listener) {
        mContext = context;
        mPickList = pickList;
        mItems = items;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
        mListener = listener;
    }

    /**
     * The header row shows the new PickList only once it is rebound, for example after the caller
     * notifies a change at position 0.
     */
    public void setHeader(PickList pickList) {
        mPickList = pickList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The edit and delete listeners read mPickList at click time, so a later setHeader call is
        // reflected without recreating the holder.
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_header, parent, false);
            final ViewHolderHeader holderHeader = new ViewHolderHeader(view);

            holderHeader.mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the header's own adapter position to the listener unchanged.
                    int position = holderHeader.getAdapterPosition();
                    mListener.onPickListEdit(mPickList, position);
                }
            });
            holderHeader.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holderHeader.getAdapterPosition();
                    mListener.onPickListDelete(mPickList, position);
                }
            });
            return holderHeader;
        } else if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_item_network_image, parent, false);
            final ViewHolderItem holder = new ViewHolderItem(view);

            // Listeners are attached once per holder rather than on each bind, and the position is
            // looked up at click time so a recycled holder reports the row it currently shows.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) { // Ignore clicks on a holder that no longer has a position.
                        // -1 because adapter position has by default 1 additional item because of the header
                        mListener.onPickItemSelect(mItems.get(position-1), position);
                    }
                }
            });
            return holder;
        }
        // Reached only if getItemViewType returns a value other than the two type constants.
        throw new RuntimeException("Yikes, unknown viewType: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which matches the view type that getItemViewType chose
        // for the same position.
        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
            holderHeader.mHeadlineTV.setText(mPickList.getName());
            holderHeader.mDescriptionTV.setText(mPickList.getDescription());
            holderHeader.mInternalNameTV.setText(mPickList.getInternalName());
            // A null published date blanks the field, so a recycled header cannot keep showing an
            // older date.
            if (mPickList.getPublished() != null) {
                String localTime = mContext.getString(R.string.data_editor_last_published, DateHelper.localDateTime(mPickList.getPublished()));
                holderHeader.mPublishedTV.setText(localTime);
            } else {
                holderHeader.mPublishedTV.setText(null);
            }
        } else if (holder instanceof ViewHolderItem) {
            // -1 because adapter position has by default 1 additional item because of the header
            final ViewHolderItem holderItem = (ViewHolderItem) holder;

            // Position 1 maps to mItems.get(0), position 2 to mItems.get(1), and so on.
            holderItem.mItem = mItems.get(position - 1); // Get the related PickItem out of the list

            String imagePath = mItems.get(position-1).getImagePath();
            // Null and empty paths both fall back to the placeholder. A non-empty path is appended
            // directly to the base URL, with no separator added.
            if (imagePath != null && !imagePath.isEmpty()) {
                String imageUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                holderItem.mIcon.setImageUrl(imageUrl+mItems.get(position-1).getImagePath(), mImageLoader);
                holderItem.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else {
                // A null URL drops any image left over from the item this recycled holder showed
                // before, and the default drawable is then set.
                holderItem.mIcon.setImageUrl(null, mImageLoader);
                holderItem.mIcon.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
            }

            holderItem.mHeadlineTV.setText(mItems.get(position-1).getName());
            holderItem.mDescriptionTV.setText(mItems.get(position-1).getDescription());

            String price = mItems.get(position-1).getPrice();
            String salePrice = mItems.get(position-1).getSalePrice();
            // The sale price wins when both prices are present; with neither, the field is cleared
            // so a recycled row shows no old price.
            if (salePrice != null) {
                holderItem.mPriceTV.setText(salePrice);
            } else if (price != null) {
                holderItem.mPriceTV.setText(price);
            } else {
                holderItem.mPriceTV.setText(null);
            }

            int stockLevel = mItems.get(position-1).getStockLevel();
            // A negative level hides both the quantity text and the icon. A level of 0 shows the
            // red warning, 1 to 3 shows the yellow warning, and 4 or more shows only the quantity;
            // for example, stock 2 gives the yellow icon and stock 7 none.
            if (stockLevel >= 0) {
                String stockLevelText = mContext.getString(R.string.pick_item_stock_level_current_quantity, stockLevel);
                holderItem.mStockLevelTV.setText(stockLevelText);

                // Show a picture if we're low on stock...
                if (stockLevel < 4 && stockLevel > 0) {
                    holderItem.mLowStockIcon.setVisibility(View.VISIBLE);
                    holderItem.mLowStockIcon.setImageResource(R.drawable.ic_action_warning_yellow_light);
                } else if (stockLevel == 0) {
                    holderItem.mLowStockIcon.setVisibility(View.VISIBLE);
                    holderItem.mLowStockIcon.setImageResource(R.drawable.ic_action_warning_red_light);
                } else {
                    holderItem.mLowStockIcon.setVisibility(View.GONE);
                }
            } else {
                holderItem.mStockLevelTV.setText(null);
                holderItem.mLowStockIcon.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        // An empty mItems still yields a single header row.
        return mItems.size() + 1; // +1 to add header at the top
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }
        return ITEM_TYPE;
    }


    /**
     * Holder for one PickItem row, with its views looked up once in the constructor.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final NetworkImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final TextView mPriceTV;
        public final TextView mStockLevelTV;
        public final ImageView mLowStockIcon;

        /**
         * Set in onBindViewHolder to the item this holder currently shows.
         */
        public PickItem mItem;

        public ViewHolderItem(View viewItem) {
            super(viewItem);
            mView = viewItem;
            mIcon = (NetworkImageView) viewItem.findViewById(R.id.vListItem_Image);
            mHeadlineTV = (TextView) viewItem.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = (TextView) viewItem.findViewById(R.id.vListItem_Line1);
            mPriceTV = (TextView) viewItem.findViewById(R.id.vListItem_Price);
            mStockLevelTV = (TextView) viewItem.findViewById(R.id.vListItem_StockLevel);
            mLowStockIcon = (ImageView) viewItem.findViewById(R.id.vListItem_LowStockLevelIcon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

    /**
     * Holder for the single header row at position 0, including the edit and delete buttons that
     * onCreateViewHolder wires up.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final TextView mInternalNameTV;
        public final TextView mPublishedTV;
        public final ImageView mEditBtn;
        public final ImageView mDeleteBtn;

        public ViewHolderHeader(View viewItem) {
            super(viewItem);
            mView = viewItem;
            mHeadlineTV = (TextView) viewItem.findViewById(R.id.vDataEditorListHeader);
            mDescriptionTV = (TextView) viewItem.findViewById(R.id.vDataEditorListDescription);
            mPublishedTV = (TextView) viewItem.findViewById(R.id.vDataEditorListPublish);
            mInternalNameTV = (TextView) viewItem.findViewById(R.id.vDataEditorListInternalName);
            mEditBtn = (ImageView) viewItem.findViewById(R.id.vDataEditorListEditBtn);
            mDeleteBtn = (ImageView) viewItem.findViewById(R.id.vDataEditorListDeleteBtn);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

    /**
     * Implemented by the hosting screen. Item selections report the adapter position, which is one
     * more than the item's index in the list.
     */
    public interface PickListFragmentListener {
        void onPickListEdit(PickList item, int position);
        void onPickListDelete(PickList item, int position);
        void onPickItemSelect(PickItem item, int position);
    }
}
