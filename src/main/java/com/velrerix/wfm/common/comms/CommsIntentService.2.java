package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.velrerix.wfm.common.entity.Alert;
import com.velrerix.wfm.common.entity.AlertTypeEnum;
import com.velrerix.wfm.common.entity.AppointmentWindow;
import com.velrerix.wfm.common.lifecycle.AlertLifecycle;
import com.velrerix.wfm.common.lifecycle.AppointmentWindowLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AlertParser;
import com.velrerix.wfm.common.parser.AlertSummaryParser;
import com.velrerix.wfm.common.parser.AppointmentWindowParser;
import com.velrerix.wfm.common.util.NotificationHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Background worker that drains the stored REST request queue one request at a time. It decides
 * from each response whether the request is deleted, kept for retry, or broadcast to listeners. It
 * also exposes thin wrappers around RestClient calls.
 */
public class CommsIntentService extends JobIntentService {

    private Context mContext;
    private LocalBroadcastManager mLBM;

    public static void enqueueWork(Context context, Intent workIntent) {
        // Every enqueue for this service uses job id 100. JobIntentService expects one id per
        // service class, so other callers must not enqueue this class with a different id.
        enqueueWork(context, CommsIntentService.class, 100, workIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The helper methods below read mContext, which is assigned only here. They rely on a work
        // item having started before they are called.
        mContext = getApplicationContext();
        mLBM = LocalBroadcastManager.getInstance( mContext);

        // Before doing anything, lets make sure we have a network connection. No point in wasting
        //  time!
        boolean bConnected = NetworkUtil.hasNetworkConnection(mContext);
        // With no connection the queue is left untouched and every request stays stored for a
        // later run.
        if (!bConnected) {
            LogF.d( "CommsIntentService", "No network connection to send request. Will try again later when there is a connection.");
            return;
        }

        // Get the current request in the queue for this service and process it
        boolean bSessionRetry = false;
        // A new dispatcher is created for each work item, and start is called on it before the
        // first request is read.
        RequestDispatcher requestDispatcher = new RequestDispatcher( mContext);
        requestDispatcher.start();
        RestRequest restRequest = requestDispatcher.getNextRequest();
        // An empty queue ends the work item without any call or broadcast.
        if (restRequest == null) return;

        // Process every request in the queue
        while (restRequest != null) {

            // Process a request
            boolean postUpdate = false;
            // Each request is dispatched at most twice. A second call happens only when the first
            // ends with a SESSION_AUTH failure reason. For example, SESSION_AUTH on the first call
            // leads to one more call; if that also fails with SESSION_AUTH, retries is 2, the loop
            // stops, and the response goes through the normal handling below.
            int retries = 0;
            do {
                LogF.d( "CommsIntentService", "Calling web service for op [" + restRequest.getOp().name() + "]");

                // The returned request replaces the current one, so the failure reason, op and
                // response checked afterwards all come from the dispatched result.
                restRequest = dispatchRequest(restRequest);
                retries++;
                // The failure reason is a String compared with the enum name, and it is read from
                // the request returned by the dispatch. The branches further down read failure
                // reasons from the response instead.
                if (restRequest.getFailureReason() != null && restRequest.getFailureReason().equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
                    LogF.d("CommsIntentService", "Session appears to have timed out. Retrying again.");
                    bSessionRetry = true;
                } else {
                    bSessionRetry = false;
                }
            } while (bSessionRetry && retries < 2);

            // The ops listed here never post a success or failure update. Every other op posts one
            // of the two after its response is handled.
            switch (restRequest.getOp()) {
                // These ops do not get broadcast requests
                case DOWNLOAD_WORK_ORDER_SUMMARY:
                case GET_WORK_ORDER_SUMMARY:
                case GET_USER_ORDERS:
                case DOWNLOAD_WORK_ACTIVITY_SUMMARY:
                case GET_USER_ACTIVITIES:
                case GET_WORK_ACTIVITY_SUMMARY:
                case GET_DATA_VERSIONS:
                case COMPUTE_COST:
                    break;
                default:
                    postUpdate = true;
                    break;
            }

            // Now we have to process the response and act appropriately
            RestResponse restResponse = restRequest.getResponse();
            if (restResponse == null) {
                LogF.e("CommsIntentService", "Coding error: Missing RestResponse! Cannot process result.");
                if (postUpdate) postFailedUpdate(restRequest);
            }

            // 204, 200 and 304 all count as success, and the request leaves the queue.
            if (restResponse.getHttpCode() == HttpURLConnection.HTTP_NO_CONTENT || //Indicates successful call but there are no data to return
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_OK ||
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {

                // This indicates a successfully performed call. We can stop here
                LogF.d("CommsIntentService", "Successful call for op [" + restRequest.getOp().name() + "]");
                requestDispatcher.deleteRequest(restRequest);
                // The request is deleted from the queue before the success broadcast is posted.
                if (postUpdate) postSuccessUpdate( restRequest);
            }
            else if (restResponse.getHttpCode() == HttpURLConnection.HTTP_BAD_REQUEST ||
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_BAD_METHOD ||
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_NOT_FOUND ||
                    restResponse.getHttpCode() == -1) {

                // This indicates that this is a bad request and should be deleted from the queue
                LogF.w("CommsIntentService", "Deleting bad request. Op [" + restRequest.getOp().name() + "]");
                // 400, 405, 404 and a code of -1 are treated as permanent. The request is deleted
                // and never retried.
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else if (restResponse.getHttpCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                // This indicates that the service failed for an internal error. If it is because of optimistic
                //  locking, the request is dequeued and the user must try again
                if (restResponse.getErrorCode() == 1001) {
                    LogF.w("CommsIntentService", "Optimistic lock detected. Op [" + restRequest.getOp().name() + "]. Deleting request - user must try again.");
                    requestDispatcher.deleteRequest(restRequest);
                } else {
                    // Move to next retry
                    if (restRequest.getHttpRetryCount() > 2) {
                        // The request is dropped once getHttpRetryCount exceeds 2. Otherwise it is
                        // stored back through updateRequest and stays queued.
                        LogF.w("CommsIntentService", "Exceeded retry count. Deleting request - user must try again.");
                        requestDispatcher.deleteRequest(restRequest);
                    } else {
                        LogF.d("CommsIntentService", "Marking request [" + restRequest.getOp().name() + "], RetryCount [" + restRequest.getHttpRetryCount() + "] for retry.");
                        requestDispatcher.updateRequest(restRequest);
                    }
                }
                // A failure broadcast is posted whether the request was deleted or kept for
                // another attempt, so listeners cannot tell these two outcomes apart from the
                // broadcast alone.
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else if (restRequest.getHttpRetryCount() > 2 && restResponse.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // This is a security issue. We cannot retry this request in good faith so
                //  must delete it
                LogF.w("CommsIntentService", "Deleting this request after hitting max retry count and authentication failures. Op [" + restRequest.getOp().name() + "]");
                // A 401 only reaches this branch once the retry count is above 2. A 401 with a
                // count of 2 or less falls through to the checks below and usually ends in the
                // final else, which keeps it queued.
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else if (restResponse.getFailureReason() != null && (restResponse.getFailureReason().equals(RestResponse.FailureReasonEnum.URL.name()) || restResponse.getFailureReason().equals(RestResponse.FailureReasonEnum.OTHER.name()))) {
                // These types of failures are unrecoverable, so delete the request!
                LogF.w("CommsIntentService", "Unrecoverable failure detected [" + restResponse.getFailureReason() + "] - deleting this request. Op [" + restRequest.getOp().name() + "]");
                // URL and OTHER failure reasons are matched by enum name, the same way as
                // SESSION_AUTH above. Any other failure reason falls through to the retry branch.
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else {
                // Otherwise update the retry count and move on
                LogF.d("CommsIntentService", "Marking request [" + restRequest.getOp().name() + "], HttpCode [" + restResponse.getHttpCode() + "], Failure Reason [" + restResponse.getFailureReason() + "] RetryCount [" + restRequest.getHttpRetryCount() + "] for retry.");
                // Everything not matched above is kept. This includes a 401 under the retry limit
                // and a request that is still failing with SESSION_AUTH after its two calls.
                // updateRequest stores it back in the queue.
                requestDispatcher.updateRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }

            // Get the next one in the queue
            restRequest = requestDispatcher.getNextRequest();
        }

    }

    public RestResponse acknowledgeAlert(String dataVersion) {
        // A null argument returns null without calling RestClient. The other wrappers with a null
        // check follow the same rule, so callers must test for null before reading the response.
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.acknowledgeAlert(dataVersion);
        return response;
    }

    public RestResponse appRegister(String param) {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.appRegister(param);
        // Only 200 counts as success here, while the queue loop also accepts 204 and 304. The
        // response is returned either way.
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            LogF.d("CommsIntentService", "Successfully registered for push notifications.");
        } else {
            LogF.e("CommsIntentService", "Failed to register for push notifications.");
        }
        return response;
    }

    public RestResponse appUnregister() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.appUnregister();
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            LogF.d("CommsIntentService", "Successfully unregistered from push notifications.");
        } else {
            LogF.e("CommsIntentService", "Failed to unregister from push notifications.");
        }
        return response;
    }

    public RestResponse appVersion() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.appVersion();
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            LogF.d("CommsIntentService", "Successfully retrieved app version");
        } else {
            LogF.e("CommsIntentService", "Failed get app version");
        }
        return response;
    }

    public RestResponse createBusiness(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createBusiness(dataVersion);
        return response;
    }

    public RestResponse createCost(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createCost(dataVersion);
        return response;
    }

    public RestResponse createCustomer(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createCustomer(dataVersion);
        return response;
    }

    public RestResponse createDataVersions() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createDataVersions();
        return response;
    }

    public RestResponse createPublicCustomer(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPublicCustomer(dataVersion);
        return response;
    }

    public RestResponse createPickItem(String intName, String dataVersion) {
        LogF.d("CommsIntentService", "createPickItem: "+intName);
        // Both intName and dataVersion are required, and either one being null returns null before
        // any call is made.
        if (intName == null) {
            LogF.e("CommsIntentService", "createPickItem: intName is null!");
            return null;
        }
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "createPickItem: data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPickItem(intName, dataVersion);
        return response;
    }

    public RestResponse createPickList(String dataVersion) {
        LogF.d("CommsIntentService", "createPickList");
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "createPickItem: data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPickList(dataVersion);
        return response;
    }

    public RestResponse createPublicFeedback(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPublicFeedback(dataVersion);
        return response;
    }

    public RestResponse createTrip(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createTrip(dataVersion);
        return response;
    }

    public RestResponse checkStock(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.checkStock(dataVersion);
        return response;
    }

    public RestResponse managePublicAccount(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.managePublicAccount(dataVersion);
        return response;
    }

    public RestResponse createPromotion(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPromotion(dataVersion);
        return response;
    }

    public RestResponse createInvite(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createInvite(dataVersion);
        return response;
    }

    public RestResponse createRegion(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createRegion(dataVersion);
        return response;
    }

    public RestResponse createRegionCommission(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createRegionCommission(dataVersion);
        return response;
    }

    public RestResponse createReminder(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createReminder(dataVersion);
        return response;
    }

    public RestResponse createSkill(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createSkill(dataVersion);
        return response;
    }

    public RestResponse createUser(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createUser(dataVersion);
        return response;
    }

    public RestResponse createWorkAction(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkAction(dataVersion);
        return response;
    }

    public RestResponse createWorkActivityCode(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkActivityCode(dataVersion);
        return response;
    }

    public RestResponse createWorkOrderCode(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkOrderCode(dataVersion);
        return response;
    }

    public RestResponse getNextActivityNum() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getNextActivityNum();
        return response;
    }

    public RestResponse getNextPublicActivityNum() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getNextPublicActivityNum();
        return response;
    }

    public RestResponse createWorkActivity(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkActivity(dataVersion);
        return response;
    }

    public RestResponse createWorkList(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkList(dataVersion);
        return response;
    }

    public RestResponse createPublicWorkActivity(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPublicWorkActivity(dataVersion);
        return response;
    }

    public RestResponse suggestTaxi(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.suggestTaxi(dataVersion);
        return response;
    }

    public RestResponse suggestCrews(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.suggestCrews(dataVersion);
        return response;
    }

    public RestResponse getNextOrderNum() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getNextOrderNum();
        return response;
    }

    public RestResponse createWorkOrder(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkOrder(dataVersion);
        return response;
    }

    public RestResponse createWorkStep(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkStep(dataVersion);
        return response;
    }

    public RestResponse createWorkTemplate(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkTemplate(dataVersion);
        return response;
    }

    public RestResponse createZoomMeeting(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createZoomMeeting(dataVersion);
        return response;
    }

    public RestResponse deleteBusiness(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "deleteBusiness: name is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteBusiness(param);
        return response;
    }

    public RestResponse deleteCost(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "name is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteCost(param);
        return response;
    }

    public RestResponse deleteCustomer(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "custNum is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteCustomer(param);
        return response;
    }

    public RestResponse deletePickItem(String intName, String name) {
        if (intName == null) {
            LogF.e("CommsIntentService", "deletePickItem: intName is null!");
            return null;
        }
        // Both arguments are required, and the call is skipped if either is null.
        if (name == null) {
            LogF.e("CommsIntentService", "deletePickItem: key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deletePickItem(intName, name);
        return response;
    }

    public RestResponse deletePickList(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "deletePickList: intName is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deletePickList(param);
        return response;
    }

    public RestResponse deletePromotion(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deletePromotion(param);
        return response;
    }

    public RestResponse deleteRegion(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteRegion(param);
        return response;
    }

    public RestResponse deleteRegionCommission(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteRegionCommission(param);
        return response;
    }

    public RestResponse deleteReminder(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "Missing EntityKey value in bundle");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteReminder(param);
        return response;
    }

    public RestResponse deleteSkill(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteSkill(param);
        return response;
    }

    public RestResponse deleteTrip(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteTrip(param);
        return response;
    }

    public RestResponse deleteUser(String param) {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteUser(param);
        return response;
    }

    public RestResponse deleteWorkAction(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkAction(param);
        return response;
    }

    public RestResponse deleteWorkActivityCode(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkActivityCode(param);
        return response;
    }

    public RestResponse deleteWorkOrderCode(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkOrderCode(param);
        return response;
    }

    public RestResponse deleteWorkActivity(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkActivity(param);
        return response;
    }

    public RestResponse deleteWorkList(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkList(param);
        return response;
    }

    public RestResponse deleteWorkOrder(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkOrder(param);
        return response;
    }

    public RestResponse deleteWorkStep(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "Missing EntityKey value in bundle");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkStep(param);
        return response;
    }

    public RestResponse deleteWorkTemplate(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "Missing EntityKey value in bundle");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkTemplate(param);
        return response;
    }

    public RestResponse deleteZoomMeeting(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteZoomMeeting(param);
        return response;
    }

    public RestResponse getAlertSummary(int requestId) {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getAlertSummary();

        // If we got a valid response, notify the user of any new alerts!
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            AlertSummaryParser parser = new AlertSummaryParser();
            List<Alert> alerts = parser.parse(response.getData());
            List<String> alertIDs = new ArrayList<>();

            LogF.d( "CommsIntentService", "Found "+alerts.size()+" alerts");
            for (Alert alert : alerts) {

                AlertTypeEnum alertType = alert.getAlertType();
                // An alert of unknown type is neither stored nor notified. Because continue skips
                // the add below, its ID is also left out of the list passed to deleteOld.
                if (alertType == null) continue;     // Unknown alert type, ignore it

                // Only alerts not already stored are inserted and notified, so a repeated summary
                // does not raise the same notification twice.
                if (!AlertLifecycle.hasAlert(mContext, alert.getAlertID())) {
                    AlertLifecycle.insert(mContext, alert);

                    NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                    // Only the two emergency types raise a notification; other known types are
                    // stored silently. Activity emergencies are keyed by activity number, and crew
                    // emergencies by user ID.
                    switch (alertType) {
                        case EMERGENCY_ACTIVITY:
                            notificationHelper.postEmergencyAlert(alertType,alert.getForActivityNum());
                            break;
                        case CREW_EMERGENCY:
                            notificationHelper.postEmergencyAlert(alertType,alert.getForUserID());
                            break;
                    }
                }

                // Known-type alerts are added here even when they were already stored, so the list
                // holds every known-type alert in this summary.
                alertIDs.add(alert.getAlertID());
            }
            // This runs only after the whole summary has been parsed and processed.
            AlertLifecycle.deleteOld( mContext, alertIDs);

            // requestId is used only to tag this success broadcast; it plays no part in the REST
            // call itself.
            postSuccessUpdate( requestId, CommsOpEnum.GET_ALERT_SUMMARY.name(), response, 0);

        } else {
            // Any code other than 200 posts a failure broadcast. Nothing stored is inserted or
            // deleted in that case.
            postFailedUpdate(CommsOpEnum.GET_ALERT_SUMMARY.name(),response );
        }

        return response;
    }

    public RestResponse getAlert(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getAlert( param);

        // If we got a valid response, notify the user of an alerts and store it!
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            AlertParser parser = new AlertParser();
            Alert alert = parser.parse(response.getData());

            AlertTypeEnum alertType = alert.getAlertType();
            if (alertType == null) {
                // An unknown type returns the response unchanged, without storing the alert.
                // Unlike getAlertSummary, this method posts no broadcast either way.
                return response;     // Unknown alert type, ignore it
            }
            // The insert and notification happen only for an alert ID not already stored.
            if (!AlertLifecycle.hasAlert(mContext, alert.getAlertID())) {
                AlertLifecycle.insert(mContext, alert);

                NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                switch (alertType) {
                    case EMERGENCY_ACTIVITY:
                        notificationHelper.postEmergencyAlert(alertType,alert.getForActivityNum());
                        break;
                    case CREW_EMERGENCY:
                        notificationHelper.postEmergencyAlert(alertType,alert.getForUserID());
                        break;
                }
            }

        }

        return response;
    }

    public RestResponse getAppointmentWindows() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getAppointmentWindows();

        // If we got a valid response, store the appointment windows and drop the ones no longer sent
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {

            AppointmentWindowParser parser = new AppointmentWindowParser();
            List<AppointmentWindow> apWindows = parser.parse(response.getData());

            List<String> windowNames = new ArrayList<>();
            LogF.d( "CommsIntentService", "Found "+apWindows.size()+" appointment windows");
            for (AppointmentWindow apWindow : apWindows) {
                // Every window in the response is upserted, so ones already stored are overwritten
                // with the new data.
                AppointmentWindowLifecycle.upsert(mContext, apWindow);

                windowNames.add(apWindow.getName());
            }
            // Names from this response are passed to deleteOld after all upserts. On a non-200
            // code the stored windows are left untouched and nothing is broadcast.
            AppointmentWindowLifecycle.deleteOld( mContext, windowNames);
        }

        return response;
    }


}
