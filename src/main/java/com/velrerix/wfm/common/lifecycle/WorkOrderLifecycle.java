package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.config.ConfigElementTypeEnum;
import com.velrerix.wfm.common.config.ConfigField;
import com.velrerix.wfm.common.config.ConfigFilterGroup;
import com.velrerix.wfm.common.config.ConfigItem;
import com.velrerix.wfm.common.config.ConfigPickList;
import com.velrerix.wfm.common.config.CustomerDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.config.OrderDataParser;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkOrderStateEnum;
import com.velrerix.wfm.common.filter.FilterTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers that map WorkOrder objects to and from work_order rows through the content
 * resolver. The synchronized methods all share the class lock, so inserts, updates, deletes and
 * the two activity checks do not interleave within one process. The plain query methods take no
 * lock.
 */
public class WorkOrderLifecycle {
	private static final String TAG = "WorkOrderLifecycle";

	// Work order NAME column name
	private static final String CUSTOMER_NAME = "NAME";

	// An array of columns to return when a work order summary is requested
	private static final String[] mColumns = new String[] {
			"work_order.ACTUAL_DURATION",
			"work_order.ASSIGNED_USER",
			"work_order.ATTACHMENTS_DATA",
			"work_order.AUX1",
			"work_order.AUX2",
			"work_order.AUX3",
			"work_order.AUX4",
			"work_order.AUX5",
			"work_order.BUSINESS_NAME",
			"work_order.CLOSED",
			"work_order.COMPLETED",
			"work_order.CREATED",
			"work_order.CUSTOMER_NUM",
			"work_order.EXPECTED_DURATION",
			"work_order.IS_EMERGENCY",
			"work_order.ORDER_CODE_NAME",
			"work_order.ORDER_DATA",
			"work_order.ORDER_NUM",
			"work_order.PRIORITY_NAME",
			"work_order.ORDER_STATE",
			"work_order.TEMPLATE_NUM",
			"work_order.UPDATE_COUNT",
			"trim(coalesce(customer.FIRST_NAME,'') || ' ' || coalesce(customer.LAST_NAME,'')) as " + CUSTOMER_NAME
	};

	/**
	 * Returns an array of columns, which must be returned in a query for work orders
	 * @return An array of columns
	 */
	public static String[] getWorkOrderSummaryColumns() {
		// The shared static array itself is returned, so a caller that changes an element changes
		// the projection for every later caller. The NAME entry joins first and last name with a
		// space and trims the result; for example, "Ann" and null give "Ann".
		return(mColumns);
	}

	/**
	 * This helper method is used for mapping the work order columns
	 * in a cursor to a work order's properties
	 * @param workOrderCursor A cursor containing the work order to read
	 * @return The work order
	 */
	public static WorkOrder readWorkOrderFromCursor(Cursor workOrderCursor) {
		// Only the row the cursor is already on is read, so callers must move the cursor first.
		// Every column except NAME is looked up with getColumnIndexOrThrow. A cursor missing any
		// of them therefore throws IllegalArgumentException instead of returning a partial order.
		if (workOrderCursor != null) {
			int actualDuration = workOrderCursor.getInt(workOrderCursor.getColumnIndexOrThrow("ACTUAL_DURATION"));
			String assignedUser = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("ASSIGNED_USER"));
			String attachmentsData = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("ATTACHMENTS_DATA"));
			String aux1 = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("AUX1"));
			String aux2 = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("AUX2"));
			String aux3 = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("AUX3"));
			String aux4 = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("AUX4"));
			String aux5 = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("AUX5"));
			String businessName = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("BUSINESS_NAME"));
			String closed = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("CLOSED"));
			String completed = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("COMPLETED"));
			String created = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("CREATED"));
			String customerNum = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("CUSTOMER_NUM"));
			int expectedDuration = workOrderCursor.getInt(workOrderCursor.getColumnIndexOrThrow("EXPECTED_DURATION"));
			int isEmergency = workOrderCursor.getInt(workOrderCursor.getColumnIndexOrThrow("IS_EMERGENCY"));
			String orderCodeName = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("ORDER_CODE_NAME"));
			String orderData = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("ORDER_DATA"));
			String orderNum = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("ORDER_NUM"));
			String priorityName = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("PRIORITY_NAME"));
			int orderState = workOrderCursor.getInt(workOrderCursor.getColumnIndexOrThrow("ORDER_STATE"));
			String templateNum = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow("TEMPLATE_NUM"));
			int updateCount = workOrderCursor.getInt(workOrderCursor.getColumnIndexOrThrow("UPDATE_COUNT"));
			
			// Parse the order data into DataField objects
			OrderDataParser orderDataParser = new OrderDataParser();
			orderDataParser.setOrderNum(orderNum);
			// The order number is set before parsing so the parser has it during parse. ORDER_DATA
			// is also kept on the order as read.
			HashMap<String, DataField> customFields = orderDataParser.parse(orderData);
			
			// Only a work order summary will return the customer name
			String customerName;
			// getColumnIndex returns -1 for an absent column, which is why NAME is probed here
			// rather than looked up like the others.
			if (workOrderCursor.getColumnIndex(CUSTOMER_NAME) != -1)
				customerName = workOrderCursor.getString(workOrderCursor.getColumnIndexOrThrow(CUSTOMER_NAME));
			else
				customerName = null;

			WorkOrder order = new WorkOrder();
			order.setActualDuration(actualDuration);
			order.setAssignedUser(assignedUser);
			order.setAttachmentsData(attachmentsData);
			order.setAux1(aux1);
			order.setAux2(aux2);
			order.setAux3(aux3);
			order.setAux4(aux4);
			order.setAux5(aux5);
			order.setBusinessName(businessName);
			order.setClosed(closed);								
			order.setCompleted(completed);							
			order.setCreated(created);								
			order.setCustomerName(customerName);
			order.setCustomerNum(customerNum);						
			order.setCustomFields(customFields);					
			order.setExpectedDuration(expectedDuration);			
			order.setIsEmergency(isEmergency);
			order.setOrderCodeName(orderCodeName);
			order.setOrderData(orderData);							
			order.setOrderNum(orderNum);							
			order.setPriorityName(priorityName);					
			order.setState(orderState);								
			order.setTemplateNum(templateNum);						
			order.setUpdateCount(updateCount);						
			return(order);
		} else {
			LogF.e(TAG, "readWorkOrderFromCursor: Cursor is null!");
			return(null);
		}
	}
	
	/**
	 * Returns a work order
	 * @param context
	 * @param orderNum
	 * @return The order, null if no order was found 
	 */
	public static WorkOrder getWorkOrder(Context context, String orderNum) {
		return(getWorkOrder(context, orderNum, false));
	}
	
	/**
	 * Returns a work order
	 * @param context
	 * @param orderNum
	 * @param skipCheckForFileAttachments Not used
	 * @return The order, null if no order was found 
	 */
	public static WorkOrder getWorkOrder(Context context, String orderNum, boolean skipCheckForFileAttachments) {
		WorkOrder workOrder = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		
		try {
			cursor = cr.query(AppDBProvider.getWOUri(orderNum), null, null, null, null);
			// moveToFirst positions the cursor for readWorkOrderFromCursor and detects an empty
			// result. If several rows match, only the first is used.
			if ((cursor != null) && cursor.moveToFirst()) {
				workOrder = WorkOrderLifecycle.readWorkOrderFromCursor(cursor);
			} else {
				LogF.d(TAG, "No Work Order [" + orderNum + "]");
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		// Activities are attached only when the order row was found, so a missing order gives null
		// rather than an order with no activities.
		if (workOrder != null) {
			// Add the Work Activities and Work Details to the work order
			workOrder.setActivities(WorkActivityLifecycle.getWorkActivitiesForWorkOrder(context, orderNum));
		}
		
		return(workOrder);
	}

	/**
	 * Retrieves a work order from the local database for the input order number
	 * and update count.  Update count disambiguates the local copy of the work order
	 * vs the server copy.
	 * @param context
	 * @param orderNum The order number to retrieve
	 * @param updateCount The update count of the order to retrieve
	 * @return A work order with matching order number and update count
	 */
	public static WorkOrder getWorkOrderByUpdateCount(Context context, String orderNum, int updateCount) {
		LogF.d(TAG, "getWorkOrderByUpdateCount: OrderNum [" + orderNum + "], UpdateCount [" + updateCount + "]");
		
		WorkOrder order = null;
		ContentResolver cr = context.getContentResolver();

		Uri woUri = AppDBProvider.getWOUri(orderNum);
		// The selection narrows this order's URI to the row with exactly this update count.
		String selection = "UPDATE_COUNT = ?";
		String[] selectionArgs = { String.valueOf(updateCount) };
		Cursor cursor = null;
		try {
			cursor = cr.query(woUri, null, selection, selectionArgs, null);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				// Unlike getWorkOrder, this method does not load the order's activities.
				order = WorkOrderLifecycle.readWorkOrderFromCursor(cursor);
			} else {
				LogF.d(TAG, "getWorkOrderByUpdateCount: No WorkOrder found");
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return(order);
	}

	/**
	 * Returns the state of a work order. This function is expecially helpful 
	 * in quickly determining the state of a work order.
	 * @param context
	 * @param orderNum
	 * @return The order's state
	 */
	public static WorkOrderStateEnum getWorkOrderStateByOrderNum(Context context, String orderNum) {
		ContentResolver cr = context.getContentResolver();
		WorkOrderStateEnum state = null;
		
		// A null order number returns null before any query, so null here means either no order
		// number or no matching row.
		if (orderNum == null) {
			return(null);
		}
		
		Uri woUri = AppDBProvider.getWOUri(orderNum);
		final String[] COLUMNS = new String[] { "ORDER_STATE" };
		Cursor cursor = null;
		try {
			cursor = cr.query(woUri, COLUMNS, null, null, null);
	
			if ((cursor != null) && cursor.moveToFirst()) {
				state = WorkOrder.toEnum(cursor.getInt(cursor.getColumnIndexOrThrow("ORDER_STATE")));
			} else {
				LogF.d(TAG, "No Work Order [" + orderNum + "]");
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return(state);
	}

	/**
	 * Use this method for quick work order DB access to determine if the database
	 * contains any work orders
	 * @param context
	 * @return true if work orders exist, false otherwise
	 */
	public static boolean hasWorkOrders(Context context) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = AppDBProvider.getWOAllUri();
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, null, null, null, null);
	
			// This is an existence test only. The finally block still closes the cursor although
			// the result is returned from inside try.
			return(((cursor != null) && cursor.moveToFirst()) ? true : false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Tests database for a matching order number
	 * @param context
	 * @param orderNum
	 * @return true if order exists, false otherwise
	 */
	public static boolean hasWorkOrder(Context context, String orderNum) {
		ContentResolver cr = context.getContentResolver();
		Uri woUri = AppDBProvider.getWOUri(orderNum);
		
		Cursor cursor = null;
		
		try {
			cursor = cr.query(woUri, null, null, null, null);

			return(((cursor != null) && cursor.moveToFirst()) ? true : false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Helper method that tests for a matching local work order row
	 * @param context
	 * @param orderNum The work order number
	 * @param updateCount The work order update count
	 * @return true if the work order exists, false otherwise
	 */
	public static boolean hasWorkOrderByUpdateCount(Context context, String orderNum, int updateCount) {
		LogF.d(TAG, "hasWorkOrderByUpdateCount");
		
		ContentResolver cr = context.getContentResolver();
		Uri woUri = AppDBProvider.getWOUri(orderNum);
		String selection = "UPDATE_COUNT = ?";
		String[] selectionArgs = { String.valueOf(updateCount) };
		Cursor cursor = null;
		try {
			cursor = cr.query(woUri, null, selection, selectionArgs, null);
			
			return(((cursor != null) && cursor.moveToFirst()) ? true : false);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Helper method to check if a work order has any incomplete activities
	 * @param context
	 * @param orderNum Order number to check
	 * @return true if there is at least one incomplete activity, false otherwise
	 */
	public static synchronized boolean hasIncompleteActivities(Context context, String orderNum) {
		boolean incomplete;
		
		LogF.d(TAG, "hasIncompleteActivities: " + orderNum);
		ContentResolver cr = context.getContentResolver();
		Uri waUri = AppDBProvider.getWAAllUri();
		// Only activities whose ACTIVITY_STATE is between 0 and 5 count as incomplete; any other
		// value is treated as done.
		String selection = "ORDER_NUM = ? AND ACTIVITY_STATE IN (0,1,2,3,4,5)";
		String[] selectionArgs = new String[] { orderNum };
		// The query runs outside try, so an exception from it propagates with nothing to close. A
		// null cursor counts as no incomplete activities.
		Cursor cursor = cr.query(waUri, null, selection, selectionArgs, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					LogF.d(TAG, "Activity [" + cursor.getString(cursor.getColumnIndexOrThrow("ACTIVITY_NUM")) + "] is incomplete");
					incomplete = true;
				} else {
					incomplete = false;
				}
			} finally {
				cursor.close();
			}
		} else {
			incomplete = false;
		}
		
		return(incomplete);
	}

	/**
	 * Checks if a given work order has any associated work activities
	 * @param context 
	 * @param orderNum Order number to check
	 * @return true if there is at least one associated activity, false otherwise
	 */
	public static synchronized boolean hasActivities(Context context, String orderNum) {
		boolean hasActivities;
		
		LogF.d(TAG, "hasActivities: " + orderNum);
		ContentResolver cr = context.getContentResolver();
		Uri waUri = AppDBProvider.getWAAllUri();
		String selection = "ORDER_NUM = ?";
		String[] selectionArgs = new String[] { orderNum };
		Cursor cursor = null;

		try {
			// Only ACTIVITY_NUM is requested because the result is used purely to test existence.
			cursor = cr.query(waUri, new String[] { "ACTIVITY_NUM" }, 
					selection, selectionArgs, null);
			
			if ((cursor != null) && cursor.moveToFirst()) {
				LogF.d(TAG, "Order [" + orderNum + "] has activities");
				hasActivities = true;
			} else {
				hasActivities = false;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return(hasActivities);
	}

	/**
	 * Returns a work order summary for all work orders currently in the database
	 * @param context
	 * @return List of work orders
	 */
	public static List<WorkOrder> getWorkOrders(Context context) {
		// Orders come back without their activities; getWorkOrder loads a single order with them.
		return(getWorkOrdersHelper(context, null, null, null));
	}
	
	/**
	 * Helper method for retrieving work order summaries from the database
	 * @param context
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return List of work orders
	 */
	private static List<WorkOrder> getWorkOrdersHelper(Context context, String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		Uri woUri = AppDBProvider.getWOAllUri();
		List<WorkOrder> workOrders = new ArrayList<WorkOrder>(); 		
		Cursor cursor = null;
		
		try {
			cursor = cr.query(woUri, null, selection, selectionArgs, sortOrder);
			
			// moveToNext starts before the first row, so it visits every row. Any exception is
			// logged and the orders read so far are returned, including a missing column thrown
			// from readWorkOrderFromCursor. Callers may get a partial list but never an exception.
			while ((cursor != null) && cursor.moveToNext()) {
				WorkOrder workOrder = readWorkOrderFromCursor(cursor);
				workOrders.add(workOrder);
			}
		} catch (Exception e) {
			LogF.e(TAG, "getWorkOrdersHelper: Caught exception: ", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		LogF.d(TAG, "getWorkOrdersHelper: Found " +  workOrders.size() + " work orders");
		
		return(workOrders);
	}
	
	/**
	 * Returns the order number of the first work order with a matching template number
	 * @param context
	 * @param template
	 * @return The order number, null if none was found
	 */
	public static String getWorkOrderNumberByTemplateNum(Context context, String template) {
		ContentResolver cr = context.getContentResolver();
		String workOrderNum = null;
		Cursor cursor = null;
		
		if (template == null) {
			LogF.w(TAG, "TemplateNum is null. Nothing to return.");
			return(null);
		}
		
		String selection = "TEMPLATE_NUM = ?";
		String[] selectionArgs = new String[] { template };
		final String [] COLUMNS = new String[] { "ORDER_NUM" };  
		Uri woUri = AppDBProvider.getWOAllUri();
		try {			
			cursor = cr.query(woUri, COLUMNS, selection, selectionArgs, null);
			// moveToNext on a fresh cursor lands on the first row. With no sort order, the
			// database decides which of several orders sharing the template is returned.
			// Exceptions are logged and give null.
			if ((cursor != null) && cursor.moveToNext()) {
				workOrderNum = cursor.getString(cursor.getColumnIndexOrThrow("ORDER_NUM"));
			}
		} catch (Exception e) {
			LogF.e(TAG, "getAllWorkOrderNumbers: Caught exception: ", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return(workOrderNum);
	}

	/**
	 * Returns all work order numbers for all work orders currently in the
	 * database
	 * 
	 * @param context
	 * @return List of order numbers
	 */
	public static List<String> getAllWorkOrderNumbers(Context context, String selection, String[] selectionArgs, String sortOrder) {
		ContentResolver cr = context.getContentResolver();
		final String [] COLUMNS = new String[] { "ORDER_NUM" };  
		Uri woUri = AppDBProvider.getWOAllUri();
		List<String> orderNumbers = new ArrayList<String>(); 		
		Cursor cursor = null;
		
		try {
			cursor = cr.query(woUri, COLUMNS, selection, selectionArgs, sortOrder);
			while ((cursor != null) && cursor.moveToNext()) {
				orderNumbers.add(cursor.getString(cursor.getColumnIndexOrThrow("ORDER_NUM")));
			}
		} catch (Exception e) {
			LogF.e(TAG, "getAllWorkOrderNumbers: Caught exception: ", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		LogF.d(TAG, "getAllWorkOrderNumbers: Found " +  orderNumbers.size() + " orders");
		
		return(orderNumbers);
	}

	/**
	 * Returns all work order numbers for all work orders currently in the database
	 * @param context
	 * @return List of order numbers
	 */
	public static List<String> getAllWorkOrderNumbers(Context context) {
		return(getAllWorkOrderNumbers(context, null, null, null));
	}

	/**
	 * Helper method to return all work order numbers for all work orders in
	 * a particular state
	 * @param context
	 * @param state The state of work orders to return
	 * @param assignedUser The user the returned work orders must be assigned to
	 * @return List of order numbers
	 */
	public static List<String> getAllWorkOrderNumbersByState(Context context, WorkOrderStateEnum state, String assignedUser) {
		ContentResolver cr = context.getContentResolver();
		final String [] COLUMNS = new String[] { "ORDER_NUM" };
		
		String selection1 = null;
		String selection2 = null;
		String selection = null;
		String[] selectionArgs = null;
		
		if ((state != null)) {
			// The ordinal is written into the SQL text rather than bound. This relies on
			// ORDER_STATE holding enum ordinals, as noted in copyToContentValues. Reordering the
			// WorkOrderStateEnum constants would mismatch rows already stored.
			selection1 = "ORDER_STATE = " + state.ordinal();
		}
		if (assignedUser != null) {
			selection2 = "ASSIGNED_USER = ?";
			selectionArgs = new String[] { assignedUser };
		}
		// Conditions are joined with AND only when both are present. For example, a state plus
		// user "u1" gives "ORDER_STATE = n AND ASSIGNED_USER = ?" with args {"u1"}. With neither,
		// selection stays null and every order number is returned.
		if ((selection1 != null) && (selection2 != null)) {
			selection = selection1 + " AND " + selection2;
		} else if ((selection1 != null)) {
			selection = selection1;
		} else if ((selection2 != null)) {
			selection = selection2;
		}
		
		// This reads through the summary URI, unlike the other order-number lists, and takes only
		// ORDER_NUM from it.
		Uri woUri = AppDBProvider.getWOSummaryUri();
		List<String> orderNumbers = new ArrayList<String>(); 
		Cursor cursor = null;
		
		try {
			cursor = cr.query(woUri, COLUMNS, selection, selectionArgs, null);
			while ((cursor != null) && cursor.moveToNext()) {
				orderNumbers.add(cursor.getString(cursor.getColumnIndexOrThrow("ORDER_NUM")));
			}
		} catch (Exception e) {
			LogF.e(TAG, "getAllWorkOrderNumbersByState: Caught exception: ", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return(orderNumbers);
	}

	/*
	 * Converts the order status names (like Ready) into their corresponding
	 * state ordinals to be used in a query.
	 */
	public static List<String> getOrderStatesFromName(Context context, List<String> stateNames) {
		// Names are compared with the current locale's resource strings, so they must match the UI
		// language. Only pending, ready, completed and closed are mapped; anything else is logged
		// and dropped, so the result can be shorter than the input. Each result is the state
		// ordinal as a string. A null list or a null element throws NullPointerException.
		List<String> orderStates = new ArrayList<String>();
		
		for (String state : stateNames) {
			if (state.equals(context.getResources().getString(R.string.order_state_pending))) {
				orderStates.add(String.valueOf(WorkOrderStateEnum.PENDING.ordinal()));
			} else if (state.equals(context.getResources().getString(R.string.order_state_ready))) {
				orderStates.add(String.valueOf(WorkOrderStateEnum.READY.ordinal()));
			} else if (state.equals(context.getResources().getString(R.string.order_state_completed))) {
				orderStates.add(String.valueOf(WorkOrderStateEnum.COMPLETED.ordinal()));
			} else if (state.equals(context.getResources().getString(R.string.order_state_closed))) {
				orderStates.add(String.valueOf(WorkOrderStateEnum.CLOSED.ordinal()));
			} else {
				LogF.e(TAG, "Unhandled order state [" +  state + "]");
			}
		}
		return(orderStates);
	}
	
	/**
	 * Helper method for finding all order numbers with a matching template number.
	 * @param context
	 * @param templateNum
	 * @return List of order numbers
	 */
	public static List<String> getAllWorkOrderNumbersByTemplateNum(Context context, String templateNum) {
		String selection = "TEMPLATE_NUM = ?";
		String[] selectionArgs = new String[] { templateNum };
		return(getAllWorkOrderNumbers(context, selection, selectionArgs, null));
	}
	
	/**
	 * Returns a unique order number for this work order
	 * @return Returns the order number
	 */
	public static String makeOrderNum() {
		String orderNum;
		
		// Any uniqueness of the key comes from DateHelper.makeEntityKey; this method only supplies
		// the "ORD-" prefix.
		orderNum = DateHelper.makeEntityKey("ORD-");
		return(orderNum);
	}
	
	/**
	 * Creates a duplicate copy of a work order, along with template number, activities, and details.
	 * The copy is not assigned to any user.
	 * @param context
	 * @param templateNum
	 * @param sourceOrder This is the current order to duplicate  
	 * @return The new work order
	 */
	public static WorkOrder duplicateWorkOrder(Context context, String templateNum, WorkOrder sourceOrder) {
		// Nothing is written to the database here, so the caller has to insert the returned order.
		// AUX1 to AUX5 are left unset; extractAuxFields fills them from ORDER_DATA on insert. The
		// new order number must be assigned before duplicateWorkActivities, which is passed
		// newOrder.getOrderNum().
		WorkOrder newOrder;
	
		newOrder = new WorkOrder();
		// Duplicate editable fields
		newOrder.setActualDuration(-1);
		// Set assigned to nothing
		newOrder.setAssignedUser(null);
		
		newOrder.setAttachmentsData(sourceOrder.getAttachmentsData());
		newOrder.setBusinessName(sourceOrder.getBusinessName());
		// The timestamps are cleared, and the state is set to PENDING with update count 0,
		// whatever state the source order was in.
		newOrder.setClosed(null);
		newOrder.setCompleted(null);
		newOrder.setCreated(null);
		newOrder.setCustomerName(sourceOrder.getCustomerName());
		newOrder.setCustomerNum(sourceOrder.getCustomerNum());
		newOrder.setCustomFields(sourceOrder.getCustomFields());
		newOrder.setExpectedDuration(sourceOrder.getExpectedDuration());
		newOrder.setIsEmergency(sourceOrder.getIsEmergency());
		newOrder.setOrderCodeName(sourceOrder.getOrderCodeName());
		newOrder.setOrderData(sourceOrder.getOrderData());
		// Assign new order number
		newOrder.setOrderNum(makeOrderNum());
		newOrder.setPriorityName(sourceOrder.getPriorityName());
		newOrder.setState(WorkOrderStateEnum.PENDING);
		newOrder.setTemplateNum(templateNum);
		// New order has not been updated yet
		newOrder.setUpdateCount(0);

		// Get all the work activities and details associated with the order
		List<WorkActivity> activities = WorkActivityLifecycle.getWorkActivitiesForWorkOrder(context, sourceOrder.getOrderNum());
		
		// Duplicate the work activities (details get duplicated here)
		List<WorkActivity> newActivities = WorkActivityLifecycle.duplicateWorkActivities(context, templateNum, newOrder.getOrderNum(), activities);
		
		// Restore the activities
		newOrder.setActivities(newActivities);
		
		return(newOrder);
	}
	
	/*
	 * Extracts pre-defined values and assigns them to the appropriate AUX fields
	 * to support filtering. Invokes the Filter Configuration LUTs. Therefore the
	 * Filter Configuration entries must be loaded before invoking this method.
	 */
	private static WorkOrder extractAuxFields(Context context, WorkOrder workOrder) {
		// The same WorkOrder instance is changed in place and returned. It is returned untouched
		// when there is no ORDER_DATA or the app type is not DA, MA or DTP. Aux values are only
		// ever set, never cleared, so an earlier value stays unless something overwrites it.
		if (workOrder.getOrderData() == null) {
			return workOrder;
		}

		final ConfigFilterGroup configFilterGroup;
		if (BaseApp.getAppTypeEnum() == AppTypeEnum.DA) {
			configFilterGroup = BaseApp.getConfigManager().getConfigFilterGroup(context, FilterTypeEnum.TB_ORDER_SUMMARY_FILTER.name());
			if (configFilterGroup == null) {
				// Toast.makeText needs a thread with a Looper, so insert and update must be called
				// from one whenever this configuration can be missing. The order is then saved
				// without aux extraction.
				Toast.makeText(context,
						       context.getResources().getString(R.string.no_configuration,
						       FilterTypeEnum.TB_ORDER_SUMMARY_FILTER.name()), Toast.LENGTH_SHORT).show();
				return workOrder;
			}
		} else if ((BaseApp.getAppTypeEnum() == AppTypeEnum.MA) || (BaseApp.getAppTypeEnum() == AppTypeEnum.DTP)) {
			configFilterGroup = BaseApp.getConfigManager().getConfigFilterGroup(context, FilterTypeEnum.TF_ORDER_SUMMARY_FILTER.name());
			if (configFilterGroup == null) {
				Toast.makeText(context, 
						       context.getResources().getString(R.string.no_configuration,
						       FilterTypeEnum.TF_ORDER_SUMMARY_FILTER.name()), Toast.LENGTH_SHORT).show();
				return workOrder;
			}
		} else
			return workOrder;

		final List<ConfigItem> items = configFilterGroup.getItems();
		final HashMap<String, ConfigField> configFields = BaseApp.getConfigManager().getFields(context);
		final HashMap<String, ConfigPickList> configPickLists = BaseApp.getConfigManager().getPickLists(context);

		CustomerDataParser parser = new CustomerDataParser(); //Common Config parser
		final HashMap<String, DataField> fields = parser.parse(workOrder.getOrderData());

		/* Parse and map into AUX columns
		 * Process Filter fields and picklists
		 */
		for (ConfigItem item : items) {
			// Items are processed in configuration order, so the later item wins when two map to
			// the same aux column. Fields and pick lists are matched against the parsed ORDER_DATA
			// by external name. Aux column names must be exactly "aux1" to "aux5" in lowercase.
			if (item.getType() == ConfigElementTypeEnum.FIELD_REF || item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
				if (item.getType() == ConfigElementTypeEnum.FIELD_REF) {
					// Order filter record found. Lookup the field
					final ConfigField configField = configFields.get(item.getInternalName());
					if (configField == null) {
						LogF.e(TAG, "Missing config field for internal name [" + item.getInternalName() + "]");
						continue;
					}
					if (fields.containsKey(configField.getExternalName())) {
						final DataField field = fields.get(configField.getExternalName());
						if ((configField.getAuxColumn() != null)) {
							final String auxColumn = configField.getAuxColumn();
							LogF.d(TAG, "extractAuxFields: Filter field [" + item.getInternalName() +
                                "], value [" + field.getValue() + "] maps to aux column [" + auxColumn + "]");
							if (auxColumn.equals("aux1")) {
								workOrder.setAux1(field.getValue());
							} else if (auxColumn.equals("aux2")) {
								workOrder.setAux2(field.getValue());
							} else if (auxColumn.equals("aux3")) {
								workOrder.setAux3(field.getValue());
							} else if (auxColumn.equals("aux4")) {
								workOrder.setAux4(field.getValue());
							} else if (auxColumn.equals("aux5")) {
								workOrder.setAux5(field.getValue());
							} else {
								LogF.e(TAG, "Invalid aux column value [" + auxColumn + "]. Value is not copied.");
							}
						}
					}
				} else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
					// Order filter record found. Lookup the picklist
					final ConfigPickList configPickList = configPickLists.get(item.getInternalName());
					if (configPickList == null) {
						LogF.e(TAG, "Missing config pick list for internal name [" + item.getInternalName() + "]");
						continue;
					}
					if (fields.containsKey(configPickList.getExternalName())) {
						final DataField field = fields.get(configPickList.getExternalName());
						if ((configPickList.getAuxColumn() != null)) {
							final String auxColumn = configPickList.getAuxColumn();
							LogF.d(TAG, "extractAuxFields: Filter pick list [" + item.getInternalName() +
                                "], value [" + field.getValue() + "] maps to aux column [" + auxColumn + "]");
							if (auxColumn.equals("aux1")) {
								workOrder.setAux1(field.getValue());
							} else if (auxColumn.equals("aux2")) {
								workOrder.setAux2(field.getValue());
							} else if (auxColumn.equals("aux3")) {
								workOrder.setAux3(field.getValue());
							} else if (auxColumn.equals("aux4")) {
								workOrder.setAux4(field.getValue());
							} else if (auxColumn.equals("aux5")) {
								workOrder.setAux5(field.getValue());
							}  else {
								LogF.e(TAG, "Invalid aux column value [" + auxColumn + "]. Value is not copied.");
							}						
						}
					}
				}
			}
		}
		return workOrder;
	}
	
	/**
	 * Every column read by readWorkOrderFromCursor is written here except two. NAME comes from the
	 * customer join, and the custom fields are rebuilt from ORDER_DATA on read. A new column has
	 * to be added here, in that reader and in the summary columns.
	 */
	private static ContentValues copyToContentValues(WorkOrder workOrder) {
		ContentValues values = new ContentValues();
		values.put("ACTUAL_DURATION", workOrder.getActualDuration());
		values.put("ASSIGNED_USER", workOrder.getAssignedUser());
		values.put("ATTACHMENTS_DATA", workOrder.getAttachmentsData());
		values.put("AUX1", workOrder.getAux1());
		values.put("AUX2", workOrder.getAux2());
		values.put("AUX3", workOrder.getAux3());
		values.put("AUX4", workOrder.getAux4());
		values.put("AUX5", workOrder.getAux5());
		values.put("BUSINESS_NAME", workOrder.getBusinessName());
		values.put("CLOSED", workOrder.getClosed());
		values.put("COMPLETED", workOrder.getCompleted());
		values.put("CREATED", workOrder.getCreated());
		values.put("CUSTOMER_NUM", workOrder.getCustomerNum());
		values.put("EXPECTED_DURATION", workOrder.getExpectedDuration());
		// Store flag as an integer
		values.put("IS_EMERGENCY", workOrder.getIsEmergency());
		values.put("ORDER_CODE_NAME", workOrder.getOrderCodeName());
		values.put("ORDER_DATA", workOrder.getOrderData());
		values.put("ORDER_NUM", workOrder.getOrderNum());
		values.put("PRIORITY_NAME", workOrder.getPriorityName());
		// Database stores ordinal values of enum
		values.put("ORDER_STATE", workOrder.getState());
		values.put("TEMPLATE_NUM", workOrder.getTemplateNum());
		values.put("UPDATE_COUNT", workOrder.getUpdateCount());

		return(values);
	}
	
	/**
	 * Inserts a new work order into the database 
	 * @param context
	 * @param workOrder The data for the work order to insert
	 * @return The uri of the inserted work order, null if the insert failed
	 */
	public synchronized static Uri insert(Context context, WorkOrder workOrder) {
		Uri workOrderUri;
		
		// Aux extraction runs before the values are copied, so AUX1 to AUX5 reflect the current
		// ORDER_DATA. It also changes the caller's object.
		workOrder = extractAuxFields(context, workOrder);
		
		ContentValues values = copyToContentValues(workOrder);
		
		ContentResolver cr = context.getContentResolver();
		workOrderUri = cr.insert(AppDBProvider.getWOUri(), values);
	    // A null URI means the row was not inserted, and the caller learns this only from the
	    // return value.
	    if (workOrderUri == null) {
	    	LogF.e(TAG, "Failed to insert work order");
	    }
	    return(workOrderUri);
	}
	
	/**
	 * Updates an existing Work Order in the database to match the input Work Order
	 * @param context
	 * @param workOrder The work order to update
	 * @return The number of rows updated
	 */
	public synchronized static int update(Context context, WorkOrder workOrder) {
		int affectedRows;
		
		workOrder = extractAuxFields(context, workOrder);
		
		ContentValues values = copyToContentValues(workOrder);
		
		ContentResolver cr = context.getContentResolver();
		// The row is chosen by order number through the URI alone, so a missing order updates 0
		// rows. Activities are not written here.
		Uri uri = AppDBProvider.getWOUri(workOrder.getOrderNum());
		affectedRows = cr.update(uri, values, null, null);
		LogF.d(TAG, "Rows updated: " + affectedRows);
		return(affectedRows);
	}

	/**
	 * Deletes a work order and its associated activities and details from the database
	 * @param orderNum
	 */
	public synchronized static void delete(Context context, String orderNum) {
		delete(context, orderNum, false);
	}
	
	/*
	 * Deletes the work order and its associated activities and details.
	 * @param context
	 * @param orderNum
	 * @param showMessage
	 * Prints a toast message indicating work order has been unassigned
	 */
	public synchronized static void delete(final Context ctx, final String orderNum, boolean showMessage) {
		ContentResolver cr = ctx.getContentResolver();

		// Delete activities first, otherwise orphaned rows remain
		WorkActivityLifecycle.deleteByWorkOrder(ctx, orderNum);
		// Delete the work order
		int nrows = cr.delete(AppDBProvider.getWOUri(orderNum), null, null);

		// Display message after slight delay after background delete has
		// completed
		if (nrows == 0) {
			LogF.d(TAG, "Failed to deleted work order [" + orderNum + "]");
		} else if (showMessage) {
			// The toast is posted to the main looper so that delete can run on any thread; the 500
			// ms delay only defers the message. It is shown only when a work order row was
			// actually removed.
			new Handler(ctx.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, ctx.getString(R.string.order_unassigned, orderNum), Toast.LENGTH_LONG).show();
				}
			}, 500);
		}
	}

	/**
	 * Deletes all work orders in the database
	 * @param context
	 */
	public synchronized static void deleteAll(Context context) {
		LogF.d(TAG, "deleteAll");
		// Each order is deleted separately through delete, so its activities go with it. There is
		// no single transaction, so a failure partway leaves the remaining orders in place.
		List<String> workOrderNumbers = getAllWorkOrderNumbers(context);
		
		for (String orderNum : workOrderNumbers) {
			delete(context, orderNum);
		}
	}

	/**
	 * This method is invoked by the task to examine the freshly downloaded
	 * order numbers, and compare against order numbers residing on the tablet.
	 * This allow the old to be purged from the tablet.
	 */
	public synchronized static void deleteOld(Context context, List<String> newOrderNums) {
		// Get a list of all order on the tablet
		List<String> oldOrderNums = getAllWorkOrderNumbers(context);

		// Loop through and examine each orders
		for (String oldOrderNum: oldOrderNums) {
			// Any local order missing from newOrderNums is purged, so an empty list deletes
			// everything. On MA, orders are kept when they are COMPLETED or when
			// hasAssignedWorkActivitiesForOrder is true. That check runs first, so such an order
			// is kept in any state.
			if (!newOrderNums.contains(oldOrderNum)) {
				// If this is the MA, skip orders with activities assigned to this user
				if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA) {
					WorkOrderStateEnum state = getWorkOrderStateByOrderNum(context, oldOrderNum);
						
					if (WorkActivityLifecycle.hasAssignedWorkActivitiesForOrder(context, oldOrderNum)) {
						LogF.d(TAG, "Order [" +oldOrderNum + "] not assigned to you but still has assigned activities to you. Order not purged.");
					} else if (state == WorkOrderStateEnum.COMPLETED) {
						LogF.d(TAG, "Order [" + oldOrderNum + "] is already completed. Order not purged.");
					} else {
						LogF.d(TAG, "Order [" + oldOrderNum + "] nolonger assigned to you.");
						delete(context, oldOrderNum);
					}
				} else {
					LogF.d(TAG, "Order [" + oldOrderNum + "] nolonger assigned to you.");
					delete(context, oldOrderNum);
				}								
			} else {
				LogF.d(TAG, "Order [" + oldOrderNum + "] is still assigned to you.");
			}
		}
	}

	/**
	 * Deletes all work orders in the database that are either closed or completed
	 * @param context
	 */
	public synchronized static void deleteAllCompleted(Context context) {
		// COMPLETED and CLOSED orders are fetched and deleted in two separate passes.
		List<String> workOrderNumbers = getAllWorkOrderNumbersByState(context, WorkOrderStateEnum.COMPLETED, null);
		
		for (String orderNum : workOrderNumbers) {
			delete(context, orderNum);
		}
		workOrderNumbers = getAllWorkOrderNumbersByState(context, WorkOrderStateEnum.CLOSED, null);
		
		for (String orderNum : workOrderNumbers) {
			delete(context, orderNum);
		}

		if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA) {
			// Delete all orders with no activities assigned to this user	
			Crew crew = AllUserLifecycle.getCrew(context, RestClient.getInstance(context).getUserID());
			// This applies to an MA user who is a crew member but not a supervisor. Every
			// remaining order with no activity rows is deleted, whatever its state. hasActivities
			// counts any activity of the order and does not look at assignment.
			if ((crew != null) && crew.getIsCrew() && !crew.getIsSupervisor()) {
				workOrderNumbers = getAllWorkOrderNumbers(context);
			
				for (String orderNum : workOrderNumbers) {
					// If order has no activities, delete it
					if (!hasActivities(context, orderNum)) {
						LogF.d(TAG, "deleteAllCompleted: Order [" + orderNum + "] has no more activities assigned to this user. Deleting.");
						delete(context, orderNum);
					}
				}
			}	
		}
	}

	/**
	 * DANGER: Resets all Aux field values (to null) in database and rebuilds
	 * their values by reparsing from the order's data field.
	 * @param context
	 */
	public static void rebuildAuxFields(Context context) {
		// A null database means nothing is reset or rebuilt.
		SQLiteDatabase db = AppDBProvider.getWritableDatabase(); 
		if (db == null) {
			LogF.e(TAG, "Database is not created yet! Cannot insert customer entities");
			return;
		}

		// Reset the aux fields of all the WorkOrders
		db.beginTransaction();
		// The reset has to run before getWorkOrders so that every order is read back with null aux
		// values. Update then refills only what the current filter configuration maps, and a field
		// that is no longer mapped ends up null. The transaction commits only if nothing throws.
		// getWorkOrders catches its own exceptions, so a failed read gives fewer orders, and the
		// reset still commits for the orders that were left out.
		try {
			String sql = "UPDATE WORK_ORDER SET AUX1 = NULL, AUX2 = NULL, AUX3 = NULL, AUX4 = NULL, AUX5 = NULL";

			db.execSQL(sql);
			
			List<WorkOrder> orders = getWorkOrders(context);

			for (WorkOrder order: orders) {
				update(context, order);
			}

			// If all is good commit the transaction
			db.setTransactionSuccessful();
		} finally {
			// All done commit or don't update
			db.endTransaction();
		}		
	}

	/**
	 * Holds the views of a work order row.
	 */
	static class ViewHolder {
        public NetworkImageView photo;
        public ImageView stateicon;
        public TextView headline;
        public TextView line1;
        public TextView line2;
        public TextView line3;
        public TextView line4;
        public TextView line5;
    }
	
}
