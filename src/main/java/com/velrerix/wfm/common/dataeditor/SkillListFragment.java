/*
 * Lists the locally stored skills under a header row and opens SkillEditFrag, with itself as
 * target, to add or edit one. The list loaded from SkillLifecycle is handed to the adaptor by
 * reference, so each create, edit and delete callback changes that one list, writes the change to
 * the local store, and notifies the adaptor. Adapter positions count the header, so a list index
 * is one less than the position passed around.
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
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;

import java.util.List;

public class SkillListFragment extends Fragment
        implements SkillListRecyclerViewAdaptor.SkillListFragmentListener,
        SkillEditFrag.SkillEditFragListener {

    private static final String TAG = "SkillListFragment";

    // UI components
    private Context mContext;
    private RecyclerView mListView;
    private TextView    mEmptyTV;
    private FloatingActionButton mFAB;

    private SkillListRecyclerViewAdaptor mAdaptor;
    /**
     * Same List instance the adaptor reads from; changing it without a matching notify call leaves
     * the RecyclerView out of step.
     */
    private List<Skill> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_editor_list_fragment, container, false);
        mListView = view.findViewById(R.id.vListRV);
        mEmptyTV = view.findViewById(R.id.vEmptyListTV);

        // Initialise the adaptor
        mItems = SkillLifecycle.getSkills(mContext);
        // The skills are loaded once, when the view is created, and the adaptor keeps this exact
        // list.
        mAdaptor = new SkillListRecyclerViewAdaptor(
                mContext, getString(R.string.data_editor_skill), null, mItems, this);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.setAdapter(mAdaptor);

        // Show empty list text if needed
        if (mItems.isEmpty() == true) {
            mEmptyTV.setVisibility(View.VISIBLE);
        } else {
            mEmptyTV.setVisibility(View.GONE);
        }

        // Configure the FAB to add new skills
        mFAB = view.findViewById(R.id.add_fab);
        mFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null skill makes SkillEditFrag build a new one, and the target lets it call
                // onSkillCreate here.
                SkillEditFrag frag = new SkillEditFrag();
                frag.setSkill(null, -1);
                frag.setTargetFragment(SkillListFragment.this, 0);
                frag.show(getFragmentManager(), "SkillEditFrag");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * index is the adapter position, which SkillEditFrag hands back unchanged in the edit and
     * delete callbacks.
     */
    @Override
    public void onSkillSelect(Skill item, int index) {
        // Load up a skill edit fragment and pass it the selected item
        SkillEditFrag frag = new SkillEditFrag();
        frag.setSkill(item, index);
        frag.setTargetFragment(this, 0);
        frag.show(getFragmentManager(), "SkillEditFrag");
    }

    /**
     * Appends the new skill; with the header at position 0 its adapter position equals the new
     * list size, e.g. three skills become four and the new one is index 3, position 4.
     */
    @Override
    public void onSkillCreate(Skill skill) {
        // Update the skill in the database
        SkillLifecycle.upsert(mContext, skill);

        // Notify the adaptor to update the UI
        mItems.add(mItems.size(), skill);
        mAdaptor.notifyItemInserted(mItems.size());
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }


    /**
     * The update count is raised before saving locally. The list index is position minus one, e.g.
     * the first skill at position 1 is index 0.
     */
    @Override
    public void onSkillEdit(Skill skill, int index) {
        // Update the skill in the database
        skill.setUpdateCount(skill.getUpdateCount() + 1);
        SkillLifecycle.update(mContext, skill);

        // Notify the adaptor to update the UI
        mItems.set(index - 1, skill);
        mAdaptor.notifyItemChanged(index);
    }

    /**
     * Removes by list index, position minus one, notifies by adapter position, then shows the
     * empty text if nothing is left.
     */
    @Override
    public void onSkillDelete(String skillNum, int position) {
        // Delete the skill from the database and notify the adaptor to update the UI
        SkillLifecycle.delete(mContext, skillNum);
        mItems.remove(position - 1);
        mAdaptor.notifyItemRemoved(position);
        mEmptyTV.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
