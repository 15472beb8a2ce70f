package com.velrerix.wfm.common.config;

import android.content.Context;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Resolves the values shown for layout items. The item's internal name is looked up in the
 * <DataDef> pick list, field or widget definitions, and the value is then read from a built-in
 * entity property or from a custom data field keyed by the definition's external name. Most
 * getters return null when the entity is null, the name is undefined, or nothing matches.
 */
public class ConfigManager {

    /**
     * Gets the picklist value from the WorkOrder
     */
    public String getPickListValue(Context context, ConfigItem item, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        // An internal name missing from the pick list definitions is logged and yields null before
        // any entity data is read.
        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String internalName = item.getInternalName();
        String externalName = configField.getExternalName();
        // Built-in names are matched ignoring case and take precedence over a custom field with
        // the same external name.
        if (internalName.equalsIgnoreCase("BusinessName")) {
            return workOrder.getBusinessName();
        } else if (internalName.equalsIgnoreCase("CustomerNum")) {
            return workOrder.getCustomerNum();
        } else if (internalName.equalsIgnoreCase("OrderCodeName")) {
            return workOrder.getOrderCodeName();
        } else if (internalName.equalsIgnoreCase("OrderStateName")) {
            // Each order state maps to its localized string, and a state with no case here shows
            // "?".
            switch (workOrder.getStateEnum()) {
                case PENDING:
                    return context.getResources().getString(R.string.order_state_pending);
                case READY:
                    return context.getResources().getString(R.string.order_state_ready);
                case COMPLETED:
                    return context.getResources().getString(R.string.order_state_completed);
                case CLOSED:
                    return context.getResources().getString(R.string.order_state_closed);
                default:
                    return "?";
            }
        } else if (internalName.equalsIgnoreCase("PriorityName")) {
            return workOrder.getPriorityName();
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workOrder.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        // Custom fields are keyed by the definition's external name, not by the item's internal
        // name.
        if (fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * Gets the picklist value from the WorkOrder
     */
    public List<String> getPickListValues(Context context, ConfigItem item, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workOrder.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            String[] list = fieldList.get(externalName).getValues();
            if (list != null) {
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add or remove entries. A present field with no values gives an empty list and an
                // absent field gives null, so callers can tell the two apart.
                return Arrays.asList(list);
            } else {
                return new ArrayList<String>();
            }
        }

        // nothing matched
        return null;
    }

    /**
     * Gets the picklist value from the WorkActivity
     */
    public String getPickListValue(Context context, ConfigItem item, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String internalName = item.getInternalName();
        String externalName = configField.getExternalName();
        // Unlike the other built-ins below, these two are matched on the pick list's external name
        // and with exact case. The remaining built-in names are matched on the item's internal
        // name, ignoring case.
        if (externalName.equals("ActivityCodeName")) {
            return workActivity.getActivityCodeName();
        } else if (externalName.equals("ActivityStateName")) {
            // Each activity state maps to its localized string, and a state with no case here
            // shows "?".
            switch (workActivity.getStateEnum()) {
                case PENDING:
                    return context.getResources().getString(R.string.activity_state_pending);
                case PLANNED:
                    return context.getResources().getString(R.string.activity_state_planned);
                case LOCKED:
                    return context.getResources().getString(R.string.activity_state_locked);
                case READY:
                    return context.getResources().getString(R.string.activity_state_ready);
                case START:
                    return context.getResources().getString(R.string.activity_state_start);
                case TRAVEL:
                    return context.getResources().getString(R.string.activity_state_travel);
                case COMPLETED:
                    return context.getResources().getString(R.string.activity_state_completed);
                case CLOSED:
                    return context.getResources().getString(R.string.activity_state_closed);
                default:
                    return "?";
            }
        } else if (internalName.equalsIgnoreCase("AreaName")) {
            return workActivity.getAreaName();
        } else if (internalName.equalsIgnoreCase("BusinessName")) {
            return workActivity.getBusinessName();
        } else if (internalName.equalsIgnoreCase("PriorityName")) {
            return workActivity.getPriorityName();
        } else if (internalName.equalsIgnoreCase("CustomerNum")) {
            return workActivity.getCustomerNum();
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workActivity.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * Gets the picklist value(s) from the WorkActivity
     */
    public List<String> getPickListValues(Context context, ConfigItem item, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // special case skill names
        if (item.getInternalName().equalsIgnoreCase("SkillName")) {
            List<String> values = new ArrayList<String>();
            if (workActivity.getSkillNums() != null) {
                for (String skillNum : workActivity.getSkillNums()) {
                    Skill skill = SkillLifecycle.getSkillByNum(context, skillNum);
                    if (skill != null) {
                        values.add(skill.getName());
                    }
                }
            }
            return values;
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workActivity.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            String[] list = fieldList.get(externalName).getValues();
            if (list != null) {
                return Arrays.asList(list);
            } else {
                return new ArrayList<String>();
            }
        }

        // nothing matched
        return null;
    }

    /**
     * This function returns a list of items from the activity custom field that is the key value
     * for multipick item.
     */
    public List<PickItem> getPickItemValues(Context context, ConfigItem item, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // special case skill names
        if (item.getInternalName().equalsIgnoreCase("SkillName")) {
            List<PickItem> values = new ArrayList<PickItem>();
            if (workActivity.getSkillNums() != null) {
                for (String skillNum : workActivity.getSkillNums()) {
                    Skill skill = SkillLifecycle.getSkillByNum(context, skillNum);
                    if (skill != null) {
                        PickItem pickItem = new PickItem();
                        pickItem.setName(skill.getName());
                        pickItem.setDescription(skill.getDescription());
                        pickItem.setItemNum(skill.getSkillNum());
                        values.add(pickItem);
                    }
                }
            }
            return values;
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workActivity.getCustomFields();
        // For pick items a missing custom field map is logged, unlike in the plain value getters.
        if (fieldList == null) {
            LogF.w("ConfigManager", "No custom fields found in activity [" + workActivity.getActivityNum() + "]");
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            // get the item num list and quantity (if any)
            Hashtable<String, DataPickItem> itemList = fieldList.get(externalName).getItemList();

            // get the list of items matching these item nums
            List<PickItem> items = new ArrayList<PickItem>();
            if (itemList != null) {
                // Hashtable key order is unspecified, so the returned items have no defined order.
                // Item numbers that have no entry in the pick list are dropped.
                for (String itemNum : itemList.keySet()) {
                    // get the matching pick list from the items dir
                    // TODO - think about how this aliasing would work for xml rendering
                    String pickListFile = item.getInternalName();
                    if (configField.getSourceList() != null) {
                        pickListFile = configField.getSourceList();
                    }

                    PickItem pickItem = PickListLifecycle.getPickItemByNum(context, pickListFile, itemNum);
                    if (pickItem != null) {
                        // Quantity, price and sale price come from the activity's data item and
                        // replace whatever the pick list entry held.
                        pickItem.setQuantity(itemList.get(itemNum).getQuantity());
                        pickItem.setPrice(itemList.get(itemNum).getPrice());
                        pickItem.setSalePrice(itemList.get(itemNum).getSalePrice());
                        items.add(pickItem);
                    }
                }
            }
            // A field that is present with no item list returns an empty list. Only an absent
            // field, or an activity without custom fields, returns null.
            return items;

        } else {
            LogF.w("ConfigManager", "Custom pick list field [" + configField.getInternalName() + "] not found in activity [" + workActivity.getActivityNum() + "]");
        }

        // nothing matched
        return null;
    }

    /**
     *  This is a helper method. See the getPickItemValues() method for details on the config attribute
     */
    public HashMap<String, PickItem> getPickListHashMap(Context context, ConfigItem item, WorkActivity workActivity) {
        List<PickItem> list = getPickItemValues(context, item, workActivity);
        if (list == null) {
            return null;
        }

        HashMap<String, PickItem> map = new HashMap<String, PickItem>();
        // Keyed by item number. If two items share a number, the later one replaces the earlier. A
        // null from getPickItemValues passes through as null.
        for (PickItem pi : list) {
            map.put(pi.getItemNum(), pi);
        }
        return map;
    }

    /**
     * Gets the picklist value(s) from the Crew
     */
    public String getPickListValue(Context context, ConfigItem item, Crew crew) {
        if (crew == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String internalName = item.getInternalName();
        String externalName = configField.getExternalName();
        // Only the state name is built in for crews. Every other name is read from the custom
        // fields.
        if (internalName.equalsIgnoreCase("CrewStateName")) {
            switch (crew.getStateEnum()) {
                case AVAILABLE:
                    return context.getResources().getString(R.string.crew_state_available);
                case EMERGENCY:
                    return context.getResources().getString(R.string.crew_state_emergency);
                case NONE:
                    return context.getResources().getString(R.string.crew_state_none);
                case TRAVEL:
                    return context.getResources().getString(R.string.crew_state_travel);
                case UNAVAILABLE:
                    return context.getResources().getString(R.string.crew_state_unavailable);
                case WORKING:
                    return context.getResources().getString(R.string.crew_state_working);
                default:
                    return "?";
            }
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = crew.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    // Without a data field map, the item's default value (if any) is returned
    public String getPickListValue(Context context, ConfigItem item, HashMap<String, DataField> list) {
        // Only a missing map yields the default value. A map that lacks the field returns null
        // instead. The default is returned before the <DataDef> lookup, so it applies even to an
        // internal name that is not defined.
        if (list == null) {
            // if a default value present, return it
            if (item.getDefaultValue() != null) {
                LogF.d("ConfigManager", "Config pick list [" + item.getInternalName() + "] returning default value [" + item.getDefaultValue() + "]");
                return item.getDefaultValue();
            }
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        if (list.containsKey(externalName)) {
            return list.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * There is no default value here, unlike in the single-value overload, so a null map always
     * returns null.
     */
    public List<String> getPickListValues(Context context, ConfigItem item, HashMap<String, DataField> list) {
        if (list == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // Does the pick list defined in the Layout file have a value in the data file?
        if (list.containsKey(externalName)) {
            String[] itemList = list.get(externalName).getValues();
            if (itemList != null) {
                return Arrays.asList(itemList);
            } else {
                return new ArrayList<String>();
            }
        }

        // nothing matched
        return null;
    }

    public String getFieldValue(Context context, ConfigItem item, Business business) {
        if (business == null) {
            return null;
        }

        // Is the autofill false?
        if (item.getAutofill() == false) {
            return null;
        }

        // Is there an autofill from has a value, and is it "business"?  Return null if autofill is from anything else
        if ((item.getAutofillFrom() != null) && (!item.getAutofillFrom().equalsIgnoreCase("business"))) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        String internalName = item.getInternalName();

        // Was an alias set?
        if (item.getAlias() != null)
            internalName = item.getAlias();

        if (!m.containsKey(internalName)) {
            LogF.w("ConfigManager", "Internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(internalName);

        // Does the field defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();
        if (configField.getIsCustom()) {
            HashMap<String, DataField> fieldList = business.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                return fieldList.get(externalName).getValue();
            } else {
                LogF.w("ConfigManager", "Custom data field [" + externalName + "] not found in business [" + business.getName() + "]");
                return null;
            }

        } else {
            // Does the field defined in the Layout file have a value in the data file?
            String internalFieldName = configField.getInternalName();

            // Baseline names are matched with exact case against the definition's internal name,
            // and an unmatched name returns null.
            if (internalFieldName.equals("Address")) {
                return business.getAddress();
            } else if (internalFieldName.equals("Category")) {
                return business.getCategory();
            } else if (internalFieldName.equals("Description")) {
                return business.getDescription();
            } else if (internalFieldName.equals("Email")) {
                return business.getEmail();
            } else if (internalFieldName.equals("Host")) {
                return business.getHost();
            } else if (internalFieldName.equals("ImagePath")) {
                return business.getImagePath();
            } else if (internalFieldName.equals("Latitude")) {
                return business.getLatitude();
            } else if (internalFieldName.equals("Longitude")) {
                return business.getLongitude();
            } else if (internalFieldName.equals("Name")) {
                return business.getName();
            } else if (internalFieldName.equals("Phone")) {
                return business.getPhone();
            }
        }

        // nothing matched
        return null;
    }

    public String getFieldValue(Context context, ConfigItem item, Customer customer) {
        if (customer == null) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(item.getInternalName());

        // Does the field defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();
        if (configField.getIsCustom()) {
            // first, check the CSS-level Customer tag external fields
            HashMap<String, DataField> fieldList = customer.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                return fieldList.get(externalName).getValue();
                // if not found, special case ...
            } else if (externalName.equalsIgnoreCase("RegularGPName")) {
                if (customer.getCustData() != null) {
                    return customer.getCustData().getFamilyDocName();
                } else {
                    LogF.w("ConfigManager", "Custom data field [" + externalName + "] not found in customer [" + customer.getCustomerNum() + "]");
                    return null;
                }

                // last, log it ...
            } else {
                LogF.w("ConfigManager", "Custom data field [" + externalName + "] not found in customer [" + customer.getCustomerNum() + "]");
                return null;
            }
            // hardcoded baseline fields
        } else {
            // Does the field defined in the Layout file have a value in the data file?
            return CustomerLifecycle.getBaselineFieldValue(configField.getInternalName(), customer);
        }
    }

    public String getFieldValue(Context context, ConfigItem item, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(item.getInternalName());

        // Does the field defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // Does the field defined in the Layout file have a value in the data file?
        String internalFieldName = configField.getInternalName();
        String rtnValue = null;

        if (internalFieldName.equals("OrderNum")) {
            rtnValue = workOrder.getOrderNum();
        } else if (internalFieldName.equals("CustomerNum")) {
            rtnValue = workOrder.getCustomerNum();
        } else if (internalFieldName.equals("ExpectedDuration")) {
            // String.valueOf never returns null, so ExpectedDuration and ActualDuration always
            // return from here and never reach the custom fields.
            rtnValue = String.valueOf(workOrder.getExpectedDuration());
        } else if (internalFieldName.equals("ActualDuration")) {
            rtnValue = String.valueOf(workOrder.getActualDuration());
        } else if (internalFieldName.equals("AssignedUser")) {
            // Shows the crew name when the user number maps to a known crew, otherwise the raw
            // user number.
            String userNum = workOrder.getAssignedUser();
            rtnValue = userNum;
            if (userNum != null) {
                // show the crew name instead of the user num when the crew is known
                Crew crew = AllUserLifecycle.getCrew(context, userNum);
                if (crew != null) {
                    rtnValue = crew.getName();
                }
            }
        }
        // A built-in name whose value is null falls through to the custom fields, looked up by
        // external name. For example, an order with a null OrderNum still shows a custom field
        // that carries the same external name.
        if (rtnValue != null) {
            return rtnValue;
        }

        // fall back to the custom data fields
        HashMap<String, DataField> fieldList = workOrder.getCustomFields();
        if (fieldList != null && fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * Only the built-in names below are resolved. Custom fields are never consulted for an
     * activity code.
     */
    public String getFieldValue(Context context, ConfigItem item, WorkActivityCode workActivityCode) {
        if (workActivityCode == null) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(item.getInternalName());

        // Does the field defined in the Layout file have a value in the data file?
        String internalFieldName = configField.getInternalName();

        if (internalFieldName.equals("Name")) {
            return workActivityCode.getBusinessName();

        } else if (internalFieldName.equals("IsAutoAssignable")) {
            // Any value above zero reads as "true"; zero and negative values read as "false".
            if (workActivityCode.getIsAutoAssignable() > 0) {
                return "true";
            } else {
                return "false";
            }
        } else if (internalFieldName.equals("ExpectedDuration")) {
            return String.valueOf(workActivityCode.getExpectedDuration());
        } else if (internalFieldName.equals("RequiresDelivery")) {
            if (workActivityCode.getRequiresDelivery()) {
                return "true";
            } else {
                return "false";
            }

        } else if (internalFieldName.equals("BusinessName")) {
            return workActivityCode.getBusinessName();
        }

        // nothing matched
        return null;
    }

    public List<DataNoteItem> getNoteItems(Context context, String internalName, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        // A null widget map is accepted here and treated like an undefined name. A widget found in
        // the definitions but missing from the order is logged at debug level, while an undefined
        // widget is logged as a warning.
        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = workOrder.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                DataField field = fieldList.get(externalName);
                LogF.d("ConfigManager", "Found custom data note field. Ext name [" + field.getExternalName() + "]");
                return field.getNoteList();
            }

            LogF.d("ConfigManager", "Custom data field int name [" + internalName + "], external name [" + externalName +
                "] not found in order [" + workOrder.getOrderNum() + "]");
            return null;
        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    public List<DataNoteItem> getNoteItems(Context context, String internalName, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = workActivity.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                DataField field = fieldList.get(externalName);
                LogF.d("ConfigManager", "Found custom data note field. Ext name [" + field.getExternalName() + "]");
                return field.getNoteList();
            }
            LogF.d("ConfigManager", "Custom data field int name [" + internalName + "], external name [" + externalName +
                "] not found in activity [" + workActivity.getActivityNum() + "]");
            return null;
        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    public List<DataNoteItem> getNoteItems(Context context, String internalName, Customer customer) {
        if (customer == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = customer.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                DataField field = fieldList.get(externalName);
                LogF.d("ConfigManager", "Found custom data note field. Ext name [" + field.getExternalName() + "]");
                return field.getNoteList();
            }

            LogF.d("ConfigManager", "Custom data field int name [" + internalName + "], external name [" + externalName +
                "] not found in customer [" + customer.getCustomerNum() + "]");
            return null;

        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    /**
     * Gets the key/value pairs of the widget's custom data field from the WorkActivity
     */
    public Hashtable<String, String> getKeyValues(Context context, String internalName, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = workActivity.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                // A missing field returns null without logging, unlike in getNoteItems.
                return fieldList.get(externalName).getKeyValues();
            }
            return null;
        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    public String getFieldValue(Context context, ConfigItem item, WorkActivity workActivity) {
        if (item == null) {
            return null;
        }
        // A null item returns null. Otherwise the lookup uses the item's internal name and passes
        // the item's default value along.
        return getFieldValue(context, item.getInternalName(), workActivity, item.getDefaultValue());
    }
}
