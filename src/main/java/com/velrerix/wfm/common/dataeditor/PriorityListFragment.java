/*
 * Shows the locally stored priorities in a list, opens PriorityEditFrag for a new or selected
 * priority, and applies its results. Each result is first written through PriorityLifecycle, then
 * applied to mItems, and then the adapter is notified. Adapter positions run one ahead of mItems
 * indices. The empty-list label follows the list size.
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
import com.velrerix.wfm.common.entity.Priority;
import com.velrerix.wfm.common.lifecycle.PriorityLifecycle;

import java.util.List;

public class PriorityListFragment extends Fragment
        implements PriorityListRecyclerViewAdapter.PriorityListFragmentListener,
        PriorityEditFrag.PriorityEditFragListener {

    private static final String TAG = "PriorityListFragment";

    private Context mContext;
    private RecyclerView mListView;
    private TextView mEmptyTV;
    private List<Priority> mItems;
    private PriorityListRecyclerViewAdapter mAdaptor;
    private com.google.android.material.floatingactionbutton.FloatingActionButton mFAB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_editor_list_fragment, container, false);

        mListView = view.findViewById(R.id.vListRV);
        mEmptyTV = view.findViewById(R.id.vEmptyListTV);

        // The adapter receives this same mItems list, so later changes to it appear once the
        // adapter is notified.
        mItems = PriorityLifecycle.getPriorities(mContext);
        mAdaptor = new PriorityListRecyclerViewAdapter(mContext, getString(R.string.data_editor_priority),
                                                       null, mItems, this);

        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);

        if (!mItems.isEmpty()) {
            mEmptyTV.setVisibility(View.GONE);
        } else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }

        mFAB = view.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PriorityEditFrag dialog = new PriorityEditFrag();
                // Passing null makes the editor start a new active priority, and the editor
                // reports back here because this fragment is its target.
                dialog.setPriority(null, -1);
                dialog.setTargetFragment(PriorityListFragment.this, 0);
                dialog.show(getFragmentManager(), "PriorityEditFrag");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrioritySelect(Priority priority, int position) {

        PriorityEditFrag dialog = new PriorityEditFrag();
        dialog.setPriority(priority, position);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "PriorityEditFrag");

    }

    @Override
    public void onPriorityCreate(Priority priority) {
        PriorityLifecycle.upsert(mContext, priority);
        // Appended at the end. With 4 items the new one lands at index 4, which is adapter
        // position 5, the new size.
        mItems.add(mItems.size(), priority);
        mAdaptor.notifyItemInserted(mItems.size());
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPriorityEdit(Priority priority, int position) {
        // The update count is raised by one before the local save.
        priority.setUpdateCount(priority.getUpdateCount() + 1);
        PriorityLifecycle.update(mContext, priority);
        mItems.set(position-1, priority);                   // adapter positions are one ahead of list indices
        mAdaptor.notifyItemChanged(position);
    }

    @Override
    public void onPriorityDelete(String priorityNum, int position) {
        PriorityLifecycle.delete(mContext, priorityNum);
        // Uses the same offset as editing, so removing adapter position 3 removes mItems index 2.
        mItems.remove(position-1);
        mAdaptor.notifyItemRemoved(position);
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
