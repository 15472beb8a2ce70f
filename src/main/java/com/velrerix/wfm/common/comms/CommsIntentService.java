/*
 * Runs as a JobIntentService worker that drains a persisted queue of REST requests and turns each
 * server reply into local data and in-app broadcasts. onHandleWork checks the network, pulls
 * RestRequest objects one by one from a RequestDispatcher, and routes each through dispatchRequest
 * to the one handler method for its CommsOpEnum op. It then deletes the request, keeps it for
 * retry, or saves its raised retry count, depending on the HTTP code and failure reason. Handlers
 * call RestClient and often parse the reply, upserting or pruning rows through the Lifecycle
 * classes and queuing child fetches through RequestManager. Results go out as
 * LocalBroadcastManager intents with the action CommsService. mContext and mLBM are set at the
 * start of each onHandleWork run and are read by every handler and broadcast helper, so handlers
 * depend on that run having started.
 */
package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.entity.Alert;
import com.velrerix.wfm.common.entity.AlertTypeEnum;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.AppointmentWindow;
import com.velrerix.wfm.common.entity.Area;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Config;
import com.velrerix.wfm.common.entity.ConfigModeEnum;
import com.velrerix.wfm.common.entity.ConfigStateEnum;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.DataTypeEnum;
import com.velrerix.wfm.common.entity.DataVersion;
import com.velrerix.wfm.common.entity.Feedback;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.entity.Payment;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.entity.PickListVersion;
import com.velrerix.wfm.common.entity.Priority;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.entity.RegionCommission;
import com.velrerix.wfm.common.entity.Reminder;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.TaxiRequest;
import com.velrerix.wfm.common.entity.Trip;
import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkActivitySummaryItem;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.entity.WorkOrderStateEnum;
import com.velrerix.wfm.common.entity.WorkOrderSummaryItem;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.entity.WorkTemplate;
import com.velrerix.wfm.common.entity.ZoomMeeting;
import com.velrerix.wfm.common.filter.FilterManager;
import com.velrerix.wfm.common.lifecycle.AlertLifecycle;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.AppointmentWindowLifecycle;
import com.velrerix.wfm.common.lifecycle.AreaLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.DataVersionLifecycle;
import com.velrerix.wfm.common.lifecycle.FeedbackLifecycle;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.PriorityLifecycle;
import com.velrerix.wfm.common.lifecycle.PromotionLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.lifecycle.ReminderLifecycle;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.lifecycle.TaskLifecycle;
import com.velrerix.wfm.common.lifecycle.TaxiRequestLifecycle;
import com.velrerix.wfm.common.lifecycle.TripLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActionLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkTemplateLifecycle;
import com.velrerix.wfm.common.lifecycle.ZoomMeetingLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AlertParser;
import com.velrerix.wfm.common.parser.AlertSummaryParser;
import com.velrerix.wfm.common.parser.AppointmentWindowParser;
import com.velrerix.wfm.common.parser.AreasParser;
import com.velrerix.wfm.common.parser.BusinessesParser;
import com.velrerix.wfm.common.parser.ConfigParser;
import com.velrerix.wfm.common.parser.CostParser;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.parser.DataVersionsParser;
import com.velrerix.wfm.common.parser.FeedbackParser;
import com.velrerix.wfm.common.parser.PaymentParser;
import com.velrerix.wfm.common.parser.PickItemsParser;
import com.velrerix.wfm.common.parser.PickListsParser;
import com.velrerix.wfm.common.parser.PrioritiesParser;
import com.velrerix.wfm.common.parser.PromotionsParser;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.parser.RegionCommissionParser;
import com.velrerix.wfm.common.parser.RegionsParser;
import com.velrerix.wfm.common.parser.ReminderParser;
import com.velrerix.wfm.common.parser.SkillsParser;
import com.velrerix.wfm.common.parser.TaskParser;
import com.velrerix.wfm.common.parser.TaxiRequestParser;
import com.velrerix.wfm.common.parser.TripParser;
import com.velrerix.wfm.common.parser.UserBusinessesParser;
import com.velrerix.wfm.common.parser.UsersParser;
import com.velrerix.wfm.common.parser.WorkActionsParser;
import com.velrerix.wfm.common.parser.WorkActivityCodesParser;
import com.velrerix.wfm.common.parser.WorkActivityParser;
import com.velrerix.wfm.common.parser.WorkActivitySummaryParser;
import com.velrerix.wfm.common.parser.WorkListParser;
import com.velrerix.wfm.common.parser.WorkOrderCodesParser;
import com.velrerix.wfm.common.parser.WorkOrderParser;
import com.velrerix.wfm.common.parser.WorkOrderSummaryParser;
import com.velrerix.wfm.common.parser.WorkStepParser;
import com.velrerix.wfm.common.parser.WorkTemplateParser;
import com.velrerix.wfm.common.parser.ZoomMeetingParser;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.EventEnum;
import com.velrerix.wfm.common.util.EventHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.NotificationHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Extending JobIntentService puts the work on a background thread, one enqueued intent at a time.
 * The intent's extras are never read: each run drains whatever the dispatcher holds, so one intent
 * can send many queued requests, and a later intent may find the queue already empty.
 */
public class CommsIntentService extends JobIntentService
{
    /**
     * Log tag used by the broadcast helpers and by the unhandled-operation error in
     * dispatchRequest. The other log calls in this class pass the same text as a literal, so a
     * rename here does not change those messages.
     */
    private static final String TAG  = "CommsIntentService";
    private static final int COMMS_INTENT_SERVICE_JOB_ID = 100;

    /**
     * Broadcast manager for result intents. It is null until onHandleWork assigns it. Every post
     * helper checks it and logs a warning instead of throwing, so a broadcast attempted before a
     * run has started is dropped quietly.
     */
    private LocalBroadcastManager mLBM;
    /**
     * Application context captured at the start of onHandleWork. Handlers pass it to
     * RestClient.getInstance, to the Lifecycle stores, to RequestManager and to resource lookups.
     * A handler called before any run would hand all of them null.
     */
    private Context mContext;

    private static final int MAX_RETRY_COUNT = 2;


    /**
     * Builds an explicit intent aimed at this service, for use with enqueueWork. onHandleWork does
     * not read its extras, because each run drains the whole dispatcher queue, so the intent
     * serves only to wake the worker.
     */
    public static Intent createRequest(Context context) {
        return new Intent(context, CommsIntentService.class);
    }

    /**
     * Reports a finished queued request with Count 1. Server values take priority: when the
     * response has an entity key or data, they replace what the request was queued with. For
     * example, a create call queued under a local key, whose server reply assigns a new key,
     * reports the new key. With no response at all, the queued key and data are sent unchanged.
     */
    private void postSuccessUpdate(RestRequest Req)
    {
        String Key = Req.getKey();
        String Data = Req.getData();
        // Each field is replaced only when the server supplied it. A reply with a key but no data
        // keeps the queued data, and one with data but no key keeps the queued key.
        if (Req.getResponse() != null) {
            if (Req.getResponse().getEntityKey() != null)
                Key = Req.getResponse().getEntityKey();
            if (Req.getResponse().getData() != null)
                Data = Req.getResponse().getData();
        }
        // The op's enum name becomes the Message extra. Count is fixed at 1 because this one
        // queued request produced the result and queued no children that the listener must wait
        // for.
        postSuccessUpdate(Req.getID(), Req.getOp().name(), Key, Data, 1);
    }

    /**
     * Variant for handlers that post their own result from inside dispatchRequest. Resp is
     * dereferenced for its key and data, so it must not be null. Count is the number of follow-up
     * requests the handler queued; for example, it is 3 when three stale activities were sent for
     * download.
     */
    private void postSuccessUpdate(int ID, String Op, RestResponse Resp, int Count)
    {
        postSuccessUpdate(ID, Op, Resp.getEntityKey(), Resp.getData(), Count);
    }

    /**
     * Builds the success intent that listeners receive. RequestID lets a caller match the
     * broadcast to the request it queued, and Count tells it how many child requests to wait for.
     * When mLBM is null, nothing is sent and only a warning is logged.
     */
    private void postSuccessUpdate(int ID, String Op, String Key, String Data, int Count) {
        if (mLBM != null) {
            // Receivers must register for the action string CommsService. Every intent built in
            // this file puts COMMS_MESSAGE in EventName, and Success is the field that tells a
            // success from a failure.
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            intent.putExtra("RequestID", ID);
            intent.putExtra("Message", Op);
            intent.putExtra("Success", true);
            intent.putExtra("Count", Count);
            // A null key or null data is left out, not stored as a null extra. Receivers must
            // therefore treat an absent EntityKey or Data extra as "no value".
            if (Key != null)
                intent.putExtra("EntityKey", Key);
            if (Data != null)
                intent.putExtra("Data", Data);
            mLBM.sendBroadcast(intent);
        } else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Copies a boxed list into a primitive array so the child IDs can travel as an int[] extra. An
     * empty list gives an empty array. A null element would throw NullPointerException when it is
     * unboxed, so callers must collect only real IDs.
     */
    private static int[] convertIntegers(List<Integer> integers)
    {
        int size = integers.size();
        int[] ret = new int[size];
        for (int i=0; i < size; i++)
        {
            ret[i] = integers.get(i);
        }
        return ret;
    }

    /**
     * Success variant for handlers that collect child request IDs instead of a count. Count is the
     * list size and ChildRequests holds the IDs in the order they were queued, so a receiver can
     * track each child. For example, IDs 41, 42 and 57 give Count 3 and ChildRequests {41, 42,
     * 57}. A null list gives Count 0 and no ChildRequests extra. Unlike the count variant, no Data
     * extra is sent.
     */
    private void postSuccessUpdate(int ID, String Op, RestResponse Resp, ArrayList<Integer> IDList) {
        if (mLBM != null) {
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            intent.putExtra("RequestID", ID);
            intent.putExtra("Message", Op);
            intent.putExtra("Success", true);
            intent.putExtra("Count", IDList != null ? IDList.size() : 0);
            if (IDList != null) {
                intent.putExtra("ChildRequests", convertIntegers(IDList));
            }
            // The entity key is optional here. A null response, or one with no key, simply leaves
            // the extra out.
            if (Resp != null && Resp.getEntityKey() != null) {
                intent.putExtra("EntityKey", Resp.getEntityKey());
            }
            mLBM.sendBroadcast(intent);
        } else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Failure broadcast for a queued request, posted by onHandleWork after it has decided the
     * request's fate. When the request holds no response, as after a handler returned null, only
     * RequestID, Message and Success=false are sent. Receivers must therefore allow ErrorCode and
     * FailureReason to be absent.
     */
    private void postFailedUpdate(RestRequest Req) {
        if (mLBM != null) {
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            intent.putExtra("RequestID", Req.getID());
            intent.putExtra("Message", Req.getOp().name());
            if (Req.getResponse() != null) {
                // An application error code of 0 means the server supplied none, so the HTTP
                // status is reported and the failure reason is localized as a REST message.
                // Otherwise the application code is reported and localized together with the
                // failure reason and entity key. For example, a 500 with error code 0 reports
                // ErrorCode 500, while a 500 carrying an application code reports that code.
                if (Req.getResponse().getErrorCode() == 0 ) {
                    intent.putExtra("ErrorCode", Req.getResponse().getHttpCode());
                    intent.putExtra("FailureReason", LocalizationHelper.getRestResponseMessage(mContext, Req.getResponse().getFailureReason()));
                }
                else {
                    intent.putExtra("ErrorCode", Req.getResponse().getErrorCode());
                    intent.putExtra("FailureReason", LocalizationHelper.getErrorMessage(mContext, Req.getResponse().getErrorCode(), Req.getResponse().getFailureReason(), Req.getResponse().getEntityKey()));
                }
            }
            intent.putExtra("Success", false);
            mLBM.sendBroadcast(intent);
        } else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Failure broadcast used by handlers that report their own outcome. RequestID is read from the
     * response, not from a queued request. Resp must be non-null, because its status, code and key
     * are read without a check.
     */
    private void postFailedUpdate(String Op, RestResponse Resp) {
        if (mLBM != null) {
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            intent.putExtra("RequestID", Resp.getRequestID());
            intent.putExtra("Message", Op);
            // Makes the same choice as the request variant: the HTTP status when the application
            // error code is 0, and the application code otherwise. In this variant the op name,
            // not the failure reason, is what gets passed to getErrorMessage alongside the code
            // and entity key.
            if (Resp.getErrorCode() == 0) {
                intent.putExtra("ErrorCode", Resp.getHttpCode());
                intent.putExtra("FailureReason", LocalizationHelper.getRestResponseMessage(mContext, Resp.getFailureReason()));
            }
            else {
                intent.putExtra("ErrorCode", Resp.getErrorCode());
                intent.putExtra("FailureReason", LocalizationHelper.getErrorMessage(mContext, Resp.getErrorCode(), Op, Resp.getEntityKey()));
            }
            intent.putExtra("Success", false);
            mLBM.sendBroadcast(intent);
        } else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Routes one queued request to the handler for its op and folds the handler's response back
     * into the request. Key, Data and Aux are the request's generic slots. Key names the entity,
     * Data carries the payload, and Aux carries a pick list's internal name for the pick item and
     * pick list ops. A handler that returns null, usually because a required slot was null, leaves
     * the request without a response, which onHandleWork treats as a request to drop.
     */
    private RestRequest dispatchRequest(RestRequest Req)
    {
        String Key = Req.getKey();
        String Data = Req.getData();
        String Aux = Req.getAux();
        RestResponse Resp = null;

        // Each case calls exactly one handler. Query arguments reach handlers under different
        // parameter names: username for GET_USER_ORDERS, activityType for GET_PROMOTION_BY_NAME,
        // and appVersion for the user activity ops. Ops that also pass Req.getID() let their
        // handler broadcast its own result under the same request ID.
        switch (Req.getOp())
        {
            case APP_REGISTER:
                // The registration value for push notifications travels in the Key slot, not in
                // Data.
                Resp = appRegister(Key);
                break;

            case APP_UNREGISTER:
                Resp = appUnregister();
                break;

            case APP_VERSION:
                Resp = appVersion();
                break;

            case LOGON:
                Resp = logon();
                break;

            case LOGOFF:
                Resp = logoff();
                break;

            case FORCE_SIGN_OFF:
                // Key holds the user UID whose session is ended on the server.
                Resp = forceSignOff(Key);
                break;

            case GET_USER:
                Resp = getUser(Key);
                break;

            case CREATE_USER:
                Resp = createUser(Data);
                break;

            case UPDATE_USER:
                Resp = updateUser(Key, Data);
                break;

            case DELETE_USER:
                Resp = deleteUser(Key);
                break;

            case GET_USER_PRIVILEGES:
                Resp = getUserPrivileges();
                break;

            case GET_USER_BUSINESSES:
                Resp = getUserBusinesses();
                break;

            case GET_USER_ORDERS:
                // The query arguments arrive in the handler's username parameter. The request ID
                // lets the handler post its own count of queued child fetches.
                Resp = getUserOrders(Req.getID(), Req.getQueryArgs());
                break;

            case GET_USER_CREDITS:
                Resp = getUserCredits();
                break;

            case GET_USERS:
                Resp = getUsers();
                break;

            case GET_CREW_SUMMARY:
                Resp = getCrewSummary();
                break;

            case UPDATE_USER_STATE:
                Resp = updateUserState(Data);
                break;

            case UPDATE_USER_POSITION:
                Resp = updateUserPosition(Data);
                break;

            case UPDATE_USER_PASSWORD:
                Resp = updateUserPassword(Data);
                break;

            case UNLOCK_ACCOUNT:
                Resp = unlockUserAccount(Key);
                break;

            case RESET_PASSWORD:
                Resp = resetUserPassword(Key);
                break;

            case GET_APPOINTMENT_WINDOWS:
                Resp = getAppointmentWindows();
                break;

            case GET_AREAS:
                // GET_AREAS, GET_BUSINESSES, GET_SKILLS and the code list ops forward query
                // arguments as a filter, and each handler prunes local rows against the filtered
                // reply.
                Resp = getAreas(Req.getQueryArgs());
                break;

            case GET_BUSINESSES:
                Resp = getBusinesses(Req.getQueryArgs());
                break;

            case GET_BUSINESS:
                Resp = getBusiness(Key);
                break;

            case GET_NEXT_BUSINESS_NUM:
                Resp = getNextBusinessNum();
                break;

            case CREATE_BUSINESS:
                Resp = createBusiness(Data);
                break;

            case UPDATE_BUSINESS:
                Resp = updateBusiness(Key, Data);
                break;

            case DELETE_BUSINESS:
                Resp = deleteBusiness(Key);
                break;

            case GET_CONFIG:
                Resp = getConfig();
                break;

            case GET_PUBLIC_CREW:
                // Public ops such as this one use the same Key slot as their non-public
                // counterparts; only the RestClient endpoint differs.
                Resp = getPublicCrew(Key);
                break;

            case GET_PUBLIC_CREW_RADIUS:
                Resp = getPublicCrewRadius(Req.getQueryArgs());
                break;

            case GET_PUBLIC_CUSTOMER:
                Resp = getPublicCustomer(Key);
                break;

            case GET_CUSTOMER:
                Resp = getCustomer(Key);
                break;

            case GET_CUSTOMERS:
                Resp = getCustomers();
                break;

            case GET_CUSTOMER_SUMMARY:
                Resp = getCustomerSummary(Key);
                break;

            case CREATE_CUSTOMER:
                Resp = createCustomer(Data);
                break;

            case CREATE_PUBLIC_CUSTOMER:
                Resp = createPublicCustomer(Data);
                break;

            case UPDATE_CUSTOMER:
                Resp = updateCustomer(Key, Data);
                break;

            case UPDATE_PUBLIC_CUSTOMER:
                Resp = updatePublicCustomer(Key, Data);
                break;

            case DELETE_CUSTOMER:
                Resp = deleteCustomer(Key);
                break;

            case GET_DATA_VERSIONS:
                // The request ID becomes the parent ID on the broadcast that lists or counts the
                // refresh requests this call queues.
                Resp = getDataVersions(Req.getID());
                break;

            case CREATE_DATA_VERSIONS:
                Resp = createDataVersions();
                break;

            case GET_PUBLIC_PICK_ITEMS:
                // Key holds the pick list's internal name here, while the single-item pick ops
                // below take that name from Aux.
                Resp = getPublicPickItems(Key);
                break;

            case GET_PICK_LISTS:
                Resp = getPickLists();
                break;

            case GET_PICK_ITEMS:
                Resp = getPickItems(Key);
                break;

            case GET_PICK_ITEM:
                // For the pick item ops, Aux names the list's internal name and Key names the
                // item, so both must be set when such a request is queued.
                Resp = getPickItem(Aux, Key);
                break;

            case CREATE_PICK_ITEM:
                Resp = createPickItem(Aux, Data);
                break;

            case UPDATE_PICK_ITEM:
                Resp = updatePickItem(Aux, Key, Data);
                break;

            case DELETE_PICK_ITEM:
                Resp = deletePickItem(Aux, Key);
                break;

            case CREATE_PICK_LIST:
                Resp = createPickList(Data);
                break;

            case UPDATE_PICK_LIST:
                // Updating a list uses Aux as the internal name and Data as the new content; the
                // Key slot is not used.
                Resp = updatePickList(Aux, Data);
                break;

            case DELETE_PICK_LIST:
                Resp = deletePickList(Aux);
                break;

            case CHECK_STOCK:
                Resp = checkStock(Data);
                break;

            case GET_PRIORITIES:
                Resp = getPriorities();
                break;

            case GET_PRIORITY:
                Resp = getPriority(Key);
                break;

            case CREATE_PRIORITY:
                Resp = createPriority(Data);
                break;

            case UPDATE_PRIORITY:
                Resp = updatePriority(Key, Data);
                break;

            case DELETE_PRIORITY:
                Resp = deletePriority(Key);
                break;

            case GET_PROMOTIONS:
                Resp = getPromotions();
                break;

            case GET_PROMOTION_BY_NAME:
                // Key is the promotion name, and the query arguments are forwarded as the activity
                // type.
                Resp = getPromotionByName(Key, Req.getQueryArgs());
                break;

            case GET_PROMOTION_BY_NUMBER:
                Resp = getPromotionByNumber(Key);
                break;

            case CREATE_PROMOTION:
                Resp = createPromotion(Data);
                break;

            case UPDATE_PROMOTION:
                Resp = updatePromotion(Key, Data);
                break;

            case DELETE_PROMOTION:
                Resp = deletePromotion(Key);
                break;

            case GET_INVITE_INFO:
                Resp = getInviteInfo();
                break;

            case GET_INVITE:
                Resp = getInvite(Key);
                break;

            case GET_CUSTOMER_INVITES:
                Resp = getCustomerInvites(Key);
                break;

            case CREATE_INVITE:
                Resp = createInvite(Data);
                break;

            case CLAIM_INVITE:
                Resp = claimInvite(Key, Data);
                break;

            case GET_REGIONS:
                Resp = getRegions();
                break;

            case GET_REGION:
                Resp = getRegion(Key);
                break;

            case CREATE_REGION:
                Resp = createRegion(Data);
                break;

            case UPDATE_REGION:
                Resp = updateRegion(Key, Data);
                break;

            case DELETE_REGION:
                Resp = deleteRegion(Key);
                break;

            case GET_REGION_COMMISSIONS:
                Resp = getRegionCommissions();
                break;

            case GET_REGION_COMMISSION:
                Resp = getRegionCommission(Key);
                break;

            case GET_REGION_COMMISSION_BY_ACTIVITY_CODE:
                Resp = getRegionCommissionByActivityCode(Key);
                break;

            case CREATE_REGION_COMMISSION:
                Resp = createRegionCommission(Data);
                break;

            case UPDATE_REGION_COMMISSION:
                Resp = updateRegionCommission(Key, Data);
                break;

            case DELETE_REGION_COMMISSION:
                Resp = deleteRegionCommission(Key);
                break;

            case GET_SKILLS:
                Resp = getSkills(Req.getQueryArgs());
                break;

            case GET_SKILL:
                Resp = getSkill(Key);
                break;

            case CREATE_SKILL:
                Resp = createSkill(Data);
                break;

            case UPDATE_SKILL:
                Resp = updateSkill(Key, Data);
                break;

            case DELETE_SKILL:
                Resp = deleteSkill(Key);
                break;

            case GET_WORK_ACTIONS:
                Resp = getWorkActions(Req.getQueryArgs());
                break;

            case GET_WORK_ACTION:
                Resp = getWorkAction(Key);
                break;

            case CREATE_WORK_ACTION:
                Resp = createWorkAction(Data);
                break;

            case UPDATE_WORK_ACTION:
                Resp = updateWorkAction(Key, Data);
                break;

            case DELETE_WORK_ACTION:
                Resp = deleteWorkAction(Key);
                break;

            case DOWNLOAD_WORK_ORDER_SUMMARY:
                // The two DOWNLOAD_ summary ops report child request IDs, while their GET_
                // counterparts report only a count of queued fetches.
                Resp = downloadWorkOrderSummary(Req.getID(), Req.getQueryArgs());
                break;

            case GET_WORK_ORDER_SUMMARY:
                Resp = getWorkOrderSummary(Req.getID(), Req.getQueryArgs());
                break;

            case GET_WORK_ORDER:
                Resp = getWorkOrder(Key);
                break;

            case GET_NEXT_ORDER_NUM:
                Resp = getNextOrderNum();
                break;

            case CREATE_WORK_ORDER:
                Resp = createWorkOrder(Data);
                break;

            case UPDATE_WORK_ORDER:
                Resp = updateWorkOrder(Key, Data);
                break;

            case UPDATE_WORK_ORDER_STATE:
                Resp = updateWorkOrderState(Key, Data);
                break;

            case DELETE_WORK_ORDER:
                Resp = deleteWorkOrder(Key);
                break;

            case GET_WORK_ACTIVITY_CODE:
                Resp = getWorkActivityCode(Key);
                break;

            case GET_WORK_ACTIVITY_CODES:
                Resp = getWorkActivityCodes(Req.getQueryArgs());
                break;

            case GET_NEXT_WORK_ACTIVITY_CODE_NUM:
                Resp = getNextWorkActivityCodeNum();
                break;

            case CREATE_WORK_ACTIVITY_CODE:
                Resp = createWorkActivityCode(Data);
                break;

            case UPDATE_WORK_ACTIVITY_CODE:
                Resp = updateWorkActivityCode(Key, Data);
                break;

            case DELETE_WORK_ACTIVITY_CODE:
                Resp = deleteWorkActivityCode(Key);
                break;

            case GET_WORK_ORDER_CODE:
                Resp = getWorkOrderCode(Key);
                break;

            case GET_WORK_ORDER_CODES:
                Resp = getWorkOrderCodes(Req.getQueryArgs());
                break;

            case GET_NEXT_WORK_ORDER_CODE_NUM:
                Resp = getNextWorkOrderCodeNum();
                break;

            case CREATE_WORK_ORDER_CODE:
                Resp = createWorkOrderCode(Data);
                break;

            case UPDATE_WORK_ORDER_CODE:
                Resp = updateWorkOrderCode(Key, Data);
                break;

            case DELETE_WORK_ORDER_CODE:
                Resp = deleteWorkOrderCode(Key);
                break;

            case GET_USER_ACTIVITIES:
                // Key is the user whose activities are listed. The query arguments are forwarded
                // as the app version argument, and the ID tags the handler's own broadcast.
                Resp = getUserActivities(Key, Req.getQueryArgs(), Req.getID());
                break;

            case DOWNLOAD_USER_ACTIVITIES:
                Resp = downloadUserActivities(Key, Req.getQueryArgs(), Req.getID());
                break;

            case DOWNLOAD_WORK_ACTIVITY_SUMMARY:
                Resp = downloadWorkActivitySummary(Req.getID(), Req.getQueryArgs());
                break;

            case GET_WORK_ACTIVITY_SUMMARY:
                Resp = getWorkActivitySummary(Req.getID(), Req.getQueryArgs());
                break;

            case GET_WORK_ACTIVITY:
                Resp = getWorkActivity(Key);
                break;

            case GET_PUBLIC_WORK_ACTIVITY:
                Resp = getPublicWorkActivity(Key);
                break;

            case GET_NEXT_ACTIVITY_NUM:
                Resp = getNextActivityNum();
                break;

            case GET_NEXT_PUBLIC_ACTIVITY_NUM:
                Resp = getNextPublicActivityNum();
                break;

            case CREATE_WORK_ACTIVITY:
                Resp = createWorkActivity(Data);
                break;

            case CREATE_PUBLIC_WORK_ACTIVITY:
                Resp = createPublicWorkActivity(Data);
                break;

            case UPDATE_WORK_ACTIVITY:
                Resp = updateWorkActivity(Key, Data);
                break;

            case UPDATE_PUBLIC_WORK_ACTIVITY:
                Resp = updatePublicWorkActivity(Key, Data);
                break;

            case UPDATE_WORK_ACTIVITY_PAYMENT_STATE:
                // This op is served by updatePublicWorkActivityPaymentState, which calls
                // RestClient.updateWorkActivityPaymentState.
                Resp = updatePublicWorkActivityPaymentState(Key, Data);
                break;

            case ACCEPT_WORK_ACTIVITY:
                Resp = acceptWorkActivity(Key);
                break;

            case UPDATE_WORK_ACTIVITY_STATE:
                Resp = updateWorkActivityState(Key, Data);
                break;

            case UPDATE_PUBLIC_WORK_ACTIVITY_STATE:
                Resp = updatePublicWorkActivityState(Key, Data);
                break;

            case GET_PUBLIC_CUSTOMER_ACTIVITIES:
                // The request ID becomes the parent ID of the broadcast that counts the public
                // activity fetches this call queues.
                Resp = getPublicCustomerActivities(Req.getID(), Key);
                break;

            case DELETE_WORK_ACTIVITY:
                Resp = deleteWorkActivity(Key);
                break;

            case SUGGEST_TAXI:
                Resp = suggestTaxi(Data);
                break;

            case SUGGEST_CREWS:
                Resp = suggestCrews(Data);
                break;

            case GET_WORK_LIST:
                Resp = getWorkList(Key);
                break;

            case CREATE_WORK_LIST:
                Resp = createWorkList(Data);
                break;

            case UPDATE_WORK_LIST:
                Resp = updateWorkList(Key, Data);
                break;

            case DELETE_WORK_LIST:
                Resp = deleteWorkList(Key);
                break;

            case GET_WORK_STEP:
                Resp = getWorkStep(Key);
                break;

            case CREATE_WORK_STEP:
                Resp = createWorkStep(Data);
                break;

            case UPDATE_WORK_STEP_STATE:
                Resp = updateWorkStepState(Key, Data);
                break;

            case DELETE_WORK_STEP:
                Resp = deleteWorkStep(Key);
                break;

            case GET_ALERT_SUMMARY:
                // The request ID lets getAlertSummary post its own result; this op is not in
                // onHandleWork's list of self-reporting ops.
                Resp = getAlertSummary(Req.getID());
                break;

            case GET_ALERT:
                Resp = getAlert(Key);
                break;

            case ALERT_ACKNOWLEDGE:
                Resp = acknowledgeAlert(Data);
                break;

            case GET_WORK_TEMPLATE:
                Resp = getWorkTemplate(Key);
                break;

            case CREATE_WORK_TEMPLATE:
                Resp = createWorkTemplate(Data);
                break;

            case UPDATE_WORK_TEMPLATE:
                Resp = updateWorkTemplate(Key, Data);
                break;

            case DELETE_WORK_TEMPLATE:
                Resp = deleteWorkTemplate(Key);
                break;

            case GET_WORK_TEMPLATE_SUMMARY:
                // The request ID is received in the handler's lastSync parameter.
                Resp = getWorkTemplateSummary(Req.getID());
                break;

            case GET_REMINDER:
                Resp = getReminder(Key);
                break;

            case CREATE_REMINDER:
                Resp = createReminder(Data);
                break;

            case UPDATE_REMINDER:
                Resp = updateReminder(Key, Data);
                break;

            case DELETE_REMINDER:
                Resp = deleteReminder(Key);
                break;

            case GET_REMINDERS_SUMMARY:
                Resp = getRemindersSummary(Req.getID());
                break;

            case GET_TRIP:
                Resp = getTrip(Key);
                break;

            case CREATE_TRIP:
                Resp = createTrip(Data);
                break;

            case UPDATE_TRIP:
                Resp = updateTrip(Key, Data);
                break;

            case DELETE_TRIP:
                Resp = deleteTrip(Key);
                break;

            case CREATE_PUBLIC_FEEDBACK:
                Resp = createPublicFeedback(Data);
                break;

            case GET_PUBLIC_FEEDBACK:
                Resp = getPublicFeedback(Key);
                break;

            case COMPUTE_COST:
                // The ID becomes the RequestID of the broadcast that computeCost posts itself.
                // Data carries the cost request.
                Resp = computeCost(Req.getID(), Data);
                break;

            case GET_COST:
                Resp = getCost(Key);
                break;

            case GET_COST_ADMIN:
                Resp = getCostAdmin(Key);
                break;

            case GET_COSTS:
                Resp = getCosts();
                break;

            case CREATE_COST:
                Resp = createCost(Data);
                break;

            case UPDATE_COST:
                Resp = updateCost(Key, Data);
                break;

            case DELETE_COST:
                Resp = deleteCost(Key);
                break;

            case GET_PAYMENT:
                Resp = getPayment(Key);
                break;

            case UPDATE_PAYMENT_STATE:
                Resp = updatePaymentState(Key, Data);
                break;

            case UPDATE_PUBLIC_PAYMENT_STATE:
                Resp = updatePublicPaymentState(Key, Data);
                break;

            case MANAGE_PUBLIC_ACCOUNT:
                Resp = managePublicAccount(Data);
                break;

            case GET_STATISTICS_PERIOD_ALL_BUSINESSES:
                Resp = getStatisticsPeriodForAllBusinesses(Req.getQueryArgs());
                break;

            case GET_STATISTICS_PERIOD_BUSINESS:
                Resp = getStatisticsPeriodForBusiness(Req.getQueryArgs());
                break;

            case GET_STATISTICS_PERIOD_USER:
                Resp = getStatisticsPeriodForUser(Req.getQueryArgs());
                break;

            case GET_STATISTICS_USERS_BUSINESSES:
                Resp = getStatisticsUsersForAllBusinesses(Req.getQueryArgs());
                break;

            case GET_STATISTICS_USERS_BUSINESS:
                Resp = getStatisticsUsersForBusiness(Req.getQueryArgs());
                break;

            case GET_STATISTICS_USER:
                Resp = getStatisticsForUser(Req.getQueryArgs());
                break;

            case GET_STATISTICS_FTE_BUSINESSES:
                Resp = getStatisticsFTEForAllBusinesses(Req.getQueryArgs());
                break;

            case GET_STATISTICS_FTE_BUSINESS:
                Resp = getStatisticsFTEForBusiness(Req.getQueryArgs());
                break;

            case GET_STATISTICS_FTE_USER:
                Resp = getStatisticsFTEForUser(Req.getQueryArgs());
                break;

            case POST_ATTACHMENT:
                // Key is used as the upload prefix. The local file path and name come from the
                // request's own file fields, and all three must be set.
                Resp = uploadAttachment(Key, Req.getFilePath(), Req.getFileName());
                break;

            case GET_DISTANCE:
                Resp = getDistance(Data);
                break;

            case GET_ZOOM_MEETING:
                Resp = getZoomMeeting(Key);
                break;

            case CREATE_ZOOM_MEETING:
                Resp = createZoomMeeting(Data);
                break;

            case UPDATE_ZOOM_MEETING:
                Resp = updateZoomMeeting(Key, Data);
                break;

            // The constant name is used here exactly as the enum declares it.
            case DELETE_ZOOM_NEETING:
                Resp = deleteZoomMeeting(Key);
                break;

            // An op with no case is logged and returned without a response. onHandleWork therefore
            // deletes it and, for ops that get a broadcast, posts a failure.
            default:
                LogF.e(TAG, "Unhandled operation: " + Req.getOp().name());
                return Req;
        }

        // A null response, whether from a handler guard or from the default branch, skips this
        // block. The request keeps the code, reason and key it already had.
        if (Resp != null) {
            Req.setHttpCode(Resp.getHttpCode());
            // Together with the increment after this block, a dispatch that got a response raises
            // the retry count by two, and one that got null raises it by one. A request entering
            // at 0 leaves at 2 or 1. onHandleWork compares this count against 2 when deciding
            // whether to drop a failing request.
            Req.setHttpRetryCount(Req.getHttpRetryCount()+1);
            Req.setFailureReason(Resp.getFailureReason());
            // A server-issued entity key replaces the queued key, so the success broadcast and any
            // later resend use the key the server assigned.
            if (Resp.getEntityKey() != null)
                Req.setKey(Resp.getEntityKey());
            // Links the response to its queued request before it is attached as the request's
            // response.
            Resp.setRequestID(Req.getID());
            Req.setResponse(Resp);
        }

        // Increment retry count
        Req.setHttpRetryCount(Req.getHttpRetryCount()+1);
        // The same request object is returned, now carrying its response, so onHandleWork can
        // reuse its variable.
        return Req;
    }


    /**
     * Entry point for callers. JobIntentService expects every enqueue for one service class to use
     * the same job ID, so all callers should go through this method rather than choose their own
     * ID.
     */
    public static void enqueueWork(Context context, Intent workIntent) {
        enqueueWork(context, CommsIntentService.class, 100, workIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on JobIntentService's background thread and drains the whole request queue in one pass,
     * whatever the intent holds. For each request it dispatches, retries once on an expired
     * session, and decides from the HTTP code and failure reason whether to delete the request or
     * keep it. It posts a generic broadcast unless the op's handler posts its own.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // The shared fields are reset on every run. All handlers and broadcast helpers read them,
        // so they must be set before the first dispatch.
        mContext = getApplicationContext();
        mLBM = LocalBroadcastManager.getInstance( mContext);

        // Before doing anything, lets make sure we have a network connection. No point in wasting
        //  time!
        boolean bConnected = NetworkUtil.hasNetworkConnection(mContext);
        // Returning early leaves every queued request untouched, so nothing is lost; the requests
        // are sent on a later run.
        if (!bConnected) {
            LogF.d( "CommsIntentService", "No network connection to send request. Will try again later when there is a connection.");
            return;
        }

        // Get the current request in the queue for this service and process it
        boolean bSessionRetry = false;
        // A fresh dispatcher is created and started on each run. getNextRequest hands out queued
        // requests one at a time and returns null once it has nothing left to give.
        RequestDispatcher requestDispatcher = new RequestDispatcher( mContext);
        requestDispatcher.start();
        RestRequest restRequest = requestDispatcher.getNextRequest();
        // An empty queue ends the run before any network call is made.
        if (restRequest == null) return;

        // Process every request in the queue
        while (restRequest != null) {

            // Process a request
            boolean postUpdate = false;
            // Session retry: a SESSION_AUTH failure reason triggers one more dispatch of the same
            // request, for at most two calls. If the first call fails with SESSION_AUTH and the
            // second with HTTP 500, the loop stops and the 500 is handled below. If both report
            // SESSION_AUTH, the second result is handled as it is. Each extra dispatch also adds
            // to the request's retry count.
            int retries = 0;
            do {
                LogF.d( "CommsIntentService", "Calling web service for op [" + restRequest.getOp().name() + "]");

                restRequest = dispatchRequest(restRequest);
                retries++;
                // The comparison is on the enum's name string, because the response keeps the
                // failure reason as a String. A null reason counts as no session failure.
                if (restRequest.getFailureReason() != null && restRequest.getFailureReason().equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
                    LogF.d("CommsIntentService", "Session appears to have timed out. Retrying again.");
                    bSessionRetry = true;
                } else {
                    bSessionRetry = false;
                }
            } while (bSessionRetry && retries < 2);

            // The handlers of the listed ops post their own broadcasts, carrying a child-request
            // count or ID list. postUpdate therefore stays false for them, and this loop sends
            // nothing extra. Every other op gets one generic success or failure broadcast below.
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
            // No response means the handler refused the request, usually over a null key or data,
            // or that the op had no case. Such a request cannot succeed on a resend, so it is
            // deleted to keep it from blocking the queue. Its failure broadcast has no ErrorCode
            // or FailureReason.
            if (restResponse == null) {
                LogF.e("CommsIntentService", "Coding error: Missing RestResponse! Cannot process result.");
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) postFailedUpdate(restRequest);
                // continue skips the status checks below, which would dereference the null
                // response.
                restRequest = requestDispatcher.getNextRequest();
                continue;
            }

            // 200, 204 and 304 all count as success; 204 means the call worked but returned no
            // data. The request is removed, and the generic success broadcast carries the server's
            // entity key and data.
            if (restResponse.getHttpCode() == HttpURLConnection.HTTP_NO_CONTENT || //Indicates successful call but there are no data to return
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_OK ||
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {

                // This indicates a successfully performed call. We can stop here
                LogF.d("CommsIntentService", "Successful call for op [" + restRequest.getOp().name() + "]");
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) postSuccessUpdate( restRequest);
            }
            else if (restResponse.getHttpCode() == HttpURLConnection.HTTP_BAD_REQUEST ||
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_BAD_METHOD ||
                    restResponse.getHttpCode() == HttpURLConnection.HTTP_NOT_FOUND ||
                    restResponse.getHttpCode() == -1) {

                // This indicates that this is a bad request and should be deleted from the queue
                LogF.w("CommsIntentService", "Deleting bad request. Op [" + restRequest.getOp().name() + "]");
                // 400, 404, 405 and -1 are treated as permanent, because sending the same request
                // again cannot change the result. The request is removed and, for broadcast ops, a
                // failure is posted.
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else if (restResponse.getHttpCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                // This indicates that the service failed for an internal error. If it is because of optimistic
                //  locking, the request is dequeued and the user must try again
                if (restResponse.getErrorCode() == ErrorCode.OPTIMISTIC_LOCK) {
                    // An optimistic-lock error means the entity changed on the server after the
                    // request was built. A resend would fail the same way, so the request is
                    // removed and the user must redo the change.
                    LogF.w("CommsIntentService", "Optimistic lock detected. Op [" + restRequest.getOp().name() + "]. Deleting request - user must try again.");
                    requestDispatcher.deleteRequest(restRequest);
                } else {
                    // Move to next retry
                    if (restRequest.getHttpRetryCount() > 2) {
                        // Other 500s are retried while the count stays at 2 or below. With one
                        // dispatch per pass, a request entering at 0 leaves at 2 and is kept; on
                        // its next pass it leaves at 4 and is deleted, so it gets two attempts.
                        LogF.w("CommsIntentService", "Exceeded retry count. Deleting request - user must try again.");
                        requestDispatcher.deleteRequest(restRequest);
                    } else {
                        LogF.d("CommsIntentService", "Marking request [" + restRequest.getOp().name() + "], RetryCount [" + restRequest.getHttpRetryCount() + "] for retry.");
                        // updateRequest saves the raised retry count on the queued request, so the
                        // next attempt starts from it.
                        requestDispatcher.updateRequest(restRequest);
                    }
                }
                // The failure is broadcast in every 500 case, whether the request was deleted or
                // kept for retry. A listener may therefore see a failure for a request that is
                // later sent again.
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else if (restRequest.getHttpRetryCount() > 2 && restResponse.getHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // This is a security issue. We cannot retry this request in good faith so
                //  must delete it
                LogF.w("CommsIntentService", "Deleting this request after hitting max retry count and authentication failures. Op [" + restRequest.getOp().name() + "]");
                // A 401 reaches this branch only once the count exceeds 2. A 401 at or below 2
                // falls through to the checks below and, unless its reason is URL or OTHER, is
                // kept for retry by the last branch.
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else if (restResponse.getFailureReason() != null && (restResponse.getFailureReason().equals(RestResponse.FailureReasonEnum.URL.name()) || restResponse.getFailureReason().equals(RestResponse.FailureReasonEnum.OTHER.name()))) {
                // These types of failures are unrecoverable, so delete the request!
                LogF.w("CommsIntentService", "Unrecoverable failure detected [" + restResponse.getFailureReason() + "] - deleting this request. Op [" + restRequest.getOp().name() + "]");
                // URL and OTHER failure reasons mark problems that a resend cannot cure, so the
                // request is removed whatever its HTTP code.
                requestDispatcher.deleteRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }
            else {
                // Otherwise update the retry count and move on
                LogF.d("CommsIntentService", "Marking request [" + restRequest.getOp().name() + "], HttpCode [" + restResponse.getHttpCode() + "], Failure Reason [" + restResponse.getFailureReason() + "] RetryCount [" + restRequest.getHttpRetryCount() + "] for retry.");
                // Every other outcome keeps the request with its new retry count. Only a later
                // result that lands in one of the deleting branches removes it from the queue.
                requestDispatcher.updateRequest(restRequest);
                if (postUpdate) {
                    postFailedUpdate(restRequest);
                }
            }

            // Get the next one in the queue
            restRequest = requestDispatcher.getNextRequest();
        }

    }

    /**
     * Sends an alert acknowledgement built from the queued Data slot. A null payload returns null,
     * so onHandleWork deletes the request and posts a failure without any server call.
     */
    public RestResponse acknowledgeAlert(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.acknowledgeAlert(dataVersion);
        return response;
    }

    /**
     * Sends the registration value from the request's Key slot. Only the log depends on the HTTP
     * 200 check; the response is returned either way, and onHandleWork decides whether to keep or
     * drop the request. The response is dereferenced, so RestClient must return a non-null one.
     */
    public RestResponse appRegister(String param) {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.appRegister(param);
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            LogF.d("CommsIntentService", "Successfully registered for push notifications.");
        } else {
            LogF.e("CommsIntentService", "Failed to register for push notifications.");
        }
        return response;
    }

    /**
     * Takes no arguments. As with registration, only the log depends on the outcome, and the queue
     * decision is left to onHandleWork.
     */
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

    /**
     * Fetches the app version without storing it. The value reaches listeners as the Data extra of
     * the generic success broadcast.
     */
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

    /**
     * Creates a business from the queued payload. If the server returns an entity key,
     * dispatchRequest copies it onto the request, and the success broadcast sends it as EntityKey.
     */
    public RestResponse createBusiness(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createBusiness(dataVersion);
        return response;
    }

    /**
     * Creates a cost from Data. A null payload returns null before any network call, and the
     * queued request is then dropped with a failure broadcast.
     */
    public RestResponse createCost(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createCost(dataVersion);
        return response;
    }

    /**
     * Nothing is written locally here; only the server response is returned, and its key reaches
     * listeners through the generic broadcast.
     */
    public RestResponse createCustomer(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createCustomer(dataVersion);
        return response;
    }

    /**
     * Takes no payload and has no guard, so it always reaches the server.
     */
    public RestResponse createDataVersions() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createDataVersions();
        return response;
    }

    /**
     * Public variant of customer creation, with the same null guard on the payload.
     */
    public RestResponse createPublicCustomer(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPublicCustomer(dataVersion);
        return response;
    }

    /**
     * Aux carries the list's internal name and Data carries the item. The entry is logged before
     * the guards, so a null name appears in the debug log just before the error line.
     */
    public RestResponse createPickItem(String intName, String dataVersion) {
        LogF.d("CommsIntentService", "createPickItem: "+intName);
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

    /**
     * Unlike the pick item calls, this takes no internal name; only Data is checked.
     */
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

    /**
     * Creates feedback from the Data slot. Nothing is stored locally until a later
     * GET_PUBLIC_FEEDBACK or activity fetch brings the record down.
     */
    public RestResponse createPublicFeedback(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPublicFeedback(dataVersion);
        return response;
    }

    /**
     * Creates a trip from the Data slot. Trips are stored locally only by getTrip or by the trip
     * lists inside an activity fetch.
     */
    public RestResponse createTrip(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createTrip(dataVersion);
        return response;
    }

    /**
     * Sends the stock query in Data. The answer comes back only in the response, and nothing is
     * stored.
     */
    public RestResponse checkStock(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.checkStock(dataVersion);
        return response;
    }

    /**
     * Forwards the account payload unchanged. The result reaches listeners only through the
     * generic broadcast.
     */
    public RestResponse managePublicAccount(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.managePublicAccount(dataVersion);
        return response;
    }

    /**
     * Creates a promotion from Data. The local promotion table changes only when getPromotions or
     * getPromotionByNumber runs later.
     */
    public RestResponse createPromotion(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPromotion(dataVersion);
        return response;
    }

    /**
     * Creates an invite from Data. Invite handlers in this class never store anything locally.
     */
    public RestResponse createInvite(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createInvite(dataVersion);
        return response;
    }

    /**
     * Creates a region from Data. Regions are stored locally only by getRegion and getRegions.
     */
    public RestResponse createRegion(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createRegion(dataVersion);
        return response;
    }

    /**
     * Creates a region commission from Data. It is stored locally only by the two commission
     * getters.
     */
    public RestResponse createRegionCommission(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createRegionCommission(dataVersion);
        return response;
    }

    /**
     * Creates a reminder from Data. Local reminder rows change only through getReminder and
     * getRemindersSummary.
     */
    public RestResponse createReminder(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createReminder(dataVersion);
        return response;
    }

    /**
     * Creates a skill from Data; a null payload stops the request before the server is called.
     */
    public RestResponse createSkill(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createSkill(dataVersion);
        return response;
    }

    /**
     * Creates a user from Data. The local user table is filled only by getUser, getUsers,
     * getCrewSummary and the public crew fetches.
     */
    public RestResponse createUser(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createUser(dataVersion);
        return response;
    }

    /**
     * Creates a work action from Data; the same guard applies.
     */
    public RestResponse createWorkAction(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkAction(dataVersion);
        return response;
    }

    /**
     * Creates a work activity code from Data. Codes reach the local store through
     * getWorkActivityCode(s).
     */
    public RestResponse createWorkActivityCode(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkActivityCode(dataVersion);
        return response;
    }

    /**
     * Creates a work order code from Data. Codes reach the local store through
     * getWorkOrderCode(s).
     */
    public RestResponse createWorkOrderCode(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkOrderCode(dataVersion);
        return response;
    }

    /**
     * Asks the server for the next activity number. The number is in the response data, which the
     * generic success broadcast forwards as Data.
     */
    public RestResponse getNextActivityNum() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getNextActivityNum();
        return response;
    }

    /**
     * Public counterpart of getNextActivityNum, with the same delivery through the broadcast's
     * Data extra.
     */
    public RestResponse getNextPublicActivityNum() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getNextPublicActivityNum();
        return response;
    }

    /**
     * Creates a work activity from Data. The stored copy is refreshed only when getWorkActivity
     * runs for it.
     */
    public RestResponse createWorkActivity(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkActivity(dataVersion);
        return response;
    }

    /**
     * Creates a work list from Data. getWorkList later reads a list back and queues fetches for
     * its activities.
     */
    public RestResponse createWorkList(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkList(dataVersion);
        return response;
    }

    /**
     * Creates a public work activity from Data; the stored copy comes from getPublicWorkActivity.
     */
    public RestResponse createPublicWorkActivity(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createPublicWorkActivity(dataVersion);
        return response;
    }

    /**
     * Sends the taxi suggestion request from Data. The suggestions come back in the response data,
     * and no local store is touched.
     */
    public RestResponse suggestTaxi(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.suggestTaxi(dataVersion);
        return response;
    }

    /**
     * Sends the crew suggestion request from Data. As with taxis, the result reaches listeners
     * through the generic broadcast's Data extra.
     */
    public RestResponse suggestCrews(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.suggestCrews(dataVersion);
        return response;
    }

    /**
     * Fetches the next order number; nothing is stored, and the value travels in the broadcast's
     * Data extra.
     */
    public RestResponse getNextOrderNum() {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.getNextOrderNum();
        return response;
    }

    /**
     * Creates a work order from Data. The stored copy is refreshed by getWorkOrder or the order
     * summary handlers.
     */
    public RestResponse createWorkOrder(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkOrder(dataVersion);
        return response;
    }

    /**
     * Creates a work step from Data. getWorkStep and the activity fetches store steps locally.
     */
    public RestResponse createWorkStep(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkStep(dataVersion);
        return response;
    }

    /**
     * Creates a work template from Data; getWorkTemplate and getWorkTemplateSummary store
     * templates locally.
     */
    public RestResponse createWorkTemplate(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createWorkTemplate(dataVersion);
        return response;
    }

    /**
     * Creates a Zoom meeting from Data; getZoomMeeting and the activity fetches store meetings
     * locally.
     */
    public RestResponse createZoomMeeting(String dataVersion) {
        if (dataVersion == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.createZoomMeeting(dataVersion);
        return response;
    }

    /**
     * Deletes on the server only. The local business row is left in place until a later
     * getBusinesses call prunes names the server no longer returns.
     */
    public RestResponse deleteBusiness(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "deleteBusiness: name is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteBusiness(param);
        return response;
    }

    /**
     * Deletes a cost on the server by the key in Key. The local row goes only when getCosts next
     * prunes against the server list.
     */
    public RestResponse deleteCost(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "name is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteCost(param);
        return response;
    }

    /**
     * Deletes a customer on the server. Local customer rows are pruned only by getCustomers or an
     * unfiltered getCustomerSummary.
     */
    public RestResponse deleteCustomer(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "custNum is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteCustomer(param);
        return response;
    }

    /**
     * Aux supplies the list's internal name and Key the item, and both are required. The local
     * item goes when the list's items are next replaced by processPickItems.
     */
    public RestResponse deletePickItem(String intName, String name) {
        if (intName == null) {
            LogF.e("CommsIntentService", "deletePickItem: intName is null!");
            return null;
        }
        if (name == null) {
            LogF.e("CommsIntentService", "deletePickItem: key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deletePickItem(intName, name);
        return response;
    }

    /**
     * The list's internal name comes from Aux; Key is not used.
     */
    public RestResponse deletePickList(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "deletePickList: intName is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deletePickList(param);
        return response;
    }

    /**
     * Deletes a promotion on the server by key; getPromotions later prunes it locally.
     */
    public RestResponse deletePromotion(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deletePromotion(param);
        return response;
    }

    /**
     * Deletes a region on the server; local pruning happens in getRegions.
     */
    public RestResponse deleteRegion(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteRegion(param);
        return response;
    }

    /**
     * Deletes a commission on the server; local pruning happens in getRegionCommissions.
     */
    public RestResponse deleteRegionCommission(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteRegionCommission(param);
        return response;
    }

    /**
     * Deletes a reminder on the server; the local row is pruned by the next getRemindersSummary.
     */
    public RestResponse deleteReminder(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "Missing EntityKey value in bundle");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteReminder(param);
        return response;
    }

    /**
     * Deletes a skill on the server; getSkills later prunes the local row.
     */
    public RestResponse deleteSkill(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteSkill(param);
        return response;
    }

    /**
     * Deletes a trip on the server. Local trips are replaced per activity when that activity is
     * fetched again.
     */
    public RestResponse deleteTrip(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteTrip(param);
        return response;
    }

    /**
     * Unlike the other deletes, the key is not checked here, so a null user key is passed straight
     * to RestClient.
     */
    public RestResponse deleteUser(String param) {
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteUser(param);
        return response;
    }

    /**
     * Deletes a work action on the server; getWorkActions later prunes it locally.
     */
    public RestResponse deleteWorkAction(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkAction(param);
        return response;
    }

    /**
     * Deletes a work activity code on the server; getWorkActivityCodes later prunes it locally.
     */
    public RestResponse deleteWorkActivityCode(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkActivityCode(param);
        return response;
    }

    /**
     * Deletes a work order code on the server; getWorkOrderCodes later prunes it locally.
     */
    public RestResponse deleteWorkOrderCode(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkOrderCode(param);
        return response;
    }

    /**
     * Deletes a work activity on the server. Local copies are removed by the summary handlers'
     * prune calls, not here.
     */
    public RestResponse deleteWorkActivity(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkActivity(param);
        return response;
    }

    /**
     * Deletes a work list on the server by key; no local work list store is touched in this class.
     */
    public RestResponse deleteWorkList(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkList(param);
        return response;
    }

    /**
     * Deletes a work order on the server; the order summary handlers prune the local copy.
     */
    public RestResponse deleteWorkOrder(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkOrder(param);
        return response;
    }

    /**
     * Deletes a work step on the server; the step is removed locally when its activity is fetched
     * again.
     */
    public RestResponse deleteWorkStep(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "Missing EntityKey value in bundle");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkStep(param);
        return response;
    }

    /**
     * Deletes a work template on the server; getWorkTemplateSummary later prunes it locally.
     */
    public RestResponse deleteWorkTemplate(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "Missing EntityKey value in bundle");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteWorkTemplate(param);
        return response;
    }

    /**
     * Deletes a Zoom meeting on the server; local meetings are replaced whenever their activity is
     * fetched.
     */
    public RestResponse deleteZoomMeeting(String param) {
        if (param == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        RestClient client = RestClient.getInstance(mContext);
        RestResponse response = client.deleteZoomMeeting(param);
        return response;
    }

    /**
     * Syncs the full alert list: new alerts of a known type are stored and, for the emergency
     * types, announced; then alerts the server no longer lists are pruned. The handler posts its
     * own success or failure under the given request ID.
     */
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
                if (alertType == null) continue;     // Unknown alert type, ignore it

                // hasAlert makes notifications fire once per alert ID. A known alert is neither
                // rewritten nor announced again, even if its content changed on the server.
                if (!AlertLifecycle.hasAlert(mContext, alert.getAlertID())) {
                    AlertLifecycle.insert(mContext, alert);

                    // A helper is built only for alerts that are actually new, so a summary with
                    // no new alerts creates none.
                    NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                    // Only the two emergency types raise a notification. EMERGENCY_ACTIVITY
                    // identifies the activity, and CREW_EMERGENCY the crew member. Other known
                    // types are stored silently.
                    switch (alertType) {
                        case EMERGENCY_ACTIVITY:
                            notificationHelper.postEmergencyAlert(alertType,alert.getForActivityNum());
                            break;
                        case CREW_EMERGENCY:
                            notificationHelper.postEmergencyAlert(alertType,alert.getForUserID());
                            break;
                    }
                }

                // IDs of typed alerts are collected whether they are new or already known, so
                // deleteOld keeps both. Alerts skipped for a null type are not listed, and a
                // stored copy of one would be pruned.
                alertIDs.add(alert.getAlertID());
            }
            // For example, a summary of A (new, EMERGENCY_ACTIVITY), B (already stored) and C
            // (null type) inserts and announces A, leaves B alone, skips C, and prunes every
            // stored alert except A and B.
            AlertLifecycle.deleteOld( mContext, alertIDs);

            // Count 0, because this handler queues no follow-up requests.
            postSuccessUpdate( requestId, CommsOpEnum.GET_ALERT_SUMMARY.name(), response, 0);

        } else {
            // On failure nothing local has changed, and the failure is reported under the alert
            // summary op name.
            postFailedUpdate(CommsOpEnum.GET_ALERT_SUMMARY.name(),response );
        }

        return response;
    }

    /**
     * Fetches one alert by the Key slot and stores and announces it once, as the summary does. No
     * pruning happens, because the reply covers a single alert.
     */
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
            // The parsed alert is used without a null check, so the parser must return an object
            // for any 200 body.
            Alert alert = parser.parse(response.getData());

            AlertTypeEnum alertType = alert.getAlertType();
            if (alertType == null) {
                return response;     // Unknown alert type, ignore it
            }
            // An already stored alert is left untouched, and no second notification is posted.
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

    /**
     * Replaces the local appointment windows with the server's set. Windows are matched by name:
     * each listed window is upserted, and names the server stops sending are pruned.
     */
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
                // Windows are upserted one at a time, and their names are collected for deleteOld.
                AppointmentWindowLifecycle.upsert(mContext, apWindow);

                windowNames.add(apWindow.getName());
            }
            // Pruning runs after every upsert, so a window that is both new and listed can never
            // be removed in the same call.
            AppointmentWindowLifecycle.deleteOld( mContext, windowNames);
        }

        return response;
    }


    /**

     Gets a list of areas

     @param key String representing the request key data
     @return RestResponse Returns REST response

     **/

    public RestResponse getAreas(String key)
    {
        // The area filter from the query arguments goes to the server. The whole reply is upserted
        // in one call, and then only its names are kept, so an area absent from the filtered reply
        // is removed locally.
        RestResponse response = RestClient.getInstance(mContext).getAreas(key);

        if(response.getHttpCode() == 200)
        {
            AreasParser parser = new AreasParser();
            List<Area>      itemList = parser.parse(response.getData());
            List<String> validNames   = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " areas");
            AreaLifecycle.upsert(mContext, itemList);

            // Delete local areas that have been deleted on the server

            for(Area item : itemList)
            {
                validNames.add(item.getName());
            }
            // deleteOld keeps exactly the area names collected above.
            AreaLifecycle.deleteOld(mContext, validNames);
        }
        return response;
    }

    /**

     Gets a list of available businesses

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getBusinesses(String filterData)
    {
        // The filter is forwarded to the server. validNums holds business names, not numbers, and
        // deleteOld keeps only those names.
        RestResponse response = RestClient.getInstance(mContext).getBusinesses(filterData);

        if(response.getHttpCode() == 200)
        {
            BusinessesParser  parser   = new BusinessesParser();
            List<Business>    itemList = parser.parse(response.getData());
            List<String>      validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " businesses");
            BusinessLifecycle.upsert(mContext, itemList);

            // Delete local businesses that have been deleted on the server

            for(Business item : itemList)
            {
                validNums.add(item.getName());
            }
            BusinessLifecycle.deleteOld(mContext, validNums);
        }
        return response;
    }

    /**

     Gets information for one business

     @param key String to filter returned business (there should be one)
     @return RestResponse Returns REST response

     **/

    public RestResponse getBusiness(String key)
    {
        // Exactly one parsed business is stored. An empty reply, or one with several entries,
        // changes nothing, and no other business is pruned.
        RestResponse response = RestClient.getInstance(mContext).getBusiness(key);

        if(response.getHttpCode() == 200)
        {
            BusinessesParser  parser   = new BusinessesParser();
            List<Business>    itemList = parser.parse(response.getData());
            if(itemList.size() == 1)
            {
                BusinessLifecycle.upsert(mContext, itemList.get(0));
            }
        }
        return response;
    }

    /**

     Gets system configuration

     @return RestResponse Returns REST response

     **/

    public RestResponse getConfig()
    {
        // Two-phase fetch. The first call asks for metadata only, and its updated stamp is checked
        // with isNewConfiguration. Only when the config is newer is the data fetched, parsed and
        // stored. For every app type except TS and DTA, saved filters are then cleared and aux
        // columns rebuilt.
        RestResponse response;
        ConfigManager configManager = BaseApp.getConfigManager();

        RestClient restClient = RestClient.getInstance(mContext);

        // Retrieve config meta data

        response = restClient.getConfig(BaseApp.getAppTypeEnum(), ConfigStateEnum.PRODUCTION, ConfigModeEnum.NO_CONFIG_DATA);

        if(response.getHttpCode() == 200)
        {
            // Meta data retrieved. See if we need to retrieve config data

            ConfigParser configParser = new ConfigParser();
            Config       config = configParser.parse(response.getData());

            // An unparsable metadata body ends the call while still returning a 200, so the queued
            // request counts as a success with nothing stored.
            if(config == null)
            {
                return response;        // Could not parse meta data from server, can't continue
            }
            // When the server's updated stamp is not newer than the stored config, only the
            // metadata call is made and the stored configuration stays. getVersion is called and
            // its result discarded.
            if(! configManager.isNewConfiguration(mContext, config.getUpdated()))
            {
                configManager.getVersion(mContext);
                return response;     // No need to retrieve config data from the server
            }

            // Retrieve config data

            response = restClient.getConfig(BaseApp.getAppTypeEnum(), ConfigStateEnum.PRODUCTION, ConfigModeEnum.CONFIG_DATA_ONLY);

            // The response has been replaced by the data call's, so onHandleWork judges the
            // request by this second status. For example, metadata 200 followed by data 500 sends
            // the request down the 500 retry path.
            if(response.getHttpCode() == 200)
            {
                // Parse config data and update local database

                config.setConfigData(response.getData());
                if(config.getConfigData() != null)
                {
                    // Nothing is stored unless parseConfiguration accepts the data, so a rejected
                    // config leaves the previous one in force.
                    if(configManager.parseConfiguration(mContext, config.getConfigData()))
                    {
                        ConfigManager.upsert(mContext, config);

                        // TS and DTA skip the reset. Every other app type clears saved filters and
                        // rebuilds the aux columns of customers, activities and orders, after the
                        // new config has been stored.
                        switch(BaseApp.getAppTypeEnum())
                        {
                            case TS:
                            case DTA:
                                break;
                            default:
                                new FilterManager().deleteAll(mContext);
                                LogF.d("CommsIntentService", "Rebuilding aux columns...");
                                CustomerLifecycle.rebuildAuxFields(mContext);
                                WorkActivityLifecycle.rebuildAuxFields(mContext);
                                WorkOrderLifecycle.rebuildAuxFields(mContext);
                                LogF.d("CommsIntentService", "Rebuilding complete.");
                                break;
                        }
                    }
                }
            }
        }
        return response;
    }

    /**

     Gets public work activities within a certain radius of a location

     @param filterData String requesting the radius activities
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCrewRadius(String filterData)
    {
        // Results are not stored locally. Listeners get them from the Data extra of the generic
        // success broadcast.
        RestResponse response = RestClient.getInstance(mContext).getPublicCrewRadius(filterData);
        response.getHttpCode();
        return response;
    }

    /**

     Gets public customer data

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCustomer(String filterData)
    {
        // No branch stores anything for any app type, so the customer data reaches callers only
        // through the Data of the generic success broadcast.
        RestResponse response = RestClient.getInstance(mContext).getPublicCustomer(filterData);
        if(response.getHttpCode() == 200 && BaseApp.getAppTypeEnum() != AppTypeEnum.TS
                && BaseApp.getAppTypeEnum() == AppTypeEnum.DTA)
        {
            // No local processing of public customer data
        }
        return response;
    }

    /**

     Gets a cost

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getCost(String filterData)
    {
        // Upserts the single parsed cost; no other cost rows are pruned.
        RestResponse response = RestClient.getInstance(mContext).getCost(filterData);

        if(response.getHttpCode() == 200)
        {
            CostParser  parser   = new CostParser();
            Cost    item   = parser.parse(response.getData());

            CostLifecycle.upsert(mContext, item);
        }
        return response;
    }

    /**

     Gets a cost (Admin)

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getCostAdmin(String filterData)
    {
        // The admin view of a cost is returned as received, with nothing stored.
        return RestClient.getInstance(mContext).getCostAdmin(filterData);
    }

    /**

     Gets a list of available costs

     @return RestResponse Returns REST response

     **/

    public RestResponse getCosts()
    {
        // Replaces the cost set: the parsed list is upserted, and cost numbers absent from it are
        // pruned locally.
        RestResponse response = RestClient.getInstance(mContext).getCosts();

        if(response.getHttpCode() == 200)
        {
            CostParser parser = new CostParser();
            List<Cost> itemList = parser.parseList(response.getData());
            List<String> validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " costs");
            CostLifecycle.upsert(mContext, itemList);

            // Delete local costs that have been deleted on the server

            for(Cost item : itemList)
            {
                // Costs are matched by cost number, unlike the name-keyed lists above.
                validNums.add(item.getCostNum());
            }
            CostLifecycle.deleteOld(mContext, validNums);
        }
        return response;
    }

    /**

     Gets a customer

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getCustomer(String filterData)
    {
        // Only the DA, MA and DTP app types fetch a single customer.
        switch(BaseApp.getAppTypeEnum())
        {
            case DA:
            case MA:
            case DTP:
                break;
            default:
                // Returning null for other app types gives the request no response, so
                // onHandleWork deletes it and posts a failure.
                return null;    // Only defined for above applications
        }

        RestResponse response = RestClient.getInstance(mContext).getCustomer(filterData);

        if(response.getHttpCode() == 200)
        {
            CustomersParser  parser   = new CustomersParser();
            Customer item   = parser.parse(response.getData());
            CustomerLifecycle.upsert(mContext, item);
        }
        return response;
    }

    /**

     Gets a list of customers

     @return RestResponse Returns REST response

     **/

    public RestResponse getCustomers()
    {
        // Replaces the local customer set with the server's, matched by customer number.
        RestResponse response = RestClient.getInstance(mContext).getCustomers();

        if(response.getHttpCode() == 200)
        {
            CustomersParser  parser   = new CustomersParser();
            List<Customer>         itemList = parser.parseList(response.getData());
            List<String>           validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " customers");
            CustomerLifecycle.upsert(mContext, itemList);

            // Delete local customers that have been deleted on the server

            for(Customer item : itemList)
            {
                validNums.add(item.getCustomerNum());
            }
            CustomerLifecycle.deleteOld(mContext, validNums);
        }
        return response;
    }

    /**

     Gets a list of customer summary badges (customer numbers and last updated times)

     @param filterData filter for the request, or null for all customers
     @return RestResponse Returns REST response

     **/

    public RestResponse getCustomerSummary(String filterData)
    {
        // Upserts the summary badges. Pruning happens only for the unfiltered call, because a
        // filtered reply lists just a subset.
        RestResponse response = RestClient.getInstance(mContext).getCustomerSummary(filterData);

        if(response.getHttpCode() == 200)
        {
            CustomersParser  parser   = new CustomersParser();
            List<Customer>         itemList  = parser.parseList(response.getData());
            List<String>           validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " customers");
            CustomerLifecycle.upsert(mContext, itemList);

            // Delete local customers that have been deleted on the server. Don't delete if we are retrieving
            // a subset of the total list

            for(Customer item : itemList)
            {
                validNums.add(item.getCustomerNum());
            }
            // With a filter naming one customer, the reply lists only that customer, and deleteOld
            // would remove all the others.
            if(filterData == null)
            {
                CustomerLifecycle.deleteOld(mContext, validNums);
            }
        }
        return response;
    }

    /**
     * General data-version sync for app types other than TS and DTA. For each server version that
     * differs from the stored one, it records the new version and queues a refresh of that data
     * type through RequestManager. It then prunes version rows the server no longer lists and
     * reports how many refresh requests were queued.
     */
    private RestResponse getAllDataVersions(int parentId)
    {
        RestResponse response = RestClient.getInstance(mContext).getDataVersions();

        if(response.getHttpCode() == 200)
        {
            DataVersionsParser parser = new DataVersionsParser();
            List<DataVersion> itemList = parser.parse(response.getData());
            List<String> validNames = new ArrayList<>();        // valid system data names returned from server
            List<String> upToDate = new ArrayList<>();        // valid pick list internal names returned from server
            // Incremented once per queued refresh; it becomes the Count of the success broadcast.
            int             reqCount = 0;        // number of system/list change requests generated by this call

            LogF.d("CommsIntentService", "Found " + itemList.size() + " data versions");

            for(DataVersion item : itemList)
            {
                // getDataTypeName must be non-null, because equals is called on it here and again
                // below.
                if(item.getDataTypeName().equals(DataTypeEnum.PICKLIST.name()))
                {
                    LogF.d("CommsIntentService", "Processing Picklist name [" + item.getPickListName() + "], internal name [" + item.getInternalName() + "], published [" + item.getPublished() + "]");
                }
                else
                {
                    LogF.d("CommsIntentService", "Processing system data [" + item.getDataTypeName() + "], published [" + item.getPublished() + "]");
                }

                // See if we already have it

                if(! DataVersionLifecycle.hasMatchingDataVersion(mContext, item))
                {
                    // Does not exist locally or exists and has new published time
                    // Format request for list, process and see if it updates the local column

                    LogF.d("CommsIntentService", "Contents are stale.");
                    // The new version row is recorded before the refresh is queued; the refreshed
                    // data itself arrives when the queued child request runs later.
                    DataVersionLifecycle.upsert(mContext, item);

                    try
                    {
                        // valueOf throws IllegalArgumentException for a name with no matching
                        // constant, which the catch below handles. By then the version row has
                        // already been upserted.
                        switch(DataTypeEnum.valueOf(item.getDataTypeName()))
                        {
                            case APPOINTMENT_WINDOW:
                                RequestManager.getAppointmentWindows(mContext);
                                break;
                            case AREA:
                                // DA passes true to the area, business, work action, activity code
                                // and order code requests; all other app types pass false.
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getAreas(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getAreas(mContext, false);
                                }
                                break;
                            case BUSINESS:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getBusinesses(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getBusinesses(mContext, false);
                                }
                                break;
                            case COST:
                                RequestManager.getCosts(mContext);
                                break;
                            case CUSTOMER:
                                // Customers refresh through the summary call with false, not
                                // through a full customer list download.
                                RequestManager.getCustomerSummary(mContext, false);
                                break;
                            case REGION:
                                RequestManager.getRegions(mContext);
                                break;
                            case REGION_COMMISSION:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getRegionCommissions(mContext);
                                }
                                else
                                {
                                    // For non-DA apps this continue moves to the next data
                                    // version, so reqCount is not raised and REGION_COMMISSION is
                                    // not added to validNames.
                                    continue;
                                }
                                break;
                            case SKILL:
                                RequestManager.getSkills(mContext);
                                break;
                            case PICKLIST:
                                if(BaseApp.getAppTypeEnum() != AppTypeEnum.TS
                                        && BaseApp.getAppTypeEnum() != AppTypeEnum.DTA)
                                {
                                    RequestManager.getPickItems(mContext, item.getInternalName());
                                }
                                else
                                {
                                    RequestManager.getPublicPickItems(mContext, item.getInternalName());
                                }
                                break;
                            case PRIORITY:
                                RequestManager.getPriorities(mContext);
                                break;
                            case WORK_ACTION:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getWorkActions(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getWorkActions(mContext, false);
                                }
                                break;
                            case WORK_ACTIVITY_CODE:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getWorkActivityCodes(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getWorkActivityCodes(mContext, false);
                                }
                                break;
                            case WORK_ORDER_CODE:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getWorkOrderCodes(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getWorkOrderCodes(mContext, false);
                                }
                                break;
                            case PROMOTION:
                                RequestManager.getPromotions(mContext);
                                break;
                            default:
                                LogF.e("CommsIntentService", "Unhandled Data Type Enum: " + item.getDataTypeName());
                                continue;
                        }
                        // Counted only when a case actually queued a request; the continue
                        // branches skip this line.
                        reqCount++;
                    }
                    catch(IllegalArgumentException _e)
                    {
                        LogF.e("CommsIntentService", "Unhandled Data Type Enum: " + item.getDataTypeName());
                        continue;
                    }
                }
                else
                {
                    LogF.i("CommsIntentService", "Contents are up to date.");
                }
                // Pick lists are tracked by internal name and other types by type name, in
                // separate lists, because they are pruned by separate calls.
                if(item.getDataTypeName().equals(DataTypeEnum.PICKLIST.name()))
                {
                    upToDate.add(item.getInternalName());
                }
                else
                {
                    validNames.add(item.getDataTypeName());
                }
            }

            // Delete old list data here

            LogF.d("CommsIntentService", "Purging old system data and pick lists");
            // Only the names collected above survive these two prune calls, including names whose
            // contents were already current.
            DataVersionLifecycle.deleteOld(mContext, validNames);
            DataVersionLifecycle.deleteOldPickLists(mContext, upToDate);
            LogF.d("CommsIntentService", "Purge done.");

            // Count is the number of refresh requests queued; it is 3 when areas, skills and one
            // pick list were stale.
            postSuccessUpdate(parentId, CommsOpEnum.GET_DATA_VERSIONS.name(), response, reqCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_DATA_VERSIONS.name(), response);
        }
        return response;
    }

    /**
     * Data-version sync for TS and DTA. Only a fixed subset of types is handled, and the queued
     * child request IDs are broadcast instead of a count, so the caller can wait on each one.
     */
    private RestResponse getTSDataVersions(int parentId)
    {
        RestResponse response = RestClient.getInstance(mContext).getDataVersions();

        if(response.getHttpCode() == 200)
        {
            DataVersionsParser  parser   = new DataVersionsParser();
            List<DataVersion>   itemList = parser.parse(response.getData());
            List<String>        validNames = new ArrayList<>();        // valid system data names returned from server
            List<String>        upToDate = new ArrayList<>();        // valid pick list internal names returned from server
            ArrayList<Integer>  childReqIds = new ArrayList<>();     // request IDs moved to layer 2

            LogF.d("CommsIntentService", "Found " + itemList.size() + " data versions");

            for(DataVersion item : itemList)
            {
                DataTypeEnum dataType;
                try
                {
                    // An unknown type name is logged and skipped before anything is stored, unlike
                    // the general variant, which upserts first.
                    dataType = DataTypeEnum.valueOf(item.getDataTypeName());
                }
                catch(IllegalArgumentException _e)
                {
                    LogF.e("CommsIntentService", "Unhandled Data Type Enum: " + item.getDataTypeName());
                    continue;
                }

                // TS/DTA only use these data types; all others are skipped

                switch (dataType)
                {
                    // Only these six system types and pick lists are processed here. Any other
                    // type skips both the upsert and the name collection.
                    case BUSINESS:
                    case PRIORITY:
                    case REGION:
                    case SKILL:
                    case WORK_ACTION:
                    case WORK_ACTIVITY_CODE:
                        LogF.d("CommsIntentService", "Processing system data [" + item.getDataTypeName() + "], published [" + item.getPublished() + "]");
                        break;
                    case PICKLIST:
                        LogF.d("CommsIntentService", "Processing Picklist name [" + item.getPickListName() + "], internal name [" + item.getInternalName() + "], published [" + item.getPublished() + "]");
                        break;
                    default:
                        continue;
                }

                // See if we already have it

                if(!DataVersionLifecycle.hasMatchingDataVersion(mContext, item))
                {
                    // Does not exist locally or exists and has new published time
                    // If we have it, it's out of date

                    // Format request for list, process and see if it updates the local column

                    LogF.d("CommsIntentService", "Contents are stale.");
                    // The new version is recorded before its refresh is queued.
                    DataVersionLifecycle.upsert(mContext, item);

                    switch (dataType)
                    {
                        case BUSINESS:
                            // Each RequestManager call returns the ID of the queued request, and
                            // these IDs become ChildRequests in the broadcast.
                            childReqIds.add(RequestManager.getBusinesses(mContext, false));
                            break;
                        case PICKLIST:
                            // Pick lists go through getPickItems here, not through the public
                            // call.
                            childReqIds.add(RequestManager.getPickItems(mContext, item.getInternalName()));
                            break;
                        case PRIORITY:
                            childReqIds.add(RequestManager.getPriorities(mContext));
                            break;
                        case REGION:
                            childReqIds.add(RequestManager.getRegions(mContext));
                            break;
                        case SKILL:
                            childReqIds.add(RequestManager.getSkills(mContext));
                            break;
                        case WORK_ACTION:
                            childReqIds.add(RequestManager.getWorkActions(mContext, false));
                            break;
                        case WORK_ACTIVITY_CODE:
                            childReqIds.add(RequestManager.getWorkActivityCodes(mContext, false));
                            break;
                        default:
                            // TS/DTA doesn't use other items
                            LogF.e("CommsIntentService", "Skipping Data Type Enum: " + item.getDataTypeName());
                            continue;
                    }
                }
                else
                {
                    LogF.i("CommsIntentService", "Contents are up to date.");
                }
                if(item.getDataTypeName().equals(DataTypeEnum.PICKLIST.name()))
                {
                    upToDate.add(item.getInternalName());
                }
                else
                {
                    validNames.add(item.getDataTypeName());
                }
            }

            // Delete old list data here

            LogF.d("CommsIntentService", "Purging old system data and pick lists");
            DataVersionLifecycle.deleteOld(mContext, validNames);
            DataVersionLifecycle.deleteOldPickLists(mContext, upToDate);
            LogF.d("CommsIntentService", "Purge done.");
            // Reports the IDs of every refresh queued during this call; an all-current set gives
            // an empty ChildRequests array and Count 0.
            postSuccessUpdate(parentId, CommsOpEnum.GET_DATA_VERSIONS.name(), response, childReqIds);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_DATA_VERSIONS.name(), response);
        }
        return response;
    }

    /**

     Get data versions

     @param parentId parent request ID
     @return RestResponse Returns REST response

     **/

    public RestResponse getDataVersions(int parentId)
    {
        // Routes by app type: TS and DTA get the reduced sync with child IDs, and every other type
        // gets the general sync with a count.
        LogF.d("CommsIntentService", "getDataVersions");
        switch(BaseApp.getAppTypeEnum())
        {
            case TS:
            case DTA:
                return getTSDataVersions(parentId);
        }
        return getAllDataVersions(parentId);
    }

    /**

     Gets system distance data

     @param filterData distance request data
     @return RestResponse Returns REST response

     **/

    public RestResponse getDistance(String filterData)
    {
        // Builds a distance query from the DistanceRequest parsed out of Data, the device language
        // and an app-specific API key. Every early return gives null, so onHandleWork drops the
        // request with a failure.
        LogF.d("CommsIntentService", "getDistance");

        if(filterData == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        // The parser turns the Data payload into origin, destination and departure time; a null
        // result stops the request.
        DistanceRequestParser drp = new DistanceRequestParser();
        DistanceRequest dr = drp.parse(filterData);

        if(dr == null)
        {
            LogF.e("CommsIntentService", "Failed to parse distance request data");
            return null;
        }

        RestResponse response;

        // Get language

        Configuration conf = mContext.getResources().getConfiguration();
        // The device locale's language code is passed on with the distance query.
        String language = conf.locale.getLanguage();

        String Key;

        // The API key is a string resource chosen by app type, and DA and MA use the TS resource.
        // Any other app type returns null.
        switch(BaseApp.getAppTypeEnum())
        {
            case TS:
                Key = mContext.getString(R.string.ts_distance_api_key);
                break;
            case DTA:
                Key = mContext.getString(R.string.dta_distance_api_key);
                break;
            case DA:
                Key = mContext.getString(R.string.ts_distance_api_key);
                break;
            case MA:
                Key = mContext.getString(R.string.ts_distance_api_key);
                break;
            case DTP:
                Key = mContext.getString(R.string.dtp_distance_api_key);
                break;
            default:
                LogF.e("CommsIntentService", "getDistance not support for this app type [" + BaseApp.getAppTypeName() + "]");
                return null;
        }
        if(Key == null)
        {
            LogF.e("CommsIntentService", "getDistance: Missing api key for app type [" + BaseApp.getAppTypeName() + "]");
            return null;
        }

        // The response carries the distance result in its data and reaches listeners through the
        // generic broadcast.
        response = RestClient.getInstance(mContext).getDistance(dr.getOriginLatLong(), dr.getDestinationLatLong(), dr.getDepartureTime(), language, Key);

        return response;
    }

    /**

     Computes a cost

     @param parentId parent request ID
     @param filterData cost request data
     @return RestResponse Returns REST response

     **/

    public RestResponse computeCost(int parentId, String filterData)
    {
        // Sends the cost request and posts its own result. COMPUTE_COST is among the ops
        // onHandleWork does not broadcast, so this is the only message listeners get.
        RestResponse response = RestClient.getInstance(mContext).computeCost(filterData);
        if(response.getHttpCode() == 200)
        {
            // Success sends the computed data with no entity key and Count 0.
            postSuccessUpdate(parentId, CommsOpEnum.COMPUTE_COST.name(), null, response.getData(),  0);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.COMPUTE_COST.name(), response);
        }
        return response;
    }

    /**

     Requests the next business number

     @return RestResponse Returns REST response

     **/

    public RestResponse getNextBusinessNum()
    {
        // Returns the next business number in the response data; nothing is stored.
        return RestClient.getInstance(mContext).getNextBusinessNum();
    }

    /**

     Gets a public crew

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCrew(String filterData)
    {
        // Stores the public crew profile in the all-user table. The parser result is passed on
        // without a null check.
        RestResponse response = RestClient.getInstance(mContext).getPublicCrew(filterData);
        if(response.getHttpCode() == 200)
        {
            PublicCrewParser parser = new PublicCrewParser();
            PublicCrew  item = parser.parse(response.getData());
            AllUserLifecycle.upsert(mContext, item);
        }
        return response;
    }

    /**

     getPublicCustomerActivities

     @param parentId parent request ID. Should generate zero or more actual data requests
     @param filterData string filter
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCustomerActivities(int parentId, String filterData)
    {
        // Compares the customer's activity list against stored update counts and queues a public
        // fetch for each activity that is absent or changed. It then prunes stored activities not
        // listed and reports the number of queued fetches.
        int childCount = 0;        // number of child requests generated

        RestResponse response = RestClient.getInstance(mContext).getPublicCustomerActivities(filterData);
        if(response.getHttpCode() == 200)
        {
            WorkActivitySummaryParser parser = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> itemList = parser.parse(response.getData());
            List<String> validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " customer work activities");
            for (WorkActivitySummaryItem wasi : itemList)
            {
                // We need to retrieve an activity if we don't have it, or it has a different update count

                if(! WorkActivityLifecycle.hasWorkActivityByUpdateCount(mContext, wasi.getActivityNum(), wasi.getUpdateCount()))
                {
                    // Each queued public fetch adds one to childCount, which becomes the
                    // broadcast's Count.
                    RequestManager.getPublicWorkActivity(mContext, wasi.getActivityNum());
                    childCount++;
                }
                else
                {
                    LogF.d("CommsIntentService", "Activity [" + wasi.getActivityNum() + "] is fresh.");
                }
                // Every listed number is kept, whether fresh or stale, so only activities the
                // server dropped are pruned.
                validNums.add(wasi.getActivityNum());
            }
            // deleteOld receives only the activity numbers from this customer's reply.
            WorkActivityLifecycle.deleteOld(mContext, validNums);
            postSuccessUpdate(parentId, CommsOpEnum.GET_PUBLIC_CUSTOMER_ACTIVITIES.name(), response, childCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_PUBLIC_CUSTOMER_ACTIVITIES.name(), response);
        }
        return response;
    }

    /**

     Retrieves feedback

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicFeedback(String filterData)
    {
        // Fetches one feedback record by the Key slot and upserts it. The parsed object is passed
        // on without a null check.
        RestResponse response = RestClient.getInstance(mContext).getPublicFeedback(filterData);
        if(response.getHttpCode() == 200)
        {
            FeedbackParser parser = new FeedbackParser();
            Feedback feedback = parser.parse(response.getData());
            FeedbackLifecycle.upsert(mContext, feedback);
        }
        return response;
    }


    /**
     * Fetches one list's items from the public endpoint. A 200 body goes to processPickItems,
     * which also decides whether the list belongs to the user's business.
     */
    public RestResponse getPublicPickItems(String list)
    {
        LogF.d("CommsIntentService", "getPublicPickItems: " + list);

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPublicPickItems(list);

        if (rr.getHttpCode() == 200)
        {
            processPickItems(list, rr.getData());
        }

        return rr;
    }

    /**
     * Stores a pick list's items from one reply. The version header and the item list are parsed
     * from the same body; the header decides whether anything is stored and supplies the list's
     * identity.
     */
    private void processPickItems(String list, String data)
    {
        PickItemsParser pl = new PickItemsParser();
        List<PickItem> itemList = pl.parseItems(data);
        PickListVersion plv = pl.parseVersion(data);

        // Without a version header nothing is stored, even if items were parsed.
        if (plv == null)
        {
            return;
        }

        // Check list belongs to user's business
        if (!BaseApp.isInUserBusiness(plv.getBusinessName()))
        {
            // Lists owned by another business are skipped entirely, so neither header nor items
            // are written.
            LogF.d("CommsIntentService", "Picklist Name [" + plv.getName() + "], Internal [" + list +
                    "] not in user's business. Skipping.");
            return;
        }

        LogF.d("CommsIntentService", "Picklist Name [" + plv.getName() + "], Internal [" + list + "], Updated [" +
                plv.getUpdated() + "], Published [" + plv.getPublished() + "]");

        // A header row is created only for a list not yet known; an existing header is not updated
        // from the version data.
        if (!PickListLifecycle.hasPickList(mContext, plv.getInternalName()))
        {
            PickList plh = new PickList();
            plh.setName(plv.getName());
            plh.setInternalName(plv.getInternalName());
            plh.setDescription(plv.getDescription());
            plh.setBusinessName(plv.getBusinessName());

            PickListLifecycle.insertPickList(mContext, plh);
        }

        // Items are replaced wholesale. For example, a list holding 5 items locally and 3 on the
        // server ends with exactly those 3. The internal name comes from the parsed header; the
        // list argument is only logged.
        PickListLifecycle.deleteAllPickItems(mContext, plv.getInternalName());
        PickListLifecycle.insertPickItems(mContext, plv.getInternalName(), itemList);
    }

    /**
     * Upserts every pick list header in the reply. There is no pruning, so headers the server
     * stops listing stay, and a null parse result leaves the store untouched.
     */
    public RestResponse getPickLists()
    {
        LogF.d("CommsIntentService", "getPickLists");

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPickLists();

        if (rr.getHttpCode() == 200)
        {
            List<PickList> headers = PickListsParser.parseList(rr.getData());
            if (headers != null)
            {
                for (PickList plh : headers)
                {
                    PickListLifecycle.upsertPickLists(mContext, plh);
                }

                LogF.d("CommsIntentService", "Processsed " + headers.size() + " pick list headers");
            }
        }

        return rr;
    }

    /**
     * Fetches one list's items from the authenticated endpoint and hands the body to
     * processPickItems.
     */
    public RestResponse getPickItems(String internalName)
    {
        LogF.d("CommsIntentService", "getPickItems: " + internalName);

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPickItems(internalName);

        if (rr.getHttpCode() == 200)
        {
            processPickItems(internalName, rr.getData());
        }

        return rr;
    }

    /**
     * Fetches one pick item: the list's internal name arrives from Aux and the item name from Key.
     */
    public RestResponse getPickItem(String internalName, String itemName)
    {
        LogF.d("CommsIntentService", "getPickItem: " + internalName);

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPickItem(internalName, itemName);

        if (rr.getHttpCode() == 200)
        {
            PickItemsParser pl = new PickItemsParser();
            List<PickItem> itemList = pl.parseItems(rr.getData());
            // An empty parse result stores nothing, but the 200 response is still returned as a
            // success.
            if (itemList.isEmpty())
            {
                return rr;
            }

            PickItem pi = itemList.get(0);
            LogF.d("CommsIntentService", "Pickitem Name [" + pi.getName() + "], list [" + internalName +
                    "], Update Count [" + pi.getUpdateCount() + "]");
            // Only the first parsed item is used, and it is upserted into the named list without
            // touching its other items.
            PickListLifecycle.upsertPickItem(mContext, internalName, pi);
        }

        return rr;
    }

    /**
     * Replaces the local priority set. Priorities are matched by priority number, and numbers
     * absent from the reply are pruned.
     */
    public RestResponse getPriorities()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPriorities();

        if (rr.getHttpCode() == 200)
        {
            PrioritiesParser pl = new PrioritiesParser();
            List<Priority> prList = pl.parse(rr.getData());
            List<String> prNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + prList.size() + " priorities");
            PriorityLifecycle.upsert(mContext, prList);

            for (Priority pr : prList)
            {
                prNums.add(pr.getPriorityNum());
            }

            PriorityLifecycle.deleteOld(mContext, prNums);
        }

        return rr;
    }

    /**
     * Upserts the parsed priority list without pruning, since this call asks for one priority.
     */
    public RestResponse getPriority(String name)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPriority(name);

        if (rr.getHttpCode() == 200)
        {
            PrioritiesParser pl = new PrioritiesParser();
            List<Priority> prList = pl.parse(rr.getData());
            PriorityLifecycle.upsert(mContext, prList);
        }

        return rr;
    }

    /**
     * Creates a priority from the payload; a null payload returns null, and the request is
     * dropped.
     */
    public RestResponse createPriority(String data)
    {
        if (data == null)
        {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.createPriority(data);
    }

    /**
     * Both the key and the payload must be present, or the request is dropped with a failure
     * broadcast.
     */
    public RestResponse updatePriority(String key, String data)
    {
        if (key == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        if (data == null)
        {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.updatePriority(key, data);
    }

    /**
     * Deletes a priority on the server; getPriorities later prunes it locally.
     */
    public RestResponse deletePriority(String key)
    {
        if (key == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.deletePriority(key);
    }

    // ==================================================================
    //                          PROMOTION METHODS
    // ==================================================================

    public RestResponse getPromotions()
    {
        // Replaces the local promotion set; promotions are matched by promotion number, and
        // numbers absent from the reply are pruned.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPromotions();

        if (rr.getHttpCode() == 200)
        {
            PromotionsParser pl = new PromotionsParser();
            List<Promotion> prList = pl.parseList(rr.getData());
            List<String> prNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + prList.size() + " promotions");
            PromotionLifecycle.upsert(mContext, prList);

            for (Promotion pr : prList)
            {
                prNums.add(pr.getPromotionNum());
            }

            PromotionLifecycle.deleteOld(mContext, prNums);
        }

        return rr;
    }

    /**
     * Looks up a promotion by name, filtered by the activity type from the query arguments. The
     * result is returned without being stored.
     */
    public RestResponse getPromotionByName(String name, String activityType)
    {
        LogF.d("CommsIntentService", "getPromotionByName");
        if (name == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getPromotionByName(name, activityType);
    }

    /**
     * Fetches a promotion by number and inserts or updates it depending on whether that number is
     * already stored.
     */
    public RestResponse getPromotionByNumber(String pid)
    {
        LogF.d("CommsIntentService", "getPromotionByName");
        if (pid == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPromotionByNumber(pid);
        if (rr.getHttpCode() == 200)
        {
            PromotionsParser pl = new PromotionsParser();
            Promotion promotion = pl.parse(rr.getData());

            // The parsed promotion is used without a null check, so a 200 body must always parse.
            if (PromotionLifecycle.hasPromotion(mContext, promotion.getPromotionNum()))
            {
                PromotionLifecycle.update(mContext, promotion);
            }
            else
            {
                PromotionLifecycle.insert(mContext, promotion);
            }
        }

        return rr;
    }

    // ==================================================================
    //                      REMINDER DATA METHODS
    // ==================================================================

    public RestResponse getReminder(String pid)
    {
        // Fetches one reminder by the Key slot and inserts or updates it by reminder number. A
        // parse failure is logged, and the 200 response is still returned as a success.
        LogF.d("CommsIntentService", "getReminder");
        if (pid == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getReminder(pid);
        if (rr.getHttpCode() == 200)
        {
            ReminderParser pl = new ReminderParser();
            Reminder reminder = pl.parse(rr.getData());
            if (reminder == null)
            {
                LogF.e("CommsIntentService", "getWorkTemplate() Failed to parse response.");
                return rr;
            }

            if (ReminderLifecycle.hasReminder(mContext, reminder.getReminderNum()))
            {
                ReminderLifecycle.update(mContext, reminder);
            }
            else
            {
                ReminderLifecycle.insert(mContext, reminder);
            }
        }

        return rr;
    }

    /**
     * Replaces the local reminder set and posts its own broadcast. Each reminder is inserted or
     * updated by number, and numbers absent from the reply are pruned.
     */
    public RestResponse getRemindersSummary(int requestID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRemindersSummary();

        if (rr.getHttpCode() == 200)
        {
            ReminderParser pl = new ReminderParser();
            List<Reminder> reminderList = pl.parseList(rr.getData());
            List<String> reminderNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + reminderList.size() + " reminders");

            for (Reminder reminder : reminderList)
            {
                if (ReminderLifecycle.hasReminder(mContext, reminder.getReminderNum()))
                {
                    ReminderLifecycle.update(mContext, reminder);
                }
                else
                {
                    ReminderLifecycle.insert(mContext, reminder);
                }

                reminderNums.add(reminder.getReminderNum());
            }

            // Pruning runs after all inserts and updates, so every listed reminder survives it.
            ReminderLifecycle.deleteOld(mContext, reminderNums);
            // Count 0, because no follow-up requests are queued.
            postSuccessUpdate(requestID,
                    CommsOpEnum.GET_REMINDERS_SUMMARY.name(),
                    rr,
                    0);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_REMINDERS_SUMMARY.name(), rr);
        }

        return rr;
    }

    // ==================================================================
    //                       INVITE INFO METHODS
    // ==================================================================

    public RestResponse getInviteInfo()
    {
        // Fetches invite information without storing anything; the data reaches listeners through
        // the generic broadcast.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getInviteInfo();

        return rr;
    }

    /**
     * The Key slot carries the customer ID for this lookup.
     */
    public RestResponse getInvite(String customerID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getInvite(customerID);

        return rr;
    }

    /**
     * Returns all invites for the customer in the Key slot; nothing is stored locally.
     */
    public RestResponse getCustomerInvites(String customerID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getInvitesForCustomer(customerID);

        return rr;
    }

    // ==================================================================
    //                          REGION METHODS
    // ==================================================================

    public RestResponse getRegion(String name)
    {
        // Fetches one region and upserts it; the parsed value is passed on without a null check.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegion(name);

        if (rr.getHttpCode() == 200)
        {
            RegionsParser pl = new RegionsParser();
            Region region = pl.parse(rr.getData());
            RegionLifecycle.upsert(mContext, region);
        }

        return rr;
    }

    /**
     * Upserts one commission, and only when it parsed; a null parse stores nothing.
     */
    public RestResponse getRegionCommission(String rmName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegionCommission(rmName);

        if (rr.getHttpCode() == 200)
        {
            RegionCommissionParser pl = new RegionCommissionParser();
            RegionCommission regionCommission = pl.parse(rr.getData());
            if (regionCommission != null)
                RegionLifecycle.upsertRegionCommission(mContext, regionCommission);
        }

        return rr;
    }

    /**
     * Looks up a commission by activity code and returns it unstored.
     */
    public RestResponse getRegionCommissionByActivityCode(String rmacCode)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getRegionCommissionByActivityCode(rmacCode);
    }

    /**
     * Replaces the local region set; regions are matched by region number.
     */
    public RestResponse getRegions()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegions();

        if (rr.getHttpCode() == 200)
        {
            RegionsParser pl = new RegionsParser();
            List<Region> regionList = pl.parseList(rr.getData());
            List<String> regionNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + regionList.size() + " regions");
            RegionLifecycle.upsert(mContext, regionList);

            for (Region region : regionList)
            {
                regionNums.add(region.getRegionNum());
            }

            RegionLifecycle.deleteOld(mContext, regionNums);
        }

        return rr;
    }

    /**
     * Replaces the local commission set, matched by commission number.
     */
    public RestResponse getRegionCommissions()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegionCommissions();

        if (rr.getHttpCode() == 200)
        {
            RegionCommissionParser pl = new RegionCommissionParser();
            List<RegionCommission> rcList = pl.parseList(rr.getData());
            // A null parse result returns before both the upsert and the prune, so stored
            // commissions are kept.
            if (rcList == null)
                return rr;
            List<String> rcNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + rcList.size() + " region commissions");
            RegionLifecycle.upsertRegionCommission(mContext, rcList);

            for (RegionCommission rc : rcList)
            {
                rcNums.add(rc.getRegionCommissionNum());
            }

            RegionLifecycle.deleteOldRegionCommission(mContext, rcNums);
        }

        return rr;
    }

    // ==================================================================
    //                          SKILL METHODS
    // ==================================================================

    public RestResponse getSkills(String businessName)
    {
        // The query arguments are sent as a business filter. Skills absent from the filtered reply
        // are pruned by name.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getSkills(businessName);

        if (rr.getHttpCode() == 200)
        {
            SkillsParser pl = new SkillsParser();
            List<Skill> skillList = pl.parse(rr.getData());
            List<String> skillNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + skillList.size() + " skills");
            SkillLifecycle.upsert(mContext, skillList);

            for (Skill skill : skillList)
            {
                skillNums.add(skill.getName());
            }

            SkillLifecycle.deleteOld(mContext, skillNums);
        }

        return rr;
    }

    /**
     * Upserts the parsed skill list for one name, without pruning.
     */
    public RestResponse getSkill(String name)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getSkill(name);

        if (rr.getHttpCode() == 200)
        {
            SkillsParser pl = new SkillsParser();
            List<Skill> skill = pl.parse(rr.getData());
            SkillLifecycle.upsert(mContext, skill);
        }

        return rr;
    }

    // ==================================================================
    //                     STATISTICS DATA METHODS
    // ==================================================================

    public RestResponse getStatisticsPeriodForBusiness(String businessName)
    {
        // The statistics calls forward their query argument unchanged and store nothing; results
        // reach listeners through the generic broadcast's Data extra.
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsPeriodForBusiness(businessName);
    }

    public RestResponse getStatisticsPeriodForAllBusinesses(String businessName)
    {
        // All-business statistics: the query argument is forwarded as businessName.
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsPeriodForAllBusinesses(businessName);
    }

    public RestResponse getStatisticsPeriodForUser(String userID)
    {
        // Per-user period statistics: the query argument is treated as the user ID.
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsPeriodForUser(userID);
    }

    public RestResponse getStatisticsUsersForBusiness(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsUsersForBusiness(businessName);
    }

    public RestResponse getStatisticsUsersForAllBusinesses(String businessName)
    {
        // All-business user statistics: the argument name is kept even though the call spans every
        // business.
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsUsersForAllBusinesses(businessName);
    }

    public RestResponse getStatisticsForUser(String mapKey)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        // The query argument is passed through as a map key.
        return restClient.getStatisticsForUser(mapKey);
    }

    public RestResponse getStatisticsFTEForBusiness(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsFTEForBusiness(businessName);
    }

    public RestResponse getStatisticsFTEForAllBusinesses(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsFTEForAllBusinesses(businessName);
    }

    public RestResponse getStatisticsFTEForUser(String mapKey)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        // FTE statistics for one user: the query argument is passed through as a map key.
        return restClient.getStatisticsFTEForUser(mapKey);
    }

    // ==================================================================
    //                       TRIP DATA METHODS
    // ==================================================================

    public RestResponse getTrip(String tripNum)
    {
        // Fetches one trip and upserts it; the parsed trip is passed on without a null check.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getTrip(tripNum);

        if (rr.getHttpCode() == 200)
        {
            TripParser pl = new TripParser();
            Trip trip = pl.parse(rr.getData());
            TripLifecycle.upsert(mContext, trip);
        }

        return rr;
    }

    // ==================================================================
    //                       USER DATA METHODS
    // ==================================================================

    public RestResponse getUser(String userID)
    {
        // Fetches one user by the Key slot and stores it only if that user shares a business with
        // the signed-in user.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getUser(userID);

        if (rr.getHttpCode() == 200)
        {
            UsersParser pl = new UsersParser();
            // The parsed crew record is used without a null check, so a 200 body must always
            // parse.
            Crew crewUser = pl.parse(rr.getData());

            // Skip crew outside the user's businesses
            if (!BaseApp.isInUserBusiness(crewUser.getUserBusinesses()))
            {
                // An out-of-business user is not stored, but the 200 response still counts as a
                // success.
                LogF.d("CommsIntentService", "Crew [" + crewUser.getUserID() + "] not in user's business. Skipping.");
                return rr;
            }

            AllUserLifecycle.upsert(mContext, crewUser);
        }

        return rr;
    }

    /**
     * Replaces the local crew list with the users who share a business with the signed-in user. It
     * then copies the signed-in user's own roles and region into BaseApp.
     */
    public RestResponse getUsers()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getUsers(true);

        if (rr.getHttpCode() == 200)
        {
            UsersParser pl = new UsersParser();
            List<Crew> crewList = pl.parseList(rr.getData());
            List<String> crewIDs = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + crewList.size() + " crew");

            // Filter out crew not in user businesses
            Iterator<Crew> iter = crewList.iterator();
            // Iterator.remove drops entries during the walk without a
            // ConcurrentModificationException. For example, 4 users with 1 outside the business
            // leave 3 to upsert.
            while (iter.hasNext())
            {
                Crew crewUser = iter.next();

                if (!BaseApp.isInUserBusiness(crewUser.getUserBusinesses()))
                {
                    LogF.d("CommsIntentService", "Crew [" + crewUser.getUserID() + "] not in user's business. Skipping.");
                    iter.remove();
                }
            }

            // Only the filtered users are upserted and listed for deleteOld, so a stored copy of a
            // user outside the business is pruned.
            AllUserLifecycle.upsert(mContext, crewList);

            for (Crew crew : crewList)
            {
                crewIDs.add(crew.getUserID());
            }

            AllUserLifecycle.deleteOld(mContext, crewIDs);

            // Process own member
            for (Crew crew : crewList)
            {
                // Roles and region come from the signed-in user's own record. If that record was
                // filtered out or absent, BaseApp keeps its previous values.
                if (crew.getUserID().equals(BaseApp.getUserID()))
                {
                    BaseApp.setRoles(crew.getIsCrew(),
                            crew.getIsSupervisor(),
                            crew.getIsManager(),
                            crew.getIsAdministrator());

                    BaseApp.setRegionNum(crew.getRegionNum());
                }
            }
        }

        return rr;
    }

    /**
     * Like getUsers, but without the business filter; roles and region are copied in the same loop
     * that collects IDs.
     */
    public RestResponse getCrewSummary()
    {
        RestClient restClient = RestClient.getInstance(mContext);

        RestResponse rr = restClient.getCrewSummary();
        if (rr.getHttpCode() == 200)
        {
            UsersParser pl = new UsersParser();
            List<Crew> crewList = pl.parseList(rr.getData());
            List<String> crewIDs = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + crewList.size() + " crews");

            AllUserLifecycle.upsert(mContext, crewList);

            for (Crew crew : crewList)
            {
                crewIDs.add(crew.getUserID());

                // Save user details if its the user's account
                if (crew.getUserID().equals(BaseApp.getUserID()))
                {
                    BaseApp.setRoles(crew.getIsCrew(),
                            crew.getIsSupervisor(),
                            crew.getIsManager(),
                            crew.getIsAdministrator());

                    BaseApp.setRegionNum(crew.getRegionNum());
                }
            }

            // Delete old member if any
            AllUserLifecycle.deleteOld(mContext, crewIDs);
        }

        return rr;
    }

    // ==================================================================
    //                     WORK ACTIVITY METHODS
    // ==================================================================

    public RestResponse downloadUserActivities(String userID, String appVersion, int requestID)
    {
        // Queues a fetch for each listed activity that is absent or has a different update count,
        // and posts the number of queued fetches. Nothing is pruned here. For example, a reply of
        // A (stale), A again and B (fresh) queues one fetch for A, giving Count 1.
        RestClient restClient = RestClient.getInstance(mContext);

        RestResponse rr = restClient.getUserActivities(userID, appVersion);
        if (rr.getHttpCode() == 200)
        {
            WorkActivitySummaryParser pl = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activityList = pl.parse(rr.getData());
            List<String> activityNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + activityList.size() + " work activities");

            int downloadCount = 0;

            for (WorkActivitySummaryItem item : activityList)
            {
                if (!WorkActivityLifecycle.hasWorkActivityByUpdateCount(mContext,
                        item.getActivityNum(), item.getUpdateCount()))
                {
                    // The seen-list check means a duplicate entry for the same activity is
                    // requested only once.
                    if (!activityNums.contains(item.getActivityNum()))
                    {
                        RequestManager.getWorkActivity(mContext, item.getActivityNum());
                        downloadCount++;
                    }
                }
                else
                {
                    LogF.d("CommsIntentService", "Activity [" + item.getActivityNum() + "] is fresh.");
                }

                // Remember seen activity numbers so duplicates are requested only once
                activityNums.add(item.getActivityNum());
            }

            // Post downloading status update
            postSuccessUpdate(requestID,
                    CommsOpEnum.DOWNLOAD_USER_ACTIVITIES.name(),
                    rr,
                    downloadCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.DOWNLOAD_USER_ACTIVITIES.name(), rr);
        }

        return rr;
    }

    public RestResponse getUserActivities(String userID, String appVersion, int requestID)
    {
        // Lists a user's activities and queues fetches, then prunes that user's activities the
        // server no longer lists. The signed-in user gets a quick download of changed activities
        // only; any other user gets a full download of every listed activity.
        RestClient restClient = RestClient.getInstance(mContext);

        RestResponse rr = restClient.getUserActivities(userID, appVersion);
        if (rr.getHttpCode() == 200)
        {
            WorkActivitySummaryParser pl = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activityList = pl.parse(rr.getData());
            List<String> activityNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + activityList.size() + " work activities");

            int downloadCount = 0;
            boolean fullDownload = true;

            // userID must be non-null, because equals is called on it. The client's own user ID
            // selects quick mode.
            if (userID.equals(restClient.getUserID()))
            {
                fullDownload = false;
                LogF.d("CommsIntentService", "Using Quick download");
            }
            else
            {
                LogF.d("CommsIntentService", "Using Full download");
            }

            for (WorkActivitySummaryItem item : activityList)
            {
                // In full mode every listed activity is fetched, even fresh ones. In quick mode
                // only those whose stored update count differs are fetched.
                if (WorkActivityLifecycle.getWorkActivityByUpdateCount(mContext,
                        item.getActivityNum(), item.getUpdateCount()) == null ||
                        fullDownload)
                {
                    if (!activityNums.contains(item.getActivityNum()))
                    {
                        RequestManager.getWorkActivity(mContext, item.getActivityNum());
                        downloadCount++;
                    }
                }
                else
                {
                    LogF.d("CommsIntentService", "Activity [" + item.getActivityNum() + "] is fresh.");
                }

                // Remember seen activity numbers so duplicates are requested only once
                activityNums.add(item.getActivityNum());
            }

            // Delete stored activities of this user that are no longer listed
            WorkActivityLifecycle.deleteOldByUserID(mContext, activityNums, userID);

            // Post downloading status update
            postSuccessUpdate(requestID,
                    CommsOpEnum.GET_USER_ACTIVITIES.name(),
                    rr,
                    downloadCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_USER_ACTIVITIES.name(), rr);
        }

        return rr;
    }

    public RestResponse getUserCredits()
    {
        // Returns the user's credits without storing them.
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getUserCredits();
    }

    public RestResponse getUserPrivileges()
    {
        // Returns the user's privileges without storing them.
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getUserPrivileges();
    }

    public RestResponse getUserBusinesses()
    {
        // Stores the signed-in user's business list in BaseApp, which the isInUserBusiness checks
        // in other handlers read. Requests run after this one therefore filter against the new
        // list.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getUserBusinesses();

        if (rr.getHttpCode() == 200)
        {
            UserBusinessesParser parser = new UserBusinessesParser();
            List<String> ubList = parser.parse(rr.getData());

            LogF.d("CommsIntentService", "Found " + ubList.size() + " user business units");

            // An empty reply still replaces the stored list.
            BaseApp.setUserBusinesses(ubList);

            // Remove fixed accounts once the user has business units
            if (!ubList.isEmpty())
            {
                // The two fixed account rows are deleted only when at least one business came
                // back.
                AllUserLifecycle.delete(mContext, "user_alpha");
                AllUserLifecycle.delete(mContext, "user_beta");
            }

            // For MA and DTP, a business fetch is queued for each business name.
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA ||
                    BaseApp.getAppTypeEnum() == AppTypeEnum.DTP)
            {
                // Download business
                for (String bu : ubList)
                {
                    RequestManager.getBusiness(mContext, bu);
                }
            }
        }

        return rr;
    }

    /*
     * An {@link JobIntentService} subclass for handling asynchronous task requests.
     */

    public RestResponse getUserOrders(int reqId, String username) {
        // Syncs the orders and their activities for a user. Orders and activities that are absent
        // or changed are queued for fetch; activities and orders the server no longer lists are
        // pruned; and the total number of queued fetches is posted.
        RestResponse response =
                RestClient.getInstance(mContext).getUserOrders(username);

        // The signed-in user's crew record decides whether any processing happens. With no record,
        // the response is returned with nothing stored.
        Crew crew = AllUserLifecycle.getCrew(mContext, RestClient.getInstance(mContext).getUserID());
        if (crew == null) {
            LogF.w("CommsIntentService",
                    "No crew record found for [" + RestClient.getInstance(mContext).getUserID() + "]");
            return response;
        }

        // A crew member who is not a supervisor gets a success broadcast with Count 0, and none of
        // the orders are processed.
        if (crew.getIsCrew() && !crew.getIsSupervisor()) {
            LogF.d("CommsIntentService", "Skipping user orders processing. User is not a supervisor");
            postSuccessUpdate(reqId, CommsOpEnum.GET_USER_ORDERS.name(), response, 0);
            return response;
        }

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            // get and save the current user order set
            List<WorkOrderSummaryItem> orders = new WorkOrderSummaryParser().parse(response.getData());
            List<String> orderNums = new ArrayList<>();
            List<String> envActivityNums = new ArrayList<>();
            int count = 0;

            LogF.d("CommsIntentService", "Found " + orders.size() + " work orders");
            for (WorkOrderSummaryItem s : orders) {
                // A null result means no stored order matches this number and update count.
                WorkOrder order = WorkOrderLifecycle.getWorkOrderByUpdateCount(
                        mContext, s.getOrderNum(), s.getUpdateCount());
                if (order == null) {
                    // orderNums is filled at the end of each pass, so a duplicate order number
                    // later in the list is not requested twice.
                    if (!orderNums.contains(s.getOrderNum())) {
                        RequestManager.getWorkOrder(mContext, s.getOrderNum());
                        count++;
                    }
                }
                else {
                    LogF.d("CommsIntentService", "Order [" + s.getOrderNum() + "] is fresh.");
                }



                List<WorkActivitySummaryItem> activities = s.getActivities();
                if (activities != null) {
                    LogF.d("CommsIntentService", "Found " + activities.size() + " work activities");
                    for (WorkActivitySummaryItem a : activities) {
                        // Activity fetches are de-duplicated within one order through
                        // envActivityNums, which is cleared after each order.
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
                        envActivityNums.add(a.getActivityNum());
                    }
                    // Prunes activities of this order that the server no longer lists; it runs per
                    // order, before the list is cleared.
                    WorkActivityLifecycle.deleteOldActivitiesForOrder(
                            mContext, s.getOrderNum(), envActivityNums);
                    envActivityNums.clear();
                }
                orderNums.add(s.getOrderNum());
            }
            // deleteOld keeps exactly the order numbers in this reply.
            WorkOrderLifecycle.deleteOld(mContext, orderNums);

            // Count adds order and activity fetches; one stale order with a stale and a fresh
            // activity gives 2.
            postSuccessUpdate(reqId, CommsOpEnum.GET_USER_ORDERS.name(), response, count);
        }
        else {
            postFailedUpdate(CommsOpEnum.GET_USER_ORDERS.name(), response);
        }
        return response;
    }

    /**
     * The query argument is passed as the asset name. Actions absent from the reply are pruned by
     * name.
     */
    public RestResponse getWorkActions(String assetName) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkActions(assetName);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkAction> workActions = new WorkActionsParser().parse(response.getData());
            List<String> actionNames = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + workActions.size() + " work actions");
            WorkActionLifecycle.upsert(mContext, workActions);
            for (WorkAction a : workActions) {
                actionNames.add(a.getName());
            }
            WorkActionLifecycle.deleteOld(mContext, actionNames);
        }
        return response;
    }

    /**
     * Upserts the parsed action list for one name, without pruning.
     */
    public RestResponse getWorkAction(String actionName) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkAction(actionName);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkAction> workActions = new WorkActionsParser().parse(response.getData());

            WorkActionLifecycle.upsert(mContext, workActions);
        }
        return response;
    }

    /**
     * Upserts the parsed code list for one code, without pruning.
     */
    public RestResponse getWorkActivityCode(String code) {
        RestResponse response =
                RestClient.getInstance(mContext).getWorkActivityCode(code);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkActivityCode> workActivityCodes = new WorkActivityCodesParser().parse(response.getData());

            WorkActivityCodeLifecycle.upsert(mContext, workActivityCodes);
        }
        return response;
    }

    /**
     * The query argument is sent as the manufacturing area; codes absent from the reply are pruned
     * by name.
     */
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
     * Returns the next activity code number in the response data.
     */
    public RestResponse getNextWorkActivityCodeNum() {
        return RestClient.getInstance(mContext).getNextWorkActivityCodeNum();
    }

    // WORK ORDER CODES
    public RestResponse getWorkOrderCode(String code) {
        // Upserts the parsed order code list for one code, without pruning.
        RestResponse response =
                RestClient.getInstance(mContext).getWorkOrderCode(code);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            List<WorkOrderCode> workOrderCodes = new WorkOrderCodesParser().parse(response.getData());

            WorkOrderCodeLifecycle.upsert(mContext, workOrderCodes);
        }
        return response;
    }

    /**
     * Same as the activity code list, for order codes, pruned by name.
     */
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

    /**
     * Returns the next order code number in the response data.
     */
    public RestResponse getNextWorkOrderCodeNum() {
        return RestClient.getInstance(mContext).getNextWorkOrderCodeNum();
    }

    /**
     * Queues fetches for changed orders and activities and broadcasts the child request IDs.
     * Activities are pruned per order, but orders themselves are not pruned, and fetches are not
     * de-duplicated across entries.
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
                    // Each queued order fetch's ID is kept for the ChildRequests extra.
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
                    // Per-order activity pruning, as in getUserOrders.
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
     * Same sync as getUserOrders without the crew checks. Order fetches are de-duplicated by order
     * number, while activity fetches are queued for each stale entry.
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
                    // orderNums is filled at the end of each pass, so a repeated order number is
                    // fetched only once.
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
                        // Each stale activity entry queues a fetch and raises the count.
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
     * Uses the service's own context for the two-argument form.
     */
    public RestResponse getWorkOrder(String orderNum) {
        return getWorkOrder(mContext, orderNum);
    }

    /**
     * Fetches and stores one order, its tasks, and fetches for its changed activities. The context
     * argument is used for storage and the client, while notifications use the service's
     * application context.
     */
    public RestResponse getWorkOrder(Context context, String orderNum) {
        RestResponse response;

        if (orderNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        // The second argument true is passed on to RestClient unchanged.
        response = RestClient.getInstance(context).getWorkOrder(orderNum, true);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            // Save work order
            WorkOrder order = new WorkOrderParser().parse(response.getData());
            // A parse failure returns the 200 response without storing anything.
            if (order == null) {
                LogF.e("CommsIntentService", "getWorkOrder() Failed to parse response.");
                return response;
            }

            // Orders of another business are not stored, although the request still counts as a
            // success.
            if (!BaseApp.isInUserBusiness(order.getBusinessName())) {
                LogF.d("CommsIntentService", "Order [" + order.getOrderNum() + "] Business [" + order.getBusinessName()  +
                        "] not in user's business. Skipping.");
                return response;
            }

            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());

            // An existing order is overwritten with no update count comparison.
            if (WorkOrderLifecycle.hasWorkOrder(context, order.getOrderNum())) {
                WorkOrderLifecycle.update(context, order);
            }
            else {
                WorkOrderLifecycle.insert(context, order);

                // Only a newly inserted order notifies, and only on MA, for a supervisor, and when
                // the order is READY.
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
            // Tasks are replaced wholesale: all tasks of the order are deleted before the parsed
            // ones are inserted.
            TaskLifecycle.deleteByOrderNum(context, order.getOrderNum());
            TaskLifecycle.insert(context, tasks);

            // On MA, a crew member who is not a supervisor stops here, after the order and tasks
            // are stored and before any activity fetch. A null crew record carries on.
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
            // Activities are parsed from the same order reply, and a fetch is queued for each one
            // that is stale.
            for (WorkActivitySummaryItem a : activities) {
                if (WorkActivityLifecycle.getWorkActivityByUpdateCount(
                        context, a.getActivityNum(), a.getUpdateCount()) == null) {
                    RequestManager.getWorkActivity(context, a.getActivityNum());
                }
                else {
                    LogF.d("CommsIntentService", "Activity [" + a.getActivityNum() + "] is fresh.");
                }
                activityNums.add(a.getActivityNum());
            }
            // Prunes the order's stored activities that the reply no longer lists.
            WorkActivityLifecycle.deleteOldActivitiesForOrder(context, order.getOrderNum(), activityNums);
        }
        return response;
    }

    /**
     * Queues fetches for changed activities in a date window and broadcasts their IDs. The parser
     * also yields the window's start and end, which bound the prune.
     */
    public RestResponse downloadWorkActivitySummary(int reqId, String userId) {
        ArrayList<Integer> requestIds = new ArrayList<>();
        RestResponse response = RestClient.getInstance(mContext).getWorkActivitySummary(userId);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
            // Get activities
            WorkActivitySummaryParser activityParser = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activities = activityParser.parse(response.getData());
            List<String> activityNums = new ArrayList<>();
            // Start and end are read after parse, which fills them.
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
            // Only stored activities within the reported date range are candidates for pruning.
            WorkActivityLifecycle.deleteOldByDateRange(mContext, activityNums, startDate, endDate);

            postSuccessUpdate(reqId, CommsOpEnum.DOWNLOAD_WORK_ACTIVITY_SUMMARY.name(), response, requestIds);
        }
        else {
            postFailedUpdate(CommsOpEnum.DOWNLOAD_WORK_ACTIVITY_SUMMARY.name(), response);
        }
        return response;
    }

    /**
     * Queues a fetch for each changed activity, de-duplicated by number, then prunes every stored
     * activity the reply does not list.
     */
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
                // A repeated entry is skipped because its number was added on the first pass.
                if (!WorkActivityLifecycle.hasWorkActivityByUpdateCount(
                        mContext, a.getActivityNum(), a.getUpdateCount()) &&
                        !activityNums.contains(a.getActivityNum())) {
                    RequestManager.getWorkActivity(mContext, a.getActivityNum());
                    count++;
                }
                activityNums.add(a.getActivityNum());
            }
            // deleteOld is not limited by user or date, so activities outside this summary are
            // removed too.
            WorkActivityLifecycle.deleteOld(mContext, activityNums);

            postSuccessUpdate(reqId, CommsOpEnum.GET_WORK_ACTIVITY_SUMMARY.name(), response, count);
        }
        else {
            postFailedUpdate(CommsOpEnum.GET_WORK_ACTIVITY_SUMMARY.name(), response);
        }
        return response;
    }


    /**
     * Fetches one activity and replaces its stored state: the activity row, skills, tasks, steps,
     * feedback, payment, taxi request, trips and Zoom meeting. It posts notifications for payment
     * and assignment changes and queues fetches for an absent customer or order.
     */
    public RestResponse getWorkActivity(String activityNum)
    {
        if (activityNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the Activity from server
        RestResponse response = RestClient.getInstance(mContext).getWorkActivity(activityNum);
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            // A parse failure returns the 200 response with nothing stored.
            WorkActivityParser parser = new WorkActivityParser();
            WorkActivity activity = parser.parse(response.getData());
            if (activity == null)
            {
                LogF.e("CommsIntentService", "getWorkActivity() Failed to parse response.");
                return response;
            }


            //Skip if activity is not in the user's business
            if (!BaseApp.isInUserBusiness(activity.getBusinessName()))
            {
                // An activity of another business is dropped before any storage or notification.
                LogF.d("CommsIntentService", "Activity [" + activity.getActivityNum() + "] Business [" + activity.getBusinessName() + "] not in user's business. Skipping.");
                return response;
            }

            //Parse Steps from response
            WorkStepParser stepParser = new WorkStepParser();
            // Steps are parsed early, but they are stored only after the activity row.
            List<WorkStep> steps = stepParser.parseList(response.getData());
            LogF.d("CommsIntentService", "Parsed " + steps.size() + " steps.");

            NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());

            //Retrieve associated payment
            PaymentParser paymentParser = new PaymentParser();
            // The payment is parsed from the same reply; the old payment is read before the new
            // one is stored below.
            Payment payment = paymentParser.parse(response.getData());
            if (payment != null)
            {
                //Check if payment changed from unpaid to paid so we can post a notification
                Payment oldPayment = PaymentLifecycle.getPayment(mContext, payment.getPaymentNum());
                // The comparison needs the stored payment, so PaymentLifecycle.upsert further down
                // must stay after this check.
                if (oldPayment != null)
                {
                    LogF.d("CommsIntentService", "Old payment state " + oldPayment.getPaymentState().name() +
                            ", new payment state " + payment.getPaymentState().name());
                    // A notification is posted only for a change into PAID on MA or DTP; PAID to
                    // PAID, or a first sighting, posts nothing.
                    if (oldPayment.getPaymentState() != PaymentStateEnum.PAID &&
                            payment.getPaymentState() == PaymentStateEnum.PAID &&
                            (BaseApp.getAppTypeEnum() == AppTypeEnum.MA || BaseApp.getAppTypeEnum() == AppTypeEnum.DTP))
                    {
                        LogF.d("CommsIntentService", "Payment changed to PAID. Posting notification");
                        notificationHelper.postNotification(NotificationTypeEnum.PAYMENT_COMPLETED,
                                activity.getActivityNum(),
                                getString(R.string.payment_completed));
                    }

                }
                // The payment number is set on the activity before the activity is stored, so the
                // stored row links to it.
                activity.setPaymentNum(payment.getPaymentNum());
            }


            //Store Activity in DB.  Check if activity already exists
            if (WorkActivityLifecycle.hasWorkActivity(mContext, activity.getActivityNum()))
            {
                int currUpdates = WorkActivityLifecycle.getWorkActivityUpdateCount(mContext, activity.getActivityNum());
                // The update count decides which copy wins. If the device count is higher, the
                // server copy is dropped; if they are equal or the server's is higher, the server
                // copy is stored. For example, device 5 against server 4 is skipped, and 5 against
                // 5 is updated. The skills, tasks, steps, feedback, payment, taxi request, trips,
                // Zoom meeting and customer/order requests below are not processed.
                if (currUpdates > activity.getUpdateCount())
                {
                    //Don't update the existing activity record in the database with an older one from the server
                    LogF.w("CommsIntentService", "Activity [" + activity.getActivityNum() + "] on device is newer (" + currUpdates + " vs " + activity.getUpdateCount() + "). Ignoring update from server.");
                    return response;
                }

                //Cache the previous state before doing the update so we can determine if we need to post notifications
                WorkActivityStateEnum oldState = WorkActivityLifecycle.getWorkActivityState(mContext, activity.getActivityNum());

                //Updating an existing record.
                WorkActivityLifecycle.update(mContext, activity);

                // MA notifications need activity.getAssignedUser to be non-null, because equals is
                // called on it.
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA)
                {
                    //Handle some state changes that we need to notify the user about
                    if (oldState != WorkActivityStateEnum.READY &&
                            activity.getStateEnum() == WorkActivityStateEnum.READY &&
                            activity.getAssignedUser().equals(BaseApp.getUserID()))
                    {
                        // Posted when the state moved into READY and the activity is assigned to
                        // the signed-in user.
                        notificationHelper.postNotification(NotificationTypeEnum.ACTIVITY_ASSIGNED, activity.getActivityNum(), null);
                    }
                    else if (oldState == WorkActivityStateEnum.READY ||
                            oldState == WorkActivityStateEnum.TRAVEL ||
                            oldState == WorkActivityStateEnum.START)
                    {
                        //If the activity went back to PENDING, then notify the user that it was unassigned
                        if (activity.getStateEnum() == WorkActivityStateEnum.PENDING)
                        {
                            // For example, an activity that was START and is now PENDING gets an
                            // unassigned notification.
                            notificationHelper.postNotification(NotificationTypeEnum.ACTIVITY_UNASSIGNED, activity.getActivityNum(), null);

                            //Clear the current active activity
                            String activeActivity = WorkActivityLifecycle.getActiveActivityNum(this.mContext);
                            // When the unassigned activity was the active one, the selection is
                            // cleared and NO_ACTIVE_ACTIVITY is broadcast so views can drop it.
                            if (activeActivity != null && activeActivity.equals(activity.getActivityNum()))
                            {
                                WorkActivityLifecycle.setActiveActivityNum(this.mContext, null);

                                //Send event so UI knows to clear selection
                                EventHelper.postEvent(mContext, EventEnum.NO_ACTIVE_ACTIVITY.name(), "Active activity cleared");
                            }
                        }
                    }
                }
            }
            else
            {
                //New activity.  Add to db
                WorkActivityLifecycle.insert(mContext, activity);

                // A new READY activity on MA or DTP notifies. Emergency takes priority over
                // assignment, so an emergency assigned to the signed-in user posts only the
                // emergency alert.
                if ((BaseApp.getAppTypeEnum() == AppTypeEnum.MA || BaseApp.getAppTypeEnum() == AppTypeEnum.DTP) &&
                        activity.getStateEnum() == WorkActivityStateEnum.READY)
                {
                    //New Job and ready.  Check if its emergency or assigned to this user
                    if (activity.getIsEmergency() > 0)
                    {
                        // Any positive emergency value counts as an emergency.
                        notificationHelper.postEmergencyAlert(AlertTypeEnum.EMERGENCY_ACTIVITY, activity.getActivityNum());
                    }
                    else if (activity.getAssignedUser().equals(BaseApp.getUserID()))
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.ACTIVITY_ASSIGNED, activity.getActivityNum(), null);
                    }
                }
            }

            //Store mapping of activity to skills
            List<String> skills = activity.getSkillNums();
            // Skills are replaced wholesale: deleted first, then the current list is inserted.
            WorkActivityLifecycle.deleteSkillsByActivityNum(mContext, activity.getActivityNum());
            WorkActivityLifecycle.insertSkills(mContext, activity.getActivityNum(), skills);

            //Parse Tasks for the activity and store them
            TaskParser taskParser = new TaskParser();
            List<Task> tasks = taskParser.parseList(response.getData());
            // Tasks are replaced per activity, like skills.
            TaskLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TaskLifecycle.insert(mContext, tasks);

            //Store Steps in DB
            List<String> oldStepNums = WorkStepLifecycle.upsert(mContext, steps);

            //Delete any Steps for this Activity that we don't track
            WorkStepLifecycle.deleteOld(mContext, activity.getActivityNum(), oldStepNums);

            //Initialize the step states
            WorkStepLifecycle.initializeStepStates(mContext, activity.getActivityNum(), steps);

            //Parse Feedback for the activity and store them
            FeedbackParser feedbackParser = new FeedbackParser();
            List<Feedback> feedbacks = feedbackParser.parseList(response.getData());
            FeedbackLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            FeedbackLifecycle.insert(mContext, feedbacks);

            //Store the payment in DB
            if (payment != null)
            {
                // Stored only after the PAID comparison above.
                PaymentLifecycle.upsert(mContext, payment);
            }

            //Store any taxi request
            TaxiRequestParser taxiRequestParser = new TaxiRequestParser();
            TaxiRequest taxiRequest = taxiRequestParser.parse(response.getData());
            if (taxiRequest != null)
            {
                // The taxi request's activity number is set here before storing.
                taxiRequest.setActivityNum(activity.getActivityNum());
                TaxiRequestLifecycle.upsert(mContext, taxiRequest);
            }

            //Parse Trips for the activity and store them
            TripParser tripParser = new TripParser();
            List<Trip> trips = tripParser.parseList(response.getData());
            TripLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TripLifecycle.insert(mContext, trips);

            //Find and store any Zoom meetings for this activity
            ZoomMeetingLifecycle.delete(mContext, activity.getActivityNum());
            // The old meeting is deleted first, so a meeting removed on the server disappears
            // locally. The parsed meeting, which may be null, is passed to insert as it is.
            ZoomMeetingParser zoomMeetingParser = new ZoomMeetingParser();
            ZoomMeeting zoomMeeting = zoomMeetingParser.parse(response.getData());
            ZoomMeetingLifecycle.insert(mContext, zoomMeeting);

            //Check if we are missing the customer entity and need to request it
            if ((BaseApp.getAppTypeEnum() == AppTypeEnum.DA ||
                    BaseApp.getAppTypeEnum() == AppTypeEnum.MA ||
                    BaseApp.getAppTypeEnum() == AppTypeEnum.DTP) &&  //Only for specific app types
                    activity.getCustomerNum() != null &&            //Just in case its not a customer activity
                    !CustomerLifecycle.hasCustomer(mContext, activity.getCustomerNum())) //If we don't have the customer
            {
                LogF.d("CommsIntentService", "Requesting customer [" + activity.getCustomerNum() +
                        "] that is part of activity [" + activity.getActivityNum() + "]");
                // The customer is requested only for DA, MA and DTP, only when the activity names
                // one, and only when it is not stored yet.
                RequestManager.getCustomer(mContext, activity.getCustomerNum());
            }

            //Check if we need to download the work order for this activity
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA)
            {
                String orderNum = activity.getOrderNum();
                // On MA, the activity's order is requested only when it is not stored yet.
                if (orderNum != null && !WorkOrderLifecycle.hasWorkOrder(mContext, orderNum))
                {
                    RequestManager.getWorkOrder(mContext, orderNum);
                }
            }
        }
        return response;
    }




    /**
     * Public counterpart of getWorkActivity. It has no business filter and no update count guard,
     * so the server copy always replaces the stored one. TS and DTA post a notification for state
     * changes. A 400 reporting that the activity does not exist deletes the local copy.
     */
    public RestResponse getPublicWorkActivity(String activityNum)
    {
        if (activityNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the Activity from server
        RestResponse response = RestClient.getInstance(mContext).getPublicWorkActivity(activityNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkActivityParser parser = new WorkActivityParser();
            WorkActivity activity = parser.parse(response.getData());
            if (activity == null)
            {
                LogF.e("CommsIntentService", "getWorkActivity() Failed to parse response.");
                return response;
            }

            //Parse Steps from response
            WorkStepParser stepParser = new WorkStepParser();
            List<WorkStep> steps = stepParser.parseList(response.getData());

            //Retrieve and store associated payment
            PaymentParser paymentParser = new PaymentParser();
            // Here the payment is stored before the activity row, with no state comparison.
            Payment payment = paymentParser.parse(response.getData());
            if (payment != null)
            {
                activity.setPaymentNum(payment.getPaymentNum());
                PaymentLifecycle.upsert(mContext, payment);
            }

            //Store Activity in DB.  Check if activity already exists
            if (WorkActivityLifecycle.hasWorkActivity(mContext, activity.getActivityNum()))
            {
                //Check if we should post a state change notification
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.TS ||
                        BaseApp.getAppTypeEnum() == AppTypeEnum.DTA)
                {
                    NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
                    // The stored activity is read without a null check, which is safe only because
                    // hasWorkActivity returned true.
                    WorkActivity oldActivity = WorkActivityLifecycle.getWorkActivity(mContext, activity.getActivityNum());
                    // The else-if chain posts at most one notification per update, checked in
                    // order. A move from TRAVEL straight to READY posts only READY.
                    if (oldActivity.getStateEnum() != WorkActivityStateEnum.READY &&
                            activity.getStateEnum() == WorkActivityStateEnum.READY)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.READY, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.TRAVEL_PICKUP &&
                            activity.getStateEnum() == WorkActivityStateEnum.TRAVEL_PICKUP)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.TRAVEL_PICKUP, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.START_PICKUP &&
                            activity.getStateEnum() == WorkActivityStateEnum.START_PICKUP)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.START_PICKUP, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.TRAVEL &&
                            activity.getStateEnum() == WorkActivityStateEnum.TRAVEL)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.TRAVEL, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.START &&
                            activity.getStateEnum() == WorkActivityStateEnum.START)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.START, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.COMPLETED &&
                            activity.getStateEnum() == WorkActivityStateEnum.COMPLETED)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.COMPLETED, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.CLOSED &&
                            activity.getStateEnum() == WorkActivityStateEnum.CLOSED)
                    {
                        // CLOSED passes the closed reason as the notification text.
                        notificationHelper.postNotification(NotificationTypeEnum.CLOSED, activity.getActivityNum(), activity.getClosedReason());
                    }
                }

                // The update runs after the notification checks, so the old state is still
                // readable above.
                WorkActivityLifecycle.update(mContext, activity);
            }
            else
            {
                WorkActivityLifecycle.insert(mContext, activity);
            }

            //Store Steps in DB
            List<String> oldStepNums = WorkStepLifecycle.upsert(mContext, steps);

            //Delete any Steps for this Activity that we don't track
            WorkStepLifecycle.deleteOld(mContext, activity.getActivityNum(), oldStepNums);

            //Parse Tasks for the activity and store them
            TaskParser taskParser = new TaskParser();
            List<Task> tasks = taskParser.parseList(response.getData());
            TaskLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TaskLifecycle.insert(mContext, tasks);

            //Parse Feedback for the activity and store them
            FeedbackParser feedbackParser = new FeedbackParser();
            List<Feedback> feedbacks = feedbackParser.parseList(response.getData());
            FeedbackLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            FeedbackLifecycle.insert(mContext, feedbacks);

            //Store current field tech crew
            PublicCrewParser fieldTechParser = new PublicCrewParser();
            // The current crew profile parsed from the same reply is upserted when present.
            PublicCrew crew = fieldTechParser.parse(response.getData());
            if (crew != null)
            {
                AllUserLifecycle.upsert(mContext, crew);
            }

            //Store any taxi request
            TaxiRequestParser taxiRequestParser = new TaxiRequestParser();
            TaxiRequest taxiRequest = taxiRequestParser.parse(response.getData());
            if (taxiRequest != null)
            {
                taxiRequest.setActivityNum(activity.getActivityNum());
                TaxiRequestLifecycle.upsert(mContext, taxiRequest);
            }

            //Parse Trips for the activity and store them
            TripParser tripParser = new TripParser();
            List<Trip> trips = tripParser.parseList(response.getData());
            TripLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TripLifecycle.insert(mContext, trips);

            //Find and store any Zoom meetings for this activity
            ZoomMeeting existingZoomMeeting = ZoomMeetingLifecycle.getZoomMeetingForActivity(mContext, activity.getActivityNum());
            // The existing meeting is read before it is deleted, so its started stamp can be
            // compared below.
            ZoomMeetingLifecycle.delete(mContext, activity.getActivityNum());
            ZoomMeetingParser zoomMeetingParser = new ZoomMeetingParser();
            ZoomMeeting newZoomMeeting = zoomMeetingParser.parse(response.getData());
            ZoomMeetingLifecycle.insert(mContext, newZoomMeeting);

            //If Zoom meeting started, then send notification
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.DTA &&
                    (existingZoomMeeting == null || existingZoomMeeting.getStarted() == null) &&
                    newZoomMeeting != null && newZoomMeeting.getStarted() != null)
            {
                // On DTA, a notification is posted only when the meeting's started stamp goes from
                // null to set. A meeting that had already started does not notify again.
                LogF.d("CommsIntentService", "Zoom meeting started! Posting notification");
                NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
                notificationHelper.postZoomEvent(activity.getActivityNum(), getString(R.string.notification_zoom_meeting_started), newZoomMeeting.getMeetingNum(), newZoomMeeting.getMeetingPassword());
            }
        }
        //If the server has no such work activity, then delete it locally
        else if (response.getHttpCode() == HttpURLConnection.HTTP_BAD_REQUEST &&
                response.getFailureReason() != null &&
                response.getFailureReason().contains("No work activity"))
        {
            // Only a 400 whose failure reason contains "No work activity" deletes the local
            // activity; other failures leave it.
            WorkActivityLifecycle.delete(mContext, activityNum);
        }
        return response;
    }



    /**
     * Reads a work list and queues a fetch for each of its activities. It returns the first
     * activity number as the entity key, which dispatchRequest copies onto the request and the
     * success broadcast sends as EntityKey.
     */
    public RestResponse getWorkList(String key)
    {
        LogF.d("CommsIntentService", "getWorkList");
        String firstActivityNum = null;

        if (key == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the list of activities from server
        RestResponse response = RestClient.getInstance(mContext).getWorkList(key);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkListParser parser = new WorkListParser();

            //For each activity, tell handler to retrieve and store in db
            for (String activityNum : parser.parse(response.getData()).getActivities())
            {
                // The first number in the list order is remembered, for example A12 from the list
                // [A12, A13].
                if (firstActivityNum == null)
                {
                    firstActivityNum = activityNum;
                }
                // TS and DTA use the public activity fetch; all other app types use the
                // authenticated one.
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.TS ||
                        BaseApp.getAppTypeEnum() == AppTypeEnum.DTA)
                {
                    RequestManager.getPublicWorkActivity(mContext, activityNum);
                }
                else
                {
                    RequestManager.getWorkActivity(mContext, activityNum);
                }
            }

            //Save the first activity num
            response.setEntityKey(firstActivityNum);
        }
        return response;
    }





    /**
     * Fetches one step and inserts or updates it by step number; a parse failure stores nothing.
     */
    public RestResponse getWorkStep(String stepNum)
    {
        LogF.d("CommsIntentService", "getWorkStep");

        if (stepNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the step from server
        RestResponse response = RestClient.getInstance(mContext).getWorkStep(stepNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkStepParser parser = new WorkStepParser();
            WorkStep step = parser.parse(response.getData());

            if (step == null)
            {
                LogF.e("CommsIntentService", "getWorkStep() Failed to parse response.");
                return response;
            }

            if (WorkStepLifecycle.hasWorkStep(mContext, step.getStepNum()))
            {
                //Update the current step
                WorkStepLifecycle.update(mContext, step);
            }
            else
            {
                //New step.  Add to db
                WorkStepLifecycle.insert(mContext, step);
            }
        }
        return response;
    }




    /**
     * Fetches one payment and upserts it when it parses. No PAID notification is posted on this
     * path.
     */
    public RestResponse getPayment(String paymentNum)
    {
        LogF.d("CommsIntentService", "getPayment");

        if (paymentNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the payment from server
        RestResponse response = RestClient.getInstance(mContext).getPayment(paymentNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            PaymentParser parser = new PaymentParser();
            Payment payment = parser.parse(response.getData());
            if (payment != null)
            {
                PaymentLifecycle.upsert(mContext, payment);
            }
        }
        return response;
    }





    /**
     * Fetches one template and inserts or updates it by template number.
     */
    public RestResponse getWorkTemplate(String templateNum)
    {
        LogF.d("CommsIntentService", "getWorkTemplate");

        if (templateNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the Template from server
        RestResponse response = RestClient.getInstance(mContext).getWorkTemplate(templateNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkTemplateParser parser = new WorkTemplateParser();
            WorkTemplate template = parser.parse(response.getData());

            if (template == null)
            {
                LogF.e("CommsIntentService", "getWorkTemplate() Failed to parse response.");
                return response;
            }


            if (WorkTemplateLifecycle.hasWorkTemplate(mContext, template.getTemplateNum()))
            {
                //Update the current template
                WorkTemplateLifecycle.update(mContext, template);
            }
            else
            {
                //New template.  Add to db
                WorkTemplateLifecycle.insert(mContext, template);
            }
        }
        return response;
    }


    /**
     * Replaces the local template set: each template is inserted or updated by number, and numbers
     * absent from the reply are pruned.
     */
    public RestResponse getWorkTemplateSummary(int lastSync)
    {
        //Retrieve the Template summary from server.  lastSync is not passed on.
        RestResponse response = RestClient.getInstance(mContext).getWorkTemplateSummary();

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkTemplateParser parser = new WorkTemplateParser();
            List<WorkTemplate> templateList = parser.parseList(response.getData());
            List<String> templateNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + templateList.size() + " templates");
            for (WorkTemplate template : templateList)
            {
                if (WorkTemplateLifecycle.hasWorkTemplate(mContext, template.getTemplateNum()))
                {
                    //Update the current template
                    WorkTemplateLifecycle.update(mContext, template);
                }
                else
                {
                    //New template.  Add to db
                    WorkTemplateLifecycle.insert(mContext, template);
                }

                templateNums.add(template.getTemplateNum());
            }

            //Delete old templates
            WorkTemplateLifecycle.deleteOld(mContext, templateNums);
        }
        return response;
    }


    /**
     * There is no null check on meetingNum, and the parsed meeting is upserted whatever the parser
     * returns.
     */
    public RestResponse getZoomMeeting(String meetingNum)
    {
        //Retrieve the Zoom Meeting from server
        RestResponse response = RestClient.getInstance(mContext).getZoomMeeting(meetingNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            ZoomMeetingParser parser = new ZoomMeetingParser();
            ZoomMeeting meeting = parser.parse(response.getData());

            ZoomMeetingLifecycle.upsert(mContext, meeting);
        }
        return response;
    }


    /**
     * Signs the user in at the server; only the log depends on the outcome.
     */
    public RestResponse logon()
    {
        //Log the user on at the server
        RestResponse response = RestClient.getInstance(mContext).userLogon();
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            LogF.d("CommsIntentService", "Successfully logged in.");
        }
        else
        {
            LogF.e("CommsIntentService", "Failed to log in.");
        }
        return response;
    }


    /**
     * Signs the user out at the server; the queue decision is left to onHandleWork.
     */
    public RestResponse logoff()
    {
        //Log the user off at the server
        RestResponse response = RestClient.getInstance(mContext).userLogoff();
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            LogF.d("CommsIntentService", "Successfully logged off.");
        }
        else
        {
            LogF.e("CommsIntentService", "Failed to log off.");
        }
        return response;
    }


    /**
     * Ends the session of the user whose UID is in Key.
     */
    public RestResponse forceSignOff(String userUID)
    {
        RestResponse response = RestClient.getInstance(mContext).forceSignOff(userUID);
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            LogF.d("CommsIntentService", "Successfully force off user");
        }
        else
        {
            LogF.e("CommsIntentService", "Failed to force off user");
        }
        return response;
    }


    /**
     * Both the business name and the payload are required, and the local row is left unchanged.
     */
    public RestResponse updateBusiness(String businessName, String data)
    {
        if (businessName == null) {
            LogF.e("CommsIntentService", "name is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updateBusiness(businessName, data);
        return response;
    }


    /**
     * Updates a cost on the server only; both arguments must be present.
     */
    public RestResponse updateCost(String costNum, String data)
    {
        if (costNum == null) {
            LogF.e("CommsIntentService", "name is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updateCost(costNum, data);
        return response;
    }


    /**
     * Updates a customer on the server only; both arguments must be present.
     */
    public RestResponse updateCustomer(String customerNum, String data)
    {
        if (customerNum == null) {
            LogF.e("CommsIntentService", "custNum is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updateCustomer(customerNum, data);
        return response;
    }


    /**
     * Public variant of the customer update, with the same guards.
     */
    public RestResponse updatePublicCustomer(String customerNum, String data)
    {
        if (customerNum == null) {
            LogF.e("CommsIntentService", "custNum is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updatePublicCustomer(customerNum, data);
        return response;
    }


    /**
     * Each constant's name() travels in the Message extra of every broadcast, so renaming a
     * constant changes what receivers match on.
     */
    public enum CommsOpEnum {
        APP_REGISTER,
        APP_UNREGISTER,
        APP_VERSION,
        LOGON,
        LOGOFF,
        FORCE_SIGN_OFF,
        GET_USER,
        UPDATE_USER_STATE,
        UPDATE_USER_POSITION,
        UPDATE_USER_PASSWORD,
        RESET_PASSWORD,
        UNLOCK_ACCOUNT,
        GET_USER_PRIVILEGES,
        GET_USER_BUSINESSES,
        GET_USER_ORDERS,
        GET_USER_CREDITS,
        GET_USERS,
        CREATE_USER,
        UPDATE_USER,
        DELETE_USER,
        GET_CREW_SUMMARY,
        GET_APPOINTMENT_WINDOWS,
        GET_AREAS,
        GET_BUSINESSES,
        GET_BUSINESS,
        GET_NEXT_BUSINESS_NUM,
        CREATE_BUSINESS,
        UPDATE_BUSINESS,
        DELETE_BUSINESS,
        GET_CONFIG,
        GET_PUBLIC_CREW,
        GET_PUBLIC_CREW_RADIUS,
        GET_PUBLIC_CUSTOMER,
        GET_CUSTOMER,
        GET_CUSTOMERS,
        GET_CUSTOMER_SUMMARY,
        GET_DATA_VERSIONS,
        CREATE_DATA_VERSIONS,
        GET_PUBLIC_PICK_ITEMS,
        GET_PICK_ITEMS,
        GET_PRIORITIES,
        GET_PRIORITY,
        CREATE_PRIORITY,
        UPDATE_PRIORITY,
        DELETE_PRIORITY,
        GET_REGIONS,
        GET_REGION,
        CREATE_REGION,
        UPDATE_REGION,
        DELETE_REGION,
        GET_REGION_COMMISSION_BY_ACTIVITY_CODE,
        GET_REGION_COMMISSIONS,
        GET_REGION_COMMISSION,
        CREATE_REGION_COMMISSION,
        UPDATE_REGION_COMMISSION,
        DELETE_REGION_COMMISSION,
        GET_SKILLS,
        GET_SKILL,
        CREATE_SKILL,
        UPDATE_SKILL,
        DELETE_SKILL,
        GET_WORK_ACTIONS,
        GET_WORK_ACTION,
        CREATE_WORK_ACTION,
        UPDATE_WORK_ACTION,
        DELETE_WORK_ACTION,
        GET_WORK_ACTIVITY_CODE,
        GET_WORK_ACTIVITY_CODES,
        GET_NEXT_WORK_ACTIVITY_CODE_NUM,
        CREATE_WORK_ACTIVITY_CODE,
        UPDATE_WORK_ACTIVITY_CODE,
        DELETE_WORK_ACTIVITY_CODE,
        GET_WORK_ORDER_CODE,
        GET_WORK_ORDER_CODES,
        GET_NEXT_WORK_ORDER_CODE_NUM,
        CREATE_WORK_ORDER_CODE,
        UPDATE_WORK_ORDER_CODE,
        DELETE_WORK_ORDER_CODE,
        DOWNLOAD_WORK_ORDER_SUMMARY,
        GET_WORK_ORDER_SUMMARY,
        GET_WORK_ORDER,
        GET_NEXT_ORDER_NUM,
        CREATE_WORK_ORDER,
        UPDATE_WORK_ORDER,
        UPDATE_WORK_ORDER_STATE,
        DELETE_WORK_ORDER,
        GET_USER_ACTIVITIES,
        DOWNLOAD_USER_ACTIVITIES,
        DOWNLOAD_WORK_ACTIVITY_SUMMARY,
        GET_WORK_ACTIVITY_SUMMARY,
        GET_WORK_ACTIVITY,
        GET_NEXT_ACTIVITY_NUM,
        GET_NEXT_PUBLIC_ACTIVITY_NUM,
        CREATE_WORK_ACTIVITY,
        UPDATE_WORK_ACTIVITY,
        ACCEPT_WORK_ACTIVITY,
        UPDATE_WORK_ACTIVITY_STATE,
        UPDATE_PUBLIC_WORK_ACTIVITY_STATE,
        DELETE_WORK_ACTIVITY,
        GET_WORK_STEP,
        CREATE_WORK_STEP,
        UPDATE_WORK_STEP_STATE,
        DELETE_WORK_STEP,
        GET_ALERT_SUMMARY,
        ALERT_ACKNOWLEDGE,
        GET_ALERT,
        POST_ATTACHMENT,
        CREATE_CUSTOMER,
        CREATE_PUBLIC_CUSTOMER,
        UPDATE_CUSTOMER,
        UPDATE_PUBLIC_CUSTOMER,
        DELETE_CUSTOMER,
        GET_PAYMENT,
        UPDATE_PAYMENT_STATE,
        UPDATE_PUBLIC_PAYMENT_STATE,
        GET_WORK_LIST,
        CREATE_WORK_LIST,
        UPDATE_WORK_LIST,
        DELETE_WORK_LIST,
        GET_WORK_TEMPLATE,
        CREATE_WORK_TEMPLATE,
        UPDATE_WORK_TEMPLATE,
        DELETE_WORK_TEMPLATE,
        GET_WORK_TEMPLATE_SUMMARY,
        GET_PUBLIC_WORK_ACTIVITY,
        CREATE_PUBLIC_WORK_ACTIVITY,
        UPDATE_PUBLIC_WORK_ACTIVITY,
        SUGGEST_CREWS,
        SUGGEST_TAXI,
        UPDATE_WORK_ACTIVITY_PAYMENT_STATE,
        GET_PICK_LISTS,
        GET_PICK_ITEM,
        CREATE_PICK_ITEM,
        UPDATE_PICK_ITEM,
        DELETE_PICK_ITEM,
        CREATE_PICK_LIST,
        UPDATE_PICK_LIST,
        DELETE_PICK_LIST,
        CHECK_STOCK,
        GET_REMINDER,
        CREATE_REMINDER,
        UPDATE_REMINDER,
        DELETE_REMINDER,
        GET_REMINDERS_SUMMARY,
        CREATE_PUBLIC_FEEDBACK,
        GET_PUBLIC_FEEDBACK,
        CREATE_TRIP,
        GET_TRIP,
        UPDATE_TRIP,
        DELETE_TRIP,
        COMPUTE_COST,
        GET_COSTS,
        GET_COST,
        CREATE_COST,
        UPDATE_COST,
        DELETE_COST,
        MANAGE_PUBLIC_ACCOUNT,
        GET_DISTANCE,
        GET_PUBLIC_CUSTOMER_ACTIVITIES,
        GET_PROMOTION_BY_NAME,
        GET_PROMOTION_BY_NUMBER,
        GET_PROMOTIONS,
        CREATE_PROMOTION,
        UPDATE_PROMOTION,
        DELETE_PROMOTION,
        CREATE_INVITE,
        GET_INVITE_INFO,
        GET_INVITE,
        GET_CUSTOMER_INVITES,
        CLAIM_INVITE,
        GET_STATISTICS_PERIOD_BUSINESS,
        GET_STATISTICS_PERIOD_ALL_BUSINESSES,
        GET_STATISTICS_PERIOD_USER,
        GET_STATISTICS_USERS_BUSINESS,
        GET_STATISTICS_USERS_BUSINESSES,
        GET_STATISTICS_USER,
        GET_STATISTICS_FTE_BUSINESS,
        GET_STATISTICS_FTE_BUSINESSES,
        GET_STATISTICS_FTE_USER,
        GET_ZOOM_MEETING,
        CREATE_ZOOM_MEETING,
        UPDATE_ZOOM_MEETING,
        DELETE_ZOOM_NEETING,
        GET_COST_ADMIN
    }

    /**
     * Aux supplies the internal name and Key the item. Only the name and payload are checked, so a
     * null item key is passed to RestClient.
     */
    public RestResponse updatePickItem(String intName, String key, String data) {
        LogF.d("CommsIntentService", "updatePickItem: " + key);
        if (intName == null) {
            LogF.e("CommsIntentService", "updatePickItem: intName is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "updatePickItem: data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updatePickItem(intName, key, data);
    }

    /**
     * The internal name comes from Aux; both the name and the payload must be set.
     */
    public RestResponse updatePickList(String intName, String data) {
        LogF.d("CommsIntentService", "updatePickList: " + intName);
        if (intName == null) {
            LogF.e("CommsIntentService", "updatePickList: intName is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "updatePickList: data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updatePickList(intName, data);
    }

    /**
     * Updates a promotion on the server; both arguments must be present.
     */
    public RestResponse updatePromotion(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updatePromotion(key, data);
    }

    /**
     * Claims the invite named by Key with the Data payload; both must be present.
     */
    public RestResponse claimInvite(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).claimInvite(key, data);
    }

    /**
     * Updates a region on the server; both arguments must be present.
     */
    public RestResponse updateRegion(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateRegion(key, data);
    }

    /**
     * Updates a region commission on the server; both arguments must be present.
     */
    public RestResponse updateRegionCommission(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateRegionCommission(key, data);
    }

    /**
     * Updates a reminder on the server; both arguments must be present.
     */
    public RestResponse updateReminder(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateReminder(key, data);
    }

    /**
     * Updates a skill on the server; both arguments must be present.
     */
    public RestResponse updateSkill(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateSkill(key, data);
    }

    /**
     * Updates a trip on the server; both arguments must be present.
     */
    public RestResponse updateTrip(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateTrip(key, data);
    }

    /**
     * Only the payload is checked; a null key is passed on to RestClient.
     */
    public RestResponse updateUser(String key, String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).updateUser(key, data);
    }

    /**
     * Sends the user state payload; the target user is not named in the call.
     */
    public RestResponse updateUserState(String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).updateUserState(data);
    }

    /**
     * Sends the position payload; nothing is stored locally.
     */
    public RestResponse updateUserPosition(String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).updateUserPosition(data);
    }

    /**
     * Sends the password change payload through userChangePassword.
     */
    public RestResponse updateUserPassword(String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).userChangePassword(data);
    }

    /**
     * Updates a Zoom meeting on the server; both arguments must be present.
     */
    public RestResponse updateZoomMeeting(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateZoomMeeting(key, data);
    }

    /**
     * Unlocks the account of the user ID in Key.
     */
    public RestResponse unlockUserAccount(String userId) {
        if (userId == null) {
            LogF.e("CommsIntentService", "userid is null!");
            return null;
        }
        return RestClient.getInstance(mContext).userUnlockAccount(userId);
    }

    /**
     * Resets the password of the user ID in Key.
     */
    public RestResponse resetUserPassword(String userId) {
        if (userId == null) {
            LogF.e("CommsIntentService", "userid is null!");
            return null;
        }
        return RestClient.getInstance(mContext).userResetPassword(userId);
    }

    /**
     * Updates a work action on the server; both arguments must be present.
     */
    public RestResponse updateWorkAction(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkAction(key, data);
    }

    /**
     * Updates a work activity code on the server; both arguments must be present.
     */
    public RestResponse updateWorkActivityCode(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkActivityCode(key, data);
    }

    /**
     * Updates a work order code on the server; both arguments must be present.
     */
    public RestResponse updateWorkOrderCode(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkOrderCode(key, data);
    }

    /**
     * Updates a work activity on the server; the stored copy changes only on the next
     * getWorkActivity.
     */
    public RestResponse updateWorkActivity(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkActivity(key, data);
    }

    /**
     * Public variant of the activity update, with the same guards.
     */
    public RestResponse updatePublicWorkActivity(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updatePublicWorkActivity(key, data);
    }

    /**
     * Sent through RestClient.updateWorkActivityPaymentState.
     */
    public RestResponse updatePublicWorkActivityPaymentState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkActivityPaymentState(key, data);
    }

    /**
     * Accepts an activity. If the server refuses with ACTIVITY_NOT_ASSIGNED_TO_CREW, the local
     * copy is deleted and an unassigned notification is posted. The response is still returned, so
     * onHandleWork handles the request by its HTTP code as usual.
     */
    public RestResponse acceptWorkActivity(String key) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestResponse rsp =  RestClient.getInstance(mContext).acceptWorkActivity(key);

        if ((rsp.getHttpCode() != 200) &&
                (rsp.getErrorCode() == ErrorCode.ACTIVITY_NOT_ASSIGNED_TO_CREW)) {
            // The activity was unassigned, so clean it up locally.
            WorkActivityLifecycle.delete(mContext, key);
            // The notification text comes from a string resource.
            final String errmsg = mContext.getString(R.string.error_code_1106);
            new NotificationHelper(mContext).postNotification(
                    NotificationTypeEnum.ACTIVITY_UNASSIGNED, key, errmsg);
        }

        return rsp;
    }

    /**
     * Same unassigned cleanup as acceptWorkActivity, applied when a state change is refused for
     * that reason.
     */
    public RestResponse updateWorkActivityState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse rsp =  RestClient.getInstance(mContext).updateWorkActivityState(key, data);

        if ((rsp.getHttpCode() != 200) &&
                (rsp.getErrorCode() == ErrorCode.ACTIVITY_NOT_ASSIGNED_TO_CREW)) {
            // The activity was unassigned, so clean it up locally.
            WorkActivityLifecycle.delete(mContext, key);
            final String errmsg = mContext.getString(R.string.error_code_1106);
            new NotificationHelper(mContext).postNotification(
                    NotificationTypeEnum.ACTIVITY_UNASSIGNED, key, errmsg);
        }

        return rsp;
    }

    /**
     * Public variant of the state change, without the unassigned cleanup.
     */
    public RestResponse updatePublicWorkActivityState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updatePublicWorkActivityState(key, data);
    }

    /**
     * Updates a work list on the server; both arguments must be present.
     */
    public RestResponse updateWorkList(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkList(key, data);
    }

    /**
     * Updates a work order on the server; both arguments must be present.
     */
    public RestResponse updateWorkOrder(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkOrder(key, data);
    }

    /**
     * Updates a work order's state on the server; both arguments must be present.
     */
    public RestResponse updateWorkOrderState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkOrderState(key, data);
    }

    /**
     * Updates a work step's state on the server; both arguments must be present.
     */
    public RestResponse updateWorkStepState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkStepState(key, data);
    }

    /**
     * Updates a payment's state on the server; both arguments must be present.
     */
    public RestResponse updatePaymentState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updatePaymentState(key, data);
    }

    /**
     * Public variant of the payment state update, with the same guards.
     */
    public RestResponse updatePublicPaymentState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updatePublicPaymentState(key, data);
    }

    /**
     * Updates a work template on the server; both arguments must be present.
     */
    public RestResponse updateWorkTemplate(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        return RestClient.getInstance(mContext).updateWorkTemplate(key, data);
    }

    /**
     * Uploads a local file under the given prefix. The path and name are logged before the guards,
     * and any null argument returns null, so the request is dropped with a failure broadcast.
     */
    public RestResponse uploadAttachment(String prefix, String filepath, String filename) {
        LogF.d("CommsIntentService", "uploadAttachment: filepath [" + filepath + "] filename ["+filename+"]");
        if (prefix == null) {
            LogF.e("CommsIntentService", "uploadAttachment: prefix is null!");
            return null;
        }
        if (filepath == null) {
            LogF.e("CommsIntentService", "uploadAttachment: uploadAttachment is null!");
            return null;
        }
        if (filename == null) {
            LogF.e("CommsIntentService", "uploadAttachment: filename is null!");
            return null;
        }

        return RestClient.getInstance(mContext).uploadAttachment(prefix, filepath, filename);
    }
}
