/*
 * Lists the promotions loaded through PromotionLifecycle in a RecyclerView. Tapping an item opens
 * PromotionEditFrag for it, and the floating button opens the same dialog for a new promotion.
 * This fragment is the dialog's target, so created, edited and deleted promotions come back here,
 * where mItems, the adaptor and the empty-list label are updated.
 */
package com.velrerix.wfm.common.dataeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.lifecycle.PromotionLifecycle;

import java.util.List;

// Main List Fragment
public class PromotionListFragment extends Fragment implements
        PromotionListRecyclerViewAdaptor.PromotionListFragmentListener, PromotionEditFrag.PromotionEditFragListener
{
    private static final String TAG = "PromotionListFragment";

    private Context                 mContext;
    private RecyclerView            mListView;
    private TextView                mEmptyTV;

    private PromotionListRecyclerViewAdaptor mAdaptor;
    private List<Promotion> mItems;

    private FloatingActionButton mFAB;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.data_editor_list_fragment, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.vListRV);

        mEmptyTV = (TextView) view.findViewById(R.id.vEmptyListTV);

        // Load the promotions and create an adaptor
        mItems = PromotionLifecycle.getPromotions(mContext);

        String title = getString(R.string.data_editor_promotion);
        mAdaptor = new PromotionListRecyclerViewAdaptor(mContext,title, null, mItems, PromotionListFragment.this);

        // Assign layout manager and set the adaptor
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);

        if (!mItems.isEmpty()) {
            mEmptyTV.setVisibility(View.GONE);
        }
        else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }

        mFAB = view.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PromotionEditFrag dialog = new PromotionEditFrag();
                // null will make this a create method
                dialog.setPromotion(null, -1);
                // The target must be this fragment so PromotionEditFrag's onAttach finds the
                // listener.
                dialog.setTargetFragment(PromotionListFragment.this, 0);
                dialog.show(getFragmentManager(), "WorkActionEditFrag");
            }
        });

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPromotionSelect(Promotion p, int pos) {
        PromotionEditFrag dialog = new PromotionEditFrag();
        dialog.setPromotion(p, pos);
        dialog.setTargetFragment(PromotionListFragment.this, 0);
        dialog.show(getFragmentManager(), "PromotionEditFrag");

    }

    @Override
    public void onPromotionCreate(Promotion p) {
        mEmptyTV.setVisibility(View.GONE);
        // With 3 items the new one goes in at index 3, the size becomes 4, and 4 is its adaptor
        // position, which keeps the one-position offset.
        mItems.add(mItems.size(), p);
        mAdaptor.notifyItemInserted(mItems.size());
    }

    @Override
    public void onPromotionEdit(Promotion p, int pos) {
        // replace the entry and refresh it; adaptor positions are offset by one from the list
        mItems.set(pos - 1, p);
        mAdaptor.notifyItemChanged(pos);
    }

    @Override
    public void onPromotionDelete(String dNum, int pos) {
        // remove it from the database
        PromotionLifecycle.delete(mContext, dNum);

        // remove it from this list
        mItems.remove(pos-1);
        mAdaptor.notifyItemRemoved(pos);

        if (mItems.isEmpty()) {
            mEmptyTV.setVisibility(View.VISIBLE);
        }
    }
}
