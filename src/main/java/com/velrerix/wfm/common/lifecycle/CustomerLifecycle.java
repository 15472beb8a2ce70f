/*
 * Reads and writes customer rows through the app's content provider, converting between Cursor
 * rows, Customer objects and ContentValues. Reads go through readCustomerFromCursor, which also
 * parses the CUSTOMER_DATA text into custom fields. Writes go through extractAuxFields, which
 * fills the five aux columns from configured custom fields, and then copyToContentValues, before
 * an insert or update. Every method that writes is static synchronized, so they share the class
 * lock. The batch upsert, deleteOld and rebuildAuxFields open a transaction on the writable
 * database from AppDBProvider and then call the single-row methods inside it.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigElementTypeEnum;
import com.velrerix.wfm.common.config.ConfigField;
import com.velrerix.wfm.common.config.ConfigFilterGroup;
import com.velrerix.wfm.common.config.ConfigItem;
import com.velrerix.wfm.common.config.ConfigPickList;
import com.velrerix.wfm.common.config.CustomerDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.filter.FilterTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomerLifecycle {

    /**
     * Log tag passed to LogF for every message written by this class.
     */
    private final static String TAG = "CustomerLifecycle";

    /**
     * Maps a baseline field name to the matching getter. Matching is exact and case-sensitive, and
     * an unknown name returns null. IsActive is stored as an int and returned as text: any
     * positive value gives "true", zero or a negative value gives "false". A null fieldName throws
     * NullPointerException at the first equals call.
     */
    public static String getBaselineFieldValue(String fieldName, Customer customer) {
        if (fieldName.equals("Address")) {
            return customer.getAddress();
        } else if (fieldName.equals("AptUnit")) {
            return customer.getAptUnit();
        } else if (fieldName.equals("CustomerNum")) {
            return customer.getCustomerNum();
        } else if (fieldName.equals("Description")) {
            return customer.getDescription();
        } else if (fieldName.equals("Email")) {
            return customer.getEmail();
        } else if (fieldName.equals("FirstName")) {
            return customer.getFirstName();
        } else if (fieldName.equals("ImagePath")) {
            return customer.getImagePath();
        } else if (fieldName.equals("IsActive")) {
            if (customer.getIsActive() > 0) {
                return "true";
            }
            else {
                return "false";
            }
        } else if (fieldName.equals("LastName")) {
            return customer.getLastName();
        } else if (fieldName.equals("Phone")) {
            return customer.getPhone();
        } else if (fieldName.equals("PreferredCrew")) {
            return customer.getPreferredCrew();
        } else if (fieldName.equals("Latitude")) {
            return customer.getLatitude();
        } else if (fieldName.equals("Longitude")) {
            return customer.getLongitude();
        } else if (fieldName.equals("Site")) {
            return customer.getSite();
        }

        return null;
    }

    /**
     * Returns the CUSTOMER_NUM of every row, in the order the provider returns them. A null cursor
     * or an empty table gives an empty list. The finally block closes the cursor even when
     * getColumnIndexOrThrow throws because the column is missing.
     */
    public static List<String> getCustomersNumbers(Context context) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = AppDBProvider.getCustomersUri();

        List<String> customers = new ArrayList<String>();

        Cursor cursor = null;
        try {

            cursor = cr.query(uri, null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                customers.add(cursor.getString(cursor.getColumnIndexOrThrow("CUSTOMER_NUM")));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return customers;

    }

    /**
     * Returns the LAST_UPDATE of the first row under a descending sort, parsed by DateHelper.
     * Returns null when the cursor is null or the table is empty.
     */
    public static Date getLatestLastUpdate(Context context) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = AppDBProvider.getCustomersUri();

        String[] projection = new String[] {"LAST_UPDATE"};
        String sortOrder = "LAST_UPDATE DESC";

        Cursor cursor = null;
        Date lastUpdateDate = null;
        try {
            cursor = cr.query(uri, projection, null, null, sortOrder);

            if (cursor != null) {
                // Only the first row is read; the descending sort order is what places the largest
                // LAST_UPDATE there.
                if (cursor.moveToNext()) {
                    String lastUpdateStr = cursor.getString(cursor.getColumnIndexOrThrow("LAST_UPDATE"));
                    lastUpdateDate = DateHelper.parseDateTime(lastUpdateStr);
                }
            }


        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lastUpdateDate;
    }

    public static List<String> getCustomersNames(Context context) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = AppDBProvider.getCustomersUri();

        List<String> names = new ArrayList<String>();

        // The display name is built in SQL. Null parts become empty strings, the parts are joined
        // with a space, and trim removes that space when a part is missing. For example, first
        // "Ann" and last null gives "Ann " and then "Ann"; both null gives "".
        String[] projection = new String[]{"trim( coalesce(first_name,'') || ' ' || coalesce(last_name,'') ) as name"};

        Cursor cursor = null;
        try {

            cursor = cr.query(uri, projection, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return names;
    }

    /**
     * Reads the row the cursor is on now and never moves it, so the caller must position it first.
     * Every listed column must be in the projection, or getColumnIndexOrThrow throws
     * IllegalArgumentException; a query with a narrower projection cannot use this method. A null
     * cursor is logged and gives null instead of a Customer.
     */
    public static Customer readCustomerFromCursor(Cursor cursor) {
        if (cursor == null) {
            LogF.e(TAG, "readCustomerFromCursor: Cursor is null!");
            return null;
        }

        String activityTemplateData = cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_TEMPLATE_DATA"));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("ADDRESS"));
        String aptUnit = cursor.getString(cursor.getColumnIndexOrThrow("APT_UNIT"));
        String aux1 = cursor.getString(cursor.getColumnIndexOrThrow("AUX1"));
        String aux2 = cursor.getString(cursor.getColumnIndexOrThrow("AUX2"));
        String aux3 = cursor.getString(cursor.getColumnIndexOrThrow("AUX3"));
        String aux4 = cursor.getString(cursor.getColumnIndexOrThrow("AUX4"));
        String aux5 = cursor.getString(cursor.getColumnIndexOrThrow("AUX5"));
        String busienssNum = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NUM"));
        String customerData = cursor.getString(cursor.getColumnIndexOrThrow("CUSTOMER_DATA"));
        String customerNum = cursor.getString(cursor.getColumnIndexOrThrow("CUSTOMER_NUM"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
        String email = cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
        int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
        String firstName = cursor.getString(cursor.getColumnIndexOrThrow("FIRST_NAME"));
        String lastName = cursor.getString(cursor.getColumnIndexOrThrow("LAST_NAME"));
        String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("LAST_UPDATE"));
        String latitude = cursor.getString(cursor.getColumnIndexOrThrow("LATITUDE"));
        String longitude = cursor.getString(cursor.getColumnIndexOrThrow("LONGITUDE"));
        String phone = cursor.getString(cursor.getColumnIndexOrThrow("PHONE"));
        int pointsBalance = cursor.getInt(cursor.getColumnIndexOrThrow("POINTS_BALANCE"));
        String preferredCrew = cursor.getString(cursor.getColumnIndexOrThrow("PREFERRED_CREW"));
        String site = cursor.getString(cursor.getColumnIndexOrThrow("SITE"));
        int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

        // Custom fields are parsed here so callers can use them directly. The raw CUSTOMER_DATA
        // text is also stored below, so copyToContentValues writes it back unchanged.
        HashMap<String, DataField> customFields = new CustomerDataParser().parse(customerData);

        Customer customer = new Customer();
        customer.setActivityTemplateData(activityTemplateData);
        customer.setAddress(address);
        customer.setAptUnit(aptUnit);
        customer.setAux1(aux1);
        customer.setAux2(aux2);
        customer.setAux3(aux3);
        customer.setAux4(aux4);
        customer.setAux5(aux5);
        // The table holds one business number, which is wrapped in a one-element list. When the
        // column is null, setBusinessList is not called, so the Customer keeps its default list.
        // copyToContentValues writes back only the first element.
        if (busienssNum != null) {
            List<String> businessList = new ArrayList<String>();
            businessList.add(busienssNum);
            customer.setBusinessList(businessList);
        }
        customer.setCustomerData(customerData);
        customer.setCustomFields(customFields);
        customer.setCustomerNum(customerNum);
        customer.setDescription(description);
        customer.setEmail(email);
        customer.setImagePath(imagePath);
        customer.setIsActive(isActive);
        customer.setFirstName(firstName);
        customer.setLastName(lastName);
        customer.setLastUpdate(lastUpdate);
        customer.setLatitude(latitude);
        customer.setLongitude(longitude);
        customer.setPhone(phone);
        customer.setPointsBalance(pointsBalance);
        customer.setPreferredCrew(preferredCrew);
        customer.setSite(site);
        customer.setUpdateCount(updateCount);

        return customer;
    }

    /**
     * Loads the whole table into memory, one Customer per row, each built by
     * readCustomerFromCursor. The query uses a full projection so every column that method needs
     * is present.
     */
    public static List<Customer> getCustomers(Context context) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = AppDBProvider.getCustomersUri();

        List<Customer> customers = new ArrayList<Customer>();

        Cursor cursor = null;
        try {

            cursor = cr.query(uri, null, null, null, null);

            while (cursor != null && cursor.moveToNext()) {
                Customer customer = readCustomerFromCursor(cursor);

                customers.add(customer);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return customers;
    }

    /**
     * Queries the single-customer URI for the given number and builds a Customer from the first
     * row only. Returns null when no row matches or the cursor is null.
     */
    public static Customer getCustomer(Context context, String num) {
        ContentResolver cr = context.getContentResolver();

        Customer customer = null;

        Uri uri = AppDBProvider.getCustomerUri(num);

        Cursor cursor = null;
        try {

            cursor = cr.query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                customer = readCustomerFromCursor(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return customer;

    }

    /**
     * Returns the numbers of customers whose built display name equals one of the given names. One
     * name can match several customers, and all their numbers are returned. A null list throws at
     * isEmpty. An empty list leaves the selection null, so the query returns every customer's
     * number.
     */
    public static List<String> getCustomerNumsByNames(Context context, List<String> customerNames) {

        ContentResolver cr = context.getContentResolver();

        Uri uri = AppDBProvider.getCustomersUri();

        String[] projection = new String[]{"trim( coalesce(first_name,'') || ' ' || coalesce(last_name,'') ) as name",
                "CUSTOMER_NUM"};

        String whereClause = null;
        String[] whereArgs = null;
        if (!customerNames.isEmpty()) {
            StringBuilder whereClauseSB = new StringBuilder();
            whereArgs = new String[customerNames.size()];

            // The clause refers to the "name" alias defined in the projection. For example, ["Ann
            // Lee", "Bo"] gives "name in (?,?)" with the two names as arguments.
            whereClauseSB.append("name in (");
            int count = 0;
            for (String name : customerNames) {
                if (count > 0) {
                    whereClauseSB.append(",");
                }
                // Names are bound as arguments rather than concatenated into the SQL
                whereClauseSB.append("?");
                // For a null element, String.valueOf binds the text "null".
                whereArgs[count] = String.valueOf(name);
                count++;
            }
            whereClauseSB.append(")");
            whereClause = whereClauseSB.toString();
        }

        List<String> customerNumbers = new ArrayList<String>();

        Cursor cursor = null;
        try {

            cursor = cr.query(uri, projection, whereClause, whereArgs, null);

            while (cursor != null && cursor.moveToNext()) {
                customerNumbers.add(cursor.getString(cursor.getColumnIndexOrThrow("CUSTOMER_NUM")));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return customerNumbers;

    }

    /**
     * True when the single-customer URI yields at least one row. The return inside the try still
     * runs the finally block, so the cursor is closed on every path.
     */
    public static boolean hasCustomer(Context context, String num) {
        ContentResolver cr = context.getContentResolver();

        Uri uri = AppDBProvider.getCustomerUri(num);

        Cursor cursor = null;
        try {

            cursor = cr.query(uri, null, null, null, null);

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

    // Copies configured custom field values into the customer's aux columns
    private static Customer extractAuxFields(Context context, Customer customer) {
        // Works on the passed object and returns that same object, changed in place. Without
        // CUSTOMER_DATA there is nothing to copy, so the aux values stay as they are.
        if (customer.getCustomerData() == null) {
            return customer;
        }

        // Aux mapping applies only when the app type is DA; for any other type the customer is
        // returned unchanged.
        if (BaseApp.getAppTypeEnum() != AppTypeEnum.DA) {
            return customer;
        }

        ConfigFilterGroup group = BaseApp.getConfigManager().getConfigFilterGroup(context, FilterTypeEnum.TB_CUSTOMER_SUMMARY_FILTER.name());
        // Without the summary filter group there is no mapping. The user gets a short toast, and
        // the insert or update still goes ahead with the aux values unchanged.
        if (group == null) {
            Toast.makeText(context,
                    context.getResources().getString(R.string.no_configuration, FilterTypeEnum.TB_CUSTOMER_SUMMARY_FILTER.name()),
                    Toast.LENGTH_SHORT).show();
            return customer;
        }

        List<ConfigItem> configItems = group.getItems();
        HashMap<String, ConfigField> configFieldMap = BaseApp.getConfigManager().getFields(context);
        HashMap<String, ConfigPickList> configPickListMap = BaseApp.getConfigManager().getPickLists(context);

        // Parsed again from the raw text instead of using getCustomFields, so the mapping reflects
        // the current CUSTOMER_DATA.
        HashMap<String, DataField> customFields = new CustomerDataParser().parse(customer.getCustomerData());

        // Only field and pick-list references can name an aux column; other item types are
        // skipped. Items run in configuration order, so a later item naming the same aux column
        // overwrites an earlier one.
        for (ConfigItem configItem : configItems) {
            if ((configItem.getType() != ConfigElementTypeEnum.FIELD_REF) && (configItem.getType() != ConfigElementTypeEnum.PICK_LIST_REF)) {
                continue;
            }

            if (configItem.getType() == ConfigElementTypeEnum.FIELD_REF) {
                ConfigField field = configFieldMap.get(configItem.getInternalName());
                if (field == null) {
                    LogF.e(TAG, "Missing config field for internal name [" + configItem.getInternalName() + "]");
                    continue;
                }

                // A config field with no value in the custom data leaves its aux column as it was.
                // For example, external name "Color" with aux column "aux2" and custom data
                // holding Color = "Red" sets AUX2 to "Red".
                if (customFields.containsKey(field.getExternalName())) {
                    DataField dataField = customFields.get(field.getExternalName());

                    if (field.getAuxColumn() != null) {
                        String auxColumnName = field.getAuxColumn();
                        // Aux column names must be exactly lowercase "aux1" to "aux5"; any other
                        // value, including "AUX1", is logged and not copied.
                        if (auxColumnName.equals("aux1")) {
                            customer.setAux1(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux2")) {
                            customer.setAux2(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux3")) {
                            customer.setAux3(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux4")) {
                            customer.setAux4(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux5")) {
                            customer.setAux5(dataField.getValue());
                        }
                        else {
                            LogF.e(TAG, "Invalid aux column value [" + auxColumnName + "]. Value is not copied.");
                        }
                    }
                }
            }
            else if (configItem.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
                // Same steps as the field branch, but the internal name is looked up in the
                // pick-list map.
                ConfigPickList list = configPickListMap.get(configItem.getInternalName());
                if (list == null) {
                    LogF.e(TAG, "Missing config pick list for internal name [" + configItem.getInternalName() + "]");
                    continue;
                }

                if (customFields.containsKey(list.getExternalName())) {
                    DataField dataField = customFields.get(list.getExternalName());

                    if (list.getAuxColumn() != null) {
                        String auxColumnName = list.getAuxColumn();
                        if (auxColumnName.equals("aux1")) {
                            customer.setAux1(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux2")) {
                            customer.setAux2(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux3")) {
                            customer.setAux3(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux4")) {
                            customer.setAux4(dataField.getValue());
                        }
                        else if (auxColumnName.equals("aux5")) {
                            customer.setAux5(dataField.getValue());
                        }
                        else {
                            LogF.e(TAG, "Invalid aux column value [" + auxColumnName + "]. Value is not copied.");
                        }
                    }
                }
            }
        }

        return customer;
    }

    /**
     * Puts every column, including nulls. An update therefore overwrites each column with the
     * object's value, and a null value clears the stored one.
     */
    private static ContentValues copyToContentValues(Customer customer) {
        ContentValues values = new ContentValues();

        values.put("ACTIVITY_TEMPLATE_DATA", customer.getActivityTemplateData());
        values.put("ADDRESS", customer.getAddress());
        values.put("APT_UNIT", customer.getAptUnit());
        values.put("AUX1", customer.getAux1());
        values.put("AUX2", customer.getAux2());
        values.put("AUX3", customer.getAux3());
        values.put("AUX4", customer.getAux4());
        values.put("AUX5", customer.getAux5());
        if (customer.getBusinessList() != null && !customer.getBusinessList().isEmpty()) {
            values.put("BUSINESS_NUM", customer.getBusinessList().get(0));
        }
        else {
            // The cast selects the String overload of put; a bare null would match several
            // overloads and not compile.
            values.put("BUSINESS_NUM", (String)null);
        }
        values.put("CUSTOMER_DATA", customer.getCustomerData());
        values.put("CUSTOMER_NUM", customer.getCustomerNum());
        values.put("DESCRIPTION", customer.getDescription());
        values.put("EMAIL", customer.getEmail());
        values.put("IMAGE_PATH", customer.getImagePath());
        values.put("IS_ACTIVE", customer.getIsActive());
        values.put("FIRST_NAME", customer.getFirstName());
        values.put("LAST_NAME", customer.getLastName());
        values.put("LAST_UPDATE", customer.getLastUpdate());
        values.put("LATITUDE", customer.getLatitude());
        values.put("LONGITUDE", customer.getLongitude());
        values.put("PHONE", customer.getPhone());
        values.put("POINTS_BALANCE", customer.getPointsBalance());
        values.put("PREFERRED_CREW", customer.getPreferredCrew());
        values.put("SITE", customer.getSite());
        values.put("UPDATE_COUNT", customer.getUpdateCount());

        return values;
    }

    /**
     * The aux columns are filled before conversion so they are saved in the same row write. The
     * caller's Customer object is changed by extractAuxFields. A null result means the provider
     * rejected the insert; this is logged and the null is returned to the caller.
     */
    public synchronized static Uri insert(Context context, Customer customer) {
        Customer extendedCustomer = extractAuxFields(context, customer);

        ContentValues values = copyToContentValues(extendedCustomer);

        Uri uri = context.getContentResolver().insert(AppDBProvider.getCustomerUri(), values);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert customer");
        }

        return uri;
    }

    /**
     * Inserts each customer on its own with no transaction. A failed insert is only logged, and
     * the loop goes on with the next customer.
     */
    public synchronized static void insert(Context context, List<Customer> customers) {
        for (Customer customer : customers) {
            insert(context, customer);
        }
    }

    /**
     * Rebuilds the aux columns and overwrites the whole row addressed by the customer number.
     * Returns the provider's count of changed rows, which is 0 when no row has that number.
     */
    public synchronized static int update(Context context, Customer customer) {
        Customer extendedCustomer = extractAuxFields(context, customer);

        ContentValues values = copyToContentValues(extendedCustomer);

        return context.getContentResolver().update(AppDBProvider.getCustomerUri(extendedCustomer.getCustomerNum()), values, null, null);
    }

    /**
     * Checks for an existing row and then updates or inserts. Java locks are reentrant, so the
     * synchronized update or insert called from here, and this method called from the batch
     * upsert, do not deadlock on the class lock.
     */
    public synchronized static void upsert(Context context, Customer customer) {
        if (hasCustomer(context, customer.getCustomerNum())) {
            update(context, customer);
        } else {
            insert(context, customer);
        }

    }

    /**
     * A null list is ignored, and without a writable database nothing is written.
     * setTransactionSuccessful is reached only if every upsert returns normally. If any upsert
     * throws, endTransaction rolls back what was written inside the transaction.
     */
    public synchronized static void upsert(Context context, List<Customer> customers) {
        if (customers == null) {
            return;
        }

        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if (db == null) {
            LogF.e(TAG, "Database is not created yet! Cannot insert customer entities");
            return;
        }

        db.beginTransaction();
        try {
            for (Customer customer : customers) {
                upsert(context, customer);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes by number through the single-customer URI and returns the provider's count. An
     * unknown number gives 0 and logs nothing.
     */
    public synchronized static int delete(Context context, String num) {
        int count = context.getContentResolver().delete(AppDBProvider.getCustomerUri(num), null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted customer [" + num + "]");
        }

        return count;
    }

    /**
     * Keeps only the customers whose numbers are in customerNums and deletes every other stored
     * customer. For example, stored [A, B, C] with customerNums [A, C] deletes B. An empty list
     * deletes all stored customers. The stored numbers are read before the transaction begins.
     */
    public synchronized static void deleteOld(Context context, List<String> customerNums) {
        List<String> existingCustomerNums = getCustomersNumbers(context);

        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if (db == null) {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }

        db.beginTransaction();
        try {
            for (String custNum : existingCustomerNums) {
                // List.contains scans the whole list each time, so the cost grows with stored
                // count times kept count.
                if (!customerNums.contains(custNum)) {
                    delete(context, custNum);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

        }

    }

    /**
     * Deletes through the collection URI with no selection, which removes every customer row.
     * Returns the count, which is logged only when positive.
     */
    public synchronized static int deleteAll(Context context) {
        ContentResolver cr = context.getContentResolver();

        int count = cr.delete(AppDBProvider.getCustomersUri(), null, null);

        if (count > 0) {
            LogF.d(TAG, "Deleted all customers (" + count + ")");
        }

        return count;
    }

    /**
     * Recomputes every customer's aux columns from the current configuration. The method is not
     * synchronized itself, but each update call it makes takes the class lock.
     */
    public static void rebuildAuxFields(Context context) {
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if (db == null) {
            LogF.e(TAG, "Database is not created yet! Cannot insert customer entities");
            return;
        }

        db.beginTransaction();
        try {

            // Runs SQL directly on the CUSTOMER table, not through the ContentResolver. Clearing
            // comes before reading, so the customers loaded next carry null aux values. Update
            // then writes back only values the current mapping assigns, and columns it no longer
            // maps stay null.
            String updateSql = "UPDATE CUSTOMER SET AUX1 = NULL, AUX2 = NULL, AUX3 = NULL, AUX4 = NULL, AUX5 = NULL";
            db.execSQL(updateSql);


            // Each update reruns extractAuxFields and writes the full row back. If any update
            // throws, the transaction is not marked successful and endTransaction rolls the
            // changes back.
            List<Customer> customers = getCustomers(context);
            for (Customer customer : customers) {
                update(context, customer);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
