package com.velrerix.wfm.common.config;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DisplayHelper;
import java.util.HashMap;
import java.util.List;

public class ConfigManager {

    /**
     * Builds a read-only details view by walking the activity's config items in order. Sections,
     * groups, labels, fields and pick lists are rendered, and values are looked up by internal
     * name in fieldValues.
     */
    public void doActivityDetailsLayout(Context context, HashMap<String, FieldValue> fieldValues, String activityCodeName, LinearLayout layout) {
        LogF.d("ConfigManager", "doActivityDetailsLayout (HashMap): activity code name [" + activityCodeName + "]");

        // Nothing is added to the layout when no values are given. Error code 2000 is shown
        // instead.
        if(fieldValues == null) {
            LogF.e("ConfigManager", "fieldValues is null!");

            // Show error
            Toast.makeText(context, context.getString(R.string.app_error_code, String.valueOf(2000)), Toast.LENGTH_SHORT).show();

            return;
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigActivityDetails activityDetails = getConfigActivityDetails(context, activityCodeName);

        // Without a configuration for this activity code, the layout is left unchanged.
        if(activityDetails == null) {
            // Show 'no configuration' failure
            Toast.makeText(context, context.getResources().getString(R.string.no_configuration, activityCodeName), Toast.LENGTH_SHORT).show();

            return;
        }

        // These track the innermost open container. A section stays current until the next SECTION
        // and is never cleared. A group, when open, takes precedence over the section, and the
        // root layout is used only when both are null.
        LinearLayout theSection = null;
        LinearLayout theGroup = null;

        for(ConfigItem item : activityDetails.getItems()) {
            switch(item.getType()) {
                case SECTION:
                    // The section is added at once, so items that follow land inside it in config
                    // order.
                    theSection = (LinearLayout)inflater.inflate(R.layout.section, layout, false);
                    layout.addView(theSection);

                    TextView theSectionTitle = (TextView)inflater.inflate(R.layout.section_header, theSection, false);
                    theSectionTitle.setText(getLabelValue(context, item));
                    theSection.addView(theSectionTitle);

                    View theSectionDivider = inflater.inflate(R.layout.divider, theSection, false);
                    theSection.addView(theSectionDivider);
                    break;

                case FIELD_REF:
                    ConfigField field = getFields(context).get(item.getInternalName());

                    // A field with no definition is logged and skipped entirely, so no divider is
                    // added for it either.
                    if(field == null) {
                        LogF.e("ConfigManager", "doActivityDetailsLayout: No data field defined for [" + item.getInternalName() + "]");

                        break;
                    }

                    // Get FieldValue from fieldValues HashMap using internal field name
                    FieldValue fieldValue = fieldValues.get(item.getInternalName());
                    String theValue;
                    if(fieldValue != null) {
                        theValue = fieldValue.getValue();
                    }
                    else {
                        theValue = null;
                    }

                    // Checkbox?
                    if(field.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        CheckBox theCheckBox;

                        if(theGroup != null) {
                            theCheckBox = (CheckBox)inflater.inflate(R.layout.checkbox, theGroup, false);
                            theGroup.addView(theCheckBox);
                        }
                        else if(theGroup == null && theSection != null) {
                            theCheckBox = (CheckBox)inflater.inflate(R.layout.checkbox, theSection, false);
                            theSection.addView(theCheckBox);
                        }
                        else {
                            theCheckBox = (CheckBox)inflater.inflate(R.layout.checkbox, layout, false);
                            layout.addView(theCheckBox);
                        }

                        // Only "true", in any letter case, checks the box. A missing value or any
                        // other string leaves it unchecked.
                        if((theValue != null) && theValue.equalsIgnoreCase("true")) {
                            theCheckBox.setChecked(true);
                        }
                        else {
                            theCheckBox.setChecked(false);
                        }

                        // Clicking this box does nothing ...
                        theCheckBox.setClickable(false);
                    }
                    else {
                        TextView theFieldValue;

                        // Bold and italic styles are applied only inside a group. They must match
                        // "bold" or "italic" exactly, and any other style is ignored.
                        if(theGroup != null) {
                            theFieldValue = (TextView)inflater.inflate(R.layout.field_value_flat_end, theGroup, false);

                            if(item.getStyle() != null) {
                                switch(item.getStyle()) {
                                    case "bold":
                                        theFieldValue.setTypeface(theFieldValue.getTypeface(), Typeface.BOLD);
                                        break;

                                    case "italic":
                                        theFieldValue.setTypeface(theFieldValue.getTypeface(), Typeface.ITALIC);
                                        break;
                                }
                            }

                            theGroup.addView(theFieldValue);
                        }
                        else if(theSection != null) {
                            theFieldValue = (TextView)inflater.inflate(R.layout.field_value, theSection, false);
                            theSection.addView(theFieldValue);
                        }
                        else {
                            theFieldValue = (TextView)inflater.inflate(R.layout.field_value, layout, false);
                            layout.addView(theFieldValue);
                        }

                        if(field.getType() == ConfigDataTypeEnum.MULTILINE) {
                            // Set layout height to 'wrap_content' to show all text lines
                            ViewGroup.LayoutParams params = theFieldValue.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            theFieldValue.setLayoutParams(params);

                            // Set text alignment
                            theFieldValue.setGravity(Gravity.START);

                            // Add small bottom padding
                            int paddingLeft = theFieldValue.getPaddingLeft();
                            int paddingRight = theFieldValue.getPaddingRight();
                            int paddingTop = theFieldValue.getPaddingTop();
                            int paddingBottom = (int)DisplayHelper.convertDpToPixel(context, 10f);
                            theFieldValue.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                        }

                        // With no value, the text keeps whatever the inflated layout defines.
                        if(theValue != null) {
                            theFieldValue.setText(formatValue(context, item.getInternalName(), field.getType(), item.getFormat(), theValue));
                        }
                    }

                    // Every shown field is followed by a divider in the same container as the
                    // field.
                    if(theGroup != null) {
                        theGroup.addView(inflater.inflate(R.layout.divider, theGroup, false));
                    }
                    else if(theSection != null) {
                        theSection.addView(inflater.inflate(R.layout.divider, theSection, false));
                    }
                    else {
                        layout.addView(inflater.inflate(R.layout.divider, layout, false));
                    }

                    break;

                case LABEL_REF:
                    if(theGroup != null) {
                        TextView theGroupLabel = (TextView)inflater.inflate(R.layout.field_name, theGroup, false);
                        theGroupLabel.setText(getLabelValue(context, item));
                        theGroup.addView(theGroupLabel);
                    }
                    else if(theSection != null) {
                        TextView theSectionLabel = (TextView)inflater.inflate(R.layout.field_name, theSection, false);
                        theSectionLabel.setText(getLabelValue(context, item));
                        theSection.addView(theSectionLabel);
                    }
                    else {
                        TextView theLabel = (TextView)inflater.inflate(R.layout.field_name, layout, false);
                        theLabel.setText(getLabelValue(context, item));
                        layout.addView(theLabel);
                    }
                    break;

                case PICK_LIST_REF:
                    ConfigPickList pickList = getPickLists(context).get(item.getInternalName());

                    if(pickList != null) {
                        View theView;

                        // Are multiple pick items selectable?
                        if(pickList.getIsMultiChoice() && item.getStyle() != null && item.getStyle().equalsIgnoreCase("list")) {
                            // List the selected pick items
                            FieldValue pickListValue = fieldValues.get(pickList.getInternalName());

                            // This break leaves the switch, not the loop. The item is skipped with
                            // no view and no divider, and the loop goes on with the next config
                            // item.
                            if(pickListValue == null) {
                                LogF.e("ConfigManager", "No Field value found for pick list [" + pickList.getInternalName() + "]. Skipping list layout for this picklist.");

                                break;
                            }

                            // Pick items layout
                            LinearLayout thePickListForm;
                            // The list form is inflated against the section or root, never the
                            // group. It is still added to an open group below, because the add
                            // step checks the group first.
                            if(theSection != null) {
                                thePickListForm = (LinearLayout)inflater.inflate(R.layout.pick_list_form_section, theSection, false);
                            }
                            else {
                                thePickListForm = (LinearLayout)inflater.inflate(R.layout.pick_list_form, layout, false);
                            }

                            // Remove the "Add Item" button
                            Button addItemButton = thePickListForm.findViewById(R.id.vAddItemButton);
                            addItemButton.setVisibility(View.GONE);

                            // Title
                            TextView thePickListFormTitle = thePickListForm.findViewById(R.id.vPickListFormTitle);
                            if(thePickListFormTitle == null) {
                                LogF.e("ConfigManager", "doActivityDetailsLayout: Missing title text view in layout!");

                                // The form has not been added anywhere yet, so breaking here drops
                                // it and adds nothing for this item.
                                break;
                            }
                            // The title comes from the item's label reference and is hidden when
                            // that label resolves to null.
                            String title = getLabelValue(context, item.getLabelRef());
                            if(title != null) {
                                thePickListFormTitle.setText(title);
                            }
                            else {
                                thePickListFormTitle.setVisibility(View.GONE);
                            }

                            // Items layout
                            LinearLayout pickItemsLayout = thePickListForm.findViewById(R.id.vPickListItemsLayout);
                            if(pickItemsLayout == null) {
                                LogF.e("ConfigManager", "doActivityDetailsLayout: Missing pick items layout!");

                                break;
                            }

                            // Add a view for each pick item
                            List<PickItem> pickItems = pickListValue.getPickItemsList();
                            // An empty selection shows a "none" entry rather than an empty list.
                            if(pickItems.isEmpty()) {
                                // "None"
                                TextView noPickItemView = (TextView)inflater.inflate(R.layout.field_value_none, pickItemsLayout, false);
                                pickItemsLayout.addView(noPickItemView);
                            }
                            else {
                                for(PickItem pickItem : pickItems) {
                                    View itemView = buildPickItemFormView(context, theSection, pickItem, pickListValue, true, null);
                                    pickItemsLayout.addView(itemView);
                                }
                            }

                            theView = thePickListForm;
                        }
                        else {
                            if(theGroup != null) {
                                theView = inflater.inflate(R.layout.field_value, theGroup, false);
                            }
                            else if(theSection != null) {
                                theView = inflater.inflate(R.layout.field_value, theSection, false);
                            }
                            else {
                                theView = inflater.inflate(R.layout.field_value, layout, false);
                            }

                            // Formatted multi-choice values, or just a single selection
                            if(pickList.getIsMultiChoice()) {
                                FieldValue mcPickListValue = fieldValues.get(pickList.getInternalName());

                                String[] theValues;
                                if(mcPickListValue != null) {
                                    theValues = mcPickListValue.getValues();
                                }
                                else {
                                    theValues = null;
                                }

                                ((TextView)theView).setText(formatValues(theValues));
                            }
                            else {
                                // A single selection is shown raw, without formatValue. A missing
                                // value sets null text.
                                FieldValue pickListValue = fieldValues.get(pickList.getInternalName());

                                String theSingleValue;
                                if(pickListValue != null) {
                                    theSingleValue = pickListValue.getValue();
                                }
                                else {
                                    theSingleValue = null;
                                }

                                ((TextView)theView).setText(theSingleValue);
                            }
                        }

                        if(theGroup != null) {
                            theGroup.addView(theView);
                        }
                        else if(theSection != null) {
                            theSection.addView(theView);
                        }
                        else {
                            layout.addView(theView);
                        }

                        if(theGroup != null) {
                            theGroup.addView(inflater.inflate(R.layout.divider, theGroup, false));
                        }
                        else if(theSection != null) {
                            theSection.addView(inflater.inflate(R.layout.divider, theSection, false));
                        }
                        else {
                            // Only add a divider for a set style other than list; list items are followed with dividers
                            if((item.getStyle() != null) && !item.getStyle().equals("list")) {
                                layout.addView(inflater.inflate(R.layout.divider, layout, false));
                            }
                        }
                    }
                    else {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
                    }

                    break;

                // A group is only inflated here, not attached. Items that follow collect in it
                // while it is detached, and it joins the section or root only at END_GROUP, after
                // all its children.
                case START_GROUP:
                    if(theSection != null) {
                        theGroup = (LinearLayout)inflater.inflate(R.layout.group, theSection, false);
                    }
                    else {
                        theGroup = (LinearLayout)inflater.inflate(R.layout.group, layout, false);
                    }
                    break;

                case END_GROUP:
                    // The divider takes layout params from the group's parent type. The group and
                    // its divider are added together, so the group appears where the group ended,
                    // not where it started.
                    View divider = inflater.inflate(R.layout.divider, theGroup, false);

                    if(theSection != null) {
                        theSection.addView(theGroup);
                        theSection.addView(divider);
                    }
                    else {
                        layout.addView(theGroup);
                        layout.addView(divider);
                    }
                    // Closing the group sends later items back to the current section, or to the
                    // root if no section has been seen.
                    theGroup = null;
                    break;

                default:
                    // Element types with no case here are logged and produce no view.
                    LogF.e("ConfigManager", "doActivityDetailsLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
                    break;
            }
        }
    }

    // Returns HashMap of FieldValue objects keyed by field internal name
    public HashMap<String, FieldValue> doFormLayout(Context context,
                                                    ConfigLayoutTypeEnum layoutType,
                                                    FragmentManager fragmentManager,
                                                    String activityCodeName,
                                                    Object entity,
                                                    LinearLayout layout,
                                                    Fragment fragment,
                                                    boolean showUnsetFields)
    {
        // Delegates to the wider overload, passing null in the argument slot that follows entity.
        return doFormLayout(context, layoutType, fragmentManager, activityCodeName, entity, null, layout, fragment, showUnsetFields);
    }
}
