package com.velrerix.wfm.common.comms;

import android.content.Context;

import androidx.core.app.JobIntentService;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivitySummaryItem;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.entity.WorkOrderStateEnum;
import com.velrerix.wfm.common.entity.WorkOrderSummaryItem;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.TaskLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActionLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.TaskParser;
import com.velrerix.wfm.common.parser.WorkActionsParser;
import com.velrerix.wfm.common.parser.WorkActivityCodesParser;
import com.velrerix.wfm.common.parser.WorkActivitySummaryParser;
import com.velrerix.wfm.common.parser.WorkOrderCodesParser;
import com.velrerix.wfm.common.parser.WorkOrderParser;
import com.velrerix.wfm.common.parser.WorkOrderSummaryParser;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.NotificationHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests.
 */
public class CommsIntentService extends JobIntentService {
    /**
     * Context handed to RestClient and the lifecycle stores by every method except
     * getWorkOrder(Context, String).
     */
    private Context mContext;

    public RestResponse getUserOrders(int reqId, String username) {
        RestResponse response =
                RestClient.getInstance(mContext).getUserOrders(username);

        // The crew lookup uses the client's user ID, not the username argument. With no crew
        // record the method returns without posting either a success or a failure update.
        Crew crew = AllUserLifecycle.getCrew(mContext, RestClient.getInstance(mContext).getUserID());
        if (crew == null) {
            LogF.w("CommsIntentService",
                    "No crew record found for [" + RestClient.getInstance(mContext).getUserID() + "]");
            return response;
        }

        // A crew member who is not a supervisor gets a success post with count 0, and no local
        // orders or activities change. The network call above has already run.
        if (crew.getIsCrew() && !crew.getIsSupervisor()) {
            LogF.d("CommsIntentService", "Skipping user orders processing. User is not a supervisor");
            postSuccessUpdate(reqId, CommsOpEnum.GET_USER_ORDERS.name(), response, 0);
            return response;
        }

        // Only exactly HTTP 200 counts as success. Any other code, including other 2xx codes, is
        // posted as a failure and nothing local changes.
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            // get and save the current user order set
            List<WorkOrderSummaryItem> orders = new WorkOrderSummaryParser().parse(response.getData());
            List<String> orderNums = new ArrayList<>();
            List<String> envActivityNums = new ArrayList<>();
            int count = 0;

            LogF.d("CommsIntentService", "Found " + orders.size() + " work orders");
            for (WorkOrderSummaryItem s : orders) {
                WorkOrder order = WorkOrderLifecycle.getWorkOrderByUpdateCount(
                        mContext, s.getOrderNum(), s.getUpdateCount());
                if (order == null) {
                    // orderNums holds every order already visited, so an order number repeated in
                    // the summary is requested at most once. It is added at the end of each
                    // iteration, after this check.
                    if (!orderNums.contains(s.getOrderNum())) {
                        RequestManager.getWorkOrder(mContext, s.getOrderNum());
                        count++;
                    }
                }
                else {
                    LogF.d("CommsIntentService", "Order [" + s.getOrderNum() + "] is fresh.");
                }



                List<WorkActivitySummaryItem> activities = s.getActivities();
                // With a null activity list no per-order cleanup runs, so that order's local
                // activities are left as they are.
                if (activities != null) {
                    LogF.d("CommsIntentService", "Found " + activities.size() + " work activities");
                    for (WorkActivitySummaryItem a : activities) {
                        if (WorkActivityLifecycle.getWorkActivityByUpdateCount(
                                mContext, a.getActivityNum(), a.getUpdateCount()) == null) {
                            if (!envActivityNums.contains(a.getActivityNum())) {
                                RequestManager.getWorkActivity(mContext, a.getActivityNum());
                                count++;
                            }
                        }
                        else {
                            LogF.d("CommsIntentService", "Activity [" + a.getActivityNum() + "] is fresh.");
                        }
                        // envActivityNums is cleared after each order. It therefore carries only
                        // this order's activity numbers into the per-order cleanup, and its
                        // duplicate check works only within one order.
                        envActivityNums.add(a.getActivityNum());
                    }
                    WorkActivityLifecycle.deleteOldActivitiesForOrder(
                            mContext, s.getOrderNum(), envActivityNums);
                    envActivityNums.clear();
                }
                orderNums.add(s.getOrderNum());
            }
            // Runs after the loop so it receives every order number in the response, including
            // fresh ones.
            WorkOrderLifecycle.deleteOld(mContext, orderNums);

            // count is the number of order and activity requests queued, not the number of orders
            // found.
            postSuccessUpdate(reqId, CommsOpEnum.GET_USER_ORDERS.name(), response, count);
        }
        else {
            postFailedUpdate(CommsOpEnum.GET_USER_ORDERS.name(), response);
        }
        return response;
    }

    public RestResponse getWorkActions(String assetName) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkActions(assetName);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkAction> workActions = new WorkActionsParser().parse(response.getData());
            List<String> actionNames = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + workActions.size() + " work actions");
            // Upsert runs first, then deleteOld gets the same names, so the local set ends up
            // matching the server list.
            WorkActionLifecycle.upsert(mContext, workActions);
            for (WorkAction a : workActions) {
                actionNames.add(a.getName());
            }
            WorkActionLifecycle.deleteOld(mContext, actionNames);
        }
        return response;
    }

    public RestResponse getWorkAction(String actionName) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkAction(actionName);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkAction> workActions = new WorkActionsParser().parse(response.getData());

            // A single-action fetch only upserts. No other local actions are removed.
            WorkActionLifecycle.upsert(mContext, workActions);
        }
        return response;
    }

    public RestResponse getWorkActivityCode(String code) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkActivityCode(code);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkActivityCode> workActivityCodes = new WorkActivityCodesParser().parse(response.getData());

            WorkActivityCodeLifecycle.upsert(mContext, workActivityCodes);
        }
        return response;
    }

    public RestResponse getWorkActivityCodes(String mfgArea) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkActivityCodes(mfgArea);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkActivityCode> workActivityCodes = new WorkActivityCodesParser().parse(response.getData());
            List<String> codeNames = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + workActivityCodes.size() + " work activity codes");
            WorkActivityCodeLifecycle.upsert(mContext, workActivityCodes);
            for (WorkActivityCode c : workActivityCodes) {
                codeNames.add(c.getName());
            }
            WorkActivityCodeLifecycle.deleteOld(mContext, codeNames);
        }
        return response;
    }

    /**
     * Returns the server response as is. Nothing is stored and no update is posted.
     */
    public RestResponse getNextWorkActivityCodeNum() {
        return RestClient.getInstance(mContext).getNextWorkActivityCodeNum();
    }

    // WORK ORDER CODES
    public RestResponse getWorkOrderCode(String code) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkOrderCode(code);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkOrderCode> workOrderCodes = new WorkOrderCodesParser().parse(response.getData());

            WorkOrderCodeLifecycle.upsert(mContext, workOrderCodes);
        }
        return response;
    }

    public RestResponse getWorkOrderCodes(String mfgArea) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkOrderCodes(mfgArea);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkOrderCode> workOrderCodes = new WorkOrderCodesParser().parse(response.getData());
            List<String> codeNames = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + workOrderCodes.size() + " work order codes");
            WorkOrderCodeLifecycle.upsert(mContext, workOrderCodes);
            for (WorkOrderCode c : workOrderCodes) {
                codeNames.add(c.getName());
            }
            WorkOrderCodeLifecycle.deleteOld(mContext, codeNames);
        }
        return response;
    }

    public RestResponse getNextWorkOrderCodeNum() {
        return RestClient.getInstance(mContext).getNextWorkOrderCodeNum();
    }

    /**
     * Reports the IDs of queued requests instead of a count. Order numbers are not deduplicated,
     * and local orders missing from the result are never removed; only per-order activity cleanup
     * runs.
     */
    public RestResponse downloadWorkOrderSummary(int reqId, String q) {
        ArrayList<Integer> requestIds = new ArrayList<>();
        RestResponse response = RestClient.getInstance(mContext).getWorkOrderSummary(q);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkOrderSummaryItem> orders = new WorkOrderSummaryParser().parse(response.getData());
            List<String> envActivityNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + orders.size() + " work orders");
            for (WorkOrderSummaryItem s : orders) {
                WorkOrder order = WorkOrderLifecycle.getWorkOrderByUpdateCount(
                        mContext, s.getOrderNum(), s.getUpdateCount());
                if (order == null) {
                    requestIds.add(RequestManager.getWorkOrder(mContext, s.getOrderNum()));
                }
                else {
                    LogF.d("CommsIntentService", "Order [" + s.getOrderNum() + "] is fresh.");
                }

                List<WorkActivitySummaryItem> activities = s.getActivities();
                if (activities != null) {
                    LogF.d("CommsIntentService", "Found " + activities.size() + " work activities");
                    for (WorkActivitySummaryItem a : activities) {
                        if (WorkActivityLifecycle.getWorkActivityByUpdateCount(
                                mContext, a.getActivityNum(), a.getUpdateCount()) == null) {
                            requestIds.add(RequestManager.getWorkActivity(
                                    mContext, a.getActivityNum()));
                        }
                        else {
                            LogF.d("CommsIntentService", "Activity [" + a.getActivityNum() + "] is fresh.");
                        }
                        envActivityNums.add(a.getActivityNum());
                    }
                    WorkActivityLifecycle.deleteOldActivitiesForOrder(
                            mContext, s.getOrderNum(), envActivityNums);
                    envActivityNums.clear();
                }

            }

            postSuccessUpdate(reqId, CommsOpEnum.DOWNLOAD_WORK_ORDER_SUMMARY.name(), response, requestIds);
        }
        else {
            postFailedUpdate(CommsOpEnum.DOWNLOAD_WORK_ORDER_SUMMARY.name(), response);
        }
        return response;
    }

    /**
     * Same flow as getUserOrders without the crew check. Here every stale activity row queues a
     * request and adds to count, since activity numbers are not checked for repeats.
     */
    public RestResponse getWorkOrderSummary(int reqId, String q) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkOrderSummary(q);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkOrderSummaryItem> orders = new WorkOrderSummaryParser().parse(response.getData());
            List<String> orderNums = new ArrayList<>();
            List<String> envActivityNums = new ArrayList<>();
            int count = 0;

            LogF.d("CommsIntentService", "Found " + orders.size() + " work orders");
            for (WorkOrderSummaryItem s : orders) {
                WorkOrder order = WorkOrderLifecycle.getWorkOrderByUpdateCount(
                        mContext, s.getOrderNum(), s.getUpdateCount());
                if (order == null) {
                    if (!orderNums.contains(s.getOrderNum())) {
                        RequestManager.getWorkOrder(mContext, s.getOrderNum());
                        count++;
                        LogF.d("CommsIntentService", "getWorkOrderSummary: c = " + count);
                    }
                }
                else {
                    LogF.d("CommsIntentService", "Order [" + s.getOrderNum() + "] is fresh.");
                }

                List<WorkActivitySummaryItem> activities = s.getActivities();
                if (activities != null) {
                    LogF.d("CommsIntentService", "Found " + activities.size() + " work activities");
                    for (WorkActivitySummaryItem a : activities) {
                        if (WorkActivityLifecycle.getWorkActivityByUpdateCount(
                                mContext, a.getActivityNum(), a.getUpdateCount()) == null) {
                            RequestManager.getWorkActivity(mContext, a.getActivityNum());
                            count++;
                        }
                        else {
                            LogF.d("CommsIntentService", "Activity [" + a.getActivityNum() + "] is fresh.");
                        }
                        envActivityNums.add(a.getActivityNum());
                    }
                    WorkActivityLifecycle.deleteOldActivitiesForOrder(
                            mContext, s.getOrderNum(), envActivityNums);
                    envActivityNums.clear();
                }
                orderNums.add(s.getOrderNum());
            }
            WorkOrderLifecycle.deleteOld(mContext, orderNums);

            postSuccessUpdate(reqId, CommsOpEnum.GET_WORK_ORDER_SUMMARY.name(), response, count);
        }
        else {
            postFailedUpdate(CommsOpEnum.GET_WORK_ORDER_SUMMARY.name(), response);
        }
        return response;
    }

    /**
     * Uses the service's own context.
     */
    public RestResponse getWorkOrder(String orderNum) {
        return getWorkOrder(mContext, orderNum);
    }

    /**
     * Fetches one order with its tasks and activity summary, then stores the order, replaces its
     * tasks and queues requests for stale activities.
     */
    public RestResponse getWorkOrder(Context context, String orderNum) {
        RestResponse response;

        // Returns null rather than a response, so callers must null-check before reading the HTTP
        // code.
        if (orderNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        response = RestClient.getInstance(context).getWorkOrder(orderNum, true);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            // Save work order
            WorkOrder order = new WorkOrderParser().parse(response.getData());
            // A parse failure still returns the 200 response, and nothing about the order is
            // saved.
            if (order == null) {
                LogF.e("CommsIntentService", "getWorkOrder() Failed to parse response.");
                return response;
            }

            // An order outside the user's business is neither stored nor has its tasks or
            // activities touched, yet the caller still gets the 200 response back.
            if (!BaseApp.isInUserBusiness(order.getBusinessName())) {
                LogF.d("CommsIntentService", "Order [" + order.getOrderNum() + "] Business [" + order.getBusinessName()  +
                        "] not in user's business. Skipping.");
                return response;
            }

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            // Update versus insert decides notifications. Only a first-time insert can post
            // ORDER_ASSIGNED, so re-fetching an order already stored never notifies again.
            if (WorkOrderLifecycle.hasWorkOrder(context, order.getOrderNum())) {
                WorkOrderLifecycle.update(context, order);
            }
            else {
                WorkOrderLifecycle.insert(context, order);

                if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA &&
                        BaseApp.isSupervisor() &&
                        order.getStateEnum() == WorkOrderStateEnum.READY) {
                    // post an order-assigned notification for the new ready order
                    notificationHelper.postNotification(
                            NotificationTypeEnum.ORDER_ASSIGNED, order.getOrderNum(), null);
                }
            }

            // Add tasks to work order
            TaskParser taskParser = new TaskParser();
            List<Task> tasks = taskParser.parseList(response.getData());
            // Tasks are replaced wholesale. Deleting by order number first means tasks the server
            // dropped vanish locally, and a repeated download never duplicates rows.
            TaskLifecycle.deleteByOrderNum(context, order.getOrderNum());
            TaskLifecycle.insert(context, tasks);

            // Only the MA app type gates activity download on crew role. A missing crew record
            // falls through, so activities are still fetched. A crew member who is not a
            // supervisor keeps the order and its tasks but gets no activity requests.
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA) {
                Crew crew = AllUserLifecycle.getCrew(context, RestClient.getInstance(context).getUserID());
                if (crew != null) {
                    if (crew.getIsCrew() && !crew.getIsSupervisor()) {
                        LogF.d("CommsIntentService", "Skipping order activity download. User is not a supervisor");
                        return response;
                    }
                }
            }

            // Get activities
            WorkActivitySummaryParser activityParser = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activities = activityParser.parse(response.getData());
            List<String> activityNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + activities.size() + " work activities");
            for (WorkActivitySummaryItem a : activities) {
                if (WorkActivityLifecycle.getWorkActivityByUpdateCount(
                        context, a.getActivityNum(), a.getUpdateCount()) == null) {
                    RequestManager.getWorkActivity(context, a.getActivityNum());
                }
                else {
                    LogF.d("CommsIntentService", "Activity [" + a.getActivityNum() + "] is fresh.");
                }
                // Fresh activities are collected too, so the per-order cleanup keeps them and
                // removes only the ones this response no longer lists for the order.
                activityNums.add(a.getActivityNum());
            }
            WorkActivityLifecycle.deleteOldActivitiesForOrder(context, order.getOrderNum(), activityNums);
        }
        return response;
    }

    /**
     * Posts the IDs of queued requests. Cleanup uses the start and end dates read by the parser
     * rather than all local activities.
     */
    public RestResponse downloadWorkActivitySummary(int reqId, String userId) {
        ArrayList<Integer> requestIds = new ArrayList<>();
        RestResponse response = RestClient.getInstance(mContext).getWorkActivitySummary(userId);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            // Get activities
            WorkActivitySummaryParser activityParser = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activities = activityParser.parse(response.getData());
            List<String> activityNums = new ArrayList<>();
            Date startDate = activityParser.getStartDate();
            Date endDate = activityParser.getEndDate();

            LogF.d("CommsIntentService", "Found " + activities.size() + " work activities, " +
                    "start date [" + DateHelper.formatDateTime(startDate) + "], " +
                    "end date [" + DateHelper.formatDateTime(endDate) + "]");
            for (WorkActivitySummaryItem a : activities) {
                if (!WorkActivityLifecycle.hasWorkActivityByUpdateCount(
                        mContext, a.getActivityNum(), a.getUpdateCount())) {
                    requestIds.add(RequestManager.getWorkActivity(mContext, a.getActivityNum()));
                }
                activityNums.add(a.getActivityNum());
            }
            // Cleanup is bounded by the window the parser reports. Local activities dated outside
            // start..end survive even when absent from this list.
            WorkActivityLifecycle.deleteOldByDateRange(mContext, activityNums, startDate, endDate);

            postSuccessUpdate(reqId, CommsOpEnum.DOWNLOAD_WORK_ACTIVITY_SUMMARY.name(), response, requestIds);
        }
        else {
            postFailedUpdate(CommsOpEnum.DOWNLOAD_WORK_ACTIVITY_SUMMARY.name(), response);
        }
        return response;
    }

    public RestResponse getWorkActivitySummary(int reqId, String userId) {
        RestResponse response = RestClient.getInstance(mContext).getWorkActivitySummary(userId);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            // Get activities
            WorkActivitySummaryParser parser = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activities = parser.parse(response.getData());
            List<String> activityNums = new ArrayList<>();
            int count = 0;

            LogF.d("CommsIntentService", "Found " + activities.size() + " work activities");
            for (WorkActivitySummaryItem a : activities) {
                // The contains check skips activity numbers repeated within one response. Example:
                // rows A (stale), A (stale), B (fresh) queue one request and give count 1, while
                // activityNums ends as [A, A, B].
                if (!WorkActivityLifecycle.hasWorkActivityByUpdateCount(
                        mContext, a.getActivityNum(), a.getUpdateCount()) &&
                        !activityNums.contains(a.getActivityNum())) {
                    RequestManager.getWorkActivity(mContext, a.getActivityNum());
                    count++;
                }
                activityNums.add(a.getActivityNum());
            }
            // Unlike downloadWorkActivitySummary, this cleanup has no date window. It receives
            // every activity number in the response.
            WorkActivityLifecycle.deleteOld(mContext, activityNums);

            postSuccessUpdate(reqId, CommsOpEnum.GET_WORK_ACTIVITY_SUMMARY.name(), response, count);
        }
        else {
            postFailedUpdate(CommsOpEnum.GET_WORK_ACTIVITY_SUMMARY.name(), response);
        }
        return response;
    }


}
