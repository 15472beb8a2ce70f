/*
 * Builds the text of an SQL WHERE condition, without the WHERE keyword, for one summary list
 * chosen by the FilterTypeEnum given to the constructor. getWhereClause dispatches on that type to
 * a build method. The build method reads the saved FilterGroup for the type and turns each
 * FilterField into a subclause through orField, compareField or a special handler. Field internal
 * names are mapped to table columns by per-entity lookups, which fall back to the config manager's
 * auxiliary columns. Every subclause goes through appendClause into the shared mSql buffer, and
 * mSql and the first flag are never reset, so calling getWhereClause again on the same instance
 * appends the same clauses a second time. Activity and order lists also get a date window from
 * shared preferences, and the optional additional clause is appended last.
 */
package com.velrerix.wfm.common.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigField;
import com.velrerix.wfm.common.config.ConfigPickList;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance carries the state of one build: the summary type, the optional extra clause, the
 * growing SQL text and whether anything has been written yet.
 */
public class CriteriaBuilder {
    private static final String TAG = "CriteriaBuilder";

    /**
     * Name of the private SharedPreferences file that holds the week selections read by the two
     * date range handlers.
     */
    private static final String PREFS = "TetraPrefs";
    /**
     * Integer key; 0 (also the default when absent) means no week is selected and the rolling
     * window from configured days is used instead.
     */
    private static final String ACTIVITY_DATE_RANGE_SELECTION = "ActivityDateRangeSelection";
    /**
     * String key holding the selected week's end, parsed with DateHelper.parseDateTime; the
     * window's start is derived from it.
     */
    private static final String ACTIVITY_DATE_RANGE_END_WEEK = "ActivityDateRangeEndWeek";
    /**
     * Order counterparts of the activity keys, read only by handleOrderDateRange with the same
     * meaning.
     */
    private static final String ORDER_DATE_RANGE_SELECTION = "OrderDateRangeSelection";
    private static final String ORDER_DATE_RANGE_END_WEEK = "OrderDateRangeEndWeek";

    public enum EntityTypeEnum {
        ACTIVITIES,
        CREW,
        CUSTOMER,
        ORDER
    }

    // Defines compare ops, between a column and a value
    private enum CompareOpEnum {
        EQUALS,
        GREATER_THAN_EQUALS,
        GREATER_THAN,
        LESS_THAN,
        LESS_THAN_EQUALS
    }

    /**
     * Connector written between a new subclause and the text already in mSql; every call in this
     * class passes AND.
     */
    private enum JoinOpEnum {
        AND,
        OR
    }

    /**
     * Decides which build method getWhereClause runs and which column lookup the field helpers
     * use.
     */
    private FilterTypeEnum mSummaryType;
    private Context mContext;
    /**
     * Extra condition appended as the last term; null or empty means nothing is added.
     */
    private String mAdditionalClause;

    /**
     * Accumulates the condition text; only appendClause writes to it, except
     * buildOrderActivitySummary, which appends directly.
     */
    private StringBuilder mSql;
    /**
     * True until the first clause is written, so the first clause gets no leading connector.
     */
    private boolean first = true;

    /**
     * Same as the three-argument constructor with a null additional clause.
     */
    public CriteriaBuilder(Context context, FilterTypeEnum summaryType) {
        mSql = new StringBuilder();
        mSummaryType = summaryType;
        mContext = context;
        mAdditionalClause = null;
    }

    /**
     * additionalClause is used verbatim as SQL text, so it must already be a valid condition for
     * the table the caller queries.
     */
    public CriteriaBuilder(Context context, FilterTypeEnum summaryType, String additionalClause) {
        mSql = new StringBuilder();
        mSummaryType = summaryType;
        mContext = context;
        mAdditionalClause = additionalClause;
    }

    /**
     * Writes the clause bare when mSql is empty, otherwise prefixed with " AND " or " OR ". No
     * parentheses are added here, so precedence between pieces depends on each clause; orField,
     * rangeField and compareField wrap their output themselves. Example: "( A = '1')" then "( B IN
     * ('x','y'))" gives "( A = '1') AND ( B IN ('x','y'))".
     */
    private void appendClause(JoinOpEnum joinType, String clause) {
        if (first) {
            mSql.append(clause);
            first = false;
        } else {
            switch (joinType) {
                case AND:
                    mSql.append(" AND ");
                    break;
                case OR:
                    mSql.append(" OR ");
                    break;
                // Only reachable for a JoinOpEnum value without a case; the clause is dropped and
                // mSql is unchanged.
                default:
                    LogF.e(TAG, "appendClause: Unhandled op [" + joinType.name() + "]");
                    return;
            }
            mSql.append(clause);
        }
    }

    /**
     * Maps a filter field's internal name to an activity query column. The fixed names are checked
     * first; AssignedUser and Phone come back qualified with the work_activity table. Otherwise
     * the configured field's auxiliary column is used, then the pick list's. Null is returned with
     * an error log when nothing matches.
     */
    private String getActivityColumnName(String internalName) {
        if(internalName.equals("ActivityCodeName")) {
            return "ACTIVITY_CODE_NAME";
        } else if(internalName.equals("ActivityNum")) {
            return "ACTIVITY_NUM";
        } else if(internalName.equals("ActivityStateName")) {
            return "ACTIVITY_STATE";
        } else if(internalName.equals("Address")) {
            return "ADDRESS";
        } else if(internalName.equals("AreaName")) {
            return "AREA_NAME";
        } else if(internalName.equals("AssignedUser")) {
            return "work_activity.ASSIGNED_USER";
        } else if(internalName.equals("BusinessName")) {
            return "BUSINESS_NAME";
        } else if(internalName.equals("CompleteBy")) {
            return "COMPLETE_BY";
        } else if(internalName.equals("ExpectedDuration")) {
            return "EXPECTED_DURATION";
        } else if(internalName.equals("ActualDuration")) {
            return "ACTUAL_DURATION";
        } else if(internalName.equals("EarliestStart")) {
            return "EARLIEST_START";
        } else if(internalName.equals("IsHighPriority")) {
            return "IS_HIGH_PRIORITY";
        } else if(internalName.equals("LatestStart")) {
            return "LATEST_START";
        } else if(internalName.equals("Latitude")) {
            return "LATITUDE";
        } else if(internalName.equals("Longitude")) {
            return "LONGITUDE";
        } else if(internalName.equals("OrderNum")) {
            return "ORDER_NUM";
        } else if(internalName.equals("Phone")) {
            return "work_activity.PHONE";
        } else if(internalName.equals("PriorityName")) {
            return "PRIORITY_NAME";
        } else if(internalName.equals("Site")) {
            return "SITE";
        } else if(internalName.equals("State")){
            // Alias of ActivityStateName
            return "ACTIVITY_STATE";
        }

        // A configured field with a null auxiliary column falls through to the pick list check. A
        // name present in both maps resolves through the field first. The config is read with the
        // application context, not mContext.
        HashMap<String, ConfigField> fieldMap = BaseApp.getConfigManager().getFields(BaseApp.getAppContext());
        if (fieldMap.containsKey(internalName)) {
            ConfigField field = fieldMap.get(internalName);
            if (field.getAuxColumn() != null) {
                return field.getAuxColumn();
            }
        }
        HashMap<String, ConfigPickList> pickListMap = BaseApp.getConfigManager().getPickLists(BaseApp.getAppContext());
        if (pickListMap.containsKey(internalName)) {
            ConfigPickList field = pickListMap.get(internalName);
            if (field.getAuxColumn() != null) {
                return field.getAuxColumn();
            }
        }

        LogF.e(TAG, "getActivityColumnName: Unknown internal name [" + internalName + "]");
        return null;
    }

    /**
     * Crew names are mapped only from the fixed list; there is no config fallback, so custom
     * fields return null here.
     */
    private String getCrewColumnName(String internalName) {
        if(internalName.equals("CrewName")) {
            return "NAME";
        } else if(internalName.equals("Phone")) {
            return "PHONE";
        } else if(internalName.equals("ShiftStart")) {
            return "SHIFT_START_DT";
        } else if(internalName.equals("ShiftEnd")){
            return "SHIFT_END_DT";
        } else if(internalName.equals("CrewStateName")){
            return "STATE";
        } else if(internalName.equals("UserID")){
            return "USER_ID";
        }
        LogF.e(TAG, "getCrewColumnName: Unknown internal name [" + internalName + "]");
        return null;
    }

    /**
     * Customer mapping with the same config field and pick list fallback as the activity lookup;
     * the auxiliary column is returned unqualified.
     */
    private String getCustomerColumnName(String internalName) {
        if(internalName.equals("FirstName")){
            return "FIRST_NAME";
        } else if(internalName.equals("LastName")){
            return "LAST_NAME";
        } else if(internalName.equals("Email")){
            return "EMAIL";
        } else if(internalName.equals("IsActive")){
            return "IS_ACTIVE";
        } else if(internalName.equals("CustomerName")){
            // Customer names are converted to customer numbers before filtering
            return "CUSTOMER_NUM";
        } else if(internalName.equals("CustomerNum")){
            return "CUSTOMER_NUM";
        } else if(internalName.equals("Address")){
            return "ADDRESS";
        } else if(internalName.equals("Phone")){
            return "PHONE";
        } else if(internalName.equals("Latitude")){
            return "LATITUDE";
        } else if(internalName.equals("Longitude")){
            return "LONGITUDE";
        } else if(internalName.equals("Site")){
            return "SITE";
        }
        HashMap<String, ConfigField> fieldMap = BaseApp.getConfigManager().getFields(BaseApp.getAppContext());
        if (fieldMap.containsKey(internalName)) {
            ConfigField field = fieldMap.get(internalName);
            if (field.getAuxColumn() != null) {
                return field.getAuxColumn();
            }
        }
        HashMap<String, ConfigPickList> pickListMap = BaseApp.getConfigManager().getPickLists(BaseApp.getAppContext());
        if (pickListMap.containsKey(internalName)) {
            ConfigPickList field = pickListMap.get(internalName);
            if (field.getAuxColumn() != null) {
                return field.getAuxColumn();
            }
        }

        LogF.e(TAG, "getCustomerColumnName: Unknown internal name [" + internalName + "]");
        return null;
    }

    /**
     * Order mapping. CustomerName maps to CUSTOMER_NUM because buildOrderSummary converts names to
     * customer numbers before calling orField.
     */
    private String getOrderColumnName(String internalName) {
        if (internalName.equals("BusinessName")) {
            return "BUSINESS_NAME";
        } else if (internalName.equals("CustomerNum")) {
            return "CUSTOMER_NUM";
        } else if (internalName.equals("CustomerName")) {
            return "CUSTOMER_NUM";
        } else if (internalName.equals("ExpectedDuration")){
            return "EXPECTED_DURATION";
        } else if (internalName.equals("ActualDuration")){
            return "ACTUAL_DURATION";
        } else if (internalName.equals("OrderCodeName")) {
            return "ORDER_CODE_NAME";
        } else if (internalName.equals("OrderNum")) {
            return "ORDER_NUM";
        } else if (internalName.equals("OrderStateName")) {
            return "ORDER_STATE";
        } else if (internalName.equals("AssignedUser")) {
            return "ASSIGNED_USER";
        } else if (internalName.equals("Created")) {
            return "CREATED";
        }
        // Unlike the activity and customer lookups, auxiliary columns for orders are qualified
        // with the work_order table name.
        HashMap<String, ConfigField> fieldMap = BaseApp.getConfigManager().getFields(BaseApp.getAppContext());
        if (fieldMap.containsKey(internalName)) {
            ConfigField field = fieldMap.get(internalName);
            if (field.getAuxColumn() != null) {
                return "work_order." + field.getAuxColumn();
            }
        }
        HashMap<String, ConfigPickList> pickListMap = BaseApp.getConfigManager().getPickLists(BaseApp.getAppContext());
        if (pickListMap.containsKey(internalName)) {
            ConfigPickList field = pickListMap.get(internalName);
            if (field.getAuxColumn() != null) {
                return "work_order." + field.getAuxColumn();
            }
        }
        LogF.e(TAG, "getOrderColumnName: Unknown internal name [" + internalName + "]");
        return null;
    }

    /**
     * Adds one parenthesized condition matching any of the given values, joined to the rest with
     * AND. Null or blank entries are ignored. Exactly one populated entry gives an equality, more
     * give an IN list. Examples: {null, "O'Neil"} gives "( COL = 'O''Neil')" and {"A", " ", "B"}
     * gives "( COL IN ('A','B'))". A null array, or one with no populated entry, adds nothing. The
     * single value is used without trimming, while IN entries are trimmed.
     */
    private void orField(String fieldName, String[] value) {
        if (value == null) {
            return;
        }

        // numPopulated picks equality versus IN; indexOfFirst locates the lone value for the
        // equality form.
        int numPopulated = 0;
        int indexOfFirst = -1;
        boolean isEmpty = true;

        // Calculate the number of populated fields, and store the index
        // of the first populated field so that we can use when creating the string
        for (int i=0; i<value.length; i++) {
            String candidate = value[i];
            if (candidate != null && !candidate.trim().isEmpty()) {
                numPopulated++;
                if (indexOfFirst == -1) {
                    indexOfFirst = i;
                }
                isEmpty = false;
            }
        }

        // Do not create a subclause if no values in the array
        if (isEmpty) {
            return;
        }

        // Resolve the column name for the summary type
        String columnName = "NOT_SET";
        // Column lookup per summary type; the cases mirror the groupings in getWhereClause.
        switch (mSummaryType) {
            case TB_ACTIVITY_SUMMARY_FILTER:
            case TB_CUSTOMER_ACTIVITY_SUMMARY_FILTER:
            case TB_CREW_ACTIVITY_SUMMARY_FILTER:
            case TF_ACTIVITY_SUMMARY_FILTER:
                columnName = getActivityColumnName(fieldName);
                break;

            case TB_CREW_SUMMARY_FILTER:
                columnName = getCrewColumnName(fieldName);
                break;

            case TB_CUSTOMER_SUMMARY_FILTER:
                columnName = getCustomerColumnName(fieldName);
                break;

            case TB_ORDER_SUMMARY_FILTER:
            case TB_CUSTOMER_ORDER_SUMMARY_FILTER:
            case TF_ORDER_SUMMARY_FILTER:
                columnName = getOrderColumnName(fieldName);
                break;

            default:
                LogF.e(TAG, "Unhandled entity type [" + mSummaryType + "]");
                break;
        }

        // The opening "( " is closed by ")" in the equality form and by "))" in the IN form, which
        // also closes the IN list.
        StringBuilder valueString = new StringBuilder();
        valueString.append("( ");
        valueString.append(columnName);

        // Handle a single value
        if (numPopulated == 1) {
            // Quotes are doubled so the value stays inside the SQL literal
            String first = value[indexOfFirst].replace("'", "''");
            valueString.append(" = ");
            valueString.append("'");
            valueString.append(first);
            valueString.append("'");
            valueString.append(")");
        } else {
            // Values are always quoted, so numeric columns are compared against string literals.
            valueString.append(" IN (");
            // count only decides whether a comma precedes an entry. Skipped entries use the same
            // blank test as the counting loop, so count ends equal to numPopulated.
            int count = 0;
            for (String val : value) {
                if (val == null) {
                    continue;
                }
                // Trimming happens before the emptiness test, so a value of only spaces is skipped
                // here just as it was in the count.
                String trimmed = val.trim().replace("'", "''");
                if (!trimmed.isEmpty()) {
                    if (count == 0) {
                        valueString.append("'");
                        valueString.append(trimmed);
                        valueString.append("'");
                    } else {
                        valueString.append(',');
                        valueString.append("'");
                        valueString.append(trimmed);
                        valueString.append("'");
                    }
                    count++;
                }
            }
            valueString.append("))");
        }
        String clause = valueString.toString();
        // Separate fields are ANDed, so each one narrows the result, while several values within
        // one field widen it through IN.
        appendClause(JoinOpEnum.AND, clause);
    }

    /**
     * Adds "( COL >= datetime('lower','utc') AND COL <= datetime('upper','utc'))" for a DATETIME
     * field. Both bounds are required: if either is null, only a warning is logged. SQLite's 'utc'
     * modifier treats each bound as local time and converts it to UTC before comparing.
     */
    private void rangeField(String fieldName, String lower, String upper) {
        if (lower == null || upper == null) {
            LogF.w(TAG, "rangeField: Lower or upper bound value is null");
            return;
        }

        // Resolve the column name for the summary type
        String columnName = "NOT_SET";
        switch (mSummaryType) {
            case TB_ACTIVITY_SUMMARY_FILTER:
            case TB_CUSTOMER_ACTIVITY_SUMMARY_FILTER:
            case TF_ACTIVITY_SUMMARY_FILTER:
                columnName = getActivityColumnName(fieldName);
                break;

            case TB_CREW_SUMMARY_FILTER:
                columnName = getCrewColumnName(fieldName);
                break;

            case TB_CUSTOMER_SUMMARY_FILTER:
                columnName = getCustomerColumnName(fieldName);
                break;

            case TB_ORDER_SUMMARY_FILTER:
            case TB_CUSTOMER_ORDER_SUMMARY_FILTER:
            case TF_ORDER_SUMMARY_FILTER:
                columnName = getOrderColumnName(fieldName);
                break;

            default:
                LogF.e(TAG, "Unhandled entity type [" + mSummaryType + "]");
                break;
        }

        // Get full field definition from ConfigFields
        ConfigField field = BaseApp.getConfigManager().getFieldByInternalName(mContext, fieldName);
        if (field == null) {
            LogF.e(TAG, "No ConfigField for internal name ["+fieldName+"]");
            return;
        }

        StringBuilder valueString = new StringBuilder();
        valueString.append("( ");
        valueString.append(columnName);
        // DATETIME is the only type with a case; any other type is logged as unsupported.
        switch (field.getType()) {
            case DATETIME:
                valueString.append(" >= ");
                valueString.append("datetime('" + lower + "','utc')");
                valueString.append(" AND ");
                valueString.append(columnName);
                valueString.append(" <= ");
                valueString.append("datetime('" + upper + "','utc')");
                break;

            default:
                LogF.e(TAG, "rangeField: [" + field.getType().name() + "] not supported");
                break;
        }

        valueString.append(")");
        String clause = valueString.toString();
        appendClause(JoinOpEnum.AND, clause);
    }

    /**
     * Adds "( COL op value)" joined with AND. The value is appended unquoted because callers pass
     * SQL expressions. Example: EarliestStart, GREATER_THAN_EQUALS and "date('now','start of
     * day')" give "( EARLIEST_START >= date('now','start of day'))". A null value adds nothing.
     */
    private void compareField(String fieldName, CompareOpEnum compareOp, String value) {
        if (value == null) {
            LogF.w(TAG, "compareField: Value is null. Nothing to compare");
            return;
        }

        // Resolve the column name for the summary type
        String columnName = "NOT_SET";
        switch (mSummaryType) {
            case TB_ACTIVITY_SUMMARY_FILTER:
            case TB_CUSTOMER_ACTIVITY_SUMMARY_FILTER:
            case TB_CREW_ACTIVITY_SUMMARY_FILTER:
            case TF_ACTIVITY_SUMMARY_FILTER:
                columnName = getActivityColumnName(fieldName);
                break;

            case TB_CREW_SUMMARY_FILTER:
                columnName = getCrewColumnName(fieldName);
                break;

            case TB_CUSTOMER_SUMMARY_FILTER:
                columnName = getCustomerColumnName(fieldName);
                break;

            case TB_ORDER_SUMMARY_FILTER:
            case TF_ORDER_SUMMARY_FILTER:
                columnName = getOrderColumnName(fieldName);
                break;

            default:
                LogF.e(TAG, "Unhandled entity type [" + mSummaryType + "]");
                break;
        }

        // Get full field definition from ConfigFields
        ConfigField field = BaseApp.getConfigManager().getFieldByInternalName(mContext, fieldName);
        if (field == null) {
            LogF.e(TAG, "No ConfigField for internal name ["+fieldName+"]");
            return;
        }

        StringBuilder valueString = new StringBuilder();
        valueString.append("( ");
        valueString.append(columnName);
        switch (compareOp) {
            case GREATER_THAN_EQUALS:
                valueString.append(" >= ");
                break;

            case GREATER_THAN:
                valueString.append(" > ");
                break;

            case EQUALS:
                valueString.append(" = ");
                break;

            case LESS_THAN_EQUALS:
                valueString.append(" <= ");
                break;

            case LESS_THAN:
                valueString.append(" < ");
                break;

            // An operator without a case returns before appendClause, so nothing partial reaches
            // mSql.
            default:
                LogF.e(TAG, "compareField: [" + compareOp.name() + "] not supported");
                return;
        }
        valueString.append(value);
        valueString.append(")");
        String clause = valueString.toString();
        appendClause(JoinOpEnum.AND, clause);
    }

    /**
     * "Today" limits EarliestStart to the start of the current day onward, and "Week" to the start
     * of the day seven days back. Any other value, or null, adds nothing. SQLite evaluates 'now'
     * in UTC.
     */
    private void handleStartDate(String specialCase) {
        String startDate = null;

        if (specialCase != null && specialCase.equals("Today")) {
            startDate = "date('now','start of day')";
        } else if (specialCase != null && specialCase.equals("Week")) {
            startDate = "date('now','start of day','-7 day')";
        }
        if (startDate != null) {
            compareField("EarliestStart", CompareOpEnum.GREATER_THAN_EQUALS, startDate);
        }
    }

    /**
     * Restricts activities by EarliestStart. When a week is saved, the bounds are its end time and
     * the midnight that starts the configured span of days ending on that end date. Otherwise the
     * span counts back from today. If the saved end text fails to parse, neither bound is added
     * and the rolling window is skipped too.
     */
    private void handleActivityDateRange() {
        int preferenceDays = BaseApp.getConfigManager().getSystem(mContext).getActivityFilterDays();
        // Negated so the same number works as a backward offset both in Calendar.add and in the
        // SQLite day modifier; for example, 14 becomes -14.
        preferenceDays *= -1;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int mode = sharedPreferences.getInt(ACTIVITY_DATE_RANGE_SELECTION, 0);
        String startDate = null;

        String endDateText = sharedPreferences.getString(ACTIVITY_DATE_RANGE_END_WEEK, null);
        // Both a nonzero mode and a saved end date are needed; missing either falls to the rolling
        // window.
        if (mode != 0 && endDateText != null) {
            Date endDateInput = null;
            Date endDate = null;
            Date startDateObj = null;
            if (endDateText != null) {
                endDateInput = DateHelper.parseDateTime(endDateText);
                if (endDateInput != null) {
                    // Step back from the selected week's end date to its start date
                    Calendar cal = Calendar.getInstance();
                    endDate = endDateInput;
                    cal.setTime(endDate);
                    // The +1 counts the end day as one of the configured days. Example: 7 days
                    // gives -7 + 1 = -6, so an end on day D at 18:30 yields a start at 00:00 on
                    // day D-6, seven calendar days inclusive.
                    int numDays = preferenceDays + 1;
                    cal.add(Calendar.DATE, numDays);

                    // Remove any time when creating start date
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    startDateObj = cal.getTime();

                    LogF.d(TAG, "startWeek: " + DateHelper.formatDateTime(startDateObj) + " endWeek: " + DateHelper.formatDateTime(endDateInput));
                }
            }

            if (endDateInput != null) {
                // getTime is in milliseconds; dividing by 1000 gives the seconds SQLite's
                // 'unixepoch' modifier expects, and 'localtime' renders the result in local time.
                // The upper bound keeps the parsed end's time of day, unlike the truncated start.
                String longStr = Long.toString(endDateInput.getTime() / 1000);
                startDate = "datetime(" + longStr + ",'unixepoch','localtime')";
                compareField("EarliestStart", CompareOpEnum.LESS_THAN_EQUALS, startDate);
            }

            if (startDateObj != null) {
                String longStr = Long.toString(startDateObj.getTime() / 1000);
                startDate = "datetime(" + longStr + ",'unixepoch','localtime')";
                compareField("EarliestStart", CompareOpEnum.GREATER_THAN_EQUALS, startDate);
            }

        } else {
            // No week selected, go back the configured number of days
            startDate = "date('now','start of day','" + preferenceDays + " day')";
            // Example: 7 configured days give "date('now','start of day','-7 day')" as the lower
            // bound, with no upper bound.
            compareField("EarliestStart", CompareOpEnum.GREATER_THAN_EQUALS, startDate);
        }
    }

    /**
     * Same window logic as handleActivityDateRange, but driven by the order preference keys and
     * applied to the Created column.
     */
    private void handleOrderDateRange() {
        // Orders use the activity filter days
        int preferenceDays = BaseApp.getConfigManager().getSystem(mContext).getActivityFilterDays();
        preferenceDays *= -1;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int mode = sharedPreferences.getInt(ORDER_DATE_RANGE_SELECTION, 0);
        String startDate = null;

        String endDateText = sharedPreferences.getString(ORDER_DATE_RANGE_END_WEEK, null);
        // Mode 0 or no saved end date falls to the rolling window based on the configured days.
        if (mode != 0 && endDateText != null) {
            Date endDateInput = null;
            Date endDate = null;
            Date startDateObj = null;

            if (endDateText != null) {
                endDateInput = DateHelper.parseDateTime(endDateText);
                if (endDateInput != null) {
                    // Step back from the selected week's end date to its start date
                    Calendar cal = Calendar.getInstance();
                    endDate = endDateInput;
                    cal.setTime(endDate);
                    int numDays = preferenceDays + 1;
                    // As in the activity handler, the start lands at midnight (preferenceDays - 1)
                    // days before the end date.
                    cal.add(Calendar.DATE, numDays);

                    // Remove any time when creating start date
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);

                    startDateObj = cal.getTime();

                    LogF.d(TAG, "startWeek: " + DateHelper.formatDateTime(startDateObj) + " endWeek: " + DateHelper.formatDateTime(endDateInput));
                }
            }

            if (endDateInput != null) {
                String longStr = Long.toString(endDateInput.getTime() / 1000);
                startDate = "datetime(" + longStr + ",'unixepoch','localtime')";
                // Upper bound is the parsed end date and time in local time, converted from
                // seconds since the epoch.
                compareField("Created", CompareOpEnum.LESS_THAN_EQUALS, startDate);
            }

            if (startDateObj != null) {
                String longStr = Long.toString(startDateObj.getTime() / 1000);
                startDate = "datetime(" + longStr + ",'unixepoch','localtime')";
                compareField("Created", CompareOpEnum.GREATER_THAN_EQUALS, startDate);
            }

        } else {

            // Rolling window with a lower bound on Created only, counted back from the start of
            // today.
            startDate = "date('now','start of day','" + preferenceDays + " day')";
            compareField("Created", CompareOpEnum.GREATER_THAN_EQUALS, startDate);
        }
    }

    /**
     * Adds an upper bound only: COMPLETE_BY is at most the given date, formatted by
     * DateHelper.formatSqlDateTime and quoted as a literal. The column always comes from the
     * activity lookup, since only buildActivitySummary calls this.
     */
    private void handleCompleteBy(String endDateText) {
        Date endDate = DateHelper.parseDateTime(endDateText);
        String endDateStr = DateHelper.formatSqlDateTime(endDate);
        String activityCol = getActivityColumnName("CompleteBy");

        String clause = "( " + activityCol + " <= '" + endDateStr + "')";
        appendClause(JoinOpEnum.AND, clause);
    }

    /**
     * Walks the saved filter fields for the activity types. Fields with no values are skipped.
     * StartDate and CompleteBy are special only with exactly one value, and ShowCompleted only
     * with one value; with any other count these names fall to the generic orField branch. The
     * date window is added next, then the additional clause.
     */
    private String buildActivitySummary() {
        // Get the saved filter criteria from preferences
        FilterManager filterManager = new FilterManager();
        FilterGroup filterGroup = filterManager.getFilterGroup(mContext, mSummaryType);

        if (filterGroup == null) {
            LogF.d(TAG, "No saved criteria for ["+mSummaryType.name()+"]");
        } else {
            List<FilterField> fields = filterGroup.getFields();
            for (FilterField field : fields) {
                String fieldName = field.getName();
                List<String> valueList = field.getValues();

                if (valueList == null || valueList.isEmpty()) {
                    continue;
                }

                if (fieldName.equals("StartDate") && valueList.size() == 1) {
                    String startDate = valueList.get(0);
                    LogF.d(TAG, "StartDate [" + startDate + "]");
                    handleStartDate(startDate);

                } else if (fieldName.equals("AssignedUser") && valueList.size() > 0) {
                    // Convert user name to userID
                    List<String> userIDs = AllUserLifecycle.getCrewsUserID(mContext, valueList);
                    for (String userID : userIDs) {
                        LogF.d(TAG, "User ID [" + userID + "]");
                    }
                    String[] userIDArray = new String[userIDs.size()];
                    userIDArray = userIDs.toArray(userIDArray);
                    orField(fieldName, userIDArray);

                } else if (fieldName.equals("ActivityStateName") && valueList.size() > 0) {
                    // Convert state name to desired state configuration
                    List<String> states = WorkActivityLifecycle.getActivityStatesFromName(mContext, valueList);
                    for (String state : states) {
                        LogF.d(TAG, "Activity State [" + state + "]");
                    }
                    String[] stateArray = new String[states.size()];
                    stateArray = states.toArray(stateArray);
                    orField(fieldName, stateArray);

                } else if (fieldName.equals("ShowCompleted") && valueList.size() == 1){
                    // Handled separately
                    String showCompleted = valueList.get(0);
                    // If 'false', add clause to filter out completed
                    if (showCompleted.equalsIgnoreCase("false")) {
                        // Added only for the value "false" in any letter case; "true" or any other
                        // value leaves states unrestricted.
                        String clause = "work_activity.ACTIVITY_STATE IN (0,1,2,3,4,5,8,9)";
                        appendClause(JoinOpEnum.AND, clause);
                    }
                } else if (fieldName.equals("CompleteBy") && valueList.size() == 1){
                    // Handled separately
                    LogF.d(TAG, "CompleteBy [" + valueList.get(0) + "]");
                    handleCompleteBy(valueList.get(0));
                } else {
                    // Any other field goes to orField under its own name, which resolves through
                    // the fixed activity names or the config auxiliary columns.
                    String[] strArray = new String[valueList.size()];
                    strArray = valueList.toArray(strArray);
                    orField(fieldName, strArray);
                }
            }
        }
        // If summary type is activity list, append the date range stuff
        if (mSummaryType == FilterTypeEnum.TB_ACTIVITY_SUMMARY_FILTER) {
            handleActivityDateRange();
        }

        // Append our extra (join) where clause at the end
        if (mAdditionalClause != null && !mAdditionalClause.isEmpty()) {
            appendClause(JoinOpEnum.AND, mAdditionalClause);
        }
        return mSql.toString();
    }

    /**
     * Appends the additional clause directly, bypassing appendClause, so first stays true. The
     * result is an empty string when there is no clause.
     */
    private String buildOrderActivitySummary() {
        // Just append the additional clause
        if (mAdditionalClause != null && !mAdditionalClause.isEmpty()) {
            mSql.append(mAdditionalClause);
        }
        return mSql.toString();
    }

    /**
     * Walks the saved crew filter fields, converting CrewStateName names to state values, then
     * always restricts to active crew. With no saved group it returns the active-crew condition
     * alone, and the additional clause is not added on that path.
     */
    private String buildCrewSummary() {
        // Get the saved filter criteria from preferences
        FilterManager filterManager = new FilterManager();
        FilterGroup filterGroup = filterManager.getFilterGroup(mContext, mSummaryType);

        if (filterGroup == null) {
            LogF.d(TAG, "No saved criteria for ["+mSummaryType.name()+"]");
            return "IS_CREW='1' AND IS_ACTIVE='1'";
        }
        List<FilterField> fields = filterGroup.getFields();

        for (FilterField field : fields) {
            String fieldName = field.getName();

            List<String> valueList = field.getValues();

            if (fieldName.equals("CrewStateName") && valueList != null && valueList.size() > 0) {
                List<String> states = AllUserLifecycle.getCrewStatesFromName(mContext, valueList);
                for (String state : states) {
                    LogF.d(TAG, "User State [" + state + "]");
                }
                String[] strArray = new String[states.size()];
                strArray = states.toArray(strArray);
                orField(fieldName, strArray);
            } else {
                // Other names go to orField unchanged and must be one of the fixed crew names to
                // resolve a column.
                String[] strArray = new String[valueList.size()];
                strArray = valueList.toArray(strArray);
                orField(fieldName, strArray);
            }
        }

        // Filter to only return crew and users that are active
        appendClause(JoinOpEnum.AND, "IS_CREW='1' AND IS_ACTIVE='1'");

        // Append our extra (join) where clause at the end
        if (mAdditionalClause != null && !mAdditionalClause.isEmpty()) {
            appendClause(JoinOpEnum.AND, mAdditionalClause);
        }

        return mSql.toString();
    }

    /**
     * Walks the saved customer filter fields; CustomerName values are converted to customer
     * numbers, and the rest go to orField as given. There is no date window for customers.
     */
    private String buildCustomerSummary() {
        // Get the saved filter criteria from preferences
        FilterManager filterManager = new FilterManager();
        FilterGroup filterGroup = filterManager.getFilterGroup(mContext, mSummaryType);

        if (filterGroup == null) {
            LogF.d(TAG, "No saved criteria for ["+mSummaryType.name()+"]");
        } else {
            List<FilterField> fields = filterGroup.getFields();

            for (FilterField field : fields) {
                String fieldName = field.getName();
                List<String> valueList = field.getValues();

                if (fieldName.equals("CustomerName") && valueList != null && valueList.size() > 0) {
                    List<String> customerNums = CustomerLifecycle.getCustomerNumsByNames(mContext, valueList);
                    for (String customerNum : customerNums) {
                        LogF.d(TAG, "CustomerNum [" + customerNum + "]");
                    }
                    String[] strArray = new String[customerNums.size()];
                    strArray = customerNums.toArray(strArray);
                    orField(fieldName, strArray);
                } else {
                    // No other special cases
                    String[] strArray = new String[valueList.size()];
                    strArray = valueList.toArray(strArray);
                    orField(fieldName, strArray);
                }
            }
        }

        // Append our extra (join) where clause at the end
        if (mAdditionalClause != null && !mAdditionalClause.isEmpty()) {
            appendClause(JoinOpEnum.AND, mAdditionalClause);
        }

        return mSql.toString();
    }

    /**
     * Walks the saved order filter fields. AssignedUser, CustomerName and OrderStateName values
     * are converted to IDs, numbers and state values before orField, and ShowCompleted may add a
     * fixed state restriction. The date window is added for the main order list, then the
     * additional clause.
     */
    private String buildOrderSummary() {
        // Get the saved filter criteria from preferences
        FilterManager filterManager = new FilterManager();
        FilterGroup filterGroup = filterManager.getFilterGroup(mContext, mSummaryType);

        if (filterGroup == null) {
            LogF.d(TAG, "No saved criteria for ["+mSummaryType.name()+"]");

        } else {
            List<FilterField> fields = filterGroup.getFields();

            for (FilterField field : fields) {
                String fieldName = field.getName();
                List<String> valueList = field.getValues();

                if (fieldName.equals("AssignedUser") && valueList != null && valueList.size() > 0) {
                    // Convert user name to userID
                    List<String> userIDs = AllUserLifecycle.getCrewsUserID(mContext, valueList);
                    for (String userID : userIDs) {
                        LogF.d(TAG, "User ID [" + userID + "]");
                    }
                    String[] userIDArray = new String[userIDs.size()];
                    userIDArray = userIDs.toArray(userIDArray);
                    orField(fieldName, userIDArray);

                } else if (fieldName.equals("CustomerName") && valueList != null && valueList.size() > 0) {
                    // An empty conversion result makes orField add nothing, so unmatched customer
                    // names leave the orders unfiltered by customer.
                    List<String> customerNums = CustomerLifecycle.getCustomerNumsByNames(mContext, valueList);
                    for (String customerNum : customerNums) {
                        LogF.d(TAG, "CustomerNum [" + customerNum + "]");
                    }
                    String[] strArray = new String[customerNums.size()];
                    strArray = customerNums.toArray(strArray);
                    orField(fieldName, strArray);

                } else if (fieldName.equals("OrderStateName") && valueList != null && valueList.size() > 0) {
                    // Convert state name to desired state configuration
                    List<String> states = WorkOrderLifecycle.getOrderStatesFromName(mContext, valueList);
                    for (String state : states) {
                        LogF.d(TAG, "Order State [" + state + "]");
                    }
                    String[] strArray = new String[states.size()];
                    strArray = states.toArray(strArray);
                    orField(fieldName, strArray);

                } else if (fieldName.equals("ShowCompleted") && valueList != null && valueList.size() == 1){
                    // Handled separately
                    String showCompleted = valueList.get(0);
                    // When 'false' filter out any completed orders, otherwise include all
                    if (showCompleted.equalsIgnoreCase("false")) {
                        // Only the value "false" (any case) adds this restriction; any other value
                        // adds nothing.
                        String clause = "work_order.ORDER_STATE IN (0,1)";
                        appendClause(JoinOpEnum.AND, clause);
                    }
                } else {
                    // No other special cases
                    String[] strArray = new String[valueList.size()];
                    strArray = valueList.toArray(strArray);
                    orField(fieldName, strArray);
                }
            }
        }

        // If summary type is order list, append the date range stuff
        if (mSummaryType == FilterTypeEnum.TB_ORDER_SUMMARY_FILTER) {
            handleOrderDateRange();
        }

        // Append our extra (join) where clause at the end
        if (mAdditionalClause != null && !mAdditionalClause.isEmpty()) {
            appendClause(JoinOpEnum.AND, mAdditionalClause);
        }

        return mSql.toString();
    }

    /**
     * Returns the condition text without the WHERE keyword, or null for a type with no case. The
     * text can be empty when nothing is saved and no additional clause applies. The crew type
     * never returns an empty string, since both of its paths include the active-crew condition.
     */
    public String getWhereClause() {
        String result = null;
        switch (mSummaryType) {
            case TB_ACTIVITY_SUMMARY_FILTER:
            case TB_CUSTOMER_ACTIVITY_SUMMARY_FILTER:
            case TB_CREW_ACTIVITY_SUMMARY_FILTER:
            case TF_ACTIVITY_SUMMARY_FILTER:
                result = buildActivitySummary();
                break;

            case TB_CREW_SUMMARY_FILTER:
                result = buildCrewSummary();
                break;

            case TB_CUSTOMER_SUMMARY_FILTER:
                result = buildCustomerSummary();
                break;

            case TB_ORDER_SUMMARY_FILTER:
            case TB_CUSTOMER_ORDER_SUMMARY_FILTER:
            case TF_ORDER_SUMMARY_FILTER:
                result = buildOrderSummary();
                break;

            // This type uses no saved criteria at all; only the additional clause reaches the
            // result.
            case TB_ORDER_ACTIVITY_SUMMARY_FILTER:
                result = buildOrderActivitySummary();
                break;

            default:
                LogF.e(TAG, "Unhandled type ["+mSummaryType.name()+"]");
                break;
        }

        return result;
    }

}
