package com.velrerix.wfm.common.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.dialog.SignatureViewerDialogFrag;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds views inside a LinearLayout from configured item lists (sections, field values, labels
 * and pick lists) for steps, activities and orders.
 */
public class ConfigManager {

	private HashMap<String, ConfigActivityCreate> mActivityCreate = null;

	/**
	 * Exact, case-sensitive match on the field name, and null is never baseline. Pickup location
	 * and taxi request fields count as baseline too.
	 */
	public static boolean isBaselineActivityField(String fieldName) {
		if (fieldName == null) {
			return false;
		}

		if (fieldName.equals("ActivityNum")) {
			return true;
		}
		if (fieldName.equals("BusinessName")) {
			return true;
		}

		if (fieldName.equals("CustomerNum")) {
			return true;
		}
		if (fieldName.equals("EarliestStart")) {
			return true;
		}

		if (fieldName.equals("LatestStart")) {
			return true;
		}
		if (fieldName.equals("Created")) {
			return true;
		}
		if (fieldName.equals("Completed")) {
			return true;
		}
		if (fieldName.equals("Closed")) {
			return true;
		}
		if (fieldName.equals("CompleteBy")) {
			return true;
		}

		if (fieldName.equals("ActivityOrdinal")) {
			return true;
		}

		if (fieldName.equals("FirstName")) {
			return true;
		}
		if (fieldName.equals("LastName")) {
			return true;
		}
		if (fieldName.equals("Address")) {
			return true;
		}
		if (fieldName.equals("Site")) {
			return true;
		}
		if (fieldName.equals("Latitude")) {
			return true;
		}

		if (fieldName.equals("ListNum")) {
			return true;
		}
		if (fieldName.equals("Longitude")) {
			return true;
		}
		if (fieldName.equals("Phone")) {
			return true;
		}
		if (fieldName.equals("PromotionName")) {
			return true;
		}
		if (fieldName.equals("PromotionDiscountPercentage")) {
			return true;
		}

		if (fieldName.equals("ExpectedDuration")) {
			return true;
		}
		if (fieldName.equals("ActualDuration")) {
			return true;
		}
		if (fieldName.equals("ActivityUpdateCount")) {
			return true;
		}
		if (fieldName.equals("ActivityData")) {
			return true;
		}
		if (fieldName.equals("ActivityStateName")) {
			return true;
		}

		if (fieldName.equals("ActivityCodeName")) {
			return true;
		}
		if (fieldName.equals("PriorityName")) {
			return true;
		}
		if (fieldName.equals("IsAccepted")) {
			return true;
		}
		if (fieldName.equals("IsAutoAssignable")) {
			return true;
		}
		if (fieldName.equals("IsEmergency")) {
			return true;
		}

		if (fieldName.equals("AreaName")) {
			return true;
		}
		if (fieldName.equals("SkillName")) {
			return true;
		}
		if (fieldName.equals("OrderNum")) {
			return true;
		}
		if (fieldName.equals("AssignedUser")) {
			return true;
		}
		if (fieldName.equals("AttachmentsData")) {
			return true;
		}
		
		if (fieldName.equals("TravelDistance")) {
			return true;
		}
		if (fieldName.equals("TravelDuration")) {
			return true;
		}

		if (isPickupLocationField(fieldName)) {
			return true;
		}

		if (isTaxiRequestField(fieldName)) {
			return true;
		}

		return false;
	}

	/**
	 * True on the first configuration whose secondary code equals activityCode. A null
	 * activityCode never matches, and the log names the configuration key it belongs to.
	 */
	public boolean isSecondaryActivityCode(final Context context, final String activityCode) {
		final HashMap<String, ConfigActivityCreate> map = getAllConfigActivityCreate(context);
		final Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			final String key = keys.next();
			// Keys come from the map just fetched but values are read from mActivityCreate, so
			// this relies on mActivityCreate holding every key of that map.
			final ConfigActivityCreate cac = mActivityCreate.get(key);
			if (cac.getSecondaryActivityCode() != null && cac.getSecondaryActivityCode().equals(activityCode)) {
				LogF.d("ConfigManager", "Activity code [" + activityCode + "] is a secondary activity to [" + key + "]");
				return true;
			}
		}
		return false;
	}

	public boolean isSuggestionActivityCode(final Context context, final String activityCode) {
		// mActivityCreate is read directly and is not loaded here, so it must already be non-null.
		// A code absent from the map is not a suggestion.
		if (mActivityCreate.containsKey(activityCode)) {
			return mActivityCreate.get(activityCode).getIsSuggestion();
		}
		return false;
	}

	/**
	 * Flat print form of a step. Every view goes straight into ll, with no section containers and
	 * no dividers, and values come from the step's parsed data.
	 */
	public void doStepPrintLayout(final Context context, final WorkStep step, final LinearLayout ll) {
		LogF.d("ConfigManager", "doStepPrintLayout: step name [" + step.getActionName() + "]");

		// Parse the CustData field
		final CustDataParser parser = new CustDataParser();
		// Parsed before the configuration lookup, so the step data is parsed even when the method
		// then returns without adding views.
		final HashMap<String, DataField>  configFields = parser.parse(step.getStepData());
		LogF.d("ConfigManager", "Parsed CustData. Found " + configFields.size() + " fields");

		TextView tv;

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ConfigAction configAction = getConfigAction(context, step.getActionName());
		// Without a configuration for the action, only a short toast is shown and ll is left
		// unchanged.
		if (configAction == null) {
			final String message = context.getResources().getString(R.string.no_configuration, step.getActionName());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return;
		}

		for (ConfigItem item : configAction.getItems()) {
			switch (item.getType()) {
				case SECTION:
					tv = (TextView) inflater.inflate(R.layout.section_header, ll, false);
					tv.setText(getLabelValue(context, item));
					ll.addView(tv);
					break;
				case FIELD_REF:
					final ConfigField field = getFields(context).get(item.getInternalName());
					if (field == null) {
						LogF.e("ConfigManager", "doActivityDetailsLayout: No data field defined for [" + item.getInternalName() + "]");
						// continue moves to the next item of the for loop, so an undefined field
						// adds no view at all, not even an empty one.
						continue;
					}
					final String fieldValue = getFieldValue(context, item, configFields);
						// Checked only for "true" in any letter case. Null or any other text
						// leaves it unchecked.
						if (field.getType() == ConfigDataTypeEnum.BOOLEAN) {
							final CheckBox cb = (CheckBox) inflater.inflate(R.layout.checkbox, ll, false);
							if (fieldValue != null && fieldValue.equalsIgnoreCase("true")) {
								cb.setChecked(true);
							} else {
								cb.setChecked(false);
							}
							ll.addView(cb);
						} else {
							tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
							// A null value still adds the empty TextView, so the row keeps its
							// place under its label.
							if (fieldValue != null) {
								switch (field.getType()) {
									// DATE, TIME and DATETIME values go through DateHelper for
									// local display. Other types show the raw text.
									case DATE:
										tv.setText(DateHelper.localDate(fieldValue));
										break;
									case TIME:
										tv.setText(DateHelper.localTime(fieldValue));
										break;
									case DATETIME:
										tv.setText(DateHelper.localDateTime(fieldValue));
										break;
									default:
										tv.setText(fieldValue);
								}
							}
							ll.addView(tv);
						}
					break;
				case LABEL_REF:
					tv = (TextView) inflater.inflate(R.layout.field_name, ll, false);
					tv.setText(getLabelValue(context, item));
					ll.addView(tv);
					break;
				case PICK_LIST_REF:
					final ConfigPickList picklist = getPickLists(context).get(item.getInternalName());
					if (picklist == null) {
						LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
						continue;
					}
					tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
					getPickListValue(context, item, configFields);
					if (picklist.getIsMultiChoice()) {
						// Multi-choice lists show all selected values as one string built by
						// formatValues.
						tv.setText(formatValues(getPickListValues(context, item, configFields)));
					} else {
						tv.setText(getPickListValue(context, item, configFields));
					}
					ll.addView(tv);
					break;
				default:
					LogF.e("ConfigManager", "doStepPrintLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
					break;
			}
		}
	}

	/**
	 * This goes through the Config to setup the layout as per the configuration values.
	 * @param context
	 * @param step
	 * @param ll
	 * @param fragman pass this in to show a child dialog w/in, for ex, signature viewer
	 * @param tf pass in the fragment that is the target
	 */
    public void doStepDetailsLayout(final Context context, final WorkStep step, final LinearLayout ll, final FragmentManager fragman, final Fragment tf) {
		LogF.d("ConfigManager", "doStepDetailsLayout: step name [" + step.getActionName() + "]");

		// Without a target layout nothing can be built, so the method returns before parsing the
		// step data.
		if (ll == null) {
			LogF.e("ConfigManager", "formLayout is null! Cannot start details layout!");
			return;
		}
		
		// Parse the CustData field
		final CustDataParser parser = new CustDataParser();
		final HashMap<String, DataField>  configFields = parser.parse(step.getStepData());
		LogF.d("ConfigManager", "Parsed CustData. Found " + configFields.size() + " fields");

		TextView tv;
		// Stays null until the first SECTION item. Items before any section are added straight to
		// ll, and every item after a section goes into that section's container until the next
		// SECTION replaces it.
		LinearLayout gridLayout = null;

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ConfigAction configAction = getConfigAction(context, step.getActionName());
		if (configAction == null) {
			final String message = context.getResources().getString(R.string.no_configuration, step.getActionName());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return;
		}
		final List<ConfigItem> fields = configAction.getItems();
		for (ConfigItem item : fields) {
			switch (item.getType()) {
				case SECTION:
					// Inflated with the parent for layout params but not attached. addView
					// attaches it so it can hold the items that follow.
					gridLayout = (LinearLayout) inflater.inflate(R.layout.section, ll, false);
					ll.addView(gridLayout);

					tv = (TextView) inflater.inflate(R.layout.section_header, gridLayout, false);
					tv.setText(getLabelValue(context, item));
					gridLayout.addView(tv);
					gridLayout.addView(inflater.inflate(R.layout.divider, gridLayout, false));
					break;
				case FIELD_REF:
					final ConfigField field = getFields(context).get(item.getInternalName());
					if (field == null) {
						LogF.e("ConfigManager", "doStepDetailsLayout: No data field defined for [" + item.getInternalName() + "]");
						continue;
					}
					// Holds the value for every field type here, not only signatures.
					final String sigData = getFieldValue(context, item, configFields);
					if (field.getType() == ConfigDataTypeEnum.BOOLEAN) {
						final CheckBox cb;
						if (gridLayout != null) {
							cb = (CheckBox) inflater.inflate(R.layout.checkbox, gridLayout, false);
							gridLayout.addView(cb);
						} else {
							cb = (CheckBox) inflater.inflate(R.layout.checkbox, ll, false);
							ll.addView(cb);
						}
						if (sigData != null && sigData.equalsIgnoreCase("true")) {
							cb.setChecked(true);
						} else {
							cb.setChecked(false);
						}
						// The checkbox is display only, so the user cannot change a recorded value
						// from the details view.
						cb.setClickable(false);
					} else if (field.getType() == ConfigDataTypeEnum.SIGNATURE) {
						// tv will say "View" unless there is no sigData, then it says "None"
						if (gridLayout != null) {
							tv = (TextView) inflater.inflate(R.layout.field_value, gridLayout, false);
							gridLayout.addView(tv);
						} else {
							tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
							ll.addView(tv);
						}
						if (sigData != null) {
							tv.setText(R.string.signature_view);
							// The listener captures sigData, tf and fragman, so the dialog shows
							// the value as it was when the layout was built. tf is set as the
							// target with request code 0.
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Create the dialog with the signature
									SignatureViewerDialogFrag sigdlg = SignatureViewerDialogFrag.newInstance(sigData, false);
									sigdlg.setTargetFragment(tf, 0 /*request code*/);
									sigdlg.show(fragman, "signature_viewer");
								}
							});
						} else {
							// Without a value the row shows the "none" text and gets no click
							// handler.
							tv.setText(R.string.signature_none);
						}
					} else {
						if (gridLayout != null) {
							tv = (TextView) inflater.inflate(R.layout.field_value, gridLayout, false);
							gridLayout.addView(tv);
						} else {
							tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
							ll.addView(tv);
						}
						if (sigData != null) {
							switch (field.getType()) {
								case DATE:
									tv.setText(DateHelper.localDate(sigData));
									break;
								case TIME:
									tv.setText(DateHelper.localTime(sigData));
									break;
								case DATETIME:
									tv.setText(DateHelper.localDateTime(sigData));
									break;
								default:
									tv.setText(sigData);
							}
						}
					}
					// Every field row, of any type, is followed by a divider in the same container
					// as the row.
					if (gridLayout != null) {
						gridLayout.addView(inflater.inflate(R.layout.divider, gridLayout, false));
					} else {
						ll.addView(inflater.inflate(R.layout.divider, ll, false));
					}
					break;
				case LABEL_REF:
					if (gridLayout != null) {
						tv = (TextView) inflater.inflate(R.layout.field_name, gridLayout, false);
						gridLayout.addView(tv);
					} else {
						tv = (TextView) inflater.inflate(R.layout.field_name, ll, false);
						ll.addView(tv);
					}
					tv.setText(getLabelValue(context, item));
					break;
				case PICK_LIST_REF:
					final ConfigPickList picklist = getPickLists(context).get(item.getInternalName());
					if (picklist == null) {
						LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
						continue;
					}
					if (gridLayout != null) {
						tv = (TextView) inflater.inflate(R.layout.field_value, gridLayout, false);
						gridLayout.addView(tv);
						// The divider follows the value directly, matching the divider added after
						// field rows.
						gridLayout.addView(inflater.inflate(R.layout.divider, gridLayout, false));
					} else {
						tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
						ll.addView(tv);
						ll.addView(inflater.inflate(R.layout.divider, ll, false));
					}
					if (picklist.getIsMultiChoice()) {
						tv.setText(formatValues(getPickListValues(context, item, configFields)));
					} else {
						tv.setText(getPickListValue(context, item, configFields));
					}
					break;
				default:
					LogF.e("ConfigManager", "doStepDetailsLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
					break;
			}
		}
		// The check counts configured items, not views added, so this trailing view is added even
		// when every item was skipped. It always goes into ll, never into the current section.
		if (!fields.isEmpty()) {
			// Add a final element so that last divider appears above it and not right at the end
			tv = (TextView) inflater.inflate(R.layout.field_name, ll, false);
			ll.addView(tv);
		}
	}

	/**
	 * Same flat print form as doStepPrintLayout, but the configuration is chosen by activity code
	 * name and values are read from the WorkActivity itself.
	 */
	public void doActivityPrintLayout(final Context context, final WorkActivity act, final LinearLayout ll) {
		LogF.d("ConfigManager", "doActivityPrintLayout: activity code name [" + act.getActivityCodeName() + "]");

		TextView tv;

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ConfigActivityDetails configAD = getConfigActivityDetails(context, act.getActivityCodeName());
		if (configAD == null) {
			final String message = context.getResources().getString(R.string.no_configuration, act.getActivityCodeName());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return;
		}
		final List<ConfigItem> fields = configAD.getItems();
		for (ConfigItem item : fields) {
			switch (item.getType()) {
				case SECTION:
					tv = (TextView) inflater.inflate(R.layout.section_header, ll, false);
					tv.setText(getLabelValue(context, item));
					ll.addView(tv);
					break;
				case FIELD_REF:
					final ConfigField field = getFields(context).get(item.getInternalName());
					if (field == null) {
						LogF.e("ConfigManager", "doActivityDetailsLayout: No data field defined for [" + item.getInternalName() + "]");
						continue;
					}
					final String fieldValue = getFieldValue(context, item, act);
						if (field.getType() == ConfigDataTypeEnum.BOOLEAN) {
							final CheckBox cb;
							cb = (CheckBox) inflater.inflate(R.layout.checkbox, ll, false);
							ll.addView(cb);
							if (fieldValue != null && fieldValue.equalsIgnoreCase("true")) {
								cb.setChecked(true);
							} else {
								cb.setChecked(false);
							}
						} else {
							tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
							ll.addView(tv);
							if (fieldValue != null) {
								switch (field.getType()) {
									case DATE:
										tv.setText(DateHelper.localDate(fieldValue));
										break;
									case TIME:
										tv.setText(DateHelper.localTime(fieldValue));
										break;
									case DATETIME:
										tv.setText(DateHelper.localDateTime(fieldValue));
										break;
									default:
										tv.setText(fieldValue);
								}
							}
						}
					break;
				case LABEL_REF:
					tv = (TextView) inflater.inflate(R.layout.field_name, ll, false);
					ll.addView(tv);
					tv.setText(getLabelValue(context, item));
					break;
				case PICK_LIST_REF:
					final ConfigPickList picklist = getPickLists(context).get(item.getInternalName());
					if (picklist == null) {
						LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
						continue;
					}
						tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
						ll.addView(tv);
					if (picklist.getIsMultiChoice()) {
						tv.setText(formatValues(getPickListValues(context, item, act)));
					} else {
						tv.setText(getPickListValue(context, item, act));
					}
					break;
				default:
					LogF.e("ConfigManager", "doActivityPrintLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
					break;
			}
		}
	}

	/**
	 * Same flat print form, chosen by order code name, with values read from the WorkOrder.
	 */
	public void doOrderPrintLayout(final Context context, final WorkOrder wo, final LinearLayout ll) {
		LogF.d("ConfigManager", "doOrderPrintLayout: order code name [" + wo.getOrderCodeName() + "]");

		TextView tv;

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ConfigOrderDetails configOrderDetails = getConfigOrderDetails(context, wo.getOrderCodeName());
		if (configOrderDetails == null) {
			final String message = context.getResources().getString(R.string.no_configuration, wo.getOrderCodeName());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return;
		}
		final List<ConfigItem> fields = configOrderDetails.getItems();
		for (ConfigItem item : fields) {
			switch (item.getType()) {
				case SECTION:
					tv = (TextView) inflater.inflate(R.layout.section_header, ll, false);
					tv.setText(getLabelValue(context, item));
					ll.addView(tv);
					break;
				case FIELD_REF:
					final ConfigField field = getFields(context).get(item.getInternalName());
					if (field == null) {
						LogF.e("ConfigManager", "doActivityDetailsLayout: No data field defined for [" + item.getInternalName() + "]");
						continue;
				    }
					final String fieldValue = getFieldValue(context, item, wo);
						if (field.getType() == ConfigDataTypeEnum.BOOLEAN) {
							final CheckBox cb;
							cb = (CheckBox) inflater.inflate(R.layout.checkbox, ll, false);
							ll.addView(cb);
							if (fieldValue != null && fieldValue.equalsIgnoreCase("true")) {
								cb.setChecked(true);
							} else {
								cb.setChecked(false);
							}
						} else {
							tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
							ll.addView(tv);
							if (fieldValue != null) {
								switch (field.getType()) {
									case DATE:
										tv.setText(DateHelper.localDate(fieldValue));
										break;
									case TIME:
										tv.setText(DateHelper.localTime(fieldValue));
										break;
									case DATETIME:
										tv.setText(DateHelper.localDateTime(fieldValue));
										break;
									default:
										tv.setText(fieldValue);
								}
							}
						}
					break;
				case LABEL_REF:
					tv = (TextView) inflater.inflate(R.layout.field_name, ll, false);
					ll.addView(tv);
					tv.setText(getLabelValue(context, item));
					break;
				case PICK_LIST_REF:
					final ConfigPickList picklist = getPickLists(context).get(item.getInternalName());
					if (picklist == null) {
						LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
						continue;
					}
						tv = (TextView) inflater.inflate(R.layout.field_value, ll, false);
						ll.addView(tv);
					if (picklist.getIsMultiChoice()) {
						tv.setText(formatValues(getPickListValues(context, item, wo)));
					} else {
						tv.setText(getPickListValue(context, item, wo));
					}
					break;
				default:
					LogF.e("ConfigManager", "doOrderPrintLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
					break;
			}
		}
	}
}
