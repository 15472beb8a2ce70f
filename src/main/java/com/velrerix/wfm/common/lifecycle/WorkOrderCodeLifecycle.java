/*
 * Keeps work order codes and their activity-code links in step through the app's content provider.
 * Each code's own columns live in one table, and its list of activity code names is stored as
 * join-table rows keyed by order_code_name and activity_code_name. Reads attach the activity names
 * with a second query per code. Insert adds join rows after the main row, update deletes and
 * re-adds them, and delete and deleteAll remove them along with the main rows. Data-changing
 * methods are static synchronized on the class, so an upsert's check and write do not interleave
 * with other synchronized methods here.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderCodeLifecycle {
    private static final String TAG  = "WorkOrderCodeLifecycle";

    /**
     * Returns the stored code NAMEs sorted descending. deleteOld compares currentNames against
     * this list.
     */
    public static List<String> getWorkOrderCodesName(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderCodesUri();
        Cursor cursor = null;
        List<String> names = new ArrayList<String>();

        try {
            cursor = cr.query(uri, null, null, null, "NAME DESC");
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                names.add(name);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return names;
    }

    /**
     * Maps each row, in NAME descending order, to a WorkOrderCode and fills its activity codes
     * with a further query per row. N codes therefore cost N+1 provider queries, all made while
     * the outer cursor stays open.
     */
    public static List<WorkOrderCode> getWorkOrderCodes(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderCodesUri();
        Cursor cursor = null;
        List<WorkOrderCode> workOrderCodes = new ArrayList<WorkOrderCode>();

        try {
            cursor = cr.query(uri, null, null, null, "NAME DESC");
            while (cursor != null && cursor.moveToNext()) {
                String orderCodeNum = cursor.getString(cursor.getColumnIndexOrThrow("ORDER_CODE_NUM"));
                String businessName = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NAME"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
                int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
                int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

                WorkOrderCode workOrderCode = new WorkOrderCode();
                workOrderCode.setOrderCodeNum(orderCodeNum);
                workOrderCode.setBusinessName(businessName);
                workOrderCode.setName(name);
                workOrderCode.setDescription(description);
                workOrderCode.setImagePath(imagePath);

                if (isActive > 0) {
                    workOrderCode.setIsActive(true);
                } else {
                    workOrderCode.setIsActive(false);
                }

                workOrderCode.setUpdateCount(updateCount);
                workOrderCode.setActivityCodes(getWorkOrderActivityCodesNames(context, name));

                workOrderCodes.add(workOrderCode);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return workOrderCodes;
    }

    /**
     * Lists the activity code names linked to one order code through the per-name join URI, sorted
     * ascending. The join table uses lower-case column names, unlike the main table. An order code
     * with no links gives an empty list.
     */
    public static List<String> getWorkOrderActivityCodesNames(Context context, String orderCodeName) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderActivityCodeUri(orderCodeName);
        Cursor cursor = null;
        List<String> names = new ArrayList<String>();

        try {
            cursor = cr.query(uri, null, null, null, "activity_code_name ASC");
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("activity_code_name"));
                names.add(name);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return names;
    }

    /**
     * Reads the first row for this name, or returns null when there is none. The name comes from
     * the argument, and activity codes are loaded by a second query before the cursor is closed.
     */
    public static WorkOrderCode getWorkOrderCode(Context context, String name) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderCodeUri(name);
        Cursor cursor = null;
        WorkOrderCode workOrderCode = null;

        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String orderCodeNum = cursor.getString(cursor.getColumnIndexOrThrow("ORDER_CODE_NUM"));
                String businessName = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NAME"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
                int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
                int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

                workOrderCode = new WorkOrderCode();
                workOrderCode.setOrderCodeNum(orderCodeNum);
                workOrderCode.setBusinessName(businessName);
                workOrderCode.setName(name);
                workOrderCode.setDescription(description);
                workOrderCode.setImagePath(imagePath);
                if (isActive > 0) {
                    workOrderCode.setIsActive(true);
                } else {
                    workOrderCode.setIsActive(false);
                }
                workOrderCode.setUpdateCount(updateCount);
                workOrderCode.setActivityCodes(getWorkOrderActivityCodesNames(context, name));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return workOrderCode;
    }

    /**
     * True when the per-name query yields a row. The finally block closes the cursor on the early
     * return as well.
     */
    public static boolean hasWorkOrderCode(Context context, String name) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderCodeUri(name);
        Cursor cursor = null;

        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Copies only the main-table columns. The activity code list is not part of these values and
     * is written to the join table separately.
     */
    private static ContentValues copyToContentValues(WorkOrderCode workOrderCode) {
        ContentValues values = new ContentValues();

        values.put("ORDER_CODE_NUM", workOrderCode.getOrderCodeNum());
        values.put("BUSINESS_NAME", workOrderCode.getBusinessName());
        values.put("NAME", workOrderCode.getName());
        values.put("DESCRIPTION", workOrderCode.getDescription());
        values.put("IMAGE_PATH", workOrderCode.getImagePath());
        values.put("IS_ACTIVE", workOrderCode.getIsActive());
        values.put("UPDATE_COUNT", workOrderCode.getUpdateCount());

        return values;
    }

    /**
     * The parameter order is activity name first, order name second, and insertToJoinTable passes
     * them in that order. A swapped call would store each name in the other's column.
     */
    private static ContentValues copyToJoinTableContentValues(String activityCodeName, String orderCodeName) {
        ContentValues values = new ContentValues();

        values.put("order_code_name", orderCodeName);
        values.put("activity_code_name", activityCodeName);

        return values;
    }

    /**
     * Inserts one join row per activity name. A null list is skipped, a failed insert is logged
     * and the loop continues, and a name listed twice is sent to the provider twice.
     */
    private static void insertToJoinTable(Context context, String orderCodeName, List<String> activityCodeNames) {
        if (activityCodeNames == null)
            return;

        Uri uri;
        ContentResolver cr = context.getContentResolver();

        for (String name : activityCodeNames) {
            ContentValues values = copyToJoinTableContentValues(name, orderCodeName);
            uri = cr.insert(AppDBProvider.getWorkOrderActivityCodeUri(), values);
            if (uri == null) {
                LogF.e(TAG, "Failed to insert work order activity code");
            }
        }
    }

    /**
     * Inserts the main row, then its join rows. The join rows are written whether or not the main
     * insert returned a URI, and the URI returned is the main row's.
     */
    public synchronized static Uri insert(Context context, WorkOrderCode workOrderCode) {
        Uri uri;
        ContentValues values = copyToContentValues(workOrderCode);
        ContentResolver cr = context.getContentResolver();
        uri = cr.insert(AppDBProvider.getWorkOrderCodeUri(), values);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert work order code");
        }

        insertToJoinTable(context, workOrderCode.getName(), workOrderCode.getActivityCodes());

        return uri;
    }

    /**
     * Each code goes through the single insert, so its join rows are added with it. Failures are
     * logged per item, and the loop continues.
     */
    public synchronized static void insert(Context context, List<WorkOrderCode> workOrdercodes) {
        for (WorkOrderCode workOrdercode : workOrdercodes) {
            insert(context, workOrdercode);
        }
    }

    /**
     * Updates the main row, then replaces its links by deleting every join row for the name and
     * inserting the current list. For example, stored links A and C with a new list of A and B
     * leave A and B, while a null list leaves no links. The returned count covers the main row
     * only.
     */
    public synchronized static int update(Context context, WorkOrderCode workOrderCode) {
        int count;
        ContentValues values = copyToContentValues(workOrderCode);
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderCodeUri(workOrderCode.getName());
        count = cr.update(uri, values, null, null);

        deleteFromJoinTable(context, workOrderCode.getName());
        insertToJoinTable(context, workOrderCode.getName(), workOrderCode.getActivityCodes());

        return count;
    }

    /**
     * Picks update when the name is already stored and insert otherwise, so the join rows are
     * either replaced or added fresh.
     */
    public synchronized static void upsert(Context context, WorkOrderCode workOrderCode) {
        if (hasWorkOrderCode(context, workOrderCode.getName())) {
            update(context, workOrderCode);
        }
        else {
            insert(context, workOrderCode);
        }
    }

    public static synchronized void upsert(Context context, List<WorkOrderCode> workOrderCodes) {
        final SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        // Without a writable database, this logs and returns before touching any item.
        if (db == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }
        // The transaction is marked successful only after every item is handled. An exception
        // leaves it unmarked, and endTransaction in finally then rolls it back.
        db.beginTransaction();

        try {
            for (WorkOrderCode workOrderCode : workOrderCodes) {
                if (hasWorkOrderCode(context, workOrderCode.getName())) {
                    update(context, workOrderCode);
                }
                else {
                    insert(context, workOrderCode);
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the main row and its join rows. The returned count covers only the main row.
     */
    public synchronized static int delete(Context context, String name) {
        int count;
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderCodeUri(name);
        count = cr.delete(uri, null, null);
        // Join rows for the name are removed even when the main delete matched nothing, so links
        // left under that name are still cleared.
        deleteFromJoinTable(context, name);
        if (count == 0) {
            LogF.d(TAG, "Failed to deleted work order code [" + name + "]");
        }
        return count;
    }

    /**
     * Removes every join row for one order code and returns how many were removed. A count of zero
     * is not logged. update calls this before re-adding links.
     */
    public synchronized static int deleteFromJoinTable(Context context, String orderCodeName) {
        int count;
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkOrderActivityCodeUri(orderCodeName);
        count = cr.delete(uri, null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted activity codes for order code [" + orderCodeName + "]");
        }
        return count;
    }

    /**
     * Deletes codes whose names are not in currentNames, and an empty list removes all of them. It
     * goes through delete, which also clears their join rows.
     */
    public synchronized static void deleteOld(Context context,
                                              List<String> currentNames) {
        List<String> oldNames = getWorkOrderCodesName(context);
        for (String s : oldNames) {
            // currentNames must be non-null whenever at least one code is stored, since contains
            // is called on it. For example, stored X and Y with currentNames [Y] deletes only X.
            if (!currentNames.contains(s)) {
                delete(context, s);
            }
        }
    }

    /**
     * Empties both tables through their collection URIs and returns only the order-code row count.
     */
    public synchronized static int deleteAll(Context context) {
        int count;
        ContentResolver cr = context.getContentResolver();

        // Delete join table first
        Uri uri = AppDBProvider.getWorkOrderActivityCodesUri();
        // This join-row count is only logged. The variable is reused below, so the value returned
        // is the number of order-code rows removed.
        count = cr.delete(uri, null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted work order activity codes (" + count + ")");
        }

        uri = AppDBProvider.getWorkOrderCodesUri();
        count = cr.delete(uri, null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted all work order codes (" + count + ")");
        }
        return count;
    }

}
