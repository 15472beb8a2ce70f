/*
 * Stores and reads the taxi request attached to an activity through the content provider,
 * addressing rows by activity number. getTaxiRequest turns the stored gender ordinal and
 * return-trip integer back into an AllUserGenderEnum and a boolean. copyToContentValues does the
 * reverse mapping. upsert uses hasTaxiRequest to choose between update and insert. Write methods
 * are static synchronized and reentrant on the class, so upsert can call insert or update while
 * already holding the lock.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AllUserGenderEnum;
import com.velrerix.wfm.common.entity.TaxiRequest;
import com.velrerix.wfm.common.logging.LogF;

public class TaxiRequestLifecycle
{
	//
	// Constants
	//
	private static final String TAG = "TaxiRequestLifecycle";

	/**
	 * Reads only the first row for the activity. The returned object has only its requested gender
	 * and return-trip flag set from the row, since no activity number is copied onto it. Returns
	 * null for a null activityNum or when no row exists.
	 */
	public static TaxiRequest getTaxiRequest(Context context, String activityNum)
	{
		// Validation
		if(activityNum == null)
			return null;
		
		// Use the content resolver to query the content provider
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		Uri uri = AppDBProvider.getTaxiRequestUri(activityNum);
		TaxiRequest item = null;
	
		try
		{
			cursor = resolver.query(uri, null, null, null, null);
			
			// We expect just one record
			if(cursor != null && cursor.moveToFirst() == true)
			{
				int requestedGenderOrdinal = cursor.getInt(cursor.getColumnIndexOrThrow("requested_gender"));
				int returnTripValue = cursor.getInt(cursor.getColumnIndexOrThrow("return_trip"));

				AllUserGenderEnum requestedGender = AllUserGenderEnum.NONE;
				
				// The read mapping is 0 to NONE, 1 to MALE and 2 to FEMALE. It agrees with the
				// ordinal() written in copyToContentValues only while the enum declares NONE,
				// MALE, FEMALE in that order. An unknown value, for example 7, is logged and left
				// as NONE.
				switch(requestedGenderOrdinal)
				{
				case 0:
					requestedGender = AllUserGenderEnum.NONE;
					break;
				case 1:
					requestedGender = AllUserGenderEnum.MALE;
					break;
				case 2:
					requestedGender = AllUserGenderEnum.FEMALE;
					break;
				default:
					LogF.e(TAG, "Invalid RequestedGender ordinal [" + requestedGenderOrdinal + "]. Using NONE.");
				}
				
				item = new TaxiRequest();
				
				// Set all the fields to the entity
				item.setRequestedGender(requestedGender);
				
				// Any positive stored value reads as true, while 0 or a negative value reads as
				// false. The writer only ever stores 1 or 0.
				if(returnTripValue > 0)
					item.setReturnTrip(true);
				else
					item.setReturnTrip(false);
			}
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		
		return item;
	}
	
	/**
	 * Returns true as soon as the first row exists, and closes the cursor in the finally block
	 * even on that early return. Unlike getTaxiRequest, it does not check for a null activityNum.
	 */
	public static boolean hasTaxiRequest(Context context, String activityNum)
	{
		// Use the content resolver to query the content provider
		ContentResolver resolver = context.getContentResolver();
				
		// At the end, close the cursor only if it is not null
		Cursor cursor = null;
		Uri uri = AppDBProvider.getTaxiRequestUri(activityNum);
		
		try
		{
			cursor = resolver.query(uri, null, null, null, null);
			
			if(cursor != null && cursor.moveToFirst() == true)
			{
				return true;
			}
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		
		return false;
	}
	
	private static ContentValues copyToContentValues(TaxiRequest taxiRequest)
	{
		ContentValues values = new ContentValues();
		
		values.put("activity_num", taxiRequest.getActivityNum());
		// A TaxiRequest with a null requested gender throws NullPointerException here.
		values.put("requested_gender", taxiRequest.getRequestedGender().ordinal());

		// The return trip column is an integer, so boolean needs to be converted to integer
		if(taxiRequest.getReturnTrip() == true)
			values.put("return_trip", 1);
		else
			values.put("return_trip", 0);
				
		return values;
	}
	
	/**
	 * Inserts through the URI without an activity number, so the row's activity is taken from the
	 * activity_num value. Returns null for a null request or a failed insert.
	 */
	public static synchronized Uri insert(Context context, TaxiRequest taxiRequest)
	{
		// Validation
		if(taxiRequest == null)
			return null;

		ContentValues values = copyToContentValues(taxiRequest);

		// Use the content resolver to insert a new record
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getTaxiRequestUri();
		Uri resultUri = resolver.insert(uri, values);
		
		if(resultUri == null)
		{
			LogF.e(TAG, "Failed to insert taxi request");
		}

		// Return the resultant URI
		return resultUri;
	}

	/**
	 * Targets the row by the request's own activity number and returns the count of rows changed.
	 * It returns 0 for a null request.
	 */
	public static synchronized int update(Context context, TaxiRequest taxiRequest)
	{
		// Validation
		if(taxiRequest == null)
			return 0;

		ContentValues values = copyToContentValues(taxiRequest);
		
		ContentResolver resolver = context.getContentResolver();

		Uri uri = AppDBProvider.getTaxiRequestUri(taxiRequest.getActivityNum());
		
		int numberAffected = resolver.update(uri, values, null, null);
		return numberAffected;
	}

	/**
	 * A null item throws NullPointerException when its activity number is read. The existence
	 * check and the write both run under this method's class lock.
	 */
	public static synchronized void upsert(Context context, TaxiRequest item)
	{
		if(hasTaxiRequest(context, item.getActivityNum()))
		{
			// Exists, so perform an update
			update(context, item);
		}
		else
		{
			// Does not exist, so perform an insert
			insert(context, item);
		}
	}
	
	public static synchronized int delete(Context context, String activityNum)
	{
		ContentResolver resolver = context.getContentResolver();
		
		Uri uri = AppDBProvider.getTaxiRequestUri(activityNum);
		int numberDeleted = resolver.delete(uri, null, null);
		
		return numberDeleted;
	}
	
	/**
	 * Removes every taxi request row and logs the count only when it is above zero.
	 */
	public static synchronized int deleteAll(Context context)
	{
		ContentResolver resolver = context.getContentResolver();

		Uri uri = AppDBProvider.getTaxiRequestsUri();
		int numberDeleted = resolver.delete(uri, null, null);
		
		if(numberDeleted > 0) {
            LogF.d(TAG, "Deleted all Payments (" + numberDeleted + ")");
        }
		
		return numberDeleted;
	}
}
