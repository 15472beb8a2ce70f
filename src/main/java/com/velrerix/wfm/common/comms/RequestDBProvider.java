/*
 * Exposes the rest_request table through a ContentProvider whose authority depends on the app
 * type. initialize must run before any provider call: it picks CONTENT_PATH, rebuilds the URI
 * strings and creates the UriMatcher that query, insert, update, delete and getType use. onCreate
 * builds the static open helper, which getWritableDatabase and recreateDB also use outside the
 * provider. "restrequests" addresses the whole table and "restrequest/<id>" one row, and changes
 * notify both that URI and the all-rows URI.
 */
package com.velrerix.wfm.common.comms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

public class RequestDBProvider extends ContentProvider {

    private static final String TAG = "RequestDBProvider";

    // Set to the app's provider authority during initialization
    public static String CONTENT_PATH = "com.velrerix.wfm.common.provider.comms";

    // Content paths for supported apps
    public static final String MA_CONTENT_PATH = "com.velrerix.wfm.tfield.provider.comms";
    /**
     * initialize maps each supported app type to one of these authorities.
     */
    public static final String DA_CONTENT_PATH = "com.velrerix.wfm.tbase.provider.comms";
    public static final String EA_CONTENT_PATH = "com.velrerix.wfm.tservice.provider.comms";
    public static final String DTA_CONTENT_PATH = "com.quatavel.app.provider.comms";
    public static final String DTP_CONTENT_PATH = "com.velrerix.medico.gp.provider.comms";

    // URI matcher ids
    private static final int MATCH_ALL_RR_URI = 1;
    /**
     * Matches both the bare restrequest path and restrequest followed by one segment.
     */
    private static final int MATCH_RR_URI = 2;

    // content resolver paths
    private static String RR_PATH = "restrequest";
    /**
     * Built at class load from the default authority; initialize rebuilds it once the real
     * authority is known.
     */
    private static String RR_URI = "content://" + CONTENT_PATH + "/" + RR_PATH;

    private static String ALL_RR_PATH = "restrequests";
    private static String ALL_RR_URI = "content://" + CONTENT_PATH + "/" + ALL_RR_PATH;

    // Handle on to the database
    private static RequestDBOpenHelper mOpenHelper;

    // URI matcher
    private static UriMatcher mUriMatcher;

    public static Uri getAllRRUri() {
        // Reflects the authority chosen by the most recent initialize call.
        return Uri.parse(ALL_RR_URI);
    }

    public static Uri getRRUri()
    {
        return Uri.parse(RR_URI);
    }

    public static Uri getRRUri(Integer id) {
        return Uri.parse(RR_URI + "/" + id);
    }


    // Creates and caches a writable SQLite database
    public static SQLiteDatabase getWritableDatabase()
    {
        // Returns null until the provider's onCreate has created the helper.
        if ( mOpenHelper == null )
            return null;

        return mOpenHelper.getWritableDatabase();
    }

    private static void initializeMatcher() {

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The bare path matches too. For query, update and delete, its last segment is then
        // "restrequest", which matches no row.
        mUriMatcher.addURI(CONTENT_PATH, RR_PATH, MATCH_RR_URI);
        // "*" accepts any text segment, not only digits. Non-numeric IDs are escaped and simply
        // match nothing.
        mUriMatcher.addURI(CONTENT_PATH, RR_PATH+ "/*", MATCH_RR_URI);
        mUriMatcher.addURI(CONTENT_PATH, ALL_RR_PATH, MATCH_ALL_RR_URI);
    }


    public static void initialize( AppTypeEnum appType ) {

        // A null type leaves the current paths and matcher unchanged.
        if ( appType == null ) {

            LogF.e(TAG, "AppType is null! Cannot initialize AppDBProvider!");
            return;
        }

        switch ( appType ) {

            case MA: CONTENT_PATH = MA_CONTENT_PATH; break;
            case TS: CONTENT_PATH = EA_CONTENT_PATH; break;
            case DA: CONTENT_PATH = DA_CONTENT_PATH; break;
            case DTA: CONTENT_PATH = DTA_CONTENT_PATH; break;
            case DTP: CONTENT_PATH = DTP_CONTENT_PATH; break;
            // Other types keep whatever CONTENT_PATH already holds: the common default, or the
            // value from an earlier call.
            default:
                LogF.w(TAG, "Defaulting to content path [" + CONTENT_PATH + "]");
                break;
        }

        RR_PATH = "restrequest";
        RR_URI  = "content://" + CONTENT_PATH + "/" + RR_PATH;

        ALL_RR_PATH = "restrequests";
        ALL_RR_URI  = "content://" + CONTENT_PATH + "/" + ALL_RR_PATH;

        // Built after the URIs so it registers the chosen authority. Calling initialize again
        // replaces the matcher.
        initializeMatcher();

        LogF.d( TAG, "Content provider initialized to [" + CONTENT_PATH + "]" );
    }


    public RequestDBProvider() {
    }


    @Override
    public boolean onCreate() {

        // The helper is static and shared with the static methods. The database file itself opens
        // on the first getWritableDatabase call.
        mOpenHelper = new RequestDBOpenHelper(getContext(), RequestDBOpenHelper.DATABASE_NAME, null, RequestDBOpenHelper.DATABASE_VERSION);

        return true;
    }


    private void notifyChanges(Uri uri)
    {
        // Notify change to all observers, including all-encompassing observers
        getContext().getContentResolver().notifyChange(uri, null);
        // The second notification reaches observers of the all-rows URI even when only a single
        // row changed.
        getContext().getContentResolver().notifyChange(getAllRRUri(), null);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String s, String[] strings, String s2) {

        SQLiteDatabase db;
        try {
            // A writable handle is used even for reads; if it cannot be opened, the query returns
            // a null cursor.
            db = mOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            LogF.e(TAG, "Failed to get instance of writable database");
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (mUriMatcher.match(uri)) {


            case MATCH_ALL_RR_URI:
                qb.setTables("rest_request");
                break;

            case MATCH_RR_URI:
                qb.appendWhere(RequestDBOpenHelper.KEY_ID + "= ");
                // The segment is quoted, so "7" gives _id= '7'. SQLite converts the text for the
                // integer column, so it matches row 7.
                qb.appendWhereEscapeString(uri.getLastPathSegment());
                qb.setTables("rest_request");
                break;

            default:
                LogF.e(TAG, "query: Unmatched URI: " + uri.toString());
                return null;
        }

        // The caller's selection, selection args and sort order are combined with any _id
        // condition added above by AND.
        Cursor c = qb.query(db, projection, s, strings, null, null, s2);
        // The cursor watches the requested URI; notifyChanges signals that URI and the all-rows
        // URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case MATCH_ALL_RR_URI:
                return "vnd.android.cursor.dir/vnd.com.orange.wfm.dispatch.restrequest";

            case MATCH_RR_URI:
                return "vnd.android.cursor.item/vnd.com.orange.wfm.dispatch.restrequest";
            default:
                // Unlike the other methods, which log and return null or 0, an unmatched URI
                // throws here.
                throw new IllegalArgumentException("getType() Unsupported URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        int count;
        String id;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case MATCH_ALL_RR_URI:
                // The all-rows URI uses the caller's where clause unchanged.
                break;

            case MATCH_RR_URI:
                id = uri.getLastPathSegment();
                where = RequestDBOpenHelper.KEY_ID + "=" + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                break;
            default:
                LogF.e(TAG, "delete: Unmatched URI " + uri.toString());
                return 0;
        }

        // Passing "1" instead of null makes SQLiteDatabase.delete report how many rows it removed.
        if (where == null)
            where = "1";

        count = db.delete("rest_request", where, whereArgs);

        // Observers are notified only when rows were actually removed.
        if (count > 0)
            notifyChanges(uri);        // Notify change to all observers, including all-encompassing observers

        return count;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            // Only the single-row path accepts inserts. Any segment on the URI is ignored, because
            // the new row's URI is built from getRRUri.
            case MATCH_RR_URI:
                break;

            default:
                LogF.e(TAG, "insert: Unmatched URI: " + uri.toString());
                return null;
        }

        Uri rReqUri = getRRUri();

        // insert returns -1 on failure, and this method then returns null without notifying.
        long rowID = db.insert("rest_request", null, values);

        if (rowID > -1) {

            // If record is added successfully
            Uri uri_ = ContentUris.withAppendedId(rReqUri, rowID);

            notifyChanges(uri_);

            return uri_;
        }

        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        int count = 0;
        String id;

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case MATCH_RR_URI:
                break;

            default:
                LogF.e(TAG, "update: Unmatched URI: " + uri.toString());
                return 0;
        }

        // The _id from the URI is ANDed with the caller's where clause. A bare restrequest URI
        // matches nothing and gives a count of 0.
        id = uri.getLastPathSegment();

        count = db.update("rest_request", values,
                RequestDBOpenHelper.KEY_ID + "= "
                        + DatabaseUtils.sqlEscapeString(id) + (!TextUtils.isEmpty(where) ? " AND (" + where
                        + ')' : ""), whereArgs);

        // Unlike delete, observers are notified even when no row was updated.
        notifyChanges(uri);            // Notify change to all observers, including all-encompassing observers

        return count;
    }


    // Explicitly recreate the contents of the database
    public static void recreateDB()
    {
        // Depends on onCreate having set mOpenHelper. The table is rebuilt empty, and no observers
        // are notified.
        mOpenHelper.recreate( mOpenHelper.getWritableDatabase() );
    }
}
