/*
 * Reads and writes region and region-commission rows through the app's content provider. It turns
 * cursor rows into Region and RegionCommission objects, and turns those objects back into
 * ContentValues. Each reader opens a cursor, copies columns by name and closes the cursor in a
 * finally block. Writers are synchronized static methods, so they share the class lock. Upserts
 * check whether the row exists and then update or insert, and the list upserts run their loop
 * inside a transaction on the provider's writable database. Every commission write and delete
 * returns early unless the app type is DA, but commission reads are not gated.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.entity.RegionCommission;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.GeoHelper;

import java.util.ArrayList;
import java.util.List;

public class RegionLifecycle {
	/**
	 * Tag passed to every LogF call in this class.
	 */
	private static final String TAG = "RegionLifecycle";
	
	/**
	 * Get list of region numbers
	 * @param context
	 * @return list of numbers
	 */
	public static List<String> getRegionNumbers(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionsUri();
		List<String> nums = new ArrayList<String>();
		
		Cursor cursor = null;

		try {
			// No projection, selection or sort order, so all columns of all region rows come back
			// in the provider's default order.
			cursor = resolver.query(uri, null, null, null, null);
			
			// Checking for a null cursor in the loop condition means a null cursor gives an empty
			// list instead of an exception.
			while (cursor != null && cursor.moveToNext()) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
				// and the finally block still closes the cursor.
				String regionNum  = cursor.getString(cursor.getColumnIndexOrThrow("region_num"));

				nums.add(regionNum);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return nums;
	}
	
	/**
	 * Get list of region commission numbers
	 * @param context
	 * @return list of numbers
	 */
	public static List<String> getRegionCommissionNumbers(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionCommissionsUri();
		List<String> nums = new ArrayList<String>();
		
		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, null, null, null);
			
			while (cursor != null && cursor.moveToNext()) {
				// Same pattern as getRegionNumbers, applied to the commission table's key column.
				String regionCommissionNum  = cursor.getString(cursor.getColumnIndexOrThrow("region_commission_num"));

				nums.add(regionCommissionNum);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return nums;
	}

	/**
	 * Get names of all regions
	 * @param context
	 * @return
	 */
	public static List<String> getRegionNames(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionsUri();
		List<String> names = new ArrayList<String>();
		
		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, null, null, null);
			
			while (cursor != null && cursor.moveToNext()) {
				// Names come back in provider order, unsorted, so this list need not line up with
				// getRegions, which sorts by name.
				String name  = cursor.getString(cursor.getColumnIndexOrThrow("name"));

				names.add(name);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return names;
	}
	
	/**
	 * Get all regions  
	 * @param context
	 * @return
	 */
	public static List<Region> getRegions(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionsUri();
		List<Region> regions = new ArrayList<Region>();

		Cursor cursor = null;
		
		// Sorting by name fixes the order of the result, and getNearestRegionNum depends on that
		// order to break ties.
		final String sortOrder = "name ASC";

		try {
			// Latitude and longitude are read as strings and stored unparsed, and callers parse
			// them when needed.
			cursor = resolver.query(uri, null, null, null, sortOrder);
			
			while (cursor != null && cursor.moveToNext()) {
				String name  = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String regionNum  = cursor.getString(cursor.getColumnIndexOrThrow("region_num"));
				String latitude  = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
				String longitude  = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
				
				Region rgn = new Region();
				rgn.setName(name);
				rgn.setRegionNum(regionNum);
				rgn.setLatitude(latitude);
				rgn.setLongitude(longitude);

				regions.add(rgn);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return regions;
	}
	
	/**
	 * Get region data 
	 * @param context
	 * @param regionNum
	 * @return
	 */
	public static Region getRegion(Context context, String regionNum) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionUri(regionNum);
		Region region = null;

		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, null, null, null);
			
			// The loop with moveToFirst and break acts as a single if, so only the first row is
			// read, and region stays null when the URI matches no row.
			while (cursor != null && cursor.moveToFirst()) {
				String name  = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String latitude  = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
				String longitude  = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
				
				region = new Region();
				region.setName(name);
				// The region number is taken from the argument, not read from the cursor.
				region.setRegionNum(regionNum);
				region.setLatitude(latitude);
				region.setLongitude(longitude);

				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return region;
	}
	
	/**
	 * Get region number by name 
	 * @param context
	 * @param regionName
	 * @return
	 */
	public static String getRegionNumByName(Context context, String regionName) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionsUri();
		// A parameterised selection keeps the name out of the SQL text, so quotes in a name need
		// no escaping.
		String selection = "name = ?";
		String[] selectionArgs = {regionName};
		
		String regionNum = null;

		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, selection, selectionArgs, null);
			
			// If several regions share the name, only the first row in provider order counts, and
			// the result is null when none match.
			while (cursor != null && cursor.moveToFirst()) { 
				regionNum  = cursor.getString(cursor.getColumnIndexOrThrow("region_num"));
				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return regionNum;
	}

	/**
	 * Does region exist?
	 * @param context
	 * @param regionNum
	 * @return
	 */
	public static boolean hasRegion(Context context, String regionNum) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionUri(regionNum);

		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, null, null, null);
			
			// Returning inside the try still runs the finally block, so the cursor is closed
			// before true is returned.
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Does region commission record exist?
	 * @param context
	 * @param regionCommissionNum
	 * @return
	 */
	public static boolean hasRegionCommission(Context context, String regionCommissionNum) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionCommissionUri(regionCommissionNum);

		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, null, null, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * Get nearest region number based on geo-location 
	 * @param context
	 * @param latitude
	 * @param longitude
	 * @return null if region cannot be determined
	 */
	public static String getNearestRegionNum(Context context, double latitude, double longitude) {
		List<Region> regions = getRegions(context);
		
		// The starting minimum also works as a ceiling: a region at or beyond this distance is
		// never chosen, so with such regions only the result is null. The log divides by 1000 and
		// labels the value km, so distances are treated as metres.
		double minDist = 1E08;
		Region region = null;

		for (Region rgn : regions) {
			// The stored coordinate strings are parsed here, and a non-numeric value throws
			// NumberFormatException out of this method. Example: A at 5000 and B at 3000 picks B
			// and logs "3.0 km".
			double dist = GeoHelper.roughDistance(latitude, longitude, Double.valueOf(rgn.getLatitude()), Double.valueOf(rgn.getLongitude()));
			// With a strict less-than, an exact tie keeps the region that comes first by name.
			if (dist < minDist) {
				region = rgn;
				minDist = dist;
			}
		}
		
		if (region != null) {
			LogF.d(TAG, "Nearest region is [" + region.getName() + "], distance " + minDist / 1000.0 + " km");
			return region.getRegionNum();
		}

		LogF.w(TAG, "Cannot determine region!");
		return null;
	}
	
	/**
	 * Read region commission information from cursor
	 * @param cursor
	 * @return null if data is not known
	 */
	private static RegionCommission readRegionCommissionFromCursor(Cursor cursor) {
		// Reads only the row the cursor is on now, so the caller must move the cursor to a row
		// first.
		if (cursor == null) {
			LogF.e(TAG, "readRegionCommissionFromCursor: Cursor is null!");
			return null;
		}

		String name  = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		String businessModelName  = cursor.getString(cursor.getColumnIndexOrThrow("business_model_name"));
		String creditCommissionRate  = cursor.getString(cursor.getColumnIndexOrThrow("credit_commission_rate"));
		String costNum  = cursor.getString(cursor.getColumnIndexOrThrow("default_cost_num"));
		// A NULL integer column reads as 0 on an SQLite cursor, and the checks below treat 0 as
		// not set.
		int delayedCommissionPeriod  = cursor.getInt(cursor.getColumnIndexOrThrow("delayed_commission_period"));
		int enableDelayedCommission  = cursor.getInt(cursor.getColumnIndexOrThrow("enable_delayed_commission"));
		String regionNum  = cursor.getString(cursor.getColumnIndexOrThrow("region_num"));
		String regionCommissionNum  = cursor.getString(cursor.getColumnIndexOrThrow("region_commission_num"));
		String transCommissionRate  = cursor.getString(cursor.getColumnIndexOrThrow("transaction_commission_rate"));
		String transMerchantCommisionRate  = cursor.getString(cursor.getColumnIndexOrThrow("transaction_merchant_commission_rate"));

		RegionCommission rc = new RegionCommission();
		
		try {
			// valueOf needs the exact enum constant name, and an unknown name makes the whole
			// record null rather than only leaving this field empty.
			rc.setBusinessModel(BusinessModelEnum.valueOf(businessModelName));
		} catch (IllegalArgumentException e) {
			LogF.e(TAG, "Invalid business model name [" + businessModelName + "]");
			return null;
		}
		
		rc.setRegionCommissionNum(regionCommissionNum);
		rc.setCostNum(costNum);
		rc.setName(name);
		
		// A null rate leaves the field unset. NumberFormatException extends
		// IllegalArgumentException, so the catch covers unparsable text, and such text discards
		// the whole record.
		if (creditCommissionRate != null) {
			try {
				rc.setCreditCommissionRate(Double.parseDouble(creditCommissionRate));
			} catch (IllegalArgumentException e) {
				LogF.e(TAG, "Invalid credit commission rate [" + creditCommissionRate + "]");
				return null;
			}
		}
		
		// Zero or a negative period, including a NULL read as 0, is stored as null. Example: 30
		// stays 30, and 0 becomes null.
		if (delayedCommissionPeriod > 0) {
			rc.setDelayedCommissionPeriod(delayedCommissionPeriod);
		} else {
			rc.setDelayedCommissionPeriod(null);
		}
		
		// Any positive value means enabled, which matches the 1 or 0 written by
		// copyToContentValues.
		if (enableDelayedCommission > 0) {
			rc.setEnableDelayedCommission(true);
		} else {
			rc.setEnableDelayedCommission(false);
		}

		rc.setRegionNum(regionNum);
		
		if (transCommissionRate != null) {
			try {
				rc.setTransactionCommissionRate(Double.parseDouble(transCommissionRate));
			} catch (IllegalArgumentException e) {
				LogF.e(TAG, "Invalid transaction commission rate [" + transCommissionRate + "]");
				return null;
			}
		}
		
		// Same parse-or-discard rule as the other two rates.
		if (transMerchantCommisionRate != null) {
			try {
				rc.setTransactionMerchantCommissionRate(Double.parseDouble(transMerchantCommisionRate));
			} catch (IllegalArgumentException e) {
				LogF.e(TAG, "Invalid transaction merchant commission rate [" + transMerchantCommisionRate + "]");
				return null;
			}
		}

		return rc;
	}
	
	/**
	 * Get region commission information 
	 * @param context
	 * @param regionCommissionNum
	 * @return region commission, or null if not found
	 */
	public static RegionCommission getRegionCommission(Context context, String regionCommissionNum) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionCommissionUri(regionCommissionNum);
		
		RegionCommission rc = null;
		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, null, null, null);
			
			// Only the first row is converted, and rc stays null either when nothing matches or
			// when readRegionCommissionFromCursor rejects the row.
			while (cursor != null && cursor.moveToFirst()) {
				rc = readRegionCommissionFromCursor(cursor);

				break;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return rc;
	}
	
	/**
	 * Get commission information for all regions
	 * @param context
	 * @return can be empty, but not null
	 */
	public static List<RegionCommission> getAllRegionCommissions(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getRegionCommissionsUri();
		List<RegionCommission> regionCommissions = new ArrayList<RegionCommission>();

		Cursor cursor = null;

		try {
			cursor = resolver.query(uri, null, null, null, null);
			
			while (cursor != null && cursor.moveToNext()) {
				// A row that fails to parse still adds a null element, so the list size equals the
				// row count and may include nulls.
				RegionCommission rc = readRegionCommissionFromCursor(cursor);
				regionCommissions.add(rc);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return regionCommissions;
	}

	/**
	 * Create ContentValues from Region struct
	 * @param construct
	 * @return
	 */
	private static ContentValues copyToContentValues(Region construct) {
		ContentValues values = new ContentValues();

		// These keys must match the column names the readers use, or the written values would not
		// be read back.
		values.put("name", construct.getName());
		values.put("region_num", construct.getRegionNum());
		values.put("latitude", construct.getLatitude());
		values.put("longitude", construct.getLongitude());

		return values;
	}
	
	/**
	 * Create ContentValues from RegionCommission struct
	 * @param construct
	 * @return
	 */
	private static ContentValues copyToContentValues(RegionCommission construct) {
		ContentValues values = new ContentValues();

		// The enum constant's name is stored as text, and readRegionCommissionFromCursor turns it
		// back with valueOf, so renaming a constant strands existing rows.
		values.put("business_model_name", construct.getBusinessModel().name());
		values.put("credit_commission_rate", construct.getCreditCommissionRate());
		values.put("default_cost_num", construct.getCostNum());
		// A null period is written as NULL, read back as 0 and turned into null again, so the
		// value survives the round trip.
		values.put("delayed_commission_period", construct.getDelayedCommissionPeriod());
		
		// The boolean is stored as 1 or 0 because the reader checks for a value greater than 0.
		if (construct.getEnableDelayedCommission()) {
			values.put("enable_delayed_commission", 1);
		} else {
			values.put("enable_delayed_commission", 0);
		}

		values.put("name", construct.getName());
		values.put("region_num", construct.getRegionNum());
		values.put("region_commission_num", construct.getRegionCommissionNum());
		values.put("transaction_commission_rate", construct.getTransactionCommissionRate());
		values.put("transaction_merchant_commission_rate", construct.getTransactionMerchantCommissionRate());

		return values;
	}

	/**
	 * Insert region to table 
	 * @param context
	 * @param region
	 * @return Uri of newly inserted row
	 */
	public synchronized static Uri insert(Context context, Region region) {
		ContentValues values = copyToContentValues(region);

		// The insert goes to the argument-free region URI. A null result means the provider
		// refused the row, and it is only logged, not thrown.
		Uri uri = context.getContentResolver().insert(AppDBProvider.getRegionUri(), values);

		if (uri == null) {
			LogF.e(TAG, "Failed to insert region");
		}

		return uri;
	}

	/**
	 * Insert multiple regions to table
	 * @param context
	 * @param regions
	 */
	public synchronized static void insert(Context context, List<Region> regions) {
		// Each region is inserted on its own, and a failed insert is logged while the loop carries
		// on with the rest.
		for (Region region : regions) {
			insert(context, region);
		}
	}

	/**
	 * Update region 
	 * @param context
	 * @param region
	 * @return
	 */
	public synchronized static int update(Context context, Region region) {
		ContentValues values = copyToContentValues(region);
		
		// The target row is chosen by the URI built from the region number, with no extra
		// selection, and the call returns 0 when no row has that number.
		int updated = context.getContentResolver().update(AppDBProvider.getRegionUri(region.getRegionNum()),
				values, null, null);

		return updated;
	}
	
	/**
	 * Upsert region data
	 * @param context
	 * @param region
	 */
	public synchronized static void upsert(Context context, Region region) {
		// Checking and then writing happens under the class lock, and because update and insert
		// are synchronized on the same class their nested calls re-enter that lock.
		if (hasRegion(context, region.getRegionNum())) {
			update(context, region);
		} else {
			insert(context, region);
		}
	}
	
	/**
	 * Upsert multiple regions to table
	 * @param context
	 * @param regions
	 */
	public synchronized static void upsert(Context context, List<Region> regions) {
		// A null database means nothing is written at all, not even outside a transaction.
		SQLiteDatabase db = AppDBProvider.getWritableDatabase();
		if (db == null) {
			LogF.e(TAG, "Database is not created yet!");
			return;
		}
		
		// If any upsert throws, setTransactionSuccessful is skipped and endTransaction in the
		// finally block rolls the transaction back.
		db.beginTransaction();

		try {
			for (Region region : regions) {
				upsert(context, region);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete region data
	 * @param context
	 * @param regionNum
	 * @return number of deleted rows
	 */
	public synchronized static int delete(Context context, String regionNum) {
		// The row is chosen by the region-number URI, and a result of 0 is logged at debug level
		// only.
		int deleted = context.getContentResolver().delete(AppDBProvider.getRegionUri(regionNum), null, null);
		
		if (deleted == 0) {
			LogF.d(TAG, "Failed to deleted region [" + regionNum + "]");
		}
		
		return deleted;
	}
	
	/**
	 * Delete regions which do not match the list
	 * @param context
	 * @param regionNumList
	 */
	public synchronized static void deleteOld(Context context, List<String> regionNumList) {
		// Stored numbers are read first and compared against the given list. Example: stored 1, 2,
		// 3 with list 2, 3, 4 deletes 1 only, and 4 is not inserted.
		List<String> nums = getRegionNumbers(context);
		
		for (String num : nums) {
			// contains scans the list, so the cost grows with stored rows times list length.
			if (!regionNumList.contains(num)) {
				delete(context, num);
			}
		}
	}
	
	/**
	 * Delete all regions
	 * @param context
	 * @return
	 */
	public synchronized static int deleteAll(Context context) {
		// Deleting through the collection URI with no selection removes every region row, and a
		// count is logged only when rows were removed.
		int deleted = context.getContentResolver().delete(AppDBProvider.getRegionsUri(), null, null);
		
		if (deleted > 0) {
			LogF.d(TAG, "Deleted all regions (" + deleted + ")");
		}
		
		return deleted;
	}
	
	/**
	 * Insert new region commission record to table
	 * @param context
	 * @param rc
	 * @return null if inserting non-DA app or error
	 */
	public synchronized static Uri insertRegionCommission(Context context, RegionCommission rc) {
		// On a non-DA app this returns null, the same value as a failed insert, so callers cannot
		// tell the two cases apart by the result.
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return null;
		}
		
		ContentValues values = copyToContentValues(rc);

		Uri uri = context.getContentResolver().insert(AppDBProvider.getRegionCommissionUri(), values);

		if (uri == null) {
			LogF.e(TAG, "Failed to insert region commission");
		}

		return uri;
	}
	
	/**
	 * Insert multiple region commissions to table
	 * @param context
	 * @param rcList
	 */
	public synchronized static void insertRegionCommission(Context context, List<RegionCommission> rcList) {
		// The DA check runs here once and again inside each single insert.
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return;
		}
		
		for (RegionCommission rc : rcList) {
			insertRegionCommission(context, rc);	
		}
	}
	
	/**
	 * Update region commission information
	 * @param context
	 * @param rc make sure region commission number exists in commission
	 * @return number of rows updated
	 */
	public synchronized static int updateRegionCommission(Context context, RegionCommission rc) {
		// A non-DA app gets 0, the same as when no row matches the number.
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return 0;
		}
		
		ContentValues values = copyToContentValues(rc);
		
		int updated = context.getContentResolver().update(AppDBProvider.getRegionCommissionUri(rc.getRegionCommissionNum()),
				values, null, null);

		return updated;
	}
	
	/**
	 * Upsert region commission information
	 * @param context
	 * @param rc
	 */
	public synchronized static void upsertRegionCommission(Context context, RegionCommission rc) {
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return;
		}
		
		// Same check-then-write pattern as the region upsert, under the same class lock.
		if (hasRegionCommission(context, rc.getRegionCommissionNum())) {
			updateRegionCommission(context, rc);
		} else {
			insertRegionCommission(context, rc);
		}
	}
	
	/**
	 * Upsert multiple region commissions to table
	 * @param context
	 * @param construct
	 */
	public synchronized static void upsertRegionCommission(Context context, List<RegionCommission> construct) {
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return;
		}
		
		// A null database skips every upsert, and the rollback rule of the region list upsert
		// applies here too.
		SQLiteDatabase db = AppDBProvider.getWritableDatabase();
		if (db == null) {
			LogF.e(TAG, "Database is not created yet!");
			return;
		}
		
		db.beginTransaction();

		try {
			for (RegionCommission rc : construct) {
				upsertRegionCommission(context, rc);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete region commission record 
	 * @param context
	 * @param regionCommissionNum
	 * @return number of rows deleted
	 */
	public synchronized static int deleteRegionCommission(Context context, String regionCommissionNum) {
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return 0;
		}
		
		int deleted = context.getContentResolver().delete(AppDBProvider.getRegionCommissionUri(regionCommissionNum), null, null);
		
		if (deleted == 0) {
			LogF.d(TAG, "Failed to deleted region commission [" + regionCommissionNum + "]");
		}
		
		return deleted;
	}
	
	/**
	 * Delete obsolete records
	 * @param context
	 * @param regionCommissionNumList
	 */
	public synchronized static void deleteOldRegionCommission(Context context, List<String> regionCommissionNumList) {
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return;
		}
		
		// Deletes stored commission rows whose numbers are absent from the given list, and numbers
		// only in the list are left alone.
		List<String> nums = getRegionCommissionNumbers(context);
		
		for (String num : nums) {
			if (!regionCommissionNumList.contains(num)) {
				deleteRegionCommission(context, num);
			}
		}
	}
	
	/**
	 * Delete all records
	 * @param context
	 * @return number of rows deleted
	 */
	public synchronized static int deleteAllRegionCommissions(Context context) {
		AppTypeEnum appType = BaseApp.getAppTypeEnum();
		if (appType != AppTypeEnum.DA) {
			return 0;
		}
		
		// Removes every commission row through the collection URI and logs the count only when it
		// is above zero.
		int deleted = context.getContentResolver().delete(AppDBProvider.getRegionCommissionsUri(), null, null);

		if (deleted > 0) {
			LogF.d(TAG, "Deleted all region commissions (" + deleted + ")");
		}

		return deleted;
	}
}
