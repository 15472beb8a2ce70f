/*
 * Lists all work activity codes under a header row and lets the user add, open, change or remove
 * them. The codes come from WorkActivityCodeLifecycle in onCreateView, and the same List object
 * backs WorkActivityCodeListRecyclerViewAdaptor, so each change to mItems needs a matching notify
 * call. Both the add button and row taps open a WorkActivityCodeEditFrag whose target is this
 * fragment, and the results arrive through the create, edit and delete callbacks. Positions in
 * these callbacks count the header as row 0, so the list index is the position minus one.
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
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;

import java.util.List;

public class WorkActivityCodeListFragment extends Fragment implements WorkActivityCodeListRecyclerViewAdaptor.WorkActivityCodeListFragmentListener,
        WorkActivityCodeEditFrag.WorkActivityCodeEditFragListener
{

    private static final String TAG = "WorkActivityCodeListFragment";

    private RecyclerView mListView;
    private TextView mEmptyTV;

    /**
     * Shared by reference with the adaptor, which reads it at bind time.
     */
    private List<WorkActivityCode> mItems;
    private WorkActivityCodeListRecyclerViewAdaptor mAdaptor;
    private FloatingActionButton mFAB;
    /**
     * Taken in onCreate, before onCreateView builds the adaptor with it.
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

        // Loaded with the host activity as the context, while the adaptor receives mContext.
        mItems = WorkActivityCodeLifecycle.getWorkActivityCodes(getActivity());
        // Passing null as the header description leaves only the title in the header.
        mAdaptor = new WorkActivityCodeListRecyclerViewAdaptor(mContext, getString(R.string.data_editor_work_activity_code), null, mItems, this);

        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);
        // Empty-text visibility is decided here, and again after each create or delete.
        if (!mItems.isEmpty()) mEmptyTV.setVisibility(View.GONE);
        else mEmptyTV.setVisibility(View.VISIBLE);

        mFAB = root.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WorkActivityCodeEditFrag wFrag = new WorkActivityCodeEditFrag();
                wFrag.setWorkActivityCode(null, -1);      //set with null creates new entry
                // This fragment implements WorkActivityCodeEditFragListener, which makes it the
                // receiver for the dialog's results.
                wFrag.setTargetFragment(WorkActivityCodeListFragment.this, 0);
                wFrag.show(getFragmentManager(), "WorkActivityCodeEditFrag");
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
    public void onWorkActivityCodeSelect(WorkActivityCode item, int position)
    {
        WorkActivityCodeEditFrag wFrag = new WorkActivityCodeEditFrag();
        // Passes the adapter position, header included; the edit and delete callbacks take a
        // position in that same form.
        wFrag.setWorkActivityCode(item, position);
        wFrag.setTargetFragment(this, 0);
        wFrag.show(getFragmentManager(), "WorkActivityCodeEditFrag");
    }

    @Override
    public void onWorkActivityCodeCreate(WorkActivityCode item)
    {
        //Work activity code has been created; may now attempt to save it
        WorkActivityCodeLifecycle.upsert(mContext, item);
        mItems.add(mItems.size(), item);
        // The new code goes at list index size-1, which is adapter row size because of the header.
        // For example, 0 items become 1, and row 1 is inserted.
        mAdaptor.notifyItemInserted(mItems.size());
        // Always hides the empty text here, because the list now holds at least one code.
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWorkActivityCodeEdit(WorkActivityCode item, int position)
    {
        //Work activity code has been edited; may now attempt to save it
        item.setUpdateCount(item.getUpdateCount() + 1);
        WorkActivityCodeLifecycle.update(mContext, item);
        // Adapter position 4 maps to list index 3.
        mItems.set(position-1, item);
        mAdaptor.notifyItemChanged(position);
    }


    @Override
    public void onWorkActivityCodeDelete(String delId, int position)
    {
        //Work activity code has been deleted; may now attempt to delete it
        WorkActivityCodeLifecycle.delete(mContext, delId);
        // Removes list index position-1 but notifies the adapter position itself, so the list and
        // the rows stay aligned.
        mItems.remove(position-1);
        mAdaptor.notifyItemRemoved(position);
        // Shows the empty text once the last code has been removed.
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }


}
