package com.velrerix.wfm.common.config;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.dialog.PickListItemDialogFrag;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Builds pick-list form views and validates and saves form field values kept in a map keyed by
 * internal name.
 */
public class ConfigManager {

    /**
     * Called after a pick item row is removed, so the caller can re-check the mandatory error on
     * the add button.
     */
    private interface PickItemListener
    {
        void onPickItemDeleted();
    }

    /**
     * Returns the inflated layout even when the title, items layout or add button is missing from
     * it. In that case the error is only logged and the layout comes back without items or a click
     * handler. With a null fvalue no saved items are shown and no error is set.
     */
    private View buildPickList(Context parentContext, ViewGroup vConfigLayout, List<PickItem> plItems, FieldValue fvalue, ConfigItem configItem, ConfigPickList configPlist, FragmentManager fManager, Fragment targetFragment, boolean isReadOnly, boolean useFormSection)
    {
        LayoutInflater inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout vPickListLayout = null;

        if(useFormSection) {
            vPickListLayout = (LinearLayout) inflater.inflate(R.layout.pick_list_form_section, vConfigLayout, false);
        }
        else {
            vPickListLayout = (LinearLayout) inflater.inflate(R.layout.pick_list_form, vConfigLayout, false);
        }

        if(configItem.getBackgroundColour() != null)
        {
            vPickListLayout.setBackgroundColor(configItem.getBackgroundColour());
        }

        TextView vPlistTitle = vPickListLayout.findViewById(R.id.vPickListFormTitle);

        if(vPlistTitle != null) {

            LinearLayout vPlistItemsLayout = vPickListLayout.findViewById(R.id.vPickListItemsLayout);

            if (vPlistItemsLayout != null)
            {
                // The internal name is stored as the tag of the items layout, and the same layout
                // is handed to the dialog below.
                vPlistItemsLayout.setTag(configPlist.getInternalName());

                LinearLayout vPlistAddBtnLayout = vPickListLayout.findViewById(R.id.vAddButtonLayout);

                Button vPlistAddButton = vPickListLayout.findViewById(R.id.vAddItemButton);

                if(vPlistAddButton != null) {

                    String formLabel = getLabelValue(parentContext, configItem.getLabelRef());

                    if(formLabel != null)
                    {
                        vPlistTitle.setText(formLabel);
                    }
                    else
                    {
                        vPlistTitle.setVisibility(View.GONE);
                    }

                    if (fvalue != null) {

                        List<PickItem> pickItemList = fvalue.getPickItemsList();

                        // An empty read-only list shows a "none" placeholder. An empty editable
                        // mandatory list shows the required error instead. Every other case,
                        // including an empty optional list, takes the loop branch and clears the
                        // error.
                        if (pickItemList.isEmpty() && isReadOnly) {
                            TextView vReadOnlyEmpty = (TextView) inflater.inflate(R.layout.field_value_none, vConfigLayout, false);

                            vPlistItemsLayout.addView(vReadOnlyEmpty);
                        }
                        else if( pickItemList.isEmpty() && configItem.getIsMandatory() )
                        {
                            vPlistAddButton.setError(parentContext.getString(R.string.required_field));
                        }
                        else
                        {
                            // A divider is added before each item, so the list starts with a
                            // divider rather than ending with one.
                            for (PickItem savedItem : pickItemList) {

                                LogF.d("ConfigManager", "Saved item: " + savedItem.getName() + ", Quantity: " + savedItem.getQuantity());

                                ViewGroup vItemForm = buildPickItemFormView(parentContext, vPlistItemsLayout, savedItem, fvalue,false, new PickItemListener() {
                                    @Override
                                    public void onPickItemDeleted() {

                                        // The error is raised again only when the last item is
                                        // gone. This callback uses the application context, not
                                        // parentContext.
                                        if(fvalue.getNumPickItems() == 0)
                                        {
                                            if (configItem.getIsMandatory()) {

                                                vPlistAddButton.setError(BaseApp.getAppContext().getString(R.string.required_field));

                                            }
                                        }
                                    }
                                });

                                View divider = inflater.inflate(R.layout.divider, vPlistItemsLayout, false);

                                vPlistItemsLayout.addView(divider);

                                vPlistItemsLayout.addView(vItemForm);

                            }

                            // Runs after the loop, so the error is cleared even when the list had
                            // no items.
                            vPlistAddButton.setError(null);
                        }
                    }

                    if (isReadOnly) {

                        // In read-only mode the whole add-button row is hidden and no click
                        // listener is attached.
                        vPlistAddBtnLayout.setVisibility(View.GONE);

                    } else {

                            vPlistAddButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    LogF.d("ConfigManager", "Selected pick list [" + configPlist.getInternalName() + "] # items " + plItems.size());

                                    PickListItemDialogFrag plDialog = new PickListItemDialogFrag();
                                    plDialog.setTargetFragment(targetFragment, 0);
                                    // formLabel may be null here, in which case the dialog gets a
                                    // null title.
                                    plDialog.setTitle(formLabel);
                                    plDialog.setItemStyle(configItem.getItemStyle());
                                    // The dialog is offered the full configured list plplItems
                                    // with no preselected value, not the items already saved.
                                    plDialog.setListAndSelectionValues(plItems, null);
                                    plDialog.setLayout(vPlistItemsLayout);

                                    plDialog.show(fManager, "pli_dialog");

                                }
                            });
                    }
                }
                else
                {
                    LogF.e("ConfigManager", "buildPickList: Missing add button!");
                }
            }
            else
            {
                LogF.e("ConfigManager", "buildPickList: Missing pick items layout!");
            }
        }
        else
        {
            LogF.e("ConfigManager", "buildPickList: Missing title text view in layout!");
        }

        return vPickListLayout;
    }

    /**
     * Returns true for a null map. Otherwise it returns false at the first mandatory field that
     * fails. HashMap iteration order is unspecified, so which failing field gets logged can change
     * between runs.
     */
    public static boolean validateMandatoryFields(HashMap<String, FieldValue> fieldValueMap)
    {
        if(fieldValueMap == null)
        {
            return true;
        }

        for(String key : fieldValueMap.keySet()) {

            Timber.i(key);

            FieldValue value = fieldValueMap.get(key);

            if(value == null)
            {
                continue;
            }

            LogF.d("ConfigManager", "validateMandatoryFields: " + value.getInternalName() + " DataType [" + value.getDataType().name() + "]");


            if(value.getIsMandatory())
            {
                if(value.getDataType() == ConfigDataTypeEnum.BOOLEAN)
                {
                    // A mandatory checkbox counts as unfilled when its value is null or exactly
                    // "false". A value that passes here still goes through the check below.
                    if(value.getValue() == null || value.getValue().equals("false") )
                    {
                        LogF.d("ConfigManager", "Mandatory Checkbox  ["+ value.getInternalName() + "] not filled");

                        return false;
                    }
                }
                else if(value.getDataType() == ConfigDataTypeEnum.CHOICE)
                {
                    // All four conditions must hold for this early failure, so a null value does
                    // not fail here. Such a field falls through to the general check below.
                    if(value.getNumPickItems() == 0 && value.getValue() != null && value.getValue().isEmpty() && (value.getValues() == null || value.getValues().length == 0) )
                    {
                        LogF.d("ConfigManager", "Mandatory PickList  ["+ value.getInternalName() + "] has no choices");

                        return false;
                    }

                }

                // Only a field with choices and a filled value passes
                if(value.getValues() != null && value.getValues().length != 0)
                {
                    if(value.getValue() != null && !value.getValue().isEmpty() )
                    {
                        continue;
                    }
                }

                // Reached by every mandatory field that did not continue above, whatever its data
                // type.
                LogF.d("ConfigManager", "Mandatory Field ["+ value.getInternalName() + "] not filled");

                return false;
            }
        }

        return true;
    }

    /**
     * Same checks as validateMandatoryFields, but a mandatory field in a named section fails only
     * when that section's flag is true. A field with no section, or with a section name not listed
     * in the switch, always fails.
     */
    public static boolean validateMandatoryFieldsWithFlag(HashMap<String, FieldValue> fieldValueMap,boolean pharmacyDetailsFlag,boolean extInsuranceFlag, boolean spouseExtInsuranceFlag,boolean extraDeliveryInfoFlag)
    {
        if(fieldValueMap == null)
        {
            return true;
        }

        for(String key : fieldValueMap.keySet()) {

            Timber.i(key);

            FieldValue value = fieldValueMap.get(key);

            if(value == null)
            {
                continue;
            }

            LogF.d("ConfigManager", "validateMandatoryFields: " + value.getInternalName() + " DataType [" + value.getDataType().name() + "]");


                // The order matters. PICKLIST_44 is skipped when pharmacyDetailsFlag is false,
                // whatever its section. Hidden mandatory fields and all optional fields are
                // skipped before any value check.
                if (value.getIsMandatory() && value.getInternalName().equalsIgnoreCase("PICKLIST_44") && !pharmacyDetailsFlag) {
                    continue;
                } else if (value.getIsMandatory() && value.isHidden()) {
                    continue;
                } else if (!value.getIsMandatory()) {
                    continue;
                } else {

                    if (value.getDataType() == ConfigDataTypeEnum.BOOLEAN) {
                        if (value.getValue() == null || value.getValue().equals("false")) {

                            // The null check has to come first, because a switch on a null String
                            // throws NullPointerException.
                            if (value.getSectionName() == null) {
                                LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                return false;
                            } else {

                                // A matched section whose flag is false only breaks out of the
                                // switch. The field then continues to the general check below,
                                // where its section decides the result again.
                                switch (value.getSectionName()){

                                    case "ExtInsuranceSection":
                                        if (extInsuranceFlag) {

                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    case "SpouseExtInsuranceSection":
                                        if (spouseExtInsuranceFlag) {
                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    case "PharmacyDetails":
                                        if (pharmacyDetailsFlag) {
                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    case "ExtraDeliveryInfoSection":
                                        if (extraDeliveryInfoFlag) {
                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    default:
                                        LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                        return false;

                                }

                            }


                        }
                    } else if (value.getDataType() == ConfigDataTypeEnum.CHOICE) {
                        if (value.getNumPickItems() == 0 && value.getValue() != null && value.getValue().isEmpty() && (value.getValues() == null || value.getValues().length == 0)) {
                            if (value.getSectionName() == null) {
                                LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                return false;
                            } else {

                                switch (value.getSectionName()){

                                    case "ExtInsuranceSection":
                                        if (extInsuranceFlag) {

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    case "SpouseExtInsuranceSection":
                                        if (spouseExtInsuranceFlag) {

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    case "PharmacyDetails":
                                        if (pharmacyDetailsFlag) {
                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    case "ExtraDeliveryInfoSection":
                                        if (extraDeliveryInfoFlag) {

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    default:

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;

                                }

                            }



                        }

                    }
                }


                // Only a field with choices and a filled value passes without the section check
                if (value.getValues() != null && value.getValues().length != 0) {
                    if (value.getValue() != null && !value.getValue().isEmpty()) {
                        continue;
                    }
                }

                // Mandatory fields of any type reach this point unless they have both non-empty
                // values and a non-empty value.
                if (value.getSectionName() == null){

                    LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                    return false;
                }else
                {
                    switch (value.getSectionName()){

                        case "ExtInsuranceSection":
                            if (extInsuranceFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        case "SpouseExtInsuranceSection":
                            if (spouseExtInsuranceFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        case "PharmacyDetails":
                            if (pharmacyDetailsFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        case "ExtraDeliveryInfoSection":
                            if (extraDeliveryInfoFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        default:
                            LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                            return false;

                    }


                }
            }

        return true;
    }

    /**
     * Returns null when the map is null, when the key is absent, when the key maps to null, or
     * when the stored value itself is null.
     */
    public static String getSavedValue(String internalName, HashMap<String, FieldValue> fieldValueMap)
    {

        FieldValue fieldValue;
        String val = null;
        if(fieldValueMap != null && fieldValueMap.containsKey(internalName)) {

            fieldValue = fieldValueMap.get(internalName);

            if(fieldValue != null)
            {
                val = fieldValue.getValue();
            }
        }

        return val;
    }

    /**
     * fieldValueMap must not be null, since there is no null guard here. The value is trimmed
     * first, so "  " is stored as "" and counts as unfilled.
     */
    public static void saveValue(Activity activity, TextView textView, String internalName, String externalName, String value, boolean isMandatory, boolean isCustomField, HashMap<String, FieldValue> fieldValueMap)
    {
        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        // An existing entry keeps its own mandatory and custom flags. The isMandatory argument
        // only drives the background and menu refresh below.
        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);
        }
        else
        {
            fieldValue = new FieldValue();
            fieldValue.setInternalName(internalName);
            fieldValue.setExternalName(externalName);
            fieldValue.setIsMandatory(isMandatory);
            fieldValue.setIsCustom(isCustomField);
        }

        fieldValue.setValue(value);

        fieldValueMap.put(internalName, fieldValue);

        // A non-mandatory field leaves the TextView background unchanged.
        if(value != null && !value.isEmpty() && isMandatory)
        {
            textView.setBackgroundResource(R.color.textbackground);
        }
        else if(isMandatory)
        {
            textView.setBackgroundResource(R.color.field_mandatory);
        }

        // The options menu is rebuilt only for mandatory fields, since only those change the
        // validation result.
        if(isMandatory) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Updates only an entry that already exists. It never creates one and never touches any view.
     * A null map or a null name is logged and ignored.
     */
    public static void saveValue(String internalName, String value, HashMap<String, FieldValue> fieldValueMap)
    {
        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field [" + internalName + "] cannot be saved.");

            return;
        }

        if(internalName == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            LogF.d("ConfigManager", "Saved value [" + value + "] for internal name [" + internalName + "]");

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");

        }

    }

    /**
     * The internal name comes from the TextView tag, which must be a String or the cast throws
     * ClassCastException. The mandatory flag comes from the stored FieldValue, not from an
     * argument.
     */
    public static void saveValue(Activity activity, TextView textView, String value, HashMap<String, FieldValue> fieldValueMap)
    {
        LogF.d("ConfigManager", "saveValue: noValueBackground "+ R.color.textbackground);

        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field cannot be saved.");

            return;
        }

        Object objTag = textView.getTag();

        if(objTag == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        String internalName = (String)objTag;

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            LogF.d("ConfigManager", "Saved value [" + value + "] for internal name [" + internalName + "]");

            if(fieldValue.getIsMandatory())
            {
                if(value != null && !value.isEmpty() )
                {
                    textView.setBackgroundResource(R.color.textbackground);
                }
                else
                {
                    textView.setBackgroundResource(R.color.field_mandatory);
                }
            }
            else
            {
                // An optional field always gets the normal background, even when its value is
                // empty.
                textView.setBackgroundResource(R.color.textbackground);
            }

            if(fieldValue.getIsMandatory()) {
                activity.invalidateOptionsMenu();
            }

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
        }

    }

    /**
     * Same as the tag-based saveValue, but the caller supplies the three backgrounds. They cover
     * filled, empty mandatory, and empty optional fields.
     */
    public static void saveValue(Activity activity, TextView textView, String value, int backgroundResWithValue, int backgroundResForError, int backgroundResNoValNoError, HashMap<String, FieldValue> fieldValueMap)
    {
        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field cannot be saved.");

            return;
        }

        Object objTag = textView.getTag();

        if(objTag == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        String internalName = (String)objTag;

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            LogF.d("ConfigManager", "Saved value [" + value + "] for internal name [" + internalName + "]");

            if(value != null && !value.isEmpty() )
            {
                    textView.setBackgroundResource(backgroundResWithValue);
            }
            else if(fieldValue.getIsMandatory())
            {
                textView.setBackgroundResource(backgroundResForError);
            }
            else
            {
                    textView.setBackgroundResource(backgroundResNoValNoError);
            }

            if(fieldValue.getIsMandatory()) {
                activity.invalidateOptionsMenu();
            }

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
        }


    }

    /**
     * A null pickItem returns silently. The trimmed item name becomes the field value, and the
     * item is also stored under its item number.
     */
    public static void savePickItem(Activity activity, TextView textView, PickItem pickItem, HashMap<String, FieldValue> fieldValueMap)
    {
        if(pickItem == null)
        {
            return;
        }

        String value = pickItem.getName();

        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field cannot be saved.");

            return;
        }

        Object objTag = textView.getTag();

        if(objTag == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        String internalName = (String)objTag;

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            fieldValue.setPickItem(pickItem.getItemNum(), pickItem);

            LogF.d("ConfigManager", "Saved value [" + value + "], item num ["+  pickItem.getItemNum() + "] for internal name [" + internalName + "]");

            // An empty name on an optional field leaves the background unchanged.
            if(value != null && !value.isEmpty() )
            {
                textView.setBackgroundResource(R.color.textbackground);
            }
            else if(fieldValue.getIsMandatory())
            {
                textView.setBackgroundResource(R.color.field_mandatory);
            }

            if(fieldValue.getIsMandatory()) {
                activity.invalidateOptionsMenu();
            }

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
        }

    }

    public static void deletePickItem(Activity activity, LinearLayout parentLayout, PickItem pickItem, HashMap<String, FieldValue> fieldValueMap)
    {
        LogF.d("ConfigManager", "deletePickItem");
    }

}
