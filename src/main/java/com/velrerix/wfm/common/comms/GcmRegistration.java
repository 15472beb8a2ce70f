/*
 * Stores a GCM registration ID and a few app flags in the app's private SharedPreferences file,
 * and registers the device with GCM on a background thread. registerInBackground gets an ID from
 * GoogleCloudMessaging, sends it to the server through RequestManager.appRegister for the MA, DA
 * and DTP app types, then saves it together with the current versionCode. getRegistrationId
 * returns the saved ID only while that versionCode still matches the installed one, so after an
 * app update callers get an empty string and should register again. Sign-in state, a user ID and a
 * terms-acceptance flag live in the same preferences file.
 */
package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;

public class GcmRegistration
{
    private static final String TAG = "GcmRegistration";
    /**
     * Key for the versionCode saved next to the ID; getRegistrationId compares it with the
     * installed version to decide whether the ID is still usable.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String EMR_USER_ID = "EmrUserID";
    private static final String IS_SIGN_IN = "sign_in";

    /**
     * Sender ID handed to GoogleCloudMessaging.register in registerInBackground.
     */
    private static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Stores the registration ID and the app versionCode in the application's
    // {@code SharedPreferences}.
    private static void storeRegistrationId(Context context, String regId)
    {
            final SharedPreferences prefs = getGcmPreferences(context);
            int appVersion = getAppVersion(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            // commit writes synchronously. Its one caller here is doInBackground, so the blocking
            // write happens off the UI thread.
            editor.commit();
            return;
    }

    public static void storeEMRId(Context context, String regEMR)
    {
            final SharedPreferences prefs = getGcmPreferences(context);
            // apply writes asynchronously; until something is stored, getRMRId returns an empty
            // string.
            prefs.edit().putString(EMR_USER_ID, regEMR).apply();
    }

    public static String getRMRId(Context context)
    {
            final SharedPreferences prefs = getGcmPreferences(context);
            return prefs.getString(EMR_USER_ID, "");
    }

    public static void storeSignIn(Context context, boolean signIn)
    {
            final SharedPreferences prefs = getGcmPreferences(context);
            prefs.edit().putBoolean(IS_SIGN_IN, signIn).apply();
    }

    public static boolean isSignIn(Context context)
    {
        final SharedPreferences prefs = getGcmPreferences(context);
        // Returns false until storeSignIn has been called.
        return prefs.getBoolean(IS_SIGN_IN, false);
    }

    /**
     * answer is unboxed for putBoolean, so a null value throws NullPointerException.
     */
    public static void storeAcceptTerms(Context context, Boolean answer)
    {
            final SharedPreferences prefs = getGcmPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // The literal key "CheckTerms" is shared with getAcceptTerms; both must change
            // together.
            editor.putBoolean("CheckTerms", answer);
            editor.commit();
    }

    public static Boolean getAcceptTerms(Context context)
    {
            final SharedPreferences prefs = getGcmPreferences(context);
            // Returns false if nothing was ever stored, so terms count as not accepted.
            return prefs.getBoolean("CheckTerms", false);
    }

    // Gets the current registration ID for application on GCM service, if there
    // is one.
    public static String getRegistrationId(Context context)
    {
            final SharedPreferences prefs = getGcmPreferences(context);
            String registrationId = prefs.getString(PROPERTY_REG_ID, "");
            if (registrationId.isEmpty())
            {
                    LogF.i(TAG, "Registration not found.");
                    return "";
            }
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion)
            {
                    LogF.d(TAG, "App version changed.");
                    // The stale ID is not removed here; it stays in the preferences until
                    // storeRegistrationId overwrites it.
                    return "";
            }
            return registrationId;
    }

    private static int getAppVersion(Context context)
    {
            try
            {
                    PackageInfo packageInfo = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0);
                    // This integer is what storeRegistrationId saves and getRegistrationId
                    // compares.
                    return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e)
            {
                    // should never happen
                    throw new RuntimeException("Could not get package name: " + e);
            }
    }
    
    private static SharedPreferences getGcmPreferences(Context context)
    {
            // The file is named after the package and opened in private mode; every key in this
            // class shares it.
            return context.getSharedPreferences(context.getPackageName(),
                            Context.MODE_PRIVATE);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    public static void registerInBackground(final Context context)
    {
            // gcm.register is a blocking network call, so it runs in doInBackground on a worker
            // thread.
            new AsyncTask<Void, Void, String>()
            {
                    @Override
                    protected String doInBackground(Void... params)
                    {
                    	String msg = "";
                        try
                        {
                            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                            // If this throws IOException, nothing is sent or stored and msg
                            // carries the error text instead.
                            String regid = gcm.register(SENDER_ID);
                            msg = "Device registered on GCM";

                            // Only the MA, DA and DTP app types report the ID to the server. All
                            // other types just keep it locally.
                            switch (BaseApp.getAppTypeEnum()) {
                                case MA:
                                case DA:
                                case DTP:
                                    RequestManager.appRegister(context, regid);
                                    break;
                                default:
                                    break;
                            }

                            // Persist the regID - no need to register again.
                            storeRegistrationId(context, regid);

                        } catch (IOException ex)
                        {
                            // Only IOException is caught. The message goes to onPostExecute for
                            // logging and is not returned to the caller.
                            msg = "Error :" + ex.getMessage();
                        }
                        return msg;
                    }

                    @Override
                    protected void onPostExecute(String msg)
                    {
                            // Runs on the UI thread and only logs. The caller of
                            // registerInBackground gets no result or callback.
                            LogF.i(TAG, msg);
                            return;
                    }
            }.execute(null, null, null);
    }
}
