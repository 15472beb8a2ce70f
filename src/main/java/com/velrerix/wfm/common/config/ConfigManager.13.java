package com.velrerix.wfm.common.config;

import android.content.Context;
import android.widget.Toast;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.logging.LogF;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Turns configured layouts into FieldValue maps. Widgets, pick lists and fields are looked up by
 * the layout item's internal name.
 */
public class ConfigManager
{
    /**
     * Layout toolkit. Builds the FieldValue map for the given layout without creating any views.
     * Saved values in overrideValues are copied first; values taken from the entity replace them
     * as the layout type dictates.
     * @return the FieldValue map keyed by internal name, or null if the layout could not be found
     */
    public HashMap<String, FieldValue> doHeadlessLayout(Context context, ConfigLayoutTypeEnum layoutType, String layout, Object entity, HashMap<String, FieldValue> overrideValues)
    {
        LogF.d("ConfigManager", "doHeadlessLayout ["+layout+"]");

        // This is our returned list of "Field" values
        HashMap<String, FieldValue> fieldsToReturn = new HashMap<String, FieldValue>();

        // Saved values are copied over first
        if(overrideValues != null)
        {
            // The result holds the same FieldValue objects, not copies, so a change to a returned
            // entry is also seen through overrideValues. Saved keys that no layout item touches
            // are returned unchanged. An item that is skipped further down leaves its saved entry
            // in place.
            for(String key : overrideValues.keySet())
                fieldsToReturn.put(key, overrideValues.get(key));

            LogF.d("ConfigManager", "Copied saved values ("+fieldsToReturn.size()+" items)");
        }

        // The items of the layout we loop over
        List<ConfigItem> layoutItems = null;

        // A null layoutType throws NullPointerException here, before any lookup. A null entity is
        // accepted, because every instanceof test below fails for null. Fields and lists then fall
        // back to saved values, widgets get empty data, and the customer-update and action field
        // cases set null.
        switch(layoutType)
        {
            case ORDER_CREATE:{
                // Obtain the configuration
                ConfigOrderCreate fForm = null;
                fForm = getConfigOrderCreate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    // Toast.makeText needs a thread with a Looper. Even though no views are built,
                    // this failure path assumes the caller runs on the UI thread.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            case ORDER_UPDATE:{
                // Obtain the configuration
                ConfigOrderUpdate fForm = null;
                fForm = getConfigOrderUpdate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                // Store off items we loop over
                layoutItems = fForm.getItems();
            }
            break;

            case ACTIVITY_CREATE:{
                // Obtain the configuration
                ConfigActivityCreate fForm = null;
                fForm = getConfigActivityCreate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                // Store off items we loop over
                layoutItems = fForm.getItems();
            }
            break;

            case ACTIVITY_UPDATE:{
                // Obtain the configuration
                ConfigActivityUpdate fForm = null;
                fForm = getConfigActivityUpdate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                // Store off items we loop over
                layoutItems = fForm.getItems();
            }
            break;

            case ACTION:{
                // Obtain the configuration
                ConfigAction fForm = null;
                fForm = getConfigAction(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            case CUSTOMER_CREATE:{
                // Obtain the configuration
                ConfigCustomerCreate fForm = null;
                // The customer configuration is looked up without the layout name. The message
                // therefore names the layout type instead of the layout argument.
                fForm = getConfigCustomerCreate(context);

                // Validate
                if(fForm == null)
                {
                    // Couldn't find that, must be missing
                    String message = context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_CREATE.name());
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            case CUSTOMER_UPDATE:{
                // Obtain the configuration
                ConfigCustomerUpdate fForm = null;
                fForm = getConfigCustomerUpdate(context);

                // Validate
                if(fForm == null)
                {
                    // Couldn't find it, must be missing, let them know
                    String message = context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_UPDATE.name());
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            default:{
                // Unknown
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                // Unknown layout types fail before any item is read, and nothing is shown to the
                // user, only logged.
                return null;
            }
        }

        // Now we have the layout items, loop over them
        for(ConfigItem item : layoutItems)
        {
            // The FieldValue that handles this data item
            FieldValue field = null;

            // Switch on the type of element and handle each accordingly
            switch (item.getType())
            {
                case SECTION:
                {
                    // Nothing to do
                }
                break;


                case WIDGET_REF:
                {
                    // Widget definitions are looked up by the item's internal name. A missing
                    // definition only logs, and break leaves the item without a new field.
                    ConfigWidget widget = getWidgets(context).get(item.getInternalName());

                    if(widget == null)
                    {
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for widget ["+item.getInternalName()+"]");
                        break;
                    }


                    // Only these widget names produce a value. Any other defined widget is logged
                    // and is absent from the result unless it was saved.
                    if(item.getInternalName().equals("Labour"))
                    {
                        // Skip if a saved value already exists
                        if(fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;

                            // We only support this for activities
                            if(entity instanceof WorkActivity)
                            {
                                // Key values are only read from a WorkActivity. Every other
                                // entity, and a null result, gets an empty table, so a widget
                                // built here never carries null key values.
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);

                                if(keyValues == null)
                                    keyValues = new Hashtable<String, String>();
                            }
                            else
                            {
                                // Specify blank
                                keyValues = new Hashtable<String, String>();
                            }

                            // Assign this
                            form.setKeyValues(keyValues);

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else if (item.getInternalName().equals("ServiceCall"))
                    {
                        // Skip if a saved value already exists
                        if (fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;
                            if (entity instanceof WorkActivity)
                            {
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                if (keyValues == null)
                                {
                                    keyValues = new Hashtable<String, String>();
                                }
                            }
                            else
                            {
                                // Specify blank
                                keyValues = new Hashtable<String, String>();
                            }

                            // Assign this
                            form.setKeyValues(keyValues);

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else if (item.getInternalName().equals("OrderCostSummary") || item.getInternalName().equals("TaxiCostSummary"))
                    {
                        // Skip if a saved value already exists
                        if (fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;
                            if (entity instanceof WorkActivity)
                            {
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity)entity);
                                if(keyValues == null)
                                    keyValues = new Hashtable<String, String>();
                            }
                            else
                            { // Specify blank
                                keyValues = new Hashtable<String, String>();
                            }

                            // Assign this
                            form.setKeyValues(keyValues);

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else if(item.getInternalName().equals("NoteList"))
                    {
                        // Skip if a saved value already exists
                        if(fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            // The note list accepts activities, orders and customers. For any
                            // other entity, including null, the error is logged but the form is
                            // still added, without note items set.
                            if(entity instanceof WorkActivity)
                            {
                                List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkActivity)entity);

                                if(noteItems == null)
                                    noteItems = new ArrayList<DataNoteItem>();

                                form.setNoteItems(noteItems);
                            }
                            else if (entity instanceof WorkOrder)
                            {
                                List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkOrder)entity);

                                if(noteItems == null)
                                    noteItems = new ArrayList<DataNoteItem>();

                                form.setNoteItems(noteItems);
                            }
                            else if(entity instanceof Customer)
                            {
                                List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (Customer)entity);

                                if(noteItems == null)
                                    noteItems = new ArrayList<DataNoteItem>();

                                form.setNoteItems(noteItems);
                            }
                            else
                                LogF.e("ConfigManager", "Unhandled entity for NoteList widget");

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else
                        LogF.e("ConfigManager", "Unhandled widget ["+item.getInternalName()+"]");
                }
                break;

                case LABEL_REF:
                {
                    // Labels carry no value
                }
                break;

                case PICK_LIST_REF:
                {
                    getLabelValue(context, item);

                    ConfigPickList list = getPickLists(context).get(item.getInternalName());

                    // Validate, we need this list
                    if(list == null)
                    {
                        // Program error
                        LogF.e("ConfigManager", "Cannot find configured pick list ["+item.getInternalName()+"]. Make sure it is defined in DataDef and internal name spelled correctly.");
                        // break only leaves the inner switch. The item gets no new field, but a
                        // saved value copied at the start stays in the result.
                        break;
                    }

                    // Saved values, if any
                    String selectedValue = null;
                    String[] selectedValues = null;
                    // Kept so the saved pick item selections can be carried over below.
                    FieldValue oldField = null; // Have to keep this

                    // This reads overrideValues rather than the result map, so an entry already
                    // written to the result for the same key by an earlier item does not count as
                    // saved.
                    if(overrideValues != null && overrideValues.containsKey(item.getInternalName()) == true)
                    {
                        // A value is set
                        selectedValue = overrideValues.get(item.getInternalName()).getValue();
                        selectedValues = overrideValues.get(item.getInternalName()).getValues();

                        // Keep this reference
                        oldField = overrideValues.get(item.getInternalName());
                    }

                    // Values taken from the entity
                    HashMap<String, PickItem> pickHashMap = null;
                    String entityValue = null;
                    List<String> selectedItems = null;

                    // Switch on layout type for the entities each layout reads from
                    switch(layoutType)
                    {
                        // Customer creation reads nothing from the entity. The saved value and
                        // selections are used as they are.
                        case CUSTOMER_CREATE:
                        break;

                        case CUSTOMER_UPDATE: {

                            if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else
                            {
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! No value set.");
                                break;
                            }
                        }
                        break;

                        // Order creation reads pick lists only from a Customer or Business. Any
                        // other entity keeps the saved values, with no log.
                        case ORDER_CREATE: {

                            if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                        }
                        break;

                        case ORDER_UPDATE: {

                            if(entity instanceof WorkOrder)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkOrder) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkOrder) entity);
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                            else if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                        }
                        break;

                        case ACTIVITY_CREATE: {

                            if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                            else if(entity instanceof WorkOrder)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkOrder) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkOrder) entity);
                            }
                        }
                        break;

                        case ACTIVITY_UPDATE: {

                            if(entity instanceof WorkActivity)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkActivity) entity);
                                else
                                {
                                    // Only this combination also reads the pick item map from the
                                    // entity.
                                    selectedItems = getPickListValues(context, item, (WorkActivity) entity);
                                    // Multichoice lists on activities also keep the pick items
                                    pickHashMap = getPickListHashMap(context, item, (WorkActivity) entity);
                                }
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                            else if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else if(entity instanceof WorkOrder)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkOrder) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkOrder) entity);
                            }
                        }
                        break;

                        case ACTION: {

                            // Action layouts accept a plain HashMap as well as a WorkActivity. Any
                            // other entity is logged and keeps the saved values.
                            if(entity instanceof HashMap)
                            {
                                if (list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (HashMap) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (HashMap) entity);
                            }
                            else if(entity instanceof WorkActivity)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkActivity) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkActivity) entity);
                            }
                            else
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! No value set.");
                        }
                        break;

                        default:
                        {
                            // Unhandled
                            LogF.e("ConfigManager", "Unhandled ConfigLayoutType ["+layoutType.name()+"]");
                            // The outer switch already returns null for every layout type it does
                            // not list, and this switch lists the same seven. This is reached only
                            // if the two lists drift apart, and continue then skips the item
                            // without creating a field.
                            continue;
                        }
                    }

                    // A value from the entity replaces the saved one
                    if(entityValue != null)
                        selectedValue = entityValue;

                    // Fall back to the saved multichoice values
                    if(selectedItems == null && selectedValues != null)
                        selectedItems = Arrays.asList(selectedValues);

                    // Display name as label, internal name as hidden field
                    field = new FieldValue();
                    // The entry is stored under the list's internal name, but the saved value
                    // above was looked up by the item's internal name. The two must match, or the
                    // saved entry stays in the result beside the new one.
                    field.setInternalName(list.getInternalName());
                    field.setExternalName(list.getExternalName());
                    field.setDataType(ConfigDataTypeEnum.CHOICE);
                    field.setIsCustom(list.getIsCustom());
                    field.setIsMandatory(item.getIsMandatory());
                    field.setIsMultiChoice(list.getIsMultiChoice());

                    // Use the multichoice values for multichoice, single for single
                    if(list.getIsMultiChoice() == true)
                    {
                        // With no entity list and no saved array, the values stay unset rather
                        // than becoming an empty array.
                        if(selectedItems != null)
                            field.setValues(selectedItems.toArray(new String[selectedItems.size()]));
                    }
                    else
                        field.setValue(selectedValue);

                    // Keep any saved item selections
                    if (oldField != null && oldField.getPickItems() != null)
                        field.setPickItems(oldField.getPickItems());
                    else
                        field.setPickItems(pickHashMap);

                    // Add to the returned values
                    fieldsToReturn.put(list.getInternalName(), field);

                    // Handled
                    continue;
                }

                case FIELD_REF:
                {
                    // The FieldValue below is keyed by the definition's internal name, not the
                    // item's. A missing definition leaves any saved entry as it was copied.
                    ConfigField gField = getFields(context).get(item.getInternalName());

                    // Validate
                    if(gField != null)
                    {
                        // Internal name is the mapping key
                        String internalName = gField.getInternalName();

                        // Handle initial or saved value
                        String externalValue = null;
                        // The saved value is looked up under the definition's internal name, the
                        // same key the result is stored under.
                        if(overrideValues != null && overrideValues.containsKey(internalName))
                            externalValue = overrideValues.get(internalName).getValue();

                        // Handle layout type for generation of values
                        switch(layoutType)
                        {
                            case CUSTOMER_CREATE: {
                                // Customer creation starts every field empty. The saved value read
                                // above is dropped, and the new FieldValue put below replaces the
                                // saved entry copied at the start, so a saved "42" comes back as
                                // null.
                                externalValue = null;
                            }
                            break;

                            case CUSTOMER_UPDATE: {

                                // Here and in the ACTION case the entity result is assigned
                                // directly, so a null from the entity, or a wrong entity type,
                                // clears a saved value. The order and activity cases below keep
                                // the saved value when the entity gives null.
                                if(entity instanceof Customer)
                                    externalValue = getFieldValue(context, item, (Customer)entity);
                                else
                                {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! Value will be null.");
                                    externalValue = null;
                                }
                            }
                            break;

                            case ORDER_CREATE: {

                                // Fields on order creation can also come from a WorkOrder. Any
                                // other entity, including null, keeps the saved value.
                                String entityValue = null;
                                if(entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if(entity instanceof WorkOrder)
                                    entityValue = getFieldValue(context, item, (WorkOrder)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ORDER_UPDATE: {

                                String entityValue = null;
                                if(entity instanceof WorkOrder)
                                    entityValue = getFieldValue(context, item, (WorkOrder) entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if (entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ACTIVITY_CREATE: {

                                String entityValue = null;
                                if(entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if(entity instanceof WorkActivity)
                                    entityValue = getFieldValue(context, item, (WorkActivity)entity);
                                else if(entity instanceof WorkOrder)
                                    entityValue = getFieldValue(context, item, (WorkOrder)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ACTIVITY_UPDATE: {

                                String entityValue = null;
                                if(entity instanceof WorkActivity)
                                    entityValue = getFieldValue(context, item, (WorkActivity)entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if(entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ACTION: {

                                if(entity instanceof HashMap)
                                    externalValue = getFieldValue(context, item, (HashMap)entity);
                                else if(entity instanceof WorkActivity)
                                    externalValue = getFieldValue(context, item, (WorkActivity)entity);
                                else
                                {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! Value will be null.");
                                    externalValue = null;
                                }
                            }
                            break;

                            default:
                            {
                                // Unhandled
                                LogF.e("ConfigManager", "Unhandled ConfigLayoutType ["+layoutType.name()+"]");
                                // As in the pick list case, this is reached only if this list and
                                // the outer switch stop matching. The item then gets no new field.
                                continue;
                            }
                        }

                        if (gField.getType() == ConfigDataTypeEnum.BOOLEAN)
                        { // For boolean we want a checkbox
                            FieldValue form = new FieldValue();
                            form.setInternalName(internalName);
                            form.setExternalName(gField.getExternalName());
                            form.setDataType(gField.getType());
                            form.setIsCustom(gField.getIsCustom());
                            form.setIsMandatory(item.getIsMandatory());
                            form.setValue(externalValue);

                            // Add to the returned values
                            fieldsToReturn.put(internalName, form);
                        }
                        else
                        {
                            // Everything else is plain text
                            FieldValue form = new FieldValue();
                            form.setInternalName(internalName);
                            form.setExternalName(gField.getExternalName());
                            form.setDataType(gField.getType());
                            form.setIsCustom(gField.getIsCustom());
                            form.setIsMandatory(item.getIsMandatory());
                            form.setValue(externalValue);

                            // Add to the returned values
                            fieldsToReturn.put(gField.getInternalName(), form);
                        }
                    }
                    else
                    {
                        // No field definition, so nothing is created for it
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for ["+item.getInternalName()+"]");
                    }
                }
                break;

                // SECTION and LABEL_REF are no-ops above. Any other element type is logged and
                // gets no field.
                default:{

                    // Unhandled
                    LogF.e("ConfigManager", "doFormLayout: Unhandled ConfigElementType ["+item.getType().name()+"]");
                }
                break;
            }
        }

        // Return data item list
        return fieldsToReturn;
    }


}
