/*
 * Reads and writes zoom meeting rows through the app's content provider, keyed by activity number,
 * converting between provider rows and ZoomMeeting objects. The read paths query a URI scoped to
 * one activity and map the first row with readZoomMeetingFromCursor. The write paths build their
 * values with copyToContentValues, so both directions use the same five column names. upsert
 * chooses between update and insert by first calling hasZoomMeeting. The writing methods are
 * static synchronized, so within one process they run one at a time on the class lock, and upsert
 * holds that lock across both its check and its write.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.ZoomMeeting;
import com.velrerix.wfm.common.logging.LogF;

/**
 * ZoomMeetingLifecycle: Manages zoom meetings in local datastore.
 *
 * Stores values:
 *      MEETING_ID
 *      ACTIVITY_NUM        // The Activity associated with this meeting
 *      MEETING_NUM
 *      MEETING_PASSWORD
 *      STARTED             // Has the meeting started?
*/
public class ZoomMeetingLifecycle {

    /**
     * Log tag used for every message this class sends to LogF.
     */
    private static final String TAG = "ZoomMeetingLifecycle";

    /**
     * Get a zoom meeting for an activity
     */
    public static ZoomMeeting getZoomMeetingForActivity(final Context context,
                                                        final String inActivityNum) {
        ContentResolver resolver = context.getContentResolver();
        ZoomMeeting zoomMeeting;

        // This URI selects rows by activity number, so no selection arguments are passed to the
        // query.
        Uri uri = AppDBProvider.getZoomMeetingUri(inActivityNum);
        Cursor cursor = null;
        zoomMeeting = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read; the break means that if several rows match, the rest
                // are ignored, and an empty or null cursor leaves the result null.
                while (cursor.moveToNext()) {
                    zoomMeeting = readZoomMeetingFromCursor(cursor);
                    break;
                }
            }
        } finally {
            // Closing happens in finally, so the cursor is released even when reading a row
            // throws, for example when a column is missing.
            if (cursor != null) {
                cursor.close();
            }
        }
        return zoomMeeting;
    }

    /**
     * Read a zoom meeting from the cursor
     */
    public static ZoomMeeting readZoomMeetingFromCursor(final Cursor inCursor) {
        // A null cursor yields null after an error log; callers must already have moved the cursor
        // onto a row, because this method reads the current position only.
        if (inCursor == null)
        {
            LogF.e(TAG, "readZoomMeetingFromCursor: Cursor is null!");
            return null;
        }
        ZoomMeeting output;

        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent; the queries
        // in this class pass a null projection, which requests all columns.
        String meetingID        = inCursor.getString(inCursor.getColumnIndexOrThrow("MEETING_ID"));
        String activityNum      = inCursor.getString(inCursor.getColumnIndexOrThrow("ACTIVITY_NUM"));
        String meetingNum       = inCursor.getString(inCursor.getColumnIndexOrThrow("MEETING_NUM"));
        String meetingPassword  = inCursor.getString(inCursor.getColumnIndexOrThrow("MEETING_PASSWORD"));
        // STARTED is read and stored as a string, exactly as the provider returns it.
        String started          = inCursor.getString(inCursor.getColumnIndexOrThrow("STARTED"));

        output = new ZoomMeeting();
        output.setMeetingID(meetingID);
        output.setActivityNum(activityNum);
        output.setMeetingNum(meetingNum);
        output.setMeetingPassword(meetingPassword);
        output.setStarted(started);

        return output;
    }

    /**
     * Copy a given ZoomMeeting instance into ContentValues
     */
    private static ContentValues copyToContentValues(final ZoomMeeting inZoomMeeting) {
        // The keys here must match the names read in readZoomMeetingFromCursor, or a row written
        // by insert or update would not read back.
        ContentValues output = new ContentValues();

        output.put("MEETING_ID", inZoomMeeting.getMeetingID());
        output.put("ACTIVITY_NUM", inZoomMeeting.getActivityNum());
        output.put("MEETING_NUM", inZoomMeeting.getMeetingNum());
        output.put("MEETING_PASSWORD", inZoomMeeting.getMeetingPassword());
        output.put("STARTED", inZoomMeeting.getStarted());

        return output;
    }

    /**
     * Insert a Zoom Meeting
     */
    public static synchronized Uri insert(final Context inContext,
                                          final ZoomMeeting inMeeting) {

        // A null meeting returns null without touching the provider, which is the same result a
        // failed insert gives.
        if (inMeeting == null) {
            return null;
        }

        ContentValues values = copyToContentValues(inMeeting);
        // Inserts go to the collection URI, not an activity URI; the activity number travels
        // inside the values.
        Uri output = inContext.getContentResolver().insert(AppDBProvider.getZoomMeetingUri(), values);

        if (output == null) {
            LogF.e(TAG, "Failed to insert zoom meeting");
        }
        return output;
    }

    /**
     * Does this zoom meeting exist for this activity?
     */
    public static boolean hasZoomMeeting(final Context inContext,
                                          final String forActivityNum) {
        ContentResolver resolver = inContext.getContentResolver();
        Cursor cursor = null;

        boolean output;

        try {
            Uri uri = AppDBProvider.getZoomMeetingUri(forActivityNum);
            cursor = resolver.query(uri, null, null, null, null);
            // moveToFirst returns false on an empty cursor, so any row at all for the activity
            // counts as present.
            if (cursor == null || !cursor.moveToFirst()) {
                output = false;
            } else {
                output = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return output;
    }

    /**
     * Update a zoom meeting
     */
    public static synchronized int update(final Context inContext,
                                          final ZoomMeeting inZoomMeeting) {
        ContentValues values = copyToContentValues(inZoomMeeting);
        // The row to change is chosen only by the meeting's own activity number in the URI; the
        // return value is the row count the provider reports.
        String zoomMeetingActivityNum = inZoomMeeting.getActivityNum();

        int output = inContext.getContentResolver().update(
                AppDBProvider.getZoomMeetingUri(zoomMeetingActivityNum), values, null, null);
        return output;
    }

    /**
     * Update or insert a zoom meeting
     */
    public static synchronized void upsert(final Context inContext,
                                          final ZoomMeeting inZoomMeeting) {

        // With an existing row for activity "A1", this updates that row; otherwise it inserts a
        // new one. The counts and URI that update and insert return are discarded here.
        if (hasZoomMeeting(inContext, inZoomMeeting.getActivityNum()))
        {
            update(inContext, inZoomMeeting);
        } else {
            insert(inContext, inZoomMeeting);
        }
    }


    /**
     * Delete a zoom meeting
     */
    public static synchronized int delete(final Context inContext,
                                          final String inActivityNum) {

        // A count of 0 means no row matched the activity; only a positive count is logged.
        int output = inContext.getContentResolver().delete(
                AppDBProvider.getZoomMeetingUri(inActivityNum), null, null);

        if (output > 0) {
            LogF.d(TAG, "Deleted zoom meeting for activity [" + inActivityNum + "]");
        }

        return output;
    }

    /**
     * Delete all local zoom meetings
     */
    public static synchronized int deleteAll(final Context inContext) {

        // This uses the plural collection URI, unlike the per-activity URI used by delete, and
        // returns how many rows the provider removed.
        int output = inContext.getContentResolver().delete(AppDBProvider.getZoomMeetingsUri(), null, null);

        if (output > 0) {
            LogF.d(TAG, "Deleted all zoom meetings ("+ output + ")");
        }

        return output;
    }
}
