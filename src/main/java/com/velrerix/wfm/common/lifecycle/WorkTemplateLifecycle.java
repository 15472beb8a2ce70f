package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkTemplate;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for reading and writing work templates through AppDBProvider. Write methods share
 * the class lock, and delete can cascade to work orders and work activities that reference a
 * template.
 */
public class WorkTemplateLifecycle {

    private static final String TAG = "WorkTemplateLifecycle";


    /**
     * Retrieve all of the template identifiers.
     *
     * @param context to get reference to the resolver.
     * @return list of template identifiers.
     */
    public static List<String> getAllTemplateNumbers(Context context) {

        // Use the resolver to access
        ContentResolver resolver = context.getContentResolver();
        Uri uri = AppDBProvider.getWTAllUri();
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = null;

        List<String> templates = new ArrayList<String>();

        try {
            // A null cursor is logged and gives an empty list. Because deleteOld relies on this
            // list, in that case it deletes nothing.
            cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

            if (cursor == null) {
                LogF.e(TAG, "Cursor is null! Cannot get template numbers.");
            }
            else {
                while (cursor.moveToNext()) {
                    String templateNum = cursor.getString(cursor.getColumnIndexOrThrow("TEMPLATE_NUM"));
                    templates.add(templateNum);
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return templates;
    }

    /**
     * Create a Work Template from a cursor
     *
     * @param cursor contains the work template's data
     * @return work template or null if the cursor is null.
     */
    public static WorkTemplate readWorkTemplateFromCursor(Cursor cursor) {

        // Returns null instead of throwing when the cursor is null. A non-null cursor must already
        // be on a row.
        WorkTemplate template = null;
        if (cursor != null) {

            // fetch data from DB cursor
            String templateNum = cursor.getString(cursor.getColumnIndexOrThrow("TEMPLATE_NUM"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
            String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
            // All four columns must be in the projection, or getColumnIndexOrThrow throws.
            int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

            // create template
            template = new WorkTemplate();
            template.setTemplateNum(templateNum);
            template.setName(name);
            template.setDescription(description);
            template.setUpdateCount(updateCount);
        }
        else {
            LogF.e(TAG, "readWorkTemplateFromCursor: Cursor is null!");
        }

        return template;
    }

    /**
     * Indicates if a work template with the specified identifier exists.
     *
     * @param context to get reference to the query resolver.
     * @param templateNum is the unique identifier of the template to be queried.
     * @return result of the query.
     */
    public static boolean hasWorkTemplate(Context context, String templateNum) {

        // use content resolver for querying
        Uri uri = AppDBProvider.getWTUri(templateNum);
        ContentResolver cr = context.getContentResolver();
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = null;

        boolean hasTemplate = false;
        try {

            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            if ((cursor != null) && (cursor.moveToFirst())) {

                hasTemplate = true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasTemplate;
    }

    /**
     * Determine the existence of work template using both the identifier and update count..
     *
     * @param context to obtain a reference to the query resolver.
     * @param templateNum is the unique identifier of the template to be queried.
     * @param updateCount to distinguish one template from another.
     * @return true if found otherwise false.
     */
    public static boolean hasWorkTemplateByUpdateCount(Context context, String templateNum, int updateCount) {

        // use content resolver for querying
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWTUri(templateNum);
        String[] projection = null;
        // The update count is combined with the template-number URI. A template stored under a
        // different count is reported as absent.
        String selection  = "UPDATE_COUNT = ?";
        // The int is bound as its decimal string, e.g. 3 becomes "3".
        String[] selectionArgs = new String[] {String.valueOf(updateCount)};
        String sortOrder = null;
        Cursor cursor = null;

        boolean hasTemplate = false;

        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            if ((cursor != null) && (cursor.moveToFirst())) {
                hasTemplate = true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasTemplate;
    }

    /**
     * Returns the first row at the template's URI, or null if none exists.
     */
    public static WorkTemplate getWorkTemplate(Context context, String templateNum) {
        // for querying
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWTUri(templateNum);
        String[] projection = null;
        String selection  = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = null;

        // get cursor for querying the database
        WorkTemplate template = null;
        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            if ((cursor != null) && (cursor.moveToFirst())) {
                template = readWorkTemplateFromCursor(cursor);
            }
            else {

                LogF.d(TAG, "No Work Template [" +templateNum + "]");
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return template;
    }

    /**
     * Identifies a work template by identifier and update count.
     * @param context needed for resources.
     * @param templateNum of the work template.
     * @param updateCount indicates the update count.
     * @return work template or null.
     */
    public static WorkTemplate getWorkTemplateByUpdateCount(Context context, String templateNum, int updateCount) {

        LogF.d(TAG, "getWorkTemplateByUpdateCount: TemplateNum ["+templateNum + "], UpdateCount ["+updateCount+"]");

        // for querying
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getWTUri(templateNum);
        String[] projection = null; // all columns
        String selection  = "UPDATE_COUNT = ?";
        String[] selectionArgs = new String[] {String.valueOf(updateCount)}; // only the update count
        String sortOrder = null;    // do not sort

        Cursor cursor = null;

        // get cursor for querying the database
        WorkTemplate template = null;
        try {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            // Only the first match is read. null means no template with both this number and this
            // update count.
            if ((cursor != null) && (cursor.moveToFirst())) {
                template = readWorkTemplateFromCursor(cursor);
            }
            else {

                LogF.d(TAG, "getWorkTemplateByUpdateCount: No WorkOrder found");
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return template;
    }

    /**
     * Create a string representation of a template number.
     *
     * @return the created template number.
     */
    public static String makeTemplateNum() {

        // Template numbers use the "TPL-" prefix; steps use "STEP-" with the same helper.
        return DateHelper.makeEntityKey("TPL-");
    }

    /**
     * Placeholder for creating a work order from a template; always returns null.
     *
     * @param templateNum of the template.
     * @param startDate start date.
     * @param endDate end date.
     * @param serviceDate service date.
     * @param notes notes.
     * @return null.
     */
    public static WorkOrder createWorkOrderFromTemplate(String templateNum, Date startDate, Date endDate, Date serviceDate, String notes) {

        return null;
    }

    /**
     * Copies a Work Template to a ContentValues object.
     *
     * @param template is the source.
     * @return the destination ContentValues object.
     */
    private static ContentValues copyToContentValues(WorkTemplate template) {

        // fill values object
        ContentValues values = new ContentValues();

        values.put("TEMPLATE_NUM", template.getTemplateNum());
        values.put("NAME", template.getName());
        values.put("DESCRIPTION", template.getDescription());
        values.put("UPDATE_COUNT", template.getUpdateCount());

        return values;
    }

    /**
     * Insert work template into the database.
     *
     * @param context needed for resources and database access.
     * @param template to be saved.
     * @return location of the inserted template or null.
     */
    public static synchronized Uri insert(Context context, WorkTemplate template) {

        // fill values object
        ContentValues values = copyToContentValues(template);

        // insert row
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWTUri();
        // The insert URI has no template number. Identity comes from TEMPLATE_NUM in the values.
        uri = cr.insert(uri, values);

        if (uri == null) {
            LogF.e(TAG, "Failed to insert work template");
        }

        return uri;
    }

    /**
     * Update an existing template.
     *
     * @param context needed for resources and database access.
     * @param template to be saved.
     * @return number of items updated.
     */
    public static synchronized int update(Context context, WorkTemplate template) {

        // fill values object
        ContentValues values = copyToContentValues(template);

        // update database
        ContentResolver cr = context.getContentResolver();
        // Every column is rewritten, including UPDATE_COUNT, so the template object's count
        // becomes the stored one.
        Uri uri = AppDBProvider.getWTUri(template.getTemplateNum());
        int rowsUpdated = cr.update(uri, values, null, null);

        if (rowsUpdated == 0) {

            LogF.e(TAG, "Failed to update work template " + template.getTemplateNum());
        }

        return rowsUpdated;
    }

    /**
     * Delete a work template and optionally its children.
     *
     * @param context needed for resources and database access.
     * @param templateNum of the template to be deleted.
     * @param deleteChildren delete the children of this template.
     */
    public static synchronized void delete(Context context, String templateNum, boolean deleteChildren) {

        ContentResolver cr = context.getContentResolver();

        // Children go first: work orders, then work activities, then the template itself. If the
        // cascade stops part way, the template row is still there.
        if (deleteChildren == true) {

            // Get and delete child work orders
            List<String> workOrderNums = WorkOrderLifecycle.getAllWorkOrderNumbersByTemplateNum(context, templateNum);
            for (String workOrderNum : workOrderNums) {

                WorkOrderLifecycle.delete(context, workOrderNum);
            }

            // Get and delete child work activities
            List<String> workActivityNums = WorkActivityLifecycle.getAllWorkActivityNumbersByTemplateNum(context, templateNum);
            for (String workActivityNum : workActivityNums) {

                WorkActivityLifecycle.delete(context, workActivityNum);
            }

        }

        // now delete the work template
        Uri uri = AppDBProvider.getWTUri(templateNum);
        // Zero rows deleted is only logged as a warning, so deleting a missing template is not an
        // error.
        int deleted = cr.delete(uri, null, null);
        if (deleted == 0) {
            LogF.w(TAG, "Failed to deleted work template [" + templateNum + "]");
        }

    }


    /**
     * Delete work templates that are not in the list of templateNums.
     *
     * @param context needed for resources and database access.
     * @param templateNums that should be kept.
     */
    public static synchronized void deleteOld(Context context, List<String> templateNums) {

        List<String> oldTemplates = getAllTemplateNumbers(context);
        for (String templateNum : oldTemplates) {

            // Removed templates always take their children with them. An empty keep list deletes
            // every template and its children.
            if (templateNums.contains(templateNum) == false) {

                delete(context, templateNum, true);
            }
        }
    }

    /**
     * Delete all stored templates.
     * @param context needed for database access.
     */
    public static synchronized void deleteAll(Context context) {

        LogF.d(TAG, "deleteAll");

        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWTAllUri();
        // Removes only template rows. Work orders and activities are not touched here, unlike
        // delete with deleteChildren set.
        int deleted = cr.delete(uri, null, null);
        if (deleted == 0) {
            LogF.d(TAG, "Failed to deleted work templates");
        }

    }

}
