/*
 * Creates the comms.db SQLite schema: a rest_request table that queues REST calls, with columns
 * for operation, key, payload, file, priority, HTTP code, retry count and failure reason, plus
 * indexes on op, priority, key and last_update. On upgrade and downgrade it drops and rebuilds the
 * schema instead of migrating, so any version change discards queued requests. recreate gives the
 * same rebuild on demand for an already open database.
 */
package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrerix.wfm.common.logging.LogF;

public class RequestDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "RequestDBOpenHelper";

    public static final String DATABASE_NAME = "comms.db";
    /**
     * Changing this value triggers onUpgrade or onDowngrade, and both delete every stored request.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * Row ID column; RequestDBProvider matches single-row URIs against it.
     */
    public static final String KEY_ID = "_id";

    // rest_request table
    private static final String RT_TABLE_CREATE = "create table rest_request (_id integer primary key autoincrement, "
            + "op text not null, "
            + "key text,"
            + "aux text,"
            + "data text,"
            + "filepath text,"
            + "filename text,"
            + "priority int default 0,"
            + "query_args text,"
            + "http_code int default 0,"
            + "http_retry_count int default 0,"
            + "last_update text,"
            + "failure_reason text);";

    /**
     * "if not exists" lets onCreate run again after onDelete without failing on indexes that were
     * not explicitly dropped.
     */
    private static final String RT_OP_IDX = "create index if not exists rt_op_idx on rest_request ( op )";
    private static final String RT_PRIORITY_IDX = "create index if not exists rt_priority_idx on rest_request ( priority )";
    private static final String RT_KEY_IDX = "create index if not exists rt_key_idx on rest_request ( key )";
    private static final String RT_LAST_UPDATE_IDX = "create index if not exists rt_last_update_idx on rest_request ( last_update )";


    public RequestDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        LogF.d(TAG, "onCreate");

        // The table must exist before the index statements that refer to it.
        sqLiteDatabase.execSQL(RT_TABLE_CREATE);
        sqLiteDatabase.execSQL(RT_OP_IDX);
        sqLiteDatabase.execSQL(RT_PRIORITY_IDX);
        sqLiteDatabase.execSQL(RT_KEY_IDX);
        sqLiteDatabase.execSQL(RT_LAST_UPDATE_IDX);
    }

    // Upgrading the database
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          int currentVersion,
                          int newVersion) {
        // Typical policy for Android SQLite: delete the contents of the database and recreate
        LogF.w(TAG, "Upgrading from version "
                + currentVersion  + " to " + newVersion
                + ", which will destroy all old data");

        // Dropping the table also drops its indexes in SQLite. The following IF EXISTS drops are
        // then no-ops, and index names match case-insensitively.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS rest_request");
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS RT_OP_IDX");
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS RT_PRIORITY_IDX");
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS RT_KEY_IDX");
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS RT_LAST_UPDATE_IDX");

        // Rebuilds an empty table with the current schema.
        onCreate(sqLiteDatabase);
    }


    // Delete the contents of the database
    public void onDelete(SQLiteDatabase sqLiteDatabase)
    {
        LogF.w(TAG, "Recreating contents of database. All data will be lost.");

        // Dropping the table removes all four indexes along with it, including the two not named
        // below.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS rest_request");
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS RT_OP_IDX");
        sqLiteDatabase.execSQL("DROP INDEX IF EXISTS RT_PRIORITY_IDX");
    }


    // Automatically recreates the database on a downgrade
    @Override
    public void onDowngrade(SQLiteDatabase db, int old, int current)
    {
        LogF.i(TAG, "Downgrading from version " + old + " to " + DATABASE_VERSION);

        // Without this override, SQLiteOpenHelper's default downgrade throws, so an older build
        // could not open a newer database.
        onDelete(db);
        onCreate(db);

        LogF.i(TAG, "Database recreated to version " + DATABASE_VERSION);
    }


    // Explicitly recreate the contents of the database
    public void recreate(SQLiteDatabase db)
    {
        // The caller passes an open, writable database; RequestDBProvider.recreateDB passes the
        // helper's own.
        onDelete(db);
        onCreate(db);

        LogF.i(TAG, "Database recreated to version " + DATABASE_VERSION);
    }

}
