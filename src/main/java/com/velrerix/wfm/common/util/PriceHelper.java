/*
 * Static pricing helpers that turn saved form values and activity data into money amounts. They
 * sum ordered note and pick-list prices, work out promotion discounts as negative amounts, apply a
 * percentage tax rounded to cents, and assemble service-call and taxi fare totals. Prices are held
 * as strings and parsed when used; entries that will not parse are logged and left out rather than
 * failing the call. The taxi methods read the "TaxiCostSummary" key-value pairs, recompute
 * subtotal, discount, tax and total, and write everything back through TaxiCostSummaryBuilder.
 * Nothing is kept between calls; only computeTax reads a stored preference through the Context.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.config.DataNoteItem;
import com.velrerix.wfm.common.config.DataPickItem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.config.TaxiCostSummaryBuilder;
import com.velrerix.wfm.common.entity.CalculatedCost;
import com.velrerix.wfm.common.entity.CheckItem;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.PromotionTypeEnum;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PriceHelper {
	
	/**
	 * Name of the SharedPreferences file that computeTax opens in private mode.
	 */
	private static final String PREFS = "TetraPrefs";
	/**
	 * Preference key whose integer value computeTax reads, defaulting to 0 when absent.
	 */
	private static final String SERVER_CHOICE = "ServerChoice";
	private static final String TAG = "PriceHelper";

	/**
	 * Sums every ordered entry across all form values and returns the total unrounded; a null map
	 * yields 0. For each FieldValue, a non-null note list is summed and its pick items are not
	 * looked at; otherwise each pick item adds its unit price times its quantity. The promotion
	 * only decides whether sale prices count.
	 */
	public static double computeOrderedItemsTotal(HashMap<String, FieldValue> formValues, Promotion validPromotion) {
		double orderItemsTotal = 0;
		
		if (formValues == null) {
			LogF.w(TAG, "No saved form values! This is probably a configuration error. Returning 0.");
			return 0;
		}
		
		for (Object key : formValues.keySet()) {
			FieldValue widgetValues = formValues.get(key);
			List<DataNoteItem> noteList = widgetValues.getNoteItems();
			
			// Note prices are plain amounts with no quantity; an unparsable one is logged and left
			// out while the rest still count.
			if (noteList != null) {
				for (DataNoteItem noteItem : noteList) {
					if (noteItem.getPrice() != null) {
						try {
							orderItemsTotal += Double.valueOf(noteItem.getPrice());
						} catch (NumberFormatException e) {
							LogF.e(TAG, "Note id [" + noteItem.getID() + "] has invalid price [" + noteItem.getPrice() + "]");
						}					
					}
				}
			}
			else {
				HashMap<String, PickItem> pickList = widgetValues.getPickItems();
				
				if (pickList != null) {
					for (Object pItem : pickList.keySet()) {
						Double itemPrice = null;
						PickItem pickItem = pickList.get(pItem);
						
						// A sale price wins over the regular price when present. An unparsable
						// sale price drops the item entirely, with no fallback to the regular
						// price.
						if (pickItem.getSalePrice() != null) {
							try {
								itemPrice = Double.valueOf(pickItem.getSalePrice());
							} catch (NumberFormatException e) {
								LogF.d(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has invalid sale price [" +
										pickItem.getSalePrice() + "]. Skipping.");
								continue;
							}
							
							// Only a SALE-type promotion gates sale prices by its start and end
							// times; a promotion of any other type, or none at all, keeps the sale
							// price.
							if (validPromotion != null) {
								if (validPromotion.getPromotionType() == PromotionTypeEnum.SALE) {
									Date startDate = DateHelper.parseDateTime(validPromotion.getStartPromotion());
									Date endDate = DateHelper.parseDateTime(validPromotion.getEndPromotion());
									Date now = new Date();
									
									// The window is inclusive at both ends: the sale price holds
									// while now is neither before the start nor after the end.
									// Outside it, itemPrice is cleared so the regular price below
									// takes over.
									if (!(now.before(startDate)) && !(now.after(endDate))) {
										LogF.e(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has sale price [" +
												pickItem.getSalePrice() + "]");
									} else {
										LogF.e(TAG, "Promotion period is not in effect. Ignoring sales pricing.");
										itemPrice = null;
									}
								}
								else {
									LogF.e(TAG, "Ignoring discount for sales pricing.");
								}
							} 
							else {
								LogF.d(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has sale price [" +
										pickItem.getSalePrice() + "]");
							}							
						}
						// Reached with itemPrice null when the item had no sale price or the SALE
						// window was closed.
						if (itemPrice == null && pickItem.getPrice() != null) {
							try {
								itemPrice = Double.valueOf(pickItem.getPrice());
							} catch (NumberFormatException e) {
								LogF.d(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has invalid price [" +
										pickItem.getPrice() + "]. Skipping.");
								continue;
							}
							
							LogF.d(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has regular price [" + 
									pickItem.getPrice() + "]");
						}
						else if (itemPrice == null && pickItem.getPrice() == null) {
							LogF.d(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has no pricing");
							continue;
						}
						
						// Zero or negative quantities add nothing. Example: sale price "8.50",
						// quantity 3 and no promotion add 8.5 × 3 = 25.5 to the total.
						if (pickItem.getQuantity() > 0 && itemPrice != null) {
							Double subtotal = itemPrice * pickItem.getQuantity();
							LogF.d(TAG, "Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + 
									"], Price [" + pickItem.getPrice() + "], Quantity [" + pickItem.getQuantity() + 
									"], Subtotal: " + subtotal);
							orderItemsTotal += subtotal;
						}
						else {
							LogF.e(TAG, "Item [" + pickItem.getItemNum() + "] has invalid quantity: " + pickItem.getQuantity());
						}
					}
				}
			}
		}	
		return orderItemsTotal;
	}
	
	/**
	 * Returns the promotion discount as a negative amount, taken over pick items that have a
	 * regular price, no sale price and a positive quantity; note items never count. Returns 0 for
	 * a null map, a missing promotion or percentage, a percentage outside 0–100, or nothing
	 * eligible. Example: items 4 × 25.0 and 2 × 50.0 give 200, and 15% yields -30.
	 */
	public static double computeDiscount(HashMap<String, FieldValue> formValues, Promotion promotion) {
		double discount = 0;
		
		if (formValues == null) {
			LogF.w(TAG, "computeDiscount: No saved form values! This is probably a configuration error. Returning 0.");
			return 0;
		}
		
		if (promotion == null || promotion.getDiscountPercentage() == null) {
			LogF.d(TAG, "computeDiscount: No promotion record or null discount percentage");
			return 0;
		}
		else if (promotion.getDiscountPercentage() < 0 || promotion.getDiscountPercentage() > 100) {
			LogF.e(TAG, "computeDiscount: Discount percentage is invalid. Must be between 0 and 100, inclusive. Actual: " + promotion.getDiscountPercentage());
			return 0;
		}
		
		// Here we compute the eligible subtotal: items that aren't on sale
		double eligibleSubtotal = 0;
		
		for (Object key : formValues.keySet()) {
			FieldValue widgetValues = formValues.get(key);			
			HashMap<String, PickItem> pickList = widgetValues.getPickItems();
			
			if (pickList != null) {
				for (Object pItem : pickList.keySet()) {
					Double eligiblePrice = null;
					PickItem pickItem = pickList.get(pItem);
					
					// Items without a regular price are skipped before the sale check, so they
					// never reach the eligible subtotal.
					if (pickItem.getPrice() == null) {
						LogF.e(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has no price.");
						continue;
					}
					
					// Any sale price, even one that would not parse, keeps the item out of the
					// discount base.
					if (pickItem.getSalePrice() == null) {
						try {
							eligiblePrice = Double.valueOf(pickItem.getPrice());
						} catch (NumberFormatException e) {
							LogF.e(TAG, "Failed to parse price [" + pickItem.getPrice() + "] for item [" + pickItem.getItemNum() + "]");
							continue;
						}						
					}
					else {
						LogF.e(TAG, "Pick Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + "] has a sale price. Excluding for discount.");
						continue;
					}
					
					if (pickItem.getQuantity() > 0) {
						Double subtotal = eligiblePrice * pickItem.getQuantity();
						LogF.d(TAG, "Item [" + pickItem.getItemNum() + "], Name [" + pickItem.getName() + 
								"], Price [" + pickItem.getPrice() + "], Quantity [" + pickItem.getQuantity() + 
								"], Subtotal: " + subtotal);
						eligibleSubtotal += subtotal;
					}
					else {
						LogF.e(TAG, "Item [" + pickItem.getItemNum() + "] has invalid quantity: " + pickItem.getQuantity());
					}
				}
			}
		}
		
		if (eligibleSubtotal != 0) {
			// The sign is flipped so callers add the discount to a subtotal instead of subtracting
			// it.
			discount = eligibleSubtotal * -1 * (promotion.getDiscountPercentage() / 100.0);
		}
		else {
			return 0;
		}
		
		LogF.d(TAG, "Discount Percentage [" + promotion.getDiscountPercentage() + "] Discount total [" + discount + "]");
		
		return discount;
	}

	/**
	 * Compute the discount for an amount
	 */
	public static double computeDiscount(Double amount, Double discountPercent) {
		// Gives amount × percent / 100 as a negative value, with no range check or rounding.
		// Example: 50.0 at 10 gives -5.0. Both boxed arguments are unboxed, so callers pass
		// non-null values.
		double discount = amount * -1 * (discountPercent / 100);
		
		LogF.d(TAG, "Amount [" + amount + "], Discount Percentage [" + discountPercent + "] Discount total [" + discount + "]");

		return discount;
	}
	/**
	 * Compute the discount for an amount
	 */
	public static double computeDiscount(Double amount, Promotion promotion) {
		// Guards the amount/percentage overload: a negative amount, a null promotion or a null
		// percentage gives 0; otherwise the result is that overload's negative discount.
		double discount = 0;
		
		if (amount < 0) {
			LogF.e(TAG, "Amount is negative. Discount is zero.");
			return 0;
		}
			
		if (promotion == null || promotion.getDiscountPercentage() == null) {
			LogF.d(TAG, "computeDiscount: No promotion record or null discount percentage");
			return 0;
		}
		
		double pct = promotion.getDiscountPercentage();
		discount = computeDiscount(amount, pct);
		
		return discount;
	}
	
	/**
	 * Builds one CheckItem per pick item with quantity 1 or more across all form values, copying
	 * quantity, item number and pick list internal name. Returns null only for a null map;
	 * otherwise a list that may be empty, in HashMap key order, which is unspecified.
	 */
	public static List<CheckItem> getCheckItems(HashMap<String, FieldValue> allFieldValues) {
		List<CheckItem> checkList = null;
		
		if (allFieldValues == null) {
			LogF.w(TAG, "No saved form values! This is probably a configuration error. Returning null.");
			return null;
		}
		
		checkList = new ArrayList<CheckItem>();
		
		for (Object widSet : allFieldValues.keySet()) {
			FieldValue widgetValues = allFieldValues.get(widSet);
			
			if (widgetValues == null) {
				continue;
			}
			
			HashMap<String, PickItem> pickList = widgetValues.getPickItems();
			
			if (pickList == null) {
				continue;
			}
			
			for (Object pItem : pickList.keySet()) {
				PickItem pickItem = pickList.get(pItem);
				
				if (pickItem.getQuantity() < 1) {
					continue;
				}

				LogF.d(TAG, "Adding CheckItem [" + pickItem.getItemNum() + "] Quantity [" + pickItem.getQuantity() + "] Internal Name [" + pickItem.getPickListInternalName() + "]");
				CheckItem check = new CheckItem();
				check.setQuantity(pickItem.getQuantity());
				check.setItemNum(pickItem.getItemNum());
				check.setInternalName(pickItem.getPickListInternalName());
				checkList.add(check);	
			}
		}
		
		return checkList;
	}
	
	/**
	 * Totals an activity's custom fields rather than form values. Note lists are summed as-is, and
	 * every other field is treated as a pick list found by its external name. Returns 0 for a null
	 * activity or no custom fields; the result is not rounded.
	 */
	public static double computeTotalPickListCost(Context context, WorkActivity activity) {
		double cost = 0;
		
		if (activity == null) {
			LogF.w(TAG, "Activity is null! Returning 0.");
			return 0;
		}
				
		HashMap<String, DataField> customFields = activity.getCustomFields();
		
		if (customFields == null)
			return 0;
		
		for (Object key : customFields.keySet()) {
			DataField field = customFields.get(key);
			
			if (field.getNoteList() != null) {
				List<DataNoteItem> noteList = field.getNoteList();
			
				for (DataNoteItem noteItem : noteList) {
					if (noteItem.getPrice() != null) {
						try {
							cost += Double.valueOf(noteItem.getPrice());
						} catch (NumberFormatException e) {
							LogF.e(TAG, "Note id [" + noteItem.getID() + "] has invalid price [" + noteItem.getPrice() + "]");
						}
					}
				}
			}
			else {
				// we assume it's a pick list with this external name
				String internalName = PickListLifecycle.getPickListNameByExternalName(context, field.getExternalName());
				
				// Get the base pick list so we have the prices
				List<PickItem> itemList = PickListLifecycle.getPickListItems(context, internalName);
				
				// A field whose base list is missing or empty, or that has no item table, adds
				// nothing.
				if (itemList == null || itemList.isEmpty())
					continue;

				// Get the activity pick list so we have the quantities
				Hashtable<String, DataPickItem> pickList = field.getItemList();
				
				if (pickList == null)
					continue;
				
				// Compute the subtotal
				for (PickItem item : itemList) {
					if (item.getPrice() == null) {
						LogF.e(TAG, "Pick Item [" + item.getItemNum() + "], Name [" + item.getName() + "] has no price. This is a pick list configuration error. Skipping.");
						continue;
					}
					
					// Membership in the activity's item list decides whether an item counts. The
					// price comes from the base list entry, the quantity from the activity's item.
					if (pickList.containsKey(item.getItemNum())) {
						// this item is ordered
						try {
							Double itemPrice = Double.valueOf(item.getPrice());
							int quantity = pickList.get(item.getItemNum()).getQuantity();
							
							// Example: base price "12.00" with an activity quantity of 2 adds
							// 24.0. Zero or negative quantities are logged and add nothing, and an
							// unparsable base price skips only that item.
							if (quantity > 0) {
								Double subtotal = itemPrice * quantity;
								LogF.d(TAG, "Item [" + item.getItemNum() + "], Name [" + item.getName() + 
										"], Price [" + item.getPrice() + "], Quantity [" + quantity + 
										"], Subtotal: " + subtotal);
								cost += subtotal;
							}
							else {
								LogF.e(TAG, "Item [" + item.getItemNum() + "] has invalid quantity: " + quantity);
							}
						} catch (NumberFormatException e) {
							LogF.e(TAG, "Item [" + item.getItemNum() + "] has invalid price [" + item.getPrice() + "]");
						}
					}
				}
			}
		}
		
		return cost;
	}

	/**
	 * Compute the total cost of a service call, including tax.
	 */
	public static double computeServiceCallTotalCost(Context context, HashMap<String, FieldValue> formValues, double taxRate, Promotion promotion) {
		// Total is labour plus its discount, plus service-call charges, plus ordered items, then
		// tax on that sum; only the tax part is rounded. Returns 0 for a null or empty map.
		LogF.d(TAG, "computeServiceCallTotalCost");

		if (formValues == null || formValues.isEmpty()) {
			return 0;
		}
		
		double totalCost = 0;
		double labourCost = 0;
		double discountTotal = 0;
		
		// compute cost from ordered items
		double orderItemsTotal = PriceHelper.computeOrderedItemsTotal(formValues, null);
		
		// Ordered items above are priced with no promotion, so any sale price counts regardless of
		// dates. Each widget is matched by internal name; a missing or unparsable required value
		// ends that entry through continue, so it adds nothing.
		for (Object key : formValues.keySet()) {
			FieldValue widgetValues = formValues.get(key);
			LogF.d(TAG, "FieldValue internal name " + widgetValues.getInternalName());
			if (widgetValues.getInternalName().equals("Labour")) {
				LogF.d(TAG, "Found Labour");

				Hashtable<String, String> kvPairs = widgetValues.getKeyValues();				
				
				// Labour needs both Hours and HourlyRate, each non-empty and numeric. TravelCost
				// is optional, and an unparsable value leaves it at 0.
				if (kvPairs != null && kvPairs.containsKey("Hours") && kvPairs.containsKey("HourlyRate")) {
					double labourHours = 0;
					double labourRate = 0;
					double travelCost = 0;
					
					String strHours = kvPairs.get("Hours");
					
					if (strHours == null || strHours.isEmpty())
						continue;
					
					try {
						labourHours = Double.parseDouble(strHours);
					} catch (NumberFormatException e) {
						LogF.e(TAG, "Invalid Hours: " + strHours);
						continue;
					}
					
					String strLabourRate = kvPairs.get("HourlyRate");
					
					if (strLabourRate == null || strLabourRate.isEmpty())
						continue;
					
					try {
						labourRate = Double.parseDouble(kvPairs.get("HourlyRate"));
					} catch (NumberFormatException e) {
						LogF.e(TAG, "Invalid HourlyRate: " + kvPairs.get("HourlyRate"));
						continue;
					}

					// Travel cost is optional.
					if (kvPairs.containsKey("TravelCost")) {
						try {
							travelCost = Double.parseDouble(kvPairs.get("TravelCost"));
						} catch (NumberFormatException e) {
							LogF.e(TAG, "Invalid TravelCost: " + kvPairs.get("TravelCost"));
						}						
					}
					
					// We don't compute item costs from the individual items here; that's done in computeOrderedItemsTotal.
					
					// Compute the cost of labour
					labourCost = travelCost + (labourHours * labourRate);				
					
					// Example: TravelCost 20, Hours 2.5 and HourlyRate 40 give 20 + 2.5 × 40 =
					// 120.
					LogF.d(TAG, "Labour cost: " + labourCost);
					
					totalCost += labourCost;
					
					// discountTotal is assigned, not accumulated, so it holds the discount of the
					// last Labour entry processed and covers labour only. A 10% promotion on the
					// 120 above gives -12.
					if (promotion != null) {
						discountTotal = computeDiscount(labourCost, promotion.getDiscountPercentage());
						LogF.d(TAG, "Promotion discount (" + promotion.getDiscountPercentage() + "%) on Labour cost: " + discountTotal);
					}
				}
			}
			
			if (widgetValues.getInternalName().equals("ServiceCall")) {
				LogF.d(TAG, "Found ServiceCall");

				Hashtable<String, String> kvPairs = widgetValues.getKeyValues();				
				
				// ServiceCall needs BaseCost, Distance and DistancePrice, all non-empty and
				// numeric; these charges are never discounted.
				if (kvPairs != null && kvPairs.containsKey("BaseCost") && kvPairs.containsKey("Distance")
						&& kvPairs.containsKey("DistancePrice")) {
					double baseCost = 0;
					double distance = 0;
					double distancePrice = 0;
					double serviceCallCost = 0;
					
					String strBaseCost = kvPairs.get("BaseCost");
					
					if (strBaseCost == null || strBaseCost.isEmpty())
						continue;
					
					try {
						baseCost = Double.parseDouble(strBaseCost);
					} catch (NumberFormatException e) {
						LogF.e(TAG, "Invalid BaseCost: " + strBaseCost);
						continue;
					}
					
					String strDistance = kvPairs.get("Distance");
					
					if (strDistance == null || strDistance.isEmpty())
						continue;
					
					try {
						distance = Double.parseDouble(strDistance);
					} catch (NumberFormatException e) {
						LogF.e(TAG, "Invalid Distance: " + strDistance);
						continue;
					}

					String strDistancePrice = kvPairs.get("DistancePrice");
					
					if (strDistancePrice == null || strDistancePrice.isEmpty())
						continue;
					
					try {
						distancePrice = Double.parseDouble(strDistancePrice);
					} catch (NumberFormatException e) {
						LogF.e(TAG, "Invalid DistancePrice: " + strDistancePrice);
						continue;
					}

					// Compute the cost of the service call
					serviceCallCost = baseCost + (distance * distancePrice);				
					
					// Example: BaseCost 30, Distance 12 and DistancePrice 1.5 give 30 + 12 × 1.5 =
					// 48.
					LogF.d(TAG, "Service call cost: " + serviceCallCost);
					
					totalCost += serviceCallCost;
				}
			}
		}
		
		// discountTotal is zero or negative, so adding it lowers the amount that is then taxed.
		// With the examples above and no items: 120 + 48 - 12 = 156.
		totalCost = totalCost + orderItemsTotal + discountTotal;
		
		double tax = computeTax(context, taxRate, totalCost);
		totalCost += tax;
		
		LogF.d(TAG, "Total order cost is " + totalCost);

		return totalCost;
	}
	
	/**
	 * Round to the nearest 10000, that is, 1e4 = 10000, and 2e4 = 20000 but
	 * 3.001e4 or 2.99999e4 = 30000, and 4.9999e4 = 50000. Multiples of 5000 are returned unchanged.
	 */
	private static double roundNearestTenThousand(final double target) {            

		// Already a multiple of 5000
        if (target % 5000 == 0) {
                  return target;
        }

        double roundTenThou = 
        	(((Double.valueOf(target).intValue() + 5000) / 10000)*10000);
            
        return roundTenThou;
    }
	
	/**
	 * Round to two decimal places
	 */
	public static double roundAmount(final double amount) {
		// Math.round rounds halves toward positive infinity: 7.126 becomes 7.13, and -0.125
		// becomes -12.5 → -12 → -0.12. Binary floating point can leave a decimal half just below
		// .5.
		final double roundedValue = Math.round(amount * 100) / 100.0;
		
		return roundedValue;
	}
	
    /**
     * Returns only the tax, rounded to cents, for the caller to add. A rate outside 0–100 or
     * exactly 0 returns 0 before the Context is used.
     */
    public static double computeTax(Context context, double taxRate, double amount) {
		if (taxRate < 0 || taxRate > 100) {
			LogF.w(TAG, "Tax rate must be between 0 and 100. Defaulting to zero.");
			return 0;
		}
		
		if (taxRate == 0) {
			return 0;
		}

		// Example: 12.5% of 100.1 is 12.5125, which rounds to 12.51.
		double tax = (taxRate / 100.0) * amount;
		
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int serverChoice = sp.getInt(SERVER_CHOICE, 0);
		
		if (serverChoice == 0 || serverChoice == 1) {
			tax = PriceHelper.roundAmount(tax);
		} else {
			tax = Math.round(tax * 100) / 100.0;
		}
		
		LogF.d(TAG, "computeTax: Amount [" + amount + "], taxRate [" + taxRate + "], tax [" + tax + "]");
		
		return tax;
	}

	
	/**
	 * Charges per started minute of stoppage, with the duration given in seconds, using the
	 * per-minute price and grace period of the Cost row for the service name. Returns 0 for a null
	 * name, zero duration or a zero per-minute price.
	 */
	public static double computeStoppageCost(Context context, String serviceName, int totalStoppageDuration) {
		double cost = 0;

		if (serviceName == null || totalStoppageDuration == 0) {
			return 0;
		}
		
		Cost costRow = CostLifecycle.getCost(context, serviceName);
		
		if (costRow.getStopPricePerMin() == 0) {
			return 0;
		}

		int durationMin = totalStoppageDuration / 60;
		
		// Round up to nearest minute
		if (totalStoppageDuration % 60 != 0) {
			 // Any leftover second counts as a whole minute: 130 s is 2 minutes plus 1, so 3.
			 durationMin++;
		}
		
		// enforce grace period: first X minutes are free
		int chargedMin = durationMin <= costRow.getMinStopDuration() ? 0 : durationMin;
		
		// Once the duration passes the grace period, every minute is charged, not just the excess.
		// With a 5-minute grace and 0.5 per minute, 7 minutes cost 3.5 while 5 minutes cost 0.
		cost = chargedMin * costRow.getStopPricePerMin();
		
		LogF.d(TAG, "computeStoppageCost: stop duration minutes [" + durationMin + "], grace period minutes [" + costRow.getMinStopDuration() + "], price per min [" + costRow.getStopPricePerMin() + "], total stoppage charges [" + cost + "]");
		
		return cost;
	}
	
	/**
	 * Recompute the taxi cost summary with the given stoppage cost and duration: order cost, base fare,
	 * stoppage, distance traveled and return trip.
	 */
	public static HashMap<String, FieldValue> updateStoppageCosts(Context context, HashMap<String, FieldValue> formValues, double stopCost, int stopDurationSec) {
		// Re-prices the TaxiCostSummary with a new stoppage cost and duration, keeping every other
		// component as stored. Returns null for a null map, and the map unchanged when there is no
		// TaxiCostSummary entry.
		if (formValues == null) {
			return null;
		}
		
		FieldValue summaryValues = formValues.get("TaxiCostSummary");

		if (summaryValues == null) {
			LogF.e(TAG, "Configuration error: Missing TaxiCostSummary widget in ActivityUpdate! Cannot update stoppage costs.");
			return formValues;
		}

		Hashtable<String, String> kvPairs = summaryValues.getKeyValues();
		
		double orderCost = 0;
		double baseCost = 0;
		double distanceCost = 0;
		double returnTripCost = 0;
		double promotionDiscountPercent = 0;
		double promotionDiscountAmount = 0;
		double taxPercent = 0;
		double taxAmount = 0;
		
		// Each stored value is parsed on its own. A missing or unparsable key keeps its default: 0
		// for amounts, and -1 for Distance and DistancePrice, which are only passed on to the
		// builder.
		if (kvPairs.containsKey("OrderCost")) {
			try {
				orderCost = Double.parseDouble(kvPairs.get("OrderCost"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid OrderCost: " + kvPairs.get("OrderCost"));
			}						
		}

		if (kvPairs.containsKey("BaseCost")) {
			try {
				baseCost = Double.parseDouble(kvPairs.get("BaseCost"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid BaseCost: " + kvPairs.get("BaseCost"));
			}						
		}
		
		// The stored discount amount is read here but replaced below by one recomputed from the
		// percentage.
		if (kvPairs.containsKey("PromotionDiscountAmount")) {
			try {
				promotionDiscountAmount = Double.parseDouble(kvPairs.get("PromotionDiscountAmount"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid PromotionDiscountAmount: " + kvPairs.get("PromotionDiscountAmount"));
			}						
		}
		
		if (kvPairs.containsKey("PromotionDiscountPercent")) {
			try {
				promotionDiscountPercent = Double.parseDouble(kvPairs.get("PromotionDiscountPercent"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid PromotionDiscountPercent: " + kvPairs.get("PromotionDiscountPercent"));
			}						
		}
		
		double distance = -1;
		
		if (kvPairs.containsKey("Distance")) {
			try {
				distance = Double.parseDouble(kvPairs.get("Distance"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid Distance: " + kvPairs.get("Distance"));
			}						
		}
		
		double distancePrice = -1;
		
		if (kvPairs.containsKey("DistancePrice")) {
			try {
				distancePrice = Double.parseDouble(kvPairs.get("DistancePrice"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid DistancePrice: " + kvPairs.get("DistancePrice"));
			}						
		}

		if (kvPairs.containsKey("DistanceCost")) {
			try {
				distanceCost = Double.parseDouble(kvPairs.get("DistanceCost"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid DistanceCost: " + kvPairs.get("DistanceCost"));
			}						
		}
		
		if (kvPairs.containsKey("ReturnTripCost")) {
			try {
				returnTripCost = Double.parseDouble(kvPairs.get("ReturnTripCost"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid ReturnTripCost: " + kvPairs.get("ReturnTripCost"));
			}						
		}

		int returnTripSurcharge = 0;
		
		if (kvPairs.containsKey("ReturnTripSurcharge")) {
			try {
				returnTripSurcharge = Integer.parseInt(kvPairs.get("ReturnTripSurcharge"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid ReturnTripSurcharge: " + kvPairs.get("ReturnTripSurcharge"));
			}						
		}

		if (kvPairs.containsKey("TaxPercent")) {
			try {
				taxPercent = Double.parseDouble(kvPairs.get("TaxPercent"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid TaxPercent: " + kvPairs.get("TaxPercent"));
			}						
		}
		
		// The stored TaxAmount survives only when TaxPercent is not positive; otherwise it is
		// recomputed from the new subtotal.
		if (kvPairs.containsKey("TaxAmount")) {
			try {
				taxAmount = Double.parseDouble(kvPairs.get("TaxAmount"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid TaxAmount: " + kvPairs.get("TaxAmount"));
			}						
		}			

		// Example: order 0, base 5, distance 12, stoppage 3 and return trip 0 give 20. A 10%
		// discount of -2 leaves 18, and 13% tax adds 2.34, for a total of 20.34.
		double subTotal = orderCost + baseCost + distanceCost + stopCost + returnTripCost;
		promotionDiscountAmount = PriceHelper.computeDiscount(subTotal, promotionDiscountPercent);
		subTotal += promotionDiscountAmount;
		
		if (taxPercent > 0) {
			taxAmount = PriceHelper.computeTax(context, taxPercent, subTotal);			
		}
		
		double totalCost = subTotal + taxAmount;
		totalCost = PriceHelper.roundAmount(totalCost);

		// The builder receives every component, including the new stoppage values, and finish()
		// produces the map returned to the caller.
		TaxiCostSummaryBuilder builder = new TaxiCostSummaryBuilder(context, formValues);
		
		builder.addOrderCost(orderCost);
		builder.addPromotionDiscountPercent(promotionDiscountPercent);
		builder.addPromotionDiscountAmount(promotionDiscountAmount);
		builder.addBaseCost(baseCost);
		builder.addDistancePrice(distancePrice);
		builder.addDistanceKm(distance);
		builder.addDistanceCost(distanceCost);
		builder.addStoppageCost(stopCost);
		builder.addStoppageDuration(stopDurationSec);
		builder.addReturnTripCost(returnTripCost);
		builder.addReturnTripSurcharge(returnTripSurcharge);
		builder.addSubTotal(subTotal);
		builder.addTaxPercent(taxPercent);
		builder.addTaxAmount(taxAmount);
		builder.addTotalCost(totalCost);
		formValues = builder.finish();
		
		return formValues;
	}

	/**
	 * This method computes the total cost of a finished taxi activity, which includes base fare, stoppage,
	 * distance traveled and return trip.
	 */
	public static HashMap<String, FieldValue> computeTotalTripFare(Context context, HashMap<String, FieldValue> formValues, CalculatedCost calculatedCost) {
		// Prices a finished taxi trip from the CalculatedCost, merges it with the order cost,
		// promotion, stoppage and tax values already in the TaxiCostSummary, and writes the full
		// summary back. A null CalculatedCost or map, or a missing summary entry, returns the map
		// unchanged.
		if (calculatedCost == null) {
			LogF.e(TAG, "Calculated cost is null! Cannot compute total trip fare.");
			return formValues;
		}
		
		if (formValues == null) {
			return formValues;
		}

		double baseCost = 0;
		double distanceCost = 0;
		double distance = calculatedCost.getDistance();
		double distancePrice = calculatedCost.getDistancePrice();
		double returnTripCost = 0;
		int returnTripSurcharge = 0;
		double fixedCost = 0;
		
		// Fixed-fare path: the instant discount applies to the fixed cost, and the return trip is
		// the surcharge percentage of it; base and distance costs stay 0. Example: a fixed cost of
		// 40 lowered to 36 by the instant discount, with a 50% surcharge, gives a return trip of
		// 18.
		if (calculatedCost.getUsedFixedCost() == true) {
			fixedCost = calculatedCost.getFixedCost();
			fixedCost += PriceHelper.computeDiscount(fixedCost, calculatedCost.getInstantDiscount());
			fixedCost = PriceHelper.roundAmount(fixedCost);
			returnTripCost = fixedCost * (calculatedCost.getReturnTripSurcharge() / 100.0);
			returnTripCost = PriceHelper.roundAmount(returnTripCost);
			returnTripSurcharge = calculatedCost.getReturnTripSurcharge();
			
			baseCost = 0;
			distanceCost = 0;
			
			LogF.d(TAG, "Fixed Cost [" + fixedCost + "], Return Trip Cost [" + returnTripCost + "], Return Trip Surcharge [" + returnTripSurcharge + "%]");
		}
		else {
			// Metered path: base and distance costs are each discounted and rounded to cents, and
			// the per-distance price is discounted but not rounded. The return trip is the
			// surcharge percentage of base plus distance, unrounded: 4 + 12 at 25% gives 4.
			baseCost = calculatedCost.getBaseCost();
			baseCost += PriceHelper.computeDiscount(baseCost, calculatedCost.getInstantDiscount());
			baseCost = PriceHelper.roundAmount(baseCost);
			distanceCost = calculatedCost.getDistanceCost();
			distanceCost += computeDiscount(distanceCost, calculatedCost.getInstantDiscount());
			distanceCost = PriceHelper.roundAmount(distanceCost);			
			distancePrice += computeDiscount(distancePrice, calculatedCost.getInstantDiscount());
			returnTripCost = (calculatedCost.getReturnTripSurcharge() / 100.0) * (baseCost + distanceCost);
			returnTripSurcharge = calculatedCost.getReturnTripSurcharge();
			
			LogF.d(TAG, "BaseCost [" + baseCost + "], Distance Cost [" + distanceCost + "], Return Trip Cost [" + returnTripCost + "], Return Trip Surcharge [" + returnTripSurcharge + "%]");
		}
		
		// The summary is looked up only after the fare parts are computed, so they are dropped
		// when it is missing.
		FieldValue summaryValues = formValues.get("TaxiCostSummary");
		
		if (summaryValues == null) {
			LogF.e(TAG, "Configuration error: Missing TaxiCostSummary widget in ActivityUpdate! Cannot update taxi fare.");
			return formValues;
		}

		Hashtable<String, String> kvPairs = summaryValues.getKeyValues();
		
		double orderCost = 0;
		double taxPercent = 0;
		double taxAmount = 0;
		double promotionDiscountPercent = 0;
		double promotionDiscountAmount = 0;
		double stoppageCost = 0;
		int stoppageDuration = 0;
		
		// Stoppage cost and duration are taken from the summary as stored, not recomputed here;
		// missing or unparsable values stay 0.
		if (kvPairs.containsKey("OrderCost")) {
			try {
				orderCost = Double.parseDouble(kvPairs.get("OrderCost"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid OrderCost: " + kvPairs.get("OrderCost"));
			}						
		}
		
		if (kvPairs.containsKey("PromotionDiscountPercent")) {
			try {
				promotionDiscountPercent = Double.parseDouble(kvPairs.get("PromotionDiscountPercent"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid PromotionDiscountPercent: " + kvPairs.get("PromotionDiscountPercent"));
			}						
		}
		
		if (kvPairs.containsKey("StoppageDuration")) {
			try {
				stoppageDuration = Integer.parseInt(kvPairs.get("StoppageDuration"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid StoppageDuration: " + kvPairs.get("StoppageDuration"));
			}						
		}
		
		if (kvPairs.containsKey("StoppageCost")) {
			try {
				stoppageCost = Double.parseDouble(kvPairs.get("StoppageCost"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid StoppageCost: " + kvPairs.get("StoppageCost"));
			}						
		}

		if (kvPairs.containsKey("TaxPercent")) {
			try {
				taxPercent = Double.parseDouble(kvPairs.get("TaxPercent"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid TaxPercent: " + kvPairs.get("TaxPercent"));
			}						
		}
		
		if (kvPairs.containsKey("TaxAmount")) {
			try {
				taxAmount = Double.parseDouble(kvPairs.get("TaxAmount"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid TaxAmount: " + kvPairs.get("TaxAmount"));
			}						
		}			

		// Now update the summary fields
		double subTotal = orderCost + fixedCost + baseCost + distanceCost + stoppageCost + returnTripCost;
		// fixedCost has no builder field of its own and reaches the summary only through the
		// subtotal and total. In the fixed path base and distance are 0, so only one fare basis is
		// ever added.
		promotionDiscountAmount = computeDiscount(subTotal, promotionDiscountPercent);
		subTotal += promotionDiscountAmount;
			
		// As in updateStoppageCosts, a stored TaxAmount is kept when TaxPercent is not positive.
		if (taxPercent > 0) {
			taxAmount = computeTax(context, taxPercent, subTotal);		
		}
		
		double totalCost = subTotal + taxAmount;
		totalCost = PriceHelper.roundAmount(totalCost);
		
		TaxiCostSummaryBuilder builder = new TaxiCostSummaryBuilder(context, formValues);
		
		builder.addOrderCost(orderCost);
		builder.addPromotionDiscountPercent(promotionDiscountPercent);
		builder.addPromotionDiscountAmount(promotionDiscountAmount);
		builder.addBaseCost(baseCost);
		builder.addDistancePrice(distancePrice);
		builder.addDistanceKm(distance);
		builder.addDistanceCost(distanceCost);
		builder.addStoppageCost(stoppageCost);
		builder.addStoppageDuration(stoppageDuration);
		builder.addReturnTripCost(returnTripCost);
		builder.addReturnTripSurcharge(returnTripSurcharge);
		builder.addSubTotal(subTotal);
		builder.addTaxPercent(taxPercent);
		builder.addTaxAmount(taxAmount);
		builder.addTotalCost(totalCost);
		formValues = builder.finish();
		
		return formValues;
	}

	
	/**
	 * Get the total cost from either the service call cost widget or the taxi activity cost widget.
	 */
	public static double getTotalCost(HashMap<String, FieldValue> formValues) {
		// Reads TotalCost from the OrderCostSummary entry, or from TaxiCostSummary when the first
		// is absent, without recomputing anything. Returns 0 for a null map, no summary entry, or
		// a missing or unparsable TotalCost.
		if (formValues == null) {
			return 0;
		}

		double totalCost = 0;
		FieldValue summaryValues = formValues.get("OrderCostSummary");

		if (summaryValues == null) {
			summaryValues = formValues.get("TaxiCostSummary");
			
			if (summaryValues == null) {
				LogF.w(TAG, "No OrderCostSummary or TaxiCostSummary field!");
				return 0;
			}
		}

		Hashtable<String, String> kvPairs = summaryValues.getKeyValues();
		
		if (kvPairs.containsKey("TotalCost")) {
			try {
				totalCost = Double.parseDouble(kvPairs.get("TotalCost"));
			} catch (NumberFormatException e) {
				LogF.e(TAG, "Invalid TotalCost: " + kvPairs.get("TotalCost"));
			}						
		}
		
		return totalCost;		
	}
	
}
