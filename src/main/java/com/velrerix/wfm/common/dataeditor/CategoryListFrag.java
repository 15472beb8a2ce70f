/*
 * Lists the data-editor categories the current user may edit, chosen by role, and reports taps and
 * the restored selection to the host activity. onCreate builds the list and tells the host which
 * entry was last selected, using a position saved in shared preferences. onCreateView hands the
 * same list object to CategoryListRecyclerViewAdapter, and onResume rebuilds it in place.
 * Pick-list rows are kept in step with PickListEditFrag through onPickListCreate, onPickListChange
 * and onPickListDelete, which change the list and notify the adapter at the exact position. The
 * host must implement CategoryFragmentListener, or onAttach throws.
 */
package com.velrerix.wfm.common.dataeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.DataTypeEnum;
import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFrag extends Fragment implements PickListEditFrag.PickListEditFragListener {


    // Shared prefs holding the last selected category
    private static final String PREFS = "TetraPrefs";
    /**
     * Key for the index of the last chosen category; it is read in onCreate with a default of 0,
     * and this class never writes it.
     */
    private static final String DATA_EDITOR_CATEGORY_SELECTION = "DataEditorCategorySelection";

    private static final String TAG = "CategoryListFrag";

    /**
     * Backing list shared with the adapter, filled in reloadCategories and changed in place by the
     * pick-list callbacks, so adapter positions equal indexes here.
     */
    private List<CategoryItem>  mItems;

    private CategoryListRecyclerViewAdapter mAdaptor;

    private Context mContext;


    /**
     * Host activity, set in onAttach and cleared in onDetach; it is also handed to the adapter,
     * which forwards row taps to it.
     */
    private CategoryFragmentListener mListener;

    /**
     * onCategoryClick carries taps and selections made in code; lastSelectedCategory is called
     * once from onCreate to restore the saved choice.
     */
    public interface CategoryFragmentListener {
        void onCategoryClick(CategoryItem item, int position);
        void lastSelectedCategory(CategoryItem item, int position);

    }
    public CategoryListFrag() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, since onCreate and the
        // pick-list callbacks call mListener directly.
        if (context instanceof CategoryFragmentListener) {
            mListener = (CategoryFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CategoryFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();

        setHasOptionsMenu(true);
        // The list must be built before the saved position is checked against its size.
        reloadCategories();
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int selectedCategoryPos = sharedPreferences.getInt(DATA_EDITOR_CATEGORY_SELECTION,0);

        if(!mItems.isEmpty()) {
            // A saved position past the end falls back to the first entry: if 9 was saved but the
            // list now has 6 entries, entry 0 is reported. An empty list reports nothing.
            if (selectedCategoryPos < mItems.size()) {
                mListener.lastSelectedCategory(mItems.get(selectedCategoryPos), selectedCategoryPos);
            } else {
                mListener.lastSelectedCategory(mItems.get(0), 0);
            }
        }
    }


    /**
     * Clearing and refilling the existing list, rather than assigning a new one, keeps the
     * adapter, which holds this same list, in step. Administrators get User, Skill and Priority.
     * Those with no user businesses also get Business, Region and Region Commission (when regions
     * are enabled), Cost and the three work codes. Managers and administrators get Promotion and
     * then one row per stored pick list.
     */
    private void reloadCategories(){
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }

        if(BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty())
            mItems.add(new CategoryItem(getString(R.string.data_editor_business), null, null, DataTypeEnum.BUSINESS));
        if(BaseApp.isAdministrator())
            mItems.add(new CategoryItem(getString(R.string.data_editor_user), null, null, DataTypeEnum.USER));
        if(BaseApp.isAdministrator())
            mItems.add(new CategoryItem(getString(R.string.data_editor_skill), null, null, DataTypeEnum.SKILL));
        if(BaseApp.isAdministrator())
            mItems.add(new CategoryItem(getString(R.string.data_editor_priority), null, null, DataTypeEnum.PRIORITY));
        if(BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty() && BaseApp.getConfigManager().getConfigSystem(mContext).getEnableRegions()) {
            mItems.add(new CategoryItem(getString(R.string.data_editor_region), null, null, DataTypeEnum.REGION));
            mItems.add(new CategoryItem(getString(R.string.data_editor_region_commission), null, null, DataTypeEnum.REGION_COMMISSION));
        }
        if(BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty())
            mItems.add(new CategoryItem(getString(R.string.data_editor_cost), null, null, DataTypeEnum.COST));
        if(BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty())
            mItems.add(new CategoryItem(getString(R.string.data_editor_work_activity_code), null, null, DataTypeEnum.WORK_ACTIVITY_CODE));
        if(BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty())
            mItems.add(new CategoryItem(getString(R.string.data_editor_work_action), null, null, DataTypeEnum.WORK_ACTION));
        if(BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty())
            mItems.add(new CategoryItem(getString(R.string.data_editor_work_order_code), null, null, DataTypeEnum.WORK_ORDER_CODE));
        if( BaseApp.isManager() || BaseApp.isAdministrator() )
            mItems.add(new CategoryItem(getString(R.string.data_editor_promotion), null, null, DataTypeEnum.PROMOTION));
        if( BaseApp.isManager() || BaseApp.isAdministrator()) {
            // Only pick-list rows carry an internal name and business name, which getIndex relies
            // on to find them.
            List<PickList>  pickLists = PickListLifecycle.getPickLists(mContext);
            for(PickList pl : pickLists) {
                mItems.add(new CategoryItem(pl.getName(), pl.getInternalName(), pl.getBusinessName(), DataTypeEnum.PICKLIST));
            }
        }

        // An empty list is only logged; onCreate then skips restoring a selection.
        if(mItems.isEmpty()){
            LogF.w(TAG, "No items to show!");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_category_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter keeps a reference to mItems, so later list changes appear after a notify
            // call.
            mAdaptor = new CategoryListRecyclerViewAdapter(mItems, mListener);
            recyclerView.setAdapter(mAdaptor);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so that role or pick-list changes made elsewhere appear;
        // notifyDataSetChanged is used because the whole list may differ.
        reloadCategories();
        mAdaptor.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment does not keep a reference to the detached activity.
        mListener = null;
    }


    /**
     * Returns the index of the first row whose internal name equals the argument, or -1. Fixed
     * categories have a null internal name and are skipped, so only pick-list rows can match; with
     * 11 fixed rows the first pick list is found at 11.
     */
    private int getIndex(String pickListInternalName) {
        int index = 0;
        for(CategoryItem item : mItems) {
            if(item.getInternalName() != null) {
                if (item.getInternalName().equals(pickListInternalName))
                    return index;
            }
            index++;
        }
        return -1;
    }

    public void onPickListChange(String pickListInternalName) {
            // Reads the stored copy, then updates only the matching row's fields and redraws that
            // one row.
            PickList pickList = PickListLifecycle.getPickList(mContext,pickListInternalName);
            int index = getIndex(pickListInternalName);
            if (index != -1) {
                CategoryItem item = mItems.get(index);
                item.setName(pickList.getName());
                item.setBusinessName(pickList.getBusinessName());
                item.setInternalName(pickList.getInternalName());
                mItems.set(index, item);
                mAdaptor.notifyItemChanged(index);
            }
    }

    /**
     * Removes the deleted pick list's row if it is present, then reports null and -1 to the host
     * whether or not a row was found.
     */
    public void onPickListDelete(String pickListInternalName) {
        int index = getIndex(pickListInternalName);
        if (index != -1) {
            mItems.remove(index);
            mAdaptor.notifyItemRemoved(index);
        }
        mListener.onCategoryClick(null, -1);
    }


    @Override
    public void onPickListSave(PickList pickList, int position) {
    }

    @Override
    public void onPickListCreate(PickList pickList) {
            // Saves the new list to storage first, then appends its row after all fixed categories
            // and selects it: with 14 rows before, the new row is at index 14.
            PickListLifecycle.insertPickList(mContext, pickList);
            CategoryItem item = new CategoryItem(pickList.getName(),pickList.getInternalName(), pickList.getBusinessName(), DataTypeEnum.PICKLIST);
            mItems.add(item);
            mAdaptor.notifyItemInserted(mItems.size() - 1);
            // Select the new list
            mListener.onCategoryClick(item, mItems.size() - 1);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.category_frag_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only administrators see the action for creating a pick list.
        if( ! BaseApp.isAdministrator() ) {
            MenuItem item = menu.findItem(R.id.action_new_picklist);
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogF.d(TAG,"onOptionsSelected: ["+item.getTitle()+"]");
        if (item.getItemId() == R.id.action_new_picklist) {
            // Show the dialog for creating a new pick list
            PickListEditFrag dialog = new PickListEditFrag();
            // A null pick list opens the dialog for a new list; the target fragment lets the
            // dialog reach this fragment so onPickListCreate can add the row.
            dialog.setPickList(null);
            dialog.setTargetFragment(this, 0);
            dialog.show(this.getFragmentManager(), "PickListEditFrag");
            return true;
        }
        return false;
    }
}
