/*
 * Collects a taxi fare breakdown as string key/value pairs and stores it as one custom widget
 * FieldValue in a caller-supplied map. The constructor looks up the TaxiCostSummary widget in the
 * configuration. Only when that widget exists does it create the FieldValue and its key table and
 * mark the builder initialized. Each add method writes one key and returns this for chaining, and
 * it does nothing when the builder is uninitialized. finish() is called last and puts the
 * FieldValue into the map under the widget name.
 */
package com.velrerix.wfm.common.config;

import android.content.Context;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Build the cost summary structure.
 *
 */
public class TaxiCostSummaryBuilder
{
    private static final String TAG = "TaxiCostSummaryBuilder";

    /**
     * Set true only at the end of the constructor, after the widget lookup succeeds; every add
     * method checks it first and returns this unchanged when it is false.
     */
    private boolean mInitialized;
    private Context mContext;

    /**
     * Internal name of the widget looked up in the configuration, and the key under which finish()
     * stores the result in the value map.
     */
    private static final String COSTSUMMARY_FIELDNAME = "TaxiCostSummary";
    /**
     * Each add method owns one of these keys, so calling the same method twice overwrites the
     * earlier value.
     */
    private static final String COSTSUMMARY_KEY_ORDER_COST = "OrderCost";
    private static final String COSTSUMMARY_KEY_DISCOUNT_PERCENT = "PromotionDiscountPercent";
    private static final String COSTSUMMARY_KEY_DISCOUNT_AMOUNT = "PromotionDiscountAmount";
    private static final String COSTSUMMARY_KEY_BASE_COST = "BaseCost";
    private static final String COSTSUMMARY_KEY_DISTANCE_PRICE = "DistancePrice";
    private static final String COSTSUMMARY_KEY_DISTANCE_IN_KM = "Distance";
    private static final String COSTSUMMARY_KEY_DISTANCE_COST = "DistanceCost";
    private static final String COSTSUMMARY_KEY_STOPPAGE_COST = "StoppageCost";
    private static final String COSTSUMMARY_KEY_STOPPAGE_DURATION = "StoppageDuration";
    private static final String COSTSUMMARY_KEY_RETURN_TRIP_COST = "ReturnTripCost";
    private static final String COSTSUMMARY_KEY_RETURN_TRIP_SURCHARGE_PERCENT = "ReturnTripSurcharge";
    private static final String COSTSUMMARY_KEY_SUBTOTAL = "SubTotal";
    private static final String COSTSUMMARY_KEY_TAX_PERCENT = "TaxPercent";
    private static final String COSTSUMMARY_KEY_TAX_AMOUNT = "TaxAmount";
    private static final String COSTSUMMARY_KEY_TOTAL = "TotalCost";

    private Hashtable<String, String> mKeyValues;
    private FieldValue mFieldValue;
    private ConfigWidget mConfigWidget;
    private HashMap<String, FieldValue> mValueMap;

    /**
     * The passed map is kept by reference, not copied, so finish() adds to the caller's own map.
     */
    public TaxiCostSummaryBuilder(Context context, HashMap<String, FieldValue> valueMap){
        mInitialized = false;
        mContext = context;
        mValueMap = valueMap;

        HashMap<String, ConfigWidget> widgets = BaseApp.getConfigManager().getWidgets(mContext);
        // A missing widget map or widget leaves the builder uninitialized, so every later add call
        // becomes a no-op.
        if(widgets == null || !widgets.containsKey(COSTSUMMARY_FIELDNAME)){
            LogF.e(TAG, "Cannot find " + COSTSUMMARY_FIELDNAME + " widget in DataDef! Cannot build.");
            return;
        }

        mConfigWidget = widgets.get(COSTSUMMARY_FIELDNAME);

        /*
         * Initialize.
         */
        mFieldValue = new FieldValue();
        mFieldValue.setInternalName(COSTSUMMARY_FIELDNAME);
        // The display name comes from the configured widget, while the internal name is fixed to
        // the widget key.
        mFieldValue.setExternalName(mConfigWidget.getExternalName());
        mFieldValue.setDataType(ConfigDataTypeEnum.WIDGET);
        mFieldValue.setIsCustom(true);
        mFieldValue.setIsMandatory(false);
        mKeyValues = new Hashtable<String, String>();
        mFieldValue.setKeyValues(mKeyValues);

        // Set last so the builder counts as initialized only once the field value and its table
        // both exist.
        mInitialized = true;
    }

    /**
     * Stores the String.valueOf form, so 12.5 becomes "12.5" and 10 becomes "10.0"; order cost,
     * promotion values, subtotal, tax and total all accept negative numbers.
     */
    public TaxiCostSummaryBuilder addOrderCost(double orderCost){
        if(!mInitialized)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_ORDER_COST, String.valueOf(orderCost));
        return this;
    }

    public TaxiCostSummaryBuilder addPromotionDiscountPercent(double promDiscountPercent){
        if(!mInitialized)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_DISCOUNT_PERCENT, String.valueOf(promDiscountPercent));
        return this;
    }

    public TaxiCostSummaryBuilder addPromotionDiscountAmount(double promDiscountAmount){
        if(!mInitialized)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_DISCOUNT_AMOUNT, String.valueOf(promDiscountAmount));
        return this;
    }

    public TaxiCostSummaryBuilder addBaseCost(double baseCost){
        if(!mInitialized)return this;
        // Negative values are dropped silently, so addBaseCost(-1.0) leaves any earlier BaseCost
        // entry in place; zero is stored as "0.0".
        if(baseCost < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_BASE_COST, String.valueOf(baseCost));
        return this;
    }

    public TaxiCostSummaryBuilder addDistancePrice(double distancePrice){
        if(!mInitialized)return this;
        if(distancePrice < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_DISTANCE_PRICE, String.valueOf(distancePrice));
        return this;
    }

    public TaxiCostSummaryBuilder addDistanceKm(double distance){
        if(!mInitialized)return this;
        if(distance < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_DISTANCE_IN_KM, String.valueOf(distance));
        return this;
    }

    public TaxiCostSummaryBuilder addDistanceCost(double distanceCost){
        if(!mInitialized)return this;
        if(distanceCost < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_DISTANCE_COST, String.valueOf(distanceCost));
        return this;
    }

    public TaxiCostSummaryBuilder addStoppageCost(double stoppageCost){
        if(!mInitialized)return this;
        if(stoppageCost < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_STOPPAGE_COST, String.valueOf(stoppageCost));
        return this;
    }

    /**
     * Takes an int, so the stored text has no decimal part: 15 becomes "15". Negatives are
     * skipped.
     */
    public TaxiCostSummaryBuilder addStoppageDuration(int stoppageDuration){
        if(!mInitialized)return this;
        if(stoppageDuration < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_STOPPAGE_DURATION, String.valueOf(stoppageDuration));
        return this;
    }

    public TaxiCostSummaryBuilder addReturnTripCost(double returnTripCost){
        if(!mInitialized)return this;
        if(returnTripCost < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_RETURN_TRIP_COST, String.valueOf(returnTripCost));
        return this;
    }

    /**
     * Stored as a whole number, so 20 becomes "20"; negative values are skipped.
     */
    public TaxiCostSummaryBuilder addReturnTripSurcharge(int returnTripSurcharge){
        if(!mInitialized)return this;
        if(returnTripSurcharge < 0)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_RETURN_TRIP_SURCHARGE_PERCENT, String.valueOf(returnTripSurcharge));
        return this;
    }

    public TaxiCostSummaryBuilder addSubTotal(double subTotal){
        if(!mInitialized)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_SUBTOTAL, String.valueOf(subTotal));
        return this;
    }

    public TaxiCostSummaryBuilder addTaxPercent(double taxPercent){
        if(!mInitialized)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_TAX_PERCENT, String.valueOf(taxPercent));
        return this;
    }

    public TaxiCostSummaryBuilder addTaxAmount(double taxAmount){
        if(!mInitialized)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_TAX_AMOUNT, String.valueOf(taxAmount));
        return this;
    }

    public TaxiCostSummaryBuilder addTotalCost(double totalCost){
        if(!mInitialized)return this;
        mKeyValues.put(TaxiCostSummaryBuilder.COSTSUMMARY_KEY_TOTAL, String.valueOf(totalCost));
        return this;
    }

    /**
     * Call this after the add calls. It puts the field value under TaxiCostSummary, replacing any
     * earlier entry with that key, and returns the same map object given to the constructor.
     */
    public HashMap<String, FieldValue> finish(){
        mValueMap.put(COSTSUMMARY_FIELDNAME, mFieldValue);
        return mValueMap;
    }
}
