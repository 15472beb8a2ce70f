/*
 * Shows every business from BusinessLifecycle in a RecyclerView with a header row, and opens a
 * BusinessEditFrag dialog to add, edit or delete one. The list is loaded once in onCreateView, and
 * that same List instance is handed to BusinessListRecyclerViewAdaptor. Each callback first
 * changes the database through BusinessLifecycle, then changes that shared list and notifies the
 * adaptor. Positions passed around are adapter positions, where 0 is the header, so a list index
 * is the position minus 1.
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
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;

import java.util.List;

public class BusinessListFragment extends Fragment implements BusinessListRecyclerViewAdaptor.BusinessListFragmentListener,
                                                              BusinessEditFrag.BusinessEditFragListener {
    private static final String TAG = "BusinessListFragment";
    private RecyclerView mListView;
    private TextView mEmptyTV;
    private BusinessListRecyclerViewAdaptor mAdaptor;
    private List<Business> mItems;
    private FloatingActionButton mFAB;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached because onCreateView and every callback below pass it to BusinessLifecycle.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.data_editor_business_list_fragment, container, false);

        // find the ListView and its controls
        mListView = (RecyclerView)rootView.findViewById(R.id.vBusinessListRV);
        // The empty-list text is decided here, and again after each create or delete.
        mEmptyTV = (TextView)rootView.findViewById(R.id.vEmptyListTV);

        // get business entities
        mItems = BusinessLifecycle.getBusinesses(mContext, true, true);

        // setup the custom adaptor
        mAdaptor = new BusinessListRecyclerViewAdaptor(getActivity(), getString(R.string.data_editor_business), null, mItems, this);

        // show the entities
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adaptor reads mItems directly, so later add, set and remove calls on it appear once
        // the matching notify call is made.
        mListView.setAdapter(mAdaptor);

        // show the "no items" text only when the list is empty
        if (!mItems.isEmpty())
            mEmptyTV.setVisibility(View.GONE);
        else
            mEmptyTV.setVisibility(View.VISIBLE);

        // setup the FloatingActionButton and its listener
        mFAB = (FloatingActionButton)rootView.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // display the edit dialog fragment for a new business
                BusinessEditFrag editFrag = new BusinessEditFrag();
                // No business and a position of -1 are passed, since no existing row is being
                // edited.
                editFrag.setBusiness(null, -1);
                // Registering this fragment as the target lets the dialog reach the listener
                // methods below.
                editFrag.setTargetFragment(BusinessListFragment.this, 0);
                editFrag.show(getFragmentManager(), "BusinessEditFrag");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBusinessSelect(Business business, int position) {
        // display the edit dialog fragment
        BusinessEditFrag editFrag = new BusinessEditFrag();
        editFrag.setBusiness(business, position);
        editFrag.setTargetFragment(this, 0);
        editFrag.show(getFragmentManager(), "BusinessEditFrag");
    }

    @Override
    public void onBusinessCreate(Business business) {
        // update the DB
        BusinessLifecycle.upsert(mContext, business);
        // update the RecyclerView
        mItems.add(mItems.size(), business);
        // After the append the new business sits at list index size-1, which is adapter position
        // size because the header holds 0; for example 3 businesses become 4, at list index 3 and
        // adapter position 4.
        mAdaptor.notifyItemInserted(mItems.size());
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBusinessEdit(Business business, int position) {
        // update the DB
        business.setUpdateCount(business.getUpdateCount()+1);
        BusinessLifecycle.update(mContext, business);
        // update the RecyclerView
        mItems.set(position-1, business);
        mAdaptor.notifyItemChanged(position);
    }

    @Override
    public void onBusinessDelete(String businessId, int position) {
        // update the DB
        BusinessLifecycle.delete(mContext, businessId);
        // update the RecyclerView
        mItems.remove(position-1);
        // Removal uses the same offset, and the empty text is checked again because this may have
        // removed the last business.
        mAdaptor.notifyItemRemoved(position);
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
