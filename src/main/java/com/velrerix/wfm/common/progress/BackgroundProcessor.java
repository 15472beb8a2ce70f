package com.velrerix.wfm.common.progress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;

/**
 * Background Processing Interface
 *
 * <p>This interface will spin up a background processor that will watch the intent results for a series of request IDs.</p>
 * <p>There are 2 ways to implement this processor:</p>
 * <ol>
 * <li>Use a callback. Once the processing is complete or has an error, the caller will get a callback.
 * <li>The caller waits in a loop. Display messages on the UI if needed and call the processor to wait for any list or single Request IDs.
 * The call will wait either until all IDs have returned or a timeout has been reached.
 * </ol>
 **/
public class BackgroundProcessor {

    @SuppressWarnings("unused")
    private static final String TAG = "BackgroundProcessor";

    /**
     * Default timeout for operation (in seconds).
     */
    private final static int DEFAULT_TIMEOUT = 60;

    private int mRequestID = 0;
    private volatile int mCount;
    private ArrayList<Integer> mExpectedIDs;
    private String mEntityKey;
    private Context mContext;
    private BackgroundProcessorListener mCallback = null;
    private String mFailureReason = null;
    private int mErrorCode = 0;
    private volatile ProcessorStateEnum mState = ProcessorStateEnum.NOT_STARTED;

    private LocalBroadcastManager mLBM;
    private BroadcastReceiver mReceiver;

    /**
     * Timeout in ms.
     */
    private int mTimeout = DEFAULT_TIMEOUT * 1000;

    /**
     * The requestID is only handed back in callbacks and logs. The IDs actually awaited come from
     * the start overloads.
     */
    public BackgroundProcessor(Context context, int requestID)
    {
        this.mContext = context;
        this.mRequestID = requestID;
    }

    public BackgroundProcessor(Context context, BackgroundProcessorListener callback, int requestID)
    {
        this.mContext= context;
        this.mCallback = callback;
        this.mRequestID = requestID;
    }

    /**
     * Set the timeout for the processor. If the processor does not get a response
     * for all requests within the time frame, the result will be returned as timeout.
     *
     * @param seconds Value of the timeout in seconds
     */
    public void setTimeout(int seconds)
    {
        // Converts seconds to milliseconds, so setTimeout(30) gives 30000. Values above 2147483
        // seconds overflow int.
        mTimeout = seconds*1000;
    }

    /**
     * Function to find out if an ID is in the expected array.
     *
     * @param searchID Request ID to search for.
     * @return True if the ID is in the array, false otherwise.
     */
    private boolean containsID(int searchID)
    {
        // One of the start overloads must have set mExpectedIDs before any broadcast arrives here.
        if (mExpectedIDs.isEmpty())
            return false;

        for (int i = 0; i < mExpectedIDs.size(); i++) {
            if (mExpectedIDs.get(i) == searchID)
                return true;
        }

        return false;
    }

    /**
     * @return The current status of the processor.
     */
    public ProcessorStateEnum getStatus()
    {
        return mState;
    }

    /**
     * If the processor fails, the failure reason will be filled here.
     *
     * @return String reason for failure.
     */
    public String getFailureReason() {
        return mFailureReason;
    }

    /**
     * If the processor fails, the error code should be filled here. The caller that receives
     * this code should handle it according to its needs.
     *
     * @return int error code for failure
     */
    public int getFailureCode()
    {
        return mErrorCode;
    }

    /**
     * Returns the entity key (if any) that was passed back.
     *
     * @return String entity key
     */
    public String getEntityKey()
    {
        return mEntityKey;
    }

    /**
     * Appends an array of ints into the expected processing list.
     *
     * @param IDs Int array of Request IDs
     * @return List of Request IDs as an array of integers
     */
    private ArrayList<Integer> appendToArray(int[] IDs)
    {
        if (mExpectedIDs == null)
            mExpectedIDs = new ArrayList<>();
        for (int i = 0; i < IDs.length; i++)
            mExpectedIDs.add(IDs[i]);

        return mExpectedIDs;
    }

    /**
     * Start the processing of a single ID for work finished.
     *
     * @param requestId Int ID of the request to wait for.
     */
    public void start(int requestId) {
        // Replaces any earlier list, so a restarted processor waits only on this ID.
        mExpectedIDs = new ArrayList<>();
        mExpectedIDs.add(requestId);
        mCount = 0;
        start();
    }

    /**
     * Start the processing of a list of IDs (one to many) for work finished.
     *
     * @param requestIds Int array of request IDs.
     */
    public void start(int[] requestIds) {
        mExpectedIDs = new ArrayList<>();
        // appendToArray adds to the list created just above, so IDs from an earlier run are
        // dropped. A null array throws on IDs.length.
        mExpectedIDs = appendToArray(requestIds);
        mCount = 0;
        start();
    }

    /**
     * Start the processing for all requests within the expected IDs array.
     * This registers the receiver and begins counting until all have finished.
     * Without a callback, this call blocks until all requests finished, one failed or the timeout is reached.
     *
     * The returned message will contain the information regarding the completion or failure
     * of the processing.
     */
    private void start()
    {
        // An empty list finishes at once as FINISHED_OK. No receiver is registered and no callback
        // is made.
        if (mExpectedIDs.isEmpty()) {
            LogF.d(TAG, "No IDs passed in. Nothing to do!");
            mState  = ProcessorStateEnum.FINISHED_OK;
            return;
        }

        LogF.d(TAG, "Starting processing for " + mExpectedIDs.size() + " requests");

        mCount = 0;
        mState = ProcessorStateEnum.STARTED;

        mLBM = LocalBroadcastManager.getInstance(mContext);
        mReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                boolean success = intent.getBooleanExtra("Success", false);
                String message = intent.getStringExtra("Message");
                int reqID = intent.getIntExtra("RequestID", -1);
                // Set from every broadcast on the filter before the ID is matched. It therefore
                // holds the key of the most recent broadcast, even an unrelated one.
                mEntityKey = intent.getStringExtra("EntityKey");
                int count = intent.getIntExtra("Count", -1);
                int [] children = intent.getIntArrayExtra("ChildRequests");
                String data = intent.getStringExtra("Data");

                if (mEntityKey == null)
                    LogF.d(TAG, "Message: " + message + ", Success: " + success + ", RequestID: " + reqID);
                else
                    LogF.d(TAG, "Message: " + message + ", Success: " + success + ", EntityKey [" + mEntityKey + "] RequestID: " + reqID);

                // if we match an ID in our expected pool, go through our processing steps
                if (containsID(reqID)) {

                    // Counts matched broadcasts, not distinct IDs. Two results for one ID count
                    // twice toward the total.
                    mCount++;

                    // if child requests were reported, add them to the expected list
                    if (count > 0 && children != null) {

                        mExpectedIDs = appendToArray(children);
                        LogF.d(TAG, "Appended " + children.length + " additional requests. New expected count is " + mExpectedIDs.size());
                    }

                    // A success only completes the run once mCount reaches the current size. A
                    // single failure ends the run however many remain.
                    if ((mCount < mExpectedIDs.size()) && success) {
                        LogF.d(TAG, "Request " + mCount + "/" + mExpectedIDs.size() + " finished.");
                    } else if ((mCount >= mExpectedIDs.size()) && success) {
                        // The receiver is unregistered before the STOPPED check, so an aborted run
                        // also stops listening. It then returns with no state change and no
                        // callback.
                        mLBM.unregisterReceiver(mReceiver);
                        if (mState == ProcessorStateEnum.STOPPED) {
                            LogF.d(TAG, "Aborting background operation");
                            return;
                        }

                        LogF.d(TAG, "Request " + mCount + "/" + mExpectedIDs.size() + " finished.");

                        mState = ProcessorStateEnum.FINISHED_OK;

                        if (mCallback != null) {
                            mCallback.BackgroundProcessorOK(mRequestID, mEntityKey, data);
                        }
                    }
                    else if (!success) {

                        mLBM.unregisterReceiver(mReceiver);
                        // Same order as on success: stop listening first, then leave a STOPPED run
                        // untouched.
                        if (mState == ProcessorStateEnum.STOPPED) {
                            LogF.d(TAG, "Aborting background operation");
                            return;
                        }

                        mState = ProcessorStateEnum.FINISHED_WITH_ERRORS;
                        // Reason and code come only from the failing intent. The code defaults to
                        // 0 when absent.
                        mFailureReason = intent.getStringExtra("FailureReason");
                        mErrorCode = intent.getIntExtra("ErrorCode", 0);

                        LogF.d(TAG, "Request failed. Error Code: " + mErrorCode + " Reason: " + mFailureReason);

                        if (mCallback != null) {
                            mCallback.BackgroundProcessorError(mRequestID, mErrorCode, mFailureReason);
                        }
                    }
                }
                else {
                    LogF.d(TAG, "Still waiting for " + (mExpectedIDs.size() - mCount) + " requests...");
                }
            }
        };
        // Every request shares the "CommsService" action, so results are told apart only by the
        // RequestID extra.
        mLBM.registerReceiver(mReceiver, new IntentFilter("CommsService"));

        /* ------- Default functions if we are NOT using a callback method --------*/
        if (mCallback == null) {
            try {
                int time = 0;
                LogF.d(TAG, "Waiting...");
                // Polls once a second. An interrupted sleep skips the time increment, so
                // interrupts lengthen the wait rather than end it.
                while (mCount < mExpectedIDs.size() && time < mTimeout) {
                    try {
                        Thread.sleep(1000);
                        time = time + 1000;
                        // Any state other than STARTED, set by the receiver or stop(), ends the
                        // wait early. With 1000 ms steps, "Waiting..." is logged every tenth pass.
                        if (mState == ProcessorStateEnum.STARTED) {
                            if (time % 10000 == 0)
                                LogF.d(TAG, "Waiting...");
                        }
                        else {
                            break;
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                // Not all results arrived: either a failure or the timeout. A STOPPED run matches
                // neither branch and keeps its state.
                if (mCount < mExpectedIDs.size()) {
                    if (mState == ProcessorStateEnum.FINISHED_WITH_ERRORS) {
                        LogF.d(TAG, "Processing finished with errors.");
                    }
                    else if (time >= mTimeout) {
                        LogF.e(TAG, "Processor timed out.");
                        mState = ProcessorStateEnum.FINISHED_WITH_TIMEOUT;
                        mFailureReason = RestResponse.FailureReasonEnum.TIMEOUT.name();
                    }
                }
                else {
                    if (mState == ProcessorStateEnum.FINISHED_OK) {
                        LogF.d(TAG, "Processing finished successfully.");
                    }
                    else {
                        LogF.d(TAG, "Processing finished with errors.");
                    }
                }
            } finally {
                // Runs on every exit from the wait, even if onReceive or stop() already
                // unregistered the receiver.
                mLBM.unregisterReceiver(mReceiver);
            }
        }
        /* ------------------------------------------------------------------------*/
    }

    /**
     * The possible states for the background processor.
     */
    public enum ProcessorStateEnum
    {
        /**
         * The processor has not yet started, waiting to be called.
         */
        NOT_STARTED,

        /**
         * Processing has been started.
         */
        STARTED,

        /**
         * Processing has finished and all requests were successful.
         */
        FINISHED_OK,

        /**
         * Processing has finished and there were at least one or more errors.
         */
        FINISHED_WITH_ERRORS,

        /**
         * Processing has timed out.
         */
        FINISHED_WITH_TIMEOUT,

        /**
         * The processor was stopped manually.
         */
        STOPPED
    }

    /**
     * Interface used for messaging the success of the operation.
     */
    public interface BackgroundProcessorListener
    {
        /**
         * Callback for a successful processing.
         *
         * @param requestID ID of request that was sent.
         * @param entityKey Key relating to a specific entity for processing.
         * @param data Any data to pass back from the calling function.
         */
        void BackgroundProcessorOK(int requestID, String entityKey, String data);

        /**
         * Callback for an errored processing.
         *
         * @param requestID ID of the request that was sent.
         * @param code HTTP error code that was returned.
         * @param reason Failure reason message
         */
        void BackgroundProcessorError(int requestID, int code, String reason);
    }

    /**
     * Stop the running background process.
     */
    public void stop()
    {
        LogF.d(TAG, "Stopping processing for request ID " + mRequestID);
        // The blocking loop notices this within one sleep. A late result then returns without
        // changing state or calling back.
        mState = ProcessorStateEnum.STOPPED;
        if (mLBM != null) {
            mLBM.unregisterReceiver(mReceiver);
        }
    }
}
