package com.quatavel.app.logic;

import android.content.Context;

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.config.ConfigActivityComplete;
import com.velrerix.wfm.common.dialog.SoundChooserDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.TripLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.NotificationHelper;
import com.velrerix.wfm.common.util.SoundPoolPlayer;

/**
 * Manager to handle the Trackable Order workflow
 *
 */
public class TrackableOrderManager {
    private static final String TAG = "TrackableOrderManager";

    /**
     * Helper to post the notification
     * @param context context
     * @param cls class
     * @param activityNum activity
     * @param message message
     */
    private static void postNotification(Context context, Class<?> cls, String activityNum, String message) {
        // The title stays null on every path, so the silent notification always gets a null title.
        String title = null;

        NotificationHelper notificationHelper = new NotificationHelper(context);

        // If we're not using the default sound, just play it, otherwise, do it the old fashion way
        if (SoundChooserDialogFrag.getSoundBite(context, SoundPoolPlayer.SoundCategoryEnum.ACTIVITY_STATE_CHANGE) != SoundPoolPlayer.SoundBiteEnum.DEFAULT) {
            QuataVelApp.getSoundPoolPlayer().play(context, SoundPoolPlayer.SoundCategoryEnum.ACTIVITY_STATE_CHANGE);
            notificationHelper.postActivityNotificationNoSound(cls, activityNum, title, message);

        } else {
            notificationHelper.postActivityNotification(cls, activityNum, message);
        }
    }

    /**
     * Handle one of the notifications.
     * Note: It is OK for some actions to not handle notifications since the UI is already activated that the user wants
     * to be on this screen. Make them feel like the Notifications service is active.
     * @param context the execution context
     * @param listNum the listNum; used to get ordinal 0 activity for the UI
     * @param notificationType the notification type reported.
     * @param errorCode required for closed messages
     */
    public static void handleNotification(Context context, String listNum, NotificationTypeEnum notificationType, int errorCode) {
        WorkActivity woa = WorkActivityLifecycle.getWorkActivity(context, listNum);
        // An unknown activity is logged and nothing is posted.
        if (woa == null) {
            LogF.e(TAG, "Cannot handle notifications for activity ["+ listNum +"]");
            return;
        }

        // Check if we need to notify
        String message = null;
        // DEFAULT stays when the activity has no business name or the business cannot be found.
        BusinessModelEnum businessModelEnum = BusinessModelEnum.DEFAULT;
        String businessName = woa.getBusinessName();

        if (businessName != null) {
            Business business = BusinessLifecycle.getBusiness(context, woa.getBusinessName());
            if (business != null) {
                businessModelEnum = business.getBusinessModelEnum();
            }
        }

        // Get the workActivityCode so I know what I'm doing
        WorkActivityCode woac = WorkActivityCodeLifecycle.getWorkActivityCode(context, woa.getActivityCodeName());

        // The activity code must resolve. woac is dereferenced here and again in START and
        // COMPLETED.
        LogF.d(TAG, "handleNotification: nType ["  + notificationType.name() +
                "], Business Model = " + businessModelEnum.name() +
                ", Is Travellable [" + woac.getIsTravellable() + "]"
        );

        // See what currentModel we need to handle
        switch (notificationType) {
            // Order has been processed
            case READY:
                message = context.getResources().getString(R.string.ts_order_processed);
                postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                break;

            // Starting the pickup; only shown for packages
            case START_PICKUP:
                // Only PACKAGE orders get a pickup-start notification. Every other model is
                // silent.
                switch (businessModelEnum) {
                    case PACKAGE:
                        message = context.getResources().getString(R.string.ts_order_start_pickup);
                        postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                        break;
                }
                break;

            // Traveling to the pickup
            case TRAVEL_PICKUP:
                switch (businessModelEnum) {
                    case PACKAGE:
                        message = context.getResources().getString(R.string.ts_order_travel_pickup);
                        postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                        break;
                    case ORDER:
                    case TAXI:
                    case SERVICE:
                        break;
                }
                break;

            // Traveling to the destination
            case TRAVEL:
                switch (businessModelEnum) {
                    // A taxi gets only a sound and no notification, and only when the activity has
                    // no trips.
                    case TAXI:

                        // Only run the sound if there are no trips, otherwise, the customer might not want to hear it
                        if (!TripLifecycle.hasTripsForActivity(context, listNum)) {
                            QuataVelApp.getSoundPoolPlayer().play(SoundPoolPlayer.SoundBiteEnum.TAXI_TRAVEL);
                        }
                        break;

                    case PACKAGE:
                    case ORDER:
                        message = context.getResources().getString(R.string.ts_order_out_for_delivery);
                        postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                        break;
                    case SERVICE:
                        message = context.getResources().getString(R.string.ts_service_travel);
                        postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                        break;
                    default:
                        // No message is chosen for other models, so the notification is posted
                        // with a null message.
                        postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                        break;
                }
                break;

            // Starting service or arrived at destination to deliver package
            case START:
                switch (businessModelEnum) {
                    case PACKAGE:
                    case ORDER:
                        // The arrival message is posted only when the activity code is
                        // travellable, that is, the value is above zero. Otherwise START is silent
                        // for these models.
                        if (woac.getIsTravellable() > 0) {
                            message = context.getResources().getString(R.string.ts_order_delivery_arrived);
                            postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                        }
                        break;
                    case TAXI:
                        // Note: We're starting the rider can be anything from arrived at location or cancelled
                        // so we cant really provide notification at this time.
                        break;
                    case SERVICE:
                        message = context.getResources().getString(R.string.ts_service_start);
                        postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                        break;
                }
                break;

            // Order has been completed
            case COMPLETED:
                switch (businessModelEnum) {
                    case PACKAGE:
                    case ORDER:
                        message = context.getResources().getString(R.string.ts_order_completed);
                        // Completion notifications open the feedback screen. All other types open
                        // order details.
                        postNotification(context, QuataVelApp.getFeedbackClass(), listNum, message);
                        break;
                    case TAXI:
                        message = context.getResources().getString(R.string.ts_taxi_ride_completed);

                        // send the notification regardless
                        postNotification(context, QuataVelApp.getFeedbackClass(), listNum, message);
                        break;
                    case SERVICE:
                        ConfigActivityComplete xfer = QuataVelApp.getConfigManager().getConfigActivityComplete(
                                context, woac.getName());

                        // When the config names a next activity code to run on completion, no
                        // notification is posted and the transfer is only logged.
                        if (xfer == null) {
                            message = context.getResources().getString(R.string.ts_order_completed);
                            postNotification(context, QuataVelApp.getFeedbackClass(), listNum, message);
                        } else {
                            LogF.d(TAG,"Activity code [" + woac.getName() +
                                    "] has activity code on complete [" + xfer.getNextActivityCodeName() + "]" );
                        }
                        break;
                    default:
                        // As with TRAVEL, other models reach this with a null message.
                        postNotification(context, QuataVelApp.getFeedbackClass(), listNum, message);
                        break;
                }
                break;

            // Order must be paid
            case PAYMENT_REQUIRED:
                message = context.getResources().getString(R.string.ts_order_payment_required);
                postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);
                break;

            // Order has been closed
            case CLOSED:
                // Only error code 901 selects ts_taxi_ride_closed_no_drivers. Every other code,
                // including 0, gets ts_order_closed.
                if (errorCode == 901) {
                    message = context.getResources().getString(R.string.ts_taxi_ride_closed_no_drivers);
                } else {
                    message = context.getResources().getString(R.string.ts_order_closed);
                }
                postNotification(context, QuataVelApp.getOrderDetailsClass(), listNum, message);

                break;
        }
    }

    /**
     * Zoom Notification handler
     * @param context the execution context
     * @param listNum the list number
     * @param title the title to display
     * @param body the body to display
     * @param icon the icon to display
     */
    public static void handleZoomNotification(Context context, String listNum, String title, String body, String icon) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // Zoom notifications always open order details. Title, body and icon are passed through
        // unchanged.
        notificationHelper.postZoomNotification(QuataVelApp.getOrderDetailsClass(), listNum, title, body, icon);
    }

    /**
     * Get the primary activity of the work list
     * @return the ordinal 0 activity from the list
     */
    public static WorkActivity getPrimaryActivityNumFromWorkList(Context context, String listNum) {
        // The list number is bound to the placeholder rather than concatenated into the query. The
        // activity with ORDINAL 0 in that list is taken as the primary one.
        return WorkActivityLifecycle.getWorkActivity(
            context,
            WorkActivityLifecycle.getWorkActivityNum(
                    context,
                    "LIST_NUM = ? AND ORDINAL = 0",
                    new String[]{listNum},
                    null
            )
        );
    }
}
