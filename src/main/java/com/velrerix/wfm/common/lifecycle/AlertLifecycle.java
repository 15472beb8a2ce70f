package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Alert;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * Static functions to manage CRUD operations to the database.
 */
@SuppressWarnings("unused")
public class AlertLifecycle {

    /**
     * Every writer below is static synchronized, so they all share the AlertLifecycle.class lock.
     * The readers take no lock, so a read can land midway through another thread's deleteOld.
     */
    private static final String TAG = "AlertLifecycle";


    /**
     * Returns all alert IDs
     *
     * @param context Context.
     * @return Alert IDs
     */
    public static List<String> getAlertIDs(Context context) {
        // There is no catch here. A missing ALERT_ID column throws IllegalArgumentException to the
        // caller, and the finally still closes the cursor.
        Uri uri = AppDBProvider.getAlertsUri();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        List<String> alerts = new ArrayList<>();

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            // A null cursor from the resolver is handled like an empty table, so the result is an
            // empty list, never null.
            while (cursor != null && cursor.moveToNext()) {
                alerts.add(cursor.getString(cursor.getColumnIndexOrThrow("ALERT_ID")));
            }
            return alerts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns whether the alert exists.
     *
     * @param context Context.
     * @param alertID Alert ID
     * @return whether the alert exists.
     */
    public static boolean hasAlert(Context context, String alertID) {
        // The alert exists only if the per-ID query returns at least one row. A null cursor counts
        // as absent.
        Uri uri = AppDBProvider.getAlertUri(alertID);

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            //noinspection SimplifiableIfStatement
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an alert
     *
     * @param context Context.
     * @param alertID Alert ID
     * @return Alert, null if not existing
     */
    public static Alert getAlert(Context context, String alertID) {
        Uri uri = AppDBProvider.getAlertUri(alertID);

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        Alert alert = null;

        // Unlike the other readers, this method logs and swallows every exception. A missing
        // column throws before the Alert is created, so the caller just gets null.
        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                // Get all columns
                int alertTypeNameColumnIndex = cursor.getColumnIndexOrThrow("ALERT_TYPE_NAME");
                int forUserIDColumnIndex = cursor.getColumnIndexOrThrow("FOR_USER_ID");
                int forActivityNumColumnIndex = cursor.getColumnIndexOrThrow("FOR_ACTIVITY_NUM");
                int raisedAtColumnIndex = cursor.getColumnIndexOrThrow("RAISED_AT");
                int dataColumnIndex = cursor.getColumnIndexOrThrow("DATA");
                int isHighPriorityColumnIndex = cursor.getColumnIndexOrThrow("IS_HIGH_PRIORITY");
                int forReminderNumColumnIndex = cursor.getColumnIndexOrThrow("FOR_REMINDER_NUM");
                int forCustomerNumColumnIndex = cursor.getColumnIndexOrThrow("FOR_CUSTOMER_NUM");
                int forTemplateNumColumnIndex = cursor.getColumnIndexOrThrow("FOR_TEMPLATE_NUM");
                int messageColumnIndex = cursor.getColumnIndexOrThrow("MESSAGE");
                int acknowledgedAtColumnIndex = cursor.getColumnIndexOrThrow("ACKNOWLEDGED_AT");

                // Get all values
                String alertTypeName = cursor.getString(alertTypeNameColumnIndex);
                String forUserID = cursor.getString(forUserIDColumnIndex);
                String forActivityNum = cursor.getString(forActivityNumColumnIndex);
                String raisedAt = cursor.getString(raisedAtColumnIndex);
                String data = cursor.getString(dataColumnIndex);
                int isHighPriority = cursor.getInt(isHighPriorityColumnIndex);
                String forReminderNum = cursor.getString(forReminderNumColumnIndex);
                String forCustomerNum = cursor.getString(forCustomerNumColumnIndex);
                String forTemplateNum = cursor.getString(forTemplateNumColumnIndex);
                String message = cursor.getString(messageColumnIndex);
                String acknowledgedAt = cursor.getString(acknowledgedAtColumnIndex);

                // Add values to alert object
                alert = new Alert();
                // The ID comes from the argument, not from the row, so ALERT_ID is never read
                // here.
                alert.setAlertID(alertID);
                alert.setAlertTypeName(alertTypeName);
                alert.setForUserID(forUserID);
                alert.setForActivityNum(forActivityNum);
                alert.setRaisedAt(raisedAt);
                alert.setData(data);
                alert.setForCustomerNum(forCustomerNum);
                alert.setForReminderNum(forReminderNum);
                alert.setForTemplateNum(forTemplateNum);
                alert.setMessage(message);
                alert.setAcknowledgedAt(acknowledgedAt);
                // Any positive stored value counts as high priority. copyToContentValues writes
                // back only 1 or 0, so a stored 2 becomes 1 after a read and update round trip.
                if (isHighPriority > 0) {
                    alert.setIsHighPriority(true);
                } else {
                    alert.setIsHighPriority(false);
                }
            }
        } catch (Exception e) {
            LogF.e(TAG, "getAlert: Caught exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return alert;
    }


    /**
     * Returns ContentValues to insert/update alert
     *
     * @param alert Alert
     * @return ContentValues to insert/update alert
     */
    private static ContentValues copyToContentValues(Alert alert) {
        // Only the keys put here reach the provider on insert or update. Each key has to match a
        // column name exactly.
        ContentValues values = new ContentValues();

        values.put("ALERT_ID", alert.getAlertID());
        values.put("FOR_ACTIVITY_NUM", alert.getForActivityNum());
        values.put("FOR_USER_ID", alert.getForUserID());
        values.put("ALERT_TYPE_NAME", alert.getAlertTypeName());
        values.put("ACKNOWLEDGED_AT", alert.getAcknowledgedAt());
        values.put("RAISED_AT", alert.getRaisedAt());
        values.put("FOR_CUSTOMER_NUM", alert.getForCustomerNum());
        values.put("FOR_REMINDER_NUM", alert.getForReminderNum());
        values.put("FOR_TEMPLATE_NUM", alert.getForTemplateNum());
        values.put("MESSAGE", alert.getMessage());
        values.put("DATA", alert.getData());

        if (alert.getIsHighPriority()) {
            values.put("IS_HIGH_PRIORITY", 1);
        } else {
            values.put("IS_HIGH_PRIORITY", 0);
        }

        return values;
    }


    /**
     * Inserts an alert in the database
     *
     * @param context Context.
     * @param alert   Alert to insert
     * @return alert URL, null if failed to insert
     */
    public static synchronized Uri insert(Context context, Alert alert) {
        ContentValues values = copyToContentValues(alert);

        ContentResolver resolver = context.getContentResolver();
        // Inserts go to the single-alert URI without an ID. A null result means the provider did
        // not create a row.
        Uri uri = resolver.insert(AppDBProvider.getAlertUri(), values);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert alert");
            return null;
        }
        return uri;
    }


    /**
     * Updates an alert in the database
     *
     * @param context Context.
     * @param alert   Alert to update
     */
    public static synchronized void updateAlert(Context context, Alert alert) {
        ContentResolver resolver = context.getContentResolver();

        int rowsUpdated;
        ContentValues values = copyToContentValues(alert);
        Uri uri = AppDBProvider.getAlertUri(alert.getAlertID());
        // The row is matched by the alert's own ID. If no row has that ID, nothing is inserted and
        // only a warning is logged.
        rowsUpdated = resolver.update(uri, values, null, null);

        if (rowsUpdated == 0) {
            LogF.w(TAG, "updateAlert: No alert updated");
        }
    }


    /**
     * Deletes an alert
     *
     * @param context Context
     * @param alertID Alert ID to delete
     * @return Deleted count
     */
    public static synchronized int delete(Context context, String alertID) {
        ContentResolver resolver = context.getContentResolver();

        int deletedCount;
        Uri uri = AppDBProvider.getAlertUri(alertID);
        // Returns 0 when no row has this ID, with no log, so the caller has to check the count.
        deletedCount = resolver.delete(uri, null, null);

        return deletedCount;
    }


    /**
     * Deletes old alerts that do not have a match in a given list
     *
     * @param context  Context
     * @param alertIDs Alert IDs to preserve
     */
    public static synchronized void deleteOld(Context context, List<String> alertIDs) {
        // IDs are read once up front, then each stale one is deleted by its own call. An empty
        // preserve list deletes every alert. contains is a linear scan, so cost grows with both
        // list sizes. The nested delete re-enters the class lock, which Java allows.
        for (String existingAlertID : getAlertIDs(context)) {
            if (!alertIDs.contains(existingAlertID)) {
                delete(context, existingAlertID);
            }
        }
    }


    /**
     * Deletes all alerts linked to an activity
     *
     * @param context     Context
     * @param activityNum Activity number
     * @return Number of alert deleted
     */
    public static synchronized int deleteByActivityNum(Context context, String activityNum) {
        ContentResolver resolver = context.getContentResolver();

        int delete;
        Uri location = AppDBProvider.getAlertsUri();
        // The activity number is bound as a selection argument rather than concatenated into the
        // clause, so its text is matched literally.
        String whereClause = "FOR_ACTIVITY_NUM = ?";
        String[] selectionArgs = new String[]{activityNum};
        delete = resolver.delete(location, whereClause, selectionArgs);
        if (delete > 0) {
            LogF.d(TAG, "Deleted " + delete + " alerts for activity [" + activityNum + "]");
        }

        return delete;
    }


    /**
     * Deletes all alerts
     *
     * @param context Context
     * @return Number of alerts deleted
     */
    public static synchronized int deleteAll(Context context) {
        int delete;
        // A null selection removes every row behind the alerts URI.
        delete = context.getContentResolver().delete(AppDBProvider.getAlertsUri(), null, null);
        if (delete > 0) {
            LogF.d(TAG, "Deleted all alerts (" + delete + ")");
        }

        return delete;
    }


}
