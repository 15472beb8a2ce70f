/*
 * Turns a list of Crew records into RecyclerView rows: one header row at position 0, then one row
 * per crew member, so adaptor position p shows list index p-1. getItemCount and getItemViewType
 * set up this layout. onCreateViewHolder inflates the header or item layout and connects item taps
 * to the listener, and onBindViewHolder fills in the header text or each item's name, ID,
 * businesses, network image and background. The list is kept by reference, not copied, so the
 * owner changes it directly and must call the notify methods with header-shifted positions.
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
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class UserListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private static final String TAG = "UserListRecyclerViewAdaptor";
    /**
     * Receives item taps. It gets the tapped Crew and its adaptor position, with the header
     * counted.
     */
    private UserListFragmentListener mCallback;

    /**
     * The view type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;
	
	private final Context mContext;
	private final String mHeaderTitle;
	private final String mHeaderDesc;
	private final List<Crew> mItems;

	private ImageLoader mImageLoader;

	public UserListRecyclerViewAdaptor(Context context, String headerTitle,
									   String headerDesc,
									   List<Crew> items,
									   UserListFragmentListener callback) {
		mContext = context;
		mHeaderTitle = headerTitle;
		mHeaderDesc = headerDesc;
		mItems = items;
		// Comes from the shared Volley singleton and is passed to each NetworkImageView when its
		// URL is set.
		mImageLoader = VolleySingleton.getInstance().getImageLoader();
        mCallback = callback;
  	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_header,
                            parent, false);
            return new ViewHolderHeader(view);
        } else if (viewType == ITEM_TYPE) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.data_editor_list_item_network_image,
                                    parent, false);
            final ViewHolderItem holderItem = new ViewHolderItem(view);
            // The listener is attached once, when the holder is created. It reads the position
            // when the tap happens because the holder is reused for different rows.
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holderItem.getAdapterPosition();
                    // The position is NO_POSITION while the row is being removed or the layout is
                    // not yet up to date, so those taps are ignored.
                    if (pos != RecyclerView.NO_POSITION) {
                        // Subtracting 1 skips the header, but the adaptor position itself is
                        // passed on. For example, tapping the third user, at position 3, gives
                        // mItems.get(2) and pos 3.
                        mCallback.onUserSelect(mItems.get(pos-1), pos);
                    }
                }
            });
            return holderItem;
        } else {
            // getItemViewType returns only the two known types, so this branch is reached only if
            // those methods stop matching.
            throw new RuntimeException("Yikes, unknown viewType: "+viewType);
        }
    }

    @Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderHeader) {

			ViewHolderHeader holderHeader = (ViewHolderHeader) holder;

			holderHeader.mHeadlineTV.setText(mHeaderTitle);
			holderHeader.mDescriptionTV.setText(mHeaderDesc);
			// The header layout has edit and delete buttons, which are hidden for this list.
			holderHeader.mEditBtn.setVisibility(View.GONE);
			holderHeader.mDeleteBtn.setVisibility(View.GONE);

        } else if (holder instanceof ViewHolderItem) {
			
			// Converts the adaptor position to a list index. Position 1 is the first user, at
			// index 0.
			int rp = position - 1;
			final ViewHolderItem holderItem = (ViewHolderItem) holder;
			holderItem.mItem = mItems.get(rp);
			// Load the network image.
            String imagePath = mItems.get(rp).getImagePath();
            // A null or empty path falls back to the silhouette. Setting a null URL clears any
            // image left from an earlier binding of this reused view.
            if (imagePath != null && !imagePath.isEmpty()) {
                RestClient restClient = RestClient.getInstance(mContext);
                String imageBaseUrl = restClient.getImageBaseUrl();
                // The relative image path is added to the RestClient's base URL to make the full
                // address.
                holderItem.mIcon.setImageUrl(imageBaseUrl+mItems.get(rp).getImagePath(), mImageLoader);
                holderItem.mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holderItem.mIcon.setImageUrl(null, mImageLoader);
                holderItem.mIcon.setDefaultImageResId(R.drawable.ic_action_user_silhouette_holo_light);
            }
			holderItem.mHeadlineTV.setText(mItems.get(rp).getName());
			holderItem.mDescriptionTV.setText(mItems.get(rp).getUserID());
			// The user's businesses are formatted into one string by ConfigManager.
			String formattedValues = ConfigManager.
					formatValues(mItems.get(rp).getUserBusinesses());
			holderItem.mBusinessNameTV.setText(formattedValues);

			// The background is set in both branches so a reused row never keeps the previous
			// user's colour. Active users get textbackground, and inactive users get light_gray.
			if (mItems.get(rp).getIsActive() == true){
				holderItem.mView.setBackgroundResource(R.color.textbackground);
			}
			else {
				holderItem.mView.setBackgroundResource(R.color.light_gray);
			}
		}
	}

	@Override
	public int getItemCount() {
		// Counts the extra header row, so an empty list still shows 1 row, the header.
		return mItems.size() + 1;
	}

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every other position is an item.
        if (position == 0) {
            return HEADER_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }

    /**
     * Holds the header's title and description views and the edit and delete buttons, which
     * onBindViewHolder hides.
     */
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

    /**
     * mItem is set again on every bind to the Crew currently shown in this holder.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {

        public Crew mItem;

        public final View mView;

        public final TextView mHeadlineTV;
		public final TextView mDescriptionTV;
		public final TextView mBusinessNameTV;

        public final NetworkImageView mIcon;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;

            mIcon = (NetworkImageView) view.findViewById(R.id.vListItem_Image);
			mHeadlineTV = (TextView) view.findViewById(R.id.vListItem_Headline);
			mDescriptionTV = (TextView) view.findViewById(R.id.vListItem_Line1);
			mBusinessNameTV = (TextView) view.findViewById(R.id.vListItem_Price);
        }

		@Override
		public String toString() {
			return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

    /**
     * Implemented by the owning fragment. pos is the adaptor position including the header, not
     * the list index.
     */
    public interface UserListFragmentListener {
        void onUserSelect(Crew item, int pos);
    }

}
