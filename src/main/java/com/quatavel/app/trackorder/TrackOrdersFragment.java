/*
 * Shows the signed-in customer's work activities as a list and lets the user search by tracking
 * number, refresh, open details or leave feedback. On create it reads the business name from the
 * host, builds the adapter over an empty list, and starts a remote download of the customer's
 * activities behind a progress dialog. The rows themselves come from a CursorLoader over the local
 * summary provider, which is restarted on every resume and after feedback succeeds. The progress
 * callbacks act only on tracking-number searches. Row taps and feedback requests arrive from the
 * adapter through its listener interface.
 */
package com.quatavel.app.trackorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.feedback.FeedbackAct;
import com.quatavel.app.orderflow.PostVisitCompleteAct;
import com.quatavel.app.web.WebPageAct;
import com.quatavel.app.web.WebPageType;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.ArrayList;

public class TrackOrdersFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, OpsProgressDialog.OpsProgressionListener, TrackOrdersAdaptor.TrackShipmentsAdaptorListener {

    private static final String TAG                   = "TrackOrdersFragment";
    /**
     * Loader id; onLoadFinished ignores cursors that come from any other loader id.
     */
    private static final int    ALL_ORDERS_LOADER     = 1;
    /**
     * Request codes handed to OpsProgressDialog and echoed back in its callbacks; of these, only
     * SEARCH_REQ is acted on there.
     */
    private static final int    SEARCH_REQ            = 2;
    private static final int    GET_CUSTOMER_ACTIVITIES_REQ    = 4;
    /**
     * Request code for the feedback screen, matched in onActivityResult together with RESULT_OK.
     */
    private static final int    SUBMIT_FEEDBACK    = 0;

    private Context mContext;
    private TrackOrdersAdaptor mAdaptor;

    /**
     * Backing list given to the adapter; it is emptied and refilled through the adapter in
     * onLoadFinished.
     */
    private ArrayList<WorkActivity> mItems;

    // Container Activity must implement this interface
    public interface TrackOrdersFragmentListener {
        /**
         * Read once in onCreate and kept in mBusinessName.
         */
        String getBusinessName();
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null between those two calls;
     * onCreate depends on running after onAttach.
     */
    private TrackOrdersFragmentListener mCallback;
    private String                      mBusinessName;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof TrackOrdersFragmentListener) {
            mCallback = (TrackOrdersFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                                               + " must implement TrackOrdersFragmentListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null; // => avoid leaking
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment lifecycle runs onAttach before onCreate, so mCallback is already set when
        // it is read here.
        mBusinessName = mCallback.getBusinessName();

        mContext = getContext();

        mItems = new ArrayList<WorkActivity>();

        mAdaptor = new TrackOrdersAdaptor(getActivity(),
                                          this,
                                          mItems );

        setListAdapter(mAdaptor);

        setHasOptionsMenu(true);

        // The adapter and options menu are set up before this check, so the fragment still has a
        // valid adapter when the host is finished early. With no signed-in customer there is no
        // customer number to request with, so the download is never started.
        if ( QuataVelApp.getSignedInCustomer() == null ) {
            LogF.e( TAG, "No signed in customer! Cannot show list of activities." );

            if (getActivity() != null
                    && isAdded()) {
                getActivity().finish();
            }
            return;
        }

        String customerNum = QuataVelApp.getSignedInCustomer().getCustomerNum();

        // The returned id links this request to the progress dialog below.
        // GET_CUSTOMER_ACTIVITIES_REQ is not handled in the progress callbacks, so this code never
        // reads the result directly; the rows shown come from the loader.
        int reqId  = RequestManager.getPublicCustomerActivities( mContext, customerNum );

        // Set up progress dialog so the user knows something is happening
        OpsProgressDialog opsProgressDialog = new OpsProgressDialog( mContext, this, GET_CUSTOMER_ACTIVITIES_REQ);
        opsProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        opsProgressDialog.setTitle(R.string.ts_downloading_orders);

        opsProgressDialog.start(reqId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container; ListFragment receives it as the fragment's
        // root view.
        LinearLayout llSearchAvaAppointment = (LinearLayout) inflater.inflate(R.layout.track_shipments_frag, container, false);

        return llSearchAvaAppointment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarting rather than initialising re-queries the provider on every resume, so changes
        // made on other screens show up when the user comes back.
        getLoaderManager().restartLoader(ALL_ORDERS_LOADER, null, this);
    }

    /**
     * Returns only rows that have a business name. They are sorted by newest CREATED first, then
     * by higher LIST_NUM, then by ascending ORDINAL. For example, two rows with the same CREATED
     * value and list numbers 7 and 5 come out as 7 and then 5.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a new CursorLoader
        String[] orderColumns = WorkActivityLifecycle.getOptimizedColumns();

        CursorLoader myLoader = new CursorLoader(
                getActivity().getApplicationContext(),  // Application context
                AppDBProvider.getWASummaryUri(),         // Uri
                orderColumns,                             // Columns to return
                "work_activity.BUSINESS_NAME IS NOT NULL",                           // Only rows with a business name
                null,                            // No selection arguments
                "work_activity.CREATED DESC, work_activity.LIST_NUM DESC, work_activity.ORDINAL ASC"                        // Sort order
                                                        );

        return myLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The list is rebuilt from scratch on each load: it is cleared first, then every row that
        // can be read is added.
        if ( loader.getId() == ALL_ORDERS_LOADER ) {
            mAdaptor.clear();

            while ( cursor.moveToNext() ) {
                WorkActivity workActivity = WorkActivityLifecycle.readWorkActivityFromCursor( getActivity(), cursor );

                // A row that cannot be read as a WorkActivity is skipped, and the loop moves on to
                // the next row.
                if ( workActivity == null )
                    continue;

                LogF.d(TAG, "Activity ["+workActivity.getActivityNum()+"] List ["+workActivity.getListNum()+", State ["+workActivity.getStateEnum().name()+"]" );

                mAdaptor.add( workActivity );
            }

            mAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        this.setListAdapter(null);
    }

    @Override
    public void OpsProgressionOK( int reqId, String itemId, String jsonBody ) {
        if ( reqId == SEARCH_REQ ) {
            LogF.i(TAG, "Retrieved activity successfully" );

            Intent orderDetailsIntent = new Intent( getActivity().getApplicationContext(), QuataVelApp.getOrderDetailsClass() );

            orderDetailsIntent.putExtra( "ActivityNum", itemId );

            startActivity( orderDetailsIntent );
        }

    }

    @Override
    public void OpsProgressionError( int reqId, int responseCode, String message, OpsProgressDialog.OpsErrorResultEnum oere ) {
        if ( reqId == SEARCH_REQ ) {
            // A 400 response gets a short toast. Any other failure gets an alert showing the
            // response code and message inside the loading-failed text.
            if (responseCode == 400) {
                Toast.makeText(mContext, R.string.ts_tracking_number_search_fail, Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle( R.string.ts_tracking_number_search_fail );
                // Because the alert cannot be cancelled, the user has to press OK to close it.
                builder.setCancelable(false);

                Resources res = mContext.getResources();
                String errorMsg = res.getString(R.string.dialog_loading_failed_body, responseCode, message);
                builder.setMessage( errorMsg );
                builder.setPositiveButton( R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                } );

                AlertDialog errorAlert = builder.create();

                errorAlert.show();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        LogF.d(TAG, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate( R.menu.shipments_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item) {
        // Handle item selection
        LogF.d(TAG, "onOptionsSelected: [" + item.getTitle() + "]");

        // Search asks for a tracking number in a dialog and looks it up remotely.
        if (item.getItemId() == R.id.action_search) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_search_order, null);
            final EditText vSearchET = (EditText) view.findViewById(R.id.vSearchOrderET);

            builder.setView(view).setPositiveButton( R.string.btn_ok, (dialog, id) -> {
                String trackingNumber = vSearchET.getText().toString();

                if (trackingNumber != null) {
                    int reqId = RequestManager.getPublicWorkActivity(getActivity(), trackingNumber);
                    // Set up progress dialog so the user knows something is happening
                    OpsProgressDialog opsProgressDialog = new OpsProgressDialog(getActivity(), this, SEARCH_REQ);
                    opsProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
                    opsProgressDialog.setShowErrors(false);
                    opsProgressDialog.start(reqId);
                }

            })
                      .setNegativeButton( R.string.btn_cancel, (dialog, id) -> {
                        dialog.cancel();
                      } );
            builder.setTitle( R.string.menu_search );
            // Create the AlertDialog object and show it
            builder.create().show();

            return true;
        } else if ( item.getItemId() == R.id.action_refresh) {
            // This needs a customer to still be signed in, because getCustomerNum is called on the
            // result with no null check.
            int reqId  = RequestManager.getPublicCustomerActivities( mContext, QuataVelApp.getSignedInCustomer().getCustomerNum() );

            // Set up progress dialog so the user knows something is happening
            OpsProgressDialog opsProgressDialog = new OpsProgressDialog( getActivity(), this, 0);
            opsProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            opsProgressDialog.setTitle(R.string.ts_downloading_orders);

            opsProgressDialog.start(reqId);

            return true;
        }
        else if ( item.getItemId() == R.id.action_help) {
            // Help opens the web page screen for the myvisits page type.
            startActivity(WebPageAct.getIntent(requireContext(),WebPageType.myvisits));
            return true;
        }

        // Returning false leaves any menu item not matched here to other handlers.
        return false;
    }

    @Override
    public void select( BusinessModelEnum businessModel, String activityNum ) {

        LogF.d(TAG, "Clicked on "+activityNum);

        String activityType = WorkActivityLifecycle.getWorkActivityCodeName(mContext, activityNum );

        WorkActivityLifecycle.TrackUserMedicalInfo shouldCreateNextWA = WorkActivityLifecycle.shouldCreateNextWorkActivitiesForActivity(mContext,
                businessModel,
                activityType,
                activityNum, QuataVelApp.getSignedInCustomer());
        if(shouldCreateNextWA.isUsingvMedicoPharmacy()
            &&shouldCreateNextWA.isCreatePrescription()){
            LogF.d(TAG, "Jumping to PostVisitCompleteAct");
            startActivity(PostVisitCompleteAct.createInstance(mContext, activityNum));
        }
        else{

            Intent orderDetailsIntent = new Intent( getActivity().getApplicationContext(), QuataVelApp.getOrderDetailsClass() );

            orderDetailsIntent.putExtra( "ActivityNum", activityNum );

            startActivity(orderDetailsIntent);
        }
    }

    @Override
    public void submitFeedback(BusinessModelEnum businessModel, String activityNum) {
        Intent submitFeedbackIntent = new Intent( getActivity().getApplicationContext(), FeedbackAct.class);

        submitFeedbackIntent.putExtra( "ActivityNum", activityNum );

        // Started for a result so that onActivityResult can show the returned message and reload
        // the list.
        startActivityForResult(submitFeedbackIntent, SUBMIT_FEEDBACK);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {
        if ( requestCode == SUBMIT_FEEDBACK
                && resultCode == Activity.RESULT_OK ) {
            LogF.d(TAG, "Feedback submitted successfully");

            // Reached only when the result is RESULT_OK; data must then be non-null, because
            // getStringExtra is called on it directly.
            String finishMessage = data.getStringExtra( "Message" );

            Toast.makeText( mContext, finishMessage, Toast.LENGTH_LONG ).show();
            // Refresh orders
            getLoaderManager().restartLoader(ALL_ORDERS_LOADER, null, this);
        }
    }
}
