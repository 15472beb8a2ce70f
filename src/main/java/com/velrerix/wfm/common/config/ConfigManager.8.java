package com.velrerix.wfm.common.config;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PriceHelper;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class ConfigManager {

    // ServiceCall/Pricing widget
    /** Applicable fields (all stored as strings holding doubles):
     * "BaseCost" -- base cost of the service call
     * "Distance" -- travelled distance
     * "DistancePrice" -- price per distance unit
     * "TotalCost" -- BaseCost + Distance * DistancePrice
     */
    private void populateServiceCallWidget(Context context, LinearLayout widget,
                                           HashMap<String, FieldValue> fieldValues, boolean isReadOnly) {

        LogF.d("ConfigManager", "populateServiceCallWidget (hashmap)");

        if (widget == null) return;

        FieldValue fieldValue = fieldValues.get("ServiceCall");
        final Hashtable<String, String> keyValues = fieldValue != null ? fieldValue.getKeyValues() : null;
        // Without the ServiceCall key/value table, nothing can be saved, so the widget is left
        // unfilled even in read-only mode.
        if (fieldValue == null || keyValues == null) {
            LogF.e("ConfigManager", "Missing FieldValue or KeyValues for ServiceCall widget! Cannot save values.");
            return;
        }

        // The widget layout must contain all four views; each is used without a null check.
        final EditText baseCostET = (EditText) widget.findViewById(R.id.vBaseCostTV);
        final EditText distanceET = (EditText) widget.findViewById(R.id.vDistanceTV);
        final EditText distancePriceET = (EditText) widget.findViewById(R.id.vDistancePriceTV);
        final TextView totalCostTV = (TextView) widget.findViewById(R.id.vTotalServiceCallCostTV);
        // Shows a zero total until a stored TotalCost or a recomputation replaces it.
        totalCostTV.setText(LocalizationHelper.formatCurrency(context, 0.0));

        // In read-only mode the fields are disabled and get no listeners, so keyValues is never
        // changed here.
        if (isReadOnly) {
            baseCostET.setEnabled(false);
            distanceET.setEnabled(false);
            distancePriceET.setEnabled(false);
        } else {
            baseCostET.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Recompute the total once a key is released
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        String baseCostS = baseCostET.getText().toString();
                        try {
                            if (baseCostS != null && !baseCostS.isEmpty()) {
                                double baseCost = Double.valueOf(baseCostS);
                                if (baseCost < 0) {
                                    baseCostET.setError(context.getString(R.string.cost_invalid_value));
                                    // A negative entry is flagged and never stored, so keyValues
                                    // keeps the last accepted BaseCost.
                                    return false;
                                }
                                keyValues.put("BaseCost", baseCostS);

                                // A total is computed only once all three values are in keyValues.
                                // For example, BaseCost 50, Distance 12 and DistancePrice 1.5 give
                                // 50 + 12 * 1.5 = 68, stored as "68.0".
                                if (keyValues.containsKey("DistancePrice") && keyValues.containsKey("Distance")) {

                                    try {
                                        double distance;
                                        double distancePrice;
                                        double distanceCost;
                                        double totalServiceCallCost;
                                        // Only the two stored values are parsed here; the edited
                                        // value was already parsed above. A bad stored string
                                        // leaves the shown total unchanged.
                                        distancePrice = Double.valueOf(keyValues.get("DistancePrice"));
                                        distance = Double.valueOf(keyValues.get("Distance"));
                                        distanceCost = distance * distancePrice;

                                        totalServiceCallCost = baseCost + distanceCost;
                                        LogF.d("ConfigManager", "New service call charges: " + baseCost + " + " + distanceCost + " = " + totalServiceCallCost);
                                        keyValues.put("TotalCost", String.valueOf(totalServiceCallCost));
                                        totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalServiceCallCost));
                                    } catch (NumberFormatException e) {
                                        LogF.e("ConfigManager", "Invalid double (somewhere): BaseCost [" + keyValues.get("BaseCost") + "]"
                                                + "Distance [" + keyValues.get("Distance") + "] "
                                                + "DistancePrice [" + keyValues.get("DistancePrice") + "]");
                                        return false;
                                    }
                                } else { // Otherwise, blank total
                                    totalCostTV.setText(null);
                                }
                            } else {
                                // Blank base cost: clear the total
                                totalCostTV.setText(null);
                            }
                        } catch (NumberFormatException e) {
                            LogF.e("ConfigManager", "Invalid BaseCost: " + baseCostS);
                            baseCostET.setError(context.getString(R.string.cost_invalid_value));
                        }
                    }
                    // Returning false leaves the key event unconsumed, so the EditText still
                    // handles it. Text is read on ACTION_UP, after the typed character has been
                    // applied.
                    return false;
                }
            });

            distanceET.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Recompute the total once a key is released

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String distanceS = distanceET.getText().toString();
                        try {
                            if (distanceS != null && !distanceS.isEmpty()) {
                                double distance = Double.valueOf(distanceS);
                                if (distance < 0) {
                                    distanceET.setError(context.getString(R.string.service_call_invalid_distance));
                                    return false;
                                }
                                // Stored as typed text, not as the parsed double, after the
                                // negative check passes.
                                keyValues.put("Distance", distanceS);

                                if (keyValues.containsKey("BaseCost") && keyValues.containsKey("DistancePrice")) {
                                    try {
                                        double distanceCost;
                                        double distancePrice;
                                        double baseCost;
                                        double totalServiceCallCost;
                                        baseCost = Double.valueOf(keyValues.get("BaseCost"));
                                        distancePrice = Double.valueOf(keyValues.get("DistancePrice"));
                                        distanceCost = distance * distancePrice;

                                        totalServiceCallCost = baseCost + distanceCost;
                                        LogF.d("ConfigManager", "New service call charges: " + baseCost + " + " + distanceCost + " = " + totalServiceCallCost);
                                        keyValues.put("TotalCost", String.valueOf(totalServiceCallCost));
                                        totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalServiceCallCost));
                                    } catch (NumberFormatException e) {
                                        LogF.e("ConfigManager", "Invalid double (somewhere): BaseCost [" + keyValues.get("BaseCost") + "]"
                                                + "Distance [" + keyValues.get("Distance") + "] "
                                                + "DistancePrice [" + keyValues.get("DistancePrice") + "]");
                                        return false;
                                    }
                                } else { // Otherwise, blank total
                                    totalCostTV.setText(null);
                                }
                            } else {
                                // Blank distance: clear the total
                                totalCostTV.setText(null);
                            }
                        } catch (NumberFormatException e) {
                            LogF.e("ConfigManager", "Invalid distance: " + distanceS);
                            distanceET.setError(context.getString(R.string.service_call_invalid_distance));
                        }
                    }
                    return false;
                }
            });

            distancePriceET.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Recompute the total once a key is released

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String distancePriceS = distancePriceET.getText().toString();
                        try {
                            if (distancePriceS != null && !distancePriceS.isEmpty()) {
                                double distancePrice = Double.valueOf(distancePriceS);
                                if (distancePrice < 0) {
                                    distancePriceET.setError(context.getString(R.string.cost_invalid_value));
                                    return false;
                                }
                                // Same update rule as the other two fields: validate, store, then
                                // recompute only when all three values are present.
                                keyValues.put("DistancePrice", distancePriceS);

                                if (keyValues.containsKey("BaseCost") && keyValues.containsKey("Distance")) {

                                    try {
                                        double distance;
                                        double distanceCost;
                                        double baseCost;
                                        double totalServiceCallCost;
                                        baseCost = Double.valueOf(keyValues.get("BaseCost"));
                                        distance = Double.valueOf(keyValues.get("Distance"));
                                        distanceCost = distance * distancePrice;

                                        totalServiceCallCost = baseCost + distanceCost;
                                        LogF.d("ConfigManager", "New service call charges: " + baseCost + " + " + distanceCost + " = " + totalServiceCallCost);
                                        keyValues.put("TotalCost", String.valueOf(totalServiceCallCost));
                                        totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalServiceCallCost));
                                    } catch (NumberFormatException e) {
                                        LogF.e("ConfigManager", "Invalid double (somewhere): BaseCost [" + keyValues.get("BaseCost") + "]"
                                                + "Distance [" + keyValues.get("Distance") + "] "
                                                + "DistancePrice [" + keyValues.get("DistancePrice") + "]");
                                        return false;
                                    }
                                } else { // Otherwise, blank total
                                    totalCostTV.setText(null);
                                }
                            } else {
                                // Blank distance price: clear the total
                                totalCostTV.setText(null);
                            }
                        } catch (NumberFormatException e) {
                            LogF.e("ConfigManager", "Invalid DistancePrice: " + distancePriceS);
                            distancePriceET.setError(context.getString(R.string.cost_invalid_value));
                        }
                    }
                    return false;
                }
            });

        }


        // Stored values are loaded after the listeners are attached. setText does not raise key
        // events, so loading neither recomputes nor rewrites TotalCost.
        double totalServiceCallCost = 0;

        if (keyValues != null) {
            if (keyValues.containsKey("BaseCost")) {
                try {
                    double baseCost = Double.parseDouble(keyValues.get("BaseCost"));
                    // BaseCost and DistancePrice are shown re-formatted from the parsed double, so
                    // a stored "5" appears as "5.0". Distance is shown as stored.
                    baseCostET.setText(String.valueOf(baseCost));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid BaseCost: " + keyValues.get("BaseCost"));
                }
            }

            if (keyValues.containsKey("Distance")) {
                try {
                    // Parsed only to validate the stored value
                    double distance = Double.parseDouble(keyValues.get("Distance"));
                    distanceET.setText(keyValues.get("Distance"));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid Distance: " + keyValues.get("Distance"));
                }
            }

            if (keyValues.containsKey("DistancePrice")) {
                try {
                    double distancePrice = Double.parseDouble(keyValues.get("DistancePrice"));
                    distancePriceET.setText(String.valueOf(distancePrice));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid DistancePrice: " + keyValues.get("DistancePrice"));
                }
            }
            if (keyValues.containsKey("TotalCost")) {
                try {
                    totalServiceCallCost = Double.parseDouble(keyValues.get("TotalCost"));
                    totalCostTV.setText(LocalizationHelper.formatCurrency(context, totalServiceCallCost));
                } catch (NumberFormatException e) {
                    LogF.e("ConfigManager", "Invalid DistancePrice: " + keyValues.get("DistancePrice"));
                }
            }
        }
        // The tag holds the total as loaded at population time, or 0 when TotalCost is absent or
        // unparseable. The key listeners update keyValues and the total text, but not this tag
        // table.
        Hashtable<String, String> widgetCachedValues = new Hashtable<>();
        widgetCachedValues.put("TotalCost", String.valueOf(totalServiceCallCost));
        widget.setTag(widgetCachedValues);
    }

    // OrderCostSummary widget
    /** Applicable fields (all stored as strings holding doubles):
     * "OrderCost" -- ordered items cost
     * "BaseCost" -- delivery base cost
     * "Distance" -- delivery distance
     * "DistancePrice" -- delivery price per distance unit
     * "TaxAmount" -- tax amount
     * "PromotionDiscountAmount" -- promotion discount, shown only when negative
     * "SubTotal" -- pre-tax total cost
     * "TotalCost" -- total cost
     */
    private LinearLayout populateOrderCostSummaryWidget(Context context, ViewGroup parent,
                                                        String serviceName, WorkActivity workActivity) {

        LogF.d("ConfigManager", "populateOrderCostSummaryWidget");

        HashMap<String, DataField> customFields = workActivity.getCustomFields();
        // A null return means there are no custom fields. Callers must handle it, because no
        // widget is inflated.
        if (customFields == null) return null;

        double totalOrderedItemsCost = 0;

        double totalCost = 0;
        double subtotalCost = 0;
        double taxCost = 0;
        double promotionCost = 0;
        double baseCost = 0;
        double distancePrice = 0;
        double distance = 0;
        boolean includeDelivery = false;

        // Find the first DataField of the WorkActivity that belongs to the OrderCostSummary widget
        Iterator<String> fieldListIter = customFields.keySet().iterator();
        while (fieldListIter.hasNext()) {
            String fieldKey = fieldListIter.next();
            DataField dataField = customFields.get(fieldKey);

            // Fields without key/values are skipped before the widget-name lookup.
            if (dataField.getKeyValues() == null) continue;

            String internalName = getWidgetInternalNameByExternalName(context, dataField.getExternalName());

            // If data field is from widget OrderCostSummary
            if (internalName == null || !internalName.equals("OrderCostSummary")) continue;

            Hashtable<String, String> keyValues = dataField.getKeyValues();

            // Each amount stays 0 when its key is missing or does not parse.
            if (keyValues != null) {
                if (keyValues.containsKey("OrderCost")) {
                    try {
                        totalOrderedItemsCost = Double.parseDouble(keyValues.get("OrderCost"));
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid OrderCost: " + keyValues.get("OrderCost"));
                    }
                }

                if (keyValues.containsKey("BaseCost")) {
                    try {
                        baseCost = Double.parseDouble(keyValues.get("BaseCost"));
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid BaseCost: " + keyValues.get("BaseCost"));
                    }
                }

                if (keyValues.containsKey("PromotionDiscountAmount")) {
                    try {
                        promotionCost = Double.parseDouble(keyValues.get("PromotionDiscountAmount"));
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid PromotionDiscountAmount: " + keyValues.get("PromotionDiscountAmount"));
                    }
                }

                if (keyValues.containsKey("Distance")) {
                    try {
                        distance = Double.parseDouble(keyValues.get("Distance"));
                        // Delivery rows are shown only when Distance parses. A missing
                        // DistancePrice then gives a distance cost of 0.
                        includeDelivery = true;
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid Distance: " + keyValues.get("Distance"));
                    }
                }

                if (keyValues.containsKey("DistancePrice")) {
                    try {
                        distancePrice = Double.parseDouble(keyValues.get("DistancePrice"));
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid DistancePrice: " + keyValues.get("DistancePrice"));
                    }
                }

                // SubTotal, TaxAmount and TotalCost are shown as stored; they are not recomputed
                // from the other amounts here.
                if (keyValues.containsKey("SubTotal")) {
                    try {
                        subtotalCost = Double.parseDouble(keyValues.get("SubTotal"));
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid SubTotal: " + keyValues.get("SubTotal"));
                    }
                }

                if (keyValues.containsKey("TaxAmount")) {
                    try {
                        taxCost = Double.parseDouble(keyValues.get("TaxAmount"));
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid TaxAmount: " + keyValues.get("TaxAmount"));
                    }
                }

                if (keyValues.containsKey("TotalCost")) {
                    try {
                        totalCost = Double.parseDouble(keyValues.get("TotalCost"));
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Invalid DistancePrice: " + keyValues.get("DistancePrice"));
                    }
                }
            }

            // Only the first OrderCostSummary field is read. HashMap order is unspecified, so when
            // several match, which one is used is not fixed.
            break;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout widget;

        TextView textView;
        // The "delivery" layout has no ordered-items row. Every other service name uses the order
        // layout and shows OrderCost. Both layouts must hold the promotion, delivery, subtotal,
        // tax and total views.
        if (serviceName != null && serviceName.equals("delivery")) {
            // attachToRoot is false: parent only supplies layout params, and the caller must add
            // the returned widget itself.
            widget = (LinearLayout) inflater.inflate(R.layout.widget_delivery_cost_summary, parent, false);
        } else {
            widget = (LinearLayout) inflater.inflate(R.layout.widget_order_cost_summary, parent, false);
            textView = (TextView) widget.findViewById(R.id.vOrderedItemsTV);
            String orderItemsS = LocalizationHelper.formatCurrency(context, totalOrderedItemsCost);
            textView.setText(orderItemsS);
        }

        RelativeLayout promotionLayout = (RelativeLayout) widget.findViewById(R.id.vOrderPromotionLayout);
        TextView promotionDiscountTV = (TextView) widget.findViewById(R.id.vOrderDiscountTV);
        TextView promotionDiscountDescTV = (TextView) widget.findViewById(R.id.vOrderDiscountDescLabel);
        // The discount is stored as a negative amount. Zero or a positive value hides the
        // promotion row.
        if (promotionCost < 0) {
            promotionDiscountTV.setText(LocalizationHelper.formatCurrency(context, promotionCost));
            promotionDiscountDescTV.setText(context.getString(R.string.ts_cost_discount_desc,
                    workActivity.getPromotionName(), workActivity.getPromotionDiscountPercentage()));
            promotionLayout.setVisibility(View.VISIBLE);
        } else {
            promotionLayout.setVisibility(View.GONE);
        }

        RelativeLayout baseCostLayout = (RelativeLayout) widget.findViewById(R.id.vDeliveryBaseCostLayout);
        TextView deliveryBaseTV = (TextView) widget.findViewById(R.id.vBaseCostTV);
        RelativeLayout distanceCostLayout = (RelativeLayout) widget.findViewById(R.id.vDeliveryDistanceCostLayout);
        TextView deliveryDistanceTV = (TextView) widget.findViewById(R.id.vDistanceCostTV);
        TextView deliveryDistanceDescTV = (TextView) widget.findViewById(R.id.vDistanceDescTV);
        if (includeDelivery) {
            baseCostLayout.setVisibility(View.VISIBLE);
            distanceCostLayout.setVisibility(View.VISIBLE);
            deliveryBaseTV.setText(LocalizationHelper.formatCurrency(context, baseCost));
            // The distance cost is Distance * DistancePrice. For example, 12 * 1.5 shows 18 in
            // currency format.
            deliveryDistanceTV.setText(LocalizationHelper.formatCurrency(context, distance * distancePrice));
            // Distance is passed as a double and the price as its String.valueOf text, so the
            // format string must accept those argument types.
            deliveryDistanceDescTV.setText(context.getString(R.string.ts_cost_delivery_desc, distance, String.valueOf(distancePrice)));
        } else {
            baseCostLayout.setVisibility(View.GONE);
            distanceCostLayout.setVisibility(View.GONE);
        }

        textView = (TextView) widget.findViewById(R.id.vSubTotalCostTV);
        String subTotalS = LocalizationHelper.formatCurrency(context, subtotalCost);
        textView.setText(subTotalS);

        textView = (TextView) widget.findViewById(R.id.vTaxCostTV);
        String taxCostS = LocalizationHelper.formatCurrency(context, taxCost);
        textView.setText(taxCostS);

        textView = (TextView) widget.findViewById(R.id.vTotalCostTV);
        String totalCostS = LocalizationHelper.formatCurrency(context, totalCost);
        textView.setText(totalCostS);

        return widget;
    }

    private void populateServiceCostSummaryWidget(Context context, LinearLayout widget, WorkActivity workActivity,
                                                  double serviceCallCost, double labourCost, boolean isTechVisitMode) {
        LogF.d("ConfigManager", "populateServiceCostSummaryWidget");

        if (widget == null) return;

        RelativeLayout scLayout = (RelativeLayout) widget.findViewById(R.id.vServiceCallCostLayout);
        RelativeLayout labourLayout = (RelativeLayout) widget.findViewById(R.id.vLabourLayout);
        RelativeLayout partsLayout = (RelativeLayout) widget.findViewById(R.id.vPartsAndMaterialsLayout);
        // Tech-visit mode shows the service call and parts rows and hides labour. Otherwise the
        // reverse applies.
        if (isTechVisitMode) {
            scLayout.setVisibility(View.VISIBLE);
            partsLayout.setVisibility(View.VISIBLE);
            labourLayout.setVisibility(View.GONE);
        } else {
            scLayout.setVisibility(View.GONE);
            partsLayout.setVisibility(View.GONE);
            labourLayout.setVisibility(View.VISIBLE);
        }

        TextView textView = (TextView) widget.findViewById(R.id.vPartsAndMaterialsTV);
        // The parts cost is always computed and added to the subtotal, whichever rows are visible.
        double totalPickListCost = PriceHelper.computeTotalPickListCost(context, workActivity);
        String partsAndMaterialsS = LocalizationHelper.formatCurrency(context, totalPickListCost);
        textView.setText(partsAndMaterialsS);

        textView = (TextView) widget.findViewById(R.id.vLabourTV);
        String labourS = LocalizationHelper.formatCurrency(context, labourCost);
        textView.setText(labourS);

        RelativeLayout promotionLayout = (RelativeLayout) widget.findViewById(R.id.vPromotionLayout);
        double promotionCost = 0;
        // A promotion applies only when both name and percentage are set. Otherwise the discount
        // stays 0.
        if (workActivity.getPromotionName() == null ||
                workActivity.getPromotionDiscountPercentage() == null) {
            promotionLayout.setVisibility(View.GONE);
        } else {
            promotionLayout.setVisibility(View.VISIBLE);
            // The discount is based on labour cost only and is added, not subtracted, into the
            // subtotal below.
            promotionCost = PriceHelper.computeDiscount(labourCost, workActivity.getPromotionDiscountPercentage());
            textView = (TextView) widget.findViewById(R.id.vDiscountTV);
            textView.setText(LocalizationHelper.formatCurrency(context, promotionCost));

            textView = (TextView) widget.findViewById(R.id.vPromotionDescTV);
            String promotionS = context.getString(
                    R.string.promotion_code_discount_labour,
                    workActivity.getPromotionName(),
                    Math.round(workActivity.getPromotionDiscountPercentage())
            );
            textView.setText(promotionS);
        }


        textView = (TextView) widget.findViewById(R.id.vServiceCallCostTV);
        String scCostS = LocalizationHelper.formatCurrency(context, serviceCallCost);
        textView.setText(scCostS);

        textView = (TextView) widget.findViewById(R.id.vSubTotalCostTV);
        // The subtotal sums all four amounts regardless of which rows are visible. For example,
        // parts 40 + service call 60 + labour 100 + discount -10 gives 190.
        double subTotalCost = totalPickListCost + serviceCallCost + labourCost + promotionCost;
        String subTotalCostS = LocalizationHelper.formatCurrency(context, subTotalCost);
        textView.setText(subTotalCostS);

        RelativeLayout taxLayout = (RelativeLayout) widget.findViewById(R.id.vTaxLayout);
        textView = (TextView) widget.findViewById(R.id.vTaxCostTV);
        Business business;
        double taxCost = 0;
        // Tax is taken on the subtotal after the discount. It stays 0 when there is no business
        // name or no business by that name.
        if (workActivity.getBusinessName() != null &&
                (business = BusinessLifecycle.getBusiness(context, workActivity.getBusinessName())) != null) {
            taxCost = PriceHelper.computeTax(context, business.getTaxRate(), subTotalCost);
        }
        String taxCostS = LocalizationHelper.formatCurrency(context, taxCost);
        textView.setText(taxCostS);

        textView = (TextView) widget.findViewById(R.id.vTotalCostTV);
        double totalCost = subTotalCost + taxCost;
        String totalCostS = LocalizationHelper.formatCurrency(context, totalCost);
        textView.setText(totalCostS);

        // The tag caches the computed total so it can be read back from the widget without
        // reparsing the text.
        Hashtable<String, String> widgetCachedValues = new Hashtable<>();
        widgetCachedValues.put("TotalCost", String.valueOf(totalCost));
        widget.setTag(widgetCachedValues);
    }
}
