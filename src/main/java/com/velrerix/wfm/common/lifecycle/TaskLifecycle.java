/*
 * Maps Task entities to and from rows served by the app's content provider, using URIs from
 * AppDBProvider that select by activity, by order, a single insert target or every task. Reads go
 * through readTaskFromCursor, which copies each named column into a new Task. Writes go through
 * copyToContentValues, which puts the same column names back, so the two lists must stay in step.
 * Each query closes its cursor in a finally block, even when a read throws. Writing methods are
 * static synchronized and so serialize on the class object, while the read methods take no lock.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class TaskLifecycle
{
	//
	// Constants
	//
	private static final String TAG = "TaskLifecycle";

	/**
	 * Reads only the row at the cursor's current position, so the caller must already have moved
	 * the cursor onto a row. getColumnIndexOrThrow throws IllegalArgumentException when a column
	 * is absent from the result, so every column listed here must be in the provider's projection.
	 */
	public static Task readTaskFromCursor(Cursor cursor)
	{
		if(cursor == null)
		{
			// A null result is dropped by the list readers below, and is passed straight through
			// by getLatestTaskByActivityNum.
			LogF.e(TAG, "readTaskFromCursor: Cursor is null!");
			return null;
		}

		// Iterate through the Columns and read each column from the cursor
		String activityNum = cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_NUM"));
		String orderNum = cursor.getString(cursor.getColumnIndexOrThrow("ORDER_NUM"));
		String assignedUser = cursor.getString(cursor.getColumnIndexOrThrow("ASSIGNED_USER"));

		String created = cursor.getString(cursor.getColumnIndexOrThrow("CREATED"));
		String createdBy = cursor.getString(cursor.getColumnIndexOrThrow("CREATED_BY"));
		String traveled = cursor.getString(cursor.getColumnIndexOrThrow("TRAVELED"));
		String started = cursor.getString(cursor.getColumnIndexOrThrow("STARTED"));
		String completed = cursor.getString(cursor.getColumnIndexOrThrow("COMPLETED"));
		String closed = cursor.getString(cursor.getColumnIndexOrThrow("CLOSED"));
		String closedBy = cursor.getString(cursor.getColumnIndexOrThrow("CLOSED_BY"));
		int closedReason = cursor.getInt(cursor.getColumnIndexOrThrow("CLOSED_REASON"));

		String crewLatitude = cursor.getString(cursor.getColumnIndexOrThrow("CREW_LATITUDE"));
		String crewLongitude = cursor.getString(cursor.getColumnIndexOrThrow("CREW_LONGITUDE"));

		int pickupTravelTime = cursor.getInt(cursor.getColumnIndexOrThrow("PICKUP_TRAVEL_TIME"));
		int pickupTravelDistance = cursor.getInt(cursor.getColumnIndexOrThrow("PICKUP_TRAVEL_DISTANCE"));
		int totalTravelTime = cursor.getInt(cursor.getColumnIndexOrThrow("TOTAL_TRAVEL_TIME"));
		int totalWorkTime = cursor.getInt(cursor.getColumnIndexOrThrow("TOTAL_WORK_TIME"));

		String comments = cursor.getString(cursor.getColumnIndexOrThrow("COMMENTS"));

		Task item = new Task();

		// Set all the fields to the entity
		item.setActivityNum(activityNum);
		item.setOrderNum(orderNum);
		item.setCreated(created);
		item.setCreatedBy(createdBy);
		item.setTraveled(traveled);
		item.setStarted(started);
		item.setCompleted(completed);
		item.setClosed(closed);
		item.setClosedBy(closedBy);
		item.setClosedReason(closedReason);
		item.setComments(comments);

		item.setCrewLatitude(crewLatitude);
		item.setCrewLongitude(crewLongitude);
		item.setPickupTraveDistance(pickupTravelDistance);
		item.setPickupTravelTime(pickupTravelTime);
		item.setTotalTravelTime(totalTravelTime);
		item.setTotalWorkTime(totalWorkTime);
		item.setAssignedUser(assignedUser);

		return item;
	}
	/**
	 * Returns every task for the activity, ordered by the stored CREATED value, highest first. The
	 * list is empty, never null, when there are no rows or the provider returns no cursor.
	 */
	public static List<Task> getTasksByActivityNum(Context context, String activityNum)
	{
		ContentResolver resolver = context.getContentResolver();
		
		// At the end, close the cursor only if it is not null
		Cursor cursor = null;
		Uri uri = AppDBProvider.getTasksByActivityUri(activityNum);
		List<Task > items = new ArrayList<Task>();
		
		try
		{
			cursor = resolver.query(uri, null, null, null, "CREATED DESC");
			
			// ContentResolver.query may return null, so the loop checks for it before calling
			// moveToNext.
			while(cursor != null && cursor.moveToNext())
			{
				Task item = readTaskFromCursor(cursor);
				
				if(item != null)
					items.add(item);
			}
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		
		return items;
	}

	/**
	 * Runs the same query and sort as getTasksByActivityNum but reads only the first row, the one
	 * with the highest CREATED value. Returns null when the activity has no tasks.
	 */
	public static Task getLatestTaskByActivityNum(Context context, String activityNum)
	{
		ContentResolver resolver = context.getContentResolver();

		// At the end, close the cursor only if it is not null
		Cursor cursor = null;
		Uri uri = AppDBProvider.getTasksByActivityUri(activityNum);
		Task item = null;

		try
		{
			cursor = resolver.query(uri, null, null, null, "CREATED DESC");

			if(cursor != null && cursor.moveToNext())
			{
				item = readTaskFromCursor(cursor);
			}
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}

		return item;
	}


	public static List<Task> getTasksByOrderNum(Context context, String orderNum)
	{
		ContentResolver resolver = context.getContentResolver();

		// At the end, close the cursor only if it is not null
		Cursor cursor = null;
		Uri uri = AppDBProvider.getTasksByOrderUri(orderNum);
		List<Task > items = new ArrayList<Task>();
		
		try
		{
			// No sort order is passed, so rows come back in whatever order the provider uses.
			cursor = resolver.query(uri, null, null, null, null);
			
			while(cursor != null && cursor.moveToNext())
			{
				Task item = readTaskFromCursor(cursor);
				
				if(item != null)
					items.add(item);
			}
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		
		return items;
	}
	
	/**
	 * The keys match the columns read in readTaskFromCursor. A getter that returns null stores a
	 * SQL NULL.
	 */
	private static ContentValues copyToContentValues(Task task)
	{
		ContentValues values = new ContentValues();

		values.put("ACTIVITY_NUM", task.getActivityNum());
		values.put("ORDER_NUM", task.getOrderNum());
		values.put("CREATED", task.getCreated());
		values.put("CREATED_BY", task.getCreatedBy());
		values.put("TRAVELED", task.getTraveled());
		values.put("STARTED", task.getStarted());
		values.put("COMPLETED", task.getCompleted());
		values.put("CLOSED", task.getClosed());
		values.put("CLOSED_BY", task.getClosedBy());
		values.put("CLOSED_REASON", task.getClosedReason());
		values.put("COMMENTS", task.getComments());
		values.put("CREW_LATITUDE", task.getCrewLatitude());
		values.put("CREW_LONGITUDE", task.getCrewLongitude());
		values.put("PICKUP_TRAVEL_DISTANCE", task.getPickupTraveDistance());
		values.put("PICKUP_TRAVEL_TIME", task.getPickupTravelTime());
		values.put("TOTAL_TRAVEL_TIME", task.getTotalTravelTime());
		values.put("TOTAL_WORK_TIME", task.getTotalWorkTime());
		values.put("ASSIGNED_USER", task.getAssignedUser());

		return values;
	}
	
	/**
	 * Returns the URI of the new row. On failure it returns null after logging, and throws
	 * nothing.
	 */
	public static synchronized Uri insert(Context context, Task task)
	{
		ContentValues values = copyToContentValues(task);

		// Use the content resolver to insert a new record
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getTaskUri();
		Uri resultUri = resolver.insert(uri, values);

		if(resultUri == null)
		{
			LogF.e(TAG, "Failed to insert task");
		}

		// Return the resultant URI
		return resultUri;
	}
	
	/**
	 * Each task is inserted with its own call and no transaction. A failed insert is only logged
	 * and the loop carries on, so a partial set can be stored. A null list throws
	 * NullPointerException.
	 */
	public static synchronized void insert(Context context, List<Task> tasks)
	{
		for (Task task : tasks)
			insert(context, task);
	}
	
	/**
	 * Returns the number of rows the provider reports as deleted, which is 0 when none match.
	 */
	public static synchronized int deleteByActivityNum(Context context, String activityNum)
	{
		ContentResolver resolver = context.getContentResolver();
		
		Uri uri = AppDBProvider.getTasksByActivityUri(activityNum);
		int numberDeleted = resolver.delete(uri, null, null);
		
		return numberDeleted;
	}

	public static synchronized int deleteByOrderNum(Context context, String orderNum)
	{
		ContentResolver resolver = context.getContentResolver();

		Uri uri = AppDBProvider.getTasksByOrderUri(orderNum);
		int numberDeleted = resolver.delete(uri, null, null);

		return numberDeleted;
	}

	public static synchronized int deleteAll(Context context)
	{
		ContentResolver resolver = context.getContentResolver();

		Uri uri = AppDBProvider.getTasksAllUri();
		int numberDeleted = resolver.delete(uri, null, null);

		// Logs only when at least one row was removed.
		if(numberDeleted > 0) {
            LogF.d(TAG, "Deleted all tasks (" + numberDeleted + ")");
        }

		return numberDeleted;
	}
}
