/*
 * Moves work activity codes between the app's content provider and WorkActivityCode objects, along
 * with each code's action names and skill names, which live in two child tables keyed by the
 * code's name. Every read maps rows through readActivityCodeFromCursor, which runs two further
 * queries per row to load the actions and skills. Every write sends the main row first and then
 * the child rows through the same provider. Callers can filter by business, region, name or order
 * code, and the config manager marks some codes as secondary or suggestion. All write and delete
 * methods are static synchronized, so they share one class-wide lock.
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
import com.velrerix.wfm.common.entity.ActivityModelEnum;
import com.velrerix.wfm.common.entity.AutoAssignMethodEnum;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.FormEntryModel;
import com.velrerix.wfm.common.entity.FormEntryTypeEnum;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class WorkActivityCodeLifecycle {

	/**
	 * Log tag passed to every LogF call in this class.
	 */
	private static final String TAG = "WorkActivityCodeLifecycle";
	
	/**
	 * Reads only the row the cursor is on now and never moves it, so the caller must position it
	 * first. A column missing from the cursor throws from getColumnIndexOrThrow. Besides the row
	 * itself, this runs two more provider queries, for actions and skills, using the NAME column
	 * just read. Building a list of N codes therefore costs 2N extra queries.
	 */
	public static WorkActivityCode readActivityCodeFromCursor(Context context, Cursor cursor){
		
		// A null cursor yields null instead of an exception. That is why the primary and
		// suggestion lookups check each result for null.
		if(cursor == null) {
			LogF.e(TAG, "readActivityCodeFromCursor: Cursor is null!");
			return null;
		}

		// Integer flags come back as 0 when the column is SQL NULL, so a null flag reads as false
		// and a null model reads as DEFAULT.
		String activityCodeNum = cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_CODE_NUM"));
		int activityModel = cursor.getInt(cursor.getColumnIndexOrThrow("ACTIVITY_MODEL"));
		int autoAssignMethod = cursor.getInt(cursor.getColumnIndexOrThrow("AUTO_ASSIGN_METHOD"));
		String businessName = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NAME"));
		String costNum = cursor.getString(cursor.getColumnIndexOrThrow("COST_NUM"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
		String description = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
		String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH"));
		int expectedDuration = cursor.getInt(cursor.getColumnIndexOrThrow("EXPECTED_DURATION"));
		int enableZoom = cursor.getInt(cursor.getColumnIndexOrThrow("ENABLE_ZOOM"));
		int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
		int isAutoAssignable = cursor.getInt(cursor.getColumnIndexOrThrow("IS_AUTO_ASSIGNABLE"));
		int showOnVmedico = cursor.getInt(cursor.getColumnIndexOrThrow("SHOW_ON_VMEDICO"));
		int showOnConcierr = cursor.getInt(cursor.getColumnIndexOrThrow("SHOW_ON_CONCIERR"));
		int showAcceptance = cursor.getInt(cursor.getColumnIndexOrThrow("SHOW_ACCEPTANCE"));
		int isTravellable = cursor.getInt(cursor.getColumnIndexOrThrow("IS_TRAVELLABLE"));
		int progressionType = cursor.getInt(cursor.getColumnIndexOrThrow("PROGRESSION_TYPE"));
		String regionNum = cursor.getString(cursor.getColumnIndexOrThrow("REGION_NUM"));
		int requiresDelivery = cursor.getInt(cursor.getColumnIndexOrThrow("REQUIRES_DELIVERY"));
		int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

		// Integer columns are turned into enums and booleans below. The stored values match what
		// copyToContentValues writes, so a read after a write returns the same settings.
		WorkActivityCode currentWorkActivityCode = new WorkActivityCode();
		currentWorkActivityCode.setActCodeNum(activityCodeNum);
		// Only 0, 1 and 2 are recognised. Any other stored value, such as 7, falls back to DEFAULT
		// instead of failing. copyToContentValues stores ordinal(), so the two stay consistent
		// only while these constants keep those ordinals.
		switch(activityModel) {
			case 0:
				currentWorkActivityCode.setActivityModel(ActivityModelEnum.DEFAULT);
				break;
			case 1:
				currentWorkActivityCode.setActivityModel(ActivityModelEnum.DOCTOR);
				break;
			case 2:
				currentWorkActivityCode.setActivityModel(ActivityModelEnum.PHARMACY);
				break;
			default:
				currentWorkActivityCode.setActivityModel(ActivityModelEnum.DEFAULT);
				break;
		}
		// Same mapping rule as the activity model: 0, 1 and 2 pick a constant, and anything else
		// becomes DEFAULT.
		switch(autoAssignMethod) {
			case 0:
				currentWorkActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.DEFAULT);
				break;
			case 1:
				currentWorkActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.TEHRAN_TAXI);
				break;
			case 2:
				currentWorkActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.AHVAZ_TAXI);
				break;
			default:
				currentWorkActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.DEFAULT);
				break;
		}
		currentWorkActivityCode.setBusinessName(businessName);
		currentWorkActivityCode.setCostNum(costNum);
		currentWorkActivityCode.setName(name);
		currentWorkActivityCode.setDescription(description);
		currentWorkActivityCode.setExpectedDuration(expectedDuration);
		// Any positive value counts as true. Zero and negative values are false, so a stored -1
		// reads as false.
		if(enableZoom > 0)
			currentWorkActivityCode.setEnableZoom(true);
		else
			currentWorkActivityCode.setEnableZoom(false);
		currentWorkActivityCode.setImagePath(imagePath);
		if(isActive > 0)
			currentWorkActivityCode.setIsActive(true);
		else
			currentWorkActivityCode.setIsActive(false);
		// Unlike the neighbouring flags, this value and IS_TRAVELLABLE are passed on as raw ints,
		// not turned into booleans.
		currentWorkActivityCode.setIsAutoAssignable(isAutoAssignable);
		if(showOnVmedico > 0)
			currentWorkActivityCode.setShowOnVmedico(true);
		else
			currentWorkActivityCode.setShowOnVmedico(false);
		if(showOnConcierr > 0)
			currentWorkActivityCode.setShowOnConcierr(true);
		else
			currentWorkActivityCode.setShowOnConcierr(false);
		if(showAcceptance > 0)
			currentWorkActivityCode.setShowAcceptance(true);
		else
			currentWorkActivityCode.setShowAcceptance(false);
		currentWorkActivityCode.setIsTravellable(isTravellable);
		currentWorkActivityCode.setProgressionType(progressionType);
		currentWorkActivityCode.setRegionNum(regionNum);
		if(requiresDelivery > 0)
			currentWorkActivityCode.setRequiresDelivery(true);
		else
			currentWorkActivityCode.setRequiresDelivery(false);
		currentWorkActivityCode.setUpdateCount(updateCount);
		
		// Child rows are matched by code name, not by ACTIVITY_CODE_NUM, so renaming a code
		// detaches its actions and skills.
		List<String> workActivityCodeActions = getWorkActivityCodeActions(context, name);
		currentWorkActivityCode.setActions(workActivityCodeActions);
		List<String> workActivityCodeSkills = getWorkActivityCodeSkills(context, name);
		currentWorkActivityCode.setSkills(workActivityCodeSkills);
		
		return currentWorkActivityCode;
	}

    /**
     * Collects only the NAME column of every code row, in the provider's default order. It does
     * not build full objects, so it avoids the per-row action and skill queries. deleteOld uses it
     * for that reason.
     */
    public static List<String> getWorkActivityCodesName(Context context){
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActivityCodesUri();
        List<String> workActivityCodes = new ArrayList<>();
        Cursor workActivityCodesCursor = null;
        try {
            workActivityCodesCursor = contentResolver.query(uri, null, null, null, null);
            // A null cursor from the provider skips the loop and the method returns an empty list
            // instead of failing.
            while (workActivityCodesCursor != null && workActivityCodesCursor.moveToNext()) {
                workActivityCodes.add(workActivityCodesCursor.getString(
                        workActivityCodesCursor.getColumnIndexOrThrow("NAME")));
            }
        }finally {
            if(workActivityCodesCursor != null)
                workActivityCodesCursor.close();
        }

        return workActivityCodes;
    }

	/**
	 * Loads every code, active or not, as full objects sorted by name. getFormEntriesForOrder uses
	 * this as its fallback when no narrower set is found.
	 */
	public static List<WorkActivityCode> getWorkActivityCodes(Context context){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodesUri();
		List<WorkActivityCode> workActivityCodes = new ArrayList<>();
		Cursor workActivityCodesCursor = null;

		try {
			workActivityCodesCursor = contentResolver.query(uri, null, null, null, "NAME ASC");
			while (workActivityCodesCursor != null && workActivityCodesCursor.moveToNext()) {
				workActivityCodes.add(readActivityCodeFromCursor(context, workActivityCodesCursor));
			}
		}finally {
			if(workActivityCodesCursor != null)
				workActivityCodesCursor.close();
		}
		
		return workActivityCodes;
	}
	
	/**
	 * Returns the action names whose rows the provider links to this code name, using the
	 * action_name column. If nothing matches, or the cursor is null, the list is empty, never
	 * null.
	 */
	public static List<String> getWorkActivityCodeActions(Context context, String activityCodeName){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodeActionUri(activityCodeName);
		List<String> workActivityCodeActions = new ArrayList<>();
		
		Cursor workActivityCodeActionsCursor = null;
		try {
			workActivityCodeActionsCursor = contentResolver.query(uri, null, null, null, null);
			while (workActivityCodeActionsCursor != null && workActivityCodeActionsCursor.moveToNext()) {
				workActivityCodeActions.add(workActivityCodeActionsCursor.getString(
						workActivityCodeActionsCursor.getColumnIndexOrThrow("action_name")));
			}
		}finally {
			if(workActivityCodeActionsCursor != null)
				workActivityCodeActionsCursor.close();
		}
		
		return workActivityCodeActions;
	}
	
	/**
	 * Mirror of getWorkActivityCodeActions for the skill table: it reads the skill_name column and
	 * returns an empty list when no rows match.
	 */
	public static List<String> getWorkActivityCodeSkills(Context context, String activityCodeName){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodeSkillUri(activityCodeName);
		List<String> workActivityCodeSkills = new ArrayList<>();
		
		Cursor workActivityCodeSkillsCursor = null;
		try {
			workActivityCodeSkillsCursor = contentResolver.query(uri, null, null, null, null);
			while (workActivityCodeSkillsCursor != null && workActivityCodeSkillsCursor.moveToNext()) {
				workActivityCodeSkills.add(workActivityCodeSkillsCursor.getString(
						workActivityCodeSkillsCursor.getColumnIndexOrThrow("skill_name")));
			}
		}finally {
			if(workActivityCodeSkillsCursor != null)
				workActivityCodeSkillsCursor.close();
		}

		return workActivityCodeSkills;
	}

    /*
    * Returns the form entries for a work order: the work activity codes of the
    * order's code, or those of the user's businesses when no order is given.
    * Suggestion activity codes are left out.
    * */
    public static ArrayList<FormEntryModel> getFormEntriesForOrder(Context context, String orderNum){

        List<WorkActivityCode> workActivityCodes;
        // The null check must come first, because a null order number selects the user-business
        // path and never looks up an order.
        if (null == orderNum){
            LogF.d(TAG, "getFormEntriesForOrder: getting activity codes belonging to user's business units");
            // BaseApp.getUserBusinesses() goes to the list overload. If that list is null or
            // empty, the overload places no filter and returns every code.
            workActivityCodes = getWorkActivityCodesByBusiness(context, BaseApp.getUserBusinesses());
        }
        else {
            WorkOrder workOrder = WorkOrderLifecycle.getWorkOrder(context, orderNum);
            if (null == workOrder) {
                LogF.e(TAG, "No work order ["+orderNum+"] found. Default to displaying all activity codes");
                // An unknown order number still produces entries: the full list of codes rather
                // than an empty result.
                workActivityCodes = getWorkActivityCodes(context);
            }
            else {
                // The list starts empty so the loop below can fill it in the order of the names
                // returned for the order code.
                workActivityCodes = new ArrayList<>();
                List<String> codeNames = WorkOrderCodeLifecycle.getWorkOrderActivityCodesNames(context, workOrder.getOrderCodeName());
                // An order code with no linked activity names also falls back to the full list,
                // the same as a missing order.
                if (codeNames.isEmpty()){
                    LogF.d(TAG, "getFormEntriesForOrder: No activity codes found for order code ["
                            +workOrder.getOrderCodeName()+"]");
                    workActivityCodes = getWorkActivityCodes(context);
                }
                else {
                    LogF.d(TAG, "getFormEntriesForOrder: Found "+codeNames.size()
                            +" activity codes for order code ["+workOrder.getOrderCodeName()+"]");

                    // Each name is looked up on its own. A name with no matching code row comes
                    // back as null, and the model loop below skips it.
                    for (String activityCodeName : codeNames){
                        WorkActivityCode workActivityCode = getWorkActivityCode(context, activityCodeName);
                        workActivityCodes.add(workActivityCode);
                    }
                }
            }
        }

        ArrayList<FormEntryModel> models = new ArrayList<FormEntryModel>();

        // Builds one WORK_ACTIVITY entry per code that remains, copying only name and description.
        // The order follows the code list chosen above.
        for (WorkActivityCode ac : workActivityCodes) {
            if (ac == null)
                continue;
            // Suggestion codes are dropped here on every path, including the full-list fallbacks.
            if (BaseApp.getConfigManager().isSuggestionActivityCode(context, ac.getName()))
                continue;

            FormEntryModel model = new FormEntryModel();
            model.setName(ac.getName());
            model.setDescription(ac.getDescription());
            model.setEntryType(FormEntryTypeEnum.WORK_ACTIVITY);
            // Work activity entries carry no configuration.
            model.setConfiguration(null);

            models.add(model);
        }

        return models;
    }

	/**
	 * Looks up one code through the per-name URI and reads only the first row. The result is null
	 * when no row matches or the cursor is null.
	 */
	public static WorkActivityCode getWorkActivityCode(Context context, String activityCodeName){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodeUri(activityCodeName);
		WorkActivityCode workActivityCode = null;
		
		Cursor workActivityCodeCursor = null;
		try {
			workActivityCodeCursor = contentResolver.query(uri, null, null, null, null);
			// moveToFirst is required before reading, because readActivityCodeFromCursor reads the
			// current row without moving the cursor.
			if(workActivityCodeCursor != null && workActivityCodeCursor.moveToFirst()) {
				workActivityCode = readActivityCodeFromCursor(context, workActivityCodeCursor);
			}
		}finally {
			if(workActivityCodeCursor != null)
				workActivityCodeCursor.close();
		}

		return workActivityCode;
	}

    /**
     * Returns the active codes of one business, minus any the config manager marks as secondary or
     * suggestion. Every filtered-out row still costs its action and skill queries, because the
     * full object is built before the name checks.
     */
    public static List<WorkActivityCode> getPrimaryWorkActivityCodesByBusiness(Context context, String businessName){
        LogF.d(TAG, "getPrimaryWorkActivityCodesByBusiness ["+businessName+"]");
		
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActivityCodesUri();
        List<WorkActivityCode> workActivityCodes = new ArrayList<>();
		Cursor workActivityCodesCursor = null;
		try {
	        String[] selectionArgs = new String[]{businessName};
	        // IS_ACTIVE = 1 matches only rows storing exactly 1. The reader treats any positive
	        // value as active, so a row with 2 would read as active here and yet be left out.
	        String selection = "BUSINESS_NAME = ? AND IS_ACTIVE = 1";
	        workActivityCodesCursor = contentResolver.query(uri, null, selection, selectionArgs, null);
	
	        while(workActivityCodesCursor != null && workActivityCodesCursor.moveToNext()) {
	            WorkActivityCode currentWorkActivityCode = readActivityCodeFromCursor(context, workActivityCodesCursor);
	            if (currentWorkActivityCode == null)
	                continue;
	
	            // The secondary and suggestion checks use the code's name, so both depend on names
	            // matching the config manager's lists.
	            if (BaseApp.getConfigManager().isSecondaryActivityCode(context, currentWorkActivityCode.getName()))
	                continue;
	
	            if (BaseApp.getConfigManager().isSuggestionActivityCode(context, currentWorkActivityCode.getName()))
	                continue;
	            
	            workActivityCodes.add(currentWorkActivityCode);
	        }
		}finally {
			if(workActivityCodesCursor != null)
				workActivityCodesCursor.close();
		}

        return workActivityCodes;
    }

    /**
     * Same filtering as getPrimaryWorkActivityCodesByBusiness, narrowed further to one region.
     */
    public static List<WorkActivityCode> getPrimaryWorkActivityCodesByRegionAndBusiness(Context context, String regionNum, String businessName){
        LogF.d(TAG, "getPrimaryWorkActivityCodesByRegionAndBusiness ["+regionNum+","+businessName+"]");

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActivityCodesUri();
        List<WorkActivityCode> workActivityCodes = new ArrayList<>();
		Cursor workActivityCodesCursor = null;
		try {
	        // The argument order must match the placeholder order in the selection: business
	        // first, then region.
	        String[] selectionArgs = new String[]{businessName, regionNum};
	        String selection = "BUSINESS_NAME = ? AND REGION_NUM = ? AND IS_ACTIVE = 1";
	        workActivityCodesCursor = contentResolver.query(uri, null, selection, selectionArgs, null);
	
	        while(workActivityCodesCursor != null && workActivityCodesCursor.moveToNext()) {
	            WorkActivityCode currentWorkActivityCode = readActivityCodeFromCursor(context, workActivityCodesCursor);
	            if (currentWorkActivityCode == null)
	                continue;
	
	            if (BaseApp.getConfigManager().isSecondaryActivityCode(context, currentWorkActivityCode.getName()))
	                continue;
	
	            if (BaseApp.getConfigManager().isSuggestionActivityCode(context, currentWorkActivityCode.getName()))
	                continue;
	            
	            workActivityCodes.add(currentWorkActivityCode);
	        }
		}finally {
			if(workActivityCodesCursor != null)
				workActivityCodesCursor.close();
		}

        return workActivityCodes;
    }

    /**
     * Scans the active codes of one business and returns the first one the config manager marks as
     * a suggestion, or null if there is none. With several suggestion codes, which one wins
     * depends on the provider's row order, because no sort order is given.
     */
    public static WorkActivityCode getSuggestionWorkActivityCodeForBusiness(Context context, String businessName){
        LogF.d(TAG, "getSuggestionWorkActivityCodeForBusiness ["+businessName+"]");
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActivityCodesUri();
		WorkActivityCode suggestionWac = null;
		
		Cursor workActivityCodes = null;
		try {
	        String[] selectionArgs = new String[]{businessName};
	        String selection = "BUSINESS_NAME = ? AND IS_ACTIVE = 1";
	        workActivityCodes = contentResolver.query(uri, null, selection, selectionArgs, null);
	        while (workActivityCodes != null && workActivityCodes.moveToNext()) {
	            WorkActivityCode currentWorkActivityCode = readActivityCodeFromCursor(context, workActivityCodes);
	            if(currentWorkActivityCode == null)
	                continue;
	
	            // The break stops the scan early, so rows after the match are never read or
	            // loaded.
	            if (BaseApp.getConfigManager().isSuggestionActivityCode(context, currentWorkActivityCode.getName())){
	                suggestionWac = currentWorkActivityCode;
	                break;
	            }
	        }
		}finally {
			if(workActivityCodes != null)
				workActivityCodes.close();
		}

        return suggestionWac;
    }

	/**
	 * Returns every code of one business, active or not, with no secondary or suggestion
	 * filtering. Unlike the primary lookups, it adds null results from the reader to the list.
	 */
	public static List<WorkActivityCode> getWorkActivityCodesByBusiness(Context context, String businessName){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodesUri();
		String[] selectionArgs = new String[]{businessName};
		String selection = "BUSINESS_NAME = ?";
		List<WorkActivityCode> workActivityCodes = new ArrayList<>();
		
		Cursor workActivityCodesCursor = null;
		try {
			workActivityCodesCursor = contentResolver.query(uri, null, selection, selectionArgs, null);
			while(workActivityCodesCursor != null && workActivityCodesCursor.moveToNext()) {
				workActivityCodes.add(readActivityCodeFromCursor(context, workActivityCodesCursor));
			}
		}finally{
			if(workActivityCodesCursor != null)
				workActivityCodesCursor.close();
		}
		
		return workActivityCodes;
	}

	/**
	 * Builds an IN clause with one placeholder per business name. For example, ["A","B"] gives
	 * "BUSINESS_NAME in (?,?)" with the arguments {"A","B"}.
	 */
	public static List<WorkActivityCode> getWorkActivityCodesByBusiness(Context context, List<String> businessNames){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodesUri();
		Cursor workActivityCodes = null;
		String selection = null;
		String[] selectionArgs = null;
		// A null or empty list leaves the selection and its arguments null, so the query returns
		// every code rather than none.
		if(businessNames != null && !businessNames.isEmpty()){
			StringBuilder nameIn = new StringBuilder("BUSINESS_NAME");
			nameIn.append(" in (");
			// The array is sized to the list, so each placeholder gets exactly one argument.
			selectionArgs = new String[businessNames.size()];
			for (int i = 0; i < businessNames.size(); i++) {
				String businessName = businessNames.get(i);
				if (i > 0) {
					nameIn.append(",");
				}
				// Names are bound as arguments so quotes in them cannot alter the query
				nameIn.append("?");
				// String.valueOf turns a null list entry into the four-letter text "null", which
				// is then bound as an ordinary name.
				selectionArgs[i] = String.valueOf(businessName);
			}
			nameIn.append(")");
			selection = nameIn.toString();
		}
		// No filtering happens after the query: inactive, secondary and suggestion codes are all
		// included.
		List<WorkActivityCode> allWorkActivityCodes = new ArrayList<>();
		try {
			workActivityCodes =  contentResolver.query(uri, null, selection, selectionArgs, null);
			while (workActivityCodes != null && workActivityCodes.moveToNext()) {
				WorkActivityCode currentWorkActivityCode = readActivityCodeFromCursor(context, workActivityCodes);
				allWorkActivityCodes.add(currentWorkActivityCode);
			}
		} finally{
			if(workActivityCodes != null)
				workActivityCodes.close();
		}

		return allWorkActivityCodes;
	}

	/**
	 * Returns every code in one region regardless of business or active state.
	 */
	public static List<WorkActivityCode> getWorkActivityCodesByRegion(Context context, String regionNum){
		// Unlike the other list getters, a null region returns null rather than an empty list, so
		// callers must check for it.
		if(regionNum == null)
		return null;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodesUri();
		List<WorkActivityCode> workActivityCodes = new ArrayList<>();
		
		Cursor workActivityCodesCursor = null;
		try {
			String[] selectionArgs = new String[]{
					regionNum
			};
			String selection = "REGION_NUM = ?";
			workActivityCodesCursor = contentResolver.query(uri, null, selection, selectionArgs, null);
			while(workActivityCodesCursor != null && workActivityCodesCursor.moveToNext()) {
				workActivityCodes.add(readActivityCodeFromCursor(context, workActivityCodesCursor));
			}
		}finally {
			if(workActivityCodesCursor != null)
				workActivityCodesCursor.close();
		}
		
		return workActivityCodes;
	}

	/**
	 * Same IN-clause building as the list overload of getWorkActivityCodesByBusiness, but it reads
	 * only the NAME column. That skips building objects and skips the per-row action and skill
	 * queries.
	 */
	public static List<String> getWorkActivityCodeNamesByBusiness(Context context, List<String> businessNames){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodesUri();
		Cursor workActivityCodes = null;
		String selection = null;
		String[] selectionArgs = null;
		// Here too, a null or empty list removes the filter, so every code name is returned.
		if(businessNames != null && !businessNames.isEmpty()){
			StringBuilder nameIn = new StringBuilder("BUSINESS_NAME");
			nameIn.append(" in (");
			selectionArgs = new String[businessNames.size()];
			for (int i = 0; i < businessNames.size(); i++) {
				String businessName = businessNames.get(i);
				if (i > 0) {
					nameIn.append(",");
				}
				// Names are bound as arguments so quotes in them cannot alter the query
				nameIn.append("?");
				selectionArgs[i] = String.valueOf(businessName);
			}
			nameIn.append(")");
			selection = nameIn.toString();
		}
		List<String> allWorkActivityCodeNames = new ArrayList<>();
		try {
			workActivityCodes =  contentResolver.query(uri, null, selection, selectionArgs, null);
			while (workActivityCodes != null && workActivityCodes.moveToNext()) {
				// The NAME column must be present in the provider's projection, or
				// getColumnIndexOrThrow throws.
				String currentWorkActivityCodeName = workActivityCodes.getString(
						workActivityCodes.getColumnIndexOrThrow("NAME"));
				allWorkActivityCodeNames.add(currentWorkActivityCodeName);
			}
		} finally{
			if(workActivityCodes != null)
				workActivityCodes.close();
		}

		return allWorkActivityCodeNames;
	}

	/**
	 * Finds the umbrella business for the given model and returns one code belonging to it. It
	 * returns null when there is no such business or the business has no code rows.
	 */
	public static WorkActivityCode getUmbrellaActivityCode(Context context, BusinessModelEnum businessModel){
		Business business = BusinessLifecycle.getUmbrellaBusiness(context, businessModel);
		// Without a business there is no name to filter on.
		if(business == null)
			return null;
		
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodesUri();
		String[] selectionArgs = new String[]{business.getName()};
		String selection = "BUSINESS_NAME = ?";

		Cursor workActivityCodesCursor = null;
		WorkActivityCode workActivityCode = null;
		try {
			workActivityCodesCursor = contentResolver.query(uri, null, selection, selectionArgs, null);
			// Only the first row is used. No sort order is given, so with several codes the one
			// returned depends on the provider's row order.
			if(workActivityCodesCursor != null && workActivityCodesCursor.moveToNext()) {
				workActivityCode = readActivityCodeFromCursor(context, workActivityCodesCursor);
			}
		}finally {
			if(workActivityCodesCursor != null)
				workActivityCodesCursor.close();
		}
		return workActivityCode;
	}

	/**
	 * Returns true as soon as the per-name URI yields at least one row. It reads no columns, so no
	 * action or skill queries are run.
	 */
	public static boolean hasWorkActivityCode(Context context, String activityCodeName){
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivityCodeUri(activityCodeName);

		boolean hasWorkActivityCode = false;
		Cursor workActivityCodesCursor = null;
		try {
			workActivityCodesCursor = contentResolver.query(uri, null, null, null, null);
			if(workActivityCodesCursor != null && workActivityCodesCursor.moveToFirst()) {
				hasWorkActivityCode = true;
			}
		}finally {
			if(workActivityCodesCursor != null)
				workActivityCodesCursor.close();
		}

		return hasWorkActivityCode;
	}

	/**
	 * Turns a code into the main table's columns. Actions and skills are not included;
	 * insertActions and insertSkills write them separately.
	 */
	private static ContentValues copyToContentValues(WorkActivityCode workActivityCode){
		ContentValues values = new ContentValues();

		values.put("ACTIVITY_CODE_NUM", workActivityCode.getActCodeNum());
		// When an enum is null its column is left out. On insert the row then gets whatever
		// default the table supplies; on update the stored value is left unchanged.
		if(workActivityCode.getAutoAssignMethod() != null)
			values.put("AUTO_ASSIGN_METHOD", workActivityCode.getAutoAssignMethod().ordinal());
		if(workActivityCode.getActivityModel() != null)
			values.put("ACTIVITY_MODEL", workActivityCode.getActivityModel().ordinal());
		values.put("BUSINESS_NAME", workActivityCode.getBusinessName());
		values.put("COST_NUM", workActivityCode.getCostNum());
		values.put("NAME", workActivityCode.getName());
		values.put("DESCRIPTION", workActivityCode.getDescription());
		values.put("EXPECTED_DURATION", workActivityCode.getExpectedDuration());
		values.put("IMAGE_PATH", workActivityCode.getImagePath());
		// Boolean getters are stored as they are, and the reader turns any positive stored value
		// back into true.
		values.put("IS_ACTIVE", workActivityCode.getIsActive());
		values.put("IS_AUTO_ASSIGNABLE", workActivityCode.getIsAutoAssignable());
		values.put("SHOW_ON_VMEDICO", workActivityCode.getShowOnVmedico());
		values.put("SHOW_ON_CONCIERR", workActivityCode.getShowOnConcierr());
		values.put("SHOW_ACCEPTANCE", workActivityCode.getShowAcceptance());
		values.put("ENABLE_ZOOM", workActivityCode.getEnableZoom());
		values.put("IS_TRAVELLABLE", workActivityCode.getIsTravellable());
		values.put("PROGRESSION_TYPE", workActivityCode.getProgressionType());
		values.put("REGION_NUM", workActivityCode.getRegionNum());
		values.put("REQUIRES_DELIVERY", workActivityCode.getRequiresDelivery());
		values.put("UPDATE_COUNT", workActivityCode.getUpdateCount());
		
		return values;
	}

	/**
	 * Builds one row of the actions child table, linking an action name to its code by name.
	 */
	private static ContentValues copyToActivityCodeActionsContentValues(String actionName, String activityCodeName){
		ContentValues values = new ContentValues();

		values.put("action_name", actionName);
		values.put("activity_code_name", activityCodeName);

		return values;
	}

	/**
	 * Builds one row of the skills child table, linking a skill name to its code by name.
	 */
	private static ContentValues copyToActivityCodeSkillsContentValues(String skillName, String activityCodeName){
		ContentValues values = new ContentValues();

		values.put("skill_name", skillName);
		values.put("activity_code_name", activityCodeName);

		return values;
	}

	/**
	 * Inserts one child row per action name. A null list inserts nothing, and an empty list makes
	 * no provider calls. Duplicate names in the list become duplicate rows.
	 */
	private static void insertActions(Context context, String activityCodeName, List<String> actions){
		if(actions == null)
			return;
		
		ContentResolver cr = context.getContentResolver();
		for(String actionName : actions){
			ContentValues values = copyToActivityCodeActionsContentValues(actionName, activityCodeName);
			// A failed insert is only logged and the loop goes on, so a partial set of actions can
			// remain.
			Uri contentUri = cr.insert(AppDBProvider.getWorkActivityCodeActionUri(), values);
			if(contentUri == null){
				LogF.e(TAG, "Failed to insert work activity code action");
			}
		}
	}

	/**
	 * Skill counterpart of insertActions: one row per skill name, nothing for a null list, and
	 * failures only logged.
	 */
	private static void insertSkills(Context context, String activityCodeName, List<String> skills){
		if(skills == null)
			return;
		
		ContentResolver cr = context.getContentResolver();
		for(String skillName : skills){
			ContentValues values = copyToActivityCodeSkillsContentValues(skillName, activityCodeName);
			Uri contentUri = cr.insert(AppDBProvider.getWorkActivityCodeSkillUri(), values);
			if(contentUri == null){
				LogF.e(TAG, "Failed to insert work activity code skill");
			}
		}
	}
	
	/**
	 * Writes the main row, then the action and skill rows, and returns the main row's URI, which
	 * is null on failure.
	 */
	public static synchronized Uri insert(Context context, WorkActivityCode workActivityCode){
		ContentValues values = copyToContentValues(workActivityCode);
		ContentResolver cr = context.getContentResolver();
		// The child rows are written even when this insert fails, so actions and skills can exist
		// without a matching code row.
		Uri contentUri = cr.insert(AppDBProvider.getWorkActivityCodeUri(), values);
		if(contentUri == null){
			LogF.e(TAG, "Failed to insert work activity code");
		}
		
		// Child rows take their link from getName(), the same key the reader uses to find them
		// again.
		insertActions(context, workActivityCode.getName(), workActivityCode.getActions());
		insertSkills(context, workActivityCode.getName(), workActivityCode.getSkills());
		
		return contentUri;
	}
	
	/**
	 * Inserts each code in turn. A null list throws, unlike upsert, which returns early. Calling
	 * the synchronized single insert from here is allowed because the same thread already holds
	 * the class lock.
	 */
	public static synchronized void insert(Context context, List<WorkActivityCode> workActivityCodes){
		for(WorkActivityCode activityCode : workActivityCodes){
	        insert(context, activityCode);
		}
	}
	
	/**
	 * Updates the main row through the per-name URI and returns the number of rows changed.
	 * Actions and skills are then replaced wholesale by deleting and inserting again.
	 */
	public static synchronized int update(Context context, WorkActivityCode workActivityCode){
		ContentValues values = copyToContentValues(workActivityCode);
		String where = null;
		String[] selectionArgs = null;
		ContentResolver cr = context.getContentResolver();
		int count = 0;
		// The row is found by the code's current name, so this cannot rename a code. A name with
		// no row updates 0 rows.
		Uri uri = AppDBProvider.getWorkActivityCodeUri(workActivityCode.getName());
		count = cr.update(uri, values, where, selectionArgs);
		
		// Deleting must come before inserting, or old and new actions would both remain. This runs
		// even when the update count is 0, so child rows are written for a code that does not
		// exist.
		deleteActions(context, workActivityCode.getName());
		insertActions(context, workActivityCode.getName(), workActivityCode.getActions());
		
		deleteSkills(context, workActivityCode.getName());
		insertSkills(context, workActivityCode.getName(), workActivityCode.getSkills());
		
		return count;
	}	

	/**
	 * Checks for an existing row by name, then updates or inserts. The check and the write both
	 * run under the class lock, so another synchronized writer cannot slip between them.
	 */
	public static synchronized void upsert(Context context, WorkActivityCode workActivityCode){
		if(hasWorkActivityCode(context, workActivityCode.getName()))
			update(context, workActivityCode);
		else
			insert(context, workActivityCode);
	}

	/**
	 * Batch upsert wrapped in a transaction on the provider's writable database. A null list
	 * returns at once without touching the database.
	 */
	public static synchronized void upsert(Context context, List<WorkActivityCode> workActivityCodes){
		if(workActivityCodes == null)
			return;
        // A null database means nothing is written at all, and only an error is logged.
        SQLiteDatabase db = AppDBProvider.getWritableDatabase();
        if(db == null){
            LogF.e(TAG, "Database is not created yet!");
            return;
        }
        // Each code is handled as in the single upsert, but the reads and writes inside still go
        // through the ContentResolver rather than through this db object.
        db.beginTransaction();
        try{
            for(WorkActivityCode workActivityCode : workActivityCodes){
                if(hasWorkActivityCode(context, workActivityCode.getName()))
                    update(context, workActivityCode);
                else
                    insert(context, workActivityCode);
            }
            // The transaction is marked successful only when every code in the loop was handled
            // without an exception.
            db.setTransactionSuccessful();
        }finally {
            // endTransaction runs on every path. If setTransactionSuccessful was never reached,
            // the transaction is rolled back.
            db.endTransaction();
        }
	}

	/**
	 * Removes the code row by name, then its actions and skills, and returns only the main row
	 * count.
	 */
	public static synchronized int delete(Context context, String activityCodeName){
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWorkActivityCodeUri(activityCodeName);
        int count = cr.delete(uri, null, null);
        if(count == 0){
            LogF.d(TAG, "Failed to deleted work activity code ["+activityCodeName+"]");
        }
		
		// Child rows are deleted even when no code row matched, which clears any rows left without
		// a parent.
		deleteActions(context, activityCodeName);
		deleteSkills(context, activityCodeName);

		return count;
	}

	/**
	 * Deletes every action row linked to this code name and returns how many were removed. Zero is
	 * not treated as an error.
	 */
	public static synchronized int deleteActions(Context context, String activityCodeName){
		Uri uri = AppDBProvider.getWorkActivityCodeActionUri(activityCodeName);
		ContentResolver cr = context.getContentResolver();
		int deletedCount = cr.delete(uri, null, null);
        if(deletedCount > 0){
            LogF.d(TAG, "Deleted work activity code actions for activity code ["+activityCodeName+"]");
        }

		return deletedCount;
	}

	/**
	 * Deletes every skill row linked to this code name and returns the count, which may be 0.
	 */
	public static synchronized int deleteSkills(Context context, String activityCodeName){
        Uri uri = AppDBProvider.getWorkActivityCodeSkillUri(activityCodeName);
        ContentResolver cr = context.getContentResolver();
        int deletedCount = cr.delete(uri, null, null);

        if(deletedCount > 0){
            LogF.d(TAG, "Deleted work activity code skills for activity code ["+activityCodeName+"]");
        }

		return deletedCount;
	}

	/**
	 * Keeps only the codes named in codeNames and deletes every other stored code along with its
	 * actions and skills. For example, with stored codes [A, B, C] and codeNames [A, C], only B is
	 * deleted. A null list does nothing, but an empty list deletes every code.
	 */
	public synchronized static void deleteOld(Context context, List<String> codeNames){
		if(codeNames == null)
			return;
		
		// The current names are read into a list first, so the cursor is already closed before any
		// delete runs.
		List<String> currentCodeNames = getWorkActivityCodesName(context);
		for(String code : currentCodeNames){
			// List.contains is a linear scan, so the cost grows with stored codes times kept
			// names. Matching is exact and case-sensitive.
			if(!codeNames.contains(code))
				delete(context, code);
		}
	}

	/**
	 * Clears the code table, then the actions table, then the skills table. Each count is logged
	 * only when it is positive.
	 */
	public static synchronized int deleteAll(Context context){
		int deletedCount = 0;
		
		ContentResolver cr = context.getContentResolver();
		deletedCount = cr.delete(AppDBProvider.getWorkActivityCodesUri(), null, null);
		if(deletedCount > 0){
            LogF.d(TAG, "Deleted all work activity codes ("+deletedCount+")");
		}
		
		// The child tables are cleared through their own collection URIs, so every action and
		// skill row goes, including rows without a parent.
		int deletedActionsCount = cr.delete(AppDBProvider.getWorkActivityCodeActionsUri(), null, null);
		if(deletedActionsCount > 0){
            LogF.d(TAG, "Deleted all work activity code actions ("+deletedActionsCount+")");
		}
		
		int deletedSkillsCount = cr.delete(AppDBProvider.getWorkActivityCodeSkillsUri(), null, null);
		if(deletedSkillsCount > 0){
            LogF.d(TAG, "Deleted all work activity code skills ("+deletedSkillsCount+")");
		}
		
		// Only the code-row count is returned. The action and skill counts are only logged.
		return deletedCount;
	}
}
