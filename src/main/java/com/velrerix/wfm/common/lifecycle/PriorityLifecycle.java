/*
 * Reads and writes priority rows through the app's content provider, mapping cursor rows to
 * Priority entities and Priority objects back to column values. Queries return whole entities,
 * just the numbers or just the names, and one filtered query finds the emergency priority's name
 * for a business. Flags are stored through ContentValues and read back as ints, where any value
 * above zero counts as true. Writers are synchronized on the class, so they run one at a time
 * while queries run without the lock. Upsert checks for an existing row by priority number before
 * choosing update or insert, and deleteOld prunes stored priorities against a list of numbers to
 * keep.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Priority;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class PriorityLifecycle
{
	/**
	 * Log tag passed to every LogF call in this class, despite the unused suppression.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "PriorityLifecycle";

	// Methods - Query ----------------------------------
	
	public static List<String> getPrioritiesNumber(Context context) 
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPrioritiesUri();
		List<String> prioritiesNumber = new ArrayList<String>();
		Cursor cursor = null;
				
		try
		{
			// Reads every priority row but keeps only PRIORITY_NUM, in the provider's default
			// order; deleteOld uses this list as the set of stored priorities.
			cursor = resolver.query(uri, null, null, null, null);
	        while (cursor != null && cursor.moveToNext()) 
	        {
				String num = cursor.getString(
						cursor.getColumnIndexOrThrow("PRIORITY_NUM")
						);
				prioritiesNumber.add(num);
	        }
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return prioritiesNumber;
	}
	
	
	public static List<String> getPrioritiesName(Context context) 
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPrioritiesUri();
		List<String> prioritiesName = new ArrayList<String>();
		Cursor cursor = null;
				
		try
		{
			// Same unfiltered query as getPrioritiesNumber, collecting the NAME column instead.
			cursor = resolver.query(uri, null, null, null, null);
	        while (cursor != null && cursor.moveToNext()) 
	        {
				String num = cursor.getString(
						cursor.getColumnIndexOrThrow("NAME")
						);
				prioritiesName.add(num);
	        }
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return prioritiesName;
	}
	
	/**
	 *  Get list of all priorities
	 */
	public static List<Priority> getPriorities(Context context) 
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPrioritiesUri();
		List<Priority> priorities = new ArrayList<Priority>();
		Cursor cursor = null;
		
		try
		{
			// A null cursor, or one with no rows, returns an empty list rather than null.
			cursor = resolver.query(uri, null, null, null, null);
	        while (cursor != null && cursor.moveToNext()) 
	        {
				String priorityNum = cursor.getString(
						cursor.getColumnIndexOrThrow("PRIORITY_NUM")
						);
				String businessNum = cursor.getString(
						cursor.getColumnIndexOrThrow("BUSINESS_NUM")
						);
				String name = cursor.getString(
						cursor.getColumnIndexOrThrow("NAME")
						);
				String description = cursor.getString(
						cursor.getColumnIndexOrThrow("DESCRIPTION")
						);
				// Flags are read as ints and turned into booleans below: any value above zero
				// becomes true, so 1 gives true while 0 or a negative value gives false.
				int active = cursor.getInt(
						cursor.getColumnIndexOrThrow("IS_ACTIVE")
						);
				int emergency = cursor.getInt(
						cursor.getColumnIndexOrThrow("IS_EMERGENCY")
						);
				short level = cursor.getShort(
						cursor.getColumnIndexOrThrow("PRIORITY_LEVEL")
						);
				String regionNum = cursor.getString(
						cursor.getColumnIndexOrThrow("REGION_NUM")
						);
				int updateCount = cursor.getInt(
						cursor.getColumnIndexOrThrow("UPDATE_COUNT")
						);
				
				Priority priority = new Priority();
				priority.setPriorityNum(priorityNum);
				priority.setBusinessNum(businessNum);
				priority.setName(name);
				priority.setDescription(description);
				if ( active > 0 )
					priority.setIsActive(true);
				else
					priority.setIsActive(false);
				if ( emergency > 0 )
					priority.setIsEmergency(true);
				else
					priority.setIsEmergency(false);
				priority.setPriorityLevel(level);
				priority.setRegionNum(regionNum);
				priority.setUpdateCount(updateCount);

				priorities.add(priority);
	        }
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return priorities;
	}
	
	/**
	 *  Get specific priority for given priority number
	 */
	public static Priority getPriority(Context context, String priorityNum)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPriorityUri(priorityNum);
		Priority priority = null;
		Cursor cursor = null;
		
		try 
		{
			cursor = resolver.query(uri, null, null, null, null);
			// Only the first row is mapped, and null is returned when none matches. The number
			// read from the row needs its own local because Java does not allow redeclaring the
			// parameter name.
			if (cursor != null && cursor.moveToFirst())
			{
				String priorityNum1 = cursor.getString(
						cursor.getColumnIndexOrThrow("PRIORITY_NUM")
						);
				String businessNum = cursor.getString(
						cursor.getColumnIndexOrThrow("BUSINESS_NUM")
						);
				String name = cursor.getString(
						cursor.getColumnIndexOrThrow("NAME")
						);
				String description = cursor.getString(
						cursor.getColumnIndexOrThrow("DESCRIPTION")
						);
				int active = cursor.getInt(
						cursor.getColumnIndexOrThrow("IS_ACTIVE")
						);
				int emergency = cursor.getInt(
						cursor.getColumnIndexOrThrow("IS_EMERGENCY")
						);
				short level = cursor.getShort(
						cursor.getColumnIndexOrThrow("PRIORITY_LEVEL")
						);
				String regionNum = cursor.getString(
						cursor.getColumnIndexOrThrow("REGION_NUM")
						);
				int updateCount = cursor.getInt(
						cursor.getColumnIndexOrThrow("UPDATE_COUNT")
						);
				
				priority = new Priority();
				priority.setPriorityNum(priorityNum1);
				priority.setBusinessNum(businessNum);
				priority.setName(name);
				priority.setDescription(description);
				if ( active > 0 )
					priority.setIsActive(true);
				else
					priority.setIsActive(false);
				if ( emergency > 0 )
					priority.setIsEmergency(true);
				else
					priority.setIsEmergency(false);
				priority.setPriorityLevel(level);
				priority.setRegionNum(regionNum);
				priority.setUpdateCount(updateCount);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return priority;
	}
	
	
	/**
	 * True when the per-number query returns any row; finally still closes the cursor on the early
	 * return.
	 */
	public static boolean hasPriority(Context context, String priorityNum)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPriorityUri(priorityNum);
		Cursor cursor = null;
		
		try
		{
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst())
			{
				return true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return false;
	}

	
	public static String getEmergencyPriorityNameInBusiness(Context context, String businessNum)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPrioritiesUri();
		String name = null;
		Cursor cursor = null;
		String[] cols = { "NAME" };
		// The filter matches IS_EMERGENCY equal to 1 exactly, whereas the row mapping elsewhere
		// treats any value above zero as true.
		String whereExpr = "BUSINESS_NUM = ? AND IS_EMERGENCY = 1";
		String[] whereArgs = { businessNum };
		
		try
		{
			cursor = resolver.query(uri, cols, whereExpr, whereArgs, null);
			// If several emergency priorities share the business, the name from the first row the
			// provider returns is used; null when none match.
			if (cursor != null && cursor.moveToFirst())
			{
				name =  cursor.getString(
						cursor.getColumnIndexOrThrow("NAME")
						);
				
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return name;
	}
	
	// Methods - Copy -----------------------------------
	
	private static ContentValues copyToContentValues(Priority pObject) 
	{
		// Builds values under the same column names the queries read. PRIORITY_NUM is included, so
		// update writes the number back along with the other columns.
		ContentValues values = new ContentValues();
		
		values.put("BUSINESS_NUM", pObject.getBusinessNum());
		values.put("NAME", pObject.getName());
		values.put("DESCRIPTION", pObject.getDescription());
		values.put("IS_ACTIVE", pObject.getIsActive());
		values.put("IS_EMERGENCY", pObject.getIsEmergency());
		values.put("PRIORITY_LEVEL", pObject.getPriorityLevel());
		values.put("PRIORITY_NUM", pObject.getPriorityNum());
		values.put("REGION_NUM", pObject.getRegionNum());
		values.put("UPDATE_COUNT", pObject.getUpdateCount());

		return values;
	}

	
	
	// Methods - Insert ----------------------------------------
	
	public synchronized static Uri insert(Context context, Priority priority) 
	{
		// Convert priority to ContentValues
		ContentValues values = copyToContentValues(priority);

		// Call content provider insert
		ContentResolver resolver = context.getContentResolver();
		// Inserts against the collection URI from the no-argument getPriorityUri; a null result
		// means the provider did not insert and is logged, not thrown.
		Uri uri = resolver.insert(AppDBProvider.getPriorityUri(), values);
		if (uri == null)
			LogF.e(TAG, "Failed to insert priority");
		
		return uri;
	}
	
	/**
	 * Each priority is inserted on its own with no transaction; a failed insert is only logged and
	 * the loop goes on to the next item.
	 */
	public synchronized static void insert(Context context, List<Priority> priorities) 
	{
		for (Priority item : priorities)
		{
			insert(context, item);
		}
	}
	
	
	// Methods - Update ----------------------------------------
	
	public synchronized static int update(Context context, Priority priority)
	{
		int rowsUpdated = 0; 
		
		// Convert priority to ContentValues
		ContentValues values = copyToContentValues(priority);

		// Call content provider update
		ContentResolver resolver = context.getContentResolver();
		// The row is picked by the priority number in the URI; the result is the provider's count
		// of changed rows, 0 when none matched.
		Uri uri = AppDBProvider.getPriorityUri(priority.getPriorityNum());
		rowsUpdated = resolver.update(uri, values, null, null);
		
		return rowsUpdated;
	}

	
	// Methods - Upsert ----------------------------------------
	
	public synchronized static void upsert(Context context, Priority priority)
	{
		// The existence check and the write both run under the class lock, so no other
		// synchronized writer here can add the same number in between.
		if (PriorityLifecycle.hasPriority(context, priority.getPriorityNum()))
			PriorityLifecycle.update(context, priority);
		else
			PriorityLifecycle.insert(context, priority);
	}

	
	public synchronized static void upsert(Context context, List<Priority> priorities)
	{
		// When no writable database exists nothing is written and only an error is logged.
		SQLiteDatabase db = AppDBProvider.getWritableDatabase();
		if ( db == null )
			LogF.e(TAG, "Database is not created yet!");
		else
		{
			db.beginTransaction(); 
			try
			{
				for (Priority item : priorities)
				{
					if (hasPriority(context, item.getPriorityNum()))
						update(context, item);
					else
						insert(context, item);
				}
				// Marked successful only after every item is handled; if a call throws,
				// endTransaction in finally ends the transaction without that mark, so it rolls
				// back.
				db.setTransactionSuccessful();
			}
		    finally
		    {
		    	db.endTransaction();
		    }
		}
	}
	
	// Methods - Delete ---------------------------------------------
	
	public synchronized static int delete(Context context, String priorityNum)
	{
		int rowDeleted = 0;
		
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPriorityUri(priorityNum);
		rowDeleted = resolver.delete(uri, null, null);

		// A delete that removes nothing is logged at debug level and reported through the zero
		// return, not thrown.
		if (rowDeleted == 0)
			LogF.d(TAG, "Failed to delete priority [" + priorityNum + "]");
		
		return rowDeleted;
	}
	
	/**
	 * Delete all old prioritites that are not on the list
	 * of valid priorities passed as parameter. 
	 */
	public synchronized static void deleteOld(Context context, List<String> prioritiesToSave) 
	{
		// Example: stored numbers [A, B, C] with prioritiesToSave [A, C] delete only B, while an
		// empty prioritiesToSave deletes every stored priority one by one. Each stored number is
		// checked with List.contains, and each removal goes through delete.
		List<String> prioritiesStored = getPrioritiesNumber(context);
		for (String item : prioritiesStored)
		{
			if ( ! prioritiesToSave.contains(item))
				delete(context, item);
		}		
	}
		
	public synchronized static int deleteAll(Context context) 
	{
		int rowsDeleted = 0; 
		ContentResolver resolver = context.getContentResolver();
		Uri uri;
		
		uri = AppDBProvider.getPrioritiesUri();
		// Deleting on the collection URI with no selection removes every priority row; the count
		// is logged only when it is positive.
		rowsDeleted = resolver.delete(uri, null, null);
		
		if (rowsDeleted > 0)
			LogF.d(TAG, "Deleted all priorities (" + rowsDeleted + ")");
		
		return rowsDeleted;
	}
	
}
