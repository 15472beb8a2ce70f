package com.velrerix.wfm.common.comms;

import android.content.Context;

import androidx.core.app.JobIntentService;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.NotificationHelper;

/**
 * Each public method here guards its required arguments and forwards to the RestClient singleton.
 * A null required argument is logged and yields null without any request. Otherwise the RestClient
 * response is returned unchanged, so callers must handle null as a separate outcome from an error
 * response.
 */
public class CommsIntentService extends JobIntentService {

    /**
     * Every RestClient lookup, string resource and notification below uses this context. It must
     * be set before any of these methods run.
     */
    private Context mContext;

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
     * Only intName and data are checked. key may be null and is logged and forwarded as it is.
     */
    public RestResponse updatePickItem(String intName, String key, String data) {
        // This line runs before the checks, so a null key is logged as the text "null".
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
     * intName is logged before it is checked, so a null value appears as "null" in the debug line.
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
     * This method and the similar key/data methods below log nothing on success. Only a null key
     * or data writes an error line, and that line does not name the method.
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
     * Only data is checked. A null key is passed straight to RestClient.updateUser.
     */
    public RestResponse updateUser(String key, String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).updateUser(key, data);
    }

    /**
     * This call takes no key, so data is the only input that can stop it.
     */
    public RestResponse updateUserState(String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).updateUserState(data);
    }

    /**
     * The same rule applies here: data alone is required, and it goes to RestClient unchanged.
     */
    public RestResponse updateUserPosition(String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).updateUserPosition(data);
    }

    /**
     * This forwards to RestClient.userChangePassword, whose name differs from this method's.
     */
    public RestResponse updateUserPassword(String data) {
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }
        return RestClient.getInstance(mContext).userChangePassword(data);
    }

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
     * userId is the only input. A null value returns null without contacting
     * RestClient.userUnlockAccount.
     */
    public RestResponse unlockUserAccount(String userId) {
        if (userId == null) {
            LogF.e("CommsIntentService", "userid is null!");
            return null;
        }
        return RestClient.getInstance(mContext).userUnlockAccount(userId);
    }

    /**
     * The same guard is used as for unlock. Only a null userId is rejected before
     * RestClient.userResetPassword.
     */
    public RestResponse resetUserPassword(String userId) {
        if (userId == null) {
            LogF.e("CommsIntentService", "userid is null!");
            return null;
        }
        return RestClient.getInstance(mContext).userResetPassword(userId);
    }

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
     * This forwards to RestClient.updateWorkActivityPaymentState after the same key and data null
     * checks.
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
     * No data payload is sent; only the activity key is passed to RestClient.
     */
    public RestResponse acceptWorkActivity(String key) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        // getInstance is looked up again on each call. No RestClient reference is held by this
        // class.
        RestResponse rsp =  RestClient.getInstance(mContext).acceptWorkActivity(key);

        // Cleanup runs only when the call failed with a non-200 status and the server error code
        // is 1106. Any other failure, or a 200 that carries 1106, leaves the local activity
        // untouched. rsp is dereferenced here without a null check, so the RestClient call must
        // return a response object.
        if ((rsp.getHttpCode() != 200) &&
                (rsp.getErrorCode() == 1106)) {
            // The activity was unassigned, so clean it up locally.
            WorkActivityLifecycle.delete(mContext, key);
            // The message comes from the error_code_1106 string resource, so the text follows the
            // device locale.
            final String errmsg = mContext.getString(R.string.error_code_1106);
            // The activity key is passed with the notification along with the message text.
            new NotificationHelper(mContext).postNotification(
                    NotificationTypeEnum.ACTIVITY_UNASSIGNED, key, errmsg);
        }

        // The failed response is still returned after the cleanup, so the caller sees the 1106
        // error as well as the local side effects.
        return rsp;
    }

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

        // The 1106 handling matches acceptWorkActivity: non-200 plus error code 1106 deletes the
        // local activity and posts an ACTIVITY_UNASSIGNED notification. The public variant below
        // forwards without this step.
        if ((rsp.getHttpCode() != 200) &&
                (rsp.getErrorCode() == 1106)) {
            // The activity was unassigned, so clean it up locally.
            WorkActivityLifecycle.delete(mContext, key);
            // The message text is taken from the same string resource as in acceptWorkActivity.
            final String errmsg = mContext.getString(R.string.error_code_1106);
            new NotificationHelper(mContext).postNotification(
                    NotificationTypeEnum.ACTIVITY_UNASSIGNED, key, errmsg);
        }

        return rsp;
    }

    public RestResponse updatePublicWorkActivityState(String key, String data) {
        if (key == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        // Unlike updateWorkActivityState, there is no 1106 check here, so an error response leaves
        // the local activity as it was.
        return RestClient.getInstance(mContext).updatePublicWorkActivityState(key, data);
    }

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
     * All three arguments are required, and each null returns null before any upload starts.
     */
    public RestResponse uploadAttachment(String prefix, String filepath, String filename) {
        // filepath and filename are logged before the null checks. A null value is printed inside
        // the brackets as "null".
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

        // prefix, filepath and filename are passed through unchanged. This method does not check
        // that the file exists.
        return RestClient.getInstance(mContext).uploadAttachment(prefix, filepath, filename);
    }
}
