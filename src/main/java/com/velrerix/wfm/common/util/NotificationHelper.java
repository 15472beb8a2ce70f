/*
 * Wraps a Context to post this app's system notifications and its in-process broadcasts. The
 * constructor fetches the NotificationManager and LocalBroadcastManager and, on Android O and
 * later, registers one notification channel whose ID depends on BaseApp's app type. Every builder
 * in the post methods then reuses that stored channel ID. The post*Notification methods show a
 * notification that opens a caller-given activity class with entity extras, replacing any earlier
 * notification with the same fixed ID. The postNotification, postZoomEvent,
 * postPaymentNotification(String, ...) and postEmergencyAlert methods instead send
 * LocalBroadcastManager intents with the action "Notification" or "EmergencyAlert" to receivers in
 * the same process.
 */
package com.velrerix.wfm.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.AlertTypeEnum;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

/**
 * Extending ContextWrapper lets every method pass this as the Context for Intents, PendingIntents,
 * getString and getSystemService.
 */
public class NotificationHelper extends ContextWrapper {

    private static final String TAG = "NotificationHelper";

    // Notification channel IDs (one required per application)
    static public final String DTA_CHANNEL_ID = "com.quatavel.app.notification.channel.default";
    static public final String DTP_CHANNEL_ID = "com.quatavel.physician.notification.channel.default";
    static public final String TS_CHANNEL_ID = "com.velrerix.tservice.notification.channel.default";
    static public final String MA_CHANNEL_ID = "com.velrerix.tfield.notification.channel.default";
    /**
     * createNotificationChannel chooses exactly one of these IDs per instance, the one matching
     * BaseApp.getAppTypeEnum(); the others are not registered by that call.
     */
    static public final String DA_CHANNEL_ID = "com.velrerix.tbase.notification.channel.default";

    // Status Notification IDs
    static public final int ACTIVITY_NOTIFICATION_ID = 1;
    /**
     * NotificationManager.notify replaces a shown notification that has the same ID, so each ID
     * shows at most one notification at a time. For example, all three postActivityNotification
     * variants use ID 1, so a second call replaces the first.
     */
    static public final int ORDER_NOTIFICATION_ID = 2;
    static public final int CREW_NOTIFICATION_ID = 3;
    static public final int PAYMENT_NOTIFICATION_ID = 4;
    static public final int ZOOM_NOTIFICATION_ID = 5;

    // Our channel ID must remain consistent between construction and other methods
    private String mChannelID = null;

    NotificationCompat.Builder builder;
    /**
     * Fetched once in the constructor and used by every notify and cancel call below.
     */
    private NotificationManager mNotificationManager;

    /**
     * The broadcast methods check this for null and only log a warning instead of sending.
     */
    private LocalBroadcastManager mLBM;

    /**
     * Chooses the channel ID from the app type and registers a default-importance channel. The
     * channel takes its title and description from the dta_notification_channel strings for every
     * app type. On an unhandled type it logs and returns before assigning mChannelID, so the field
     * stays null for all later builders.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = getString(R.string.dta_notification_channel_title);
            String description = getString(R.string.dta_notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            switch (BaseApp.getAppTypeEnum()) {
                case DTA:
                    mChannelID = NotificationHelper.DTA_CHANNEL_ID;
                    break;
                case DTP:
                    mChannelID = NotificationHelper.DTP_CHANNEL_ID;
                    break;
                case TS:
                    mChannelID = NotificationHelper.TS_CHANNEL_ID;
                    break;
                case MA:
                    mChannelID = NotificationHelper.MA_CHANNEL_ID;
                    break;
                case DA:
                    mChannelID = NotificationHelper.DA_CHANNEL_ID;
                    break;
                default:
                    LogF.e(TAG, "createNotificationChannel: Unhandled app type [" + BaseApp.getAppTypeEnum() + "]. May not be able to post notifications!");
                    return;
            }
            // mChannelID is assigned before this point and reused by every builder, which keeps
            // the registered channel and the posted notifications on the same ID.
            NotificationChannel channel = new NotificationChannel(mChannelID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager nm = getSystemService(NotificationManager.class);
            // Registering an ID that already exists only updates its name and description, so each
            // new NotificationHelper can safely make this call again.
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Must complete before any post method runs, because it sets mNotificationManager and, on O
     * and later, mChannelID. Below O, mChannelID stays null, and NotificationCompat ignores the
     * channel ID on those versions.
     */
    public NotificationHelper(Context context) {
        super(context);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mLBM = LocalBroadcastManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * Titles the notification with the activity number and shows msg both as collapsed text and as
     * expandable big text. It plays the default sound and dismisses itself on tap. The tap opens
     * clazz with the extra "ActivityNum"; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of
     * clazz to the top instead of stacking a new one.
     */
    public void postActivityNotification(Class<?> clazz, String activityNum, String msg) {
        LogF.d(TAG, "postActivityNotification: actNum [" + activityNum + "] msg [" + msg + "]");
        Intent resultIntent = new Intent(this, clazz);
        resultIntent.putExtra("ActivityNum", activityNum);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_CANCEL_CURRENT, any existing PendingIntent matching this
        // intent is cancelled and replaced by one carrying the current extras. Extras are not
        // compared when matching, so only the target class and the code count.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The lights blink 2000 ms on and 500 ms off. On O and later, the channel's settings
        // govern lights and sound instead of these builder values.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_SOUND).
                        setContentTitle(activityNum).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(ACTIVITY_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Works like postActivityNotification, but uses the default vibration instead of the default
     * sound. The title is the caller's title, or BaseApp.getAppTypeName() when title is null.
     */
    public void postActivityNotificationNoSound(Class<?> clazz, String activityNum, String title, String msg) {
        LogF.d(TAG, "postActivityNotificationNoSound: actNum [" + activityNum + "] msg [" + msg + "]");
        Intent resultIntent = new Intent(this, clazz);
        resultIntent.putExtra("ActivityNum", activityNum);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        String name = BaseApp.getAppTypeName();
        if (title != null) name = title;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_VIBRATE).
                        setContentTitle(name).
                        // BigTextStyle lets the user expand the notification to see the full message
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(ACTIVITY_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * This overload attaches no extras, so the opened clazz receives no ActivityNum, and the title
     * is the app type name.
     */
    public void postActivityNotification(Class<?> clazz, String msg) {
        LogF.d(TAG, "postActivityNotification: msg [" + msg + "]");

        Intent resultIntent = new Intent(this, clazz);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_SOUND).
                        setContentTitle(BaseApp.getAppTypeName()).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(ACTIVITY_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Opens clazz with the extra "OrderNum". Unlike the activity variants it sets no
     * FLAG_ACTIVITY_CLEAR_TOP, so the opened activity is launched with no activity flags from this
     * method.
     */
    public void postOrderNotification(Class<?> clazz, String orderNum, String msg) {
        LogF.d(TAG, "postOrderNotification: orderNum [" + orderNum + "] msg [" + msg + "]");
        Intent resultIntent = new Intent(this, clazz);
        resultIntent.putExtra("OrderNum", orderNum);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_SOUND).
                        setContentTitle(BaseApp.getAppTypeName()).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(ORDER_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * postPaymentCreditNotification() - Display a notification to the user regarding their payment credit.
     * @param clazz activity to open when the notification is tapped
     * @param title notification title
     * @param msg notification text
     */
    public void postPaymentCreditNotification(Class<?> clazz, String title, String msg) {
        LogF.d(TAG, "postPaymentCreditNotification: title [" + title + "] msg [" + msg + "]");

        // This intent carries no extras, so clazz opens without entity data; the title and msg
        // come straight from the caller.
        Intent resultIntent = new Intent(this, clazz);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_SOUND).
                        setContentTitle(title).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        // Uses ORDER_NOTIFICATION_ID, the same ID as postOrderNotification, so a credit
        // notification and an order notification replace each other.
        mNotificationManager.notify(ORDER_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Opens clazz with the extra "UserID" and FLAG_ACTIVITY_CLEAR_TOP, and posts under
     * CREW_NOTIFICATION_ID so it replaces only an earlier crew notification.
     */
    public void postCrewNotification(Class<?> clazz, String userID, String msg) {
        LogF.d(TAG, "postCrewNotification: userID [" + userID + "] msg [" + msg + "]");
        Intent resultIntent = new Intent(this, clazz);
        resultIntent.putExtra("UserID", userID);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_SOUND).
                        setContentTitle(BaseApp.getAppTypeName()).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(CREW_NOTIFICATION_ID, mBuilder.build());
    }

    public void postPaymentNotification(Class<?> clazz, String actNum, String amount, String msg) {
        LogF.d(TAG, "postPaymentNotification: actNum [" + actNum + "] amount [" + amount + "]");
        Intent resultIntent = new Intent(this, clazz);
        resultIntent.putExtra("ActivityNum", actNum);
        // amount is parsed into the double extra "Amount". A non-numeric string is logged and sent
        // as 0, and the notification still posts: "12.50" gives 12.5 and "abc" gives 0.0. A null
        // amount makes parseDouble throw NullPointerException, which this catch does not handle.
        double dbAmt = 0;
        try {
            dbAmt = Double.parseDouble(amount);
        } catch (NumberFormatException n) {
            LogF.e(TAG, "Invalid amount. Must be a positive integer. ", n);
        }
        resultIntent.putExtra("Amount", dbAmt);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The title is always the app_name_tservice string, whatever the app type.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_SOUND).
                        setContentTitle(this.getApplicationContext().getResources().getString(R.string.app_name_tservice)).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(PAYMENT_NOTIFICATION_ID, mBuilder.build());
    }


    /**
     * Sends an in-process broadcast with the action "Notification". Receivers read the type as the
     * enum's name() string under "NotificationType" and the entity under "EntityID". "Message" is
     * added only when msg is non-null, so receivers must allow it to be absent. notifyType must be
     * non-null because name() is called on it.
     */
    public void postNotification(NotificationTypeEnum notifyType, String entityID, String msg) {
        if (mLBM != null) {
            Intent intent = new Intent("Notification");
            intent.putExtra("NotificationType", notifyType.name());
            intent.putExtra("EntityID", entityID);
            if (msg != null) intent.putExtra("Message", msg);
            mLBM.sendBroadcast(intent);
        }
        else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Same broadcast shape as postNotification, but always typed ZOOM_STARTED and with the meeting
     * number and password added as extras. "Message" is put here even when msg is null.
     */
    public void postZoomEvent(String entityID, String msg, String meetingNum, String meetingPassword) {
        if (mLBM != null) {
            Intent intent = new Intent("Notification");
            intent.putExtra("NotificationType", NotificationTypeEnum.ZOOM_STARTED.name());
            intent.putExtra("EntityID", entityID);
            intent.putExtra("Message", msg);
            intent.putExtra("MeetingNum", meetingNum);
            intent.putExtra("MeetingPassword", meetingPassword);
            mLBM.sendBroadcast(intent);
        }
        else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Builds one notification with two PendingIntents to the same clazz. Tapping the body opens
     * clazz with only ActivityNum, while the action button also passes MeetingNum and
     * MeetingPassword.
     */
    public void postZoomNotification(Class<?> clazz, String activityNum, String msg, String meetingNum, String meetingPassword) {
        LogF.d(TAG, "Posting new Zoom meeting notification");
        Intent resultIntent = new Intent(this, clazz);
        resultIntent.putExtra("ActivityNum", activityNum);

        // Request codes 1 and 2 keep the two PendingIntents distinct. Extras are not part of
        // matching, so with one shared code the second getActivity would return this same
        // PendingIntent with its extras overwritten by FLAG_UPDATE_CURRENT.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent startZoomIntent = new Intent(this, clazz);
        startZoomIntent.putExtra("ActivityNum", activityNum);
        startZoomIntent.putExtra("MeetingNum", meetingNum);
        startZoomIntent.putExtra("MeetingPassword", meetingPassword);

        PendingIntent startPendingIntent = PendingIntent.getActivity(this, 2, startZoomIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, mChannelID).
                        setSmallIcon(R.drawable.ic_v_medico_noti_white).
                        setLights(0xFF8800, 2000, 500).
                        setDefaults(Notification.DEFAULT_SOUND).
                        setContentTitle(activityNum).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).
                        setAutoCancel(true).
                        setContentText(msg).
                        setContentIntent(mainPendingIntent).
                        addAction(R.drawable.ic_zoom_meeting, getString(R.string.btn_activity_zoom_meeting_start), startPendingIntent);
        mNotificationManager.notify(ZOOM_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Removes the notification shown by postZoomNotification; if none is showing, the call has no
     * effect.
     */
    public void cancelZoomNotification() {
        mNotificationManager.cancel(ZOOM_NOTIFICATION_ID);
    }

    /**
     * Overload of postNotification for a numeric reason. It sends the int extra "ReasonCode" and
     * never includes a "Message".
     */
    public void postNotification(NotificationTypeEnum notifyType, String entityID, int reasonCode) {
        if (mLBM != null) {
            Intent intent = new Intent("Notification");
            intent.putExtra("NotificationType", notifyType.name());
            intent.putExtra("EntityID", entityID);
            intent.putExtra("ReasonCode", reasonCode);
            mLBM.sendBroadcast(intent);
        }
        else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Broadcast of type PAYMENT_REQUIRED with the order number as EntityID. It keeps amount as the
     * raw String, whereas postPaymentNotification(Class, ...) puts a parsed double under the same
     * "Amount" key, so each receiver must read the matching type.
     */
    public void postPaymentNotification(String orderNum, String amount, String msg) {
        if (mLBM != null) {
            Intent intent = new Intent("Notification");
            intent.putExtra("NotificationType", NotificationTypeEnum.PAYMENT_REQUIRED.name());
            intent.putExtra("EntityID", orderNum);
            intent.putExtra("Amount", amount);
            if (msg != null) intent.putExtra("Message", msg);
            mLBM.sendBroadcast(intent);
        }
        else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }

    /**
     * Uses its own action, "EmergencyAlert", so receivers registered only for "Notification" do
     * not get these intents; alertType must be non-null.
     */
    public void postEmergencyAlert(AlertTypeEnum alertType, String entityID) {
        if (mLBM != null) {
            Intent intent = new Intent("EmergencyAlert");
            intent.putExtra("AlertType", alertType.name());
            intent.putExtra("EntityID", entityID);
            mLBM.sendBroadcast(intent);
        }
        else {
            LogF.w(TAG, "LocalBroadcastManager is null!");
        }
    }
}
