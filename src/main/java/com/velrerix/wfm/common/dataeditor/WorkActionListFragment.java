/*
 * Shows every work action in a scrolling list under a header row and lets the user add, open,
 * change or remove entries. onCreateView loads the list from WorkActionLifecycle and hands that
 * same List object to WorkActionListRecyclerViewAdaptor, so the adaptor draws whatever this
 * fragment puts in mItems once it is notified. Tapping a row or the add button opens a
 * WorkActionEditFrag whose target is this fragment, and the results come back through the create,
 * edit and delete callbacks. Positions in these callbacks are adapter positions, one above the
 * list index, because row 0 is the header.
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
import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.lifecycle.WorkActionLifecycle;

import java.util.List;

public class WorkActionListFragment extends Fragment implements WorkActionListRecyclerViewAdaptor.WorkActionListFragmentListener,
                                                                WorkActionEditFrag.WorkActionEditFragListener
{

    private static final String TAG = "WorkActionListFragment";

    private RecyclerView mListView;
    private TextView mEmptyTV;

    /**
     * Shared by reference with the adaptor, so every change here needs a matching notify call.
     */
    private List<WorkAction> mItems;
    private WorkActionListRecyclerViewAdaptor mAdaptor;
    private FloatingActionButton mFAB;
    /**
     * Set in onCreate, which runs before onCreateView, so it is ready when the list and adaptor
     * are built.
     */
    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.data_editor_list_fragment, container, false);

        mListView = root.findViewById(R.id.vListRV);
        mEmptyTV = root.findViewById(R.id.vEmptyListTV);

        mItems = WorkActionLifecycle.getWorkActions(mContext, true);      //true = including disabled
        // The header description is null, so the header carries only the title.
        mAdaptor = new WorkActionListRecyclerViewAdaptor(mContext, getString(R.string.data_editor_work_action), null, mItems, this);

        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);
        // Visibility of the empty text is decided here, and again after each create or delete.
        if (!mItems.isEmpty()) mEmptyTV.setVisibility(View.GONE);
        else mEmptyTV.setVisibility(View.VISIBLE);

        mFAB = root.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WorkActionEditFrag wFrag = new WorkActionEditFrag();
                wFrag.setWorkAction(null, -1);      //set with null creates new entry
                // This fragment implements WorkActionEditFragListener, so it can receive the
                // dialog's results.
                wFrag.setTargetFragment(WorkActionListFragment.this, 0);
                wFrag.show(getFragmentManager(), "WorkActionEditFrag");
            }
        });

        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onWorkActionSelect(WorkAction item, int position)
    {
        WorkActionEditFrag wFrag = new WorkActionEditFrag();
        // The position is the adapter position from the row click, with the header counted.
        // onWorkActionEdit and onWorkActionDelete use the same convention and subtract 1 to reach
        // the list index.
        wFrag.setWorkAction(item, position);
        wFrag.setTargetFragment(this, 0);
        wFrag.show(getFragmentManager(), "WorkActionEditFrag");
    }

    @Override
    public void onWorkActionCreate(WorkAction item)
    {
        //Work action has been created; may now attempt to save it
        WorkActionLifecycle.upsert(mContext, item);
        mItems.add(mItems.size(), item);
        // After the add, size equals the new row's adapter position. With 3 items the new one
        // lands at list index 3, which is row 4 once the header is counted, and size is now 4.
        mAdaptor.notifyItemInserted(mItems.size());
        // The list can't be empty right after an add, so this always hides the empty text.
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWorkActionEdit(WorkAction item, int position)
    {
        //Work action has been edited; may now attempt to save it
        item.setUpdateCount(item.getUpdateCount() + 1);
        WorkActionLifecycle.update(mContext, item);
        // Adapter position 2 maps to list index 1, because row 0 is the header.
        mItems.set(position-1, item);
        mAdaptor.notifyItemChanged(position);
    }


    @Override
    public void onWorkActionDelete(String delId, int position)
    {
        //Work action has been deleted; may now attempt to delete it
        WorkActionLifecycle.delete(mContext, delId);
        // Same header offset as editing: removing adapter row 1 removes list index 0.
        mItems.remove(position-1);
        mAdaptor.notifyItemRemoved(position);
        // Shows the empty text again once the last item is gone.
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }


}
