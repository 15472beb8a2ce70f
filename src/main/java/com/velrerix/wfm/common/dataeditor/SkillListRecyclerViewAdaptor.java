/*
 * Backs the skill RecyclerView with a header row at position 0 followed by one row per skill, so
 * each item position maps to list index position minus one. It holds the caller's list by
 * reference and reads it on every bind. Its click handler reports the tapped skill and its adapter
 * position to the SkillListFragmentListener.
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
import com.velrerix.wfm.common.entity.Skill;

import java.util.List;

public class SkillListRecyclerViewAdaptor
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SkillListRecyclerViewAdaptor";

    private final String mHeaderTitle;
    private final String mHeaderDesc;
    private final Context mContext;
    /**
     * The caller's own list; the owner changes it and sends the matching notify calls.
     */
    private final List<Skill> mItems;

    private SkillListFragmentListener mCallback;

    /**
     * getItemViewType returns HEADER_TYPE only for position 0 and ITEM_TYPE for every other
     * position.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    public SkillListRecyclerViewAdaptor(Context context, String headerTitle, String headerDesc, List<Skill> items, SkillListFragmentListener listener) {
        mContext = context;
        mHeaderTitle = headerTitle;
        mHeaderDesc = headerDesc;
        mItems = items;
        mCallback = listener;
    }

    /**
     * The click listener is attached once per holder and reads the holder's position when clicked,
     * so it stays correct after rows move. NO_POSITION is skipped; RecyclerView reports it while a
     * row is being removed or its position is pending an update.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_header, parent, false);
            return new ViewHolderHeader(view);
        } else if (viewType == ITEM_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_editor_list_item_small_image, parent, false);
            final ViewHolderItem holderItem = new ViewHolderItem(view);
            holderItem.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holderItem.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Example: tapping adapter position 3 sends list item 2 along with
                        // position 3.
                        mCallback.onSkillSelect(mItems.get(holderItem.getAdapterPosition() - 1), holderItem.getAdapterPosition());
                    }
                }
            });
            return holderItem;
        } else
            throw new RuntimeException("Yikes, unknown viewType: " + viewType);
    }


    /**
     * The header shows the title and description and hides its edit and delete buttons; an item
     * row shows the skill at position minus one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader holderHeader = (ViewHolderHeader) holder;
            holderHeader.mHeadlineTV.setText(mHeaderTitle);
            holderHeader.mDescriptionTV.setText(mHeaderDesc);
            holderHeader.mEditBtn.setVisibility(View.GONE);
            holderHeader.mDeleteBtn.setVisibility(View.GONE);

        } else if (holder instanceof ViewHolderItem) {
            ViewHolderItem item = (ViewHolderItem) holder;
            item.mItem = mItems.get(position - 1);
            item.mIcon.setImageResource(R.drawable.ic_action_rewards_banner_check);
            item.mHeadlineTV.setText(mItems.get(position - 1).getName());
            item.mDescriptionTV.setText(mItems.get(position - 1).getDescription());
            item.mBusinessNameTV.setText(mItems.get(position - 1).getBusinessName());

            // Both branches set a background because holders are reused for other skills; inactive
            // skills show on light gray.
            if (mItems.get(position - 1).getIsActive()) {
                item.mView.setBackgroundResource(R.color.textbackground);
            } else {
                item.mView.setBackgroundResource(R.color.light_gray);
            }
        }
    }

    /**
     * An empty skill list still yields one row, the header.
     */
    @Override
    public int getItemCount() {
        return mItems.size() + 1;
    }    // extra 1 is for the header item

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        } else {
            return ITEM_TYPE;
        }
    }


    /**
     * Holds the views of a single skill row
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final TextView mBusinessNameTV;
        public Skill mItem;

        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            mIcon = view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = view.findViewById(R.id.vListItem_Line1);
            mBusinessNameTV = view.findViewById(R.id.vListItem_Price);
        }

        @Override
        public String toString() {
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
            mHeadlineTV = view.findViewById(R.id.vDataEditorListHeader);
            mDescriptionTV = view.findViewById(R.id.vDataEditorListDescription);
            mEditBtn = view.findViewById(R.id.vDataEditorListEditBtn);
            mDeleteBtn = view.findViewById(R.id.vDataEditorListDeleteBtn);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

    /**
     * Implemented by the list fragment; position is the adapter position, which includes the
     * header offset.
     */
    public interface SkillListFragmentListener {
        void onSkillSelect(Skill item, int position);
    }
}
