package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;

/**
 * Business selection dialog
 */
public class BusinessDialogFrag extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "BusinessDialogFrag";
    /**
     * Checked in onLoadFinished so that only this loader's cursor fills the list.
     */
    private static final int BUSINESS_LIST_LOADER = 1;

    private String mTitle = null;
    private String mCategory = null;
    private String mWhereClause = null;

    /**
     * Backs mAdaptor only. The search adaptor filters its own copies, so a search leaves this list
     * and the rows shown as they are.
     */
    private ArrayList<Business> mItems;
    private BusinessSummaryAdaptor mAdaptor;
    private BusinessSearchAdaptor mSearchAdaptor;
    private AutoCompleteTextView mSearchTV;

    // Use this instance of the interface to deliver action events
    private static BusinessDialogListener mListener;

    // Result is passed to calling fragment via callback. Business name only returned at present
    public interface BusinessDialogListener {
        void onBusinessDialogOK(String businessName);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Instantiate the BusinessDialogListener so we can send events to the host
        // Assumes dialog launched from another fragment
        try {
            // A null target fragment passes the cast and leaves mListener null.
            mListener = (BusinessDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The calling Fragment does not implement the listener interface
            throw new ClassCastException("Calling Fragment must implement BusinessDialogListener");
        }
    }


    public void setTitle(String text) {
        mTitle = text;
    }

    /**
     * Read in onCreateLoader, which initLoader in onCreate triggers. Set the category before the
     * fragment is created.
     */
    public void setCategory(String category) {
        mCategory = category;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItems = new ArrayList<Business>();
        mAdaptor = new BusinessSummaryAdaptor(getActivity(), mItems);
        // Prepare the loader into which data will be loaded
        getLoaderManager().initLoader(BUSINESS_LIST_LOADER, null, this);
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_search_list, null);
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);
        mSearchTV = (AutoCompleteTextView) dialogView.findViewById(R.id.vSearchTV);
        // Business search starts from the first character typed.
        mSearchTV.setThreshold(1);

        ListView lv = (ListView) dialogView.findViewById(R.id.vDialogList);
        // The list takes focus so the search field doesn't open the keyboard when the dialog
        // appears.
        lv.requestFocus();
        lv.setAdapter(mAdaptor);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long id) {
                // Return the selected business name
                LogF.d(TAG, "Selected: " + mItems.get(position).getName());
                mListener.onBusinessDialogOK(mItems.get(position).getName());
                getDialog().dismiss();
            }
        });

        // Chain together various setter methods to set the dialog characteristics
       builder.setTitle(mTitle);

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                getDialog().cancel();
            }
        });

        Dialog dialog = builder.create();
        // Keeps the soft keyboard hidden when the dialog first opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Create the AlertDialog object and return it
        return dialog;
    }


    /*
     * Loader related methods...
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // First check if type specified and set as filter
        String[] selectionArgs = null;
        if (mCategory != null) {
            // The category is bound as an argument, not inlined. With no category the clause stays
            // null and every business is loaded.
            mWhereClause = "CATEGORY = ?";
            selectionArgs = new String[] { mCategory };
        }

        // The loader uses the application context so it is not tied to the Activity. Rows are
        // sorted by NAME.
        return new CursorLoader(getActivity().getApplicationContext(),
                AppDBProvider.getBusinessesUri(), null, mWhereClause, selectionArgs, "NAME");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == BUSINESS_LIST_LOADER) {
            mItems.clear();
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                Business item = BusinessLifecycle.readBusinessFromCursor(data);
                mItems.add(item);
            }
            mAdaptor.notifyDataSetChanged();
            // The search field only exists once onCreateDialog has run. A load that finishes
            // earlier attaches no search adaptor.
            if (mSearchTV != null) {
                // BusinessSearchAdaptor copies the list it is given, so it is rebuilt after every
                // load to see fresh rows.
                mSearchAdaptor = new BusinessSearchAdaptor(getActivity(), R.layout.search_result, mItems);
                mSearchTV.setAdapter(mSearchAdaptor);
            }
        }

    }


    /**
     * mItems holds Business objects, not the cursor, so nothing here refers to the released data.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
