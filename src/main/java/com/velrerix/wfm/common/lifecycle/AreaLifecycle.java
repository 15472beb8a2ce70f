package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Area;
import com.velrerix.wfm.common.entity.AreaRestrictionTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

/**
 * Static functions to manage CRUD operations to the database.
 */
@SuppressWarnings("unused")
public class AreaLifecycle {

    /**
     * Every writer below is static synchronized and shares the AreaLifecycle.class lock. The
     * readers take no lock.
     */
    private static final String TAG = "AreaLifecycle";


    /**
     * Returns all area names
     *
     * @param context Context.
     * @return area names
     */
    public static List<String> getAreasName(Context context) {
        // There is no catch here. A missing NAME column throws to the caller after the finally
        // closes the cursor. A null cursor gives an empty list.
        Uri uri = AppDBProvider.getAreasUri();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        List<String> areas = new ArrayList<>();

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                areas.add(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
            }
            return areas;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Returns all areas
     *
     * @param context Context.
     * @return Areas
     */
    public static List<Area> getAreas(Context context) {
        Uri uri = AppDBProvider.getAreasUri();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        List<Area> areas = new ArrayList<>();

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            // Column indexes are looked up again for every row. The result keeps the provider's
            // row order.
            while (cursor != null && cursor.moveToNext()) {

                // Get all columns
                int businessNameColumnIndex = cursor.getColumnIndexOrThrow("BUSINESS_NAME");
                int nameColumnIndex = cursor.getColumnIndexOrThrow("NAME");
                int descriptionColumnIndex = cursor.getColumnIndexOrThrow("DESCRIPTION");
                int updateCountColumnIndex = cursor.getColumnIndexOrThrow("UPDATE_COUNT");
                int restrictionTypeColumnIndex = cursor.getColumnIndexOrThrow("RESTRICTION_TYPE");

                // Get all values
                String businessName = cursor.getString(businessNameColumnIndex);
                String name = cursor.getString(nameColumnIndex);
                String description = cursor.getString(descriptionColumnIndex);
                int updateCount = cursor.getInt(updateCountColumnIndex);
                int restrictionTypeInt = cursor.getInt(restrictionTypeColumnIndex);

                // Add values to area object
                Area area = new Area();
                area.setBusinessName(businessName);
                area.setName(name);
                area.setDescription(description);
                // Maps the stored number back to the enum: 0 is NONE, 1 is EVEN_ODD, 2 is
                // CITY_CENTER, and anything else is NONE. copyToContentValues writes ordinal(), so
                // the round trip holds only while the enum's ordinals match these cases.
                switch (restrictionTypeInt) {
                    case 0:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.NONE);
                        break;
                    case 1:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.EVEN_ODD);
                        break;
                    case 2:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.CITY_CENTER);
                        break;
                    default:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.NONE);
                }
                area.setUpdateCount(updateCount);

                areas.add(area);
            }
            return areas;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns an area
     *
     * @param context  Context.
     * @param areaName Area name
     * @return area for the name
     */
    public static Area getArea(Context context, String areaName) {
        // Returns null when no row matches. Exceptions, such as a missing column, propagate, and
        // the cursor is still closed.
        Uri uri = AppDBProvider.getAreaUri(areaName);

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        Area area = null;

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                // Get all columns
                int businessNameColumnIndex = cursor.getColumnIndexOrThrow("BUSINESS_NAME");
                int descriptionColumnIndex = cursor.getColumnIndexOrThrow("DESCRIPTION");
                int updateCountColumnIndex = cursor.getColumnIndexOrThrow("UPDATE_COUNT");
                int restrictionTypeColumnIndex = cursor.getColumnIndexOrThrow("RESTRICTION_TYPE");

                // Get all values
                String businessName = cursor.getString(businessNameColumnIndex);
                String description = cursor.getString(descriptionColumnIndex);
                int updateCount = cursor.getInt(updateCountColumnIndex);
                int restrictionTypeInt = cursor.getInt(restrictionTypeColumnIndex);

                // Add values to area object
                area = new Area();
                area.setBusinessName(businessName);
                // The name comes from the argument, so NAME is not read from the row.
                area.setName(areaName);
                area.setDescription(description);
                // This mapping repeats the one in getAreas, so both must change together.
                switch (restrictionTypeInt) {
                    case 0:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.NONE);
                        break;
                    case 1:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.EVEN_ODD);
                        break;
                    case 2:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.CITY_CENTER);
                        break;
                    default:
                        area.setRestrictionTypeEnum(AreaRestrictionTypeEnum.NONE);
                }
                area.setUpdateCount(updateCount);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return area;
    }

    /**
     * Returns whether the area exists.
     *
     * @param context  Context.
     * @param areaName Area name
     * @return whether the area exists.
     */
    public static boolean hasArea(Context context, String areaName) {
        Uri uri = AppDBProvider.getAreaUri(areaName);

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            //noinspection ConstantConditions
            cursor = resolver.query(uri, null, null, null, null);
            // The area exists only if the query returns at least one row. A null cursor counts as
            // absent.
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
     * Returns ContentValues to insert/update an area
     *
     * @param area Area to control
     * @return ContentValues to insert/update area
     */
    private static ContentValues copyToContentValues(Area area) {
        ContentValues values = new ContentValues();

        values.put("BUSINESS_NAME", area.getBusinessName());
        values.put("NAME", area.getName());
        values.put("DESCRIPTION", area.getDescription());
        // A null restriction type leaves RESTRICTION_TYPE out of the values, so the provider
        // receives no value for that column.
        if (area.getRestrictionTypeEnum() != null) {
            values.put("RESTRICTION_TYPE", area.getRestrictionTypeEnum().ordinal());
        }
        values.put("UPDATE_COUNT", area.getUpdateCount());

        return values;
    }


    /**
     * Inserts an area in the database
     *
     * @param context Context.
     * @param area    Area to insert
     * @return Area URL, null if failed to insert
     */
    public static synchronized Uri insert(Context context, Area area) {
        ContentValues values = copyToContentValues(area);

        ContentResolver resolver = context.getContentResolver();
        // A null result means the provider did not create a row. It is logged and returned as
        // null, not thrown.
        Uri uri = resolver.insert(AppDBProvider.getAreaUri(), values);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert area");
            return null;
        }
        return uri;
    }


    /**
     * Inserts areas in the database one by one
     *
     * @param context Context.
     * @param areas   Areas to insert
     */
    public static synchronized void insert(Context context, List<Area> areas) {
        // Each area is inserted separately, with no transaction, unlike upsert for a list. A
        // failed insert is only logged and the loop continues.
        for (Area area : areas) {
            insert(context, area);
        }
    }


    /**
     * Updates an area in the database
     *
     * @param context Context.
     * @param area    Area to update
     */
    public static synchronized int update(Context context, Area area) {
        ContentValues values = copyToContentValues(area);

        // The row is found by the area's current name. Changing the name therefore targets a
        // different row instead of renaming the old one.
        return context.getContentResolver().update(AppDBProvider.getAreaUri(area.getName()), values, null, null);
    }


    /**
     * Inserts or updates an area in the database
     *
     * @param context Context.
     * @param area    Area to insert or update
     */
    public static synchronized void upsert(Context context, Area area) {
        // The existence check and the write both run under the class lock, so two upserts through
        // this class cannot both insert the same name.
        if (hasArea(context, area.getName())) {
            update(context, area);
        } else {
            insert(context, area);
        }
    }


    /**
     * Inserts or updates areas in the database within one transaction
     *
     * @param context Context.
     * @param areas   Areas to insert or update
     */
    public static synchronized void upsert(Context context, List<Area> areas) {
        // If the provider has no database yet, the whole list is skipped and only an error is
        // logged.
        SQLiteDatabase database = AppDBProvider.getWritableDatabase();
        if (database == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }

        // SQLiteDatabase transactions belong to the calling thread. The resolver writes below join
        // this one only when the provider runs them on this thread and this database.
        database.beginTransaction();
        try {
            for (Area area : areas) {
                if (hasArea(context, area.getName())) {
                    update(context, area);
                } else {
                    insert(context, area);
                }
            }
            // This is reached only after every area has been handled. If any upsert throws,
            // endTransaction rolls back instead of committing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Deletes an area
     *
     * @param context  Context
     * @param areaName Area to delete
     */
    public static synchronized int delete(Context context, String areaName) {
        // A count of 0 is logged as a warning but still returned. The call never throws on a
        // missing name.
        int rowsUpdated = context.getContentResolver().delete(AppDBProvider.getAreaUri(areaName), null, null);
        if (rowsUpdated == 0) {
            LogF.w(TAG, "Failed to deleted area [" + areaName + "]");
        }
        return rowsUpdated;
    }


    /**
     * Deletes old areas that do not have a match in a given list
     *
     * @param context   Context
     * @param areaNames Area names to preserve
     */
    public static synchronized void deleteOld(Context context, List<String> areaNames) {
        // Names are read once, then each stale area is deleted separately. An empty preserve list
        // deletes every area. contains is a linear scan.
        for (String existingName : getAreasName(context)) {
            if (!areaNames.contains(existingName)) {
                delete(context, existingName);
            }
        }
    }

    /**
     * Deletes all areas
     *
     * @param context Context
     */
    public static synchronized int deleteAll(Context context) {
        int delete;
        Uri location = AppDBProvider.getAreasUri();
        // A null selection removes every row behind the areas URI.
        delete = context.getContentResolver().delete(location, null, null);
        if (delete > 0) {
            LogF.d(TAG, "Deleted all areas (" + delete + ")");
        }

        return delete;
    }
}
