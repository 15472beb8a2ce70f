package com.velrerix.wfm.common.progress;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.NetworkUtil;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Operation Processing Dialog Interface
 *
 * <p>This interface will spin up a dialog that will watch the intent results for a series
 * of request IDs. It handles HTTP errors. Once all IDs return from the Intent and are
 * successful, the calling activity is notified via callback.
 **/
public class OpsProgressDialog extends ContextWrapper {

    @SuppressWarnings("unused")
    private static final String TAG = "OpsProgressDialog";

    private int mRequestID = 0;
    private int mProgressStyle = ProgressDialog.STYLE_HORIZONTAL;
    private boolean mShowErrors = true;
    private boolean mCancelable = true;
    private boolean mAllowQueueing = false;
    private boolean mAutomaticDismiss = true;
    private int mTitleRes = R.string.dialog_please_wait;
    private int mMessageRes = 0;
    protected int mCount;
    private int[] mExpectedIDs;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    private HashMap<String, String> mTag;

    private LocalBroadcastManager mLBM;
    private BroadcastReceiver mReceiver;

    /**
     * The requestID is only passed back in callbacks. The IDs awaited come from the start
     * overloads.
     */
    public OpsProgressDialog(Context context, OpsProgressionListener callback, int requestID)
    {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        this.mRequestID = requestID;
    }

    private OpsProgressionListener mCallback = null;

    /**
     * Function to find out if an ID is in the expected array.
     *
     * @param searchID Request ID to search for.
     * @return True if the ID is in the array, false otherwise.
     */
    private boolean containsID(int searchID)
    {
        if (mExpectedIDs.length == 0)
            return false;

        for (int i = 0; i < mExpectedIDs.length; i++) {
            if (mExpectedIDs[i] == searchID)
                return true;
        }

        return false;
    }

    /**
     * Allow messages to stay queued if there is no network connection.
     * Normally these messages are automatically deleted if there is no connection.
     * Default: False
     *
     * @param allow True if queueing is allowed.
     */
    public void setAllowQueueing(boolean allow) {
        mAllowQueueing = allow;
    }

    /**
     * Error messages will be shown automatically when receiving the error result from the broadcast.
     *
     * @param show True to show, false otherwise (default to true)
     */
    public void setShowErrors(boolean show)
    {
        mShowErrors = show;
    }

    /**
     * Sets the style of the progress dialog displayed to the user. See ProgressDialog constants
     * for the various dialog types. By default, it's STYLE_HORIZONTAL.
     *
     * @param style int value of the ProgressDialog type.
     */
    public void setProgressStyle(int style)
    {
        mProgressStyle = style;
    }

    /**
     * Dialog can be cancellable or not by the user.
     * By default, it is cancellable.
     *
     * @param value True if the user can cancel it, false otherwise.
     */
    public void setCancelable(boolean value)
    {
        mCancelable = value;
    }

    /**
     * The dialog can stay open after the background processing has completed and the
     * calling class can choose to dismiss it manually with the dismiss method.
     *
     * @param automatic True if the dialog is automatically dismissed after completion, false otherwise.
     */
    public void setAutomaticDismiss(boolean automatic)
    {
        mAutomaticDismiss = automatic;
    }

    /**
     * Title for the dialog box. If no string is specified, default is "Please Wait"
     *
     * @param id Resource ID of the string for the title.
     */
    public void setTitle(int id)
    {
        mTitleRes = id;
    }

    /**
     * Message for the dialog box. The dialog box may not show a message.
     *
     * @param id Resource ID of the string for the message.
     */
    public void setMessage(int id)
    {
        mMessageRes = id;
    }

    /**
     * Tag can be used to carry certain values that can be checked by the calling parent activity,
     * such as setting a type to the request so that 1 class can process multiple server requests
     * so that the UI doesn't need to be re-initialized.
     *
     * @param key String key to identify type of tag
     * @param value String value of the data.
     */
    public void setTag(String key, String value)
    {
        if (mTag == null) {
            mTag = new HashMap<>();
        }
        mTag.put(key, value);
    }

    /**
     * Retrieve the value of a tag key to identify type.
     *
     * @param key String key (set by setTag call)
     * @return String value of the tag. Null if not found.
     */
    public String getTag(String key)
    {
        if (mTag != null) {
            return mTag.get(key);
        }
        return null;
    }

    /**
     * Helper function to immediately discard queued messages in the event of
     * an errored call response.
     */
    private void deleteQueuedMessages()
    {
        for (int id = 0; id < mExpectedIDs.length; id++) {
            RequestManager.deleteRequest(mContext, mExpectedIDs[id]);
        }
    }

    /**
     * Start the processing of a single ID for work finished.
     * This will show a standard progress dialog with the current progress.
     *
     * @param requestId Int ID of the request to wait for.
     */
    public void start(int requestId)
    {
        mExpectedIDs = new int[1];
        mExpectedIDs[0] = requestId;
        start();
    }

    /**
     * Start the processing of a list of IDs (one to many) for work finished.
     * This will show a standard progress dialog with the current progress.
     *
     * @param  IDs Int array of request IDs.
     */
    public void start(int[] IDs)
    {
        // The caller's array is kept, not copied, so changing it after start changes which IDs
        // match.
        mExpectedIDs = IDs;
        start();
    }

    /**
     * Start the processing for all requests within the expected IDs array.
     * This will trigger the creation of the progress dialog and begin counting until all
     * have finished.
     *
     * The returned message will contain the information regarding the completion or failure
     * of the processing.
     */
    private void start()
    {
        // An empty array returns with no dialog and no callback. A null array throws here.
        if (mExpectedIDs.length == 0) {
            LogF.e(TAG, "No IDs passed in. Nothing to do!");
            return;
        }

        // Network is checked before any dialog or receiver exists, so nothing here needs
        // unregistering. The callback gets code 0 with QUEUED or HTTP_CODE.
        if (!NetworkUtil.hasNetworkConnection(mContext)) {

            /* If allow queueing is enabled, queue the message for later and advise the parent class */
            if (mAllowQueueing) {
                LogF.d(TAG, "No network connection. Request queued.");

                /* Send a message back to the parent class for handling */
                mCallback.OpsProgressionError(mRequestID, 0, null, OpsErrorResultEnum.QUEUED);
                return;
            }

            LogF.d(TAG, "No network connection. Requests discarded.");
            deleteQueuedMessages();

            /* Send a message back to the parent class for handling */
            mCallback.OpsProgressionError(mRequestID, 0, "No network connection", OpsErrorResultEnum.HTTP_CODE);

            /* If error messages are not meant to be shown, exit. */
            if (!mShowErrors)
                return;

            // build the message about the missing connection
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_ops_progress_failed_title);
            builder.setMessage(getResources().getString(R.string.no_network_connection));
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            mAlertDialog = builder.show();
            return;
        }

        mCount = 0;

        /* Create a new progress dialog */
        mProgressDialog = new ProgressDialog(this);

        /* Set the title and message */
        String title = getResources().getString(mTitleRes);
        mProgressDialog.setTitle(title);

        // A value of 0, the default, means the dialog has no message.
        if (mMessageRes > 0) {
            String message = getResources().getString(mMessageRes);
            mProgressDialog.setMessage(message);
        }

        mProgressDialog.setCancelable(mCancelable);

        mProgressDialog.setProgressStyle(mProgressStyle);

        /* Set the max based on the count */
        mProgressDialog.setMax(mExpectedIDs.length);

        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(this);

        /* Set up the receiver that waits for the result of each request ID that we were
         * passed, and updates the dialog box when it returns. If we get an unsuccessful
         * response, then we return the error to the parent class.
         */

        mLBM = LocalBroadcastManager.getInstance(this);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean success = intent.getBooleanExtra("Success", false);
                String message = intent.getStringExtra("Message");
                int reqID = intent.getIntExtra("RequestID", -1);
                // entityKey and data are captured by the delayed Runnable. The success callback
                // gets the values of the broadcast that completed the batch.
                String entityKey = intent.getStringExtra("EntityKey");
                String data = intent.getStringExtra("Data");

                if (entityKey == null)
                    LogF.d(TAG, "Message: " + message + ", RequestID: " + reqID + ", Data: " + data);
                else
                    LogF.d(TAG, "Message: " + message + ", EntityKey [" + entityKey + "] RequestID: " + reqID + ", Data: " + data);

                // if we match an ID in our expected pool, go through our processing steps
                if (containsID(reqID)) {

                    // Counts matched broadcasts, not distinct IDs, so a repeated result for one ID
                    // advances the bar twice.
                    mCount++;

                    mProgressDialog.setProgress(mCount);

                    if (success) {
                        // A success only completes the batch at the last expected ID. Earlier
                        // successes just move the bar.
                        if (mCount >= mExpectedIDs.length) {
                            mLBM.unregisterReceiver(mReceiver);
                            LogF.d(TAG, "All requests finished.");

                            /* If we are using the horizontal format, delay the dismissal for
                             * just enough time for the user to see the results.
                             */
                            if (mProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
                                // The Handler binds to the looper of the thread running onReceive.
                                // The 1000 ms delay lets the full bar be seen, and the success
                                // callback waits for it even when dismissal is off.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {

                                        // With automatic dismiss off, the dialog stays open until
                                        // the caller uses dismiss() or stop().
                                        if (mAutomaticDismiss) {
                                            try {
                                                // Activity.isDestroyed exists only from API 17, so
                                                // older versions fall back to isFinishing. mContext
                                                // must be an Activity; here a failed cast is only
                                                // logged.
                                                if (Build.VERSION.SDK_INT <= 16) {
                                                    if (!((Activity) mContext).isFinishing()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                } else {
                                                    if (!((Activity) mContext).isDestroyed()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                }
                                            }catch(Exception ex) {
                                                Timber.e(ex);
                                            }
                                        }

                                        if (mCallback != null) {
                                            mCallback.OpsProgressionOK(mRequestID, entityKey, data);
                                        }
                                    }
                                }, 1000);
                            }
                            else {
                                /* For any other style, just close it and return */
                                if (mAutomaticDismiss) {
                                    try {
                                        if (Build.VERSION.SDK_INT <= 16) {
                                            if (!((Activity) mContext).isFinishing()) {
                                                mProgressDialog.dismiss();
                                            }
                                        } else {
                                            if (!((Activity) mContext).isDestroyed()) {
                                                mProgressDialog.dismiss();
                                            }
                                        }
                                    }
                                    catch(Exception ex) {
                                        Timber.e(ex);
                                    }
                                }

                                if (mCallback != null) {
                                    mCallback.OpsProgressionOK(mRequestID, entityKey, data);
                                }
                            }
                        } else {
                            LogF.d(TAG, "Still waiting for " + (mExpectedIDs.length - mCount) + " requests...");
                        }
                    }
                    else {

                        String reason = intent.getStringExtra("FailureReason");
                        int code = intent.getIntExtra("ErrorCode", 0);

                        LogF.d(TAG, "Request failed. Error Code: " + code + " Reason: " + reason);

                        // If the session was invalid, return without closing anything;
                        // the operation will be retried.
                        if (code == 401 && (reason != null) && reason.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
                            LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
                            mCount--;
                            mProgressDialog.setProgress(mCount);
                            return;
                        }

                        // After the first other failure, results for the remaining IDs are no
                        // longer handled.
                        mLBM.unregisterReceiver(mReceiver);

                        if (Build.VERSION.SDK_INT <= 16) {
                            if (!((Activity)mContext).isFinishing()) {
                                mProgressDialog.dismiss();
                            }
                        } else {
                            if (!((Activity)mContext).isDestroyed()) {
                                mProgressDialog.dismiss();
                            }
                        }

                        // Unless queueing is allowed, clear all queued messages for these requests.

                        if (mAllowQueueing) {
                            // Send back a message to the parent class for handling
                            mCallback.OpsProgressionError(mRequestID, 0, null, OpsErrorResultEnum.QUEUED);
                            return;
                        }

                        // Every expected ID is passed, including those that already finished.
                        deleteQueuedMessages();

                        // Notify the callback, if one was set
                        if (mCallback != null) {
                            mCallback.OpsProgressionError(mRequestID, code, reason, OpsErrorResultEnum.HTTP_CODE);
                        }

                        // If errors are not to be shown, exit here.
                        if (!mShowErrors)
                            return;

                        // Make sure that we have not lost the context
                        if (mContext instanceof Activity) {
                            if (Build.VERSION.SDK_INT <= 16) {
                                if (((Activity)mContext).isFinishing()) {
                                    LogF.w(TAG, "Original activity is destroyed. Cannot show error message.");
                                    return;
                                }
                            } else {
                                if (((Activity)mContext).isDestroyed() || ((Activity)mContext).isFinishing()) {
                                    LogF.w(TAG, "Original activity is destroyed. Cannot show error message.");
                                    return;
                                }
                            }
                        }

                        mAlertDialogBuilder.setTitle(R.string.dialog_ops_progress_failed_title);
                        // The string resource takes the code and reason as format arguments. The
                        // reason may be null when the intent has no FailureReason.
                        String alertMessage = getResources().getString(R.string.dialog_ops_progress_failed_body, code, reason);
                        mAlertDialogBuilder.setMessage(alertMessage);

                        mAlertDialogBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        if (mAlertDialog != null)
                            mAlertDialog.dismiss();
                        mAlertDialog = mAlertDialogBuilder.create();
                        mAlertDialog.show();
                    }
                }
            }
        };
        // Only the "CommsService" action is received, and results are told apart by the RequestID
        // extra.
        mLBM.registerReceiver(mReceiver, new IntentFilter("CommsService"));

        /* Now display the dialog */
        if (Build.VERSION.SDK_INT <= 16) {
            if (!((Activity)mContext).isFinishing()) {
                mProgressDialog.show();
            }
        } else {
            try {
                if (!((Activity)mContext).isDestroyed()) {
                    if (mProgressDialog != null) {
                        // The isShowing guard keeps a second start on the same instance from
                        // showing the dialog twice.
                        if (!mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    }
                }
            }
            catch(Exception ex) {
                Timber.e(ex);
            }
        }
    }

    /**
     * Interface used for messaging the success or failure of the operation.
     */
    public interface OpsProgressionListener
    {
        void OpsProgressionOK(int requestID, String entityKey, String data);
        void OpsProgressionError(int requestID, int code, String reason, OpsErrorResultEnum result);
    }

    /**
     * Stop the running progress dialog.
     */
    public void stop()
    {
        // Stopping makes no callback and leaves mCount as it was.
        LogF.d(TAG, "Stopping progress dialog for request ID " + mRequestID);
        if (mLBM != null) {
            mLBM.unregisterReceiver(mReceiver);
        }

        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    /**
     * Dismiss the progress and alert dialogs.
     */
    public void dismiss()
    {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    public enum OpsErrorResultEnum
    {
        HTTP_CODE,
        QUEUED
    }
}
