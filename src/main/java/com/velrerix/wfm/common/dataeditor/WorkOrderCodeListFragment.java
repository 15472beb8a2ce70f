/*
 * Lists every work order code under a header row and lets the user add, open, change or remove
 * codes. onCreateView reads the codes from WorkOrderCodeLifecycle and gives that same List to
 * WorkOrderCodeListRecyclerViewAdaptor, so the fragment changes mItems and then notifies the
 * adaptor. The add button and row taps open a WorkOrderCodeEditFrag that targets this fragment,
 * and it reports back through the create, edit and delete callbacks. Those callbacks receive
 * adapter positions, where 0 is the header, so each list index is the position minus one.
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
import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.lifecycle.WorkOrderCodeLifecycle;

import java.util.List;

public class WorkOrderCodeListFragment extends Fragment implements WorkOrderCodeListRecyclerViewAdaptor.WorkOrderCodeListFragmentListener,
        WorkOrderCodeEditFrag.WorkOrderCodeEditFragListener
{

    private static final String TAG = "WorkOrderCodeListFragment";

    private RecyclerView mListView;
    private TextView mEmptyTV;

    /**
     * The adaptor reads this same list, so each change needs a matching notify call.
     */
    private List<WorkOrderCode> mItems;
    private WorkOrderCodeListRecyclerViewAdaptor mAdaptor;
    private FloatingActionButton mFAB;
    /**
     * Set in onCreate, which runs before onCreateView uses it.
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

        // Loaded with the host activity as the context, while the adaptor is given mContext.
        mItems = WorkOrderCodeLifecycle.getWorkOrderCodes(getActivity());
        // With a null description, the header shows only the title.
        mAdaptor = new WorkOrderCodeListRecyclerViewAdaptor(mContext, getString(R.string.data_editor_work_order_code), null, mItems, this);

        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);
        // Visibility of the empty text is set here, and again after each create or delete.
        if (!mItems.isEmpty()) mEmptyTV.setVisibility(View.GONE);
        else mEmptyTV.setVisibility(View.VISIBLE);

        mFAB = root.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WorkOrderCodeEditFrag wFrag = new WorkOrderCodeEditFrag();
                wFrag.setWorkOrderCode(null, -1);      //set with null creates new entry
                // This fragment implements WorkOrderCodeEditFragListener, which lets it take the
                // dialog's results.
                wFrag.setTargetFragment(WorkOrderCodeListFragment.this, 0);
                wFrag.show(getFragmentManager(), "WorkOrderCodeEditFrag");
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
    public void onWorkOrderCodeSelect(WorkOrderCode item, int position)
    {
        WorkOrderCodeEditFrag wFrag = new WorkOrderCodeEditFrag();
        // Gives the dialog the adapter position, header counted, matching what the edit and delete
        // callbacks expect.
        wFrag.setWorkOrderCode(item, position);
        wFrag.setTargetFragment(this, 0);
        wFrag.show(getFragmentManager(), "WorkOrderCodeEditFrag");
    }

    @Override
    public void onWorkOrderCodeCreate(WorkOrderCode item)
    {
        //Work order code has been created; may now attempt to save it
        WorkOrderCodeLifecycle.upsert(mContext, item);
        mItems.add(mItems.size(), item);
        // After the add, size is the new row's adapter position. For example, 2 codes become 3, so
        // the new code sits at list index 2, which is row 3.
        mAdaptor.notifyItemInserted(mItems.size());
        // This always hides the empty text, since an add leaves at least one code.
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWorkOrderCodeEdit(WorkOrderCode item, int position)
    {
        //Work order code has been edited; may now attempt to save it
        item.setUpdateCount(item.getUpdateCount() + 1);
        WorkOrderCodeLifecycle.update(mContext, item);
        // Adapter position 1 maps to list index 0, the first code.
        mItems.set(position-1, item);
        mAdaptor.notifyItemChanged(position);
    }


    @Override
    public void onWorkOrderCodeDelete(String delId, int position)
    {
        //Work order code has been deleted; may now attempt to delete it
        WorkOrderCodeLifecycle.delete(mContext, delId);
        // Removes list index position-1 and notifies with the adapter position, keeping the list
        // and the rows aligned.
        mItems.remove(position-1);
        mAdaptor.notifyItemRemoved(position);
        // Shows the empty text once the last code is removed.
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }


}
