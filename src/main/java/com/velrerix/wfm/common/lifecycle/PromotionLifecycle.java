/*
 * Keeps promotion records behind the app's content provider: it reads them as lists of numbers,
 * names or full objects, writes them as inserts, updates, upserts and deletes, and checks whether
 * a promotion can be applied now. Every read turns a row into a Promotion through
 * readPromotionFromCursor, and every write turns a Promotion into columns through
 * copyToContentValues. Lookups and lists return null or an empty list unless the app type is DA,
 * MA or DTP; hasPromotion and the write methods skip that check. The upsert methods call
 * hasPromotion to choose between update and insert, and deleteOld pairs getPromotionNumbers with
 * delete. The write methods are synchronized on the class, so they run one at a time with each
 * other, but not with the unsynchronized reads.
 */
package com.velrerix.wfm.common.lifecycle;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PromotionTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class that manages the promotion lifecycle.
 */
public class PromotionLifecycle {
    /**
     * Log tag shared by every message in this class; readPromotionFromCursor also adds its own
     * prefix.
     */
    private static final String TAG = "PromotionLifecycle";

    /**
     * Display the promotion error.
     * @param context
     */
    private static void showPromotionErrors(Context context, String errors) {
    	// Shows the message in a dialog with a single OK button whose listener does nothing, so
    	// pressing it only closes the dialog. The context must be able to host a dialog window,
    	// such as an Activity; the callers log the error before they call this.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.promotion_error_dialog_title);
        builder.setMessage(errors);
        builder.setPositiveButton(R.string.btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    // who cares, we've recorded the error
                	}
                });
        builder.create().show();

    }

    /**
     * 
     * @param context
     * @param promotion
     * @param businessName 
     * @return true if the promotion is valid
     */
    public static boolean validatePromotion(Context context, Promotion promotion, String businessName) {
        // A mismatch counts only when both names are non-null. Promotion "Acme" with argument
        // "Other" fails; promotion "Acme" with "Acme" passes; a promotion with no business, or a
        // null argument, passes whatever the other side is.
        if ((promotion.getBusinessName() != null) && (businessName != null) && 
        	(!promotion.getBusinessName().equals(businessName))) {
            LogF.e(TAG, "Promotion is not for this business!");
            showPromotionErrors(context, context.getString(R.string.promotion_error_invalid_business, promotion.getName()));
            return false;
        }
        
        // Only DISCOUNT promotions pass this check, so a SALE promotion is rejected even if its
        // dates are valid.
        if (promotion.getPromotionType() != PromotionTypeEnum.DISCOUNT) {
            LogF.e(TAG, "Promotion is not a discount promotion!");
            showPromotionErrors(context, context.getString(R.string.promotion_error_not_discount, promotion.getName()));
            return false;            
        }
        
        // The start and end are kept as strings and parsed on each call; a null from the parser
        // for either one stops validation below.
        Date startPromotion = DateHelper.parseDateTime(promotion.getStartPromotion());
        Date endPromotion = DateHelper.parseDateTime(promotion.getEndPromotion());
        if ((startPromotion == null) || (endPromotion == null)) {
            LogF.e(TAG, "Promotion missing start or end dates!");
            // Unlike the other failures, this one shows a short toast with fixed text instead of a
            // dialog.
            Toast.makeText(context,
            		       "Failed to apply promotion!",
            		       Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // The checks run in order (business, type, dates, time window) and the first failure
        // returns, so the user sees only one error. before() and after() are strict, so a check
        // made exactly at the start or end instant still counts as valid.
        Date now = new Date();
        if (now.before(startPromotion)) {
            LogF.e(TAG, "Promotion period has not started");
            showPromotionErrors(context, context.getString(R.string.promotion_error_not_started, promotion.getName()));
            return false;
        }
        if (now.after(endPromotion)) {
            LogF.e(TAG, "Promotion period has expired");
            showPromotionErrors(context, context.getString(R.string.promotion_error_expired, promotion.getName()));
            return false;
        }
        LogF.d(TAG, "Promotion [" + promotion.getName() + "] is valid");
        return true;
    }

    /**
     * Get a list of the promotionNums.
     * @param context
     * @return the promotion list.
     */
    public static List<String> getPromotionNumbers(Context context) {
        // Returns every stored PROMOTION_NUM in the order the provider gives them, with no filter;
        // deleteOld uses it as the set of numbers currently stored.
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPromotionsUri();

        List<String> promotionList = new ArrayList<String>();

        // On other app types an empty list comes back, so a caller cannot tell "unsupported" apart
        // from "no promotions stored".
        if ((BaseApp.getAppTypeEnum() != AppTypeEnum.DA) && 
        	(BaseApp.getAppTypeEnum() != AppTypeEnum.MA) && 
        	(BaseApp.getAppTypeEnum() != AppTypeEnum.DTP)) {
            // not supported by this app type  
            LogF.w(TAG, "Promotions not supported on this app type [" + BaseApp.getAppTypeName() + "]");
            return promotionList;
        }
        
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                                           null, // projection
                                           null, // selection
                                           null, // selection args
                                           null); // sort
            // A null cursor is tolerated and simply gives an empty list.
            while ((cursor != null) && (cursor.moveToNext())) {
                promotionList.add(cursor.getString(cursor.getColumnIndexOrThrow("PROMOTION_NUM")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return promotionList;
    }
    
    /**
     * Get a list of the promotion names by businessName
     * @param context
     * @param businessName the business for the promotion, may be null
     * @return the promotion list.
     */
    public static List<String> getPromotionNamesByBusiness(Context context, String businessName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPromotionsUri();

        List<String> promotionList = new ArrayList<String>();

        String where;
        String[] whereArgs = null;
        
        // In SQL, "= NULL" never matches, so a null business gets IS NULL and no arguments. A null
        // argument therefore selects only promotions that have no business, not all of them.
        if (businessName == null) {
            // need to catch the nulls
            where = "BUSINESS_NAME IS NULL";
        }
        else {
            whereArgs = new String[] {businessName};
            where = "BUSINESS_NAME = ?";
        }
        // The selection above has already been built, but this check still returns before any
        // query runs.
        if ((BaseApp.getAppTypeEnum() != AppTypeEnum.DA) && 
            (BaseApp.getAppTypeEnum() != AppTypeEnum.MA) && 
            (BaseApp.getAppTypeEnum() != AppTypeEnum.DTP)) {
            // not supported by this app type  
            LogF.w(TAG, "Promotions not supported on this app type [" + BaseApp.getAppTypeName() + "]");
            return promotionList;
        }
        
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                                           null, // projection
                                           where,
                                           whereArgs,
                                           null); // sort
            while ((cursor != null) && (cursor.moveToNext())) {
                promotionList.add(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return promotionList;
    }

    /**
     * Get a list of the "SALE" promotion names by businessName
     * @param context
     * @param businessName the business for the promotion, may be null
     * @return the promotion list.
     */
    public static List<String> getSalePromotionNamesByBusiness(Context context, String businessName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPromotionsUri();

        List<String> promotionList = new ArrayList<String>();

        String where;
        String[] whereArgs = null;
        
        // The type is compared with the literal 'SALE', which matches the enum name() that
        // copyToContentValues writes into PROMOTION_TYPE.
        if (businessName == null) {
            // need to catch the nulls
            where = "BUSINESS_NAME IS NULL AND PROMOTION_TYPE = 'SALE'";
        }
        else {
            whereArgs = new String[] {businessName};
            where = "BUSINESS_NAME = ? AND PROMOTION_TYPE = 'SALE'";
        }
        if ((BaseApp.getAppTypeEnum() != AppTypeEnum.DA) && 
            (BaseApp.getAppTypeEnum() != AppTypeEnum.MA) && 
            (BaseApp.getAppTypeEnum() != AppTypeEnum.DTP)) {
            // not supported by this app type  
            LogF.w(TAG, "Promotions not supported on this app type [" + BaseApp.getAppTypeName() + "]");
            return promotionList;
        }
        
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                                           null, // projection
                                           where,
                                           whereArgs,
                                           null); // sort
            while ((cursor != null) && (cursor.moveToNext())) {
                promotionList.add(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return promotionList;
    }

    /**
     * Get the promotion from the cursor
     * @param cursor
     * @return a promotion object
     */
    public static Promotion readPromotionFromCursor(Cursor cursor) {
        // Prefix that marks which method wrote the log line.
        final String TAG2 = "readPromotionFromCursor";
        
        if (cursor == null) {
        	LogF.e(TAG, TAG2 + ": Cursor is null!");
        	return null;
        }
        
        // Reads the row the cursor is on now and never moves the cursor, so the caller must
        // position it first. Every column is found by name, and a missing one throws
        // IllegalArgumentException.
        String promotionNum = cursor.getString(cursor.getColumnIndexOrThrow("PROMOTION_NUM"));
        String businessName = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NAME"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
        String start = cursor.getString(cursor.getColumnIndexOrThrow("START_PROMOTION"));
        String end = cursor.getString(cursor.getColumnIndexOrThrow("END_PROMOTION"));
        String promotionType = cursor.getString(cursor.getColumnIndexOrThrow("PROMOTION_TYPE"));
        String discount = cursor.getString(cursor.getColumnIndexOrThrow("DISCOUNT_PERCENTAGE"));
        // Any positive IS_ACTIVE value means active; zero or a negative value means inactive.
        int active = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
        
        Promotion promotion = new Promotion();
        promotion.setBusinessName(businessName);
        promotion.setDescription(description);
        try {
            // DISCOUNT_PERCENTAGE is read as a string and parsed here: "15.5" gives 15.5, while
            // "ten" is logged and stored as 0.0.
            promotion.setDiscountPercentage(Double.parseDouble(discount));
        }
        catch (NumberFormatException ex) {
        	LogF.e(TAG, "Invalid discount percentage: " + discount + ". Defaulting to 0.");
        	promotion.setDiscountPercentage(0d);
        }
        promotion.setEndPromotion(end);
        promotion.setStartPromotion(start);
        if (active > 0) {
            promotion.setIsActive(true);
        } 
        else {
            promotion.setIsActive(false);	
        }
        promotion.setName(name);
        promotion.setPromotionNum(promotionNum);
        // Promotion.toEnum turns the stored type name back into the enum that validatePromotion
        // and copyToContentValues use.
        promotion.setPromotionType(Promotion.toEnum(promotionType));

        return promotion;
    }
    
    /**
     * Get a list of Promotions for all promotions.
     * @param context
     * @return a list of Promotions
     */
    public static List<Promotion> getPromotions(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPromotionsUri();

        List<Promotion> promotions = new ArrayList<Promotion>();

        if ((BaseApp.getAppTypeEnum() != AppTypeEnum.DA) && 
        	(BaseApp.getAppTypeEnum() != AppTypeEnum.MA) &&
        	(BaseApp.getAppTypeEnum() != AppTypeEnum.DTP)) {
            // not supported by this app type  
            LogF.w(TAG, "Promotions not supported on this app type [" + BaseApp.getAppTypeName() + "]");
            return promotions;
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                                           null, // projection
                                           null, // selection
                                           null, // selection args
                                           null); // sort
            // Each row becomes one Promotion, and the list keeps the cursor's order.
            while ((cursor != null) && (cursor.moveToNext())) {
                promotions.add(readPromotionFromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return promotions;
    }

    /**
     * Get the Promotion
     * @param context
     * @param promotionNum
     * @return the Promotion
     */
    public static Promotion getPromotion(Context context, String promotionNum) {
        ContentResolver contentResolver = context.getContentResolver();
        // Queries the single-promotion URI for this number; moveToFirst below takes only the first
        // row, and null is returned when there is no row or the app type is unsupported.
        Uri uri = AppDBProvider.getPromotionUri(promotionNum);
        Promotion promotion = null;

        if ((BaseApp.getAppTypeEnum() != AppTypeEnum.DA) && 
            (BaseApp.getAppTypeEnum() != AppTypeEnum.MA) &&
            (BaseApp.getAppTypeEnum() != AppTypeEnum.DTP)) {
            // not supported by this app type  
            LogF.w(TAG, "Promotions not supported on this app type [" + BaseApp.getAppTypeName() + "]");
            return promotion;
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                                           null, // projection
                                           null, // selection
                                           null, // selection args
                                           null); // sort
            if ((cursor != null) && (cursor.moveToFirst())) {
                promotion = readPromotionFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return promotion;
    }
    
    /**
     * Get the Promotion by name and businessName
     * @param context
     * @param name the promotion name
     * @param businessName - null or the business the promotion applies to
     * @return the Promotion
     */
    public static Promotion getPromotionByNameAndBusiness(Context context, String name, String businessName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPromotionsUri();
        Promotion promotion = null;

        String where;
        String[] whereArgs;
        
        // When several rows share the name and business, only the first one the provider returns
        // is read.
        if (businessName == null) {
            // need to catch the nulls
        	whereArgs = new String[] {name};
        	where = "NAME = ? AND BUSINESS_NAME IS NULL";
        }
        else {
        	whereArgs = new String[] {name, businessName};
        	where = "NAME = ? AND BUSINESS_NAME = ?";
        }

        if ((BaseApp.getAppTypeEnum() != AppTypeEnum.DA) && 
            (BaseApp.getAppTypeEnum() != AppTypeEnum.MA) &&
            (BaseApp.getAppTypeEnum() != AppTypeEnum.DTP)) {
            // not supported by this app type  
            LogF.w(TAG, "Promotions not supported on this app type [" + BaseApp.getAppTypeName() + "]");
            return promotion;
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                                           null, // projection
                                           where, // selection
                                           whereArgs, // selection args
                                           null); // sort
            if ((cursor != null) && (cursor.moveToFirst())) {
                promotion = readPromotionFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return promotion;
    }
    
    /**
     * Does the promotion exist in the database
     * @param context
     * @param promotionNum
     * @return true if the promotion exists
     */
    public static boolean hasPromotion(Context context, String promotionNum) {
        ContentResolver contentResolver = context.getContentResolver();
        // No app-type check here, so this query runs on any app type; the upsert methods depend on
        // its answer.
        Uri uri = AppDBProvider.getPromotionUri(promotionNum);

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                                           null, // projection
                                           null, // selection
                                           null, // selection args
                                           null); // sort
            // The method returns inside the try block, and the finally block still closes the
            // cursor.
            if ((cursor != null) && (cursor.moveToFirst())) {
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
     * Create a content values object with a promotion
     * @param promotion
     * @return the created ContentValuess
     */
    private static ContentValues copyToContentValues(Promotion promotion) {
        // Writes the same column names that readPromotionFromCursor reads. The type is stored by
        // its enum name(), so getPromotionType() must not be null or this throws. The discount is
        // stored as a number and parsed back from a string when read.
        ContentValues values = new ContentValues();

        values.put("BUSINESS_NAME", promotion.getBusinessName());
        values.put("NAME", promotion.getName());
        values.put("DESCRIPTION", promotion.getDescription());
        values.put("DISCOUNT_PERCENTAGE", promotion.getDiscountPercentage());
        values.put("PROMOTION_NUM", promotion.getPromotionNum());
        values.put("PROMOTION_TYPE", promotion.getPromotionType().name());
        LogF.d(TAG, "Promotion Name [" + promotion.getName() + "] PromotionType [" + promotion.getPromotionType().name() + "]");
        values.put("END_PROMOTION", promotion.getEndPromotion());
        values.put("START_PROMOTION", promotion.getStartPromotion());
        values.put("IS_ACTIVE", promotion.getIsActive());

        return values;
    }

    /**
     * Insert a single object
     * @param context
     * @param promotion
     * @return the URI of the inserted object
     */
    public synchronized static Uri insert(Context context, Promotion promotion) {
        ContentValues values = copyToContentValues(promotion);
        // Inserts through the collection URI; on failure the provider returns null, which is
        // logged and passed back to the caller.
        Uri uri = context.getContentResolver().insert(AppDBProvider.getPromotionUri(), values);
        if (uri == null) {
        	LogF.e(TAG, "Failed to insert promotion");
        }
        return uri;
    }

    /**
     * Insert an entire list of objects
     * @param context
     * @param promotions
     */
    public synchronized static void insert(Context context, List<Promotion> promotions) {
        // Each promotion is inserted on its own; a failed insert is only logged, and the loop goes
        // on with the next one.
        for (Promotion promotion : promotions) {
            insert(context, promotion);
        }
    }

    /**
     * Update the Promotion
     * @param context
     * @param promotion
     * @return the number of rows updated
     */
    public synchronized static int update(Context context, Promotion promotion) {
        ContentValues values = copyToContentValues(promotion);
        // The row is chosen by the promotion number in the URI, with no selection; the result is
        // the row count, 0 when no row has that number.
        return context.getContentResolver().update(
            AppDBProvider.getPromotionUri(promotion.getPromotionNum()),
            values,
            null, // where clause
            null); // where args
    }

    /**
     * Insert or update the promotion
     * @param context
     * @param promotion
     */
    public synchronized static void upsert(Context context, Promotion promotion) {
        // Check then write: synchronized keeps the other synchronized write methods from running
        // in between, but not writers outside this class.
        if (hasPromotion(context, promotion.getPromotionNum())) {
            // update
            update(context, promotion);
        } else {
            // insert
            insert(context, promotion);
        }
    }

    /**
     * Insert or update the promotion
     * @param context
     * @param promotions
     */
    public synchronized static void upsert(Context context, List<Promotion> promotions) {
        // Gets the writable database directly to wrap the whole loop in a transaction; if it is
        // null, nothing is written and the method returns at once.
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if (db == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }

        // run all of the upserts in a single transaction
        db.beginTransaction();
        try {
            for (Promotion promotion : promotions) {
                if (hasPromotion(context, promotion.getPromotionNum())) {
                    // update
                    update(context, promotion);
                } else {
                    // insert
                    insert(context, promotion);
                }
            }
            // Reached only if every upsert completes; if any step throws, endTransaction in the
            // finally block runs without the success mark and rolls back what the transaction
            // covers.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Delete the Promotion
     * @param context
     * @param promotionNum
     * @return the number of rows deleted
     */
    public synchronized static int delete(Context context, String promotionNum) {
        // A result of 0 means no row had that number; it is logged as a warning and returned as
        // is.
        int result = context.getContentResolver().delete(AppDBProvider.getPromotionUri(promotionNum), null, null);

        if (result == 0) {
        	LogF.w(TAG, "Failed to deleted promotion [" + promotionNum + "]");
        }
        return result;	
    }

    /**
     * Delete all promotions that are no longer applicable
     * @param context
     * @param promotionNums
     */
    public synchronized static void deleteOld(Context context, List<String> promotionNums) {
        // Keeps only the numbers in the given list. With A, B and C stored and [A, C] passed in,
        // only B is deleted; an empty list deletes every stored promotion. On unsupported app
        // types getPromotionNumbers is empty, so nothing is deleted.
        List<String> promotionsInDatabase = getPromotionNumbers(context);
        for (String promotionNum : promotionsInDatabase) {
            if (!promotionNums.contains(promotionNum)) {
                delete(context, promotionNum);
            }
        }
    }

    /**
     * Delete all of the promotions
     * @param context
     * @return the number of rows deleted
     */
    public synchronized static int deleteAll(Context context) {
        // Deletes through the collection URI with no selection, which removes every promotion row;
        // the log line is written only when at least one row was deleted.
        int result = context.getContentResolver().delete(AppDBProvider.getPromotionsUri(), null, null);
        if (result > 0) {
        	LogF.d(TAG, "Deleted all promotions (" + result + ")");
        }
        return result;	
    }
}
