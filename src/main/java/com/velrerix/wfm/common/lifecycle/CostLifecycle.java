/*
 * Reads and writes cost records through the app's content resolver, mapping each row's named
 * columns to a Cost object and back. Each query opens a cursor, walks it and closes it in a
 * finally block. readCostFromCursor turns text columns into doubles and integer flags into
 * booleans, and copyToContentValues does the reverse for insert and update. upsert checks for an
 * existing row with hasCost before choosing update or insert, and deleteOld removes every stored
 * cost number missing from a given list. Every write method is synchronized on the class, so these
 * writes from different threads run one at a time.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.PricingModelEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class CostLifecycle
{
	/**
	 * Tag passed to every LogF call in this class.
	 */
	private static final String TAG = "CostLifecycle";

	/**
	 * Queries every cost row with no projection, selection or sort, and collects the NAME column
	 * in cursor order; duplicates are kept, and the result is empty when the query returns null or
	 * no rows.
	 */
	public static List<String> getCostsName(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostsUri();

		List<String> costsName = new ArrayList<>();
		Cursor c = null;
		try
		{
			c = resolver.query(uri, null, null, null, null);
			// The null check is needed because a resolver query may return null instead of a
			// cursor.
			while (c != null && c.moveToNext())
			{
				String name = c.getString(c.getColumnIndexOrThrow("NAME"));
				costsName.add(name);
			}
		}
		finally
		{
			// Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
			// missing column.
			if (c != null)
			{
				c.close();
			}
		}
		return costsName;
	}

	/**
	 * Same walk as getCostsName but over COST_NUM; deleteOld uses this list to find stale rows.
	 */
	public static List<String> getCostsNum(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostsUri();

		List<String> costsNum = new ArrayList<>();
		Cursor c = null;
		try
		{
			c = resolver.query(uri, null, null, null, null);
			while (c != null && c.moveToNext())
			{
				String costNum = c.getString(c.getColumnIndexOrThrow("COST_NUM"));
				costsNum.add(costNum);
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return costsNum;
	}

	/**
	 * Builds a Cost from the cursor's current row, reading columns by name, so a missing column
	 * throws IllegalArgumentException. It returns null as soon as a required price fails to parse,
	 * so callers never get a half-filled Cost.
	 */
	private static Cost readCostFromCursor(Cursor c)
	{
		String costNum = c.getString(c.getColumnIndexOrThrow("COST_NUM"));
		String name = c.getString(c.getColumnIndexOrThrow("NAME"));
		String businessNum = c.getString(c.getColumnIndexOrThrow("BUSINESS_NUM"));
		String description = c.getString(c.getColumnIndexOrThrow("DESCRIPTION"));
		String pricingModelName = c.getString(c.getColumnIndexOrThrow("PRICING_MODEL_NAME"));
		String basePrice = c.getString(c.getColumnIndexOrThrow("BASE_PRICE"));
		String distancePrice = c.getString(c.getColumnIndexOrThrow("DISTANCE_PRICE"));
		String weightPrice = c.getString(c.getColumnIndexOrThrow("WEIGHT_PRICE"));
		int fixedCostEnabled = c.getInt(c.getColumnIndexOrThrow("FIXED_COST_ENABLED"));
		String fixedCostMaxDistance = c.getString(c.getColumnIndexOrThrow("FIXED_COST_MAX_DISTANCE"));
		String fixedCostPrice = c.getString(c.getColumnIndexOrThrow("FIXED_COST_PRICE"));
		int minStopDuration = c.getInt(c.getColumnIndexOrThrow("MIN_STOP_DURATION"));
		String stopPricePerMin = c.getString(c.getColumnIndexOrThrow("STOP_PRICE_PER_MIN"));
		int returnTripSurcharge = c.getInt(c.getColumnIndexOrThrow("RETURN_TRIP_SURCHARGE"));
		int isActive = c.getInt(c.getColumnIndexOrThrow("IS_ACTIVE"));
		int updateCount = c.getInt(c.getColumnIndexOrThrow("UPDATE_COUNT"));

		Cost cost = new Cost();
		cost.setCostNum(costNum);
		cost.setName(name);
		cost.setBusinessNum(businessNum);
		cost.setDescription(description);

		// Set pricing model
		if (pricingModelName == null)
		{
			// A null model name is treated as PER_KM.
			pricingModelName = PricingModelEnum.PER_KM.name(); // Default
		}
		// Presetting PER_KM means a stored name that matches no enum constant is logged and falls
		// back to PER_KM instead of rejecting the row.
		PricingModelEnum pricingModel = PricingModelEnum.PER_KM;
		try
		{
			pricingModel = PricingModelEnum.valueOf(pricingModelName);
		}
		catch (IllegalArgumentException e)
		{
			LogF.e(TAG, "readCostFromCursor: Invalid pricing model name [" + pricingModelName + "]. Defaulting to PER_KM");
		}
		cost.setPricingModel(pricingModel);

		// Set base price
		try
		{
			// For example, "12.5" becomes 12.5, while "abc" is logged and the whole row yields
			// null.
			cost.setBasePrice(Double.valueOf(basePrice));
		}
		catch (NumberFormatException e)
		{
			LogF.e(TAG, "readCostFromCursor: Invalid base price [" + basePrice + "]");
			return null;
		}

		// Set distance price
		try
		{
			cost.setDistancePrice(Double.valueOf(distancePrice));
		}
		catch (NumberFormatException e)
		{
			LogF.e(TAG, "readCostFromCursor: Invalid distance price [" + distancePrice + "]");
			return null;
		}

		// Set weight price
		try
		{
			cost.setWeightPrice(Double.valueOf(weightPrice));
		}
		catch (NumberFormatException e)
		{
			LogF.e(TAG, "readCostFromCursor: Invalid weight price [" + weightPrice + "]");
			return null;
		}

		// Set fixed cost enabled
		if (fixedCostEnabled > 0)
		{
			cost.setFixedCostEnabled(true);
		}
		else
		{
			cost.setFixedCostEnabled(false);
		}

		// Set fixed cost max distance
		if (fixedCostMaxDistance != null)
		{
			try
			{
				cost.setFixedCostMaxDistance(Double.valueOf(fixedCostMaxDistance));
			}
			catch (NumberFormatException e)
			{
				LogF.e(TAG, "readCostFromCursor: Invalid fixed cost max distance [" + fixedCostMaxDistance + "]");
				return null;
			}
		}
		else
		{
			cost.setFixedCostMaxDistance(0.0);
		}

		// Set fixed cost price
		if (fixedCostPrice != null)
		{
			try
			{
				cost.setFixedCostPrice(Double.valueOf(fixedCostPrice));
			}
			catch (NumberFormatException e)
			{
				LogF.e(TAG, "readCostFromCursor: Invalid fixed cost price [" + fixedCostPrice + "]");
				return null;
			}
		}
		else
		{
			cost.setFixedCostPrice(0.0);
		}

		// Set minimum stop duration
		cost.setMinStopDuration(minStopDuration);

		// Set stop price per minute
		try
		{
			cost.setStopPricePerMin(Double.valueOf(stopPricePerMin));
		}
		catch (NumberFormatException e)
		{
			LogF.e(TAG, "readCostFromCursor: Invalid stop price per min [" + stopPricePerMin + "]");
			return null;
		}

		// Set return trip surcharge
		cost.setReturnTripSurcharge(returnTripSurcharge);

		// Set active
		if (isActive > 0)
		{
			cost.setIsActive(true);
		}
		else
		{
			cost.setIsActive(false);
		}

		// The update count is passed through unchanged; copyToContentValues writes it back as is.
		cost.setUpdateCount(updateCount);
		return cost;
	}

	/**
	 * Returns every row in cursor order; an entry is null where readCostFromCursor rejected that
	 * row's numbers, so callers must handle null elements.
	 */
	public static List<Cost> getCosts(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostsUri();

		List<Cost> costs = new ArrayList<>();
		Cursor c = null;
		try
		{
			c = resolver.query(uri, null, null, null, null);
			while (c != null && c.moveToNext())
			{
				Cost cost = readCostFromCursor(c);
				costs.add(cost);
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return costs;
	}

	/**
	 * Binds the name as a selection argument rather than putting it into the SQL text. If several
	 * rows share the name, only the first one the cursor returns is used. The result is null when
	 * nothing matches or the row fails to parse.
	 */
	public static Cost getCostByName(Context context, String costName)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostsUri();

		String selection = "NAME = ?";
		String[] selectionArgs = new String[]{costName};

		Cost cost = null;
		Cursor c = null;
		try
		{
			c = resolver.query(uri, null, selection, selectionArgs, null);
			if (c != null && c.moveToFirst())
			{
				cost = readCostFromCursor(c);
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return cost;
	}

	/**
	 * Looks the cost up through its per-number URI and reads only the first row. The result is
	 * null when no row exists or its prices fail to parse.
	 */
	public static Cost getCost(Context context, String costNum)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostUri(costNum);

		Cost cost = null;
		Cursor c = null;
		try
		{
			c = resolver.query(uri, null, null, null, null);
			if (c != null && c.moveToFirst())
			{
				cost = readCostFromCursor(c);
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return cost;
	}

	/**
	 * Returns true if the per-number URI yields at least one row; the finally block closes the
	 * cursor after the result has been computed.
	 */
	public static boolean hasCost(Context context, String costNum)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostUri(costNum);

		Cursor c = null;
		try
		{
			c = resolver.query(uri, null, null, null, null);
			return c != null && c.moveToFirst();
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	/**
	 * The keys mirror the columns readCostFromCursor reads. The pricing model is stored by its
	 * enum name, so valueOf can map it back; the boolean flags go in through the Boolean overload
	 * of put.
	 */
	private static ContentValues copyToContentValues(Cost cost)
	{
		ContentValues values = new ContentValues();

		values.put("COST_NUM", cost.getCostNum());
		values.put("NAME", cost.getName());
		values.put("BUSINESS_NUM", cost.getBusinessNum());
		values.put("DESCRIPTION", cost.getDescription());
		values.put("PRICING_MODEL_NAME", cost.getPricingModel().name());
		values.put("BASE_PRICE", cost.getBasePrice());
		values.put("DISTANCE_PRICE", cost.getDistancePrice());
		values.put("WEIGHT_PRICE", cost.getWeightPrice());
		values.put("FIXED_COST_ENABLED", cost.getFixedCostEnabled());
		values.put("FIXED_COST_MAX_DISTANCE", cost.getFixedCostMaxDistance());
		values.put("FIXED_COST_PRICE", cost.getFixedCostPrice());
		values.put("IS_ACTIVE", cost.getIsActive());
		values.put("MIN_STOP_DURATION", cost.getMinStopDuration());
		values.put("STOP_PRICE_PER_MIN", cost.getStopPricePerMin());
		values.put("RETURN_TRIP_SURCHARGE", cost.getReturnTripSurcharge());
		values.put("UPDATE_COUNT", cost.getUpdateCount());

		return values;
	}

	/**
	 * Returns the resolver's result URI, or null when the insert failed, which is also logged.
	 */
	public synchronized static Uri insert(Context context, Cost cost)
	{
		ContentValues values = copyToContentValues(cost);

		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostUri();
		Uri resultUri = resolver.insert(uri, values);

		if (resultUri == null)
		{
			LogF.e(TAG, "Failed to insert cost");
		}

		return resultUri;
	}

	/**
	 * Inserts each cost separately; a failed insert is only logged and does not stop the loop.
	 */
	public synchronized static void insert(Context context, List<Cost> costs)
	{
		for (Cost cost : costs)
		{
			insert(context, cost);
		}
	}

	/**
	 * Returns the number of rows changed, which is 0 without any log when no row has this cost
	 * number.
	 */
	public synchronized static int update(Context context, Cost cost)
	{
		ContentValues values = copyToContentValues(cost);

		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostUri(cost.getCostNum());
		int rows = resolver.update(uri, values, null, null);

		return rows;
	}
	
	/**
	 * The existence check and the write are two resolver calls. Class-level synchronization keeps
	 * this class's other synchronized methods from running between them.
	 */
	public synchronized static void upsert(Context context, Cost cost)
	{
		if (hasCost(context, cost.getCostNum()))
		{
			update(context, cost);
		}
		else
		{
			insert(context, cost);
		}
	}
	
	/**
	 * Returns without writing, after logging, when the writable database is not available.
	 * Otherwise each cost is checked and then updated or inserted inside one transaction.
	 */
	public synchronized static void upsert(Context context, List<Cost> costs)
	{
		SQLiteDatabase db = AppDBProvider.getWritableDatabase();
		if (db == null)
		{
			LogF.e(TAG, "Database is not created yet!");
			return;
		}
		
		db.beginTransaction();
		try
		{
			for (Cost cost : costs)
			{
				if (hasCost(context, cost.getCostNum()))
				{
					update(context, cost);
				}
				else
				{
					insert(context, cost);
				}
			}
			// This is reached only when every cost was processed; if the loop throws,
			// endTransaction runs without the transaction being marked successful.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Returns how many rows were removed; 0 is logged as a warning, not treated as an error.
	 */
	public synchronized static int delete(Context context, String costNum)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostUri(costNum);
		int deleted = resolver.delete(uri, null, null);

		if (deleted == 0)
		{
			LogF.w(TAG, "Failed to deleted cost [" + costNum + "]");
		}

		return deleted;
	}

	/**
	 * Example: with A, B and C stored and the list holding A and C, only B is deleted. An empty
	 * list deletes every stored cost one by one, and each contains call scans the list linearly.
	 */
	public synchronized static void deleteOld(Context context, List<String> updatedCostsNum)
	{
		// Delete costs in DB that are not in the updated list
		List<String> costsNum = getCostsNum(context);
		for (String costNum : costsNum)
		{
			if (!updatedCostsNum.contains(costNum))
			{
				delete(context, costNum);
			}
		}
	}

	/**
	 * Removes all rows through the collection URI and logs the count only when it is positive.
	 */
	public synchronized static int deleteAll(Context context)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getCostsUri();
		int deleted = resolver.delete(uri, null, null);

		if (deleted > 0)
		{
			LogF.d(TAG, "Deleted all costs (" + deleted + ")");
		}

		return deleted;
	}
}
