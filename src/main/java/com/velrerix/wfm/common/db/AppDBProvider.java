/*
 * Serves the app's SQLite database to Android content resolvers under an authority picked at run
 * time, one per app type. initialize must run first: it sets the authority, builds every relative
 * path and full content URI string into static fields, and registers the paths in a UriMatcher
 * that the static get...Uri helpers and all four data methods depend on. onCreate opens the
 * database helper, which the static getWritableDatabase and recreateDB also use. query, insert,
 * update and delete each turn a matched code into a table or join plus a WHERE clause taken from
 * the URI's last segment, and notifyChanges then signals the written URI and related list URIs.
 */
package com.velrerix.wfm.common.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.DataTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.util.List;
import java.util.Locale;

/**
 * All routing state lives in static fields, so every instance of this provider in a process shares
 * one database helper, one matcher and one set of URI strings. Whichever call to initialize or
 * onCreate ran last decides what they hold, and the instance methods read them without any
 * locking.
 */
public class AppDBProvider extends ContentProvider {
  /**
   * Log tag for the LogF calls below; the debug line at the end of initialize passes the same text
   * as a literal instead of this constant.
   */
  private static final String TAG = "AppDBProvider";

  /**
   * Authority used in every URI string and matcher entry. It is public and not final because
   * initialize replaces it with one of the per-app authorities below; it keeps this starting value
   * only when the app type reaches the default case. Assigning it directly has no effect on the
   * URI strings or the matcher until initialize runs again, because those are built from it only
   * there.
   */
  public static       String CONTENT_PATH    = "com.velrerix.wfm.common.provider.db";
  /**
   * Authorities that initialize chooses between, one for each AppTypeEnum case it handles: DA, MA,
   * TS, DTA and DTP. Content resolvers reach a provider only through an authority it declares, so
   * the value picked here has to be the one the running app declares for this provider.
   */
  public static final String MA_CONTENT_PATH  = "com.velrerix.wfm.tfield.provider.db";
  public static final String DA_CONTENT_PATH  = "com.velrerix.wfm.tbase.provider.db";
  public static final String TS_CONTENT_PATH  = "com.velrerix.wfm.tservice.provider.db";
  public static final String DTA_CONTENT_PATH = "com.quatavel.app.provider.db";
  public static final String DTP_CONTENT_PATH = "com.velrerix.medico.gp.provider.db";

  /**
   * Shared database helper created in onCreate. Until then it is null: the static
   * getWritableDatabase returns null, while query, insert, update, delete and recreateDB
   * dereference it without a check.
   */
  private static AppDBOpenHelper mOpenHelper;

  private static String ALERT_PATH;
  private static String ALERT_URI;

  private static String APPOINTMENT_WINDOW_PATH;
  private static String APPOINTMENT_WINDOW_URI;

  private static String APPOINTMENT_WINDOWS_PATH;
  private static String APPOINTMENT_WINDOWS_URI;

  /**
   * Alert list variants share the alerts/ prefix and each gets its own match code, so query can
   * filter alerts by activity or by crew and, for the map variants, join them to the row they
   * point at.
   */
  private static String ALERT_ACTIVITIES_PATH;
  private static String ALERT_ACTIVITIES_URI;
  private static String ALERT_CREWS_PATH;
  private static String ALERT_CREWS_URI;
  private static String ALERT_MAP_ACTIVITIES_PATH;
  private static String ALERT_MAP_ACTIVITIES_URI;
  private static String ALERT_MAP_CREWS_PATH;
  private static String ALERT_MAP_CREWS_URI;

  private static String ALERTS_PATH;
  private static String ALERTS_URI;

  private static String AREA_PATH;
  private static String AREA_URI;

  private static String AREAS_PATH;
  private static String AREAS_URI;

  private static String BUSINESS_PATH;
  private static String BUSINESS_URI;

  private static String BUSINESSES_PATH;
  private static String BUSINESSES_URI;

  /**
   * Config entries are keyed by CONFIG_STATE_NAME; the plural configs path lists or clears the
   * whole config table.
   */
  private static String CONFIG_PATH;
  private static String CONFIG_URI;
  private static String CONFIG_ALL_PATH;
  private static String CONFIG_ALL_URI;

  private static String COST_PATH;
  private static String COST_URI;
  
  private static String COSTS_PATH;
  private static String COSTS_URI;

  /**
   * The all-user family covers the all_user table and its three link tables for businesses, skills
   * and privileges; each has an item path keyed by user id and a plural path that joins the link
   * table to all_user.
   */
  private static String ALL_USER_PATH;
  private static String ALL_USER_URI;

  private static String ALL_USER_SUMMARY_PATH;
  private static String ALL_USER_SUMMARY_URI;

  private static String ALL_USER_ALL_PATH;
  private static String ALL_USER_ALL_URI;

  private static String ALL_USER_BUSINESS_PATH;
  private static String ALL_USER_BUSINESS_URI;

  private static String ALL_USER_BUSINESSES_PATH;
  private static String ALL_USER_BUSINESSES_URI;

  private static String ALL_USER_SKILL_PATH;
  private static String ALL_USER_SKILL_URI;

  private static String ALL_USER_SKILLS_PATH;
  private static String ALL_USER_SKILLS_URI;

  private static String ALL_USER_PRIVILEGE_PATH;
  private static String ALL_USER_PRIVILEGE_URI;

  private static String ALL_USER_PRIVILEGES_PATH;
  private static String ALL_USER_PRIVILEGES_URI;

  private static String CUSTOMER_PATH;
  private static String CUSTOMER_URI;
  
  private static String CUSTOMERS_PATH;
  private static String CUSTOMERS_URI;

  /**
   * Data versions are keyed by DATA_TYPE_NAME in data_version; the pick-list variant below narrows
   * that table further to a single pick list.
   */
  private static String DATA_VERSION_PATH;
  private static String DATA_VERSION_URI;

  /**
   * Pick-list data-version entry: the PATH is the matcher prefix, while FMT is a String.format
   * pattern with two %s slots that getDataVersionPickListUri fills with the data type name and the
   * pick list's internal name.
   */
  private static String DATA_VERSION_PL_PATH;
  private static String DATA_VERSION_PL_FMT;

  private static String DATA_VERSIONS_PATH;
  private static String DATA_VERSIONS_URI;

  private static String FEEDBACK_PATH;
  private static String FEEDBACK_URI;

  private static String FEEDBACKS_PATH;
  private static String FEEDBACKS_URI;

  private static String LOCATION_PATH;
  private static String LOCATION_URI;

  private static String LOCATIONS_PATH;
  private static String LOCATIONS_URI;

  private static String PAYMENT_PATH;
  private static String PAYMENT_URI;

  private static String PAYMENTS_PATH;
  private static String PAYMENTS_URI;

  private static String PICKLIST_PATH;
  private static String PICKLIST_URI;

  private static String PICKLISTS_PATH;
  private static String PICKLISTS_URI;
  
  /**
   * Pick-item URIs sit under picklists/<list name>/, so they are kept as format patterns rather
   * than fixed strings; FMT1 stops after pickitem, and FMT2 adds the item as one more segment.
   */
  private static String PICKITEM_PATH;
  private static String PICKITEM_FMT1;
  private static String PICKITEM_FMT2;

  /**
   * Format for all items of one pick list, with the list's internal name as its only %s.
   */
  private static String PICKITEMS_PATH;
  private static String PICKITEMS_FMT;

  /**
   * Flat path over the whole pick_item table, with no list name in it; query returns every item of
   * every list.
   */
  private static String PICKITEMS_ALL_PATH;
  private static String PICKITEMS_ALL_URI;

  private static String PRIORITY_PATH;
  private static String PRIORITY_URI;

  private static String PRIORITIES_PATH;
  private static String PRIORITIES_URI;

  private static String PROMOTION_PATH;
  private static String PROMOTION_URI;

  private static String PROMOTIONS_PATH;
  private static String PROMOTIONS_URI;

  private static String PUBLIC_CREW_PATH;
  private static String PUBLIC_CREW_URI;

  private static String PUBLIC_CREWS_PATH;
  private static String PUBLIC_CREWS_URI;

  /**
   * Regions and region commissions are keyed by region_num and region_commission_num; both of
   * their paths use an underscore, unlike most others.
   */
  private static String REGION_PATH;
  private static String REGION_URI;

  private static String REGIONS_PATH;
  private static String REGIONS_URI;

  private static String REGION_COMMISSION_PATH;
  private static String REGION_COMMISSION_URI;

  private static String REGION_COMMISSIONS_PATH;
  private static String REGION_COMMISSIONS_URI;

  private static String REMINDER_PATH;
  private static String REMINDER_URI;

  private static String REMINDERS_PATH;
  private static String REMINDERS_URI;

  private static String SKILL_PATH;
  private static String SKILL_URI;

  private static String SKILLS_PATH;
  private static String SKILLS_URI;

  private static String TASK_PATH;
  private static String TASK_URI;

  /**
   * Task URIs come only as keyed-by-activity, keyed-by-order and all forms, plus the bare task
   * path that insert uses; there is no single-task path that takes an id.
   */
  private static String TASKS_ACTIVITY_PATH;
  private static String TASKS_ACTIVITY_URI;

  private static String TASKS_ORDER_URI;
  private static String TASKS_ORDER_PATH;

  private static String TASKS_ALL_PATH;
  private static String TASKS_ALL_URI;

  /**
   * Taxi requests are keyed by activity_num rather than by a request number.
   */
  private static String TAXI_REQUEST_PATH;
  private static String TAXI_REQUEST_URI;

  private static String TAXI_REQUESTS_PATH;
  private static String TAXI_REQUESTS_URI;

  private static String TRIP_PATH;
  private static String TRIP_URI;

  private static String TRIPS_PATH;
  private static String TRIPS_URI;

  private static String VEHICLE_PATH;
  private static String VEHICLE_URI;

  private static String VEHICLES_PATH;
  private static String VEHICLES_URI;
  
  /**
   * Work action and the code tables below are lookup tables keyed by a NAME column; the
   * code-action and code-skill link tables are keyed by activity_code_name, the order-activity
   * link by order_code_name.
   */
  private static String WORK_ACTION_PATH;
  private static String WORK_ACTION_URI;
  
  private static String WORK_ACTIONS_PATH;
  private static String WORK_ACTIONS_URI;
  
  private static String WORK_ACTIVITY_CODE_PATH;
  private static String WORK_ACTIVITY_CODE_URI;
  
  private static String WORK_ACTIVITY_CODES_PATH;
  private static String WORK_ACTIVITY_CODES_URI;
  
  private static String WORK_ACTIVITY_CODE_ACTION_PATH;
  private static String WORK_ACTIVITY_CODE_ACTION_URI;
  
  private static String WORK_ACTIVITY_CODE_ACTIONS_PATH;
  private static String WORK_ACTIVITY_CODE_ACTIONS_URI;
  
  private static String WORK_ACTIVITY_CODE_SKILL_PATH;
  private static String WORK_ACTIVITY_CODE_SKILL_URI;
  
  private static String WORK_ACTIVITY_CODE_SKILLS_PATH;
  private static String WORK_ACTIVITY_CODE_SKILLS_URI;
  
  private static String WORK_ACTIVITY_SKILL_PATH;
  private static String WORK_ACTIVITY_SKILL_URI;
  
  private static String WORK_ACTIVITY_SKILLS_PATH;
  private static String WORK_ACTIVITY_SKILLS_URI;
  
  private static String WORK_ORDER_CODE_PATH;
  private static String WORK_ORDER_CODE_URI;
  
  private static String WORK_ORDER_CODES_PATH;
  private static String WORK_ORDER_CODES_URI;
  
  private static String WORK_ORDER_ACTIVITY_CODE_PATH;
  private static String WORK_ORDER_ACTIVITY_CODE_URI;
  
  private static String WORK_ORDER_ACTIVITY_CODES_PATH;
  private static String WORK_ORDER_ACTIVITY_CODES_URI;
  
  /**
   * Paths in the WO, WA, WS and WT families resolve to the work_order, work_activity, work_step
   * and work_template tables; each family has an item path plus list variants such as summary,
   * template or all.
   */
  private static String WO_PATH;
  private static String WO_URI;
  
  private static String WO_SUMMARY_PATH;
  private static String WO_SUMMARY_URI;
  
  /**
   * Template list for one customer; the URI is always used with a customer number appended,
   * because only the keyed form is registered.
   */
  private static String WO_CUSTOMER_ORDER_TEMPLATE_PATH; 
  private static String WO_CUSTOMER_ORDER_TEMPLATE_URI; 
  
  private static String WO_ALL_PATH;
  private static String WO_ALL_URI;
  
  private static String WA_PATH;
  private static String WA_URI;
  
  private static String WA_SUMMARY_PATH;
  private static String WA_SUMMARY_URI;
  
  private static String WA_CUSTOMER_ACTIVITY_TEMPLATE_PATH; 
  private static String WA_CUSTOMER_ACTIVITY_TEMPLATE_URI; 
  
  private static String WA_ALL_PATH;
  private static String WA_ALL_URI;
  
  private static String WS_PATH;
  private static String WS_URI;
  
  private static String WS_SUMMARY_PATH;
  private static String WS_SUMMARY_URI;
  
  private static String WS_ALL_PATH;
  private static String WS_ALL_URI;
  
  private static String WT_PATH;
  private static String WT_URI;
  
  /**
   * Templates joined to the orders or activities of one customer; as with the order templates,
   * only the customer-keyed form is registered.
   */
  private static String WT_ORDERS_CUSTOMER_URI;
  private static String WT_ORDERS_CUSTOMER_PATH;
  
  private static String WT_ACTIVITIES_CUSTOMER_URI;
  private static String WT_ACTIVITIES_CUSTOMER_PATH;
  
  private static String WT_ORDERS_PATH;
  private static String WT_ORDERS_URI;
  
  private static String WT_ACTIVITIES_PATH;
  private static String WT_ACTIVITIES_URI;
  
  private static String WT_ALL_PATH;
  private static String WT_ALL_URI;

  /**
   * Zoom meeting rows are keyed by ACTIVITY_NUM, one activity per item URI.
   */
  private static String ZOOM_MEETING_PATH;
  private static String ZOOM_MEETING_URI;

  private static String ZOOM_MEETINGS_PATH;
  private static String ZOOM_MEETINGS_URI;

  private static final int MATCH_ALERT_URI          = 1;
  private static final int MATCH_ALERT_ACTIVITIES_URI     = 2;
  private static final int MATCH_ALERT_CREWS_URI          = 3;
  private static final int MATCH_ALERT_MAP_ACTIVITIES_URI = 4;
  private static final int MATCH_ALERT_MAP_CREWS_URI      = 5;
  private static final int MATCH_ALERTS_URI         = 6;

  private static final int MATCH_ALL_USER_URI       = 7;
  private static final int MATCH_ALL_USER_SUMMARY_URI = 8;
  private static final int MATCH_ALL_USER_ALL_URI   = 9;
  private static final int MATCH_ALL_USER_BUSINESS_URI = 10;
  private static final int MATCH_ALL_USER_BUSINESSES_URI = 11;
  private static final int MATCH_ALL_USER_SKILL_URI = 12;
  private static final int MATCH_ALL_USER_SKILLS_URI = 13;
  private static final int MATCH_ALL_USER_PRIVILEGE_URI = 14;
  private static final int MATCH_ALL_USER_PRIVILEGES_URI = 15;

  private static final int MATCH_APPOINTMENT_WINDOW_URI       = 16;
  private static final int MATCH_APPOINTMENT_WINDOWS_URI      = 17;

  private static final int MATCH_AREA_URI       = 18;
  private static final int MATCH_AREAS_URI      = 19;

  private static final int MATCH_BUSINESS_URI   = 20;
  private static final int MATCH_BUSINESSES_URI = 21;

  private static final int MATCH_CONFIG_URI     = 30;
  private static final int MATCH_CONFIG_ALL_URI = 31;

  private static final int MATCH_COST_URI = 32;
  private static final int MATCH_COSTS_URI = 33;

  private static final int MATCH_CUSTOMER_URI   = 34;
  private static final int MATCH_CUSTOMERS_URI  = 35;

  private static final int MATCH_DATA_VERSION_URI = 40;
  private static final int MATCH_DATA_VERSION_PL_URI = 41;
  private static final int MATCH_DATA_VERSIONS_URI = 42;

  private static final int MATCH_FEEDBACK_URI   = 50;
  private static final int MATCH_FEEDBACKS_URI  = 51;

  private static final int MATCH_LOCATION_URI   = 52;
  private static final int MATCH_LOCATIONS_URI  = 53;

  private static final int MATCH_PAYMENT_URI = 60;
  private static final int MATCH_PAYMENTS_URI = 61;

  private static final int MATCH_PICKLIST_URI = 62;
  private static final int MATCH_PICKLISTS_URI = 63;
  private static final int MATCH_PICKITEM_URI = 64;
  private static final int MATCH_PICKITEMS_URI = 65;
  private static final int MATCH_PICKITEMS_ALL_URI = 66;

  private static final int MATCH_PRIORITY_URI = 67;
  private static final int MATCH_PRIORITIES_URI = 68;

  private static final int MATCH_PROMOTION_URI = 69;
  private static final int MATCH_PROMOTIONS_URI = 70;

  private static final int MATCH_PUBLIC_CREW_URI = 71;
  private static final int MATCH_PUBLIC_CREWS_URI = 72;

  private static final int MATCH_REGION_URI = 75;
  private static final int MATCH_REGIONS_URI = 76;

  private static final int MATCH_REGION_COMMISSION_URI = 77;
  private static final int MATCH_REGION_COMMISSIONS_URI = 78;

  private static final int MATCH_REMINDER_URI = 80;
  private static final int MATCH_REMINDERS_URI = 81;

  private static final int MATCH_SKILL_URI = 90;
  private static final int MATCH_SKILLS_URI = 91;

  private static final int MATCH_TASK_URI = 100;
  private static final int MATCH_TASKS_ACTIVITY_URI = 101;
  private static final int MATCH_TASKS_ORDER_URI = 102;
  private static final int MATCH_TASKS_ALL_URI = 103;

  private static final int MATCH_TAXI_REQUEST_URI = 104;
  private static final int MATCH_TAXI_REQUESTS_URI = 105;

  private static final int MATCH_TRIP_URI = 106;
  private static final int MATCH_TRIPS_URI = 107;

  private static final int MATCH_VEHICLE_URI = 110;
  private static final int MATCH_VEHICLES_URI = 111;
  
  private static final int MATCH_WORK_ACTION_URI = 200;
  private static final int MATCH_WORK_ACTIONS_URI = 201;
  
  private static final int MATCH_WORK_ACTIVITY_CODE_URI = 210;
  private static final int MATCH_WORK_ACTIVITY_CODES_URI = 211;
  
  private static final int MATCH_WORK_ACTIVITY_CODE_ACTION_URI = 212;
  private static final int MATCH_WORK_ACTIVITY_CODE_ACTIONS_URI = 213;
  
  private static final int MATCH_WORK_ACTIVITY_CODE_SKILL_URI = 214;
  private static final int MATCH_WORK_ACTIVITY_CODE_SKILLS_URI = 215;
  
  private static final int MATCH_WORK_ACTIVITY_SKILL_URI = 216;
  private static final int MATCH_WORK_ACTIVITY_SKILLS_URI = 217;
  
  private static final int MATCH_WORK_ORDER_CODE_URI = 220;
  private static final int MATCH_WORK_ORDER_CODES_URI = 221;
  
  private static final int MATCH_WORK_ORDER_ACTIVITY_CODE_URI = 222;
  private static final int MATCH_WORK_ORDER_ACTIVITY_CODES_URI = 223;
  
  private static final int MATCH_WO_URI = 224;
  private static final int MATCH_WO_SUMMARY_URI = 225;
  private static final int MATCH_WO_CUSTOMER_ORDER_TEMPLATE_URI = 226;
  private static final int MATCH_WO_ALL_URI = 227;
  
  private static final int MATCH_WA_URI = 228;
  private static final int MATCH_WA_SUMMARY_URI = 229;
  private static final int MATCH_WA_CUSTOMER_ACTIVITY_TEMPLATE_URI = 231;
  private static final int MATCH_WA_ALL_URI = 232;
  
  private static final int MATCH_WS_URI = 240;
  private static final int MATCH_WS_SUMMARY_URI = 241;
  private static final int MATCH_WS_ALL_URI = 242;

  private static final int MATCH_WT_URI = 250;
  private static final int MATCH_WT_ORDERS_CUSTOMER_URI = 251;
  private static final int MATCH_WT_ACTIVITIES_CUSTOMER_URI = 252;
  private static final int MATCH_WT_ORDERS_URI = 253;
  private static final int MATCH_WT_ACTIVITIES_URI = 254;
  private static final int MATCH_WT_ALL_URI = 255;

  private static final int MATCH_ZOOM_MEETING_URI = 256;
  private static final int MATCH_ZOOM_MEETINGS_URI = 257;

  /**
   * Built by initializeMatcher from the current path fields; it is null until initialize runs, so
   * a data method called earlier fails on its first match call.
   */
  private static UriMatcher mUriMatcher;

  /**
   * Bare item URI with no id; insert uses this form as the base of the URI it returns, appending
   * the new row id.
   */
  public static Uri getAlertUri() {
    return Uri.parse(ALERT_URI);
  }
  public static Uri getAlertUri(String id) {
    return Uri.parse(ALERT_URI + "/" + id);
  }
  
  /**
   * Lists alerts that carry an activity number; query filters on FOR_ACTIVITY_NUM IS NOT NULL and
   * can be narrowed further by the caller's selection.
   */
  public static Uri getAlertActivitiesUri() {
    return Uri.parse(ALERT_ACTIVITIES_URI);
  }

  /**
   * Lists alerts aimed at a user, filtered on FOR_USER_ID IS NOT NULL.
   */
  public static Uri getAlertCrewsUri() {
    return Uri.parse(ALERT_CREWS_URI);
  }

  /**
   * Same filter as the activities list, but query joins each alert to its work_activity row so
   * activity columns come back too; getType has no case for this code.
   */
  public static Uri getAlertMapActivitiesUri() {
    return Uri.parse(ALERT_MAP_ACTIVITIES_URI);
  }

  /**
   * Crew alerts joined to all_user on FOR_USER_ID, so user columns come back with each alert.
   */
  public static Uri getAlertMapCrewsUri() {
    return Uri.parse(ALERT_MAP_CREWS_URI);
  }

  /**
   * Every alert row; notifyChanges signals this URI after writes to alert, work_activity and
   * all_user, so cursors on it reload in those three cases.
   */
  public static Uri getAlertsUri() {
    return Uri.parse(ALERTS_URI);
  }

  /**
   * Bare appointment window URI, the base for insert; the keyed form below selects a window by
   * NAME.
   */
  public static Uri getAppointmentWindowUri() {
    return Uri.parse(APPOINTMENT_WINDOW_URI);
  }
  public static Uri getAppointmentWindowUri(String id) {
    return Uri.parse(APPOINTMENT_WINDOW_URI + "/" + id);
  }

  public static Uri getAppointmentWindowsUri() {
    return Uri.parse(APPOINTMENT_WINDOWS_URI);
  }

  /**
   * Areas, businesses and appointment windows are all keyed by their NAME column rather than by a
   * number.
   */
  public static Uri getAreaUri() {
    return Uri.parse(AREA_URI);
  }
  public static Uri getAreaUri(String id) {
    return Uri.parse(AREA_URI + "/" + id);
  }

  public static Uri getAreasUri() {
    return Uri.parse(AREAS_URI);
  }

  public static Uri getBusinessUri() {
    return Uri.parse(BUSINESS_URI);
  }
  public static Uri getBusinessUri(String id) {
    return Uri.parse(BUSINESS_URI + "/" + id);
  }

  public static Uri getBusinessesUri() {
    return Uri.parse(BUSINESSES_URI);
  }

  public static Uri getConfigUri() {
    return Uri.parse(CONFIG_URI);
  }
  /**
   * Keyed by config state name; query, update and delete all compare it with CONFIG_STATE_NAME.
   */
  public static Uri getConfigUri(String id) {
    return Uri.parse(CONFIG_URI + "/" + id);
  }

  /**
   * The configs list; a delete on it with no selection clears the config table.
   */
  public static Uri getConfigAllUri() {
    return Uri.parse(CONFIG_ALL_URI);
  }

  public static Uri getCostUri() {
    return Uri.parse(COST_URI);
  }
  /**
   * Keyed by COST_NUM.
   */
  public static Uri getCostUri(String id) {
    return Uri.parse(COST_URI + "/" + id);
  }

  public static Uri getCostsUri() {
    return Uri.parse(COSTS_URI);
  }

  public static Uri getAllUserUri() {
    return Uri.parse(ALL_USER_URI);
  }
  /**
   * Keyed by user id; query left-joins all_user to vehicle, so the user row comes back even when
   * the user has no vehicle, with vehicle columns null.
   */
  public static Uri getAllUserUri(String id) {
    return Uri.parse(ALL_USER_URI + "/" + id);
  }

  /**
   * Summary and all run the same query, all users left-joined to vehicle, and share a MIME type;
   * they differ only in match code, and notifyChanges signals just the summary URI after all_user
   * writes.
   */
  public static Uri getAllUserSummaryUri() {
    return Uri.parse(ALL_USER_SUMMARY_URI);
  }

  public static Uri getAllUserAllUri() {
    return Uri.parse(ALL_USER_ALL_URI);
  }

  public static Uri getAllUserBusinessUri() {
    return Uri.parse(ALL_USER_BUSINESS_URI);
  }
  /**
   * Keyed by user id; query, update and delete filter all_user_business on user_id, so one URI
   * covers every business link of that user.
   */
  public static Uri getAllUserBusinessUri(String id) {
    return Uri.parse(ALL_USER_BUSINESS_URI + "/" + id);
  }

  /**
   * Joins all_user to its business links and left-joins vehicle; delete and update on this URI
   * touch only the all_user_business table.
   */
  public static Uri getAllUserBusinessesUri() {
    return Uri.parse(ALL_USER_BUSINESSES_URI);
  }

  public static Uri getAllUserSkillUri() {
    return Uri.parse(ALL_USER_SKILL_URI);
  }
  public static Uri getAllUserSkillUri(String id) {
    return Uri.parse(ALL_USER_SKILL_URI + "/" + id);
  }

  public static Uri getAllUserSkillsUri() {
    return Uri.parse(ALL_USER_SKILLS_URI);
  }

  public static Uri getAllUserPrivilegeUri() {
    return Uri.parse(ALL_USER_PRIVILEGE_URI);
  }
  public static Uri getAllUserPrivilegeUri(String id) {
    return Uri.parse(ALL_USER_PRIVILEGE_URI + "/" + id);
  }

  public static Uri getAllUserPrivilegesUri() {
    return Uri.parse(ALL_USER_PRIVILEGES_URI);
  }

  public static Uri getCustomerUri() {
    return Uri.parse(CUSTOMER_URI);
  }
  /**
   * Keyed by CUSTOMER_NUM for query, delete and update.
   */
  public static Uri getCustomerUri(String id) {
    return Uri.parse(CUSTOMER_URI + "/" + id);
  }

  public static Uri getCustomersUri() {
    return Uri.parse(CUSTOMERS_URI);
  }

  public static Uri getDataVersionUri() {
    return Uri.parse(DATA_VERSION_URI);
  }
  /**
   * Keyed by data type name, which query, update and delete compare with DATA_TYPE_NAME.
   */
  public static Uri getDataVersionUri(String id) {
    return Uri.parse(DATA_VERSION_URI + "/" + id);
  }

  public static Uri getFeedbackUri() {
    return Uri.parse(FEEDBACK_URI);
  }
  /**
   * Keyed by feedback_num.
   */
  public static Uri getFeedbackUri(String id) {
    return Uri.parse(FEEDBACK_URI + "/" + id);
  }

  public static Uri getFeedbacksUri() {
    return Uri.parse(FEEDBACKS_URI);
  }

  public static Uri getDataVersionPickListUri(String internalName) {
    // A null name would format into the literal text null, so it is refused here and the caller
    // receives null instead of a URI.
    if(null == internalName) {
      LogF.e(TAG, "getDataVersionPickListUri: internalName is null!");
      return null;
    }

    // Both strings go in unencoded, so a slash in the internal name adds a segment and the
    // four-segment dataversionpl pattern no longer matches.
    return Uri.parse(String.format(Locale.US, DATA_VERSION_PL_FMT, DataTypeEnum.PICKLIST.name(), internalName));
  }

  public static Uri getDataVersionsUri() {
    return Uri.parse(DATA_VERSIONS_URI);
  }

  public static Uri getLocationUri() {
    return Uri.parse(LOCATION_URI);
  }
  /**
   * Location rows are keyed by ACTIVITY_NUM, so the value passed here is an activity number.
   */
  public static Uri getLocationUri(String id) {
    return Uri.parse(LOCATION_URI + "/" + id);
  }

  public static Uri getLocationsUri() {
    return Uri.parse(LOCATIONS_URI);
  }

  public static Uri getPaymentUri() {
    return Uri.parse(PAYMENT_URI);
  }
  public static Uri getPaymentUri(String id) {
    // Keyed by PAYMENT_NUM.
    return Uri.parse(PAYMENT_URI + "/" + id);
  }

  public static Uri getPaymentsUri() {
    return Uri.parse(PAYMENTS_URI);
  }

  public static Uri getPickListUri() {
    return Uri.parse(PICKLIST_URI);
  }
  /**
   * Keyed by the pick list's INTERNAL_NAME.
   */
  public static Uri getPickListUri(String id) {
    return Uri.parse(PICKLIST_URI + "/" + id);
  }

  public static Uri getPickListsUri() {
    return Uri.parse(PICKLISTS_URI);
  }

  /**
   * Item-less pick item URI for one list, such as picklists/colors/pickitem; insert uses it as the
   * base of the returned row URI, and getPickListName later recovers colors from the segment after
   * picklists.
   */
  public static Uri getPickItemUri(String pickListName) {
    return Uri.parse(String.format(Locale.US, PICKITEM_FMT1, pickListName));
  }

  /**
   * Names one item of one list as picklists/<list>/pickitem/<name>; query and update compare the
   * last segment with NAME, but delete compares it with ITEM_NUM, so what the segment must hold
   * depends on the operation.
   */
  public static Uri getPickItemUri(String pickListName, String name) {
    return Uri.parse(String.format(Locale.US, PICKITEM_FMT2, pickListName, name));
  }

  /**
   * All items of one list; notifyChanges signals this URI after pick_item writes, using its where
   * argument as the list name.
   */
  public static Uri getPickItemsUri(String pickListName) {
    return Uri.parse(String.format(Locale.US, PICKITEMS_FMT, pickListName));
  }

  /**
   * Every row of pick_item regardless of list; query is the only data method with a case for it.
   */
  public static Uri getPickItemsAllUri() {
    return Uri.parse(PICKITEMS_ALL_URI);
  }

  public static Uri getPriorityUri() {
    return Uri.parse(PRIORITY_URI);
  }
  public static Uri getPriorityUri(String id) {
    // Keyed by PRIORITY_NUM.
    return Uri.parse(PRIORITY_URI + "/" + id);
  }

  public static Uri getPrioritiesUri() {
    return Uri.parse(PRIORITIES_URI);
  }

  public static Uri getPromotionUri() {
    return Uri.parse(PROMOTION_URI);
  }
  public static Uri getPromotionUri(String id) {
    // Keyed by PROMOTION_NUM.
    return Uri.parse(PROMOTION_URI + "/" + id);
  }

  public static Uri getPromotionsUri() {
    return Uri.parse(PROMOTIONS_URI);
  }

  public static Uri getPublicCrewUri() {
    return Uri.parse(PUBLIC_CREW_URI);
  }
  public static Uri getPublicCrewUri(String id) {
    // Public crew rows are keyed by USER_ID.
    return Uri.parse(PUBLIC_CREW_URI + "/" + id);
  }

  public static Uri getPublicCrewsUri() {
    return Uri.parse(PUBLIC_CREWS_URI);
  }

  public static Uri getRegionUri() {
    return Uri.parse(REGION_URI);
  }
  public static Uri getRegionUri(String id) {
    // Keyed by region_num.
    return Uri.parse(REGION_URI + "/" + id);
  }

  public static Uri getRegionsUri() {
    return Uri.parse(REGIONS_URI);
  }

  public static Uri getRegionCommissionUri() {
    return Uri.parse(REGION_COMMISSION_URI);
  }
  public static Uri getRegionCommissionUri(String id) {
    // Keyed by region_commission_num.
    return Uri.parse(REGION_COMMISSION_URI + "/" + id);
  }

  public static Uri getRegionCommissionsUri() {
    return Uri.parse(REGION_COMMISSIONS_URI);
  }

  public static Uri getReminderUri() {
    return Uri.parse(REMINDER_URI);
  }
  public static Uri getReminderUri(String id) {
    // Keyed by REMINDER_NUM.
    return Uri.parse(REMINDER_URI + "/" + id);
  }

  public static Uri getRemindersUri() {
    return Uri.parse(REMINDERS_URI);
  }

  public static Uri getSkillUri() {
    return Uri.parse(SKILL_URI);
  }
  public static Uri getSkillUri(String id) {
    // Keyed by SKILL_NUM.
    return Uri.parse(SKILL_URI + "/" + id);
  }

  public static Uri getSkillsUri() {
    return Uri.parse(SKILLS_URI);
  }

  /**
   * Bare task URI. Only insert handles it: query has no case and returns null, delete returns 0,
   * update logs and returns 0, and getType throws.
   */
  public static Uri getTaskUri() {
    return Uri.parse(TASK_URI);
  }

  /**
   * All task rows; notifyChanges signals this URI after every write to task.
   */
  public static Uri getTasksAllUri() {
    return Uri.parse(TASKS_ALL_URI);
  }

  /**
   * Tasks of one activity, filtered on ACTIVITY_NUM; query and delete accept it, while update
   * refuses every task URI.
   */
  public static Uri getTasksByActivityUri(String id) {
    return Uri.parse(TASKS_ACTIVITY_URI + "/" + id);
  }

  /**
   * Tasks of one order, filtered on ORDER_NUM, with the same operations as the activity form.
   */
  public static Uri getTasksByOrderUri(String id) {
    return Uri.parse(TASKS_ORDER_URI + "/" + id);
  }

  public static Uri getTaxiRequestUri() {
    return Uri.parse(TAXI_REQUEST_URI);
  }
  /**
   * Keyed by the activity number, matched against activity_num.
   */
  public static Uri getTaxiRequestUri(String id) {
    return Uri.parse(TAXI_REQUEST_URI + "/" + id);
  }

  /**
   * The matcher also maps taxirequests/<segment> to this list code, and query then returns every
   * taxi request, ignoring the segment.
   */
  public static Uri getTaxiRequestsUri() {
    return Uri.parse(TAXI_REQUESTS_URI);
  }

  public static Uri getTripUri() {
    return Uri.parse(TRIP_URI);
  }
  public static Uri getTripUri(String id) {
    // Keyed by trip_num.
    return Uri.parse(TRIP_URI + "/" + id);
  }

  public static Uri getTripsUri() {
    return Uri.parse(TRIPS_URI);
  }

  public static Uri getVehicleUri() {
    return Uri.parse(VEHICLE_URI);
  }
  /**
   * Vehicles are keyed by USER_ID, so the value passed here is the owning user's id and may select
   * more than one vehicle row.
   */
  public static Uri getVehicleUri(String id) {
    return Uri.parse(VEHICLE_URI + "/" + id);
  }

  public static Uri getVehiclesUri() {
    return Uri.parse(VEHICLES_URI);
  }

  public static Uri getWorkActionUri() {
    return Uri.parse(WORK_ACTION_URI);
  }
  public static Uri getWorkActionUri(String id) {
    // Keyed by NAME in work_action.
    return Uri.parse(WORK_ACTION_URI + "/" + id);
  }

  public static Uri getWorkActionsUri() {
    return Uri.parse(WORK_ACTIONS_URI);
  }

  public static Uri getWorkActivityCodeUri() {
    return Uri.parse(WORK_ACTIVITY_CODE_URI);
  }
  public static Uri getWorkActivityCodeUri(String id) {
    // Keyed by NAME in work_activity_code.
    return Uri.parse(WORK_ACTIVITY_CODE_URI + "/" + id);
  }

  public static Uri getWorkActivityCodesUri() {
    return Uri.parse(WORK_ACTIVITY_CODES_URI);
  }
  
  public static Uri getWorkActivityCodeActionUri() {
    return Uri.parse(WORK_ACTIVITY_CODE_ACTION_URI);
  }
  public static Uri getWorkActivityCodeActionUri(String id) {
    // Keyed by activity_code_name, so one URI selects every action row for that activity code.
    return Uri.parse(WORK_ACTIVITY_CODE_ACTION_URI + "/" + id);
  }

  public static Uri getWorkActivityCodeActionsUri() {
    return Uri.parse(WORK_ACTIVITY_CODE_ACTIONS_URI);
  }

  public static Uri getWorkActivityCodeSkillUri() {
    return Uri.parse(WORK_ACTIVITY_CODE_SKILL_URI);
  }
  public static Uri getWorkActivityCodeSkillUri(String id) {
    // Keyed by activity_code_name in work_activity_code_skill.
    return Uri.parse(WORK_ACTIVITY_CODE_SKILL_URI + "/" + id);
  }

  public static Uri getWorkActivityCodeSkillsUri() {
    return Uri.parse(WORK_ACTIVITY_CODE_SKILLS_URI);
  }

  public static Uri getWorkActivitySkillUri() {
    return Uri.parse(WORK_ACTIVITY_SKILL_URI);
  }
  public static Uri getWorkActivitySkillUri(String id) {
    // Keyed by activity_num in work_activity_skill, so all skills of one activity share the URI.
    return Uri.parse(WORK_ACTIVITY_SKILL_URI + "/" + id);
  }

  public static Uri getWorkActivitySkillsUri() {
    return Uri.parse(WORK_ACTIVITY_SKILLS_URI);
  }

  public static Uri getWorkOrderCodeUri() {
    return Uri.parse(WORK_ORDER_CODE_URI);
  }
  public static Uri getWorkOrderCodeUri(String id) {
    // Keyed by NAME in work_order_code.
    return Uri.parse(WORK_ORDER_CODE_URI + "/" + id);
  }

  public static Uri getWorkOrderCodesUri() {
    return Uri.parse(WORK_ORDER_CODES_URI);
  }
  
  public static Uri getWorkOrderActivityCodeUri() {
    return Uri.parse(WORK_ORDER_ACTIVITY_CODE_URI);
  }
  public static Uri getWorkOrderActivityCodeUri(String id) {
    // Keyed by order_code_name in work_order_activity_code.
    return Uri.parse(WORK_ORDER_ACTIVITY_CODE_URI + "/" + id);
  }

  public static Uri getWorkOrderActivityCodesUri() {
    return Uri.parse(WORK_ORDER_ACTIVITY_CODES_URI);
  }
  
  public static Uri getWOUri() {
    return Uri.parse(WO_URI);
  }
  public static Uri getWOUri(String id) {
    // Keyed by ORDER_NUM; update also ANDs the caller's selection onto that key filter.
    return Uri.parse(WO_URI + "/" + id);
  }
  /**
   * Orders left-joined to their customer and limited to rows whose TEMPLATE_NUM is null;
   * notifyChanges signals it after any work_order write.
   */
  public static Uri getWOSummaryUri() {
    return Uri.parse(WO_SUMMARY_URI);
  }
  /**
   * Orders of one customer that carry a TEMPLATE_NUM; the id passed must be the customer number.
   */
  public static Uri getWOCustomerOrderTemplateUri(String id) {
    return Uri.parse(WO_CUSTOMER_ORDER_TEMPLATE_URI + "/" + id);
  }
  public static Uri getWOAllUri() {
    return Uri.parse(WO_ALL_URI);
  }
  
  public static Uri getWAUri() {
    return Uri.parse(WA_URI);
  }
  public static Uri getWAUri(String id) {
    // Keyed by ACTIVITY_NUM; query left-joins location and task, so one activity may come back as
    // several rows when it has several tasks.
    return Uri.parse(WA_URI + "/" + id);
  }
  /**
   * Same joins as the item URI but grouped by ACTIVITY_NUM, giving one row per activity.
   */
  public static Uri getWASummaryUri() {
    return Uri.parse(WA_SUMMARY_URI);
  }
  /**
   * Activities of one customer that carry a TEMPLATE_NUM; the id passed must be the customer
   * number.
   */
  public static Uri getWACustomerActivityTemplateUri(String id) {
    return Uri.parse(WA_CUSTOMER_ACTIVITY_TEMPLATE_URI + "/" + id);
  }
  public static Uri getWAAllUri() {
    return Uri.parse(WA_ALL_URI);
  }
  
  public static Uri getWSUri() {
    return Uri.parse(WS_URI);
  }
  public static Uri getWSUri(String id) {
    // Keyed by STEP_NUM.
    return Uri.parse(WS_URI + "/" + id);
  }
 
  /**
   * Work steps left-joined to work_action on ACTION_NAME, so steps whose action is missing still
   * appear.
   */
  public static Uri getWSSummaryUri() {
    return Uri.parse(WS_SUMMARY_URI);
  }
  public static Uri getWSAllUri() {
    return Uri.parse(WS_ALL_URI);
  }
  
  public static Uri getWTUri() {
    return Uri.parse(WT_URI);
  }
  public static Uri getWTUri(String id) {
    // Keyed by TEMPLATE_NUM.
    return Uri.parse(WT_URI + "/" + id);
  }
  

  /**
   * Templates joined to the orders of the given customer number.
   */
  public static Uri getWTOrdersCustomerUri(String id) {
    return Uri.parse(WT_ORDERS_CUSTOMER_URI + "/" + id);
  }
  
  /**
   * Templates joined to that customer's activities that have no ORDER_NUM.
   */
  public static Uri getWTActivitiesCustomerUri(String id) {
    return Uri.parse(WT_ACTIVITIES_CUSTOMER_URI + "/" + id);
  }
  
  /**
   * Templates joined to orders whose CUSTOMER_NUM is null.
   */
  public static Uri getWTOrdersUri() {
    return Uri.parse(WT_ORDERS_URI);
  }
  
  /**
   * Templates joined to activities that have neither a customer nor an order.
   */
  public static Uri getWTActivitiesUri() {
    return Uri.parse(WT_ACTIVITIES_URI);
  }
  public static Uri getWTAllUri() {
    return Uri.parse(WT_ALL_URI);
  }

  public static Uri getZoomMeetingUri() {
    return Uri.parse(ZOOM_MEETING_URI);
  }
  public static Uri getZoomMeetingUri(String id) {
    // Zoom meetings are keyed by ACTIVITY_NUM.
    return Uri.parse(ZOOM_MEETING_URI + "/" + id);
  }
  public static Uri getZoomMeetingsUri() {
    return Uri.parse(ZOOM_MEETINGS_URI);
  }

  /**
   * Builds a fresh matcher from the current CONTENT_PATH and path fields, so it must only run once
   * initialize has assigned them; a repeated initialize replaces the old matcher and its authority
   * entirely.
   */
  private static void initializeMatcher() {
    // NO_MATCH is the root code, so a URI fitting none of the patterns below makes match return it
    // and each switch falls to its default branch.
    mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    mUriMatcher.addURI(CONTENT_PATH, ALERT_PATH, MATCH_ALERT_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALERT_PATH+"/*", MATCH_ALERT_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALERT_ACTIVITIES_PATH, MATCH_ALERT_ACTIVITIES_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALERT_CREWS_PATH, MATCH_ALERT_CREWS_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALERT_MAP_ACTIVITIES_PATH, MATCH_ALERT_MAP_ACTIVITIES_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALERT_MAP_CREWS_PATH, MATCH_ALERT_MAP_CREWS_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALERTS_PATH, MATCH_ALERTS_URI);

    mUriMatcher.addURI(CONTENT_PATH, APPOINTMENT_WINDOW_PATH, MATCH_APPOINTMENT_WINDOW_URI);
    mUriMatcher.addURI(CONTENT_PATH, APPOINTMENT_WINDOW_PATH+"/*", MATCH_APPOINTMENT_WINDOW_URI);
    mUriMatcher.addURI(CONTENT_PATH, APPOINTMENT_WINDOWS_PATH, MATCH_APPOINTMENT_WINDOWS_URI);

    mUriMatcher.addURI(CONTENT_PATH, AREA_PATH, MATCH_AREA_URI);
    mUriMatcher.addURI(CONTENT_PATH, AREA_PATH + "/*", MATCH_AREA_URI);
    mUriMatcher.addURI(CONTENT_PATH, AREAS_PATH, MATCH_AREAS_URI);

    mUriMatcher.addURI(CONTENT_PATH, BUSINESS_PATH, MATCH_BUSINESS_URI);
    mUriMatcher.addURI(CONTENT_PATH, BUSINESS_PATH + "/*", MATCH_BUSINESS_URI);
    mUriMatcher.addURI(CONTENT_PATH, BUSINESSES_PATH, MATCH_BUSINESSES_URI);

    mUriMatcher.addURI(CONTENT_PATH, CONFIG_PATH, MATCH_CONFIG_URI);
    mUriMatcher.addURI(CONTENT_PATH, CONFIG_PATH + "/*", MATCH_CONFIG_URI);
    mUriMatcher.addURI(CONTENT_PATH, CONFIG_ALL_PATH, MATCH_CONFIG_ALL_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, COST_PATH, MATCH_COST_URI);
    mUriMatcher.addURI(CONTENT_PATH, COST_PATH + "/*", MATCH_COST_URI);
    mUriMatcher.addURI(CONTENT_PATH, COSTS_PATH, MATCH_COSTS_URI);

    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_PATH, MATCH_ALL_USER_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_PATH + "/*", MATCH_ALL_USER_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_SUMMARY_PATH, MATCH_ALL_USER_SUMMARY_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_ALL_PATH, MATCH_ALL_USER_ALL_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_BUSINESS_PATH, MATCH_ALL_USER_BUSINESS_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_BUSINESS_PATH + "/*", MATCH_ALL_USER_BUSINESS_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_BUSINESSES_PATH, MATCH_ALL_USER_BUSINESSES_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_SKILL_PATH, MATCH_ALL_USER_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_SKILL_PATH + "/*", MATCH_ALL_USER_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_SKILLS_PATH, MATCH_ALL_USER_SKILLS_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_PRIVILEGE_PATH, MATCH_ALL_USER_PRIVILEGE_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_PRIVILEGE_PATH + "/*", MATCH_ALL_USER_PRIVILEGE_URI);
    mUriMatcher.addURI(CONTENT_PATH, ALL_USER_PRIVILEGES_PATH, MATCH_ALL_USER_PRIVILEGES_URI);

    mUriMatcher.addURI(CONTENT_PATH, CUSTOMER_PATH, MATCH_CUSTOMER_URI);
    mUriMatcher.addURI(CONTENT_PATH, CUSTOMER_PATH + "/*", MATCH_CUSTOMER_URI);
    mUriMatcher.addURI(CONTENT_PATH, CUSTOMERS_PATH, MATCH_CUSTOMERS_URI);

    mUriMatcher.addURI(CONTENT_PATH, DATA_VERSION_PATH, MATCH_DATA_VERSION_URI);
    mUriMatcher.addURI(CONTENT_PATH, DATA_VERSION_PATH + "/*", MATCH_DATA_VERSION_URI);
    // Two wildcards separated by the fixed word internalname: the first carries the data type name
    // and the second the pick list name, and only the second is read back by the handlers.
    mUriMatcher.addURI(CONTENT_PATH, DATA_VERSION_PL_PATH + "/*/internalname/*", MATCH_DATA_VERSION_PL_URI);
    mUriMatcher.addURI(CONTENT_PATH, DATA_VERSIONS_PATH, MATCH_DATA_VERSIONS_URI);

    mUriMatcher.addURI(CONTENT_PATH, FEEDBACK_PATH, MATCH_FEEDBACK_URI);
    mUriMatcher.addURI(CONTENT_PATH, FEEDBACK_PATH + "/*", MATCH_FEEDBACK_URI);
    mUriMatcher.addURI(CONTENT_PATH, FEEDBACKS_PATH, MATCH_FEEDBACKS_URI);

    mUriMatcher.addURI(CONTENT_PATH, LOCATION_PATH, MATCH_LOCATION_URI);
    mUriMatcher.addURI(CONTENT_PATH, LOCATION_PATH + "/*", MATCH_LOCATION_URI);
    mUriMatcher.addURI(CONTENT_PATH, LOCATIONS_PATH, MATCH_LOCATIONS_URI);

    mUriMatcher.addURI(CONTENT_PATH, PAYMENT_PATH, MATCH_PAYMENT_URI);
    mUriMatcher.addURI(CONTENT_PATH, PAYMENT_PATH + "/*", MATCH_PAYMENT_URI);
    mUriMatcher.addURI(CONTENT_PATH, PAYMENTS_PATH, MATCH_PAYMENTS_URI);

    mUriMatcher.addURI(CONTENT_PATH, PICKLIST_PATH, MATCH_PICKLIST_URI);
    mUriMatcher.addURI(CONTENT_PATH, PICKLIST_PATH + "/*", MATCH_PICKLIST_URI);
    mUriMatcher.addURI(CONTENT_PATH, PICKLISTS_PATH, MATCH_PICKLISTS_URI);
    // Pick item patterns hang under picklists/<any list>, so picklists/colors/pickitem and
    // picklists/colors/pickitem/red both map to MATCH_PICKITEM_URI, and picklists/colors/pickitems
    // maps to MATCH_PICKITEMS_URI.
    mUriMatcher.addURI(CONTENT_PATH, PICKLISTS_PATH + "/*/" + PICKITEM_PATH, MATCH_PICKITEM_URI);
    mUriMatcher.addURI(CONTENT_PATH, PICKLISTS_PATH + "/*/" + PICKITEM_PATH + "/*", MATCH_PICKITEM_URI);
    mUriMatcher.addURI(CONTENT_PATH, PICKLISTS_PATH + "/*/" + PICKITEMS_PATH, MATCH_PICKITEMS_URI);
    mUriMatcher.addURI(CONTENT_PATH, PICKITEMS_ALL_PATH, MATCH_PICKITEMS_ALL_URI);

    mUriMatcher.addURI(CONTENT_PATH, PRIORITY_PATH, MATCH_PRIORITY_URI);
    mUriMatcher.addURI(CONTENT_PATH, PRIORITY_PATH + "/*", MATCH_PRIORITY_URI);
    mUriMatcher.addURI(CONTENT_PATH, PRIORITIES_PATH, MATCH_PRIORITIES_URI);

    mUriMatcher.addURI(CONTENT_PATH, PROMOTION_PATH, MATCH_PROMOTION_URI);
    mUriMatcher.addURI(CONTENT_PATH, PROMOTION_PATH + "/*", MATCH_PROMOTION_URI);
    mUriMatcher.addURI(CONTENT_PATH, PROMOTIONS_PATH, MATCH_PROMOTIONS_URI);

    mUriMatcher.addURI(CONTENT_PATH, PUBLIC_CREW_PATH, MATCH_PUBLIC_CREW_URI);
    mUriMatcher.addURI(CONTENT_PATH, PUBLIC_CREW_PATH + "/*", MATCH_PUBLIC_CREW_URI);
    mUriMatcher.addURI(CONTENT_PATH, PUBLIC_CREWS_PATH, MATCH_PUBLIC_CREWS_URI);

    mUriMatcher.addURI(CONTENT_PATH, REGION_PATH, MATCH_REGION_URI);
    mUriMatcher.addURI(CONTENT_PATH, REGION_PATH + "/*", MATCH_REGION_URI);
    mUriMatcher.addURI(CONTENT_PATH, REGIONS_PATH, MATCH_REGIONS_URI);

    mUriMatcher.addURI(CONTENT_PATH, REGION_COMMISSION_PATH, MATCH_REGION_COMMISSION_URI);
    mUriMatcher.addURI(CONTENT_PATH, REGION_COMMISSION_PATH + "/*", MATCH_REGION_COMMISSION_URI);
    mUriMatcher.addURI(CONTENT_PATH, REGION_COMMISSIONS_PATH, MATCH_REGION_COMMISSIONS_URI);

    mUriMatcher.addURI(CONTENT_PATH, REMINDER_PATH, MATCH_REMINDER_URI);
    mUriMatcher.addURI(CONTENT_PATH, REMINDER_PATH + "/*", MATCH_REMINDER_URI);
    mUriMatcher.addURI(CONTENT_PATH, REMINDERS_PATH, MATCH_REMINDERS_URI);

    mUriMatcher.addURI(CONTENT_PATH, SKILL_PATH, MATCH_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, SKILL_PATH + "/*", MATCH_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, SKILLS_PATH, MATCH_SKILLS_URI);

    // Task has only its bare path plus keyed forms under tasks/activity and tasks/order; a
    // task/<id> URI is not registered and matches nothing.
    mUriMatcher.addURI(CONTENT_PATH, TASK_PATH, MATCH_TASK_URI);
    mUriMatcher.addURI(CONTENT_PATH, TASKS_ACTIVITY_PATH + "/*", MATCH_TASKS_ACTIVITY_URI);
    mUriMatcher.addURI(CONTENT_PATH, TASKS_ORDER_PATH + "/*", MATCH_TASKS_ORDER_URI);
    mUriMatcher.addURI(CONTENT_PATH, TASKS_ALL_PATH, MATCH_TASKS_ALL_URI);

    mUriMatcher.addURI(CONTENT_PATH, TAXI_REQUEST_PATH, MATCH_TAXI_REQUEST_URI);
    mUriMatcher.addURI(CONTENT_PATH, TAXI_REQUEST_PATH + "/*", MATCH_TAXI_REQUEST_URI);
    mUriMatcher.addURI(CONTENT_PATH, TAXI_REQUESTS_PATH, MATCH_TAXI_REQUESTS_URI);
    // A segment after taxirequests still yields the list code, not the item code.
    mUriMatcher.addURI(CONTENT_PATH, TAXI_REQUESTS_PATH + "/*", MATCH_TAXI_REQUESTS_URI);

    mUriMatcher.addURI(CONTENT_PATH, TRIP_PATH, MATCH_TRIP_URI);
    mUriMatcher.addURI(CONTENT_PATH, TRIP_PATH + "/*", MATCH_TRIP_URI);
    mUriMatcher.addURI(CONTENT_PATH, TRIPS_PATH, MATCH_TRIPS_URI);

    mUriMatcher.addURI(CONTENT_PATH, VEHICLE_PATH, MATCH_VEHICLE_URI);
    mUriMatcher.addURI(CONTENT_PATH, VEHICLE_PATH + "/*", MATCH_VEHICLE_URI);
    mUriMatcher.addURI(CONTENT_PATH, VEHICLES_PATH, MATCH_VEHICLES_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTION_PATH, MATCH_WORK_ACTION_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTION_PATH + "/*", MATCH_WORK_ACTION_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIONS_PATH, MATCH_WORK_ACTIONS_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_PATH, MATCH_WORK_ACTIVITY_CODE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_PATH + "/*", MATCH_WORK_ACTIVITY_CODE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODES_PATH, MATCH_WORK_ACTIVITY_CODES_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_ACTION_PATH, MATCH_WORK_ACTIVITY_CODE_ACTION_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_ACTION_PATH + "/*", MATCH_WORK_ACTIVITY_CODE_ACTION_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_ACTIONS_PATH, MATCH_WORK_ACTIVITY_CODE_ACTIONS_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_SKILL_PATH, MATCH_WORK_ACTIVITY_CODE_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_SKILL_PATH + "/*", MATCH_WORK_ACTIVITY_CODE_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_CODE_SKILLS_PATH, MATCH_WORK_ACTIVITY_CODE_SKILLS_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_SKILL_PATH, MATCH_WORK_ACTIVITY_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_SKILL_PATH + "/*", MATCH_WORK_ACTIVITY_SKILL_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ACTIVITY_SKILLS_PATH, MATCH_WORK_ACTIVITY_SKILLS_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WORK_ORDER_CODE_PATH, MATCH_WORK_ORDER_CODE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ORDER_CODE_PATH + "/*", MATCH_WORK_ORDER_CODE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ORDER_CODES_PATH, MATCH_WORK_ORDER_CODES_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WORK_ORDER_ACTIVITY_CODE_PATH, MATCH_WORK_ORDER_ACTIVITY_CODE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ORDER_ACTIVITY_CODE_PATH + "/*", MATCH_WORK_ORDER_ACTIVITY_CODE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WORK_ORDER_ACTIVITY_CODES_PATH, MATCH_WORK_ORDER_ACTIVITY_CODES_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WO_PATH, MATCH_WO_URI);
    mUriMatcher.addURI(CONTENT_PATH, WO_PATH + "/*", MATCH_WO_URI);
    mUriMatcher.addURI(CONTENT_PATH, WO_SUMMARY_PATH, MATCH_WO_SUMMARY_URI);
    // Only the customer-keyed template path is registered; orders/templates without a further
    // segment matches nothing.
    mUriMatcher.addURI(CONTENT_PATH, WO_CUSTOMER_ORDER_TEMPLATE_PATH + "/*", MATCH_WO_CUSTOMER_ORDER_TEMPLATE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WO_ALL_PATH, MATCH_WO_ALL_URI);

    mUriMatcher.addURI(CONTENT_PATH, WA_PATH, MATCH_WA_URI);
    mUriMatcher.addURI(CONTENT_PATH, WA_PATH + "/*", MATCH_WA_URI);
    mUriMatcher.addURI(CONTENT_PATH, WA_SUMMARY_PATH, MATCH_WA_SUMMARY_URI);
    mUriMatcher.addURI(CONTENT_PATH, WA_CUSTOMER_ACTIVITY_TEMPLATE_PATH + "/*", MATCH_WA_CUSTOMER_ACTIVITY_TEMPLATE_URI);
    mUriMatcher.addURI(CONTENT_PATH, WA_ALL_PATH, MATCH_WA_ALL_URI);

    mUriMatcher.addURI(CONTENT_PATH, WS_PATH, MATCH_WS_URI);
    mUriMatcher.addURI(CONTENT_PATH, WS_PATH + "/*", MATCH_WS_URI);
    mUriMatcher.addURI(CONTENT_PATH, WS_SUMMARY_PATH, MATCH_WS_SUMMARY_URI);
    mUriMatcher.addURI(CONTENT_PATH, WS_ALL_PATH, MATCH_WS_ALL_URI);
    
    mUriMatcher.addURI(CONTENT_PATH, WT_PATH, MATCH_WT_URI);
    mUriMatcher.addURI(CONTENT_PATH, WT_PATH + "/*", MATCH_WT_URI);
    // The customer template patterns take a wildcard while the plain orders and activities
    // patterns do not, so a trailing segment is what selects the customer variant.
    mUriMatcher.addURI(CONTENT_PATH, WT_ORDERS_CUSTOMER_PATH + "/*", MATCH_WT_ORDERS_CUSTOMER_URI);
    mUriMatcher.addURI(CONTENT_PATH, WT_ACTIVITIES_CUSTOMER_PATH + "/*", MATCH_WT_ACTIVITIES_CUSTOMER_URI);
    mUriMatcher.addURI(CONTENT_PATH, WT_ORDERS_PATH, MATCH_WT_ORDERS_URI);
    mUriMatcher.addURI(CONTENT_PATH, WT_ACTIVITIES_PATH, MATCH_WT_ACTIVITIES_URI);
    mUriMatcher.addURI(CONTENT_PATH, WT_ALL_PATH, MATCH_WT_ALL_URI);

    mUriMatcher.addURI(CONTENT_PATH, ZOOM_MEETING_PATH, MATCH_ZOOM_MEETING_URI);
    mUriMatcher.addURI(CONTENT_PATH, ZOOM_MEETING_PATH + "/*", MATCH_ZOOM_MEETING_URI);
    mUriMatcher.addURI(CONTENT_PATH, ZOOM_MEETINGS_PATH, MATCH_ZOOM_MEETINGS_URI);
  }

  /**
   * Gives other classes the writable database from the shared helper, or null when onCreate has
   * not yet run in this process.
   */
  public static SQLiteDatabase getWritableDatabase() {
    if (null == mOpenHelper) {
      return null;
    }
    return mOpenHelper.getWritableDatabase();
  }

  /**
   * Chooses the authority for the app type, then derives every path and URI field and rebuilds the
   * matcher; it must run before any get...Uri helper or data method. A null app type logs an error
   * and returns early, leaving every field as it was.
   */
  public static void initialize(AppTypeEnum appType) {
    if (null == appType) {
      LogF.e(TAG, "AppType is null! Cannot initialize AppDBProvider!");
      return;
    }

    // Each handled app type installs its own authority; the default case keeps whatever
    // CONTENT_PATH already held, which is the common authority unless an earlier call changed it.
    switch (appType) {
      case DA: {
        CONTENT_PATH = DA_CONTENT_PATH;
        break;
      }
      case MA: {
        CONTENT_PATH = MA_CONTENT_PATH;
        break;
      }
      case TS: {
        CONTENT_PATH = TS_CONTENT_PATH;
        break;
      }
      case DTA: {
        CONTENT_PATH = DTA_CONTENT_PATH;
        break;
      }
      case DTP: {
        CONTENT_PATH = DTP_CONTENT_PATH;
        break;
      }
      default: {
        LogF.w(TAG, "Defaulting to content path [" + CONTENT_PATH + "]");
        break;
      }
    }

    ALERT_PATH = "alert";
    ALERT_URI = "content://" + CONTENT_PATH + "/" + ALERT_PATH;

    // Alert lists nest under alerts/, which the matcher treats as literal paths separate from the
    // alert item path.
    ALERT_ACTIVITIES_PATH = "alerts/activities";
    ALERT_ACTIVITIES_URI = "content://" + CONTENT_PATH + "/" + ALERT_ACTIVITIES_PATH;

    ALERT_CREWS_PATH = "alerts/crews";
    ALERT_CREWS_URI = "content://" + CONTENT_PATH + "/" + ALERT_CREWS_PATH;

    ALERT_MAP_ACTIVITIES_PATH = "alerts/map/activities";
    ALERT_MAP_ACTIVITIES_URI  = "content://" + CONTENT_PATH + "/" + ALERT_MAP_ACTIVITIES_PATH;

    ALERT_MAP_CREWS_PATH = "alerts/map/crews";
    ALERT_MAP_CREWS_URI  = "content://" + CONTENT_PATH + "/" + ALERT_MAP_CREWS_PATH;

    ALERTS_PATH = "alerts/all";
    ALERTS_URI  = "content://" + CONTENT_PATH + "/" + ALERTS_PATH;

    APPOINTMENT_WINDOW_PATH = "appointment";
    APPOINTMENT_WINDOW_URI = "content://" + CONTENT_PATH + "/" + APPOINTMENT_WINDOW_PATH;

    APPOINTMENT_WINDOWS_PATH = "appointments";
    APPOINTMENT_WINDOWS_URI = "content://" + CONTENT_PATH + "/" + APPOINTMENT_WINDOWS_PATH;

    AREA_PATH = "area";
    AREA_URI = "content://" + CONTENT_PATH + "/" + AREA_PATH;

    AREAS_PATH = "areas";
    AREAS_URI = "content://" + CONTENT_PATH + "/" + AREAS_PATH;

    BUSINESS_PATH = "business";
    BUSINESS_URI = "content://" + CONTENT_PATH + "/" + BUSINESS_PATH;

    BUSINESSES_PATH = "businesses";
    BUSINESSES_URI = "content://" + CONTENT_PATH + "/" + BUSINESSES_PATH;

    CONFIG_PATH = "config";
    CONFIG_URI = "content://" + CONTENT_PATH + "/" + CONFIG_PATH;

    CONFIG_ALL_PATH = "configs";
    CONFIG_ALL_URI = "content://" + CONTENT_PATH + "/" + CONFIG_ALL_PATH;

    COST_PATH = "cost";
    COST_URI = "content://" + CONTENT_PATH + "/" + COST_PATH;
    
    COSTS_PATH = "costs";
    COSTS_URI = "content://" + CONTENT_PATH + "/" + COSTS_PATH;

    ALL_USER_PATH = "alluser";
    ALL_USER_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_PATH;

    ALL_USER_SUMMARY_PATH = "allusers/summary";
    ALL_USER_SUMMARY_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_SUMMARY_PATH;

    ALL_USER_ALL_PATH = "allusers/all";
    ALL_USER_ALL_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_ALL_PATH;

    ALL_USER_BUSINESS_PATH = "alluserbusiness";
    ALL_USER_BUSINESS_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_BUSINESS_PATH;

    ALL_USER_BUSINESSES_PATH = "alluserbusinesses";
    ALL_USER_BUSINESSES_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_BUSINESSES_PATH;

    ALL_USER_SKILL_PATH = "alluserskill";
    ALL_USER_SKILL_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_SKILL_PATH;

    ALL_USER_SKILLS_PATH = "alluserskills";
    ALL_USER_SKILLS_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_SKILLS_PATH;

    ALL_USER_PRIVILEGE_PATH = "alluserprivilege";
    ALL_USER_PRIVILEGE_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_PRIVILEGE_PATH;

    ALL_USER_PRIVILEGES_PATH = "alluserprivileges";
    ALL_USER_PRIVILEGES_URI = "content://" + CONTENT_PATH + "/" + ALL_USER_PRIVILEGES_PATH;

    CUSTOMER_PATH = "customer";
    CUSTOMER_URI = "content://" + CONTENT_PATH + "/" + CUSTOMER_PATH;
    
    CUSTOMERS_PATH = "customers";
    CUSTOMERS_URI = "content://" + CONTENT_PATH + "/" + CUSTOMERS_PATH;

    DATA_VERSION_PATH = "dataversion";
    DATA_VERSION_URI = "content://" + CONTENT_PATH + "/" + DATA_VERSION_PATH;

    DATA_VERSION_PL_PATH = "dataversionpl";
    DATA_VERSION_PL_FMT = "content://" + CONTENT_PATH + "/" + DATA_VERSION_PL_PATH + "/%s/internalname/%s";

    DATA_VERSIONS_PATH = "dataversions";
    DATA_VERSIONS_URI = "content://" + CONTENT_PATH + "/" + DATA_VERSIONS_PATH;

    FEEDBACK_PATH = "feedback";
    FEEDBACK_URI = "content://" + CONTENT_PATH + "/" + FEEDBACK_PATH;
    
    FEEDBACKS_PATH = "feedbacks";
    FEEDBACKS_URI = "content://" + CONTENT_PATH + "/" + FEEDBACKS_PATH;

    LOCATION_PATH = "location";
    LOCATION_URI = "content://" + CONTENT_PATH + "/" + LOCATION_PATH;

    LOCATIONS_PATH = "locations";
    LOCATIONS_URI = "content://" + CONTENT_PATH + "/" + LOCATIONS_PATH;

    PAYMENT_PATH = "payment";
    PAYMENT_URI = "content://" + CONTENT_PATH + "/" + PAYMENT_PATH;

    PAYMENTS_PATH = "payments";
    PAYMENTS_URI = "content://" + CONTENT_PATH + "/" + PAYMENTS_PATH;

    PICKLIST_PATH = "picklist";
    PICKLIST_URI = "content://" + CONTENT_PATH + "/" + PICKLIST_PATH;

    PICKLISTS_PATH = "picklists";
    PICKLISTS_URI = "content://" + CONTENT_PATH + "/" + PICKLISTS_PATH;

    PICKITEM_PATH = "pickitem";
    // The pick item formats embed the plural picklists path, so the list name lands exactly where
    // getPickListName looks for it, in the segment right after picklists.
    PICKITEM_FMT1 = "content://" + CONTENT_PATH + "/" + PICKLISTS_PATH + "/%s/" + PICKITEM_PATH;
    PICKITEM_FMT2 = "content://" + CONTENT_PATH + "/" + PICKLISTS_PATH + "/%s/" + PICKITEM_PATH + "/%s";

    PICKITEMS_PATH = "pickitems";
    PICKITEMS_FMT = "content://" + CONTENT_PATH + "/" + PICKLISTS_PATH + "/%s/" + PICKITEMS_PATH;

    PICKITEMS_ALL_PATH = "pickitemsall";
    PICKITEMS_ALL_URI = "content://" + CONTENT_PATH + "/" + PICKITEMS_ALL_PATH;

    PRIORITY_PATH = "priority";
    PRIORITY_URI = "content://" + CONTENT_PATH + "/" + PRIORITY_PATH;

    PRIORITIES_PATH = "priorities";
    PRIORITIES_URI = "content://" + CONTENT_PATH + "/" + PRIORITIES_PATH;

    PROMOTION_PATH = "promotion";
    PROMOTION_URI = "content://" + CONTENT_PATH + "/" + PROMOTION_PATH;

    PROMOTIONS_PATH = "promotions";
    PROMOTIONS_URI = "content://" + CONTENT_PATH + "/" + PROMOTIONS_PATH;

    PUBLIC_CREW_PATH = "publiccrew";
    PUBLIC_CREW_URI = "content://" + CONTENT_PATH + "/" + PUBLIC_CREW_PATH;

    PUBLIC_CREWS_PATH = "publiccrews";
    PUBLIC_CREWS_URI = "content://" + CONTENT_PATH + "/" + PUBLIC_CREWS_PATH;

    REGION_PATH = "region";
    REGION_URI = "content://" + CONTENT_PATH + "/" + REGION_PATH;
    
    REGIONS_PATH = "regions";
    REGIONS_URI = "content://" + CONTENT_PATH + "/" + REGIONS_PATH;

    REGION_COMMISSION_PATH = "region_commission";
    REGION_COMMISSION_URI = "content://" + CONTENT_PATH + "/" + REGION_COMMISSION_PATH;

    REGION_COMMISSIONS_PATH = "region_commissions";
    REGION_COMMISSIONS_URI = "content://" + CONTENT_PATH + "/" + REGION_COMMISSIONS_PATH;

    REMINDER_PATH = "reminder";
    REMINDER_URI = "content://" + CONTENT_PATH + "/" + REMINDER_PATH;
    
    REMINDERS_PATH = "reminders";
    REMINDERS_URI = "content://" + CONTENT_PATH + "/" + REMINDERS_PATH;
    
    SKILL_PATH = "skill";
    SKILL_URI = "content://" + CONTENT_PATH + "/" + SKILL_PATH;

    SKILLS_PATH = "skills";
    SKILLS_URI = "content://" + CONTENT_PATH + "/" + SKILLS_PATH;

    TASK_PATH = "task";
    TASK_URI = "content://" + CONTENT_PATH + "/" + TASK_PATH;

    // Task lists share the tasks/ prefix; the activity and order forms take an id segment, the all
    // form does not.
    TASKS_ACTIVITY_PATH = "tasks/activity";
    TASKS_ACTIVITY_URI = "content://" + CONTENT_PATH + "/" + TASKS_ACTIVITY_PATH;

    TASKS_ORDER_PATH = "tasks/order";
    TASKS_ORDER_URI = "content://" + CONTENT_PATH + "/" + TASKS_ORDER_PATH;

    TASKS_ALL_PATH = "tasks/all";
    TASKS_ALL_URI = "content://" + CONTENT_PATH + "/" + TASKS_ALL_PATH;
    
    TAXI_REQUEST_PATH = "taxirequest";
    TAXI_REQUEST_URI = "content://" + CONTENT_PATH + "/" + TAXI_REQUEST_PATH;

    TAXI_REQUESTS_PATH = "taxirequests";
    TAXI_REQUESTS_URI = "content://" + CONTENT_PATH + "/" + TAXI_REQUESTS_PATH;
    
    TRIP_PATH = "trip";
    TRIP_URI = "content://" + CONTENT_PATH + "/" + TRIP_PATH;

    TRIPS_PATH = "trips";
    TRIPS_URI = "content://" + CONTENT_PATH + "/" + TRIPS_PATH;

    VEHICLE_PATH = "vehicle";
    VEHICLE_URI = "content://" + CONTENT_PATH + "/" + VEHICLE_PATH;
    
    VEHICLES_PATH = "vehicles";
    VEHICLES_URI = "content://" + CONTENT_PATH + "/" + VEHICLES_PATH;
    
    WORK_ACTION_PATH = "workaction";
    WORK_ACTION_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTION_PATH;

    WORK_ACTIONS_PATH = "workactions";
    WORK_ACTIONS_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIONS_PATH;
    
    WORK_ACTIVITY_CODE_PATH = "workactivitycode";
    WORK_ACTIVITY_CODE_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_CODE_PATH;
    
    WORK_ACTIVITY_CODES_PATH = "workactivitycodes";
    WORK_ACTIVITY_CODES_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_CODES_PATH;
    
    WORK_ACTIVITY_CODE_ACTION_PATH = "workactivitycodeaction";
    WORK_ACTIVITY_CODE_ACTION_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_CODE_ACTION_PATH;

    WORK_ACTIVITY_CODE_ACTIONS_PATH = "workactivitycodeactions";
    WORK_ACTIVITY_CODE_ACTIONS_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_CODE_ACTIONS_PATH;
    
    WORK_ACTIVITY_CODE_SKILL_PATH = "workactivitycodeskill";
    WORK_ACTIVITY_CODE_SKILL_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_CODE_SKILL_PATH;

    WORK_ACTIVITY_CODE_SKILLS_PATH = "workactivitycodeskills";
    WORK_ACTIVITY_CODE_SKILLS_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_CODE_SKILLS_PATH;

    WORK_ACTIVITY_SKILL_PATH = "workactivityskill";
    WORK_ACTIVITY_SKILL_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_SKILL_PATH;

    WORK_ACTIVITY_SKILLS_PATH = "workactivityskills";
    WORK_ACTIVITY_SKILLS_URI = "content://" + CONTENT_PATH + "/" + WORK_ACTIVITY_SKILLS_PATH;

    WORK_ORDER_CODE_PATH = "workordercode";
    WORK_ORDER_CODE_URI = "content://" + CONTENT_PATH + "/" + WORK_ORDER_CODE_PATH;
    
    WORK_ORDER_CODES_PATH = "workordercodes";
    WORK_ORDER_CODES_URI = "content://" + CONTENT_PATH + "/" + WORK_ORDER_CODES_PATH;
    
    WORK_ORDER_ACTIVITY_CODE_PATH = "workorderactivitycode";
    WORK_ORDER_ACTIVITY_CODE_URI = "content://" + CONTENT_PATH + "/" + WORK_ORDER_ACTIVITY_CODE_PATH;
    
    WORK_ORDER_ACTIVITY_CODES_PATH = "workorderactivitycodes";
    WORK_ORDER_ACTIVITY_CODES_URI = "content://" + CONTENT_PATH + "/" + WORK_ORDER_ACTIVITY_CODES_PATH;
    
    // WO paths use order and orders/..., while the table behind them is work_order.
    WO_PATH = "order";
    WO_URI = "content://" + CONTENT_PATH + "/" + WO_PATH;

    WO_SUMMARY_PATH = "orders/summary";
    WO_SUMMARY_URI = "content://" + CONTENT_PATH + "/" + WO_SUMMARY_PATH;
    
    WO_CUSTOMER_ORDER_TEMPLATE_PATH = "orders/templates"; 
    WO_CUSTOMER_ORDER_TEMPLATE_URI = "content://" + CONTENT_PATH + "/" + WO_CUSTOMER_ORDER_TEMPLATE_PATH;
    
    WO_ALL_PATH = "orders/all";
    WO_ALL_URI = "content://" + CONTENT_PATH + "/" + WO_ALL_PATH;

    // WA paths use activity and activities/..., backed by the work_activity table.
    WA_PATH = "activity";
    WA_URI = "content://" + CONTENT_PATH + "/" + WA_PATH;

    WA_SUMMARY_PATH = "activities/summary";
    WA_SUMMARY_URI = "content://" + CONTENT_PATH + "/" + WA_SUMMARY_PATH;
    
    WA_CUSTOMER_ACTIVITY_TEMPLATE_PATH = "activities/templates"; 
    WA_CUSTOMER_ACTIVITY_TEMPLATE_URI = "content://" + CONTENT_PATH + "/" + WA_CUSTOMER_ACTIVITY_TEMPLATE_PATH;
    
    WA_ALL_PATH = "activities/all";
    WA_ALL_URI = "content://" + CONTENT_PATH + "/" + WA_ALL_PATH;
    
    WS_PATH = "workstep";
    WS_URI = "content://" + CONTENT_PATH + "/" + WS_PATH;

    WS_SUMMARY_PATH = "worksteps/summary";
    WS_SUMMARY_URI = "content://" + CONTENT_PATH + "/" + WS_SUMMARY_PATH;
    
    WS_ALL_PATH = "worksteps/all";
    WS_ALL_URI = "content://" + CONTENT_PATH + "/" + WS_ALL_PATH;
    
    WT_PATH = "worktemplate";
    WT_URI = "content://" + CONTENT_PATH + "/" + WT_PATH;

    // The customer template paths extend the plain orders and activities template paths by a
    // customer segment, so both levels are registered in the matcher.
    WT_ORDERS_CUSTOMER_PATH = "worktemplates/orders/customer";
    WT_ORDERS_CUSTOMER_URI = "content://" + CONTENT_PATH + "/" + WT_ORDERS_CUSTOMER_PATH;
    
    WT_ACTIVITIES_CUSTOMER_PATH = "worktemplates/activities/customer";
    WT_ACTIVITIES_CUSTOMER_URI = "content://" + CONTENT_PATH + "/" + WT_ACTIVITIES_CUSTOMER_PATH;
    
    WT_ORDERS_PATH = "worktemplates/orders";
    WT_ORDERS_URI = "content://" + CONTENT_PATH + "/" + WT_ORDERS_PATH;

    WT_ACTIVITIES_PATH = "worktemplates/activities";
    WT_ACTIVITIES_URI = "content://" + CONTENT_PATH + "/" + WT_ACTIVITIES_PATH;
    
    WT_ALL_PATH = "worktemplates/all";
    WT_ALL_URI = "content://" + CONTENT_PATH + "/" + WT_ALL_PATH;

    ZOOM_MEETING_PATH = "zoommeeting";
    ZOOM_MEETING_URI = "content://" + CONTENT_PATH + "/" + ZOOM_MEETING_PATH;

    ZOOM_MEETINGS_PATH = "zoommeetings";
    ZOOM_MEETINGS_URI = "content://" + CONTENT_PATH + "/" + ZOOM_MEETINGS_PATH;

    // Must follow every path assignment above, because each addURI call reads the path fields at
    // the moment it runs.
    initializeMatcher();
    LogF.d("AppDBProvider", "Content provider initialized to [" + CONTENT_PATH + "]");
  }

  @Override
  public boolean onCreate() {
    // Opens app.db through AppDBOpenHelper with the default cursor factory and the version that
    // helper reports. The helper is stored in the static field, so a second provider instance
    // replaces it; returning true tells the platform the provider loaded.
    mOpenHelper = new AppDBOpenHelper(getContext(), "app.db", null, AppDBOpenHelper.getDBVersion());
    return true;
  }

  /**
   * Returns the pick list's internal name from a pick item URI, taken from the segment right after
   * picklists.
   */
  private String getPickListName(Uri uri) {
    if(null == uri) {
      LogF.w(TAG, "Uri is Null!");
      return null;
    }

    List<String> segs = uri.getPathSegments();
    int i = segs.indexOf("picklists") + 1;
    String name = null;

    // The range check fails only for a URI that ends in picklists or has no segments at all;
    // callers then receive null.
    if(i < segs.size()) {
      name = segs.get(i);
    }
    else {
      LogF.e(TAG, "getPickListName: index out of range. i = " + i + ", Uri = " + uri.toString());
    }

    return name;
  }

  /**
   * Sends change notifications after a write: always for the given URI, then for list URIs whose
   * contents depend on the table. where is whatever id the caller passes, null from insert, and
   * only the pick_item, promotion and work_template branches read it, as a path segment.
   */
  private void notifyChanges(Uri uri, String tableName, String where) {
    // A null observer argument means no observer is skipped, so every cursor registered on this
    // URI through setNotificationUri hears about the change.
    getContext().getContentResolver().notifyChange(uri, null);
    // tableName is set by every matched case of the calling method, and exactly one branch runs,
    // chosen by exact table name.
    if (tableName.equals("work_order")) {
      // Order writes refresh the order summary list, which query builds from work_order joined to
      // customer.
      getContext().getContentResolver().notifyChange(getWOSummaryUri(), null);
    }
    else if (tableName.equals("work_activity")) {
      // Activity writes refresh the activity summary and all lists, plus the alerts list.
      getContext().getContentResolver().notifyChange(getWASummaryUri(), null);
      getContext().getContentResolver().notifyChange(getWAAllUri(), null);
      getContext().getContentResolver().notifyChange(getAlertsUri(), null);
    }
    else if (tableName.equals("all_user")) {
      // User writes refresh the user summary and the alerts list.
      getContext().getContentResolver().notifyChange(getAllUserSummaryUri(), null);
      getContext().getContentResolver().notifyChange(getAlertsUri(), null);
    }
    else if (tableName.equals("cost")) {
      getContext().getContentResolver().notifyChange(getCostsUri(), null);
    }
    else if (tableName.equals("customer")) {
      // Customer writes refresh the customers list besides the URI that was written.
      getContext().getContentResolver().notifyChange(getCustomersUri(), null);
    }
    else if (tableName.equals("feedback")) {
      // Feedback writes signal both the bare feedback URI and the feedback list.
      getContext().getContentResolver().notifyChange(getFeedbackUri(), null);
      getContext().getContentResolver().notifyChange(getFeedbacksUri(), null);
    }
    else if (tableName.equals("location")) {
      // Location writes also refresh the activity summary, since that query left-joins location.
      getContext().getContentResolver().notifyChange(getLocationUri(), null);
      getContext().getContentResolver().notifyChange(getLocationsUri(), null);
      getContext().getContentResolver().notifyChange(getWASummaryUri(), null);
    }
    else if (tableName.equals("payment")) {
      getContext().getContentResolver().notifyChange(getPaymentUri(), null);
      getContext().getContentResolver().notifyChange(getPaymentsUri(), null);
    }
    else if (tableName.equals("pick_item")) {
      // where fills the list-name slot; update on a pick item or pick items URI sets it from
      // getPickListName, while insert and delete pass null.
      getContext().getContentResolver().notifyChange(getPickItemsUri(where), null);
    }
    else if (tableName.equals("promotion")) {
      // where is appended as the promotion id; all three callers pass null for promotion writes,
      // since none of their promotion cases assigns the id.
      getContext().getContentResolver().notifyChange(getPromotionUri(where), null);
      getContext().getContentResolver().notifyChange(getPromotionsUri(), null);
    }
    else if (tableName.equals("public_crew")) {
      getContext().getContentResolver().notifyChange(getPublicCrewUri(), null);
      getContext().getContentResolver().notifyChange(getPublicCrewsUri(), null);
    }
    else if (tableName.equals("alert")) {
      // Alert writes refresh both filtered alert lists and the full alerts list.
      getContext().getContentResolver().notifyChange(getAlertActivitiesUri(), null);
      getContext().getContentResolver().notifyChange(getAlertCrewsUri(), null);
      getContext().getContentResolver().notifyChange(getAlertsUri(), null);
    }
    else if (tableName.equals("region")) {
      getContext().getContentResolver().notifyChange(getRegionsUri(), null);
    }
    else if (tableName.equals("region_commission")) {
      getContext().getContentResolver().notifyChange(getRegionCommissionsUri(), null);
    }
    else if (tableName.equals("reminder")) {
      getContext().getContentResolver().notifyChange(getRemindersUri(), null);
    }
    else if (tableName.equals("work_step")) {
      // Step writes refresh both the plain step list and the step summary, which joins
      // work_action.
      getContext().getContentResolver().notifyChange(getWSAllUri(), null);
      getContext().getContentResolver().notifyChange(getWSSummaryUri(), null);
    }
    else if (tableName.equals("task")) {
      // Task writes refresh the all-tasks list.
      getContext().getContentResolver().notifyChange(getTasksAllUri(), null);
    }
    else if (tableName.equals("taxi_request")) {
      getContext().getContentResolver().notifyChange(getTaxiRequestUri(), null);
    }
    else if (tableName.equals("trip")) {
      // Trip writes signal the bare trip URI and the trip list.
      getContext().getContentResolver().notifyChange(getTripUri(), null);
      getContext().getContentResolver().notifyChange(getTripsUri(), null);
    }
    else if (tableName.equals("work_template")) {
      // Template writes refresh all four template lists; the two customer lists get where
      // appended, which is the template number when update or delete came through a work template
      // item URI and null otherwise.
      getContext().getContentResolver().notifyChange(getWTAllUri(), null);
      getContext().getContentResolver().notifyChange(getWTOrdersUri(), null);
      getContext().getContentResolver().notifyChange(getWTActivitiesUri(), null);
      getContext().getContentResolver().notifyChange(getWTOrdersCustomerUri(where), null);
      getContext().getContentResolver().notifyChange(getWTActivitiesCustomerUri(where), null);
    }
    else if (tableName.equals("zoom_meeting")) {
      // Zoom meeting writes signal the bare activity item URI rather than a zoom meeting URI.
      getContext().getContentResolver().notifyChange(getWAUri(), null);
    }
  }

  /**
   * Turns a matched URI into a SQLiteQueryBuilder holding a table or join and a fixed WHERE taken
   * from the URI, then runs it with the caller's projection, selection, arguments and sort order.
   * Unmatched URIs are logged and return null.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteDatabase db;
    try {
      // A writable handle is tried first, and a read-only one only when opening for write throws
      // SQLiteException, so reads still work when the database cannot be written.
      db = mOpenHelper.getWritableDatabase();
    }
    catch (SQLiteException e) {
      db = mOpenHelper.getReadableDatabase();
    }

    SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
    // Stays null except for the activity summary case, which groups by activity number.
    String groupBy = null;

    switch (mUriMatcher.match(uri)) {
      case MATCH_ALERT_URI: {
        // The key is the last path segment placed inside a quoted SQL literal with each single
        // quote doubled, so a key ab'c becomes 'ab''c'; the same quoting repeats in every keyed
        // case here and in delete and update.
        sqlBuilder.appendWhere("ALERT_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("alert");
        break;
      }
      case MATCH_ALERT_ACTIVITIES_URI: {
        // SQLiteQueryBuilder ANDs the appendWhere text with the caller's selection, so callers can
        // narrow this list further without losing the filter.
        sqlBuilder.appendWhere("FOR_ACTIVITY_NUM IS NOT NULL");
        sqlBuilder.setTables("alert");
        break;
      }
      case MATCH_ALERT_CREWS_URI: {
        sqlBuilder.appendWhere("FOR_USER_ID IS NOT NULL");
        sqlBuilder.setTables("alert");
        break;
      }
      case MATCH_ALERT_MAP_ACTIVITIES_URI: {
        sqlBuilder.appendWhere("FOR_ACTIVITY_NUM IS NOT NULL");
        // Joins each alert to the activity it names so the cursor also carries activity columns.
        sqlBuilder.setTables("alert JOIN work_activity ON alert.FOR_ACTIVITY_NUM = work_activity.ACTIVITY_NUM");
        break;
      }
      case MATCH_ALERT_MAP_CREWS_URI: {
        sqlBuilder.appendWhere("FOR_USER_ID IS NOT NULL");
        sqlBuilder.setTables("alert JOIN all_user ON alert.FOR_USER_ID = all_user.USER_ID");
        break;
      }
      case MATCH_ALERTS_URI: {
        sqlBuilder.setTables("alert");
        break;
      }
      case MATCH_ALL_USER_URI: {
        // The column is prefixed with all_user because the join also brings in vehicle.USER_ID,
        // and a bare USER_ID would be ambiguous to SQLite.
        sqlBuilder.appendWhere("all_user.USER_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("all_user LEFT OUTER JOIN vehicle ON all_user.USER_ID = vehicle.USER_ID");
        break;
      }
      // Empty block with no break: the summary code falls through to the all-users case and runs
      // the same join.
      case MATCH_ALL_USER_SUMMARY_URI: {
      }
      case MATCH_ALL_USER_ALL_URI: {
        sqlBuilder.setTables("all_user LEFT OUTER JOIN vehicle ON all_user.USER_ID = vehicle.USER_ID");
        break;
      }
      case MATCH_ALL_USER_BUSINESS_URI: {
        sqlBuilder.appendWhere("user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("all_user_business");
        break;
      }
      case MATCH_ALL_USER_BUSINESSES_URI: {
        // The inner join keeps only users with at least one business link, while vehicle is
        // left-joined so users without a vehicle still appear.
        sqlBuilder.setTables("all_user"
            + " JOIN all_user_business"
            + " ON all_user.USER_ID"
            + " = all_user_business.user_id"
            + " LEFT OUTER JOIN vehicle ON all_user.USER_ID = vehicle.USER_ID");
        break;
      }
      case MATCH_ALL_USER_PRIVILEGE_URI: {
        sqlBuilder.appendWhere("user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("all_user_privilege");
        break;
      }
      case MATCH_ALL_USER_PRIVILEGES_URI: {
        // Inner join, so users without any privilege row are left out of this list.
        sqlBuilder.setTables("all_user"
            + " JOIN all_user_privilege"
            + " ON all_user.USER_ID"
            + " = all_user_privilege.user_id");
        break;
      }
      case MATCH_ALL_USER_SKILL_URI: {
        sqlBuilder.appendWhere("user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("all_user_skill");
        break;
      }
      case MATCH_ALL_USER_SKILLS_URI: {
        sqlBuilder.setTables("all_user"
            + " JOIN all_user_skill"
            + " ON all_user.USER_ID"
            + " = all_user_skill.user_id");
        break;
      }
      case MATCH_APPOINTMENT_WINDOW_URI: {
        // Appointment windows are keyed by NAME.
        sqlBuilder.appendWhere("NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("appointment_window");
        break;
      }
      case MATCH_APPOINTMENT_WINDOWS_URI: {
        sqlBuilder.setTables("appointment_window");
        break;
      }
      case MATCH_AREA_URI: {
        sqlBuilder.appendWhere("NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("area");
        break;
      }
      case MATCH_AREAS_URI: {
        sqlBuilder.setTables("area");
        break;
      }
      case MATCH_BUSINESS_URI: {
        sqlBuilder.appendWhere("NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("business");
        break;
      }
      case MATCH_BUSINESSES_URI: {
        sqlBuilder.setTables("business");
        break;
      }
      case MATCH_CONFIG_URI: {
        sqlBuilder.appendWhere("CONFIG_STATE_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("config");
        break;
      }
      case MATCH_CONFIG_ALL_URI: {
        sqlBuilder.setTables("config");
        break;
      }
      case MATCH_COST_URI: {
        sqlBuilder.appendWhere("COST_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("cost");
        break;
      }
      case MATCH_COSTS_URI: {
        sqlBuilder.setTables("cost");
        break;
      }
      case MATCH_CUSTOMER_URI: {
        sqlBuilder.appendWhere("CUSTOMER_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("customer");
        break;
      }
      case MATCH_CUSTOMERS_URI: {
        sqlBuilder.setTables("customer");
        break;
      }
      case MATCH_DATA_VERSION_URI: {
        sqlBuilder.appendWhere("DATA_TYPE_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("data_version");
        break;
      }
      case MATCH_DATA_VERSION_PL_URI: {
        // Only the internal name is read; the data type is fixed to DataTypeEnum.PICKLIST's name
        // in the WHERE, so the first wildcard segment of the URI has no effect on the result.
        String internalName = uri.getLastPathSegment();
        sqlBuilder.appendWhere("DATA_TYPE_NAME = '" + DataTypeEnum.PICKLIST.name() +
            "' AND PICK_LIST_INTERNAL_NAME= '" + internalName.replaceAll("'", "''") + "'");
        sqlBuilder.setTables("data_version");
        break;
      }
      case MATCH_DATA_VERSIONS_URI: {
        sqlBuilder.setTables("data_version");
        break;
      }
      case MATCH_FEEDBACK_URI: {
        sqlBuilder.appendWhere("feedback_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("feedback");
        break;
      }
      case MATCH_FEEDBACKS_URI: {
        sqlBuilder.setTables("feedback");
        break;
      }
      case MATCH_LOCATION_URI: {
        // Location rows are looked up by the activity they belong to.
        sqlBuilder.appendWhere("ACTIVITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("location");
        break;
      }
      case MATCH_LOCATIONS_URI: {
        sqlBuilder.setTables("location");
        break;
      }
      case MATCH_PAYMENT_URI: {
        sqlBuilder.appendWhere("PAYMENT_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("payment");
        break;
      }
      case MATCH_PAYMENTS_URI: {
        sqlBuilder.setTables("payment");
        break;
      }
      case MATCH_PICKLIST_URI: {
        sqlBuilder.appendWhere("INTERNAL_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("pick_list");
        break;
      }
      case MATCH_PICKLISTS_URI: {
        sqlBuilder.setTables("pick_list");
        break;
      }
      case MATCH_PICKITEM_URI: {
        // The list name comes from the segment after picklists and the item from the last segment,
        // and the pick_list subquery turns the name into PICK_LIST_ID. For
        // picklists/colors/pickitem/red the filter reads NAME= 'red' AND PICK_LIST_ID= (SELECT _id
        // FROM pick_list WHERE INTERNAL_NAME= 'colors').
        String pickListName = getPickListName(uri);
        sqlBuilder.appendWhere("NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'" +
            " AND PICK_LIST_ID= (SELECT _id" +
            " FROM pick_list" +
            " WHERE INTERNAL_NAME= '" + pickListName.replaceAll("'", "''") + "')");
        sqlBuilder.setTables("pick_item");

        break;
      }
      case MATCH_PICKITEMS_URI: {
        // Same subquery as the item case without the NAME filter, so every item of the named list
        // is returned.
        sqlBuilder.appendWhere("PICK_LIST_ID= (SELECT _id" +
            " FROM pick_list" +
            " WHERE INTERNAL_NAME= '" + getPickListName(uri).replaceAll("'", "''") + "')");
        sqlBuilder.setTables("pick_item");
        break;
      }
      case MATCH_PICKITEMS_ALL_URI: {
        sqlBuilder.setTables("pick_item");
        break;
      }
      case MATCH_PRIORITY_URI: {
        sqlBuilder.appendWhere("PRIORITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("priority");
        break;
      }
      case MATCH_PRIORITIES_URI: {
        sqlBuilder.setTables("priority");
        break;
      }
      case MATCH_PROMOTION_URI: {
        sqlBuilder.appendWhere("PROMOTION_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("promotion");
        break;
      }
      case MATCH_PROMOTIONS_URI: {
        sqlBuilder.setTables("promotion");
        break;
      }
      case MATCH_PUBLIC_CREW_URI: {
        sqlBuilder.appendWhere("USER_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("public_crew");
        break;
      }
      case MATCH_PUBLIC_CREWS_URI: {
        sqlBuilder.setTables("public_crew");
        break;
      }
      case MATCH_REGION_URI: {
        sqlBuilder.appendWhere("region_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("region");
        break;
      }
      case MATCH_REGIONS_URI: {
        sqlBuilder.setTables("region");
        break;
      }
      case MATCH_REGION_COMMISSION_URI: {
        sqlBuilder.appendWhere("region_commission_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("region_commission");
        break;
      }
      case MATCH_REGION_COMMISSIONS_URI: {
        sqlBuilder.setTables("region_commission");
        break;
      }
      case MATCH_REMINDER_URI: {
        sqlBuilder.appendWhere("REMINDER_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("reminder");
        break;
      }
      case MATCH_REMINDERS_URI: {
        sqlBuilder.setTables("reminder");
        break;
      }
      case MATCH_SKILL_URI: {
        sqlBuilder.appendWhere("SKILL_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("skill");
        break;
      }
      case MATCH_SKILLS_URI: {
        sqlBuilder.setTables("skill");
        break;
      }
      case MATCH_TASKS_ACTIVITY_URI: {
        String activityNum = uri.getLastPathSegment();
        // With a null segment no filter is added and every task row comes back, still subject to
        // the caller's selection.
        if (null != activityNum) {
          sqlBuilder.appendWhere("ACTIVITY_NUM= '" + activityNum.replaceAll("'", "''") + "'");
        }
        sqlBuilder.setTables("task");
        break;
      }
      case MATCH_TASKS_ALL_URI: {
        sqlBuilder.setTables("task");
        break;
      }
      case MATCH_TASKS_ORDER_URI: {
        String orderNum = uri.getLastPathSegment();
        if (null != orderNum) {
          sqlBuilder.appendWhere("ORDER_NUM= '" + orderNum.replaceAll("'", "''") + "'");
        }
        sqlBuilder.setTables("task");
        break;
      }
      case MATCH_TAXI_REQUEST_URI: {
        String activityNum = uri.getLastPathSegment();

        // Without a last segment every taxi request is returned; with one, only rows whose
        // activity_num matches it.
        if(activityNum != null) {
          sqlBuilder.appendWhere("activity_num= '" + activityNum.replaceAll("'", "''") + "'");
        }
        sqlBuilder.setTables("taxi_request");
        break;
      }
      case MATCH_TAXI_REQUESTS_URI: {
        sqlBuilder.setTables("taxi_request");
        break;
      }
      case MATCH_TRIP_URI: {
        sqlBuilder.appendWhere("trip_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("trip");
        break;
      }
      case MATCH_TRIPS_URI: {
        sqlBuilder.setTables("trip");
        break;
      }
      case MATCH_VEHICLE_URI: {
        String userId = uri.getLastPathSegment();
        sqlBuilder.appendWhere("USER_ID= '" + userId.replaceAll("'", "''") + "'");
        sqlBuilder.setTables("vehicle");
        // Logs the raw user id at debug level on every vehicle lookup.
        LogF.d(TAG, "Query: Vehicle by user id: " + userId);
        break;
      }
      case MATCH_VEHICLES_URI: {
        sqlBuilder.setTables("vehicle");
        LogF.d(TAG, "Query: Vehicles (all)");
        break;
      }

      case MATCH_WORK_ACTION_URI: {
        sqlBuilder.appendWhere("NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_action");
        break;
      }

      case MATCH_WORK_ACTIONS_URI: {
        sqlBuilder.setTables("work_action");
        break;
      }
      
      case MATCH_WORK_ACTIVITY_CODE_URI: {
        sqlBuilder.appendWhere("NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_activity_code");
        break;
      }

      case MATCH_WORK_ACTIVITY_CODES_URI: {
        sqlBuilder.setTables("work_activity_code");
        break;
      }
      
      case MATCH_WORK_ACTIVITY_CODE_ACTION_URI: {
        sqlBuilder.appendWhere("activity_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_activity_code_action");
        break;
      }

      case MATCH_WORK_ACTIVITY_CODE_ACTIONS_URI: {
        sqlBuilder.setTables("work_activity_code_action");
        break;
      }
      
      case MATCH_WORK_ACTIVITY_CODE_SKILL_URI: {
        sqlBuilder.appendWhere("activity_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_activity_code_skill");
        break;
      }

      case MATCH_WORK_ACTIVITY_CODE_SKILLS_URI: {
        sqlBuilder.setTables("work_activity_code_skill");
        break;
      }

      case MATCH_WORK_ACTIVITY_SKILL_URI: {
        sqlBuilder.appendWhere("activity_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_activity_skill");
        break;
      }

      case MATCH_WORK_ACTIVITY_SKILLS_URI: {
        sqlBuilder.setTables("work_activity_skill");
        break;
      }
      
      case MATCH_WORK_ORDER_CODE_URI: {
        sqlBuilder.appendWhere("NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_order_code");
        break;
      }

      case MATCH_WORK_ORDER_CODES_URI: {
        sqlBuilder.setTables("work_order_code");
        break;
      }
      
      case MATCH_WORK_ORDER_ACTIVITY_CODE_URI: {
        sqlBuilder.appendWhere("order_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_order_activity_code");
        break;
      }

      case MATCH_WORK_ORDER_ACTIVITY_CODES_URI: {
        sqlBuilder.setTables("work_order_activity_code");
        break;
      }
      
      case MATCH_WO_URI: {
        sqlBuilder.appendWhere("ORDER_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_order");
        break;
      }

      case MATCH_WO_SUMMARY_URI: {
        // The left join keeps orders with no matching customer row, and TEMPLATE_NUM IS NULL
        // leaves out the template orders that the customer template URI returns.
        sqlBuilder.setTables("work_order LEFT OUTER JOIN customer ON work_order.CUSTOMER_NUM = customer.CUSTOMER_NUM");
        sqlBuilder.appendWhere("TEMPLATE_NUM IS NULL");
        break;
      }

      case MATCH_WO_CUSTOMER_ORDER_TEMPLATE_URI: {
        String customerNum = uri.getLastPathSegment();
        sqlBuilder.setTables("work_order");
        // Returns template orders of one customer, the complement of the summary's TEMPLATE_NUM IS
        // NULL filter.
        sqlBuilder.appendWhere("TEMPLATE_NUM IS NOT NULL AND CUSTOMER_NUM = '" + customerNum.replaceAll("'", "''") + "'");
        LogF.d(TAG, "WO Customer template: Multi-row");
        break;
      }

      case MATCH_WO_ALL_URI: {
        sqlBuilder.setTables("work_order");
        break;
      }

      case MATCH_WA_URI: {
        sqlBuilder.appendWhere("work_activity.ACTIVITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        // The left joins keep activities that have no location or task, and an activity with
        // several tasks yields several rows.
        sqlBuilder.setTables("work_activity LEFT OUTER JOIN location ON work_activity.ACTIVITY_NUM = location.ACTIVITY_NUM LEFT OUTER JOIN task ON work_activity.ACTIVITY_NUM = task.ACTIVITY_NUM");
        break;
      }
      case MATCH_WA_SUMMARY_URI: {
        sqlBuilder.setTables("work_activity LEFT OUTER JOIN location ON work_activity.ACTIVITY_NUM = location.ACTIVITY_NUM LEFT OUTER JOIN task ON work_activity.ACTIVITY_NUM = task.ACTIVITY_NUM");
        // Grouping by activity number folds the task join back to one row per activity.
        groupBy = "work_activity.ACTIVITY_NUM";
        sqlBuilder.setDistinct(true);
        break;
      }
      case MATCH_WA_CUSTOMER_ACTIVITY_TEMPLATE_URI: {
        String customerNum = uri.getLastPathSegment();
        sqlBuilder.setTables("work_activity");
        sqlBuilder.appendWhere("TEMPLATE_NUM IS NOT NULL AND CUSTOMER_NUM = '" + customerNum.replaceAll("'", "''") + "'");
        LogF.d(TAG, "WA Customer template: Multi-row");
        break;
      }
      case MATCH_WA_ALL_URI: {
        sqlBuilder.setTables("work_activity");
        break;
      }

      case MATCH_WS_URI: {
        sqlBuilder.appendWhere("STEP_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_step");
        break;
      }
      case MATCH_WS_SUMMARY_URI: {
        sqlBuilder.setTables("work_step LEFT JOIN work_action ON work_step.ACTION_NAME = work_action.NAME");
        break;
      }
      case MATCH_WS_ALL_URI: {
        sqlBuilder.setTables("work_step");
        break;
      }
      case MATCH_WT_URI: {
        sqlBuilder.appendWhere("TEMPLATE_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("work_template");
        break;
      }
      case MATCH_WT_ORDERS_CUSTOMER_URI: {
        String customerNum = uri.getLastPathSegment();
        // The inner join keeps only templates that have an order, and the WHERE keeps those whose
        // order belongs to the given customer.
        sqlBuilder.setTables("work_template JOIN work_order ON work_template.TEMPLATE_NUM = work_order.TEMPLATE_NUM");
        sqlBuilder.appendWhere("work_order.CUSTOMER_NUM= '" + customerNum.replaceAll("'", "''") + "'");
        LogF.d(TAG, "WTOrdersCustomer: Multi-row");
        break;
      }
      case MATCH_WT_ACTIVITIES_CUSTOMER_URI: {
        String customerNum = uri.getLastPathSegment();
        sqlBuilder.setTables("work_template JOIN work_activity ON work_template.TEMPLATE_NUM = work_activity.TEMPLATE_NUM");
        // Only templates whose activities belong to the customer and have no ORDER_NUM remain.
        sqlBuilder.appendWhere("work_activity.CUSTOMER_NUM= '" + customerNum.replaceAll("'", "''") + "' AND work_activity.ORDER_NUM IS NULL");
        LogF.d(TAG, "WTActivitiesCustomer: Multi-row");
        break;
      }
      case MATCH_WT_ORDERS_URI: {
        sqlBuilder.setTables("work_template JOIN work_order ON work_template.TEMPLATE_NUM = work_order.TEMPLATE_NUM");
        // Templates whose linked order has no customer.
        sqlBuilder.appendWhere("work_order.CUSTOMER_NUM IS NULL ");
        LogF.d(TAG, "WTOrders: Multi-row");
        break;
      }
      case MATCH_WT_ACTIVITIES_URI: {
        sqlBuilder.setTables("work_template JOIN work_activity ON work_template.TEMPLATE_NUM = work_activity.TEMPLATE_NUM");
        // Templates whose linked activity has no customer and no order.
        sqlBuilder.appendWhere("CUSTOMER_NUM IS NULL AND work_activity.ORDER_NUM IS NULL");
        LogF.d(TAG, "WTActivities: Multi-row");
        break;
      }
      case MATCH_WT_ALL_URI: {
        sqlBuilder.setTables("work_template");
        break;
      }
      case MATCH_ZOOM_MEETING_URI: {
        sqlBuilder.appendWhere("ACTIVITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'");
        sqlBuilder.setTables("zoom_meeting");
        break;
      }
      case MATCH_ZOOM_MEETINGS_URI: {
        sqlBuilder.setTables("zoom_meeting");
        break;
      }
      // Unmatched or unhandled codes, including the bare task URI, log an error and return null
      // instead of a cursor.
      default: {
        LogF.e(TAG, "query: Unmatched URI: " + uri.toString());
        return null;
      }
    } // switch

    // Every query runs as SELECT DISTINCT, whatever the case above set.
    sqlBuilder.setDistinct(true);
    // having is always null; groupBy is the only clause that varies by case.
    Cursor cursor = sqlBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
    // Binds the cursor to the request URI, so notifyChange calls on it, such as those made by
    // notifyChanges, reach the cursor's observers.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  /**
   * Maps a matched URI to a MIME type, vnd.android.cursor.item/... for URIs naming one row and
   * vnd.android.cursor.dir/... for lists, following the platform convention. Codes with no case
   * here, such as the alert map lists, the all-user link tables, config-all and all-tasks, throw
   * IllegalArgumentException rather than returning null.
   */
  @Override
  public String getType(Uri uri) {
    switch (mUriMatcher.match(uri)) {
      case MATCH_ALERT_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.alert";
      }
      // Empty blocks fall through, so the two filtered alert lists share the alert list type.
      case MATCH_ALERT_ACTIVITIES_URI: {
      }
      case MATCH_ALERT_CREWS_URI: {
      }
      case MATCH_ALERTS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.alert";
      }
      case MATCH_ALL_USER_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.crew";
      }
      // The user summary falls through to the all-users list type.
      case MATCH_ALL_USER_SUMMARY_URI: {
      }
      case MATCH_ALL_USER_ALL_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.crew";
      }
      case MATCH_APPOINTMENT_WINDOW_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.appointmentwindow";
      }
      case MATCH_APPOINTMENT_WINDOWS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.appointmentwindow";
      }
      case MATCH_AREA_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.area";
      }
      case MATCH_AREAS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.area";
      }
      case MATCH_BUSINESS_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.business";
      }
      case MATCH_BUSINESSES_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.business";
      }
      case MATCH_CONFIG_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.config";
      }
      case MATCH_COST_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.cost";
      }
      case MATCH_COSTS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.cost";
      }
      case MATCH_CUSTOMER_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.customer";
      }
      case MATCH_CUSTOMERS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.customer";
      }
      case MATCH_DATA_VERSION_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.dataversion";
      }
      case MATCH_DATA_VERSIONS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.dataversion";
      }
      case MATCH_FEEDBACK_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.feedback";
      }
      case MATCH_FEEDBACKS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.feedback";
      }
      case MATCH_LOCATION_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.location";
      }
      case MATCH_LOCATIONS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.location";
      }
      case MATCH_PAYMENT_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.payment";
      }
      case MATCH_PAYMENTS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.payment";
      }
      case MATCH_PICKLIST_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.picklist";
      }
      case MATCH_PICKLISTS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.picklist";
      }
      case MATCH_PICKITEM_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.pickitem";
      }
      case MATCH_PICKITEMS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.pickitem";
      }
      case MATCH_PRIORITY_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.priority";
      }
      case MATCH_PRIORITIES_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.priority";
      }
      case MATCH_PROMOTION_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.promotion";
      }
      case MATCH_PROMOTIONS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.promotion";
      }
      case MATCH_PUBLIC_CREW_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.publiccrew";
      }
      case MATCH_PUBLIC_CREWS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.publiccrew";
      }
      case MATCH_REGION_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.region";
      }
      case MATCH_REGIONS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.region";
      }
      case MATCH_REGION_COMMISSION_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.regioncommission";
      }
      case MATCH_REGION_COMMISSIONS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.regioncommission";
      }
      case MATCH_REMINDER_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.reminder";
      }
      case MATCH_REMINDERS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.reminder";
      }
      case MATCH_SKILL_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.skill";
      }
      case MATCH_SKILLS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.skill";
      }
      // Both task lists fall through to one dir type; the bare task and all-tasks codes have no
      // case.
      case MATCH_TASKS_ACTIVITY_URI: {
      }
      case MATCH_TASKS_ORDER_URI: {
          return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.task";
      }
      case MATCH_TAXI_REQUEST_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.taxirequest";
      }
      case MATCH_TAXI_REQUESTS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.taxirequest";
      }
      case MATCH_TRIP_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.trip";
      }
      case MATCH_TRIPS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.trip";
      }
      case MATCH_VEHICLE_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.vehicle";
      }
      case MATCH_VEHICLES_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.vehicle";
      }
      case MATCH_WORK_ACTION_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workaction";
      }
      case MATCH_WORK_ACTIONS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workaction";
      }
      case MATCH_WORK_ACTIVITY_CODE_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workactivitycode";
      }
      case MATCH_WORK_ACTIVITY_CODES_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workactivitycode";
      }
      case MATCH_WORK_ACTIVITY_CODE_ACTION_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workactivitycodeaction";
      }
      case MATCH_WORK_ACTIVITY_CODE_ACTIONS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workactivitycodeaction";
      }
      case MATCH_WORK_ORDER_CODE_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workordercode";
      }
      case MATCH_WORK_ORDER_CODES_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workordercode";
      }
      case MATCH_WORK_ORDER_ACTIVITY_CODE_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workorderactivitycode";
      }
      case MATCH_WORK_ORDER_ACTIVITY_CODES_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workorderactivitycode";
      }
      case MATCH_WO_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workorder";
      }
      // Summary and customer template blocks fall through to the all-orders type.
      case MATCH_WO_SUMMARY_URI: {
      }
      case MATCH_WO_CUSTOMER_ORDER_TEMPLATE_URI: {
      }
      case MATCH_WO_ALL_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workorder";
      }
      case MATCH_WA_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workactivity";
      }
      case MATCH_WA_SUMMARY_URI: {
      }
      case MATCH_WA_CUSTOMER_ACTIVITY_TEMPLATE_URI: {
      }
      case MATCH_WA_ALL_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workactivity";
      }
      case MATCH_WS_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.workstep";
      }
      case MATCH_WS_SUMMARY_URI: {
      }
      case MATCH_WS_ALL_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.workstep";
      }
      case MATCH_WT_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.template";
      }
      // Only the plain order and activity template lists get the dir type; the customer and
      // all-template lists reach the default and throw.
      case MATCH_WT_ORDERS_URI:
      case MATCH_WT_ACTIVITIES_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.template";
      }
      case MATCH_ZOOM_MEETING_URI: {
        return "vnd.android.cursor.item/vnd.com.tetra.wfm.common.zoommeeting";
      }
      case MATCH_ZOOM_MEETINGS_URI: {
        return "vnd.android.cursor.dir/vnd.com.tetra.wfm.common.zoommeeting";
      }
      default: {
        throw new IllegalArgumentException("getType() Unsupported URI: " + uri);
      }
    }
  }

  /**
   * Deletes rows for a matched URI and returns the count. Keyed cases replace the caller's
   * selection with a filter on the last segment while still passing selectionArgs on; list cases
   * keep the caller's selection. Unmatched URIs log and delete nothing.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    String table = null;
    // Set only by the keyed all-user, order, activity, step and template cases, and handed to
    // notifyChanges as its where argument.
    String id = null;

    switch (mUriMatcher.match(uri)) {
      case MATCH_ALERT_URI: {
        table = "alert";
        selection = "ALERT_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ALERTS_URI: {
        // The alerts list URI deletes with the caller's selection alone, so a null selection
        // clears the alert table.
        table = "alert";
        break;
      }
      case MATCH_ALL_USER_URI: {
        id = uri.getLastPathSegment();
        table = "all_user";
        selection = "USER_ID= '" + id.replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ALL_USER_ALL_URI: {
        table = "all_user";
        break;
      }
      case MATCH_ALL_USER_BUSINESS_URI: {
        table = "all_user_business";
        selection = "user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ALL_USER_BUSINESSES_URI: {
        table = "all_user_business";
        break;
      }
      case MATCH_ALL_USER_SKILL_URI: {
        table = "all_user_skill";
        selection = "user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ALL_USER_SKILLS_URI: {
        table = "all_user_skill";
        break;
      }
      case MATCH_ALL_USER_PRIVILEGES_URI: {
        table = "all_user_privilege";
        break;
      }
      case MATCH_ALL_USER_PRIVILEGE_URI: {
        table = "all_user_privilege";
        selection = "user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_APPOINTMENT_WINDOW_URI: {
        table = "appointment_window";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_APPOINTMENT_WINDOWS_URI: {
        table = "appointment_window";
        break;
      }
      case MATCH_AREA_URI: {
        table = "area";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_AREAS_URI: {
        table = "area";
        break;
      }
      case MATCH_BUSINESS_URI: {
        table = "business";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_BUSINESSES_URI: {
        table = "business";
        break;
      }
      case MATCH_CONFIG_URI: {
        table = "config";
        selection = "CONFIG_STATE_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_CONFIG_ALL_URI: {
        // A delete on the configs URI with no selection clears the whole config table.
        LogF.d(TAG, "Config all delete");
        table = "config";
        break;
      }
      case MATCH_COST_URI: {
        table = "cost";
        selection = "COST_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_COSTS_URI: {
        table = "cost";
        break;
      }
      case MATCH_CUSTOMER_URI: {
        table = "customer";
        selection = "CUSTOMER_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_CUSTOMERS_URI: {
        table = "customer";
        break;
      }
      case MATCH_DATA_VERSION_URI: {
        table = "data_version";
        selection = "DATA_TYPE_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_DATA_VERSION_PL_URI: {
        table = "data_version";
        String internalName = uri.getLastPathSegment();
        // Removes the data_version row of one pick list, with the type fixed to
        // DataTypeEnum.PICKLIST's name as in query.
        selection = "DATA_TYPE_NAME = '" + DataTypeEnum.PICKLIST.name() +
            "' AND PICK_LIST_INTERNAL_NAME= '" + internalName.replaceAll("'", "''") + "'";
        break;
        }
      case MATCH_DATA_VERSIONS_URI: {
        table = "data_version";
        break;
      }
      case MATCH_FEEDBACK_URI: {
        table = "feedback";
        selection = "feedback_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_FEEDBACKS_URI: {
        table = "feedback";
        break;
      }
      case MATCH_LOCATION_URI: {
        table = "location";
        selection = "ACTIVITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_LOCATIONS_URI: {
        table = "location";
        break;
      }
      case MATCH_PAYMENT_URI: {
        table = "payment";
        selection = "PAYMENT_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PAYMENTS_URI: {
        table = "payment";
        break;
      }
      case MATCH_PICKLIST_URI: {
        table = "pick_list";
        selection = "INTERNAL_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PICKLISTS_URI: {
        table = "pick_list";
        break;
      }
      case MATCH_PICKITEM_URI: {
        table = "pick_item";
        String pickListName = getPickListName(uri);
        // Pick item deletes compare the last segment with ITEM_NUM, whereas query and update
        // compare it with NAME, so the URI must end in the item number here.
        selection = "ITEM_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'" +
            " AND PICK_LIST_ID= (SELECT _id" +
            " FROM pick_list" +
            " WHERE INTERNAL_NAME= '" + pickListName.replaceAll("'", "''") + "')";
        break;
      }
      case MATCH_PICKITEMS_URI: {
        table = "pick_item";
        // Removes every item of the named list through the same pick_list subquery that query
        // uses.
        selection = "PICK_LIST_ID= (SELECT _id" +
            " FROM pick_list" +
            " WHERE INTERNAL_NAME= '" + getPickListName(uri).replaceAll("'", "''") + "')";
        break;
      }
      case MATCH_PICKITEMS_ALL_URI: {
        table = "pick_item";
        break;
      }
      case MATCH_PRIORITY_URI: {
        table = "priority";
        selection = "PRIORITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PRIORITIES_URI: {
        table = "priority";
        break;
      }
      case MATCH_PROMOTION_URI: {
        table = "promotion";
        selection = "PROMOTION_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PROMOTIONS_URI: {
        table = "promotion";
        break;
      }
      case MATCH_PUBLIC_CREW_URI: {
        table = "public_crew";
        selection = "USER_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PUBLIC_CREWS_URI: {
        table = "public_crew";
        break;
      }
      case MATCH_REGION_URI: {
        table = "region";
        selection = "region_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_REGIONS_URI: {
        table = "region";
        break;
      }
      case MATCH_REGION_COMMISSION_URI: {
        table = "region_commission";
        selection = "region_commission_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_REGION_COMMISSIONS_URI: {
        table = "region_commission";
        break;
      }
      case MATCH_REMINDER_URI: {
        table = "reminder";
        selection = "REMINDER_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_REMINDERS_URI: {
        table = "reminder";
        break;
      }
      case MATCH_SKILL_URI: {
        table = "skill";
        selection = "SKILL_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_SKILLS_URI: {
        table = "skill";
        break;
      }
      case MATCH_TASKS_ACTIVITY_URI: {
        String activityNum = uri.getLastPathSegment();
        // Both branches pick the task table; only a non-null activity number adds a filter,
        // otherwise the caller's selection applies.
        if (null != activityNum) {
          table = "task";
          selection = "ACTIVITY_NUM= '" + activityNum.replaceAll("'", "''") + "'";
        }
        else {
          table = "task";
        }
        break;
      }
      case MATCH_TASKS_ALL_URI: {
        table = "task";
        break;
      }
      case MATCH_TASKS_ORDER_URI: {
        String orderNum = uri.getLastPathSegment();
        if (null != orderNum) {
          table = "task";
          selection = "ORDER_NUM= '" + orderNum.replaceAll("'", "''") + "'";
        }
        else {
          table = "task";
        }
        break;
      }
      case MATCH_TAXI_REQUEST_URI: {
        table = "taxi_request";
        String activityNum = uri.getLastPathSegment();

        // Without a last segment the caller's selection is kept as given.
        if(activityNum != null) {
          selection = "activity_num= '" + activityNum.replaceAll("'", "''") + "'";
        }

        break;
      }
      case MATCH_TAXI_REQUESTS_URI: {
        table = "taxi_request";
        break;
      }
      case MATCH_TRIP_URI: {
        table = "trip";
        selection = "trip_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_TRIPS_URI: {
        table = "trip";
        break;
      }
      case MATCH_VEHICLE_URI: {
        table = "vehicle";
        // Removes every vehicle row of the user id, which can be more than one.
        selection = "USER_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_VEHICLES_URI: {
        table = "vehicle";
        break;
      }

      case MATCH_WORK_ACTION_URI: {
        table = "work_action";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIONS_URI: {
        table = "work_action";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_URI: {
        table = "work_activity_code";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODES_URI: {
        table = "work_activity_code";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_ACTION_URI: {
        table = "work_activity_code_action";
        selection = "activity_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_ACTIONS_URI: {
        table = "work_activity_code_action";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_SKILL_URI: {
        table = "work_activity_code_skill";
        selection = "activity_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_SKILLS_URI: {
        table = "work_activity_code_skill";
        break;
      }

      case MATCH_WORK_ACTIVITY_SKILL_URI: {
        table = "work_activity_skill";
        // All work_activity_skill rows of one activity are removed together.
        selection = "activity_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_SKILLS_URI: {
        table = "work_activity_skill";
        break;
      }
      case MATCH_WORK_ORDER_CODE_URI: {
        table = "work_order_code";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ORDER_CODES_URI: {
        table = "work_order_code";
        break;
      }
      case MATCH_WORK_ORDER_ACTIVITY_CODE_URI: {
        table = "work_order_activity_code";
        selection = "order_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ORDER_ACTIVITY_CODES_URI: {
        table = "work_order_activity_code";
        break;
      }
      case MATCH_WO_URI: {
        table = "work_order";
        id = uri.getLastPathSegment();
        selection = "ORDER_NUM= '" + id.replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WO_ALL_URI: {
        table = "work_order";
        break;
      }
      case MATCH_WA_URI: {
        table = "work_activity";
        id = uri.getLastPathSegment();
        selection = "ACTIVITY_NUM= '" + id.replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WA_ALL_URI: {
        table = "work_activity";
        break;
      }
      case MATCH_WS_URI: {
        table = "work_step";
        id = uri.getLastPathSegment();
        selection = "STEP_NUM= '" + id.replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WS_ALL_URI: {
        table = "work_step";
        break;
      }
      case MATCH_WT_URI: {
        table = "work_template";
        id = uri.getLastPathSegment();
        selection = "TEMPLATE_NUM= '" + id.replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ZOOM_MEETING_URI: {
        table = "zoom_meeting";
        selection = "ACTIVITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ZOOM_MEETINGS_URI: {
        table = "zoom_meeting";
        break;
      }
      default: {
        LogF.e(TAG, "delete: Unmatched URI " + uri.toString());
        return 0;
      }
    }

    // A "1" where-clause makes SQLite report the number of deleted rows
    if (null == selection) {
      selection = "1";
    }
    // db.delete returns the number of rows removed; selectionArgs bind to ? placeholders in the
    // selection.
    int count = db.delete(table, selection, selectionArgs);

    // Observers are signalled only when something was deleted, unlike update, which signals on
    // every call.
    if (count > 0) {
      notifyChanges(uri, table, id);
    }

    return count;
  }

  /**
   * Inserts one row into the table behind an item URI and returns that entity's bare URI with the
   * new row id appended, or null when the URI has no insert case or the insert fails. Any id
   * segment on the request URI is ignored; key values come from values.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    Uri returnUri = null;
    long rowId = -1;
    String table = null;

    switch (mUriMatcher.match(uri)) {
      case MATCH_ALERT_URI: {
        table = "alert";
        // returnUri is the bare item URI, extended by the row id after a successful insert.
        returnUri = getAlertUri();
        break;
      }
      case MATCH_ALL_USER_URI: {
        table = "all_user";
        returnUri = getAllUserUri();
        break;
      }
      case MATCH_ALL_USER_BUSINESS_URI: {
        table = "all_user_business";
        returnUri = getAllUserBusinessUri();
        break;
      }
      case MATCH_ALL_USER_PRIVILEGE_URI: {
        table = "all_user_privilege";
        returnUri = getAllUserPrivilegeUri();
        break;
      }
      case MATCH_ALL_USER_SKILL_URI: {
        table = "all_user_skill";
        returnUri = getAllUserSkillUri();
        break;
      }
      case MATCH_APPOINTMENT_WINDOW_URI: {
        table = "appointment_window";
        returnUri = getAppointmentWindowUri();
        break;
      }
      case MATCH_AREA_URI: {
        table = "area";
        returnUri = getAreaUri();
        break;
      }
      case MATCH_BUSINESS_URI: {
        table = "business";
        returnUri = getBusinessUri();
        break;
      }
      case MATCH_COST_URI: {
        table = "cost";
        returnUri = getCostUri();
        break;
      }
      case MATCH_CONFIG_URI: {
        table = "config";
        returnUri = getConfigUri();
        break;
      }
      case MATCH_CUSTOMER_URI: {
        table = "customer";
        returnUri = getCustomerUri();
        break;
      }
      case MATCH_DATA_VERSION_URI: {
        table = "data_version";
        returnUri = getDataVersionUri();
        break;
      }
      case MATCH_FEEDBACK_URI: {
        table = "feedback";
        returnUri = getFeedbackUri();
        break;
      }
      case MATCH_LOCATION_URI: {
        table = "location";
        returnUri = getLocationUri();
        break;
      }
      case MATCH_PAYMENT_URI: {
        table = "payment";
        returnUri = getPaymentUri();
        break;
      }
      case MATCH_PICKLIST_URI: {
        table = "pick_list";
        returnUri = getPickListUri();
        break;
      }
      case MATCH_PICKITEM_URI: {
        table = "pick_item";
        // The pick list name from the request URI goes into the returned URI, so inserting through
        // picklists/colors/pickitem with row id 12 yields picklists/colors/pickitem/12.
        returnUri = getPickItemUri(getPickListName(uri));
        break;
      }
      case MATCH_PRIORITY_URI: {
        table = "priority";
        returnUri = getPriorityUri();
        break;
      }
      case MATCH_PROMOTION_URI: {
        table = "promotion";
        returnUri = getPromotionUri();
        break;
      }
      case MATCH_PUBLIC_CREW_URI: {
        table = "public_crew";
        returnUri = getPublicCrewUri();
        break;
      }
      case MATCH_REGION_URI: {
        table = "region";
        returnUri = getRegionUri();
        break;
      }
      case MATCH_REGION_COMMISSION_URI: {
        table = "region_commission";
        returnUri = getRegionCommissionUri();
        break;
      }
      case MATCH_REMINDER_URI: {
        table = "reminder";
        returnUri = getReminderUri();
        break;
      }
      case MATCH_SKILL_URI: {
        table = "skill";
        returnUri = getSkillUri();
        break;
      }
      case MATCH_TASK_URI: {
        // The only data method that handles the bare task URI; the other three refuse or ignore
        // it.
        table = "task";
        returnUri = getTaskUri();
        break;
      }
      case MATCH_TAXI_REQUEST_URI: {
        table = "taxi_request";
        returnUri = getTaxiRequestUri();
        break;
      }
      case MATCH_TRIP_URI: {
        table = "trip";
        returnUri = getTripUri();
        break;
      }
      case MATCH_VEHICLE_URI: {
        table = "vehicle";
        returnUri = getVehicleUri();
        break;
      }
      case MATCH_WORK_ACTION_URI: {
        table = "work_action";
        returnUri = getWorkActionUri();
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_URI: {
        table = "work_activity_code";
        returnUri = getWorkActivityCodeUri();
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_ACTION_URI: {
        table = "work_activity_code_action";
        returnUri = getWorkActivityCodeActionUri();
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_SKILL_URI: {
        table = "work_activity_code_skill";
        returnUri = getWorkActivityCodeSkillUri();
        break;
      }
      case MATCH_WORK_ACTIVITY_SKILL_URI: {
        table = "work_activity_skill";
        returnUri = getWorkActivitySkillUri();
        break;
      }
      case MATCH_WORK_ORDER_CODE_URI: {
        table = "work_order_code";
        returnUri = getWorkOrderCodeUri();
        break;
      }
      case MATCH_WORK_ORDER_ACTIVITY_CODE_URI: {
        table = "work_order_activity_code";
        returnUri = getWorkOrderActivityCodeUri();
        break;
      }
      case MATCH_WO_URI: {
        table = "work_order";
        returnUri = getWOUri();
        break;
      }
      case MATCH_WA_URI: {
        table = "work_activity";
        returnUri = getWAUri();
        break;
      }
      case MATCH_WS_URI: {
        table = "work_step";
        returnUri = getWSUri();
        break;
      }
      case MATCH_WT_URI: {
        table = "work_template";
        returnUri = getWTUri();
        break;
      }
      case MATCH_ZOOM_MEETING_URI: {
        table = "zoom_meeting";
        returnUri = getZoomMeetingUri();
        break;
      }
      default: {
        LogF.e(TAG, "insert: Unmatched URI: " + uri.toString());
        return null;
      }
    } // switch

    // nullColumnHack is null, so an empty values set gives SQLite nothing to insert;
    // SQLiteDatabase.insert returns -1 on failure instead of throwing.
    rowId = db.insert(table, null, values);

    if (rowId > -1) {
      Uri result = ContentUris.withAppendedId(returnUri, rowId);
      notifyChanges(result, table, null);

      return result;
    }
    return null;
  }

  /**
   * Updates rows for a matched URI and returns the count. Keyed alert, user, order, activity and
   * step URIs AND the caller's selection onto the key filter, other keyed cases replace it, and
   * list cases pass it unchanged. Every task URI is refused with 0.
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    String table = null;
    String id = null;

    switch (mUriMatcher.match(uri)) {
      case MATCH_ALERT_URI: {
        table = "alert";
        // TextUtils.isEmpty treats null and empty alike; a caller selection STATUS=1 on alert/7
        // becomes ALERT_ID= '7' AND (STATUS=1), the parentheses keeping any OR inside it bound to
        // the caller's clause.
        selection = "ALERT_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        break;
      }
      case MATCH_ALL_USER_URI: {
        table = "all_user";
        id = uri.getLastPathSegment();
        // id is also kept for notifyChanges, whose all_user branch does not read it.
        selection = "USER_ID= '" + id.replaceAll("'", "''") + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        break;
      }
      case MATCH_ALL_USER_ALL_URI: {
        // Bulk update over all_user with the caller's selection; id stays null.
        table = "all_user";
        break;
      }
      case MATCH_ALL_USER_BUSINESS_URI: {
        table = "all_user_business";
        // Unlike the all-user row above, the caller's selection is replaced here by the user_id
        // filter.
        selection = "user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ALL_USER_BUSINESSES_URI: {
        table = "all_user_business";
        break;
      }
      case MATCH_ALL_USER_SKILL_URI: {
        table = "all_user_skill";
        selection = "user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ALL_USER_SKILLS_URI: {
        table = "all_user_skill";
        break;
      }
      case MATCH_ALL_USER_PRIVILEGES_URI: {
        table = "all_user_privilege";
        break;
      }
      case MATCH_ALL_USER_PRIVILEGE_URI: {
        table = "all_user_privilege";
        selection = "user_id= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_APPOINTMENT_WINDOW_URI: {
        table = "appointment_window";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_APPOINTMENT_WINDOWS_URI: {
        table = "appointment_window";
        break;
      }
      case MATCH_AREA_URI: {
        table = "area";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_AREAS_URI: {
        table = "area";
        break;
      }
      case MATCH_BUSINESS_URI: {
        table = "business";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_BUSINESSES_URI: {
        table = "business";
        break;
      }
      case MATCH_CONFIG_URI: {
        table = "config";
        selection = "CONFIG_STATE_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_COST_URI: {
        table = "cost";
        selection = "COST_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_COSTS_URI: {
        table = "cost";
        break;
      }
      case MATCH_CUSTOMER_URI: {
        table = "customer";
        // No break follows, so control falls into the customers case, which sets the same table
        // and leaves this selection in place.
        selection = "CUSTOMER_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
      }
      case MATCH_CUSTOMERS_URI: {
        table = "customer";
        break;
      }
      case MATCH_DATA_VERSION_URI: {
        table = "data_version";
        selection = "DATA_TYPE_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_DATA_VERSION_PL_URI: {
        table = "data_version";
        String internalName = uri.getLastPathSegment();
        // Also without a break: it falls into the data-versions case, which reassigns the same
        // table and keeps the pick-list selection.
        selection = "DATA_TYPE_NAME = '" + DataTypeEnum.PICKLIST.name() +
            "' AND PICK_LIST_INTERNAL_NAME= '" + internalName.replaceAll("'", "''") + "'";
      }
      case MATCH_DATA_VERSIONS_URI: {
        table = "data_version";
        break;
      }
      case MATCH_FEEDBACK_URI: {
        table = "feedback";
        selection = "feedback_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_FEEDBACKS_URI: {
        table = "feedback";
        break;
      }
      case MATCH_LOCATION_URI: {
        table = "location";
        selection = "ACTIVITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_LOCATIONS_URI: {
        table = "location";
        break;
      }
      case MATCH_PAYMENT_URI: {
        table = "payment";
        selection = "PAYMENT_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PAYMENTS_URI: {
        table = "payment";
        break;
      }
      case MATCH_PICKLIST_URI: {
        table = "pick_list";
        selection = "INTERNAL_NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PICKLISTS_URI: {
        table = "pick_list";
        break;
      }
      case MATCH_PICKITEM_URI: {
        table = "pick_item";
        // id holds the list name for the subquery and for notifyChanges, whose pick_item branch
        // uses it to signal that list's pickitems URI.
        id = getPickListName(uri);
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'" +
            " AND PICK_LIST_ID= (SELECT _id" +
            " FROM pick_list" +
            " WHERE INTERNAL_NAME= '" + id.replaceAll("'", "''") + "')";
        break;
      }
      case MATCH_PICKITEMS_URI: {
        table = "pick_item";
        id = getPickListName(uri);
        selection = "PICK_LIST_ID= (SELECT _id" +
            " FROM pick_list" +
            " WHERE INTERNAL_NAME= '" + id.replaceAll("'", "''") + "')";
        break;
      }
      case MATCH_PRIORITY_URI: {
        table = "priority";
        selection = "PRIORITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PRIORITIES_URI: {
        table = "priority";
        break;
      }
      case MATCH_PROMOTION_URI: {
        table = "promotion";
        selection = "PROMOTION_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PROMOTIONS_URI: {
        table = "promotion";
        break;
      }
      case MATCH_PUBLIC_CREW_URI: {
        table = "public_crew";
        selection = "USER_ID= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_PUBLIC_CREWS_URI: {
        table = "public_crew";
        break;
      }
      case MATCH_REGION_URI: {
        table = "region";
        selection = "region_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_REGIONS_URI: {
        table = "region";
        break;
      }
      case MATCH_REGION_COMMISSION_URI: {
        table = "region_commission";
        selection = "region_commission_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_REGION_COMMISSIONS_URI: {
        table = "region_commission";
        break;
      }
      case MATCH_REMINDER_URI: {
        table = "reminder";
        selection = "REMINDER_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_REMINDERS_URI: {
        table = "reminder";
        break;
      }
      case MATCH_SKILL_URI: {
        table = "skill";
        selection = "SKILL_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_SKILLS_URI: {
        table = "skill";
        break;
      }
      // Bare, per-activity and per-order task URIs all fall through to this refusal, which logs
      // and returns 0 without touching the database or notifying anyone.
      case MATCH_TASK_URI: {
      }
      case MATCH_TASKS_ACTIVITY_URI: {
      }
      case MATCH_TASKS_ORDER_URI: {
        LogF.e(TAG, "Bug: Task updates are not supported!");
        return 0;
      }
      case MATCH_TAXI_REQUEST_URI: {
        table = "taxi_request";
        // Keyed by activity_num; the caller's selection is replaced.
        selection = "activity_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_TAXI_REQUESTS_URI: {
        table = "taxi_request";
        break;
      }
      case MATCH_TRIP_URI: {
        table = "trip";
        selection = "trip_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_TRIPS_URI: {
        table = "trip";
        break;
      }
      case MATCH_VEHICLE_URI: {
        table = "vehicle";
        String userId = uri.getLastPathSegment();
        selection = "USER_ID= '" + userId.replaceAll("'", "''") + "'";
        LogF.d(TAG, "Vehicle by user id: " + userId);
        break;
      }
      case MATCH_VEHICLES_URI: {
        table = "vehicle";
        LogF.d(TAG, "Vehicles (all)");
        break;
      }
      case MATCH_WORK_ACTION_URI: {
        table = "work_action";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIONS_URI: {
        table = "work_action";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_URI: {
        table = "work_activity_code";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODES_URI: {
        table = "work_activity_code";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_ACTION_URI: {
        table = "work_activity_code_action";
        selection = "activity_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_ACTIONS_URI: {
        table = "work_activity_code_action";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_SKILL_URI: {
        table = "work_activity_code_skill";
        selection = "activity_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_CODE_SKILLS_URI: {
        table = "work_activity_code_skill";
        break;
      }
      case MATCH_WORK_ACTIVITY_SKILL_URI: {
        table = "work_activity_skill";
        selection = "activity_num= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ACTIVITY_SKILLS_URI: {
        table = "work_activity_skill";
        break;
      }
      case MATCH_WORK_ORDER_CODE_URI: {
        table = "work_order_code";
        selection = "NAME= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ORDER_CODES_URI: {
        table = "work_order_code";
        break;
      }
      case MATCH_WORK_ORDER_ACTIVITY_CODE_URI: {
        table = "work_order_activity_code";
        selection = "order_code_name= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WORK_ORDER_ACTIVITY_CODES_URI: {
        table = "work_order_activity_code";
        break;
      }
      case MATCH_WO_URI: {
        table = "work_order";
        id = uri.getLastPathSegment();
        // Same combination as the alert case, so a caller can limit an order update to rows that
        // also meet extra conditions.
        selection = "ORDER_NUM= '" + id.replaceAll("'", "''") + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        break;
      }
      case MATCH_WO_ALL_URI: {
        table = "work_order";
        break;
      }
      case MATCH_WA_URI: {
        table = "work_activity";
        id = uri.getLastPathSegment();
        selection = "ACTIVITY_NUM= '" + id.replaceAll("'", "''") + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        break;
      }
      // Summary updates fall through to the all case and write plain work_activity rows with the
      // caller's selection, although the summary query is a join.
      case MATCH_WA_SUMMARY_URI: {
      }
      case MATCH_WA_ALL_URI: {
        table = "work_activity";
        break;
      }
      case MATCH_WS_URI: {
        table = "work_step";
        id = uri.getLastPathSegment();
        selection = "STEP_NUM= '" + id.replaceAll("'", "''") + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
        break;
      }
      // Step summary updates likewise fall through and write work_step rows only.
      case MATCH_WS_SUMMARY_URI: {
      }
      case MATCH_WS_ALL_URI: {
        table = "work_step";
        break;
      }
      case MATCH_WT_URI: {
        table = "work_template";
        id = uri.getLastPathSegment();
        // The caller's selection is replaced; id carries the template number to notifyChanges,
        // which appends it to the customer template URIs.
        selection = "TEMPLATE_NUM= '" + id.replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_WT_ALL_URI: {
        table = "work_template";
        break;
      }
      case MATCH_ZOOM_MEETING_URI: {
        table = "zoom_meeting";
        selection = "ACTIVITY_NUM= '" + uri.getLastPathSegment().replaceAll("'", "''") + "'";
        break;
      }
      case MATCH_ZOOM_MEETINGS_URI: {
        table = "zoom_meeting";
        break;
      }
      default: {
        LogF.e(TAG, "update: Unmatched URI: " + uri.toString());
        return 0;
      }
    } // switch

    // db.update returns the number of rows changed, zero when nothing matched the selection.
    int count = db.update(table, values, selection, selectionArgs);

    // Notifies even when count is 0, so observers may reload after an update that changed nothing.
    notifyChanges(uri, table, id);

    return count;
  }

  /**
   * Passes the shared helper's writable database to that helper's recreate method; mOpenHelper
   * must already be set by onCreate, since it is used without a null check.
   */
  public static void recreateDB() {
    mOpenHelper.recreate(mOpenHelper.getWritableDatabase());
  }
}
