package com.velrerix.wfm.common.comms;

import android.content.Context;

import com.velrerix.wfm.common.logging.LogF;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
  * Helper class to dispatch pending REST requests
  */
public class RequestDispatcher {

    // last-update cut off age of requests to be dispatched (in seconds ago)
    private final static int LAST_UPDATE_MIN_AGE_SECS = 60;

    private final static String TAG = "RequestDispatcher";

    private Context mContext;

    private List<RestRequest> mRequests;
    private boolean mStarted = false;
    private int mCurrentRequestIndex = -1;      // Index in mRequests of current request being processed
    private Set<String> mFailedKeys = null;     // Keys held back until the next start
    private int mMinAgeSecs = LAST_UPDATE_MIN_AGE_SECS;       // Last-update cut off age of requests to be dispatched (in secs ago)


    // Constructor
    public RequestDispatcher( Context context ) {

        mContext = context;
        mFailedKeys = new HashSet<>();
    }


    /**
     * 0 is accepted; negative values are logged and ignored, keeping the previous cut-off.
     */
    public void setLastUpdateCutOff(int cutOff) {

        if ( cutOff < 0 ) {
            LogF.e(TAG, "Invalid minimum age. Must be positive");
            return;
        }

        mMinAgeSecs = cutOff;
    }


    /**
     * Each start takes a fresh snapshot and forgets failed keys. Requests added after this call
     * are not seen until the next start.
     */
    public void start() {

        // Grab a list of active REST requests
        mRequests = RequestManager.getRequests(mContext);

        // Mark the dispatcher as started
        mStarted = true;

        // Reset currentRequest
        mCurrentRequestIndex = -1;

        // Reset failed keys
        mFailedKeys.clear();
    }


    /**
     * Returns null when not started or when the list is exhausted. Each call moves past the
     * request returned by the previous call.
     */
    public RestRequest getNextRequest() {

        if ( !mStarted || mRequests == null ) {

            LogF.e(TAG, "RequestDispatcher not started yet!");
            return null;
        }

        RestRequest retVal = null;

        // Cut-off timestamp: requests updated after it are skipped
        Calendar cal = Calendar.getInstance();
        // With the default of 60, a request updated 30 seconds ago is skipped and one updated 90
        // seconds ago is returned. A null last update never holds a request back.
        cal.add(Calendar.SECOND, mMinAgeSecs*-1);
        Date checkDate = cal.getTime();

        mCurrentRequestIndex++;

        while ( mCurrentRequestIndex < mRequests.size() ) {

            // Key is a functional "lock/semaphore" identifier to prevent multiple concurrent processing
            String currentKey = mRequests.get(mCurrentRequestIndex).getKey();
            Date lastUpdate = mRequests.get(mCurrentRequestIndex).getLastUpdate();

            // Is the current request locked OR the request's last-update is too recent? If so, just move on.
            if ( (currentKey != null && mFailedKeys.contains(currentKey)) ||
                 (lastUpdate != null && lastUpdate.after(checkDate)) ) {

                // The skipped request's key is recorded, so every later request with the same key
                // is also held back in this pass. Same-key requests therefore keep their order.
                mCurrentRequestIndex++;

                if ( currentKey != null ) {
                    mFailedKeys.add(currentKey);
                }

                continue;
            }

            retVal = mRequests.get(mCurrentRequestIndex);
            break;
        }

        return retVal;
    }


    public void updateRequest(RestRequest req) {

        RestResponse resp = req.getResponse();

        if ( resp == null ) {

            LogF.e(TAG, "updateRequest error: Missing RestResponse! Cannot process result.");
            return;
        }

        // Only 200, 204 and 304 count as success. Successful rows are left as they are, so
        // removing them is up to deleteRequest.
        if ( resp.getHttpCode() == 204 ||      // HTTP code = No response body returned
             resp.getHttpCode() == 200 ||      // HTTP code = Response has been returned. May or may not have a body
             resp.getHttpCode() == 304 ) {     // HTTP code = not modified

            // Successful: nothing to update

        } else {    // Update the response payload

            // Mark unsuccessful keys as failed
            mFailedKeys.add(req.getKey());

            // The key is recorded before the request is written back, so the remaining same-key
            // requests stay blocked until start() runs again. A null key is recorded but never
            // matched, because getNextRequest checks only non-null keys.
            RequestManager.updateRequest( mContext, req );
        }
    }


    public void deleteRequest(RestRequest req) {

        RequestManager.deleteRequest(mContext, req);
    }

}
