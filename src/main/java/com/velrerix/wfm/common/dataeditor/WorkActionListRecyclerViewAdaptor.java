/*
 * Feeds a RecyclerView with one header row followed by one row per work action. Adapter position 0
 * is always the header, and position p shows list item p-1. As a result, getItemCount is the list
 * size plus one, and the header still appears when the list is empty. The list is the caller's own
 * object and is read at bind time, so the owner must send notify calls after changing it. A row
 * tap reads that row's current position and reports both the item and the adapter position through
 * WorkActionListFragmentListener.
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
import com.velrerix.wfm.common.entity.WorkAction;

import java.util.List;

public class WorkActionListRecyclerViewAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String TAG = "WorkActionListRecyclerViewAdaptor";

    /**
     * getItemViewType returns only these two values, chosen purely by position.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    /**
     * Receives row taps; set once, from the constructor.
     */
    private WorkActionListFragmentListener mCallback;

    private final String mHeaderTitle;
    private final String mHeaderDesc;
    /**
     * This is not a copy but the same list the fragment edits, so changes show up after the
     * fragment's notify calls.
     */
    private final List<WorkAction> mItems;
    private final Context mContext;


    public interface WorkActionListFragmentListener
    {
        void onWorkActionSelect(WorkAction item, int position);
    }

    /**
     * headerDesc may be null; the list fragments pass null for it.
     */
    public WorkActionListRecyclerViewAdaptor(Context context, String headerTitle, String headerDesc, List<WorkAction> items, WorkActionListFragmentListener listener)
    {
        mContext = context;
        mHeaderTitle = headerTitle;
        mHeaderDesc = headerDesc;
        mItems = items;
        mCallback = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh;
        if (viewType == HEADER_TYPE)
        {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_header, parent, false);
            vh = new ViewHolderHeader(v);

        }
       else if (viewType == ITEM_TYPE)
        {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_editor_list_item_small_image, parent, false);
            vh = new ViewHolderItem(v);

            ((ViewHolderItem)vh).mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read at tap time rather than captured at bind, so it stays
                    // correct after rows are inserted or removed above.
                    int pos = ((ViewHolderItem)vh).getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)    //Make sure position is still valid
                    {
                        // pos is never 0 here because only item rows get this listener. A tap on
                        // pos 3 hands over list item 2 together with adapter position 3.
                        mCallback.onWorkActionSelect(mItems.get(pos-1), pos);
                    }
                }
            });
        }
        else throw new RuntimeException("Yikes, unknown viewType: " + viewType);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        //NOTE: (position - 1) accounts for the fact that position 0 is the header item
        if (holder instanceof ViewHolderHeader)
        {
            ViewHolderHeader vh = (ViewHolderHeader)holder;
            vh.mHeadlineTV.setText(mHeaderTitle);
            vh.mDescriptionTV.setText(mHeaderDesc);

            vh.mEditBtn.setVisibility(View.GONE);   //Don't want edit/delete buttons on this fragment
            vh.mDeleteBtn.setVisibility(View.GONE);
        }
        else if (holder instanceof ViewHolderItem)
        {
            ViewHolderItem vh = (ViewHolderItem)holder;
            // Position 1 binds list index 0, the first work action.
            vh.mItem = mItems.get(position-1);
            vh.mIcon.setImageResource(R.drawable.ic_action_document_holo_light);
            vh.mHeadlineTV.setText(mItems.get(position-1).getName());
            vh.mDescriptionTV.setText(mItems.get(position-1).getDescription());

            // Inactive items are loaded too, so their rows get a gray background to set them apart
            // from active ones.
            if ((mItems.get(position-1).getIsActive()))
            {
                vh.mView.setBackgroundResource(R.color.textbackground);
            }
            else
            {
                vh.mView.setBackgroundResource(R.color.light_gray);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra row for the header: 5 items give 6 rows, and an empty list still gives 1.
        return mItems.size()+1;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position == 0 ? HEADER_TYPE : ITEM_TYPE;
    }


    /**
     * Holds the header's views; the edit and delete buttons exist in the layout but are hidden on
     * every bind.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public final ImageView mEditBtn;
        public final ImageView mDeleteBtn;

        public ViewHolderHeader(View view)
        {
            super(view);
            mView = view;
            mHeadlineTV = view.findViewById(R.id.vDataEditorListHeader);
            mDescriptionTV = view.findViewById(R.id.vDataEditorListDescription);
            mEditBtn = view.findViewById(R.id.vDataEditorListEditBtn);
            mDeleteBtn = view.findViewById(R.id.vDataEditorListDeleteBtn);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }


    /**
     * Holds one item row's views plus the work action last bound to it.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final ImageView mIcon;
        public final TextView mHeadlineTV;
        public final TextView mDescriptionTV;
        public WorkAction mItem;

        public ViewHolderItem(View view)
        {
            super(view);
            mView = view;
            mIcon = view.findViewById(R.id.vListItem_Image);
            mHeadlineTV = view.findViewById(R.id.vListItem_Headline);
            mDescriptionTV = view.findViewById(R.id.vListItem_Line1);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + mDescriptionTV.getText() + "'";
        }
    }

}
