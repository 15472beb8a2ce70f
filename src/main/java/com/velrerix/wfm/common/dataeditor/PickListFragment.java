package com.velrerix.wfm.common.dataeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.velrerix.wfm.common.comms.NetworkUtil;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.List;

/**
 * A fragment representing a list of PickItems
 * Activities that contain this fragment must implement the
 * {@link PickListFragmentListener} interface
 */
public class PickListFragment extends Fragment implements PickItemRecyclerViewAdaptor.PickListFragmentListener,
        PickListEditFrag.PickListEditFragListener,
        PickItemEditFrag.PickItemEditFragListener,
        OpsProgressDialog.OpsProgressionListener
{

    // Constants
    private static final String TAG = "PickListFragment";
    /**
     * This is the key for the internal name in the arguments bundle. newInstance writes it and
     * onCreate reads it.
     */
    private static final String NAME_PARAM = "InternalName";
    /**
     * Request codes tell the progress callbacks which operation finished, so they must differ from
     * each other.
     */
    private static final int REFRESH_PICKLIST_REQ = 1;
    private static final int DELETE_PICKLIST_REQ = 2;

    // UI Components
    private TextView mEmptyTV;
    private RecyclerView mListView;
    private FloatingActionButton mFAB;

    // Local copies
    private String mInternalName;
    private String mBusinessName;

    private List<PickItem> mItems;
    private Context mContext;
    private PickItemRecyclerViewAdaptor mAdaptor;
    private PickListFragmentListener mListener;

    // Mandatory Constructor
    public PickListFragment() {}

    /**
     * Factory Method
     * @param internalName  - internal name of the pick list
     * @return A new instance of fragment PickListFragment.
     */
    public static PickListFragment newInstance(String internalName) {
        PickListFragment fragment = new PickListFragment();
        Bundle args = new Bundle();
        args.putString(NAME_PARAM, internalName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PickListFragmentListener) {
            mListener = (PickListFragmentListener) context;
        } else {
            // The host activity must implement the listener. Changes and deletes are reported to
            // it, so attaching anywhere else fails at once.
            throw new RuntimeException(context.toString() + " must implement PickListFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cached here because onCreateView and the callbacks all read it.
        mContext = getContext();
        if (getArguments() != null) {
            mInternalName = getArguments().getString(NAME_PARAM);
        } else {
            // If the arguments are missing, mInternalName stays null and later lookups receive
            // null.
            LogF.e(TAG, "Missing parameter " + NAME_PARAM + "!");
        }
    }

    private void loadList()
    {
        PickList pickList = PickListLifecycle.getPickList(mContext, mInternalName);
        mItems = PickListLifecycle.getPickListItems(mContext, mInternalName);

        // The pick list itself is passed along as the header row shown above the items.
        mAdaptor = new PickItemRecyclerViewAdaptor(getActivity(), pickList, mItems, this);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);

        // If there are no rows, display a message
        if (!mItems.isEmpty()) {
            mEmptyTV.setVisibility(View.GONE);
        } else {
            mEmptyTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.data_editor_user_list_fragment, container, false);
        mListView = view.findViewById(R.id.vUserListRV);
        mEmptyTV = view.findViewById(R.id.vEmptyListTV);

        // Save the business name
        mBusinessName = PickListLifecycle.getPickList(mContext, mInternalName).getBusinessName();

        // Refresh the list from the server when a connection is available
        if (NetworkUtil.hasNetworkConnection(mContext)) {
            // When a connection exists, loadList runs from OpsProgressionOK or OpsProgressionError
            // once the refresh ends. Until then mItems and mAdaptor stay null, and the item callbacks below
            // depend on both.
            int request = RequestManager.getPickItems(mContext, mInternalName);
            OpsProgressDialog dialog = new OpsProgressDialog(mContext, this, REFRESH_PICKLIST_REQ);
            dialog.setProgressStyle(0);     // spinner
            dialog.setTitle(R.string.dialog_please_wait);
            dialog.setMessage(R.string.dialog_refreshing_contents);
            dialog.start(request);
        } else {
            // Only load if we don't have a connection
            loadList();
        }

        // The 'Add' button
        mFAB = view.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickItemEditFrag pickItemEditFrag = new PickItemEditFrag();
                // A null item with position -1 opens the editor for an item that has no adapter
                // row yet.
                pickItemEditFrag.setPickItem(mInternalName, null, -1);
                pickItemEditFrag.setBusinessName(mBusinessName);
                // The target fragment lets the edit dialog deliver its results to this fragment's
                // listener methods.
                pickItemEditFrag.setTargetFragment(PickListFragment.this, 0);
                pickItemEditFrag.show(PickListFragment.this.getFragmentManager(), "PickItemEditFrag");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Called from the RecyclerView when we clicked a pick item
     *
     * @param pickItem      The selected pick item
     * @param updatePosition  Where the item should be if updated. The header takes position 0.
     */
    @Override
    public void onPickItemSelect(PickItem pickItem, int updatePosition)
    {
        // Show it in a dialog
        PickItemEditFrag pickItemEditFrag = new PickItemEditFrag();
        pickItemEditFrag.setPickItem(mInternalName, pickItem, updatePosition);
        pickItemEditFrag.setBusinessName(mBusinessName);
        pickItemEditFrag.setTargetFragment(this, 0);
        pickItemEditFrag.show(this.getFragmentManager(), "PickItemEditFrag");
    }

    @Override
    public void onPickListCreate(PickList not_used) {
        // Creation is not supported
    }

    @Override
    public void onPickListSave(PickList updatedPickList, int updatePosition)
    {
        // Save it local
        PickListLifecycle.updatePickList(mContext, updatedPickList);

        // Refresh the adaptor
        mAdaptor.setHeader(updatedPickList);
        // setHeader must come before the notify call, so the header row rebinds with the updated
        // pick list.
        mAdaptor.notifyItemChanged(updatePosition);

        // Pass this back up to the parent activity to refresh the view
        mListener.onPickListChange(updatedPickList.getInternalName());
    }

    @Override
    public void onPickListEdit(PickList pickListToEdit, int updatePosition)
    {
        // Show the edit fragment
        PickListEditFrag pickListEditFrag = new PickListEditFrag();
        pickListEditFrag.setPickList(pickListToEdit);
        pickListEditFrag.setTargetFragment(this, 0);
        pickListEditFrag.show(getFragmentManager(), "PickListEditFrag");
    }

    @Override
    public void onPickListDelete(PickList originalPickList, int updatePosition) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getString(R.string.dialog_delete_picklist, originalPickList.getName())).setTitle(R.string.dialog_confirm_title);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete request is sent only after the user confirms. Local data is not
                // changed here.
                int request = RequestManager.deletePickList(getActivity(), originalPickList.getInternalName());
                new OpsProgressDialog(getActivity(), PickListFragment.this, DELETE_PICKLIST_REQ)
                    .start(request);
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPickItemCreate(PickItem newPickItem)
    {
        // Add it local
        PickListLifecycle.insertPickItem(mContext, mInternalName, newPickItem);

        // Refresh the adaptor
        mItems.add(mItems.size(), newPickItem);
        // The adapter puts the header at position 0, so the new item's adapter position equals the
        // list size after the add. With 3 items, the new item is list index 3 and adapter position
        // 4.
        mAdaptor.notifyItemInserted(mItems.size());

        // Now hide the message
        mEmptyTV.setVisibility(View.GONE);
    }

    @Override
    public void onPickItemEdit(PickItem updatedPickItem, int updatePosition)
    {
        // Save it local
        PickListLifecycle.updatePickItem(mContext, mInternalName, updatedPickItem);

        // Refresh the adaptor
        mItems.set(updatePosition - 1, updatedPickItem);
        mAdaptor.notifyItemChanged(updatePosition);
    }

    @Override
    public void onPickItemDelete(String deletedRefName, int updatePosition)
    {
        // Delete it local
        PickListLifecycle.deletePickItem(mContext, mInternalName, deletedRefName);

        // Refresh the adaptor
        mItems.remove(updatePosition - 1);      // both arrays are zero based, where the adaptor includes the header
        // The item is removed from mItems before this notify call, so the adapter's item count
        // already matches when it is told about the removal.
        mAdaptor.notifyItemRemoved(updatePosition);

        // If its now empty, display a message
        if (mItems.isEmpty()) {
            mEmptyTV.setVisibility(View.VISIBLE);
        }
    }

    /** Called from the OpsProgressDialog if the request ended successfully
     */
    @Override
    public void OpsProgressionOK(int intentRequestId, String objName, String operationName)
    {
        if (intentRequestId == REFRESH_PICKLIST_REQ) {
            // OK, now load the list
            loadList();
        } else if (intentRequestId == DELETE_PICKLIST_REQ) {
            // The local pick list is removed only after the server delete succeeds. objName is the
            // internal name that was passed to the delete request.
            PickListLifecycle.deletePickList(mContext, objName);
            // Let the parent activity know to refresh itself
            mListener.onPickListDelete(objName);
        }
    }

    @Override
    public void OpsProgressionError(int intentRequestId, int errorCode, String objName, OpsProgressDialog.OpsErrorResultEnum errorResult) {
        if (intentRequestId == REFRESH_PICKLIST_REQ) {
            // The refresh failed, so show the local copy
            loadList();
        } else if (intentRequestId == DELETE_PICKLIST_REQ) {
            // On failure, the error is only logged. The local pick list stays, and the parent
            // activity is not told.
            LogF.e(TAG, "Failed to delete pick list");
        }
    }

    public interface PickListFragmentListener {
        void onPickListChange(String internalName);
        void onPickListDelete(String internalName);
    }
}
