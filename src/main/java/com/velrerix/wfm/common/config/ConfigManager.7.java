package com.velrerix.wfm.common.config;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.LocalizationHelper;
import java.util.HashMap;
import java.util.Hashtable;

import timber.log.Timber;

public class ConfigManager {

    /**
     * Populates an editable labour widget from the saved key values and attaches key listeners
     * that recalculate the hourly, travel and total costs as the user types.
     *
     * @param context
     * @param labourWidget
     * @param widgetTag
     * @param customFields
     */
    private void populateLabourWidgetEdittable(final Context context, final LinearLayout labourWidget, final ConfigItem widgetTag, HashMap<String, FieldValue> customFields) {
        LogF.d("ConfigManager", "populateLabourWidgetEdittable");
        // With a null widget nothing is populated and no listeners are attached.
        if(labourWidget == null) { return; } //invalid layout

        FieldValue labourParams = customFields.get("Labour");
        // Without the Labour key values there is nowhere to store edits, so no listeners are
        // attached and no fields are filled.
        if(labourParams == null || labourParams.getKeyValues() == null) { //Field value does not have key-value parameters
            LogF.e("ConfigManager", "Missing FieldValue or KeyValues for Labour widget! Cannot save values.");
            return; //necessary field values are missing. Can't do any populating
        }

        final EditText hourET = labourWidget.findViewById(R.id.vLabourHoursET);
        final EditText labourRateET = labourWidget.findViewById(R.id.vLabourRateET);
        final TextView totalHourlyCostTV = labourWidget.findViewById(R.id.vTotalHourlyCostTV);
        final TextView travelCostTV = labourWidget.findViewById(R.id.vLabourTravelCostTV);
        final TextView totalCostTV = labourWidget.findViewById(R.id.vTotalLabourCostTV);
        // Edits are written straight into this table taken from customFields, so they stay in the
        // Labour FieldValue without a separate save step. Every value is read back by casting it
        // to String.
        final Hashtable keyValues = labourParams.getKeyValues();
        //HOURS
        hourET.setOnKeyListener(new View.OnKeyListener() {
            // These handlers run only on key events. setText does not raise key events, so the
            // initial values filled in below never pass through here, and the totals are computed
            // once at the end instead.
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key release is handled, by which point the typed character is already in
                // the field's text. Every path returns false, so the event is not consumed and the
                // field still handles the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    String hoursString = hourET.getText().toString();

                    try {
                        // Clearing the field blanks the cost displays but keeps the last valid
                        // Hours in keyValues.
                        if(hoursString == null || hoursString.isEmpty()) { //remove cost fields
                            totalHourlyCostTV.setText(null);
                            travelCostTV.setText(null);
                            totalCostTV.setText(null);
                            return false;
                        }

                        double hours = Double.valueOf(hoursString);
                        // A negative value is flagged and not stored. The previous Hours,
                        // TravelCost and TotalCost stay as they were.
                        if(hours < 0) {
                            hourET.setError(context.getString(R.string.labour_invalid_hours));
                            return false;
                        }
                        keyValues.put("Hours", hoursString);

                        if(keyValues.containsKey("HourlyRate")) { //calculate fields
                            try {
                                double rate = Double.valueOf((String) keyValues.get("HourlyRate"));
                                double hourlyCosts = hours * rate;
                                totalHourlyCostTV.setText(LocalizationHelper.formatCurrency(context, hourlyCosts)); //show updated hourly cost

                                // Travel cost depends on the rate only, not on hours. A rate of 50
                                // gives 15 travel, and 2 hours then give 100 + 15 = 115 in total.
                                // It is stored under TravelCost, the key the display method reads
                                // back.
                                double travelCosts = 0.30 * rate; //travel cost is 30% of hourly rate
                                keyValues.put("TravelCost", String.valueOf(travelCosts));
                                travelCostTV.setText(LocalizationHelper.formatCurrency(context, travelCosts)); //show updated travel cost

                                double totalCosts = hourlyCosts + travelCosts;
                                LogF.d("ConfigManager", "New labour charges: " + hours + " * " + rate + " + " + travelCosts + " = " + hourlyCosts);
                                keyValues.put("TotalCost", String.valueOf(totalCosts));
                                totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalCosts)); //show updated total cost
                            } catch (NumberFormatException e) {
                                LogF.e("ConfigManager", "Invalid hourly rate: " + (String) keyValues.get("HourlyRate"));
                                return false;
                            }
                        } else { //cannot calculate fields
                            totalHourlyCostTV.setText(null);
                            travelCostTV.setText(null);
                            totalCostTV.setText(null);
                        }
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid hours: " + hoursString);
                        hourET.setError(context.getString(R.string.labour_invalid_hours));
                    }
                }

                return false;
            } //end onKey
        });
        //END HOURS

        //HOURLY RATE
        if(widgetTag.getEditHourlyRate()) { //allow editting
            LogF.d("ConfigManager", "Hourly rate is edittable.");

            labourRateET.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String rateString = labourRateET.getText().toString();
                        try {
                            if(rateString == null || rateString.isEmpty()) { //remove cost fields
                                totalHourlyCostTV.setText(null);
                                travelCostTV.setText(null);
                                totalCostTV.setText(null);
                                return false;
                            }

                            double rate = Double.valueOf(rateString);
                            if(rate < 0) {
                                labourRateET.setError(context.getString(R.string.cost_invalid_value));
                                return false;
                            }
                            keyValues.put("HourlyRate", rateString);

                            if(keyValues.containsKey("Hours")) {
                                try {
                                    double hours = Double.valueOf((String) keyValues.get("Hours"));
                                    double hourlyCosts = hours * rate;
                                    totalHourlyCostTV.setText(LocalizationHelper.formatCurrency(context, hourlyCosts)); //show updated hourly cost

                                    // This is the same cost rule as the hours listener. The two
                                    // blocks must stay in step, or editing either field will give
                                    // a different total.
                                    double travelCosts = 0.30 * rate; //travel cost is 30% of hourly rate
                                    keyValues.put("TravelCost", String.valueOf(travelCosts));
                                    travelCostTV.setText(LocalizationHelper.formatCurrency(context, travelCosts)); //show updated travel cost

                                    double totalCosts = hourlyCosts + travelCosts;
                                    LogF.d("ConfigManager", "New labour charges: " + hours + " * " + rate + " + " + travelCosts + " = " + hourlyCosts);
                                    keyValues.put("TotalCost", String.valueOf(totalCosts));
                                    totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalCosts)); //show updated total cost
                                } catch (NumberFormatException e) {
                                    LogF.e("ConfigManager", "Invalid hours: " + (String) keyValues.get("Hours"));
                                    return false;
                                }
                            } else { //cannot calculate fields
                                totalHourlyCostTV.setText(null);
                                travelCostTV.setText(null);
                                totalCostTV.setText(null);
                            }
                        } catch (NumberFormatException e) {
                            LogF.e("ConfigManager", "Invalid hourly rate: " + rateString);
                            labourRateET.setError(context.getString(R.string.cost_invalid_value));
                        }
                    }

                    return false;
                } //end onKey
            });
        } else { //cannot allow editting
            LogF.d("ConfigManager", "Hourly rate is not edittable.");
            // When disabled, the field still shows the stored or crew rate that is set below.
            labourRateET.setEnabled(false);
        }
        //END HOURLY RATE

        double hours = 0.0;
        if(keyValues.containsKey("Hours")) {
            try {
                hours = Double.valueOf((String) keyValues.get("Hours"));
                hourET.setText((String) keyValues.get("Hours"));
            } catch (NumberFormatException e) {
                LogF.e("ConfigManager", "Invalid hours: " + (String) keyValues.get("Hours"));
            }
        } else {
            LogF.d("ConfigManager", "No Hours key");
        }

        double hourlyRate = 0.0;
        if(keyValues.containsKey("HourlyRate")) { //use provided hourly rate
            try {
                hourlyRate = Double.valueOf((String) keyValues.get("HourlyRate"));
                labourRateET.setText((String) keyValues.get("HourlyRate"));
            } catch (NumberFormatException e) {
                LogF.e("ConfigManager", "Invalid hourly rate: " + (String) keyValues.get("HourlyRate"));
            }
        } else { //use signed in crew's hourly rate
            LogF.d("ConfigManager", "No HourlyRate in keyValues");
            // This is reached only when no HourlyRate is stored. Returning here skips the cost
            // output below, so the cost fields keep whatever they showed before.
            Crew crew = AllUserLifecycle.getCrew(context, BaseApp.getUserID());
            if(crew == null) {
                LogF.e("ConfigManager", "Unable to find signed in crew record! Cannot populate labour widget");
                return; //necessary field values are missing. Can't do any populating
            }

            double crewRate = crew.getLabourRate();
            // A negative crew rate leaves the rate field blank, but the rate is stored and used as
            // 0.0.
            if(crewRate >= 0.0)
                labourRateET.setText(String.valueOf(crew.getLabourRate()));
            else {
                LogF.e("ConfigManager", "Crew hourly rate is negative! Defaulting to zero.");
                crewRate = 0.0;
            }

            hourlyRate = crewRate;
            // The hours listener computes costs only when HourlyRate is present. Storing the crew
            // rate here lets typing hours produce totals without the rate field being touched.
            keyValues.put("HourlyRate", String.valueOf(crewRate)); //save default rate in the key values in case user doesn't edit field
        }

        //output calculated values
        double hourlyCosts = hours * hourlyRate;
        LogF.d("ConfigManager", "New hourly charges: " + hours + "*" + hourlyRate + " = " + hourlyCosts);
        totalHourlyCostTV.setText(LocalizationHelper.formatCurrency(context, hourlyCosts)); //show updated hourly cost

        // On first display the travel cost comes only from the stored TravelCost, not from the
        // rate. A record without it shows 0 travel cost even when a rate is known, until hours or
        // rate is edited.
        double travelCosts = 0.0;
        if(keyValues.containsKey("TravelCost")) {
            try {
                travelCosts = Double.valueOf((String) keyValues.get("TravelCost"));
            } catch (NumberFormatException e) {
                LogF.e("ConfigManager", "Invalid travel cost: " + keyValues.get("TravelCost"));
            }
        }
        travelCostTV.setText(LocalizationHelper.formatCurrency(context, travelCosts)); //show updated travel cost

        double totalCosts = hourlyCosts + travelCosts;
        // TotalCost is rewritten on every population, so it matches the displayed total even if
        // nothing is edited.
        keyValues.put("TotalCost", String.valueOf(totalCosts));
        totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalCosts)); //show updated total cost
        //END OUTPUT
    } //end populateLabourWidgetEdittable

    //DISPLAY METHOD
    /**
     * Populates the labour widget with information from the activity record. The user cannot edit any fields in the widget.
     * Default values are only used if keyValues don't exist.
     *
     * @param labourWidget
     * @param activity
     */
    private void populateLabourWidget(Context context, LinearLayout labourWidget, WorkActivity activity) {
        LogF.d("ConfigManager", "populateLabourWidget (activity)");
        if(labourWidget == null) { return; } //invalid layout
        TextView hoursTV = labourWidget.findViewById(R.id.vLabourHoursTV);
        TextView rateTV = labourWidget.findViewById(R.id.vLabourRateTV);
        TextView totalHourlyCostTV = labourWidget.findViewById(R.id.vTotalHourlyCostTV);
        TextView travelCostTV = labourWidget.findViewById(R.id.vLabourTravelCostTV);
        TextView totalLabourCostTV = labourWidget.findViewById(R.id.vTotalLabourCostTV);

        //output default empty totals
        totalHourlyCostTV.setText(LocalizationHelper.formatCurrency(context, 0.0));
        travelCostTV.setText(LocalizationHelper.formatCurrency(context, 0.0));
        totalLabourCostTV.setText(LocalizationHelper.formatCurrency(context, 0.0));

        // Zero totals were shown above, so the widget still has values when the activity has no
        // custom fields or no Labour record.
        HashMap<String, DataField> customFields = activity.getCustomFields();
        if(customFields == null) { return; }

        double hours = 0.0;
        double hourlyRate = 0.0;
        double travelCosts = 0.0;
        double totalHourlyCost = 0.0;
        // HashMap iteration order is unspecified. If several fields resolve to Labour, which one
        // is shown is not fixed.
        for(String key : customFields.keySet()) {
            DataField currField = customFields.get(key);
            if(currField.getKeyValues() == null) { continue; } //cannot calculate total costs or populate displays without the labour parameters

            // Fields are matched by the internal widget name resolved from their external name.
            String widgetName = getWidgetInternalNameByExternalName(context, currField.getExternalName());
            if (widgetName == null || !widgetName.equals("Labour")) { //only check labour data
                continue;
            }

            Hashtable keyValues = currField.getKeyValues();
            if(keyValues == null) {
                break; //nothing to process
            }

            if(keyValues.containsKey("Hours")) {
                try {
                    hours = Double.parseDouble((String) keyValues.get("Hours")); //use hours for calculation
                    hoursTV.setText((String) keyValues.get("Hours"));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid Hours: " + (String) keyValues.get("Hours"));
                }
            }

            if(keyValues.containsKey("HourlyRate")) {
                try {
                    hourlyRate = Double.parseDouble((String) keyValues.get("HourlyRate")); //use hourly rate for calculation
                    rateTV.setText(LocalizationHelper.formatCurrency(context, hourlyRate));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid HourlyRate: " + (String) keyValues.get("HourlyRate"));
                }
            }

            //we still want to display this even if hours and rate could not be parsed
            if(keyValues.containsKey("TravelCost")) {
                try {
                    travelCosts = Double.parseDouble((String) keyValues.get("TravelCost")); //use travel costs for calculation
                    travelCostTV.setText(LocalizationHelper.formatCurrency(context, travelCosts));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid TravelCost: " + (String) keyValues.get("TravelCost"));
                }
            }

            // The loop stops after the first Labour field even if some of its values failed to
            // parse. Those displays keep their defaults.
            break; //only use one Labour widget record (if it exists)
        } //end for loop

        totalHourlyCost = hours * hourlyRate;
        totalHourlyCostTV.setText(LocalizationHelper.formatCurrency(context, totalHourlyCost));

        double totalCost = totalHourlyCost + travelCosts;
        totalLabourCostTV.setText(LocalizationHelper.formatCurrency(context, totalCost));

        // The tag is replaced by a new table holding only TotalCost as a String. For example, 3
        // hours at 40 plus 12 travel gives "132.0".
        Hashtable keyValues = new Hashtable(); //keep the total cost on the widget itself
        keyValues.put("TotalCost", String.valueOf(totalCost));
        labourWidget.setTag(keyValues);
    } //end populateLabourWidget

    /**
     * Populates the service call widget with information from the activity record. The user cannot edit any fields in the widget.
     * Default values are only used if keyValues don't exist.
     *
     * @param serviceCallWidget
     * @param activity
     */
    private void populateServiceCallWidget(Context context, LinearLayout serviceCallWidget, WorkActivity activity, boolean isUpfrontMedicoWidget) {
        LogF.d("ConfigManager", "populateServiceCallWidget (activity)");
        if(serviceCallWidget == null) { return; } //invalid layout
        TextView baseCostTV = serviceCallWidget.findViewById(R.id.vBaseCostTV);
        TextView fixedFeeTV = serviceCallWidget.findViewById(R.id.vFixedCostTV);
        TextView distanceTV = serviceCallWidget.findViewById(R.id.vDistanceTV);
        LinearLayout costPerKmLL = serviceCallWidget.findViewById(R.id.costPerKmLinearLayout);
        LinearLayout distanceLL = serviceCallWidget.findViewById(R.id.distanceLinearLayout);
        LinearLayout medicoChargesLL = serviceCallWidget.findViewById(R.id.vMedicoChargesLinearLayout);
        LinearLayout visitCostLL = serviceCallWidget.findViewById(R.id.visitCostValueLinearLayout);
        TextView distanceChargesTV = serviceCallWidget.findViewById(R.id.vDistancePriceTV);
        TextView totalCostTV = serviceCallWidget.findViewById(R.id.vTotalServiceCallCostTV);

        try {
            // The per-kilometre and distance rows are always hidden here. The try lets a layout
            // that lacks one of these rows still be populated.
            costPerKmLL.setVisibility(View.GONE);
            distanceLL.setVisibility(View.GONE);

            if(isUpfrontMedicoWidget) {
                medicoChargesLL.setVisibility(View.VISIBLE);
                visitCostLL.setVisibility(View.GONE);
            } else {
                medicoChargesLL.setVisibility(View.GONE);
                visitCostLL.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        //output default empty total
        totalCostTV.setText(LocalizationHelper.formatCurrency(context, 0.0));

        HashMap<String, DataField> customFields = activity.getCustomFields();
        if(customFields == null) { return; }

        double totalCost = 0.0;
        for(String key : customFields.keySet()) {
            DataField currField = customFields.get(key);
            if(currField.getKeyValues() == null) { continue; } //cannot calculate total costs or populate displays without the service call parameters

            String widgetName = getWidgetInternalNameByExternalName(context, currField.getExternalName());
            if (widgetName == null || !widgetName.equals("ServiceCall")) { //only check service call data
                continue;
            }

            Hashtable keyValues = currField.getKeyValues();
            if(keyValues == null) {
                break; //nothing to process
            }

            if(keyValues.containsKey("BaseCost")) {
                try {
                    double baseCost = Double.parseDouble((String) keyValues.get("BaseCost"));
                    double visitCost = Double.parseDouble((String) keyValues.get("VisitCost"));
                    // Both cost keys feed one sum; for example, base 200 and visit 50 show 250.
                    // The upfront medico layout shows the sum as base cost, and the other layout
                    // shows it as the fixed fee below.
                    if(isUpfrontMedicoWidget) {
                        baseCostTV.setText(LocalizationHelper.formatCurrency(context, baseCost + visitCost));
                    }
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid BaseCost: " + (String) keyValues.get("BaseCost"));
                }
            }

            if(keyValues.containsKey("VisitCost")) {
                try {
                    double baseCost = Double.parseDouble((String) keyValues.get("BaseCost"));
                    double visitCost = Double.parseDouble((String) keyValues.get("VisitCost"));
                    if(!isUpfrontMedicoWidget) {
                        fixedFeeTV.setText(LocalizationHelper.formatCurrency(context, baseCost + visitCost));
                    }
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid VisitCost: " + (String) keyValues.get("VisitCost"));
                }
            }

            if(keyValues.containsKey("Distance")) {
                try {
                    // The value is parsed only to reject non-numeric text. The stored string is
                    // shown as is, not reformatted.
                    Double.parseDouble((String) keyValues.get("Distance")); //only show a valid distance
                    distanceTV.setText((String) keyValues.get("Distance"));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid Distance: " + (String) keyValues.get("Distance"));
                }
            }

            if(keyValues.containsKey("DistancePrice")) {
                try {
                    double distanceCosts = Double.parseDouble((String) keyValues.get("DistancePrice"));
                    distanceChargesTV.setText(LocalizationHelper.formatCurrency(context, distanceCosts));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid DistancePrice: " + (String) keyValues.get("DistancePrice"));
                }
            }

            // The total is taken from the stored TotalCost, not summed from the parts above.
            // Without it the total stays 0.0, and that is what goes into the tag.
            if(keyValues.containsKey("TotalCost")) { //get total cost for service call widget
                try {
                    totalCost = Double.parseDouble((String) keyValues.get("TotalCost"));
                    totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalCost));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid TotalCost: " + (String) keyValues.get("TotalCost"));
                }
            }

            break; //only use one ServiceCall widget record (if it exists)
        } //end for loop

        // This follows the same tag rule as the labour widget: the tag holds only TotalCost, as a
        // String.
        Hashtable keyValues = new Hashtable(); //keep the total cost on the widget itself
        keyValues.put("TotalCost", String.valueOf(totalCost));
        serviceCallWidget.setTag(keyValues);
    } //end populateServiceCallWidget
    //END DISPLAY METHOD
} //END ConfigManager class
