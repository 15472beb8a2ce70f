/*
 * Reads and writes pick lists and their pick items through the app's content provider. It also
 * builds the choices for baseline pick lists, either from other lifecycle classes or from fixed
 * string resources. Each query opens a Cursor, maps the columns it needs onto PickList or PickItem
 * objects or name strings, and closes the cursor in a finally block. Writes turn an entity into
 * ContentValues and go through ContentResolver insert, update or delete, and upserts pick update
 * or insert by first checking whether the row exists. Pick items are tied to their list by the
 * internal name in the URI and by a numeric list ID stamped on each item before it is written.
 * Write methods are static synchronized, so they share one class-wide lock, and the three
 * state-name lists are cached in static fields once built.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.DataTypeEnum;
import com.velrerix.wfm.common.entity.DataVersion;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class PickListLifecycle {
    private static final String TAG = "PickListLifecycle";

    // Cached baseline lists populated at runtime
    static private List<String> mActivityStates;
    /**
     * Cached order state names; null until getOrderStateNames first builds it, then kept for the
     * life of the process.
     */
    static private List<String> mOrderStates;
    /**
     * Cached crew state names; null until getCrewStateNames first builds it, then kept for the
     * life of the process.
     */
    static private List<String> mCrewStates;

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public PickListLifecycle() {
    }

    /**
     * Builds the activity state names from string resources on the first call and returns the
     * cached list afterwards. The method is synchronized on the class, so two threads cannot both
     * see null and build the list twice. The order of the eight adds fixes the order in which the
     * states are offered. The same list object is returned on every call, so a caller that
     * modifies it changes the cache for all later callers. Resources are read only once, so the
     * names are not refreshed if the configuration later changes.
     */
    static synchronized private List<String> getActivityStateNames(Context context) {
        if (mActivityStates == null) {
            mActivityStates = new ArrayList<String>();

            mActivityStates.add(context.getResources().getString(R.string.activity_state_pending));
            mActivityStates.add(context.getResources().getString(R.string.activity_state_planned));
            mActivityStates.add(context.getResources().getString(R.string.activity_state_locked));
            mActivityStates.add(context.getResources().getString(R.string.activity_state_ready));
            mActivityStates.add(context.getResources().getString(R.string.activity_state_travel));
            mActivityStates.add(context.getResources().getString(R.string.activity_state_start));
            mActivityStates.add(context.getResources().getString(R.string.activity_state_completed));
            mActivityStates.add(context.getResources().getString(R.string.activity_state_closed));
        }

        return mActivityStates;
    }

    /**
     * Same lazy caching as getActivityStateNames, here for the four order states in resource
     * order.
     */
    static synchronized private List<String> getOrderStateNames(Context context) {
        if (mOrderStates == null) {
            mOrderStates = new ArrayList<String>();

            mOrderStates.add(context.getResources().getString(R.string.order_state_pending));
            mOrderStates.add(context.getResources().getString(R.string.order_state_ready));
            mOrderStates.add(context.getResources().getString(R.string.order_state_completed));
            mOrderStates.add(context.getResources().getString(R.string.order_state_closed));
        }

        return mOrderStates;
    }

    /**
     * Same lazy caching as getActivityStateNames, here for the six crew states in resource order.
     */
    static synchronized private List<String> getCrewStateNames(Context context) {
        if (mCrewStates == null) {
            mCrewStates = new ArrayList<String>();

            mCrewStates.add(context.getResources().getString(R.string.crew_state_none));
            mCrewStates.add(context.getResources().getString(R.string.crew_state_available));
            mCrewStates.add(context.getResources().getString(R.string.crew_state_travel));
            mCrewStates.add(context.getResources().getString(R.string.crew_state_working));
            mCrewStates.add(context.getResources().getString(R.string.crew_state_unavailable));
            mCrewStates.add(context.getResources().getString(R.string.crew_state_emergency));
        }

        return mCrewStates;
    }

    /**
     * Returns the INTERNAL_NAME of every pick list row in the order the provider returns them. The
     * result is an empty list when there are no rows or the query gives a null cursor.
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is missing.
     */
    static public List<String> getPickListsName(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListsUri();
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);

            // The null check sits in the loop condition, so a provider that returns no cursor
            // simply yields an empty list.
            while ((cursor != null) && cursor.moveToNext()) {
                String internalName = cursor.getString(cursor.getColumnIndexOrThrow("INTERNAL_NAME"));
                list.add(internalName);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * A null business name returns null rather than an empty list, so callers must handle both.
     * Otherwise the query matches BUSINESS_NAME exactly.
     */
    static public List<String> getPickListsNameByBusiness(Context context, String businessName) {
        if (businessName == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListsUri();
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        // A bound selection argument keeps the business name out of the SQL text, so quotes in the
        // name need no escaping.
        String[] selectionArgs = {businessName};
        String selection = "BUSINESS_NAME = ?";

        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

            while ((cursor != null) && cursor.moveToNext()) {
                String internalName = cursor.getString(cursor.getColumnIndexOrThrow("INTERNAL_NAME"));
                list.add(internalName);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Looks up the row _id of the named pick list and returns -1 when nothing matches or the
     * cursor is null. The loop keeps the last row's _id, so if the URI matched rows with ids 4 and
     * 9, the method would return 9.
     */
    static public int getPickListID(Context context, String internalName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListUri(internalName);
        int id = -1;
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);

            while ((cursor != null) && cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Maps every pick list row to a PickList with its four text columns. Unlike getPickList, it
     * does not load the updated and published times from the data version.
     */
    static public List<PickList> getPickLists(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListsUri();
        List<PickList> list = new ArrayList<PickList>();
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);

            while ((cursor != null) && cursor.moveToNext()) {
                String businessName = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NAME"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                String internalName = cursor.getString(cursor.getColumnIndexOrThrow("INTERNAL_NAME"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));

                PickList pickList = new PickList();
                pickList.setBusinessName(businessName);
                pickList.setName(name);
                pickList.setInternalName(internalName);
                pickList.setDescription(description);

                list.add(pickList);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns null when no row matches. Only the first row is used, and the internal name is set
     * from the argument rather than read from the cursor.
     */
    static public PickList getPickList(Context context, String internalName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListUri(internalName);
        PickList pickList = null;
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                String businessName = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NAME"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));

                pickList = new PickList();
                pickList.setBusinessName(businessName);
                pickList.setName(name);
                pickList.setInternalName(internalName);
                pickList.setDescription(description);

                // Load the data version of the pick list
                DataVersion version = DataVersionLifecycle.getDataVersion(context, DataTypeEnum.PICKLIST, internalName);
                // With no data version for this list, the updated and published times are left
                // unset on the PickList.
                if (version != null) {
                    pickList.setUpdated(DateHelper.parseDateTime(version.getUpdated()));
                    pickList.setPublished(DateHelper.parseDateTime(version.getPublished()));
                }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pickList;
    }

    /**
     * Translates a display NAME into its internal name and returns null when nothing matches. If
     * several lists share a NAME, the first row returned wins, and with no sort order that row is
     * not fixed.
     */
    static public String getPickListNameByExternalName(Context context, String externalName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListsUri();
        Cursor cursor = null;
        String[] selectionArgs = {externalName};
        String selection = "NAME = ?";
        String internalName = null;

        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                internalName = cursor.getString(cursor.getColumnIndexOrThrow("INTERNAL_NAME"));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return internalName;
    }

    /**
     * Existence check only: the result is true as soon as the cursor has a first row. Returning
     * from inside the try still runs the finally block, so the cursor is closed on both paths.
     */
    static public boolean hasPickList(Context context, String internalName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListUri(internalName);
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                return true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Maps the four PickList text fields to their columns. The same ContentValues feed both insert
     * and update, so INTERNAL_NAME is written again on every update.
     */
    static private ContentValues copyToContentValues(PickList pickList) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("BUSINESS_NAME", pickList.getBusinessName());
        contentValues.put("NAME", pickList.getName());
        contentValues.put("INTERNAL_NAME", pickList.getInternalName());
        contentValues.put("DESCRIPTION", pickList.getDescription());

        return contentValues;
    }

    /**
     * Returns the new row URI, or null after logging an error when the provider refuses the
     * insert. It does not check for an existing list with the same internal name; upsertPickLists
     * does that check.
     */
    static synchronized public Uri insertPickList(Context context, PickList pickList) {
        ContentValues contentValues = copyToContentValues(pickList);

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = contentResolver.insert(AppDBProvider.getPickListUri(), contentValues);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert pick list");
        }
        return uri;
    }

    /**
     * Inserts the lists one by one and ignores each result, so a failed insert is only logged by
     * insertPickList and the loop carries on. A null list throws NullPointerException.
     */
    static synchronized public void insertPickLists(Context context, List<PickList> pickLists) {
        for (PickList pickList : pickLists) {
            insertPickList(context, pickList);
        }
    }

    /**
     * Updates the row addressed by the pick list's internal name and returns the number of rows
     * changed; 0 means no list has that name.
     */
    static synchronized public int updatePickList(Context context, PickList pickList) {
        ContentValues contentValues = copyToContentValues(pickList);

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListUri(pickList.getInternalName());

        int count = contentResolver.update(uri, contentValues, null, null);
        return count;
    }

    /**
     * Check-then-write: hasPickList decides between update and insert. Holding the class lock
     * stops the other synchronized methods here from writing between the check and the write.
     */
    static synchronized public void upsertPickLists(Context context, PickList pickList) {
        if (hasPickList(context, pickList.getInternalName())) {
            updatePickList(context, pickList);
        }
        else {
            insertPickList(context, pickList);
        }
    }

    /**
     * Returns the number of pick list rows removed, or 0 if none matched. The list's items are
     * deleted first, whether or not the list row itself exists.
     */
    static synchronized public int deletePickList(Context context, String internalName) {
        ContentResolver contentResolver = context.getContentResolver();

        // Delete all the pick items in the pick list first
        deleteAllPickItems(context, internalName);

        // Delete the pick list
        Uri uri = AppDBProvider.getPickListUri(internalName);
        int count = contentResolver.delete(uri, null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted pick list [" + internalName + "]");
        }
        return count;
    }

    /**
     * Deletes every stored pick list whose internal name is absent from newPickLists, using exact,
     * case-sensitive List.contains. Example: with A, B and C stored and newPickLists [A, C], only
     * B is deleted, along with its items. An empty newPickLists deletes all stored lists. A null
     * one throws NullPointerException as soon as a stored name is checked.
     */
    static synchronized public void deleteOldPickLists(Context context, List<String> newPickLists) {
        List<String> pickListNames = getPickListsName(context);

        for(String name : pickListNames) {
            if (newPickLists.contains(name) == false) {
                deletePickList(context, name);
            }
        }
    }

    /**
     * Removes all pick list rows in one provider call. Unlike deletePickList, it does not call
     * deleteAllPickItems first; items are cleared through deleteAllPickItems(context).
     */
    static synchronized public int deleteAllPickLists(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickListsUri();
        int count = contentResolver.delete(uri, null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted all pick lists (" + count + ")");
        }
        return count;
    }

    /**
     * Names the internal names whose choices come from other tables or fixed resources rather than
     * from stored pick items. A switch on a String calls hashCode, so a null name throws
     * NullPointerException. AssignedUser and PromotionName are handled by getPickItemsName but
     * return false here, so the methods that check this first read those two from stored pick item
     * rows.
     */
    static public boolean isBaselinePickList(String internalName) {
        switch(internalName) {
            case "ActionName":
            case "ActivityCodeName":
            case "ActivityStateName":
            case "AreaName":
            case "BusinessName":
            case "CostName":
            case "CrewName":
            case "CrewStateName":
            case "CustomerName":
            case "CustomerNum":
            case "OrderCodeName":
            case "OrderStateName":
            case "PriorityName":
            case "RegionName":
            case "SkillName":
            case "SupervisorName":
                return true;
            default:
                return false;
        }
    }

    // Get the names of the pick items, from the baseline sources or the database
    static public List<String> getPickItemsName(Context context, String internalName) {
        // Each branch compares internalName with equals, so a null name throws
        // NullPointerException. A name not listed falls through to the last branch, which reads
        // stored pick item NAME values. For the three state lists, the cached list itself is
        // returned, so callers must not change it.
        List<String> list;

        if (internalName.equals("ActionName") == true) {
            list = WorkActionLifecycle.getWorkActionsName(context);
        }
        else if (internalName.equals("ActivityCodeName") == true) {
            list = WorkActivityCodeLifecycle.getWorkActivityCodesName(context);
        }
        else if (internalName.equals("ActivityStateName") == true) {
            list = getActivityStateNames(context);
        }
        else if (internalName.equals("AreaName") == true) {
            // NOTE: Return ALL areas
            list = AreaLifecycle.getAreasName(context);
        }
        else if (internalName.equals("AssignedUser") == true) {
            // AssignedUser and CrewName both return the crew names from the same call.
            list = AllUserLifecycle.getCrewsName(context);
        }
        else if (internalName.equals("BusinessName") == true) {
            // NOTE: *** Return only user-defined businesses if set ***
            if (BaseApp.getUserBusinesses().isEmpty() == false) {
                // The user's business list is returned as BaseApp gives it. getUserBusinesses must
                // not return null, or the isEmpty check above throws.
                list = BaseApp.getUserBusinesses();
            }
            else {
                // NOTE: Return ALL businesses
                list = BusinessLifecycle.getBusinessesName(context);
            }
        }
        else if (internalName.equals("CostName") == true) {
            list = CostLifecycle.getCostsName(context);
        }
        else if (internalName.equals("CrewName") == true) {
            list = AllUserLifecycle.getCrewsName(context);
        }
        else if (internalName.equals("CustomerName") == true) {
            list = CustomerLifecycle.getCustomersNames(context);
        }
        else if (internalName.equals("CustomerNum") == true) {
            list = CustomerLifecycle.getCustomersNumbers(context);
        }
        else if (internalName.equals("OrderCodeName") == true) {
            list = WorkOrderCodeLifecycle.getWorkOrderCodesName(context);
        }
        else if (internalName.equals("PriorityName") == true) {
            list = PriorityLifecycle.getPrioritiesName(context);
        }
        else if (internalName.equals("CrewStateName") == true) {
            list = getCrewStateNames(context);
        }
        else if (internalName.equals("OrderStateName") == true) {
            list = getOrderStateNames(context);
        }
        else if (internalName.equals("PromotionName") == true) {
            // NOTE: Return ALL promotions
            list = PromotionLifecycle.getPromotionNamesByBusiness(context, null);
        }
        else if (internalName.equals("RegionName") == true) {
            // NOTE: Return ALL regions
            list = RegionLifecycle.getRegionNames(context);
        }
        else if (internalName.equals("SkillName") == true) {
            // NOTE: Return ALL skills
            list = SkillLifecycle.getSkillsNames(context);
        }
        else if (internalName.equals("SupervisorName") == true) {
            // Supervisors are limited to the user's businesses and then reduced to their names, in
            // the order they were returned.
            List<Crew> crewList;
            // Get all supervisors in the user's businesses
            crewList = AllUserLifecycle.getAllSupervisorsInBusiness(context, BaseApp.getUserBusinesses());

            // Now create a list of supervisor names
            list = new ArrayList<String>();
            for (Crew crewMember : crewList) {
                list.add(crewMember.getName());
            }
        }
        else {
            // Any other name is treated as a custom pick list and read from its stored items,
            // unsorted because no sort order is passed.
            list = new ArrayList<String>();
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = AppDBProvider.getPickItemsUri(internalName);
            Cursor cursor = null;

            try {
                cursor = contentResolver.query(uri, null, null, null, null);

                while ((cursor != null) && cursor.moveToNext()) {
                    String pickItemName = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                    list.add(pickItemName);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return list;
    }

    // Names of the pick items, with handling of baseline pick lists
    static public String[] getPickListItemsNames(Context context, String internalName) {
        // Baseline names keep the order their source returns. Custom lists are sorted by NAME
        // ascending in the query below; for example, a custom list holding Pear and Apple yields
        // {Apple, Pear}.
        if (isBaselinePickList(internalName) == true) {
            List<String> list = getPickItemsName(context, internalName);
            return list.toArray(new String[list.size()]);
        }

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemsUri(internalName);
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        String sortOrder = "NAME ASC";

        try {
            cursor = contentResolver.query(uri, null, null, null, sortOrder);

            while ((cursor != null) && cursor.moveToNext()) {
                String pickItemName = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                list.add(pickItemName);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // On this path an empty result gives a zero-length array rather than null.
        return list.toArray(new String[list.size()]);
    }

    // Get the full pick items for baseline pick lists for a single business
    static public List<PickItem> getPickListItems(Context context, String internalName,
                                                  String businessName,
                                                  boolean addManageAllOption) {
        // Only SkillName and ActivityCodeName are filtered by business. Any other name falls
        // through to getPickListItems(context, internalName), which ignores businessName and
        // addManageAllOption.
        if (internalName.equals("SkillName") == true) {
            List<String> skillList = SkillLifecycle.getSkillsNameByBusiness(context, businessName);
            List<PickItem> pickItemList = new ArrayList<PickItem>();

            // Rebuild the list as PickItems
            for (String skillName : skillList) {
                PickItem pickItem = new PickItem();
                pickItem.setName(skillName);
                pickItemList.add(pickItem);
            }

            // Also add the skills without a business
            if (addManageAllOption == true) {
                // Skills with no business are appended after the business's skills. Nothing is
                // de-duplicated, so a name returned by both calls appears twice.
                skillList = SkillLifecycle.getSkillsNameNoBusiness(context);
                for (String skillName : skillList) {
                    PickItem pickItem = new PickItem();
                    pickItem.setName(skillName);
                    pickItemList.add(pickItem);
                }
            }

            return pickItemList;
        }

        else if (internalName.equals("ActivityCodeName") == true) {
            // A null business gives an empty business list rather than a list holding null.
            List<String> businessNameList = new ArrayList<String>();
            List<String> activityCodeList;

            if (businessName != null) {
                businessNameList.add(businessName);
            }

            // Get all activity codes for the business
            activityCodeList = WorkActivityCodeLifecycle.getWorkActivityCodeNamesByBusiness(context, businessNameList);
            List<PickItem> pickItemList = new ArrayList<PickItem>();

            // Rebuild the list as PickItems
            for (String activityCodeName : activityCodeList) {
                PickItem pickItem = new PickItem();
                pickItem.setName(activityCodeName);
                pickItemList.add(pickItem);
            }

            // Also add all activity codes
            if (addManageAllOption == true) {
                // Every activity code is appended after the business's codes. Nothing is
                // de-duplicated, so a name returned by both calls appears twice.
                activityCodeList = WorkActivityCodeLifecycle.getWorkActivityCodesName(context);
                for (String activityCodeName : activityCodeList) {
                    PickItem pickItem = new PickItem();
                    pickItem.setName(activityCodeName);
                    pickItemList.add(pickItem);
                }
            }

            return pickItemList;
        }

        // Every other name ignores businessName and addManageAllOption.
        return getPickListItems(context, internalName);
    }

    // Get the full pick items for baseline pick lists
    // Take multiple businesses
    static public List<PickItem> getPickListItems(Context context, String internalName,
                                                  List<String> businessNameList,
                                                  boolean addManageAllOption) {
        // In this multi-business form, only SkillName uses the business list. ActivityCodeName and
        // every other name go to the unfiltered getPickListItems, unlike in the single-business
        // overload.
        if (internalName.equals("SkillName") == true) {
            List<String> skillList = SkillLifecycle.getSkillsNameByBusiness(context, businessNameList);
            List<PickItem> pickItemList = new ArrayList<PickItem>();

            // Rebuild the list as PickItems
            for (String skillName : skillList) {
                PickItem pickItem = new PickItem();
                pickItem.setName(skillName);
                pickItemList.add(pickItem);
            }

            // Also add the skills without a business
            if (addManageAllOption == true) {
                // Business-less skills are appended as in the single-business form, again without
                // de-duplication.
                skillList = SkillLifecycle.getSkillsNameNoBusiness(context);
                for (String skillName : skillList) {
                    PickItem pickItem = new PickItem();
                    pickItem.setName(skillName);
                    pickItemList.add(pickItem);
                }
            }

            return pickItemList;
        }

        // Other pick lists ignore the businesses
        return getPickListItems(context, internalName);
    }

    // Get the full pick items for baseline pick lists
    // Get only the skill codes for a particular region
    static public List<PickItem> getPickListItemsByRegion(Context context, String internalName,
                                                          String regionName) {
        // Only SkillName supports a region filter; each skill name becomes a PickItem with just
        // its name set.
        if (internalName.equals("SkillName") == true) {
            List<String> skillList = SkillLifecycle.getSkillsNamesByRegion(context, regionName);
            List<PickItem> pickItemList = new ArrayList<PickItem>();

            // Rebuild the list as PickItems
            for (String skillName : skillList) {
                PickItem pickItem = new PickItem();
                pickItem.setName(skillName);
                pickItemList.add(pickItem);
            }

            return pickItemList;
        }

        // Other pick lists don't support regions
        LogF.e(TAG, "getPickListItemsByRegion: Unhandled internal name [" + internalName + "]");

        // Returns null rather than an empty list for any other name, so callers must check for
        // null.
        return null;
    }

    // Get the full pick items for promotions configured for on-sale items
    static public List<PickItem> getSalePromotionPickListItems(Context context, String businessName) {
        // Each promotion name becomes a PickItem with only its name set, in the order the
        // promotion query returns them.
        List<String> promotionList = PromotionLifecycle.getSalePromotionNamesByBusiness(context, businessName);
        List<PickItem> pickItemList = new ArrayList<PickItem>();

        // Rebuild the list as PickItems
        for (String promotionName : promotionList) {
            PickItem pickItem = new PickItem();
            pickItem.setName(promotionName);
            pickItemList.add(pickItem);
        }

        return pickItemList;
    }

    /**
     * A null name returns null. Baseline lists are built in memory with only the name set, except
     * SkillName, which also fills the description and item number from each skill. Custom lists
     * are read from the stored pick items sorted by NAME and carry every stored column plus the
     * list ID and internal name.
     */
    static public List<PickItem> getPickListItems(Context context, String internalName) {
        if (internalName == null) {
            return null;
        }

        // Handle baseline pick lists first

        if (isBaselinePickList(internalName) == true) {
            List<PickItem> pickItemList = new ArrayList<PickItem>();

            // NOTE: The SkillName pick list also carries the description and number
            if (internalName.equals("SkillName") == true) {
                List<Skill> skillList = SkillLifecycle.getSkills(context);

                for (Skill skill : skillList) {
                    PickItem pickItem = new PickItem();
                    pickItem.setName(skill.getName());
                    pickItem.setDescription(skill.getDescription());
                    pickItem.setItemNum(skill.getSkillNum());

                    pickItemList.add(pickItem);
                }
            }
            // All other baseline pick list types
            else {
                // The other baseline names reuse getPickItemsName and set only the name on each
                // item.
                List<String> baselineList = getPickItemsName(context, internalName);

                for (String name : baselineList) {
                    PickItem pickItem = new PickItem();
                    pickItem.setName(name);
                    pickItemList.add(pickItem);
                }
            }

            return pickItemList;
        }

        // Handle custom pick lists from the database

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemsUri(internalName);

        List<PickItem> pickItemList = new ArrayList<PickItem>();
        Cursor cursor = null;
        String sortOrder = "NAME ASC";

        try {
            cursor = contentResolver.query(uri, null, null, null, sortOrder);

            // Each row becomes a full PickItem, in NAME ascending order from the sort above.
            while ((cursor != null) && cursor.moveToNext()) {
                String aux1 = cursor.getString(cursor.getColumnIndexOrThrow("AUX1"));
                String aux2 = cursor.getString(cursor.getColumnIndexOrThrow("AUX2"));
                String aux3 = cursor.getString(cursor.getColumnIndexOrThrow("AUX3"));
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
                String itemNum = cursor.getString(cursor.getColumnIndexOrThrow("ITEM_NUM"));
                String price = cursor.getString(cursor.getColumnIndexOrThrow("PRICE"));
                String promotionNum = cursor.getString(cursor.getColumnIndexOrThrow("PROMOTION_NUM"));
                String salePrice = cursor.getString(cursor.getColumnIndexOrThrow("SALE_PRICE"));
                int stockLevel = cursor.getInt(cursor.getColumnIndexOrThrow("STOCK_LEVEL"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                // PICK_LIST_ID is the stored numeric link to the list, while the internal name
                // comes from the argument, so each item carries both forms.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("PICK_LIST_ID"));

                PickItem pickItem = new PickItem();
                pickItem.setAux1(aux1);
                pickItem.setAux2(aux2);
                pickItem.setAux3(aux3);
                pickItem.setImagePath(imagePath);
                pickItem.setItemNum(itemNum);
                pickItem.setPrice(price);
                pickItem.setPromotionNum(promotionNum);
                pickItem.setSalePrice(salePrice);
                pickItem.setStockLevel(stockLevel);
                pickItem.setName(name);
                pickItem.setUpdateCount(updateCount);
                pickItem.setDescription(description);

                pickItem.setPickListID(id);
                pickItem.setPickListInternalName(internalName);

                pickItemList.add(pickItem);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pickItemList;
    }

    /**
     * Looks up one item by list internal name and item name through the item URI, and returns null
     * when it is absent. The name comes from the argument rather than the cursor. Baseline lists
     * get no special handling, so for them only rows actually stored in the table are found.
     */
    static public PickItem getPickItem(Context context, String internalName, String name) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemUri(internalName, name);
        PickItem pickItem = null;
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                String aux1 = cursor.getString(cursor.getColumnIndexOrThrow("AUX1"));
                String aux2 = cursor.getString(cursor.getColumnIndexOrThrow("AUX2"));
                String aux3 = cursor.getString(cursor.getColumnIndexOrThrow("AUX3"));
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
                String itemNum = cursor.getString(cursor.getColumnIndexOrThrow("ITEM_NUM"));
                String price = cursor.getString(cursor.getColumnIndexOrThrow("PRICE"));
                String promotionNum = cursor.getString(cursor.getColumnIndexOrThrow("PROMOTION_NUM"));
                String salePrice = cursor.getString(cursor.getColumnIndexOrThrow("SALE_PRICE"));
                int stockLevel = cursor.getInt(cursor.getColumnIndexOrThrow("STOCK_LEVEL"));
                int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("PICK_LIST_ID"));

                pickItem = new PickItem();
                pickItem.setAux1(aux1);
                pickItem.setAux2(aux2);
                pickItem.setAux3(aux3);
                pickItem.setImagePath(imagePath);
                pickItem.setItemNum(itemNum);
                pickItem.setName(name);
                pickItem.setPrice(price);
                pickItem.setPromotionNum(promotionNum);
                pickItem.setSalePrice(salePrice);
                pickItem.setStockLevel(stockLevel);
                pickItem.setUpdateCount(updateCount);
                pickItem.setDescription(description);

                pickItem.setPickListID(id);
                pickItem.setPickListInternalName(internalName);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pickItem;
    }

    // Find the name of the pick item with the matching number from ANY pick list
    static public String getPickItemNameByNum(Context context, String itemNum) {
        // A null number returns null before any query is made.
        if (itemNum == null) {
            return null;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemsAllUri();

        Cursor cursor = null;
        String selection = "ITEM_NUM = ?";
        String [] selectionArgs = {itemNum};
        String name = null;

        try {
            // Searches the items of every pick list. With no sort order and only moveToFirst,
            // which match is returned when several lists share the number is up to the provider.
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return name;
    }

    /**
     * Like getPickItem, but matches ITEM_NUM within one pick list. The item number and list
     * internal name are set from the arguments.
     */
    static public PickItem getPickItemByNum(Context context, String pickListInternalName, String itemNum) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemsUri(pickListInternalName);
        Cursor cursor = null;
        String selection = "ITEM_NUM = ?";
        String [] selectionArgs = {itemNum};

        PickItem pickItem = null;

        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                String aux1 = cursor.getString(cursor.getColumnIndexOrThrow("AUX1"));
                String aux2 = cursor.getString(cursor.getColumnIndexOrThrow("AUX2"));
                String aux3 = cursor.getString(cursor.getColumnIndexOrThrow("AUX3"));
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));

                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                String price = cursor.getString(cursor.getColumnIndexOrThrow("PRICE"));
                String promotionNum = cursor.getString(cursor.getColumnIndexOrThrow("PROMOTION_NUM"));
                String salePrice = cursor.getString(cursor.getColumnIndexOrThrow("SALE_PRICE"));
                int stockLevel = cursor.getInt(cursor.getColumnIndexOrThrow("STOCK_LEVEL"));
                int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));
                String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("PICK_LIST_ID"));

                pickItem = new PickItem();
                pickItem.setAux1(aux1);
                pickItem.setAux2(aux2);
                pickItem.setAux3(aux3);
                pickItem.setImagePath(imagePath);
                pickItem.setItemNum(itemNum);
                pickItem.setName(name);
                pickItem.setPrice(price);
                pickItem.setPromotionNum(promotionNum);
                pickItem.setSalePrice(salePrice);
                pickItem.setStockLevel(stockLevel);
                pickItem.setUpdateCount(updateCount);
                pickItem.setDescription(description);

                pickItem.setPickListID(id);
                pickItem.setPickListInternalName(pickListInternalName);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return pickItem;
    }

    /**
     * Existence check for an item name within one list; the upsert methods use it to choose
     * between update and insert.
     */
    static public boolean hasPickItem(Context context, String internalName, String name) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemUri(internalName, name);
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, null, null, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                return true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Writes every PickItem field, including PICK_LIST_ID, so the item's list ID must be set
     * before this is called. insertPickItem and both upserts do that.
     */
    static private ContentValues copyToContentValues(PickItem pickItem) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("AUX1", pickItem.getAux1());
        contentValues.put("AUX2", pickItem.getAux2());
        contentValues.put("AUX3", pickItem.getAux3());
        contentValues.put("NAME", pickItem.getName());
        contentValues.put("IMAGE_PATH", pickItem.getImagePath());
        contentValues.put("ITEM_NUM", pickItem.getItemNum());
        contentValues.put("PRICE", pickItem.getPrice());
        contentValues.put("PROMOTION_NUM", pickItem.getPromotionNum());
        contentValues.put("SALE_PRICE", pickItem.getSalePrice());
        contentValues.put("STOCK_LEVEL", pickItem.getStockLevel());
        contentValues.put("DESCRIPTION", pickItem.getDescription());
        contentValues.put("UPDATE_COUNT", pickItem.getUpdateCount());
        contentValues.put("PICK_LIST_ID", pickItem.getPickListID());

        return contentValues;
    }

    // Insert a pick item into the specified pick list
    static synchronized public Uri insertPickItem(Context context, String pickListInternalName, PickItem pickItem) {
        // Looks up the list ID first and stores it on the item, overwriting any value already
        // there. If the list does not exist, the ID is -1 and the item is still inserted with it.
        pickItem.setPickListID(getPickListID(context, pickListInternalName));

        ContentValues contentValues = copyToContentValues(pickItem);

        ContentResolver contentResolver = context.getContentResolver();
        // Returns the new row URI, or null after logging an error when the provider refuses the
        // insert.
        Uri uri = contentResolver.insert(AppDBProvider.getPickItemUri(pickListInternalName), contentValues);
        if (uri == null) {
            LogF.e(TAG, "Failed to insert pick item");
        }
        return uri;
    }

    static synchronized public void insertPickItems(Context context, String pickListInternalName, List<PickItem> pickItems) {
        // A null list is a no-op.
        if (pickItems == null) {
            return;
        }

        // The ID is looked up once for the batch, but insertPickItem looks it up again for each
        // item and sets the same value.
        int pickListID = getPickListID(context, pickListInternalName);

        for (PickItem pickItem : pickItems) {
            pickItem.setPickListID(pickListID);
            insertPickItem(context, pickListInternalName, pickItem);
        }
    }

    /**
     * Updates by item name within the list, because the URI uses the item's current name to find
     * the row; a rename cannot be done through this call. Returns the number of rows changed, or 0
     * if none. PICK_LIST_ID is written from the item as it stands.
     */
    static synchronized public int updatePickItem(Context context, String pickListInternalName, PickItem pickItem) {
        ContentValues contentValues = copyToContentValues(pickItem);

        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = AppDBProvider.getPickItemUri(pickListInternalName, pickItem.getName());

        int count = contentResolver.update(uri, contentValues, null, null);
        return count;
    }

    /**
     * The list ID is set before either branch because updatePickItem writes it unchanged from the
     * item.
     */
    static synchronized public void upsertPickItem(Context context, String pickListInternalName, PickItem pickItem) {
        pickItem.setPickListID(getPickListID(context, pickListInternalName));

        if (hasPickItem(context, pickListInternalName, pickItem.getName()) == true) {
            updatePickItem(context, pickListInternalName, pickItem);
        }
        else {
            insertPickItem(context, pickListInternalName, pickItem);
        }
    }

    static synchronized public void upsertPickItems(Context context, String pickListInternalName, List<PickItem> pickItems) {
        if (pickItems == null) {
            return;
        }

        // The writable database is obtained only to open a transaction around the loop. A null
        // database is logged and the method returns without writing anything.
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if (db == null) {
            LogF.e(TAG, "Database is not created yet! Cannot insert entities");
            return;
        }

        // The list ID is looked up once, before the transaction opens, and stamped on each item in
        // the loop.
        int pickListID = getPickListID(context, pickListInternalName);

        // Wrap in a transaction to insure this is an atomic operation, it will rollback if something fails
        db.beginTransaction();
        try {
            for (PickItem pickItem : pickItems) {
                pickItem.setPickListID(pickListID);

                if (hasPickItem(context, pickListInternalName, pickItem.getName()) == true) {
                    updatePickItem(context, pickListInternalName, pickItem);
                } else {
                    insertPickItem(context, pickListInternalName, pickItem);
                }
            }
            // Only get here if all operations succeeded
            db.setTransactionSuccessful();
        }
        finally {
            // endTransaction in finally closes the transaction on every path, including an
            // exception from any item. SQLite commits only when setTransactionSuccessful was
            // reached first.
            db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed. A count of 0 is logged at debug level and not treated as
     * an error.
     */
    static synchronized public int deletePickItem(Context context, String internalName, String name) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemUri(internalName, name);
        int count = contentResolver.delete(uri, null, null);
        if (count == 0) {
            LogF.d(TAG, "Failed to deleted pick item [" + name + "] from pick list [" + internalName + "]");
        }
        return count;
    }

    // Delete the pick items of the pick list that are not in the given list
    static synchronized public void deleteOldPickItems(Context context, String internalName, List<String> newPickItems) {
        // Names come from getPickItemsName, so for a baseline name such as SkillName they are the
        // skill names rather than stored item rows. Those names are read before the transaction
        // opens. An empty newPickItems deletes every name listed, and a null one throws
        // NullPointerException once a name is checked.
        List<String> pickItemNames = getPickItemsName(context, internalName);

        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        // A null database is logged and the method returns before any delete.
        if (db == null) {
            LogF.e(TAG,"Database is not created yet!");
            return;
        }

        db.beginTransaction();
        try {
            for (String name : pickItemNames) {
                // If the pick item name in the database isn't in the list of
                // pick items then delete it as it's no longer valid
                if (newPickItems.contains(name) == false) {
                    deletePickItem(context, internalName, name);
                }
            }
            // Only get here if all operations succeeded
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every item of one list in a single call and returns the count. deletePickList calls
     * it before removing the list row.
     */
    static synchronized public int deleteAllPickItems(Context context, String internalName) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemsUri(internalName);
        int count = contentResolver.delete(uri, null, null);
        return count;
    }

    /**
     * Deletes the items of all pick lists and logs the count when it is above zero.
     */
    static synchronized public int deleteAllPickItems(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getPickItemsAllUri();
        int count = contentResolver.delete(uri, null, null);
        if (count > 0) {
            LogF.d(TAG, "Deleted all pick items (" + count + ")");
        }
        return count;
    }
}
