package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.util.Map;

/**
 * A push notifications service. Detects message type and calls the RequestManager to perform
 * necessary work.
 */
public class FcmMessagingService extends FirebaseMessagingService {
    private static final String TAG = FcmMessagingService.class.getName();
    /**
     * Stored beside the token so getRegistrationId can reject a token saved by an earlier build.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";


    public FcmMessagingService() {
    }

    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGcmPreferences(Context context) {
        // The preferences file is named after the package, so other code opening that same name
        // shares these keys.
        return context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context     application's context.
     * @param registrationId registration ID
     */
    private static void storeRegistrationId(Context context, String registrationId) {
        SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes to disk before returning, so the token is saved by the time this method
        // ends.
        editor.commit();
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Gets the stored registration ID for the application, if there is one.
     * <p>
     * If result is empty, there is no usable registration.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID or the app version has changed since it was stored.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            LogF.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration ID is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            LogF.d(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    

    /**
     * Only the data payload is acted on. A notification payload is only logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // todo: somehow make this only print for debug builds?
            LogF.d(TAG, "Message data payload: " + remoteMessage.getData());
            
            Map<String, String> dataMap = remoteMessage.getData();
            String op = dataMap.get("op");
            // op and category are required. key, value and msg may be null and are passed on as
            // they are.
            if (op == null) {
                LogF.e(TAG, "op value is missing or null. This is a bug on the server. " +
                        "Skipping this FCM message.");
                return;
            }
            String category = dataMap.get("category");
            if (category == null) {
                LogF.e(TAG, "category value is missing or null. This is a bug on the server. " +
                        "Skipping this FCM message.");
                return;
            }
            String key = dataMap.get("key");
            String value = dataMap.get("value");
            String msg = dataMap.get("msg");
            int updateCount;
            String updateCountString = dataMap.get("update_count");
            try {
                // parseInt also throws NumberFormatException on null, so a missing update_count
                // rejects the message too.
                updateCount = Integer.parseInt(updateCountString);
            } catch (NumberFormatException e) {
                LogF.e(TAG, "Cannot read update_count! Aborting this request.");
                return;
            }

            LogF.i(TAG, "Received Push Notification: " +
                    "op [" + op + "], " +
                    "category [" + category + "], " +
                    "key [" + key + "], " +
                    "value [" + value + "], " +
                    "msg [" + msg + "]");

            // The application context is passed because this service may end before the work
            // finishes.
            RequestManager.processGcmRequest(getApplicationContext(),
                    op, category, key, value, msg, updateCount);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // todo: somehow make this only print for debug builds?
            LogF.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    /**
     * Registers the application with FCM servers asynchronously.
     * <p>
     * Stores the token and the app versionCode in the application's
     * shared preferences.
     */
    public static void registerInBackground(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure nothing is stored, so getRegistrationId keeps returning
                        // whatever was saved before.
                        if (!task.isSuccessful()) {
                            LogF.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log
                        LogF.d(TAG, "Device registered on FCM: token " + token);

                        // Only MA, DA and DTP register the token with the server. Other app types
                        // only save it locally, since the switch has no default.
                        switch (BaseApp.getAppTypeEnum()) {
                            case MA:
                            case DA:
                            case DTP:
                                RequestManager.appRegister(context, token);
                                break;
                        }

                        storeRegistrationId(context, token);
                    }
                });
    } // registerInBackground()

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID
     * token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        LogF.d(TAG, "Refreshed token: " + token);
        // This repeats the steps in registerInBackground, so both paths must be changed together.
        switch (BaseApp.getAppTypeEnum()) {
            case MA:
            case DA:
            case DTP:
                RequestManager.appRegister(this, token);
                break;
        }
        // Save the updated token.
        storeRegistrationId(this, token);
    }
}
