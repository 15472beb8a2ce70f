package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.WorkStepMessage;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.entity.WorkStepStateEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Manages work steps. These are used to perform work actions and collect data from the user.
 * Steps are defined in each activity and updates are sent as the user proceeds through the work.
 */
public class WorkStepLifecycle {

    /**
     * Static helpers only. Every public write method is static synchronized and so shares one
     * lock, the class object. The read methods are not synchronized.
     */
    private static final String TAG = "WorkStepLifecycle";

    /**
     * Create a WorkStep from a cursor
     *
     * @param cursor contains the step's data
     * @return WorkStep object
     */
    private static WorkStep readWorkStepFromCursor(Cursor cursor) {

        // The caller must pass a cursor already positioned on a row. A null cursor gives a null
        // step, not an exception.
        if (cursor == null) {
            LogF.e(TAG, "readWorkStepFromCursor: Cursor is null!");
            return null;
        }

        // fetch data from DB cursor
        String activityNum = cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_NUM"));
        String completed = cursor.getString(cursor.getColumnIndexOrThrow("COMPLETED"));
        String stepNum = cursor.getString(cursor.getColumnIndexOrThrow("STEP_NUM"));
        String stepKey= cursor.getString(cursor.getColumnIndexOrThrow("STEP_KEY"));
        // STEP_STATE holds the WorkStepStateEnum ordinal. Reordering that enum would change the
        // meaning of every stored row.
        int stepState = cursor.getInt(cursor.getColumnIndexOrThrow("STEP_STATE"));
        String stepData = cursor.getString(cursor.getColumnIndexOrThrow("STEP_DATA"));
        int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));
        String actionName = cursor.getString(cursor.getColumnIndexOrThrow("ACTION_NAME"));
        int ordinal = cursor.getInt(cursor.getColumnIndexOrThrow("ORDINAL"));

        // create step
        WorkStep step = new WorkStep();
        step.setActivityNum(activityNum);
        step.setCompleted(completed);
        step.setStepNum(stepNum);
        step.setStepKey(stepKey);
        step.setStepState(stepState);
        step.setStepData(stepData);
        step.setUpdateCount(updateCount);
        step.setActionName(actionName);
        step.setOrdinal(ordinal);

        return step;
    }

    /**
     * Create a Work Step from a Work Action.
     * NOTE: The Work Activity Information is not set at this time.
     *
     * @param context to construct a db transaction.
     * @param actionName is the name of the action that the step will perform.
     * @return WorkStep object that does the action.
     */
    public static WorkStep createStepFromAction(Context context, String actionName) {

        // The work step should have the name of the action.
        WorkStep step = new WorkStep();
        step.setActionName(actionName);
        // New steps always start LOCKED. They are only unlocked later, by initializeStepStates or
        // readySteps.
        step.setStepState(WorkStepStateEnum.LOCKED.ordinal());

        // Find the action associated with the name.
        WorkAction workAction = WorkActionLifecycle.getWorkAction(context, actionName);
        // The step is discarded, not returned half-built, when the action is unknown. Callers must
        // handle null.
        if(workAction == null){
            LogF.e(TAG, "Missing work action [" + actionName + "], cannot build work step. Skipping.");
            return null;
        }

        // Only the action's key is copied here. The step number and activity number are still
        // unset, so the step cannot be stored by number until the caller assigns them.
        step.setStepKey(workAction.getKey());

        return step;
    }

    /**
     * Retrieve a work steps by activity number
     *
     * @param context used to interact with the local database.
     * @param activityNum is the key for the search.
     * @return List of work step identifiers.
     */
    public static List<String> getWorkStepNumbersByActivity(Context context, String activityNum) {
        // for querying
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSAllUri();
        String selection  = "ACTIVITY_NUM = ?";

        // define which columns to return
        String[] projection = null;
        String[] selectionArgs = new String[] {activityNum};
        // Rows come back ordered by ORDINAL, so callers iterating the result see the steps in
        // their defined order.
        String sortOrder = "ORDINAL ASC";

        // get cursor for querying the database
        List<String> workSteps = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            // A null cursor is treated like an empty result and yields an empty list.
            while ((cursor != null) && (cursor.moveToNext())) {
                String stepNum = cursor.getString(cursor.getColumnIndexOrThrow("STEP_NUM"));
                workSteps.add(stepNum);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return workSteps;
    }

    /**
     * Retrieve all work steps for an activity
     *
     * @param context used to interact with the local database.
     * @param activityNum is the key for the search.
     * @return List of work steps.
     */
    public static List<WorkStep> getWorkStepsForActivity(Context context, String activityNum) {
        // for querying
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSAllUri();
        String selection  = "ACTIVITY_NUM = ?";

        // define which columns to return
        String[] projection = null;
        String[] selectionArgs = new String[] {activityNum};
        // With no sort order, rows come back in whatever order the provider returns them, not by
        // ORDINAL.
        String sortOrder = null;

        // get cursor for querying the database
        List<WorkStep> workSteps = new ArrayList<WorkStep>();

        Cursor cursor = null;

        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            while ((cursor != null) && (cursor.moveToNext())) {
                WorkStep step = readWorkStepFromCursor(cursor);
                workSteps.add(step);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return workSteps;
    }

    /**
     * Returns the specified Work Step.
     * @param context used to interact with the local database.
     * @param stepNum is the work step identifier.
     * @return Work Step object if found or null.
     */
    public static WorkStep getWorkStep(Context context, String stepNum) {
        // for querying
        ContentResolver cr = context.getContentResolver();
        // The URI itself targets the step number, so no selection is needed. Only the first
        // matching row is read.
        Uri uri = AppDBProvider.getWSUri(stepNum);

        // define which columns to return
        String[] projection = null;
        String selection  = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        // get cursor for querying the database
        WorkStep step = null;

        Cursor cursor = null;

        try {
            cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
            if ((cursor != null) && (cursor.moveToFirst())) {

                step = readWorkStepFromCursor(cursor);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return step;
    }

    /**
     * Determine the existence of a work step.
     *
     * @param context used to interact with the database.
     * @param stepNum is the work step identifier.
     * @return true if found otherwise false.
     */
    public static boolean hasWorkStep(Context context, String stepNum) {

        // use content resolver for querying
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSUri(stepNum);
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = null;

        boolean hasWorkStep = false;

        try {
            // Any row at that URI counts as existing. The column contents are not inspected.
            cursor = cr.query(uri, null, selection, selectionArgs, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                hasWorkStep = true;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasWorkStep;
    }

    /**
     * Build a work step identifier.
     *
     * @return a work step identifier.
     */
    public static String makeStepNum() {
        // Step numbers use the "STEP-" prefix; templates use "TPL-" with the same helper.
        return DateHelper.makeEntityKey("STEP-");
    }


    /**
     * Duplicate each work step into a copy with a null or default value for some fields.
     * Duplication will be for activity building.
     *
     * @param steps to be copied.
     * @return duplicates.
     */
    public static List<WorkStep> duplicateSteps(List<WorkStep> steps) {

        // A null input gives an empty list rather than null. A null element inside the list would
        // throw at step.getActionName().
        List<WorkStep> duplicates = new ArrayList<WorkStep>();
        if (steps == null) {
            return duplicates;
        }

        for (WorkStep step : steps) {

            WorkStep duplicate = new WorkStep();

            // Only the action name, key and ordinal carry over. The data, completion, number and
            // update count are reset so the copy can be attached to a new activity.
            duplicate.setActionName(step.getActionName());
            duplicate.setCompleted(null);
            duplicate.setOrdinal(step.getOrdinal());
            duplicate.setStepData(null);
            duplicate.setStepKey(step.getStepKey());
            // The step number is null, so the copy must be given one before insert, update or
            // delete, which all address rows by step number.
            duplicate.setStepNum(null);
            // setState takes the enum directly here, while other paths set the ordinal through
            // setStepState.
            duplicate.setState(WorkStepStateEnum.LOCKED);
            duplicate.setUpdateCount(0);

            duplicates.add(duplicate);
        }

        return duplicates;
    }



    /**
     * Moves LOCKED steps to READY, saves them and sends them, but only when the activity is in the
     * START state. Any other activity state leaves every step unchanged. The steps list must not
     * be null.
     */
    public static synchronized void initializeStepStates(Context context, String activityNum, List<WorkStep> steps) {

        // Step states are not initialized for the DA application type.
        if (BaseApp.getAppTypeEnum() == AppTypeEnum.DA) {
            return;
        }

        // We assume that the activity exists for the steps
        WorkActivity activity = WorkActivityLifecycle.getWorkActivity(context, activityNum);
        // Without the activity its state cannot be checked, so no step is unlocked.
        if (activity == null) {
            LogF.e(TAG, "No work activity [" + activityNum + "]. Steps may not be workable!");
            return;
        }

        for (WorkStep step : steps) {

            // Unlock and send the step if the activity is started. Otherwise leave it as is.
            if ((activity.getStateEnum() == WorkActivityStateEnum.START) &&
                    (step.getStepStateEnum() == WorkStepStateEnum.LOCKED)) {

                // The new state is stored as the enum ordinal, matching how STEP_STATE is read
                // back.
                step.setStepState(WorkStepStateEnum.READY.ordinal());
                // update runs before sendWorkStep. update writes every column, including the old
                // UPDATE_COUNT, and sendWorkStep then writes the count plus one. Reversing the two
                // would overwrite the increment.
                update(context, step);
                sendWorkStep(context, step);
            }
        }
    }


    /**
     * Retrieve work steps for an activity.
     *
     * @param context to resolve the application context.
     * @param activityNum of the activity.
     * @return a list of the found work steps.
     */
    public static List<WorkStep> getWorkSteps(Context context, String activityNum) {

        // Form the query.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSAllUri();
        String selection = "ACTIVITY_NUM = ?";
        String[] selectionArgs = new String[] {activityNum};
        String sortOrder = null;
        // The query is made outside the try block. If it throws, no cursor exists to close.
        Cursor cursor = cr.query(uri, null, selection, selectionArgs, sortOrder);

        List<WorkStep> workSteps = new ArrayList<WorkStep>();
        try {
            WorkStep step;
            while ((cursor != null) && (cursor.moveToNext())) {
                step = readWorkStepFromCursor(cursor);
                workSteps.add(step);
            }

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LogF.d(TAG, "Found " + workSteps.size() + " work step for activity " + activityNum);

        return workSteps;
    }

    /**
     * Copy work step into a ContentValues object.
     *
     * @param step source.
     * @return ContentValues destination.
     */
    private static ContentValues copyToContentValues(WorkStep step) {
        ContentValues values = new ContentValues();

        // Column names here must match the ones readWorkStepFromCursor reads, or fields will not
        // round-trip.
        values.put("ACTION_NAME", step.getActionName());
        values.put("ACTIVITY_NUM", step.getActivityNum());
        values.put("COMPLETED", step.getCompleted());
        values.put("ORDINAL", step.getOrdinal());
        values.put("STEP_DATA", step.getStepData());
        values.put("STEP_KEY", step.getStepKey());
        values.put("STEP_NUM", step.getStepNum());
        values.put("STEP_STATE", step.getStepState());
        values.put("UPDATE_COUNT", step.getUpdateCount());

        return values;
    }

    /**
     * Insert a work step.
     *
     * @param context to utilize the ContentProvider
     * @param step to be inserted
     * @return the location of the inserted work step or null if failed
     */
    public static synchronized Uri insert(Context context, WorkStep step) {

        // fill values object
        ContentValues values = copyToContentValues(step);

        // insert row
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSUri();
        // The insert URI has no step number. The row's identity comes from STEP_NUM in the values.
        uri = cr.insert(uri, values);

        if (uri == null) {
            LogF.e(TAG, "Failed to insert work step");
        }

        return uri;
    }

    /**
     * Insert work steps.
     *
     * @param context to utilize the ContentProvider
     * @param steps to be inserted.
     */
    public static synchronized void insert(Context context, List<WorkStep> steps) {

        // Each insert is independent. A failed insert is logged and the loop continues with the
        // next step.
        for (WorkStep step : steps) {
            insert(context, step);
        }
    }

    /**
     * Ready locked steps.
     *
     * @param context needed for resources and database access.
     * @param steps to be readied.
     */
    public static synchronized void readySteps(Context context, List<WorkStep> steps) {

        for (WorkStep step : steps) {

            // Only LOCKED steps change. Steps already READY or in any other state are neither
            // saved nor resent.
            if (step.getStepStateEnum() == WorkStepStateEnum.LOCKED) {
                step.setStepState(WorkStepStateEnum.READY.ordinal());

                LogF.d(TAG, "readySteps: Step State Num ["+step.getStepNum() + "] State ["+step.getStepStateEnum().name()+"]");
                // Saved before sending for the same reason as in initializeStepStates:
                // sendWorkStep's UPDATE_COUNT increment must be the last write.
                update(context, step);

                sendWorkStep(context, step);
            }

        }
    }

    /**
     * Set work step state to locked.
     *
     * @param context to get resources.
     * @param steps to lock.
     */
    public static void lockWorkSteps(Context context, List<WorkStep> steps) {

        // An empty list returns early. A null list throws.
        if (steps.isEmpty()) {
            LogF.d(TAG, "lockWorkStep: No steps found!");
            return;
        }

        LogF.d(TAG, "lockWorkStepStates. Found "+steps.size()+" work step states");

        for (WorkStep step : steps) {

            LogF.d(TAG, "lockWorkStep: Step ["+step.getStepNum() + "] State [" + step.getStepStateEnum().name() + "] UC [" + step.getUpdateCount() + "] Activity [" + step.getActivityNum() + "]");

            // Lock the step if it is currently ready.
            if (step.getStepStateEnum() == WorkStepStateEnum.READY) {
                LogF.d(TAG, "Setting step [" + step.getStepNum() + "] back to locked.");
                step.setStepState(WorkStepStateEnum.LOCKED.ordinal());
                sendWorkStep(context, step);
            }

        }

    }

    /**
     * Checks work step data to verify if all mandatory work steps for the activity number were completed.
     *
     * @param context to access the db.
     * @param activityNum is the unique identifier of the activity that contains the work steps
     * @return True if all tasks are completed; otherwise, False
     */
    public static boolean hasCompletedAllWorkSteps(Context context, String activityNum) {

        // Form the query.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSSummaryUri();
        String[] projection = new String[]{"work_step.ACTIVITY_NUM", "work_step.STEP_NUM", "work_step.ACTION_NAME", "work_step.STEP_STATE", "work_action.IS_MANDATORY"};
        // Only mandatory steps in the READY state count as incomplete. LOCKED mandatory steps do
        // not match, so they do not block completion.
        String selection = "work_step.ACTIVITY_NUM = ? AND work_step.STEP_STATE = " + WorkStepStateEnum.READY.ordinal() + " AND work_action.IS_MANDATORY = '1'";
        String[] selectionArgs = new String[] {activityNum};
        String sortOrder = null;
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);

        // Return true if we cannot find an incomplete, mandatory work step. One should not be found.
        boolean result = true;
        try {
            // Finding any one row is enough to answer false, so the rest are not read.
            if ((cursor != null) && (cursor.moveToFirst())) {

                LogF.d(TAG, "hasCompletedAllWorkSteps: Found incomplete, mandatory work steps for activity [" + activityNum + "]");
                result = false;
            }
            else {

                LogF.d(TAG, "hasCompletedAllWorkSteps: All mandatory work step states completed for activity [" + activityNum + "]");
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns the quantity of completed, mandatory work steps
     *
     * @param context to use for querying.
     * @param activityNum of the activity for the steps.
     * @return number of completed, mandatory steps.
     */
    public static int countCompletedMandatoryWorkSteps(Context context, String activityNum) {

        // Form the query.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSSummaryUri();
        String[] projection = new String[]{"work_step.ACTIVITY_NUM", "work_step.STEP_NUM", "work_step.ACTION_NAME", "work_step.STEP_STATE", "work_action.IS_MANDATORY"};
        // Counts only rows whose state is the COMPLETED ordinal and whose IS_MANDATORY is the
        // string '1'.
        String selection = "work_step.ACTIVITY_NUM = ? AND work_step.STEP_STATE = " + WorkStepStateEnum.COMPLETED.ordinal() + " AND work_action.IS_MANDATORY = '1'";
        String[] selectionArgs = new String[] {activityNum};
        String sortOrder = null;
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);

        // A null cursor yields 0.
        int count = 0;
        try {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count++;
                }
                LogF.d(TAG, "countIncompleteMandatoryWorkSteps: Found " + count + " incomplete, mandatory steps");
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Returns all of the mandatory work steps for the activity
     *
     * @param context to use for querying.
     * @param activityNum of the activity for the steps.
     * @return number of mandatory steps.
     */
    public static int countAllMandatoryWorkSteps(Context context, String activityNum) {

        // Form the query.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSSummaryUri();
        String[] projection = new String[]{"work_step.ACTIVITY_NUM", "work_step.STEP_NUM", "work_step.ACTION_NAME", "work_step.STEP_STATE", "work_action.IS_MANDATORY"};
        // Matches mandatory steps in every state. With the completed count, this gives a progress
        // ratio, e.g. 2 of 5.
        String selection = "work_step.ACTIVITY_NUM = ? AND work_action.IS_MANDATORY = '1'";
        String[] selectionArgs = new String[] {activityNum};
        String sortOrder = null;
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);

        int count = 0;
        try {

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    count++;
                }
                LogF.d(TAG, "countAllMandatoryWorkSteps: Found " + count + " mandatory steps");
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * Update the specified work step
     * @param context for resources and database access.
     * @param step is the work step to be updated.
     * @return number of rows updated.
     */
    public static synchronized int update(Context context, WorkStep step) {

        int rowsUpdated = 0;

        // fill values object
        ContentValues values = copyToContentValues(step);

        // update database
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSUri(step.getStepNum());
        // Addressed by step number alone. A step with a null or unknown number updates 0 rows, and
        // nothing is logged here.
        rowsUpdated = cr.update(uri, values, null, null);

        return rowsUpdated;
    }

    /**
     * Send the work step to the server and record its state locally.
     *
     * @param context needed for resources and database access.
     * @param step is the WorkStep object to be sent.
     */
    public static void sendWorkStep(Context context, WorkStep step) {

        // Build a WorkStep Update message
        try {
            // WorkStepMessage.build is given null as its second argument.
            String message = WorkStepMessage.build(step, null);
            LogF.d(TAG, "WorkStepStateMessage: "+ message);
            RequestManager.updateWorkStepState(context, step.getStepNum(), message);
        }
        catch (ParserConfigurationException e) {
            // A build failure is only logged. The local state and update count below are still
            // written, so the local row can change even when no message was handed to
            // RequestManager.
            LogF.e(TAG, "Failed to build WorkStepStateMessage", e);
        }
        catch (TransformerException e) {
            LogF.e(TAG, "Failed to build WorkStepStateMessage", e);
        }

        // Update the content provider that the work step state has changed.
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getWSUri(step.getStepNum());
        ContentValues values = new ContentValues();
        values.put("STEP_STATE", step.getStepState());
        // The incremented count is written only to the database. The step object keeps its old
        // count, which is why the logs below show the value before the increment, e.g. stored 4
        // while the log shows UC [3].
        values.put("UPDATE_COUNT", step.getUpdateCount()+1);

        int rowsUpdated = contentResolver.update(uri, values, null, null);

        // Zero rows means no stored step has this number, for example a step that was never
        // inserted.
        if (rowsUpdated == 0) {

            LogF.w(TAG, "Failed to update work step state ["+step.getStepNum() + "] State ["+step.getStepStateEnum().name()+"] UC ["+step.getUpdateCount() + "]");
        }
        else {

            LogF.d(TAG, "Updated work step state ["+step.getStepNum() + "] State ["+step.getStepStateEnum().name()+"] UC ["+step.getUpdateCount() + "]");
        }
    }

    /**
     * Upsert work steps into the database
     *
     * @param context needed for resources and database access.
     * @param steps to be upserted.
     * @return List of the work step numbers that were upserted.
     */
    public static synchronized List<String> upsert(Context context, List<WorkStep> steps) {

        List<String> stepNums = new ArrayList<String>();

        for (WorkStep step : steps) {

            // Update the step if it exists. Otherwise, insert it.
            if (hasWorkStep(context, step.getStepNum()) == true) {
                update(context, step);
            }
            else {
                insert(context, step);
            }

            // Save the identifier of the saved step
            stepNums.add(step.getStepNum());
        }

        return stepNums;
    }


    /**
     * Delete work steps.
     *
     * @param context needed for resources and database access.
     * @param activityNum identifies the parent activity of the steps to be deleted.
     * @return the number of work steps that were deleted.
     */
    public static synchronized int deleteByActivityNum(Context context, String activityNum) {

        int stepsDeleted = 0;

        // Delete each step of the activity.
        List<String> workSteps = getWorkStepNumbersByActivity(context, activityNum);
        for (String stepNum : workSteps) {

            // Delete the work step.
            stepsDeleted += delete(context, stepNum);
        }

        // Log the results.
        if (stepsDeleted > 0) {

            LogF.d(TAG, "Deleted " + stepsDeleted + " steps");
        }

        return stepsDeleted;
    }


    /**
     * Delete work steps for an activity that are not in a list of work step numbers.
     *
     * @param context needed for resources and database access.
     * @param activityNum identifies the parent activity of the steps to be deleted.
     * @param stepNums to be kept.
     */
    public static synchronized void deleteOld(Context context, String activityNum, List<String> stepNums) {

        // Fetch all the existing steps for the activity
        List<String> oldStepNums = getWorkStepNumbersByActivity(context, activityNum);
        for (String stepNum : oldStepNums) {

            // Check if the step should be kept.
            if (stepNums.contains(stepNum) == false) {

                // Delete the old step
                delete(context, stepNum);
            }
        }

    }

    /**
     * Delete a work step.
     *
     * @param context needed for resources and database access.
     * @param step is the work step object to be deleted.
     * @return number of work steps deleted.
     */
    public static synchronized int delete(Context context, WorkStep step) {

        // values references rows to be deleted.
        ContentResolver cr = context.getContentResolver();
        // The step must have a number. A missing match deletes nothing and only logs a warning.
        Uri uri = AppDBProvider.getWSUri(step.getStepNum());
        int deleted = cr.delete(uri, null, null);

        if (deleted == 0) {
            LogF.w(TAG, "Failed to delete step ["+ step.getStepNum()+"]");
        }

        return deleted;
    }


    /**
     * Delete a single work step.
     *
     * @param context needed for resources and database access.
     * @param stepNum uniquely identifies the step.
     * @return number of work steps deleted.
     */
    public static synchronized int delete(Context context, String stepNum) {

        // values references rows to be deleted.
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSUri(stepNum);
        int deleted = cr.delete(uri, null, null);

        if (deleted == 0) {
            LogF.w(TAG, "Failed to delete step ["+ stepNum+"]");
        }

        return deleted;
    }

    /**
     * Delete all work steps.
     *
     * @param context needed for database access.
     */
    public static synchronized void deleteAll(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = AppDBProvider.getWSAllUri();
        // Removes every step of every activity, with no filter.
        int deleted = cr.delete(uri, null, null);
        LogF.d(TAG, "Deleted " + deleted + " steps");
    }
}
