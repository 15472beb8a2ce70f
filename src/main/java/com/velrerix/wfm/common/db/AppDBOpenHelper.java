/*
 * Defines the app's local SQLite schema as CREATE TABLE and CREATE INDEX statements held in string
 * constants, and applies them through the SQLiteOpenHelper callbacks that the framework runs when
 * the database is opened. onCreate picks which tables to build from BaseApp.getAppTypeEnum(): a
 * larger set for DA, MA and DTP, and a smaller set for TS and DTA. onUpgrade either wipes and
 * rebuilds everything or walks a chain of per-version blocks, each of which advances a local
 * version counter until it reaches the target. onDowngrade and recreate always wipe and rebuild,
 * by running onDelete and then onCreate. onConfigure turns on foreign key enforcement for every
 * connection before any of these run, and the pick_item reference to pick_list depends on that.
 */
package com.velrerix.wfm.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.logging.LogF;

/**
 * The framework calls onConfigure first, then onCreate for a missing database, onUpgrade or
 * onDowngrade when the stored version differs from the version given to the constructor, and
 * nothing else when the versions match. The schema a device ends up with therefore depends on both
 * its stored version and its app type.
 */
public class AppDBOpenHelper extends SQLiteOpenHelper {
    /**
     * Log tag used by every LogF call in this class, so all schema messages can be filtered
     * together.
     */
    private static final String TAG = "AppDBOpenHelper";
    /**
     * Public file name for callers. The constructor takes the name as a parameter, so this
     * constant only takes effect where a caller passes it in.
     */
    public static final String DATABASE_NAME = "app.db";
    /**
     * Current schema version, returned by getDBVersion. Any change to a CREATE statement below
     * needs a higher number here and a matching block in onUpgrade; otherwise devices already at
     * this version keep their old tables.
     */
    private static final int DATABASE_VERSION = 52;

    /**
     * Name of the autoincrement primary key in most tables here. The link tables
     * (all_user_business, all_user_skill, all_user_privilege, work_activity_code_action,
     * work_activity_code_skill, work_order_activity_code, work_activity_skill) have no such
     * column.
     */
    public static final String KEY_ID = "_id";

    /**
     * One row per alert. ALERT_ID is unique, so inserting a second row with the same ALERT_ID
     * fails with a constraint error unless the caller's insert chooses a conflict policy.
     * ALERT_TYPE_NAME and RAISED_AT are not null and have no default, so every insert must supply
     * them.
     */
    private static final String ALERT_TABLE_CREATE =
            "create table alert (_id integer primary key autoincrement, ALERT_ID text not null," +
                    "ALERT_TYPE_NAME text not null," +    // From Alert Type data value
                    "FOR_ACTIVITY_NUM text," +            // Optional link to activity
                    "FOR_USER_ID text," +            // Optional link to user
                    "FOR_REMINDER_NUM text," +    // Optional link to reminder
                    "FOR_CUSTOMER_NUM text," +    // Optional link to customer
                    "FOR_TEMPLATE_NUM text," +    // Optional link to activity template
                    "ACKNOWLEDGED_AT text," +                            // Date and time acknowledged, null if not acknowledged
                    "RAISED_AT text not null," +                            // Date and time created
                    "DATA text," +                            // JSON formatted miscellaneous fields
                    "MESSAGE text," +                            // Alert message, if applicable
                    "IS_HIGH_PRIORITY int," +            // High priority alert
                    "CONSTRAINT alert_alert_id_cons UNIQUE (ALERT_ID) );";

    /**
     * The five alert indexes all use IF NOT EXISTS, so running one against a database that already
     * holds that index is a no-op rather than an error.
     */
    private static final String ALERT_CAT_IDX =
            "create index if not exists alert_cat_idx on alert(ALERT_TYPE_NAME)";

    private static final String ALERT_PRIORITY_IDX =
            "create index if not exists alert_priority_idx on alert(IS_HIGH_PRIORITY)";

    private static final String ALERT_ACT_NUM_IDX =
            "create index if not exists alert_act_num_idx on alert(FOR_ACTIVITY_NUM)";

    private static final String ALERT_USER_IDX =
            "create index if not exists alert_user_idx on alert(FOR_USER_ID)";

    /**
     * ACKNOWLEDGED_AT is null until an alert is acknowledged. SQLite keeps null keys in an index,
     * so this index can also serve an IS NULL filter for unacknowledged alerts.
     */
    private static final String ALERT_ACK_IDX =
            "create index if not exists alert_ack_idx on alert(ACKNOWLEDGED_AT)";

    /**
     * Plain link table pairing a user id with a business name. It has no key and no uniqueness, so
     * the same pair can be stored more than once, and removing a user's links is up to the code
     * that writes them.
     */
    private static final String ALL_USER_BUSINESS_TABLE_CREATE =
            "create table all_user_business (user_id text not null," +
                    "business_name text not null );";

    private static final String ALL_USER_BUSINESS_IDX1 =
            "create index if not exists all_user_business_idx1 on all_user_business(user_id)";

    private static final String ALL_USER_BUSINESS_IDX2 =
            "create index if not exists all_user_business_idx2 on all_user_business(business_name)";

    /**
     * Same shape as all_user_business, with one row per user and privilege name pair and no
     * uniqueness on the pair.
     */
    private static final String ALL_USER_PRIVILEGE_TABLE_CREATE =
            "create table all_user_privilege (user_id text not null," +
                    "privilege_name text not null );";

    private static final String ALL_USER_PRIVILEGE_IDX1 =
            "create index if not exists all_user_privilege_idx1 on all_user_business(user_id)";

    private static final String ALL_USER_PRIVILEGE_IDX2 =
            "create index if not exists all_user_privilege_idx2 on all_user_skill(skill_name)";

    /**
     * Same shape again, pairing a user id with a skill name, and duplicate pairs are not rejected.
     */
    private static final String ALL_USER_SKILL_TABLE_CREATE =
            "create table all_user_skill (user_id text not null," +
                    "skill_name text not null );";

    private static final String ALL_USER_SKILL_IDX1 =
            "create index if not exists all_user_skill_idx1 on all_user_business(user_id)";

    private static final String ALL_USER_SKILL_IDX2 =
            "create index if not exists all_user_skill_idx2 on all_user_skill(skill_name)";

    /**
     * USER_ID is unique across all_user. STATE, IS_ACTIVE, IS_SUPERVISOR, IS_CREW, IS_MANAGER,
     * IS_ADMINISTATOR and UPDATE_COUNT are not null without defaults, so an insert that omits any
     * of them fails. Numeric values such as LATITUDE, LABOUR_RATE and CREDIT_BALANCE are text
     * columns, so SQLite keeps the string as written and does no numeric conversion. The
     * DESCRIPTION column is also added by the version 46 upgrade step for databases created before
     * it.
     */
    private static final String ALL_USER_TABLE_CREATE =
            "create table all_user (_id integer primary key autoincrement, " +
                    "NAME text not null, " +
                    "DESCRIPTION text," +
                    "USER_ID text not null," +
                    "STATE int not null," +
                    "DATA text," +
                    "GENDER int default 0," +
                    "IN_EMERGENCY int," +
                    "IS_ACTIVE int not null," +
                    "IS_SUPERVISOR int not null," +
                    "IS_CREW int not null," +
                    "IS_MANAGER int not null," +
                    "IS_ADMINISTATOR int not null," +
                    "SHIFT_END_DT text," +
                    "SHIFT_START_DT text," +
                    "LATITUDE text," +
                    "LONGITUDE text," +
                    "MAP_ICON int default 0," +
                    "IS_SIGNED_IN int default 0," +
                    "PHONE text," +
                    "COMMENTS text," +
                    "IMAGE_PATH text," +
                    "LABOUR_RATE text," +
                    "CREDIT_BALANCE text," +
                    "ENABLE_CREDITS int," +
                    "REGION_NUM text," +
                    "ENABLE_RANKING int," +
                    "AVERAGE_RATING text," +
                    "START_DATE text," +
                    "SUPERVISOR_ID text," +                            // Nullable user ID of supervisor
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT all_user_user_id_cons UNIQUE (USER_ID) );";

    /**
     * The UNIQUE constraint on USER_ID already makes SQLite build an automatic index. This named
     * index is the one onDelete drops by name.
     */
    private static final String ALL_USER_USER_ID_IDX =
            "create index if not exists all_user_user_id_idx on all_user(USER_ID)";

    private static final String ALL_USER_STATE_IDX =
            "create index if not exists all_user_state_idx on all_user(STATE)";

    /**
     * The SQL name all_user_in_emg_idx differs from the constant name, and onDelete drops it under
     * that SQL name.
     */
    private static final String ALL_USER_IN_EMERGENCY_IDX =
            "create index if not exists all_user_in_emg_idx on all_user(IN_EMERGENCY)";
    private static final String ALL_USER_SUPERVISOR_ID_IDX =
            "create index if not exists all_user_supervisor_id_idx on all_user(SUPERVISOR_ID)";


    /**
     * NAME is unique, so each appointment window is identified by its name. START_TIME and
     * END_TIME are nullable text.
     */
    private static final String APPOINTMENT_WINDOW_TABLE_CREATE =
            "create table appointment_window (_id integer primary key autoincrement, " +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "START_TIME text," +
                    "END_TIME text," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT appointment_window_name_cons UNIQUE (NAME) );";

    private static final String APPOINTMENT_WINDOW_IDX =
            "create index if not exists appointment_window_idx on appointment_window(NAME)";

    /**
     * Areas are unique by NAME alone, not by NAME and BUSINESS_NAME, so two businesses cannot each
     * have an area with the same name. RESTRICTION_TYPE defaults to 0 when an insert leaves it
     * out.
     */
    private static final String AREA_TABLE_CREATE =
            "create table area (_id integer primary key autoincrement, " +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "BUSINESS_NAME text," +
                    "RESTRICTION_TYPE int default 0," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT area_name_cons UNIQUE (NAME) );";

    private static final String AREA_IDX =
            "create index if not exists area_idx on area(NAME)";

    /**
     * This table is dropped and recreated by the version 51 upgrade step, so any column change
     * here reaches devices at 51 that way. BUSINESS_MODEL, IS_CORE and the SHOW_ON_* flags have
     * defaults, but PAYMENT_TYPE, IS_ACTIVE, BUSINESS_NUM, NAME and UPDATE_COUNT must be given on
     * insert. NAME, not BUSINESS_NUM, carries the uniqueness.
     */
    private static final String BUSINESS_TABLE_CREATE =
            "create table business (_id integer primary key autoincrement, " +
                    "ADDRESS text," +
                    "BUSINESS_DATA text," +
                    "BUSINESS_MODEL int not null default 0," +
                    "BUSINESS_NUM text not null," +
                    "CATEGORY text," +
                    "COMMISSION_RATE text," +
                    "DESCRIPTION text," +
                    "EMAIL text," +
                    "HOST text," +
                    "IMAGE_PATH text," +
                    "IS_ACTIVE int not null," +
                    "IS_CORE int not null default 0," +
                    "SHOW_ON_VMEDICO int default 1," +
                    "SHOW_ON_CONCIERR int default 1," +
                    "IS_STRATA int default 0," +
                    "LATITUDE text," +
                    "LONGITUDE text," +
                    "MERCHANT_ID text," +
                    "NAME text not null," +
                    "PAYMENT_TYPE int not null," +
                    "PHONE text," +
                    "REGION_NUM text," +
                    "TAX_RATE text," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT business_name_cons UNIQUE (NAME) );";

    private static final String BUSINESS_IDX =
            "create index if not exists business_idx on business(NAME)";

    /**
     * There is no uniqueness here, so several rows can share an APP_TYPE_NAME. The enum names are
     * stored as text, so renaming an enum constant leaves existing rows with a name that no longer
     * matches.
     */
    private static final String CONFIG_TABLE_CREATE =
            "create table config (_id integer primary key autoincrement, " +
                    "APP_TYPE_NAME text not null," +                            // Name of enum AppTypeEnum
                    "DESCRIPTION text," +
                    "CONFIG_DATA text," +
                    "CONFIG_STATE_NAME text not null," +                        // Name of enum ConfigStateEnum
                    "UPDATED text );";

    /**
     * The index is on UPDATED, a text column, so ordering follows string comparison of the stored
     * values.
     */
    private static final String CONFIG_IDX =
            "create index if not exists config_idx on config(UPDATED)";

    /**
     * Uniqueness is on NAME, while COST_NUM is not null and indexed but not unique. BASE_PRICE is
     * the only price that must be present. FIXED_COST_ENABLED and RETURN_TRIP_SURCHARGE default to
     * 0 when an insert omits them.
     */
    private static final String COST_TABLE_CREATE =
            "create table cost (_id integer primary key autoincrement, " +
                    "NAME text not null," +
                    "COST_NUM text not null," +
                    "BUSINESS_NUM text," +
                    "DESCRIPTION text," +
                    "PRICING_MODEL_NAME text," +
                    "BASE_PRICE text not null," +
                    "DISTANCE_PRICE text," +
                    "WEIGHT_PRICE text," +
                    "IS_ACTIVE int not null," +
                    "MIN_STOP_DURATION int," +
                    "STOP_PRICE_PER_MIN text," +
                    "FIXED_COST_ENABLED int default 0," +
                    "FIXED_COST_MAX_DISTANCE text," +
                    "FIXED_COST_PRICE text," +
                    "RETURN_TRIP_SURCHARGE int default 0," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT cost_num_cons UNIQUE (NAME) );";

    private static final String COST_IDX =
            "create index if not exists cost_idx on cost(COST_NUM)";

    /**
     * CUSTOMER_NUM is the unique business key, and the autoincrement _id is local to this device.
     * CUSTOMER_DATA and ACTIVITY_TEMPLATE_DATA hold serialized text. POINTS_BALANCE is nullable,
     * so a missing balance reads back as null, not 0.
     */
    private static final String CUSTOMER_TABLE_CREATE =
            "create table customer (_id integer primary key autoincrement, " +
                    "AUX1 text," +
                    "AUX2 text," +
                    "AUX3 text," +
                    "AUX4 text," +
                    "AUX5 text," +
                    "BUSINESS_NUM text," +
                    "CUSTOMER_NUM text not null," +
                    "FIRST_NAME text," +
                    "LAST_NAME text," +
                    "DESCRIPTION text," +
                    "ADDRESS text," +
                    "APT_UNIT text," +
                    "PHONE text," +
                    "EMAIL text," +
                    "IMAGE_PATH text," +
                    "IS_ACTIVE int not null," +
                    "SITE text," +
                    "LATITUDE text," +
                    "LONGITUDE text," +
                    "POINTS_BALANCE int," +
                    "PREFERRED_CREW text," +
                    "CUSTOMER_DATA text," +            // JSON
                    "ACTIVITY_TEMPLATE_DATA text," +
                    "UPDATE_COUNT int not null," +
                    "LAST_UPDATE text," +
                    "CONSTRAINT customer_customer_num_cons UNIQUE (CUSTOMER_NUM) );";

    private static final String CUSTOMER_IDX =
            "create index if not exists customer_idx on customer(CUSTOMER_NUM)";

    /**
     * Version markers per data type. The upgrade steps for versions 48, 50 and 51 delete rows here
     * by DATA_TYPE_NAME after changing the matching table, so that table has no version row until
     * one is written again.
     */
    private static final String DATA_VERSION_TABLE_CREATE =        // No consistently unique value, so no cons
            "create table data_version (_id integer primary key autoincrement, " +
                    "DATA_TYPE_NAME text not null," +        // DataTypeEnum value
                    "PICK_LIST_NAME text," +                        // Optional pick list name
                    "PICK_LIST_INTERNAL_NAME text," +                // Optional internal pick list name
                    "UPDATED text," +                        // Timestamp
                    "PUBLISHED text," +                        // Timestamp
                    "DESCRIPTION text );";

    /**
     * SQLite treats nulls as distinct in a unique index. Two rows with DATA_TYPE_NAME 'BUSINESS'
     * and a null PICK_LIST_INTERNAL_NAME are both accepted, while two rows with the same type and
     * the same non-null internal name are rejected.
     */
    private static final String DATA_VERSION_IDX =
            "create unique index if not exists data_version_idx on data_version(DATA_TYPE_NAME,PICK_LIST_INTERNAL_NAME)";

    /**
     * Column names here are lower case, unlike most tables. SQLite matches identifiers
     * case-insensitively, so queries can use either case. feedback_num is not null but not unique,
     * so duplicate feedback numbers are accepted.
     */
    private static final String FEEDBACK_TABLE_CREATE =
            "create table feedback (_id integer primary key autoincrement, " +
                    "activity_num text, " +
                    "attachments_data text," +
                    "created text not null," +
                    "feedback_num text not null," +
                    "message text," +
                    "order_num text," +
                    "rating int," +
                    "recipient_ids text," +
                    "reply_to text," +
                    "user_id text," +
                    "metric1 int," +
                    "metric2 int," +
                    "metric3 int," +
                    "metric4 int," +
                    "metric5 int," +
                    "metric6 int," +
                    "metric7 int," +
                    "metric8 int);";

    private static final String FEEDBACK_NUM_IDX =
            "create index if not exists feedback_num_idx on feedback(feedback_num)";
    private static final String FEEDBACK_ACT_IDX =
            "create index if not exists feedback_act_idx on feedback(activity_num)";
    private static final String FEEDBACK_ORD_IDX =
            "create index if not exists feedback_ord_idx on feedback(order_num)";
    private static final String FEEDBACK_USER_IDX =
            "create index if not exists feedback_user_idx on feedback(user_id)";

    /**
     * Holds the address and contact details tied to an activity, keyed by ACTIVITY_NUM.
     */
    private static final String LOCATION_TABLE_CREATE =
            "create table location (_id integer primary key autoincrement, " +
                    "ACTIVITY_NUM text not null," +
                    "ADDRESS text," +
                    "APT_UNIT text," +
                    "AREA_NAME text," +
                    "EMAIL text," +
                    "FIRST_NAME text," +
                    "LAST_NAME text," +
                    "PHONE text," +
                    "LATITUDE text," +
                    "LONGITUDE text," +
                    "CONSTRAINT location_activity_num_cons UNIQUE (ACTIVITY_NUM) );";  // One location per activity

    /**
     * A second uniqueness rule on ACTIVITY_NUM. Either one makes a second location row for the
     * same activity fail.
     */
    private static final String LOCATION_IDX =
            "create unique index if not exists location_idx on location(ACTIVITY_NUM)";

    /**
     * PAYMENT_NUM is unique and enforced twice, here and by payment_idx. AMOUNT is required text,
     * while POINTS_AMOUNT is a nullable integer whose sign follows the column comment.
     */
    private static final String PAYMENT_TABLE_CREATE =
            "create table payment (_id integer primary key autoincrement, " +
                    "PAYMENT_NUM text not null," +
                    "PAYMENT_STATE text not null," +  // Name of enum PaymentStateEnum
                    "PAYMENT_METHOD text," +            // Payment method
                    "AMOUNT text not null," +  // Payment amount
                    "POINTS_AMOUNT int," +  // Points redeemed or awarded (positive for redeemed, negative for awarded)
                    "COMMENTS text," +  // Payment comments
                    "UPDATED text," +
                    "CONSTRAINT payment_payment_num_cons UNIQUE (PAYMENT_NUM) );";

    private static final String PAYMENT_IDX =
            "create unique index if not exists payment_idx on payment(PAYMENT_NUM)";

    /**
     * INTERNAL_NAME is the unique key. NAME can repeat across lists, for example two lists both
     * displayed as 'Sizes' under different internal names.
     */
    private static final String PICKLIST_TABLE_CREATE =
            "create table pick_list (_id integer primary key autoincrement, " +
                    "NAME text not null," +
                    "INTERNAL_NAME text not null," +        // Internal name, for API reference
                    "BUSINESS_NAME text," +
                    "DESCRIPTION text, " +
                    "CONSTRAINT pick_list_internal_name_cons UNIQUE (INTERNAL_NAME) );";

    private static final String PICKLIST_1_IDX =
            "create unique index if not exists picklist_1_idx on pick_list(INTERNAL_NAME)";

    /**
     * PICK_LIST_ID points at pick_list._id. Because onConfigure enables foreign keys, inserting an
     * item whose PICK_LIST_ID has no matching pick_list row fails. Such a row also blocks dropping
     * pick_list while items still reference it.
     */
    private static final String PICKITEM_TABLE_CREATE =
            "create table pick_item (_id integer primary key autoincrement, " +
                    "AUX1 text," +
                    "AUX2 text," +
                    "AUX3 text," +
                    "IMAGE_PATH text," +
                    "ITEM_NUM text," +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "PRICE text," +
                    "PROMOTION_NUM text," +
                    "SALE_PRICE text," +
                    "STOCK_LEVEL int," +
                    "UPDATE_COUNT int not null," +
                    "PICK_LIST_ID int not null, " +
                    "FOREIGN KEY(PICK_LIST_ID) REFERENCES pick_list(_id) );";

    /**
     * Item names are unique within a list, not globally. 'Large' can appear once in list 3 and
     * once in list 7, but a second 'Large' in list 3 is rejected.
     */
    private static final String PICKITEM_IDX =
            "create unique index if not exists pickitem_idx on pick_item(NAME,PICK_LIST_ID)";

    /**
     * Uniqueness covers NAME, BUSINESS_NUM and REGION_NUM together, and nulls count as distinct.
     * Two rows named 'Urgent' with null BUSINESS_NUM and null REGION_NUM are therefore both
     * accepted, while two with the same non-null business and region are not.
     */
    private static final String PRIORITY_TABLE_CREATE =
            "create table priority (_id integer primary key autoincrement, " +
                    "PRIORITY_NUM text not null," +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "IS_EMERGENCY int," +
                    "PRIORITY_LEVEL int," +
                    "UPDATE_COUNT int," +
                    "BUSINESS_NUM text," +
                    "REGION_NUM text," +
                    "IS_ACTIVE int," +
                    "CONSTRAINT priority_name_cons UNIQUE (NAME,BUSINESS_NUM,REGION_NUM) );";

    private static final String PRIORITY_IDX =
            "create index if not exists priority_idx on priority(NAME)";

    /**
     * START_PROMOTION and END_PROMOTION are required text values. DISCOUNT_PERCENTAGE is text and
     * may be null, depending on PROMOTION_TYPE.
     */
    private static final String PROMOTION_TABLE_CREATE =
            "create table promotion (_id integer primary key autoincrement, " +
                    "BUSINESS_NAME text," +
                    "DESCRIPTION text," +
                    "IS_ACTIVE int not null," +
                    "NAME text not null," +
                    "PROMOTION_NUM text not null," +
                    "START_PROMOTION text not null," +
                    "END_PROMOTION text not null," +
                    "PROMOTION_TYPE text not null," +            // Name of enum PromotionTypeEnum
                    "DISCOUNT_PERCENTAGE text," +
                    "CONSTRAINT promotion_num_cons UNIQUE (PROMOTION_NUM) );";

    private static final String PROMOTION_IDX =
            "create index if not exists promotion_idx on promotion(PROMOTION_NUM)";

    /**
     * Created only in the TS and DTA branch of onCreate. The version 46 upgrade step adds
     * DESCRIPTION to it for those app types. USER_ID is unique, and TRAVEL_DISTANCE and MAP_ICON
     * default to 0.
     */
    private static final String PUBLIC_CREW_TABLE_CREATE =
            "create table public_crew (_id integer primary key autoincrement, " +
                    "AVERAGE_RATING text," +
                    "NAME text not null, " +
                    "DESCRIPTION text," +
                    "USER_ID text not null," +
                    "IMAGE_PATH text," +
                    "PHONE text," +
                    "LABOUR_RATE text," +
                    "LATITUDE text," +
                    "LONGITUDE text," +
                    "TRAVEL_DISTANCE int default 0," +
                    "PLATE_NUM text," +
                    "VEHICLE_MAKE text," +
                    "VEHICLE_MODEL text," +
                    "VEHICLE_COLOUR text," +
                    "MAP_ICON int default 0," +
                    "CONSTRAINT public_crew_user_id_cons UNIQUE (USER_ID) );";

    private static final String PUBLIC_CREW_USER_ID_IDX =
            "create index if not exists public_crew_user_id_idx on public_crew(USER_ID)";

    /**
     * All four columns are required, and coordinates are stored as text. region_num is the unique
     * key.
     */
    private static final String REGION_TABLE_CREATE =
            "create table region (_id integer primary key autoincrement, " +
                    "region_num text not null," +
                    "name text not null," +
                    "latitude text not null," +
                    "longitude text not null," +
                    "CONSTRAINT region_num_cons UNIQUE (region_num) );";

    private static final String REGION_IDX =
            "create index if not exists region_idx on region(region_num)";

    /**
     * Created only when the app type is DA. Two separate uniqueness rules apply:
     * region_commission_num alone, and the pair of business_model_name and region_num. A region
     * can hold at most one row per business model, and a second insert for the same pair fails
     * even with a new region_commission_num.
     */
    private static final String REGION_COMMISSION_TABLE_CREATE =
            "create table region_commission (_id integer primary key autoincrement, " +
                    "region_commission_num text not null," +
                    "region_num text not null, " +
                    "name text," +
                    "business_model_name text not null," +
                    "enable_delayed_commission int default 0," +
                    "delayed_commission_period int default 0," +
                    "default_cost_num text," +
                    "credit_commission_rate text," +
                    "transaction_commission_rate text," +
                    "transaction_merchant_commission_rate text, " +
                    "CONSTRAINT region_commission_num_cons UNIQUE (region_commission_num)," +
                    "CONSTRAINT region_commission_pk_cons UNIQUE (business_model_name,region_num) );";

    private static final String REGION_COMMISSION_IDX =
            "create index if not exists region_commission_idx on region_commission(business_model_name,region_num)";

    /**
     * Date parts are stored as text. Comparing them in SQL is string comparison, so '9' sorts
     * after '10' unless the values are padded or cast to integers.
     */
    private static final String REMINDER_TABLE_CREATE =
            "create table reminder (_id integer primary key autoincrement, " +
                    "REMINDER_NUM text not null," +
                    "CUSTOMER_NUM text," +
                    "DAY_OF_MONTH text," +  // Numeric string
                    "HOUR text," +  // Numeric string
                    "MINUTE text," +  // Numeric string
                    "MONTH text," +
                    "MESSAGE text," +
                    "TEMPLATE_NUM text," +
                    "YEAR text," +  // Four digit numeric string
                    "UPDATE_COUNT int," +
                    "CONSTRAINT reminder_reminder_num_cons UNIQUE (REMINDER_NUM) );";

    private static final String REMINDER_IDX =
            "create index if not exists reminder_idx on reminder(REMINDER_NUM)";

    private static final String REMINDER2_IDX =
            "create index if not exists reminder2_idx on reminder(CUSTOMER_NUM)";

    /**
     * NAME is unique across the whole table, so BUSINESS_NUM and REGION_NUM do not allow the same
     * skill name twice. IS_ACTIVE defaults to 1, meaning rows inserted without it count as active.
     */
    private static final String SKILL_TABLE_CREATE =
            "create table skill (_id integer primary key autoincrement, " +
                    "SKILL_NUM text not null," +
                    "BUSINESS_NAME text," +
                    "BUSINESS_NUM text," +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "REGION_NUM text," +
                    "IS_ACTIVE int default 1," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT skill_name_cons UNIQUE (NAME) );";

    private static final String SKILL_IDX =
            "create index if not exists skill_idx on skill(NAME)";

    /**
     * One row per task assigned to a user. ACTIVITY_NUM and ORDER_NUM are both nullable. The two
     * time totals default to 0, while pickup distance and time stay null until written.
     */
    private static final String TASK_TABLE_CREATE =
            "create table task (_id integer primary key autoincrement, " +
                    "ACTIVITY_NUM text null, " +
                    "ORDER_NUM text null, " +
                    "CREATED text not null," +
                    "CREATED_BY text," +
                    "STARTED text," +
                    "TRAVELED text," +
                    "COMPLETED text," +
                    "CLOSED text," +
                    "CLOSED_BY text," +
                    "CLOSED_REASON int default 0," +
                    "COMMENTS text," +
                    "TOTAL_TRAVEL_TIME int default 0," +
                    "TOTAL_WORK_TIME int default 0," +
                    "PICKUP_TRAVEL_DISTANCE int," +
                    "PICKUP_TRAVEL_TIME int," +
                    "CREW_LATITUDE text," +
                    "CREW_LONGITUDE text," +
                    "ASSIGNED_USER text not null);";

    /**
     * The SQL index name is task_idx, and task2_idx is the one below. onDelete drops them under
     * these SQL names, not the constant names.
     */
    private static final String TASK_ACTIVITY_NUM_IDX =
            "create index if not exists task_idx on task ( ACTIVITY_NUM )";

    private static final String TASK_CREATED_IDX =
            "create index if not exists task2_idx on task ( CREATED )";

    /**
     * No uniqueness on activity_num, so more than one request row can exist for an activity. The
     * gender and return-trip flags default to 0.
     */
    private static final String TAXI_REQUEST_TABLE_CREATE =
            "create table taxi_request (_id integer primary key autoincrement, " +
                    "activity_num text null, " +
                    "requested_gender int default 0, " +
                    "return_trip int default 0);";

    private static final String TAXI_REQUEST_ACTIVITY_NUM_IDX =
            "create index if not exists taxi_request_idx on taxi_request ( activity_num )";

    /**
     * An activity can have several trip legs, told apart by the required ordinal. Travel times are
     * integer seconds and may be null. distance and distance_cost are text.
     */
    private static final String TRIP_TABLE_CREATE =
            "create table trip (_id integer primary key autoincrement, " +
                    "trip_num text not null, " +
                    "activity_num text not null, " +
                    "ordinal int not null, " +
                    "source_address text," +
                    "source_latitude text," +
                    "source_longitude text," +
                    "destination_address text," +
                    "destination_latitude text," +
                    "destination_longitude text," +
                    "distance text," +
                    "distance_cost text," +  // Optional distance charge assigned to trip
                    "estimated_travel_time int," +                                // Seconds, nullable
                    "actual_travel_time int," +                                    // Seconds, nullable
                    "created text not null," +
                    "completed text);";

    private static final String TRIP_ACTIVITY_NUM_IDX =
            "create index if not exists trip_idx on trip ( activity_num )";

    /**
     * Plate numbers are unique across all users, so moving a plate to another user means updating
     * the row, not inserting a new one.
     */
    private static final String VEHICLE_TABLE_CREATE =
            "create table vehicle (_id integer primary key autoincrement, " +
                    "USER_ID text not null," +
                    "PLATE_NUM text not null," +
                    "PLATE_EVEN_ODD int," +
                    "HAS_CITY_PERMIT int," +
                    "MAKE text," +
                    "MODEL text," +
                    "COLOUR text," +
                    "CONSTRAINT vehicle_plate_num_cons UNIQUE (PLATE_NUM) );";  // User can have multiple vehicles

    private static final String VEHICLE_IDX =
            "create index if not exists vehicle_idx on vehicle(USER_ID)";

    /**
     * Actions are unique by NAME. IS_MANDATORY is required on insert, while IS_ACTIVE defaults to
     * 1.
     */
    private static final String WORK_ACTION_TABLE_CREATE =
            "create table work_action (_id integer primary key autoincrement, " +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "ACTION text not null," +
                    "KEY text," +        // Optional reference key
                    "CONFIG_DATA text," +
                    "IS_MANDATORY int not null," +
                    "IS_ACTIVE int default 1," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT work_action_name_cons UNIQUE (NAME) );";

    private static final String WORK_ACTION_IDX =
            "create index if not exists work_action_idx on work_action(NAME)";

    /**
     * The version 48 and 50 upgrade steps add ENABLE_ZOOM and ACTIVITY_MODEL in place, and the
     * version 51 step then drops this table and recreates it from this definition. Any new column
     * here therefore needs its own upgrade step. Flags with defaults are filled when an insert
     * omits them, but ACTIVITY_CODE_NUM, NAME and UPDATE_COUNT must be supplied.
     */
    private static final String WORK_ACTIVITY_CODE_TABLE_CREATE =
            "create table work_activity_code (_id integer primary key autoincrement, " +
                    "ACTIVITY_CODE_NUM text not null," +
                    "ACTIVITY_MODEL int default 0," +                        // Nullable enum
                    "AUTO_ASSIGN_METHOD int default 0," +            // Nullable enum
                    "NAME text not null," +
                    "BUSINESS_NAME text," +                            // Business specific codes
                    "COST_NUM text," +                                // Nullable cost
                    "DESCRIPTION text," +
                    "EXPECTED_DURATION int," +                        // Nullable duration in seconds needed to complete this activity
                    "ENABLE_ZOOM int default 0," +
                    "IMAGE_PATH text," +
                    "IS_ACTIVE int default 1," +
                    "IS_AUTO_ASSIGNABLE int default 0," +
                    "SHOW_ON_VMEDICO int default 1," +
                    "SHOW_ON_CONCIERR int default 1," +
                    "IS_TRAVELLABLE int default 1," +
                    "REQUIRES_DELIVERY int default 0," +
                    "PROGRESSION_TYPE int default 0," +
                    "REGION_NUM text," +
                    "SHOW_ACCEPTANCE int default 0," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT work_activity_code_name_cons UNIQUE (NAME) );";

    private static final String WORK_ACTIVITY_CODE_IDX =
            "create index if not exists work_activity_code_idx on work_activity_code(NAME)";

    /**
     * Links actions to activity codes by name, not by _id, so renaming a work_action or
     * work_activity_code leaves rows here pointing at the old name. Duplicate pairs are not
     * rejected.
     */
    private static final String WORK_ACTIVITY_CODE_ACTION_TABLE_CREATE =
            "create table work_activity_code_action (action_name text not null," +
                    "activity_code_name text not null );";

    private static final String WORK_ACTIVITY_CODE_ACTION_IDX1 =
            "create index if not exists work_activity_code_action_idx1 on work_activity_code_action(action_name)";

    private static final String WORK_ACTIVITY_CODE_ACTION_IDX2 =
            "create index if not exists work_activity_code_action_idx2 on work_activity_code_action(activity_code_name)";

    /**
     * Links skills to activity codes by name, with the same rules as the action link table above.
     */
    private static final String WORK_ACTIVITY_CODE_SKILL_TABLE_CREATE =
            "create table work_activity_code_skill (skill_name text not null," +
                    "activity_code_name text not null );";

    private static final String WORK_ACTIVITY_CODE_SKILL_IDX1 =
            "create index if not exists work_activity_code_skill_idx1 on work_activity_code_skill(skill_name)";

    private static final String WORK_ACTIVITY_CODE_SKILL_IDX2 =
            "create index if not exists work_activity_code_skill_idx2 on work_activity_code_skill(activity_code_name)";

    /**
     * Order codes are unique by NAME. ORDER_CODE_NUM is required but not unique.
     */
    private static final String WORK_ORDER_CODE_TABLE_CREATE =
            "create table work_order_code (_id integer primary key autoincrement, " +
                    "ORDER_CODE_NUM text not null," +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "IMAGE_PATH text," +
                    "IS_ACTIVE int default 1," +
                    "BUSINESS_NAME text," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT work_order_code_name_cons UNIQUE (NAME) );";

    private static final String WORK_ORDER_CODE_IDX =
            "create index if not exists work_order_code_idx on work_order_code(NAME)";

    /**
     * Links order codes to activity codes by name, with no uniqueness on the pair.
     */
    private static final String WORK_ORDER_ACTIVITY_CODE_TABLE_CREATE =
            "create table work_order_activity_code (order_code_name text not null," +
                    "activity_code_name text not null );";

    private static final String WORK_ORDER_ACTIVITY_CODE_IDX1 =
            "create index if not exists work_order_activity_code_idx1 on work_order_activity_code(order_code_name)";

    private static final String WORK_ORDER_ACTIVITY_CODE_IDX2 =
            "create index if not exists work_order_activity_code_idx2 on work_order_activity_code(activity_code_name)";

    /**
     * TEMPLATE_NUM is unique. The index below names the column in lower case, which SQLite
     * resolves to TEMPLATE_NUM.
     */
    private static final String WT_TABLE_CREATE =
            "create table work_template (_id integer primary key autoincrement, " +
                    "TEMPLATE_NUM text not null, " +
                    "NAME text not null," +
                    "DESCRIPTION text," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT work_template_template_num_cons UNIQUE (TEMPLATE_NUM) );";

    private static final String WT_TEMPLATE_NUM_IDX =
            "create index if not exists wt_template_num_idx on work_template ( template_num )";

    /**
     * ORDER_NUM is unique. EXPECTED_DURATION, ORDER_STATE, ORDER_CODE_NAME, CREATED and
     * UPDATE_COUNT are not null without defaults, so inserts must set them. Timestamps such as
     * CLOSED and COMPLETED are nullable text.
     */
    private static final String WO_TABLE_CREATE =
            "create table work_order (_id integer primary key autoincrement, " +
                    "ACTUAL_DURATION int," +
                    "ASSIGNED_USER text," +
                    "ATTACHMENTS_DATA text," +
                    "AUX1 text," +
                    "AUX2 text," +
                    "AUX3 text," +
                    "AUX4 text," +
                    "AUX5 text," +
                    "BUSINESS_NAME text," +
                    "CLOSED text," +
                    "COMPLETED text," +
                    "CREATED text not null," +
                    "CUSTOMER_NUM text," +
                    "EXPECTED_DURATION int not null," +
                    "IS_EMERGENCY int," +
                    "ORDER_CODE_NAME text not null," +
                    "ORDER_DATA text," +
                    "ORDER_NUM text not null, " +
                    "PRIORITY_NAME text, " +        // Nullable pick list selection
                    "ORDER_STATE int not null," +
                    "TEMPLATE_NUM text," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT work_order_order_num_cons UNIQUE (ORDER_NUM) );";

    /**
     * The SQL name is wo_activity_state_idx even though it indexes ORDER_STATE on work_order.
     */
    private static final String WO_ORDER_STATE_IDX =
            "create index if not exists wo_activity_state_idx on work_order ( ORDER_STATE )";

    private static final String WO_ORDER_NUM_IDX =
            "create index if not exists wo_order_num_idx on work_order ( ORDER_NUM )";

    private static final String WO_CUSTOMER_NUM_IDX =
            "create index if not exists wo_customer_num_idx on work_order ( CUSTOMER_NUM )";

    private static final String WO_TEMPLATE_NUM_IDX =
            "create index if not exists wo_template_num_idx on work_order ( TEMPLATE_NUM )";

    /**
     * ACTIVITY_NUM is unique. Only ACTIVITY_CODE_NAME, ACTIVITY_NUM, CREATED, ACTIVITY_STATE and
     * UPDATE_COUNT are required. STOP_TIMER_STARTED is declared bigint, which SQLite gives integer
     * affinity, so a 64-bit epoch value fits. The version 49 upgrade step adds
     * PREVIOUS_ACTIVITY_NUM to older tables.
     */
    private static final String WA_TABLE_CREATE =
            "create table work_activity (_id integer primary key autoincrement, " +
                    "ACTUAL_DURATION int," +
                    "ACTIVITY_CODE_NAME text not null," +
                    "ACTIVITY_NUM text not null, " +
                    "ADDRESS text," +
                    "AREA_NAME text," +
                    "ASSIGNED_USER text," +
                    "ATTACHMENTS_DATA text," +
                    "AUX1 text," +
                    "AUX2 text," +
                    "AUX3 text," +
                    "AUX4 text," +
                    "AUX5 text," +
                    "BUSINESS_NAME text," +
                    "CLOSED text," +
                    "CLOSED_REASON int default 0," +
                    "COMPLETE_BY text," +
                    "COMPLETED text," +
                    "CREATED text not null," +
                    "CUSTOMER_NUM text," +
                    "ACTIVITY_DATA text," +        // JSON data for an activity
                    "EXPECTED_DURATION int," +
                    "EARLIEST_START text," +
                    "FIRST_NAME text," +            // Nullable customer name if not attached to an existing customer
                    "IS_ACCEPTED int default 0," +
                    "IS_AUTO_ASSIGNABLE int default 0," +
                    "IS_HIGH_PRIORITY int," +
                    "LAST_NAME text," +            // Nullable customer name if not attached to an existing customer
                    "LATEST_START text," +
                    "LATITUDE text," +
                    "LIST_NUM text," +
                    "LONGITUDE text," +
                    "ORDER_NUM text," +
                    "ORDINAL int," +
                    "PAYMENT_NUM text," +
                    "PHONE text," +                // Nullable customer phone if not attached to an existing customer
                    "PREVIOUS_ACTIVITY_NUM text," +
                    "PRIORITY_NAME text," +        // Nullable pick list selection
                    "PROMOTION_NAME text," +
                    "PROMOTION_DISCOUNT_PERCENTAGE text," +
                    "SITE text," +
                    "ACTIVITY_STATE int not null," +
                    "STOP_DURATION int default 0," +
                    "STOP_TIMER_STARTED bigint default 0," +  // Epoch time
                    "TEMPLATE_NUM text," +
                    "TRAVEL_DISTANCE int," +
                    "TRAVEL_DURATION int," +
                    "UPDATE_COUNT int not null," +
                    "CONSTRAINT work_activity_activity_num_cons UNIQUE (ACTIVITY_NUM) );";

    /**
     * The indexes below name columns in lower case. SQLite resolves them case-insensitively to the
     * upper-case columns of work_activity.
     */
    private static final String WA_ACTIVITY_NUM_IDX =
            "create index if not exists wa_activity_num_idx on work_activity ( activity_num )";

    private static final String WA_ORDER_NUM_IDX =
            "create index if not exists wa_order_num_idx on work_activity ( order_num )";

    private static final String WA_ACTIVITY_STATE_IDX =
            "create index if not exists wa_activity_state_idx on work_activity ( activity_state )";

    private static final String WA_IS_HIGH_PRIORITY_IDX =
            "create index if not exists wa_is_high_priority_idx on work_activity ( is_high_priority )";

    private static final String WA_EARLIEST_START_IDX =
            "create index if not exists wa_earliest_start_idx on work_activity ( EARLIEST_START )";

    private static final String WA_LATEST_START_IDX =
            "create index if not exists wa_latest_start_idx on work_activity ( LATEST_START )";

    private static final String WA_COMPLETE_BY_IDX =
            "create index if not exists wa_complete_by_idx on work_activity ( COMPLETE_BY )";

    private static final String WA_ORDINAL_IDX =
            "create index if not exists wa_ordinal_idx on work_activity ( ordinal )";

    private static final String WA_CUSTOMER_NUM_IDX =
            "create index if not exists wa_customer_num_idx on work_activity ( customer_num )";

    private static final String WA_TEMPLATE_NUM_IDX =
            "create index if not exists wa_template_num_idx on work_activity ( TEMPLATE_NUM )";

    /**
     * Links skills to activities by number, with no uniqueness on the pair.
     */
    private static final String WORK_ACTIVITY_SKILL_TABLE_CREATE =
            "create table work_activity_skill (skill_num text not null," +
                    "activity_num text not null);";

    private static final String WORK_ACTIVITY_SKILL_IDX1 =
            "create index if not exists work_activity_skill_idx1 on work_activity_skill(skill_num)";

    private static final String WORK_ACTIVITY_SKILL_IDX2 =
            "create index if not exists work_activity_skill_idx2 on work_activity_skill(activity_num)";

    /**
     * STEP_NUM is unique, and ACTIVITY_NUM ties each step to an activity without a foreign key.
     * The version 49 upgrade step creates this table for databases that lack it.
     */
    private static final String WS_TABLE_CREATE =
            "create table work_step (_id integer primary key autoincrement, " +
                    "ACTIVITY_NUM text not null, " +
                    "STEP_NUM text not null," +
                    "STEP_KEY text," +
                    "STEP_STATE int not null," +
                    "ACTION_NAME text not null," +
                    "STEP_DATA text," +
                    "UPDATE_COUNT int not null," +
                    "COMPLETED text null," +
                    "ORDINAL int," +
                    "CONSTRAINT work_step_step_num_cons UNIQUE (STEP_NUM) );";

    private static final String WS_ACTIVITY_NUM_IDX =
            "create index if not exists ws_activity_num_idx on work_step ( activity_num )";

    private static final String WS_STEP_NUM_IDX =
            "create index if not exists ws_step_num_idx on work_step ( step_num )";

    /**
     * Public, unlike the other statements, and also executed by the version 47 upgrade step. There
     * is no uniqueness on ACTIVITY_NUM, so an activity can hold several meeting rows. MEETING_ID,
     * MEETING_NUM and MEETING_PASSWORD are all required.
     */
    public static final String ZOOM_MEETING_TABLE_CREATE =
            "create table zoom_meeting (_id integer primary key autoincrement, " +
                    "MEETING_ID text not null, " +
                    "ACTIVITY_NUM text not null, " +
                    "MEETING_NUM text not null," +
                    "MEETING_PASSWORD text not null," +
                    "STARTED text);";

    private static final String ZOOM_MEETING_ACTIVITY_NUM_IDX =
            "create index if not exists zoom_meeting_idx on zoom_meeting ( ACTIVITY_NUM )";

    /**
     * Passes everything to SQLiteOpenHelper, which opens the database lazily. The version given
     * here is compared with the stored version to decide whether onCreate, onUpgrade or
     * onDowngrade runs. By the framework's rules, a null dbName gives an in-memory database.
     */
    public AppDBOpenHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the database has no version yet. If any
     * statement throws, no tables are kept and the version is not set. Each table statement is
     * followed by its indexes, which need the table to exist.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        LogF.d(TAG, "onCreate: Creating database");

        // BaseApp.getAppTypeEnum() decides the table set, so two app types sharing the same
        // database file would disagree on its contents.
        switch (BaseApp.getAppTypeEnum()) {
            case DA:
            case MA:
            case DTP:
                // alert, appointment_window, cost, all_user and its link tables, customer,
                // promotion, reminder, vehicle, work_order_code, work_template, work_order and
                // work_activity_skill exist only in this branch, while public_crew is left out of
                // it.
                database.execSQL(ALERT_TABLE_CREATE);
                database.execSQL(ALERT_PRIORITY_IDX);
                database.execSQL(ALERT_CAT_IDX);
                database.execSQL(ALERT_ACT_NUM_IDX);
                database.execSQL(ALERT_USER_IDX);
                database.execSQL(ALERT_ACK_IDX);

                database.execSQL(APPOINTMENT_WINDOW_TABLE_CREATE);
                database.execSQL(APPOINTMENT_WINDOW_IDX);

                database.execSQL(AREA_TABLE_CREATE);
                database.execSQL(AREA_IDX);

                database.execSQL(BUSINESS_TABLE_CREATE);
                database.execSQL(BUSINESS_IDX);

                database.execSQL(CONFIG_TABLE_CREATE);
                database.execSQL(CONFIG_IDX);

                database.execSQL(COST_TABLE_CREATE);
                database.execSQL(COST_IDX);

                database.execSQL(ALL_USER_TABLE_CREATE);
                database.execSQL(ALL_USER_USER_ID_IDX);
                database.execSQL(ALL_USER_STATE_IDX);
                database.execSQL(ALL_USER_IN_EMERGENCY_IDX);
                database.execSQL(ALL_USER_SUPERVISOR_ID_IDX);

                database.execSQL(ALL_USER_BUSINESS_TABLE_CREATE);
                database.execSQL(ALL_USER_BUSINESS_IDX1);
                database.execSQL(ALL_USER_BUSINESS_IDX2);
                database.execSQL(ALL_USER_SKILL_TABLE_CREATE);
                database.execSQL(ALL_USER_SKILL_IDX1);
                database.execSQL(ALL_USER_SKILL_IDX2);
                database.execSQL(ALL_USER_PRIVILEGE_TABLE_CREATE);
                database.execSQL(ALL_USER_PRIVILEGE_IDX1);
                database.execSQL(ALL_USER_PRIVILEGE_IDX2);

                database.execSQL(CUSTOMER_TABLE_CREATE);
                database.execSQL(CUSTOMER_IDX);

                database.execSQL(DATA_VERSION_TABLE_CREATE);
                database.execSQL(DATA_VERSION_IDX);

                database.execSQL(FEEDBACK_TABLE_CREATE);
                database.execSQL(FEEDBACK_NUM_IDX);
                database.execSQL(FEEDBACK_ACT_IDX);
                database.execSQL(FEEDBACK_ORD_IDX);
                database.execSQL(FEEDBACK_USER_IDX);

                database.execSQL(LOCATION_TABLE_CREATE);
                database.execSQL(LOCATION_IDX);

                database.execSQL(PAYMENT_TABLE_CREATE);
                database.execSQL(PAYMENT_IDX);

                // pick_list is created before pick_item. With foreign keys on, every pick_item
                // insert needs an existing pick_list row for its PICK_LIST_ID.
                database.execSQL(PICKLIST_TABLE_CREATE);
                database.execSQL(PICKLIST_1_IDX);
                database.execSQL(PICKITEM_TABLE_CREATE);
                database.execSQL(PICKITEM_IDX);

                database.execSQL(PRIORITY_TABLE_CREATE);
                database.execSQL(PRIORITY_IDX);

                database.execSQL(PROMOTION_TABLE_CREATE);
                database.execSQL(PROMOTION_IDX);

                database.execSQL(REGION_TABLE_CREATE);
                database.execSQL(REGION_IDX);

                // region_commission is built only for DA, so MA and DTP databases have no such
                // table. onDelete drops it with IF EXISTS, so its absence causes no error there.
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.DA) {
                    database.execSQL(REGION_COMMISSION_TABLE_CREATE);
                    database.execSQL(REGION_COMMISSION_IDX);
                }

                database.execSQL(REMINDER_TABLE_CREATE);
                database.execSQL(REMINDER_IDX);
                database.execSQL(REMINDER2_IDX);

                database.execSQL(SKILL_TABLE_CREATE);
                database.execSQL(SKILL_IDX);

                database.execSQL(TASK_TABLE_CREATE);
                database.execSQL(TASK_ACTIVITY_NUM_IDX);
                database.execSQL(TASK_CREATED_IDX);

                database.execSQL(TAXI_REQUEST_TABLE_CREATE);
                database.execSQL(TAXI_REQUEST_ACTIVITY_NUM_IDX);

                database.execSQL(TRIP_TABLE_CREATE);
                database.execSQL(TRIP_ACTIVITY_NUM_IDX);

                database.execSQL(VEHICLE_TABLE_CREATE);
                database.execSQL(VEHICLE_IDX);

                database.execSQL(WORK_ACTION_TABLE_CREATE);
                database.execSQL(WORK_ACTION_IDX);

                database.execSQL(WORK_ACTIVITY_CODE_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_CODE_IDX);
                database.execSQL(WORK_ACTIVITY_CODE_ACTION_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_CODE_ACTION_IDX1);
                database.execSQL(WORK_ACTIVITY_CODE_ACTION_IDX2);
                database.execSQL(WORK_ACTIVITY_CODE_SKILL_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_CODE_SKILL_IDX1);
                database.execSQL(WORK_ACTIVITY_CODE_SKILL_IDX2);

                database.execSQL(WORK_ORDER_CODE_TABLE_CREATE);
                database.execSQL(WORK_ORDER_CODE_IDX);
                database.execSQL(WORK_ORDER_ACTIVITY_CODE_TABLE_CREATE);
                database.execSQL(WORK_ORDER_ACTIVITY_CODE_IDX1);
                database.execSQL(WORK_ORDER_ACTIVITY_CODE_IDX2);

                database.execSQL(WT_TABLE_CREATE);
                database.execSQL(WT_TEMPLATE_NUM_IDX);

                database.execSQL(WO_TABLE_CREATE);
                database.execSQL(WO_ORDER_STATE_IDX);
                database.execSQL(WO_ORDER_NUM_IDX);
                database.execSQL(WO_CUSTOMER_NUM_IDX);
                database.execSQL(WO_TEMPLATE_NUM_IDX);

                database.execSQL(WA_TABLE_CREATE);
                database.execSQL(WA_ACTIVITY_NUM_IDX);
                database.execSQL(WA_ORDER_NUM_IDX);
                database.execSQL(WA_ACTIVITY_STATE_IDX);
                database.execSQL(WA_IS_HIGH_PRIORITY_IDX);
                database.execSQL(WA_EARLIEST_START_IDX);
                database.execSQL(WA_LATEST_START_IDX);
                database.execSQL(WA_COMPLETE_BY_IDX);
                database.execSQL(WA_ORDINAL_IDX);
                database.execSQL(WA_CUSTOMER_NUM_IDX);
                database.execSQL(WA_TEMPLATE_NUM_IDX);

                database.execSQL(WORK_ACTIVITY_SKILL_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_SKILL_IDX1);
                database.execSQL(WORK_ACTIVITY_SKILL_IDX2);

                database.execSQL(WS_TABLE_CREATE);
                database.execSQL(WS_ACTIVITY_NUM_IDX);
                database.execSQL(WS_STEP_NUM_IDX);

                database.execSQL(ZOOM_MEETING_TABLE_CREATE);
                database.execSQL(ZOOM_MEETING_ACTIVITY_NUM_IDX);

                break;

            // The smaller set for TS and DTA. It adds public_crew and leaves out the tables listed
            // for the other branch.
            case TS:
            case DTA:
                database.execSQL(AREA_TABLE_CREATE);
                database.execSQL(AREA_IDX);

                database.execSQL(BUSINESS_TABLE_CREATE);
                database.execSQL(BUSINESS_IDX);

                database.execSQL(CONFIG_TABLE_CREATE);
                database.execSQL(CONFIG_IDX);

                database.execSQL(DATA_VERSION_TABLE_CREATE);
                database.execSQL(DATA_VERSION_IDX);

                database.execSQL(FEEDBACK_TABLE_CREATE);
                database.execSQL(FEEDBACK_NUM_IDX);
                database.execSQL(FEEDBACK_ACT_IDX);
                database.execSQL(FEEDBACK_ORD_IDX);
                database.execSQL(FEEDBACK_USER_IDX);

                database.execSQL(LOCATION_TABLE_CREATE);
                database.execSQL(LOCATION_IDX);

                database.execSQL(PAYMENT_TABLE_CREATE);
                database.execSQL(PAYMENT_IDX);

                database.execSQL(PICKLIST_TABLE_CREATE);
                database.execSQL(PICKLIST_1_IDX);
                database.execSQL(PICKITEM_TABLE_CREATE);
                database.execSQL(PICKITEM_IDX);

                database.execSQL(PRIORITY_TABLE_CREATE);
                database.execSQL(PRIORITY_IDX);

                database.execSQL(PUBLIC_CREW_TABLE_CREATE);
                database.execSQL(PUBLIC_CREW_USER_ID_IDX);

                database.execSQL(REGION_TABLE_CREATE);
                database.execSQL(REGION_IDX);

                database.execSQL(SKILL_TABLE_CREATE);
                database.execSQL(SKILL_IDX);

                database.execSQL(TASK_TABLE_CREATE);
                database.execSQL(TASK_ACTIVITY_NUM_IDX);
                database.execSQL(TASK_CREATED_IDX);

                database.execSQL(TAXI_REQUEST_TABLE_CREATE);
                database.execSQL(TAXI_REQUEST_ACTIVITY_NUM_IDX);

                database.execSQL(TRIP_TABLE_CREATE);
                database.execSQL(TRIP_ACTIVITY_NUM_IDX);

                database.execSQL(WORK_ACTION_TABLE_CREATE);
                database.execSQL(WORK_ACTION_IDX);

                database.execSQL(WORK_ACTIVITY_CODE_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_CODE_IDX);
                database.execSQL(WORK_ACTIVITY_CODE_ACTION_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_CODE_ACTION_IDX1);
                database.execSQL(WORK_ACTIVITY_CODE_ACTION_IDX2);
                database.execSQL(WORK_ACTIVITY_CODE_SKILL_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_CODE_SKILL_IDX1);
                database.execSQL(WORK_ACTIVITY_CODE_SKILL_IDX2);

                // This branch creates only three of the ten work_activity indexes (activity
                // number, state and ordinal). Queries here on other columns scan the table.
                database.execSQL(WA_TABLE_CREATE);
                database.execSQL(WA_ACTIVITY_NUM_IDX);
                database.execSQL(WA_ACTIVITY_STATE_IDX);
                database.execSQL(WA_ORDINAL_IDX);

                database.execSQL(WS_TABLE_CREATE);
                database.execSQL(WS_ACTIVITY_NUM_IDX);
                database.execSQL(WS_STEP_NUM_IDX);

                database.execSQL(ZOOM_MEETING_TABLE_CREATE);
                database.execSQL(ZOOM_MEETING_ACTIVITY_NUM_IDX);

                break;

            // Any other app type gets no tables at all. The framework still records the new
            // version, so later opens skip onCreate and find an empty schema.
            default:
                LogF.e(TAG, "Unhandled app type enum [" + BaseApp.getAppTypeEnum().name() + "]");
        }
    }

    /**
     * Runs on every open before onCreate, onUpgrade or onDowngrade. Foreign key enforcement is a
     * per-connection setting in SQLite and must be changed outside a transaction, which is why it
     * is set here rather than in onCreate.
     */
    @Override
    public void onConfigure(SQLiteDatabase database) {
        database.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Drops every table that either onCreate branch can create, whatever the current app type, so
     * it works on a database built by any variant. All rows are lost. In SQLite, dropping a table
     * also drops its indexes, and the IF EXISTS on each index drop keeps the following statement
     * from failing.
     */
    public void onDelete(SQLiteDatabase database) {
        LogF.w(TAG, "Deleting database. All data will be lost.");

        database.execSQL("DROP TABLE IF EXISTS " + "appointment_window");
        database.execSQL("DROP INDEX IF EXISTS appointment_window_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "area");
        database.execSQL("DROP INDEX IF EXISTS area_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "business");
        database.execSQL("DROP INDEX IF EXISTS business_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "config");
        database.execSQL("DROP INDEX IF EXISTS config_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "cost");
        database.execSQL("DROP INDEX IF EXISTS cost_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "all_user");
        database.execSQL("DROP INDEX IF EXISTS all_user_user_id_idx");
        database.execSQL("DROP INDEX IF EXISTS all_user_state_idx");
        database.execSQL("DROP INDEX IF EXISTS all_user_in_emg_idx");
        database.execSQL("DROP INDEX IF EXISTS all_user_supervisor_id_idx");

        database.execSQL("DROP TABLE IF EXISTS " + "all_user_business");
        database.execSQL("DROP INDEX IF EXISTS all_user_business_idx1");
        database.execSQL("DROP INDEX IF EXISTS all_user_business_idx2");

        database.execSQL("DROP TABLE IF EXISTS " + "all_user_skill");
        database.execSQL("DROP INDEX IF EXISTS all_user_skill_idx1");
        database.execSQL("DROP INDEX IF EXISTS all_user_skill_idx2");

        database.execSQL("DROP TABLE IF EXISTS " + "all_user_privilege");
        database.execSQL("DROP INDEX IF EXISTS all_user_privilege_idx1");
        database.execSQL("DROP INDEX IF EXISTS all_user_privilege_idx2");

        database.execSQL("DROP TABLE IF EXISTS " + "customer");
        database.execSQL("DROP INDEX IF EXISTS customer_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "data_version");
        database.execSQL("DROP INDEX IF EXISTS data_version_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "feedback");
        database.execSQL("DROP INDEX IF EXISTS feedback_num_idx ");
        database.execSQL("DROP INDEX IF EXISTS feedback_act_idx ");
        database.execSQL("DROP INDEX IF EXISTS feedback_ord_idx ");
        database.execSQL("DROP INDEX IF EXISTS feedback_user_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "location");
        database.execSQL("DROP INDEX IF EXISTS location_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "payment");
        database.execSQL("DROP INDEX IF EXISTS payment_idx ");

        // pick_item is dropped before pick_list. With foreign keys on, dropping pick_list first
        // would run an implicit delete of its rows while items still referenced them, and that
        // delete would fail.
        database.execSQL("DROP TABLE IF EXISTS " + "pick_item");
        database.execSQL("DROP INDEX IF EXISTS pickitem_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "pick_list");
        database.execSQL("DROP INDEX IF EXISTS picklist_1_idx ");
        database.execSQL("DROP INDEX IF EXISTS picklist_2_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "priority");
        database.execSQL("DROP INDEX IF EXISTS priority_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "promotion");
        database.execSQL("DROP INDEX IF EXISTS promotion_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "public_crew");
        database.execSQL("DROP INDEX IF EXISTS public_crew_user_id_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "region");
        database.execSQL("DROP INDEX IF EXISTS region_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "region_commission");
        database.execSQL("DROP INDEX IF EXISTS region_commission_idx");

        database.execSQL("DROP TABLE IF EXISTS " + "reminder");
        database.execSQL("DROP INDEX IF EXISTS reminder_idx ");
        database.execSQL("DROP INDEX IF EXISTS reminder2_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "skill");
        database.execSQL("DROP INDEX IF EXISTS skill_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "vehicle");
        database.execSQL("DROP INDEX IF EXISTS vehicle_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "work_action");
        database.execSQL("DROP INDEX IF EXISTS work_action_idx ");

        database.execSQL("DROP TABLE IF EXISTS " + "work_activity_code");
        database.execSQL("DROP INDEX IF EXISTS work_activity_code_idx ");
        database.execSQL("DROP TABLE IF EXISTS " + "work_activity_code_action");
        database.execSQL("DROP INDEX IF EXISTS work_activity_code_action_idx1");
        database.execSQL("DROP INDEX IF EXISTS work_activity_code_action_idx2");
        database.execSQL("DROP TABLE IF EXISTS " + "work_activity_code_skill");
        database.execSQL("DROP INDEX IF EXISTS work_activity_code_skill_idx1");
        database.execSQL("DROP INDEX IF EXISTS work_activity_code_skill_idx2");

        database.execSQL("DROP TABLE IF EXISTS " + "work_order_code");
        database.execSQL("DROP INDEX IF EXISTS work_order_code_idx ");
        database.execSQL("DROP TABLE IF EXISTS " + "work_order_activity_code");
        database.execSQL("DROP INDEX IF EXISTS work_order_activity_code_idx1");
        database.execSQL("DROP INDEX IF EXISTS work_order_activity_code_idx2");

        database.execSQL("DROP TABLE IF EXISTS " + "work_template");
        // SQLite compares index names case-insensitively, so this upper-case name matches
        // wt_template_num_idx as created.
        database.execSQL("DROP INDEX IF EXISTS WT_TEMPLATE_NUM_IDX");

        database.execSQL("DROP TABLE IF EXISTS " + "work_order");
        database.execSQL("DROP INDEX IF EXISTS WO_ORDER_STATE_IDX");
        database.execSQL("DROP INDEX IF EXISTS WO_ORDER_NUM_IDX ");
        database.execSQL("DROP INDEX IF EXISTS WO_CUSTOMER_NUM_IDX ");
        database.execSQL("DROP INDEX IF EXISTS WO_TEMPLATE_NUM_IDX ");
        database.execSQL("DROP TABLE IF EXISTS " + "work_order_activity_code");
        database.execSQL("DROP INDEX IF EXISTS work_order_activity_code_idx1");
        database.execSQL("DROP INDEX IF EXISTS work_order_activity_code_idx2 ");

        database.execSQL("DROP TABLE IF EXISTS " + "work_activity");
        database.execSQL("DROP INDEX IF EXISTS WA_ACTIVITY_NUM_IDX");
        database.execSQL("DROP INDEX IF EXISTS WA_ORDER_NUM_IDX ");
        database.execSQL("DROP INDEX IF EXISTS WA_STATE_IDX");
        database.execSQL("DROP INDEX IF EXISTS WA_IS_HIGH_PRIORITY_IDX");
        database.execSQL("DROP INDEX IF EXISTS WA_START_DT_IDX");
        database.execSQL("DROP INDEX IF EXISTS WA_END_DT_IDX");
        database.execSQL("DROP INDEX IF EXISTS WA_ORDINAL_IDX");
        database.execSQL("DROP INDEX IF EXISTS WA_CUSTOMER_NUM_IDX");
        database.execSQL("DROP INDEX IF EXISTS WA_TEMPLATE_NUM_IDX");
        database.execSQL("DROP TABLE IF EXISTS " + "work_activity_skill");
        database.execSQL("DROP INDEX IF EXISTS work_activity_skill_idx1");
        database.execSQL("DROP INDEX IF EXISTS work_activity_skill_idx2");

        database.execSQL("DROP TABLE IF EXISTS " + "work_step");
        database.execSQL("DROP INDEX IF EXISTS WS_ACTIVITY_NUM_IDX");
        database.execSQL("DROP INDEX IF EXISTS WS_STEP_NUM_IDX");

        database.execSQL("DROP TABLE IF EXISTS " + "alert");
        database.execSQL("DROP INDEX IF EXISTS alert_priority_idx");
        database.execSQL("DROP INDEX IF EXISTS alert_cat_idx");
        database.execSQL("DROP INDEX IF EXISTS alert_act_num_idx");
        database.execSQL("DROP INDEX IF EXISTS alert_user_idx");
        database.execSQL("DROP INDEX IF EXISTS alert_ack_idx");

        database.execSQL("DROP TABLE IF EXISTS " + "task");
        database.execSQL("DROP INDEX IF EXISTS task_idx");
        database.execSQL("DROP INDEX IF EXISTS task2_idx");

        database.execSQL("DROP TABLE IF EXISTS " + "taxi_request");
        database.execSQL("DROP INDEX IF EXISTS taxi_request_idx");

        database.execSQL("DROP TABLE IF EXISTS " + "trip");
        database.execSQL("DROP INDEX IF EXISTS trip_idx");

        database.execSQL("DROP TABLE IF EXISTS " + "zoom_meeting");
        database.execSQL("DROP INDEX IF EXISTS zoom_meeting_idx");
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the stored version is lower than the
     * requested one. A rethrown exception rolls back every step and leaves the stored version
     * unchanged. Each block below handles exactly one starting version and then advances
     * oldVersion, so a database at 48 runs the 48, 49, 50 and 51 blocks in turn and ends at 52.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogF.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion);

        // A stored version below 46 has no in-place path. The whole schema is dropped and rebuilt
        // for the current app type, and all local rows are lost.
        if (oldVersion < 46) {
            onDelete(database);
            onCreate(database);
            LogF.i(TAG, "Database recreated to version " + newVersion);

            return;
        }

        // From version 46 on, each step alters the existing schema in place; duplicate columns and tables are ignored
        if (oldVersion == 46) {
            // The column goes onto the table that each app type actually has: public_crew for TS
            // and DTA, all_user for the rest. This matches the tables onCreate builds for them.
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.TS ||
                    BaseApp.getAppTypeEnum() == AppTypeEnum.DTA) {
                try {
                    database.execSQL("ALTER TABLE public_crew ADD COLUMN DESCRIPTION text");
                } catch (SQLiteException ex) {
                    LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                    // Only an SQLiteException whose message contains 'already exists' is logged
                    // and swallowed. Any other message is rethrown, which aborts and rolls back
                    // the whole upgrade. The same pattern repeats in each block below.
                    if (ex.getMessage().contains("already exists")) {
                        LogF.d(TAG, "Ignoring duplicate columns");
                    } else {
                        throw ex;
                    }
                }
            } else {
                // This else covers every app type other than TS and DTA, not just the ones that
                // create all_user.
                try {
                    database.execSQL("ALTER TABLE all_user ADD COLUMN DESCRIPTION text");
                } catch (SQLiteException ex) {
                    LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                    if (ex.getMessage().contains("already exists")) {
                        LogF.d(TAG, "Ignoring duplicate columns");
                    } else {
                        throw ex;
                    }
                }
            }
            // Advancing oldVersion lets the next if block run in the same call, which is how a
            // database several versions behind catches up in one pass.
            oldVersion = 47;
        }

        if (oldVersion == 47) {
            try {
                // CREATE TABLE here has no IF NOT EXISTS. If zoom_meeting already exists, the
                // exception is swallowed and the index statement after it in the same try does not
                // run.
                database.execSQL(ZOOM_MEETING_TABLE_CREATE);
                database.execSQL(ZOOM_MEETING_ACTIVITY_NUM_IDX);
            } catch (SQLiteException ex) {
                LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                if (ex.getMessage().contains("already exists")) {
                    LogF.d(TAG, "Ignoring duplicate columns");
                } else {
                    throw ex;
                }
            }

            oldVersion = 48;
        }

        if (oldVersion == 48) {
            try {
                // For ALTER TABLE ADD COLUMN, SQLite reads the declared default for rows that
                // already exist, so every existing activity code reads ENABLE_ZOOM as 0. If this
                // statement throws and the error is swallowed, the delete after it in the same try
                // is skipped.
                database.execSQL("ALTER TABLE work_activity_code ADD COLUMN ENABLE_ZOOM int default 0");
                // Removes the version row for WORK_ACTIVITY_CODE, so the data_version table no
                // longer holds a marker for the altered activity code rows.
                database.execSQL("delete from data_version where data_type_name = 'WORK_ACTIVITY_CODE'");
            } catch (SQLiteException ex) {
                LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                if (ex.getMessage().contains("already exists")) {
                    LogF.d(TAG, "Ignoring duplicate columns");
                } else {
                    throw ex;
                }
            }

            oldVersion = 49;
        }

        if (oldVersion == 49) {
            try {
                database.execSQL("ALTER TABLE work_activity ADD COLUMN PREVIOUS_ACTIVITY_NUM text");
            } catch (SQLiteException ex) {
                LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                if (ex.getMessage().contains("already exists")) {
                    LogF.d(TAG, "Ignoring duplicate columns");
                } else {
                    throw ex;
                }
            }

            // A separate try, so that creating work_step still runs when the column addition above
            // fails with a swallowed error.
            try {
                database.execSQL(WS_TABLE_CREATE);
                database.execSQL(WS_ACTIVITY_NUM_IDX);
                database.execSQL(WS_STEP_NUM_IDX);
            } catch (SQLiteException ex) {
                LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                if (ex.getMessage().contains("already exists")) {
                    LogF.d(TAG, "Ignoring duplicate columns");
                } else {
                    throw ex;
                }
            }

            oldVersion = 50;
        }

        if (oldVersion == 50) {
            try {
                // Existing activity codes read ACTIVITY_MODEL as 0 through the column default, and
                // the WORK_ACTIVITY_CODE version row is removed as in the version 48 step.
                database.execSQL("ALTER TABLE work_activity_code ADD COLUMN ACTIVITY_MODEL int default 0");
                database.execSQL("delete from data_version where data_type_name = 'WORK_ACTIVITY_CODE'");
            } catch (SQLiteException ex) {
                LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                if (ex.getMessage().contains("already exists")) {
                    LogF.d(TAG, "Ignoring duplicate columns");
                } else {
                    throw ex;
                }
            }

            oldVersion = 51;
        }

        if (oldVersion == 51) {
            try {
                // Unlike the earlier steps, this one drops work_activity_code and business
                // outright. All their rows are lost and both tables are rebuilt from the current
                // CREATE statements, which include every column added by the earlier steps.
                database.execSQL("DROP TABLE IF EXISTS " + "work_activity_code");
                database.execSQL("DROP INDEX IF EXISTS work_activity_code_idx ");
                database.execSQL("delete from data_version where data_type_name = 'WORK_ACTIVITY_CODE'");
                database.execSQL(WORK_ACTIVITY_CODE_TABLE_CREATE);
                database.execSQL(WORK_ACTIVITY_CODE_IDX);

                // Same drop, clear and recreate sequence for business. It runs in the same try, so
                // an exception from the activity code statements skips it.
                database.execSQL("DROP TABLE IF EXISTS " + "business");
                database.execSQL("DROP INDEX IF EXISTS business_idx ");
                database.execSQL("delete from data_version where data_type_name = 'BUSINESS'");
                database.execSQL(BUSINESS_TABLE_CREATE);
                database.execSQL(BUSINESS_IDX);
            } catch (SQLiteException ex) {
                LogF.e(TAG, "Caught SQLiteException: " + ex.getMessage());
                if (ex.getMessage().contains("already exists")) {
                    LogF.d(TAG, "Ignoring duplicate columns");
                } else {
                    throw ex;
                }
            }

            oldVersion = 52;
        }

        // With newVersion at 52, any start from 46 to 51 ends equal. If the helper was constructed
        // with a higher version, only the error is logged. onUpgrade still returns normally, so
        // the framework records newVersion anyway.
        if (oldVersion == newVersion) {
            LogF.i(TAG, "Database upgraded to version " + newVersion);
        } else {
            LogF.e(TAG, "Failed to upgrade database! Stuck at version " + oldVersion);
        }
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. Overriding it lets an older build open a
     * newer database by discarding all tables and rows and rebuilding them for the current app
     * type. The log message names DATABASE_VERSION, not the newVersion argument.
     */
    @Override		// Called when the stored database is newer than the requested version
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogF.i(TAG, "Downgrading from version " + oldVersion + " to " + DATABASE_VERSION);
        onDelete(database);
        onCreate(database);
        LogF.i(TAG, "Database recreated to version " + DATABASE_VERSION);
    }

    /**
     * Public wipe and rebuild on a database the caller has already opened. Unlike the framework
     * callbacks, this method opens no transaction of its own, so a failure partway leaves whatever
     * was dropped or created up to that point.
     */
    public void recreate(SQLiteDatabase database) {
        onDelete(database);
        onCreate(database);
        LogF.i(TAG, "Database recreated to version " + DATABASE_VERSION);
    }

    /**
     * Exposes the schema version constant. The constructor takes its own version argument, so this
     * value matters only where a caller passes it in.
     */
    public static int getDBVersion() {
        return DATABASE_VERSION;
    }

}
