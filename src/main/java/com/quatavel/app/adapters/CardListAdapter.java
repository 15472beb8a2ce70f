/*
 * Binds a list of card-number suffixes to swipeable rows, showing each as a masked number and
 * passing row taps and delete taps to an OnItemClickListner. mCardDataList and mCardIdList are
 * read side by side by position, so they must hold the same number of entries, while getItemCount
 * counts only mCardDataList. mPosition picks the one row whose imgCorrect image is not cleared
 * during binding.
 */
package com.quatavel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.quatavel.app.interfaces.OnItemClickListner;
import com.velrerix.medico.app.R;

import java.util.ArrayList;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.MyViewHolder> {

    private ArrayList<String> mCardDataList;
    private Context mContext;
    private OnItemClickListner mOnItemClickListner;
    Boolean set_default;
    /**
     * Index of the row whose check image is kept; a value outside the list (for example -1) clears
     * it on every row.
     */
    int mPosition;
    /**
     * Card ids matched to mCardDataList by index; if this list is shorter, onBindViewHolder throws
     * IndexOutOfBoundsException.
     */
    ArrayList<String> mCardIdList;

    public CardListAdapter(ArrayList<String> mCardDataList, Context mContext,
                           OnItemClickListner onItemClickListner, int position, Boolean set_default, ArrayList<String> mCardIdList) {
        this.mCardDataList = mCardDataList;
        this.mContext = mContext;
        this.mOnItemClickListner = onItemClickListner;
        this.set_default = set_default;
        this.mCardIdList = mCardIdList;
        this.mPosition = position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_card_list_item, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {

        String cardData = mCardDataList.get(i);
        String cardId = mCardIdList.get(i);
        // Only the stored suffix is shown after three masked groups, so "4242" becomes "**** ****
        // **** 4242".
        String cardWithFormate = "**** **** **** " + cardData;
        myViewHolder.txtCard.setText(cardWithFormate);

        // Every row except mPosition has its check image cleared; the selected row keeps whatever
        // image the layout supplies.
        if(mPosition != i) {
            myViewHolder.imgCorrect.setImageDrawable(null);

        }

        myViewHolder.llCardList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener receives the masked display text, not the raw suffix, together with
                // the matching card id.
                mOnItemClickListner.onClick(cardWithFormate, cardId);

            }
        });

        // Delete reports the position captured at bind time, and the listener decides which entry
        // to remove.
        myViewHolder.llDelete.setOnClickListener(v -> mOnItemClickListner.onDeleteClick(i));

    }

    @Override
    public int getItemCount() {
        return mCardDataList.size();
    }

    /**
     * Looks up the row's views once per holder, so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtCard;
        ImageView imgCorrect;
        LinearLayout llCardList, llDelete;
        SwipeLayout swipeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtCard = (TextView) itemView.findViewById(R.id.txtCard);
            llCardList = itemView.findViewById(R.id.llCardList);
            llDelete = itemView.findViewById(R.id.ll_delete);
            imgCorrect = itemView.findViewById(R.id.imgCorrect);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

        }
    }

}
