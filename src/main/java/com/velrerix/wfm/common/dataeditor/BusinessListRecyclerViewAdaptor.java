/*
 * Adapts a list of Business entities to a RecyclerView whose first row is a fixed header with a
 * title and description, followed by one row per business. getItemViewType gives position 0 the
 * header type and every other position the item type, getItemCount adds one for the header, and
 * onBindViewHolder subtracts one to turn an adapter position into a list index. Item rows load an
 * image through the shared Volley ImageLoader, show the name and address, and tint the background
 * by the active flag. Tapping an item row reports the business and its adapter position to the
 * BusinessListFragmentListener.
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
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class BusinessListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BusinessListRecyclerViewAdaptor";
    /**
     * View types returned by getItemViewType; onCreateViewHolder throws for any other value.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    // interface implemented by the owner of the list
    public interface BusinessListFragmentListener {
        /**
         * position is the adapter position, one more than the business's index in the list.
         */
        void onBusinessSelect(Business business, int position);
    }

    private final Context mContext;

    private final String mHeaderTitle;
    private final String mHeaderDesc;
    /**
     * Held by reference, not copied, so the owner's edits to its list show up here after it calls
     * a notify method.
     */
    private final List<Business> mItems;

    private BusinessListFragmentListener mCallback;
    private ImageLoader mImageLoader;

    public BusinessListRecyclerViewAdaptor(Context context, String headerTitle, String headerDescription,
                                           List<Business> items, BusinessListFragmentListener callback) {
        mContext = context;

        mHeaderTitle = headerTitle;
        mHeaderDesc = headerDescription;
        mItems = items;
        mImageLoader = VolleySingleton.getInstance().getImageLoader();

        mCallback = callback;
    }

    // standard list item
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final NetworkImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        /**
         * Set on each bind to the business the row currently shows.
         */
        public Business mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mIcon = (NetworkImageView)view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = (TextView)view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = (TextView)view.findViewById(R.id.vListItem_Line1);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

    // fixed list item for a "header" row
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final ImageView mEditBtn;
        public final ImageView mDeleteBtn;

        public ViewHolderHeader(View view) {
            super(view);
            mView = view;
            mHeadlineTV = (TextView)view.findViewById(R.id.vDataEditorListHeader);
            mDescriptionTV = (TextView)view.findViewById(R.id.vDataEditorListDescription);
            // The header layout carries edit and delete buttons, which onBindViewHolder hides for
            // this list.
            mEditBtn = (ImageView)view.findViewById(R.id.vDataEditorListEditBtn);
            mDeleteBtn = (ImageView)view.findViewById(R.id.vDataEditorListDeleteBtn);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            // no onClick listener for the header row
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_header, parent, false);
            return new ViewHolderHeader(view);
        } else if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_item_network_image, parent, false);
            final ViewHolderItem holderItem = new ViewHolderItem(view);
            // The listener is attached once per holder, not per bind, so it reads the holder's
            // position at click time instead of capturing a value that recycling would make stale.
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holderItem.getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or before a pending
                    // data change is laid out, and the click is then dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        // Only item rows get this listener, so position is at least 1 and
                        // position-1 is a valid index; tapping the first business gives position 1
                        // and mItems index 0.
                        mCallback.onBusinessSelect(mItems.get(position-1), position);
                    }
                }
            });
            return holderItem;
        } else {
            // Only reached if getItemViewType returns a type other than the two constants.
            throw new RuntimeException("Yikes, unknown viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderHeader){
            ViewHolderHeader holderHeader = (ViewHolderHeader)holder;
            holderHeader.mHeadlineTV.setText(mHeaderTitle);
            // The fragment passes a null description, and setText(null) leaves the description
            // empty.
            holderHeader.mDescriptionTV.setText(mHeaderDesc);
            // buttons are not used
            holderHeader.mEditBtn.setVisibility(View.GONE);
            holderHeader.mDeleteBtn.setVisibility(View.GONE);
        }
        else if (holder instanceof ViewHolderItem){
            // NB: the header item takes position 0 in the RecyclerView
            int adapterPosition = position-1;

            final ViewHolderItem itemHolder = (ViewHolderItem)holder;

            itemHolder.mItem = mItems.get(adapterPosition);

          // display image
            String image = mItems.get(adapterPosition).getImagePath();
            // Null and empty paths both take the default-icon branch; otherwise the relative path
            // is appended directly to the image base URL.
            if (image != null && !image.isEmpty()){
                String imageBaseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                itemHolder.mIcon.setImageUrl(imageBaseUrl+mItems.get(adapterPosition).getImagePath(), mImageLoader);
                itemHolder.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // A null URL stops this recycled row from keeping an image loaded for the business
                // it showed before.
                itemHolder.mIcon.setImageUrl(null, mImageLoader);
                itemHolder.mIcon.setDefaultImageResId(R.drawable.ic_action_business_holo_light);
            }

            // display headline
            itemHolder.mHeadlineTV.setText(mItems.get(adapterPosition).getName());
            // display description
            itemHolder.mDescriptionTV.setText(mItems.get(adapterPosition).getAddress());

            // coloring
            if (mItems.get(adapterPosition).getIsActive()){
                // getIsActive is boolean here; inactive businesses get the light gray background.
                itemHolder.mView.setBackgroundResource(R.color.textbackground);
            } else {
                itemHolder.mView.setBackgroundResource(R.color.light_gray);
            }
        }
    }

    @Override
    public int getItemCount() {
        // +1 for the header row
        return mItems.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position maps to list index position-1.
        if (position == 0) return HEADER_TYPE;
        return ITEM_TYPE;
    }
}
