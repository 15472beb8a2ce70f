package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.config.CustomerDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.GeoHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Responsible for loading, storing, updating and deleting businesses.
 */
public class BusinessLifecycle {

    private static final String TAG = "BusinessLifecycle";

    /*
     * Simple comparator that sorts business by distance
     */
    private static class distanceComparator implements Comparator<Business> {
        /**
         * Ascending by distance. Collections.sort is stable, so businesses at equal distance keep
         * their incoming order, by NAME when the list comes from these queries.
         */
        @Override
        public int compare(Business business, Business otherBusiness) {
            if (business.getDistance() < otherBusiness.getDistance()) {
                return -1;
            } else if (business.getDistance() > otherBusiness.getDistance()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Sort business models in order by distance
     *
     * @param businesses - list of businesses that need sorting by distance
     * @return list of businesses
     */
    public static List<Business> sortByDistance(List<Business> businesses) {
        // Sorts the given list in place and returns the same instance. Null or empty input is
        // returned as is.
        if (businesses != null && !businesses.isEmpty()) {
            Collections.sort(businesses, new distanceComparator());
        }
        return businesses;
    }

    /**
     * Return a list of all the business names
     */
    public static List<String> getBusinessesName(final Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri businesses = AppDBProvider.getBusinessesUri();
        Cursor cursor = null;
        List<String> businessesName = new ArrayList<String>();
        try {
            // Names come back in the provider's default order. A null cursor yields an empty list.
            cursor = cr.query(businesses, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                businessesName.add(name);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return businessesName;
    }

    /**
     * Read the business content from a cursor and return a business model
     *
     * @param cursor - cursor read from business table
     * @return business object
     */
    public static Business readBusinessFromCursor(final Cursor cursor) {
        if (cursor == null) {
            LogF.e(TAG, "readBusinessFromCursor: Cursor is null!");
            return null;
        }
        // Reads the cursor's current row and never moves it; callers position it first.
        // getColumnIndexOrThrow throws IllegalArgumentException if any listed column is missing
        // from the projection.
        String address = cursor.getString(cursor.getColumnIndexOrThrow("ADDRESS"));
        String businessData = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_DATA"));
        int businessModel = cursor.getInt(cursor.getColumnIndexOrThrow("BUSINESS_MODEL"));
        String businessNum = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NUM"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("CATEGORY"));
        String commissionRate = cursor.getString(cursor.getColumnIndexOrThrow("COMMISSION_RATE"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
        String email = cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
        String host = cursor.getString(cursor.getColumnIndexOrThrow("HOST"));
        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
        int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
        int isCore = cursor.getInt(cursor.getColumnIndexOrThrow("IS_CORE"));
        int showOnVmedico = cursor.getInt(cursor.getColumnIndexOrThrow("SHOW_ON_VMEDICO"));
        int showOnConcierr = cursor.getInt(cursor.getColumnIndexOrThrow("SHOW_ON_CONCIERR"));
        int isStrata = cursor.getInt(cursor.getColumnIndexOrThrow("IS_STRATA"));
        String latitude = cursor.getString(cursor.getColumnIndexOrThrow("LATITUDE"));
        String longitude = cursor.getString(cursor.getColumnIndexOrThrow("LONGITUDE"));
        String merchantID = cursor.getString(cursor.getColumnIndexOrThrow("MERCHANT_ID"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        int paymentType = cursor.getInt(cursor.getColumnIndexOrThrow("PAYMENT_TYPE"));
        String phone = cursor.getString(cursor.getColumnIndexOrThrow("PHONE"));
        String regionNum = cursor.getString(cursor.getColumnIndexOrThrow("REGION_NUM"));
        String taxRate = cursor.getString(cursor.getColumnIndexOrThrow("TAX_RATE"));
        int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

        // Parse out custom fields
        CustomerDataParser customerDataParser = new CustomerDataParser();
        // The raw BUSINESS_DATA string is kept on the model as well as its parsed custom fields.
        HashMap<String, DataField> customFields = customerDataParser.parse(businessData);

        Business business = new Business();
        business.setAddress(address);
        business.setBusinessData(businessData);
        business.setBusinessModel(businessModel);
        business.setBusinessNum(businessNum);
        business.setCategory(category);

        // A null rate leaves the model's own default. A rate that cannot be parsed becomes 0.0.
        if (commissionRate != null) {
            try {
                business.setCommissionRate(Double.parseDouble(commissionRate));
            } catch (NumberFormatException ex) {
                business.setCommissionRate(0.0);
            }
        }

        business.setCustomFields(customFields);
        business.setDescription(description);
        business.setEmail(email);
        business.setHost(host);
        business.setImagePath(imagePath);

        // Any positive value counts as true. Zero and negative values are false. The same rule
        // applies to every flag below.
        if (isActive > 0) {
            business.setIsActive(true);
        } else {
            business.setIsActive(false);
        }
        if (isCore > 0) {
            business.setIsCore(true);
        } else {
            business.setIsCore(false);
        }
        if (showOnVmedico > 0) {
            business.setShowOnVmedico(true);
        } else {
            business.setShowOnVmedico(false);
        }

        if (showOnConcierr > 0) {
            business.setShowOnConcierr(true);
        } else {
            business.setShowOnConcierr(false);
        }

        if (isStrata > 0) {
            business.setIsStrata(true);
        } else {
            business.setIsStrata(false);
        }

        business.setLatitude(latitude);
        business.setLongitude(longitude);
        business.setMerchantID(merchantID);
        business.setName(name);
        business.setPaymentType(paymentType);
        business.setPhone(phone);
        business.setRegionNum(regionNum);

        // Unlike the commission rate, an unparseable tax rate becomes -1.0, which can be told
        // apart from a real zero rate. A null rate leaves the model's default.
        if (taxRate != null) {
            try {
                business.setTaxRate(Double.parseDouble(taxRate));
            } catch (NumberFormatException ex) {
                business.setTaxRate(-1.0);
            }
        }

        business.setUpdateCount(updateCount);
        return business;
    }

    /**
     * Get list of active businesses, including those not shown on Visitors Medico
     *
     * @return List of businesses.
     */
    public static List<Business> getBusinesses(final Context context) {
        // Hidden businesses are included but inactive ones are not, so only IS_ACTIVE = 1 rows
        // come back.
        return getBusinesses(context, true, false);
    }

    public static List<Business> getBusinesses(final Context context, boolean includeHiddenBusinesses, boolean includeInactive) {
        ContentResolver cr = context.getContentResolver();
        Uri businesses = AppDBProvider.getBusinessesUri();
        Cursor cursor = null;
        List<Business> businessList = new ArrayList<Business>();
        String sqlWhere = null;

        // Both filters off gives "SHOW_ON_VMEDICO = 1  AND IS_ACTIVE = 1". Both on gives a null
        // selection, which returns every row. Results are always ordered by NAME.
        if (!includeHiddenBusinesses)
        {
            sqlWhere = "SHOW_ON_VMEDICO" + " = 1 ";
        }

        if (includeInactive == false)
        {
            if ( sqlWhere == null)
                sqlWhere = "IS_ACTIVE" + " = 1";
            else
                sqlWhere += " AND " + "IS_ACTIVE" + " = 1";
        }
        try {
            cursor = cr.query(businesses, null, sqlWhere, null, "NAME");
            while (cursor != null && cursor.moveToNext()) {
                Business business = readBusinessFromCursor(cursor);
                businessList.add(business);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return businessList;
    }

    /**
     * Get list of strata businesses
     * @return List<Business>Strata Business list
     */
    public static List<Business> getBusinessesInStrata(final Context context)
    {
        ContentResolver cr = context.getContentResolver();
        Uri businesses = AppDBProvider.getBusinessesUri();
        Cursor cursor = null;
        List<Business> strataBusinessList = new ArrayList<Business>();
        try {
            cursor = cr.query(businesses, null, "SHOW_ON_VMEDICO" + " = 1 AND " + "IS_STRATA" + " = 1", null,
                    "NAME" + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                Business business = readBusinessFromCursor(cursor);
                // Rows with a null latitude or longitude are dropped. Their text is not checked
                // for being a valid number here.
                if (business.getLatitude() != null && business.getLongitude() != null)
                    strataBusinessList.add(business);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return strataBusinessList;

    }

    /**
     * Get business model from businesses table and convert into BusinessModelEnum constants
     *
     * @param businessName - name of the business the model is requested for
     * @return business model const
     */
    public static BusinessModelEnum getBusinessModel(final Context context, final String businessName) {
        BusinessModelEnum bme = null;
        ContentResolver cr = context.getContentResolver();
        Uri business = AppDBProvider.getBusinessUri(businessName);
        Cursor cursor = null;
        try {
            cursor = cr.query(business, null, null, null, null);
            // Returns null when no row has this name. Only the first row is read if the name
            // matches several.
            if (cursor != null && cursor.moveToFirst()) {

                int businessModel = cursor.getInt(cursor.getColumnIndexOrThrow("BUSINESS_MODEL"));
                bme = Business.getBusinessModelEnum(businessModel);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bme;
    }

    /**
     * Returns the business model of the first row in the businesses table.
     *
     * @param assetName - not used for filtering
     * @return business model of the first business, or null if there is none
     */
    public static BusinessModelEnum getBusinessModelForActivity(final Context context, final String assetName) {
        BusinessModelEnum bme = null;
        ContentResolver cr = context.getContentResolver();
        Uri business = AppDBProvider.getBusinessesUri();
        Cursor cursor = null;
        try {
            // No selection or sort order is given, so "first row" is whichever row the provider
            // returns first.
            cursor = cr.query(business, null, null, null, null);
            // only reads the first row
            if (cursor != null && cursor.moveToFirst()) {
                int businessModel = cursor.getInt(cursor.getColumnIndexOrThrow("BUSINESS_MODEL"));
                bme = Business.getBusinessModelEnum(businessModel);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bme;
    }

    /**
     * Check if any of the business' categories is contained in the list of categories provided
     *
     * @param csvCategories List of categories for a business
     * @param categories    List of categories to check against
     * @return true if a category matches or no categories are given, false if the business has no categories
     */
    private static boolean matchesCategories(String csvCategories, List<String> categories) {
        // A business with no categories never matches, not even when no filter list is given.
        if (csvCategories == null) return false;
        if (categories == null || categories.isEmpty()) return true;
        // Whitespace is stripped only around commas. "Food , Taxi" gives "Food" and "Taxi", but a
        // space at the very start or end of the whole string stays on the first or last token.
        // Matching is exact and case-sensitive.
        String[] tokens = csvCategories.split("\\s*,\\s*");
        for (int i = 0; i < tokens.length; i++) {
            if (categories.contains(tokens[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Get list of businesses near the provided latitude and longitude
     *
     * @param latitude   - current latitude
     * @param longitude  - current longitude
     * @param radius     - range for which business will be loaded
     * @param categories - business categories that will be included
     * @return List<Business> list of nearby businesses
     */
    public static List<Business> getBusinessesNearby(final Context context, final double latitude, final double longitude,
                                                     final double radius, final List<String> categories, final String visitorsBusinessNum) {

        LogF.d(TAG, "getBusinessesNearby: " + latitude + "," + longitude + ", radius " + radius + "m");
        ContentResolver cr = context.getContentResolver();
        Uri business = AppDBProvider.getBusinessesUri();
        Cursor cursor = null;

        String where = null;
        String[] selectionArgs = null;
        List<Business> businessList = new ArrayList<>();
        if (visitorsBusinessNum != null) {
            // Strata businesses are only included when they match the given business number
            where = "SHOW_ON_VMEDICO" + " = 1"
                    + " AND ("
                    + "IS_STRATA" + " = 0"
                    + " OR "
                    + "(" + "IS_STRATA"  + " = 1"
                    + " AND " + "BUSINESS_NUM" + " = ?" + ")" + ")";
            selectionArgs = new String[]{visitorsBusinessNum};
        } else {
            where = "SHOW_ON_VMEDICO" + " = 1";
        }

        try {
            cursor = cr.query(business, null, where, selectionArgs, "NAME");
            while (cursor != null && cursor.moveToNext()) {

                Business biz = readBusinessFromCursor(cursor);
                if (biz == null) {
                    continue;
                }
                // in case a business somehow has null lat/long, it should not be included, but still don't crash
                if (biz.getLatitude() == null || biz.getLongitude() == null) continue;

                // A bad lat/long value throws a NumberFormatException below and the business is skipped
                try {

                     // roughDistance returns metres, the unit of radius in the log line above. The
                     // result is turned into km for display only; for example 2500 m becomes 2.5
                     // km, while the radius checks keep using metres.
                     double dist = GeoHelper.roughDistance(latitude, longitude,
                             Double.valueOf(biz.getLatitude()), Double.valueOf(biz.getLongitude()));
                    double distKm = dist / 1000;

                    boolean containsCategory = matchesCategories(biz.getCategory(), categories);

                    // Core businesses are always included;
                    // we will reset the lat/long if it is > radius away so that the list printing doesn't show the
                    // km distance
                    if (biz.getIsCore() && containsCategory) {
                        if (dist > radius) {
                            biz.setLatitude(null);
                            biz.setLongitude(null);
                        }
                        biz.setDistance(distKm);
                        businessList.add(biz);
                    }
                    // Is the business within radius distance?
                    else if (dist < radius && containsCategory) {
                        biz.setDistance(distKm);
                        businessList.add(biz);
                    }
                    // radius defined as -ve is a special case that
                    // adds all businesses to the list
                    else if (radius < 0 && containsCategory) {
                        biz.setDistance(distKm);
                        businessList.add(biz);
                    }
                } catch (NumberFormatException e) {
                    // roughDistance can only deal with valid lat/long values
                    LogF.e(TAG, "Invalid lat/long value: " + biz.getLatitude() + "," + biz.getLongitude());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return businessList;
    }

    public static Business getBusiness(final Context context, final String businessName) {
        // A null name returns null without querying. Otherwise returns the first row for the name,
        // or null when there is none.
        if (businessName == null) return null;
        ContentResolver cr = context.getContentResolver();
        Uri business = AppDBProvider.getBusinessUri(businessName);
        Cursor cursor = null;
        Business biz = null;
        try {
            cursor = cr.query(business, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                biz = readBusinessFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return biz;
    }

    /**
     * Returns the business num based on business name.
     */
    public static String getBusinessNumByName(final Context context, final String businessName) {
        if (businessName == null) return null;
        ContentResolver cr = context.getContentResolver();
        Uri business = AppDBProvider.getBusinessUri(businessName);
        String businessNum = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(business, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                businessNum = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NUM"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return businessNum;
    }

    /**
     * Get business by business number
     * @param context   -   Activity context
     * @param businessNumber    -   Business number to retrieve data
     * @return  Business referred to by the business number passed in
     */
    public static Business getBusinessByNumber(final Context context, final String businessNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri businessUri = AppDBProvider.getBusinessesUri();
        String[] selectionArgs = new String[] {businessNumber};
        Cursor cursor = null;
        Business biz = null;
        try {
            // Matches BUSINESS_NUM exactly. Only the first row is read if several share the
            // number.
            cursor = cr.query(businessUri, null, "BUSINESS_NUM" + " = ?", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                biz = readBusinessFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return biz;
    }



    /**
     * Get the umbrella business provided the business model
     * @param context   -   Activity context
     * @param businessModelEnum -   Specify the business model to return the umbrella business of interest
     * @return  Umbrella business of the requested business model
     */
    public static Business getUmbrellaBusiness(final Context context, final BusinessModelEnum businessModelEnum) {
        ContentResolver cr = context.getContentResolver();
        Uri businessUri = AppDBProvider.getBusinessesUri();
        // The query compares the BUSINESS_MODEL column with the enum's ordinal. Reordering the
        // constants of BusinessModelEnum changes which rows match. A null businessModelEnum throws
        // before any query runs.
        String[] selectionArgs = new String[] {String.valueOf(businessModelEnum.ordinal())};
        Cursor cursor = null;
        Business biz = null;
        try {
            cursor = cr.query(businessUri, null, "BUSINESS_MODEL" + " = ? AND " +
                    "IS_CORE" + " = 1", selectionArgs, null);
            // Only the first matching core row is returned when more than one exists. Returns null
            // when none exists.
            if (cursor != null && cursor.moveToFirst()) {
                biz = readBusinessFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return biz;
    }

    /**
     * Check if there is a business in the database with the same name
     */
    public static boolean hasBusiness(final Context context, final String businessName) {
        ContentResolver cr = context.getContentResolver();
        Uri business = AppDBProvider.getBusinessUri(businessName);
        Cursor cursor = null;
        try {
            cursor = cr.query(business, null, null, null, null);
            // True when at least one row has this name.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Create a ContentValues object and copy the model content to it
     *
     * @param model model to be stored
     * @return ContentValues
     */
    private static ContentValues copyToContentValues(Business model) {
        // Every column is written, even when the model value is null. An update through these
        // values clears columns the model has left unset.
        ContentValues cv = new ContentValues();
        cv.put("ADDRESS", model.getAddress());
        cv.put("BUSINESS_DATA", model.getBusinessData());
        cv.put("BUSINESS_MODEL", model.getBusinessModel());
        cv.put("BUSINESS_NUM", model.getBusinessNum());
        cv.put("CATEGORY", model.getCategory());
        cv.put("COMMISSION_RATE", model.getCommissionRate());
        cv.put("DESCRIPTION", model.getDescription());
        cv.put("EMAIL", model.getEmail());
        cv.put("HOST", model.getHost());
        cv.put("IMAGE_PATH", model.getImagePath());
        cv.put("IS_ACTIVE", model.getIsActive());
        cv.put("IS_CORE", model.getIsCore());
        cv.put("SHOW_ON_VMEDICO", model.getShowOnVmedico());
        cv.put("SHOW_ON_CONCIERR", model.getShowOnConcierr());
        cv.put("IS_STRATA", model.getIsStrata());
        cv.put("LATITUDE", model.getLatitude());
        cv.put("LONGITUDE", model.getLongitude());
        cv.put("MERCHANT_ID", model.getMerchantID());
        cv.put("NAME", model.getName());
        cv.put("PAYMENT_TYPE", model.getPaymentType());
        cv.put("PHONE", model.getPhone());
        cv.put("REGION_NUM", model.getRegionNum());
        cv.put("TAX_RATE", model.getTaxRate());
        cv.put("UPDATE_COUNT", model.getUpdateCount());

        return cv;
    }

    public static synchronized Uri insert(final Context context, final Business model) {
        ContentValues cv = copyToContentValues(model);
        ContentResolver cr = context.getContentResolver();
        Uri business = AppDBProvider.getBusinessUri();

        // A null Uri means the provider did not insert the row. It is logged and passed on to the
        // caller unchanged.
        Uri insertedBusiness = cr.insert(business, cv);
        if (insertedBusiness == null) {
            LogF.e(TAG, "Failed to insert business");
        }
        return insertedBusiness;
    }

    /**
     * No transaction: each business is inserted on its own. A failed insert is only logged, and
     * the rest still go in.
     */
    public static synchronized void insert(final Context context, final List<Business> model) {
        for (Business business : model) {
            insert(context, business);
        }
    }

    public static synchronized int update(final Context context, final Business model) {
        ContentValues cv = copyToContentValues(model);
        ContentResolver cr = context.getContentResolver();
        // The row is found by the model's name. Changing the name therefore targets a different
        // row and cannot rename one. Every column is overwritten, including null values. Returns
        // the number of rows changed, 0 if no row has that name.
        Uri businessUri = AppDBProvider.getBusinessUri(model.getName());

        int updatedBusinessCount = cr.update(businessUri, cv, null, null);
        return updatedBusinessCount;
    }

    /**
     * Insert or update into the businesses table
     */
    public static synchronized void upsert(final Context context, final Business model) {
        // Decides by name alone. A business whose number matches an existing row but whose name
        // differs is inserted as a new row.
        if (hasBusiness(context, model.getName())) {
            update(context, model);
        } else {
            insert(context, model);
        }
    }

    /**
     * Insert or update businesses into the businesses table
     */
    public static synchronized void upsert(final Context context, final List<Business> businessList) {
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        // With no database yet, nothing is written and the call returns silently to the caller.
        if (db == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }

        // The transaction is begun on the provider's database, but rows are written through the
        // ContentResolver. If any item throws, setTransactionSuccessful is skipped and
        // endTransaction rolls the transaction back.
        db.beginTransaction();
        try {
            for (Business business : businessList) {
                if (hasBusiness(context, business.getName())) {
                    update(context, business);
                } else {
                    insert(context, business);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized int delete(final Context context, final String businessName) {
        ContentResolver cr = context.getContentResolver();
        Uri businessUri = AppDBProvider.getBusinessUri(businessName);
        int deletedBusinessCount = cr.delete(businessUri, null, null);
        // Returning 0 is only logged at debug level and is not treated as an error.
        if (deletedBusinessCount == 0) {
            LogF.d(TAG, "Failed to delete business [" + businessName + "]");
        }
        return deletedBusinessCount;
    }

    /**
     * Names are compared with List.contains, so matching is exact and case-sensitive. An empty new
     * list deletes every business. A null list throws on the first stored name.
     */
    public static synchronized void deleteOld(final Context context, final List<String> newBusinessNameList) {
        List<String> oldBusinesses = getBusinessesName(context);
        for (String oldBusiness : oldBusinesses) {
            if (!newBusinessNameList.contains(oldBusiness)) {
                // the old business is not in the new one. so we delete it
                delete(context, oldBusiness);
            }
        }
    }

    public static synchronized int deleteAll(final Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri businessUri = AppDBProvider.getBusinessesUri();
        int deletedBusinessCount = cr.delete(businessUri, null, null);
        if (deletedBusinessCount > 0) {
            LogF.d(TAG, "Deleted all businesses (" + deletedBusinessCount + ")");
        }
        return deletedBusinessCount;
    }
}
