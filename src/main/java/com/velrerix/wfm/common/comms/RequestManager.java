package com.velrerix.wfm.common.comms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.lifecycle.AlertLifecycle;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.ReminderLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkTemplateLifecycle;
import com.velrerix.wfm.common.lifecycle.ZoomMeetingLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.EventHelper;
import com.velrerix.wfm.common.util.NotificationHelper;
import com.velrerix.wfm.common.util.UriHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Main interface for making service requests---GETs, PUTs, POSTs, PATCHes, etc.
 * Requests are stored in a local queue and processed by the CommsIntentService.
 */
@SuppressWarnings("unused")
public class RequestManager {

    private static final String TAG = "RequestManager";

    /**
     * Stored in the priority column. getRequests reads the queue by priority descending, so
     * HIGH_PRI rows are handed out before NORMAL_PRI rows. Within one priority, the lower _id (the
     * earlier insert) comes first.
     */
    private static final int NORMAL_PRI     = 0;
    private static final int HIGH_PRI       = 1;

    private static final int LIMIT_RECORDS  = 5;

    /**
     * Read by notifyComms on every insert and on every dedup hit. See setNotifyComms.
     */
    private static volatile boolean mNotifyComms = true;

    /**
     * True from the moment a delayed signal is scheduled until its thread has enqueued the service
     * work.
     */
    private static volatile boolean mPendingRequests = false;

    /**
     * Shorthand with neither aux nor query args.
     */
    private static int createRequest(Context context, CommsIntentService.CommsOpEnum op, String dataKey, String data, int priority) {
        return createRequest(context, op, dataKey, data, null, priority, null);
    }

    /**
     * Shorthand with query args but no aux.
     */
    private static int createRequest(Context context, CommsIntentService.CommsOpEnum op, String dataKey, String data, int priority, String queryArgs) {
        return createRequest(context, op, dataKey, data, null, priority, queryArgs);
    }

    /**
     * This is the common insert path for every non-upload request. key, aux and data are put into
     * the insert only when they are non-null, while query_args is always written, null or not. The
     * return value is the new row's _id, which callers keep as the request ID and pass to
     * hasRequest(Context, int), getRequest or deleteRequest.
     */
    private static int createRequest(Context context, CommsIntentService.CommsOpEnum op, String dataKey, String data, String aux, int priority, String queryArgs) {

        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();

        if(dataKey != null) {
            values.put("key", dataKey);
        }

        if(aux != null) {
            values.put("aux", aux);
        }

        if(data != null) {
            values.put("data", data);
        }

        values.put("op", op.name());

        values.put("priority", priority);

        values.put("query_args", queryArgs);

        final Uri uri = RequestDBProvider.getRRUri();
        // The provider answers with the URI of the new row, whose last segment is its _id.
        Uri recordUri = cr.insert(uri, values);

        // Signal the CommsIntentService.
        notifyComms(context);

        // For example, a returned URI ending in "/17" gives request ID 17.
        return Integer.parseInt(recordUri.getLastPathSegment());
    }

    /**
     * Upload rows carry a file path and file name instead of data. The prefix is stored in the key
     * column, and neither aux nor query args are written.
     */
    private static int createUploadRequest(Context context, CommsIntentService.CommsOpEnum op, String filePath, String fileName, String prefix, int priority) {

        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();

        values.put("key", prefix);

        values.put("filepath", filePath);
        values.put("filename", fileName);

        values.put("op", op.name());

        values.put("priority", priority);

        final Uri uri = RequestDBProvider.getRRUri();
        Uri recordUri = cr.insert(uri, values);

        // Signal the CommsIntentService.
        notifyComms(context);

        return Integer.parseInt(recordUri.getLastPathSegment());
    }


    /**
     * Used to determine if we should fire the CommsIntentService on inserting a request into the DB.
     * By default, will always notify.
     *
     * @param _notifyComms Whether or not to notify the CommsIntentService.
     */
    public static void setNotifyComms(boolean _notifyComms) {
        // Rows inserted while this is false are not lost. They wait in the queue until some later
        // call reaches notifyComms with the flag true again, for example any new request or any
        // dedup hit.
        mNotifyComms = _notifyComms;
    }

    /**
     * Handles a push message by queueing the matching requests or removing local data.
     *
     * @param op The push operation name.
     * @param category The push category name.
     * @param value The key of the affected entity.
     * @param state The state passed on with posted events.
     * @param businessName The text passed on with notifications and events.
     * @param notificationId Not used.
     */
    public static void processGcmRequest(Context context, String op, String category, String value, String state, String businessName, int notificationId) {

        PushOpEnum pushOp;

        // Op and category arrive as text and must match an enum name exactly. An unknown name is
        // logged and the whole push is dropped; nothing is queued, deleted or shown.
        try {
            pushOp = PushOpEnum.valueOf(op);
        }
        catch(IllegalArgumentException e) {
            LogF.e(TAG, "processGcmRequest() Bad PushOpEnum [" + op + "]");
            return;
        }

        PushCategoryEnum pushCategory;

        try {
            pushCategory = PushCategoryEnum.valueOf(category);
        }
        catch(IllegalArgumentException e) {
            LogF.e(TAG, "processGcmRequest() Bad PushCategoryEnum [" + category + "]");
            return;
        }

        // In the entity categories, UPSERT queues a fetch of the entity from the service and
        // REMOVE deletes the local copy. Any other op, NONE included, passes through that category
        // with no effect.
        switch(pushCategory) {

            case NONE:
                LogF.e(TAG, "NONE category not implemented.");
                break;

            case CUSTOMER:
                // The fetch reuses a pending GET_CUSTOMER for the same number, so repeated pushes
                // for one customer queue a single row.
                if(pushOp == PushOpEnum.UPSERT) {
                    getCustomer(context, value);
                }
                else if(pushOp == PushOpEnum.REMOVE) {
                    CustomerLifecycle.delete(context, value);
                }
                break;

            case PAYMENT:
                LogF.d(TAG, "Posting payment notification");
                final NotificationHelper nh = new NotificationHelper(context);
                nh.postNotification(NotificationTypeEnum.PAYMENT_REQUIRED, value, businessName);
                break;

            case CREDIT_PAYMENT:
                // Only this exact text becomes a notification. Any other text, or null, is passed
                // on as a plain event that carries the op and state.
                if (null != businessName && businessName.equals("Credit balance is negative")) {
                    LogF.d(TAG, "Posting credit payment notification");
                    final NotificationHelper nh1 = new NotificationHelper(context);
                    nh1.postNotification(NotificationTypeEnum.CREDIT_PAYMENT, value, businessName);
                }
                else {
                    EventHelper.postEvent(context, category, value, pushOp.name(), state, businessName);
                }
                break;

            case SIGN_OFF:
                LogF.d(TAG, "Posting force sign off");
                // Sent as an event only. Nothing is queued here and no local data is removed.
                EventHelper.postEvent(context, category, "Force Sign Off");
                break;

            case USER:
                if (pushOp == PushOpEnum.UPSERT) {
                    getUser(context, value);
                }
                else if (pushOp == PushOpEnum.REMOVE) {
                    AllUserLifecycle.delete(context, value);
                }
                break;

            case ALERT:
                if(pushOp == PushOpEnum.UPSERT) {
                    getAlert(context, value);
                }
                else if(pushOp == PushOpEnum.REMOVE) {
                    AlertLifecycle.delete(context, value);
                }
                break;

            case REMINDER:
                if(pushOp == PushOpEnum.UPSERT) {
                    getReminder(context, value);
                }
                else if(pushOp == PushOpEnum.REMOVE) {
                    ReminderLifecycle.delete(context, value);
                }
                break;

            case WORK_ACTIVITY:
            case ZOOM_MEETING:
                if(pushOp == PushOpEnum.UPSERT) {

                    // Pull the latest data from the service.
                    int requestId = 0;

                    // TS and DTA fetch through the public operation; every other app type uses the
                    // regular one. Both fetches reuse a pending request for the same number, so
                    // the ID returned may belong to a row queued earlier.
                    AppTypeEnum appType = BaseApp.getAppTypeEnum();
                    switch(appType) {
                        case TS:
                        case DTA:
                            requestId = getPublicWorkActivity(context, value);
                            break;

                        default:
                            requestId = getWorkActivity(context, value);
                            break;
                    }

                    // Only MA and DTP apps process the fetched activity here.
                    if (appType == AppTypeEnum.MA || appType == AppTypeEnum.DTP) {

                        // Is there a network connection?
                        if (!NetworkUtil.hasNetworkConnection(context)) {

                            // No network connection means the request won't be resolved.
                            // Raise the appropriate notification.

                            LogF.d(TAG, "processGcmRequest: No network connection. Raising notification here.");

                            // Without a connection the queued fetch cannot complete now, so the
                            // assigned notice is raised from the push data alone instead of after
                            // the fetch.
                            NotificationHelper notificationHelper = new NotificationHelper(context);
                            notificationHelper.postNotification(NotificationTypeEnum.ACTIVITY_ASSIGNED, value, businessName);
                        }
                        else {

                            // We have a network connection.
                            BackgroundProcessor processor = new BackgroundProcessor(context, new BackgroundProcessor.BackgroundProcessorListener() {
                                @Override
                                public void BackgroundProcessorOK(int processor, String key, String value) {
                                    LogF.d(TAG, "processGcmRequest: Finished successfully");
                                }

                                @Override
                                public void BackgroundProcessorError(int processor, int errorCode, String errorMessage) {
                                    LogF.d(TAG, "processGcmRequest: Failed with error [" + errorCode + "], Message [" + errorMessage + "]");
                                }

                            }, 0);

                            // The processor is given the ID of the fetch request, and its outcome
                            // is only logged. When value was null the fetch methods queue nothing
                            // and the ID is -1.
                            processor.start(requestId);
                        }
                    }
                }
                else if(pushCategory == PushCategoryEnum.WORK_ACTIVITY && pushOp == PushOpEnum.REMOVE) {
                    // The local delete comes first, so by the time the event is posted and the
                    // unassigned notice is shown the activity is already gone from local storage.
                    WorkActivityLifecycle.delete(context, value);

                    EventHelper.postEvent(context, category, value, pushOp.name(), state, businessName);

                    NotificationHelper nh2 = new NotificationHelper(context);
                    nh2.postNotification(NotificationTypeEnum.ACTIVITY_UNASSIGNED, value, businessName);
                }
                else if(pushCategory == PushCategoryEnum.ZOOM_MEETING && pushOp == PushOpEnum.REMOVE) {
                    ZoomMeetingLifecycle.delete(context, value);
                }
                break;

            case WORK_STEP:
                if(pushOp == PushOpEnum.UPSERT) {
                    getWorkStep(context, value);
                }
                else if(pushOp == PushOpEnum.REMOVE) {
                    WorkStepLifecycle.delete(context, value);
                }
                break;

            case WORK_ORDER:
                if(pushOp == PushOpEnum.UPSERT) {
                    getWorkOrder(context, value);
                }
                else if(pushOp == PushOpEnum.REMOVE) {
                    // The notice for the removed order is raised only after the local delete.
                    WorkOrderLifecycle.delete(context, value, false);

                    NotificationHelper nh2 = new NotificationHelper(context);
                    nh2.postNotification(NotificationTypeEnum.ORDER_UNASSIGNED, value, businessName);
                }
                break;

            case WORK_TEMPLATE:
                if(pushOp == PushOpEnum.UPSERT) {
                    getWorkTemplate(context, value);
                }
                else if(pushOp == PushOpEnum.REMOVE) {
                    WorkTemplateLifecycle.delete(context, value, true);
                }
                break;

            default:
                // Reached only if a value is added to PushCategoryEnum without a case here; every
                // current value has one.
                LogF.e(TAG, "Unhandled push category [" + pushCategory + "]");
                break;
        }
    }

    /**
     * A null alert returns -1 and queues nothing. The create, update and delete methods below
     * follow the same rule: each required null argument is logged and -1 is returned, and callers
     * must read -1 as "nothing queued".
     */
    public static int acknowledgeAlert(Context context, String alert) {
        LogF.d(TAG, "acknowledgeAlert");
        if (alert == null) {
            LogF.e(TAG,"data is null");
            return -1;
        }
        // No dedup check: acknowledging twice queues two requests, sent in insert order.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.ALERT_ACKNOWLEDGE,
                null,
                alert,
                NORMAL_PRI);
    }

    /**
     * Creates an appRegister request for the CommsIntentService to resolve.
     * @param context The current context.
     * @param registrationID The app's registration ID for GCM messages.
     */
    public static int appRegister(Context context, String registrationID) {

        // Dedup by op alone. If an APP_REGISTER row is already queued its ID is returned and no
        // second row is written.
        LogF.d(TAG, "appRegister");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.APP_REGISTER);
        if(existingRequest != -1) {
            // The signal is repeated for the reused row, so a queue that was held back by
            // setNotifyComms(false) is drained now. Every dedup branch below does the same.
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.APP_REGISTER,
                registrationID,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates an appUnregister request.
     * @param context The current context.
     * @return The request ID.
     */
    public static int appUnregister(Context context) {
        LogF.d(TAG, "appUnregister");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.APP_UNREGISTER);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        // Queued at HIGH_PRI so it goes ahead of the normal requests already waiting.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.APP_UNREGISTER,
                null,
                null,
                HIGH_PRI);
    }

    /**
     * Creates an appVersion request.
     * @param context The current context.
     * @return REQUEST_ID of the appVersion record.
     */
    public static int appVersion(Context context) {

        LogF.d(TAG, "appVersion");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.APP_VERSION);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.APP_VERSION,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a cost.
     *
     * @param context The current context.
     * @param costData The Cost data.
     * @return Request ID
     */
    public static int createCost(Context context, String costData) {

        // Create and update requests are never deduplicated. Each call is a separate row, and
        // within one priority rows are sent in insert order.
        LogF.d(TAG, "createCost");
        if(costData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_COST,
                null,
                costData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a Business entity.
     *
     * @param context The current context.
     * @param businessData The Business data.
     * @return Request ID
     */
    public static int createBusiness(Context context, String businessData) {

        LogF.d(TAG, "createBusiness");
        if(businessData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_BUSINESS,
                null,
                businessData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a Customer entity.
     *
     * @param context The current context.
     * @param customerData Json string containing the customer data.
     * @return Request ID
     */
    public static int createCustomer(Context context, String customerData) {

        LogF.d(TAG, "createCustomer");
        if(customerData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_CUSTOMER,
                null,
                customerData,
                NORMAL_PRI);
    }

    /**
     * Creates a "createPublicCustomer" request.
     * @param context The current context.
     * @param customer The customer data.
     */
    public static int createPublicCustomer(Context context, String customer) {

        LogF.d(TAG, "createPublicCustomer");
        if(customer == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_PUBLIC_CUSTOMER,
                null,
                customer,
                NORMAL_PRI);
    }

    /**
     * Creates a createDataVersions request.
     *
     * @param context The current context.
     * @return the request ID.
     */
    public static int createDataVersions(Context context) {

        LogF.d(TAG, "createDataVersions");
        // No null check and no dedup check: every call adds a row.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_DATA_VERSIONS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a User entity.
     *
     * @param context The current context.
     * @param userData The User data.
     * @return Request ID
     */
    public static int createUser(Context context, String userData) {

        LogF.d(TAG, "createUser");
        if(userData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_USER,
                null,
                userData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a Feedback entity.
     * @param context The current context.
     * @param feedbackData Json string.
     */
    public static int createPublicFeedback(Context context, String feedbackData) {

        LogF.d(TAG, "createPublicFeedback");
        if (feedbackData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_PUBLIC_FEEDBACK,
                null,
                feedbackData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to check stock. */
    public static int checkStock(Context context, String checkStockRequest) {
        LogF.d(TAG, "checkStock");
        if (checkStockRequest == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CHECK_STOCK,
                null,
                checkStockRequest,
                NORMAL_PRI);
    }

    /**
     * Creates a request to manage a public account. */
    public static int managePublicAccount(Context context, String managePublicAccount) {
        LogF.d(TAG, "managePublicAccount");
        if (managePublicAccount == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.MANAGE_PUBLIC_ACCOUNT,
                null,
                managePublicAccount,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist an Invite entity.
     *
     * @param context The current context.
     * @param inviteData Json string.
     * @return Request ID
     */
    public static int createInvite(Context context, String inviteData) {

        LogF.d(TAG, "createInvite");
        if (inviteData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_INVITE,
                null,
                inviteData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a Region entity.
     *
     * @param context The current context.
     * @param regionData Json string.
     * @return Request ID
     */
    public static int createRegion(Context context, String regionData) {

        LogF.d(TAG, "createRegion");
        if(regionData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_REGION,
                null,
                regionData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a RegionCommission entity.
     *
     * @param context The current context.
     * @param commData The RegionCommission entity.
     * @return Request ID
     */
    public static int createRegionCommission(Context context, String commData) {

        LogF.d(TAG, "createRegionCommission");
        if(commData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_REGION_COMMISSION,
                null,
                commData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a Reminder entity.
     *
     * @param context The current context.
     * @param data The Reminder entity in the appropriate format.
     * @return Request ID
     */
    public static int createReminder(Context context, String data) {

        LogF.d(TAG, "createReminder");
        if(data == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_REMINDER,
                null,
                data,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a Skill entity.
     *
     * @param context The current context.
     * @param skillData Json string.
     * @return Request ID
     */
    public static int createSkill(Context context, String skillData) {

        LogF.d(TAG, "createSkill");
        if(skillData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_SKILL,
                null,
                skillData,
                NORMAL_PRI);
    }

    public static int createTrip(Context context, String data) {

        LogF.d(TAG, "createTrip");
        if(data == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_TRIP,
                null,
                data,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a WorkAction item.
     * @param context The current context.
     * @param action The Json string.
     * @return The Request ID.
     */
    public static int createWorkAction(Context context, String action) {

        LogF.d(TAG, "createWorkAction");
        if(action == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_WORK_ACTION,
                null,
                action,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist an ActivityCode item.
     * @param context The current context.
     * @param code The Json string.
     * @return The Request ID.
     */
    public static int createWorkActivityCode(Context context, String code) {

        LogF.d(TAG, "createWorkActivityCode");
        if(code == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_WORK_ACTIVITY_CODE,
                null,
                code,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a WorkOrderCode item.
     * @param context The current context.
     * @param code The Json string.
     * @return The Request ID.
     */
    public static int createWorkOrderCode(Context context, String code) {

        LogF.d(TAG, "createWorkOrderCode");
        if(code == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_WORK_ORDER_CODE,
                null,
                code,
                NORMAL_PRI);
    }

    /**
     * Creates a ZoomMeeting item.
     * @param context The current context.
     * @param zoomMeetingJson The ZoomMeeting JSON string.
     * @return The Request ID.
     */
    public static int createZoomMeeting(Context context, String zoomMeetingJson) {

        LogF.d(TAG, "createZoomMeeting");
        if(zoomMeetingJson == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_ZOOM_MEETING,
                null,
                zoomMeetingJson,
                NORMAL_PRI);
    }

    public static int getNextActivityNum(Context context) {

        LogF.d(TAG, "getNextActivityNum");
        // No dedup check: each call queues its own request, so two calls give two rows and two
        // results.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_NEXT_ACTIVITY_NUM,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getNextPublicActivityNum(Context context) {

        LogF.d(TAG, "getNextActivityNum");
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_NEXT_PUBLIC_ACTIVITY_NUM,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getNextBusinessNum(Context context) {

        LogF.d(TAG, "getNextBusinessNum");
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_NEXT_BUSINESS_NUM,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getNextWorkActivityCodeNum(Context context) {

        LogF.d(TAG, "getNextWorkActivityCodeNum");
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_NEXT_WORK_ACTIVITY_CODE_NUM,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getNextWorkOrderCodeNum(Context context) {
        LogF.d(TAG, "getNextWorkOrderCodeNum");
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_NEXT_WORK_ORDER_CODE_NUM,
                null,
                null,
                NORMAL_PRI);
    }

    public static int createWorkActivity(Context context, String activity) {
        LogF.d(TAG, "createWorkActivity");
        if (activity == null) {
            LogF.e(TAG, "data is null");
            return -1;
        } else {
            return createRequest(context,
                    CommsIntentService.CommsOpEnum.CREATE_WORK_ACTIVITY,
                    null,
                    activity,
                    NORMAL_PRI);
        }
    }

    public static int createPublicWorkActivity(Context context, String activityJson) {

        LogF.d(TAG, "createPublicWorkActivity");
        if(activityJson == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_PUBLIC_WORK_ACTIVITY,
                null,
                activityJson,
                NORMAL_PRI);
    }

    /**
     * Creates a request to suggest a taxi for a given activity.
     *
     * @param context The current context.
     * @param d Json string.
     * @return Request ID
     */
    public static int suggestTaxi(Context context, String d) {
        LogF.d(TAG, "suggestTaxi");
        if(d == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.SUGGEST_TAXI,
                null,
                d,
                NORMAL_PRI);
    }

    /**
     * Creates a request to suggest a list of crews for a given activity.
     *
     * @param context The current context.
     * @param d Json string.
     * @return Request ID
     */
    public static int suggestCrews(Context context, String d) {
        LogF.d(TAG, "suggestCrews");
        if(d == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.SUGGEST_CREWS,
                null,
                d,
                NORMAL_PRI);
    }

    /**
     * Creates a request to persist a WorkList item.
     * @param context The current context.
     * @param list The Json string.
     * @return The Request ID.
     */
    public static int createWorkList(Context context, String list) {

        LogF.d(TAG, "createWorkList");
        if(list == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_WORK_LIST,
                null,
                list,
                NORMAL_PRI);
    }

    public static int getNextOrderNum(Context context) {

        LogF.d(TAG, "getNextOrderNum");
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_NEXT_ORDER_NUM,
                null,
                null,
                NORMAL_PRI);
    }

    public static int createWorkOrder(Context context, String order) {

        LogF.d(TAG, "createWorkOrder");
        if(order == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_WORK_ORDER,
                null,
                order,
                NORMAL_PRI);
    }

    public static int createWorkStep(Context context, String step) {

        LogF.d(TAG, "createWorkStep");
        if(step == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_WORK_STEP,
                null,
                step,
                NORMAL_PRI);
    }

    public static int createWorkTemplate(Context context, String template) {

        LogF.d(TAG, "createWorkTemplate");
        if(template == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_WORK_TEMPLATE,
                null,
                template,
                NORMAL_PRI);
    }

    /**
     * The table's internal name travels in aux and the item JSON in data; key stays unset.
     */
    public static int createPickItem(Context context, String intName, String pickItem) {

        LogF.d(TAG, "createPickItem");
        if(pickItem == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_PICK_ITEM,
                null,
                pickItem,
                intName,
                NORMAL_PRI,
                null);
    }

    public static int createPickList(Context context, String pickList) {

        LogF.d(TAG, "createPickList");
        if(pickList == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_PICK_LIST,
                null,
                pickList,
                null, NORMAL_PRI,
                null);
    }

    public static int createPromotion(Context context, String p) {

        LogF.d(TAG, "createPromotion");
        if(p == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_PROMOTION,
                null,
                p,
                null, NORMAL_PRI,
                null);
    }

    /**
     * Signals the CommsIntentService to process its queue.
     * Allows for introduction of a short delay so that bulk inserts
     * don't result in multiple calls to the CommsIntentService.
     */
    public static synchronized void notifyComms(Context context) {

        // With notifications switched off, the inserted row still stays in the queue. It is sent
        // only when a later call gets past this check with the flag turned back on.
        if(!mNotifyComms) {
            return;
        }

        // A delayed signal is already scheduled and has not yet enqueued the service work. That
        // one service start will also find the row just inserted, so returning here is what folds
        // a burst of inserts into a single signal.
        if (mPendingRequests) {
            return;
        }

        // The flag is set while holding the class lock, so among concurrent callers only the first
        // starts a delay thread. The thread clears it later without the lock, which is why the
        // field is volatile.
        mPendingRequests = true;

        // The wait runs on a plain thread, so callers on the main thread return at once after the
        // insert.
        Thread t = new Thread() {

            @Override
            public void run() {

                try {
                    // The 500 ms wait collects the rest of a burst. For example, a full DA refresh
                    // queues twelve requests back to back; all of them land inside this window and
                    // share one service start.
                    Thread.sleep(500);
                }
                catch(InterruptedException e) {
                    // An interrupt only cuts the wait short. The service is still signalled below.
                    e.printStackTrace();
                }

                Intent i = CommsIntentService.createRequest(context);
                CommsIntentService.enqueueWork(context, i);

                // This is cleared only after the work has been enqueued. From here on, the next
                // insert schedules a fresh signal.
                mPendingRequests = false;
            }
        };

        t.start();
    }

    /**
     * Delete all request records.
     *
     * @param context The current context.
     * @return The quantity of records deleted.
     */
    public static int deleteAllRequests(Context context) {

        final Uri uri = RequestDBProvider.getAllRRUri();
        // A null selection removes every row, whatever its op, priority or failure state. The
        // return value is 0 for an empty queue.
        int quantity = context.getContentResolver().delete(uri, null, null);

        if(quantity > 0) {
            LogF.d(TAG, "deleteAllRequests: " + quantity + " rows deleted.");
        }

        return quantity;
    }

    /**
     * Deletes all queued GET requests.
     * @param context The current context.
     */
    public static void deleteAllGetRequests(Context context) {
        final Uri uri = RequestDBProvider.getAllRRUri();
        // LIKE 'GET%' matches by op-name prefix. GET_CONFIG and GET_ALERT_SUMMARY rows go, while
        // DOWNLOAD_* fetches, writes and deletes stay queued.
        int quantity = context.getContentResolver().delete(uri, "op LIKE 'GET%'", null);

        if(quantity > 0) {
            LogF.d(TAG, "deleteAllGetRequests: " + quantity + " rows deleted.");
        }
    }

    public static int deleteBusiness(Context context, String businessNum) {

        LogF.d(TAG, "deleteBusiness");
        if(businessNum == null) {
            LogF.e(TAG,"name is null");
            return -1;
        }
        // Delete requests carry only the entity key in key; data stays unset.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_BUSINESS,
                businessNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a cost by key.
     * @param context The current context.
     * @param costKey The key of the cost to delete.
     * @return The request ID.
     */
    public static int deleteCost(Context context, String costKey) {

        LogF.d(TAG, "deleteCost");
        if(costKey == null) {
            LogF.e(TAG,"name is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_COST,
                costKey,
                null,
                NORMAL_PRI);
    }

    public static int deleteCustomer(Context context, String custNum) {

        LogF.d(TAG, "deleteCustomer");
        if(custNum == null) {
            LogF.e(TAG,"cust is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_CUSTOMER,
                custNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a promotion by key.
     * @param context The current context.
     * @param promotionKey The key (number) of the promotion to delete.
     * @return The request ID.
     */
    public static int deletePromotion(Context context, String promotionKey) {

        LogF.d(TAG, "deletePromotion(" + promotionKey +")");
        if(promotionKey == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_PROMOTION,
                promotionKey,
                null,
                NORMAL_PRI);
    }

    public static int deleteUser(Context context, String userID) {

        LogF.d(TAG, "deleteUser");
        if(userID == null) {
            LogF.e(TAG, "userID is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_USER,
                userID,
                null,
                NORMAL_PRI);
    }

    public static void deleteFailedRequests(Context context) {

        final Uri uri = RequestDBProvider.getAllRRUri();
        // Only rows whose last stored HTTP code is exactly 400 or 500 are removed. Rows with any
        // other code, and rows whose code was never set, stay queued.
        int quantity = context.getContentResolver().delete(uri, "http_code IN (400,500)", null);

        if(quantity == 0) {
            LogF.w(TAG, "No records deleted");
        }
        else {
            LogF.d(TAG, "deleteFailedRequests: " + quantity + " rows deleted.");
        }
    }

    public static void deleteRequest(Context context, RestRequest request) {
        // The result is dropped, so deleting a request that is already gone is not treated as an
        // error.
        deleteRequest(context, request.getID());
    }

    public static boolean deleteRequest(Context context, int id) {

        final Uri requestUri = RequestDBProvider.getRRUri(id);

        int rowsDeleted = context.getContentResolver().delete(requestUri, null, null);

        // True only when the row still existed.
        return rowsDeleted != 0;
    }

    /**
     * Deletes all queued requests of the given operation type.
     * @param context The current context.
     * @param op The operation type.
     */
    public static void deleteRequestsByType(Context context, CommsIntentService.CommsOpEnum op) {

        final Uri uri = RequestDBProvider.getAllRRUri();
        final ContentResolver cr = context.getContentResolver();

        // The op name is bound as a parameter rather than placed into the SQL text.
        final String selection = "op = ?";

        final String[] selectionArgs = {op.name()};

        try {
            int quantity = cr.delete(uri, selection, selectionArgs);

            if (quantity > 0) {

                LogF.d(TAG, "deleteRequestsByType: " + quantity + " rows deleted.");
            }
        }
        catch(SQLiteException e) {
            // A database error is logged and swallowed, so callers such as getPublicCrewRadius and
            // updateUserPosition still go on to queue their replacement request.
            LogF.e(TAG, "deleteRequestsByType: " + e.getMessage());
        }
    }

    public static void deleteRequestsByTypeAndKey(Context context, CommsIntentService.CommsOpEnum op, String key) {

        final Uri uri = RequestDBProvider.getAllRRUri();
        final ContentResolver cr = context.getContentResolver();

        // Unlike deleteRequestsByType, a SQLiteException from this delete is not caught here and
        // reaches the caller.
        final String selection = "op = ?" + " AND " + "key = ?";

        final String[] selectionArgs = {op.name(), key};

        int quantity = cr.delete(uri, selection, selectionArgs);

        if (quantity == 0) {
            // Zero rows is the normal case when no earlier request for this key is pending; it is
            // logged only as a warning.
            LogF.w(TAG, "No records deleted");
        }
        else {
            LogF.d(TAG, "deleteRequestsByTypeAndKey: " + quantity + " rows deleted.");
        }

    }

    /**
     * Creates a request to delete a Region by its key.
     *
     * @param context The current context.
     * @param regionKey The region key.
     * @return The request ID.
     */
    public static int deleteRegion(Context context, String regionKey) {

        LogF.d(TAG, "deleteRegion(" + regionKey + ")");
        if(regionKey == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_REGION,
                regionKey,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a RegionCommission by its key.
     *
     * @param context The current context.
     * @param regionKey The region commission key.
     * @return The request ID.
     */
    public static int deleteRegionCommission(Context context, String regionKey) {

        LogF.d(TAG, "deleteRegionCommission(" + regionKey + ")");
        if(regionKey == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_REGION_COMMISSION,
                regionKey,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a Reminder by its key.
     *
     * @param context The current context.
     * @param reminderNum The reminder number.
     * @return The request ID.
     */
    public static int deleteReminder(Context context, String reminderNum) {

        LogF.d(TAG, "deleteReminder(" + reminderNum +")");
        if(reminderNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_REMINDER,
                reminderNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a skill by its key.
     *
     * @param context The current context.
     * @param skillKey The skill number.
     * @return The request ID.
     */
    public static int deleteSkill(Context context, String skillKey) {

        LogF.d(TAG, "deleteSkill(" + skillKey +")");
        if(skillKey == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_SKILL,
                skillKey,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a WorkAction by its key.
     *
     * @param context The current context.
     * @param key The work action key.
     * @return The request ID.
     */
    public static int deleteWorkAction(Context context, String key) {

        LogF.d(TAG, "deleteWorkAction(" + key + ")");
        if(key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_ACTION,
                key,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete an ActivityCode by its key.
     *
     * @param context The current context.
     * @param key The ActivityCode number.
     * @return The request ID.
     */
    public static int deleteWorkActivityCode(Context context, String key) {

        LogF.d(TAG, "deleteWorkActivityCode(" + key + ")");
        if(key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_ACTIVITY_CODE,
                key,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a WorkOrderCode by its key.
     *
     * @param context The current context.
     * @param key The WorkOrderCode number.
     * @return The request ID.
     */
    public static int deleteWorkOrderCode(Context context, String key) {

        LogF.d(TAG, "deleteWorkOrderCode(" + key + ")");
        if(key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_ORDER_CODE,
                key,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a work activity.
     * @param context The current context.
     * @param activityNum The activity number.
     * @return The request ID.
     */
    public static int deleteWorkActivity(Context context, String activityNum) {
        LogF.d(TAG, "deleteWorkActivity(" + activityNum +")");
        if (activityNum == null) {
            LogF.e(TAG,"actNum is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_ACTIVITY,
                activityNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a WorkList by its key.
     *
     * @param context The current context.
     * @param listNum The work list number.
     * @return The request ID.
     */
    public static int deleteWorkList(Context context, String listNum) {

        LogF.d(TAG, "deleteWorkList(" + listNum + ")");
        if(listNum == null) {
            LogF.e(TAG,"listNum is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_LIST,
                listNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a work order.
     * @param context The current context.
     * @param orderNum The order number.
     * @return The request ID.
     */
    public static int deleteWorkOrder(Context context, String orderNum) {
        LogF.d(TAG, "deleteWorkOrder(" + orderNum +")");
        if (orderNum == null) {
            LogF.e(TAG,"actNum is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_ORDER,
                orderNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a work step.
     * @param context The current context.
     * @param stepNum The step number.
     * @return The request ID.
     */
    public static int deleteWorkStep(Context context, String stepNum) {
        LogF.d(TAG, "deleteWorkStep(" + stepNum +")");
        if(stepNum == null) {
            LogF.e(TAG,"stepNum is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_STEP,
                stepNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a work template.
     * @param context The current context.
     * @param templateNum The template number.
     * @return The request ID.
     */
    public static int deleteWorkTemplate(Context context, String templateNum) {
        LogF.d(TAG, "deleteWorkTemplate(" + templateNum +")");
        if(templateNum == null) {
            LogF.e(TAG,"templateNum is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_WORK_TEMPLATE,
                templateNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates 'deleteZoomMeeting' request to 'DELETE' a Zoom Meeting to the service.
     * @param context The current context.
     * @param meetingId The Id to delete.
     * @return The request id.
     */
    public static int deleteZoomMeeting(Context context, String meetingId) {
        LogF.d(TAG, "deleteZoomMeeting(" + meetingId +")");

        if(meetingId == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_ZOOM_NEETING,
                meetingId,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a pick item by its key.
     *
     * @param context The current context.
     * @param internalName The table's internal name.
     * @param pickItemKey The pick item's key.
     * @return The request ID.
     */
    public static int deletePickItem(Context context, String internalName, String pickItemKey) {

        // Both the internal name and the item key are required. The item key goes in key and the
        // internal name in aux.
        LogF.d(TAG, "deletePickItem(" + pickItemKey + ")");

        if(internalName == null) {
            LogF.e(TAG, "intName is null");
            return -1;
        }
        if(pickItemKey == null) {
            LogF.e(TAG, "key is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_PICK_ITEM,
                pickItemKey,
                null,
                internalName,
                NORMAL_PRI,
                null);
    }

    /**
     * Creates a request to delete a pick list by internal name.
     *
     * @param context The current context.
     * @param internalName The list internal name.
     * @return The request ID.
     */
    public static int deletePickList(Context context, String internalName) {

        // A pick list is addressed by internal name alone, which travels in aux; key and data stay
        // unset.
        LogF.d(TAG, "deletePickList " + internalName);

        if(internalName == null) {
            LogF.e(TAG, "intName is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_PICK_LIST,
                null,
                null,
                internalName,
                NORMAL_PRI,
                null);
    }

    /**
     * Creates a getAlertSummary request.
     * @param context The current context.
     * @return The request ID.
     */
    public static int getAlertSummary(Context context) {

        LogF.d(TAG, "getAlertSummary");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_ALERT_SUMMARY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_ALERT_SUMMARY,
                null,
                null,
                HIGH_PRI);
    }

    /**
     * Creates a getAlert request.
     *
     * @param context The current context.
     * @param alertNum The alert number.
     * @return The request ID.
     */
    public static int getAlert(Context context, String alertNum) {

        LogF.d(TAG, "getAlert");
        // Unlike most single-entity fetches, this one has no dedup check, so every ALERT push
        // queues its own HIGH_PRI row.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_ALERT,
                alertNum,
                null,
                HIGH_PRI);
    }

    /**
     * Creates a getAppointmentWindows request.
     * @param context The current context.
     * @return the request ID.
     */
    public static int getAppointmentWindows(Context context) {

        LogF.d(TAG, "getAppointmentWindows");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_APPOINTMENT_WINDOWS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_APPOINTMENT_WINDOWS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getAreas request.
     * @param context The current context.
     * @param getInactive Include inactive areas in the response.
     * @return the request ID.
     */
    public static int getAreas(Context context, boolean getInactive) {

        LogF.d(TAG, "getAreas");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_AREAS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        if(getInactive) {
            // The inactive flag is always sent explicitly, as "?inactive=true" or
            // "?inactive=false", and never left out.
            return createRequest(context, CommsIntentService.CommsOpEnum.GET_AREAS, null, null, NORMAL_PRI, "?inactive=true");
        }

        return createRequest(context, CommsIntentService.CommsOpEnum.GET_AREAS, null, null, NORMAL_PRI, "?inactive=false");
    }

    public static int getBusinesses(Context context, boolean getInactive) {

        LogF.d(TAG, "getBusinesses: inactive = " + getInactive);
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_BUSINESSES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        if(getInactive) {
            return createRequest(context, CommsIntentService.CommsOpEnum.GET_BUSINESSES, null, null, NORMAL_PRI, "?inactive=true");
        }

        return createRequest(context, CommsIntentService.CommsOpEnum.GET_BUSINESSES, null, null, NORMAL_PRI, "?inactive=false");
    }

    public static int getBusiness(Context context, String businessNum) {

        LogF.d(TAG, "getBusiness");
        // Dedup compares the business number, so a pending GET_BUSINESS for another number does
        // not block this one.
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_BUSINESS, businessNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_BUSINESS,
                businessNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getCosts request.
     *
     * @param context The current context.
     * @return The request ID.
     */
    public static int getCosts(Context context) {

        LogF.d(TAG, "getCosts");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_COSTS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_COSTS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getCost request.
     *
     * @param context The current context.
     * @param costNum The cost number.
     * @return The request ID.
     */
    public static int getCost(Context context, String costNum) {

        LogF.d(TAG, "getCost");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_COST, costNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_COST,
                costNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getCostAdmin request.
     *
     * @param context The current context.
     * @param costNum The cost number.
     * @return The request ID.
     */
    public static int getCostAdmin(Context context, String costNum) {

        LogF.d(TAG, "getCost");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_COST_ADMIN, costNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_COST_ADMIN,
                costNum,
                null,
                NORMAL_PRI);
    }

    public static int getConfig(Context context) {

        LogF.d(TAG, "getConfig");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_CONFIG);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_CONFIG,
                null,
                null,
                HIGH_PRI);
    }

    public static int getCrewSummary(Context context) {

        LogF.d(TAG, "getCrewSummary");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_CREW_SUMMARY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_CREW_SUMMARY,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getCustomer(Context context, String customerNum) {

        LogF.d(TAG, "getCustomer");
        if(customerNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_CUSTOMER, customerNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_CUSTOMER,
                customerNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a customers request.
     *
     * @param context The current context.
     * @return The request ID.
     */
    public static int getCustomers(Context context) {

        LogF.d(TAG, "getCustomers");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_CUSTOMERS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_CUSTOMERS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getCustomersSummary request.
     * @param context The current context.
     * @param getAll Ignore last update time and get all records.
     * @return The request ID.
     */
    public static int getCustomerSummary(Context context, boolean getAll) {

        LogF.d(TAG, "getCustomerSummary");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_CUSTOMER_SUMMARY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        String lastUpdate = null;

        if(!getAll) {

            // The newest local customer timestamp becomes the request key, formatted and
            // URL-encoded, so only newer records are asked for. With getAll true, or with no local
            // customers, the key stays null and the full summary is requested.
            final Date latestLastUpdate = CustomerLifecycle.getLatestLastUpdate(context);

            if (latestLastUpdate != null) {

                lastUpdate = UriHelper.getEncoded(DateHelper.formatDateTime(latestLastUpdate));

                LogF.d(TAG, "getCustomerSummary: Last update " + lastUpdate);
            }
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_CUSTOMER_SUMMARY,
                lastUpdate,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getDataVersions request.
     *
     * @param context The current context.
     * @return Request ID.
     */
    public static int getDataVersions(Context context) {

        LogF.d(TAG, "getDataVersions");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_DATA_VERSIONS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_DATA_VERSIONS,
                null,
                null,
                HIGH_PRI);
    }

    /**
     * Creates a getDistance request.
     *
     * @param context The current context.
     * @param fromLat Latitude of the starting point.
     * @param fromLong Longitude of the starting point.
     * @param toLat Latitude of the ending point.
     * @param toLong Longitude of the ending point.
     * @param departureTime The departure time, or null for now.
     * @return The request ID.
     */
    public static int getDistance(Context context, String fromLat, String fromLong, String toLat, String toLong, Date departureTime) {

        LogF.d(TAG, "getDistance");

        // Create a DistanceRequest.
        DistanceRequest distanceRequest = new DistanceRequest();
        distanceRequest.setOriginLatLong(fromLat, fromLong);
        distanceRequest.setDestinationLatLong(toLat, toLong);

        // The departure time is sent in whole seconds since the epoch; for example,
        // 1,700,000,123,456 ms becomes 1,700,000,123.
        if(departureTime == null) {
            // Current time in seconds.
            distanceRequest.setDepartureTime((int)(System.currentTimeMillis() / 1000.0));
        }
        else {
            // Convert milliseconds to seconds.
            distanceRequest.setDepartureTime((int)(departureTime.getTime() / 1000.0));
        }

        // Serialize the request.
        String distanceRequestJson = DistanceRequestMessage.build(distanceRequest);

        // The serialized DistanceRequest goes in data. HIGH_PRI sends it ahead of normal requests
        // already waiting.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_DISTANCE,
                null,
                distanceRequestJson,
                HIGH_PRI);
    }

    /**
     * Creates a computeCost request.
     *
     * @param context The current context.
     * @param costData The cost data Json.
     * @return Request ID.
     */
    public static int computeCost(Context context, String costData) {

        LogF.d(TAG, "computeCost");

        if(costData == null) {
            LogF.e(TAG, "costData is null");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.COMPUTE_COST, costData);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.COMPUTE_COST,
                null,
                costData,
                NORMAL_PRI);
    }

    /**
     * Creates a getPublicCrew request.
     * @param context The current context.
     * @param userId ID of the crew member you're requesting.
     * @return Request ID.
     */
    public static int getPublicCrew(Context context, String userId) {
        LogF.d(TAG, "getPublicCrew");

        if (userId == null) {
            LogF.e(TAG, "Missing userID!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PUBLIC_CREW, userId);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PUBLIC_CREW,
                userId,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getPublicCrewRadius request.
     * @param context The current context.
     * @param businessName The business name we're matching against.
     * @param latitude GPS lat.
     * @param longitude GPS lon.
     * @param radius Radius to search.
     * @return Request ID.
     */
    public static int getPublicCrewRadius(Context context, String businessName, String latitude, String longitude, String radius) {

        LogF.d(TAG, "getPublicCrewRadius");

        // Latitude, longitude and radius are required. businessName is optional and is left out of
        // the query when null.
        if (latitude == null) {
            LogF.e(TAG, "Missing latitude!");
            return -1;
        }

        if (longitude == null) {
            LogF.e(TAG, "Missing longitude!");
            return -1;
        }

        if (radius == null) {
            LogF.e(TAG, "Missing radius!");
            return -1;
        }

        // Replace any pending request of this type.
        deleteRequestsByType(context, CommsIntentService.CommsOpEnum.GET_PUBLIC_CREW_RADIUS);

        // Build the query args.
        StringBuilder queryArgs = new StringBuilder();

        // For example, "12.5", "-3.25" and "10" give "?Latitude=12.5&Longitude=-3.25&Radius=10".
        // Only the business name is URL-encoded.
        queryArgs.append("?Latitude=");
        queryArgs.append(latitude);
        queryArgs.append("&Longitude=");
        queryArgs.append(longitude);
        queryArgs.append("&Radius=");
        queryArgs.append(radius);

        if(businessName != null) {
            queryArgs.append("&BusinessName=");
            queryArgs.append(UriHelper.getEncoded(businessName));
        }

        // Everything travels in query args; key, data and aux stay unset.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PUBLIC_CREW_RADIUS,
                null,
                null,
                null, // aux
                NORMAL_PRI, // priority
                queryArgs.toString());
    }

    /**
     * Creates a getPublicCustomer request.
     * @param context The current context.
     * @param custNum The ID of the customer you're requesting.
     * @return Request ID.
     */
    public static int getPublicCustomer(Context context, String custNum) {
        LogF.d(TAG, "getPublicCustomer");

        // Dedup compares op and customer number.
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PUBLIC_CUSTOMER, custNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PUBLIC_CUSTOMER,
                custNum,
                null,
                NORMAL_PRI);
    }

    public static int getPublicCustomerActivities(Context context, String customerNum) {

        LogF.d(TAG, "getPublicCustomerActivities");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PUBLIC_CUSTOMER_ACTIVITIES, customerNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PUBLIC_CUSTOMER_ACTIVITIES,
                customerNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getFeedback request. */
    public static int getPublicFeedback(Context context, String feedbackNum) {
        LogF.d(TAG, "getFeedback");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PUBLIC_FEEDBACK, feedbackNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PUBLIC_FEEDBACK,
                feedbackNum,
                null,
                NORMAL_PRI);
    }

    public static int getPublicWorkActivity(Context context, String activityNum) {
        LogF.d(TAG, "getPublicWorkActivity(" + activityNum +")");
        if (activityNum == null) {
            LogF.e(TAG,"actNum is null");
            return -1;
        }
        // Dedup compares op and activity number. processGcmRequest and refreshLocalActivities rely
        // on this, so repeated calls for one activity share a row.
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PUBLIC_WORK_ACTIVITY, activityNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PUBLIC_WORK_ACTIVITY,
                activityNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to fetch pick list items for the given table.
     *
     * @param context The current context.
     * @param internalName The name of the table.
     * @return The request ID.
     */
    public static int getPublicPickItems(Context context, String internalName) {

        LogF.d(TAG, "getPublicPickItems");

        if(internalName == null) {
            LogF.e(TAG, "getPickItems: Internal name is null!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PUBLIC_PICK_ITEMS, internalName);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // The internal name is the key, and dedup compares it, so different tables get separate
        // requests.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PUBLIC_PICK_ITEMS,
                internalName,
                null,
                NORMAL_PRI);
    }

    public static int getPickLists(Context context) {

        LogF.d(TAG, "getPickLists");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PICK_LISTS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PICK_LISTS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to fetch pick list items for the given table.
     *
     * @param context The current context.
     * @param internalName The name of the table.
     * @return The request ID.
     */
    public static int getPickItems(Context context, String internalName) {

        LogF.d(TAG, "getPickItems");

        if(internalName == null) {
            LogF.e(TAG, "getPickItems: Internal name is null!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PICK_ITEMS, internalName);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PICK_ITEMS,
                internalName,
                null,
                NORMAL_PRI);
    }

    public static int getPickItem(Context context, String internalName, String pickItemKey) {

        LogF.d(TAG, "getPickItem");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PICK_ITEM, internalName);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PICK_ITEM,
                pickItemKey,
                null,
                internalName,
                NORMAL_PRI,
                null);
    }

    public static int getPriorities(Context context) {

        LogF.d(TAG, "getPriorities");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PRIORITIES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PRIORITIES,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to fetch a priority.
     * @param context The current context.
     * @param priorityNum The priority number.
     * @return Request ID.
     */
    public static int getPriority(Context context, String priorityNum) {

        LogF.d(TAG, "getPriority");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PRIORITY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PRIORITY,
                priorityNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to create a Priority.
     * @param context The current context.
     * @param data Json string containing the priority.
     * @return Request ID.
     */
    public static int createPriority(Context context, String data) {

        LogF.d(TAG, "createPriority");
        if (data == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        // Create a new Priority request.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CREATE_PRIORITY,
                null,
                data,
                NORMAL_PRI);
    }

    /**
     * Creates a request to update a priority.
     * @param context The current context.
     * @param key The priority number.
     * @param data Json string containing the priority.
     * @return Request ID.
     */
    public static int updatePriority(Context context, String key, String data) {

        LogF.d(TAG, "updatePriority");
        if (key == null) {
            LogF.e(TAG, "key is null");
            return -1;
        }
        if (data == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PRIORITY,
                key,
                data,
                NORMAL_PRI);
    }

    /**
     * Creates a request to delete a priority.
     * @param context The current context.
     * @param key The priority number.
     * @return Request ID.
     */
    public static int deletePriority(Context context, String key) {

        LogF.d(TAG, "deletePriority(" + key + ")");

        if (key == null) {
            LogF.e(TAG, "key is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DELETE_PRIORITY,
                key,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a request to fetch a promotion by promotion number.
     * @param context The current context.
     * @param promotionNumber The promotion number.
     * @return Request ID.
     */
    public static int getPromotionByNumber(Context context, String promotionNumber) {

        LogF.d(TAG, "getPromotionByNumber");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PROMOTION_BY_NUMBER);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PROMOTION_BY_NUMBER,
                promotionNumber,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getPromotionByName request.
     * @param context The current context.
     * @param promotionName The name of the promotion.
     * @param businessName The business name, or null.
     * @return Request ID.
     */
    public static int getPromotionByName(Context context, String promotionName, String businessName) {

        LogF.d(TAG, "getPromotionByName");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PROMOTION_BY_NAME);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // The business name is appended as an encoded query argument only when given. The
        // promotion name always travels in key.
        if(businessName == null) {
            // Just name.
            return createRequest(context,
                    CommsIntentService.CommsOpEnum.GET_PROMOTION_BY_NAME,
                    promotionName,
                    null,
                    NORMAL_PRI,
                    null);
        }
        else {
            // Name and business name.
            return createRequest(context,
                    CommsIntentService.CommsOpEnum.GET_PROMOTION_BY_NAME,
                    promotionName,
                    null,
                    NORMAL_PRI,
                    "?businessName=" + UriHelper.getEncoded(businessName));
        }
    }

    public static int getPromotions(Context context) {

        LogF.d(TAG, "getPromotions");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PROMOTIONS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PROMOTIONS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getInviteInfo request. */
    public static int getInviteInfo(Context context) {
        LogF.d(TAG, "getInviteInfo");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_INVITE_INFO);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_INVITE_INFO,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getInvite request.
     * @param context The current context.
     * @param inviteID The invite ID.
     * @return The request ID.
     */
    public static int getInvite(Context context, String inviteID) {

        LogF.d(TAG, "getInvite");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_INVITE);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_INVITE,
                inviteID,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getCustomerInvites request.
     * @param context The current context.
     * @param customerNum The customer number.
     * @return The request ID.
     */
    public static int getCustomerInvites(Context context, String customerNum) {
        LogF.d(TAG, "getCustomerInvites");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_CUSTOMER_INVITES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_CUSTOMER_INVITES,
                customerNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getRegions request.
     *
     * @param context The current context.
     * @return The request ID.
     */
    public static int getRegions(Context context) {

        LogF.d(TAG, "getRegions");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_REGIONS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_REGIONS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getRegion request.
     *
     * @param context The current context.
     * @param regionKey The region number.
     * @return The request ID.
     */
    public static int getRegion(Context context, String regionKey) {

        LogF.d(TAG, "getRegion");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_REGION);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_REGION,
                regionKey,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getRegionCommissions request.
     *
     * @param context The current context.
     * @return The request ID.
     */
    public static int getRegionCommissions(Context context) {

        LogF.d(TAG, "getRegionCommissions");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_REGION_COMMISSIONS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_REGION_COMMISSIONS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getRegionCommission request.
     *
     * @param context The current context.
     * @param regionKey The region commission key.
     * @return The request ID.
     */
    public static int getRegionCommission(Context context, String regionKey) {

        LogF.d(TAG, "getRegionCommission");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_REGION_COMMISSION);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_REGION_COMMISSION,
                regionKey,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getRegionCommissionByActivityCode request.
     *
     * @param context The current context.
     * @param activityCode The activity code.
     * @return The request ID.
     */
    public static int getRegionCommissionByActivityCode(Context context, String activityCode) {

        LogF.d(TAG, "getRegionCommissionByActivityCode");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_REGION_COMMISSION_BY_ACTIVITY_CODE);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_REGION_COMMISSION_BY_ACTIVITY_CODE,
                activityCode,
                null,
                NORMAL_PRI);
    }

    public static RestRequest getRequest(Context context, int id) {

        // Only the first row is read. The result is null when the ID is no longer queued or when
        // its op name no longer parses.
        Cursor c = null;
        RestRequest request = null;

        try {
            final Uri uri = RequestDBProvider.getRRUri(id);
            c = context.getContentResolver().query(uri, null, null, null, null);

            if(c != null) {
                // An ID maps to at most one row, so moving once is enough.
                if(c.moveToNext()) {
                    request = readRequestFromCursor(c);
                }
            }
        }
        finally {
            if(c != null) {
                c.close();
            }
        }

        return request;
    }

    public static List<RestRequest> getRequests(Context context) {

        Cursor c = null;
        List<RestRequest> requests = new ArrayList<>();

        try {
            final Uri uri = RequestDBProvider.getAllRRUri();
            // Ordered by priority and then insertion, for example queued ids 3 (normal), 5 (high)
            // and 4 (normal) come back as 5, 3, 4. Changing this sort changes the order in which
            // the service sends requests.
            c = context.getContentResolver().query(uri, null, null, null, "priority DESC, _id ASC");

            // An empty queue or a null cursor gives an empty list, never null.
            while(c != null && c.moveToNext()) {
                RestRequest request = readRequestFromCursor(c);
                requests.add(request);
            }
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return requests;
    }

    public static int getReminder(Context context, String reminderNum) {
        LogF.d(TAG, "getReminder(" + reminderNum + ")");
        if (reminderNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_REMINDER, reminderNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_REMINDER,
                reminderNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getRemindersSummary request.
     *
     * @param context The current context.
     * @return The request ID.
     */
    public static int getRemindersSummary(Context context) {

        LogF.d(TAG, "getReminderSummary");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_REMINDERS_SUMMARY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_REMINDERS_SUMMARY,
                null,
                null,
                HIGH_PRI);
    }

    /**
     * Creates a getSkills request.
     *
     * @param context The current context.
     * @return The request ID.
     */
    public static int getSkills(Context context) {

        LogF.d(TAG, "getSkills");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_SKILLS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_SKILLS,
                null,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getSkill request.
     *
     * @param context The current context.
     * @param skillKey The skill number.
     * @return The request ID.
     */
    public static int getSkill(Context context, String skillKey) {

        LogF.d(TAG, "getSkill");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_SKILL);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_SKILL,
                skillKey,
                null,
                NORMAL_PRI);
    }

    /**
     * Assembles the query string for a Statistics request.
     *
     * @param id The optional path prefix (business number or user ID).
     * @param period The period type enum.
     * @param earliest The earliest date.
     * @param latest The latest date.
     * @return The query string.
     */
    private static String buildStatisticsQuery(String id, PeriodTypeEnum period, Date earliest, Date latest) {

        String es;
        String ls;

        StringBuilder sb = new StringBuilder();

        // When id is given it is written before the '?' as a path segment. For example, id "B7"
        // gives "B7?periodType=<name>&earliestDate=<date>&latestDate=<date>". With a null id the
        // string starts at '?'.
        if(id != null) {
            sb.append(id);
        }

        // The period is sent by enum name, so renaming a PeriodTypeEnum value changes what is
        // sent.
        sb.append("?periodType=" + period.name());

        es = DateHelper.formatDateTime(earliest);
        ls = DateHelper.formatDateTime(latest);
        // Both bounds are always present. Every caller has already rejected null dates and an end
        // before the start.
        sb.append("&earliestDate=").append(UriHelper.getEncoded(es));
        sb.append("&latestDate=").append(UriHelper.getEncoded(ls));

        return sb.toString();
    }

    /**
     * Same layout as above but without periodType, so the earliest date opens the query:
     * "U1?earliestDate=<date>&latestDate=<date>" for id "U1".
     */
    private static String buildStatisticsQuery(String id, Date earliest, Date latest) {

        String es;
        String ls;

        StringBuilder sb = new StringBuilder();

        if(id != null) {
            sb.append(id);
        }

        es = DateHelper.formatDateTime(earliest);
        ls = DateHelper.formatDateTime(latest);

        sb.append("?earliestDate=").append(UriHelper.getEncoded(es));
        sb.append("&latestDate=").append(UriHelper.getEncoded(ls));

        return sb.toString();
    }

    /**
     * Creates a request to fetch all statistics entities for the given period.
     * This is an administrative function.
     *
     * @param context The current context.
     * @param periodTypeEnum The period type.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsPeriodForAllBusinesses(Context context, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {

        LogF.d(TAG, "getStatisticsPeriodForAllBusinesses");

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        // before() is strict, so an end equal to the start passes as a range of one instant. The
        // other statistics methods apply the same four checks.
        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_PERIOD_ALL_BUSINESSES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // A null id leaves no path prefix; the all-businesses query starts directly at '?'.
        String query = buildStatisticsQuery(null, periodTypeEnum, dateStart, dateEnd);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_PERIOD_ALL_BUSINESSES,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a request to fetch all statistics entities for the given period and business.
     * This is an administrative function.
     *
     * @param context The current context.
     * @param businessNumber The business number.
     * @param periodTypeEnum The period type.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsPeriodForBusiness(Context context, String businessNumber, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsPeriodForBusiness");

        if(businessNumber == null) {
            LogF.e(TAG, "Missing busNum!");
            return -1;
        }

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_PERIOD_BUSINESS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // The business number becomes the path prefix of the query string.
        String query = buildStatisticsQuery(businessNumber, periodTypeEnum, dateStart, dateEnd);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_PERIOD_BUSINESS,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a request to fetch the period statistics entities for the given employee.
     *
     * @param context The current context.
     * @param userID The employee ID.
     * @param periodTypeEnum The period type.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsPeriodForUser(Context context, String userID, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsPeriodForUser");

        if(userID == null) {
            LogF.e(TAG, "Missing userID!");
            return -1;
        }

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_PERIOD_USER);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // The user ID becomes the path prefix of the query string.
        String query = buildStatisticsQuery(userID, periodTypeEnum, dateStart, dateEnd);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_PERIOD_USER,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a request to fetch the period statistics entities for all users of all businesses.
     * This is an administrative function.
     *
     * @param context The current context.
     * @param periodTypeEnum The period type.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsUsersForAllBusinesses(Context context, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsUsersForAllBusinesses");

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_USERS_BUSINESSES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        String query = buildStatisticsQuery(null, periodTypeEnum, dateStart, dateEnd);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_USERS_BUSINESSES,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a request to fetch the period statistics entities for all users of the given business.
     *
     * @param context The current context.
     * @param businessNumber The business number.
     * @param periodTypeEnum The period type.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsUsersForBusiness(Context context, String businessNumber, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsUsersForBusiness");

        if(businessNumber == null) {
            LogF.e(TAG, "Missing busNum!");
            return -1;
        }

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_USERS_BUSINESS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        String query = buildStatisticsQuery(businessNumber, periodTypeEnum, dateStart, dateEnd);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_USERS_BUSINESS,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a request to fetch the aggregate statistics for an employee.
     *
     * @param context The current context.
     * @param userID The employee ID.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsForUser(Context context, String userID, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsForUser");

        if(userID == null) {
            LogF.e(TAG, "Missing userID!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_USER);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // No period type here; only the two date bounds follow the user ID.
        String query = buildStatisticsQuery(userID, dateStart, dateEnd);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_USER,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a request to fetch the aggregate FTE statistics for all users of all businesses.
     * This is an administrative function.
     *
     * @param context The current context.
     * @param periodTypeEnum The PeriodTypeEnum.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsFTEForAllBusinesses(Context context, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsFTEForAllBusinesses");

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_FTE_BUSINESSES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        String query = buildStatisticsQuery(null, periodTypeEnum, dateStart, dateEnd);
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_FTE_BUSINESSES,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a request to fetch the aggregate FTE statistics for all users the given businesses.
     * This is an administrative function.
     *
     * @param context The current context.
     * @param businessNumber The business number.
     * @param periodTypeEnum The PeriodTypeEnum.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsFTEForBusiness(Context context, String businessNumber, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsFTEForBusiness");

        if(businessNumber == null) {
            LogF.e(TAG, "Missing busNum!");
            return -1;
        }

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_FTE_BUSINESS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        String query = buildStatisticsQuery(businessNumber, periodTypeEnum, dateStart, dateEnd);
        // This request and the FTE request for a single user go out at HIGH_PRI. All other
        // statistics requests use NORMAL_PRI.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_FTE_BUSINESS,
                null,
                null,
                HIGH_PRI,
                query);
    }

    /**
     * Creates a request to fetch the aggregate FTE statistics for an employee.
     *
     * @param context The current context.
     * @param userID The employee ID.
     * @param periodTypeEnum The PeriodTypeEnum.
     * @param dateStart The earliest date in the period.
     * @param dateEnd The latest date in the period.
     * @return The request ID.
     */
    public static int getStatisticsFTEForUser(Context context, String userID, PeriodTypeEnum periodTypeEnum, Date dateStart, Date dateEnd) {
        LogF.d(TAG, "getStatisticsFTEForUser");

        if(userID == null) {
            LogF.e(TAG, "Missing userID!");
            return -1;
        }

        if(periodTypeEnum == null) {
            LogF.e(TAG, "Missing periodTypeEnum!");
            return -1;
        }

        if(dateStart == null) {
            LogF.e(TAG, "Missing dateStart!");
            return -1;
        }

        if(dateEnd == null) {
            LogF.e(TAG, "Missing dateEnd!");
            return -1;
        }

        if(dateEnd.before(dateStart)) {
            LogF.e(TAG, "dateEnd is before dateStart!");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_STATISTICS_FTE_USER);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        String query = buildStatisticsQuery(userID, periodTypeEnum, dateStart, dateEnd);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_STATISTICS_FTE_USER,
                null,
                null,
                HIGH_PRI,
                query);
    }

    public static int getUser(Context context, String userID) {

        LogF.d(TAG, "getUser");
        if (userID == null) {
            LogF.e(TAG, "userid is null! Cannot make service call.");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USER, userID);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USER,
                userID,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getUserActivities request.
     * @param context The current context.
     * @param getAll Retrieve all user activities or all open activities
     * @return The request ID.
     */
    public static int getUserActivities(Context context, boolean getAll) {
        LogF.d(TAG, "getUserActivities");

        String queryArgs = null;

        // The user comes from the RestClient. When it has no user ID, -1 is returned without a log
        // line and nothing is queued.
        String userID = RestClient.getInstance(context).getUserID();
        if(userID == null) {
            return -1;
        }

        // Dedup compares op and user ID.
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USER_ACTIVITIES, userID);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // With getAll the query asks for completed activities too. Otherwise the query args stay
        // null and no filter is sent.
        if(getAll) {
            queryArgs = "?include_completed=true";
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USER_ACTIVITIES,
                userID,
                null,
                HIGH_PRI,
                queryArgs);
    }

    public static int downloadUserActivities(Context context, String userId) {

        LogF.d(TAG, "downloadUserActivities");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.DOWNLOAD_USER_ACTIVITIES, userId);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // Completed activities are always included. This uses a separate op from
        // GET_USER_ACTIVITIES, so a pending GET_USER_ACTIVITIES for the same user does not block
        // it.
        final String query = "?include_completed=true";

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DOWNLOAD_USER_ACTIVITIES,
                userId,
                null,
                NORMAL_PRI,
                query);
    }

    /**
     * Creates a getUserActivities request with a specific user ID.
     * @param context The current context.
     * @param userID User ID.
     * @return The request ID.
     */
    public static int getUserActivities(Context context, String userID) {

        LogF.d(TAG, "getUserActivities");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USER_ACTIVITIES, userID);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // No query args are sent, so completed activities are not asked for. It goes out at
        // HIGH_PRI like the other variant.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USER_ACTIVITIES,
                userID,
                null,
                HIGH_PRI);
    }

    public static int getUserPrivileges(Context context) {

        LogF.d(TAG, "getUserPrivileges");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USER_PRIVILEGES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USER_PRIVILEGES,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getUserBusinesses(Context context) {

        LogF.d(TAG, "getUserBusinesses");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USER_BUSINESSES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USER_BUSINESSES,
                null,
                null,
                HIGH_PRI);
    }

    public static int getUserCredits(Context context) {

        LogF.d(TAG, "getUserCredits");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USER_CREDITS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USER_CREDITS,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getUserOrders(Context context, boolean getAll) {
        LogF.d(TAG, "getUserOrders");

        String queryArgs = null;

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USER_ORDERS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // getAll adds include_completed=true; otherwise no query args are sent. No key is stored.
        if(getAll) {
            queryArgs = "?include_completed=true";
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USER_ORDERS,
                null,
                null,
                NORMAL_PRI,
                queryArgs);
    }

    public static int getUsers(Context context) {

        LogF.d(TAG, "getUsers");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_USERS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_USERS,
                null,
                null,
                NORMAL_PRI);
    }

    public static int getWorkActions(Context context, boolean getInactive) {

        LogF.d(TAG, "getWorkActions");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIONS);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        if(getInactive) {
            return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIONS, null, null, NORMAL_PRI, "?inactive=true");
        }

        return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIONS, null, null, NORMAL_PRI, "?inactive=false");
    }

    /**
     * Creates a getWorkAction request.
     *
     * @param context The current context.
     * @param key The work action key.
     * @return The request ID.
     */
    public static int getWorkAction(Context context, String key) {

        LogF.d(TAG, "getWorkAction");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTION);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ACTION,
                key,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getWorkActivityCode request.
     *
     * @param context The current context.
     * @param key The activity code key.
     * @return The request ID.
     */
    public static int getWorkActivityCode(Context context, String key) {

        LogF.d(TAG, "getWorkActivityCode");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_CODE);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_CODE,
                key,
                null,
                NORMAL_PRI);
    }

    public static int getWorkActivityCodes(Context context, boolean getInactive) {

        LogF.d(TAG, "getWorkActivityCodes");

        // No dedup check: every call queues a new GET_WORK_ACTIVITY_CODES row.
        if(getInactive) {
            return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_CODES, null, null, NORMAL_PRI, "?inactive=true");
        }

        return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_CODES, null, null, NORMAL_PRI, "?inactive=false");

    }

    public static int getWorkActivityCodes(Context context, String businessName, boolean getInactive) {

        LogF.d(TAG, "getWorkActivityCodes (business)");

        if(getInactive) {
            // The business name is URL-encoded and appended after the inactive flag. This overload
            // also queues a new row on every call.
            return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_CODES, null, null, NORMAL_PRI, "?inactive=true&BusinessName=" + UriHelper.getEncoded(businessName));
        }

        return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_CODES, null, null, NORMAL_PRI, "?inactive=false&BusinessName=" + UriHelper.getEncoded(businessName));

    }

    /**
     * Creates a getWorkOrderCode request.
     *
     * @param context The current context.
     * @param key The work order code key.
     * @return The request ID.
     */
    public static int getWorkOrderCode(Context context, String key) {

        LogF.d(TAG, "getWorkOrderCode");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ORDER_CODE);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ORDER_CODE,
                key,
                null,
                NORMAL_PRI);
    }

    public static int getWorkOrderCodes(Context context, boolean getInactive) {

        LogF.d(TAG, "getWorkOrderCodes");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ORDER_CODES);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        if(getInactive) {
            return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ORDER_CODES, null, null, NORMAL_PRI, "?inactive=true");
        }

        return createRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ORDER_CODES, null, null, NORMAL_PRI, "?inactive=false");
    }

    /**
     * Pull the work order summary for work orders created during the look back period.
     *
     * @param context The current context.
     * @param lookBackTime How many days in the past to search for work orders.
     * @return The request ID.
     */
    public static int downloadWorkOrdersSince(Context context, int lookBackTime) {

        String es;
        String query;

        // A look-back of zero or less is rejected with -1, and nothing is queued.
        if(lookBackTime <= 0) {
            LogF.e(TAG, "downloadWorkOrdersSince: daysInPast must be positive number");
            return -1;
        }

        // Calculate the start date.
        Calendar cal = Calendar.getInstance();
        // This is the start of the day N days back, in local time. With 7, a call at 15:30 on day
        // 10 asks from 00:00:00 on day 3.
        cal.add(Calendar.DAY_OF_YEAR, lookBackTime * -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        es = DateHelper.formatDateTime(cal.getTime());
        // Only a lower bound on creation time is sent. There is no dedup check, so every call
        // queues its own HIGH_PRI row.
        query = "?Created=" + UriHelper.getEncoded(es);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DOWNLOAD_WORK_ORDER_SUMMARY,
                null,
                null,
                HIGH_PRI,
                query);
    }

    /**
     * Creates a getWorkOrderSummary request.
     *
     * @param context The current context.
     * @param getCompleted Flag indicating whether to include completed or closed orders.
     * @return The request ID.
     */
    public static int getWorkOrderSummary(Context context, boolean getCompleted) {

        LogF.d(TAG, "getWorkOrderSummary");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ORDER_SUMMARY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        String queryArgs = null;

        // getCompleted true sends no query args at all. false excludes both completed and closed
        // orders.
        if(!getCompleted) {
            queryArgs = "?include_completed=false&include_closed=false";
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ORDER_SUMMARY,
                null,
                null,
                NORMAL_PRI,
                queryArgs);
    }

    /**
     * Creates getWorkOrderSummary request for the given order number.
     *
     * @param context The current context.
     * @param orderNum The work order number.
     * @return Request ID.
     */
    public static int getWorkOrderSummary(Context context, String orderNum) {

        LogF.d(TAG, "getWorkOrderSummary");

        // Dedup here compares the order number as well as the op.
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ORDER_SUMMARY, orderNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ORDER_SUMMARY,
                orderNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getWorkActivitySummary request without date limits.
     *
     * @param context The current context.
     * @param getCompleted Flag: include completed and closed activities.
     * @return The request ID.
     */
    public static int getWorkActivitySummary(Context context, boolean getCompleted) {
        // Null dates mean no EarliestStart filter.
        return getWorkActivitySummary(context, getCompleted, null, null);
    }

    /**
     * Builds the query args for a work activity summary request.
     *
     * @param getCompleted Flag: include completed and closed activities.
     * @param start The earliest start date, or null.
     * @param end The latest start date, or null.
     * @param customerNum The customer number, or null.
     * @return The query string.
     */
    private static String buildWorkActivitySummaryQuery(boolean getCompleted, Date start, Date end, String customerNum) {

        String es;
        String ls;

        StringBuilder sb = new StringBuilder();

        // The query always starts with include_orders=true, so every further argument is joined
        // with '&'.
        sb.append("?include_orders=true");

        if(!getCompleted) {
            sb.append("&include_completed=false&include_closed=false");
        }

        // An end date without a start date is dropped, and no date filter is sent at all.
        if(start != null && end == null) {

            es = DateHelper.formatDateTime(start);

            sb.append("&EarliestStart=");
            sb.append(UriHelper.getEncoded(es));
        }
        else if(start != null && end != null) {

            es = DateHelper.formatDateTime(start);
            ls = DateHelper.formatDateTime(end);

            sb.append("&EarliestStart=");
            sb.append(UriHelper.getEncoded(es));
            // The range form is the encoded start, a bare comma, then the encoded end:
            // "&EarliestStart=<start>,<end>". The comma itself is not encoded.
            sb.append(",");
            sb.append(UriHelper.getEncoded(ls));
        }

        if(customerNum != null) {
            sb.append("&CustomerNum=");
            sb.append(customerNum);
        }

        return sb.toString();
    }

    /**
     * Builds the query args for a work order summary request.
     *
     * @param start The earliest creation date, or null.
     * @param end The latest creation date, or null.
     * @param customerNum The customer number, or null.
     * @return The query string.
     */
    private static String buildWorkOrderSummaryQuery(Date start, Date end, String customerNum) {

        String es;
        String ls;

        StringBuilder sb = new StringBuilder();

        // This query has no fixed first argument, so whichever argument comes first must open with
        // '?'.
        if(start != null && end == null) {

            es = DateHelper.formatDateTime(start);

            sb.append("?Created=");
            sb.append(UriHelper.getEncoded(es));
        }
        else if(start != null && end != null) {

            es = DateHelper.formatDateTime(start);
            ls = DateHelper.formatDateTime(end);

            sb.append("?Created=");
            sb.append(UriHelper.getEncoded(es));
            sb.append(",");
            sb.append(UriHelper.getEncoded(ls));
        }

        if(customerNum != null) {

            // With no dates the builder is still empty, so CustomerNum opens the query. For
            // example, customer "C9" alone gives "?CustomerNum=C9", and with a start date it gives
            // "?Created=<start>&CustomerNum=C9".
            if(sb.toString().isEmpty()) {
                sb.append("?CustomerNum=");
            }
            else {
                sb.append("&CustomerNum=");
            }

            sb.append(customerNum);
        }

        // With all three arguments null this is an empty string, which is stored as the query args
        // as is.
        return sb.toString();
    }

    /**
     * Creates a getWorkActivitySummary request.
     *
     * @param context The current context.
     * @param getCompleted Flag: include completed and closed orders.
     * @param start The earliest start date.
     * @param end The latest start date.
     * @return The request ID.
     */
    public static int getWorkActivitySummary(Context context, boolean getCompleted, Date start, Date end) {

        LogF.d(TAG, "getWorkActivitySummary");

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_SUMMARY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        // getCompleted false adds both exclusions. The download methods call the same builder with
        // true, so they include completed and closed activities.
        String query = buildWorkActivitySummaryQuery(getCompleted, start, end, null);
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY_SUMMARY,
                null,
                null,
                NORMAL_PRI,
                query);
    }

    public static int getWorkActivity(Context context, String activityNum) {
        LogF.d(TAG, "getWorkActivity(" + activityNum +")");
        if (activityNum == null) {
            LogF.e(TAG,"actNum is null");
            return -1;
        }
        // Dedup compares op and activity number, so repeated pushes or refreshes for one activity
        // queue a single row.
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY, activityNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ACTIVITY,
                activityNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getWorkList request.
     *
     * @param context The current context.
     * @param listNum The work list number.
     * @return The request ID.
     */
    public static int getWorkList(Context context, String listNum) {

        LogF.d(TAG, "getWorkList(" + listNum + ")");
        if(listNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_LIST, listNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_LIST,
                listNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getWorkOrder request.
     *
     * @param context The current context.
     * @param orderNumber The order number.
     * @return The request ID.
     */
    public static int getWorkOrder(Context context, String orderNumber) {

        LogF.d(TAG, "getWorkOrder(" + orderNumber + ")");
        if(orderNumber == null) {
            LogF.e(TAG,"orderNum is null");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_ORDER, orderNumber);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_ORDER,
                orderNumber,
                null,
                NORMAL_PRI);
    }

    public static int getWorkStep(Context context, String stepNum) {
        LogF.d(TAG, "getWorkStep(" + stepNum +")");
        if(stepNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_STEP, stepNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_STEP,
                stepNum,
                null,
                NORMAL_PRI);
    }

    public static int getPayment(Context context, String paymentNum) {
        LogF.d(TAG, "getPayment(" + paymentNum +")");
        if(paymentNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_PAYMENT, paymentNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_PAYMENT,
                paymentNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getWorkTemplate request.
     *
     * @param context The current context.
     * @param customerNum The template key.
     * @return The request ID.
     */
    public static int getWorkTemplate(Context context, String customerNum) {
        LogF.d(TAG, "getWorkTemplate(" + customerNum + ")");
        if(customerNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_TEMPLATE, customerNum);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_TEMPLATE,
                customerNum,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a getWorkTemplateSummary request.
     *
     * @param context The current context.
     * @return The request ID.
     */
    public static int getWorkTemplateSummary(Context context) {

        LogF.d(TAG, "getWorkTemplateSummary");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_WORK_TEMPLATE_SUMMARY);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_WORK_TEMPLATE_SUMMARY,
                null,
                null,
                HIGH_PRI);
    }

    /**
     * Creates 'getZoomMeeting' request to 'GET' a Zoom Meeting from the service.
     * @param context The current context.
     * @param zoomMeetingId The Zoom Meeting Id to get.
     * @return The request id.
     */
    public static int getZoomMeeting(Context context, String zoomMeetingId) {
        LogF.d(TAG, "getZoomMeeting(" + zoomMeetingId +")");

        if(zoomMeetingId == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }

        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.GET_ZOOM_MEETING, zoomMeetingId);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.GET_ZOOM_MEETING,
                zoomMeetingId,
                null,
                NORMAL_PRI);
    }

    /**
     * Determine if there is a request pending for the given dataKey.
     * @param context The application context.
     * @param op The operation we're looking for.
     * @param key The dataKey.
     * @return The ID of a queued request for the given operation and dataKey, or -1 if there is none.
     */
    public static int hasRequest(Context context, CommsIntentService.CommsOpEnum op, String key) {

        Cursor c = null;

        try {
            Uri uri = RequestDBProvider.getAllRRUri();

            // Op and key must both match, and both are passed as bound arguments. Rows for the
            // same op with a different key do not count. No sort order is given, so with several
            // matches the ID returned is whichever row the provider yields first.
            c = context.getContentResolver().query(
                    uri,
                    null,
                    "op = ? AND key = ?",
                    new String[]{op.name(), key},
                    null);

            if(c != null && c.moveToNext()) {
                // _id is looked up by column name, so the result does not depend on column order.
                return c.getInt(c.getColumnIndexOrThrow("_id"));
            }

            return -1;
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Determine if the given request ID is still in the queue.
     * @param context The application context.
     * @param requestID The Request ID.
     * @return True if we have the request in the queue.
     */
    public static boolean hasRequest(Context context, int requestID) {

        Cursor c = null;

        try {
            Uri uri = RequestDBProvider.getAllRRUri();

            // True while the row exists, whether it is waiting, has failed or is being retried. It
            // turns false only once the row is deleted.
            c = context.getContentResolver().query(
                    uri,
                    null,
                    "_id = ?",
                    new String[]{String.valueOf(requestID)},
                    null);

            if(c != null && c.moveToNext()) {
                return true;
            }
            else {
                return false;
            }
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Determine if there is a request pending for the given operation type.
     * @param context The application context.
     * @param op The operation we're looking for.
     * @return The ID of a queued request, or -1 if there are no requests for this operation type.
     */
    public static int hasRequest(Context context, CommsIntentService.CommsOpEnum op) {

        Cursor c = null;

        try {
            Uri uri = RequestDBProvider.getAllRRUri();

            // Key, data and query args are not looked at: any row with this op counts as pending.
            c = context.getContentResolver().query(
                    uri,
                    null,
                    "op = ?",
                    new String[]{op.name()},
                    null);

            if(c != null && c.moveToNext()) {
                return c.getInt(c.getColumnIndexOrThrow("_id"));
            }

            return -1;
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
    }

    public static int downloadWorkActivitiesSince(Context context, int lookBackTime) {

        // A look-back of zero or less is rejected with -1, and nothing is queued.
        if(lookBackTime <= 0) {
            LogF.e(TAG, "downloadWorkActivitiesSince: daysInPast must be positive number");
            return -1;
        }

        // Calculate the start date.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, lookBackTime * -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // Completed and closed activities are included, and with no end date only a lower bound is
        // sent: "?include_orders=true&EarliestStart=<start>".
        String query = buildWorkActivitySummaryQuery(true, cal.getTime(), null, null);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DOWNLOAD_WORK_ACTIVITY_SUMMARY,
                null,
                null,
                HIGH_PRI,
                query);
    }

    /**
     * Pull work activities between the given dates.
     * @param context The current context.
     * @param start Start date.
     * @param end End date.
     * @return Request ID.
     */
    public static int downloadWorkActivities(Context context, Date start, Date end) {

        // Not deduplicated. A null start gives no date filter, and a null end gives a lower bound
        // only.
        String query = buildWorkActivitySummaryQuery(true, start, end, null);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DOWNLOAD_WORK_ACTIVITY_SUMMARY,
                null,
                null,
                HIGH_PRI,
                query);
    }

    /**
     * Pull work activities for the given customer.
     * @param context The current context.
     * @param customerNum The customer number.
     * @return Request ID.
     */
    public static int downloadWorkActivitiesForCustomer(Context context, String customerNum) {

        // The filter is on the customer only, with no date limit:
        // "?include_orders=true&CustomerNum=<num>".
        final String query = buildWorkActivitySummaryQuery(true, null, null, customerNum);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DOWNLOAD_WORK_ACTIVITY_SUMMARY,
                null,
                null,
                HIGH_PRI,
                query);
    }

    /**
     * Pull work orders between the given dates.
     * @param context The current context.
     * @param start Start date.
     * @param end End date.
     * @return Request ID.
     */
    public static int downloadWorkOrders(Context context, Date start, Date end) {
        // A null start gives an empty query, which asks for all work orders without a creation
        // filter.
        String query = buildWorkOrderSummaryQuery(start, end, null);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DOWNLOAD_WORK_ORDER_SUMMARY,
                null,
                null,
                HIGH_PRI,
                query);
    }

    /**
     * Pull work orders for the given customer.
     * @param context The current context.
     * @param customerNum The customer number.
     * @return Request ID.
     */
    public static int downloadWorkOrdersForCustomer(Context context, String customerNum) {
        // The result is "?CustomerNum=<num>"; a null number gives an empty query.
        final String query = buildWorkOrderSummaryQuery(null, null, customerNum);

        return createRequest(context,
                CommsIntentService.CommsOpEnum.DOWNLOAD_WORK_ORDER_SUMMARY,
                null,
                null,
                HIGH_PRI,
                query);
    }

    /**
     * Queues the refresh requests for the current app type.
     * @param context The current context.
     */
    public static void refresh(Context context) {
        // Non-quick refresh, so for DA the config fetch and the work order download are included.
        refresh(context, false);
    }

    public static void refresh(Context context, boolean quick) {

        // The app type decides which requests are queued; TS and DTA queue none.
        AppTypeEnum appType = BaseApp.getAppTypeEnum();

        LogF.d(TAG, "refresh: app type [" + appType.name() + "], quick [" + quick + "]");

        switch(appType) {

            case TS:
            case DTA:
                // Nothing to refresh for these app types.
                break;

            case MA:
            case DTP:
                // New rows get rising IDs in this order. The service therefore sends the HIGH_PRI
                // ones first (config, user businesses, data versions, user activities, template
                // summary) and then the rest in call order. A request that is already queued keeps
                // its old ID and place.
                getConfig(context);
                getUserBusinesses(context);
                getUser(context, BaseApp.getUserID());
                getDataVersions(context);
                getCrewSummary(context);
                getCustomerSummary(context, false); // Will only pull down latest data.
                getUserOrders(context, false);
                getUserActivities(context, false);
                getWorkTemplateSummary(context);
                break;

            case DA:
                // A quick refresh skips only the config fetch and the work order download;
                // everything else is queued either way.
                if(!quick) {
                    getConfig(context);
                }
                getUserBusinesses(context);
                getUser(context, BaseApp.getUserID());
                getCustomerSummary(context, false);
                getUsers(context);
                getDataVersions(context);

                // The look-back defaults to 7 days and is used when the config is not initialized
                // or has no system section. A configured value of zero or less makes both
                // downloads below return -1 without queueing.
                int day = 7;

                if(BaseApp.getConfigManager().isInitialized()) {
                    ConfigSystem cs = BaseApp.getConfigManager().getSystem(context);
                    if(cs != null) {
                        day = cs.getActivityFilterDays();
                    }
                }

                if(!quick) {
                    downloadWorkOrdersSince(context, day);
                }
                // Activities are downloaded in a quick refresh too.
                downloadWorkActivitiesSince(context, day);
                getAlertSummary(context);
                getWorkTemplateSummary(context);
                getRemindersSummary(context);
                getPromotions(context);
                break;

            default:
                LogF.e(TAG, "refresh: Unhandled app type [" + appType.name() + "]");
                break;
        }
    }

    /**
     * This operation refreshes the local activities.
     *
     * @param context The current context.
     * @return Array of Request IDs, each corresponding to a work activity number.
     */
    public static int[] refreshLocalActivities(Context context) {

        List<String> numbers = WorkActivityLifecycle.getAllWorkActivityNumbers(context, null, null, null);

        // One slot per local activity number, in list order. An empty list gives an empty array. A
        // slot holds an older request ID when that fetch was already queued.
        int requestIds[] = new int[numbers.size()];

        int index = 0;

        for(String num : numbers) {

            // The app type picks the public or the regular fetch, in the same way
            // processGcmRequest does for an UPSERT push.
            AppTypeEnum appType = BaseApp.getAppTypeEnum();
            switch(appType) {
                case TS:
                case DTA:
                    requestIds[index] = getPublicWorkActivity(context, num);
                    break;

                default:
                    requestIds[index] = getWorkActivity(context, num);
                    break;
            }

            index++;
        }

        return requestIds;
    }

    public static RestRequest readRequestFromCursor(Cursor c) {

        // Reads the row the cursor is on now. Positioning the cursor and closing it stay with the
        // caller.
        if(c == null) {
            return null;
        }

        final int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        final String opString = c.getString(c.getColumnIndexOrThrow("op"));
        CommsIntentService.CommsOpEnum op;

        try {
            // Op names are stored as enum names. A row whose name no longer matches a value is
            // returned as null; the row itself is left in the table.
            op = CommsIntentService.CommsOpEnum.valueOf(opString);
        }
        catch(IllegalArgumentException e) {
            LogF.e(TAG, "onHandleIntent: Illegal enum value [" + opString + "]");
            return null;
        }

        final String key = c.getString(c.getColumnIndexOrThrow("key"));
        final String data = c.getString(c.getColumnIndexOrThrow("data"));
        final String aux = c.getString(c.getColumnIndexOrThrow("aux"));
        final String filePath = c.getString(c.getColumnIndexOrThrow("filepath"));
        final String fileName = c.getString(c.getColumnIndexOrThrow("filename"));
        final int priority = c.getInt(c.getColumnIndexOrThrow("priority"));
        final String queryArgs = c.getString(c.getColumnIndexOrThrow("query_args"));
        // http_code, http_retry_count and failure_reason hold whatever updateRequest last wrote
        // for this row.
        final int responseCode = c.getInt(c.getColumnIndexOrThrow("http_code"));
        final int retryCount = c.getInt(c.getColumnIndexOrThrow("http_retry_count"));
        final String errorMsg = c.getString(c.getColumnIndexOrThrow("failure_reason"));
        final String request_last_update = c.getString(c.getColumnIndexOrThrow("last_update"));

        RestRequest request = new RestRequest(id, op, key, data, priority, responseCode, retryCount, errorMsg);

        // The stored code and reason are also wrapped in a response object, so code that checks
        // getResponse() sees the outcome of the previous attempt.
        RestResponse response = new RestResponse();
        response.setHttpCode(responseCode);
        response.setFailureReason(errorMsg);
        request.setResponse(response);

        request.setAux(aux);
        request.setFilePath(filePath);
        request.setFileName(fileName);
        request.setQueryArgs(queryArgs);

        // last_update is kept as SQL date-time text, the same format updateRequest writes.
        if(request_last_update != null) {
            Date now = DateHelper.parseSqlDateTime(request_last_update);
            request.setLastUpdate(now);
        }

        return request;
    }

    /**
     * Creates a resetUserPassword request.
     *
     * @param context The current context.
     * @param userID The user ID.
     * @return The request ID.
     */
    public static int resetUserPassword(Context context, String userID) {

        LogF.d(TAG, "resetUserPassword");
        if(userID == null) {
            LogF.e(TAG, "userID is null");
            return -1;
        }
        // No dedup check: each call queues its own reset request.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.RESET_PASSWORD,
                userID,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a updateBusiness request.
     *
     * @param context The current context.
     * @param businessNum The business number.
     * @param business Json string.
     * @return The request ID.
     */
    public static int updateBusiness(Context context, String businessNum, String business) {

        LogF.d(TAG, "updateCustomer");
        if (businessNum == null) {
            LogF.e(TAG,"name is null");
            return -1;
        }
        if(business == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_BUSINESS,
                businessNum,
                business,
                NORMAL_PRI);
    }

    /**
     * Creates a updateCost request.
     *
     * @param context The current context.
     * @param costKey The cost number.
     * @param costJson Json string.
     * @return The request ID.
     */
    public static int updateCost(Context context, String costKey, String costJson) {

        LogF.d(TAG, "updateCost");
        if (costKey == null) {
            LogF.e(TAG,"name is null");
            return -1;
        }
        if(costJson == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_COST,
                costKey,
                costJson,
                NORMAL_PRI);
    }

    /**
     * Creates a updateCustomer request.
     *
     * @param context The current context.
     * @param custNum The customer number.
     * @param customerJson Json string.
     * @return The request ID.
     */
    public static int updateCustomer(Context context, String custNum, String customerJson) {

        LogF.d(TAG, "updateCustomer");
        if (custNum == null) {
            LogF.e(TAG,"cust is null");
            return -1;
        }
        if(customerJson == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_CUSTOMER,
                custNum,
                customerJson,
                NORMAL_PRI);
    }

    /**
     * Creates a updateUser request.
     *
     * @param context The current context.
     * @param userID The user ID.
     * @param userData Json string.
     * @return The request ID.
     */
    public static int updateUser(Context context, String userID, String userData) {

        LogF.d(TAG, "updateUser");
        if (userID == null) {
            LogF.e(TAG,"userID is null");
            return -1;
        }
        if(userData == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_USER,
                userID,
                userData,
                NORMAL_PRI);
    }

    /**
     * Creates a request to update a promotion.
     * @param context The current context.
     * @param key The promotion key.
     * @param value Json string.
     * @return The request ID.
     */
    public static int updatePromotion(Context context, String key, String value) {

        LogF.d(TAG, "updatePromotion");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PROMOTION,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates "updatePublicCustomer" request.
     * @param context The current context.
     * @param custNum The customer number of the user.
     * @param publicCustomerJson Json string.
     */
    public static int updatePublicCustomer(Context context, String custNum, String publicCustomerJson) {
        LogF.d(TAG, "updatePublicCustomer");
        if (custNum == null) {
            LogF.e(TAG,"cust is null");
            return -1;
        }
        if(publicCustomerJson == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PUBLIC_CUSTOMER,
                custNum,
                publicCustomerJson,
                NORMAL_PRI);
    }

    /**
     * Creates a claimInvite request.
     *
     * @param context The current context.
     * @param key The invite key, eg. token.
     * @param value Json string containing customer number.
     * @return The request ID.
     */
    public static int claimInvite(Context context, String key, String value) {

        LogF.d(TAG, "claimInvite");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.CLAIM_INVITE,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates a updateRegion request.
     *
     * @param context The current context.
     * @param regionName The region key.
     * @param value Json string.
     * @return The request ID.
     */
    public static int updateRegion(Context context, String regionName, String value) {

        LogF.d(TAG, "updateRegion");
        if (regionName == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_REGION,
                regionName,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates a updateRegionCommission request.
     *
     * @param context The current context.
     * @param regionKey The key of the region to update.
     * @param value Json string.
     * @return The request ID.
     */
    public static int updateRegionCommission(Context context, String regionKey, String value) {

        LogF.d(TAG, "updateRegionCommission");
        if (regionKey == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_REGION_COMMISSION,
                regionKey,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates a updateReminder request.
     *
     * @param context The current context.
     * @param reminderNum The reminder number.
     * @param value Json string.
     * @return The request ID.
     */
    public static int updateReminder(Context context, String reminderNum, String value) {

        LogF.d(TAG, "updateReminder");
        if (reminderNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_REMINDER,
                reminderNum,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates a updateSkill request.
     *
     * @param context The current context.
     * @param skillNum The skill number.
     * @param value Json string.
     * @return The request ID.
     */
    public static int updateSkill(Context context, String skillNum, String value) {

        LogF.d(TAG, "updateSkill");
        if (skillNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_SKILL,
                skillNum,
                value,
                NORMAL_PRI);
    }

    public static int updateTrip(Context context, String key, String json) {
        LogF.d(TAG, "updateTrip");

        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }

        if(json == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        // Remove any outstanding updates for this trip; this one supersedes them.
        deleteRequestsByTypeAndKey(context, CommsIntentService.CommsOpEnum.UPDATE_TRIP, key);

        // Only rows with this op and this trip key are removed, so pending updates for other trips
        // stay queued. The new row gets a higher ID than anything left in its priority.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_TRIP,
                key,
                json,
                NORMAL_PRI);
    }

    /**
     * Persists the request information to the database.
     *
     * @param context The current context.
     * @param request The RestRequest.
     */
    public static void updateRequest(Context context, RestRequest request) {

        // A null request is logged and ignored; nothing is written.
        if(request == null) {
            LogF.e(TAG, "Request is null");
            return;
        }

        ContentValues values = new ContentValues();

        // Without a response, http_code and failure_reason keep their stored values. Retry count
        // and last_update are written on every call.
        if(request.getResponse() != null) {
            values.put("http_code", request.getResponse().getHttpCode());
            values.put("failure_reason", request.getResponse().getFailureReason());
        }

        values.put("http_retry_count", request.getHttpRetryCount());

        // Written in SQL date-time text so readRequestFromCursor can parse it back with
        // parseSqlDateTime.
        final String last_update = DateHelper.formatSqlDateTime(new Date());
        values.put("last_update", last_update);

        // The update is scoped to this request's own row URI, so no selection is needed.
        final Uri requestUri = RequestDBProvider.getRRUri(request.getID());

        int quantity = context.getContentResolver().update(
                requestUri,
                values,
                null,
                null);

        if(quantity == 0) {
            // Zero rows means the request row was deleted in the meantime. Only a warning is
            // logged.
            LogF.w(TAG, "No record updated");
        }
    }

    /**
     * Creates a updateUserState request.
     *
     * @param context The current context.
     * @param userState Json string.
     * @return The request ID.
     */
    public static int updateUserState(Context context, String userState) {

        LogF.d(TAG, "updateUserState");
        if(userState == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_USER_STATE,
                null,
                userState,
                NORMAL_PRI);
    }

    /**
     * Creates a updateUserPassword request.
     *
     * @param context The current context.
     * @param userPassword Json string.
     * @return The request ID.
     */
    public static int updateUserPassword(Context context, String userPassword) {

        LogF.d(TAG, "updateUserPassword");
        if(userPassword == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_USER_PASSWORD,
                null,
                userPassword,
                NORMAL_PRI);
    }

    public static int updateUserPosition(Context context, String position) {

        LogF.d(TAG, "updateUserPosition");
        if(position == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        // Remove any outstanding attempts to persist the map location.
        // The subsequent call may be superseded by this one.
        deleteRequestsByType(context, CommsIntentService.CommsOpEnum.UPDATE_USER_POSITION);

        // Every pending UPDATE_USER_POSITION row is removed whatever its content, so the queue
        // keeps only the newest position.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_USER_POSITION,
                null,
                position,
                NORMAL_PRI);
    }

    public static int updateWorkAction(Context context, String key, String value) {

        LogF.d(TAG, "updateWorkAction");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ACTION,
                key,
                value,
                NORMAL_PRI);
    }

    public static int updateWorkActivityCode(Context context, String key, String value) {
        LogF.d(TAG, "updateWorkActivityCode");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ACTIVITY_CODE,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates updateWorkOrderCode request.
     * @param context The current context.
     * @param key The work order code key.
     * @param value Json string containing the work order code.
     * @return Request ID.
     */
    public static int updateWorkOrderCode(Context context, String key, String value) {

        LogF.d(TAG, "updateWorkOrderCode");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ORDER_CODE,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates updateWorkActivity request.
     * @param context The current context.
     * @param key The activity key.
     * @param value Json string containing activity.
     * @return Request ID.
     */
    public static int updateWorkActivity(Context context, String key, String value) {

        LogF.d(TAG, "updateWorkActivity");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if (value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ACTIVITY,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates updatePublicWorkActivity request.
     * @param context The current context.
     * @param key The activity key.
     * @param value Json string containing activity.
     * @return Request ID.
     */
    public static int updatePublicWorkActivity(Context context, String key, String value) {

        LogF.d(TAG, "updatePublicWorkActivity");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if (value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PUBLIC_WORK_ACTIVITY,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates updateWorkActivityPaymentState request.
     * @param context The current context.
     * @param key The activity key.
     * @param value Json string containing activity.
     * @return Request ID.
     */
    public static int updatePublicWorkActivityPaymentState(Context context, String key, String value) {

        LogF.d(TAG, "updateWorkActivityPaymentState");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if (value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ACTIVITY_PAYMENT_STATE,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates updatePublicWorkActivityState request.
     * @param context The current context.
     * @param key The activity key.
     * @param value Json string containing activity.
     * @return Request ID.
     */
    public static int updatePublicWorkActivityState(Context context, String key, String value) {
        LogF.d(TAG, "updatePublicWorkActivityState");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if (value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PUBLIC_WORK_ACTIVITY_STATE,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates acceptWorkActivity request.
     * @param context The current context.
     * @param key The activity key.
     * @return Request ID.
     */
    public static int acceptWorkActivity(Context context, String key) {

        LogF.d(TAG, "acceptWorkActivity");

        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.ACCEPT_WORK_ACTIVITY,
                key,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates updateWorkActivityState request.
     * @param context The current context.
     * @param key The activity key.
     * @param value Json string containing activity.
     * @return Request ID.
     */
    public static int updateWorkActivityState(Context context, String key, String value) {

        LogF.d(TAG, "updateWorkActivityState");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if (value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ACTIVITY_STATE,
                key,
                value,
                NORMAL_PRI);
    }

    public static int updateWorkList(Context context, String key, String value) {
        LogF.d(TAG, "updateWorkList");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_LIST,
                key,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates updateWorkOrder request.
     * @param context The current context.
     * @param orderNumber The order number.
     * @param value Json string.
     * @return Request ID.
     */
    public static int updateWorkOrder(Context context, String orderNumber, String value) {

        LogF.d(TAG, "updateWorkOrder");
        if (orderNumber == null) {
            LogF.e(TAG,"orderNum is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ORDER,
                orderNumber,
                value,
                NORMAL_PRI);
    }

    public static int updateWorkOrderState(Context context, String key, String value) {

        LogF.d(TAG, "updateWorkOrderState");
        if (key == null) {
            LogF.e(TAG,"orderNum is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_ORDER_STATE,
                key,
                value,
                NORMAL_PRI);
    }

    public static int updateWorkStepState(Context context, String stepNum, String value) {

        LogF.d(TAG, "updateWorkStepState");
        if (stepNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }

        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_STEP_STATE,
                stepNum,
                value,
                NORMAL_PRI);
    }

    public static int updatePaymentState(Context context, String paymentNum, String value) {

        LogF.d(TAG, "updatePaymentState");
        if (paymentNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }

        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PAYMENT_STATE,
                paymentNum,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates updatePublicPaymentState request.
     * @param context The current context.
     * @param key The payment state key.
     * @param value Json string containing state enum value.
     * @return Request ID.
     */
    public static int updatePublicPaymentState(Context context, String key, String value) {
        LogF.d(TAG, "updatePaymentState");
        if (key == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }

        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PUBLIC_PAYMENT_STATE,
                key,
                value,
                NORMAL_PRI);
    }

    public static int updateWorkTemplate(Context context, String customerNum, String value) {

        LogF.d(TAG, "updateWorkTemplate");
        if (customerNum == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }
        if(value == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_WORK_TEMPLATE,
                customerNum,
                value,
                NORMAL_PRI);
    }

    /**
     * Creates a request to update a pick item.
     *
     * @param context The current context.
     * @param internalName The pick list internal name.
     * @param pickItemKey The key (number) of the pick item.
     * @param pickItem Json string.
     * @return The request ID.
     */
    public static int updatePickItem(Context context, String internalName, String pickItemKey, String pickItem) {

        LogF.d(TAG, "updatePickItem");

        if(pickItemKey == null) {
            LogF.e(TAG,"itemNum is null");
            return -1;
        }

        if(internalName == null) {
            LogF.e(TAG, "intName is null");
            return -1;
        }

        if(pickItem == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        // Same layout as deletePickItem, with the item JSON added in data. All three strings are
        // required.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PICK_ITEM,
                pickItemKey,
                pickItem,
                internalName,
                NORMAL_PRI,
                null);
    }

    public static int updatePickList(Context context, String internalName, String pickList) {

        LogF.d(TAG, "updatePickList");
        if (internalName == null) {
            LogF.e(TAG,"intName is null");
            return -1;
        }
        if(pickList == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        // key stays unset; the list is addressed by internal name in aux, with the JSON in data.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_PICK_LIST,
                null,
                pickList,
                internalName,
                NORMAL_PRI,
                null);
    }

    public static int updateZoomMeeting(Context context, String meetingId, String json) {
        LogF.d(TAG, "updateZoomMeeting");

        if (meetingId == null) {
            LogF.e(TAG,"key is null");
            return -1;
        }

        if (json == null) {
            LogF.e(TAG, "data is null");
            return -1;
        }

        // Remove any outstanding updates for this meeting; this one supersedes them.
        deleteRequestsByTypeAndKey(context, CommsIntentService.CommsOpEnum.UPDATE_ZOOM_MEETING, meetingId);

        // Only updates for this meeting ID are dropped; other meetings' pending updates are kept.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UPDATE_ZOOM_MEETING,
                meetingId,
                json,
                NORMAL_PRI);
    }

    /**
     * Creates a unlockUserAccount request.
     *
     * @param context The current context.
     * @param userID The user ID.
     * @return The request ID.
     */
    public static int unlockUserAccount(Context context, String userID) {

        LogF.d(TAG, "unlockUserAccount");
        if(userID == null) {
            LogF.e(TAG, "userID is null");
            return -1;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.UNLOCK_ACCOUNT,
                userID,
                null,
                NORMAL_PRI);
    }

    /**
     * Creates a uploadAttachment request.
     *
     * @param context The current context.
     * @param data Attachment data
     * @return The request ID.
     */
    public static int uploadAttachment(final Context context, AttachmentData data) {

        LogF.d(TAG, "uploadAttachment");
        if(data == null) {
            LogF.e(TAG, "prefix is null");
            return -1;
        }

        // The attachment's folder is stored as the upload prefix in the key column, beside its
        // file path and file name.
        return createUploadRequest( context,
                CommsIntentService.CommsOpEnum.POST_ATTACHMENT,
                data.getFilePath(),
                data.getFileName(),
                data.getFolder(),
                NORMAL_PRI);
    }

    /**
     * Creates a uploadAttachment request.
     *
     * @param context The current context.
     * @param prefix Prefix.
     * @param filepath File path.
     * @param filename File name.
     * @return The request ID.
     */
    public static int uploadAttachment(final Context context,
                                       String prefix,
                                       String filepath,
                                       String filename) {

        LogF.d(TAG, "uploadAttachment");
        // All three strings are required; empty strings are not rejected.
        if(prefix == null) {
            LogF.e(TAG, "prefix is null");
            return -1;
        }

        if(filepath == null) {
            LogF.e(TAG, "filepath is null");
            return -1;
        }

        if(filename == null) {
            LogF.e(TAG, "filename is null");
            return -1;
        }
  
        return createUploadRequest( context,
                CommsIntentService.CommsOpEnum.POST_ATTACHMENT,
                filepath,
                filename,
                prefix,
                NORMAL_PRI);
    }

    public static int userLogon(Context context) {
        LogF.d(TAG, "userLogon");
        // Dedup by op alone. At most one LOGON row is added per pending request.
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.LOGON);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.LOGON,
                null,
                null,
                NORMAL_PRI);
    }

    public static int userLogoff(Context context) {
        LogF.d(TAG, "userLogoff");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.LOGOFF);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        // Queued at HIGH_PRI so it goes ahead of normal requests already waiting.
        return createRequest(context,
                CommsIntentService.CommsOpEnum.LOGOFF,
                null,
                null,
                HIGH_PRI);
    }

    public static int forceSignOff(Context context, String userNum) {
        LogF.d(TAG, "forceSignOff");
        final int existingRequest = hasRequest(context, CommsIntentService.CommsOpEnum.FORCE_SIGN_OFF);
        if(existingRequest != -1) {
            notifyComms(context);
            return existingRequest;
        }
        return createRequest(context,
                CommsIntentService.CommsOpEnum.FORCE_SIGN_OFF,
                userNum,
                null,
                NORMAL_PRI);
    }


    /** GCM definitions **/
    /* Categories */
    public enum PushCategoryEnum {
        /**
         * These names are matched with valueOf in processGcmRequest, so renaming a value makes
         * pushes that use the old name fail to parse.
         */
        NONE,
        ALERT,
        CUSTOMER,
        PAYMENT,
        CREDIT_PAYMENT,
        REMINDER,
        SIGN_OFF,
        USER,
        WORK_ACTIVITY,
        WORK_ORDER,
        WORK_STEP,
        WORK_TEMPLATE,
        ZOOM_MEETING
    }
    
    /* Ops */
    public enum PushOpEnum {
        /**
         * Only the entity categories branch on UPSERT and REMOVE. NONE parses without error but
         * triggers no fetch or delete.
         */
        NONE,
        UPSERT,
        REMOVE
    }

    /* Interface */
    public interface GCMProcessorListener {
        void finished(Intent intent);
    }
}
