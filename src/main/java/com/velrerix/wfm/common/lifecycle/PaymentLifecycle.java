/*
 * Reads and writes payment rows through the app's content provider. It maps each cursor row to a
 * Payment entity and each Payment back to column values. Queries rebuild entities column by column
 * and parse the stored state and method strings into their enums. Rows whose strings fail to parse
 * are logged and skipped, or yield null in the single-row lookup. Writers are synchronized on the
 * class, so inserts, updates, upserts and deletes from different threads run one at a time, while
 * queries run without the lock. Upsert chooses update or insert by first checking for a row with
 * the same payment number.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Payment;
import com.velrerix.wfm.common.entity.PaymentMethodEnum;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class PaymentLifecycle 
{
	/**
	 * Log tag passed to every LogF call in this class, despite the unused suppression.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "PaymentLifecycle";

	// Methods - Query -------------------------------------------------------
	
	public static List<Payment> getPayments(Context context) 
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPaymentsUri();
		List<Payment> payments = new ArrayList<Payment>();
		Cursor cursor = null;
		
		try
		{
			// Null projection, selection and sort order ask for every column of every payment row
			// in the provider's default order; a null cursor leaves the returned list empty.
			cursor = resolver.query(uri, null, null, null, null);
	        while (cursor != null && cursor.moveToNext()) 
	        {
				String paymentNum = cursor.getString(
						cursor.getColumnIndexOrThrow("PAYMENT_NUM")
						);

				String paymentStateString = cursor.getString(
						cursor.getColumnIndexOrThrow("PAYMENT_STATE")
						);
				String paymentMethodString = cursor.getString(
						cursor.getColumnIndexOrThrow("PAYMENT_METHOD")
						);
				String amount = cursor.getString(
						cursor.getColumnIndexOrThrow("AMOUNT")
						);
				int pointsAmount = cursor.getInt(
						cursor.getColumnIndexOrThrow("POINTS_AMOUNT")
						);
				String comments = cursor.getString(
						cursor.getColumnIndexOrThrow("COMMENTS")
						);
				String updated = cursor.getString(
						cursor.getColumnIndexOrThrow("UPDATED")
						);
				

				// NONE is only a placeholder: either valueOf succeeds or control leaves this row,
				// so no Payment gets NONE from this default.
				PaymentStateEnum state = PaymentStateEnum.NONE;
				try
				{
					state = PaymentStateEnum.valueOf(paymentStateString);
				}
				catch (IllegalArgumentException e)
				{
					LogF.e(TAG, "Cannot get payment state for activity ["+ paymentNum
							+ "]. Illegal state value ["+ paymentStateString +"]", e);
					// continue drops only this row and the cursor moves on, so one bad state
					// string does not stop the remaining payments from loading.
					continue;
				}

				// A null PAYMENT_METHOD column becomes a null method rather than an error,
				// matching copyToContentValues, which leaves the column out when the method is
				// null.
				PaymentMethodEnum method = null;
				try
				{
					if (paymentMethodString != null)
						method = PaymentMethodEnum.valueOf(paymentMethodString);
				}
				catch (IllegalArgumentException e)
				{
					LogF.e(TAG, "Cannot get payment method for activity ["+ paymentNum
							+ "]. Illegal state value ["+ paymentStateString +"]", e);
					continue;
				}

				Payment payment = new Payment();
				payment.setPaymentNum(paymentNum);
				payment.setPaymentState(state);
				payment.setPaymentMethod(method);
				payment.setAmount(amount);
				payment.setPointsAmount(pointsAmount);
				payment.setComments(comments);
				payment.setUpdated(updated);
				
				payments.add(payment);
	        }
		}
		finally
		{
			// Closing in finally releases the cursor even when getColumnIndexOrThrow throws for a
			// missing column.
			if (cursor != null)
				cursor.close();
		}
		
		return payments;
	}
	
	
	/**
	 * Returns null when the number is null, when no row matches, or when the stored state or
	 * method fails to parse.
	 */
	public static Payment getPayment(Context context, String paymentNum)
	{
		if (paymentNum == null)
			return null;

		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPaymentUri(paymentNum);
		Payment payment = null;
		Cursor cursor = null;

		try
		{
			cursor = resolver.query(uri, null, null, null, null);
	        // Only the first row is mapped, and the payment number is taken from the argument
	        // rather than read from the cursor.
	        if (cursor != null && cursor.moveToFirst()) 
	        {
				String paymentStateString = cursor.getString(
						cursor.getColumnIndexOrThrow("PAYMENT_STATE")
						);
				String paymentMethodString = cursor.getString(
						cursor.getColumnIndexOrThrow("PAYMENT_METHOD")
						);
				String amount = cursor.getString(
						cursor.getColumnIndexOrThrow("AMOUNT")
						);
				int pointsAmount = cursor.getInt(
						cursor.getColumnIndexOrThrow("POINTS_AMOUNT")
						);
				String comments = cursor.getString(
						cursor.getColumnIndexOrThrow("COMMENTS")
						);
				String updated = cursor.getString(
						cursor.getColumnIndexOrThrow("UPDATED")
						);

				PaymentStateEnum state = PaymentStateEnum.NONE;
				try
				{
					state = PaymentStateEnum.valueOf(paymentStateString);
				}
				catch (IllegalArgumentException e)
				{
					LogF.e(TAG, "Cannot get payment state for activity ["+ paymentNum
							+ "]. Illegal state value ["+ paymentStateString +"]", e);
					return null;
				}

				PaymentMethodEnum method = null;
				try
				{
					if (paymentMethodString != null)
						method = PaymentMethodEnum.valueOf(paymentMethodString);
				}
				catch (IllegalArgumentException e)
				{
					LogF.e(TAG, "Cannot get payment method for activity ["+ paymentNum
							+ "]. Illegal state value ["+ paymentStateString +"]", e);
					return null;
				}

				payment = new Payment();
				payment.setPaymentNum(paymentNum);
				payment.setPaymentState(state);
				payment.setPaymentMethod(method);
				payment.setAmount(amount);
				payment.setPointsAmount(pointsAmount);
				payment.setComments(comments);
				payment.setUpdated(updated);
	        }
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return payment;
	}
	

	/**
	 * True when the per-number query returns at least one row; finally still closes the cursor on
	 * the early return.
	 */
	public static boolean hasPayment(Context context, String paymentNum)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPaymentUri(paymentNum);
		Cursor cursor = null;

		try
		{
			cursor = resolver.query(uri, null, null, null, null);
	        if (cursor != null && cursor.moveToFirst()) 
	        {
	        	return true;
	        }
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return false;
	}
	
	
	/**
	 * Goes through getPayment, so a missing row or an unparseable state or method counts as
	 * nothing to pay. Example: a row whose PAYMENT_STATE is PAY_NOW gives true, and any other
	 * parsed state gives false.
	 */
	public static boolean needsToPay(Context context, String paymentNum)
	{
		Payment payment = getPayment(context, paymentNum);
		if (payment != null && payment.getPaymentState() == PaymentStateEnum.PAY_NOW)
			return true;
		
		return false;
	}


	// Methods - Copy  -------------------------------------------------------

	private static ContentValues copyToContentValues(Payment pObject) 
	{
		ContentValues values = new ContentValues();

		// Uses the same column names the queries read. Enums are stored by name() so valueOf can
		// read them back, which means the payment state must be non-null here.
		values.put("PAYMENT_NUM", pObject.getPaymentNum());
		values.put("PAYMENT_STATE", pObject.getPaymentState().name());
		// A null method leaves PAYMENT_METHOD out of the values entirely instead of putting null
		// into it.
		if (pObject.getPaymentMethod() != null)
			values.put("PAYMENT_METHOD", pObject.getPaymentMethod().name());
		values.put("AMOUNT", pObject.getAmount());
		values.put("POINTS_AMOUNT", pObject.getPointsAmount());
		values.put("COMMENTS", pObject.getComments());
		values.put("UPDATED", pObject.getUpdated());

		return values;
	}


	// Methods - Insert ------------------------------------------------------

	public synchronized static Uri insert(Context context, Payment payment)  
	{
		// Convert payment to ContentValues
		ContentValues values = copyToContentValues(payment);

		// Call content provider insert
		ContentResolver resolver = context.getContentResolver();
		// Inserts against the collection URI, while update and delete address one payment by
		// number. A null result means the provider did not insert; it is logged and returned, not
		// thrown.
		Uri uri = resolver.insert(AppDBProvider.getPaymentUri(), values);
		if (uri == null)
			LogF.e(TAG, "Failed to insert Payment");

		return uri;
	}


	/**
	 * Each payment is inserted on its own with no transaction; a failed insert is only logged and
	 * the loop continues. The nested synchronized call re-enters the class lock already held.
	 */
	public synchronized static void insert(Context context, List<Payment> payments) 
	{
		for (Payment item : payments)
		{
			insert(context, item);
		}
	}

	
	// Methods - Update ------------------------------------------------------

	public synchronized static int update(Context context, Payment payment)
	{
		int rowsUpdated = 0;
		Uri uri;

		// Convert payment to ContentValues
		ContentValues values = copyToContentValues(payment);

		// Call content provider update
		ContentResolver resolver = context.getContentResolver();
		// The target row is picked by the payment number in the URI; the result is the provider's
		// count of changed rows, 0 when none matched.
		uri = AppDBProvider.getPaymentUri(payment.getPaymentNum());
		rowsUpdated = resolver.update(uri, values, null, null);

		return rowsUpdated;
	}


	// Methods - Upsert ------------------------------------------------------

	public synchronized static void upsert(Context context, Payment payment) 
	{
		// The existence check and the following write both run under the class lock, so no other
		// synchronized writer here can add the same number in between.
		if (PaymentLifecycle.hasPayment(context, payment.getPaymentNum()))
			PaymentLifecycle.update(context, payment);
		else
			PaymentLifecycle.insert(context, payment);
	}

	public synchronized static void upsert(Context context, List<Payment> payments) 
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
				for (Payment item : payments)
				{
					if (PaymentLifecycle.hasPayment(context, item.getPaymentNum()))
						PaymentLifecycle.update(context, item);
					else
						PaymentLifecycle.insert(context, item);
				}
				// Marked successful only after the whole loop; if any call throws, endTransaction
				// in finally ends the transaction without that mark, so it rolls back.
				db.setTransactionSuccessful();
			}
		    finally
		    {
				db.endTransaction();
		    }
		}
		
	}

	
	// Methods - Delete ------------------------------------------------------

	public synchronized static int delete(Context context, String paymentNum) 
	{
		int rowsDeleted = 0; 

		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getPaymentUri(paymentNum);
		// Returns the number of rows removed, 0 when no payment has that number.
		rowsDeleted = resolver.delete(uri, null, null);

		return rowsDeleted;
	}

	public synchronized static int deleteByActivityNum(Context context, String activityNum) 
	{
		int rowsDeleted = 0; 
		ContentResolver resolver = context.getContentResolver();
		Uri uri;

		// The payment row is located through the payment number stored on the work activity, not
		// through any activity column on the payment itself.
		String paymentNum = WorkActivityLifecycle.getWorkActivityPaymentNum(context, activityNum);
		if (paymentNum == null)
			return 1;

		LogF.d(TAG, "deleteByActivityNum: activity ["+ activityNum +"] paymentNum ["+ paymentNum +"]" );
		uri = AppDBProvider.getPaymentUri(paymentNum);
		rowsDeleted = resolver.delete(uri, null, null);

		return rowsDeleted;
	}

	public synchronized static int deleteAll(Context context) 
	{
		int rowsDeleted = 0; 
		ContentResolver resolver = context.getContentResolver();
		Uri uri;

		uri = AppDBProvider.getPaymentsUri();
		// Deleting on the collection URI with no selection removes every payment row; the count is
		// logged only when it is positive.
		rowsDeleted = resolver.delete(uri, null, null);

		if (rowsDeleted > 0)
			LogF.d(TAG, "Deleted all Payments (" + rowsDeleted + ")");

		return rowsDeleted;
	}

}
