package com.velrerix.wfm.common.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.DateTimeDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.dialog.TimeDialogFrag;
import com.velrerix.wfm.common.filter.ClearFilterListener;
import com.velrerix.wfm.common.filter.FilterManager;
import com.velrerix.wfm.common.filter.FilterTypeEnum;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Builds filter pages from configuration. Each row's click listener writes into or reads from the
 * same map that the layout method returns, so the map stays live after layout.
 */
@SuppressWarnings("WeakerAccess")
public class ConfigManager {

    /**
     * Lays out the configured items of a filter page into the given layout.
     *
     * @return the filter values by internal name, or null if the filter has no configuration
     */
    public HashMap<String, FieldValue> doFilterLayout(final Context context,
                                                      final FragmentManager fragman, final FilterTypeEnum fte, final LinearLayout llFilterList, final Fragment targetFrag) {
        LogF.d("ConfigManager", "doFilterLayout [" + fte.name() + "]");

        FilterManager fm = new FilterManager();
        fm.printFilter(context);

        final HashMap<String, FieldValue> fieldValues = new HashMap<>();

        // A filter type with no configuration shows a toast and returns null, not an empty map.
        // Callers must tell "not configured" apart from "configured but empty".
        final ConfigFilterGroup cfg = getConfigFilterGroup(context, fte.name());
        if (cfg == null) {
            Toast.makeText(context, context.getResources().getString(R.string.no_configuration, fte.name()), Toast.LENGTH_SHORT).show();
            return null;
        }

        final List<ConfigItem> items = cfg.getItems();
        LogF.d("ConfigManager", "Found " + items.size() + " items configured for this filter.");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final ConfigItem item : items) {
            switch (item.getType()) {
                case FIELD_REF: {
                    // The field definition is keyed by the item's internal name. A missing
                    // definition is logged and the item is skipped entirely.
                    final ConfigField field = getFields(context).get(item.getInternalName());
                    if (field == null) {
                        LogF.e("ConfigManager", "doFilterLayout: No data field defined for [" + item.getInternalName() + "]");
                        continue;
                    }

                    String internalName = field.getInternalName();
                    String filterValue = fm.getFilterValue(context, fte, internalName);

                    if (field.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        if (internalName.equals("ShowCompleted")) {
                            // Inflating with the parent but without attaching gives the view the
                            // parent's layout params. The explicit addView below then places it in
                            // configuration order.
                            CheckBox checkbox = (CheckBox) inflater.inflate(R.layout.checkbox, llFilterList, false);

                            // A missing ShowCompleted value displays as checked. The FieldValue
                            // below still stores null until the first click, so the map reports
                            // null, not "true", for an untouched checkbox.
                            if (filterValue != null && filterValue.equalsIgnoreCase("true")) {
                                checkbox.setChecked(true);
                            } else if (filterValue == null) {
                                // If null, then assume that ShowCompleted should be true
                                checkbox.setChecked(true);
                            } else {
                                checkbox.setChecked(false);
                            }

                            FieldValue fv = new FieldValue();
                            fv.setInternalName(internalName);
                            fv.setExternalName(field.getExternalName());
                            fv.setDataType(field.getType());
                            fv.setIsCustom(field.getIsCustom());
                            fv.setValue(filterValue);
                            fieldValues.put(internalName, fv);

                            checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogF.d("ConfigManager", "Checkbox Clicked");

                                    // The entry is looked up at click time rather than captured.
                                    // Whatever sits under this key in the shared map when the user
                                    // taps is what gets updated.
                                    FieldValue fv = fieldValues.get(internalName);
                                    CheckBox cb = (CheckBox) v;
                                    if (cb.isChecked()) {
                                        fv.setValue("true");
                                        cb.setBackgroundResource(0);
                                    } else {
                                        fv.setValue("false");

                                        // Only an unchecked box can get the mandatory background.
                                        // Checking it always clears the background.
                                        if (fv.getIsMandatory())
                                            cb.setBackgroundResource(R.color.field_mandatory);
                                        else
                                            cb.setBackgroundResource(0);
                                    }
                                }
                            });

                            // The tag is the internal name, which ties the view to its FieldValue
                            // key in the returned map.
                            checkbox.setTag(field.getInternalName());
                            llFilterList.addView(checkbox);
                        } else {
                            final String labelValue = getLabelValue(context, item);

                            // The array must have exactly three entries. Index 1 is shown for a
                            // stored "false" and index 2 for a stored "true". No stored value maps
                            // to index 0. Any other size skips the field with no view, no map
                            // entry and no divider.
                            final String[] values = context.getResources().getStringArray(R.array.filter_checkbox);
                            if (values == null || values.length != 3) {
                                LogF.e("ConfigManager", "Filter boolean values is null or does not have 3 elements. Cannot layout this field.");
                                continue;
                            }


                            final TextView booleanTV = (TextView) inflater.inflate(R.layout.field_value, llFilterList, false);
                            // The display text comes from the stored values under the item's name,
                            // while the FieldValue below uses the single value under the field's
                            // name.
                            String[] displayValues = fm.getFilterValues(context, fte, item.getInternalName());
                            if (displayValues != null) {
                                String formattedString = formatValues(displayValues);

                                // An empty formatted result shows the "all" hint instead of text.
                                // An exact "false" or "true" is replaced by its label from the
                                // array. Anything else is shown as formatted.
                                if (formattedString.isEmpty())
                                    booleanTV.setHint(R.string.filter_selection_all);
                                else if (formattedString.equals("false"))
                                    booleanTV.setText(values[1]);
                                else if (formattedString.equals("true"))
                                    booleanTV.setText(values[2]);
                                else
                                    booleanTV.setText(formattedString);
                            } else
                                booleanTV.setHint(R.string.filter_selection_all);

                            FieldValue fv = new FieldValue();
                            fv.setInternalName(internalName);
                            fv.setExternalName(field.getExternalName());
                            fv.setDataType(field.getType());
                            fv.setIsCustom(field.getIsCustom());
                            fv.setValue(filterValue);
                            fieldValues.put(internalName, fv);

                            booleanTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    LogF.d("ConfigManager", "View Clicked");

                                    PickListDialogFrag pickListDialogFrag = new PickListDialogFrag();
                                    pickListDialogFrag.setTargetFragment(targetFrag, 0);
                                    pickListDialogFrag.setTitle(labelValue);

                                    FieldValue fv = fieldValues.get(internalName);
                                    // The dialog is preselected only for an exact "false" or
                                    // "true". Null or any other value opens it with nothing
                                    // selected.
                                    if (fv.getValue() != null && fv.getValue().equals("false"))
                                        pickListDialogFrag.setListAndSelectionValues(values, values[1]);
                                    else if (fv.getValue() != null && fv.getValue().equals("true"))
                                        pickListDialogFrag.setListAndSelectionValues(values, values[2]);
                                    else
                                        pickListDialogFrag.setListAndSelectionValues(values, null);
                                    pickListDialogFrag.setTextView(booleanTV);

                                    pickListDialogFrag.show(fragman, "boolean_dialog");
                                }
                            });

                            // Same tag rule as the checkbox. The row and its divider are added
                            // here, and the shared FIELD_REF divider below adds another after it.
                            booleanTV.setTag(field.getInternalName());
                            llFilterList.addView(booleanTV);
                            llFilterList.addView(inflater.inflate(R.layout.divider, llFilterList, false));
                        }
                    } else if (field.getType() == ConfigDataTypeEnum.CHOICE) {
                        final String internalName1 = field.getInternalName();
                        // StartDate is the only CHOICE field laid out here. Any other CHOICE field
                        // is logged, gets no view and no map entry, but still reaches the shared
                        // divider below.
                        if (internalName1.equals("StartDate")) {
                            String startDate = fm.getFilterValue(context, fte, "StartDate");

                            RadioGroup radioGroup = (RadioGroup) inflater.inflate(R.layout.radio_group_start_date, llFilterList, false);
                            // A missing StartDate becomes "All", and unlike ShowCompleted that
                            // default is stored in the FieldValue. An unrecognized stored value
                            // checks the third button but keeps the unrecognized string until the
                            // user changes the selection.
                            if (startDate == null)
                                startDate = "All";

                            if (startDate.equals("Today"))
                                radioGroup.check(R.id.filter_start_date_1);
                            else if (startDate.equals("Week"))
                                radioGroup.check(R.id.filter_start_date_2);
                            else
                                radioGroup.check(R.id.filter_start_date_3);

                            FieldValue fv = new FieldValue();
                            fv.setInternalName(internalName1);
                            fv.setExternalName(field.getExternalName());
                            fv.setDataType(field.getType());
                            fv.setIsCustom(field.getIsCustom());
                            fv.setValue(startDate);
                            fieldValues.put(internalName1, fv);

                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                                    // Store the selected start date range in the field value
                                    FieldValue fv = fieldValues.get(internalName1);
                                    // Guards the lookup in the shared map. When no entry is found,
                                    // the change is logged and dropped.
                                    if (fv == null) {
                                        LogF.e("ConfigManager", "doFilterLayout: Cannot find FieldValue for choice [" + internalName1 + "]");
                                        return;
                                    }
                                    if (id == R.id.filter_start_date_1)
                                        fv.setValue("Today");
                                    else if (id == R.id.filter_start_date_2)
                                        fv.setValue("Week");
                                    else if (id == R.id.filter_start_date_3)
                                        fv.setValue("All");
                                }
                            });

                            radioGroup.setTag(field.getInternalName());
                            llFilterList.addView(radioGroup);
                        } else
                            LogF.e("ConfigManager", "doFilterLayout: CHOICE cannot layout internal name [" + field.getInternalName() + "]");
                    } else {
                        LinearLayout filterValue1 = (LinearLayout) inflater.inflate(R.layout.filter_value, llFilterList, false);

                        final TextView fieldTV = (TextView) filterValue1.findViewById(R.id.vFilterValueTV);
                        ImageView ivClear = (ImageView) filterValue1.findViewById(R.id.vFilterClear_Image);

                        FieldValue fv = new FieldValue();
                        fv.setInternalName(internalName);
                        fv.setExternalName(field.getExternalName());
                        fv.setDataType(field.getType());
                        fv.setIsCustom(field.getIsCustom());
                        fv.setValue(filterValue);
                        // The entry is put before the type switch. A type that falls to the
                        // default case below still leaves its FieldValue in the returned map even
                        // though no row is shown for it.
                        fieldValues.put(field.getInternalName(), fv);

                        fieldTV.setTag(field.getInternalName());

                        // A read-only row shows the stored string as is, with no date or time
                        // formatting, and gets no click listener.
                        if (item.getIsReadOnly()) {
                            // Read Only
                            if (filterValue != null)
                                fieldTV.setText(filterValue);

                            fieldTV.setEnabled(false);
                            // INVISIBLE rather than GONE keeps the icon's space, so read-only rows
                            // keep the same width as editable ones.
                            ivClear.setVisibility(View.INVISIBLE);
                        } else {
                            // Editable
                            ivClear.setVisibility(View.VISIBLE);
                            ivClear.setTag(field.getInternalName());
                            ivClear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The cast happens on each tap, not during layout. A target
                                    // fragment without the listener fails only when the clear icon
                                    // is tapped, and the rethrown exception names the required
                                    // interface.
                                    try {
                                        ClearFilterListener clearFilterListener = (ClearFilterListener) targetFrag;
                                        clearFilterListener.clearFilter(fieldTV);
                                    } catch (ClassCastException e) {
                                        throw new ClassCastException("Calling Fragment must implement " + ClearFilterListener.class.getName());
                                    }
                                }
                            });

                            final String labelValue = getLabelValue(context, item);
                            switch (field.getType()) {
                                case DATE:
                                    if (filterValue != null)
                                        fieldTV.setText(DateHelper.localDate(filterValue));
                                    // Under any calendar type other than Gregorian, the date is
                                    // still displayed but gets no click listener, so the row
                                    // cannot be edited.
                                    ConfigSystem.ConfigCalendarType calendarType = BaseApp.getConfigManager().getSystem(context).getCalendarType();
                                    if (calendarType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                                        fieldTV.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DateDialogFrag dateDialogFrag = new DateDialogFrag();
                                                dateDialogFrag.setTargetFragment(targetFrag, 0);
                                                dateDialogFrag.setTitle(labelValue);

                                                FieldValue fv = fieldValues.get(internalName);
                                                // The dialog is seeded from the current map value. A
                                                // value that does not parse leaves the dialog at its
                                                // own default date.
                                                if (fv != null && fv.getValue() != null) {
                                                    Date date = DateHelper.parseDate(fv.getValue());
                                                    if (date != null)
                                                        dateDialogFrag.setDate(date);
                                                }

                                                dateDialogFrag.setTextView(fieldTV);

                                                dateDialogFrag.show(fragman, "date_picker");
                                            }
                                        });
                                    } else
                                        LogF.e("ConfigManager", "Unsupported calendar type [" + calendarType + "]");
                                    break;
                                case TIME:
                                    if (filterValue != null)
                                        fieldTV.setText(DateHelper.localTime(filterValue));
                                    fieldTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            TimeDialogFrag timeDialogFrag = new TimeDialogFrag();
                                            timeDialogFrag.setTargetFragment(targetFrag, 0);
                                            timeDialogFrag.setTitle(labelValue);

                                            FieldValue fv = fieldValues.get(internalName);
                                            if (fv != null && fv.getValue() != null) {
                                                Date date = DateHelper.parseTime(fv.getValue());
                                                if (date != null)
                                                    timeDialogFrag.setDate(date);
                                            }

                                            timeDialogFrag.setTextView(fieldTV);

                                            timeDialogFrag.show(fragman, "time_picker");
                                        }
                                    });
                                    break;
                                case DATETIME:
                                    if (filterValue !=  null)
                                        fieldTV.setText(DateHelper.localDateTime(filterValue));
                                    // Same rule as DATE. Non-Gregorian calendars leave the
                                    // date-time row display-only.
                                    ConfigSystem.ConfigCalendarType calendarType2 = getInstance().getSystem(context).getCalendarType();
                                    if (calendarType2 == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                                        fieldTV.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DateTimeDialogFrag dateTimeDialogFrag = new DateTimeDialogFrag();
                                                dateTimeDialogFrag.setTargetFragment(targetFrag, 0);
                                                dateTimeDialogFrag.setFieldName(labelValue);
                                                dateTimeDialogFrag.setTitle(labelValue);
                                                dateTimeDialogFrag.setTextView(fieldTV);

                                                FieldValue fv = fieldValues.get(internalName);
                                                if (fv != null && fv.getValue() != null) {
                                                    Date date = DateHelper.parseDateTime(fv.getValue());
                                                    if (date != null)
                                                        dateTimeDialogFrag.setDate(date);
                                                }

                                                dateTimeDialogFrag.show(fragman, "date_time_picker");
                                            }
                                        });
                                    } else
                                        LogF.e("ConfigManager", "Unsupported calendar type [" + calendarType2 + "]");
                                    break;
                                // MULTILINE falls through to STRING and is edited with the
                                // one-line text dialog.
                                case MULTILINE:
                                case STRING:
                                    if (filterValue != null)
                                        fieldTV.setText(filterValue);
                                    fieldTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogF.d("ConfigManager", "View Clicked");

                                            OneLineTextDialogFrag textDialogFrag = new OneLineTextDialogFrag();
                                            textDialogFrag.setTargetFragment(targetFrag, 0);
                                            textDialogFrag.setTitle(labelValue);
                                            textDialogFrag.setTextView(fieldTV);

                                            FieldValue fv = fieldValues.get(internalName);
                                            if (fv != null && fv.getValue() != null)
                                                textDialogFrag.setFieldValue(fv.getValue());

                                            textDialogFrag.show(fragman, "olt_dialog");
                                        }
                                    });
                                    break;
                                case FLOAT:
                                    if (filterValue != null)
                                        fieldTV.setText(filterValue);
                                    fieldTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            FloatDialogFrag floatDialogFrag = new FloatDialogFrag();
                                            floatDialogFrag.setTargetFragment(targetFrag, 0);
                                            floatDialogFrag.setFieldName(labelValue);
                                            floatDialogFrag.setTextView(fieldTV);

                                            FieldValue fv = fieldValues.get(internalName);
                                            if (fv != null && fv.getValue() != null)
                                                floatDialogFrag.setFieldValue(fv.getValue());

                                            floatDialogFrag.show(fragman, "float_dialog");
                                        }
                                    });
                                    break;
                                case INTEGER:
                                    if (filterValue != null)
                                        fieldTV.setText(filterValue);
                                    fieldTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            NumberDialogFrag numberDialogFrag = new NumberDialogFrag();
                                            numberDialogFrag.setTargetFragment(targetFrag, 0);
                                            numberDialogFrag.setFieldName(labelValue);
                                            numberDialogFrag.setTextView(fieldTV);

                                            FieldValue fv = fieldValues.get(internalName);
                                            if (fv != null && fv.getValue() != null)
                                                numberDialogFrag.setFieldValue(fv.getValue());

                                            numberDialogFrag.show(fragman, "number_dialog");
                                        }
                                    });
                                    break;
                                case PHONE:
                                    if (filterValue != null)
                                        fieldTV.setText(filterValue);
                                    fieldTV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            PhoneNumberDialogFrag phoneNumberDialogFrag = new PhoneNumberDialogFrag();
                                            phoneNumberDialogFrag.setTargetFragment(targetFrag, 0);
                                            phoneNumberDialogFrag.setFieldName(labelValue);
                                            phoneNumberDialogFrag.setTextView(fieldTV);

                                            FieldValue fv = fieldValues.get(internalName);
                                            if (fv != null && fv.getValue() != null)
                                                phoneNumberDialogFrag.setFieldValue(fv.getValue());

                                            phoneNumberDialogFrag.show(fragman, "phonenumber_dialog");
                                        }
                                    });
                                    break;
                                // The continue skips both the row and the divider for this item,
                                // but its FieldValue was already stored above.
                                default:
                                    LogF.e("ConfigManager", "doFilterLayout: Unhandled ConfigDataTypeEnum [" + field.getType().name() + "]");
                                    continue;
                            }
                        }

                        llFilterList.addView(filterValue1);
                    }

                    // Shared divider for every FIELD_REF that did not continue earlier. Skipped
                    // items, meaning a missing field definition, a bad boolean array or an
                    // unhandled type, add none.
                    llFilterList.addView(inflater.inflate(R.layout.divider, llFilterList, false));
                    break;
                }
                // Labels are headers only. They add no map entry and no divider.
                case LABEL_REF: {
                    TextView header = (TextView) inflater.inflate(R.layout.section_header, llFilterList, false);
                    header.setText(getLabelValue(context, item));
                    llFilterList.addView(header);
                    break;
                }
                case PICK_LIST_REF: {
                    final String labelValue = getLabelValue(context, item);

                    final List<String> pickItemsName = PickListLifecycle.getPickItemsName(context, item.getInternalName());
                    // The names array is taken once at layout time. A tap after the pick list
                    // changes still offers these names.
                    final String[] values = pickItemsName.toArray(new String[pickItemsName.size()]);

                    final List plItems = PickListLifecycle.getPickListItems(context, item.getInternalName());

                    TextView pickListTV = (TextView) inflater.inflate(R.layout.field_value, llFilterList, false);

                    // Display values are read before the pick list definition is checked. A
                    // missing definition below discards this work and adds nothing for the item.
                    String[] displayValues = fm.getFilterValues(context, fte, item.getInternalName());
                    if (displayValues != null) {
                        String formattedString = formatValues(displayValues);

                        if (formattedString.isEmpty())
                            pickListTV.setHint(R.string.filter_selection_all);
                        else
                            pickListTV.setText(formattedString);
                    } else
                        pickListTV.setHint(R.string.filter_selection_all);

                    ConfigPickList cpl = getPickLists(context).get(item.getInternalName());
                    if (cpl == null) {
                        LogF.e("ConfigManager", "doFilterLayout: Missing data def definition for this pick list ref [" + item.getInternalName() + "]");
                        continue;
                    }

                    FieldValue fv = new FieldValue();
                    fv.setInternalName(cpl.getInternalName());
                    fv.setExternalName(cpl.getExternalName());
                    // Pick lists are stored as multi-choice CHOICE values. The values array may be
                    // null when nothing is stored, and the listener passes it on unchanged.
                    fv.setDataType(ConfigDataTypeEnum.CHOICE);
                    fv.setIsCustom(cpl.getIsCustom());
                    fv.setIsMultiChoice(true);
                    fv.setValues(displayValues);
                    // The entry is keyed by the pick list's own internal name. The tag and the
                    // click lookup use the same key, so those must stay in step if the key
                    // changes.
                    fieldValues.put(cpl.getInternalName(), fv);

                    pickListTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LogF.d("ConfigManager", "View Clicked");

                            PickListMultiDialogFrag pickListMultiDialogFrag = new PickListMultiDialogFrag();
                            pickListMultiDialogFrag.setTargetFragment(targetFrag, 0);
                            pickListMultiDialogFrag.setTitle(labelValue);

                            FieldValue fv = fieldValues.get(cpl.getInternalName());

                            // Checked on each tap. When a pick list is available, the dialog gets
                            // the full item list. Otherwise it gets only the names captured at
                            // layout time. In both cases the current map values are preselected.
                            if (PickListLifecycle.hasPickList(context, cpl.getInternalName())) {
                                if (fv == null)
                                    pickListMultiDialogFrag.setListAndSelectionValues(plItems, (String[]) null);
                                else
                                    pickListMultiDialogFrag.setListAndSelectionValues(plItems, fv.getValues());
                            } else {
                                if (fv == null)
                                    pickListMultiDialogFrag.setListAndSelectionValues(values, (String[]) null);
                                else
                                    pickListMultiDialogFrag.setListAndSelectionValues(values, fv.getValues());
                            }
                            pickListMultiDialogFrag.setTextView(pickListTV);

                            pickListMultiDialogFrag.show(fragman, "plm_dialog");
                        }
                    });

                    pickListTV.setTag(cpl.getInternalName());
                    llFilterList.addView(pickListTV);
                    llFilterList.addView(inflater.inflate(R.layout.divider, llFilterList, false));
                    break;

                }
                // Unknown element types are logged and skipped, leaving no view and no map entry.
                default:
                    LogF.e("ConfigManager", "doFilterLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
                    continue;
            }

        }

        // This is the same map the listeners captured. Checkbox and radio changes keep updating
        // these FieldValue objects after return, so a caller holding the map sees later edits.
        // Entries exist only for items that reached a put; skipped items have no key.
        return fieldValues;
    }
}
