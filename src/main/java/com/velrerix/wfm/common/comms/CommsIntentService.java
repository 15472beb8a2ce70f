package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.EventEnum;
import com.velrerix.wfm.common.util.LocalizationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Background worker that runs one RestRequest per operation and reports each outcome to in-process
 * listeners through LocalBroadcastManager. Every broadcast uses the action "CommsService" with
 * EventName COMMS_MESSAGE, so receivers must tell events apart by RequestID, Message and Success.
 */
public class CommsIntentService extends JobIntentService
{
    private static final String TAG  = "CommsIntentService";
    /**
     * JobIntentService needs the same job ID every time work for this service class is enqueued,
     * so this value must stay fixed and must not collide with another service's job ID.
     */
    private static final int COMMS_INTENT_SERVICE_JOB_ID = 100;

    private LocalBroadcastManager mLBM;
    private Context mContext;

    private static final int MAX_RETRY_COUNT = 2;


    /**
     * Builds an explicit intent aimed at this service. No extras are set here, so callers add
     * whatever the request needs.
     */
    public static Intent createRequest(Context context) {
        return new Intent(context, CommsIntentService.class);
    }

    /**
     * Success broadcast for a single request. Count is always 1. Key and Data fall back to the
     * request's own values when the response is absent or leaves them null.
     */
    private void postSuccessUpdate(RestRequest Req)
    {
        String Key = Req.getKey();
        String Data = Req.getData();
        // Response values win over request values. A server-assigned entity key replaces the key
        // the request was sent with.
        if (Req.getResponse() != null) {
            if (Req.getResponse().getEntityKey() != null)
                Key = Req.getResponse().getEntityKey();
            if (Req.getResponse().getData() != null)
                Data = Req.getResponse().getData();
        }
        postSuccessUpdate(Req.getID(), Req.getOp().name(), Key, Data, 1);
    }

    /**
     * Resp is dereferenced without a check, so callers must pass a non-null response.
     */
    private void postSuccessUpdate(int ID, String Op, RestResponse Resp, int Count)
    {
        postSuccessUpdate(ID, Op, Resp.getEntityKey(), Resp.getData(), Count);
    }

    /**
     * Shared success broadcast. When mLBM is null, nothing is sent and listeners never hear about
     * the result; only a warning is logged.
     */
    private void postSuccessUpdate(int ID, String Op, String Key, String Data, int Count) {
        if (mLBM != null) {
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            intent.putExtra("RequestID", ID);
            intent.putExtra("Message", Op);
            intent.putExtra("Success", true);
            intent.putExtra("Count", Count);
            // Absent values are left out rather than put as null extras. Receivers must therefore
            // handle a missing EntityKey or Data extra.
            if (Key != null)
                intent.putExtra("EntityKey", Key);
            if (Data != null)
                intent.putExtra("Data", Data);
            // LocalBroadcastManager delivers only to receivers registered in this process, not to
            // other apps.
            mLBM.sendBroadcast(intent);
        } else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Unboxes into an int[] so the IDs can travel as a primitive array extra. An empty list gives
     * an empty array. A null element would throw NullPointerException on unboxing.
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
     * Success broadcast for a request that produced child requests. Count is the number of child
     * IDs, not 1. This variant never sends Data, and Resp may be null.
     */
    private void postSuccessUpdate(int ID, String Op, RestResponse Resp, ArrayList<Integer> IDList) {
        if (mLBM != null) {
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            intent.putExtra("RequestID", ID);
            intent.putExtra("Message", Op);
            intent.putExtra("Success", true);
            // A null list reports Count 0 and omits ChildRequests, so Count 0 covers both a null
            // list and an empty one.
            intent.putExtra("Count", IDList != null ? IDList.size() : 0);
            if (IDList != null) {
                intent.putExtra("ChildRequests", convertIntegers(IDList));
            }
            // Both Resp and its entity key are optional here. EntityKey is sent only when both are
            // present.
            if (Resp != null && Resp.getEntityKey() != null) {
                intent.putExtra("EntityKey", Resp.getEntityKey());
            }
            mLBM.sendBroadcast(intent);
        } else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Failure broadcast built from the request. Success is always false. The request's response,
     * if any, supplies the error fields.
     */
    private void postFailedUpdate(RestRequest Req) {
        if (mLBM != null) {
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            intent.putExtra("RequestID", Req.getID());
            intent.putExtra("Message", Req.getOp().name());
            // With no response attached, the broadcast carries no ErrorCode or FailureReason at
            // all. Receivers see only RequestID, Message and Success=false.
            if (Req.getResponse() != null) {
                // An error code of 0 means no application-level error. The HTTP status is reported
                // as ErrorCode instead, and the failure reason goes through the REST response
                // message lookup.
                if (Req.getResponse().getErrorCode() == 0 ) {
                    intent.putExtra("ErrorCode", Req.getResponse().getHttpCode());
                    intent.putExtra("FailureReason", LocalizationHelper.getRestResponseMessage(mContext, Req.getResponse().getFailureReason()));
                }
                else {
                    // A non-zero application error code takes precedence over the HTTP status. The
                    // message is localized from the code, the failure reason and the entity key.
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
     * Failure broadcast built from a response alone. Resp is dereferenced without a check, so it
     * must be non-null.
     */
    private void postFailedUpdate(String Op, RestResponse Resp) {
        if (mLBM != null) {
            Intent intent = new Intent("CommsService");
            intent.putExtra("EventName", EventEnum.COMMS_MESSAGE.name());
            // The request ID is read from the response. dispatchRequest copies it onto the
            // response, so a response that never passed through there carries whatever ID it was
            // created with.
            intent.putExtra("RequestID", Resp.getRequestID());
            intent.putExtra("Message", Op);
            // Same rule as the request-based variant: error code 0 reports the HTTP status, and
            // any other value reports the application error code.
            if (Resp.getErrorCode() == 0) {
                intent.putExtra("ErrorCode", Resp.getHttpCode());
                intent.putExtra("FailureReason", LocalizationHelper.getRestResponseMessage(mContext, Resp.getFailureReason()));
            }
            else {
                intent.putExtra("ErrorCode", Resp.getErrorCode());
                // In this variant the localized message is built from the operation name rather
                // than a failure reason.
                intent.putExtra("FailureReason", LocalizationHelper.getErrorMessage(mContext, Resp.getErrorCode(), Op, Resp.getEntityKey()));
            }
            intent.putExtra("Success", false);
            mLBM.sendBroadcast(intent);
        } else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Runs the REST call that matches the request's operation and records the outcome on the same
     * request object, which is then returned. The caller gets the request back in every case,
     * including unhandled operations and calls that return no response.
     */
    private RestRequest dispatchRequest(RestRequest Req)
    {
        String Key = Req.getKey();
        String Data = Req.getData();
        String Aux = Req.getAux();
        RestResponse Resp = null;

        // Switching on an enum that is null throws NullPointerException, so every request must
        // carry an operation.
        switch (Req.getOp())
        {
            case APP_REGISTER:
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

            // Some operations pass the request ID into the call, alongside or instead of Key and
            // Data.
            case GET_USER_ORDERS:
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
                Resp = getDataVersions(Req.getID());
                break;

            case CREATE_DATA_VERSIONS:
                Resp = createDataVersions();
                break;

            case GET_PUBLIC_PICK_ITEMS:
                Resp = getPublicPickItems(Key);
                break;

            case GET_PICK_LISTS:
                Resp = getPickLists();
                break;

            case GET_PICK_ITEMS:
                Resp = getPickItems(Key);
                break;

            // Pick item and pick list operations take Aux in addition to Key and Data. For pick
            // lists, Aux is the only identifier passed to update and delete.
            case GET_PICK_ITEM:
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
                Resp = createWorkStep(Key);
                break;

            case UPDATE_WORK_STEP_STATE:
                Resp = updateWorkStepState(Key, Data);
                break;

            case DELETE_WORK_STEP:
                Resp = deleteWorkStep(Key);
                break;

            case GET_ALERT_SUMMARY:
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

            // Uploads take the file path and file name from the request instead of Data.
            case POST_ATTACHMENT:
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

            case DELETE_ZOOM_NEETING:
                Resp = deleteZoomMeeting(Key);
                break;

            // An unhandled operation returns the request untouched. No response is attached, no
            // HTTP code is set and the retry count does not change.
            default:
                LogF.e(TAG, "Unhandled operation: " + Req.getOp().name());
                return Req;
        }

        // A call may return null. In that case the request keeps its earlier HTTP code, failure
        // reason, key and response.
        if (Resp != null) {
            // The HTTP code and failure reason are mirrored onto the request so callers can
            // inspect the outcome without reading the response.
            Req.setHttpCode(Resp.getHttpCode());
            Req.setHttpRetryCount(Req.getHttpRetryCount()+1);
            Req.setFailureReason(Resp.getFailureReason());
            // A server-assigned entity key replaces the request's key, so any later step that
            // reads Req.getKey() sees the new key. A null key from the server leaves the original
            // in place.
            if (Resp.getEntityKey() != null)
                Req.setKey(Resp.getEntityKey());
            // Stamps the request ID onto the response so that response-only paths, such as the
            // failure broadcast that takes a response, can still report which request it belongs
            // to.
            Resp.setRequestID(Req.getID());
            Req.setResponse(Resp);
        }

        // Increment retry count
        Req.setHttpRetryCount(Req.getHttpRetryCount()+1);
        return Req;
    }
}
