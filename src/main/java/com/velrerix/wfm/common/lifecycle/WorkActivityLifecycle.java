package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ActivityDataParser;
import com.velrerix.wfm.common.config.ConfigElementTypeEnum;
import com.velrerix.wfm.common.config.ConfigField;
import com.velrerix.wfm.common.config.ConfigFilterGroup;
import com.velrerix.wfm.common.config.ConfigItem;
import com.velrerix.wfm.common.config.ConfigPickList;
import com.velrerix.wfm.common.config.CustDataParser;
import com.velrerix.wfm.common.config.CustomerDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.Location;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkOrderStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.filter.FilterTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.EventEnum;
import com.velrerix.wfm.common.util.EventHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers that read and write work activities and their related rows through the content
 * provider. Instances carry no state.
 */
public class WorkActivityLifecycle {
	private static final String TAG = "WorkActivityLifecycle";
	
	/**
	 * Name of the preferences file holding the ActiveActivityNum key. setActiveActivityNum and
	 * getActiveActivityNum must use the same name.
	 */
	private static final String PREFS = "TetraPrefs";
	
	private static WorkActivityLifecycle mInstance = null;
	
	/**
	 * In-memory copy of the active activity number. null means either not loaded yet or cleared,
	 * and getActiveActivityNum treats both the same way.
	 */
	private static String mActivityNum = null;
	
	// Make this a list of optimized columns.
	private static final String[] mColumns =
					new String[] {
						// <table>.<column>
						"work_activity.ACTIVITY_CODE_NAME",
						"work_activity.ACTIVITY_NUM",
						"work_activity.ACTUAL_DURATION",
						"work_activity.ADDRESS",
						"work_activity.AREA_NAME",
						"work_activity.ASSIGNED_USER",
						"work_activity.ATTACHMENTS_DATA",
						"work_activity.AUX1",
						"work_activity.AUX2",
						"work_activity.AUX3",
						"work_activity.AUX4",
						"work_activity.AUX5",
						"work_activity.BUSINESS_NAME",
						"work_activity.CLOSED",
						"work_activity.CLOSED_REASON",
						"work_activity.COMPLETE_BY",
						"work_activity.COMPLETED",
						"work_activity.CREATED",
						"work_activity.CUSTOMER_NUM",
						"work_activity.ACTIVITY_DATA",
						"work_activity.EARLIEST_START",
						"work_activity.EXPECTED_DURATION",
						"work_activity.FIRST_NAME",
						"work_activity.IS_ACCEPTED",
						"work_activity.IS_AUTO_ASSIGNABLE",
						"work_activity.IS_HIGH_PRIORITY",
						"work_activity.LAST_NAME",
						"work_activity.LATEST_START",
						"work_activity.LATITUDE",
						"work_activity.LIST_NUM",
						"work_activity.LONGITUDE",
						"work_activity.ORDER_NUM",
						"work_activity.ORDINAL",
						"work_activity.PAYMENT_NUM",
						"work_activity.PHONE",
						"work_activity.PREVIOUS_ACTIVITY_NUM",
						"work_activity.PRIORITY_NAME",
						"work_activity.PROMOTION_DISCOUNT_PERCENTAGE",
						"work_activity.PROMOTION_NAME",
						"work_activity.SITE",
						"work_activity.ACTIVITY_STATE",
						"work_activity.STOP_DURATION",
						"work_activity.STOP_TIMER_STARTED",
						"work_activity.TEMPLATE_NUM",
						"work_activity.TRAVEL_DISTANCE",
						"work_activity.TRAVEL_DURATION",
						"work_activity.UPDATE_COUNT",
						
						"location.ADDRESS AS LocationAddress",
						"location.APT_UNIT AS LocationAptUnit",
						"location.AREA_NAME AS LocationAreaName",
						"location.EMAIL AS LocationEmail",
						"location.FIRST_NAME AS LocationFirstName",
						"location.LAST_NAME AS LocationLastName",
						"location.LATITUDE AS LocationLatitude",
						"location.LONGITUDE AS LocationLongitude",
						"location.PHONE AS LocationPhone",
						
						"task.ASSIGNED_USER AS TaskAssignedUser",
						"task.CLOSED AS TaskClosed",
						"task.CLOSED_BY AS TaskClosedBy",
						"task.CLOSED_REASON AS TaskClosedReason",
						"task.COMMENTS AS TaskComments",
						"task.COMPLETED AS TaskCompleted",
						"task.CREATED AS TaskCreated",
						"task.CREATED_BY AS TaskCreatedBy",
						"task.STARTED AS TaskStarted",
						"task.PICKUP_TRAVEL_DISTANCE AS TaskPickupTravelDistance",
						"task.PICKUP_TRAVEL_TIME AS TaskPickupTravelTime",
						"task.TOTAL_TRAVEL_TIME AS TaskTotalTravelTime",
						"task.TOTAL_WORK_TIME AS TaskTotalWorkTime",
						"task.TRAVELED AS TaskTraveled",
						"task.CREW_LATITUDE AS TaskLatitude",
						"task.CREW_LONGITUDE AS TaskLongitude"
					};

		/**
		 * Only DEFAULT changes behaviour in readWorkActivityFromCursor: it adds skills and the
		 * taxi request. SUMMARY and DATA_EDITOR skip both extra queries.
		 */
		public enum QueryTypeEnum { DEFAULT, SUMMARY, DATA_EDITOR };
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private WorkActivityLifecycle() {
	}
	
	/**
	 * Synchronized so two threads calling this for the first time still get one instance.
	 */
	public static 
	synchronized
	WorkActivityLifecycle getInstance() {
		if (mInstance == null) {
			mInstance = new WorkActivityLifecycle();
		}
		
		return mInstance;
	}
	
	/**
	 * Set the active work activity number to the application preferences.
	 * <p>
	 * <b><i>Note: that this method is <u>synchronized.</u></i></b>
	 * @param context
	 * @param theWorkActivityNum
	 */
	public static
	synchronized
	void setActiveActivityNum(Context context, String theWorkActivityNum) {
		if (theWorkActivityNum == null) {
			LogF.d(TAG, "Clearing active activity");
		} else {
			LogF.d(TAG, "Setting active activity: " + theWorkActivityNum);
		}
		
		SharedPreferences prefs =
				context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		// A null value removes the key from the preferences. commit() writes synchronously, so the
		// preference is stored before the cached copy below changes.
		editor.putString("ActiveActivityNum", theWorkActivityNum);
		editor.commit();

		// The cache is updated last, so getActiveActivityNum returns the value just stored without
		// reading the preferences again.
		mActivityNum = theWorkActivityNum;
	}//setActiveActivityNum

	/**
	 * Find the active work activity number of the current user in the database.
	 * @param ctx Context (e.g. Android Activity).
	 * @return (Nullable) The active activity number.
	 */
	private static String findActiveActivityNum(Context ctx) {
		// Returns the number of a matching activity for the current user, or null when there is no
		// user id or no matching row.
		String rc = null;
		ContentResolver resolver = ctx.getContentResolver();
		String userID = RestClient.getInstance(ctx).getUserID();
		
		// Without a user id there is nothing to filter on, so the method reports no active
		// activity without querying.
		if (userID == null) {
			return rc;
		}//if
		
		String[] projection = {
				"ACTIVITY_NUM",
				"ACTIVITY_STATE" };

		// Only rows in one of the listed state codes and assigned to the current user count as
		// active. The code list is duplicated inline, not derived from WorkActivityStateEnum.
		String selection = "ACTIVITY_STATE in (4,5,8,9) AND ASSIGNED_USER = ?";
		
		// When looking for an "active" activity, only consider ones that
		// have been dispatched to the crew.
		String[] selectionArgs = { userID };

		Cursor cu = resolver.query( AppDBProvider.getWAAllUri(),
									projection,
									selection,
									selectionArgs,
									null );
		
		// No sort order is given, so when several rows match, which one comes first is left to the
		// provider.
		if (cu != null  &&  cu.moveToFirst()) {
			rc = cu.getString( cu.getColumnIndexOrThrow("ACTIVITY_NUM" ) );
			WorkActivityStateEnum stateEnum = 
					WorkActivity.toEnum(
						cu.getInt( cu.getColumnIndexOrThrow("ACTIVITY_STATE" ) ) ); 
			LogF.d(TAG, "Found Active Activity ["
							+ rc
							+ "] State ["
							+ stateEnum.name()
							+ "]");
		} else {
			LogF.d(TAG, "No active activity found.");
		}
		
		cu.close();
		return rc;
	}//findActiveActivityNum
	
	
	/**
	 * Get the active work activity number from the application preferences.
	 * @param context Context (e.g. Android Activity).
	 * @return  (Nullable) The active activity number.
	 */
	public static 
	String getActiveActivityNum(Context context) {
		// While the cache is null, every call reads the preferences and runs a provider query.
		// Once a number is found, later calls return it without touching storage.
		if (mActivityNum == null) {
			SharedPreferences prefs =
					context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

			mActivityNum = prefs.getString("ActiveActivityNum", null);
			// The database lookup decides the result. Its value, possibly null, is written back to
			// the preferences and the cache through setActiveActivityNum. When it is null, the
			// next call queries again.
			setActiveActivityNum( context, (mActivityNum=findActiveActivityNum(context)) );
			
		}//if
		
		LogF.d(TAG, "getActiveActivityNum: " + mActivityNum);

		return mActivityNum;
		
	}//getActiveActivityNum
	
	/**
	 * Get an array of optimized database column names.
	 * @return An array of optimized database column names.
	 */
	public static
	String[] getOptimizedColumns() {
		// Returns the shared array itself, not a copy. Changing an element changes the projection
		// of every later query that uses mColumns.
		return mColumns;
	}//getOptimizedColumns

	/**
	 * Build a WorkActivity object using an supplied Cursor's current row.
	 * The caller will need to call cu.moveToFirst() or cu.moveToNext().
	 * @param cu Cursor object at some position. 
	 * @return A WorkActivity object or null if a failure. 
	 */
	public static WorkActivity readWorkActivityFromCursor( Context context, Cursor cu ) {
		// Uses QueryTypeEnum.DEFAULT, so skills and the taxi request are loaded as well.
		return readWorkActivityFromCursor( context, cu, QueryTypeEnum.DEFAULT );
	}//readWorkActivityFromCursor
	
	/**
	 * Build a WorkActivity object using an supplied Cursor's current row.
	 * The caller will need to call cu.moveToFirst() or cu.moveToNext().
	 * Shouldn't need to be public.
	 * @param cu Cursor object at some position. 
	 * @return A WorkActivity object or null if a failure. 
	 */
	public static WorkActivity readWorkActivityFromCursor( Context context, Cursor cu, QueryTypeEnum queryType ) {
		// The cursor must expose every name in mColumns, including the Task* and Location*
		// aliases. Any missing name makes getColumnIndexOrThrow throw IllegalArgumentException,
		// and the method returns null. The cursor is neither moved nor closed here.
		WorkActivity rc = null;
		
		if (cu != null && !cu.isClosed()) {

			try {
				// Every column is read before the object is created, so a missing column leaves rc
				// null rather than half filled.
				String   activityCodeName = cu.getString( cu.getColumnIndexOrThrow( "ACTIVITY_CODE_NAME" ) );
				String   activityNum      = cu.getString( cu.getColumnIndexOrThrow( "ACTIVITY_NUM" ) );
				int      actualDuration   = cu.getInt   ( cu.getColumnIndexOrThrow( "ACTUAL_DURATION" ) );
				String   address          = cu.getString( cu.getColumnIndexOrThrow( "ADDRESS" ) );
				String   areaName         = cu.getString( cu.getColumnIndexOrThrow( "AREA_NAME" ) );
				String   assignedUser     = cu.getString( cu.getColumnIndexOrThrow( "ASSIGNED_USER" ) );
				String   attachmentsData  = cu.getString( cu.getColumnIndexOrThrow( "ATTACHMENTS_DATA" ) );
				String   aux1             = cu.getString( cu.getColumnIndexOrThrow( "AUX1" ) );
				String   aux2             = cu.getString( cu.getColumnIndexOrThrow( "AUX2" ) );
				String   aux3             = cu.getString( cu.getColumnIndexOrThrow( "AUX3" ) );
				String   aux4             = cu.getString( cu.getColumnIndexOrThrow( "AUX4" ) );
				String   aux5             = cu.getString( cu.getColumnIndexOrThrow( "AUX5" ) );
				String   businessName     = cu.getString( cu.getColumnIndexOrThrow( "BUSINESS_NAME" ) );
				String   closed           = cu.getString( cu.getColumnIndexOrThrow( "CLOSED" ) );
				int      closedReason     = cu.getInt   ( cu.getColumnIndexOrThrow( "CLOSED_REASON" ) );
				String   completed        = cu.getString( cu.getColumnIndexOrThrow( "COMPLETED" ) );
				String   created          = cu.getString( cu.getColumnIndexOrThrow( "CREATED" ) );
				String   completeBy       = cu.getString( cu.getColumnIndexOrThrow( "COMPLETE_BY" ) );
				String   customerNum      = cu.getString( cu.getColumnIndexOrThrow( "CUSTOMER_NUM" ) );
				String   data             = cu.getString( cu.getColumnIndexOrThrow( "ACTIVITY_DATA" ) );
				int      expectedDuration = cu.getInt   ( cu.getColumnIndexOrThrow( "EXPECTED_DURATION" ) );
				String   firstName        = cu.getString( cu.getColumnIndexOrThrow( "FIRST_NAME" ) );
				String   earliestStart    = cu.getString( cu.getColumnIndexOrThrow( "EARLIEST_START" ) );
				int    	 isAccepted       = cu.getInt   ( cu.getColumnIndexOrThrow( "IS_ACCEPTED" ) );
				int      isAutoAssignable = cu.getInt   ( cu.getColumnIndexOrThrow( "IS_AUTO_ASSIGNABLE" ) );
				int		 isEmergency      = cu.getInt   ( cu.getColumnIndexOrThrow( "IS_HIGH_PRIORITY" ) );
				String   latestStart      = cu.getString( cu.getColumnIndexOrThrow( "LATEST_START" ) );
				String   lastName         = cu.getString( cu.getColumnIndexOrThrow( "LAST_NAME" ) );
				String   latitude         = cu.getString( cu.getColumnIndexOrThrow( "LATITUDE" ) );
				String   listNum          = cu.getString( cu.getColumnIndexOrThrow( "LIST_NUM" ) );
				String   longitude        = cu.getString( cu.getColumnIndexOrThrow( "LONGITUDE" ) );
				String   orderNum         = cu.getString( cu.getColumnIndexOrThrow( "ORDER_NUM" ) );
				int      ordinal          = cu.getInt   ( cu.getColumnIndexOrThrow( "ORDINAL" ) );
				String   paymentNum       = cu.getString( cu.getColumnIndexOrThrow( "PAYMENT_NUM" ) );
				String   phone            = cu.getString( cu.getColumnIndexOrThrow( "PHONE" ) );
				String   previousNum      = cu.getString( cu.getColumnIndexOrThrow( "PREVIOUS_ACTIVITY_NUM" ) );
				String   priorityName     = cu.getString( cu.getColumnIndexOrThrow( "PRIORITY_NAME" ) );
				String   promotionName    = cu.getString( cu.getColumnIndexOrThrow( "PROMOTION_NAME" ) );
				String   promotionDiscountPercentage  = cu.getString( cu.getColumnIndexOrThrow( "PROMOTION_DISCOUNT_PERCENTAGE" ) );
				String   site             = cu.getString( cu.getColumnIndexOrThrow( "SITE" ) );
				int      state            = cu.getInt   ( cu.getColumnIndexOrThrow( "ACTIVITY_STATE" ) );
				int      stopDuration     = cu.getInt   ( cu.getColumnIndexOrThrow( "STOP_DURATION" ) );
				int      stopTimerStarted = cu.getInt   ( cu.getColumnIndexOrThrow( "STOP_TIMER_STARTED" ) );
				String   templateNum      = cu.getString( cu.getColumnIndexOrThrow( "TEMPLATE_NUM" ) );
				int      travelDistance   = cu.getInt   ( cu.getColumnIndexOrThrow( "TRAVEL_DISTANCE" ) );
				int      travelDuration   = cu.getInt   ( cu.getColumnIndexOrThrow( "TRAVEL_DURATION" ) );
				int      updateCount      = cu.getInt   ( cu.getColumnIndexOrThrow( "UPDATE_COUNT" ) );
				
				String   taskAssignedUser      = cu.getString( cu.getColumnIndexOrThrow( "TaskAssignedUser" ) );
				String   taskCreated           = cu.getString( cu.getColumnIndexOrThrow( "TaskCreated" ) );
				String   taskCreatedBy         = cu.getString( cu.getColumnIndexOrThrow( "TaskCreatedBy" ) );
				String   taskTraveled          = cu.getString( cu.getColumnIndexOrThrow( "TaskTraveled" ) );
				String   taskStarted           = cu.getString( cu.getColumnIndexOrThrow( "TaskStarted" ) );
				String   taskCompleted         = cu.getString( cu.getColumnIndexOrThrow( "TaskCompleted" ) );
				String   taskClosed            = cu.getString( cu.getColumnIndexOrThrow( "TaskClosed" ) );
				String   taskClosedBy          = cu.getString( cu.getColumnIndexOrThrow( "TaskClosedBy" ) );
				int      taskClosedReason      = cu.getInt   ( cu.getColumnIndexOrThrow( "TaskClosedReason" ) );
				int      taskPickupTravelTime		  = cu.getInt   ( cu.getColumnIndexOrThrow( "TaskPickupTravelTime" ) );
				int      taskPickupTravelDistance = cu.getInt   ( cu.getColumnIndexOrThrow( "TaskPickupTravelDistance" ) );
				int      taskTotalTravelTime      = cu.getInt   ( cu.getColumnIndexOrThrow( "TaskTotalTravelTime" ) );
				int      taskTotalWorkTime        = cu.getInt   ( cu.getColumnIndexOrThrow( "TaskTotalWorkTime" ) );
				String   taskComments             = cu.getString( cu.getColumnIndexOrThrow( "TaskComments" ) );
				String   taskLatitude          = cu.getString( cu.getColumnIndexOrThrow( "TaskLatitude" ) );
				String   taskLongitude         = cu.getString( cu.getColumnIndexOrThrow( "TaskLongitude" ) );
				
				String   locationAddress   = cu.getString( cu.getColumnIndexOrThrow( "LocationAddress" ) );
				String   locationAptUnit   = cu.getString( cu.getColumnIndexOrThrow( "LocationAptUnit" ) );
				String   locationAreaName  = cu.getString( cu.getColumnIndexOrThrow( "LocationAreaName" ) );
				String   locationFirstName = cu.getString( cu.getColumnIndexOrThrow( "LocationFirstName" ) );
				String   locationLastName  = cu.getString( cu.getColumnIndexOrThrow( "LocationLastName" ) );
				String   locationEmail     = cu.getString( cu.getColumnIndexOrThrow( "LocationEmail" ) );
				String   locationPhone     = cu.getString( cu.getColumnIndexOrThrow( "LocationPhone" ) );
				String   locationLatitude  = cu.getString( cu.getColumnIndexOrThrow( "LocationLatitude" ) );
				String   locationLongitude = cu.getString( cu.getColumnIndexOrThrow( "LocationLongitude" ) );
				
				// Example: "Ann" and "Lee" give "Ann Lee", and only "Lee" gives "Lee". When both
				// names are null or empty, customerName stays null.
				String customerName = null;
				
				if ( firstName != null  &&  !firstName.isEmpty() ) {
					customerName = firstName;
				}
				
				if ( lastName != null  &&  !lastName.isEmpty() ) {
					if (customerName == null) {
						customerName = lastName;
					} else {
						customerName += " " + lastName;
					}
				}
				
				// The custom fields are parsed from ACTIVITY_DATA. The raw string is also kept
				// through setData, so both forms stay on the object.
				ActivityDataParser parser = new ActivityDataParser();
				parser.setActivityNum( activityNum );
				HashMap<String, DataField> customFields = parser.parse( data );
				
				rc = new WorkActivity();
	
				rc.setActivityCodeName( activityCodeName );
				rc.setActivityNum( activityNum );
				rc.setAddress( address );
				rc.setAreaName( areaName );
				rc.setAssignedUser( assignedUser );
				rc.setAttachmentsData( attachmentsData );
				rc.setAux1( aux1 );
				rc.setAux2( aux2 );
				rc.setAux3( aux3 );
				rc.setAux4( aux4 );
				rc.setAux5( aux5 );
				rc.setBusinessName( businessName );
				rc.setClosed( closed );
				rc.setClosedReason( closedReason );
				rc.setCompleted( completed );
				rc.setCreated( created );
				rc.setCompleteBy( completeBy );
				rc.setCustomFields( customFields );
				rc.setCustomerName( customerName );
				rc.setCustomerNum( customerNum );
				rc.setData( data );
				rc.setExpectedDuration( expectedDuration );
				rc.setActualDuration( actualDuration );
				rc.setFirstName( firstName );
				rc.setEarliestStart( earliestStart );
				
				// Any positive stored value counts as accepted; zero or a negative value counts as
				// not accepted.
				if (isAccepted > 0) {
					rc.setIsAccepted(true);
				} else {
					rc.setIsAccepted(false);
				}
				
				rc.setIsAutoAssignable( isAutoAssignable );
				rc.setIsEmergency( isEmergency );
				rc.setLastName( lastName );
				rc.setLatestStart( latestStart );
				rc.setLatitude( latitude );
				rc.setListNum( listNum );
				rc.setLongitude( longitude );
				rc.setOrderNum( orderNum );
				rc.setOrdinal( ordinal );
				rc.setPaymentNum( paymentNum );
				rc.setPhone( phone );
				rc.setPreviousActivityNum( previousNum );
				rc.setPriorityName( priorityName );
				rc.setPromotionName( promotionName );
					
				// A null column leaves the discount unset. An unparseable value such as "12,5" is
				// logged and skipped while the rest of the object is still built. "12.5" gives
				// 12.5.
				if ( promotionDiscountPercentage != null ) {
					try {
						rc.setPromotionDiscountPercentage( Double.parseDouble( promotionDiscountPercentage ) );
					} catch ( NumberFormatException e ) {
						LogF.e( TAG, "Invalid discount percentage [" + promotionDiscountPercentage + "]. Ignoring." );
					}
				}//if
				
				rc.setSite( site );
				rc.setState( state );
				rc.setStopDuration( stopDuration );
				rc.setStopTimerActive( stopTimerStarted );
				rc.setTemplateNum( templateNum );
				rc.setTravelDistance( travelDistance );
				rc.setTravelDuration( travelDuration );
				rc.setUpdateCount( updateCount );
				
				// A null TaskCreated is taken to mean there is no task for this activity, and
				// setTask is not called.
				if ( taskCreated != null ) {
					Task task = new Task();
					task.setActivityNum( activityNum );
					task.setCreated( taskCreated );
					task.setCreatedBy( taskCreatedBy );
					task.setTraveled( taskTraveled );
					task.setStarted( taskStarted );
					task.setCompleted( taskCompleted );
					task.setClosed( taskClosed );
					task.setClosedBy( taskClosedBy );
					task.setClosedReason( taskClosedReason );
					task.setComments( taskComments );
					task.setPickupTraveDistance( taskPickupTravelDistance );
					task.setPickupTravelTime( taskPickupTravelTime );
					task.setTotalTravelTime( taskTotalTravelTime );
					task.setTotalWorkTime( taskTotalWorkTime );
					task.setAssignedUser( taskAssignedUser );
					task.setCrewLatitude( taskLatitude );
					task.setCrewLongitude( taskLongitude );
					rc.setTask( task );
				}
				
				// A pickup location is attached when it has an address or both coordinates. One
				// coordinate alone without an address gives no location.
				if ( locationAddress != null  ||  (locationLatitude != null  &&  locationLongitude != null) ) {
					Location location = new Location();
					location.setActivityNum( activityNum );
					location.setAddress( locationAddress );
					location.setAptUnit( locationAptUnit );
					location.setAreaName( locationAreaName );
					location.setEmail( locationEmail );
					location.setFirstName( locationFirstName );
					location.setLastName( locationLastName );
					location.setPhone( locationPhone );
					location.setLatitude( locationLatitude );
					location.setLongitude( locationLongitude );
					rc.setPickupLocation( location );
				}
					
				// Skills cost one extra provider query per activity. They are read only for
				// DEFAULT reads and not for the TS or DTA app types.
				if ( queryType == QueryTypeEnum.DEFAULT  &&
					 BaseApp.getAppTypeEnum() != AppTypeEnum.TS  &&
					 BaseApp.getAppTypeEnum() != AppTypeEnum.DTA ) {
					List<String> skillNums = getWorkActivitySkills( context, activityNum );
					rc.setSkillNums( skillNums );
				}
				
				// Taxi requests are only loaded for the default query.
				if ( queryType == QueryTypeEnum.DEFAULT ) {
					// This is another provider query per activity, so list loads through the
					// DEFAULT path make up to two extra queries per row.
					rc.setTaxiRequest( TaxiRequestLifecycle.getTaxiRequest( context, activityNum ) );
				}
				
			} catch ( StaleDataException e ) {
				LogF.w( TAG, "readWorkActivityFromCursor: Cursor is stale!" );
				rc = null;
				
			} catch ( IllegalArgumentException e ) {
				LogF.e( TAG, "readWorkActivityFromCursor: Column does not exist " + e.getMessage() );
				rc = null;
				
			} catch ( IllegalStateException e ) {
				LogF.e( TAG, "readWorkActivityFromCursor: (IllegalStateException) " + e.getMessage() );
				rc = null;
			}//try
			
		} else {
			LogF.e( TAG, "readWorkActivityFromCursor: Cursor is null or closed!" );
			
		}//if

		
		return rc;
		
	}//readWorkActivityFromCursor
	
	/**
	 * Get a work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum (e.g. "ACT-1").
	 * @return WorkActivity (Nullable).
	 */
	public static 
	WorkActivity getWorkActivity( Context context, String theWorkActivityNum ) {
		// Returns null for a null number or context, or when no row exists. Otherwise it returns
		// the full activity, with work steps for every app type except TS.
		WorkActivity rc = null;
		
		if ( theWorkActivityNum == null ) {
			LogF.e( TAG, "getWorkActivity: activityNum is null!" );
			return null;
			
		} else if ( context == null ) {
			LogF.e( TAG, "getWorkActivity: Context is null!" );
			return null;
			
		}//if
		
		ContentResolver resolver = context.getContentResolver();

		String[] projection = mColumns;

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ), 
									projection,
									null,
									null,
									null );

		
		if (cu != null  &&  cu.moveToFirst()) {
			rc = readWorkActivityFromCursor( context, cu );
			
			if ( BaseApp.getAppTypeEnum() != AppTypeEnum.TS ) { // Taxi requests do not have work steps.
				rc.setWorkSteps( WorkStepLifecycle.getWorkStepsForActivity( context, theWorkActivityNum ) );
			}//if
			
		} else {
			LogF.d( TAG, "getWorkActivity: No activity " + theWorkActivityNum );
			
		}//if
		
		cu.close();
		
		return rc;
		
	}//getWorkActivity
	
	/**
	 * Gets the BusinessModelEnum for an activity.
	 * @param context Context (e.g. Android Activity).
	 * @param activityNum The activity number for which to get the business model.
	 * @return The BusinessModelEnum for the activity.
	 */
	public static
	BusinessModelEnum getBusinessModelByActivityNum(Context context,
	                                                String activityNum) {
		// Makes two lookups: the activity's BUSINESS_NAME, then the model for that name. Returns
		// null when the row or the name is missing.
		BusinessModelEnum rc = null;
		ContentResolver resolver = context.getContentResolver();
		String[] projection = { "BUSINESS_NAME" };

		Cursor cu = resolver.query( AppDBProvider.getWAUri( activityNum ),
									projection,
									null,
									null,
									null );

		String businessName = null;

		if (cu != null  &&  cu.moveToFirst()) {
			businessName = cu.getString( cu.getColumnIndexOrThrow("BUSINESS_NAME" ) );
		} else {
			LogF.d( TAG, "getBusinessModelByActivityNum: No Activity record for " + activityNum );
		}

		cu.close();

		if ( businessName != null ) {
			rc = BusinessLifecycle.getBusinessModel(context, businessName );
			
		}//if

		return rc;
		
	}//getBusinessModelByActivityNum
	
	/**
	 * Get a work activity number using query criteria.
	 * This is used for a "next activity."
	 * <p>
	 * <b>Note:</b> Caller can optionally append "ASC" to the sort order to ensure
	 * ascending order.<br>
	 * For example, "CREATED ASC"
	 * 
	 * @param context Context (e.g. Android Activity).
	 * @param theSelection (e.g. "ACTIVITY_STATE IN (?,?,?)").
	 * @param theSelectionArgs (e.g. new String[] { "0", "1" }).
	 * @param sortOrder (Nullable) The sort order (e.g. "CREATED"). 
	 * @return A work activity number or null.
	 */
	public static
	String getWorkActivityNum( Context context,
	                           String theSelection,
	                           String[] theSelectionArgs,
							   String sortOrder ) {
		// Only the first row of the sorted result is returned. The selection text goes to the
		// provider unchanged, so column names in it must exist in the work activity query.
		if ( theSelection == null ) {
			LogF.e( TAG, "getWorkActivityNum: where is null!" );
			return null;
		}//if
		
		String rc = null;
		ContentResolver resolver = context.getContentResolver();

		String[] projection = new String[] { "ACTIVITY_NUM"  };

		// A null sort falls back to CREATED, which SQLite sorts ascending by default, so the
		// earliest created match is returned.
		String sort = sortOrder == null ? "CREATED" : sortOrder;

		Cursor cu = resolver.query( AppDBProvider.getWAAllUri(),
				projection,
				theSelection,
				theSelectionArgs,
				sort );
		if (cu != null  &&  cu.moveToFirst()) {
			rc = cu.getString( cu.getColumnIndexOrThrow("ACTIVITY_NUM" ) );
		} else {
			LogF.d( TAG, "getWorkActivityNum: No activity matched criteria" );
			
		}//if

		cu.close();
		
		return rc;
	}//getWorkActivityNum
	
	/**
	 * Get the stop duration for a work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum "ACT-1".
	 * @return int
	 */
	public static 
	int getStopDuration( Context context,
			             String theWorkActivityNum ) {
		// Returns 0 when no row exists, the same as a stored 0, so a missing activity and a zero
		// duration look alike.
		int rc = 0;

		ContentResolver resolver = context.getContentResolver();
		String[] projection = {
				"STOP_DURATION" };

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ),
									projection,
									null,
									null,
									null );

		

		if (cu != null  &&  cu.moveToFirst()) {
			rc = cu.getInt( cu.getColumnIndexOrThrow("STOP_DURATION" ) );
		} else {
			LogF.d( TAG, "getStopDuration: No activity matched criteria" );
			
		}//if

		cu.close();
		
		return rc;
	}//getStopDuration
	
	/**
	 * Gets the stop timer started time for a work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum "ACT-1".
	 * @return Long (Time in milliseconds since Jan 1, 1970).
	 */
	public static 
	long getStopTimerStarted( Context context,
			                  String theWorkActivityNum ) {
		// Returns 0 when no row exists.
		long rc = 0;

		ContentResolver resolver = context.getContentResolver();
		String[] projection = {
				"STOP_TIMER_STARTED" };

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ),
									projection,
									null,
									null,
									null );

		

		if (cu != null  &&  cu.moveToFirst()) {
			// Read as a long because epoch milliseconds exceed the int range. Example: about
			// 1.7e12 is far above 2,147,483,647.
			rc = cu.getLong( cu.getColumnIndexOrThrow("STOP_TIMER_STARTED" ) );
		} else {
			LogF.d( TAG, "getStopTimerStarted: No activity matched criteria" );
			
		}//if

		cu.close();
		
		return rc;
	}//getStopTimerStarted
	
	/**
	 * Get the activity code name of a work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum "ACT-1".
	 * @return String
	 */
	public static 
	String getWorkActivityCodeName( Context context,
			                        String theWorkActivityNum ) {
		// Returns null when no row exists or the column is null.
		String rc = null;

		ContentResolver resolver = context.getContentResolver();
		String[] projection = {
				"ACTIVITY_CODE_NAME" };

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ),
									projection,
									null,
									null,
									null );

		if (cu != null  &&  cu.moveToFirst()) {
			rc = cu.getString( cu.getColumnIndexOrThrow("ACTIVITY_CODE_NAME" ) );
		} else {
			LogF.d( TAG, "getWorkActivity: No Activity record for " + theWorkActivityNum );
			
		}//if

		cu.close();
		
		return rc;
	}//getWorkActivityCodeName
	
	/**
	 * Get the activity state of a work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum "ACT-1".
	 * @return WorkActivityStateEnum (Nullable).
	 */
	public static 
	WorkActivityStateEnum getWorkActivityState( Context context,
			                                    String theWorkActivityNum ) {
		WorkActivityStateEnum rc = null;

		ContentResolver resolver = context.getContentResolver();
		String[] projection = {
			"ACTIVITY_STATE" };

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ),
									projection,
									null,
									null,
									null );

		if (cu != null  &&  cu.moveToFirst()) {
			int state = cu.getInt( cu.getColumnIndexOrThrow("ACTIVITY_STATE" ) );
			// The stored integer goes through WorkActivity.toEnum. Returns null when no row
			// exists.
			rc = WorkActivity.toEnum( state );
		} else {
			LogF.d( TAG, "getWorkActivity: No Activity record for " + theWorkActivityNum );
			
		}//if

		cu.close();
		
		return rc;
	}//getWorkActivityState
	
	/**
	 * Get the update count of the work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum "ACT-1".
	 * @return The current Work Activity Update Count (or -1 for an error).
	 */
	public static
	int getWorkActivityUpdateCount(Context context,
								   String theWorkActivityNum) {
		// -1 means no row was found. It cannot collide with a stored count as long as counts stay
		// at 0 or above, and duplicateWorkActivity starts them at 0.
		int rc = -1;
		ContentResolver resolver = context.getContentResolver();
		String[] projection = {
				"UPDATE_COUNT" };

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ),
									projection,
									null,
									null,
									null );

		if (cu != null  &&  cu.moveToFirst()) {
			rc = cu.getInt( cu.getColumnIndexOrThrow("UPDATE_COUNT" ) );
		} else {
			LogF.d( TAG, "getWorkActivity: No Activity record for " + theWorkActivityNum );
			
		}//if

		cu.close();
		
		return rc;
		
	}//getWorkActivityUpdateCount
	
	public static
	String getWorkActivityPaymentNum( Context context, String theWorkActivityNum ) {
		ContentResolver resolver = context.getContentResolver();

		String[] projection = { "PAYMENT_NUM" };

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ),
				projection,
				null,
				null,
				null );

		String rc = null;

		// The finally block closes the cursor even when getColumnIndexOrThrow throws.
		try {
			if (cu != null  &&  cu.moveToFirst()) {
				rc = cu.getString( cu.getColumnIndexOrThrow("PAYMENT_NUM" ) );
			} else {
				LogF.d( TAG, "getWorkActivityPaymentNum: No Activity record for " + theWorkActivityNum );

			}//if

		} finally {
			if ( cu != null ) {
				cu.close();
			}
		}

		return rc;
	}
	
	/**
	 * Get a work activity that has an update count matching the given value.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum The activity number.
	 * @param theUpdateCount The update count.
	 * @return WorkActivity (Nullable).
	 */
	public static 
	WorkActivity getWorkActivityByUpdateCount( Context context,
	                                           String  theWorkActivityNum,
	                                           int     theUpdateCount) {
		// Returns null when the stored UPDATE_COUNT differs from theUpdateCount, so a caller
		// holding another count gets nothing back.
		WorkActivity rc = null;
		ContentResolver resolver = context.getContentResolver();

		String[] projection = mColumns;

		Cursor cu = resolver.query( AppDBProvider.getWAUri( theWorkActivityNum ),
									projection,
									"UPDATE_COUNT = ?",
									new String[] {String.valueOf( theUpdateCount )},
									null );

		try {
			if ( cu != null  &&  cu.moveToFirst() ) {
				rc = readWorkActivityFromCursor( context, cu );
				
				// Work steps are loaded only for DA, MA and DTP here. This is a narrower set than
				// getWorkActivity, which loads them for every app type except TS.
				if ( BaseApp.getAppTypeEnum() == AppTypeEnum.DA  ||
					 BaseApp.getAppTypeEnum() == AppTypeEnum.MA  ||
					 BaseApp.getAppTypeEnum() == AppTypeEnum.DTP ) {
					rc.setWorkSteps( WorkStepLifecycle.getWorkStepsForActivity( context, theWorkActivityNum ) );
				}
				
				LogF.d( TAG, "Found Activity record for " + theWorkActivityNum + ". State = " + rc.getState() + ", UpdateCount = " + rc.getUpdateCount() );

			} else {
				LogF.d( TAG, "No Activity record for " + theWorkActivityNum );
			}//if

		} finally {
			if ( cu != null ) {
				cu.close();
			}
		}//try

		return rc;
	}//getWorkActivityByUpdateCount
	
	/**
	 * Determine if there are any work activities.
	 * @param context Context (e.g. Android Activity).
	 * @return boolean.
	 */
	public static
	boolean hasWorkActivities(Context context) {
		// Fetches every column of every row only to test for at least one row.
		boolean rc = false;

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAAllUri();

		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query( uri, null, null, null, null );

			if ( cursor != null  &&  cursor.moveToFirst() ) {
				rc = true;
			}//if
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		
		return rc;
	}//hasWorkActivities

	/**
	 * Determine if an Activity number is in the database.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum "ACT-1".
	 * @return boolean.
	 */
	public static
	boolean hasWorkActivity( Context context, String theWorkActivityNum ) {
		// True when the provider returns at least one row for this number.
		boolean rc = false;

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAUri( theWorkActivityNum );

		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query( uri, null, null, null, null );

			if ( cursor != null  &&  cursor.moveToFirst() ) {
				rc = true;
			}//if
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		
		return rc;
	}//hasWorkActivity
	
	/**
	 * Determine if there are any work activities for an order.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkOrderNum
	 * @return boolean.
	 */
	public static 
	boolean hasWorkActivitiesForOrder( Context context, String theWorkOrderNum ) {
		boolean rc = false;

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAAllUri();

		String[] projection = null;

		final String selection = "ORDER_NUM = ?"; 
		final String[] selectionArgs = new String[] { theWorkOrderNum }; 

		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query( uri,
											projection,
											selection,
											selectionArgs, 
											null );

			if ( cursor != null  &&  cursor.moveToFirst() ) {
				rc = true;
			}//if
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		
		return rc;

	}//hasWorkActivitiesForOrder

	/**
	 * Determine if there are any work activities that are "next" activities for the given work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theActivityNum
	 * @return boolean.
	 */
	public static
	boolean hasNextWorkActivitiesForActivity(Context context, String theActivityNum) {
		// True when another activity names this one in PREVIOUS_ACTIVITY_NUM, meaning a follow-up
		// activity already exists.
		boolean rc = false;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAAllUri();

		String[] projection = null;

		final String selection = "PREVIOUS_ACTIVITY_NUM = ?"; 
		final String[] selectionArgs = new String[] { theActivityNum }; 

		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query( uri,
											projection,
											selection,
											selectionArgs, 
											null );
			if ( cursor != null  &&  cursor.moveToFirst() ) {
				rc = true;
			}//if
			
			LogF.d( TAG, "hasNextWorkActivitiesForActivity [" + theActivityNum + "] rc = " + rc );
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		
		return rc;
	}//hasNextWorkActivitiesForActivity
	
	/**
	 * Determine if there are any assigned work activities for an order.
	 * <p>
	 * <b>Note:</b> <i>Assigned</i> means activity state 3, 4, 5, 8 or 9.
	 * 
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkOrderNum
	 * @return boolean.
	 */
	public static 
	boolean hasAssignedWorkActivitiesForOrder( Context context,
			                                   String theWorkOrderNum ) {
		boolean rc = false;

		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAAllUri();

		String[] projection = null;

		final String selection = "ORDER_NUM = ? AND ACTIVITY_STATE IN (3,4,5,8,9)"; 
		final String[] selectionArgs = new String[] { theWorkOrderNum }; 

		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query( uri,
											projection,
											selection,
											selectionArgs, 
											null );

			if ( cursor != null  &&  cursor.moveToFirst() ) {
				rc = true;
			}//if
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		
		return rc;

	}//hasAssignedWorkActivitiesForOrder
	
	/**
	 * Determine if an Activity number is in the database.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivityNum "ACT-1".
	 * @param theUpdateCount The update count.
	 * @return boolean.
	 */
	public static
	boolean hasWorkActivityByUpdateCount( Context context,
	                                      String theWorkActivityNum,
	                                      int    theUpdateCount ) {
		// True only when the row exists and its UPDATE_COUNT equals theUpdateCount.
		boolean rc = false;
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAUri(theWorkActivityNum);

		String[] projection = null;

		final String selection = "UPDATE_COUNT = ?";
		final String[] selectionArgs = new String[] { String.valueOf( theUpdateCount ) };

		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query( uri,
											projection,
											selection,
											selectionArgs,
											null );

			if ( cursor != null  &&  cursor.moveToFirst() ) {
				rc = true;
			}//if
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		
		return rc;
	}//hasWorkActivityByUpdateCount

	/**
	 * Get a list of Work Activities dispatched to a crew, including their WorkSteps.
	 * @param context Context (e.g. Android Activity).
	 * @param theCrewNum The Crew Number (AssignedUser).
	 * @return List<WorkActivity>.
	 */
	public static 
	List<WorkActivity> getWorkActivitiesForCrew(Context context, String theCrewNum) {
		// The column is qualified with its table because the summary query also reads task
		// columns, and task has its own ASSIGNED_USER. A bare name could be ambiguous.
		String selection = "work_activity.ASSIGNED_USER = ?"; 
		String[] selectionArgs = new String[] { theCrewNum };

		List<WorkActivity> rc =
				getWorkActivitiesHelper( context, selection, selectionArgs, null, true );

		return rc;
	}//getWorkActivitiesForCrew
	
	/**
	 * Get the next activity number that has feedback pending. 
	 * @param context Context (e.g. Android Activity).
	 * @param theBusinessModel The business model (normally service).
	 * @return A activity number or null if no more to process.
	 */
	public static 
	String getNextCompletedActivityNumWithNoFeedback( Context context,
			                                          BusinessModelEnum theBusinessModel ) {
		// The subquery excludes activities that already have a feedback row. The default CREATED
		// sort from getWorkActivityNum returns the oldest remaining one.
		String where =
				"work_activity.ACTIVITY_NUM NOT IN " +
			    "(SELECT feedback.activity_num FROM feedback) AND " +
				"work_activity.ACTIVITY_STATE = 6 AND " + // Complete
				"work_activity.BUSINESS_NAME IN " +
				"( SELECT NAME FROM business WHERE BUSINESS_MODEL = ? )";
		
		// The business model is bound as its enum ordinal, so BUSINESS_MODEL values in the
		// business table must match BusinessModelEnum's declaration order. Reordering the enum
		// changes which rows match. theBusinessModel must not be null.
		String whereArgs[] = { String.valueOf( theBusinessModel.ordinal() ) };
		
		String selection = where; 
		
		String activityNum = getWorkActivityNum( context, selection, whereArgs, null );
		return activityNum;
		
	}//getNextCompletedActivityNumWithNoFeedback

	/**
	 * Get the work activities for a work order.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkOrderNum The work order number.
	 * @return List<WorkActivity>.
	 */
	public static
	List<WorkActivity> getWorkActivitiesForWorkOrder(Context context, String theWorkOrderNum) {
		// Loads full activities, including work steps, for every row of the order.
		String selection = "work_activity.ORDER_NUM = ?"; 
		String[] selectionArgs = new String[] { theWorkOrderNum };

		final List<WorkActivity> rc =
				getWorkActivitiesHelper( context, selection, selectionArgs, null, true );

		return rc;
	}//getWorkActivitiesForWorkOrder

	/**
	 * Get a list of work activity numbers for a work order.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkOrderNum The work order number.
	 * @return List<String> The activity numbers.
	 */
	public static 
	List<String> getWorkActivityNumbersByWorkOrder(Context context, String theWorkOrderNum) {
		// Any exception is logged and swallowed, so the returned list may be partial or empty, but
		// it is never null.
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAAllUri();

		String selection = "work_activity.ORDER_NUM = ?"; 
		String[] selectionArgs = new String[] { theWorkOrderNum }; 

		List<String> rc = new ArrayList<String>();
		Cursor cursor = null;
		
		try {
			// A null projection reads every column, although only ACTIVITY_NUM is used.
			cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

			while (cursor != null  &&  cursor.moveToNext()) {
				String activityNum =	cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_NUM"));
				rc.add(activityNum);
			}//while
			
		} catch (Exception e) {
			LogF.e(TAG, "getWorkActivityNumbersByWorkOrder: Caught exception: ", e);
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}//try
		
		return rc;
		
	}//getWorkActivityNumbersByWorkOrder
	
	/**
	 * Get the first activity number for a template number.
	 * @param context Context (e.g. Android Activity).
	 * @param theTemplateNum The template number.
	 * @return The first Activity Number found or null if no records found.
	 * <br><b>Note:</b> If there are multiple records with a template number an arbitrary one is returned.
	 */
	public static 
	String getWorkActivityNumberByTemplateNum(Context context, String theTemplateNum) {
		String rc = null;
		final ContentResolver contentResolver = context.getContentResolver();
		final Uri uri = AppDBProvider.getWAAllUri();

		final String selection = "TEMPLATE_NUM = ?"; 
		final String[] selectionArgs = new String[] { theTemplateNum }; 

		Cursor cursor = null;
		
		try {
			cursor =
				contentResolver.query(	uri,
										null,
										selection,
										selectionArgs,
										null );

			// The break keeps only the first row, so this loop acts as a single moveToFirst check.
			while ( cursor != null  &&  cursor.moveToNext() ) {
				rc = cursor.getString( cursor.getColumnIndexOrThrow("ACTIVITY_NUM") );
				break;
			}//while
			
		} catch (Exception e) {
			LogF.e( TAG, "getWorkActivityNumberByTemplateNum: Caught exception: ", e );
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}//try
		
		return rc;
		
	}//getWorkActivityNumberByTemplateNum

	/**
	 * Get a list of all work activities (including work steps).
	 * @param context Context (e.g. Android Activity).
	 * @return List<WorkActivity>.
	 */
	public static List<WorkActivity> getWorkActivities(Context context) {
		// No selection means every activity with its work steps. That is one list query plus
		// per-row queries for steps, skills and the taxi request.
		String selection = null;
		List<WorkActivity> rc = getWorkActivitiesHelper( context, selection, null, null, true );
		return rc;
	}//getWorkActivities
	
	/**
	 * Reads through the summary URI with mColumns. Column names in the selection that exist in
	 * joined tables must be qualified with work_activity.
	 */
	private static List<WorkActivity> getWorkActivitiesHelper(Context context, String selection, String[] selectionArgs, String sortOrder, boolean theLoadFullFlag) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWASummaryUri();

		List<WorkActivity> rc = new ArrayList<WorkActivity>();
		Cursor cursor = null;
		
		try {
			// Query using an optimized projection.
			cursor = contentResolver.query( uri, mColumns, selection, selectionArgs, sortOrder );

			// An exception ends the loop in the catch below, and the rows read before it are still
			// returned.
			while (cursor != null  &&  cursor.moveToNext()) {
				final WorkActivity workActivity = readWorkActivityFromCursor(context, cursor);
				
				// Without the full-load flag, the per-row work step query is skipped and
				// getWorkSteps stays unset.
				if ( theLoadFullFlag == true ) {
					List<WorkStep> workSteps = WorkStepLifecycle.getWorkStepsForActivity(context, workActivity.getActivityNum());
					workActivity.setWorkSteps(workSteps);
				}
				
				rc.add(workActivity);
			}//while
			
		} catch (Exception e) {
			LogF.e(TAG, "getWorkActivitiesHelper: Caught exception: ", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}//if
		}//try
		
		return rc;
	}//getWorkActivitiesHelper
	
	/**
	 * Public entry to the helper. Pass false for fullLoad when work steps are not needed, to save
	 * one query per row.
	 */
	public static List<WorkActivity> getWorkActivities(Context context, String where, String[] whereArgs, String sortOrder, boolean fullLoad) {
		return getWorkActivitiesHelper( context, where, whereArgs, sortOrder, fullLoad );
	}//getWorkActivities
	
	/**
	 * Get the list of work activity numbers matching the given criteria.
	 * @param context Context (e.g. Android Activity).
	 * @param where SQL optional WHERE clause.
	 * @param whereArgs SQL optional WHERE clause arguments.
	 * @param orderby SQL optional order by column.
	 * @return List<String> List of work activity numbers.
	 */
	public static List<String> getAllWorkActivityNumbers( Context context, String where, String[] whereArgs, String orderby ) {
		// Every argument may be null. A null where returns the number of every activity.
		ContentResolver contentResolver = context.getContentResolver();

		String[] projection = { "ACTIVITY_NUM" };

		Uri uri = AppDBProvider.getWAAllUri();
		String selection = where;
		String[] selectionArgs = whereArgs;
		String sortOrder = orderby;

		List<String> rc = new ArrayList<String>();
		Cursor cursor = null;
		
		try {
			cursor =
					contentResolver.query( uri,
											projection,
											selection,
											selectionArgs,
											sortOrder );

			while (cursor != null  &&  cursor.moveToNext()) {
				String activityNum =
						cursor.getString( cursor.getColumnIndexOrThrow("ACTIVITY_NUM") );
				rc.add( activityNum );
			}//while
			
		} catch (Exception e) {
			LogF.e(TAG, "getAllWorkActivityNumbers: Caught exception: ", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}//if
		}//try
		
		return rc;
		
	}//getAllWorkActivityNumbers
	
	/**
	 * Get the list of work activity numbers for all activities that have the given template number. 
	 * @param context Context (e.g. Android Activity).
	 * @param theTemplateNum The template number used to identify the
	 *                       list of activities.
	 * @return List<String> List of work activity numbers.
	 */
	public static 
	List<String> getAllWorkActivityNumbersByTemplateNum( Context context, String theTemplateNum ) {
		// Same as getAllWorkActivityNumbers with a TEMPLATE_NUM filter and no sort order.
		final String where = "TEMPLATE_NUM = ?";
		final String whereArgs[] = { theTemplateNum };
		final String sortOrder = null;
		
		final List<String> rc =
				WorkActivityLifecycle.getAllWorkActivityNumbers(context, where, whereArgs, sortOrder);
		
		return rc;
	}//getAllWorkActivityNumbersByTemplateNum

	/**
	 * Get the list of work activities whose earliest start is in the given month.
	 * @param context Context (e.g. Android Activity).
	 * @param year The year (e.g. 2015).
	 * @param month The month.
	 * @param assignedUser (Nullable) The assigned user.
	 * @return List<WorkActivity> List of work activities (the object only has
	 * five fields. ActivityNum, ActivityCodeName, ExpectedDuration,
	 * EarliestStart, and LatestStart.
	 */
	public static 
	List<WorkActivity> getWorkActivitiesForSchedule( Context context,
													 int year,
													 int month,
													 String assignedUser ) {
		// Matches EARLIEST_START as text, so stored values must begin with the yyyy-MM-dd layout
		// that the LIKE pattern assumes.
		ContentResolver contentResolver = context.getContentResolver();
		
		final String fullYear = String.valueOf( year );
		// Locale.US keeps the padded month in ASCII digits on devices whose default locale formats
		// numbers with other digits.
		final String fullMonth = String.format( Locale.US, "%02d", month );
		
		String[] projection = {
				"ACTIVITY_NUM",
				"ACTIVITY_CODE_NAME",
				"EARLIEST_START",
				"LATEST_START",
				"EXPECTED_DURATION" };

		Uri uri = AppDBProvider.getWAAllUri();
		
		// The month is used as given and padded to two digits, so it must be 1 to 12, not
		// Calendar's 0-based month. Example: year 2015, month 3 gives the pattern '2015-03-%'.
		String selection = "EARLIEST_START" + " LIKE '" + fullYear + "-" + fullMonth + "-%'";
		String[] selectionArgs = null;

		// The year and month come from ints and are placed into the pattern directly. The user
		// value is bound as an argument instead.
		if ( assignedUser != null ) {
			selection += " AND ASSIGNED_USER = ?";
			selectionArgs = new String[] { assignedUser };

		}//if
		
		String sortOrder = "EARLIEST_START";

		List<WorkActivity> rc = new ArrayList<WorkActivity>();
		Cursor cursor = null;
		
		try {
			cursor =
				contentResolver.query( uri,
										projection,
										selection,
										selectionArgs,
										sortOrder );

			while (cursor != null  &&  cursor.moveToNext()) {
				String activityCodeName =
						cursor.getString( cursor.getColumnIndexOrThrow("ACTIVITY_CODE_NAME") );

				String activityNum =
						cursor.getString( cursor.getColumnIndexOrThrow("ACTIVITY_NUM") );

				String earliestStart =
					cursor.getString( cursor.getColumnIndexOrThrow("EARLIEST_START") );

				String latestStart =
						cursor.getString( cursor.getColumnIndexOrThrow("LATEST_START") );

				int expectedDuration =
						cursor.getInt( cursor.getColumnIndexOrThrow("EXPECTED_DURATION") );

				// Partial objects with only five fields set. Every other field keeps
				// WorkActivity's defaults, so these must not be passed to update.
				WorkActivity workActivity = new WorkActivity();
				workActivity.setActivityCodeName( activityCodeName );
				workActivity.setActivityNum( activityNum );
				workActivity.setExpectedDuration( expectedDuration );
				workActivity.setEarliestStart( earliestStart );
				workActivity.setLatestStart( latestStart );
				
				rc.add( workActivity );
			}//while
			
		} catch (Exception e) {
			LogF.e( TAG, "getWorkActivitiesForSchedule: Caught exception: ", e );

		} finally {
			if (cursor != null) {
				cursor.close();
			}//if
		}//try
		
		return rc;
		
	}//getWorkActivitiesForSchedule

	/**
	 * Get the list of work activities that can be purged for activities prior to date.
	 * @param context Context (e.g. Android Activity).
	 * @param theDate Activities whose earliest start is prior to this date, and that are not part of an order. 
	 * @return List<String> List of work activity numbers.
	 */
	public static
	List<String> getAllPurgableActivitiesBeforeDate(Context context, Date theDate) {
		// The comparison is on text, so stored EARLIEST_START values and formatSqlDateTime output
		// must share the same sortable layout. Rows with a null EARLIEST_START never match.
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWAAllUri();
		String[] projection = { "ACTIVITY_NUM" };

		// Activities that belong to an order are excluded here, whatever their date.
		String selection = "EARLIEST_START" + " < '" + DateHelper.formatSqlDateTime( theDate ) + "'"
				+ " AND " + "ORDER_NUM" + " IS NULL";

		String[] selectionArgs = null;
		String sortOrder = null;

		List<String> rc = new ArrayList<String>();
		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

			while (cursor != null  &&  cursor.moveToNext()) {
				String activityNum = cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_NUM"));
				rc.add(activityNum);
			}//while
			
		} catch (Exception e) {
			LogF.e(TAG, "getAllPurgableActivitiesBeforeDate: Caught exception: ", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}//if
		}//try
		
		LogF.d(TAG, "getAllPurgableActivitiesBeforeDate: Found " + rc.size() + " activities");
		return rc;
		
	}//getAllPurgableActivitiesBeforeDate
	
	/**
	 * The states are matched by enum ordinal, so ACTIVITY_STATE values must follow
	 * WorkActivityStateEnum's declaration order.
	 */
	public static
	List<String> getAllPurgableActivities(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = { "ACTIVITY_NUM",
								"ORDER_NUM" };

		// Completed or closed activities.
		String selection = "ACTIVITY_STATE" + " in (" + WorkActivityStateEnum.CLOSED.ordinal() + "," + WorkActivityStateEnum.COMPLETED.ordinal() + ") ";	

		Uri uri = AppDBProvider.getWAAllUri();

		String[] selectionArgs = null;
		String sortOrder = null;

		List<String> rc = new ArrayList<String>();
		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

			while(	cursor != null  &&
					cursor.moveToNext() ) {
				String activityNum = cursor.getString( cursor.getColumnIndexOrThrow("ACTIVITY_NUM") );
				String orderNum = cursor.getString( cursor.getColumnIndexOrThrow("ORDER_NUM") );

				// Only MA applies the order rule. Other app types purge every completed or closed
				// activity.
				if ( BaseApp.getAppTypeEnum() == AppTypeEnum.MA ) {
					// The crew is looked up again for each row, since the lookup sits inside the
					// loop.
					final Crew activeCrew = AllUserLifecycle.getCrew( context, RestClient.getInstance(context).getUserID() );
						
					// For an MA supervisor, an activity that belongs to an order is only
					// purged once that order is completed or closed.
					if ( ( activeCrew != null  &&  activeCrew.getIsSupervisor() )  &&  orderNum != null ) {
						WorkOrderStateEnum orderState =
								WorkOrderLifecycle.getWorkOrderStateByOrderNum( context, orderNum );

						// An order whose state cannot be found does not block the purge, so its
						// activity is added.
						if ( orderState != null ) {
							switch ( orderState ) {
								case COMPLETED:
								case CLOSED:
									// Allow purge.
									break;
									
								// This continue belongs to the enclosing while loop, not the
								// switch, so it skips rc.add and the activity is held back from
								// the purge list.
								default:
									// Not complete or closed yet. Don't let caller purge this activity.
									continue;
							}//switch
						}//if
					}//if
				}//if
				
				rc.add(activityNum);
			}//while
			
		} catch (Exception e) {
			LogF.e(TAG, "getAllPurgableActivities: Caught exception: ", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		LogF.d(TAG, "getAllPurgableActivities: Found " + rc.size() + " activities");
		return rc;
		
	}//getAllPurgableActivities
	
	/**
	 * The filters are joined with AND. Example: COMPLETED, "C1", false gives "ACTIVITY_STATE = n
	 * AND ASSIGNED_USER = ? AND ORDER_NUM IS NULL".
	 */
	public static
	List<String> getAllWorkActivityNumbers(Context context,
										   WorkActivityStateEnum whichState,
										   String assignedUser,
										   boolean separateOrderActivities) {
		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = { "ACTIVITY_NUM" };

		String selection = null;
		String[] selectionArgs = null;
		
		if ( whichState != null ) {
			// The state is inlined as its ordinal. That value is an int, so no argument binding is
			// needed.
			selection = "ACTIVITY_STATE" + " = " + whichState.ordinal();
		}
		
		if ( assignedUser != null ) {
			String otherSelection = "ASSIGNED_USER = ?"; 
			selectionArgs = new String[] { assignedUser };
			
			if ( selection != null ) {
				selection += " AND " + otherSelection;
			} else {
				selection = otherSelection;
			}
		}
		
		// false keeps only activities without an order. true keeps activities with and without an
		// order, not only order activities.
		if ( separateOrderActivities == false ) {
			String otherSelection = "ORDER_NUM" + " IS NULL";
			
			if ( selection != null ) {
				selection += " AND " + otherSelection;
			} else {
				selection = otherSelection;
			}
			
		}
		
		Uri uri = AppDBProvider.getWAAllUri();

		String sortOrder = null;

		List<String> rc = new ArrayList<String>();
		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

			while (cursor != null  &&  cursor.moveToNext()) {
				String activityNum = cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_NUM"));
				rc.add(activityNum);
			}//while
			
		} catch (Exception e) {
			LogF.e(TAG, "getAllWorkActivityNumbers: Caught exception: ", e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		LogF.d(TAG, "getAllWorkActivityNumbers: Found " + rc.size() + " activities");
		return rc;
		
	}//getAllWorkActivityNumbers

	/**
	 * Maps localized state names to ordinal strings for use as selection arguments. Unknown names
	 * are logged and dropped, so the output can be shorter than the input.
	 */
	public static
	List<String> getActivityStatesFromName(Context context, List<String> theActivityStateNames) {
		List<String> rc = new ArrayList<String>();
		
		for (String activityStateName : theActivityStateNames) {
			// Matching is exact and case-sensitive against the current locale's strings. Elements
			// of the input list must not be null.
			if (activityStateName.equals(context.getResources().getString(R.string.activity_state_pending))) {
				rc.add(String.valueOf(WorkActivityStateEnum.PENDING.ordinal()));
				
			} else if (activityStateName.equals(context.getResources().getString(R.string.activity_state_planned))) {
				rc.add(String.valueOf(WorkActivityStateEnum.PLANNED.ordinal()));
				
			} else if (activityStateName.equals(context.getResources().getString(R.string.activity_state_locked))) {
				rc.add(String.valueOf(WorkActivityStateEnum.LOCKED.ordinal()));
				
			} else if (activityStateName.equals(context.getResources().getString(R.string.activity_state_ready))) {
				rc.add(String.valueOf(WorkActivityStateEnum.READY.ordinal()));
				
			} else if (activityStateName.equals(context.getResources().getString(R.string.activity_state_travel))) {
				rc.add(String.valueOf(WorkActivityStateEnum.TRAVEL.ordinal()));
				
			} else if (activityStateName.equals(context.getResources().getString(R.string.activity_state_start))) {
				rc.add(String.valueOf(WorkActivityStateEnum.START.ordinal()));
				
			} else if (activityStateName.equals(context.getResources().getString(R.string.activity_state_completed))) {
				rc.add(String.valueOf(WorkActivityStateEnum.COMPLETED.ordinal()));
				
			} else if (activityStateName.equals(context.getResources().getString(R.string.activity_state_closed))) {
				rc.add(String.valueOf(WorkActivityStateEnum.CLOSED.ordinal()));
				
			} else {
				LogF.e(TAG, "Unhandled activity state [" + activityStateName + "]");
			}//if
		}//for
		
		return rc;
	}//getActivityStatesFromName
	
	/**
	 * Get the skill number for a given activity.
	 * @param context Context (e.g. Android Activity).
	 * @param activityNum The work activity number for the skill association.
	 * @return List of skill numbers, or empty list if no skills exist for this
	 * 	       activity.
	 */
	public static
	List<String> getWorkActivitySkills( Context context, String activityNum ) {
		// Returns an empty list when the activity has no skills. Query exceptions propagate, but
		// the cursor is still closed.
		ContentResolver resolver = context.getContentResolver();
		Uri uri = AppDBProvider.getWorkActivitySkillUri( activityNum );
	
		Cursor cursor = null;
		List<String> rc = new ArrayList<String>();
		
		try {
			cursor = resolver.query( uri, null, null, null, null);
			
			while ( cursor != null  &&  cursor.moveToNext() ) {
				String skill = cursor.getString( cursor.getColumnIndexOrThrow("skill_num") );
				rc.add( skill );
			}//while
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}//if
		}//try
		

		return rc;
	}//getWorkActivitySkills

	
	public static
	Location getLocation( Context context, String activityNum ) {
		Location rc = null;
		ContentResolver resolver = context.getContentResolver();

		Uri uri = AppDBProvider.getLocationUri( activityNum );
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
	
		Cursor cursor = null;
		
		try {
			cursor = resolver.query( uri,
					null,
					selection,
					selectionArgs,
					sortOrder );

			if ( cursor != null && cursor.moveToFirst() ) {
				String address = cursor.getString( cursor.getColumnIndexOrThrow("ADDRESS") );
				String aptUnit = cursor.getString( cursor.getColumnIndexOrThrow("APT_UNIT") );
				String areaName = cursor.getString( cursor.getColumnIndexOrThrow("AREA_NAME") );
				String firstName = cursor.getString( cursor.getColumnIndexOrThrow("FIRST_NAME") );
				String lastName = cursor.getString( cursor.getColumnIndexOrThrow("LAST_NAME") );
				String email = cursor.getString( cursor.getColumnIndexOrThrow("EMAIL") );
				String phone = cursor.getString( cursor.getColumnIndexOrThrow("PHONE") );
				String latitude = cursor.getString( cursor.getColumnIndexOrThrow("LATITUDE") );
				String longitude = cursor.getString( cursor.getColumnIndexOrThrow("LONGITUDE") );
				
				rc = new Location();
				
				rc.setActivityNum( activityNum );
				rc.setAddress( address );
				rc.setAptUnit( aptUnit );
				rc.setAreaName( areaName );
				rc.setEmail( email );
				rc.setFirstName( firstName );
				rc.setLastName( lastName );
				rc.setPhone( phone );
				rc.setLatitude( latitude );
				rc.setLongitude( longitude );
				
			}//if
			
		} finally {
			if ( cursor != null ) {
				cursor.close();
			}//if
		}//try
		

		return rc;
		
	}//getLocation
	
	/**
	 * Make a work activity number.
	 * @return A generated activity number based on the current date
	 * and time.
	 */
	public static
	String makeActivityNum() {
		// The "ACT-" prefix is passed to DateHelper.makeEntityKey, which builds the rest of the
		// key.
		String rc = DateHelper.makeEntityKey("ACT-");

		return rc;
	}//makeActivityNum
	
	/**
	 * Builds a new work activity object from a work activity object.
	 * @param context Context (e.g. Android Activity).
	 * @param theTemplateNum The template number to assign to this activity.
	 * @param theOrderNum The order number to assign to this activity.
	 * @param theOrgActivity The master copy to use in building the new activity.
	 * @return A duplicate work activity.
	 */
	public static 
	WorkActivity duplicateWorkActivity(Context context,
									   String theTemplateNum,
									   String theOrderNum,
									   WorkActivity theOrgActivity) {
		// Returns null for a null original. Otherwise the copy starts as a new PENDING activity
		// with update count 0 and takes the given order and template numbers.
		WorkActivity rc = null;
		
		if ( theOrgActivity == null ) {
			LogF.e( TAG, "duplicateWorkActivity: original activity is null!" );
			return null;
			
		}//if
		
		rc = new WorkActivity();
		
		rc.setActivityCodeName( theOrgActivity.getActivityCodeName() );
		// The activity number, assigned user, list number and timestamps are left empty for the
		// new record to receive its own.
		rc.setActivityNum( null );
		// -1 marks an actual duration that has not been recorded, unlike a recorded 0.
		rc.setActualDuration( -1 );
		rc.setAddress( theOrgActivity.getAddress() );
		rc.setAreaName( theOrgActivity.getAreaName() );
		rc.setAssignedUser( null );
		rc.setAttachmentsData( theOrgActivity.getAttachmentsData() );
		rc.setClosed( null );
		rc.setClosedReason( 0 );
		rc.setCreated( null );
		rc.setCompleted( null );
		rc.setCompleteBy( theOrgActivity.getCompleteBy() );
		rc.setCustomerNum( theOrgActivity.getCustomerNum() );
		rc.setCustomFields( theOrgActivity.getCustomFields() );
		rc.setData( theOrgActivity.getData() );
		rc.setEarliestStart( theOrgActivity.getEarliestStart() );
		rc.setExpectedDuration( theOrgActivity.getExpectedDuration() );
		rc.setFirstName( theOrgActivity.getFirstName() );
		rc.setIsAutoAssignable( theOrgActivity.getIsAutoAssignable() );
		rc.setIsEmergency( theOrgActivity.getIsEmergency() );
		rc.setLastName( theOrgActivity.getLastName() );
		rc.setLatestStart( theOrgActivity.getLatestStart() );
		rc.setLatitude( theOrgActivity.getLatitude() );
		rc.setListNum( null );
		rc.setLongitude( theOrgActivity.getLongitude() );
		rc.setOrderNum( theOrderNum );
		rc.setOrdinal( theOrgActivity.getOrdinal() );
		rc.setPhone( theOrgActivity.getPhone() );
		rc.setPriorityName( theOrgActivity.getPriorityName() );
		rc.setSite( theOrgActivity.getSite() );
		rc.setState( WorkActivityStateEnum.PENDING );
		rc.setTemplateNum( theTemplateNum );
		rc.setUpdateCount( 0 );
		// Business name, payment, previous activity, promotion, aux fields, task, location, taxi
		// request and skills are not carried over to the copy.
		rc.setWorkSteps( WorkStepLifecycle.duplicateSteps( theOrgActivity.getWorkSteps() ) );

		return rc;
		
	}//duplicateWorkActivity
	
	/**
	 * Builds a work activity list from a list of pre-existing work activities.
	 * @param context Context (e.g. Android Activity).
	 * @param theTemplateNum The template number to assign to this activity.
	 * @param theOrderNum The order number to assign to this activity.
	 * @param theOrgActivities The list of work activities to use as a master to be duplicated.
	 * @return A list of duplicate work activities.
	 */
	public static
	List<WorkActivity> duplicateWorkActivities(Context context,
	                                           String theTemplateNum,
	                                           String theOrderNum,
	                                           List<WorkActivity> theOrgActivities) {
		// A null list gives null, not an empty list. The output keeps the input's order and size.
		List<WorkActivity> rc = null;

		if ( theOrgActivities == null ) {
			LogF.e( TAG, "duplicateWorkActivites: original activity list is null!" );
			return null;
		}//if
		
		rc = new ArrayList<WorkActivity>();
		WorkActivity duplicate = null;
		
		for (WorkActivity activity : theOrgActivities) {
			duplicate = duplicateWorkActivity(context, theTemplateNum, theOrderNum, activity);
			rc.add( duplicate );
		}//for

		return rc;
	}//duplicateWorkActivities
	
	/**
	 * Result holder for shouldCreateNextWorkActivitiesForActivity. The constructor is
	 * package-private, so instances are made only within this package.
	 */
	public static class TrackUserMedicalInfo{
		boolean isUsingvMedicoPharmacy;
		boolean createPrescription;
		TrackUserMedicalInfo(boolean isUsingVmedicoPharma, boolean createPrescription){
			this.isUsingvMedicoPharmacy=isUsingVmedicoPharma;
			this.createPrescription=createPrescription;
		}
		public boolean isUsingvMedicoPharmacy() {
			return isUsingvMedicoPharmacy;
		}
		public boolean isCreatePrescription() {
			return createPrescription;
		}
	}
	/**
	 * Test to determine if work activities should be created for this activity.
	 * 
	 * @param context Context (e.g. Android Activity).
	 * @param theBusiness Business model (e.g. Service) in ALL CAPS.
	 * @param activityCodeName This name used to read the ConfigActivityComplete associated with the activity.
	 * @param theActivityNum The current activity number.
	 * @param customer (Nullable) The customer of the activity.
	 * @return TrackUserMedicalInfo
	 */
	public static
	TrackUserMedicalInfo shouldCreateNextWorkActivitiesForActivity(Context context,
																   BusinessModelEnum theBusiness,
																   String activityCodeName,
																   String theActivityNum,
																   Customer customer) {
		
		// The pharmacy flag stays false unless every gate below passes.
		boolean isUsingvMedicoPharmacy=false;

		LogF.d( TAG, "shouldCreateNextWorkActivitiesForActivity "  );
		// The gates are: a COMPLETE action configured for the activity code, the SERVICE business
		// model, and no follow-up activity created yet.
		if ( BaseApp.getConfigManager().getConfigActivityComplete( context, activityCodeName) != null ) {// Activity has Action named "COMPLETE"
			if ( theBusiness == BusinessModelEnum.SERVICE ) { // and business model is "service"

				if ( hasNextWorkActivitiesForActivity( context, theActivityNum ) == false ) { // and this activity has no next activity.
					LogF.d( TAG, "Activity " + theActivityNum + " has no next activity created" );
					WorkActivity workActivity = getWorkActivity(context, theActivityNum);

					// Each link in the customer's pharmacy data may be null. The name is compared,
					// ignoring case, with the dta_pharmacy_solutions string of the current locale.
					if (customer != null
							&& customer.getCustData() != null
							&& customer.getCustData().getPharmacyName() != null
							&& customer.getCustData().getPharmacyName().equalsIgnoreCase(context.getString(R.string.dta_pharmacy_solutions)))
					{
						LogF.d(TAG, "User is using v-Medico Pharmacy");
						isUsingvMedicoPharmacy = true;
					}
					else
					{
						LogF.d(TAG, "User is NOT using v-Medico Pharmacy.");
						isUsingvMedicoPharmacy = false;
					}


					// Check the prescription forms of the work steps for a required prescription.
							HashMap<String, DataField> activityCustFields = workActivity.getCustomFields();
							List<WorkStep> workSteps = workActivity.getWorkSteps();
							
							//TODO: give ability to not use a Config record as the source of all work steps, but to allow using existing "part" activities.
							if ( workSteps != null  ) {
					for ( WorkStep workStep : workSteps ) {
									if(workStep.getActionName().equalsIgnoreCase("PRESCRIPTION_FORM"))
									{
										if(workStep.getStepData()!=null)
										{
											CustDataParser parser = new CustDataParser();
											HashMap<String, DataField> stepCustFields = parser.parse(workStep.getStepData());
											if ( stepCustFields != null ) {
												String prescriptionRequired = "PrescriptionRequired";
												if(stepCustFields.containsKey(prescriptionRequired))
												{
													DataField dataField = stepCustFields.get(prescriptionRequired);
													if(dataField!=null&& dataField.getValue().equalsIgnoreCase("true"))
													{
														LogF.d( TAG, "Prescription is required for activity [" + workActivity.getActivityNum() + "]" );
													}
													else
													{
														LogF.d( TAG, "Prescription is NOT required for activity [" + workActivity.getActivityNum() + "]" );
													}
												}
											}
										}
									}
							  }
							}
							else
							{
								LogF.d( TAG, "Activity has no work steps!" );
							}

				}
				LogF.d( TAG, "isUsingvMedicoPharmacy " + isUsingvMedicoPharmacy + ", createPrescription false" );
			}
		}
				return new TrackUserMedicalInfo(isUsingvMedicoPharmacy,false);
	}//shouldCreateNextWorkActivitiesForActivity
	
	
	/**
	 * Extract out the auxiliary fields from the work activity using the Activity Summary Filter config record.
	 * @param theWorkActivity The work activity.
	 */
	private static 
	WorkActivity extractAuxFields(Context context, WorkActivity theWorkActivity) {
		// Copies chosen ACTIVITY_DATA values into AUX1 to AUX5 using the summary filter config, so
		// they live in plain columns. Changes and returns the same object.
		WorkActivity rc = theWorkActivity;
		
		if ( rc.getData() == null ) {
			return rc;
		}//if
		
		ConfigFilterGroup filterGroup = null;
		
		// DA reads the TB filter group, and MA and DTP read the TF group. Other app types return
		// the object unchanged.
		if ( BaseApp.getAppTypeEnum() == AppTypeEnum.DA ) {
			filterGroup =
				BaseApp.getConfigManager().getConfigFilterGroup( context, FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER.name() );
			
			if ( filterGroup == null ) {
				// The toast is posted to the main looper, because insert and update can reach
				// here from a thread without a Looper when the filter group is missing.
				showToast( context,
						context.getResources().getString(R.string.no_configuration, FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER.name()) );
				// A missing filter group leaves the aux fields untouched, and the caller still
				// writes the row.
				return rc;
			}//if
			
		} else if (    BaseApp.getAppTypeEnum() == AppTypeEnum.MA
				    || BaseApp.getAppTypeEnum() == AppTypeEnum.DTP  ) {
			filterGroup = 
					BaseApp.getConfigManager().getConfigFilterGroup( context, FilterTypeEnum.TF_ACTIVITY_SUMMARY_FILTER.name() );
				
				if ( filterGroup == null ) {
					showToast( context,
							context.getResources().getString(R.string.no_configuration, FilterTypeEnum.TF_ACTIVITY_SUMMARY_FILTER.name()) );
					return rc;
				}//if
			
		} else {
			return rc; // No-op for other application types.
			
		}//if

		// Items that are neither field nor pick list references are ignored.
		List<ConfigItem> items = filterGroup.getItems();

		HashMap<String, ConfigField> cfgFieldMap = BaseApp.getConfigManager().getFields( context );
		HashMap<String, ConfigPickList> cfgPickListMap = BaseApp.getConfigManager().getPickLists(context);
		HashMap<String, DataField> dataMap = new CustomerDataParser().parse( rc.getData() );
		
		for (ConfigItem item : items) {
			if (   item.getType() == ConfigElementTypeEnum.FIELD_REF
				|| item.getType() == ConfigElementTypeEnum.PICK_LIST_REF ) {
				
				if ( item.getType() == ConfigElementTypeEnum.FIELD_REF ) {
					ConfigField cfgField = cfgFieldMap.get( item.getInternalName() );
					
					if ( cfgField == null ) {
						LogF.e( TAG, "Missing config field for internal name [" + item.getInternalName() + "]" );
						continue;
						
					}//if

					// Only keys present in ACTIVITY_DATA are copied. An aux field whose key is
					// absent keeps the value it already had on the object; it is not cleared here.
					if ( dataMap.containsKey( cfgField.getExternalName() ) ) {
						DataField dataField = dataMap.get( cfgField.getExternalName() );
						
						if ( cfgField.getAuxColumn() != null ) {
							String auxColumn = cfgField.getAuxColumn();
							LogF.d( TAG, "extractAuxFields: Filter field [" + item.getInternalName() + "], value [" + dataField.getValue() + "] maps to aux column [" + auxColumn + "]" );
							
							// Aux column names must be lower case exactly; "AUX1" falls to the
							// error branch. When two items map to the same column, the later item
							// in the filter group wins.
							if ( auxColumn.equals( "aux1" ) ) {
								rc.setAux1( dataField.getValue() );
							} else if ( auxColumn.equals( "aux2" ) ) {
								rc.setAux2( dataField.getValue() );
							} else if ( auxColumn.equals( "aux3" ) ) {
								rc.setAux3( dataField.getValue() );
							} else if ( auxColumn.equals( "aux4" ) ) {
								rc.setAux4( dataField.getValue() );
							} else if ( auxColumn.equals( "aux5" ) ) {
								rc.setAux5( dataField.getValue() );
							} else {
								LogF.e( TAG, "Invalid aux column value ["+ auxColumn + "]. Value is not copied." );
							}//if
							
						}//if
					}//if
					
				} else if ( item.getType() == ConfigElementTypeEnum.PICK_LIST_REF ) {
					ConfigPickList cfgPickList = cfgPickListMap.get(item.getInternalName());
					
					if ( cfgPickList == null ) {
						LogF.e( TAG, "Missing config pick list for internal name [" + item.getInternalName() + "]" );
						continue;
						
					}//if

					if (dataMap.containsKey(cfgPickList.getExternalName())) {
						DataField dataField = dataMap.get(cfgPickList.getExternalName());
						
						if ( cfgPickList.getAuxColumn() != null ) {
							String auxColumn = cfgPickList.getAuxColumn();
							LogF.d( TAG, "extractAuxFields: Filter pick list [" + item.getInternalName() + "], value [" + dataField.getValue() + "] maps to aux column [" + auxColumn + "]" );
							
							if ( auxColumn.equals( "aux1" ) ) {
								rc.setAux1( dataField.getValue() );
							} else if ( auxColumn.equals( "aux2" ) ) {
								rc.setAux2( dataField.getValue() );
							} else if ( auxColumn.equals( "aux3" ) ) {
								rc.setAux3( dataField.getValue() );
							} else if ( auxColumn.equals( "aux4" ) ) {
								rc.setAux4( dataField.getValue() );
							} else if ( auxColumn.equals( "aux5" ) ) {
								rc.setAux5( dataField.getValue() );
							} else {
								LogF.e( TAG, "Invalid aux column value ["+ auxColumn + "]. Value is not copied." );
							}//if
							
						}//if
					}//if
				}//if
			}//if
		}//for

		return rc;
		
	}//extractAuxFields

	/**
	 * Shows a short toast on the main looper, so it can be called from any thread.
	 */
	private static void showToast( final Context context, final String msg ) {
		new Handler( context.getMainLooper() ).post( new Runnable() {
			@Override
			public void run() {
				Toast.makeText( context, msg, Toast.LENGTH_SHORT ).show();
			}
		} );
	}//showToast

	/**
	 * Translate the supplied values to a ContentValue object for the activity skills table.
	 * @param skillNum A skill number.
	 * @param activityNum A activity number.
	 * @return A ContentValue object.
	 */
	private static 
	ContentValues copyToActivitySkillsContentValues(String skillNum, String activityNum) {
		// Lower-case column names, the same ones getWorkActivitySkills reads back.
		ContentValues rc = new ContentValues();

		rc.put(  "skill_num", skillNum );
		rc.put(  "activity_num", activityNum );

		return rc;
		
	}//copyToActivitySkillsContentValues

	/**
	 * Translate the supplied values to a ContentValue object for the Location table.
	 * @param theLocation A Location.
	 * @return A ContentValue object.
	 */
	public static
	ContentValues copyToContentValues( Location theLocation ) {
		// ACTIVITY_NUM is the key that getLocationUri(activityNum) uses for the update and delete
		// of this row.
		ContentValues rc = new ContentValues();

		rc.put( "ACTIVITY_NUM", theLocation.getActivityNum() );
		rc.put( "ADDRESS", theLocation.getAddress() );
		rc.put( "APT_UNIT", theLocation.getAptUnit() );
		rc.put( "AREA_NAME", theLocation.getAreaName() );
		rc.put( "EMAIL", theLocation.getEmail() );
		rc.put( "FIRST_NAME", theLocation.getFirstName() );
		rc.put( "LAST_NAME", theLocation.getLastName() );
		rc.put( "LATITUDE", theLocation.getLatitude() );
		rc.put( "LONGITUDE", theLocation.getLongitude() );
		rc.put( "PHONE", theLocation.getPhone() );
		
		return rc;
		
	}//copyToContentValues
	
	/**
	 * Translate the supplied work activity to a ContentValue object.
	 * <br>Notes:
	 * <br>TODO: Add locking using a record hash.
	 *
	 * @param theWorkActivity A work activity
	 * @return A ContentValue for work activity table.
	 */
	public static
	ContentValues copyToContentValues(WorkActivity theWorkActivity) {
		// STOP_DURATION and STOP_TIMER_STARTED are not put here, so insert and update leave the
		// stop timer columns as they are. Only updateStopDuration writes them.
		ContentValues rc = new ContentValues();

		rc.put( "ACTIVITY_CODE_NAME", theWorkActivity.getActivityCodeName() );
		rc.put( "ACTIVITY_NUM", theWorkActivity.getActivityNum() );
		rc.put( "ADDRESS", theWorkActivity.getAddress() );
		rc.put( "AREA_NAME", theWorkActivity.getAreaName() );
		rc.put( "ASSIGNED_USER", theWorkActivity.getAssignedUser() );
		rc.put( "ATTACHMENTS_DATA", theWorkActivity.getAttachmentsData() );
		rc.put( "AUX1", theWorkActivity.getAux1() );
		rc.put( "AUX2", theWorkActivity.getAux2() );
		rc.put( "AUX3", theWorkActivity.getAux3() );
		rc.put( "AUX4", theWorkActivity.getAux4() );
		rc.put( "AUX5", theWorkActivity.getAux5() );
		rc.put( "BUSINESS_NAME", theWorkActivity.getBusinessName() );
		rc.put( "CREATED", theWorkActivity.getCreated() );
		rc.put( "COMPLETED", theWorkActivity.getCompleted() );
		rc.put( "CLOSED", theWorkActivity.getClosed() );
		rc.put( "CLOSED_REASON", theWorkActivity.getClosedReason() );
		rc.put( "COMPLETE_BY", theWorkActivity.getCompleteBy() );
		rc.put( "CUSTOMER_NUM", theWorkActivity.getCustomerNum() );
		rc.put( "ACTIVITY_DATA", theWorkActivity.getData() );
		rc.put( "EXPECTED_DURATION", theWorkActivity.getExpectedDuration() );
		rc.put( "ACTUAL_DURATION", theWorkActivity.getActualDuration() );
		rc.put( "EARLIEST_START", theWorkActivity.getEarliestStart() );
		rc.put( "FIRST_NAME", theWorkActivity.getFirstName() );
		rc.put( "IS_ACCEPTED", theWorkActivity.getIsAccepted() );
		rc.put( "IS_AUTO_ASSIGNABLE", theWorkActivity.getIsAutoAssignable() );
		rc.put( "IS_HIGH_PRIORITY", theWorkActivity.getIsEmergency() );
		rc.put( "LAST_NAME", theWorkActivity.getLastName() );
		rc.put( "LATEST_START", theWorkActivity.getLatestStart() );
		rc.put( "LATITUDE", theWorkActivity.getLatitude() );
		rc.put( "LIST_NUM", theWorkActivity.getListNum() );
		rc.put( "LONGITUDE", theWorkActivity.getLongitude() );
		rc.put( "ORDER_NUM", theWorkActivity.getOrderNum() );
		rc.put( "ORDINAL", theWorkActivity.getOrdinal() );
		rc.put( "PAYMENT_NUM", theWorkActivity.getPaymentNum() );
		rc.put( "PHONE", theWorkActivity.getPhone() );
		rc.put( "PREVIOUS_ACTIVITY_NUM", theWorkActivity.getPreviousActivityNum() );
		rc.put( "PRIORITY_NAME", theWorkActivity.getPriorityName() );
		rc.put( "PROMOTION_NAME", theWorkActivity.getPromotionName() );
		rc.put( "PROMOTION_DISCOUNT_PERCENTAGE", theWorkActivity.getPromotionDiscountPercentage() );
		rc.put( "SITE", theWorkActivity.getSite() );
		rc.put( "ACTIVITY_STATE", theWorkActivity.getState() );
		rc.put( "TEMPLATE_NUM", theWorkActivity.getTemplateNum() );
		rc.put( "TRAVEL_DISTANCE", theWorkActivity.getTravelDistance() );
		rc.put( "TRAVEL_DURATION", theWorkActivity.getTravelDuration() );
		rc.put( "UPDATE_COUNT", theWorkActivity.getUpdateCount() );
	
		return rc;
		
	}//copyToContentValues

	/**
	 * Translate the supplied values to a ContentValue object for the work activity table.
	 * @param theStopDuration The new work stoppage duration.
	 * @param theStopTimerStarted Time in milliseconds since Jan 1, 1970.
	 * @return A ContentValue object.
	 */
	public static
	ContentValues copyStopDurationToContentValues(int theStopDuration, long theStopTimerStarted) {
		// Only these two columns are set, so an update with these values changes nothing else in
		// the row.
		ContentValues rc = new ContentValues();

		rc.put( "STOP_DURATION", theStopDuration );
		rc.put( "STOP_TIMER_STARTED", theStopTimerStarted);

		return rc;
		
	}//copyStopDurationToContentValues

	/**
	 * Insert a Location record.
	 * @param context Context (e.g. Android Activity).
	 * @param theLocation A Location.
	 * @return The new Uri or null if a problem.
	 */
	public static synchronized
	Uri insert( Context context, Location theLocation ) {
		// A null location returns null without touching the database. This lets
		// insert(WorkActivity) pass activities that have no pickup location.
		if ( theLocation == null ) {
			return null;
		}//if
		
		ContentValues values = copyToContentValues( theLocation );
		
		Uri rc = context.getContentResolver().insert(AppDBProvider.getLocationUri(), values);

		if (rc == null) {
			LogF.e( TAG, "Failed to insert location" );
			return null;
		}//if
		
		return rc;
		
	}//insert - Location
	
	/**
	 * Insert a work activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivity A work activity.
	 * @return The new Uri or null if a problem.
	 */
	public static synchronized
	Uri insert( Context context, WorkActivity theWorkActivity ) {
	
		// Order of steps: pickup location, aux extraction, activity row, then taxi request. The
		// taxi request is written only when the activity row was inserted.
		insert( context, theWorkActivity.getPickupLocation() );
		
		// The aux fields are derived before the values are built, so the AUX columns reflect
		// ACTIVITY_DATA. The caller's object is modified in place.
		theWorkActivity = extractAuxFields( context, theWorkActivity );
		
		ContentValues values = copyToContentValues( theWorkActivity );
	
		Uri rc = context.getContentResolver().insert(AppDBProvider.getWAUri(), values);

		if (rc == null) {
			LogF.e( TAG, "Failed to insert work activity" );
			return null;
		}//if
		
		// Save the associated Taxi request reference.
		TaxiRequestLifecycle.insert( context, theWorkActivity.getTaxiRequest() );
		
		return rc;
		
	}//insert - work activity
	
	/**
	 * Insert a list of work activities.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivities A list of work activities.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static synchronized
	void insert(Context context, List<WorkActivity> theWorkActivities) {
		// The list must not be null. Each item is inserted on its own with no transaction, so a
		// throw part-way leaves the earlier items stored. Nested static synchronized calls reuse
		// the same class lock, which Java monitors allow.
		for (WorkActivity workActivity : theWorkActivities) {
			insert( context, workActivity );
		}//for
		
	}//insert - list

	/**
	 * Updates work activity in database.
	 * <br>Notes:
	 * <br>TODO: Decide how / when to use a "smart" update versus just overwrite.
	 * @param context Context (e.g. Android Activity).
	 * @param theLocation A Location object whose primary key is the referenced activity number.
	 * @return The same value returned by the provider's update method.
	 */
	public static synchronized 
	int update( Context context, Location theLocation ) {
		// Returns the number of rows changed, or 0 for a null location or a missing row. A missing
		// row is not inserted.
		if ( theLocation == null ) {
			return 0;
		}//if
		
		ContentValues values = copyToContentValues(theLocation );
		
		Uri uri = AppDBProvider.getLocationUri(theLocation.getActivityNum());

		int rc = context.getContentResolver().update( uri, values, null, null );

		if (rc > 0) {
			LogF.d( TAG, "Location [" + theLocation.getActivityNum() + "] updated." );
		}//if
		
		return rc;
		
	}//update - Location
	
	/**
	 * Updates work activity in database.
	 * <br>Notes:
	 * <br>TODO: Decide how / when to use a "smart" update versus just overwrite.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivity A work activity whose primary key is the referenced activity number.
	 * @return The same value returned by the provider's update method.
	 */
	public static synchronized 
	int update( Context context, WorkActivity theWorkActivity ) {
		
		// A pickup location with no stored row is not created here, because update(Location) only
		// changes existing rows.
		update( context, theWorkActivity.getPickupLocation() );
		
		theWorkActivity = extractAuxFields( context, theWorkActivity );

		ContentValues values = copyToContentValues( theWorkActivity );
		
		Uri uri = AppDBProvider.getWAUri(theWorkActivity.getActivityNum());

		// Overwrites every column from copyToContentValues with the object's values. The update
		// count is written as held and is not incremented here.
		int rc = context.getContentResolver().update(uri, values, null, null);

		if (rc > 0) {
			LogF.d( TAG, "Activity [" + theWorkActivity.getActivityNum() + "] updated. New update count [" + theWorkActivity.getUpdateCount() + "]" );
		}//if
		
		// Update the associated Taxi request reference.
		TaxiRequestLifecycle.update( context, theWorkActivity.getTaxiRequest() );
		
		return rc;
		
	}//update
	
	/**
	 * Update the stop duration and start time for a work activity in the database.
	 * @param context Context (e.g. Android Activity).
	 * @param theActivityNum The activity to be updated.
	 * @param theDuration The new activity stop duration.
	 * @param theStopTimerStarted Time in milliseconds since Jan 1, 1970.
	 * @return The same value returned by the provider's update method.
	 */
	public static synchronized 
	int updateStopDuration( Context context, String theActivityNum, int theDuration, long theStopTimerStarted ) {
		// Writes only the two stop timer columns of the activity.
		ContentValues values = copyStopDurationToContentValues(theDuration, theStopTimerStarted);
		
		Uri uri = AppDBProvider.getWAUri(theActivityNum);

		int rc = context.getContentResolver().update(uri, values, null, null);
		return rc;
		
	}//updateStopDuration
	
	/**
	 * Unconditionally overwrites or adds work activities in the database.
	 * <br>Notes:
	 * <br>TODO: Has no logic to check for lost data. Overwrites all fields of matching record.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkActivities List<WorkActivity> of work activities to update / insert.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static synchronized 
	void upsert( Context context, List<WorkActivity> theWorkActivities ) {
		
		//TODO: Make this smarter: Check each field for conflict and notify user.
		for (WorkActivity activity : theWorkActivities) {
			// The existence check and the write run under the class lock, so other callers in this
			// process that use this class cannot interleave between them.
			if ( hasWorkActivity(context, activity.getActivityNum() ) ) {
				// update activity
				update( context, activity );

			} else {
				// insert activity
				insert( context, activity );
			}//if
			
		}//for
		
	}//upsert - work activities

	/**
	 * Delete work activity's location.
	 * @param context Context (e.g. Android Activity).
	 * @param theActivityNum The activity.
	 * @return true if activity location deleted any records successfully.
	 */
	public static
	boolean deleteLocation(Context context, String theActivityNum) {
		// True when at least one location row was removed.
		ContentResolver resolver = context.getContentResolver();
				
		Uri uri = AppDBProvider.getLocationUri(theActivityNum);

		int rc = resolver.delete(uri, null, null);

		return rc > 0;
		
	}//deleteLocation
	
	/**
	 * Delete a work activity and all related entities.
	 * If the activity is the active activity, then the active activity is cleared.
	 * @param context Context (e.g. Android Activity).
	 * @param theActivityNum The activity.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static 
	synchronized
	void delete(final Context ctx, String theActivityNum) {
		// Related rows are removed before the activity row in every branch. Skill rows are not
		// deleted here; see deleteSkillsByActivityNum.
		LogF.d( TAG, "delete: Activity [" + theActivityNum + "]" );
		ContentResolver resolver = ctx.getContentResolver();

		// DA also deletes alerts and uses PaymentLifecycle.deleteByActivityNum. The other branches
		// call PaymentLifecycle.delete instead.
		if ( BaseApp.getAppTypeEnum() == AppTypeEnum.DA ) {
			TaxiRequestLifecycle.delete( ctx, theActivityNum );
			deleteLocation( ctx, theActivityNum );
			PaymentLifecycle.deleteByActivityNum( ctx, theActivityNum );
			WorkStepLifecycle.deleteByActivityNum( ctx, theActivityNum );
			TaskLifecycle.deleteByActivityNum( ctx, theActivityNum );
			AlertLifecycle.deleteByActivityNum( ctx, theActivityNum );
			
			Uri uri = AppDBProvider.getWAUri(theActivityNum);

			int rc = resolver.delete(uri, null, null);

			if ( rc == 0 ) {
				LogF.d( TAG, "Failed to delete work activity [" + theActivityNum + "]" );
				
			}//if
			
		} else if ( ( BaseApp.getAppTypeEnum() ==   AppTypeEnum.TS  ) |
				    ( BaseApp.getAppTypeEnum() == AppTypeEnum.DTA ) ) { // Taxi component is used.

				TaxiRequestLifecycle.delete( ctx, theActivityNum );
				deleteLocation( ctx, theActivityNum );
				PaymentLifecycle.delete( ctx, theActivityNum );
				TaskLifecycle.deleteByActivityNum( ctx, theActivityNum );
				
				Uri uri = AppDBProvider.getWAUri( theActivityNum );

				int rc = resolver.delete( uri, null, null );

				if ( rc == 0 ) {
					LogF.d( TAG, "Failed to delete work activity [" + theActivityNum + "]" );
				}//if

		} else {
			// Clear the active activity number, if this activity was currently assigned
			// as the active crew activity, and toast a note to the user.
			if ( theActivityNum.equals( getActiveActivityNum( ctx ) ) ) {
				setActiveActivityNum( ctx, null );

				EventHelper.postEvent(
						ctx,
						EventEnum.NO_ACTIVE_ACTIVITY.name(),
						"Active activity cleared" );

				final String msg = ctx.getString( R.string.activity_unassigned, theActivityNum );

				(new Handler( ctx.getMainLooper() )).postDelayed(
						new Runnable() {
							@Override
							public void run() {
								Context appCtx=ctx;
								Toast toast =
										Toast.makeText(
												appCtx, 
												msg,
												Toast.LENGTH_LONG );
								toast.show();
							}
						}, 500 );
			}//if
			
			TaxiRequestLifecycle.delete( ctx, theActivityNum );
			deleteLocation( ctx, theActivityNum );
			PaymentLifecycle.delete( ctx, theActivityNum );
			WorkStepLifecycle.deleteByActivityNum( ctx, theActivityNum );
			TaskLifecycle.deleteByActivityNum( ctx, theActivityNum );
			
			Uri uri = AppDBProvider.getWAUri( theActivityNum );
			int rc = resolver.delete( uri, null, null );

			if ( rc == 0 ) {
				LogF.d( TAG, "Failed to deleted work activity [" + theActivityNum + "]" );
				
			}//if
			
		}//if
		
	}//delete
	
	/**
	 * Delete all work activities for a work order and all related entities.
	 * <p>
	 * The MA client does not delete activities that are still in the
	 * ready, travel or start state.
	 * @param context Context (e.g. Android Activity).
	 * @param theWorkOrderNum The number of the order.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static
	synchronized
	void deleteByWorkOrder(Context context, String theWorkOrderNum) {
		// MA keeps activities in the READY, TRAVEL or START state. Other app types delete every
		// activity of the order.
		List<WorkActivity> workActivities =
			getWorkActivitiesForWorkOrder(context, theWorkOrderNum);

		for (WorkActivity workActivity : workActivities) {
			if ( BaseApp.getAppTypeEnum() == AppTypeEnum.MA ) {
				final WorkActivityStateEnum stateEnum = workActivity.getStateEnum();
				boolean deletable = true;
			
				switch ( stateEnum ) {
					case READY: deletable = false; break;
					case TRAVEL: deletable = false; break;
					case START: deletable = false; break;
					default: break;
				}//switch
				
				if ( deletable == false ) {
					LogF.d( TAG, "Activity [" + workActivity.getActivityNum() + "] is still incomplete. Cannot delete." );
				} else {
					delete( context, workActivity.getActivityNum() );
				}//if
			} else {
				delete( context, workActivity.getActivityNum() ); // General case...
			}//if
			
		}//for
		
	}//deleteByWorkOrder
	
	/**
	 * Delete all locations, activity skill records and WorkActivity records.
	 * @param context Context (e.g. Android Activity).
	 * @return Nothing. Will throw an exception on error.
	 */
	public static synchronized 
	void deleteAll( Context context ) {
		// Removes all locations, the skills unless TS or DTA, then all activity rows. Tasks,
		// steps, payments and taxi requests are not touched here.
		ContentResolver resolver = context.getContentResolver();

		int rc = resolver.delete( AppDBProvider.getLocationsUri(), null, null);
		LogF.d( TAG, "Deleted " + rc + " locations" );

		if ( BaseApp.getAppTypeEnum() != AppTypeEnum.TS  &&
			 BaseApp.getAppTypeEnum() != AppTypeEnum.DTA ) { // Taxi does not use skills.
			rc = resolver.delete( AppDBProvider.getWorkActivitySkillsUri(), null, null);
			LogF.d( TAG, "Deleted " + rc + " activity skills" );
		}//if
		
		rc = resolver.delete( AppDBProvider.getWAAllUri(), null, null);
		LogF.d( TAG, "Deleted " + rc + " activities" );
		
	}//deleteAll
	
	/**
	 * Deletes activities that are completed or closed.
	 * @param context Context (e.g. Android Activity).
	 * @return Nothing. Will throw an exception on error.
	 */
	public static synchronized 
	void deleteAllCompleted( Context context ) {
		// The list comes from getAllPurgableActivities, so the MA supervisor order rule applies
		// here as well.
		List<String> list = getAllPurgableActivities( context );

		for (String workActivityNum : list) {
			delete( context, workActivityNum );
		}//for
		
	}//deleteAllCompleted
	
	/**
	 * Delete the skill records of an activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theActivityNum The activity.
	 * @return The number of deleted records.
	 */
	public static
	int deleteSkillsByActivityNum( Context context, String theActivityNum ) {
		// Returns the number of skill rows deleted.
		return context.getContentResolver().delete( AppDBProvider.getWorkActivitySkillUri( theActivityNum ), null, null );
	}//deleteSkillsByActivityNum
	
	/**
	 * Insert skill records for an activity.
	 * @param context Context (e.g. Android Activity).
	 * @param theActivityNum The activity.
	 * @param theSkillNums (Nullable) The skill numbers.
	 */
	public static
	void insertSkills( Context context, String theActivityNum, List<String> theSkillNums ) {
		// A null list does nothing. Each failed insert is logged and the loop goes on. Duplicate
		// skill numbers are inserted as given.
		if ( theSkillNums == null ) {
			return;
		}//if
		
		ContentResolver resolver = context.getContentResolver();
		
		for (String skillNum : theSkillNums) {
			ContentValues values = copyToActivitySkillsContentValues( skillNum, theActivityNum );
			
			if ( resolver.insert( AppDBProvider.getWorkActivitySkillUri(), values ) == null ) {
				LogF.e( TAG, "Failed to insert work activity skill" );
			}//if
		}//for
		
	}//insertSkills
	
	/**
	 * Deletes all completed or closed activities that belong to a crew with a given assigned user designation.
	 * @param context Context (e.g. Android Activity).
	 * @param assignedUser The current assigned user (crew number).
	 * @return Nothing. Will throw an exception on error.
	 */
	public static synchronized
	void deleteAllCompletedByUser(Context context, String assignedUser ) {
		// true includes activities that belong to an order. A null user applies no user filter, so
		// completed and closed activities of every user are deleted.
		List<String> list =
				getAllWorkActivityNumbers(
					context, WorkActivityStateEnum.COMPLETED, assignedUser, true );
		
		for (String workActivityNum : list) {
			delete( context, workActivityNum );
		}//for
		
		list =
				getAllWorkActivityNumbers(
					context, WorkActivityStateEnum.CLOSED, assignedUser, true );
		
		for (String workActivityNum : list) {
			delete( context, workActivityNum );
		}//for
		
	}//deleteAllCompletedByUser (in crew domain)
	
	/**
	 * Delete all activities, not part of an order, whose earliest start is older
	 * than the supplied number of days.
	 *          
	 * @param context Context (e.g. Android Activity).
	 * @param theHistoryLimitValue Any positive integer, in days. (e.g. 30 for 30 days).
	 * @return Nothing. Will throw an exception on error.
	 */
	public static
	synchronized
	void deleteBeforeDate(Context context, final int theHistoryLimitValue) {
		Calendar calendar = Calendar.getInstance();
		// Example: 30 moves the current time back 30 days and keeps the time of day. The purge
		// then covers activities starting before that moment.
		calendar.add( Calendar.DAY_OF_YEAR, (theHistoryLimitValue * -1) );
		
		Date earliestDate = calendar.getTime();
		LogF.d( TAG, "Purging all activities before " + DateHelper.formatDateTime( earliestDate ) );
		
		List<String> workActivityList =
				getAllPurgableActivitiesBeforeDate( context, earliestDate );
 
		SQLiteDatabase writableDatabase = AppDBProvider.getWritableDatabase();

		if ( writableDatabase != null ) {
			writableDatabase.beginTransaction();
			
			try {
				for (String activityNum : workActivityList) {
					delete( context, activityNum );
				}//for

				writableDatabase.setTransactionSuccessful();

			} finally {
				writableDatabase.endTransaction();
			}//try

		} else {
			LogF.e( TAG, "Database is not created yet!" );
		}//if
		
	}//deleteBeforeDate
	
	/**
	 * Deletes activities within the supplied date range that are no
	 * longer in the latest activity list. This clears out the work
	 * activity and its related entities.
	 * 
	 * @param context Context (e.g. Android Activity).
	 * @param theLatestActivityList The most recently assigned activity list. Nothing is deleted if null.
	 * @param theFromDate The starting date. Nothing is deleted if null.
	 * @param theToDate (Nullable) The ending date of the range.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static
	synchronized
	void deleteOldByDateRange( Context     context,
							   List<String> theLatestActivityList,
							   Date         theFromDate,
							   Date         theToDate ) {
		// Both date bounds are inclusive. There is no user or state filter, so completed
		// activities and order activities in the range are deleted too when absent from the latest
		// list.
		LogF.d( TAG, "deleteOldByDateRange" );
		
		if (    theFromDate == null
			 || theLatestActivityList == null ) {
			return;
		}//if
		
		String where = null;
		StringBuilder whereBuilder = new StringBuilder();
		
		whereBuilder.append( "EARLIEST_START" );
		whereBuilder.append( " >= ? " );

		final String[] whereArgs;
		
		if ( theToDate != null ) { // Optional date range condition.
			whereBuilder.append( " AND " );
			whereBuilder.append( "EARLIEST_START" );
			whereBuilder.append( " <= ? " );

			final String fromDateString = DateHelper.formatSqlDateTime( theFromDate );
			final String toDateString = DateHelper.formatSqlDateTime( theToDate );
			
			whereArgs =
				new String[] {	fromDateString,
								toDateString	};
		} else {
			// Earliest start date condition only...
			final String fromDateString = DateHelper.formatSqlDateTime( theFromDate );
			
			whereArgs =
				new String[] {	fromDateString };
		}//if
		
		where = whereBuilder.toString();
		
		final String sortOrder = null;
		
		final List<String> currentList =
				getAllWorkActivityNumbers(
					context,
					where,
					whereArgs,
					sortOrder );
		
		// See if any in the local (database) list are not in the latest (master) list.
		
		for ( String currentActNum : currentList ) {
			// contains scans the list, so the cost grows with both list sizes.
			if ( theLatestActivityList.contains( currentActNum ) == false ) {
				LogF.d( TAG, "Activity [" + currentActNum + "] nolonger exists" );
				WorkActivityLifecycle.delete( context, currentActNum );
				
			}//if
			
		}//for
		
	}//deleteOldByDateRange
	
	/**
	 * Deletes activities, not part of an order, that are no longer in the latest work activities list.
	 * @param context Context (e.g. Android Activity).
	 * @param theLatestActivityList The most recently assigned activity list.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static synchronized 
	void deleteOld( Context context, List<String> theLatestActivityList ) {
		// A null user limits the check to activities without an order, for all users.
		deleteOldByUserID( context, theLatestActivityList, null );
	}//deleteOld
	
	/**
	 * Deletes activities of an order that are no longer in the latest
	 * work activities list.
	 * @param context Context (e.g. Android Activity).
	 * @param theOrderNum The current order number.
	 * @param theLatestActivityList The most recently assigned activity list.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static
	synchronized
	void deleteOldActivitiesForOrder( Context context,
	                                  String theOrderNum,
	                                  List<String> theLatestActivityList) {
		// The latest list must not be null. No state check is made, so completed or closed
		// activities of the order are deleted too when absent.
		List<String> currentList =
				getWorkActivityNumbersByWorkOrder( context, theOrderNum );
		
		// See if any in the local (database) list are not in the latest (master) list.
		
		for (String currentActNum : currentList) {
			if ( theLatestActivityList.contains( currentActNum ) == false ) {
				LogF.d(TAG, "Activity [" + currentActNum + "] nolonger part of order [" + theOrderNum + "]");
				WorkActivityLifecycle.delete( context, currentActNum );

			} else {
				LogF.d(TAG, "Activity [" + currentActNum + "] still belongs to order [" + theOrderNum + "]");
				
			}//if
			
		}//for
		
	}//deleteOldActivitiesForOrder
	
	/**
	 * Deletes activities of an assigned user that are no longer in the latest
	 * activity list. If a null user is supplied, only activities that are not
	 * part of an order are considered.
	 * <p>
	 * Completed or closed activities are never deleted here.
	 * @param context Context (e.g. Android Activity).
	 * @param theLatestActivityList The most recently assigned activity list.
	 * @param theAssignedUser (Nullable) The crew that has been assigned the activity.
	 * @return Nothing. Will throw an exception on error.
	 */
	public static 
	synchronized
	void deleteOldByUserID( Context       context,
	                        List<String> theLatestActivityList,
							String        theAssignedUser ) {
		LogF.d( TAG, "deleteOldByUserID" );

		List<String> currentList = null;
		
		// Without a user, only activities without an order are considered. With a user, that
		// user's activities with or without an order are considered.
		if ( theAssignedUser == null ) {
			currentList =
					getAllWorkActivityNumbers( context, null, theAssignedUser, false );
			
		} else {
			currentList =
					getAllWorkActivityNumbers( context, null, theAssignedUser, true );
		
		}//if
		
		// See if any in the local (database) list are not in the latest (master) list.
		
		for (String currentActNum : currentList) {
			
			if ( theLatestActivityList.contains( currentActNum ) == false ) {
				
				// Never remove completed or closed ones.
				WorkActivityStateEnum state = getWorkActivityState( context, currentActNum );
				
				// A state that cannot be read does not protect the activity, so it is deleted.
				if ( state != null ) {
					
					switch ( state ) {
						case COMPLETED:
						case CLOSED:
							LogF.d( TAG, "Activity [" + currentActNum + "] is already completed/closed. Skipping." );
							continue;
						default:
							break;
					}
				}//if
				
				if ( theAssignedUser == null ) {
					LogF.d( TAG, "Activity [" + currentActNum + "] nolonger assigned to you." );
				} else {
					LogF.d( TAG, "Activity [" + currentActNum + "] nolonger assigned to [" + theAssignedUser + "]." );
				}//if
				
				delete( context, currentActNum );
			}//if
			
		}//for

	}//deleteOldByUserID (in crew domain)
	
	/**
	 * Clear out the auxiliary fields of all work activities and then rebuild
	 * them using the Activity Summary Filter config record.
	 * @param context Context (e.g. Android Activity).
	 */
	public static synchronized void rebuildAuxFields(Context context) {
		// Clears AUX1 to AUX5 for every row, then re-derives them through update. Each update also
		// rewrites the location and the taxi request.
		SQLiteDatabase writableDatabase = AppDBProvider.getWritableDatabase();

		if (writableDatabase == null) {
			LogF.e( TAG, "Database is not created yet! Cannot insert customer entities" );
			return;
		}//if
		
		writableDatabase.beginTransaction();
		
		try {
			// SQLite table names are case-insensitive, so WORK_ACTIVITY here is the same table as
			// work_activity in mColumns.
			final String sql =
					"UPDATE " +
					"WORK_ACTIVITY" +
					" SET " +
					"AUX1" + " = NULL" + ", " +
					"AUX2" + " = NULL" + ", " +
					"AUX3" + " = NULL" + ", " +
					"AUX4" + " = NULL" + ", " +
					"AUX5" + " = NULL";

				writableDatabase.execSQL( sql );
			
			// These objects are read after the AUX columns were set to NULL, so each starts with
			// empty aux fields. update then fills only the columns the filter config maps, and
			// every other column is written back unchanged.
			List<WorkActivity> workActivityList = WorkActivityLifecycle.getWorkActivities(context);
			
			for ( WorkActivity workActivity : workActivityList ) {
				update(context, workActivity);
			}//for
			
			writableDatabase.setTransactionSuccessful();
			
		} finally {
			writableDatabase.endTransaction();
		}
		
		
	}//rebuildAuxFields
	
}//WorkActivityLifecycle
