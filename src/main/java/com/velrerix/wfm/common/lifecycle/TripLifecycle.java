package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Trip;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the trip table. Trips of one activity are ordered by the ordinal column, and
 * a trip whose completed value is null is still in progress.
 */
public class TripLifecycle
{
    //
    // Constants
    //
    private static final String PREFIX = "TRIP-";
    private static final String TAG = "TripLifecycle";

    /**
     * Returns trip_num for every stored trip across all activities, or an empty list when there
     * are none.
     */
    public static List<String> getTripNumbers(Context context) {
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripsUri();
        List<String> tripNumbers = new ArrayList<String>();

        try {
            cursor = resolver.query(uri, null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                String tripNumber = cursor.getString(cursor.getColumnIndexOrThrow("trip_num"));
                tripNumbers.add(tripNumber);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return tripNumbers;
    }

    /**
     * Ordered by ordinal ascending, so index 0 is the first trip of the activity. Returns an empty
     * list when the activity has no trips.
     */
    public static List<Trip> getTripsForActivity(Context context, String activityNum) {
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripsUri();
        List<Trip> items = new ArrayList<Trip>();

        String selection = "activity_num = ?";
        String[] selectionArgs = { activityNum };
        String sortOrder = "ordinal ASC";

        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

            while (cursor != null && cursor.moveToNext()) {
                Trip item = readTripFromCursor(cursor);
                items.add(item);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return items;
    }

    public static boolean hasTripsForActivity(Context context, String activityNum) {
        // Use the content resolver to query the content provider
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripsUri();

        String selection = "activity_num = ?";
        String[] selectionArgs = {activityNum};

        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst() == true) {
                // At least we found one record for the given activity number
                return true;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Counts by stepping through every matching row, so the whole result is read. Returns 0 when
     * the activity has no completed trips.
     */
    public static int countCompletedTripsForActivity(Context context, String activityNum) {
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripsUri();

        // WHERE "activity_num" = ? AND "completed" IS NOT NULL;
        String selection = "activity_num = ? AND " +
                "completed IS NOT NULL";
        String[] selectionArgs = {activityNum};

        int count = 0;

        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, null);

            // count all records which were found
            while (cursor != null && cursor.moveToNext()) {
                count++;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return count;
    }

    /**
     * Returns 0 when the activity has no trips, otherwise the highest stored ordinal plus one.
     * Ordinals 0, 1 and 2 give 3. Gaps are not filled, so ordinals 0 and 5 give 6.
     */
    public static int getNextOrdinal(Context context, String activityNum) {
        // Use the content resolver to query the content provider
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripsUri();

        // WHERE "activity_num = ?"
        String selection = "activity_num = ?";
        String[] selectionArgs = {activityNum};

        // It is a DESC, since we want the highest ordinal
        String sortOrder = "ordinal DESC";

        int nextOrdinal = 0;

        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.moveToFirst() == true) {
                // We directly take the first because it is DESC.
                nextOrdinal = cursor.getInt(cursor.getColumnIndexOrThrow("ordinal"));

                // Compute next ordinal based off the current DESC ordinal.
                nextOrdinal++;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return nextOrdinal;
    }

    /**
     * Scans from the highest ordinal down and returns the first trip whose completed is null, so
     * when several trips are unfinished the highest-ordinal one wins. Returns null when every trip
     * is complete or none exist.
     */
    public static Trip getCurrentTrip(Context context, String activityNum) {
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripsUri();

        String selection = "activity_num = ?";
        String[] selectionArgs = { activityNum };

        // It is a DESC, since we want the highest ordinal
        String sortOrder = "ordinal DESC";

        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

            // Loop through all records of the given activity
            while (cursor != null && cursor.moveToNext()) {
                // In this case, we have to check which trip is not yet finished.
                String completedDateTime = cursor.getString(cursor.getColumnIndexOrThrow("completed"));

                // If this trip does NOT have a completed date and time,
                // then this trip is NOT yet completed and this is the current trip.
                // This uses a sort order, so it is retrieving the trip with the highest ordinal.
                if(completedDateTime == null) {
                    Trip item = readTripFromCursor(cursor);
                    // Return found record which is unfinished
                    return item;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Not found
        return null;
    }

    /**
     * Returns the completed trip with the highest ordinal, which need not be the one completed
     * most recently in time. Returns null when no trip is completed.
     */
    public static Trip getLastCompletedTrip(Context context, String activityNum) {
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripsUri();

        // WHERE "activity_num = ?" AND "completed IS NOT NULL";
        String selection = "activity_num = ? AND " +
                "completed IS NOT NULL";
        String[] selectionArgs = { activityNum };

        // It is a DESC, since we want the highest ordinal
        String sortOrder = "ordinal DESC";

        try {
            cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

            if(cursor != null && cursor.moveToFirst() == true) {
                Trip item = readTripFromCursor(cursor);
                // Return the latest completed record
                return item;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Not found
        return null;
    }

    /**
     * Reads the row at the current position, so the caller must have moved onto a row. The start
     * and end locals fill the source and destination fields. getInt returns a primitive that is
     * then boxed, so the travel times are never null Integers.
     */
    public static Trip readTripFromCursor(Cursor cursor) {
        if (cursor == null) {
            LogF.e(TAG, "readTripFromCursor: Cursor is null!");
            return null;
        }

        // Iterate through the Columns and read each column from the cursor
        String tripNumber = cursor.getString(cursor.getColumnIndexOrThrow("trip_num"));
        String activityNum = cursor.getString(cursor.getColumnIndexOrThrow("activity_num"));
        int ordinal = cursor.getInt(cursor.getColumnIndexOrThrow("ordinal"));
        String startAddress = cursor.getString(cursor.getColumnIndexOrThrow("source_address"));
        String startLatitude = cursor.getString(cursor.getColumnIndexOrThrow("source_latitude"));
        String startLongitude = cursor.getString(cursor.getColumnIndexOrThrow("source_longitude"));
        String endAddress = cursor.getString(cursor.getColumnIndexOrThrow("destination_address"));
        String endLatitude = cursor.getString(cursor.getColumnIndexOrThrow("destination_latitude"));
        String endLongitude = cursor.getString(cursor.getColumnIndexOrThrow("destination_longitude"));
        String distance = cursor.getString(cursor.getColumnIndexOrThrow("distance"));
        String distanceCost = cursor.getString(cursor.getColumnIndexOrThrow("distance_cost"));
        Integer estimatedTravelTime = cursor.getInt(cursor.getColumnIndexOrThrow("estimated_travel_time"));
        Integer actualTravelTime = cursor.getInt(cursor.getColumnIndexOrThrow("actual_travel_time"));
        String created = cursor.getString(cursor.getColumnIndexOrThrow("created"));
        String completed = cursor.getString(cursor.getColumnIndexOrThrow("completed"));

        Trip item = new Trip();

        // Set all the fields to the entity
        item.setTripNum(tripNumber);
        item.setActivityNum(activityNum);
        item.setOrdinal(ordinal);
        item.setSourceAddress(startAddress);
        item.setSourceLatitude(startLatitude);
        item.setSourceLongitude(startLongitude);
        item.setDestinationAddress(endAddress);
        item.setDestinationLatitude(endLatitude);
        item.setDestinationLongitude(endLongitude);
        item.setDistance(distance);
        item.setDistanceCost(distanceCost);
        item.setEstimatedTravelTime(estimatedTravelTime);
        item.setActualTravelTime(actualTravelTime);
        item.setCreated(created);
        item.setCompleted(completed);

        return item;
    }

    /**
     * These column names must match readTripFromCursor, or a written value will not be read back.
     */
    private static ContentValues copyToContentValues(Trip entity) {
        ContentValues values = new ContentValues();

        values.put("trip_num", entity.getTripNum());
        values.put("activity_num", entity.getActivityNum());
        values.put("ordinal", entity.getOrdinal());
        values.put("source_address", entity.getSourceAddress());
        values.put("source_latitude", entity.getSourceLatitude());
        values.put("source_longitude", entity.getSourceLongitude());
        values.put("destination_address", entity.getDestinationAddress());
        values.put("destination_latitude", entity.getDestinationLatitude());
        values.put("destination_longitude", entity.getDestinationLongitude());
        values.put("distance", entity.getDistance());
        values.put("distance_cost", entity.getDistanceCost());
        values.put("estimated_travel_time", entity.getEstimatedTravelTime());
        values.put("actual_travel_time", entity.getActualTravelTime());
        values.put("created", entity.getCreated());
        values.put("completed", entity.getCompleted());

        return values;
    }

    /**
     * The trip number is built by DateHelper.makeEntityKey with the TRIP- prefix. getTrip, hasTrip
     * and upsert look trips up by this value.
     */
    public static String makeTripNum() {
        String tripNum = DateHelper.makeEntityKey(PREFIX);
        return tripNum;
    }

    /**
     * On failure this logs and returns null without throwing.
     */
    public static synchronized Uri insert(Context context, Trip trip) {
        ContentValues values = copyToContentValues(trip);

        // Use the content resolver to insert a new record
        ContentResolver resolver = context.getContentResolver();
        Uri uri = AppDBProvider.getTripUri();
        Uri resultUri = resolver.insert(uri, values);

        if (resultUri == null) {
            LogF.e(TAG, "Failed to insert trip");
        }

        // Return the resultant URI
        return resultUri;
    }

    public static synchronized void insert(Context context, List<Trip> trips) {
        for (Trip item : trips)
            insert(context, item);
    }

    public static Trip getTrip(Context context, String tripNum) {
        // Use the content resolver to query the content provider
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripUri(tripNum);
        Trip item = null;

        try {
            cursor = resolver.query(uri, null, null, null, null);

            // We expect just one record
            if (cursor != null && cursor.moveToFirst() == true) {
                item = readTripFromCursor(cursor);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return item;
    }

    /**
     * Queries by trip number; a single row is enough to count as present.
     */
    public static boolean hasTrip(Context context, String tripNum) {
        // Use the content resolver to query the content provider
        ContentResolver resolver = context.getContentResolver();

        // At the end, close the cursor only if it is not null
        Cursor cursor = null;
        Uri uri = AppDBProvider.getTripUri(tripNum);

        try {
            cursor = resolver.query(uri, null, null, null, null);

            // There is already an existing record with that trip number
            if (cursor != null && cursor.moveToFirst() == true) {
                return true;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    public static synchronized int update(Context context, Trip trip) {
        ContentValues values = copyToContentValues(trip);

        ContentResolver resolver = context.getContentResolver();

        Uri uri = AppDBProvider.getTripUri(trip.getTripNum());
        int numberAffected = resolver.update(uri, values, null, null);

        return numberAffected;
    }

    /**
     * Chooses update or insert by whether a row with this trip number exists. The trip must not be
     * null.
     */
    public static synchronized void upsert(Context context, Trip trip) {
        boolean exists = hasTrip(context, trip.getTripNum());

        if (exists == true) {
            // Exists, so perform an update
            update(context, trip);
        } else {
            // Does not exist, so perform an insert
            insert(context, trip);
        }
    }

    /**
     * A null list does nothing. If the writable database is not yet available, the call logs and
     * returns with nothing written.
     */
    public static synchronized void upsert(Context context, List<Trip> trips) {
        if(trips == null)
            return;

        SQLiteDatabase database = AppDBProvider.getWritableDatabase();

        if(database == null) {
            LogF.e(TAG, "Database is not created yet! Cannot insert customer entities");
            return;
        }

        // Perform all inserts and updates inside a transaction
        database.beginTransaction();

        // setTransactionSuccessful is reached only if every lookup and write returns without
        // throwing. An exception skips it, so endTransaction rolls back what this database ran
        // inside the transaction, and the exception still propagates.
        try
        {
            for(Trip entity : trips)
            {
                boolean exists = hasTrip(context, entity.getTripNum());

                if(exists == true)
                {
                    update(context, entity);
                }
                else
                {
                    insert(context, entity);
                }
            }

            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    public static synchronized int delete(Context context, String tripNum) {
        ContentResolver resolver = context.getContentResolver();

        Uri uri = AppDBProvider.getTripUri(tripNum);
        int numberDeleted = resolver.delete(uri, null, null);

        if (numberDeleted > 0) {
            // Delete was successful
            LogF.d(TAG, "Deleted trip [" + tripNum + "]");
        }

        return numberDeleted;
    }

    /**
     * Deletes every stored trip whose number is not in currentTripNumbers. With stored A, B and C
     * and a list holding only B, trips A and C are removed; an empty list removes every trip. The
     * stored numbers are read before the database check and outside the transaction.
     */
    public static synchronized void deleteOld(Context context, List<String> currentTripNumbers) {
        List<String> tripNumbers = getTripNumbers(context);

        SQLiteDatabase database = AppDBProvider.getWritableDatabase();

        if(database == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }

        // Perform all deletes inside a transaction
        database.beginTransaction();

        try
        {
            // currentTripNumbers must not be null whenever at least one trip is stored, since
            // contains is called on it.
            for (String tripNumber : tripNumbers) {
                if (currentTripNumbers.contains(tripNumber) == false) {
                    delete(context, tripNumber);
                }
            }

            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Filters by the activity_num column on the all-trips URI, and returns the count removed.
     */
    public static synchronized int deleteByActivityNum(Context context, String activityNum) {
        ContentResolver resolver = context.getContentResolver();

        String selection = "activity_num = ?";
        String[] selectionArgs = { activityNum };

        Uri uri = AppDBProvider.getTripsUri();
        int numberDeleted = resolver.delete(uri, selection, selectionArgs);

        if (numberDeleted > 0) {
            // Delete was successful
            LogF.d(TAG, "Deleted all trips (" + numberDeleted + ") for activity [" + activityNum + "]");
        }

        return numberDeleted;
    }

    public static synchronized int deleteAll(Context context) {
        ContentResolver resolver = context.getContentResolver();

        Uri uri = AppDBProvider.getTripsUri();
        int numberDeleted = resolver.delete(uri, null, null);

        if (numberDeleted > 0) {
            // Delete was successful
            LogF.d(TAG, "Deleted all trips (" + numberDeleted + ")");
        }

        return numberDeleted;
    }
}
