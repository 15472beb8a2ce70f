package com.velrerix.wfm.common.config;
import android.content.Context;
import android.widget.Toast;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.logging.LogF;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ConfigManager {

    /**
     * Fills the activity from a customer. Each configured field or pick-list item has its value
     * resolved against the customer, then goes into an existing activity custom field, a new
     * custom field the customer also has, or a baseline property. Returns null when the customer,
     * the activity or the configuration is missing, or when type is neither create nor update.
     * Otherwise it returns the same activity, whose customer number is always set from the
     * customer.
     */
    public WorkActivity autofill(Context context, ConfigLayoutTypeEnum type, Customer customer, WorkActivity activity) {
        if (customer == null) {
            LogF.e("ConfigManager", "Customer is null! Nothing to autofill from");
            return null;
        }

        if (activity == null) {
            LogF.e("ConfigManager", "Activity is null! Nothing to autofill to.");
            return null;
        }

        List<ConfigItem> configItems = null;
        String activityCodeName = activity.getActivityCodeName();

        // Get the list of configured items for this activity create/update.
        switch (type) {
            case ACTIVITY_CREATE: { // Get the list of configured items for this activity create.
                ConfigActivityCreate configActivityCreate = BaseApp.getConfigManager().getConfigActivityCreate(context, activityCodeName);
                if (configActivityCreate == null) {
                    // A missing configuration for this code name is shown to the user as a Toast,
                    // and the method returns null. The caller must run this on a thread that can
                    // show a Toast, normally the main thread.
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityCreate.getItems();
                break;
            }
            case ACTIVITY_UPDATE: { // Get the list of configured items for this activity update.
                ConfigActivityUpdate configActivityUpdate = BaseApp.getConfigManager().getConfigActivityUpdate(context, activityCodeName);
                if (configActivityUpdate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityUpdate.getItems();
                break;
            }
            default:
                LogF.e("ConfigManager", "autofill: Unhandled ConfigLayoutType [" + type.name() + "]");
                return null;
        }

        // Get Customer custom data.
        final HashMap<String, DataField> customerDataFields = customer.getCustomFields();

        // Get Activity custom data.
        final HashMap<String, DataField> activityDataFields = activity.getCustomFields();

        // Loop thru each field and see if we can autofill an value.
        LogF.d("ConfigManager", "Found " + configItems.size() + " items configured for this activity.");
        for (ConfigItem configItem : configItems) {
            boolean baseline = false;
            String internalName = null;
            String externalName = null;
            String value = null;

            // We need to get the name and external name based on the config type.
            switch (configItem.getType()) {
                case SECTION:
                    continue;       // Skip.
                case LABEL_REF:
                    continue;       // Skip.
                case FIELD_REF:
                    value = BaseApp.getConfigManager().getFieldValue(context, configItem, customer);
                    ConfigField cField = (ConfigField) BaseApp.getConfigManager().getFields(context).get(configItem.getInternalName());
                    if (cField == null) {
                        LogF.e("ConfigManager", "autofill (Activity): No data field defined for [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cField.getInternalName();
                    externalName = cField.getExternalName();
                    break;
                case PICK_LIST_REF:
                    value = BaseApp.getConfigManager().getPickListValue(context, configItem, customer);
                    ConfigPickList cPickList = (ConfigPickList) BaseApp.getConfigManager().getPickLists(context).get(configItem.getInternalName());
                    if (cPickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cPickList.getInternalName();
                    externalName = cPickList.getExternalName();
                    break;
                default:
                    LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + configItem.getType().name() + "]");
                    break;
            }

            // An item of an unhandled type also arrives here with value null, because the switch
            // only logged it. It is skipped as well.
            if (value == null) {
                LogF.d("ConfigManager", "Value is null. Skip autofilling for for field [" + internalName + "]");
                continue;
            }

            // Check if we have already defined it in the work activity data fields. If so,
            // just overwrite the value.
            if (activityDataFields.containsKey(externalName)) {
                DataField field = activityDataFields.get(externalName);
                field.setValue(value);
                activityDataFields.put(externalName, field);

                LogF.d("ConfigManager", "Autofilled existing custom field [" + internalName + "], value [" + value + "]");
                continue;
            }

            // Maybe we should see if exists in the customer's custom data? If so, we can add it.
            if (customerDataFields.containsKey(externalName)) {
                // A name the customer holds as a custom field ends the item here whether or not it
                // was added. It is therefore never treated as a baseline property.
                if (!activityDataFields.containsKey(externalName)) {
                    activityDataFields.put(externalName, new DataField(externalName, value));

                    LogF.d("ConfigManager", "Autofilled new custom field [" + internalName + "], value [" + value + "]");
                }

                continue;
            }

            // Check for baseline fields.
            if (internalName.equals("Address")) {
                // Baseline properties are copied straight from the customer, not from value. Value
                // only decides, through the null check above, whether the copy happens at all. A
                // baseline name that is already an activity custom field or a customer custom
                // field is handled as a custom field and never reaches here.
                activity.setAddress(customer.getAddress());
                baseline = true;
            } else if (internalName.equals("FirstName")) {
                activity.setFirstName(customer.getFirstName());
                baseline = true;
            } else if (internalName.equals("LastName")) {
                activity.setLastName(customer.getLastName());
                baseline = true;
            } else if (internalName.equals("Phone")) {
                activity.setPhone(customer.getPhone());
                baseline = true;
            } else if (internalName.equals("Site")) {
                activity.setSite(customer.getSite());
                baseline = true;
            } else if (internalName.equals("Latitude")) {
                activity.setLatitude(customer.getLatitude());
                baseline = true;
            } else if (internalName.equals("Longitude")) {
                activity.setLongitude(customer.getLongitude());
                baseline = true;
            }

            if (baseline) {
                LogF.d("ConfigManager", "Autofilled baseline field [" + internalName + "], value [" + value + "]");
            }
        }

        // Build custom data and insert into activity.
        activity.setData(WorkActivityMessage.buildCustomData(activityDataFields));

        // Set customer number
        activity.setCustomerNum(customer.getCustomerNum());

        // Returns the same instance it was given, with its custom data rebuilt from the merged map
        // so that the changes above are carried in it.
        return activity;
    }

    /**
     * Fills the activity from entered values keyed by internal name. Unlike the customer variant,
     * it also handles widgets and multi-choice pick lists. It covers the BusinessName,
     * CustomerNum, PromotionName and PromotionDiscountPercentage baseline properties, and adds any
     * leftover value as a new custom field. Returns null on a null map or activity, a missing
     * configuration, or an unhandled type.
     */
    public WorkActivity autofill(Context context, ConfigLayoutTypeEnum type, HashMap<String, FieldValue> valueMap, WorkActivity activity) {
        if (valueMap == null) {
            LogF.e("ConfigManager", "ValueMap is null! Nothing to autofill from");
            return null;
        }

        if (activity == null) {
            LogF.e("ConfigManager", "Activity is null! Nothing to autofill to.");
            return null;
        }

        String activityCodeName = activity.getActivityCodeName();
        LogF.d("ConfigManager", "autofill (Activity): Activity code name [" + activityCodeName + "]");
        List<ConfigItem> configItems = null;

        // Get the list of configured items for this activity create/update.
        switch (type) {
            case ACTIVITY_CREATE: {
                ConfigActivityCreate configActivityCreate = BaseApp.getConfigManager().getConfigActivityCreate(context, activityCodeName);
                if (configActivityCreate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityCreate.getItems();
                break;
            }
            case ACTIVITY_UPDATE: {
                ConfigActivityUpdate configActivityUpdate = BaseApp.getConfigManager().getConfigActivityUpdate(context, activityCodeName);
                if (configActivityUpdate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityUpdate.getItems();
                break;
            }
            default:
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + type.name() + "]");
                return null;
        }

        // See if there are any existing work activity data fields.
        HashMap<String, DataField> activityDataFields = activity.getCustomFields();
        // The activity may have no custom fields yet. Starting from an empty map lets every
        // configured item be added as a new field.
        if (activityDataFields == null) {
            activityDataFields = new HashMap<>();
        }

        // Loop thru each field and see if we can autofill an value. Note that baseline fields
        // are first check against and if not found, we then check against values and then widget values.
        LogF.d("ConfigManager", "Found " + configItems.size() + " items configured for this activity.");
        for (ConfigItem configItem : configItems) {
            boolean baseline = false;
            String internalName = null;
            String externalName = null;
            String[] values = null;
            HashMap<String, PickItem> pickItems = null;
            Hashtable<String, String> widgetMap = null;
            String value = null;

            // We need to get the name and external name based on the config type.
            switch (configItem.getType()) {
                case SECTION:
                    continue;       // Skip.
                case LABEL_REF:
                    continue;       // Skip.
                case FIELD_REF:
                    ConfigField cField = (ConfigField) BaseApp.getConfigManager().getFields(context).get(configItem.getInternalName());
                    if (cField == null) {
                        LogF.e("ConfigManager", "autofill (Activity): No data field defined for [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cField.getInternalName();
                    externalName = cField.getExternalName();

                    // valueMap is keyed by internal name, while activityDataFields is keyed by
                    // external name. Lookups must keep the two apart.
                    if (valueMap.containsKey(internalName)) {
                        value = valueMap.get(internalName).getValue();
                    }
                    break;
                case PICK_LIST_REF:
                    ConfigPickList cPickList = (ConfigPickList) BaseApp.getConfigManager().getPickLists(context).get(configItem.getInternalName());
                    if (cPickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cPickList.getInternalName();
                    externalName = cPickList.getExternalName();

                    if (valueMap.containsKey(internalName)) {
                        // Multi-choice lists carry an array of values and a map of pick items
                        // instead of a single value, so value stays null for them.
                        if (cPickList.getIsMultiChoice()) {
                            values = valueMap.get(internalName).getValues();
                            pickItems = valueMap.get(internalName).getPickItems();
                        } else {
                            value = valueMap.get(internalName).getValue();
                        }
                    }
                    break;
                case WIDGET_REF:
                    ConfigWidget cWidget = (ConfigWidget) BaseApp.getConfigManager().getWidgets(context).get(configItem.getInternalName());
                    if (cWidget == null) {
                        LogF.e("ConfigManager", "Cannot find configured widget [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cWidget.getInternalName();
                    externalName = cWidget.getExternalName();

                    if (valueMap.containsKey(internalName)) {
                        // A widget brings only its key/value map. Value stays null, so the widget
                        // branches below are the only ones that can store it.
                        widgetMap = valueMap.get(internalName).getKeyValues();
                    }
                    break;
                default:
                    LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + configItem.getType().name() + "]");
                    continue;
            }

            // Do we have a valid internal/external name?
            if (internalName == null || externalName == null) {
                // Names are checked before any map lookup or baseline comparison, so a null name
                // never reaches a string comparison.
                LogF.e("ConfigManager", "autofill: Internal or external name was not set! Skipping autofiill for config item [" + configItem.getInternalName() + "]");
                continue;
            }

            // Check if we have already defined it in the custom data fields. If so,
            // we should overwrite the value.
            if (activityDataFields.containsKey(externalName)) {
                // An existing custom field takes precedence over baseline handling. It is updated
                // in place, and the item never reaches the baseline checks. Only one kind of value
                // is applied, in this order: single value, plain multi-choice values, item list
                // with quantities, widget map. If none was found, the field is put back unchanged.
                DataField field = activityDataFields.get(externalName);
                if (value != null) {
                    field.setValue(value);
                    LogF.d("ConfigManager", "Autofilled existing custom field [" + internalName + "], value [" + value + "]");
                } else if (values != null && pickItems == null) {
                    field.setValues(Arrays.asList(values));
                    LogF.d("ConfigManager", "Autofilled existing custom multi-choice field [" + internalName + "], values (" + values.length + ")");
                } else if (pickItems != null) {
                    Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                    for (String key : pickItems.keySet()) {
                        PickItem item = pickItems.get(key);
                        DataPickItem dataPickItem = DataPickItem.toDataPickItem(item);
                        // Entries are rekeyed by item number. If two pick items share an item
                        // number, only one survives, whichever is put last.
                        itemList.put(item.getItemNum(), dataPickItem);
                    }

                    field.setItemList(itemList);
                    LogF.d("ConfigManager", "Autofilled existing multi-choice w/ quantity field [" + internalName + "], values (" + values.length + ")");
                } else if (widgetMap != null) {
                    field.setKeyValues(widgetMap);
                    LogF.d("ConfigManager", "Autofilled existing widget [" + internalName + "], values (" + widgetMap.size() + ")");
                }

                activityDataFields.put(externalName, field);
                continue;
            }

            // Check for baseline fields.
            if (internalName.equals("Address")) {
                // A configured baseline item with no entry in valueMap, or a multi-choice pick
                // list, arrives here with value null. These setters are still called with that
                // null, which clears the property on the activity.
                activity.setAddress(value);
                baseline = true;
            } else if (internalName.equals("BusinessName")) {
                activity.setBusinessName(value);
                baseline = true;
            } else if (internalName.equals("CustomerNum")) {
                activity.setCustomerNum(value);
                baseline = true;
            } else if (internalName.equals("FirstName")) {
                activity.setFirstName(value);
                baseline = true;
            } else if (internalName.equals("LastName")) {
                activity.setLastName(value);
                baseline = true;
            } else if (internalName.equals("Phone")) {
                activity.setPhone(value);
                baseline = true;
            } else if (internalName.equals("PromotionName")) {
                activity.setPromotionName(value);
                baseline = true;
            } else if (internalName.equals("PromotionDiscountPercentage")) {
                if (value == null) {
                    baseline = false;
                } else {
                    // Double.valueOf turns "12.5" into 12.5. If the text fails to parse, baseline
                    // stays false, and the else branch below stores the raw text as a new custom
                    // field under its external name.
                    try {
                        activity.setPromotionDiscountPercentage(Double.valueOf(value));
                        baseline = true;
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Failed to autofill PromotionDiscountPercentage! Value [" + value + "]");
                        baseline = false;
                    }
                }
            } else if (internalName.equals("Site")) {
                activity.setSite(value);
                baseline = true;
            } else if (internalName.equals("Latitude")) {
                activity.setLatitude(value);
                baseline = true;
            } else if (internalName.equals("Longitude")) {
                activity.setLongitude(value);
                baseline = true;
            }

            if (baseline) {
                LogF.d("ConfigManager", "Autofilled baseline field [" + internalName + "], value [" + value + "]");
            } else {
                // Lastly, we just add the value as a new custom data field.
                if (value == null) {
                    if (values != null && pickItems == null) {
                        activityDataFields.put(externalName, new DataField(externalName, Arrays.asList(values)));
                        LogF.d("ConfigManager", "Autofilled new custom multi-choice field [" + internalName + "]");
                    } else if (pickItems != null) {
                        Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                        for (String key : pickItems.keySet()) {
                            PickItem item = pickItems.get(key);
                            DataPickItem dataPickItem = DataPickItem.toDataPickItem(item);
                            itemList.put(item.getItemNum(), dataPickItem);
                        }

                        DataField field = new DataField(externalName);
                        field.setItemList(itemList);
                        activityDataFields.put(externalName, field);
                        LogF.d("ConfigManager", "Autofilled new custom multi-choice w/ quantity [" + internalName + "], values (" + values.length + ")");
                    } else if (widgetMap != null) {
                        DataField field = new DataField(externalName);
                        field.setKeyValues(widgetMap);
                        activityDataFields.put(externalName, field);
                        LogF.d("ConfigManager", "Autofilled new custom widget [" + internalName + "], values (" + widgetMap.size() + ")");
                    } else {
                        // Reached when the item had no entry in valueMap, or its entry held
                        // nothing usable. The activity is left without this field.
                        LogF.w("ConfigManager", "Did not autofill field [" + internalName + "]");
                    }
                } else {
                    activityDataFields.put(externalName, new DataField(externalName, value));
                    LogF.d("ConfigManager", "Autofilled new custom field [" + internalName + "], value [" + value + "]");
                }
            }
        }

        // Build custom data and insert into activity.
        activity.setData(WorkActivityMessage.buildCustomData(activityDataFields));

        // Returns the instance it was given, after its custom data has been rebuilt from the
        // merged map.
        return activity;
    }

    // Autofill custom fields between WorkActivitys. The custom fields of the source work activity
    // are mapped to the destination work activity.
    public WorkActivity autofillCustomFields(Context context, ConfigLayoutTypeEnum type, WorkActivity sourceActivity, WorkActivity activity) {
        // The source is checked before the destination, so when both are null only the source
        // error is logged.
        if (sourceActivity == null) {
            LogF.e("ConfigManager", "Source activity is null! Nothing to autofill from");
            return null;
        }

        // Get source activity's custom fields.
        HashMap<String, DataField> sourceDataFields = sourceActivity.getCustomFields();
        if (sourceDataFields == null) {
            LogF.e("ConfigManager", "Source activity has null custom fields! Nothing to autofill from");
            return null;
        }

        if (activity == null) {
            LogF.e("ConfigManager", "Activity is null! Nothing to autofill to.");
            return null;
        }

        List<ConfigItem> configItems = null;
        String activityCodeName = activity.getActivityCodeName();
        LogF.d("ConfigManager", "autofill (Activity): Activity code name [" + activityCodeName + "]");

        // Get the list of configured items for this activity create/update.
        switch (type) {
            case ACTIVITY_CREATE: { // Get the list of configured items for this activity create.
                ConfigActivityCreate configActivityCreate = BaseApp.getConfigManager().getConfigActivityCreate(context, activityCodeName);
                if (configActivityCreate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityCreate.getItems();
                break;
            }
            case ACTIVITY_UPDATE: { // Get the list of configured items for this activity update.
                ConfigActivityUpdate configActivityUpdate = BaseApp.getConfigManager().getConfigActivityUpdate(context, activityCodeName);
                if (configActivityUpdate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityUpdate.getItems();
                break;
            }
            default:
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + type.name() + "]");
                return null;
        }

        // See if there are any existing activity data fields (for destination activity).
        HashMap<String, DataField> activityDataFields = activity.getCustomFields();
        if (activityDataFields == null) {
            activityDataFields = new HashMap<>();
        }

        // Loop thru each field and see if we can autofill an value from values, pick items
        // and then widget values.
        LogF.d("ConfigManager", "Found " + configItems.size() + " items configured for this activity.");
        // Unlike the value-map variant, nothing goes into baseline properties here. Every item
        // that has data ends up as a custom field of the destination, keyed by its external name.
        for (ConfigItem configItem : configItems) {
            String internalName = null;
            String externalName = null;
            String[] values = null;
            Hashtable<String, DataPickItem> pickItems = null;
            Hashtable<String, String> widgetMap = null;
            String value = null;

            // We need to get the name and external name based on the config type.
            switch (configItem.getType()) {
                case SECTION:
                    continue;       // Skip.
                case LABEL_REF:
                    continue;       // Skip.
                case FIELD_REF:
                    ConfigField cField = (ConfigField) BaseApp.getConfigManager().getFields(context).get(configItem.getInternalName());
                    if (cField == null) {
                        LogF.e("ConfigManager", "autofill (Activity): No data field defined for [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cField.getInternalName();
                    externalName = cField.getExternalName();

                    // Source custom fields are looked up by internal name, but the destination's
                    // are keyed by external name. A field carries over only when the source holds
                    // it under its internal name.
                    if (sourceDataFields.containsKey(internalName)) {
                        value = sourceDataFields.get(internalName).getValue();
                    }
                    break;
                case PICK_LIST_REF:
                    ConfigPickList cPickList = (ConfigPickList) BaseApp.getConfigManager().getPickLists(context).get(configItem.getInternalName());
                    if (cPickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cPickList.getInternalName();
                    externalName = cPickList.getExternalName();

                    if (sourceDataFields.containsKey(internalName)) {
                        if (cPickList.getIsMultiChoice()) {
                            values = sourceDataFields.get(internalName).getValues();
                            pickItems = sourceDataFields.get(internalName).getItemList();
                        } else {
                            value = sourceDataFields.get(internalName).getValue();
                        }
                    }
                    break;
                case WIDGET_REF:
                    ConfigWidget cWidget = (ConfigWidget) BaseApp.getConfigManager().getWidgets(context).get(configItem.getInternalName());
                    if (cWidget == null) {
                        LogF.e("ConfigManager", "Cannot find configured widget [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cWidget.getInternalName();
                    externalName = cWidget.getExternalName();

                    if (sourceDataFields.containsKey(internalName)) {
                        widgetMap = sourceDataFields.get(internalName).getKeyValues();
                    }
                    break;
                default:
                    LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + configItem.getType().name() + "]");
                    continue;
            }

            // Do we have a valid internal/external name?
            if (internalName == null || externalName == null) {
                LogF.e("ConfigManager", "autofill: Internal or external name was not set! Skipping autofiill for config item [" + configItem.getInternalName() + "]");
                continue;
            }

            // Check if we have already defined it in the custom data fields. If so,
            // we should overwrite the value.
            if (activityDataFields.containsKey(externalName)) {
                // Same precedence as in the value-map variant. A single value wins over
                // multi-choice values, those win over the item list, and the item list wins over
                // the widget map. With none of them, the field is stored back as it was.
                DataField field = activityDataFields.get(externalName);
                if (value != null) {
                    field.setValue(value);
                    LogF.d("ConfigManager", "Autofilled existing custom field [" + internalName + "], value [" + value + "]");
                } else if (values != null && pickItems == null) {
                    field.setValues(Arrays.asList(values));
                    LogF.d("ConfigManager", "Autofilled existing custom multi-choice field [" + internalName + "], values (" + values.length + ")");
                } else if (pickItems != null) {
                    Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                    for (String key : pickItems.keySet()) {
                        DataPickItem item = pickItems.get(key);
                        // The source item is already a DataPickItem, so it is put into the new
                        // list as is rather than converted. Rekeying by item number collapses
                        // entries that share a number.
                        itemList.put(item.getItemNum(), item);
                    }

                    field.setItemList(itemList);
                    LogF.d("ConfigManager", "Autofilled existing multi-choice w/ quantity field [" + internalName + "], values (" + values.length + ")");
                } else if (widgetMap != null) {
                    field.setKeyValues(widgetMap);
                    LogF.d("ConfigManager", "Autofilled existing widget [" + internalName + "], values (" + widgetMap.size() + ")");
                }

                activityDataFields.put(externalName, field);
                continue;
            }

            // Add to the destination's work activity customfields.
            if (value == null) {
                // A multi-choice list with no item quantities is stored as a plain list of values.
                // One with quantities is stored as an item list, and a widget as its key/value
                // map.
                if (values != null && pickItems == null) {
                    activityDataFields.put(externalName, new DataField(externalName, Arrays.asList(values)));
                    LogF.d("ConfigManager", "Autofilled new custom multi-choice field [" + internalName + "]");
                } else if (pickItems != null) {
                    Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                    for (String key : pickItems.keySet()) {
                        DataPickItem item = pickItems.get(key);
                        itemList.put(item.getItemNum(), item);
                    }

                    DataField field = new DataField(externalName);
                    field.setItemList(itemList);
                    activityDataFields.put(externalName, field);
                    LogF.d("ConfigManager", "Autofilled new custom multi-choice w/ quantity [" + internalName + "], values (" + values.length + ")");
                } else if (widgetMap != null) {
                    DataField field = new DataField(externalName);
                    field.setKeyValues(widgetMap);
                    activityDataFields.put(externalName, field);
                    LogF.d("ConfigManager", "Autofilled new custom widget [" + internalName + "], values (" + widgetMap.size() + ")");
                } else {
                    LogF.w("ConfigManager", "Did not autofill field [" + internalName + "]");
                }
            } else {
                activityDataFields.put(externalName, new DataField(externalName, value));
                LogF.d("ConfigManager", "Autofilled new custom field [" + internalName + "], value [" + value + "]");
            }
        }

        // Build custom data and insert into activity.
        activity.setData(WorkActivityMessage.buildCustomData(activityDataFields));

        // Returns the destination instance, after its custom data has been rebuilt from the merged
        // map. The source activity is not written to.
        return activity;
    }

}
