/*
 * Adapts a list of costs for a RecyclerView, with one header row on top. Adapter position 0 is the
 * header and position p shows mItems.get(p - 1), so getItemCount, getItemViewType, binding and the
 * click handler all apply that offset. Taps on a cost report the cost and its adapter position,
 * header included, to CostListFragmentListener.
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
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;

import java.util.List;

public class CostListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    private static final String TAG = "CostListRecyclerViewAdaptor";

    private final List<Cost> mItems;
    private CostListFragmentListener mCallback;
    private final String mHeaderTitle;
    /**
     * May be null; CostListFragment passes null.
     */
    private final String mHeaderDesc;
    private final Context mContext;

    /**
     * Receives the tapped cost with its adapter position, which is one more than its list index.
     */
    public interface CostListFragmentListener {
        void onCostSelect(Cost item, int position);
    }


    public class ViewHolderHeader  extends  RecyclerView.ViewHolder {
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
        public Cost mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mIcon =  view.findViewById(R.id.vListItem_Image);
            mHeadlineTV =  view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV =  view.findViewById(R.id.vListItem_Line1);
            mBusinessNameTV =  view.findViewById(R.id.vListItem_Price);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }




    public CostListRecyclerViewAdaptor(Context context , String headerTitle, String headerDescription, List<Cost> items, CostListFragmentListener listener) {
        mContext = context;
        mHeaderTitle = headerTitle;
        mHeaderDesc = headerDescription;
        mItems = items;
        mCallback = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type throws, but getItemViewType only returns these two.
        if(viewType == HEADER_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_header, parent, false);
            return new ViewHolderHeader(view);
        } else if(viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_item_small_image, parent, false);
            final ViewHolderItem holder = new ViewHolderItem(view);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if(position != RecyclerView.NO_POSITION) {
                        // Subtracts one for the header, so a tap at position 1 selects the first
                        // cost.
                        mCallback.onCostSelect(mItems.get(position-1), position);
                    }
                }
            });
            return holder;
        } else {
            throw new RuntimeException("Yikes, unknown viewType: "+viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ViewHolderHeader) {
            final ViewHolderHeader headerHolder = (ViewHolderHeader) holder;
            headerHolder.mHeadlineTV.setText(mHeaderTitle);
            headerHolder.mDescriptionTV.setText(mHeaderDesc);
            // The header layout has edit and delete buttons, which are hidden for the cost list.
            headerHolder.mEditBtn.setVisibility(View.GONE);
            headerHolder.mDeleteBtn.setVisibility(View.GONE);
        } else if(holder instanceof ViewHolderItem) {
            final ViewHolderItem itemHolder = (ViewHolderItem) holder;
            itemHolder.mItem = mItems.get(position - 1);
            itemHolder.mIcon.setImageResource(R.drawable.ic_action_coin_stack_1);
            itemHolder.mHeadlineTV.setText(mItems.get(position - 1).getName());
            itemHolder.mDescriptionTV.setText(mItems.get(position - 1).getDescription());

            // A cost with a business number shows the name of the stored business with that
            // number. Otherwise the text is cleared, so a recycled row does not keep another
            // cost's business name.
            if(mItems.get(position-1).getBusinessNum() != null) {
                Business business = BusinessLifecycle.getBusinessByNumber(mContext, mItems.get(position - 1).getBusinessNum());
                itemHolder.mBusinessNameTV.setText(business.getName());
            } else {
                itemHolder.mBusinessNameTV.setText(null);
            }

            // Both branches set the background, so a recycled row never keeps another cost's
            // colour: active costs use the text background and inactive ones light gray.
            if(mItems.get(position-1).getIsActive()) {
                itemHolder.mView.setBackgroundResource(R.color.textbackground);
            } else {
                itemHolder.mView.setBackgroundResource(R.color.light_gray);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields 1, so the header always shows; 2 costs give 3 rows.
        return mItems.size() + 1; // Add an offset for the header
    }

    @Override
    public int getItemViewType(int position) {
        // Header is the only one that is a different view type
        if(position == 0)
            return HEADER_TYPE;
        return ITEM_TYPE;
    }
}
