package com.velrerix.wfm.common.config;

import android.content.Context;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;
import java.util.Hashtable;

/*
 *  for use with hacky java-based (not XML widgets)
 */
public class OrderCostSummaryBuilder
{
    private Context mContext;

    private FieldValue mFieldValue;
    private ConfigWidget mConfigWidget;
    private Hashtable<String, String> mKeyValues;
    private HashMap<String, FieldValue> mValueMap;

    private boolean mInitialized = false;

    /**
     * If the config manager has no OrderCostSummary widget, the builder stays uninitialized. Every
     * add call then does nothing, and finish stores null under that key.
     */
    public OrderCostSummaryBuilder(Context context, HashMap<String, FieldValue> valueMap)
    {
        mContext = context;
        mValueMap = valueMap;

        // get the configuration widget
        HashMap<String, ConfigWidget> widgetMap = BaseApp.getConfigManager().getWidgets(mContext);
        if(widgetMap == null || !widgetMap.containsKey("OrderCostSummary")) // TODO - hardcoded
        {
            LogF.e(TAG, "Cannot find OrderCostSummary widget in DataDef! Cannot build.");
            return;
        }

        mConfigWidget = widgetMap.get("OrderCostSummary");

        // create the container FieldValue
        mFieldValue = new FieldValue();
        mFieldValue.setInternalName("OrderCostSummary");
        mFieldValue.setExternalName(mConfigWidget.getExternalName());
        mFieldValue.setDataType(ConfigDataTypeEnum.WIDGET);
        mFieldValue.setIsCustom(true);
        mFieldValue.setIsMandatory(false);

        // allow the builder to use KeyValues for processing
        mKeyValues = new Hashtable<>();
        // The builder keeps its own reference to the same table, so later add calls land in the
        // field value's key values.
        mFieldValue.setKeyValues(mKeyValues);

        mInitialized = true;

    }

    /**
     * Values are stored as String.valueOf text, e.g. 12.5 gives "12.5" and 3 gives "3.0". Calling
     * the same add twice keeps the last value.
     */
    public OrderCostSummaryBuilder addOrderCost(double value)
    {
        // TODO - not needed yet, but error checking can come in with default / invalid value handling

        if (!mInitialized)
            return this;

        mKeyValues.put("OrderCost", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addPromotionDiscountAmount(double value)
    {
        // TODO - not needed yet, but error checking can come in with default / invalid value handling

        if (!mInitialized)
            return this;

        mKeyValues.put("PromotionDiscountAmount", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addBaseCost(double value)
    {
        if (!mInitialized)
            return this;

        // Negative values are ignored for base cost, distance price, distance and distance cost.
        // The other add methods store any value.
        if (value < 0)
            return this;

        mKeyValues.put("BaseCost", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addDistancePrice(double value)
    {
        if (!mInitialized)
            return this;

        if (value < 0)
            return this;

        mKeyValues.put("DistancePrice", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addDistanceKm(double value)
    {
        if (!mInitialized)
            return this;

        if (value < 0)
            return this;

        // Stored under "Distance", not under the method's name.
        mKeyValues.put("Distance", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addDistanceCost(double value)
    {
        if (!mInitialized)
            return this;

        if (value < 0)
            return this;

        mKeyValues.put("DistanceCost", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addSubTotal(double value)
    {
        // TODO - not needed yet, but error checking can come in with default / invalid value handling

        if (!mInitialized)
            return this;

        mKeyValues.put("SubTotal", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addTaxAmount(double value)
    {
        // TODO - not needed yet, but error checking can come in with default / invalid value handling

        if (!mInitialized)
            return this;

        mKeyValues.put("TaxAmount", String.valueOf(value));
        return this;
    }

    public OrderCostSummaryBuilder addTotalCost(double value)
    {
        // TODO - not needed yet, but error checking can come in with default / invalid value handling

        if (!mInitialized)
            return this;

        mKeyValues.put("TotalCost", String.valueOf(value));
        return this;
    }


    /**
     * Writes into the map passed to the constructor and returns that same map. Any existing
     * OrderCostSummary entry is replaced, and repeated calls put the same object again.
     */
    public HashMap<String, FieldValue> finish()
    {
        mValueMap.put("OrderCostSummary", mFieldValue);
        return mValueMap;
    }

    private static final String TAG = "OrderCostSummaryBuilder";
}
