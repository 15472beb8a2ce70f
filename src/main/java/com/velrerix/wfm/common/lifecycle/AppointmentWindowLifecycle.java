package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppointmentWindow;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * Static functions to manage CRUD operations to the database.
 */
@SuppressWarnings("unused")
public class AppointmentWindowLifecycle {

    /**
     * Every writer below is static synchronized and shares the AppointmentWindowLifecycle.class
     * lock. The readers take no lock.
     */
    private static final String TAG = "AppointmentWindowLifecycle";


    /**
     * Returns all appointment window names
     *
     * @param context Context.
     * @return appointment window names
     */
    public static List<String> getAppointmentWindowsName(Context context) {
        // There is no catch here. A missing NAME column throws to the caller after the finally
        // closes the cursor. A null cursor gives an empty list.
        Uri uri = AppDBProvider.getAppointmentWindowsUri();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        List<String> appointmentWindows = new ArrayList<>();

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                appointmentWindows.add(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
            }
            return appointmentWindows;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns all appointment windows
     *
     * @param context Context.
     * @return Appointment windows
     */
    public static List<AppointmentWindow> getAppointmentWindows(Context context) {
        Uri uri = AppDBProvider.getAppointmentWindowsUri();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        List<AppointmentWindow> appointmentWindows = new ArrayList<>();

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            // Column indexes are looked up again for every row. The result keeps the provider's
            // row order, and an empty table gives an empty list.
            while (cursor != null && cursor.moveToNext()) {

                // Get all columns
                int nameColumnIndex = cursor.getColumnIndexOrThrow("NAME");
                int descriptionColumnIndex = cursor.getColumnIndexOrThrow("DESCRIPTION");
                int startTimeColumnIndex = cursor.getColumnIndexOrThrow("START_TIME");
                int endTimeColumnIndex = cursor.getColumnIndexOrThrow("END_TIME");
                int updateCountColumnIndex = cursor.getColumnIndexOrThrow("UPDATE_COUNT");

                // Get all values
                String name = cursor.getString(nameColumnIndex);
                String description = cursor.getString(descriptionColumnIndex);
                String startTime = cursor.getString(startTimeColumnIndex);
                String endTime = cursor.getString(endTimeColumnIndex);
                int updateCount = cursor.getInt(updateCountColumnIndex);

                // Add values to appointment window object
                AppointmentWindow appointmentWindow = new AppointmentWindow();
                appointmentWindow.setName(name);
                appointmentWindow.setDescription(description);
                appointmentWindow.setStartTime(startTime);
                appointmentWindow.setEndTime(endTime);
                appointmentWindow.setUpdateCount(updateCount);

                appointmentWindows.add(appointmentWindow);
            }
            return appointmentWindows;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns an appointment window
     *
     * @param context Context.
     * @param name    Appointment window name
     * @return AppointmentWindow, null if not existing
     */
    public static AppointmentWindow getAppointmentWindow(Context context, String name) {
        // Returns null when no row matches. Exceptions, such as a missing column, propagate, and
        // the cursor is still closed.
        Uri uri = AppDBProvider.getAppointmentWindowUri(name);

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        AppointmentWindow appointmentWindow = null;

        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                // Get all columns
                int descriptionColumnIndex = cursor.getColumnIndexOrThrow("DESCRIPTION");
                int startTimeColumnIndex = cursor.getColumnIndexOrThrow("START_TIME");
                int endTimeColumnIndex = cursor.getColumnIndexOrThrow("END_TIME");
                int updateCountColumnIndex = cursor.getColumnIndexOrThrow("UPDATE_COUNT");

                // Get all values
                String description = cursor.getString(descriptionColumnIndex);
                String startTime = cursor.getString(startTimeColumnIndex);
                String endTime = cursor.getString(endTimeColumnIndex);
                int updateCount = cursor.getInt(updateCountColumnIndex);

                // Add values to appointment window object
                appointmentWindow = new AppointmentWindow();
                // The name comes from the argument, so NAME is not read from the row.
                appointmentWindow.setName(name);
                appointmentWindow.setDescription(description);
                appointmentWindow.setStartTime(startTime);
                appointmentWindow.setEndTime(endTime);
                appointmentWindow.setUpdateCount(updateCount);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return appointmentWindow;
    }

    /**
     * Returns whether the appointment window exists.
     *
     * @param context Context.
     * @param name    Appointment window name
     * @return whether the appointment window exists.
     */
    public static boolean hasAppointmentWindow(Context context, String name) {
        // The window exists only if the query returns at least one row. A null cursor counts as
        // absent.
        Uri uri = AppDBProvider.getAppointmentWindowUri(name);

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
     * Returns ContentValues to insert/update an appointment window.
     *
     * @param appointmentWindow AppointmentWindow to control
     * @return ContentValues to insert/update the appointment window
     */
    private static ContentValues copyToContentValues(AppointmentWindow appointmentWindow) {
        ContentValues values = new ContentValues();

        values.put("NAME", appointmentWindow.getName());
        values.put("DESCRIPTION", appointmentWindow.getDescription());
        values.put("START_TIME", appointmentWindow.getStartTime());
        values.put("END_TIME", appointmentWindow.getEndTime());
        // UPDATE_COUNT is stored exactly as the caller set it. Nothing in this class increments
        // it.
        values.put("UPDATE_COUNT", appointmentWindow.getUpdateCount());

        return values;
    }


    /**
     * Inserts an appointment window in the database
     *
     * @param context           Context.
     * @param appointmentWindow Appointment window to insert
     * @return Appointment window URL, null if failed to insert
     */
    public static synchronized Uri insert(Context context, AppointmentWindow appointmentWindow) {
        ContentValues values = copyToContentValues(appointmentWindow);

        ContentResolver resolver = context.getContentResolver();
        // A null result means the provider did not create a row. It is logged and returned as
        // null, not thrown.
        Uri uri = resolver.insert(AppDBProvider.getAppointmentWindowUri(), values);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert appointment window");
            return null;
        }
        return uri;
    }


    /**
     * Inserts appointment windows in the database
     *
     * @param context            Context.
     * @param appointmentWindows Appointment windows to insert
     */
    public static synchronized void insert(Context context, List<AppointmentWindow> appointmentWindows) {
        // Each window is inserted separately, with no transaction. A failed insert is only logged
        // and the loop goes on. An exception stops the loop, and the windows already inserted stay
        // stored.
        for (AppointmentWindow appointmentWindow : appointmentWindows) {
            insert(context, appointmentWindow);
        }
    }


    /**
     * Updates an appointment window in the database
     *
     * @param context           Context.
     * @param appointmentWindow AppointmentWindow to update
     */
    public static synchronized int update(Context context, AppointmentWindow appointmentWindow) {
        // Returns the number of rows changed, where 0 means no window has that name. Unlike
        // updateAlert, nothing is logged.
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = copyToContentValues(appointmentWindow);
        // The row is found by the window's current name. Changing the name therefore targets a
        // different row instead of renaming the old one.
        Uri uri = AppDBProvider.getAppointmentWindowUri(appointmentWindow.getName());
        return resolver.update(uri, values, null, null);
    }


    /**
     * Inserts or updates an appointment window in the database
     *
     * @param context           Context.
     * @param appointmentWindow Appointment window to insert or update
     */
    public static synchronized void upsert(Context context, AppointmentWindow appointmentWindow) {
        // The existence check and the write both run under the class lock, so two upserts through
        // this class cannot both insert the same name.
        if (hasAppointmentWindow(context, appointmentWindow.getName())) {
            update(context, appointmentWindow);
        } else {
            insert(context, appointmentWindow);
        }
    }

    /**
     * Deletes an appointment window
     *
     * @param context Context
     * @param name    Appointment window name
     */
    public static synchronized int delete(Context context, String name) {
        // A count of 0 is logged as a warning but still returned. The call never throws on a
        // missing name.
        int rowsUpdated = context.getContentResolver().delete(AppDBProvider.getAppointmentWindowUri(name), null, null);
        if (rowsUpdated == 0) {
            LogF.w(TAG, "Failed to delete appointment window [" + name + "]");
        }
        return rowsUpdated;
    }


    /**
     * Deletes appointment windows that do not have a match in a given list
     *
     * @param context Context
     * @param   names Appointment window names to preserve
     */
    public static synchronized void deleteOld(Context context, List<String> names) {
        // Names are read once, then each stale window is deleted separately. An empty preserve
        // list deletes every window. contains is a linear scan.
        for (String existingName : getAppointmentWindowsName(context)) {
            if (!names.contains(existingName)) {
                delete(context, existingName);
            }
        }
    }

    /**
     * Deletes all appointment windows
     *
     * @param context Context
     */
    public static synchronized int deleteAll(Context context) {
        int delete;
        Uri location = AppDBProvider.getAppointmentWindowsUri();
        // A null selection removes every row behind the appointment windows URI.
        delete = context.getContentResolver().delete(location, null, null);
        if (delete > 0) {
            LogF.d(TAG, "Deleted all appointment windows (" + delete + ")");
        }

        return delete;
    }
}
