package com.velrerix.wfm.common.config;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.Location;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.TaxiRequest;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import java.util.Date;
import java.util.HashMap;

/**
 * Maps configured field internal names to display values taken from activities, work orders, crews
 * and customers. Lookups try baseline fields first, then custom fields keyed by the field's
 * external name, then a default value.
 */
public class ConfigManager {

    /**
     * Static, so a single parse flag is shared by every ConfigManager. The routines that check it
     * parse the configuration lazily on first use.
     */
    private static      boolean                      mInitialized         = false;
    private             HashMap<String, ConfigLabel> mLabels             = null;

    // determines the value for the ConfigField with the given internal name
    //  from the given WorkActivity. Baseline fields are read directly from the
    //  activity; anything else is looked up in the activity's custom fields,
    //  falling back to defaultVal when it isn't found there either.
    public String getFieldValue(Context ctx, String internalName, WorkActivity activity, String defaultVal) {

        if (activity == null) {
            return null;
        }

        // sanity check
        final HashMap<String, ConfigField> fields = getFields(ctx);

        if ((fields != null) && fields.containsKey(internalName)) {

            // okay, we found the config field related to the internal name
            String value = null;

            final ConfigField field        = fields.get(internalName);
            final String      externalName = field.getExternalName();
                  // From here on the branches compare against the ConfigField's own internal name
                  // rather than the map key that found it, while externalName is what the
                  // custom-field fallback below looks up.
                  internalName           = field.getInternalName();

            final Location  location = activity.getPickupLocation();
            final TaxiRequest request  = activity.getTaxiRequest();
            final Task        task     = activity.getTask();

            if (internalName.equals("ActivityNum")) {
                value = activity.getActivityNum();
            } else if (internalName.equals("CustomerNum")) {
                value = activity.getCustomerNum();
            } else if (internalName.equals("OrderNum")) {
                value = activity.getOrderNum();
            } else if (internalName.equals("AssignedUser")) {
                value = activity.getAssignedUser();

                // bring up crew name
                if (value != null) {
                    // The user id is replaced by the crew name only when the crew is known;
                    // otherwise the raw assigned user value is shown.
                    final Crew crew = AllUserLifecycle.getCrew(ctx, value);

                    if (crew != null) {
                        value = crew.getName();
                    }
                }
            } else if (internalName.equals("FirstName")) {
                value = activity.getFirstName();
            } else if (internalName.equals("LastName")) {
                value = activity.getLastName();
            } else if (internalName.equals("IsAccepted")) {
                // print boolean as 'true' or 'false'
                if (activity.getIsAccepted() == false) {
                    value = "false";
                } else {
                    value = "true";
                }
            } else if (internalName.equals("IsAutoAssignable")) {
            	// print boolean as 'true' or 'false'
                if (activity.getIsAutoAssignable() <= 0) {
                    value = "false";
                } else {
                    value = "true";
                }
            } else if (internalName.equals("IsEmergency")) {
                // print boolean as 'true' or 'false'
            	if (activity.getIsEmergency() <= 0) {
            		value = "false";
                } else {
                    value = "true";
                }
            } else if (internalName.equals("EarliestLatestStart")) {

                // show both start bounds as local date and time
                final String startup = activity.getEarliestStart();
                final String ending  = activity.getLatestStart();

                // Both bounds are needed. If either is missing, value stays null and the lookup
                // falls back to custom fields and then defaultVal.
                if ((startup != null) && (ending != null)) {
                    // format the string nicely
                    value = ctx.getResources().getString(R.string.act_summary_appt_window,
                            DateHelper.localDateTime(startup), DateHelper.localDateTime(ending));
                }
            } else if (internalName.equals("EarliestLatestStartTime")) {
                // show both start bounds as local time only
                final String startup = activity.getEarliestStart();
                final String ending  = activity.getLatestStart();

                if ((startup != null) && (ending != null)) {
                    final Date date1 = DateHelper.parseDateTime(startup);
                    final Date date2 = DateHelper.parseDateTime(ending);

                    // format the string nicely
                    value = ctx.getResources().getString(R.string.act_summary_appt_window,
                            DateHelper.localTime(date1), DateHelper.localTime(date2));
                }
            } else if (internalName.equals("EarliestStart")) {
                // The time-stamp branches here return directly, so a null from the activity comes
                // back as null and never reaches the custom-field lookup or defaultVal.
                return activity.getEarliestStart();
            } else if (internalName.equals("LatestStart")) {
                return activity.getLatestStart();
            } else if (internalName.equals("Created")) {
                return activity.getCreated();
            } else if (internalName.equals("CompleteBy")) {
                return activity.getCompleteBy();
            } else if (internalName.equals("Completed")) {
                return activity.getCompleted();
            } else if (internalName.equals("Closed")) {
                return activity.getClosed();
            } else if (internalName.equals("ExpectedDuration")) {
                // String.valueOf never yields null, so numeric fields like this one always produce
                // a string and never fall back to custom fields or defaultVal.
                value = String.valueOf(activity.getExpectedDuration());
            } else if (internalName.equals("ActualDuration")) {
                value = String.valueOf(activity.getActualDuration());
            } else if (internalName.equals("Site")) {
                value = activity.getSite();
            } else if (internalName.equals("Latitude")) {
                value = activity.getLatitude();
            } else if (internalName.equals("ListNum")) {
                value = activity.getListNum();
            } else if (internalName.equals("Longitude")) {
                value = activity.getLongitude();
            } else if (internalName.equals("Ordinal")) {
                value = String.valueOf(activity.getOrdinal());
            } else if (internalName.equals("Phone")) {
                value = activity.getPhone();
            } else if (internalName.equals("PromotionDiscountPercentage")) {
                // The null check keeps a missing percentage from being printed as the text "null",
                // so it can fall back to custom fields instead.
                if (activity.getPromotionDiscountPercentage() != null) {
                    value = String.valueOf(activity.getPromotionDiscountPercentage());
                }
            } else if (internalName.equals("PromotionName")) {
                value = activity.getPromotionName();
            } else if (internalName.equals("Address")) {
                value = activity.getAddress();
            } else if (internalName.equals("TravelDistance")) {
                // travel distance is stored in meters and shown in kilometers
                if (activity.getTravelDistance() >= 0) {
                    // For example, 2500 meters shows as "2.5". A negative distance leaves value
                    // null, so the custom-field fallback applies.
                    value = String.valueOf(activity.getTravelDistance() / 1000.0);
                }
            } else if (internalName.equals("TravelDuration")) {
                // travel duration is stored in seconds and shown in minutes
                if (activity.getTravelDistance() >= 0) {
                    // For example, 600 seconds shows as 10 minutes.
                    value = String.valueOf(Math.round((activity.getTravelDuration() / 60)));
                }
            } else if (internalName.equals("TotalTravelTime")) {
                if (task != null) {
                    value = String.valueOf(task.getTotalTravelTime());
                }
            } else if (internalName.equals("TotalWorkTime")) {
                if (task != null) {
                    value = String.valueOf(task.getTotalWorkTime());
                }
            } else if (internalName.equals("PickupFirstName")) {
                if (location != null) {
                    value = location.getFirstName();
                }
            } else if (internalName.equals("PickupLastName")) {
                if (location != null) {
                    value = location.getLastName();
                }
            } else if (internalName.equals("PickupAptUnit")) {
                if (location != null) {
                    value = location.getAptUnit();
                }
            } else if (internalName.equals("PickupAddress")) {
                if (location != null) {
                    value = location.getAddress();
                }
            } else if (internalName.equals("PickupPhone")) {
                if (location != null) {
                    value = location.getPhone();
                }
            } else if (internalName.equals("PickupEmail")) {
                if (location != null) {
                    value = location.getEmail();
                }
            } else if (internalName.equals("PickupLatitude")) {
                if (location != null) {
                    value = location.getLatitude();
                }
            } else if (internalName.equals("PickupLongitude")) {
                if (location != null) {
                    value = location.getLongitude();
                }
            } else if (internalName.equals("TaxiDriverGender")) {
                if (request != null) {
                    // A gender outside the three listed cases leaves value null, so the
                    // custom-field fallback applies. A null gender would throw from the switch.
                    switch (request.getRequestedGender()) {
                        case NONE:    value = ctx.getString(R.string.field_gender_any);    break;
                        case MALE:    value = ctx.getString(R.string.field_gender_male);   break;
                        case FEMALE:  value = ctx.getString(R.string.field_gender_female); break;
                    }
                }
            } else if (internalName.equals("TaxiReturnTrip")) {
                if (request != null) {
                    // print boolean as 'true' or 'false'
                    if (request.getReturnTrip() == false) {
                        value = "false";
                    } else {
                        value = "true";
                    }
                }
            }

            // no baseline value, so look in the activity's custom fields
            if (value == null) {
                final HashMap<String, DataField> custFields = activity.getCustomFields();

                if ((custFields != null) && custFields.containsKey(externalName)) {
                    // An entry that exists under the external name wins even when its value is
                    // null; defaultVal is used only when there is no entry at all.
                    return custFields.get(externalName).getValue();
                }

                LogF.w("ConfigManager", "Custom data field [" + field.getInternalName() + "] not found in activity. Returning default value [" + defaultVal + "]");
                return defaultVal;
            }

            return value;
        } else {
            // An internal name missing from the config fields gives null, not defaultVal, unlike a
            // known field that merely has no value.
            LogF.w("ConfigManager", "Internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    // looks up the ConfigItem at the given page index and returns its
    //  value for the given WorkActivity
    public String getFieldValue(Context ctx, ConfigLayoutTypeEnum clte, WorkActivity activity, int pageIndex) {
        // The activity is passed to the item lookup, so which item sits at pageIndex may depend on
        // the activity. The crew variant below looks up by type and index only.
        final ConfigItem item = getConfigItem(ctx, clte, activity, pageIndex);
        if (item == null) {
            return null;
        } else {
            return getFieldValue(ctx, item, activity);
        }
    }

    // determines the value of the referenced field name given
    //  a custom field map. If the map is null, then just return
    //  the default value, if it is explicitly defined.
    public String getFieldValue(Context ctx, ConfigItem item, HashMap<String, DataField> custFields) {

        // With no custom map the item's default value is the only possible result; the config
        // fields aren't consulted.
        if (custFields == null) {
            // no custom fields to read from, so only the
            //  default value (if defined) can be returned
            if (item.getDefaultValue() != null) {
                LogF.d("ConfigManager", "Config field [" + item.getInternalName() + "] returning default value [" + item.getDefaultValue() + "]");
                return item.getDefaultValue();
            } else {
                return null;
            }
        }

        final HashMap<String, ConfigField> fields = getFields(ctx);

        if (!fields.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        } else {
            // it points to an existing ConfigField
            final ConfigField field        = fields.get(item.getInternalName());
            final String      externalName = field.getExternalName();

            // look in customer-controlled fields
            if ((custFields != null) && custFields.containsKey(externalName)) {
                return custFields.get(externalName).getValue();
            }

            // The field is defined but absent from the custom map, so the item's default, which
            // may be null, is returned.
            LogF.w("ConfigManager", "Data field [" + field.getInternalName() + "] not found in CustData. Returning default value [" + item.getDefaultValue() + "]");
            return item.getDefaultValue();
        }
    }

    // determines the value of the given ConfigItem for a Crew, either
    //  from the crew's custom fields or from its baseline fields
    public String getFieldValue(Context ctx, ConfigItem item, Crew crew) {

        if (crew == null) {
            return null;
        }

        final HashMap<String, ConfigField> fields = getFields(ctx);

        if (!fields.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        } else {
            // it points to an existing ConfigField
            String value = null;

            final ConfigField field        = fields.get(item.getInternalName());
            final String      externalName = field.getExternalName();
                  String      internalName = field.getInternalName();

            // custom fields are read from the crew's custom data only
            if (field.getIsCustom()) {
                final HashMap<String, DataField> custFields = crew.getCustomFields();

                if ((custFields != null) && custFields.containsKey(externalName)) {
                    return custFields.get(externalName).getValue();
                }

                return null;
            } else if (internalName.equals("UserID")) {
                value = crew.getUserID();
            } else if (internalName.equals("CrewName")) {
                value = crew.getName();
            } else if (internalName.equals("CrewLatitude")) {
                return crew.getLatitude();
            } else if (internalName.equals("CrewLongitude")) {
                return crew.getLongitude();
            } else if (internalName.equals("CrewComments")) {
                return crew.getComments();
            } else if (internalName.equals("CrewPhone")) {
                return crew.getPhone();
            } else if (internalName.equals("CrewRating")) {
                if (crew.getAverageRating() != null) {
                    // format the number nicely
                    try {
                        // Uses the default locale, so 4.26 shows as "4.3" or "4,3". A rating that
                        // isn't a floating-point type makes "%.1f" throw an
                        // IllegalArgumentException subclass; it is logged and null is returned.
                        return String.format("%.1f", crew.getAverageRating());
                    } catch (IllegalArgumentException iae) {
                        LogF.e("ConfigManager", "Invalid average rating [" + crew.getAverageRating() + "]");
                    }
                }
            } else if (internalName.equals("ShiftStart")) {
                final String time = crew.getShiftStartDt();
                if (time != null) {
                    final Date date = DateHelper.parseDateTime(time);
                    value           = DateHelper.localTime(date);
                }
            } else if (internalName.equals("ShiftEnd")) {
                final String time = crew.getShiftEndDt();
                if (time != null) {
                    final Date date = DateHelper.parseDateTime(time);
                    value           = DateHelper.localTime(date);
                }
            }
            // Unmatched baseline names, and a rating that is absent or can't be formatted, end up
            // here as null.
            return value;
        }
    }

    // looks up the ConfigItem at the given page index and returns its
    //  value for the given Crew
    public String getFieldValue(Context ctx, ConfigLayoutTypeEnum type, Crew crew, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, pageIndex);
        if (item == null) {
            return null;
        } else {
            return getFieldValue(ctx, item, crew);
        }
    }

    // returns the value of the ConfigItem at the given page index for a WorkOrder,
    //  formatted for display. NOTE: if no data field is defined for the item,
    //  "?" is returned.
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, WorkOrder activity, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, activity, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            return getPickListValue(ctx, item, activity);
        } else {
            String               value      = getFieldValue(ctx, item, activity);
            final ConfigField    field      = getFields(ctx).get(item.getInternalName());
            if (field == null) {
                LogF.e("ConfigManager", "getFormattedFieldValue(WorkOrder): No data field defined for [" + item.getInternalName() + "]");
                // "?" marks a config item with no matching data field, so it can be told apart
                // from "", which only means the field has no value.
                return "?";
            }
            switch (field.getType()) {
                case DATE:				value = DateHelper.localDate(value); break;
                case TIME:				value = DateHelper.localTime(value); break;
                case DATETIME:		value = DateHelper.localDateTime(value); break;
                default:          break;    // other types are shown as they are
            }

            // sanitize empty values for display
            return (value == null) ? "" : value;
        }
    }

    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, WorkActivity activity, int pageIndex) {

        // If the configuration can't be parsed, nothing can be resolved, so null is returned
        // rather than a partial value.
        if (!mInitialized) {
            if (!parseConfiguration(ctx)) {
                return null;
            }
        }

        final ConfigItem item = getConfigItem(ctx, type, activity, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            // okay, this is a non-editable field that's based
            //  on a pick list, so get the readable value
            //  from it.
            final String pickListValue = getPickListValue(ctx, item, activity);
            // Unlike the WorkOrder and Customer variants, a missing pick list value is turned into
            // "" here.
            return (pickListValue != null) ? pickListValue : "";
        } else {

            String value = getFieldValue(ctx, item, activity);

            // sanitize null values for comparison
            if (value == null) {
                // Null becomes "" before formatting, so formatValue() never sees null for this
                // path, and callers can't tell an empty value from a missing one.
                value = "";
            }

            final HashMap<String, ConfigField> fields = getFields(ctx);

            if (fields == null) {
                LogF.e("ConfigManager", "No ConfigFields found! Cannot format value properly.");
                return value;
            }

            // make sure a field actually exists for this value
            if (!fields.containsKey(item.getInternalName())) {
                LogF.e("ConfigManager", "No ConfigField found for internal name [" + item.getInternalName() + "]. Cannot format value properly.");
                return value;
            }

            // return the value formatted according to its data type
            final ConfigField   field         = fields.get(item.getInternalName());
            final ConfigDataTypeEnum dataType = field.getType();
            return formatValue(ctx, item.getInternalName(), dataType, item.getFormat(), value);
        }
    }

    // like the other getFormattedFieldValue() routines, but the field is
    //  identified by its internal name and the ConfigItem is looked up by
    //  the activity's code name
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, String internalName, WorkActivity activity) {

        if (!mInitialized) {
            if (!parseConfiguration(ctx)) {
                return null;
            }
        }

        // activity must be non-null here; getActivityCodeName() is called before getFieldValue()
        // gets to its own null check.
        final ConfigItem item = getConfigItem(ctx, type, activity.getActivityCodeName(), internalName);
        if (item == null) {
            return null;
        } else {

            final String value = getFieldValue(ctx, internalName, activity, item.getDefaultValue());
            // A null value is returned unformatted. A value that came from the item's default is
            // still formatted by data type.
            if (value == null) {
                return value;
            }

            final HashMap<String, ConfigField> fields = getFields(ctx);
            if (fields == null) {
                LogF.e("ConfigManager", "No ConfigFields found! Cannot format value properly.");
                return value;
            }

            // make sure a field actually exists for this value
            if (!fields.containsKey(internalName)) {
                LogF.e("ConfigManager", "No ConfigField found for internal name [" + internalName + "]. Cannot format value properly.");
                return value;
            }

            // return the value formatted according to its data type
            final ConfigField   field         = fields.get(internalName);
            final ConfigDataTypeEnum dataType = field.getType();
            return formatValue(ctx, internalName, dataType, item.getFormat(), value);
        }
    }

    // this routine will go get the internal name of the ConfigItem
    //  at the given pageIndex for the given ConfigLayoutTypeEnum.
    public String getCrewFieldInternalName(Context ctx, ConfigLayoutTypeEnum type, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, pageIndex);
        if (item == null) {
            return null;
        } else {
            return item.getInternalName();
        }
    }

    /**
     * Sets a summary field value on a TextView, showing a star next to non-empty crew ratings.
     *
     * @param ctx
     * @param fieldView   the TextView to render to
     * @param fieldName   the field name
     * @param fieldValue  the field value
     */
    public void formatSummaryField(Context ctx, TextView fieldView, String fieldName, String fieldValue) {

        // handle star rating formatting
        if (fieldName.equals("CrewRating") && (fieldValue != null) && !fieldValue.isEmpty()) {

            // put 1 CrewRating star beside the summary field value
            final Drawable star = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_action_star_0_small_holo_light, ctx.getTheme());

            // add drawable to correct side based on RTL or LTR
            if (BaseApp.getInstance().isRTL()) {
                fieldView.setCompoundDrawablesWithIntrinsicBounds(null, null, star, null);
            } else {
                fieldView.setCompoundDrawablesWithIntrinsicBounds(star, null, null, null);
            }

        } else {
            // remove drawable from TextView for other cases
            fieldView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        fieldView.setText(fieldValue);
    }

    // returns the value of the ConfigItem at the given page index for a Crew,
    //  formatted for display.
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, Crew crew, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            return getPickListValue(ctx, item, crew);
        } else {
            String               value = getFieldValue(ctx, item, crew);
            final HashMap<String, ConfigField> fields = getFields(ctx);
            // With no config fields at all, the raw value is returned unformatted instead of "?".
            if (fields == null) {
                LogF.e("ConfigManager", "No ConfigFields found! Cannot format value properly.");
            } else {
                final ConfigField   field = fields.get(item.getInternalName());
                if (field == null) {
                    LogF.e("ConfigManager", "getFormattedFieldValue(Crew): No data field defined for [" + item.getInternalName() + "]");
                    return "?";
                }
                final ConfigDataTypeEnum dataType = field.getType();

                switch (dataType) {
                    case DATE:		        value = DateHelper.localDate(value); break;
                    case TIME:				value = DateHelper.localTime(value); break;
                    case DATETIME:		    value = DateHelper.localDateTime(value); break;
                    default:					break;
                }
            }

            // sanitize empty values for display
            return (value == null) ? "" : value;
        }
    }

    // returns the value of the ConfigItem at the given page index for a Customer,
    //  formatted for display.
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, Customer cust, int pageIndex) {

        if (!mInitialized) {
            if (!parseConfiguration(ctx)) {
                return null;
            }
        }

        final ConfigItem item = getConfigItem(ctx, type, cust, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            // okay, this is a non-editable field that's based
            //  on a picklist, so get the readable value
            //  from it.
            return getPickListValue(ctx, item, cust);
        } else {

            String fieldValue = getFieldValue(ctx, item, cust);
            final HashMap<String, ConfigField> fields = getFields(ctx);
            final ConfigField   field    = fields.get(item.getInternalName());

            if (field == null) {
                LogF.e("ConfigManager", "getFormattedFieldValue(Customer): No data field defined for [" + item.getInternalName() + "]");
                return "?";
            }

            final ConfigDataTypeEnum type2     = field.getType();

            switch (type2) {
                case DATE:				fieldValue = DateHelper.localDate(fieldValue); break;
                case TIME:				fieldValue = DateHelper.localTime(fieldValue); break;
                case DATETIME:		fieldValue = DateHelper.localDateTime(fieldValue); break;
                default:					break;
            }

            // sanitize empty values for display
            return (fieldValue == null) ? "" : fieldValue;
        }
    }

    // returns the value of the label, or null if we can't find it.
    public String getLabelValue(Context ctx, ConfigItem item) {
        final String internalName = item.getInternalName();
        // mLabels starts out null and must be filled before either label lookup is called.
        if (mLabels.containsKey(internalName)) {
                return mLabels.get(internalName).getLabel();
        } else {
            return null;
        }
    }

    // a simpler routine to determine a label value
    public String getLabelValue(Context ctx, String internalName) {
        if (internalName == null) {
            return null;
        } else if (mLabels.containsKey(internalName)) {
            return mLabels.get(internalName).getLabel();
        } else {
            return null;
        }
    }

    // a handy routine that will tell us if the ConfigField.InternalName
    //  value represents a baseline WorkOrder field
    public static boolean isBaselineOrderField(String internalName) {
        // A null name is never a baseline field. The match is exact and case-sensitive.
        if (internalName == null) {
            return false;
        } else if (internalName.equals("ActualDuration")) {
            return true;
        } else if (internalName.equals("AssignedUser")) {
            return true;
        } else if (internalName.equals("AttachmentsData")) {
            return true;
        } else if (internalName.equals("BusinessName")) {
            return true;
        } else if (internalName.equals("CustomerNum")) {
            return true;
        } else if (internalName.equals("ExpectedDuration")) {
            return true;
        } else if (internalName.equals("OrderCodeName")) {
            return true;
        } else if (internalName.equals("OrderData")) {
            return true;
        } else if (internalName.equals("OrderNum")) {
            return true;
        } else if (internalName.equals("OrderStateName")) {
            return true;
        } else if (internalName.equals("OrderUpdateCount")) {
            return true;
        } else if (internalName.equals("PriorityName")) {
            return true;
        } else {
            return false;
        }
    }

    // a handy routine that will tell us if the ConfigField.InternalName
    //  value represents a WorkActivity field that comes from its taxi request
    public static boolean isTaxiRequestField(String internalName) {
        // Only these two names are read from the activity's taxi request. Any other name returns
        // false, including null.
        if (internalName == null) {
            return false;
        } else if (internalName.equals("TaxiDriverGender")) {
            return true;
        } else if (internalName.equals("TaxiReturnTrip")) {
            return true;
        } else {
            return false;
        }
    }

    // a handy routine that will tell us if the ConfigField.InternalName
    //  value represents a WorkActivity field that comes from its pickup location
    public static boolean isPickupLocationField(String internalName) {
        if (internalName == null) {
            return false;
        } else if (internalName.equals("PickupFirstName")) {
            return true;
        } else if (internalName.equals("PickupLastName")) {
            return true;
        } else if (internalName.equals("PickupAddress")) {
            return true;
        } else if (internalName.equals("PickupAptUnit")) {
            return true;
        } else if (internalName.equals("PickupPhone")) {
            return true;
        } else if (internalName.equals("PickupEmail")) {
            return true;
        } else if (internalName.equals("PickupLatitude")) {
            return true;
        } else if (internalName.equals("PickupLongitude")) {
            return true;
        } else if (internalName.equals("PickupAreaName")) {
            // PickupAreaName counts as a pickup field here, but getFieldValue(String,
            // WorkActivity) has no branch for it, so its value there comes from the custom fields
            // or the default.
            return true;
        } else {
            return false;
        }
    }
}
