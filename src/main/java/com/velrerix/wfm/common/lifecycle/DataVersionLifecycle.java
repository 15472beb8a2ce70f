/*
 * Reads and writes data-version rows through the Android ContentResolver, addressing them by
 * AppDBProvider URIs: one for the whole collection, one per data type name, and one per pick-list
 * internal name. Rows whose DATA_TYPE_NAME is PICKLIST are keyed by PICK_LIST_INTERNAL_NAME, and
 * all other rows by DATA_TYPE_NAME. The write paths build on the lookups: upsert checks for a row
 * before choosing update or insert, and the two deleteOld methods list the stored names and delete
 * those missing from a given list. Every write method is static synchronized, so they all share
 * the one class-level lock.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.DataTypeEnum;
import com.velrerix.wfm.common.entity.DataVersion;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class DataVersionLifecycle {

	private final static String TAG = "DataVersionLifecycle";

	/**
	 * With onlyPickList true this returns the internal names of pick-list rows; otherwise it
	 * returns the DATA_TYPE_NAME of every non-pick-list row. The result is an empty list, never
	 * null, when no row matches or the query returns a null cursor.
	 */
	public static List<String> getDataVersionsName(Context context, boolean onlyPickList) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getDataVersionsUri();
		List<String> aList = new ArrayList<String>();
		Cursor cursor = null;

		String where; 
		if (onlyPickList) {
			where = "DATA_TYPE_NAME = '" + DataTypeEnum.PICKLIST.name() + "'";
		} else {
			where = "DATA_TYPE_NAME != '" + DataTypeEnum.PICKLIST.name() + "'";			
		}
		try {
			cursor = contentResolver.query(uri, null, where, null, null);

			while (cursor != null && cursor.moveToNext()) {
				String name;
				if (onlyPickList) {
					name = cursor.getString(cursor.getColumnIndexOrThrow(
							"PICK_LIST_INTERNAL_NAME"));
				} else {
					name = cursor.getString(cursor.getColumnIndexOrThrow(
							"DATA_TYPE_NAME"));
				}
				aList.add(name);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return aList;
	}

	/**
	 * Reads every row with no filter, so pick-list and non-pick-list versions are mixed together,
	 * and maps all six columns of each row onto a new DataVersion.
	 */
	public static List<DataVersion> getDataVersions(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getDataVersionsUri();

		List<DataVersion> aList = new ArrayList<DataVersion>();

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, null, null, null, null);

			while (cursor != null && cursor.moveToNext()) {
				String dataTypeName = cursor.getString(cursor.getColumnIndexOrThrow(
						"DATA_TYPE_NAME"));
				String pickTypeName = cursor.getString(cursor.getColumnIndexOrThrow(
						"PICK_LIST_NAME"));
				String pickInternalName = cursor.getString(cursor.getColumnIndexOrThrow(
						"PICK_LIST_INTERNAL_NAME"));
				String description = cursor.getString(cursor.getColumnIndexOrThrow(
						"DESCRIPTION"));
				String updated = cursor.getString(cursor.getColumnIndexOrThrow(
						"UPDATED"));
				String published = cursor.getString(cursor.getColumnIndexOrThrow(
						"PUBLISHED"));

				DataVersion dv = new DataVersion();

				dv.setDataTypeName(dataTypeName);
				dv.setPickListName(pickTypeName);
				dv.setInternalName(pickInternalName);
				dv.setDescription(description);
				dv.setUpdated(updated);
				dv.setPublished(published);

				aList.add(dv);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return aList;
	}

	/**
	 * A PICKLIST type is looked up by internalName; any other type is looked up by its enum name,
	 * and internalName plays no part in choosing the row. Returns null when nothing matches.
	 */
	public static DataVersion getDataVersion(Context context, DataTypeEnum dataTypeEnum, String internalName) {
		ContentResolver contentResolver = context.getContentResolver();
		DataVersion dv = null;
		Uri uri = null;
		if (dataTypeEnum == DataTypeEnum.PICKLIST) {
			uri = AppDBProvider.getDataVersionPickListUri(internalName);
		} else {
			uri = AppDBProvider.getDataVersionUri(dataTypeEnum.name());			
		}

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, null, null, null, null);

			// Only the first matching row is read.
			if (cursor != null && cursor.moveToFirst()) {
				String dataTypeName = cursor.getString(cursor.getColumnIndexOrThrow(
						"DATA_TYPE_NAME"));
				String pickTypeName = cursor.getString(cursor.getColumnIndexOrThrow(
						"PICK_LIST_NAME"));
				String description = cursor.getString(cursor.getColumnIndexOrThrow(
						"DESCRIPTION"));
				String updated = cursor.getString(cursor.getColumnIndexOrThrow(
						"UPDATED"));
				String published = cursor.getString(cursor.getColumnIndexOrThrow(
						"PUBLISHED"));

				dv = new DataVersion();
				dv.setDataTypeName(dataTypeName);
				dv.setPickListName(pickTypeName);
				// The internal name is copied from the argument rather than read from the row, so
				// for a non-pick-list type it is whatever the caller passed, null included.
				dv.setInternalName(internalName);
				dv.setDescription(description);
				dv.setUpdated(updated);
				dv.setPublished(published);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dv;
	}

	/**
	 * The URI is chosen by whether internalName is non-null, not by dataTypeName. So any non-null
	 * internal name sends the lookup to the pick-list URI whatever the type.
	 */
	public static boolean hasDataVersion(Context context,
			String dataTypeName, String internalName) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = null;

		if (internalName != null)
			uri = AppDBProvider.getDataVersionPickListUri(internalName);
		else
			uri = AppDBProvider.getDataVersionUri(dataTypeName);

		boolean found = false;
		Cursor cursor = null;

		try {
			cursor = contentResolver.query(uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				found = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}	

	/**
	 * Uses the same URI choice as hasDataVersion and adds a PUBLISHED = ? filter. It is true only
	 * when the stored row has the same PUBLISHED string as dv.
	 */
	public static boolean hasMatchingDataVersion(Context context, DataVersion dv) {
		ContentResolver contentResolver = context.getContentResolver();
		String selection = "PUBLISHED = ?";
		String[] selectionArgs = { dv.getPublished() };
		Uri uri = null;
		String internalName = dv.getInternalName();
		String dataName = dv.getDataTypeName();

		if (internalName != null)
			uri = AppDBProvider.getDataVersionPickListUri(internalName);
		else
			uri = AppDBProvider.getDataVersionUri(dataName);

		boolean found = false;
		Cursor cursor = null;

		try {
			cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				found = true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return found;
	}

	/**
	 * The four name and description columns are always put, even when null. PUBLISHED and UPDATED
	 * are added only when set, so an update with null timestamps leaves the stored values as they
	 * were instead of clearing them.
	 */
	private static ContentValues copyToContentValues(DataVersion dv) {
		ContentValues values = new ContentValues();

		values.put("DATA_TYPE_NAME", 
				dv.getDataTypeName());
		values.put("PICK_LIST_NAME", 
				dv.getPickListName());
		values.put("PICK_LIST_INTERNAL_NAME", 
				dv.getInternalName());
		values.put("DESCRIPTION", 
				dv.getDescription());

		if (dv.getPublished() != null) {
			values.put("PUBLISHED", 
					dv.getPublished());
		}
		if (dv.getUpdated() != null) {
			values.put("UPDATED", 
					dv.getUpdated());
		}
		return values;
	}

	public synchronized static Uri insert(Context context, DataVersion dv) {
		ContentResolver contentResolver = context.getContentResolver();

		ContentValues values = copyToContentValues(dv);

		// Every insert goes to the collection URI whatever the type. On failure the null result is
		// logged and returned.
		Uri result = contentResolver.insert(AppDBProvider.getDataVersionUri(), values);

		if (result == null) {
			LogF.e(TAG, "Failed to insert data version");
		}
		return result;
	}

	/**
	 * Each item is inserted on its own while this method holds the class lock. A failed item is
	 * only logged and the loop goes on.
	 */
	public synchronized static void insert(Context context, List<DataVersion> aList) {
		for (DataVersion dv: aList) {
			insert(context, dv);
		}
	}

	public synchronized static int update(Context context, DataVersion dv) {
		ContentValues values = copyToContentValues(dv);

		ContentResolver contentResolver = context.getContentResolver();

		int result = 0;
		// dv.getDataTypeName() must be non-null here. A pick list with no internal name returns 0
		// without touching the provider. The result is the number of rows the provider reports as
		// updated.
		if (dv.getDataTypeName().equals(DataTypeEnum.PICKLIST.name())) {						
			if (dv.getInternalName() == null) {
				return 0;
			}						
			result = contentResolver.update(AppDBProvider.getDataVersionPickListUri(dv.getInternalName()), values,
					null, null);							
		} else {
			result = contentResolver.update(AppDBProvider.getDataVersionUri(dv.getDataTypeName()), values,
					null, null);			
		}
		return result;
	}

	public synchronized static void upsert(Context context, DataVersion dv) {
		// The existence check uses the internal-name rule of hasDataVersion, while update chooses
		// its URI by data type name. Both steps run under the class lock, so no other synchronized
		// method of this class can run between them.
		if (hasDataVersion(context, dv.getDataTypeName(), dv.getInternalName())) {
			update(context, dv);
		} else {
			insert(context, dv);
		}
	}

	/**
	 * When internalName is given it alone picks the row, and name is used only in the log message.
	 * Returns the number of rows deleted.
	 */
	public synchronized static int delete(Context context, String name, String internalName) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = null;
		int deletedRows = 0;

		if (internalName != null) {
			uri = AppDBProvider.getDataVersionPickListUri(internalName);
			deletedRows = contentResolver.delete(uri, null, null);
		} else {
			uri = AppDBProvider.getDataVersionUri(name);
			deletedRows = contentResolver.delete(uri, null, null);
		}

		if (deletedRows > 0) {
			if (internalName != null) {
				LogF.d(TAG, "Deleted data version [" + name + "], Pick List [" + internalName + "]");				
			} else {
				LogF.d(TAG, "Deleted data version [" + name + "]");								
			}
		}
		return deletedRows;
	}

	/**
	 * Removes each non-pick-list version whose DATA_TYPE_NAME is not in newerVersions. For
	 * example, stored [A, B] and newer [B] deletes only A, and an empty list deletes every
	 * non-pick-list row.
	 */
	public synchronized static void deleteOld(Context context, List<String> newerVersions) {
		List<String> olderVersions = getDataVersionsName(context, false);
		for (String olderVersion : olderVersions) {
			if (!newerVersions.contains(olderVersion)) {
				delete(context, olderVersion, null);
			}
		}
	}

	/**
	 * Compares pick-list internal names. For each stale one it deletes the version row and then
	 * asks PickListLifecycle to delete that pick list's data.
	 */
	public synchronized static void deleteOldPickLists(Context context, List<String> newerVersions) {
		List<String> olderVersions = getDataVersionsName(context, true);
		for (String olderVersion : olderVersions) {
			if (!newerVersions.contains(olderVersion)) {
				delete(context, DataTypeEnum.PICKLIST.name(), olderVersion);
				PickListLifecycle.deletePickList(context, olderVersion);
			}
		}
	}

	/**
	 * Deletes through the collection URI with no selection, so rows of both kinds go. The count is
	 * logged only when at least one row was removed.
	 */
	public synchronized static int deleteAll(Context context) {
		Uri uri = AppDBProvider.getDataVersionsUri();
		ContentResolver contentResolver = context.getContentResolver();
		int deletedRows = contentResolver.delete(uri, null, null);

		if (deletedRows > 0) {
			LogF.d(TAG, "Deleted all data versions (" + deletedRows + ")");
		}
		return deletedRows;
	}

}
