/*
 * Shows the stored costs under a header and opens CostEditFrag to create or edit one, then applies
 * the dialog's result to the list on screen. The list is loaded from CostLifecycle each time the
 * view is created and shared with CostListRecyclerViewAdaptor, whose positions are one higher than
 * list indexes because of the header. Positions passed to and from the dialog are adapter
 * positions, so the edit and delete callbacks subtract one.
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
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;

import java.util.List;

public class CostListFragment extends Fragment implements CostListRecyclerViewAdaptor.CostListFragmentListener, CostEditFrag.CostEditFragListener {


    private static final String TAG = "CostListFragment";
    private List<Cost> mItems;
    private CostListRecyclerViewAdaptor mAdaptor;
    private RecyclerView mListView;
    private TextView mEmptyTV;
    private FloatingActionButton mFAB;

    private Context mContext;


    public CostListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_editor_list_fragment, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.vListRV);
        mEmptyTV = (TextView) view.findViewById(R.id.vEmptyListTV);
        // Loaded fresh for each new view. The adapter keeps this same list, so the callbacks below
        // change what it shows.
        mItems = CostLifecycle.getCosts(mContext);
        // A null header description leaves the header's second line empty.
        mAdaptor = new CostListRecyclerViewAdaptor(getActivity(), getString(R.string.data_editor_cost),null, mItems, this);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);
        // The empty message appears when there are no costs, while the header row still shows.
        if(!mItems.isEmpty())
            mEmptyTV.setVisibility(View.GONE);
        else
            mEmptyTV.setVisibility(View.VISIBLE);

        mFAB = (FloatingActionButton) view.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CostEditFrag dialog = new CostEditFrag();
                // A null cost with position -1 opens the dialog for a new cost, which comes back
                // through onCostCreate.
                dialog.setCost(null, -1);
                dialog.setTargetFragment(CostListFragment.this, 0);
                dialog.show(CostListFragment.this.getFragmentManager(), "CostEditFrag");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCostSelect(Cost item, int position) {
        CostEditFrag dialog = new CostEditFrag();
        dialog.setCost(item, position);
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getFragmentManager(), "CostEditFrag");
    }

    @Override
    public void onCostCreate(Cost cost) {
        // Appends at the end. Because of the header, the new cost's adapter position equals the
        // new size: with 3 costs it goes to index 3 and adapter position 4.
        mItems.add(mItems.size(),cost);
        mAdaptor.notifyItemInserted(mItems.size());
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCostEdit(Cost cost, int position) {
        mItems.set(position - 1, cost);
        // Offset by 1: adapter position 0 is the header
        mAdaptor.notifyItemChanged(position);
    }

    @Override
    public void onCostDelete(String internalName, int position) {
        // Deletes the stored cost first, then its row; position is the adapter position that
        // onCostSelect passed to the dialog.
        CostLifecycle.delete(mContext, internalName);
        mItems.remove(position - 1);
        // Offset by 1: adapter position 0 is the header
        mAdaptor.notifyItemRemoved(position);
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
