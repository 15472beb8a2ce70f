package com.velrerix.wfm.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.htmlpage.HtmlPage;
import com.velrerix.wfm.common.config.htmlpage.HtmlPageParser;
import com.velrerix.wfm.common.entity.ConfigStateEnum;
import com.velrerix.wfm.common.filter.FilterParser;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleDetails;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleParser;
import com.velrerix.wfm.common.gpvisitinfo.NextVisitGapParser;
import com.velrerix.wfm.common.gpvisitinfo.NextVisitGapVisitType;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersParser;
import com.velrerix.wfm.common.gpvisitinfo.VisitChannel;
import com.velrerix.wfm.common.gpvisitinfo.VisitInterfaceParser;
import com.velrerix.wfm.common.logging.LogF;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that holds every section parsed from one configuration XML text. Most sections are
 * maps keyed by code or action name, and crew and customer sections are single objects. The static
 * flags belong to the class, so clearInstance resets them together with the instance.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final String PREFS = "TetraPrefs";
    private static boolean mInitialized = false;
    private static boolean mNotifiedConfiguration = false;
    private static final String CONFIG_FILENAME = "configuration.xml";

    private HashMap<String, ConfigField> mFields = null;
    private HashMap<String, ConfigLabel> mLabels = null;
    private HashMap<String, ConfigPickList> mPickLists = null;
    private HashMap<String, ConfigWidget> mWidgets = null;
    private HashMap<String, ConfigActivitySummary> mActivitySummaries = null;
    private HashMap<String, ConfigActivityDetails> mActivityDetails = null;
    private HashMap<String, ConfigActivityCreate>  mActivityCreate = null;
    private HashMap<String, ConfigActivityUpdate>  mActivityUpdate = null;
    private HashMap<String, ConfigActivityComplete>  mActivityComplete = null;
    private HashMap<String, ConfigAction> mActions = null;

    private HashMap<String, ConfigFilterGroup> mFilters = null;
    private HashMap<String, Integer> mSchedule = null;
    private ConfigCrewSummary mCrewSummary = null;
    private HashMap<String, ConfigOrderSummary> mOrderSummaries;
    private HashMap<String, ConfigOrderDetails> mOrderDetails;
    private HashMap<String, ConfigOrderCreate>  mOrderCreate;
    private HashMap<String, ConfigOrderUpdate>  mOrderUpdate;
    private ConfigCustomerSummary mCustomerSummary = null;
    private ConfigCustomerDetails mCustomerDetails = null;
    private ConfigCustomerCreate  mCustomerCreate = null;
    private ConfigCustomerUpdate  mCustomerUpdate = null;
    private ConfigVersion mVersion = null;
    private ConfigSystem mSystem = null;
    private HtmlPage htmlPage = null;
    private List<ConfigFeedback> mFeedbacks = null;
    private HashMap<String, VisitChannel> mVisitChannel = null;
    private HashMap<String, NextVisitGapVisitType> mNextVisitGapVisitType = null;
    private HashMap<String, ProvidersDetails> mProvidersDetails = null;
    private HashMap<String, GPScheduleDetails> mGPScheduleDetails = null;

    private static ConfigManager mInstance = null;

    /**
     * Returns the one and only instance of the Configuration Manager.
     *
     * @return ConfigManager reference
     */
    public static synchronized ConfigManager getInstance() {
        // The instance is created lazily under the class lock that clearInstance also uses.
        // parseConfiguration locks the instance instead, so it does not block either static
        // method.
        if (mInstance == null) {
            mInstance = new ConfigManager();
        }
        return mInstance;
    }

    /**
     * Clears the ConfigManager instance
     */

    public synchronized static void clearInstance() {
        // The next getInstance builds a fresh manager with empty maps and default system and
        // version objects. Callers that still hold the old instance keep seeing its data.
        mInstance = null;
        mInitialized = false;
        mNotifiedConfiguration = false;
    }

    /**
     * Constructs a ConfigManager instance
     */
    private ConfigManager() {
        mActivitySummaries = new HashMap<>();
        mActivityDetails = new HashMap<>();
        mActivityCreate = new HashMap<>();
        mActivityUpdate = new HashMap<>();
        mActivityComplete = new HashMap<>();
        mActions = new HashMap<>();
        mFilters = new HashMap<>();
        // Schedule, crew and customer sections stay null until a successful parse reaches them.
        // Their getters are not shown, so callers should not assume they are set.
        mSchedule = null;
        mCrewSummary = null;
        mCustomerSummary = null;
        mCustomerDetails = null;
        mCustomerCreate = null;
        mCustomerUpdate = null;
        mOrderSummaries = new HashMap<>();
        mOrderDetails = new HashMap<>();
        mOrderCreate = new HashMap<>();
        mOrderUpdate = new HashMap<>();
        mVisitChannel = new HashMap<>();
        mNextVisitGapVisitType = new HashMap<>();
        mProvidersDetails = new HashMap<>();
        // These defaults are what remains in effect when the system section fails to parse,
        // because that section does not abort parseConfiguration.
        mSystem = new ConfigSystem();
        mVersion = new ConfigVersion();
    }

    /**
     * Cross-check with current version in shared prefs
     * Determine if there is a new/different configuration.
     *
     * @param context               : application context
     * @param configVersion         : latest version number
     * @return True if the configuration is new or changed, False otherwise
     */
    public boolean isNewConfiguration(Context context, String configVersion) {

        // Check for existing record
        if (!hasConfigRecord(context, ConfigStateEnum.PRODUCTION.name())) {
            LogF.d(TAG, "New configuration - no existing found.");
            return true;
        }

        // Compare version numbers
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);  // Open preference for reading
        // A missing stored value is treated as new. The match is exact string equality, so "1.0"
        // and "1.00" count as different versions.
        String prodVersionNum = prefs.getString("ConfigUpdated", null);

        LogF.d(TAG, "Current Version: " + prodVersionNum + ", New Version: " + configVersion);
        if ( (prodVersionNum != null) && (prodVersionNum.equals(configVersion)) ) {
            LogF.d(TAG, "No configuration change!");
            return false;  // Same, No change
        }
        LogF.d(TAG, "New configuration detected!");
        return true;
    }

    /**
     * Parses the configuration file text
     *
     * @param appContext     : context used to store the parsed version
     * @param configuration  : XML text containing configuration
     * @return True if successful, False otherwise
     */
    public synchronized boolean parseConfiguration(Context appContext, String configuration) {
        LogF.d(TAG, "parseConfiguration");

        // PARSE VERSION

        VersionParser vParser = new VersionParser();

        // Version is parsed first. If it fails, nothing from this text has replaced existing state
        // yet.
        if ( vParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse version!");
            return false;
        }

        // From here on, any failed section returns false with earlier sections already replaced.
        // Sections after it keep their previous values, and mInitialized is left as it was.
        mVersion = vParser.getVersion();

        LogF.d(TAG, "Version Number: " + mVersion.getVersionNum());
        LogF.d(TAG, "Version Comment: " + mVersion.getVersionComment());

        DataDefParser dParser = new DataDefParser();

        if ( dParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse data definitions!");
            return false;
        }

        // These four maps are taken from the parser as returned, not copied into the existing
        // maps.
        mFields = dParser.getFields();
        mLabels = dParser.getLabels();
        mPickLists = dParser.getPickLists();
        mWidgets = dParser.getWidgets();

        // DEBUG
        LogF.d(TAG, "Parsed " + mFields.size() + " fields");
        LogF.d(TAG, "Parsed " + mLabels.size() + " labels");
        LogF.d(TAG, "Parsed " + mPickLists.size() + " picklists");
        LogF.d(TAG, "Parsed " + mWidgets.size() + " picklists");

        // ACTIVITY SUMMARY

        ActivitySummaryParser asParser = new ActivitySummaryParser();

        if ( asParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse activity summaries!");
            return false;
        }

        // The map is emptied and refilled in place, so no stale codes survive a reparse. If two
        // summaries share a code name, the later one wins, because put overwrites the earlier
        // entry. The same applies to every clear-and-fill block below.
        mActivitySummaries.clear();
        for (ConfigActivitySummary summary : asParser.getSummaries()) {
            mActivitySummaries.put(summary.getActivityCodeName(), summary);
        }
        LogF.d(TAG, "Parsed " + mActivitySummaries.size() + " activity summaries");

        // ACTIVITY DETAILS

        ActivityDetailsParser adParser = new ActivityDetailsParser();

        if ( adParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse activity details!");
            return false;
        }

        mActivityDetails.clear();
        for (ConfigActivityDetails details  : adParser.getDetails()) {
            mActivityDetails.put(details.getActivityCodeName(), details);
        }
        LogF.d(TAG, "Parsed " + mActivityDetails.size() + " activity details");

        // ACTIVITY CREATE

        ActivityCreateParser acParser = new ActivityCreateParser();

        if ( acParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse activity create!");
            return false;
        }

        mActivityCreate.clear();
        for (ConfigActivityCreate create : acParser.getCreate()) {
            mActivityCreate.put(create.getActivityCodeName(), create);
        }
        LogF.d(TAG, "Parsed " + mActivityCreate.size() + " activity creates");

        // ACTIVITY UPDATE

        ActivityUpdateParser auParser = new ActivityUpdateParser();

        if ( auParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse activity update!");
            return false;
        }

        mActivityUpdate.clear();
        for (ConfigActivityUpdate update : auParser.getUpdate()) {
            mActivityUpdate.put(update.getActivityCodeName(), update);
        }
        LogF.d(TAG, "Parsed " + mActivityUpdate.size() + " activity updates");

        // ACTIVITY COMPLETE

        ActivityCompleteParser apParser = new ActivityCompleteParser();

        if ( apParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse activity completes!");
            return false;
        }

        mActivityComplete.clear();
        for (ConfigActivityComplete complete : apParser.getComplete()) {
            mActivityComplete.put(complete.getActivityCodeName(), complete);
        }
        LogF.d(TAG, "Parsed " + mActivityComplete.size() + " activity completes");

        // ACTIONS

        ActionParser aParser = new ActionParser();

        if ( aParser.parse(configuration) == false) {
            LogF.e(TAG, "Failed to parse actions!");
            return false;
        }

        mActions.clear();
        for (ConfigAction action : aParser.getActions()) {
            mActions.put(action.getActionName(), action);
        }
        LogF.d(TAG, "Parsed " + mActions.size() + " actions");

        // FILTERS

        FilterParser fParser = new FilterParser();

        if ( fParser.parse(configuration) == false) {
            LogF.e(TAG, "Failed to parse filters!");
            return false;
        }

        // The filter map is replaced wholesale by the parser's own map.
        mFilters = fParser.getFilters();
        LogF.d(TAG, "Parsed " + mFilters.size() + " filter groups");

        // SCHEDULE

        ActivityScheduleParser scParser = new ActivityScheduleParser();

        // Schedule parsing has no pass/fail result. Its map is stored and its size logged as
        // returned.
        mSchedule = scParser.parse(BaseApp.getAppContext(), configuration);

        LogF.d(TAG, "Parsed " + mSchedule.size() + " activity schedule records");

        // CREW SUMMARY

        CrewSummaryParser csParser = new CrewSummaryParser();

        if ( csParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse crew summary!");
            return false;
        }

        // Crew and customer sections are single objects that fully replace the previous ones.
        mCrewSummary = csParser.getSummary();
        LogF.d(TAG, "Parsed " + mCrewSummary.getItems().size() + " crew summary fields");

        // ORDER SUMMARY

        OrderSummaryParser osParser = new OrderSummaryParser();

        if ( osParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse order summaries!");
            return false;
        }

        mOrderSummaries.clear();
        for (ConfigOrderSummary summary : osParser.getSummaries()) {
            mOrderSummaries.put(summary.getOrderCodeName(), summary);
        }

        LogF.d(TAG, "Parsed " + mOrderSummaries.size() + " order summaries");

        // ORDER DETAILS

        OrderDetailsParser odParser = new OrderDetailsParser();

        if (odParser.parse(configuration) == false) {
            LogF.e(TAG, "Failed to parse order details!");
            return false;
        }

        mOrderDetails.clear();
        for (ConfigOrderDetails details : odParser.getDetails()) {
            mOrderDetails.put(details.getOrderCodeName(), details);
        }

        LogF.d(TAG, "Parsed " + mOrderDetails.size() + " order details");

        // ORDER CREATE

        OrderCreateParser ocParser = new OrderCreateParser();

        if (ocParser.parse(configuration) == false) {
            LogF.e(TAG, "Failed to parse order create!");
            return false;
        }

        mOrderCreate.clear();
        for (ConfigOrderCreate create : ocParser.getCreate()) {
            mOrderCreate.put(create.getOrderCodeName(), create);
        }

        LogF.d(TAG, "Parsed " + mOrderCreate.size() + " order creates");

        // ORDER UPDATE

        OrderUpdateParser ouParser = new OrderUpdateParser();

        if (ouParser.parse(configuration) == false) {
            LogF.e(TAG, "Failed to parse update!");
            return false;
        }

        mOrderUpdate.clear();
        for (ConfigOrderUpdate update : ouParser.getUpdate()) {
            mOrderUpdate.put(update.getOrderCodeName(), update);
        }

        LogF.d(TAG, "Parsed " + mOrderUpdate.size() + " order updates");

        // CUSTOMER SUMMARY

        CustomerSummaryParser cusParser = new CustomerSummaryParser();

        if ( cusParser.parse(BaseApp.getAppContext(), configuration) == false ) {
            LogF.e(TAG, "Failed to parse customer summary!");
            return false;
        }

        mCustomerSummary = cusParser.getSummary();
        LogF.d(TAG, "Parsed " + mCustomerSummary.getItems().size() + " customer summary fields");

        // CUSTOMER DETAILS

        CustomerDetailsParser cdParser = new CustomerDetailsParser();

        if ( cdParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse customer details!");
            return false;
        }

        mCustomerDetails = cdParser.getDetails();
        LogF.d(TAG, "Parsed " + mCustomerDetails.getItems().size() + " customer details fields");


        // CUSTOMER CREATE

        CustomerCreateParser ccParser = new CustomerCreateParser();

        if ( ccParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse customer create!");
            return false;
        }

        mCustomerCreate = ccParser.getCreate();
        LogF.d(TAG, "Parsed " + mCustomerCreate.getItems().size() + " customer create fields");

        // CUSTOMER UPDATE

        CustomerUpdateParser cuParser = new CustomerUpdateParser();

        if ( cuParser.parse(configuration) == false ) {
            LogF.e(TAG, "Failed to parse customer update!");
            return false;
        }

        mCustomerUpdate = cuParser.getUpdate();
        LogF.d(TAG, "Parsed " + mCustomerCreate.getItems().size() + " customer update fields");

        // SYSTEM PARAMETERS
        SystemParser mParser = new SystemParser();

        // System parameters are the only optional section. On failure the previous mSystem stays,
        // which is the constructor default on a first parse.
        if (mParser.parse(configuration)) {
            mSystem = mParser.getSystem();
            LogF.d(TAG, "Parsed system parameters");
        }
        else {
            LogF.e(TAG, "Failed to parse system parameters - falling back to defaults.");
        }

        FeedbacksParser rParser = new FeedbacksParser();

        // Feedbacks and every section after it are required. A failure aborts the parse like the
        // sections above.
        if (rParser.parse(configuration)) {
            mFeedbacks = rParser.getFeedbacks();
        } else {
            LogF.e(TAG, "Failed to parse feedback parameters!");
            return false;
        }

        VisitInterfaceParser vrParser = new VisitInterfaceParser();

        if ( vrParser.parse(configuration)) {
            // The visit, gap, provider, HTML page and GP schedule results replace the previous
            // references outright, with no merge.
            mVisitChannel =  vrParser.getVisitInterface();
        } else {
            LogF.e(TAG, "Failed to parse VisitInterfaceParser parameters!");
            return false;
        }

        NextVisitGapParser npParser = new NextVisitGapParser();
        if( npParser.parse(configuration)) {
            mNextVisitGapVisitType = npParser.getNextVisitGap();
        } else {
            LogF.e(TAG, "Failed to parse NextVisitGapParser parameters!");
            return false;
        }

        ProvidersParser iParser = new ProvidersParser();

        if( iParser.parse(configuration)) {
            mProvidersDetails = iParser.getProvidersDetails();
        } else {
            LogF.e(TAG, "Failed to parse ProvidersParser parameters!");
            return false;
        }

        HtmlPageParser hParser = new HtmlPageParser();

        if( hParser.parse(configuration)) {
            htmlPage = hParser.getHtmlPage();
        } else {
            LogF.e(TAG, "Failed to parse HtmlPageParser parameters!");
            return false;
        }

        GPScheduleParser gParser = new GPScheduleParser();

        if( gParser.parse(configuration)) {
            mGPScheduleDetails = gParser.getGPScheduleDetails();
        } else {
            LogF.e(TAG, "Failed to parse HtmlPageParser parameters!");
            return false;
        }

        // mSystem may be the previous or default object here if the system section failed, so
        // these values are not necessarily from this text.
        LogF.d(TAG, "EnableWorkOrderSummary: " + mSystem.getEnableWOSummary());
        LogF.d(TAG, "EnableWorkOrderCreate: " + mSystem.getEnableWOCreate());
        LogF.d(TAG, "EnableWorkActivitySummary: " + mSystem.getEnableWASummary());
        LogF.d(TAG, "EnableWorkActivityCreate: " + mSystem.getEnableWACreate());
        LogF.d(TAG, "EnableWorkTemplate: " + mSystem.getEnableWorkTemplate());
        LogF.d(TAG, "EnableReporting: "+ mSystem.getEnableReporting());
        LogF.d(TAG, "EnableDataEditor: "+ mSystem.getEnableDataEditor());
        LogF.d(TAG, "EnableRegions: "+ mSystem.getEnableRegions());

        LogF.d(TAG, "EnableLocationServicesChecking: "+ mSystem.getEnableLocationServicesCheck());
        LogF.d(TAG, "ActivityFilterDays: "+ mSystem.getActivityFilterDays());

        LogF.d(TAG, "EnableGPS: "+ mSystem.getEnableGPS());
        LogF.d(TAG, "GPSMinInterval: "+ mSystem.getGPSMinInterval() + " seconds");
        LogF.d(TAG, "GPSMaxInterval: "+ mSystem.getGPSMaxInterval() + " seconds");
        LogF.d(TAG, "GPSMinDisplacement: "+ mSystem.getGPSMinDisplacement() + " meters");
        LogF.d(TAG, "GPSPriority: "+ mSystem.getGPSPriority().name());
        LogF.d(TAG, "GPSMinAccuracy: "+ mSystem.getGPSMinAccuracy() + " meters");

        LogF.d(TAG, "EnableGeofence: "+ mSystem.getEnableGeofence());
        LogF.d(TAG, "GeofenceRadius: "+ mSystem.getGeofenceRadius() + " meters");
        LogF.d(TAG, "GeofenceDwellTime: "+ mSystem.getGeofenceDwellTime() +" seconds");
        LogF.d(TAG, "GeofenceExpireTime: "+ mSystem.getGeofenceExpireTime() +" seconds");
        LogF.d(TAG, "PlacePickerCrewRadius: "+ mSystem.getPlacePickerCrewRadius() + " meters");
        LogF.d(TAG, "ShowStateProgressionDetails: "+ mSystem.getShowStateProgressionDetails());
        LogF.d(TAG, "ShowRecentEvents: "+ mSystem.getShowRecentEvents());

        LogF.d(TAG, "EnableWelcomeVideos: "+ mSystem.getEnableWelcomeVideos());
        LogF.d(TAG, "FindeeWelcomeVideoID: "+ mSystem.getFindeeWelcomeVideoID());
        LogF.d(TAG, "FindeeCrewWelcomeVideoID: "+ mSystem.getFindeeCrewWelcomeVideoID());


        // Credentials are only reported as present or absent
        LogF.d(TAG, "Zoom API Key: "+ (mSystem.getZoomSDKKey() != null ? "***" : "null"));
        LogF.d(TAG, "Zoom SDK Secret: "+ (mSystem.getZoomSDKSecret() != null ? "***" : "null"));

        LogF.d(TAG, "EmrURI Android Key:"+ mSystem.getmEmrUriAndroid());
        LogF.d(TAG,"BECMPRODUCTUON URI Android Key:"+ mSystem.getMEmrProductionUriAndroid());

        // Store version in shared prefs
        SharedPreferences.Editor editor = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();  // Open preference for writing
        // The version is stored only after every required section has parsed, so a failed parse
        // never records its version.
        editor.putString("ConfigVersion", mVersion.getVersionNum());
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();

        // Finally, mark config as 'initialized'

        mInitialized = true;
        return true;
    }

    /**
     * Determines whether the configuration manager has been initialized.
     *
     * @return True if initialized, False otherwise
     */
    public boolean isInitialized() {
        return mInitialized;
    }

}
