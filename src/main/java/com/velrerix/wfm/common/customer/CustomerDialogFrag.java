package com.velrerix.wfm.common.customer;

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
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;

/**
 * Customer Searching DialogFragment:
 * Display list of customer's and allow user to select one via a click.
 * A Cancel button is also displayed, and allows dismiss of the
 * dialog.
 */
public class CustomerDialogFrag extends DialogFragment
        implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = "CustomerDialogFrag";
    private static final int CUSTOMER_LIST_LOADER = 1;

    /**
     * This field is static, so it is shared by every instance and holds whichever target fragment
     * attached last.
     */
    private static CustomerDialogListener mListener;
    private ArrayList<Customer> mItems;
    private CustomerSummaryAdaptor mAdaptor;
    private CustomerSearchAdaptor mCustomerSearchAdaptor;
    private AutoCompleteTextView mCustomerSearchTV;
    private String mTitle = null;
    private String mWhereClause = null;


    /* The interface that receives call backs to the target fragment */
    public interface CustomerDialogListener {
        public void onCustomerDialogOK(String customerNum);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A null target fragment casts without error and leaves mListener null. Only a target of
        // the wrong type throws here.
        try {
            // Instantiate the CustomerDialogListener so we can send events to the host
            mListener = (CustomerDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement CustomerDialogListener");
        }
    }

    /**
     * Provide a title for the Dialog so the user knows what is that
     * they are doing.
     * @param title
     */
    public void setTitle(String title){
        // The title is read in onCreateDialog, so it must be set before the dialog is shown.
        mTitle = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItems = new ArrayList<>();
        mAdaptor = new CustomerSummaryAdaptor(getActivity(), mItems);

        // The loader starts before the dialog view exists. Its results may arrive before or after
        // onCreateDialog, so onLoadFinished checks mCustomerSearchTV for null.
        getLoaderManager().initLoader(CUSTOMER_LIST_LOADER, null, this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        /*
         * Use the Builder class for convenient dialog construction
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_search_list, null);

        builder.setView(view);

        // Search and select
        mCustomerSearchTV = (AutoCompleteTextView)view.findViewById(R.id.vSearchTV);
        // Suggestions appear after the first typed character.
        mCustomerSearchTV.setThreshold(1);

        ListView listCtrl = (ListView)view.findViewById(R.id.vDialogList);
        listCtrl.requestFocus();
        listCtrl.setAdapter(mAdaptor);

        listCtrl.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id)
            {
                // The position indexes mItems because the list adaptor was built on that same
                // list.
                LogF.d(TAG, "Selected: " + mItems.get(position).getCustomerNum());
                mListener.onCustomerDialogOK(mItems.get(position).getCustomerNum());
                CustomerDialogFrag.this.getDialog().dismiss();
            }
        });

        builder.setTitle(mTitle);

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                CustomerDialogFrag.this.getDialog().cancel();
            }
        });

        Dialog dlg = builder.create();
        // Keeps the soft keyboard hidden when the dialog first opens.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dlg;
    }



    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // A null selection returns all customer rows, sorted by the FIRST_NAME column.
        CursorLoader cursorLdr = new CursorLoader(
                getActivity().getApplicationContext(),  // the selected context
                AppDBProvider.getCustomersUri(),         // the URI for the content provider
                null,                                   //the list of columns to return. null is all columns.
                mWhereClause,                                   // the selection criteria (where). null returns all obj
                null,                                   // the selection arguments
                "FIRST_NAME");       // the sort order. Return items by first name.
        return cursorLdr;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if(loader.getId() == CUSTOMER_LIST_LOADER) {


            // The list is cleared before refilling so that a reload does not duplicate customers.
            mItems.clear();
            while (cursor.moveToNext()) {
                Customer customer = CustomerLifecycle.readCustomerFromCursor(cursor);
                mItems.add(customer);
            }

            mAdaptor.notifyDataSetChanged();

            if(mCustomerSearchTV != null){
                // Rebuilt on every load because the search adaptor copies the list when it is
                // constructed.
                mCustomerSearchAdaptor = new CustomerSearchAdaptor(getActivity(), R.layout.search_result, mItems);
                mCustomerSearchTV.setAdapter(mCustomerSearchAdaptor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }




}
