/*
 * Lists the stored regions in a RecyclerView under a header row, and shows an empty-list message
 * when there are none. It opens RegionEditFrag from the add button or from a row tap. As the
 * target fragment of those dialogs, it receives their create, edit and delete results and applies
 * each one to the local store through RegionLifecycle and to mItems, the same list object the
 * adaptor renders. Positions coming from the adaptor and the dialog count the header row, so list
 * indexes here are one less.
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
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;

import java.util.List;

public class RegionListFragment extends Fragment implements RegionListRecyclerViewAdaptor.RegionListFragmentListener,
        RegionEditFrag.RegionEditFragListener {

    private static final String TAG = "RegionListFragment";
    private Context mContext;
    private RecyclerView mListView;
    private TextView mEmptyTV;
    private List<Region> mItems;
    private RegionListRecyclerViewAdaptor mAdaptor;
    private FloatingActionButton mFAB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached here; onCreateView and the callbacks pass it to RegionLifecycle
        // and the adaptor.
        mContext = this.getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_editor_list_fragment, container, false);
        mListView = view.findViewById(R.id.vListRV);
        mEmptyTV = view.findViewById(R.id.vEmptyListTV);

        /*
            Get Region entries. Publish to ListView. If none, display canned message instead
         */
        mItems = RegionLifecycle.getRegions(mContext);
        // The header description is null, so the header shows only the title.
        mAdaptor = new RegionListRecyclerViewAdaptor(mContext,
                getString(R.string.data_editor_region),
                null,
                mItems,
                this);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);
        // Visibility of the empty message is decided here, and again after each create or delete.
        if (!mItems.isEmpty()) {
            mEmptyTV.setVisibility(View.GONE);
        } else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }

        // Set FAB listener
        mFAB = view.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegionEditFrag df = new RegionEditFrag();
                // A null region with position -1 opens the dialog in create mode; the target is
                // set so the dialog's results come back to this fragment.
                df.setRegion(null, -1);
                df.setTargetFragment(RegionListFragment.this, 0);
                df.show(RegionListFragment.this.getFragmentManager(), "RegionEditFrag");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
        Callback from list item click. Spawn Region Edit Dialog
     */
    @Override
    public void onRegionSelect(Region item, int position) {
        RegionEditFrag df = new RegionEditFrag();
        df.setRegion(item, position);
        df.setTargetFragment(this, 0);
        df.show(this.getFragmentManager(), "RegionEditFrag");
    }

    /*
        When a tuple has been created (locally), add it to the list and repaint.
     */
    @Override
    public void onRegionCreate(Region s) {
        RegionLifecycle.upsert(mContext, s);
        // The new region is appended, so with 3 regions it lands at list index 3 and adapter
        // position 4, which equals mItems.size() after the add because of the header row.
        mItems.add(mItems.size(), s);
        mAdaptor.notifyItemInserted(mItems.size());
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /*
        When a tuple has been edited (locally), update the list
     */
    @Override
    public void onRegionEdit(Region s, int position) {
        RegionLifecycle.update(mContext, s);
        // position is an adapter position: the first region, at position 1, is list index 0, while
        // the adaptor is notified with the position unchanged.
        mItems.set(position-1, s);
        mAdaptor.notifyItemChanged(position);
    }
    /*
         When a tuple has been deleted (locally), remove it from GUI
     */
    @Override
    public void onRegionDelete(String reecno, int position) {
        RegionLifecycle.delete(mContext, reecno);
        // Same header offset as in onRegionEdit: position 2 removes list index 1, and the empty
        // message reappears when the last region goes.
        mItems.remove(position-1);
        mAdaptor.notifyItemRemoved(position);
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
