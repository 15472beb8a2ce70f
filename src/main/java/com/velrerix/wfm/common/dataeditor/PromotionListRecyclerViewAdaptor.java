/*
 * Adapts a list of Promotion objects to a RecyclerView with one header row at adapter position 0
 * followed by one row per promotion, so adapter position p always maps to list index p - 1.
 * getItemViewType picks the row kind, onCreateViewHolder inflates the matching layout and gives
 * each promotion row a click handler that reports the promotion and its adapter position to the
 * listener, and onBindViewHolder fills the header or a promotion row. The list is kept as the
 * reference passed in, so whoever changes it must also notify this adapter.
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
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PromotionTypeEnum;

import java.util.List;

public class PromotionListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PromotionListRecyclerViewAdaptor";

    /**
     * The two row kinds. getItemViewType returns only these, and onCreateViewHolder throws for any
     * other value.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    /**
     * Receives row clicks. The click handler calls it without a null check, so it must be non-null
     * before any promotion row is clicked.
     */
    private PromotionListFragmentListener mCallback = null;
    private final Context mContext;
    private final String mHeaderTitle;
    private final String mHeaderDesc;
    private final List<Promotion> mItems;

    public PromotionListRecyclerViewAdaptor(Context context, final String headerTitle, final String headerDescription, List<Promotion> items, PromotionListFragmentListener callback) {
        mContext = context;
        mHeaderTitle = headerTitle;
        mHeaderDesc = headerDescription;
        mItems = items;
        mCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == HEADER_TYPE) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_header,parent,false);
            holder = new ViewHolderHeader(mView);
        }
        else if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_item_image, parent, false);
            final ViewHolderItem holderItem = new ViewHolderItem(view);
            // The handler is attached once, when the holder is created, so the row's position is
            // read at click time rather than captured here.
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition gives the row's current position after any inserts or
                    // removals, or NO_POSITION while the holder is detached or its position is
                    // pending, in which case the click is ignored.
                    int position = holderItem.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Subtracting 1 skips the header. Clicking adapter position 3 passes
                        // mItems.get(2) together with 3, so the listener receives the adapter
                        // position, not the list index.
                        mCallback.onPromotionSelect(mItems.get(position-1), position);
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

        // The header layout includes edit and delete buttons, which this list always hides.
        if (holder instanceof ViewHolderHeader) {
            ((ViewHolderHeader)holder).mHeadlineTV.setText(mHeaderTitle);
            ((ViewHolderHeader)holder).mDescriptionTV.setText(mHeaderDesc);
            ((ViewHolderHeader)holder).mEditBtn.setVisibility(View.GONE);
            ((ViewHolderHeader)holder).mDeleteBtn.setVisibility(View.GONE);
        }
        else if (holder instanceof ViewHolderItem) {

            // The header shifts every promotion down by one. Adapter position 1 binds
            // mItems.get(0).
            int i = position - 1;

            ((ViewHolderItem) holder).mItem = mItems.get(i);
            ((ViewHolderItem) holder).mIcon.setBackgroundResource(R.color.textbackground);
            // Only DISCOUNT gets the percent icon. Every other promotion type, including a null
            // type, gets the sale-sign icon.
            if (mItems.get(i).getPromotionType() == PromotionTypeEnum.DISCOUNT)
                ((ViewHolderItem) holder).mIcon.setImageResource(R.drawable.ic_action_percent_holo_light);
            else
                ((ViewHolderItem) holder).mIcon.setImageResource(R.drawable.ic_action_real_estate_sign_sale_1_holo_light);

            ((ViewHolderItem) holder).mHeadlineTV.setText(mItems.get(i).getName());
            ((ViewHolderItem) holder).mDescriptionTV.setText(mItems.get(i).getDescription());
            ((ViewHolderItem) holder).mBusinessNameTV.setText(mItems.get(i).getBusinessName());
            // Both branches set the background, so a recycled row never keeps the colour of the
            // promotion it showed before. Active rows use textbackground and inactive rows use
            // light_gray.
            if (mItems.get(i).getIsActive())
                ((ViewHolderItem) holder).mView.setBackgroundResource(R.color.textbackground);
            else
                ((ViewHolderItem) holder).mView.setBackgroundResource(R.color.light_gray);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still gives a count of 1 and the header is
        // shown.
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
     * Implemented by the hosting screen to react when a promotion row is tapped.
     */
    public interface PromotionListFragmentListener {
        void onPromotionSelect(Promotion promotion, int position);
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
         * Reassigned on every bind, so it always refers to the promotion the row currently shows.
         */
        public Promotion mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mIcon = (ImageView) view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = (TextView) view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = (TextView) view.findViewById(R.id.vListItem_Line1);
            // Shows the business name, in the view whose id is vListItem_Price.
            mBusinessNameTV = (TextView) view.findViewById(R.id.vListItem_Price);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }
}
