package com.velrerix.wfm.common.config;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.dialog.AddressDialogFrag;
import com.velrerix.wfm.common.dialog.CrewDialog;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.DateTimeDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PersianAddressDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListItemDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.dialog.SignatureCaptureDialogFrag;
import com.velrerix.wfm.common.dialog.SignatureViewerDialogFrag;
import com.velrerix.wfm.common.dialog.TimeDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.gpvisitinfo.VisitChannel;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

/**
 * Builds configuration-driven forms at run time. doFormLayout turns a configured list of sections,
 * fields, labels, pick lists and widgets into views inside the caller's LinearLayout. It returns
 * the FieldValue map that those views read and write.
 */
public class ConfigManager {

    /**
     * This is the callback contract for the fragment passed as targetFrag. The checkbox and pick
     * list clear handlers cast targetFrag to this interface, so a targetFrag used with editable
     * forms must implement it.
     */
    public interface WidgetListener {
        /**
         * Called after the user toggles an editable checkbox, with the field's internal name and
         * the new checked state. The FieldValue in the map already holds "true" or "false" by
         * then.
         */
        public void onCheckBox(String field, boolean checked);
        /**
         * Called with a pick list's value TextView when its clear icon is tapped. The form does
         * not clear the value itself.
         */
        public void onFieldClear(TextView tv);
    }


    /**
     * Reads the configured form and dynamically builds its views in the provided formLayout.
     * Field values are taken from the entity and, where needed, from the savedValues parameter.
     *
     * @param layoutType  :  a ConfigLayoutType indicating the ConfigurationForm we're dealing with
     * @param formName  :  the external name of the ConfigureForm to dynamically inflate on screen
     * @param entity  :  the entity object (e.g. WorkActivity, WorkOrder, Customer) we're working on
     * @param savedValues  :  the saved field values (can be null)
     * @param formLayout  :  the LinearLayout of the calling form we're going to add the view to
     * @return  the field values keyed by internal name, or null if the form cannot be laid out
     */
    public HashMap<String, FieldValue> doFormLayout(final Context context,
                                                    final ConfigLayoutTypeEnum layoutType,
                                                    final FragmentManager fm,
                                                    final String formName,
                                                    Object entity,
                                                    HashMap<String, FieldValue> savedValues,
                                                    LinearLayout formLayout,
                                                    final Fragment targetFrag,
                                                    final boolean readOnly) {
        // Parameters not in the Javadoc: fm shows every dialog, and targetFrag becomes each
        // dialog's target fragment and receives the WidgetListener callbacks. readOnly disables
        // fields, checkboxes and selectors on top of each item's own read-only flag.
        LogF.d("ConfigManager", "doFormLayout [" + formName + "]");

        // This check comes before removeAllViews, so a null layout returns without touching
        // anything or showing a Toast.
        if (formLayout == null) {
            LogF.e("ConfigManager", "formLayout is null! Cannot layout form.");
            return(null);
        }

        // Clearing first makes a repeat call rebuild the form instead of appending a second copy
        // below the first.
        formLayout.removeAllViews();

        // handy working variables
        TextView textView;
        ConfigItem item;
        ConfigField field;
        ConfigItem prevItem = null;
        LinearLayout section = null;

        // The same map is returned to the caller and captured by every click handler below.
        // Handlers look their FieldValue up in it at tap time. Whatever updates an entry in this
        // map is therefore what the next dialog opens with, and what onCheckBox and the answer
        // handlers see.
        final HashMap<String, FieldValue> valueMap = new HashMap<>();

        // Copy the saved field values if they are provided
        if (savedValues != null) {
            for (String fieldName : savedValues.keySet()) {
                valueMap.put(fieldName, savedValues.get(fieldName));
            }

            LogF.d("ConfigManager", "Copied saved values (" + valueMap.size() + " items)");
        }

        // Get form configuration
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        List<ConfigItem> items;
        // Each form type loads its own configuration. A missing configuration shows a Toast and
        // returns null before any view is added. The customer forms are looked up without
        // formName, so their message names the layout type instead.
        switch (layoutType) {
            case ACTION:
                ConfigAction w = getConfigAction(context, formName);
                if (w == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = w.getItems();
                }
                break;
            case ACTIVITY_CREATE:
                ConfigActivityCreate x = getConfigActivityCreate(context, formName);
                if (x == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = x.getItems();
                }
                break;
            case ACTIVITY_UPDATE:
                ConfigActivityUpdate y = getConfigActivityUpdate(context, formName);
                if (y == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = y.getItems();
                }
                break;
            case CUSTOMER_CREATE:
                ConfigCustomerCreate t = getConfigCustomerCreate(context);
                if (t == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_CREATE.name()), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = t.getItems();
                }
                break;
            case CUSTOMER_UPDATE:
                ConfigCustomerUpdate u = getConfigCustomerUpdate(context);
                if (u == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_UPDATE.name()), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = u.getItems();
                }
                break;
            case ORDER_CREATE:
                ConfigOrderCreate v = getConfigOrderCreate(context, formName);
                if (v == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = v.getItems();
                }
                break;
            case ORDER_UPDATE:
                ConfigOrderUpdate s = getConfigOrderUpdate(context, formName);
                if (s == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = s.getItems();
                }
                break;
            default:
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                return(null);
        }

        LogF.d("ConfigManager", "Found " + items.size() + " items configured for this form.");


        // Each of these stays null until its widget is inflated. A non-null value stops a second
        // copy of that widget within the same call.
        LinearLayout labourLayout = null;
        LinearLayout noteListLayout = null;
        LinearLayout serviceCallLayout = null;

        // Now loop through all the configured items and inflate them creating the dynamic form
        for (int i = 0; i < items.size(); i++) {

            item = items.get(i);//take the current item
            //remember the previous item
            if (i != 0) {
                try {
                    // prevItem is always the item directly before this one in configuration order,
                    // whatever its type. The single-choice pick list uses it to detect an
                    // emergency visit question placed immediately above.
                    prevItem = items.get(i - 1);

                } catch (Exception e) {
                    Timber.e(e);
                    prevItem = null;
                }

            }

            LogF.d("ConfigManager", "Processing element [" + item.getType().name() + "] name [" + item.getInternalName() + "]");//walk through the items then determine what it is

            switch (item.getType()) {
                // A section stays current for every following element until the next SECTION.
                // Before the first one, elements go straight into formLayout.
                case SECTION://handle the section and the section is just to group the questions
                    // First thing we do is create a new section layout
                    section = (LinearLayout) inflater.inflate(R.layout.section, formLayout, false);//create new layout to hold the info
                    final TextView sectionText = (TextView) inflater.inflate(R.layout.section_header, section, false);//create layout for the text inside the holder

                    final String labelStr = getLabelValue(context, item);//get the label we want

                    if (item.getBackgroundColour() != null) {//check if color is set then set it
                        sectionText.setBackgroundColor(item.getBackgroundColour());
                    }

                    if (!item.getIsHidden()) {//check if not hidden then show the section
                        sectionText.setText(labelStr);//show the section name
                        section.addView(sectionText);//add the text to layout
                        //hide layout based on criteria
                        if (item.getInternalName() != null) {//check if the internal name is not null

                            // These four sections start GONE and carry a tag so that pick list
                            // answers can find them with findViewWithTag. The tag also becomes the
                            // section name of each FieldValue placed inside. Fields in untagged
                            // sections get no section name.
                            switch (item.getInternalName()) {//get the internal name
                                case "ExtInsuranceSection":
                                    section.setTag("ExtInsuranceSection");//set it as tag
                                    section.setVisibility(View.GONE);//hide this
                                    break;
                                case "SpouseExtInsuranceSection":
                                    section.setTag("SpouseExtInsuranceSection");
                                    section.setVisibility(View.GONE);
                                    break;
                                case "ExtraDeliveryInfoSection":
                                    section.setTag("ExtraDeliveryInfoSection");
                                    section.setVisibility(View.GONE);
                                    break;
                                case "PharmacyDetails":

                                    section.setTag("PharmacyDetails");
                                    section.setVisibility(View.GONE);
                                    break;
                            }

                        }
                        formLayout.addView(section);//then add the section to the form layout
                    } else {
                        LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                    }
                    break;




                case FIELD:
                    // All fields will be handled the same way

                    //get the field item that we want to work with
                    field = getFields(context).get(item.getInternalName());//get the field from config
                    // A FIELD item with no matching data field definition is logged and skipped,
                    // so it has no fresh entry in the returned map.
                    if (field == null) {
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for [" + item.getInternalName() + "]");
                    } else {

                        // First we figure out the value source

                        String value;

                        String fieldName = field.getInternalName();

                        // This is the saved string for this field. Below, it is used only as a
                        // fallback when the entity yields null.
                        String localSaveValue;
                        if (savedValues == null) {
                            localSaveValue = null;
                        } else if (savedValues.containsKey(fieldName)) {
                            localSaveValue = savedValues.get(fieldName).getValue();
                        } else {
                            localSaveValue = null;
                        }

                        // This switch picks the source of the initial value for each form type.
                        // For the activity and order create/update forms, the entity value wins
                        // and the saved value fills in only when the entity gives null. ACTION and
                        // CUSTOMER_UPDATE read only the entity, and CUSTOMER_CREATE always starts
                        // empty. In every case the new FieldValue put below replaces any copied
                        // saved entry for this name.
                        switch (layoutType) {

                            case ACTION:
                                if (entity instanceof HashMap) {
                                    value = getFieldValue(context, item, (HashMap<String, String>) entity);//get the field item value from the hashmap
                                } else if (entity instanceof WorkActivity) {
                                    value = getFieldValue(context, item, (WorkActivity) entity);//get the field item value from the workactivity
                                } else {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! Value will be null.");
                                    value = null;
                                }
                                break;
                            case ACTIVITY_CREATE:
                                if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);//get the field item value from the customer
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof WorkActivity) {
                                    value = getFieldValue(context, item, (WorkActivity) entity);
                                } else if (entity instanceof WorkOrder) {
                                    value = getFieldValue(context, item, (WorkOrder) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            case ACTIVITY_UPDATE:
                                if (entity instanceof WorkActivity) {
                                    value = getFieldValue(context, item, (WorkActivity) entity);
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            case CUSTOMER_CREATE:
                                value = null;
                                break;
                            case CUSTOMER_UPDATE:
                                if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! Value will be null.");
                                    value = null;
                                }
                                break;
                            case ORDER_CREATE:
                                if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof WorkOrder) {
                                    value = getFieldValue(context, item, (WorkOrder) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            case ORDER_UPDATE:
                                if (entity instanceof WorkOrder) {
                                    value = getFieldValue(context, item, (WorkOrder) entity);
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            default:
                                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                                // Here continue moves on to the next configured item, so no view
                                // and no new FieldValue are produced for this one.
                                continue;
                        } // End of switch (layoutType)

                        // Second we check which parent the element belongs to
                        LinearLayout parent;//if we have a section set it as parent for the view, otherwise the form
                        if (section != null) {

                            Timber.i("" + section.getTag());

                            parent = section;

                        } else {
                            parent = formLayout;
                        }


                        // BOOLEAN fields use a checkbox, and every other data type uses a tappable
                        // TextView.
                        if (field.getType() == ConfigDataTypeEnum.BOOLEAN) {//check if data type is boolean

                            // Save it as boolean
                            final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.checkbox, parent, false);//inflate the view with checkbox

                            if (value != null) {//check if value is not null
                                // Only "true" in any letter case checks the box; null, "false" or
                                // any other text leaves it unchecked. The stored value is kept
                                // exactly as given and becomes "true" or "false" only once the
                                // user taps.
                                if (value.equalsIgnoreCase("true")) {//then check if the value is equal to true if it is true then set it as checked
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }

                            } else {//if value is null then set as uncheck
                                checkBox.setChecked(false);
                            }


                            // Save the checkbox values in a FieldValue object so that user-modified
                            // values and defaults are handled uniformly.
                            FieldValue f = new FieldValue();
                            f.setInternalName(fieldName);
                            f.setExternalName(field.getExternalName());
                            f.setDataType(field.getType());
                            f.setIsCustom(field.getIsCustom());
                            f.setIsMandatory(item.getIsMandatory());
                            f.setValue(value);
                            if (section != null && section.getTag() != null) {
                                f.setSectionName(section.getTag().toString());
                            }
                            valueMap.put(fieldName, f);
                            // A hidden checkbox keeps its FieldValue in the map but is never added
                            // to a layout.
                            if (item.getIsHidden()) {
                                LogF.d("ConfigManager", "Field [" + fieldName + "] is hidden");
                            } else {
                                if (item.getIsReadOnly() || readOnly) {
                                    checkBox.setEnabled(false);
                                } else {
                                    // Handle clicks on the checkbox
                                    checkBox.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            LogF.d("ConfigManager", "Checkbox Clicked");

                                            // The entry is looked up by name at tap time, so it
                                            // must still be stored under fieldName when the user
                                            // taps.
                                            FieldValue f = valueMap.get(fieldName);

                                            CheckBox cb = (CheckBox) view;
                                            if (cb.isChecked()) {
                                                f.setValue("true");
                                                cb.setBackgroundResource(0);
                                            } else {
                                                f.setValue("false");
                                                // An unchecked mandatory box is highlighted, and
                                                // checking it removes the highlight. The highlight
                                                // only appears from the first tap on.
                                                if (f.getIsMandatory()) {
                                                    cb.setBackgroundResource(R.color.field_mandatory);
                                                } else {
                                                    cb.setBackgroundResource(0);
                                                }
                                            }

                                            // targetFrag is optional here, but when it is given it
                                            // must implement WidgetListener.
                                            if (targetFrag != null) {
                                                ((WidgetListener) targetFrag).onCheckBox(fieldName, cb.isChecked());
                                            }
                                        }
                                    });

                                    // Only editable checkboxes are tagged with the internal name.
                                    checkBox.setTag(field.getInternalName());
                                }


                                if (section != null) {
                                    section.addView(checkBox);
                                } else {
                                    formLayout.addView(checkBox);
                                }

                            }

                        } else {// all other data types use a text view

                            final TextView tv = (TextView) inflater.inflate(R.layout.field_value, parent, false);

                            // The tag is set whether the field is editable, read-only or hidden.
                            tv.setTag(field.getInternalName());//set the internal field name as tag

                            FieldValue f = new FieldValue();
                            f.setInternalName(fieldName);
                            f.setExternalName(field.getExternalName());
                            f.setDataType(field.getType());
                            f.setIsCustom(field.getIsCustom());
                            f.setIsMandatory(item.getIsMandatory());
                            f.setValue(value);
                            // Keeping the view on the FieldValue lets the pick list answer
                            // handlers restyle this field later through getView().
                            f.setView(tv);

                            if (item != null) {
                                f.setHidden(item.getIsHidden());
                            }

                            if (section != null && section.getTag() != null) {
                                f.setSectionName(section.getTag().toString());
                            }

                            valueMap.put(field.getInternalName(), f);

                            // A hidden field still gets its FieldValue and TextView, but the view
                            // is never attached.
                            if (item.getIsHidden()) {
                                LogF.d("ConfigManager", "Field [" + fieldName + "] is hidden");
                            } else {
                                if (item.getIsReadOnly() || readOnly) {

                                    if (field.getType() == ConfigDataTypeEnum.SIGNATURE) {
                                        // this is a special case because we can still see the field
                                        // and call up the image even though the fields are no longer editable
                                        if (value != null) {
                                            tv.setText(R.string.signature_view);
                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    FieldValue f = valueMap.get(fieldName);

                                                    if (f != null && f.getValue() != null) {
                                                        // Read-only viewing passes false as the second
                                                        // argument, while the editable case below passes
                                                        // true.
                                                        SignatureViewerDialogFrag signatureViewerDialog = SignatureViewerDialogFrag.newInstance(f.getValue(), false);
                                                        signatureViewerDialog.setTargetFragment(targetFrag, 0);
                                                        signatureViewerDialog.setTextView(tv);
                                                        signatureViewerDialog.show(fm, "signature_viewer");
                                                    }
                                                }
                                            });
                                        } else {
                                            tv.setText(R.string.signature_none);
                                        }
                                    } else {
                                        // Read-only fields show the stored string as it is. DATE,
                                        // TIME and DATETIME values are not passed through
                                        // DateHelper here, as they are in the editable cases.
                                        if (value != null) {
                                            tv.setText(value);
                                        }
                                    }

                                    tv.setEnabled(false);

                                } else {
                                    String labelValue = getLabelValue(context, item);

                                    // Each editable type opens its own dialog. Every handler
                                    // rereads the FieldValue at tap time, so the dialog opens with
                                    // the current value rather than the one present at layout
                                    // time. A null value leaves the dialog's own starting value.
                                    switch (field.getType()) {
                                        case INTEGER:
                                            if (value != null) {
                                                tv.setText(value);
                                            }
                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {

                                                    NumberDialogFrag dialog = new NumberDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "number_dialog");
                                                }
                                            });
                                            break;
                                        case STRING:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            // Only these three internal names get the address
                                            // dialog; every other STRING field gets the one-line
                                            // text dialog.
                                            if (fieldName.equals("Address") || fieldName.equals("PickupAddress") || fieldName.equals("DeliveryAddress")) {
                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        LogF.d("ConfigManager", "View Clicked");
                                                        // The address type is read on every tap, not at
                                                        // layout time.
                                                        ConfigSystem configSystem = getSystem(context);
                                                        ConfigSystem.ConfigAddressType addressType = configSystem.getAddressType();
                                                        if (addressType == ConfigSystem.ConfigAddressType.PERSIAN) {
                                                            PersianAddressDialogFrag dialog = new PersianAddressDialogFrag();
                                                            dialog.setTargetFragment(targetFrag, 0);
                                                            dialog.setTitle(labelValue);
                                                            dialog.setTextView(tv);

                                                            FieldValue f = valueMap.get(fieldName);
                                                            if (f != null && f.getValue() != null) {
                                                                dialog.setFieldValue(f.getValue());
                                                            }
                                                            dialog.show(fm, "address_dialog");

                                                        } else {

                                                            AddressDialogFrag dialog = new AddressDialogFrag();
                                                            dialog.setTargetFragment(targetFrag, 0);
                                                            dialog.setTitle(labelValue);
                                                            dialog.setTextView(tv);

                                                            FieldValue f = valueMap.get(fieldName);
                                                            if (f != null && f.getValue() != null) {
                                                                dialog.setFieldValue(f.getValue());
                                                            }
                                                            dialog.show(fm, "address_dialog");
                                                        }


                                                    }
                                                });
                                            } else {

                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        LogF.d("ConfigManager", "View Clicked");

                                                        OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                                                        dialog.setTargetFragment(targetFrag, 0);
                                                        dialog.setTitle(labelValue);
                                                        dialog.setTextView(tv);

                                                        FieldValue f = valueMap.get(fieldName);
                                                        if (f != null && f.getValue() != null) {
                                                            dialog.setFieldValue(f.getValue());
                                                        }
                                                        dialog.show(fm, "olt_dialog");
                                                    }
                                                });
                                            }
                                            break;
                                        case MULTILINE:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    LogF.d("ConfigManager", "View Clicked");

                                                    MultiLineTextDialogFrag dialog = new MultiLineTextDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "mlt_dialog");
                                                }
                                            });
                                            break;
                                        case DATE:
                                            if (value != null) {
                                                tv.setText(DateHelper.localDate(value));
                                            }

                                            // Change dialog based on the calendar type
                                            ConfigSystem configSystem = getSystem(context);
                                            ConfigSystem.ConfigCalendarType calendarType = configSystem.getCalendarType();

                                            if (calendarType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        DateDialogFrag dialog = new DateDialogFrag();
                                                        dialog.setTargetFragment(targetFrag, 0);
                                                        dialog.setTitle(labelValue);

                                                        FieldValue f = valueMap.get(fieldName);
                                                        if (f != null && f.getValue() != null) {
                                                            // A stored date that cannot be parsed is ignored,
                                                            // and the picker opens at its own default.
                                                            Date date = DateHelper.parseDate(f.getValue());
                                                            if (date != null) {
                                                                dialog.setDate(date);
                                                            }
                                                        }
                                                        dialog.setTextView(tv);
                                                        dialog.show(fm, "date_picker");
                                                    }
                                                });
                                            } else {
                                                LogF.e("ConfigManager", "Unsupported calendar type [" + calendarType + "]");
                                            }
                                            break;
                                        case TIME:
                                            if (value != null) {
                                                tv.setText(DateHelper.localTime(value));
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    TimeDialogFrag dialog = new TimeDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setTitle(labelValue);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        Date date = DateHelper.parseTime(f.getValue());
                                                        if (date != null) {
                                                            dialog.setDate(date);
                                                        }
                                                    }
                                                    dialog.setTextView(tv);
                                                    dialog.show(fm, "time_picker");
                                                }
                                            });
                                            break;
                                        case DATETIME:
                                            if (value != null) {
                                                tv.setText(DateHelper.localDateTime(value));
                                            }

                                            // Change dialog based on the calendar type
                                            ConfigSystem configSystem1 = getSystem(context);
                                            // The same rule as DATE applies: only GREGORIAN gets a
                                            // picker.
                                            ConfigSystem.ConfigCalendarType configCalendarType = configSystem1.getCalendarType();

                                            if (configCalendarType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        DateTimeDialogFrag dialog = new DateTimeDialogFrag();
                                                        dialog.setTargetFragment(targetFrag, 0);
                                                        dialog.setFieldName(labelValue);
                                                        dialog.setTitle(labelValue);
                                                        dialog.setTextView(tv);

                                                        FieldValue f = valueMap.get(fieldName);
                                                        if (f != null && f.getValue() != null) {
                                                            Date date = DateHelper.parseDateTime(f.getValue());
                                                            if (date != null) {
                                                                dialog.setDate(date);
                                                            }
                                                        }
                                                        dialog.show(fm, "date_time_picker");
                                                    }
                                                });
                                            } else {
                                                LogF.e("ConfigManager", "Unsupported calendar type [" + configCalendarType + "]");
                                            }
                                            break;
                                        case SIGNATURE:
                                            // An editable signature opens the viewer when one
                                            // exists and the capture dialog when the value is
                                            // null.
                                            if (value != null) {
                                                tv.setText(R.string.signature_view);
                                            } else {
                                                tv.setText(R.string.signature_capture);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        SignatureViewerDialogFrag signatureViewerDialog = SignatureViewerDialogFrag.newInstance(f.getValue(), true);
                                                        signatureViewerDialog.setTargetFragment(targetFrag, 0);
                                                        signatureViewerDialog.setTextView(tv);
                                                        signatureViewerDialog.show(fm, "signature_viewer");
                                                    } else {
                                                        SignatureCaptureDialogFrag signatureCaptureDialog = new SignatureCaptureDialogFrag();
                                                        signatureCaptureDialog.setTargetFragment(targetFrag, 0);
                                                        signatureCaptureDialog.setTextView(tv);
                                                        signatureCaptureDialog.show(fm, "signature_capture");
                                                    }
                                                }
                                            });
                                            break;
                                        case PHONE:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    PhoneNumberDialogFrag dialog = new PhoneNumberDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "phonenumber_dialog");
                                                }
                                            });
                                            break;
                                        case FLOAT:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    FloatDialogFrag dialog = new FloatDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "float_dialog");
                                                }
                                            });
                                            break;
                                        default:
                                            // Here continue moves on to the next configured item.
                                            // The FieldValue for an unhandled type is already in
                                            // the map, but its view is never added and no
                                            // background colour is applied.
                                            LogF.e("ConfigManager", "doActivityFormLayout: Unhandled ConfigDataTypeEnum [" + field.getType().name() + "]");
                                            continue;
                                    }
                                }

                                // The item colour applies to editable and read-only text fields
                                // alike.
                                if (item.getBackgroundColour() != null) {
                                    tv.setBackgroundColor(item.getBackgroundColour());
                                }

                                if (section != null) {
                                    section.addView(tv);
                                } else {
                                    formLayout.addView(tv);
                                }
                            }
                        }
                    }
                    break;


                case LABEL: {
                    if (item.getIsHidden()) {
                        LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                        break;
                    }

                    // Is this going in the parent layout or in a section layout?
                    if (section != null) {
                        Timber.i("" + section.getTag());
                        // Every visible label is preceded by a divider.
                        section.addView(inflater.inflate(R.layout.divider, section, false));
                        textView = (TextView) inflater.inflate(R.layout.field_name, section, false);
                        // the delivery question stays hidden until a pharmacy is needed
                        if (item.getInternalName().equalsIgnoreCase("DoYouNeedDelivery")) {
                            textView.setTag("lableDoYouNeedDelivery");
                            textView.setVisibility(View.GONE);
                        }
                        section.addView(textView);
                    } else {
                        formLayout.addView(inflater.inflate(R.layout.divider, formLayout, false));
                        textView = (TextView) inflater.inflate(R.layout.field_name, formLayout, false);
                        formLayout.addView(textView);
                    }

                    if (item.getBackgroundColour() != null) {
                        textView.setBackgroundColor(item.getBackgroundColour());
                    }

                    String labelValue = getLabelValue(context, item);
                    LogF.d("ConfigManager", "Processing element [" + item.getType().name() + "] name [" + item.getInternalName() + "] lable [" + labelValue + "]");

                    // Mandatory labels get a red asterisk. The label text is parsed as HTML
                    // together with the marker, so any markup in the label is interpreted. A null
                    // label gets no asterisk.
                    if (item.getIsMandatory() && labelValue != null) {

                        // FROM_HTML_MODE_COMPACT exists from API 24 (N) on; older devices use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textView.setText(Html.fromHtml(labelValue + " <font color='#FF0000'>*</font>", Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            textView.setText(Html.fromHtml(labelValue + " <font color='#FF0000'>*</font>"));
                        }

                    } else {
                        textView.setText(labelValue);
                    }
                    break;
                }


                case PICKLIST: {
                    String labelValue = getLabelValue(context, item);

                    //get pick list configured name
                    final ConfigPickList pl = getPickLists(context).get(item.getInternalName());
                    if (pl == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]. Make sure it is defined in DataDef and internal name spelled correctly.");
                        break;
                    }

                    // Now load the pick list values according to parent
                    List<PickItem> pickItemList;
                    // With a source list, the items come from that other list, so several pick
                    // lists can share one set of values.
                    if (pl.getSourceList() == null) {
                        //fill pickitem list
                        pickItemList = PickListLifecycle.getPickListItems(context, item.getInternalName());

                    } else {
                        pickItemList = PickListLifecycle.getPickListItems(context, pl.getSourceList());
                    }


                    if (pl != null) {//filter list depends on the value
                        if (pl.getExternalName().equalsIgnoreCase("VisitType")) {//check if is visit type internal name


                            // The visit channel is looked up by formName.
                            VisitChannel visitChannel = getInstance().getVisitChannelVisitType(context, formName);

                            // When the form's visit channel value is "1", the VisitType choices
                            // shrink to the first item named "In-Person" in any case. For example,
                            // In-Person, Video, Phone becomes just In-Person. A list with no such
                            // item is kept whole.
                            if (visitChannel != null && visitChannel.getValue() != null && visitChannel.getValue().equalsIgnoreCase("1")) {//with visit value of 1 show only the first in-person visit type


                                List<PickItem> items1 = new ArrayList<>();
                                for (PickItem pickItem : pickItemList) {
                                    Timber.i(pickItem.toString());
                                    if (pickItem.getName() != null && pickItem.getName().equalsIgnoreCase("In-Person")) {
                                        items1.add(pickItem);
                                        break;
                                    }
                                }
                                // keep the whole list when no in-person item exists
                                if (!items1.isEmpty()) {
                                    pickItemList = items1;
                                }
                            }
                        }

                    }

                    // Finally add the option selector which is based on the item config
                    LinearLayout parent2;
                    if (section != null) {
                        Timber.i("" + section.getTag());
                        parent2 = section;
                    } else {
                        parent2 = formLayout;
                    }
                    //define variables to hold the saved value and pick values
                    String savedValue = null;
                    String[] values = null;
                    FieldValue f = null;
                    //get the previously saved value
                    if (savedValues != null) {
                        if (savedValues.containsKey(item.getInternalName())) {
                            savedValue = savedValues.get(item.getInternalName()).getValue();
                            values = savedValues.get(item.getInternalName()).getValues();
                            f = savedValues.get(item.getInternalName());
                        }
                    }

                    String value = null;
                    List<String> itemValueList = null;
                    HashMap<String, PickItem> pickItems = null;

                    // Set internal value
                    switch (layoutType) {

                        case ACTION:
                            if (entity instanceof HashMap) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (HashMap<String, String>) entity);
                                } else {
                                    //non multi choice
                                    value = getPickListValue(context, item, (HashMap<String, String>) entity);
                                }
                            } else if (entity instanceof WorkActivity) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkActivity) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkActivity) entity);
                                }
                            } else {
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! No value set.");
                            }
                            break;
                        case ACTIVITY_CREATE:
                            if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            } else if (entity instanceof WorkOrder) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkOrder) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkOrder) entity);
                                }
                            }
                            break;
                        case ACTIVITY_UPDATE:
                            if (entity instanceof WorkActivity) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkActivity) entity);
                                    pickItems = getPickListHashMap(context, item, (WorkActivity) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkActivity) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            } else if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else if (entity instanceof WorkOrder) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkOrder) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkOrder) entity);
                                }
                            }
                            break;
                        case ORDER_UPDATE:
                            if (entity instanceof WorkOrder) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkOrder) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkOrder) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            } else if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            }
                            break;
                        case CUSTOMER_CREATE:
                            // For customer create none of these can have been set
                            break;
                        case CUSTOMER_UPDATE:
                            if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else {
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! No value set.");
                            }
                            break;
                        case ORDER_CREATE:
                            if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            }
                            break;
                        default:
                            LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                            continue;
                    }

                    // If new value null then use the saved value
                    if (value == null) {
                        value = savedValue;
                    }

                    // Saved multi values are used only when the entity gives no list.
                    // Arrays.asList returns a fixed-size view backed by the saved array.
                    if (itemValueList == null && values != null) {
                        itemValueList = Arrays.asList(values);
                    }

                    // Build the FieldValue
                    FieldValue f_ = new FieldValue();
                    if (section != null && section.getTag() != null) {
                        f_.setSectionName(section.getTag().toString());
                    }
                    f_.setInternalName(pl.getInternalName());
                    f_.setExternalName(pl.getExternalName());
                    f_.setDataType(ConfigDataTypeEnum.CHOICE);
                    f_.setIsCustom(pl.getIsCustom());

                    if (item != null) {
                        f_.setHidden(item.getIsHidden());
                    }


                    try {
                        // For these two questions on a Customer form, the configured mandatory
                        // flag applies only when the customer data's gender is "female" in any
                        // case. Otherwise both the FieldValue and the ConfigItem itself are set to
                        // not mandatory, so any later read of item.getIsMandatory() also sees
                        // false. Entities other than Customer keep the configured flag.
                        if (pl.getExternalName().equalsIgnoreCase("AreYouPregnant") || pl.getExternalName().equalsIgnoreCase("AreBreastFeeding")) {
                            if (entity instanceof Customer) {
                                Customer customer = ((Customer) entity);
                                Timber.i(customer.toString());
                                if (customer.getCustData() != null && customer.getCustData().getGender().equalsIgnoreCase("female"))
                                    f_.setIsMandatory(item.getIsMandatory());
                                else {
                                    item.setIsMandatory(false);
                                    f_.setIsMandatory(false);
                                }
                            } else {
                                f_.setIsMandatory(item.getIsMandatory());
                            }


                        } else {
                            f_.setIsMandatory(item.getIsMandatory());

                        }
                    } catch (Exception e) {
                        Timber.e(e);


                    }
                    f_.setIsMultiChoice(pl.getIsMultiChoice());
                    //set the value based on multi picklist
                    if (pl.getIsMultiChoice()) {
                        if (itemValueList != null) {
                            // SkillName values are converted from skill names to skill numbers;
                            // other multi-choice lists store their values as they are. A null list
                            // leaves values unset.
                            if (pl.getInternalName().equals("SkillName")) {
                                f_.setValues(SkillLifecycle.getSkillNumsFromNames(context, itemValueList));
                            } else {
                                f_.setValues(itemValueList.toArray(new String[itemValueList.size()]));
                            }
                        }
                    } else {
                        f_.setValue(value);
                    }

                    // Pick items from the saved FieldValue win over the freshly loaded map. That
                    // map is non-null only for ACTIVITY_UPDATE with a WorkActivity.
                    if (f != null && f.getPickItems() != null) {
                        f_.setPickItems(f.getPickItems());
                    } else {
                        f_.setPickItems(pickItems);
                    }

                    // The entry is stored before any view is built, so hidden pick lists still
                    // appear in the returned map.
                    valueMap.put(pl.getInternalName(), f_);//set all item to hashmap


                    //single choice, or multi choice not styled as a list, uses a clearable selector
                    if (!pl.getIsMultiChoice() || item.getStyle() == null || !item.getStyle().equalsIgnoreCase("list")) {

                        if (item.getIsHidden()) {
                            LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                        } else {
                            // Create the visual control for the item
                            RelativeLayout relLayout;
                            // With a description reference, the description's own label is shown
                            // beside the value.
                            if (item.getDescriptionRef() == null) {//if no description inflate simple layout

                                relLayout = (RelativeLayout) inflater.inflate(R.layout.field_value_clearable, parent2, false);


                            } else {//inflate second layout and add the description
                                relLayout = (RelativeLayout) inflater.inflate(R.layout.field_desc_and_value_clearable, parent2, false);
                                //get the label associated to the field
                                String descLabel = getLabelValue(context, item.getDescriptionRef());
                                //show the label in the text based on the label not the field name
                                ((TextView) relLayout.findViewById(R.id.vFieldDescTV)).setText(descLabel);
                            }

                            final TextView optionSelector = (TextView) relLayout.findViewById(R.id.vFieldValueTV);
                            ImageView fieldValueClear = (ImageView) relLayout.findViewById(R.id.vFieldValueClear);//get the clear from layout
                            // The clear icon hands the selector to targetFrag and changes nothing
                            // itself, so this needs targetFrag to be a WidgetListener.
                            fieldValueClear.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    ((WidgetListener) targetFrag).onFieldClear(optionSelector);
                                }
                            });


                            // A single choice shows its value. A multi choice shows formatValues
                            // of its list, but only when the list has at least one entry.
                            if (value != null && !pl.getIsMultiChoice()) {
                                optionSelector.setText(value);
                            } else if (itemValueList != null && !itemValueList.isEmpty() && pl.getIsMultiChoice()) {

                                optionSelector.setText(formatValues(itemValueList));

                            }

                            if (item.getIsHidden()) {
                                LogF.d("ConfigManager", "PickList [" + pl.getInternalName() + "] is hidden");
                            } else {
                                // Read-only disables the selector text; the clear icon's handler
                                // is set above regardless.
                                if (item.getIsReadOnly() || readOnly) {
                                    optionSelector.setEnabled(false);
                                } else {
                                    if (pl.getIsMultiChoice()) {//check if it is a multi choice list

                                        final List<PickItem> tmp = pickItemList;
                                        optionSelector.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                LogF.d("ConfigManager", "Selected Multi-choice pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                // The current selections are read from valueMap at
                                                // tap time.
                                                FieldValue f = valueMap.get(pl.getInternalName());

                                                String[] sValues = f.getValues();

                                                //now show dialog list
                                                PickListMultiDialogFrag plmDialog = new PickListMultiDialogFrag();
                                                plmDialog.setTargetFragment(targetFrag, 0);
                                                plmDialog.setTitle(labelValue);
                                                plmDialog.setListAndSelectionValues(tmp, sValues);
                                                plmDialog.setTextView(optionSelector);
                                                plmDialog.show(fm, "plm_dialog");
                                            }
                                        });

                                    } else {

                                        if (!pl.getIsMultiChoice()) {//single choice list

                                            // This is true only when the item directly above in
                                            // the configuration, of any type, is
                                            // IsThisEmergencyVisit. The flag is fixed at layout
                                            // time and passed to the dialog.
                                            Boolean isEmergencyVisit = false;
                                            if (prevItem != null && prevItem.getInternalName().equals("IsThisEmergencyVisit")) {
                                                isEmergencyVisit = true;
                                            }


                                            final List<PickItem> tmp = pickItemList;
                                            final Boolean finalIsEmergencyVisit = isEmergencyVisit;
                                            optionSelector.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {


                                                    // Crew pick lists ignore the loaded pick items and
                                                    // offer the dispatch crews instead, with supervisors
                                                    // left out. The chosen crew goes to optionSelector.
                                                    if (pl.getInternalName().equals("CrewName") || pl.getInternalName().equals("PreferredCrew")) {
                                                        LogF.d("ConfigManager", "Selected Single-choice pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                        ArrayList<Crew> aCrews = AllUserLifecycle.getCrewsForDispatch(context);

                                                        CrewDialog crewDialog = new CrewDialog();
                                                        crewDialog.setShowSupervisors(false);
                                                        crewDialog.setTargetView(optionSelector);
                                                        crewDialog.setTargetFragment(targetFrag, 0);
                                                        crewDialog.setCrews(aCrews);
                                                        crewDialog.show(fm, "crew_dialog");
                                                    } else {
                                                        LogF.d("ConfigManager", "Selected Single-choice pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                        PickListDialogFrag plDialog = PickListDialogFrag.getPickListDialogFragWithInstanceListener(

                                                                new PickListDialogFrag.PLDialogInstanceListener() {


                                                                    @Override
                                                                    public void onPLDialogOK(String action, TextView view, String value, boolean isEmer) {
                                                                        Timber.i("action %s  value %s", action, value);
                                                                        Timber.i("cpl  getExternalName ::: %s", pl.getExternalName());
                                                                        FieldValue f = null;
                                                                        if (pl.getExternalName().equalsIgnoreCase("DoYouHaveAlergy")) {

                                                                            // On yes, AlergyToWhat becomes mandatory; on any
                                                                            // other answer it becomes optional. Its text field
                                                                            // is restyled to match. The put writes back the same
                                                                            // object already in the map.
                                                                            f = valueMap.get("AlergyToWhat");
                                                                            Timber.i(f.toString());
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                f.setIsMandatory(true);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("AlergyToWhat", f);
                                                                                // A missing or non-TextView view is logged rather
                                                                                // than stopping the handler.
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.field_mandatory);
                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            } else {
                                                                                f.setIsMandatory(false);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("AlergyToWhat", f);
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.textbackground);


                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }
                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("AreYouOnAnyMedication")) {
                                                                            // The same rule applies to WhatMedication.
                                                                            f = valueMap.get("WhatMedication");
                                                                            Timber.i(f.toString());
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                f.setIsMandatory(true);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("WhatMedication", f);
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.field_mandatory);
                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            } else {
                                                                                f.setIsMandatory(false);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("WhatMedication", f);
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.textbackground);

                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("VisitForSomeoneElse")) {
                                                                            // A yes only shows a message; the answer itself is
                                                                            // still accepted.
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                try {
                                                                                    dialogMessage(context, "CareLine", "You can\u2019t book for someone else. You must create a separate account");
                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("NeedPharmacy")) {
                                                                            // findViewWithTag searches the whole form tree,
                                                                            // including inside sections. A yes shows the
                                                                            // PharmacyDetails section together with the delivery
                                                                            // question label and answer row, all of which start
                                                                            // GONE. Any other answer hides them again, but it
                                                                            // leaves the delivery answer and the visibility of
                                                                            // ExtraDeliveryInfoSection as they were.
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("PharmacyDetails");
                                                                            TextView tvDoYouNeedDelivery =  (TextView) formLayout.findViewWithTag("lableDoYouNeedDelivery");
                                                                            RelativeLayout rlAnswerDoYouNeedDelivery =  (RelativeLayout) formLayout.findViewWithTag("PickListDoYouNeedDelivery");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                                if (tvDoYouNeedDelivery != null) {
                                                                                    tvDoYouNeedDelivery.setVisibility(View.VISIBLE);
                                                                                }
                                                                                if (rlAnswerDoYouNeedDelivery != null) {
                                                                                    rlAnswerDoYouNeedDelivery.setVisibility(View.VISIBLE);
                                                                                }

                                                                            } else {
                                                                                if (tvDoYouNeedDelivery != null) {
                                                                                    tvDoYouNeedDelivery.setVisibility(View.GONE);
                                                                                }
                                                                                if (rlAnswerDoYouNeedDelivery != null) {
                                                                                    rlAnswerDoYouNeedDelivery.setVisibility(View.GONE);
                                                                                }

                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("YourExtendedInsurance")) {
                                                                            // Each insurance answer shows or hides its tagged
                                                                            // section, which starts GONE.
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("ExtInsuranceSection");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("YourSpouseExtendedInsurance")) {
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("SpouseExtInsuranceSection");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("DoYouNeedDelivery")) {
                                                                            // The delivery answer shows or hides
                                                                            // ExtraDeliveryInfoSection, which starts GONE.
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("ExtraDeliveryInfoSection");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        }

                                                                    }
                                                                });


                                                        plDialog.setTargetFragment(targetFrag, 0);
                                                        plDialog.setTitle(labelValue);
                                                        plDialog.setEmergencyVisit(finalIsEmergencyVisit);
                                                        // The current single value is read at tap time so
                                                        // the dialog preselects it.
                                                        FieldValue f = valueMap.get(pl.getInternalName());
                                                        plDialog.setListAndSelectionValues(tmp, f.getValue());
                                                        plDialog.setTextView(optionSelector);
                                                        plDialog.show(fm, "pl_dialog");


                                                    }


                                                }
                                            });

                                        } else if (pl.getStyle() == ConfigPickList.PickListStyleEnum.DETAIL) {
                                            final List<PickItem> tmp = pickItemList;
                                            optionSelector.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    LogF.d("ConfigManager", "Selected Single-choice DETAIL pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                    PickListItemDialogFrag pliDialog = new PickListItemDialogFrag();
                                                    pliDialog.setTargetFragment(targetFrag, 0);
                                                    pliDialog.setTitle(labelValue);

                                                    FieldValue f = valueMap.get(pl.getInternalName());

                                                    pliDialog.setListAndSelectionValues(tmp, f.getItemNum());
                                                    pliDialog.setTextView(optionSelector);
                                                    pliDialog.show(fm, "pli_dialog");
                                                }
                                            });
                                        }


                                    }
                                    // The selector is tagged with the pick list's internal name
                                    // only when editable.
                                    optionSelector.setTag(pl.getInternalName());
                                }
                            }


                            if (section != null) {
                                // Inside a section, the delivery answer row starts GONE and is
                                // tagged for the NeedPharmacy handler. Outside a section it is
                                // always visible.
                                if (pl.getExternalName().equalsIgnoreCase("DoYouNeedDelivery")){
                                    relLayout.setTag("PickListDoYouNeedDelivery");
                                    relLayout.setVisibility(View.GONE);

                                }
                                section.addView(relLayout);
                            } else {
                                formLayout.addView(relLayout);
                            }
                        }
                    } else {

                        if (item.getIsHidden()) {
                            LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                        } else {

                            if (section != null) {
                                section.addView(inflater.inflate(R.layout.divider, section, false));
                                // The final argument tells buildPickList whether it sits inside a
                                // section. It receives f_, the entry just stored in the map.
                                section.addView(buildPickList(context, parent2, pickItemList, f_, item, pl, fm, targetFrag, readOnly, true));
                            } else {
                                formLayout.addView(inflater.inflate(R.layout.divider, formLayout, false));
                                formLayout.addView(buildPickList(context, parent2, pickItemList, f_, item, pl, fm, targetFrag, readOnly, false));
                            }
                        }


                    }
                    break;
                }

                case WIDGET:
                    ConfigWidget widget = getWidgets(context).get(item.getInternalName());//get the widget based on item name
                    if (widget == null) {
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for widget [" + item.getInternalName() + "]");
                    } else {

                        // The widget internal name indicates which widget to build
                        if (item.getInternalName().equals("Labour")) {
                            if (labourLayout == null) {

                                if (!valueMap.containsKey(item.getInternalName())) {
                                    FieldValue f = new FieldValue();
                                    f.setInternalName(item.getInternalName());
                                    f.setExternalName(widget.getExternalName());
                                    f.setDataType(ConfigDataTypeEnum.WIDGET);
                                    f.setIsCustom(true);
                                    f.setIsMandatory(item.getIsMandatory());

                                    Hashtable<String, String> keyValues = null;
                                    // Key values are read only from a WorkActivity. Any other
                                    // entity, or a null result, gives an empty table, so keyValues
                                    // is never null.
                                    if (entity instanceof WorkActivity) {
                                        keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                        if (keyValues == null) {
                                            keyValues = new Hashtable<>();
                                        }
                                    } else {
                                        keyValues = new Hashtable<>();
                                    }
                                    f.setKeyValues(keyValues);

                                    valueMap.put(item.getInternalName(), f);
                                }

                                // A hidden Labour item leaves labourLayout null, so a later Labour
                                // item is processed again.
                                if (item.getIsHidden()) {
                                    LogF.d("ConfigManager", "Widget [" + item.getInternalName() + "] is hidden");
                                } else {
                                    // These widgets always go straight into formLayout, even when
                                    // a section is current. Labour is populated the same way
                                    // whatever the read-only settings.
                                    labourLayout = (LinearLayout) inflater.inflate(R.layout.widget_labour_edittable, formLayout, false);
                                    populateLabourWidgetEdittable(context, labourLayout, item, valueMap);

                                    formLayout.addView(labourLayout);
                                }
                            } else {
                                LogF.d("ConfigManager", "Labour widget already inflated");
                            }
                        } else if (item.getInternalName().equals("ServiceCall")) {
                            if (serviceCallLayout == null) {

                                if (!valueMap.containsKey(item.getInternalName())) {
                                    FieldValue f = new FieldValue();
                                    f.setInternalName(item.getInternalName());
                                    f.setExternalName(widget.getExternalName());
                                    f.setDataType(ConfigDataTypeEnum.WIDGET);
                                    f.setIsCustom(true);
                                    f.setIsMandatory(item.getIsMandatory());

                                    Hashtable<String, String> keyValues = null;

                                    if (entity instanceof WorkActivity) {
                                        keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                        if (keyValues == null) {
                                            keyValues = new Hashtable<>();
                                        }
                                    } else {
                                        keyValues = new Hashtable<>();
                                    }

                                    f.setKeyValues(keyValues);
                                    valueMap.put(item.getInternalName(), f);
                                }

                                if (item.getIsHidden()) {
                                    LogF.d("ConfigManager", "Widget [" + item.getInternalName() + "] is hidden");
                                } else {
                                    // Inflate a view containing a text view for service call
                                    serviceCallLayout = (LinearLayout) inflater.inflate(R.layout.widget_service_call_edittable, formLayout, false);

                                    // ServiceCall honours both the item's read-only flag and the
                                    // form-wide readOnly.
                                    if (item.getIsReadOnly() || readOnly) {
                                        populateServiceCallWidget(context, serviceCallLayout, valueMap, true);
                                    } else {
                                        populateServiceCallWidget(context, serviceCallLayout, valueMap, false);
                                    }

                                    formLayout.addView(serviceCallLayout);
                                }
                            } else {
                                LogF.d("ConfigManager", "ServiceCall widget already inflated");
                            }
                        } else if (item.getInternalName().equals("OrderCostSummary") || item.getInternalName().equals("TaxiCostSummary")) {


                            // Cost summaries are rebuilt on every call, replacing any saved entry,
                            // and they get no view of their own.
                            FieldValue f = new FieldValue();
                            f.setInternalName(item.getInternalName());
                            f.setExternalName(widget.getExternalName());
                            f.setDataType(ConfigDataTypeEnum.WIDGET);
                            f.setIsCustom(true);
                            f.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;
                            if (entity instanceof WorkActivity) {
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                if (keyValues == null) {
                                    keyValues = new Hashtable<>();
                                }
                            } else {
                                keyValues = new Hashtable<>();
                            }

                            f.setKeyValues(keyValues);
                            valueMap.put(item.getInternalName(), f);
                        } else if (item.getInternalName().equals("NoteList")) {//handle note list
                            if (noteListLayout == null) {

                                FieldValue f;

                                // A saved NoteList entry is reused, so its notes survive a
                                // rebuild. Otherwise notes are loaded from the entity, with an
                                // empty list when it has none.
                                if (valueMap.containsKey(item.getInternalName())) {
                                    f = valueMap.get(item.getInternalName());
                                } else {
                                    f = new FieldValue();
                                    f.setInternalName(item.getInternalName());
                                    f.setExternalName(widget.getExternalName());
                                    f.setDataType(ConfigDataTypeEnum.WIDGET);
                                    f.setIsCustom(true);
                                    f.setIsMandatory(item.getIsMandatory());

                                    if (entity instanceof WorkActivity) {
                                        List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkActivity) entity);
                                        if (noteItems == null) {
                                            noteItems = new ArrayList<>();
                                        }
                                        f.setNoteItems(noteItems);
                                    }
                                    if (entity instanceof WorkOrder) {
                                        List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkOrder) entity);
                                        if (noteItems == null) {
                                            noteItems = new ArrayList<>();
                                        }
                                        f.setNoteItems(noteItems);
                                    } else if (entity instanceof Customer) {
                                        List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (Customer) entity);
                                        if (noteItems == null) {
                                            noteItems = new ArrayList<>();
                                        }
                                        f.setNoteItems(noteItems);
                                    } else {
                                        LogF.e("ConfigManager", "Unhandled entity for NoteList widget");
                                    }

                                    valueMap.put(item.getInternalName(), f);
                                }

                                // Note lists follow the current section and get a divider when
                                // placed inside one.
                                if (section == null) {
                                    noteListLayout = populateNoteListEdittable(context, false, formLayout, item, fm, targetFrag, f);
                                    formLayout.addView(noteListLayout);
                                } else {
                                    section.addView(inflater.inflate(R.layout.divider, section, false));
                                    noteListLayout = populateNoteListEdittable(context, true, section, item, fm, targetFrag, f);
                                    section.addView(noteListLayout);
                                }
                            } else {
                                LogF.d("ConfigManager", "FreeFormWidget widget already inflated");
                            }
                        } else {
                            LogF.e("ConfigManager", "Unhandled widget [" + item.getInternalName() + "]");
                        }


                    }
                    break;

                default:
                    LogF.e("ConfigManager", "doFormLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
                    break;

            } // End of switch
        } // End for loop

        // The map holds an entry for every processed field, pick list and widget, including hidden
        // ones and ones whose view was never attached. It also holds every saved value whose name
        // is not on this form.
        return(valueMap);
    }

}
