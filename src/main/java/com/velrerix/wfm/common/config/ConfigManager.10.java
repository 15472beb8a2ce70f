package com.velrerix.wfm.common.config;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DisplayHelper;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

/**
 * Builds read-only detail views for a work activity, driven by the configuration of its activity
 * code.
 */
public class ConfigManager { 



    /**
     * Create and populate the widgets for the activity's details
     * based on the activity code's configuration
     * 
     * @param context - the context
     * @param activity - the activity
     * @param detailsLayout - the root layout to hold the widgets
     */
    public void doActivityDetailsLayout(Context context, WorkActivity activity, LinearLayout detailsLayout) {
        
        // When the activity is null or its code has no configuration, nothing is added and
        // detailsLayout stays unchanged.
        if (activity == null) {
            LogF.e("ConfigManager", "doActivityDetailsLayout (WorkActivity): Activity is null! Cannot do details layout!");
            return;
        } 
        
        LogF.d("ConfigManager", "doActivityDetailsLayout (WorkActivity): activity code name [" + activity.getActivityCodeName() + "]");
        
        LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigActivityDetails activityConfig = getConfigActivityDetails(context, activity.getActivityCodeName());
        if (activityConfig == null) {
            // Show a toast reminding the user to configure the activity code config
            Toast.makeText(context, context.getResources().getString(R.string.no_configuration, activity.getActivityCodeName()), Toast.LENGTH_SHORT).show();
            return;
        }
        
        /* *********************
         * Iterate through the items adding the fields and headings to the layout
         */
        LinearLayout sectionLayout = null;
        // These hold the open containers. An item goes into the open group first, unless a section
        // sits inside that group. Otherwise it goes into the current section, and failing that
        // into detailsLayout. sectionLayout is replaced by each SECTION item but never cleared, so
        // after the first section every later item outside a group lands in the most recent
        // section.
        LinearLayout groupLayout = null;
        // Each widget layout also acts as a seen marker. Once it is non-null, later items for the
        // same widget are skipped, so each widget appears at most once.
        LinearLayout widgetLabourLayout = null;
        LinearLayout serviceCallLayout = null;
        LinearLayout orderCostSummaryLayout = null;
        LinearLayout serviceCostSummaryLayout = null;
        LinearLayout taxiCostSummaryLayout = null;
        LinearLayout widgetNoteListLayout = null;
        
        // Has a section been placed within the current group?
        boolean groupIsWithinSection = false;
        // Items are handled strictly in configuration order, and START_GROUP, END_GROUP and
        // SECTION only affect the items after them. A continue inside a case drops the rest of the
        // current item, including its divider, and moves on to the next item.
        for (ConfigItem item : activityConfig.getItems()) {
            switch(item.getType()) {
                case START_GROUP :
                    // Add the group to either the base layout or the current section
                    if (sectionLayout != null) {
                        // Inflating with a parent but attachToRoot false gives the view layout
                        // params for that parent without attaching it. The group collects children
                        // off-screen until END_GROUP adds it. Anything added straight to
                        // detailsLayout in between, such as widgets, therefore appears above the
                        // group.
                        groupLayout = (LinearLayout)inf.inflate(R.layout.group, sectionLayout, false);
                    } else {
                        groupLayout = (LinearLayout)inf.inflate(R.layout.group, detailsLayout, false);
                    }  
                    break;
                case END_GROUP :
                    // Add the group to either the base layout or the current section
                    View div = inf.inflate(R.layout.divider, groupLayout, false);
                    if (sectionLayout != null) {
                        // A section opened inside this group is already a child of the group, so
                        // the group goes onto detailsLayout rather than into that section. The
                        // flag is reset so the next group starts outside a section.
                        if (groupIsWithinSection) {
                            detailsLayout.addView(groupLayout);
                            detailsLayout.addView(div);
                            groupIsWithinSection = false;
                        } else {
                            sectionLayout.addView(groupLayout);
                            sectionLayout.addView(div);
                        }                        
                    } else {
                        detailsLayout.addView(groupLayout);
                        detailsLayout.addView(div);
                    }    
                    // With no open group, later items fall back to the current section or
                    // detailsLayout.
                    groupLayout = null;
                    break;
                case LABEL_REF :
                    // Make sure to add into group first, then section else into configLayout
                    if (groupLayout != null && !groupIsWithinSection) {
                        TextView labelView = (TextView)inf.inflate(R.layout.field_name, groupLayout, false);
                        labelView.setText(getLabelValue(context, item));
                        if (item.getBackgroundColour() != null) {
                            labelView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        groupLayout.addView(labelView);
                    } else if (sectionLayout != null) {
                        TextView labelView = (TextView)inf.inflate(R.layout.field_name, sectionLayout, false);
                        labelView.setText(getLabelValue(context, item));
                        if (item.getBackgroundColour() != null) {
                            labelView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        sectionLayout.addView(labelView);
                    } else {
                        TextView labelView = (TextView)inf.inflate(R.layout.field_name, detailsLayout, false);
                        labelView.setText(getLabelValue(context, item));
                        if (item.getBackgroundColour() != null) {
                            labelView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        detailsLayout.addView(labelView);
                    }
                    break;
                case FIELD_REF :
                    // Get the field for field validation
                    ConfigField configField = (ConfigField)getFields(context).get(item.getInternalName());
                    if (configField == null) {
                        LogF.e("ConfigManager", "doActivityDetailsLayout: No data field defined for [" + item.getInternalName() + "]");
                        continue;
                    } 
                    if (configField.getInternalName().equalsIgnoreCase("PharmacyCoPayFeeTransactionID")) {
                        LogF.e("ConfigManager", "PharmacyCoPayFeeTransactionID: No data field defined for [" + configField.toString() + "]");
                    }
                    if (configField.getInternalName().equalsIgnoreCase("PharmacyCoPayFeeFlag")) {
                        LogF.e("ConfigManager", "PharmacyCoPayFeeFlag: No data field defined for [" + configField.toString() + "]");
                    }
                    if (configField.getInternalName().equalsIgnoreCase("PharmacyCoPayFeeTransactionDateTime")) {
                        LogF.e("ConfigManager", "PharmacyCoPayFeeTransactionDateTime: No data field defined for [" + configField.toString() + "]");
                    }

                    // Read once before the widget is chosen, so the checkbox and text paths use
                    // the same stored value.
                    String fieldValue = getFieldValue(context, item, activity);
                    TextView valueView = null;
                    CheckBox checkBoxView = null;
                    if (configField.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        // Make sure to add into group first, then section else into configLayout
                        if (groupLayout != null && !groupIsWithinSection) {
                            checkBoxView = (CheckBox)inf.inflate(R.layout.checkbox, groupLayout, false);
                            groupLayout.addView(checkBoxView);
                        } else if (sectionLayout != null) {
                            checkBoxView = (CheckBox)inf.inflate(R.layout.checkbox, sectionLayout, false);
                            sectionLayout.addView(checkBoxView);
                        } else {
                            checkBoxView = (CheckBox)inf.inflate(R.layout.checkbox, detailsLayout, false);
                            detailsLayout.addView(checkBoxView);
                        }

                        // Only the text "true", in any letter case, checks the box. A null, empty
                        // or any other value leaves it unchecked.
                        if (fieldValue != null && fieldValue.equalsIgnoreCase("true")) {
                            checkBoxView.setChecked(true);
                        } else {
                            checkBoxView.setChecked(false);
                        }

                        // Make sure user can't change anything
                        checkBoxView.setClickable(false);
                    } else {
                        // Make sure to add into group first, then section else into configLayout
                        if (groupLayout != null && !groupIsWithinSection) {
                            valueView = (TextView)inf.inflate(R.layout.field_value, groupLayout, false);
                            groupLayout.addView(valueView);
                        } else if (sectionLayout != null) {
                                valueView = (TextView)inf.inflate(R.layout.field_value, sectionLayout, false);
                                sectionLayout.addView(valueView);
                        } else {
                            valueView = (TextView)inf.inflate(R.layout.field_value, detailsLayout, false);
                            detailsLayout.addView(valueView);
                        }

                        // Adjust look of multiline note field
                        if (configField.getType() == ConfigDataTypeEnum.MULTILINE) {
                            // Layout params are non-null here because the view was inflated with a
                            // parent. WRAP_CONTENT lets the view grow with the note text. The
                            // bottom padding is 10dp converted to pixels.
                            ViewGroup.LayoutParams params = valueView.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            valueView.setLayoutParams(params);   
                            valueView.setGravity(Gravity.START);
                            valueView.setPadding(valueView.getPaddingLeft(), 
                                                    valueView.getPaddingTop(), 
                                                    valueView.getPaddingRight(), 
                                                    (int)DisplayHelper.convertDpToPixel(context, 10)
                            );
                        }

                        // Only the exact lowercase values "bold" and "italic" change the face, and
                        // other styles are ignored. Passing the current typeface keeps its family.
                        if (item.getStyle() != null) {
                            switch(item.getStyle()) {
                                case "bold" :
                                    valueView.setTypeface(valueView.getTypeface(), Typeface.BOLD);
                                    break;
                                case "italic" :
                                    valueView.setTypeface(valueView.getTypeface(), Typeface.ITALIC);
                                    break;
                            }
                        }
                        // A null value skips formatting and leaves the layout's own text in place.
                        if (fieldValue != null) {
                            fieldValue = formatValue(context, item.getInternalName(), configField.getType(), item.getFormat(), fieldValue);
                            valueView.setText(fieldValue);
                        }
                        if (item.getBackgroundColour() != null) {
                            valueView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                    }
                    // Make sure to add into group first, then section else into configLayout
                    View divider = null;
                    // Every field, checkbox or text, is followed by a divider in the same
                    // container as the field.
                    if (groupLayout != null && !groupIsWithinSection) {
                        divider = inf.inflate(R.layout.divider, groupLayout, false);
                        groupLayout.addView(divider);
                    } else if (sectionLayout != null) {
                        divider = inf.inflate(R.layout.divider, sectionLayout, false);
                        sectionLayout.addView(divider);
                    } else {
                        divider = inf.inflate(R.layout.divider, detailsLayout, false);
                        detailsLayout.addView(divider);
                    }
                    break;
                case PICK_LIST_REF :
                    // Get the picklist for field validation
                    ConfigPickList pickList = (ConfigPickList)getPickLists(context).get(item.getInternalName());
                    if (pickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
                        continue;
                    }   
                    
                    // --------------------------
                    // Special case for list style display
                    if (pickList.getIsMultiChoice() && item.getStyle() != null && item.getStyle().equalsIgnoreCase("list")) {
                        // Get the pickitems for this pick list item
                        List<PickItem> pickItemValues = getPickItemValues(context, item, activity);
                        
                        // The list display applies only to multi-choice pick lists whose style is
                        // "list" in any letter case. Each chosen PickItem becomes its own row.
                        // With hideIfNoValue, a null or empty selection drops the item. Without
                        // it, a "none" row is shown instead.
                        if (item.getHideIfNoValue()) {
                            if (pickItemValues == null || pickItemValues.isEmpty()) {
                                LogF.d("ConfigManager", "Hiding pick list [" + pickList.getInternalName() + "] because of no value saved");
                                continue;
                            }
                        }
                        
                        LinearLayout entryView = null;
                        View entryDivider = null;
                        // The inflation parent is the section or detailsLayout, never the group,
                        // although the entry may still be added to a group below.
                        if (sectionLayout != null ) {
                            // Special case for section does not have textviews with margins around them
                            // so use a different layout
                            entryView = (LinearLayout)inf.inflate(R.layout.pick_list_form_section, sectionLayout, false);
                        } else {
                            entryView = (LinearLayout)inf.inflate(R.layout.pick_list_form, detailsLayout, false);
                        }
                        
                        // first, no need for entryButtonLayout
                        LinearLayout addButtonLayout = (LinearLayout)entryView.findViewById(R.id.vAddButtonLayout);
                        // The add button is hidden because this view only displays saved values.
                        addButtonLayout.setVisibility(View.GONE);
                        
                        // second, need to show the pick list group 
                        TextView pickListGroupTV = (TextView)entryView.findViewById(R.id.vPickListFormTitle);
                        // If the title or items container is missing from the layout, the item is
                        // skipped without adding anything.
                        if (pickListGroupTV == null) {
                            LogF.e("ConfigManager", "doActivityDetailsLayout: Missing title text view in layout!");
                            continue;
                        } 
                        
                        // Set the title
                        String title = getLabelValue(context, item.getLabelRef());
                        // A null label hides the title rather than showing it blank.
                        if (title != null) {
                            pickListGroupTV.setText(title);
                        } else {
                            // Don't show the title
                            pickListGroupTV.setVisibility(View.GONE);
                        }
                        
                        // Show the contents of the picklist
                        LinearLayout itemsLayout = (LinearLayout)entryView.findViewById(R.id.vPickListItemsLayout);
                        if (itemsLayout == null) {
                            LogF.e("ConfigManager", "doActivityDetailsLayout: Missing pick items layout!");
                            continue;
                        } 
                        if (pickItemValues == null || pickItemValues.isEmpty()) {
                            TextView none = (TextView)inf.inflate(R.layout.field_value_none, itemsLayout, false);
                            itemsLayout.addView(none);
                        } else {
                            for (PickItem pickItem : pickItemValues) {
                                // Build and add pickItem view
                                View pickItemView = buildPickItemFormView(context, sectionLayout, pickItem, null, true, null);
                                itemsLayout.addView(pickItemView);
                            }
                        }
                        
                        if (item.getBackgroundColour() != null) {
                            // Whack the background colour on as well
                            entryView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        
                        if (groupLayout != null && !groupIsWithinSection) {
                            groupLayout.addView(entryView);

                        } else if (sectionLayout != null) {
                            sectionLayout.addView(entryView);

                        } else {
                            detailsLayout.addView(entryView);
                        }

                        if (groupLayout != null && !groupIsWithinSection) {
                            entryDivider = inf.inflate(R.layout.divider, groupLayout, false);
                            groupLayout.addView(entryDivider);
                        } else if (sectionLayout != null) {
                            entryDivider = inf.inflate(R.layout.divider, sectionLayout, false);
                            sectionLayout.addView(entryDivider);
                        } else {
                            // At top level, the trailing divider is dropped only when the style is
                            // exactly "list". This branch accepts the style in any letter case, so
                            // "List" or "LIST" still gets a divider.
                            if (item.getStyle() == null || !item.getStyle().equals("list")) {
                                entryDivider = inf.inflate(R.layout.divider, detailsLayout, false);
                            detailsLayout.addView(entryDivider);
                            }
                        }
                    
                        // This break leaves the switch, and the else below handles every other
                        // pick list display.
                        break;
                        
                    // -------------------------
                    } else {                
                        // Get the pickItems for this pick list item
                        View multiValueView = null;
                        String partsValue = null;
                        List<String> labelValues = null;
                        // Multi-choice lists yield a list of labels joined by formatValues, while
                        // single-choice lists yield one string. With hideIfNoValue, the item is
                        // dropped when that value is null or empty.
                        if (pickList.getIsMultiChoice()) {
                            labelValues = getPickListValues(context, item, activity);
                            if (item.getHideIfNoValue()) {
                                if (labelValues == null || labelValues.isEmpty()) {
                                    LogF.d("ConfigManager", "Hiding pick list [" + pickList.getInternalName() + "] because of no value saved");
                                    continue;
                                }
                            }
                        } else {

                            partsValue = getPickListValue(context, item, activity);
                            if (item.getHideIfNoValue()) {
                                if (partsValue == null || partsValue.isEmpty()) {
                                    LogF.d("ConfigManager", "Hiding pick list [" + pickList.getInternalName() + "] because of no value saved");
                                    continue;
                                }
                            }

                        }
                        // Do we need to include a description with this field?
                        if (groupLayout != null) {
                            // The root of field_value is itself the TextView, hence the direct
                            // cast below. field_desc_and_value holds separate description and
                            // value TextViews.
                            if (item.getDescriptionRef() == null) {
                                multiValueView = inf.inflate(R.layout.field_value, groupLayout, false);
                            } else {
                                multiValueView = inf.inflate(R.layout.field_desc_and_value, groupLayout, false);
                            }
                        } else if (sectionLayout != null) {
                            if (item.getDescriptionRef() == null) {
                                multiValueView = inf.inflate(R.layout.field_value, sectionLayout, false);
                            } else {
                                multiValueView = inf.inflate(R.layout.field_desc_and_value, sectionLayout, false);
                            }
                        } else {
                            if (item.getDescriptionRef() == null) {
                                multiValueView = inf.inflate(R.layout.field_value, detailsLayout, false);
                            } else {
                                multiValueView = inf.inflate(R.layout.field_desc_and_value, detailsLayout, false);
                            }
                        }

                        if (pickList.getIsMultiChoice()) {
                            if (item.getDescriptionRef() == null) {
                                ((TextView)multiValueView).setText(formatValues(labelValues));
                            } else {
                                // Get the description label
                                String label = getLabelValue(context, item.getDescriptionRef());
                                TextView tv = (TextView)multiValueView.findViewById(R.id.vFieldDescTV);
                                tv.setText(label);
                                tv = (TextView)multiValueView.findViewById(R.id.vFieldValueTV);
                                tv.setText(formatValues(labelValues));
                            }
                        } else {
                            if (item.getDescriptionRef() == null) {
                                ((TextView)multiValueView).setText(partsValue);
                            } else {
                                // Get the description label
                                String label = getLabelValue(context, item.getDescriptionRef());
                                TextView tv = (TextView)multiValueView.findViewById(R.id.vFieldDescTV);
                                tv.setText(label);
                                tv = (TextView)multiValueView.findViewById(R.id.vFieldValueTV);
                                tv.setText(partsValue);
                            }
                        }

                        if (item.getBackgroundColour() != null) {
                            multiValueView.setBackgroundColor((int)item.getBackgroundColour());
                        }

                        if (groupLayout != null && !groupIsWithinSection) {
                            groupLayout.addView(multiValueView);
                        } else if (sectionLayout != null) {
                            sectionLayout.addView(multiValueView);
                        } else {
                            detailsLayout.addView(multiValueView);
                        }
                        View pickdivider = null;
                        if (groupLayout != null && !groupIsWithinSection) {
                            pickdivider = inf.inflate(R.layout.divider, groupLayout, false);
                            groupLayout.addView(pickdivider);
                        } else if (sectionLayout != null) {
                            pickdivider = inf.inflate(R.layout.divider, sectionLayout, false);
                            sectionLayout.addView(pickdivider);
                        } else if (item.getStyle() != null && !item.getStyle().equals("list")) {
                            pickdivider = inf.inflate(R.layout.divider, detailsLayout, false);
                            detailsLayout.addView(pickdivider);
                        }
                    }
                    break;
                case SECTION :
                    // A section opened while a group is open nests inside that group and sets
                    // groupIsWithinSection, so items go into the section until END_GROUP.
                    // Otherwise the section goes straight onto detailsLayout. Either way it
                    // becomes the current section, replacing any earlier one.
                    if (groupLayout != null) {
                        sectionLayout = (LinearLayout)inf.inflate(R.layout.section, groupLayout, false);
                        groupLayout.addView(sectionLayout);
                        groupIsWithinSection = true;
                    } else {
                        sectionLayout = (LinearLayout)inf.inflate(R.layout.section, detailsLayout, false);
                        detailsLayout.addView(sectionLayout);
                    }
                    // The header and its divider are added first so the section's items follow
                    // them.
                    TextView sectionName = (TextView)inf.inflate(R.layout.section_header, sectionLayout, false);
                    String activitySectionStr = getLabelValue(context, item);
                    if (item.getBackgroundColour() != null) {
                        sectionName.setBackgroundColor((int)item.getBackgroundColour());
                    }
                    sectionName.setText(activitySectionStr);
                    sectionLayout.addView(sectionName);
                    View sectionDivider = inf.inflate(R.layout.divider, sectionLayout, false);
                    sectionLayout.addView(sectionDivider);
                    break;
                case WIDGET_REF : 
                    // Widgets other than NoteList are added straight to detailsLayout, ignoring
                    // any open group or section.
                    if ("ServiceCostSummary".equals(item.getInternalName())) {
                        if (serviceCostSummaryLayout != null) {
                            LogF.d("ConfigManager", "ServiceCostSummary widget already inflated");
                            continue;
                        } else {
                            try {
                                // For "Prescription Delivery" the cost summary is neither built
                                // nor added, so its variable stays null. No cost summary update
                                // runs after the loop, and a later ServiceCostSummary item is
                                // tried again. "Prescription" and "PrescriptionND" pass true as
                                // the last argument, and other codes pass false. Amounts are
                                // passed as 0 here, and the real labour and service call totals
                                // are supplied after the loop.
                                if ("Prescription Delivery".equalsIgnoreCase(activity.getActivityCodeName())) {
                                    Timber.i("Prescription Delivery ServiceCallWidget");
                                } else {
                                    if("Prescription".equalsIgnoreCase(activity.getActivityCodeName()) || "PrescriptionND".equalsIgnoreCase(activity.getActivityCodeName())) {
                                        serviceCostSummaryLayout = (LinearLayout)inf.inflate(R.layout.widget_service_cost_summary, detailsLayout, false);
                                        populateServiceCostSummaryWidget(context, serviceCostSummaryLayout, activity, 0, 0, true);
                                    } else {
                                        serviceCostSummaryLayout = (LinearLayout)inf.inflate(R.layout.widget_service_cost_summary, detailsLayout, false);
                                        populateServiceCostSummaryWidget(context, serviceCostSummaryLayout, activity, 0, 0, false);
                                    }
                                    detailsLayout.addView(serviceCostSummaryLayout);
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }
                    } else if ("Labour".equals(item.getInternalName())) {
                        // The labour widget is always hidden. It is built only so its tag can
                        // supply TotalCost to the cost summary after the loop.
                        if (widgetLabourLayout != null) {
                            widgetLabourLayout.setVisibility(View.GONE);
                            LogF.d("ConfigManager", "Labour widget already inflated");
                            continue;
                        } else {
                            widgetLabourLayout = (LinearLayout)inf.inflate(R.layout.widget_labour, detailsLayout, false);
                            populateLabourWidget(context, widgetLabourLayout, activity);
                            detailsLayout.addView(widgetLabourLayout);
                            widgetLabourLayout.setVisibility(View.GONE);
                        }
                    } else if ("ServiceCall".equals(item.getInternalName())) {
                        if (serviceCallLayout != null) {
                            LogF.d("ConfigManager", "ServiceCall widget already inflated");
                            continue;
                        } else {
                            // This is inflated before the try, so the variable is non-null even
                            // for "Prescription Delivery", where the widget is neither populated
                            // nor added. Its tag is only read when a cost summary exists, which
                            // never happens for that code in this method.
                            serviceCallLayout = (LinearLayout)inf.inflate(R.layout.widget_service_call, detailsLayout, false);
                            
                            try {
                                if ("Prescription Delivery".equalsIgnoreCase(activity.getActivityCodeName())) {
                                    Timber.i("Prescription Delivery ServiceCallWidget");
                                } else {
                                    if("Prescription".equalsIgnoreCase(activity.getActivityCodeName()) || "PrescriptionND".equalsIgnoreCase(activity.getActivityCodeName())) {
                                        populateServiceCallWidget(context, serviceCallLayout, activity, true);
                                    } else {
                                        populateServiceCallWidget(context, serviceCallLayout, activity, false);
                                    }
                                    detailsLayout.addView(serviceCallLayout);
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }
                    } else if ("OrderCostSummary".equals(item.getInternalName())) {
                        if (orderCostSummaryLayout != null) {
                            LogF.d("ConfigManager", "OrderCostSummary widget already inflated");
                            continue;
                        } else {
                            orderCostSummaryLayout = populateOrderCostSummaryWidget(context, detailsLayout, item.getStyle(), activity);
                            detailsLayout.addView(orderCostSummaryLayout);
                        }
                    } else if ("NoteList".equals(item.getInternalName())) {
                        if (widgetNoteListLayout != null) {
                            LogF.d("ConfigManager", "NoteList widget already inflated");
                            continue;
                        } else {
                            // The note list is the only widget that follows the current section.
                            // The boolean tells populateNoteList whether it sits inside one.
                            List<DataNoteItem> notes = getNoteItems(context, item.getInternalName(), activity);
                            if (sectionLayout != null) {
                                widgetNoteListLayout = populateNoteList(context, true, sectionLayout, item, notes);
                                sectionLayout.addView(widgetNoteListLayout);
                            } else {
                                widgetNoteListLayout = populateNoteList(context, false, detailsLayout, item, notes);
                                detailsLayout.addView(widgetNoteListLayout);
                            }
                        }
                    } else if ("TaxiCostSummary".equals(item.getInternalName())) {
                        if (taxiCostSummaryLayout != null) {
                            LogF.d("ConfigManager", "TaxiCostSummary widget already inflated");
                            continue;
                        } else {
                            taxiCostSummaryLayout = populateTaxiCostSummaryWidget(context, detailsLayout, item.getStyle(), activity);
                            detailsLayout.addView(taxiCostSummaryLayout);
                        }
                    } else {
                        LogF.e("ConfigManager", "Unhandled widget [" + item.getExternalName() + "]");
                    }
                    break;
                default :
                    LogF.e("ConfigManager", "Unhandled ConfigElementType [" + item.getType().name() + "]");
                    break;
            }
        }
    
        // Fixup the Cost Summary with the labour and service call amounts
        if (serviceCostSummaryLayout != null) {
            // This runs after the loop because the labour and service call widgets may come after
            // the cost summary in configuration order. Their totals are only known once every item
            // has been built.
            double labourAmount = 0;
            double serviceCallAmount = 0;
            if (widgetLabourLayout != null) {
                // Tags are read as string maps holding "TotalCost" as text, e.g. "45.50" parses to
                // 45.5. A missing key or unparseable text leaves the amount at 0.
                Hashtable<String, String> labourWidgetInfo = (Hashtable<String, String>)widgetLabourLayout.getTag();
                if (labourWidgetInfo.containsKey("TotalCost")) {
                    try {
                        labourAmount = Double.parseDouble(labourWidgetInfo.get("TotalCost"));
                    } catch (NumberFormatException nfe) {
                        LogF.e("ConfigManager", "Invalid TotalCost found in labourWidget tag! Cannot show labour cost on cost summary");
                    }
                }
            }
            // This stays null when no service call widget was configured, and is passed on as null
            // in that case.
            Hashtable<String, String> serviceCallInfo = null;
            if (serviceCallLayout != null) {
                serviceCallInfo = (Hashtable<String, String>)serviceCallLayout.getTag();
                if (serviceCallInfo.containsKey("TotalCost")) {
                    try {
                        serviceCallAmount = Double.parseDouble(serviceCallInfo.get("TotalCost"));
                    } catch (NumberFormatException nfe) {
                        LogF.e("ConfigManager", "Invalid TotalCost found in ServiceCall widget! Cannot show service call cost on cost summary");
                    }
                }

            }
            // The service call amount comes before the labour amount in this call.
            populateServiceCostSummaryWidgetForVisit(context, serviceCostSummaryLayout, activity, serviceCallAmount, labourAmount, serviceCallInfo);
        }
    }

}
