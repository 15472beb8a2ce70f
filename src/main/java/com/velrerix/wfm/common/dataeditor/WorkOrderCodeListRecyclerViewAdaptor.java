/*
 * A RecyclerView adapter that lists work order codes under one header row and loads each code's
 * image over the network through a shared Volley image loader. Adapter position 0 is always the
 * header, and every later position p shows the list entry at index p - 1. getItemCount,
 * getItemViewType, onBindViewHolder and the click listener all rely on this one-row offset, so
 * changing it in one place means changing it in all of them. Item taps go to the listener given to
 * the constructor. The adapter keeps the caller's list reference as given.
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
import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class WorkOrderCodeListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only these two values, and onCreateViewHolder throws for any other.
     */
    private static final int ITEM_TYPE = 1;
    private static final int HEADER_TYPE = 0;

    private static final String TAG = "WorkOrderCodeListRecyclerViewAdaptor";

    private final Context mContext;
    /**
     * The caller's list is stored, not copied, so the entry at index i is shown at adapter
     * position i + 1.
     */
    private final List<WorkOrderCode> mItems;
    private final String mHeaderTitle;
    private final String mHeaderDesc;
    private ImageLoader mImageLoader;
    private WorkOrderCodeListFragmentListener mCallback;

    public WorkOrderCodeListRecyclerViewAdaptor(Context context, String title, String description, List<WorkOrderCode> items, WorkOrderCodeListFragmentListener callback) {
        super();
        mContext = context;
        mHeaderTitle = title;
        mHeaderDesc = description;
        mItems = items;
        mCallback = callback;
        // The loader is fetched once and shared by every item row's NetworkImageView.
        mImageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_header, parent, false);
            return new ViewHolderHeader(view);
        } else if (viewType == ITEM_TYPE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_item_network_image, parent, false);
            final ViewHolderItem holderItem = new ViewHolderItem(v);
            // The listener is attached once, when the holder is created, and reads the holder's
            // position only at click time, so it stays correct after the holder is recycled for
            // another row.
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holderItem.getAdapterPosition();
                    // Without this check, a NO_POSITION value of -1 would become list index -2 and
                    // throw.
                    if( position != RecyclerView.NO_POSITION ) {
                        // Tapping the first code (adapter position 1) passes mItems.get(0)
                        // together with 1, so the listener gets the adapter position, not the list
                        // index.
                        mCallback.onWorkOrderCodeSelect( mItems.get(position-1), position );
                    }
                }
            });
            return holderItem;
        } else {
            throw new RuntimeException("Yikes, unknown viewType: " +viewType);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader vh = (ViewHolderHeader) holder;
            vh.mHeadlineTV.setText(mHeaderTitle);
            vh.mDescriptionTV.setText(mHeaderDesc);
            // The shared header layout has edit and delete buttons, and this list hides both.
            vh.mEditBtn.setVisibility(View.GONE);
            vh.mDeleteBtn.setVisibility(View.GONE);
        } else if (holder instanceof ViewHolderItem) {
            // Adapter position 3, for example, reads list index 2 because of the header row.
            int itemsPosition = position - 1;
            ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
            viewHolderItem.mItem = mItems.get(itemsPosition);

            String url = mItems.get(itemsPosition).getImagePath();
            // A null or empty path falls through to the placeholder branch.
            if( url != null && !url.isEmpty()) {
                String imageBaseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                // The base URL and the image path are joined with no separator added between them.
                viewHolderItem.mIcon.setImageUrl(imageBaseUrl + mItems.get(itemsPosition).getImagePath(), mImageLoader);
                viewHolderItem.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Clearing the URL keeps a recycled row from showing the previous code's image
                // before the default drawable is set.
                viewHolderItem.mIcon.setImageUrl(null, mImageLoader);
                viewHolderItem.mIcon.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
            }
            viewHolderItem.mHeadlineTV.setText(mItems.get(itemsPosition).getName());
            viewHolderItem.mDescriptionTV.setText(mItems.get(itemsPosition).getDescription());
            viewHolderItem.mBusinessNameTV.setText(mItems.get(itemsPosition).getBusinessName());
            // Active codes get the normal text background and inactive ones are greyed.
            if( mItems.get(itemsPosition).getIsActive()) {
                viewHolderItem.mView.setBackgroundResource(R.color.textbackground);
            } else {
                viewHolderItem.mView.setBackgroundResource(R.color.light_gray);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) { return HEADER_TYPE; } else { return ITEM_TYPE; }
    }

    public interface WorkOrderCodeListFragmentListener {
        /**
         * position is the adapter position, which is one more than the code's index in the list.
         */
        public void onWorkOrderCodeSelect(WorkOrderCode workOrderCode, int position);

    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final NetworkImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final TextView mBusinessNameTV;
        /**
         * Set on every bind to the code this row is showing.
         */
        public WorkOrderCode mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mIcon = (NetworkImageView) view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = (TextView) view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = (TextView) view.findViewById(R.id.vListItem_Line1);
            // The business name is shown in the vListItem_Price view.
            mBusinessNameTV = (TextView) view.findViewById(R.id.vListItem_Price);
        }

        @Override
        public String toString() {
            // Adds the description text to the default holder string.
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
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
}
