/*
 * Reads and writes reminder rows through the app's content provider, addressing either the whole
 * reminders table or a single reminder number via AppDBProvider URIs. Every lookup opens a cursor,
 * maps the first row or each row, and closes the cursor in a finally block. readReminderFromCursor
 * is the shared row mapper, and copyToContentValues is its write-side mirror using the same column
 * names. The write methods are static synchronized, so they serialize with each other on the class
 * lock; reads are not synchronized. deleteOld combines getAllReminderNumbers and delete to prune
 * rows absent from an uploaded list.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Reminder;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class ReminderLifecycle
{
    private static final String TAG = "ReminderLifecycle";

    /**
     * Returns REMINDER_NUM for every row in cursor order, duplicates included. An empty list means
     * either that there are no rows or that the cursor was null; only the null-cursor case is
     * logged as an error.
     */
    public static List<String> getAllReminderNumbers(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getRemindersUri();
        Cursor cursor = null;
        List<String> numbers = new ArrayList<>();
        try
        {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor == null)
            {
                LogF.e(TAG, "Cursor is null! Cannot get reminder numbers.");
            }
            else
            {
                while (cursor.moveToNext())
                {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the provider's
                    // projection lacks this column, and the exception escapes after the finally
                    // block runs.
                    String reminderNum = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_NUM"));
                    numbers.add(reminderNum);
                }
            }
        }
        finally
        {
            // Closing here releases the cursor even when the column lookup above throws.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return numbers;
    }

    /**
     * Maps the row the cursor currently points at, so the caller must already have positioned it
     * with moveToFirst or moveToNext. The cursor is neither moved nor closed here, because the
     * caller owns it. A null cursor yields null rather than an exception.
     */
    public static Reminder readReminderFromCursor(Cursor cursor)
    {
        if (cursor == null)
        {
            LogF.e(TAG, "readReminderFromCursor: Cursor is null!");
            return null;
        }

        // Every field except UPDATE_COUNT is read as a string, including the hour, minute and date
        // parts, so no numeric parsing or range check happens here.
        String reminderNum = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_NUM"));
        String templateNum = cursor.getString(cursor.getColumnIndexOrThrow("TEMPLATE_NUM"));
        String customerNum = cursor.getString(cursor.getColumnIndexOrThrow("CUSTOMER_NUM"));
        String hour = cursor.getString(cursor.getColumnIndexOrThrow("HOUR"));
        String minute = cursor.getString(cursor.getColumnIndexOrThrow("MINUTE"));
        String dayOfMonth = cursor.getString(cursor.getColumnIndexOrThrow("DAY_OF_MONTH"));
        String month = cursor.getString(cursor.getColumnIndexOrThrow("MONTH"));
        String year = cursor.getString(cursor.getColumnIndexOrThrow("YEAR"));
        String message = cursor.getString(cursor.getColumnIndexOrThrow("MESSAGE"));
        int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

        Reminder reminder = new Reminder();
        reminder.setReminderNum(reminderNum);
        reminder.setTemplateNum(templateNum);
        reminder.setCustomerNum(customerNum);
        reminder.setHour(hour);
        reminder.setMinute(minute);
        reminder.setDayOfMonth(dayOfMonth);
        reminder.setMonth(month);
        reminder.setYear(year);
        reminder.setMessage(message);
        reminder.setUpdateCount(updateCount);

        return reminder;
    }

    /**
     * Returns true when the per-number URI yields at least one row; a null cursor counts as not
     * found.
     */
    public static boolean hasReminder(Context context, String reminderNum)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getReminderUri(reminderNum);
        Cursor cursor = null;
        boolean found = false;
        try
        {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                found = true;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Works like hasReminder but adds an UPDATE_COUNT filter. For example, a row stored with count
     * 3 matches only updateCount 3, so both a stale count and a newer count return false.
     */
    public static boolean hasReminderByUpdateCount(Context context, String reminderNum, int updateCount)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getReminderUri(reminderNum);
        String selection = "UPDATE_COUNT = ?";
        String[] selectionArgs = new String[]{String.valueOf(updateCount)};
        Cursor cursor = null;
        boolean found = false;
        try
        {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                found = true;
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Returns the first row for the number, or null with a debug log when there is no row or the
     * cursor is null.
     */
    public static Reminder getReminder(Context context, String reminderNum)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getReminderUri(reminderNum);
        Cursor cursor = null;
        Reminder reminder = null;
        try
        {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                reminder = readReminderFromCursor(cursor);
            }
            else
            {
                LogF.d(TAG, "No reminder [" + reminderNum + "]");
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return reminder;
    }

    /**
     * Same as getReminder, but the row must also carry exactly this update count; otherwise the
     * method returns null.
     */
    public static Reminder getReminderByUpdateCount(Context context, String reminderNum, int updateCount)
    {
        LogF.d(TAG, "getReminderByUpdateCount: ReminderNum [" + reminderNum + "], UpdateCount [" + updateCount + "]");
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getReminderUri(reminderNum);
        String selection = "UPDATE_COUNT = ?";
        String[] selectionArgs = new String[]{String.valueOf(updateCount)};
        Cursor cursor = null;
        Reminder reminder = null;
        try
        {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst())
            {
                reminder = readReminderFromCursor(cursor);
            }
            else
            {
                LogF.d(TAG, "getReminderByUpdateCount: No Reminder found");
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return reminder;
    }

    /**
     * Builds a new reminder key from the "REM-" prefix; the rest of the key's form comes from
     * DateHelper.makeEntityKey.
     */
    public static String makeReminderNum()
    {
        return DateHelper.makeEntityKey("REM-");
    }

    /**
     * Writes the same ten columns that readReminderFromCursor reads, so a Reminder written and
     * read back keeps these fields. REMINDER_NUM is included, which means update also rewrites the
     * key column.
     */
    private static ContentValues copyToContentValues(Reminder reminder)
    {
        ContentValues cv = new ContentValues();
        cv.put("REMINDER_NUM", reminder.getReminderNum());
        cv.put("CUSTOMER_NUM", reminder.getCustomerNum());
        cv.put("TEMPLATE_NUM", reminder.getTemplateNum());
        cv.put("HOUR", reminder.getHour());
        cv.put("MINUTE", reminder.getMinute());
        cv.put("DAY_OF_MONTH", reminder.getDayOfMonth());
        cv.put("MONTH", reminder.getMonth());
        cv.put("YEAR", reminder.getYear());
        cv.put("MESSAGE", reminder.getMessage());
        cv.put("UPDATE_COUNT", reminder.getUpdateCount());
        return cv;
    }

    /**
     * Inserts through the table URI and returns the new row's URI, or null after logging an error.
     */
    public static synchronized Uri insert(Context context, Reminder reminder)
    {
        ContentValues values = copyToContentValues(reminder);
        ContentResolver contentResolver = context.getContentResolver();
        Uri newRow = contentResolver.insert(AppDBProvider.getReminderUri(), values);
        if (newRow == null)
        {
            LogF.e(TAG, "Failed to insert reminder");
        }
        return newRow;
    }

    /**
     * Rewrites all columns of the row addressed by the reminder's own number. Returns the affected
     * count, which is 0 (and logged as an error) when no row has that number.
     */
    public static synchronized int update(Context context, Reminder reminder)
    {
        ContentValues values = copyToContentValues(reminder);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getReminderUri(reminder.getReminderNum());
        int count = contentResolver.update(uri, values, null, null);
        if (count == 0)
        {
            LogF.e(TAG, "Failed to update reminder " + reminder.getReminderNum());
        }
        return count;
    }

    /**
     * A missing row only produces a warning; the caller gets no return value or exception to
     * detect it.
     */
    public static synchronized void delete(Context context, String reminderNum)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getReminderUri(reminderNum);

        int rowsDeleted = contentResolver.delete(uri, null, null);
        if (rowsDeleted == 0)
        {
            LogF.w(TAG, "Failed to delete reminder [" + reminderNum + "]");
        }
    }

    /**
     * Keeps only the stored reminders whose numbers appear in the uploaded list. For example,
     * stored {A, B, C} with uploaded [A, C] deletes B. contains is a linear scan, so the cost
     * grows with stored times uploaded. A null list throws only if at least one row is stored. The
     * nested delete call re-enters the same class lock.
     */
    public static synchronized void deleteOld(Context context, List<String> uploadedReminderNums)
    {
        List<String> reminderNums = getAllReminderNumbers(context);
        for (String reminderNum : reminderNums)
        {
            if (!uploadedReminderNums.contains(reminderNum))
            {
                delete(context, reminderNum);
            }
        }
    }

    /**
     * Deletes every reminder row through the table URI; finding no rows is logged only at debug
     * level.
     */
    public static synchronized void deleteAll(Context context)
    {
        LogF.d(TAG, "deleteAll");
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getRemindersUri();
        int rowsDelete = contentResolver.delete(uri, null, null);
        if (rowsDelete == 0)
            LogF.d(TAG, "Failed to delete all reminders");
    }
}
