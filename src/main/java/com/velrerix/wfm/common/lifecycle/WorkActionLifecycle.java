/*
 * Reads and writes work action records through the app's content provider. It maps cursor rows to
 * WorkAction objects, and WorkAction objects back to column values. Lookups and existence checks
 * use a per-name URI, while listing and bulk delete use the collection URI. Insert and update
 * share copyToContentValues, so the NAME column that addresses a row is also written on update.
 * Every data-changing method is static synchronized on the class, so upsert's existence check and
 * its following write do not interleave with other synchronized methods here.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Work Action get, insert, update and delete
 * </pre>
 */
public class WorkActionLifecycle {
    private static final String TAG  = "WorkActionLifecycle";

    /**
     * Returns the NAME of every stored work action in whatever order the provider yields, since no
     * sort order is given. A null cursor gives an empty list. deleteOld uses this as the set of
     * stored names.
     */
    public static List<String> getWorkActionsName(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActionsUri();
        Cursor cursor = null;
        List<String> names = new ArrayList<String>();

        try {
            cursor = cr.query(uri, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                names.add(name);
            }
        }
        finally {
            // The finally block closes the cursor even when getColumnIndexOrThrow throws for a
            // missing column.
            if (cursor != null) {
                cursor.close();
            }
        }

        return names;
    }

    /**
     * Builds one WorkAction per row, sorted by NAME ascending. When includeInactive is false, the
     * query keeps only rows whose IS_ACTIVE equals 1.
     */
    public static List<WorkAction> getWorkActions(Context context, boolean includeInactive) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActionsUri();
        Cursor cursor = null;
        List<WorkAction> workActions = new ArrayList<WorkAction>();

        String selection = null;

        if (!includeInactive) {
            selection = "IS_ACTIVE = 1";
        }
        String sortOrder = "NAME ASC";

        try {
            cursor = cr.query(uri, null, selection, null, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor
                    .getString(cursor.getColumnIndexOrThrow("NAME"));
                String description = cursor
                    .getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                String action = cursor
                    .getString(cursor.getColumnIndexOrThrow("ACTION"));
                String itemKey = cursor
                    .getString(cursor.getColumnIndexOrThrow("KEY"));
                String configData = cursor
                    .getString(cursor.getColumnIndexOrThrow("CONFIG_DATA"));
                int isMandatory = cursor
                    .getInt(cursor.getColumnIndexOrThrow("IS_MANDATORY"));
                int updateCount = cursor
                    .getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));
                int isActive = cursor.
                    getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));

                WorkAction wa = new WorkAction();
                wa.setName(name);
                wa.setDescription(description);
                wa.setAction(action);
                wa.setKey(itemKey);
                wa.setConfigData(configData);
                // Integer flags map to booleans by sign: IS_MANDATORY 1 or 2 gives true, and 0 or
                // a negative value gives false. IS_ACTIVE follows the same rule below.
                if (isMandatory > 0) {
                    wa.setIsMandatory(true);
                } else {
                    wa.setIsMandatory(false);
                }
                wa.setUpdateCount(updateCount);

                if (isActive > 0) { 
                    wa.setIsActive(true);
                } else {
                    wa.setIsActive(false);
                }


                workActions.add(wa);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return workActions;
    }

    /**
     * Reads only the first row at the per-name URI and returns null when there is none. The name
     * is set from the argument rather than read from the row, so the object carries exactly the
     * name that was asked for.
     */
    public static WorkAction getWorkAction(Context context, String name) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActionUri(name);
        Cursor cursor = null;
        WorkAction wa = null;

        try {
            cursor = cr.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String description = cursor
                    .getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                String action = cursor
                    .getString(cursor.getColumnIndexOrThrow("ACTION"));
                String itemKey = cursor
                    .getString(cursor.getColumnIndexOrThrow("KEY"));
                String configData = cursor
                    .getString(cursor.getColumnIndexOrThrow("CONFIG_DATA"));
                int isMandatory = cursor
                    .getInt(cursor.getColumnIndexOrThrow("IS_MANDATORY"));
                int updateCount = cursor
                    .getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));
                int isActive = cursor
                    .getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));

                wa = new WorkAction();
                wa.setName(name);
                wa.setDescription(description);
                wa.setAction(action);
                wa.setKey(itemKey);
                wa.setConfigData(configData);
                if (isMandatory > 0) {
                    wa.setIsMandatory(true);
                } else {
                    wa.setIsMandatory(false);
                }

                if (isActive > 0) { 
                    wa.setIsActive(true);
                } else {
                    wa.setIsActive(false);
                }

                wa.setUpdateCount(updateCount);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return wa;
    }

    /**
     * True when the per-name query yields at least one row. The finally block still closes the
     * cursor on the early return.
     */
    public static boolean hasWorkAction(Context context, String name) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActionUri(name);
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
     * Resolves the step through WorkStepLifecycle, then looks up the action the step names. Null
     * comes back both when the step is missing and when its action name matches no stored work
     * action.
     */
    public static WorkAction getWorkActionByWorkStep(Context context, String workStepName) {
        WorkStep workStep = WorkStepLifecycle.getWorkStep(context, workStepName);
        if(workStep == null){
            return null;
        }

        String workActionName = workStep.getActionName();
        return getWorkAction(context, workActionName);
    }

    /**
     * Maps every WorkAction field to its column, NAME included, so the same values serve both
     * insert and update.
     */
    private static ContentValues copyToContentValues(WorkAction wa) {
        ContentValues values = new ContentValues();

        values.put("NAME", wa.getName());
        values.put("DESCRIPTION", wa.getDescription());
        values.put("ACTION", wa.getAction());
        values.put("KEY", wa.getKey());
        values.put("CONFIG_DATA", wa.getConfigData());
        values.put("IS_MANDATORY", wa.getIsMandatory());
        values.put("UPDATE_COUNT", wa.getUpdateCount());
        values.put("IS_ACTIVE", wa.getIsActive());

        return values; 
    }

    /**
     * Inserts through the collection URI. A null result means the provider did not store the row;
     * this is logged and handed back to the caller unchanged.
     */
    public synchronized static Uri insert(Context context, WorkAction wa) {
        Uri uri;
        ContentValues values = copyToContentValues(wa);
        ContentResolver cr = context.getContentResolver();
        uri = cr.insert(AppDBProvider.getWorkActionUri(), values);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert work action");
        }
        return uri;
    }

    /**
     * Inserts one by one. A failed row is logged by insert, and the loop carries on with the rest.
     */
    public synchronized static void insert(Context context, List<WorkAction> workActions) {
        for (WorkAction wa : workActions) {
            insert(context, wa);
        }
    }

    /**
     * Writes all columns to the row addressed by the action's current name and returns the
     * provider's affected-row count. The count is 0 when no row has that name, and nothing is
     * logged in that case.
     */
    public synchronized static int update(Context context, WorkAction wa) {
        int count;
        ContentValues values = copyToContentValues(wa);
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActionUri(wa.getName());
        count = cr.update(uri, values, null, null);
        return count;
    }

    /**
     * Chooses update when a row with this name exists and insert otherwise. For example, a name
     * not yet stored goes to insert, and a second call with the same name then goes to update.
     */
    public synchronized static void upsert(Context context, WorkAction wa) {
        if (hasWorkAction(context, wa.getName())) {
            update(context, wa);
        }
        else {
            insert(context, wa);
        }
    }

    public static synchronized void upsert(Context context, List<WorkAction> workActions) {
        final SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        // When no writable database is available, this logs and returns without writing any item
        // of the list.
        if (db == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }
        // The transaction is marked successful only after the whole loop finishes. An exception
        // from any item leaves it unmarked, and endTransaction in the finally block then rolls the
        // transaction back.
        db.beginTransaction();
        try {
            for (WorkAction wa : workActions) {
                if (hasWorkAction(context, wa.getName())) {
                    update(context, wa);
                }
                else {
                    insert(context, wa);
                }
            }

            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes by per-name URI and returns the count. A count of 0 means no row matched and is only
     * logged at debug level.
     */
    public synchronized static int delete(Context context, String name) {
        int count;
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActionUri(name);
        count = cr.delete(uri, null, null);
        if (count == 0) {
            LogF.d(TAG, "Failed to deleted work action [" + name + "]");
        }
        return count;
    }

    /**
     * Removes every stored action whose name is absent from currentNames. With stored names X, Y
     * and Z and currentNames [Y], X and Z are deleted. An empty list removes them all, and
     * currentNames must not be null while any row is stored, since contains is called on it.
     */
    public synchronized static void deleteOld(Context context,
                                              List<String> currentNames) {
        List<String> oldNames = getWorkActionsName(context);
        for (String s : oldNames) {
            if (!currentNames.contains(s)) {
                delete(context, s);
            }
        }
    }

    /**
     * Deletes every row through the collection URI and returns how many were removed. The log line
     * is written only when that number is above zero.
     */
    public synchronized static int deleteAll(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActionsUri();
        int count = cr.delete(uri, null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted all work actions (" + count + ")");
        }
        return count;
    }
}
