/*
 * Shows each CategoryItem as a row with an icon chosen by data type, its name, its internal name
 * and its business name, and forwards row taps to the CategoryFragmentListener. The list belongs
 * to CategoryListFrag, which changes it and calls the notify methods; this adapter only reads it.
 */
package com.velrerix.wfm.common.dataeditor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerix.wfm.common.R;

import java.util.List;

public class CategoryListRecyclerViewAdapter extends RecyclerView.Adapter<CategoryListRecyclerViewAdapter.CategoryHolder> {

    /**
     * Same list instance as CategoryListFrag's mItems, so positions here equal indexes there.
     */
    private final List<CategoryItem> mValues;
    private final CategoryListFrag.CategoryFragmentListener mListener;

    public CategoryListRecyclerViewAdapter(List<CategoryItem> items, CategoryListFrag.CategoryFragmentListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_category_item, parent, false);
        final CategoryHolder holder = new CategoryHolder(view);
        // One click listener per holder, set at creation; it reads the holder's current position
        // at tap time, so it stays correct after rows are inserted or removed.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    int position = holder.getAdapterPosition();
                    // NO_POSITION occurs while a row is being removed or has not yet been laid
                    // out; such taps are dropped.
                    if(position != RecyclerView.NO_POSITION) {
                        mListener.onCategoryClick(mValues.get(position), position);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Several types share the list icon, and default gives any type without its own case that
        // same icon.
        switch(holder.mItem.getDataType()){
            case BUSINESS:
                holder.mIcon.setImageResource(R.drawable.ic_action_business_holo_light);
                break;
            case USER:
                holder.mIcon.setImageResource(R.drawable.ic_action_users_holo_light);
                break;
            case SKILL:
                holder.mIcon.setImageResource(R.drawable.ic_action_rewards_banner_check);
                break;
            case PRIORITY:
                holder.mIcon.setImageResource(R.drawable.ic_action_list_holo_light);
                break;
            case REGION:
            case REGION_COMMISSION:
                holder.mIcon.setImageResource(R.drawable.ic_action_frame_2);
                break;
            case COST:
                holder.mIcon.setImageResource(R.drawable.ic_action_coin_stack_1);
                break;
            case PICKLIST:
                holder.mIcon.setImageResource(R.drawable.ic_action_list_holo_light);
                break;
            case WORK_ACTIVITY_CODE:
            case WORK_ACTION:
                holder.mIcon.setImageResource(R.drawable.ic_action_list_holo_light);
                break;
            case PROMOTION:
                holder.mIcon.setImageResource(R.drawable.ic_action_percent_holo_light);
                break;
            default:
                holder.mIcon.setImageResource(R.drawable.ic_action_list_holo_light);
        }
        // Fixed categories have null internal and business names, so their two lower lines come
        // out empty; pick-list rows fill both.
        holder.mHeadlineTV.setText(mValues.get(position).getName());
        holder.mLine1TV.setText(mValues.get(position).getInternalName());
        holder.mLine2TV.setText(mValues.get(position).getBusinessName());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's views so binding does not look them up again; mItem holds the last item
     * bound.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mLine1TV;
        public final TextView mLine2TV;
        public CategoryItem mItem;

        public CategoryHolder(View view) {
            super(view);
            mView = view;
            mIcon = (ImageView) view.findViewById(R.id.vCategoryItem_Photo);
            mHeadlineTV = (TextView) view.findViewById(R.id.vCategoryItem_Headline);
            mLine1TV = (TextView) view.findViewById(R.id.vCategoryItem_Line1);
            mLine2TV = (TextView) view.findViewById(R.id.vCategoryItem_Line2);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mLine1TV.getText() + "'";
        }
    }
}
