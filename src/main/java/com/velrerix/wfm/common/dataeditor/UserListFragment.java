/*
 * Shows all users for the data editor in a RecyclerView and keeps that list in step with the
 * changes the user makes. The Crew list is loaded once when the view is created and handed to
 * UserListRecyclerViewAdaptor, which keeps the same list object, so every later change is made to
 * that list here and then announced to the adaptor. Tapping a row or the add button opens a
 * UserEditFrag with this fragment as its target. The create, edit and delete callbacks store the
 * change through AllUserLifecycle, then update the shared list and the empty-list label. Adaptor
 * positions count a header row at 0, so list index = position - 1.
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
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;

import java.util.List;

public class UserListFragment extends Fragment implements
		UserListRecyclerViewAdaptor.UserListFragmentListener,
		UserEditFrag.UserEditFragListener {
	
	private static final String TAG = "UserListFragment";
	private Context mContext;

    private TextView mEmptyTV;
	private RecyclerView mListView;

	private List<Crew> mItems;
    private UserListRecyclerViewAdaptor mAdaptor;
    private FloatingActionButton mFAB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the ListView layout
		View view = inflater.inflate(R.layout.data_editor_user_list_fragment, container, false);

		// The empty-list label sits alongside the RecyclerView, and its visibility is updated
		// after each load, create and delete.
		mListView = (RecyclerView) view.findViewById(R.id.vUserListRV);
		mEmptyTV = (TextView)view.findViewById(R.id.vEmptyListTV);

        mItems = AllUserLifecycle.getAllUsersForDataEditor(getActivity());
		// No description is passed, so the header row shows only the title string.
		mAdaptor = new UserListRecyclerViewAdaptor(
                getActivity(),
				getString(R.string.data_editor_user),
                null,
                mItems,
				this);
		mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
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
                UserEditFrag frag = new UserEditFrag();
                // A null user and position -1 are passed, which no row uses, because the new user
                // has no row yet.
                frag.setUser(null, -1);
                frag.setTargetFragment(UserListFragment.this, 0);
                frag.show(getFragmentManager(), "UserEditFrag");
            }
        });

		return view;
	}

	@Override
    public void onResume() {
    	super.onResume();
	}

	@Override
	public void onUserSelect(Crew item, int pos) {
        UserEditFrag frag = new UserEditFrag();
        frag.setUser(item, pos);
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), "UserEditFrag");
    }

    @Override
    public void onUserCreate(Crew user) {
        AllUserLifecycle.upsert(mContext, user);
    	// Appending changes the shared list the adaptor reads, so the notify call below must
    	// follow the add.
    	mItems.add(mItems.size(), user);
    	// After the add, the size equals the new row's adaptor position because of the header. For
    	// example, 3 users become 4, and the new user is list index 3 at adaptor position 4.
    	mAdaptor.notifyItemInserted(mItems.size());
    	mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUserEdit(Crew user, int position) {
        AllUserLifecycle.update(mContext, user);
    	// The position is an adaptor position, which counts the header. For example, position 2
    	// replaces list index 1, and the notify call uses the unshifted 2.
    	mItems.set(position-1, user);
    	mAdaptor.notifyItemChanged(position);
    }

    @Override
    public void onUserDelete(String userId, int position) {
        AllUserLifecycle.delete(mContext, userId);
        // The position is shifted by the header in the same way as for an edit, so position 1
        // removes list index 0.
        mItems.remove(position-1);
        mAdaptor.notifyItemRemoved(position);
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
