/*
 * Lists region commissions loaded through RegionLifecycle, shows them with
 * RegionCommissionListRecyclerViewAdaptor, and opens a RegionCommissionEditFrag dialog to add one
 * (floating button) or edit one (row click). The fragment sets itself as the dialog's target and
 * implements the dialog's listener. In each create, edit or delete callback, the change is first
 * persisted through RegionLifecycle, then applied to mItems, which is the same list the adapter
 * holds. The adapter is then notified at the adapter position, which is the list index plus one
 * because of the header row.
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
import com.velrerix.wfm.common.entity.RegionCommission;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;

import java.util.List;

public class RegionCommissionListFragment extends Fragment implements RegionCommissionListRecyclerViewAdaptor.RegionCommissionListFragmentListener, RegionCommissionEditFrag.RegionCommissionEditFragListener {

    private static final String TAG = "RegionCommissionListFragment";

    private Context mContext;
    private TextView mEmptyTV;
    private FloatingActionButton mFAB;

    private RecyclerView mListView;
    private List<RegionCommission> mItems;
    private RegionCommissionListRecyclerViewAdaptor mAdaptor;

    public RegionCommissionListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here and used later when loading the list and persisting each change from
        // the dialog callbacks.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.data_editor_list_fragment, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.vListRV);
        mEmptyTV = (TextView) view.findViewById(R.id.vEmptyListTV);

        // This list instance is shared with the adapter, so the callbacks below change what the
        // adapter shows simply by editing it.
        mItems = RegionLifecycle.getAllRegionCommissions(mContext);
        // The header gets this title and a null description.
        mAdaptor = new RegionCommissionListRecyclerViewAdaptor(mContext,getString(R.string.data_editor_region_commission), null, mItems, this);

        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);

        // The empty label and the list are both present. The label is shown only when there are no
        // commissions.
        if (! mItems.isEmpty()) {
            mEmptyTV.setVisibility(View.GONE);
        }
        else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }

        mFAB = view.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RegionCommissionEditFrag dialog = new RegionCommissionEditFrag();
                // For a new record, the dialog is given no commission and position -1. A row click
                // instead passes the selected commission and its adapter position.
                dialog.setRegionCommission(null,-1);
                dialog.setTargetFragment(RegionCommissionListFragment.this, 0);
                dialog.show(getFragmentManager(),"RegionCommissionEditFrag");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*********************************************
     * INTERFACE: RegionCommissionListFragmentListener
     *********************************************/

    @Override
    public void onRegionCommissionSelect(RegionCommission regionCommission, int position) {
        // position is the adapter position reported by the adapter's click handler, which the
        // dialog hands back in the edit and delete callbacks.
        RegionCommissionEditFrag dialog = new RegionCommissionEditFrag();
        dialog.setRegionCommission(regionCommission,position);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(),"RegionCommissionEditFrag");
    }

    /*********************************************
     * INTERFACE: RegionCommissionEditFragListener
     *********************************************/

    @Override
    public void onRegionCommissionCreate(RegionCommission regionCommission) {
        RegionLifecycle.upsertRegionCommission(mContext, regionCommission);
        // Adding at index size appends to the end.
        mItems.add(mItems.size(), regionCommission);

        // With the header at 0, the new last item sits at adapter position mItems.size(). For
        // example, appending to two items gives three, and the new row is at adapter position 3.
        mAdaptor.notifyItemInserted(mItems.size());
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRegionCommissionEdit(RegionCommission regionCommission, int position) {
        RegionLifecycle.updateRegionCommission(mContext, regionCommission);
        // position is an adapter position, so position 1 replaces list index 0.
        mItems.set(position-1, regionCommission);

        mAdaptor.notifyItemChanged(position);
    }

    @Override
    public void onRegionCommissionDelete(String regionCommissionId, int position) {
        RegionLifecycle.deleteRegionCommission(mContext, regionCommissionId);
        // The list index is removed, but the adapter is notified with the adapter position, so the
        // header offset applies to both calls.
        mItems.remove(position-1);

        mAdaptor.notifyItemRemoved(position);
        // Shows the empty label again once the last commission has been deleted.
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
