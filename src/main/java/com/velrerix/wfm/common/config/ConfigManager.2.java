package com.velrerix.wfm.common.config;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.config.htmlpage.AndroidHtmlPage;
import com.velrerix.wfm.common.config.htmlpage.HtmlPage;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Config;
import com.velrerix.wfm.common.entity.ConfigStateEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleDetails;
import com.velrerix.wfm.common.gpvisitinfo.NextVisitGapVisitType;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.gpvisitinfo.VisitChannel;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class holds the parsed configuration sections, mostly keyed by code or internal name. Each
 * getter parses on demand while mInitialized is false, and it returns null when no production
 * configuration record exists.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static boolean mInitialized;
    /**
     * This flag is static, so the missing-configuration toast appears at most once per process
     * across all ConfigManager instances.
     */
    private static boolean mNotifiedConfiguration;
    private HashMap<String, ConfigField> mFields = null;
    private HashMap<String, ConfigLabel> mLabels = null;
    private HashMap<String, ConfigPickList> mPickLists = null;
    private HashMap<String, ConfigWidget> mWidgets = null;
    private HashMap<String, ConfigActivitySummary> mActivitySummaries = null;
    private HashMap<String, ConfigActivityDetails> mActivityDetails = null;
    private HashMap<String, ConfigActivityCreate> mActivityCreate = null;
    private HashMap<String, ConfigActivityUpdate> mActivityUpdate = null;
    private HashMap<String, ConfigActivityComplete> mActivityComplete = null;
    private HashMap<String, ConfigAction> mActions = null;
    private HashMap<String, ConfigFilterGroup> mFilters = null;
    private ConfigCrewSummary mCrewSummary = null;
    private HashMap<String, ConfigOrderSummary> mOrderSummaries = null;
    private HashMap<String, ConfigOrderDetails> mOrderDetails = null;
    private HashMap<String, ConfigOrderCreate> mOrderCreate = null;
    private HashMap<String, ConfigOrderUpdate> mOrderUpdate = null;
    private ConfigCustomerSummary mCustomerSummary = null;
    private ConfigCustomerDetails mCustomerDetails = null;
    private ConfigCustomerCreate mCustomerCreate = null;
    private ConfigCustomerUpdate mCustomerUpdate = null;
    private ConfigVersion mVersion = null;
    private ConfigSystem mSystem = null;
    private HtmlPage htmlPage = null;
    private List<ConfigFeedback> mFeedbacks = null;
    private HashMap<String, VisitChannel> mVisitChannel = null;
    private HashMap<String, NextVisitGapVisitType> mNextVisitGapVisitType = null;
    private HashMap<String, ProvidersDetails> mProvidersDetails = null;
    private HashMap<String, GPScheduleDetails> mGPScheduleDetails = null;

    // Reloads the configuration from the production config record; the user is told once if none exists
    private boolean parseConfiguration(Context ctx) {
        LogF.d(TAG, "Rereading configuration");
        // Only the record in the PRODUCTION state is read, looked up by the enum's name.
        Config configRecord = getConfigRecord(ctx, ConfigStateEnum.PRODUCTION.name());
        if (configRecord == null) {
            String msg = ctx.getResources().getString(R.string.no_production_configuration);
            LogF.w(TAG, msg);
            if (!mNotifiedConfiguration) {
                // Toast needs a thread with a Looper, and getters may call this from any thread,
                // so the toast is posted to the main looper.
                new Handler(ctx.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                    }
                });
                // The flag is set when the toast is posted, not when it runs, so calls arriving
                // before the toast appears do not queue a second one.
                mNotifiedConfiguration = true;
            }
            // Returning false makes every getter return null. Because the getters retry while
            // mInitialized is false, each later call reads the database again, but the toast is
            // shown only once.
            return false;
        }
        // The raw config data is handed to the overload that fills the section maps.
        return parseConfiguration(ctx, configRecord.getConfigData());
    }

    /**
     * The caller's map reference is stored as given, so later changes the caller makes to it show
     * through the getters.
     */
    public synchronized void setFields(HashMap<String, ConfigField> fields) {
        this.mFields = fields;
    }

    public synchronized void setLabels(HashMap<String, ConfigLabel> labels) {
        this.mLabels = labels;
    }

    public synchronized void setPickLists(HashMap<String, ConfigPickList> pickLists) {
        this.mPickLists = pickLists;
    }



    // All the getters

    public HashMap<String, ConfigField> getFields(Context  context) {
        // Each getter repeats this guard. When the configuration is not loaded and parsing fails,
        // the getter returns null instead of an empty map or object.
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mFields;
    }

    public ConfigField getFieldByInternalName(Context context, String internalName) {
        return getFields(context).get(internalName);
    }

    public HashMap<String, ConfigLabel> getLabels(Context context){
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mLabels;
    }

    public HashMap<String, ConfigPickList> getPickLists(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mPickLists;
    }

    public HashMap<String, ConfigWidget> getWidgets(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mWidgets;
    }

    /**
     * This scans every widget for a matching external name. If several widgets share a name,
     * HashMap iteration order decides which internal name is returned.
     */
    private String getWidgetInternalNameByExternalName(Context context, String externalName) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        for (String key : mWidgets.keySet()) {
            ConfigWidget control = mWidgets.get(key);
            if (control.getExternalName().equals(externalName)) {
                return control.getInternalName();
            }
        }
        return null;
    }

    public ConfigPickList getPickListByInternalName(Context context, String internalName) {
        return getPickLists(context).get(internalName);
    }

    public ConfigSystem getConfigSystem(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mSystem;
    }

    public ConfigOrderSummary getConfigOrderSummary(Context context, String orderCodeName) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mOrderSummaries.get(orderCodeName);
    }


    public ConfigActivitySummary getConfigActivitySummary(Context context, String activityCode) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mActivitySummaries.get(activityCode);
    }

    public ConfigOrderDetails getConfigOrderDetails(Context context, String orderCodeName) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mOrderDetails.get(orderCodeName);
    }

    public ConfigOrderCreate getConfigOrderCreate(Context context, String orderCodeName) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mOrderCreate.get(orderCodeName);
    }

    public ConfigOrderUpdate getConfigOrderUpdate(Context context, String orderCodeName) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mOrderUpdate.get(orderCodeName);
    }

    public ConfigActivityDetails getConfigActivityDetails(Context context, String activityCode) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mActivityDetails.get(activityCode);
    }

    public ConfigActivityCreate getConfigActivityCreate(Context context, String activityCode) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mActivityCreate.get(activityCode);
    }

    public HashMap<String, ConfigActivityCreate> getAllConfigActivityCreate(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mActivityCreate;
    }

    public ConfigActivityUpdate getConfigActivityUpdate(Context context, String activityCode) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mActivityUpdate.get(activityCode);
    }

    public ConfigActivityComplete getConfigActivityComplete(Context context, String activityCode) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mActivityComplete.get(activityCode);
    }

    public ConfigAction getConfigAction(Context context, String code) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mActions.get(code);
    }

    /**
     * Feedback entries without a business number are skipped. The first entry in list order that
     * matches wins.
     */
    public ConfigFeedback getConfigFeedbackByBusinessNum(Context context, String businessNum) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        for (ConfigFeedback feedback : mFeedbacks) {
            if (feedback.getBusNum() != null) {
                if (feedback.getBusNum().equals(businessNum)) {
                    return feedback;
                }
            }
        }
        return null;
    }

    /**
     * Entries without a region number are skipped, and the first match in list order wins.
     */
    public ConfigFeedback getConfigFeedbackByRegionNum(Context context, String regionNum) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        for (ConfigFeedback feedback : mFeedbacks) {
            if (feedback.getRegionNum() != null) {
                if (feedback.getRegionNum().equals(regionNum)) {
                    return feedback;
                }
            }
        }
        return null;
    }

    public ConfigFilterGroup getConfigFilterGroup(Context context, String code) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mFilters.get(code);
    }

    public ConfigCrewSummary getConfigCrewSummary(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mCrewSummary;
    }

    public ConfigCustomerSummary getConfigCustomerSummary(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mCustomerSummary;
    }

    public ConfigCustomerDetails getConfigCustomerDetails(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mCustomerDetails;
    }

    public ConfigCustomerCreate getConfigCustomerCreate(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mCustomerCreate;
    }

    public ConfigCustomerUpdate getConfigCustomerUpdate(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mCustomerUpdate;
    }

    public ConfigSystem getSystem(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mSystem;
    }

    public ConfigVersion getVersion(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mVersion;
    }

    public List<ConfigFeedback> getFeedbacks(Context context) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mFeedbacks;
    }

    /**
     * This returns null when no HTML page or page list is configured. Otherwise the first page
     * whose screen name matches is returned.
     */
    public AndroidHtmlPage getAndroidHtmlPage(Context context, String screenName) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        if (htmlPage != null && htmlPage.getAndroidHtmlPageList() != null) {
            for (AndroidHtmlPage androidHtmlPage1 : htmlPage.getAndroidHtmlPageList()) {
                if (androidHtmlPage1.getScreenName().equals(screenName)) {
                    return androidHtmlPage1;
                }
            }
        }
        return null;
    }

    public VisitChannel getVisitChannelVisitType(Context context, String action) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mVisitChannel.get(action);
    }

    public NextVisitGapVisitType getNextVisitGap(Context context, String action) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mNextVisitGapVisitType.get(action);
    }

    public ProvidersDetails getProviderDetails(Context context, String action) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mProvidersDetails.get(action);
    }

    public GPScheduleDetails getGPScheduleDetails(Context context, String action) {
        if (!mInitialized && !parseConfiguration(context)) return null;
        return mGPScheduleDetails.get(action);
    }

    /**
     * This returns the item at a position in the order's summary layout, looked up by the order's
     * code name. A position at or past the end of the list gives null.
     */
    public ConfigItem getConfigItem(Context context, ConfigLayoutTypeEnum layout, WorkOrder order, int position) {
        if (order == null) {
            LogF.e(TAG, "getConfigItem: Order is null!");
            return null;
        }
        String orderCodeName = order.getOrderCodeName();

        ConfigItem retVal = null;
        List<ConfigItem> configItems = null;
        switch (layout) {
            case ORDER_SUMMARY:
                ConfigOrderSummary summary = getConfigOrderSummary(context, orderCodeName);
                if (summary != null) {
                    configItems = summary.getItems();
                } else {
                    LogF.e(TAG, "getConfigItem: No ConfigOrderSummary found with code name [" + orderCodeName + "]");
                    return null;
                }
                break;
            case ORDER_DETAILS:
                break;
            case ORDER_CREATE:
                break;
            case ACTION:
                break;
            default:
                LogF.e(TAG, "getConfigItem: Unhandled layout [" + layout.name() + "]");
                return null;
        }

        if (position >= configItems.size()) {
            return retVal;
        }
        retVal = configItems.get(position);

        return retVal;
    }

    /**
     * The item is found by internal name within the activity's layout for the given code. The
     * first match in list order is returned, or null with a warning.
     */
    public ConfigItem getConfigItem(Context context, ConfigLayoutTypeEnum layout, String activityCode, String internalName) {
        ConfigItem retVal = null;
        List<ConfigItem> configItems = null;

        switch (layout) {
            case ACTIVITY_SUMMARY:
                ConfigActivitySummary summary = getConfigActivitySummary(context, activityCode);
                if (summary != null) {
                    configItems = summary.getItems();
                } else {
                    LogF.w(TAG, "No ConfigActivitySummary found for activity code [" + activityCode
                            + "] LayoutType [" + layout.name() + "]");
                    return null;
                }
                break;
            case ACTIVITY_DETAILS:
                ConfigActivityDetails detail = getConfigActivityDetails(context, activityCode);
                if (detail != null) {
                    configItems = detail.getItems();
                } else {
                    LogF.w(TAG, "No ConfigActivityDetails found for activity code [" + activityCode
                            + "] LayoutType [" + layout.name() + "]");
                    return null;
                }
                break;
            case ACTIVITY_CREATE:
                ConfigActivityCreate create = getConfigActivityCreate(context, activityCode);
                if (create != null) {
                    configItems = create.getItems();
                } else {
                    LogF.w(TAG, "No ConfigActivityCreate found for activity code [" + activityCode
                            + "] LayoutType [" + layout.name() + "]");
                    return null;
                }
                break;
            case ACTIVITY_UPDATE:
                ConfigActivityUpdate update = getConfigActivityUpdate(context, activityCode);
                if (update != null) {
                    configItems = update.getItems();
                } else {
                    LogF.w(TAG, "No ConfigActivityUpdate found for activity code [" + activityCode
                            + "] LayoutType [" + layout.name() + "]");
                    return null;
                }
                break;
            default:
                LogF.e(TAG, "Unhandled layout [" + layout.name() + "]");
                return null;
        }

        for (ConfigItem item : configItems) {
            if (item.getInternalName().equals(internalName)) {
                return item;
            }
        }
        LogF.w(TAG, "getConfigItem: No ConfigItem with internal name [" + internalName + "]");
        return null;
    }

    /**
     * This returns the item at a position in the activity's summary layout, looked up by its
     * activity code name. A position past the end gives null.
     */
    public ConfigItem getConfigItem(Context context, ConfigLayoutTypeEnum layout, WorkActivity activity, int position) {
        if (activity == null) {
            LogF.e(TAG, "getConfigItem: Activity is null!");
            return null;
        }
        String activityCodeName = activity.getActivityCodeName();

        ConfigItem retVal = null;
        List<ConfigItem> configItems = null;
        switch (layout) {
            case ACTIVITY_SUMMARY:
                ConfigActivitySummary activitySummary = getConfigActivitySummary(context, activityCodeName);
                if (activitySummary != null) {
                    configItems = activitySummary.getItems();
                } else {
                    LogF.w(TAG, "No ConfigActivitySummary found for activity code [" + activityCodeName
                            + "] position [" + position + "]");
                    return null;
                }
                break;
            case ACTIVITY_DETAILS:
                break;
            case ACTIVITY_CREATE:
                break;
            case ACTION:
                break;
            default:
                LogF.e(TAG, "Unhandled layout [" + layout.name() + "]");
                return null;
        }
        if (position >= configItems.size()) {
            return retVal;
        }
        retVal = configItems.get(position);

        return retVal;
    }

    /**
     * Only CREW_SUMMARY is handled. Every other layout logs an error and returns null.
     */
    public ConfigItem getConfigItem(Context context, ConfigLayoutTypeEnum layout, int index) {
        ConfigItem retVal = null;
        List<ConfigItem> configItems = null;
        switch (layout) {
            case CREW_SUMMARY:
                ConfigCrewSummary crewSummary = getConfigCrewSummary(context);
                configItems = crewSummary.getItems();
                // A summary whose item list is null is treated as no crew summary being
                // configured.
                if (configItems == null) {
                    LogF.e(TAG, "No ConfigCrewSummary found!");
                    return null;
                }
                break;
            default:
                LogF.e(TAG, "Unhandled layout [" + layout.name() + "]");
                return null;
        }
        if (index >= configItems.size()) {
            return retVal;
        }
        retVal = configItems.get(index);

        return retVal;
    }

    /**
     * Customer summary items are not specific to a customer. The customer argument is only checked
     * for null.
     */
    public ConfigItem getConfigItem(Context context, ConfigLayoutTypeEnum layout, Customer customer, int index) {
        if (customer == null) {
            LogF.e(TAG, "getConfigItem: Customer is null!");
            return null;
        }

        ConfigItem retVal = null;
        List<ConfigItem> configItems = null;
        switch (layout) {
            case CUSTOMER_SUMMARY:
                ConfigCustomerSummary summary = getConfigCustomerSummary(context);
                configItems = summary.getItems();
                // A summary whose item list is null is treated as no customer summary being
                // configured.
                if (configItems == null) {
                    LogF.e(TAG, "No ConfigCustomerSummary found!");
                    return null;
                }
                break;
            default:
                LogF.e(TAG, "Unhandled layout [" + layout.name() + "]");
                return null;
        }

        if (index >= configItems.size()) {
            return retVal;
        }
        retVal = configItems.get(index);

        return retVal;
    }

    /**
     * The item's internal name selects a pick list, and that pick list's external name is the key
     * into the business custom fields. For example, internal name A maps to a pick list with
     * external name B, which returns business.getCustomFields().get(B).getValue().
     */
    public String getPickListValue(Context context, ConfigItem configItem, Business business) {
        if (business == null) return null;
        HashMap<String, ConfigPickList> pickLists = getPickLists(context);

        // An internal name with no pick list entry is logged against <DataDef> and yields null
        // instead of a value.
        if (!pickLists.containsKey(configItem.getInternalName())) {
            LogF.w(TAG, "Internal name [" + configItem.getInternalName() + "] not defined in <DataDef>");
            return null;
        }
        ConfigPickList pickList = pickLists.get(configItem.getInternalName());
        configItem.getInternalName();
        String externalName = pickList.getExternalName();
        HashMap<String, DataField> busCustFields = business.getCustomFields();
        // A business with no custom fields has no value to return for any pick list.
        if (busCustFields == null) {
            return null;
        }
        if (busCustFields.containsKey(externalName)) {
            return busCustFields.get(externalName).getValue();
        }

        return null;
    }

    public String getPickListValue(Context context, ConfigItem configItem, Customer customer) {
        if (customer == null) return null;
        HashMap<String, ConfigPickList> pickLists = getPickLists(context);

        if (!pickLists.containsKey(configItem.getInternalName())) {
            LogF.w(TAG, "Internal name [" + configItem.getInternalName() + "] not defined in <DataDef>");
            return null;
        }
        ConfigPickList pickList = pickLists.get(configItem.getInternalName());
        String internalName = configItem.getInternalName();
        String externalName = pickList.getExternalName();

        // Special handling for external names not in the config file
        if (internalName.equalsIgnoreCase("BusinessName")) {
            if (customer.getBusinessList() != null && !customer.getBusinessList().isEmpty()) {
                // Only the first business number in the customer's list is used. Any further
                // businesses are ignored for this label.
                Business b = BusinessLifecycle.getBusinessByNumber(context, customer.getBusinessList().get(0));
                if (b != null) {
                    return b.getName();
                } else {
                    LogF.e(TAG, "No business found with number "+customer.getBusinessList().get(0));
                }
            }
        } else if (internalName.equalsIgnoreCase("CustomerNum")) {
            // CustomerNum is returned as stored, including null, so the custom fields are never
            // checked for it.
            return customer.getCustomerNum();
        } else if (internalName.equalsIgnoreCase("PreferredCrew")) {
            if (customer.getPreferredCrew() != null) {
                Crew c = AllUserLifecycle.getCrew(context, customer.getPreferredCrew());
                if (c != null) {
                    return c.getName();
                }
            }
        } else if (internalName.equalsIgnoreCase("PICKLIST_45")) {
            // PICKLIST_45 returns straight from the customer data. Without that data it returns
            // null and never consults the custom fields.
            if (customer.getCustData() != null) {
                return customer.getCustData().getFamilyDocName();
            } else {
                LogF.w(TAG, "Custom data field [" + externalName + "] not found in customer [" + customer.getCustomerNum() + "]");
                return null;
            }
        }

        HashMap<String, DataField> custCustFields = customer.getCustomFields();
        // This point is reached only when no special-case name returned a value, so the lookup
        // uses the pick list's external name.
        if (custCustFields == null) {
            return null;
        }

        if (custCustFields.containsKey(externalName)) {
            return custCustFields.get(externalName).getValue();
        }

        return null;
    }

    // Returns all pick list values present in the business data
    public List<String> getPickListValues(Context context, ConfigItem configItem, Business business) {
        if (business == null) return null;
        HashMap<String, ConfigPickList> pickLists = getPickLists(context);

        if (!pickLists.containsKey(configItem.getInternalName())) {
            LogF.w(TAG, "Internal name [" + configItem.getInternalName() + "] not defined in <DataDef>");
            return null;
        }
        ConfigPickList pickList = pickLists.get(configItem.getInternalName());
        String externalName = pickList.getExternalName();
        HashMap<String, DataField> busCustFields = business.getCustomFields();
        if (busCustFields == null) {
            return null;
        }
        if (busCustFields.containsKey(externalName)) {
            String[] stringArr = busCustFields.get(externalName).getValues();
            // Arrays.asList returns a fixed-size list backed by the array, so callers can replace
            // elements but cannot add or remove them.
            if (stringArr != null) return Arrays.asList(stringArr);

            return new ArrayList<>();
        }
        return null;
    }

    // Returns all pick list values present in the customer data
    public List<String> getPickListValues(Context context, ConfigItem configItem, Customer customer) {
        if (customer == null) return null;

        HashMap<String, ConfigPickList> pickLists = getPickLists(context);

        if (!pickLists.containsKey(configItem.getInternalName())) {
            LogF.w(TAG, "Internal name [" + configItem.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList pickList = pickLists.get(configItem.getInternalName());
        String externalName = pickList.getExternalName();
        HashMap<String, DataField> custCustFields = customer.getCustomFields();
        if (custCustFields == null) {
            return null;
        }

        if (custCustFields.containsKey(externalName)) {
            String[] stringArr = custCustFields.get(externalName).getValues();
            if (stringArr != null) return Arrays.asList(stringArr);

            return new ArrayList<>();
        }
        return null;
    }
}
