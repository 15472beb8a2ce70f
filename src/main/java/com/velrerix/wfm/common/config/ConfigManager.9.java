package com.velrerix.wfm.common.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

	/**
	 * Fills the cost rows of an already inflated summary layout and does nothing when the layout
	 * is null. Labour is read from the first custom field that has key values and whose external
	 * name maps to "ServiceCall". A value that is missing or unparsable stays at 0.
	 */
	private void populateServiceCostSummaryWidgetForVisit(Context context, LinearLayout costSummaryContainerLayout, 
			WorkActivity workActivity, double serviceCallCost, double promotionLabourDiscountAmount, Hashtable<String, String> woCostData) {
		
		LogF.d("ConfigManager", "populateServiceCostSummaryWidget");
		if (costSummaryContainerLayout == null) {
			return;
		}
				
		HashMap<String, DataField> workActivityCustomFields = workActivity.getCustomFields();
		double baseCost = 0.0f;
		double distanceCost = 0.0f;
		if (workActivityCustomFields != null) {
			Iterator<String> iterator = workActivityCustomFields.keySet().iterator();
			while (iterator.hasNext()) {
				DataField dataField = workActivityCustomFields.get(iterator.next());
				if (dataField.getKeyValues() == null) {
					continue;
				}
				String keyValue = getWidgetInternalNameByExternalName(context, dataField.getExternalName());
				if (keyValue != null && keyValue.equals("ServiceCall")) {
					Hashtable<String, String> itemDataHashtable = (Hashtable<String,String>) dataField.getKeyValues();
					if (itemDataHashtable != null) {
						if (itemDataHashtable.containsKey("BaseCost")) {
							// A Hashtable cannot hold null values, so after containsKey this get
							// returns a string. Only a NumberFormatException can come out of the
							// parse.
							String sBaseCost = itemDataHashtable.get("BaseCost");
							try {
								baseCost = Double.parseDouble(sBaseCost);
							} catch (NumberFormatException e) {
								LogF.e("ConfigManager", "Invalid BaseCost: " + sBaseCost);
							}
						}
						if (itemDataHashtable.containsKey("VisitCost")) {
							String sDistanceCost = itemDataHashtable.get("VisitCost");
							try {
								distanceCost = Double.parseDouble(sDistanceCost);
							} catch (NumberFormatException e) {
								LogF.e("ConfigManager", "Invalid VisitCost: " + sDistanceCost);
							}
						}
						// Distance values are only validated, not used in the summary
						if (itemDataHashtable.containsKey("Distance")) {
							String sDistance = itemDataHashtable.get("Distance");
							try {
								Double.parseDouble(sDistance);
							} catch (NumberFormatException e) {
								LogF.e("ConfigManager", "Invalid Distance: " + sDistance);
							}
						}
						if (itemDataHashtable.containsKey("DistancePrice")) {
							String sDistancePrice = itemDataHashtable.get("DistancePrice");
							try {
								Double.parseDouble(sDistancePrice);
							} catch (NumberFormatException e) {
								LogF.e("ConfigManager", "Invalid DistancePrice: " + sDistancePrice);
							}
						}
					}
					// Only the first matching field is read. HashMap iteration order is
					// unspecified, so if several fields map to "ServiceCall", which one wins is
					// not fixed.
					break;
				}
			}
		}
		
		TextView labelTV = null;

		double pickListCost = PriceHelper.computeTotalPickListCost(context, workActivity);
		labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vPartsAndMaterialsTV);
		labelTV.setText(LocalizationHelper.formatCurrency(context, pickListCost));

		// Labour shown is VisitCost plus BaseCost, so 40 + 25 shows 65. The same sum is written to
		// the service call row further down.
		distanceCost += baseCost;
		labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vLabourTV);
		labelTV.setText(LocalizationHelper.formatCurrency(context, distanceCost));

		RelativeLayout promotionLayout = (RelativeLayout) costSummaryContainerLayout.findViewById(R.id.vPromotionLayout);
		// Safety checks are put in place for null promotion
		double promotionDiscountPct = 0.0f;
		double promotionDiscount = 0.0f;
		// The percentage getter can return null, and it is unboxed below only after this check has
		// passed.
		if (workActivity.getPromotionName() == null || workActivity.getPromotionDiscountPercentage() == null) {
			promotionLayout.setVisibility(View.GONE);
		} else {
			promotionLayout.setVisibility(View.VISIBLE);
			promotionDiscountPct = workActivity.getPromotionDiscountPercentage();
			promotionDiscount = PriceHelper.computeDiscount(promotionLabourDiscountAmount, promotionDiscountPct);
			labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vDiscountTV);
			labelTV.setText(LocalizationHelper.formatCurrency(context, promotionDiscount));
			labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vPromotionDescTV);
			
			labelTV.setText(context.getString(R.string.promotion_code_discount_labour, workActivity.getPromotionName(), 
					Math.round(workActivity.getPromotionDiscountPercentage())));
		}

		labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vServiceCallCostTV);
		labelTV.setText(LocalizationHelper.formatCurrency(context, distanceCost));

		// The subtotal uses the serviceCallCost argument, not the labour figure shown above. It
		// adds promotionDiscount exactly as computeDiscount returns it, and that value stays 0
		// when the promotion row is hidden. For example, parts 120 + service call 65 + labour
		// discount base 50 gives 235 plus that discount.
		double subTotal = pickListCost + serviceCallCost + promotionLabourDiscountAmount + promotionDiscount;
		labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vSubTotalCostTV);
		labelTV.setText(LocalizationHelper.formatCurrency(context, subTotal));
		
		RelativeLayout taxLayout = (RelativeLayout) costSummaryContainerLayout.findViewById(R.id.vTaxLayout);
		double taxAmount = 0.0f;
		labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vTaxCostTV);
		// Tax stays 0 when there is no business name or no business is found. The tax row is still
		// shown with a zero amount.
		if (workActivity.getBusinessName() != null) {
			Business business = BusinessLifecycle.getBusiness(context, workActivity.getBusinessName());
			if (business != null) {
				double gstRate = business.getTaxRate();
				taxAmount = PriceHelper.computeTax(context, gstRate, subTotal);
			}
		}
		labelTV.setText(LocalizationHelper.formatCurrency(context, taxAmount));

		double totalCost = subTotal + taxAmount;
		labelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vTotalCostTV);
		labelTV.setText(LocalizationHelper.formatCurrency(context, totalCost));
		
		// Tag the item data hashtable to the cost summary layout container
		Hashtable<String, String> itemDataHashtable = new Hashtable<String, String>();
		itemDataHashtable.put("TotalCost", String.valueOf(totalCost));
		// This replaces any earlier tag on the container, so readers of the tag get only
		// TotalCost, stored as a string.
		costSummaryContainerLayout.setTag(itemDataHashtable);
	}

	/**
	 * Builds a new taxi summary from the figures stored in the first field mapped to
	 * "TaxiCostSummary". Nothing is recomputed here, so subtotal, tax and total appear exactly as
	 * stored. It returns null before inflating when there are no custom fields.
	 */
	private LinearLayout populateTaxiCostSummaryWidget(Context context, ViewGroup root, String keyValue, WorkActivity workActivity) {
		LogF.d("ConfigManager", "populateTaxiCostSummaryWidget");
		
		HashMap<String, DataField> workActivityCustomFields = workActivity.getCustomFields();
		if (workActivityCustomFields == null) {
			return null;
		}

		double promotionDiscountAmount = 0.0f;
		double distance = 0.0f;
		double distancePrice = 0.0f;
		double distanceCost = 0.0f;
		double baseCost = 0.0f;
		double returnTripCost = 0.0f;
		// ReturnTripSurcharge and StoppageDuration are parsed as integers, so a value such as
		// "1.5" fails and leaves 0.
		int returnTripSurcharge = 0;
		double stoppageCost = 0.0f;
		int stoppageDuration = 0;
		double subTotal = 0.0f;
		double tax = 0.0f;
		double totalCost = 0.0f;
		Iterator<String> iterator = workActivityCustomFields.keySet().iterator();
		while (iterator.hasNext()) {
			DataField dataField = workActivityCustomFields.get(iterator.next());
			if (dataField.getKeyValues() == null) {
				continue;
			}
			String keyValue2 = getWidgetInternalNameByExternalName(context, dataField.getExternalName());
			if (keyValue2 != null && keyValue2.equals("TaxiCostSummary")) {
				Hashtable<String, String> itemDataHashtable = (Hashtable<String,String>) dataField.getKeyValues();
				if (itemDataHashtable != null) {
					// Order cost is only validated, not shown
					if (itemDataHashtable.containsKey("OrderCost")) {
						String sOrderCost = itemDataHashtable.get("OrderCost");
						try {
							Double.parseDouble(sOrderCost);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid OrderCost: " + sOrderCost);
						}
					}
					if (itemDataHashtable.containsKey("BaseCost")) {
						String sBaseCost = itemDataHashtable.get("BaseCost");
						try {
							baseCost = Double.parseDouble(sBaseCost);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid BaseCost: " + sBaseCost);
						}
					}
					if (itemDataHashtable.containsKey("PromotionDiscountAmount")) {
						String sTaxAmount = itemDataHashtable.get("PromotionDiscountAmount");
						try {
							promotionDiscountAmount = Double.parseDouble(sTaxAmount);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid PromotionDiscountAmount: " + sTaxAmount);
						}
					}
					if (itemDataHashtable.containsKey("Distance")) {
						String sDistance = itemDataHashtable.get("Distance");
						try {
							distance = Double.parseDouble(sDistance);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid Distance: " + sDistance);
						}
					}
					if (itemDataHashtable.containsKey("DistancePrice")) {
						String sDistancePrice = itemDataHashtable.get("DistancePrice");
						try {
							distancePrice = Double.parseDouble(sDistancePrice);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid DistancePrice: " + sDistancePrice);
						}
					}
					if (itemDataHashtable.containsKey("DistanceCost")) {
						String sDistanceCost = itemDataHashtable.get("DistanceCost");
						try {
							distanceCost = Double.parseDouble(sDistanceCost);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid DistanceCost: " + sDistanceCost);
						}
					}
					if (itemDataHashtable.containsKey("ReturnTripCost")) {
						String sReturnTripCost = itemDataHashtable.get("ReturnTripCost");
						try {
							returnTripCost = Double.parseDouble(sReturnTripCost);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid ReturnTripCost: " + sReturnTripCost);
						}
					}
					if (itemDataHashtable.containsKey("ReturnTripSurcharge")) {
						String sReturnTripSurcharge = itemDataHashtable.get("ReturnTripSurcharge");
						try {
							returnTripSurcharge = Integer.parseInt(sReturnTripSurcharge);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid ReturnTripSurcharge: " + sReturnTripSurcharge);
						}
					}
					if (itemDataHashtable.containsKey("StoppageCost")) {
						String sStoppageCost = itemDataHashtable.get("StoppageCost");
						try {
							stoppageCost = Double.parseDouble(sStoppageCost);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid StoppageCost: " + sStoppageCost);
						}
					}
					if (itemDataHashtable.containsKey("StoppageDuration")) {
						String sStoppageDuration = itemDataHashtable.get("StoppageDuration");
						try {
							stoppageDuration = Integer.parseInt(sStoppageDuration);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid StoppageDuration: " + sStoppageDuration);
						}
					}
					if (itemDataHashtable.containsKey("SubTotal")) {
						String sSubTotal = itemDataHashtable.get("SubTotal");
						try {
							subTotal = Double.parseDouble(sSubTotal);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid SubTotal: " + sSubTotal);
						}
					}
					if (itemDataHashtable.containsKey("TaxAmount")) {
						String sTaxAmount = itemDataHashtable.get("TaxAmount");
						try {
							tax = Double.parseDouble(sTaxAmount);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid TaxAmount: " + sTaxAmount);
						}
					}
					if (itemDataHashtable.containsKey("TotalCost")) {
						String sTotalCost = itemDataHashtable.get("TotalCost");
						try {
							totalCost = Double.parseDouble(sTotalCost);
						} catch (NumberFormatException e) {
							LogF.e("ConfigManager", "Invalid TotalCost: " + sTotalCost);
						}
					}
				}
				break;
			}
		}

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The view is not attached to root, which only supplies layout params. The caller must add
		// the returned view itself.
		LinearLayout costSummaryContainerLayout = (LinearLayout) layoutInflater.inflate(R.layout.widget_taxi_cost_summary, root, false);

		RelativeLayout promotionLayout = (RelativeLayout) costSummaryContainerLayout.findViewById(R.id.vOrderPromotionLayout);
		TextView promotionDiscountTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vOrderDiscountTV);
		TextView promotionDiscountLabel = (TextView) costSummaryContainerLayout.findViewById(R.id.vOrderDiscountDescLabel);
		// The promotion row appears only for a negative amount, so a discount must be stored as a
		// negative number. Zero or a positive value hides the row.
		if (promotionDiscountAmount < 0.0f) {
			promotionDiscountTV.setText(LocalizationHelper.formatCurrency(context, promotionDiscountAmount));
			// Unlike the visit summary, the percentage goes to the format string unrounded.
			promotionDiscountLabel.setText(context.getString(R.string.ts_cost_discount_desc, workActivity.getPromotionName(), workActivity.getPromotionDiscountPercentage()));

			promotionLayout.setVisibility(View.VISIBLE);
		} else {
			promotionLayout.setVisibility(View.GONE);
		}

		RelativeLayout baseChargeLayout = (RelativeLayout) costSummaryContainerLayout.findViewById(R.id.vDeliveryBaseCostLayout);
		TextView baseCostLabelTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vBaseCostLabel);
		TextView baseCostTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vBaseCostTV);
		RelativeLayout distanceChargeLayout = (RelativeLayout) costSummaryContainerLayout.findViewById(R.id.vDeliveryDistanceCostLayout);
		TextView distanceChargeTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vDistanceCostTV);
		TextView distanceDescTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vDistanceDescTV);

		// Assume initially that all layout are visible
		baseChargeLayout.setVisibility(View.VISIBLE);
		distanceChargeLayout.setVisibility(View.VISIBLE);
		
		// Only an exact zero hides the base row. A negative base cost is still shown.
		if (baseCost == 0) {
			baseChargeLayout.setVisibility(View.GONE);
		} else {
			baseCostTV.setText(LocalizationHelper.formatCurrency(context, baseCost));
		}

		// With no positive distance cost, the distance row is hidden and the base row is
		// relabelled as a local ride fare.
		if (distanceCost > 0) {
			distanceChargeTV.setText(LocalizationHelper.formatCurrency(context, distanceCost));
		} else {
			distanceChargeLayout.setVisibility(View.GONE);
			baseCostLabelTV.setText(R.string.ts_taxi_fare_local_ride);
		}
		
		// The distance description is set even when its row was hidden above. It includes the
		// price only when that price is positive.
		if (distancePrice> 0) {
			distanceDescTV.setText(context.getString(R.string.ts_cost_delivery_desc, distance, String.valueOf(distancePrice)));
		} else {
			distanceDescTV.setText(context.getString(R.string.ts_km, distance));
		}

		TextView stoppageTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vStoppageCostTV);
		TextView stoppageDescTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vStoppageDescTV);
		stoppageTV.setText(LocalizationHelper.formatCurrency(context, stoppageCost));
		// Divides by 60 and rounds any remainder up, so 125 gives 3, 120 gives 2 and 0 gives 0. A
		// negative remainder also counts as nonzero, so -30 gives 1.
		int minutes = stoppageDuration / 60;
		stoppageDuration %= 60;
		if (stoppageDuration != 0) {
			minutes ++;
		}
		stoppageDescTV.setText(LocalizationHelper.formatDuration(context, minutes));

		TextView returnTripTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vReturnTripCostTV);
		TextView returnTripDescTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vReturnTripDescTV);
		returnTripTV.setText(LocalizationHelper.formatCurrency(context, returnTripCost));
		returnTripDescTV.setText(context.getString(R.string.ts_taxi_return_trip_desc, returnTripSurcharge));

		RelativeLayout subTotalCostLayout = (RelativeLayout) costSummaryContainerLayout.findViewById(R.id.vSubTotalLayout);
		TextView subTotalCostTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vSubTotalCostTV);
		subTotalCostTV.setText(LocalizationHelper.formatCurrency(context, subTotal));

		RelativeLayout taxLayout = (RelativeLayout) costSummaryContainerLayout.findViewById(R.id.vTaxLayout);
		TextView taxTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vTaxCostTV);
		// A zero tax hides both the subtotal and tax rows, leaving only the total. The subtotal
		// text is still set, but it is not visible.
		if (tax == 0) {
			subTotalCostLayout.setVisibility(View.GONE);
			taxLayout.setVisibility(View.GONE);
		} else {
			taxTV.setText(LocalizationHelper.formatCurrency(context, tax));
		}

		TextView totalTV = (TextView) costSummaryContainerLayout.findViewById(R.id.vTotalCostTV);
		totalTV.setText(LocalizationHelper.formatCurrency(context, totalCost));

		return costSummaryContainerLayout;
	}

}
