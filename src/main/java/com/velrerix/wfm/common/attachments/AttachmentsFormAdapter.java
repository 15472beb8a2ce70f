/*
 * RecyclerView adapter that lists attachments by file name, each with a delete button whose click
 * passes that item to the listener. The list is held by reference and replaced by setItems without
 * any notify call, so the owner must call the notify methods after changing or replacing it. Each
 * holder binds its row and click handler again every time it is reused.
 */
package com.velrerix.wfm.common.attachments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.logging.LogF;

import java.util.List;

public class AttachmentsFormAdapter extends RecyclerView.Adapter<AttachmentsFormAdapter.AttachmentsFormHolder>
{
    private static final String TAG = "CardHomeAdaptor";

    public interface AttachmentsFormAdapterListener
    {
        void onDeleteAttachment(AttachmentData attachData);
    }

    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private List<AttachmentData> mItems;

    private final Context mContext;
    private AttachmentsFormAdapterListener mCallback;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show up in
     * the adapter.
     */
    public AttachmentsFormAdapter(Context context, AttachmentsFormAdapterListener listener, List<AttachmentData> attachData)
    {
        mContext = context;
        mCallback = listener;
        mItems = attachData;
    }

    /**
     * Only swaps the reference; rows on screen change only after the caller notifies the adapter.
     */
    public void setItems(List<AttachmentData> items)
    {
        mItems = items;
    }

    @Override
    public AttachmentsFormHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.attachment_form_item, viewGroup, false);
        return new AttachmentsFormHolder(v);
    }

    @Override
    public void onBindViewHolder(AttachmentsFormHolder holder, int position)
    {
        AttachmentData data = mItems.get(position);
        holder.bind(data);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public class AttachmentsFormHolder extends RecyclerView.ViewHolder
    {
        public final View mView;

        public TextView name;
        public ImageButton deleteBtn;

        public AttachmentsFormHolder(View view)
        {
            super(view);
            mView = view;
            name = (TextView) mView.findViewById(R.id.vAttachmentName);
            deleteBtn = (ImageButton) mView.findViewById(R.id.vAttachmentDeleteBtn);
        }

        /**
         * The click listener is replaced on every bind so a recycled holder deletes the item it
         * now shows. A null item is only logged, and the views keep whatever they showed before.
         */
        public void bind(final AttachmentData data)
        {
            if (data != null)
            {
                // Display name
                name.setText(data.getFileName());
                // Set listeners
                deleteBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The listener receives the item itself, not its position, so it must find
                        // and remove that object in its own list.
                        mCallback.onDeleteAttachment(data);
                    }
                });
            }
            else
            {
                LogF.e(TAG, "Attachment data is null! Cannot bind.");
            }
        }
    }

}
