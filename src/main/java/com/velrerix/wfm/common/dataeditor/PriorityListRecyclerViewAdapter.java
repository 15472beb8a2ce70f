/*
 * Shows a list of Priority entities in a RecyclerView, with one header row above them.
 * getItemViewType and getItemCount reserve adapter position 0 for the header, so every item sits
 * one position after its index in mItems. onCreateViewHolder inflates a layout for each view type
 * and attaches the item click handler. onBindViewHolder fills each row, looking up the business
 * name through BusinessLifecycle. The items list is stored as given, and clicks are reported to
 * the PriorityListFragmentListener.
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
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Priority;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;

import java.util.List;

public class PriorityListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host implements this; it receives the tapped priority and its adapter position, which is
     * one more than the priority's index in the list.
     */
    public interface PriorityListFragmentListener {
        void onPrioritySelect(Priority priority, int position);
    }

    private static final String TAG = "PriorityListRecyclerViewAdapter";

    /**
     * Used only for position 0, as decided in getItemViewType.
     */
    private static final int HEADER_TYPE = 0;

    private static final int ITEM_TYPE = 1;

    private final Context mContext;
    private final String mHeaderTitle;
    private final String mHeaderDesc;
    /**
     * The priority at index i is shown at adapter position i + 1.
     */
    private final List<Priority> mItems;
    private PriorityListFragmentListener mCallback;

    public PriorityListRecyclerViewAdapter(Context context, String title, String description,
            List<Priority> items, PriorityListFragmentListener callBack) {
        mContext = context;
        mHeaderTitle = title;
        mHeaderDesc = description;
        mItems = items;
        mCallback = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and item rows use different layouts; only the item row gets a click handler.
        if (viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_header, parent, false);
            return new ViewHolderHeader(view);
        } else if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_item_small_image, parent, false);
            final ViewHolderItem holderItem = new ViewHolderItem(view);
            // The listener is attached once when the holder is created, not on each bind, so it
            // reads the holder's current position when the click happens.
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the holder is being removed or is awaiting
                    // layout; a click at that moment is ignored.
                    int pos = holderItem.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        // position 0 is the header, so items are shifted by one
                        mCallback.onPrioritySelect(mItems.get(pos - 1), pos);
                    }
                }
            });
            return holderItem;
        } else {
            // getItemViewType returns only HEADER_TYPE or ITEM_TYPE, so any other value fails here
            // at once.
            throw new RuntimeException("Yikes, unknown viewType: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderHeader) { //this is the Header view
            ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
            holderHeader.mHeadlineTV.setText(mHeaderTitle);
            holderHeader.mDescriptionTV.setText(mHeaderDesc);
            // The shared header layout includes edit and delete buttons, which this list hides.
            holderHeader.mEditBtn.setVisibility(View.GONE);
            holderHeader.mDeleteBtn.setVisibility(View.GONE);
        } else if (holder instanceof ViewHolderItem) { //this is the list items
            // Undo the header offset; for example, adapter position 3 binds mItems index 2.
            int pos = position - 1;
            ViewHolderItem holderItem = (ViewHolderItem) holder;
            holderItem.mItem = mItems.get(pos);
            holderItem.mIcon.setImageResource(R.drawable.ic_action_list_holo_light);
            holderItem.mHeadlineTV.setText(mItems.get(pos).getName());
            holderItem.mDescriptionTV.setText(mItems.get(pos).getDescription());

            // businessName stays null when the priority has no business number or the lookup finds
            // no business; setText(null) then shows empty text.
            String businessName = null;
            if (mItems.get(pos).getBusinessNum() != null) {
                // The business lookup runs on every bind of every visible item row.
                Business business = BusinessLifecycle
                        .getBusinessByNumber(mContext, mItems.get(pos).getBusinessNum());
                if (business != null) {
                    businessName = business.getName();
                }
            }
            holderItem.mBusinessNameTV.setText(businessName);

            // Active priorities use the normal text background, and inactive ones are shaded light
            // gray.
            if (mItems.get(pos).getIsActive()) {
                holderItem.mView.setBackgroundResource(R.color.textbackground);
            } else {
                holderItem.mView.setBackgroundResource(R.color.light_gray);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header; for example, 4 priorities give 5 rows, and an empty list
        // still shows the header.
        return mItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }
        return ITEM_TYPE;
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
            // Adds the description text to the default holder string, which helps in logs.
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
         * Set in onBindViewHolder to the bound priority; the click handler reads from mItems
         * instead of this field.
         */
        public Priority mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mIcon = (ImageView) view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = (TextView) view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = (TextView) view.findViewById(R.id.vListItem_Line1);
            // The business name is shown in the layout's vListItem_Price view.
            mBusinessNameTV = (TextView) view.findViewById(R.id.vListItem_Price);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }
}
