package com.velrerix.wfm.common.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.comms.messages.WorkOrderMessage;
import com.velrerix.wfm.common.config.htmlpage.AndroidHtmlPage;
import com.velrerix.wfm.common.config.htmlpage.HtmlPage;
import com.velrerix.wfm.common.config.htmlpage.HtmlPageParser;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.dialog.AddressDialogFrag;
import com.velrerix.wfm.common.dialog.CrewDialog;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.DateTimeDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.FreeFormTextDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PersianAddressDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListItemDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.dialog.QuantityDialog;
import com.velrerix.wfm.common.dialog.SignatureCaptureDialogFrag;
import com.velrerix.wfm.common.dialog.SignatureViewerDialogFrag;
import com.velrerix.wfm.common.dialog.TimeDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Config;
import com.velrerix.wfm.common.entity.ConfigStateEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.Location;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.TaxiRequest;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.filter.ClearFilterListener;
import com.velrerix.wfm.common.filter.FilterManager;
import com.velrerix.wfm.common.filter.FilterParser;
import com.velrerix.wfm.common.filter.FilterTypeEnum;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleDetails;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleParser;
import com.velrerix.wfm.common.gpvisitinfo.NextVisitGapParser;
import com.velrerix.wfm.common.gpvisitinfo.NextVisitGapVisitType;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersParser;
import com.velrerix.wfm.common.gpvisitinfo.VisitChannel;
import com.velrerix.wfm.common.gpvisitinfo.VisitInterfaceParser;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.DisplayHelper;
import com.velrerix.wfm.common.util.FileHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PriceHelper;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import timber.log.Timber;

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

    /*
     * This class holds the parsed configuration sections, mostly keyed by code or internal name. Each
     * getter parses on demand while mInitialized is false, and it returns null when no production
     * configuration record exists.
     */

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
     * This returns the item at a position in the order's summary, details or create layout, looked
     * up by the order's code name. A position at or past the end of the list gives null.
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
                ConfigOrderDetails details = getConfigOrderDetails(context, orderCodeName);
                if (details != null) {
                    configItems = details.getItems();
                } else {
                    LogF.e(TAG, "getConfigItem: No ConfigOrderDetails found with code name [" + orderCodeName + "]");
                    return null;
                }
                break;
            case ORDER_CREATE:
                ConfigOrderCreate create = getConfigOrderCreate(context, orderCodeName);
                if (create != null) {
                    configItems = create.getItems();
                } else {
                    LogF.e(TAG, "getConfigItem: No ConfigOrderCreate found with code name [" + orderCodeName + "]");
                    return null;
                }
                break;
            case ACTION:
                // Action forms are keyed by action name, which the order does not carry.
                return null;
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
     * This returns the item at a position in the activity's summary, details or create layout,
     * looked up by its activity code name. A position past the end gives null.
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
                ConfigActivityDetails activityDetails = getConfigActivityDetails(context, activityCodeName);
                if (activityDetails != null) {
                    configItems = activityDetails.getItems();
                } else {
                    LogF.w(TAG, "No ConfigActivityDetails found for activity code [" + activityCodeName
                            + "] position [" + position + "]");
                    return null;
                }
                break;
            case ACTIVITY_CREATE:
                ConfigActivityCreate activityCreate = getConfigActivityCreate(context, activityCodeName);
                if (activityCreate != null) {
                    configItems = activityCreate.getItems();
                } else {
                    LogF.w(TAG, "No ConfigActivityCreate found for activity code [" + activityCodeName
                            + "] position [" + position + "]");
                    return null;
                }
                break;
            case ACTION:
                // Action forms are keyed by action name, which the activity does not carry.
                return null;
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

    /*
     * Resolves the values shown for layout items. The item's internal name is looked up in the
     * <DataDef> pick list, field or widget definitions, and the value is then read from a built-in
     * entity property or from a custom data field keyed by the definition's external name. Most
     * getters return null when the entity is null, the name is undefined, or nothing matches.
     */

    /**
     * Gets the picklist value from the WorkOrder
     */
    public String getPickListValue(Context context, ConfigItem item, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        // An internal name missing from the pick list definitions is logged and yields null before
        // any entity data is read.
        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String internalName = item.getInternalName();
        String externalName = configField.getExternalName();
        // Built-in names are matched ignoring case and take precedence over a custom field with
        // the same external name.
        if (internalName.equalsIgnoreCase("BusinessName")) {
            return workOrder.getBusinessName();
        } else if (internalName.equalsIgnoreCase("CustomerNum")) {
            return workOrder.getCustomerNum();
        } else if (internalName.equalsIgnoreCase("OrderCodeName")) {
            return workOrder.getOrderCodeName();
        } else if (internalName.equalsIgnoreCase("OrderStateName")) {
            // Each order state maps to its localized string, and a state with no case here shows
            // "?".
            switch (workOrder.getStateEnum()) {
                case PENDING:
                    return context.getResources().getString(R.string.order_state_pending);
                case READY:
                    return context.getResources().getString(R.string.order_state_ready);
                case COMPLETED:
                    return context.getResources().getString(R.string.order_state_completed);
                case CLOSED:
                    return context.getResources().getString(R.string.order_state_closed);
                default:
                    return "?";
            }
        } else if (internalName.equalsIgnoreCase("PriorityName")) {
            return workOrder.getPriorityName();
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workOrder.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        // Custom fields are keyed by the definition's external name, not by the item's internal
        // name.
        if (fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * Gets the picklist value from the WorkOrder
     */
    public List<String> getPickListValues(Context context, ConfigItem item, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workOrder.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            String[] list = fieldList.get(externalName).getValues();
            if (list != null) {
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add or remove entries. A present field with no values gives an empty list and an
                // absent field gives null, so callers can tell the two apart.
                return Arrays.asList(list);
            } else {
                return new ArrayList<String>();
            }
        }

        // nothing matched
        return null;
    }

    /**
     * Gets the picklist value from the WorkActivity
     */
    public String getPickListValue(Context context, ConfigItem item, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String internalName = item.getInternalName();
        String externalName = configField.getExternalName();
        // Unlike the other built-ins below, these two are matched on the pick list's external name
        // and with exact case. The remaining built-in names are matched on the item's internal
        // name, ignoring case.
        if (externalName.equals("ActivityCodeName")) {
            return workActivity.getActivityCodeName();
        } else if (externalName.equals("ActivityStateName")) {
            // Each activity state maps to its localized string, and a state with no case here
            // shows "?".
            switch (workActivity.getStateEnum()) {
                case PENDING:
                    return context.getResources().getString(R.string.activity_state_pending);
                case PLANNED:
                    return context.getResources().getString(R.string.activity_state_planned);
                case LOCKED:
                    return context.getResources().getString(R.string.activity_state_locked);
                case READY:
                    return context.getResources().getString(R.string.activity_state_ready);
                case START:
                    return context.getResources().getString(R.string.activity_state_start);
                case TRAVEL:
                    return context.getResources().getString(R.string.activity_state_travel);
                case COMPLETED:
                    return context.getResources().getString(R.string.activity_state_completed);
                case CLOSED:
                    return context.getResources().getString(R.string.activity_state_closed);
                default:
                    return "?";
            }
        } else if (internalName.equalsIgnoreCase("AreaName")) {
            return workActivity.getAreaName();
        } else if (internalName.equalsIgnoreCase("BusinessName")) {
            return workActivity.getBusinessName();
        } else if (internalName.equalsIgnoreCase("PriorityName")) {
            return workActivity.getPriorityName();
        } else if (internalName.equalsIgnoreCase("CustomerNum")) {
            return workActivity.getCustomerNum();
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workActivity.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * Gets the picklist value(s) from the WorkActivity
     */
    public List<String> getPickListValues(Context context, ConfigItem item, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // special case skill names
        if (item.getInternalName().equalsIgnoreCase("SkillName")) {
            List<String> values = new ArrayList<String>();
            if (workActivity.getSkillNums() != null) {
                for (String skillNum : workActivity.getSkillNums()) {
                    Skill skill = SkillLifecycle.getSkillByNum(context, skillNum);
                    if (skill != null) {
                        values.add(skill.getName());
                    }
                }
            }
            return values;
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workActivity.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            String[] list = fieldList.get(externalName).getValues();
            if (list != null) {
                return Arrays.asList(list);
            } else {
                return new ArrayList<String>();
            }
        }

        // nothing matched
        return null;
    }

    /**
     * This function returns a list of items from the activity custom field that is the key value
     * for multipick item.
     */
    public List<PickItem> getPickItemValues(Context context, ConfigItem item, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // special case skill names
        if (item.getInternalName().equalsIgnoreCase("SkillName")) {
            List<PickItem> values = new ArrayList<PickItem>();
            if (workActivity.getSkillNums() != null) {
                for (String skillNum : workActivity.getSkillNums()) {
                    Skill skill = SkillLifecycle.getSkillByNum(context, skillNum);
                    if (skill != null) {
                        PickItem pickItem = new PickItem();
                        pickItem.setName(skill.getName());
                        pickItem.setDescription(skill.getDescription());
                        pickItem.setItemNum(skill.getSkillNum());
                        values.add(pickItem);
                    }
                }
            }
            return values;
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = workActivity.getCustomFields();
        // For pick items a missing custom field map is logged, unlike in the plain value getters.
        if (fieldList == null) {
            LogF.w("ConfigManager", "No custom fields found in activity [" + workActivity.getActivityNum() + "]");
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            // get the item num list and quantity (if any)
            Hashtable<String, DataPickItem> itemList = fieldList.get(externalName).getItemList();

            // get the list of items matching these item nums
            List<PickItem> items = new ArrayList<PickItem>();
            if (itemList != null) {
                // Hashtable key order is unspecified, so the returned items have no defined order.
                // Item numbers that have no entry in the pick list are dropped.
                for (String itemNum : itemList.keySet()) {
                    // get the matching pick list from the items dir
                    // TODO - think about how this aliasing would work for xml rendering
                    String pickListFile = item.getInternalName();
                    if (configField.getSourceList() != null) {
                        pickListFile = configField.getSourceList();
                    }

                    PickItem pickItem = PickListLifecycle.getPickItemByNum(context, pickListFile, itemNum);
                    if (pickItem != null) {
                        // Quantity, price and sale price come from the activity's data item and
                        // replace whatever the pick list entry held.
                        pickItem.setQuantity(itemList.get(itemNum).getQuantity());
                        pickItem.setPrice(itemList.get(itemNum).getPrice());
                        pickItem.setSalePrice(itemList.get(itemNum).getSalePrice());
                        items.add(pickItem);
                    }
                }
            }
            // A field that is present with no item list returns an empty list. Only an absent
            // field, or an activity without custom fields, returns null.
            return items;

        } else {
            LogF.w("ConfigManager", "Custom pick list field [" + configField.getInternalName() + "] not found in activity [" + workActivity.getActivityNum() + "]");
        }

        // nothing matched
        return null;
    }

    /**
     *  This is a helper method. See the getPickItemValues() method for details on the config attribute
     */
    public HashMap<String, PickItem> getPickListHashMap(Context context, ConfigItem item, WorkActivity workActivity) {
        List<PickItem> list = getPickItemValues(context, item, workActivity);
        if (list == null) {
            return null;
        }

        HashMap<String, PickItem> map = new HashMap<String, PickItem>();
        // Keyed by item number. If two items share a number, the later one replaces the earlier. A
        // null from getPickItemValues passes through as null.
        for (PickItem pi : list) {
            map.put(pi.getItemNum(), pi);
        }
        return map;
    }

    /**
     * Gets the picklist value(s) from the Crew
     */
    public String getPickListValue(Context context, ConfigItem item, Crew crew) {
        if (crew == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String internalName = item.getInternalName();
        String externalName = configField.getExternalName();
        // Only the state name is built in for crews. Every other name is read from the custom
        // fields.
        if (internalName.equalsIgnoreCase("CrewStateName")) {
            switch (crew.getStateEnum()) {
                case AVAILABLE:
                    return context.getResources().getString(R.string.crew_state_available);
                case EMERGENCY:
                    return context.getResources().getString(R.string.crew_state_emergency);
                case NONE:
                    return context.getResources().getString(R.string.crew_state_none);
                case TRAVEL:
                    return context.getResources().getString(R.string.crew_state_travel);
                case UNAVAILABLE:
                    return context.getResources().getString(R.string.crew_state_unavailable);
                case WORKING:
                    return context.getResources().getString(R.string.crew_state_working);
                default:
                    return "?";
            }
        }

        // Does the pick list defined in the Layout file have a value in the data file?
        HashMap<String, DataField> fieldList = crew.getCustomFields();
        if (fieldList == null) {
            return null;
        }
        if (fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    // Without a data field map, the item's default value (if any) is returned
    public String getPickListValue(Context context, ConfigItem item, HashMap<String, DataField> list) {
        // Only a missing map yields the default value. A map that lacks the field returns null
        // instead. The default is returned before the <DataDef> lookup, so it applies even to an
        // internal name that is not defined.
        if (list == null) {
            // if a default value present, return it
            if (item.getDefaultValue() != null) {
                LogF.d("ConfigManager", "Config pick list [" + item.getInternalName() + "] returning default value [" + item.getDefaultValue() + "]");
                return item.getDefaultValue();
            }
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        if (list.containsKey(externalName)) {
            return list.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * There is no default value here, unlike in the single-value overload, so a null map always
     * returns null.
     */
    public List<String> getPickListValues(Context context, ConfigItem item, HashMap<String, DataField> list) {
        if (list == null) {
            return null;
        }

        HashMap<String, ConfigPickList> m = getPickLists(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigPickList configField = m.get(item.getInternalName());

        // Does the pick list defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // Does the pick list defined in the Layout file have a value in the data file?
        if (list.containsKey(externalName)) {
            String[] itemList = list.get(externalName).getValues();
            if (itemList != null) {
                return Arrays.asList(itemList);
            } else {
                return new ArrayList<String>();
            }
        }

        // nothing matched
        return null;
    }

    public String getFieldValue(Context context, ConfigItem item, Business business) {
        if (business == null) {
            return null;
        }

        // Is the autofill false?
        if (item.getAutofill() == false) {
            return null;
        }

        // Is there an autofill from has a value, and is it "business"?  Return null if autofill is from anything else
        if ((item.getAutofillFrom() != null) && (!item.getAutofillFrom().equalsIgnoreCase("business"))) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        String internalName = item.getInternalName();

        // Was an alias set?
        if (item.getAlias() != null)
            internalName = item.getAlias();

        if (!m.containsKey(internalName)) {
            LogF.w("ConfigManager", "Internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(internalName);

        // Does the field defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();
        if (configField.getIsCustom()) {
            HashMap<String, DataField> fieldList = business.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                return fieldList.get(externalName).getValue();
            } else {
                LogF.w("ConfigManager", "Custom data field [" + externalName + "] not found in business [" + business.getName() + "]");
                return null;
            }

        } else {
            // Does the field defined in the Layout file have a value in the data file?
            String internalFieldName = configField.getInternalName();

            // Baseline names are matched with exact case against the definition's internal name,
            // and an unmatched name returns null.
            if (internalFieldName.equals("Address")) {
                return business.getAddress();
            } else if (internalFieldName.equals("Category")) {
                return business.getCategory();
            } else if (internalFieldName.equals("Description")) {
                return business.getDescription();
            } else if (internalFieldName.equals("Email")) {
                return business.getEmail();
            } else if (internalFieldName.equals("Host")) {
                return business.getHost();
            } else if (internalFieldName.equals("ImagePath")) {
                return business.getImagePath();
            } else if (internalFieldName.equals("Latitude")) {
                return business.getLatitude();
            } else if (internalFieldName.equals("Longitude")) {
                return business.getLongitude();
            } else if (internalFieldName.equals("Name")) {
                return business.getName();
            } else if (internalFieldName.equals("Phone")) {
                return business.getPhone();
            }
        }

        // nothing matched
        return null;
    }

    public String getFieldValue(Context context, ConfigItem item, Customer customer) {
        if (customer == null) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(item.getInternalName());

        // Does the field defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();
        if (configField.getIsCustom()) {
            // first, check the CSS-level Customer tag external fields
            HashMap<String, DataField> fieldList = customer.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                return fieldList.get(externalName).getValue();
                // if not found, special case ...
            } else if (externalName.equalsIgnoreCase("RegularGPName")) {
                if (customer.getCustData() != null) {
                    return customer.getCustData().getFamilyDocName();
                } else {
                    LogF.w("ConfigManager", "Custom data field [" + externalName + "] not found in customer [" + customer.getCustomerNum() + "]");
                    return null;
                }

                // last, log it ...
            } else {
                LogF.w("ConfigManager", "Custom data field [" + externalName + "] not found in customer [" + customer.getCustomerNum() + "]");
                return null;
            }
            // hardcoded baseline fields
        } else {
            // Does the field defined in the Layout file have a value in the data file?
            return CustomerLifecycle.getBaselineFieldValue(configField.getInternalName(), customer);
        }
    }

    public String getFieldValue(Context context, ConfigItem item, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(item.getInternalName());

        // Does the field defined in the Layout file have a value in the data file?
        String externalName = configField.getExternalName();

        // Does the field defined in the Layout file have a value in the data file?
        String internalFieldName = configField.getInternalName();
        String rtnValue = null;

        if (internalFieldName.equals("OrderNum")) {
            rtnValue = workOrder.getOrderNum();
        } else if (internalFieldName.equals("CustomerNum")) {
            rtnValue = workOrder.getCustomerNum();
        } else if (internalFieldName.equals("ExpectedDuration")) {
            // String.valueOf never returns null, so ExpectedDuration and ActualDuration always
            // return from here and never reach the custom fields.
            rtnValue = String.valueOf(workOrder.getExpectedDuration());
        } else if (internalFieldName.equals("ActualDuration")) {
            rtnValue = String.valueOf(workOrder.getActualDuration());
        } else if (internalFieldName.equals("AssignedUser")) {
            // Shows the crew name when the user number maps to a known crew, otherwise the raw
            // user number.
            String userNum = workOrder.getAssignedUser();
            rtnValue = userNum;
            if (userNum != null) {
                // show the crew name instead of the user num when the crew is known
                Crew crew = AllUserLifecycle.getCrew(context, userNum);
                if (crew != null) {
                    rtnValue = crew.getName();
                }
            }
        }
        // A built-in name whose value is null falls through to the custom fields, looked up by
        // external name. For example, an order with a null OrderNum still shows a custom field
        // that carries the same external name.
        if (rtnValue != null) {
            return rtnValue;
        }

        // fall back to the custom data fields
        HashMap<String, DataField> fieldList = workOrder.getCustomFields();
        if (fieldList != null && fieldList.containsKey(externalName)) {
            return fieldList.get(externalName).getValue();
        }

        // nothing matched
        return null;
    }

    /**
     * Only the built-in names below are resolved. Custom fields are never consulted for an
     * activity code.
     */
    public String getFieldValue(Context context, ConfigItem item, WorkActivityCode workActivityCode) {
        if (workActivityCode == null) {
            return null;
        }

        HashMap<String, ConfigField> m = getFields(context);

        if (!m.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        }

        ConfigField configField = m.get(item.getInternalName());

        // Does the field defined in the Layout file have a value in the data file?
        String internalFieldName = configField.getInternalName();

        if (internalFieldName.equals("Name")) {
            return workActivityCode.getBusinessName();

        } else if (internalFieldName.equals("IsAutoAssignable")) {
            // Any value above zero reads as "true"; zero and negative values read as "false".
            if (workActivityCode.getIsAutoAssignable() > 0) {
                return "true";
            } else {
                return "false";
            }
        } else if (internalFieldName.equals("ExpectedDuration")) {
            return String.valueOf(workActivityCode.getExpectedDuration());
        } else if (internalFieldName.equals("RequiresDelivery")) {
            if (workActivityCode.getRequiresDelivery()) {
                return "true";
            } else {
                return "false";
            }

        } else if (internalFieldName.equals("BusinessName")) {
            return workActivityCode.getBusinessName();
        }

        // nothing matched
        return null;
    }

    public List<DataNoteItem> getNoteItems(Context context, String internalName, WorkOrder workOrder) {
        if (workOrder == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        // A null widget map is accepted here and treated like an undefined name. A widget found in
        // the definitions but missing from the order is logged at debug level, while an undefined
        // widget is logged as a warning.
        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = workOrder.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                DataField field = fieldList.get(externalName);
                LogF.d("ConfigManager", "Found custom data note field. Ext name [" + field.getExternalName() + "]");
                return field.getNoteList();
            }

            LogF.d("ConfigManager", "Custom data field int name [" + internalName + "], external name [" + externalName +
                "] not found in order [" + workOrder.getOrderNum() + "]");
            return null;
        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    public List<DataNoteItem> getNoteItems(Context context, String internalName, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = workActivity.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                DataField field = fieldList.get(externalName);
                LogF.d("ConfigManager", "Found custom data note field. Ext name [" + field.getExternalName() + "]");
                return field.getNoteList();
            }
            LogF.d("ConfigManager", "Custom data field int name [" + internalName + "], external name [" + externalName +
                "] not found in activity [" + workActivity.getActivityNum() + "]");
            return null;
        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    public List<DataNoteItem> getNoteItems(Context context, String internalName, Customer customer) {
        if (customer == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = customer.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                DataField field = fieldList.get(externalName);
                LogF.d("ConfigManager", "Found custom data note field. Ext name [" + field.getExternalName() + "]");
                return field.getNoteList();
            }

            LogF.d("ConfigManager", "Custom data field int name [" + internalName + "], external name [" + externalName +
                "] not found in customer [" + customer.getCustomerNum() + "]");
            return null;

        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    /**
     * Gets the key/value pairs of the widget's custom data field from the WorkActivity
     */
    public Hashtable<String, String> getKeyValues(Context context, String internalName, WorkActivity workActivity) {
        if (workActivity == null) {
            return null;
        }

        HashMap<String, ConfigWidget> m = getWidgets(context);

        if (m != null && m.containsKey(internalName)) {
            ConfigWidget configField = m.get(internalName);
            // Now check to see if this name is in the custom data fields, based on the "datafield" value in the configField element
            String externalName = configField.getExternalName();
            HashMap<String, DataField> fieldList = workActivity.getCustomFields();
            if (fieldList != null && fieldList.containsKey(externalName)) {
                // A missing field returns null without logging, unlike in getNoteItems.
                return fieldList.get(externalName).getKeyValues();
            }
            return null;
        } else {
            LogF.w("ConfigManager", "Widget internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    public String getFieldValue(Context context, ConfigItem item, WorkActivity workActivity) {
        if (item == null) {
            return null;
        }
        // A null item returns null. Otherwise the lookup uses the item's internal name and passes
        // the item's default value along.
        return getFieldValue(context, item.getInternalName(), workActivity, item.getDefaultValue());
    }

    /*
     * Maps configured field internal names to display values taken from activities, work orders, crews
     * and customers. Lookups try baseline fields first, then custom fields keyed by the field's
     * external name, then a default value.
     */

    // determines the value for the ConfigField with the given internal name
    //  from the given WorkActivity. Baseline fields are read directly from the
    //  activity; anything else is looked up in the activity's custom fields,
    //  falling back to defaultVal when it isn't found there either.
    public String getFieldValue(Context ctx, String internalName, WorkActivity activity, String defaultVal) {

        if (activity == null) {
            return null;
        }

        // sanity check
        final HashMap<String, ConfigField> fields = getFields(ctx);

        if ((fields != null) && fields.containsKey(internalName)) {

            // okay, we found the config field related to the internal name
            String value = null;

            final ConfigField field        = fields.get(internalName);
            final String      externalName = field.getExternalName();
                  // From here on the branches compare against the ConfigField's own internal name
                  // rather than the map key that found it, while externalName is what the
                  // custom-field fallback below looks up.
                  internalName           = field.getInternalName();

            final Location  location = activity.getPickupLocation();
            final TaxiRequest request  = activity.getTaxiRequest();
            final Task        task     = activity.getTask();

            if (internalName.equals("ActivityNum")) {
                value = activity.getActivityNum();
            } else if (internalName.equals("CustomerNum")) {
                value = activity.getCustomerNum();
            } else if (internalName.equals("OrderNum")) {
                value = activity.getOrderNum();
            } else if (internalName.equals("AssignedUser")) {
                value = activity.getAssignedUser();

                // bring up crew name
                if (value != null) {
                    // The user id is replaced by the crew name only when the crew is known;
                    // otherwise the raw assigned user value is shown.
                    final Crew crew = AllUserLifecycle.getCrew(ctx, value);

                    if (crew != null) {
                        value = crew.getName();
                    }
                }
            } else if (internalName.equals("FirstName")) {
                value = activity.getFirstName();
            } else if (internalName.equals("LastName")) {
                value = activity.getLastName();
            } else if (internalName.equals("IsAccepted")) {
                // print boolean as 'true' or 'false'
                if (activity.getIsAccepted() == false) {
                    value = "false";
                } else {
                    value = "true";
                }
            } else if (internalName.equals("IsAutoAssignable")) {
                // print boolean as 'true' or 'false'
                if (activity.getIsAutoAssignable() <= 0) {
                    value = "false";
                } else {
                    value = "true";
                }
            } else if (internalName.equals("IsEmergency")) {
                // print boolean as 'true' or 'false'
                if (activity.getIsEmergency() <= 0) {
                    value = "false";
                } else {
                    value = "true";
                }
            } else if (internalName.equals("EarliestLatestStart")) {

                // show both start bounds as local date and time
                final String startup = activity.getEarliestStart();
                final String ending  = activity.getLatestStart();

                // Both bounds are needed. If either is missing, value stays null and the lookup
                // falls back to custom fields and then defaultVal.
                if ((startup != null) && (ending != null)) {
                    // format the string nicely
                    value = ctx.getResources().getString(R.string.act_summary_appt_window,
                            DateHelper.localDateTime(startup), DateHelper.localDateTime(ending));
                }
            } else if (internalName.equals("EarliestLatestStartTime")) {
                // show both start bounds as local time only
                final String startup = activity.getEarliestStart();
                final String ending  = activity.getLatestStart();

                if ((startup != null) && (ending != null)) {
                    final Date date1 = DateHelper.parseDateTime(startup);
                    final Date date2 = DateHelper.parseDateTime(ending);

                    // format the string nicely
                    value = ctx.getResources().getString(R.string.act_summary_appt_window,
                            DateHelper.localTime(date1), DateHelper.localTime(date2));
                }
            } else if (internalName.equals("EarliestStart")) {
                // The time-stamp branches here return directly, so a null from the activity comes
                // back as null and never reaches the custom-field lookup or defaultVal.
                return activity.getEarliestStart();
            } else if (internalName.equals("LatestStart")) {
                return activity.getLatestStart();
            } else if (internalName.equals("Created")) {
                return activity.getCreated();
            } else if (internalName.equals("CompleteBy")) {
                return activity.getCompleteBy();
            } else if (internalName.equals("Completed")) {
                return activity.getCompleted();
            } else if (internalName.equals("Closed")) {
                return activity.getClosed();
            } else if (internalName.equals("ExpectedDuration")) {
                // String.valueOf never yields null, so numeric fields like this one always produce
                // a string and never fall back to custom fields or defaultVal.
                value = String.valueOf(activity.getExpectedDuration());
            } else if (internalName.equals("ActualDuration")) {
                value = String.valueOf(activity.getActualDuration());
            } else if (internalName.equals("Site")) {
                value = activity.getSite();
            } else if (internalName.equals("Latitude")) {
                value = activity.getLatitude();
            } else if (internalName.equals("ListNum")) {
                value = activity.getListNum();
            } else if (internalName.equals("Longitude")) {
                value = activity.getLongitude();
            } else if (internalName.equals("Ordinal")) {
                value = String.valueOf(activity.getOrdinal());
            } else if (internalName.equals("Phone")) {
                value = activity.getPhone();
            } else if (internalName.equals("PromotionDiscountPercentage")) {
                // The null check keeps a missing percentage from being printed as the text "null",
                // so it can fall back to custom fields instead.
                if (activity.getPromotionDiscountPercentage() != null) {
                    value = String.valueOf(activity.getPromotionDiscountPercentage());
                }
            } else if (internalName.equals("PromotionName")) {
                value = activity.getPromotionName();
            } else if (internalName.equals("Address")) {
                value = activity.getAddress();
            } else if (internalName.equals("TravelDistance")) {
                // travel distance is stored in meters and shown in kilometers
                if (activity.getTravelDistance() >= 0) {
                    // For example, 2500 meters shows as "2.5". A negative distance leaves value
                    // null, so the custom-field fallback applies.
                    value = String.valueOf(activity.getTravelDistance() / 1000.0);
                }
            } else if (internalName.equals("TravelDuration")) {
                // travel duration is stored in seconds and shown in minutes
                if (activity.getTravelDistance() >= 0) {
                    // For example, 600 seconds shows as 10 minutes.
                    value = String.valueOf(Math.round((activity.getTravelDuration() / 60)));
                }
            } else if (internalName.equals("TotalTravelTime")) {
                if (task != null) {
                    value = String.valueOf(task.getTotalTravelTime());
                }
            } else if (internalName.equals("TotalWorkTime")) {
                if (task != null) {
                    value = String.valueOf(task.getTotalWorkTime());
                }
            } else if (internalName.equals("PickupFirstName")) {
                if (location != null) {
                    value = location.getFirstName();
                }
            } else if (internalName.equals("PickupLastName")) {
                if (location != null) {
                    value = location.getLastName();
                }
            } else if (internalName.equals("PickupAptUnit")) {
                if (location != null) {
                    value = location.getAptUnit();
                }
            } else if (internalName.equals("PickupAddress")) {
                if (location != null) {
                    value = location.getAddress();
                }
            } else if (internalName.equals("PickupPhone")) {
                if (location != null) {
                    value = location.getPhone();
                }
            } else if (internalName.equals("PickupEmail")) {
                if (location != null) {
                    value = location.getEmail();
                }
            } else if (internalName.equals("PickupLatitude")) {
                if (location != null) {
                    value = location.getLatitude();
                }
            } else if (internalName.equals("PickupLongitude")) {
                if (location != null) {
                    value = location.getLongitude();
                }
            } else if (internalName.equals("TaxiDriverGender")) {
                if (request != null) {
                    // A gender outside the three listed cases leaves value null, so the
                    // custom-field fallback applies. A null gender would throw from the switch.
                    switch (request.getRequestedGender()) {
                        case NONE:    value = ctx.getString(R.string.field_gender_any);    break;
                        case MALE:    value = ctx.getString(R.string.field_gender_male);   break;
                        case FEMALE:  value = ctx.getString(R.string.field_gender_female); break;
                    }
                }
            } else if (internalName.equals("TaxiReturnTrip")) {
                if (request != null) {
                    // print boolean as 'true' or 'false'
                    if (request.getReturnTrip() == false) {
                        value = "false";
                    } else {
                        value = "true";
                    }
                }
            }

            // no baseline value, so look in the activity's custom fields
            if (value == null) {
                final HashMap<String, DataField> custFields = activity.getCustomFields();

                if ((custFields != null) && custFields.containsKey(externalName)) {
                    // An entry that exists under the external name wins even when its value is
                    // null; defaultVal is used only when there is no entry at all.
                    return custFields.get(externalName).getValue();
                }

                LogF.w("ConfigManager", "Custom data field [" + field.getInternalName() + "] not found in activity. Returning default value [" + defaultVal + "]");
                return defaultVal;
            }

            return value;
        } else {
            // An internal name missing from the config fields gives null, not defaultVal, unlike a
            // known field that merely has no value.
            LogF.w("ConfigManager", "Internal name [" + internalName + "] not defined in <DataDef>");
            return null;
        }
    }

    // looks up the ConfigItem at the given page index and returns its
    //  value for the given WorkActivity
    public String getFieldValue(Context ctx, ConfigLayoutTypeEnum clte, WorkActivity activity, int pageIndex) {
        // The activity is passed to the item lookup, so which item sits at pageIndex may depend on
        // the activity. The crew variant below looks up by type and index only.
        final ConfigItem item = getConfigItem(ctx, clte, activity, pageIndex);
        if (item == null) {
            return null;
        } else {
            return getFieldValue(ctx, item, activity);
        }
    }

    // determines the value of the referenced field name given
    //  a custom field map. If the map is null, then just return
    //  the default value, if it is explicitly defined.
    public String getFieldValue(Context ctx, ConfigItem item, HashMap<String, DataField> custFields) {

        // With no custom map the item's default value is the only possible result; the config
        // fields aren't consulted.
        if (custFields == null) {
            // no custom fields to read from, so only the
            //  default value (if defined) can be returned
            if (item.getDefaultValue() != null) {
                LogF.d("ConfigManager", "Config field [" + item.getInternalName() + "] returning default value [" + item.getDefaultValue() + "]");
                return item.getDefaultValue();
            } else {
                return null;
            }
        }

        final HashMap<String, ConfigField> fields = getFields(ctx);

        if (!fields.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        } else {
            // it points to an existing ConfigField
            final ConfigField field        = fields.get(item.getInternalName());
            final String      externalName = field.getExternalName();

            // look in customer-controlled fields
            if ((custFields != null) && custFields.containsKey(externalName)) {
                return custFields.get(externalName).getValue();
            }

            // The field is defined but absent from the custom map, so the item's default, which
            // may be null, is returned.
            LogF.w("ConfigManager", "Data field [" + field.getInternalName() + "] not found in CustData. Returning default value [" + item.getDefaultValue() + "]");
            return item.getDefaultValue();
        }
    }

    // determines the value of the given ConfigItem for a Crew, either
    //  from the crew's custom fields or from its baseline fields
    public String getFieldValue(Context ctx, ConfigItem item, Crew crew) {

        if (crew == null) {
            return null;
        }

        final HashMap<String, ConfigField> fields = getFields(ctx);

        if (!fields.containsKey(item.getInternalName())) {
            LogF.w("ConfigManager", "Internal name [" + item.getInternalName() + "] not defined in <DataDef>");
            return null;
        } else {
            // it points to an existing ConfigField
            String value = null;

            final ConfigField field        = fields.get(item.getInternalName());
            final String      externalName = field.getExternalName();
                  String      internalName = field.getInternalName();

            // custom fields are read from the crew's custom data only
            if (field.getIsCustom()) {
                final HashMap<String, DataField> custFields = crew.getCustomFields();

                if ((custFields != null) && custFields.containsKey(externalName)) {
                    return custFields.get(externalName).getValue();
                }

                return null;
            } else if (internalName.equals("UserID")) {
                value = crew.getUserID();
            } else if (internalName.equals("CrewName")) {
                value = crew.getName();
            } else if (internalName.equals("CrewLatitude")) {
                return crew.getLatitude();
            } else if (internalName.equals("CrewLongitude")) {
                return crew.getLongitude();
            } else if (internalName.equals("CrewComments")) {
                return crew.getComments();
            } else if (internalName.equals("CrewPhone")) {
                return crew.getPhone();
            } else if (internalName.equals("CrewRating")) {
                if (crew.getAverageRating() != null) {
                    // format the number nicely
                    try {
                        // Uses the default locale, so 4.26 shows as "4.3" or "4,3". A rating that
                        // isn't a floating-point type makes "%.1f" throw an
                        // IllegalArgumentException subclass; it is logged and null is returned.
                        return String.format("%.1f", crew.getAverageRating());
                    } catch (IllegalArgumentException iae) {
                        LogF.e("ConfigManager", "Invalid average rating [" + crew.getAverageRating() + "]");
                    }
                }
            } else if (internalName.equals("ShiftStart")) {
                final String time = crew.getShiftStartDt();
                if (time != null) {
                    final Date date = DateHelper.parseDateTime(time);
                    value           = DateHelper.localTime(date);
                }
            } else if (internalName.equals("ShiftEnd")) {
                final String time = crew.getShiftEndDt();
                if (time != null) {
                    final Date date = DateHelper.parseDateTime(time);
                    value           = DateHelper.localTime(date);
                }
            }
            // Unmatched baseline names, and a rating that is absent or can't be formatted, end up
            // here as null.
            return value;
        }
    }

    // looks up the ConfigItem at the given page index and returns its
    //  value for the given Crew
    public String getFieldValue(Context ctx, ConfigLayoutTypeEnum type, Crew crew, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, pageIndex);
        if (item == null) {
            return null;
        } else {
            return getFieldValue(ctx, item, crew);
        }
    }

    // returns the value of the ConfigItem at the given page index for a WorkOrder,
    //  formatted for display. NOTE: if no data field is defined for the item,
    //  "?" is returned.
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, WorkOrder activity, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, activity, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            return getPickListValue(ctx, item, activity);
        } else {
            String               value      = getFieldValue(ctx, item, activity);
            final ConfigField    field      = getFields(ctx).get(item.getInternalName());
            if (field == null) {
                LogF.e("ConfigManager", "getFormattedFieldValue(WorkOrder): No data field defined for [" + item.getInternalName() + "]");
                // "?" marks a config item with no matching data field, so it can be told apart
                // from "", which only means the field has no value.
                return "?";
            }
            switch (field.getType()) {
                case DATE:				value = DateHelper.localDate(value); break;
                case TIME:				value = DateHelper.localTime(value); break;
                case DATETIME:		value = DateHelper.localDateTime(value); break;
                default:          break;    // other types are shown as they are
            }

            // sanitize empty values for display
            return (value == null) ? "" : value;
        }
    }

    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, WorkActivity activity, int pageIndex) {

        // If the configuration can't be parsed, nothing can be resolved, so null is returned
        // rather than a partial value.
        if (!mInitialized) {
            if (!parseConfiguration(ctx)) {
                return null;
            }
        }

        final ConfigItem item = getConfigItem(ctx, type, activity, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            // okay, this is a non-editable field that's based
            //  on a pick list, so get the readable value
            //  from it.
            final String pickListValue = getPickListValue(ctx, item, activity);
            // Unlike the WorkOrder and Customer variants, a missing pick list value is turned into
            // "" here.
            return (pickListValue != null) ? pickListValue : "";
        } else {

            String value = getFieldValue(ctx, item, activity);

            // sanitize null values for comparison
            if (value == null) {
                // Null becomes "" before formatting, so formatValue() never sees null for this
                // path, and callers can't tell an empty value from a missing one.
                value = "";
            }

            final HashMap<String, ConfigField> fields = getFields(ctx);

            if (fields == null) {
                LogF.e("ConfigManager", "No ConfigFields found! Cannot format value properly.");
                return value;
            }

            // make sure a field actually exists for this value
            if (!fields.containsKey(item.getInternalName())) {
                LogF.e("ConfigManager", "No ConfigField found for internal name [" + item.getInternalName() + "]. Cannot format value properly.");
                return value;
            }

            // return the value formatted according to its data type
            final ConfigField   field         = fields.get(item.getInternalName());
            final ConfigDataTypeEnum dataType = field.getType();
            return formatValue(ctx, item.getInternalName(), dataType, item.getFormat(), value);
        }
    }

    // like the other getFormattedFieldValue() routines, but the field is
    //  identified by its internal name and the ConfigItem is looked up by
    //  the activity's code name
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, String internalName, WorkActivity activity) {

        if (!mInitialized) {
            if (!parseConfiguration(ctx)) {
                return null;
            }
        }

        // activity must be non-null here; getActivityCodeName() is called before getFieldValue()
        // gets to its own null check.
        final ConfigItem item = getConfigItem(ctx, type, activity.getActivityCodeName(), internalName);
        if (item == null) {
            return null;
        } else {

            final String value = getFieldValue(ctx, internalName, activity, item.getDefaultValue());
            // A null value is returned unformatted. A value that came from the item's default is
            // still formatted by data type.
            if (value == null) {
                return value;
            }

            final HashMap<String, ConfigField> fields = getFields(ctx);
            if (fields == null) {
                LogF.e("ConfigManager", "No ConfigFields found! Cannot format value properly.");
                return value;
            }

            // make sure a field actually exists for this value
            if (!fields.containsKey(internalName)) {
                LogF.e("ConfigManager", "No ConfigField found for internal name [" + internalName + "]. Cannot format value properly.");
                return value;
            }

            // return the value formatted according to its data type
            final ConfigField   field         = fields.get(internalName);
            final ConfigDataTypeEnum dataType = field.getType();
            return formatValue(ctx, internalName, dataType, item.getFormat(), value);
        }
    }

    // this routine will go get the internal name of the ConfigItem
    //  at the given pageIndex for the given ConfigLayoutTypeEnum.
    public String getCrewFieldInternalName(Context ctx, ConfigLayoutTypeEnum type, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, pageIndex);
        if (item == null) {
            return null;
        } else {
            return item.getInternalName();
        }
    }

    /**
     * Sets a summary field value on a TextView, showing a star next to non-empty crew ratings.
     *
     * @param ctx
     * @param fieldView   the TextView to render to
     * @param fieldName   the field name
     * @param fieldValue  the field value
     */
    public void formatSummaryField(Context ctx, TextView fieldView, String fieldName, String fieldValue) {

        // handle star rating formatting
        if (fieldName.equals("CrewRating") && (fieldValue != null) && !fieldValue.isEmpty()) {

            // put 1 CrewRating star beside the summary field value
            final Drawable star = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_action_star_0_small_holo_light, ctx.getTheme());

            // add drawable to correct side based on RTL or LTR
            if (BaseApp.getInstance().isRTL()) {
                fieldView.setCompoundDrawablesWithIntrinsicBounds(null, null, star, null);
            } else {
                fieldView.setCompoundDrawablesWithIntrinsicBounds(star, null, null, null);
            }

        } else {
            // remove drawable from TextView for other cases
            fieldView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        fieldView.setText(fieldValue);
    }

    // returns the value of the ConfigItem at the given page index for a Crew,
    //  formatted for display.
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, Crew crew, int pageIndex) {
        final ConfigItem item = getConfigItem(ctx, type, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            return getPickListValue(ctx, item, crew);
        } else {
            String               value = getFieldValue(ctx, item, crew);
            final HashMap<String, ConfigField> fields = getFields(ctx);
            // With no config fields at all, the raw value is returned unformatted instead of "?".
            if (fields == null) {
                LogF.e("ConfigManager", "No ConfigFields found! Cannot format value properly.");
            } else {
                final ConfigField   field = fields.get(item.getInternalName());
                if (field == null) {
                    LogF.e("ConfigManager", "getFormattedFieldValue(Crew): No data field defined for [" + item.getInternalName() + "]");
                    return "?";
                }
                final ConfigDataTypeEnum dataType = field.getType();

                switch (dataType) {
                    case DATE:		        value = DateHelper.localDate(value); break;
                    case TIME:				value = DateHelper.localTime(value); break;
                    case DATETIME:		    value = DateHelper.localDateTime(value); break;
                    default:					break;
                }
            }

            // sanitize empty values for display
            return (value == null) ? "" : value;
        }
    }

    // returns the value of the ConfigItem at the given page index for a Customer,
    //  formatted for display.
    public String getFormattedFieldValue(Context ctx, ConfigLayoutTypeEnum type, Customer cust, int pageIndex) {

        if (!mInitialized) {
            if (!parseConfiguration(ctx)) {
                return null;
            }
        }

        final ConfigItem item = getConfigItem(ctx, type, cust, pageIndex);
        if (item == null) {
            return null;
        } else if (item.getType() == ConfigElementTypeEnum.PICK_LIST_REF) {
            // okay, this is a non-editable field that's based
            //  on a picklist, so get the readable value
            //  from it.
            return getPickListValue(ctx, item, cust);
        } else {

            String fieldValue = getFieldValue(ctx, item, cust);
            final HashMap<String, ConfigField> fields = getFields(ctx);
            final ConfigField   field    = fields.get(item.getInternalName());

            if (field == null) {
                LogF.e("ConfigManager", "getFormattedFieldValue(Customer): No data field defined for [" + item.getInternalName() + "]");
                return "?";
            }

            final ConfigDataTypeEnum type2     = field.getType();

            switch (type2) {
                case DATE:				fieldValue = DateHelper.localDate(fieldValue); break;
                case TIME:				fieldValue = DateHelper.localTime(fieldValue); break;
                case DATETIME:		fieldValue = DateHelper.localDateTime(fieldValue); break;
                default:					break;
            }

            // sanitize empty values for display
            return (fieldValue == null) ? "" : fieldValue;
        }
    }

    // returns the value of the label, or null if we can't find it.
    public String getLabelValue(Context ctx, ConfigItem item) {
        final String internalName = item.getInternalName();
        // mLabels starts out null and must be filled before either label lookup is called.
        if (mLabels.containsKey(internalName)) {
                return mLabels.get(internalName).getLabel();
        } else {
            return null;
        }
    }

    // a simpler routine to determine a label value
    public String getLabelValue(Context ctx, String internalName) {
        if (internalName == null) {
            return null;
        } else if (mLabels.containsKey(internalName)) {
            return mLabels.get(internalName).getLabel();
        } else {
            return null;
        }
    }

    // a handy routine that will tell us if the ConfigField.InternalName
    //  value represents a baseline WorkOrder field
    public static boolean isBaselineOrderField(String internalName) {
        // A null name is never a baseline field. The match is exact and case-sensitive.
        if (internalName == null) {
            return false;
        } else if (internalName.equals("ActualDuration")) {
            return true;
        } else if (internalName.equals("AssignedUser")) {
            return true;
        } else if (internalName.equals("AttachmentsData")) {
            return true;
        } else if (internalName.equals("BusinessName")) {
            return true;
        } else if (internalName.equals("CustomerNum")) {
            return true;
        } else if (internalName.equals("ExpectedDuration")) {
            return true;
        } else if (internalName.equals("OrderCodeName")) {
            return true;
        } else if (internalName.equals("OrderData")) {
            return true;
        } else if (internalName.equals("OrderNum")) {
            return true;
        } else if (internalName.equals("OrderStateName")) {
            return true;
        } else if (internalName.equals("OrderUpdateCount")) {
            return true;
        } else if (internalName.equals("PriorityName")) {
            return true;
        } else {
            return false;
        }
    }

    // a handy routine that will tell us if the ConfigField.InternalName
    //  value represents a WorkActivity field that comes from its taxi request
    public static boolean isTaxiRequestField(String internalName) {
        // Only these two names are read from the activity's taxi request. Any other name returns
        // false, including null.
        if (internalName == null) {
            return false;
        } else if (internalName.equals("TaxiDriverGender")) {
            return true;
        } else if (internalName.equals("TaxiReturnTrip")) {
            return true;
        } else {
            return false;
        }
    }

    // a handy routine that will tell us if the ConfigField.InternalName
    //  value represents a WorkActivity field that comes from its pickup location
    public static boolean isPickupLocationField(String internalName) {
        if (internalName == null) {
            return false;
        } else if (internalName.equals("PickupFirstName")) {
            return true;
        } else if (internalName.equals("PickupLastName")) {
            return true;
        } else if (internalName.equals("PickupAddress")) {
            return true;
        } else if (internalName.equals("PickupAptUnit")) {
            return true;
        } else if (internalName.equals("PickupPhone")) {
            return true;
        } else if (internalName.equals("PickupEmail")) {
            return true;
        } else if (internalName.equals("PickupLatitude")) {
            return true;
        } else if (internalName.equals("PickupLongitude")) {
            return true;
        } else if (internalName.equals("PickupAreaName")) {
            // PickupAreaName counts as a pickup field here, but getFieldValue(String,
            // WorkActivity) has no branch for it, so its value there comes from the custom fields
            // or the default.
            return true;
        } else {
            return false;
        }
    }

    /*
     * Builds views inside a LinearLayout from configured item lists (sections, field values, labels
     * and pick lists) for steps, activities and orders.
     */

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

    /*
     * Builds read-only detail views for a customer or a work order by walking the configured item list
     * in order and inflating one view group per item.
     */

    /**
     *  Sets the layout for the customer details view
     *
     * @param context
     * @param customer  The customer to display in the customer details
     * @param detailsLayout The layout to inflate items into
     */
    public void doCustomerDetailsLayout(Context context, Customer customer, LinearLayout detailsLayout) {
        // Items before the first SECTION go straight into detailsLayout. After a SECTION, every
        // later item goes into that section until the next SECTION replaces l.
        LogF.d( "ConfigManager", "doCustomerDetailsLayout: customer number [" + customer.getCustomerNum() + "]" );

        LinearLayout l = null;  // Last checked linearLayout

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigCustomerDetails ccd = getConfigCustomerDetails(context);
        // With no configuration, only a toast is shown and detailsLayout is left untouched, so no
        // closing spacer is added either.
        if (ccd == null) {
            String msg = context.getResources().getString(R.string.no_configuration, customer.getCustomerNum());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // List of widget references to special case - use existing
        LinearLayout freeFormListWidget = null;

        List<ConfigItem> items = ccd.getItems();

        //Display the customer details layout
        for (ConfigItem ci : items) {
            switch (ci.getType()) {

                case SECTION: {
                    //Add the section
                    l = (LinearLayout) li.inflate(R.layout.section, detailsLayout, false);
                    detailsLayout.addView(l);

                    //Add the section header
                    TextView tvSection = (TextView) li.inflate(R.layout.section_header, l, false);
                    String labelValue = getLabelValue(context,ci);
                    tvSection.setText(labelValue);
                    l.addView(tvSection);

                    l.addView(li.inflate(R.layout.divider, l, false));
                    break;
                }
                case FIELD_REF: {
                    // An unknown field name is logged and the item is skipped entirely, including
                    // its divider, so the layout still renders.
                    ConfigField cf = getFields(context).get(ci.getInternalName());
                    if (cf == null) {
                        LogF.e( "ConfigManager", "doCustomerDetailsLayout: No data field defined for [" +
                                ci.getInternalName() + "]" );
                        continue;
                    }

                    String value = getFieldValue(context, ci, customer);

                    //If it is a boolean, then write a check box
                    if (cf.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        CheckBox cb;
                        if (l != null) {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, l, false);
                            l.addView(cb);
                        } else {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, detailsLayout, false);
                            detailsLayout.addView(cb);
                        }

                        // Set the view from value
                        if (value != null && value.equalsIgnoreCase("true")) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }

                        // Make non editable
                        cb.setClickable(false);

                    } else {
                        TextView tv;
                        if (l != null) {
                            tv = (TextView) li.inflate(R.layout.field_value, l, false);
                            l.addView(tv);
                        } else {
                            tv = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                            detailsLayout.addView(tv);
                        }

                        // Set the view from value
                        if (value != null) {
                            switch (cf.getType()) {
                                case DATE:
                                    tv.setText(DateHelper.localDate(value));
                                    break;
                                case TIME:
                                    tv.setText(DateHelper.localTime(value));
                                    break;
                                case DATETIME:
                                    tv.setText(DateHelper.localDateTime(value));
                                    break;
                                default:
                                    tv.setText(value);
                            }
                        }
                    }

                    // Add a divider
                    if (l != null) {
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }
                    break;
                }
                // A label gets no divider of its own. It is meant to sit directly above the value
                // row that follows it.
                case LABEL_REF: {
                    //Add a field name with a spacer
                    TextView tvName;
                    if (l != null) {
                        tvName = (TextView) li.inflate(R.layout.field_name, l, false);
                        l.addView(tvName);
                    } else {
                        tvName = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
                        detailsLayout.addView(tvName);
                    }
                    String labelValue = getLabelValue(context, ci);
                    tvName.setText(labelValue);
                    break;
                }
                case PICK_LIST_REF: {
                    //Add the pick list value followed by a divider
                    ConfigPickList cpl = getPickLists(context).get(ci.getInternalName());
                    if (cpl == null) {
                        LogF.e( "ConfigManager", "Cannot find configured pick list [" + ci.getInternalName() + "]" );
                        continue;
                    }

                    TextView tvDescription;
                    // The divider is added before the text is set. The on-screen order is still
                    // value then divider, because both views are attached here.
                    if (l != null) {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, l, false);
                        l.addView(tvDescription);
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                        detailsLayout.addView(tvDescription);
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }
                    // Multi-choice lists show all selected values joined by formatValues.
                    // Single-choice lists show one value.
                    if (cpl.getIsMultiChoice()) {
                        String values = formatValues(getPickListValues(context, ci, customer));
                        tvDescription.setText(values);
                    } else {
                        String value = getPickListValue(context, ci, customer);
                        tvDescription.setText(value);
                    }
                    break;
                }
                case WIDGET_REF : {
                    // For a widget reference, we need to recognize the widget by its internal name
                    switch (ci.getInternalName()) {
                        // Only the first NoteList is built per layout. Any later NoteList item is
                        // logged and skipped. Widget names with no case here are ignored silently.
                        case "NoteList":
                            // This break only leaves the inner switch on the widget name. The
                            // outer break then ends the WIDGET_REF case.
                            if ( freeFormListWidget != null ) {
                                LogF.d( "ConfigManager", "NoteList widget already inflated");
                                break;
                            }

                            List<DataNoteItem> noteItems = getNoteItems( context, ci.getInternalName(), customer );
                            // useSection follows whether a section is open. A divider is added
                            // only inside a section, matching the other item types.
                            if (l == null) {
                                freeFormListWidget = populateNoteList(context, false, detailsLayout, ci, noteItems);
                                detailsLayout.addView(freeFormListWidget);
                            } else {
                                freeFormListWidget = populateNoteList(context, true, l, ci, noteItems);
                                l.addView(freeFormListWidget);
                                l.addView(li.inflate(R.layout.divider, l, false));
                            }
                            break;
                    }
                    break;
                }
                // Item types not handled here add nothing and are only logged.
                default:
                    //write warning to the log
                    LogF.e( "ConfigManager", "doCustomerDetailsLayout: Unhandled ConfigElementType [" + ci.getType().name() + "]" );
            }
        }

        //Close layout with a field name and spacing
        if ( !items.isEmpty() ) {
            TextView tvEndLayout = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
            detailsLayout.addView(tvEndLayout);
        }
    }

    /**
     *  Sets the layout for the order details view
     *
     * @param context
     * @param order  The order to obtain the details from
     * @param detailsLayout  The layout to inflate items into
     */
    public void doOrderDetailsLayout(Context context, WorkOrder order, LinearLayout detailsLayout) {
        // Same layout rules as doCustomerDetailsLayout. The configuration is chosen by the order's
        // code name rather than a single customer configuration.
        LogF.d( "ConfigManager", "doOrderDetailsLayout: order code name [" + order.getOrderCodeName() + "]" );

        LinearLayout l = null;  // Last checked linearLayout

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigOrderDetails cod = getConfigOrderDetails(context, order.getOrderCodeName());
        // A missing configuration for this order code shows a toast naming the code and adds no
        // views.
        if (cod == null) {
            String msg = context.getResources().getString(R.string.no_configuration, order.getOrderCodeName());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // List of widget items - for special cases we declare the widget once and reuse handle
        LinearLayout freeFormListWidget = null;

        List<ConfigItem> items = cod.getItems();
        //Display the order details layout
        for (ConfigItem ci : items) {
            switch (ci.getType()) {
                case SECTION: {
                    //Add the section
                    l = (LinearLayout) li.inflate(R.layout.section, detailsLayout, false);
                    detailsLayout.addView(l);

                    // Add the section header
                    TextView tvSection = (TextView) li.inflate(R.layout.section_header, l, false);
                    String labelValue = getLabelValue(context, ci);
                    tvSection.setText(labelValue);
                    l.addView(tvSection);

                    l.addView(li.inflate(R.layout.divider, l, false));
                    break;
                }
                case FIELD_REF: {
                    ConfigField cf = getFields(context).get(ci.getInternalName());
                    // An unknown field name is logged and skipped without a divider.
                    if (cf == null) {
                        LogF.e( "ConfigManager", "doOrderDetailsLayout: No data field defined for [" +
                                ci.getInternalName() + "]" );
                        continue;
                    }

                    String value = getFieldValue(context,ci,order);

                    //If it is a boolean, then write a check box
                    if (cf.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        CheckBox cb;

                        if (l != null) {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, l, false);
                            l.addView(cb);
                        } else {
                            cb = (CheckBox) li.inflate(R.layout.checkbox, detailsLayout, false);
                            detailsLayout.addView(cb);
                        }

                        // Set the view from value
                        if (value != null && value.equalsIgnoreCase("true")) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }

                        // Make non editable
                        cb.setClickable(false);

                    } else {
                        TextView tv;
                        if (l != null) {
                            tv = (TextView) li.inflate(R.layout.field_value, l, false);
                            l.addView(tv);
                        } else {
                            tv = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                            detailsLayout.addView(tv);
                        }

                        // Set the view from value
                        if (value != null) {
                            switch (cf.getType()) {
                                case DATE:
                                    tv.setText(DateHelper.localDate(value));
                                    break;
                                case TIME:
                                    tv.setText(DateHelper.localTime(value));
                                    break;
                                case DATETIME:
                                    tv.setText(DateHelper.localDateTime(value));
                                    break;
                                default:
                                    tv.setText(value);
                            }
                        }
                    }

                    // Add a divider
                    if (l != null) {
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }
                    break;
                }
                case LABEL_REF: {
                    // Write a text view
                    if ( l != null ) {
                        TextView tvDescription = (TextView) li.inflate(R.layout.field_name, l, false);
                        String labelValue = getLabelValue(context,ci);
                        tvDescription.setText(labelValue);
                        l.addView(tvDescription);
                    }
                    else
                    {
                        TextView tvDescription = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
                        String labelValue = getLabelValue(context,ci);
                        tvDescription.setText(labelValue);
                        detailsLayout.addView(tvDescription);
                    }
                    break;
                }
                case PICK_LIST_REF: {
                    ConfigPickList cpl = getPickLists(context).get(ci.getInternalName());
                    if (cpl == null) {
                        LogF.e( "ConfigManager", "Cannot find configured pick list [" + ci.getInternalName() + "]" );
                        continue;
                    }

                    TextView tvDescription;
                    if ( l != null ) {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, l, false);
                        l.addView(tvDescription);
                        l.addView(li.inflate(R.layout.divider, l, false));
                    } else {
                        tvDescription = (TextView) li.inflate(R.layout.field_value, detailsLayout, false);
                        detailsLayout.addView(tvDescription);
                        detailsLayout.addView(li.inflate(R.layout.divider, detailsLayout, false));
                    }

                    // Multi-choice pick lists show all selected values formatted together.
                    // Single-choice lists show one value.
                    if (cpl.getIsMultiChoice()) {
                        String values = formatValues(getPickListValues(context, ci, order));
                        tvDescription.setText(values);
                    } else {
                        String value = getPickListValue(context, ci, order);
                        tvDescription.setText( value );
                    }
                    break;
                }
                case WIDGET_REF : {
                    // For a widget reference, we need to recognize the widget by its internal name
                    switch (ci.getInternalName()) {
                        // Only the first NoteList is built. Later NoteList items are logged and
                        // skipped. Unknown widget names add nothing.
                        case "NoteList":
                            if ( freeFormListWidget != null ) {
                                LogF.d( "ConfigManager", "NoteList widget already inflated");
                                break;
                            }

                            // Retrieve the existing note items and populate the read-only list
                            List<DataNoteItem> noteItems = getNoteItems( context, ci.getInternalName(), order );
                            // A divider follows the note list only when it is inside a section.
                            if (l == null) {
                                freeFormListWidget = populateNoteList(context, false, detailsLayout, ci, noteItems);
                                detailsLayout.addView(freeFormListWidget);
                            } else {
                                freeFormListWidget = populateNoteList(context, true, l, ci, noteItems);
                                l.addView(freeFormListWidget);
                                l.addView(li.inflate(R.layout.divider, l, false));
                            }
                            break;
                    }
                    break;
                }
                default:
                    //write warning to the log
                    LogF.e( "ConfigManager", "doOrderDetailsLayout: Unhandled ConfigElementType [" + ci.getType().name() + "]" );
            }
        }

        //Close layout with a field name and spacing
        if ( !items.isEmpty() ) {
            TextView tvEndLayout = (TextView) li.inflate(R.layout.field_name, detailsLayout, false);
            detailsLayout.addView(tvEndLayout);
        }
    }

    /**
     * Order matters: date and time conversion runs first, then the travel special cases return
     * early without applying the pattern, and only other fields reach the pattern step.
     */
    private static String formatValue(Context context, String fieldName, ConfigDataTypeEnum dataType, String pattern, String fieldVal) {
        switch (dataType) {
            case DATE:
                fieldVal = DateHelper.localDate(fieldVal);
                break;
            case TIME:
                fieldVal = DateHelper.localTime(fieldVal);
                break;
            case DATETIME:
                fieldVal = DateHelper.localDateTime(fieldVal);
                break;
        }

        // The travel special cases run only for a non-empty value. A null or empty value falls
        // through to the pattern step.
        if ( fieldVal != null && !fieldVal.isEmpty() ) {
            // Apply localization to the travel distance
            if (fieldName.equals("TravelDistance")) {
                try {
                    // For example, "12.5" is passed as 12.5 into R.string.format_km. A non-numeric
                    // value is returned as given.
                    double km = Double.valueOf(fieldVal);
                    return context.getString(R.string.format_km, km);
                } catch (NumberFormatException ex) {
                    // Invalid number. Ignore format and return value
                    LogF.e( "ConfigManager", "Invalid TravelDistance: " + fieldVal );
                    return fieldVal;
                }
            }

            // Apply localization to the travel duration
            if (fieldName.equals("TravelDuration")) {
                try {
                    // Integer.valueOf accepts whole numbers only, so "12.5" throws and the raw
                    // text is returned. A null result from formatDuration is shown as "?".
                    String formattedValue = LocalizationHelper.formatDuration(context, Integer.valueOf(fieldVal));
                    return formattedValue != null ? formattedValue : "?";
                } catch (NumberFormatException ex) {
                    // Invalid number. Ignore format and return value
                    LogF.e( "ConfigManager", "Invalid TravelDuration: " + fieldVal );
                    return fieldVal;
                }
            }
        }

        // Apply the format pattern to the value
        if ( pattern != null ) {

            // Resolve the pattern from a string resource reference
            if (pattern.startsWith("@")) {
                Resources resources = context.getResources();
                String packageName = context.getPackageName();
                int identifier = resources.getIdentifier(pattern.substring(1), "string", packageName);
                // getIdentifier returns 0 when no resource has that name. In that case the value
                // is returned without any pattern applied.
                if (identifier == 0) {
                    LogF.e("ConfigManager", "Failed to find string resource with name ["+pattern.substring(1)+"] for field" +
                            " ["+fieldName+"]. Format not applied");
                    return fieldVal;  // No pattern replacement happens
                }
                pattern = resources.getString(identifier);
            }

            // Perform the substitution
            try {
                // The value is the only format argument. For example, the pattern "%s km" with
                // "12" gives "12 km". A pattern needing more or differently typed arguments throws
                // and is logged.
                fieldVal = String.format(pattern,fieldVal);
            } catch (IllegalFormatException e) {
                LogF.e( "ConfigManager", "Invalid format ["+pattern+"] for field [" + fieldName + "]. Format not applied." );
            }
        }

        return fieldVal;
    }

    /** Build a view from a free form text */
    private static ViewGroup buildFreeFormItemView(final Context ctx, final LinearLayout viewRoot, final FieldValue fv, final DataNoteItem dni, final String title, final FragmentManager fragman, final Fragment targetFrag, boolean readOnly) {

        // Builds one note row. readOnly rows only show text. Editable rows open the edit dialog on
        // tap and offer delete. fv, fragman and targetFrag are only used when readOnly is false,
        // so read-only callers may pass null.
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout rl;

        if ( readOnly ) {
            rl = (RelativeLayout) li.inflate(R.layout.free_form_item, viewRoot, false);
            // The row is tagged with the note ID. The delete handler finds the row to remove by
            // matching this tag.
            rl.setTag( dni.getID());

            // Poke the values into the view values
            TextView tv = (TextView) rl.findViewById(R.id.vFreeFormItemDescription);
            tv.setText( dni.getNoteText() );

            tv = (TextView) rl.findViewById(R.id.vFreeFormItemPrice);
            tv.setText( dni.getPrice() );
        }
        else {
            rl = (RelativeLayout) li.inflate(R.layout.free_form_item_edit, viewRoot, false);
            rl.setTag( dni.getID());

            // Poke the values into the view values
            TextView tv = (TextView) rl.findViewById(R.id.vFreeFormItemDescription);
            tv.setText( dni.getNoteText() );

            tv = (TextView) rl.findViewById(R.id.vFreeFormItemPrice);
            tv.setText( dni.getPrice() );

            // Add an on click handler to edit this item
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeFormTextDialogFrag ffld = new FreeFormTextDialogFrag();
                    ffld.setTargetFragment(targetFrag, 0);
                    // The dialog gets the row container and the existing note, so it edits this
                    // item in place rather than adding a new one.
                    ffld.setLayout(viewRoot);
                    ffld.setDataNoteItem(dni);
                    ffld.setTitle(title);
                    ffld.show(fragman, "ffl_dialog");
                }
            });

            // Attach the delete image and attach on click handler
            ImageView iv = (ImageView) rl.findViewById(R.id.vDeleteItemImage);
            // The delete icon carries the same ID as its row. The OK handler uses it both as the
            // data-model key and to find the matching row.
            iv.setTag(dni.getID());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogF.d("ConfigManager", "Deleting item [" + v.getTag() + "]");

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                    builder.setMessage(R.string.dialog_delete_item)
                            .setTitle(R.string.dialog_confirm_title);

                    // Deletion happens only after the user confirms. Cancel leaves both the data
                    // and the view unchanged.
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The ID must be a String, or this cast throws ClassCastException.
                            String tag = (String) v.getTag();

                            // Delete the item from datamodel
                            fv.deleteNoteItem( tag );

                            // Delete from view
                            for (int ii = 0; ii < viewRoot.getChildCount(); ii++) {
                                View vl = viewRoot.getChildAt(ii);

                                // Children without a tag, such as other views in the container,
                                // are never removed.
                                if (vl.getTag() != null && vl.getTag().equals(v.getTag())) {
                                    // found the viewlet, we can delete it
                                    LogF.d("ConfigManager", "Deleting view at position " + ii );
                                    viewRoot.removeViewAt(ii);
                                }
                            }
                        }
                    });

                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

                    AlertDialog ad = builder.create();
                    ad.show();

                }
            });
        }

        return rl;
    }

    /**
     *    Populates an existing free form list layout with given values (readonly mode). Used for order details display.
     * @param context
     * @param useSection
     * @param viewGroup
     * @param ci
     * @param noteItems
     * @return
     */
    private LinearLayout populateNoteList(Context context, boolean useSection, ViewGroup viewGroup, ConfigItem ci, List<DataNoteItem> noteItems) {

        // Read-only note list used in the details views. The add button is hidden and rows have no
        // edit or delete handlers.
        LinearLayout l;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( useSection )
            l = (LinearLayout) li.inflate(R.layout.free_form_list_section, viewGroup, false);
        else
            l = (LinearLayout) li.inflate(R.layout.free_form_list, viewGroup, false);

        // Apply the title and make it non-editable
        TextView vTitle = l.findViewById(R.id.vFreeFormTitle);
        Button bAddItem = l.findViewById( R.id.vAddItemButton );
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        bAddItem.setVisibility( View.GONE );

        // The title comes from the item's label reference. A null title leaves the layout's
        // default text in place.
        String title = getLabelValue(context,ci.getLabelRef());
        if (title != null) {
            vTitle.setText(title);
        }

        // Add the already existing items
        LinearLayout itemLayout = (LinearLayout) l.findViewById(R.id.vFreeFormItemsLayout);

        // Add each existing record into the table layout
        if (noteItems != null && !noteItems.isEmpty()) {
            for (DataNoteItem dni : noteItems) {
                // Null fragment arguments are allowed here because readOnly is true and they are
                // only used by editable rows.
                ViewGroup item = buildFreeFormItemView(context, itemLayout, null, dni, title, null, null, true );
                itemLayout.addView(item);
            }
        } else {
            // No data note items - put in 'none' row
            TextView tv = (TextView) li.inflate(R.layout.field_value_none, itemLayout, false);
            itemLayout.addView(tv);
        }

        return l;
    }

    /**
     *    Extract data note items from existing data model instance and generate an editable list view
     * @param context
     * @param useSection - Externally wrapped
     * @param viewGroup The container of this layout
     * @param ci
     * @param fm
     * @param target
     * @param fv
     * @return
     */
    private LinearLayout populateNoteListEdittable(Context context, boolean useSection, ViewGroup viewGroup, ConfigItem ci, FragmentManager fm, Fragment target, FieldValue fv) {

        // Editable variant. Existing notes come from fv, and new ones are added through the dialog
        // opened by the add button.
        LinearLayout l;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if ( useSection )
            l = (LinearLayout) li.inflate(R.layout.free_form_list_section, viewGroup, false);
        else
            l = (LinearLayout) li.inflate(R.layout.free_form_list, viewGroup, false);

        // Apply the title
        TextView vTitle = l.findViewById(R.id.vFreeFormTitle);
        Button bAddItem = l.findViewById( R.id.vAddItemButton );

        final String title = getLabelValue(context,ci.getLabelRef());
        if (title != null) {
            vTitle.setText(title);
        }

        // Add the already existing items
        final LinearLayout itemLayout = (LinearLayout) l.findViewById(R.id.vFreeFormItemsLayout);
        // The items container is tagged with the widget's internal name, so each list's container
        // can be told apart.
        itemLayout.setTag( ci.getInternalName() );

        // Add each existing record into the table layout
        if (fv != null ) {
            List<DataNoteItem> noteItems = fv.getNoteItems();
            if (noteItems != null && !noteItems.isEmpty()) {
                for (DataNoteItem dni : noteItems) {
                    ViewGroup item = buildFreeFormItemView(context, itemLayout, fv, dni, title, fm, target, false );
                    itemLayout.addView(item);
                }
            }
        }


        // Add an item to the list
        bAddItem.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogF.d( "ConfigManager", "Selected NoteList["+ci.getInternalName()+"]");
                // No DataNoteItem is set on this dialog, unlike the row click handler, so it opens
                // for a new item. itemLayout is passed so the new row lands in this list's
                // container.
                FreeFormTextDialogFrag ffld = new FreeFormTextDialogFrag();
                ffld.setTargetFragment( target, 0);
                ffld.setTitle(title);
                ffld.setLayout(itemLayout);
                ffld.show( fm,"ffl_dialog");
            }
        });

        return l;
    }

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
        // custom fields or no Labour record. The zero total then still goes into the tag.
        HashMap<String, DataField> customFields = activity.getCustomFields();
        if(customFields == null) { customFields = new HashMap<>(); }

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

        // With no custom fields the zero total still goes into the tag.
        HashMap<String, DataField> customFields = activity.getCustomFields();
        if(customFields == null) { customFields = new HashMap<>(); }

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
                    double visitCost = keyValues.containsKey("VisitCost") ? Double.parseDouble((String) keyValues.get("VisitCost")) : 0.0;
                    // Both cost keys feed one sum; for example, base 200 and visit 50 show 250.
                    // A missing key counts as 0.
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
                    double baseCost = keyValues.containsKey("BaseCost") ? Double.parseDouble((String) keyValues.get("BaseCost")) : 0.0;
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

    /*
     * Builds read-only detail views for a work activity, driven by the configuration of its activity
     * code.
     */

    /**
     * Create and populate the widgets for the activity's details
     * based on the activity code's configuration
     * 
     * @param context - the context
     * @param activity - the activity
     * @param detailsLayout - the root layout to hold the widgets
     */
    public void doActivityDetailsLayout(Context context, WorkActivity activity, LinearLayout detailsLayout) {
        
        // When the activity is null or its code has no configuration, nothing is added and
        // detailsLayout stays unchanged.
        if (activity == null) {
            LogF.e("ConfigManager", "doActivityDetailsLayout (WorkActivity): Activity is null! Cannot do details layout!");
            return;
        } 
        
        LogF.d("ConfigManager", "doActivityDetailsLayout (WorkActivity): activity code name [" + activity.getActivityCodeName() + "]");
        
        LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigActivityDetails activityConfig = getConfigActivityDetails(context, activity.getActivityCodeName());
        if (activityConfig == null) {
            // Show a toast reminding the user to configure the activity code config
            Toast.makeText(context, context.getResources().getString(R.string.no_configuration, activity.getActivityCodeName()), Toast.LENGTH_SHORT).show();
            return;
        }
        
        /* *********************
         * Iterate through the items adding the fields and headings to the layout
         */
        LinearLayout sectionLayout = null;
        // These hold the open containers. An item goes into the open group first, unless a section
        // sits inside that group. Otherwise it goes into the current section, and failing that
        // into detailsLayout. sectionLayout is replaced by each SECTION item but never cleared, so
        // after the first section every later item outside a group lands in the most recent
        // section.
        LinearLayout groupLayout = null;
        // Each widget layout also acts as a seen marker. Once it is non-null, later items for the
        // same widget are skipped, so each widget appears at most once.
        LinearLayout widgetLabourLayout = null;
        LinearLayout serviceCallLayout = null;
        LinearLayout orderCostSummaryLayout = null;
        LinearLayout serviceCostSummaryLayout = null;
        LinearLayout taxiCostSummaryLayout = null;
        LinearLayout widgetNoteListLayout = null;
        
        // Has a section been placed within the current group?
        boolean groupIsWithinSection = false;
        // Items are handled strictly in configuration order, and START_GROUP, END_GROUP and
        // SECTION only affect the items after them. A continue inside a case drops the rest of the
        // current item, including its divider, and moves on to the next item.
        for (ConfigItem item : activityConfig.getItems()) {
            switch(item.getType()) {
                case START_GROUP :
                    // Add the group to either the base layout or the current section
                    if (sectionLayout != null) {
                        // Inflating with a parent but attachToRoot false gives the view layout
                        // params for that parent without attaching it. The group collects children
                        // off-screen until END_GROUP adds it. Anything added straight to
                        // detailsLayout in between, such as widgets, therefore appears above the
                        // group.
                        groupLayout = (LinearLayout)inf.inflate(R.layout.group, sectionLayout, false);
                    } else {
                        groupLayout = (LinearLayout)inf.inflate(R.layout.group, detailsLayout, false);
                    }  
                    break;
                case END_GROUP :
                    // Add the group to either the base layout or the current section
                    View div = inf.inflate(R.layout.divider, groupLayout, false);
                    if (sectionLayout != null) {
                        // A section opened inside this group is already a child of the group, so
                        // the group goes onto detailsLayout rather than into that section. The
                        // flag is reset so the next group starts outside a section.
                        if (groupIsWithinSection) {
                            detailsLayout.addView(groupLayout);
                            detailsLayout.addView(div);
                            groupIsWithinSection = false;
                        } else {
                            sectionLayout.addView(groupLayout);
                            sectionLayout.addView(div);
                        }                        
                    } else {
                        detailsLayout.addView(groupLayout);
                        detailsLayout.addView(div);
                    }    
                    // With no open group, later items fall back to the current section or
                    // detailsLayout.
                    groupLayout = null;
                    break;
                case LABEL_REF :
                    // Make sure to add into group first, then section else into configLayout
                    if (groupLayout != null && !groupIsWithinSection) {
                        TextView labelView = (TextView)inf.inflate(R.layout.field_name, groupLayout, false);
                        labelView.setText(getLabelValue(context, item));
                        if (item.getBackgroundColour() != null) {
                            labelView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        groupLayout.addView(labelView);
                    } else if (sectionLayout != null) {
                        TextView labelView = (TextView)inf.inflate(R.layout.field_name, sectionLayout, false);
                        labelView.setText(getLabelValue(context, item));
                        if (item.getBackgroundColour() != null) {
                            labelView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        sectionLayout.addView(labelView);
                    } else {
                        TextView labelView = (TextView)inf.inflate(R.layout.field_name, detailsLayout, false);
                        labelView.setText(getLabelValue(context, item));
                        if (item.getBackgroundColour() != null) {
                            labelView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        detailsLayout.addView(labelView);
                    }
                    break;
                case FIELD_REF :
                    // Get the field for field validation
                    ConfigField configField = (ConfigField)getFields(context).get(item.getInternalName());
                    if (configField == null) {
                        LogF.e("ConfigManager", "doActivityDetailsLayout: No data field defined for [" + item.getInternalName() + "]");
                        continue;
                    } 
                    if (configField.getInternalName().equalsIgnoreCase("PharmacyCoPayFeeTransactionID")) {
                        LogF.e("ConfigManager", "PharmacyCoPayFeeTransactionID: No data field defined for [" + configField.toString() + "]");
                    }
                    if (configField.getInternalName().equalsIgnoreCase("PharmacyCoPayFeeFlag")) {
                        LogF.e("ConfigManager", "PharmacyCoPayFeeFlag: No data field defined for [" + configField.toString() + "]");
                    }
                    if (configField.getInternalName().equalsIgnoreCase("PharmacyCoPayFeeTransactionDateTime")) {
                        LogF.e("ConfigManager", "PharmacyCoPayFeeTransactionDateTime: No data field defined for [" + configField.toString() + "]");
                    }

                    // Read once before the widget is chosen, so the checkbox and text paths use
                    // the same stored value.
                    String fieldValue = getFieldValue(context, item, activity);
                    TextView valueView = null;
                    CheckBox checkBoxView = null;
                    if (configField.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        // Make sure to add into group first, then section else into configLayout
                        if (groupLayout != null && !groupIsWithinSection) {
                            checkBoxView = (CheckBox)inf.inflate(R.layout.checkbox, groupLayout, false);
                            groupLayout.addView(checkBoxView);
                        } else if (sectionLayout != null) {
                            checkBoxView = (CheckBox)inf.inflate(R.layout.checkbox, sectionLayout, false);
                            sectionLayout.addView(checkBoxView);
                        } else {
                            checkBoxView = (CheckBox)inf.inflate(R.layout.checkbox, detailsLayout, false);
                            detailsLayout.addView(checkBoxView);
                        }

                        // Only the text "true", in any letter case, checks the box. A null, empty
                        // or any other value leaves it unchecked.
                        if (fieldValue != null && fieldValue.equalsIgnoreCase("true")) {
                            checkBoxView.setChecked(true);
                        } else {
                            checkBoxView.setChecked(false);
                        }

                        // Make sure user can't change anything
                        checkBoxView.setClickable(false);
                    } else {
                        // Make sure to add into group first, then section else into configLayout
                        if (groupLayout != null && !groupIsWithinSection) {
                            valueView = (TextView)inf.inflate(R.layout.field_value, groupLayout, false);
                            groupLayout.addView(valueView);
                        } else if (sectionLayout != null) {
                                valueView = (TextView)inf.inflate(R.layout.field_value, sectionLayout, false);
                                sectionLayout.addView(valueView);
                        } else {
                            valueView = (TextView)inf.inflate(R.layout.field_value, detailsLayout, false);
                            detailsLayout.addView(valueView);
                        }

                        // Adjust look of multiline note field
                        if (configField.getType() == ConfigDataTypeEnum.MULTILINE) {
                            // Layout params are non-null here because the view was inflated with a
                            // parent. WRAP_CONTENT lets the view grow with the note text. The
                            // bottom padding is 10dp converted to pixels.
                            ViewGroup.LayoutParams params = valueView.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            valueView.setLayoutParams(params);   
                            valueView.setGravity(Gravity.START);
                            valueView.setPadding(valueView.getPaddingLeft(), 
                                                    valueView.getPaddingTop(), 
                                                    valueView.getPaddingRight(), 
                                                    (int)DisplayHelper.convertDpToPixel(context, 10)
                            );
                        }

                        // Only the exact lowercase values "bold" and "italic" change the face, and
                        // other styles are ignored. Passing the current typeface keeps its family.
                        if (item.getStyle() != null) {
                            switch(item.getStyle()) {
                                case "bold" :
                                    valueView.setTypeface(valueView.getTypeface(), Typeface.BOLD);
                                    break;
                                case "italic" :
                                    valueView.setTypeface(valueView.getTypeface(), Typeface.ITALIC);
                                    break;
                            }
                        }
                        // A null value skips formatting and leaves the layout's own text in place.
                        if (fieldValue != null) {
                            fieldValue = formatValue(context, item.getInternalName(), configField.getType(), item.getFormat(), fieldValue);
                            valueView.setText(fieldValue);
                        }
                        if (item.getBackgroundColour() != null) {
                            valueView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                    }
                    // Make sure to add into group first, then section else into configLayout
                    View divider = null;
                    // Every field, checkbox or text, is followed by a divider in the same
                    // container as the field.
                    if (groupLayout != null && !groupIsWithinSection) {
                        divider = inf.inflate(R.layout.divider, groupLayout, false);
                        groupLayout.addView(divider);
                    } else if (sectionLayout != null) {
                        divider = inf.inflate(R.layout.divider, sectionLayout, false);
                        sectionLayout.addView(divider);
                    } else {
                        divider = inf.inflate(R.layout.divider, detailsLayout, false);
                        detailsLayout.addView(divider);
                    }
                    break;
                case PICK_LIST_REF :
                    // Get the picklist for field validation
                    ConfigPickList pickList = (ConfigPickList)getPickLists(context).get(item.getInternalName());
                    if (pickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
                        continue;
                    }   
                    
                    // --------------------------
                    // Special case for list style display
                    if (pickList.getIsMultiChoice() && item.getStyle() != null && item.getStyle().equalsIgnoreCase("list")) {
                        // Get the pickitems for this pick list item
                        List<PickItem> pickItemValues = getPickItemValues(context, item, activity);
                        
                        // The list display applies only to multi-choice pick lists whose style is
                        // "list" in any letter case. Each chosen PickItem becomes its own row.
                        // With hideIfNoValue, a null or empty selection drops the item. Without
                        // it, a "none" row is shown instead.
                        if (item.getHideIfNoValue()) {
                            if (pickItemValues == null || pickItemValues.isEmpty()) {
                                LogF.d("ConfigManager", "Hiding pick list [" + pickList.getInternalName() + "] because of no value saved");
                                continue;
                            }
                        }
                        
                        LinearLayout entryView = null;
                        View entryDivider = null;
                        // The inflation parent is the section or detailsLayout, never the group,
                        // although the entry may still be added to a group below.
                        if (sectionLayout != null ) {
                            // Special case for section does not have textviews with margins around them
                            // so use a different layout
                            entryView = (LinearLayout)inf.inflate(R.layout.pick_list_form_section, sectionLayout, false);
                        } else {
                            entryView = (LinearLayout)inf.inflate(R.layout.pick_list_form, detailsLayout, false);
                        }
                        
                        // first, no need for entryButtonLayout
                        LinearLayout addButtonLayout = (LinearLayout)entryView.findViewById(R.id.vAddButtonLayout);
                        // The add button is hidden because this view only displays saved values.
                        addButtonLayout.setVisibility(View.GONE);
                        
                        // second, need to show the pick list group 
                        TextView pickListGroupTV = (TextView)entryView.findViewById(R.id.vPickListFormTitle);
                        // If the title or items container is missing from the layout, the item is
                        // skipped without adding anything.
                        if (pickListGroupTV == null) {
                            LogF.e("ConfigManager", "doActivityDetailsLayout: Missing title text view in layout!");
                            continue;
                        } 
                        
                        // Set the title
                        String title = getLabelValue(context, item.getLabelRef());
                        // A null label hides the title rather than showing it blank.
                        if (title != null) {
                            pickListGroupTV.setText(title);
                        } else {
                            // Don't show the title
                            pickListGroupTV.setVisibility(View.GONE);
                        }
                        
                        // Show the contents of the picklist
                        LinearLayout itemsLayout = (LinearLayout)entryView.findViewById(R.id.vPickListItemsLayout);
                        if (itemsLayout == null) {
                            LogF.e("ConfigManager", "doActivityDetailsLayout: Missing pick items layout!");
                            continue;
                        } 
                        if (pickItemValues == null || pickItemValues.isEmpty()) {
                            TextView none = (TextView)inf.inflate(R.layout.field_value_none, itemsLayout, false);
                            itemsLayout.addView(none);
                        } else {
                            for (PickItem pickItem : pickItemValues) {
                                // Build and add pickItem view
                                View pickItemView = buildPickItemFormView(context, sectionLayout, pickItem, null, true, null);
                                itemsLayout.addView(pickItemView);
                            }
                        }
                        
                        if (item.getBackgroundColour() != null) {
                            // Whack the background colour on as well
                            entryView.setBackgroundColor((int)item.getBackgroundColour());
                        }
                        
                        if (groupLayout != null && !groupIsWithinSection) {
                            groupLayout.addView(entryView);

                        } else if (sectionLayout != null) {
                            sectionLayout.addView(entryView);

                        } else {
                            detailsLayout.addView(entryView);
                        }

                        if (groupLayout != null && !groupIsWithinSection) {
                            entryDivider = inf.inflate(R.layout.divider, groupLayout, false);
                            groupLayout.addView(entryDivider);
                        } else if (sectionLayout != null) {
                            entryDivider = inf.inflate(R.layout.divider, sectionLayout, false);
                            sectionLayout.addView(entryDivider);
                        } else {
                            // At top level, the trailing divider is dropped only when the style is
                            // exactly "list". This branch accepts the style in any letter case, so
                            // "List" or "LIST" still gets a divider.
                            if (item.getStyle() == null || !item.getStyle().equals("list")) {
                                entryDivider = inf.inflate(R.layout.divider, detailsLayout, false);
                            detailsLayout.addView(entryDivider);
                            }
                        }
                    
                        // This break leaves the switch, and the else below handles every other
                        // pick list display.
                        break;
                        
                    // -------------------------
                    } else {                
                        // Get the pickItems for this pick list item
                        View multiValueView = null;
                        String partsValue = null;
                        List<String> labelValues = null;
                        // Multi-choice lists yield a list of labels joined by formatValues, while
                        // single-choice lists yield one string. With hideIfNoValue, the item is
                        // dropped when that value is null or empty.
                        if (pickList.getIsMultiChoice()) {
                            labelValues = getPickListValues(context, item, activity);
                            if (item.getHideIfNoValue()) {
                                if (labelValues == null || labelValues.isEmpty()) {
                                    LogF.d("ConfigManager", "Hiding pick list [" + pickList.getInternalName() + "] because of no value saved");
                                    continue;
                                }
                            }
                        } else {

                            partsValue = getPickListValue(context, item, activity);
                            if (item.getHideIfNoValue()) {
                                if (partsValue == null || partsValue.isEmpty()) {
                                    LogF.d("ConfigManager", "Hiding pick list [" + pickList.getInternalName() + "] because of no value saved");
                                    continue;
                                }
                            }

                        }
                        // Do we need to include a description with this field?
                        if (groupLayout != null) {
                            // The root of field_value is itself the TextView, hence the direct
                            // cast below. field_desc_and_value holds separate description and
                            // value TextViews.
                            if (item.getDescriptionRef() == null) {
                                multiValueView = inf.inflate(R.layout.field_value, groupLayout, false);
                            } else {
                                multiValueView = inf.inflate(R.layout.field_desc_and_value, groupLayout, false);
                            }
                        } else if (sectionLayout != null) {
                            if (item.getDescriptionRef() == null) {
                                multiValueView = inf.inflate(R.layout.field_value, sectionLayout, false);
                            } else {
                                multiValueView = inf.inflate(R.layout.field_desc_and_value, sectionLayout, false);
                            }
                        } else {
                            if (item.getDescriptionRef() == null) {
                                multiValueView = inf.inflate(R.layout.field_value, detailsLayout, false);
                            } else {
                                multiValueView = inf.inflate(R.layout.field_desc_and_value, detailsLayout, false);
                            }
                        }

                        if (pickList.getIsMultiChoice()) {
                            if (item.getDescriptionRef() == null) {
                                ((TextView)multiValueView).setText(formatValues(labelValues));
                            } else {
                                // Get the description label
                                String label = getLabelValue(context, item.getDescriptionRef());
                                TextView tv = (TextView)multiValueView.findViewById(R.id.vFieldDescTV);
                                tv.setText(label);
                                tv = (TextView)multiValueView.findViewById(R.id.vFieldValueTV);
                                tv.setText(formatValues(labelValues));
                            }
                        } else {
                            if (item.getDescriptionRef() == null) {
                                ((TextView)multiValueView).setText(partsValue);
                            } else {
                                // Get the description label
                                String label = getLabelValue(context, item.getDescriptionRef());
                                TextView tv = (TextView)multiValueView.findViewById(R.id.vFieldDescTV);
                                tv.setText(label);
                                tv = (TextView)multiValueView.findViewById(R.id.vFieldValueTV);
                                tv.setText(partsValue);
                            }
                        }

                        if (item.getBackgroundColour() != null) {
                            multiValueView.setBackgroundColor((int)item.getBackgroundColour());
                        }

                        if (groupLayout != null && !groupIsWithinSection) {
                            groupLayout.addView(multiValueView);
                        } else if (sectionLayout != null) {
                            sectionLayout.addView(multiValueView);
                        } else {
                            detailsLayout.addView(multiValueView);
                        }
                        View pickdivider = null;
                        if (groupLayout != null && !groupIsWithinSection) {
                            pickdivider = inf.inflate(R.layout.divider, groupLayout, false);
                            groupLayout.addView(pickdivider);
                        } else if (sectionLayout != null) {
                            pickdivider = inf.inflate(R.layout.divider, sectionLayout, false);
                            sectionLayout.addView(pickdivider);
                        } else if (item.getStyle() != null && !item.getStyle().equals("list")) {
                            pickdivider = inf.inflate(R.layout.divider, detailsLayout, false);
                            detailsLayout.addView(pickdivider);
                        }
                    }
                    break;
                case SECTION :
                    // A section opened while a group is open nests inside that group and sets
                    // groupIsWithinSection, so items go into the section until END_GROUP.
                    // Otherwise the section goes straight onto detailsLayout. Either way it
                    // becomes the current section, replacing any earlier one.
                    if (groupLayout != null) {
                        sectionLayout = (LinearLayout)inf.inflate(R.layout.section, groupLayout, false);
                        groupLayout.addView(sectionLayout);
                        groupIsWithinSection = true;
                    } else {
                        sectionLayout = (LinearLayout)inf.inflate(R.layout.section, detailsLayout, false);
                        detailsLayout.addView(sectionLayout);
                    }
                    // The header and its divider are added first so the section's items follow
                    // them.
                    TextView sectionName = (TextView)inf.inflate(R.layout.section_header, sectionLayout, false);
                    String activitySectionStr = getLabelValue(context, item);
                    if (item.getBackgroundColour() != null) {
                        sectionName.setBackgroundColor((int)item.getBackgroundColour());
                    }
                    sectionName.setText(activitySectionStr);
                    sectionLayout.addView(sectionName);
                    View sectionDivider = inf.inflate(R.layout.divider, sectionLayout, false);
                    sectionLayout.addView(sectionDivider);
                    break;
                case WIDGET_REF : 
                    // Widgets other than NoteList are added straight to detailsLayout, ignoring
                    // any open group or section.
                    if ("ServiceCostSummary".equals(item.getInternalName())) {
                        if (serviceCostSummaryLayout != null) {
                            LogF.d("ConfigManager", "ServiceCostSummary widget already inflated");
                            continue;
                        } else {
                            try {
                                // For "Prescription Delivery" the cost summary is neither built
                                // nor added, so its variable stays null. No cost summary update
                                // runs after the loop, and a later ServiceCostSummary item is
                                // tried again. "Prescription" and "PrescriptionND" pass true as
                                // the last argument, and other codes pass false. Amounts are
                                // passed as 0 here, and the real labour and service call totals
                                // are supplied after the loop.
                                if ("Prescription Delivery".equalsIgnoreCase(activity.getActivityCodeName())) {
                                    Timber.i("Prescription Delivery ServiceCallWidget");
                                } else {
                                    if("Prescription".equalsIgnoreCase(activity.getActivityCodeName()) || "PrescriptionND".equalsIgnoreCase(activity.getActivityCodeName())) {
                                        serviceCostSummaryLayout = (LinearLayout)inf.inflate(R.layout.widget_service_cost_summary, detailsLayout, false);
                                        populateServiceCostSummaryWidget(context, serviceCostSummaryLayout, activity, 0, 0, true);
                                    } else {
                                        serviceCostSummaryLayout = (LinearLayout)inf.inflate(R.layout.widget_service_cost_summary, detailsLayout, false);
                                        populateServiceCostSummaryWidget(context, serviceCostSummaryLayout, activity, 0, 0, false);
                                    }
                                    detailsLayout.addView(serviceCostSummaryLayout);
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }
                    } else if ("Labour".equals(item.getInternalName())) {
                        // The labour widget is always hidden. It is built only so its tag can
                        // supply TotalCost to the cost summary after the loop.
                        if (widgetLabourLayout != null) {
                            widgetLabourLayout.setVisibility(View.GONE);
                            LogF.d("ConfigManager", "Labour widget already inflated");
                            continue;
                        } else {
                            widgetLabourLayout = (LinearLayout)inf.inflate(R.layout.widget_labour, detailsLayout, false);
                            populateLabourWidget(context, widgetLabourLayout, activity);
                            detailsLayout.addView(widgetLabourLayout);
                            widgetLabourLayout.setVisibility(View.GONE);
                        }
                    } else if ("ServiceCall".equals(item.getInternalName())) {
                        if (serviceCallLayout != null) {
                            LogF.d("ConfigManager", "ServiceCall widget already inflated");
                            continue;
                        } else {
                            // This is inflated before the try, so the variable is non-null even
                            // for "Prescription Delivery", where the widget is neither populated
                            // nor added. Its tag is only read when a cost summary exists, which
                            // never happens for that code in this method.
                            serviceCallLayout = (LinearLayout)inf.inflate(R.layout.widget_service_call, detailsLayout, false);
                            
                            try {
                                if ("Prescription Delivery".equalsIgnoreCase(activity.getActivityCodeName())) {
                                    Timber.i("Prescription Delivery ServiceCallWidget");
                                } else {
                                    if("Prescription".equalsIgnoreCase(activity.getActivityCodeName()) || "PrescriptionND".equalsIgnoreCase(activity.getActivityCodeName())) {
                                        populateServiceCallWidget(context, serviceCallLayout, activity, true);
                                    } else {
                                        populateServiceCallWidget(context, serviceCallLayout, activity, false);
                                    }
                                    detailsLayout.addView(serviceCallLayout);
                                }
                            } catch (Exception e) {
                                Timber.e(e);
                            }
                        }
                    } else if ("OrderCostSummary".equals(item.getInternalName())) {
                        if (orderCostSummaryLayout != null) {
                            LogF.d("ConfigManager", "OrderCostSummary widget already inflated");
                            continue;
                        } else {
                            orderCostSummaryLayout = populateOrderCostSummaryWidget(context, detailsLayout, item.getStyle(), activity);
                            if (orderCostSummaryLayout != null) {
                                detailsLayout.addView(orderCostSummaryLayout);
                            }
                        }
                    } else if ("NoteList".equals(item.getInternalName())) {
                        if (widgetNoteListLayout != null) {
                            LogF.d("ConfigManager", "NoteList widget already inflated");
                            continue;
                        } else {
                            // The note list is the only widget that follows the current section.
                            // The boolean tells populateNoteList whether it sits inside one.
                            List<DataNoteItem> notes = getNoteItems(context, item.getInternalName(), activity);
                            if (sectionLayout != null) {
                                widgetNoteListLayout = populateNoteList(context, true, sectionLayout, item, notes);
                                sectionLayout.addView(widgetNoteListLayout);
                            } else {
                                widgetNoteListLayout = populateNoteList(context, false, detailsLayout, item, notes);
                                detailsLayout.addView(widgetNoteListLayout);
                            }
                        }
                    } else if ("TaxiCostSummary".equals(item.getInternalName())) {
                        if (taxiCostSummaryLayout != null) {
                            LogF.d("ConfigManager", "TaxiCostSummary widget already inflated");
                            continue;
                        } else {
                            taxiCostSummaryLayout = populateTaxiCostSummaryWidget(context, detailsLayout, item.getStyle(), activity);
                            if (taxiCostSummaryLayout != null) {
                                detailsLayout.addView(taxiCostSummaryLayout);
                            }
                        }
                    } else {
                        LogF.e("ConfigManager", "Unhandled widget [" + item.getExternalName() + "]");
                    }
                    break;
                default :
                    LogF.e("ConfigManager", "Unhandled ConfigElementType [" + item.getType().name() + "]");
                    break;
            }
        }
    
        // Fixup the Cost Summary with the labour and service call amounts
        if (serviceCostSummaryLayout != null) {
            // This runs after the loop because the labour and service call widgets may come after
            // the cost summary in configuration order. Their totals are only known once every item
            // has been built.
            double labourAmount = 0;
            double serviceCallAmount = 0;
            if (widgetLabourLayout != null) {
                // Tags are read as string maps holding "TotalCost" as text, e.g. "45.50" parses to
                // 45.5. A missing key or unparseable text leaves the amount at 0.
                Hashtable<String, String> labourWidgetInfo = (Hashtable<String, String>)widgetLabourLayout.getTag();
                if (labourWidgetInfo.containsKey("TotalCost")) {
                    try {
                        labourAmount = Double.parseDouble(labourWidgetInfo.get("TotalCost"));
                    } catch (NumberFormatException nfe) {
                        LogF.e("ConfigManager", "Invalid TotalCost found in labourWidget tag! Cannot show labour cost on cost summary");
                    }
                }
            }
            // This stays null when no service call widget was configured, and is passed on as null
            // in that case.
            Hashtable<String, String> serviceCallInfo = null;
            if (serviceCallLayout != null) {
                serviceCallInfo = (Hashtable<String, String>)serviceCallLayout.getTag();
                if (serviceCallInfo.containsKey("TotalCost")) {
                    try {
                        serviceCallAmount = Double.parseDouble(serviceCallInfo.get("TotalCost"));
                    } catch (NumberFormatException nfe) {
                        LogF.e("ConfigManager", "Invalid TotalCost found in ServiceCall widget! Cannot show service call cost on cost summary");
                    }
                }

            }
            // The service call amount comes before the labour amount in this call.
            populateServiceCostSummaryWidgetForVisit(context, serviceCostSummaryLayout, activity, serviceCallAmount, labourAmount, serviceCallInfo);
        }
    }

    /**
     * Builds a read-only details view by walking the activity's config items in order. Sections,
     * groups, labels, fields and pick lists are rendered, and values are looked up by internal
     * name in fieldValues.
     */
    public void doActivityDetailsLayout(Context context, HashMap<String, FieldValue> fieldValues, String activityCodeName, LinearLayout layout) {
        LogF.d("ConfigManager", "doActivityDetailsLayout (HashMap): activity code name [" + activityCodeName + "]");

        // Nothing is added to the layout when no values are given. Error code 2000 is shown
        // instead.
        if(fieldValues == null) {
            LogF.e("ConfigManager", "fieldValues is null!");

            // Show error
            Toast.makeText(context, context.getString(R.string.app_error_code, String.valueOf(2000)), Toast.LENGTH_SHORT).show();

            return;
        }

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ConfigActivityDetails activityDetails = getConfigActivityDetails(context, activityCodeName);

        // Without a configuration for this activity code, the layout is left unchanged.
        if(activityDetails == null) {
            // Show 'no configuration' failure
            Toast.makeText(context, context.getResources().getString(R.string.no_configuration, activityCodeName), Toast.LENGTH_SHORT).show();

            return;
        }

        // These track the innermost open container. A section stays current until the next SECTION
        // and is never cleared. A group, when open, takes precedence over the section, and the
        // root layout is used only when both are null.
        LinearLayout theSection = null;
        LinearLayout theGroup = null;

        for(ConfigItem item : activityDetails.getItems()) {
            switch(item.getType()) {
                case SECTION:
                    // The section is added at once, so items that follow land inside it in config
                    // order.
                    theSection = (LinearLayout)inflater.inflate(R.layout.section, layout, false);
                    layout.addView(theSection);

                    TextView theSectionTitle = (TextView)inflater.inflate(R.layout.section_header, theSection, false);
                    theSectionTitle.setText(getLabelValue(context, item));
                    theSection.addView(theSectionTitle);

                    View theSectionDivider = inflater.inflate(R.layout.divider, theSection, false);
                    theSection.addView(theSectionDivider);
                    break;

                case FIELD_REF:
                    ConfigField field = getFields(context).get(item.getInternalName());

                    // A field with no definition is logged and skipped entirely, so no divider is
                    // added for it either.
                    if(field == null) {
                        LogF.e("ConfigManager", "doActivityDetailsLayout: No data field defined for [" + item.getInternalName() + "]");

                        break;
                    }

                    // Get FieldValue from fieldValues HashMap using internal field name
                    FieldValue fieldValue = fieldValues.get(item.getInternalName());
                    String theValue;
                    if(fieldValue != null) {
                        theValue = fieldValue.getValue();
                    }
                    else {
                        theValue = null;
                    }

                    // Checkbox?
                    if(field.getType() == ConfigDataTypeEnum.BOOLEAN) {
                        CheckBox theCheckBox;

                        if(theGroup != null) {
                            theCheckBox = (CheckBox)inflater.inflate(R.layout.checkbox, theGroup, false);
                            theGroup.addView(theCheckBox);
                        }
                        else if(theGroup == null && theSection != null) {
                            theCheckBox = (CheckBox)inflater.inflate(R.layout.checkbox, theSection, false);
                            theSection.addView(theCheckBox);
                        }
                        else {
                            theCheckBox = (CheckBox)inflater.inflate(R.layout.checkbox, layout, false);
                            layout.addView(theCheckBox);
                        }

                        // Only "true", in any letter case, checks the box. A missing value or any
                        // other string leaves it unchecked.
                        if((theValue != null) && theValue.equalsIgnoreCase("true")) {
                            theCheckBox.setChecked(true);
                        }
                        else {
                            theCheckBox.setChecked(false);
                        }

                        // Clicking this box does nothing ...
                        theCheckBox.setClickable(false);
                    }
                    else {
                        TextView theFieldValue;

                        // Bold and italic styles are applied only inside a group. They must match
                        // "bold" or "italic" exactly, and any other style is ignored.
                        if(theGroup != null) {
                            theFieldValue = (TextView)inflater.inflate(R.layout.field_value_flat_end, theGroup, false);

                            if(item.getStyle() != null) {
                                switch(item.getStyle()) {
                                    case "bold":
                                        theFieldValue.setTypeface(theFieldValue.getTypeface(), Typeface.BOLD);
                                        break;

                                    case "italic":
                                        theFieldValue.setTypeface(theFieldValue.getTypeface(), Typeface.ITALIC);
                                        break;
                                }
                            }

                            theGroup.addView(theFieldValue);
                        }
                        else if(theSection != null) {
                            theFieldValue = (TextView)inflater.inflate(R.layout.field_value, theSection, false);
                            theSection.addView(theFieldValue);
                        }
                        else {
                            theFieldValue = (TextView)inflater.inflate(R.layout.field_value, layout, false);
                            layout.addView(theFieldValue);
                        }

                        if(field.getType() == ConfigDataTypeEnum.MULTILINE) {
                            // Set layout height to 'wrap_content' to show all text lines
                            ViewGroup.LayoutParams params = theFieldValue.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            theFieldValue.setLayoutParams(params);

                            // Set text alignment
                            theFieldValue.setGravity(Gravity.START);

                            // Add small bottom padding
                            int paddingLeft = theFieldValue.getPaddingLeft();
                            int paddingRight = theFieldValue.getPaddingRight();
                            int paddingTop = theFieldValue.getPaddingTop();
                            int paddingBottom = (int)DisplayHelper.convertDpToPixel(context, 10f);
                            theFieldValue.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                        }

                        // With no value, the text keeps whatever the inflated layout defines.
                        if(theValue != null) {
                            theFieldValue.setText(formatValue(context, item.getInternalName(), field.getType(), item.getFormat(), theValue));
                        }
                    }

                    // Every shown field is followed by a divider in the same container as the
                    // field.
                    if(theGroup != null) {
                        theGroup.addView(inflater.inflate(R.layout.divider, theGroup, false));
                    }
                    else if(theSection != null) {
                        theSection.addView(inflater.inflate(R.layout.divider, theSection, false));
                    }
                    else {
                        layout.addView(inflater.inflate(R.layout.divider, layout, false));
                    }

                    break;

                case LABEL_REF:
                    if(theGroup != null) {
                        TextView theGroupLabel = (TextView)inflater.inflate(R.layout.field_name, theGroup, false);
                        theGroupLabel.setText(getLabelValue(context, item));
                        theGroup.addView(theGroupLabel);
                    }
                    else if(theSection != null) {
                        TextView theSectionLabel = (TextView)inflater.inflate(R.layout.field_name, theSection, false);
                        theSectionLabel.setText(getLabelValue(context, item));
                        theSection.addView(theSectionLabel);
                    }
                    else {
                        TextView theLabel = (TextView)inflater.inflate(R.layout.field_name, layout, false);
                        theLabel.setText(getLabelValue(context, item));
                        layout.addView(theLabel);
                    }
                    break;

                case PICK_LIST_REF:
                    ConfigPickList pickList = getPickLists(context).get(item.getInternalName());

                    if(pickList != null) {
                        View theView;

                        // Are multiple pick items selectable?
                        if(pickList.getIsMultiChoice() && item.getStyle() != null && item.getStyle().equalsIgnoreCase("list")) {
                            // List the selected pick items
                            FieldValue pickListValue = fieldValues.get(pickList.getInternalName());

                            // This break leaves the switch, not the loop. The item is skipped with
                            // no view and no divider, and the loop goes on with the next config
                            // item.
                            if(pickListValue == null) {
                                LogF.e("ConfigManager", "No Field value found for pick list [" + pickList.getInternalName() + "]. Skipping list layout for this picklist.");

                                break;
                            }

                            // Pick items layout
                            LinearLayout thePickListForm;
                            // The list form is inflated against the section or root, never the
                            // group. It is still added to an open group below, because the add
                            // step checks the group first.
                            if(theSection != null) {
                                thePickListForm = (LinearLayout)inflater.inflate(R.layout.pick_list_form_section, theSection, false);
                            }
                            else {
                                thePickListForm = (LinearLayout)inflater.inflate(R.layout.pick_list_form, layout, false);
                            }

                            // Remove the "Add Item" button
                            Button addItemButton = thePickListForm.findViewById(R.id.vAddItemButton);
                            addItemButton.setVisibility(View.GONE);

                            // Title
                            TextView thePickListFormTitle = thePickListForm.findViewById(R.id.vPickListFormTitle);
                            if(thePickListFormTitle == null) {
                                LogF.e("ConfigManager", "doActivityDetailsLayout: Missing title text view in layout!");

                                // The form has not been added anywhere yet, so breaking here drops
                                // it and adds nothing for this item.
                                break;
                            }
                            // The title comes from the item's label reference and is hidden when
                            // that label resolves to null.
                            String title = getLabelValue(context, item.getLabelRef());
                            if(title != null) {
                                thePickListFormTitle.setText(title);
                            }
                            else {
                                thePickListFormTitle.setVisibility(View.GONE);
                            }

                            // Items layout
                            LinearLayout pickItemsLayout = thePickListForm.findViewById(R.id.vPickListItemsLayout);
                            if(pickItemsLayout == null) {
                                LogF.e("ConfigManager", "doActivityDetailsLayout: Missing pick items layout!");

                                break;
                            }

                            // Add a view for each pick item
                            List<PickItem> pickItems = pickListValue.getPickItemsList();
                            // An empty selection shows a "none" entry rather than an empty list.
                            if(pickItems.isEmpty()) {
                                // "None"
                                TextView noPickItemView = (TextView)inflater.inflate(R.layout.field_value_none, pickItemsLayout, false);
                                pickItemsLayout.addView(noPickItemView);
                            }
                            else {
                                for(PickItem pickItem : pickItems) {
                                    View itemView = buildPickItemFormView(context, theSection, pickItem, pickListValue, true, null);
                                    pickItemsLayout.addView(itemView);
                                }
                            }

                            theView = thePickListForm;
                        }
                        else {
                            if(theGroup != null) {
                                theView = inflater.inflate(R.layout.field_value, theGroup, false);
                            }
                            else if(theSection != null) {
                                theView = inflater.inflate(R.layout.field_value, theSection, false);
                            }
                            else {
                                theView = inflater.inflate(R.layout.field_value, layout, false);
                            }

                            // Formatted multi-choice values, or just a single selection
                            if(pickList.getIsMultiChoice()) {
                                FieldValue mcPickListValue = fieldValues.get(pickList.getInternalName());

                                String[] theValues;
                                if(mcPickListValue != null) {
                                    theValues = mcPickListValue.getValues();
                                }
                                else {
                                    theValues = null;
                                }

                                ((TextView)theView).setText(formatValues(theValues));
                            }
                            else {
                                // A single selection is shown raw, without formatValue. A missing
                                // value sets null text.
                                FieldValue pickListValue = fieldValues.get(pickList.getInternalName());

                                String theSingleValue;
                                if(pickListValue != null) {
                                    theSingleValue = pickListValue.getValue();
                                }
                                else {
                                    theSingleValue = null;
                                }

                                ((TextView)theView).setText(theSingleValue);
                            }
                        }

                        if(theGroup != null) {
                            theGroup.addView(theView);
                        }
                        else if(theSection != null) {
                            theSection.addView(theView);
                        }
                        else {
                            layout.addView(theView);
                        }

                        if(theGroup != null) {
                            theGroup.addView(inflater.inflate(R.layout.divider, theGroup, false));
                        }
                        else if(theSection != null) {
                            theSection.addView(inflater.inflate(R.layout.divider, theSection, false));
                        }
                        else {
                            // Only add a divider for a set style other than list; list items are followed with dividers
                            if((item.getStyle() != null) && !item.getStyle().equals("list")) {
                                layout.addView(inflater.inflate(R.layout.divider, layout, false));
                            }
                        }
                    }
                    else {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]");
                    }

                    break;

                // A group is only inflated here, not attached. Items that follow collect in it
                // while it is detached, and it joins the section or root only at END_GROUP, after
                // all its children.
                case START_GROUP:
                    if(theSection != null) {
                        theGroup = (LinearLayout)inflater.inflate(R.layout.group, theSection, false);
                    }
                    else {
                        theGroup = (LinearLayout)inflater.inflate(R.layout.group, layout, false);
                    }
                    break;

                case END_GROUP:
                    // The divider takes layout params from the group's parent type. The group and
                    // its divider are added together, so the group appears where the group ended,
                    // not where it started.
                    View divider = inflater.inflate(R.layout.divider, theGroup, false);

                    if(theSection != null) {
                        theSection.addView(theGroup);
                        theSection.addView(divider);
                    }
                    else {
                        layout.addView(theGroup);
                        layout.addView(divider);
                    }
                    // Closing the group sends later items back to the current section, or to the
                    // root if no section has been seen.
                    theGroup = null;
                    break;

                default:
                    // Element types with no case here are logged and produce no view.
                    LogF.e("ConfigManager", "doActivityDetailsLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
                    break;
            }
        }
    }

    // Returns HashMap of FieldValue objects keyed by field internal name
    public HashMap<String, FieldValue> doFormLayout(Context context,
                                                    ConfigLayoutTypeEnum layoutType,
                                                    FragmentManager fragmentManager,
                                                    String activityCodeName,
                                                    Object entity,
                                                    LinearLayout layout,
                                                    Fragment fragment,
                                                    boolean showUnsetFields)
    {
        // Delegates to the wider overload, passing null in the argument slot that follows entity.
        return doFormLayout(context, layoutType, fragmentManager, activityCodeName, entity, null, layout, fragment, showUnsetFields);
    }

    /*
     * Builds configuration-driven forms at run time. doFormLayout turns a configured list of sections,
     * fields, labels, pick lists and widgets into views inside the caller's LinearLayout. It returns
     * the FieldValue map that those views read and write.
     */

    /**
     * This is the callback contract for the fragment passed as targetFrag. The checkbox and pick
     * list clear handlers cast targetFrag to this interface, so a targetFrag used with editable
     * forms must implement it.
     */
    public interface WidgetListener {
        /**
         * Called after the user toggles an editable checkbox, with the field's internal name and
         * the new checked state. The FieldValue in the map already holds "true" or "false" by
         * then.
         */
        public void onCheckBox(String field, boolean checked);
        /**
         * Called with a pick list's value TextView when its clear icon is tapped. The form does
         * not clear the value itself.
         */
        public void onFieldClear(TextView tv);
    }


    /**
     * Reads the configured form and dynamically builds its views in the provided formLayout.
     * Field values are taken from the entity and, where needed, from the savedValues parameter.
     *
     * @param layoutType  :  a ConfigLayoutType indicating the ConfigurationForm we're dealing with
     * @param formName  :  the external name of the ConfigureForm to dynamically inflate on screen
     * @param entity  :  the entity object (e.g. WorkActivity, WorkOrder, Customer) we're working on
     * @param savedValues  :  the saved field values (can be null)
     * @param formLayout  :  the LinearLayout of the calling form we're going to add the view to
     * @return  the field values keyed by internal name, or null if the form cannot be laid out
     */
    public HashMap<String, FieldValue> doFormLayout(final Context context,
                                                    final ConfigLayoutTypeEnum layoutType,
                                                    final FragmentManager fm,
                                                    final String formName,
                                                    Object entity,
                                                    HashMap<String, FieldValue> savedValues,
                                                    LinearLayout formLayout,
                                                    final Fragment targetFrag,
                                                    final boolean readOnly) {
        // Parameters not in the Javadoc: fm shows every dialog, and targetFrag becomes each
        // dialog's target fragment and receives the WidgetListener callbacks. readOnly disables
        // fields, checkboxes and selectors on top of each item's own read-only flag.
        LogF.d("ConfigManager", "doFormLayout [" + formName + "]");

        // This check comes before removeAllViews, so a null layout returns without touching
        // anything or showing a Toast.
        if (formLayout == null) {
            LogF.e("ConfigManager", "formLayout is null! Cannot layout form.");
            return(null);
        }

        // Clearing first makes a repeat call rebuild the form instead of appending a second copy
        // below the first.
        formLayout.removeAllViews();

        // handy working variables
        TextView textView;
        ConfigItem item;
        ConfigField field;
        ConfigItem prevItem = null;
        LinearLayout section = null;

        // The same map is returned to the caller and captured by every click handler below.
        // Handlers look their FieldValue up in it at tap time. Whatever updates an entry in this
        // map is therefore what the next dialog opens with, and what onCheckBox and the answer
        // handlers see.
        final HashMap<String, FieldValue> valueMap = new HashMap<>();

        // Copy the saved field values if they are provided
        if (savedValues != null) {
            for (String fieldName : savedValues.keySet()) {
                valueMap.put(fieldName, savedValues.get(fieldName));
            }

            LogF.d("ConfigManager", "Copied saved values (" + valueMap.size() + " items)");
        }

        // Get form configuration
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        List<ConfigItem> items;
        // Each form type loads its own configuration. A missing configuration shows a Toast and
        // returns null before any view is added. The customer forms are looked up without
        // formName, so their message names the layout type instead.
        switch (layoutType) {
            case ACTION:
                ConfigAction w = getConfigAction(context, formName);
                if (w == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = w.getItems();
                }
                break;
            case ACTIVITY_CREATE:
                ConfigActivityCreate x = getConfigActivityCreate(context, formName);
                if (x == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = x.getItems();
                }
                break;
            case ACTIVITY_UPDATE:
                ConfigActivityUpdate y = getConfigActivityUpdate(context, formName);
                if (y == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = y.getItems();
                }
                break;
            case CUSTOMER_CREATE:
                ConfigCustomerCreate t = getConfigCustomerCreate(context);
                if (t == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_CREATE.name()), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = t.getItems();
                }
                break;
            case CUSTOMER_UPDATE:
                ConfigCustomerUpdate u = getConfigCustomerUpdate(context);
                if (u == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_UPDATE.name()), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = u.getItems();
                }
                break;
            case ORDER_CREATE:
                ConfigOrderCreate v = getConfigOrderCreate(context, formName);
                if (v == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = v.getItems();
                }
                break;
            case ORDER_UPDATE:
                ConfigOrderUpdate s = getConfigOrderUpdate(context, formName);
                if (s == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.no_configuration, formName), Toast.LENGTH_SHORT).show();
                    return(null);
                } else {
                    items = s.getItems();
                }
                break;
            default:
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                return(null);
        }

        LogF.d("ConfigManager", "Found " + items.size() + " items configured for this form.");


        // Each of these stays null until its widget is inflated. A non-null value stops a second
        // copy of that widget within the same call.
        LinearLayout labourLayout = null;
        LinearLayout noteListLayout = null;
        LinearLayout serviceCallLayout = null;

        // Now loop through all the configured items and inflate them creating the dynamic form
        for (int i = 0; i < items.size(); i++) {

            item = items.get(i);//take the current item
            //remember the previous item
            if (i != 0) {
                try {
                    // prevItem is always the item directly before this one in configuration order,
                    // whatever its type. The single-choice pick list uses it to detect an
                    // emergency visit question placed immediately above.
                    prevItem = items.get(i - 1);

                } catch (Exception e) {
                    Timber.e(e);
                    prevItem = null;
                }

            }

            LogF.d("ConfigManager", "Processing element [" + item.getType().name() + "] name [" + item.getInternalName() + "]");//walk through the items then determine what it is

            switch (item.getType()) {
                // A section stays current for every following element until the next SECTION.
                // Before the first one, elements go straight into formLayout.
                case SECTION://handle the section and the section is just to group the questions
                    // First thing we do is create a new section layout
                    section = (LinearLayout) inflater.inflate(R.layout.section, formLayout, false);//create new layout to hold the info
                    final TextView sectionText = (TextView) inflater.inflate(R.layout.section_header, section, false);//create layout for the text inside the holder

                    final String labelStr = getLabelValue(context, item);//get the label we want

                    if (item.getBackgroundColour() != null) {//check if color is set then set it
                        sectionText.setBackgroundColor(item.getBackgroundColour());
                    }

                    if (!item.getIsHidden()) {//check if not hidden then show the section
                        sectionText.setText(labelStr);//show the section name
                        section.addView(sectionText);//add the text to layout
                        //hide layout based on criteria
                        if (item.getInternalName() != null) {//check if the internal name is not null

                            // These four sections start GONE and carry a tag so that pick list
                            // answers can find them with findViewWithTag. The tag also becomes the
                            // section name of each FieldValue placed inside. Fields in untagged
                            // sections get no section name.
                            switch (item.getInternalName()) {//get the internal name
                                case "ExtInsuranceSection":
                                    section.setTag("ExtInsuranceSection");//set it as tag
                                    section.setVisibility(View.GONE);//hide this
                                    break;
                                case "SpouseExtInsuranceSection":
                                    section.setTag("SpouseExtInsuranceSection");
                                    section.setVisibility(View.GONE);
                                    break;
                                case "ExtraDeliveryInfoSection":
                                    section.setTag("ExtraDeliveryInfoSection");
                                    section.setVisibility(View.GONE);
                                    break;
                                case "PharmacyDetails":

                                    section.setTag("PharmacyDetails");
                                    section.setVisibility(View.GONE);
                                    break;
                            }

                        }
                        formLayout.addView(section);//then add the section to the form layout
                    } else {
                        LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                    }
                    break;




                case FIELD_REF:
                    // All fields will be handled the same way

                    //get the field item that we want to work with
                    field = getFields(context).get(item.getInternalName());//get the field from config
                    // A FIELD item with no matching data field definition is logged and skipped,
                    // so it has no fresh entry in the returned map.
                    if (field == null) {
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for [" + item.getInternalName() + "]");
                    } else {

                        // First we figure out the value source

                        String value;

                        String fieldName = field.getInternalName();

                        // This is the saved string for this field. Below, it is used only as a
                        // fallback when the entity yields null.
                        String localSaveValue;
                        if (savedValues == null) {
                            localSaveValue = null;
                        } else if (savedValues.containsKey(fieldName)) {
                            localSaveValue = savedValues.get(fieldName).getValue();
                        } else {
                            localSaveValue = null;
                        }

                        // This switch picks the source of the initial value for each form type.
                        // For the activity and order create/update forms, the entity value wins
                        // and the saved value fills in only when the entity gives null. ACTION and
                        // CUSTOMER_UPDATE read only the entity, and CUSTOMER_CREATE always starts
                        // empty. In every case the new FieldValue put below replaces any copied
                        // saved entry for this name.
                        switch (layoutType) {

                            case ACTION:
                                if (entity instanceof HashMap) {
                                    value = getFieldValue(context, item, (HashMap<String, DataField>) entity);//get the field item value from the hashmap
                                } else if (entity instanceof WorkActivity) {
                                    value = getFieldValue(context, item, (WorkActivity) entity);//get the field item value from the workactivity
                                } else {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! Value will be null.");
                                    value = null;
                                }
                                break;
                            case ACTIVITY_CREATE:
                                if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);//get the field item value from the customer
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof WorkActivity) {
                                    value = getFieldValue(context, item, (WorkActivity) entity);
                                } else if (entity instanceof WorkOrder) {
                                    value = getFieldValue(context, item, (WorkOrder) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            case ACTIVITY_UPDATE:
                                if (entity instanceof WorkActivity) {
                                    value = getFieldValue(context, item, (WorkActivity) entity);
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            case CUSTOMER_CREATE:
                                value = null;
                                break;
                            case CUSTOMER_UPDATE:
                                if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! Value will be null.");
                                    value = null;
                                }
                                break;
                            case ORDER_CREATE:
                                if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof WorkOrder) {
                                    value = getFieldValue(context, item, (WorkOrder) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            case ORDER_UPDATE:
                                if (entity instanceof WorkOrder) {
                                    value = getFieldValue(context, item, (WorkOrder) entity);
                                } else if (entity instanceof Business) {
                                    value = getFieldValue(context, item, (Business) entity);
                                } else if (entity instanceof Customer) {
                                    value = getFieldValue(context, item, (Customer) entity);
                                } else {
                                    value = null;
                                }

                                if (value == null) {
                                    value = localSaveValue;
                                }
                                break;
                            default:
                                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                                // Here continue moves on to the next configured item, so no view
                                // and no new FieldValue are produced for this one.
                                continue;
                        } // End of switch (layoutType)

                        // Second we check which parent the element belongs to
                        LinearLayout parent;//if we have a section set it as parent for the view, otherwise the form
                        if (section != null) {

                            Timber.i("" + section.getTag());

                            parent = section;

                        } else {
                            parent = formLayout;
                        }


                        // BOOLEAN fields use a checkbox, and every other data type uses a tappable
                        // TextView.
                        if (field.getType() == ConfigDataTypeEnum.BOOLEAN) {//check if data type is boolean

                            // Save it as boolean
                            final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.checkbox, parent, false);//inflate the view with checkbox

                            if (value != null) {//check if value is not null
                                // Only "true" in any letter case checks the box; null, "false" or
                                // any other text leaves it unchecked. The stored value is kept
                                // exactly as given and becomes "true" or "false" only once the
                                // user taps.
                                if (value.equalsIgnoreCase("true")) {//then check if the value is equal to true if it is true then set it as checked
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }

                            } else {//if value is null then set as uncheck
                                checkBox.setChecked(false);
                            }


                            // Save the checkbox values in a FieldValue object so that user-modified
                            // values and defaults are handled uniformly.
                            FieldValue f = new FieldValue();
                            f.setInternalName(fieldName);
                            f.setExternalName(field.getExternalName());
                            f.setDataType(field.getType());
                            f.setIsCustom(field.getIsCustom());
                            f.setIsMandatory(item.getIsMandatory());
                            f.setValue(value);
                            if (section != null && section.getTag() != null) {
                                f.setSectionName(section.getTag().toString());
                            }
                            valueMap.put(fieldName, f);
                            // A hidden checkbox keeps its FieldValue in the map but is never added
                            // to a layout.
                            if (item.getIsHidden()) {
                                LogF.d("ConfigManager", "Field [" + fieldName + "] is hidden");
                            } else {
                                if (item.getIsReadOnly() || readOnly) {
                                    checkBox.setEnabled(false);
                                } else {
                                    // Handle clicks on the checkbox
                                    checkBox.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            LogF.d("ConfigManager", "Checkbox Clicked");

                                            // The entry is looked up by name at tap time, so it
                                            // must still be stored under fieldName when the user
                                            // taps.
                                            FieldValue f = valueMap.get(fieldName);

                                            CheckBox cb = (CheckBox) view;
                                            if (cb.isChecked()) {
                                                f.setValue("true");
                                                cb.setBackgroundResource(0);
                                            } else {
                                                f.setValue("false");
                                                // An unchecked mandatory box is highlighted, and
                                                // checking it removes the highlight. The highlight
                                                // only appears from the first tap on.
                                                if (f.getIsMandatory()) {
                                                    cb.setBackgroundResource(R.color.field_mandatory);
                                                } else {
                                                    cb.setBackgroundResource(0);
                                                }
                                            }

                                            // targetFrag is optional here, but when it is given it
                                            // must implement WidgetListener.
                                            if (targetFrag != null) {
                                                ((WidgetListener) targetFrag).onCheckBox(fieldName, cb.isChecked());
                                            }
                                        }
                                    });

                                    // Only editable checkboxes are tagged with the internal name.
                                    checkBox.setTag(field.getInternalName());
                                }


                                if (section != null) {
                                    section.addView(checkBox);
                                } else {
                                    formLayout.addView(checkBox);
                                }

                            }

                        } else {// all other data types use a text view

                            final TextView tv = (TextView) inflater.inflate(R.layout.field_value, parent, false);

                            // The tag is set whether the field is editable, read-only or hidden.
                            tv.setTag(field.getInternalName());//set the internal field name as tag

                            FieldValue f = new FieldValue();
                            f.setInternalName(fieldName);
                            f.setExternalName(field.getExternalName());
                            f.setDataType(field.getType());
                            f.setIsCustom(field.getIsCustom());
                            f.setIsMandatory(item.getIsMandatory());
                            f.setValue(value);
                            // Keeping the view on the FieldValue lets the pick list answer
                            // handlers restyle this field later through getView().
                            f.setView(tv);

                            if (item != null) {
                                f.setHidden(item.getIsHidden());
                            }

                            if (section != null && section.getTag() != null) {
                                f.setSectionName(section.getTag().toString());
                            }

                            valueMap.put(field.getInternalName(), f);

                            // A hidden field still gets its FieldValue and TextView, but the view
                            // is never attached.
                            if (item.getIsHidden()) {
                                LogF.d("ConfigManager", "Field [" + fieldName + "] is hidden");
                            } else {
                                if (item.getIsReadOnly() || readOnly) {

                                    if (field.getType() == ConfigDataTypeEnum.SIGNATURE) {
                                        // this is a special case because we can still see the field
                                        // and call up the image even though the fields are no longer editable
                                        if (value != null) {
                                            tv.setText(R.string.signature_view);
                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    FieldValue f = valueMap.get(fieldName);

                                                    if (f != null && f.getValue() != null) {
                                                        // Read-only viewing passes false as the second
                                                        // argument, while the editable case below passes
                                                        // true.
                                                        SignatureViewerDialogFrag signatureViewerDialog = SignatureViewerDialogFrag.newInstance(f.getValue(), false);
                                                        signatureViewerDialog.setTargetFragment(targetFrag, 0);
                                                        signatureViewerDialog.setTextView(tv);
                                                        signatureViewerDialog.show(fm, "signature_viewer");
                                                    }
                                                }
                                            });
                                        } else {
                                            tv.setText(R.string.signature_none);
                                        }
                                    } else {
                                        // Read-only fields show the stored string as it is. DATE,
                                        // TIME and DATETIME values are not passed through
                                        // DateHelper here, as they are in the editable cases.
                                        if (value != null) {
                                            tv.setText(value);
                                        }
                                    }

                                    tv.setEnabled(false);

                                } else {
                                    String labelValue = getLabelValue(context, item);

                                    // Each editable type opens its own dialog. Every handler
                                    // rereads the FieldValue at tap time, so the dialog opens with
                                    // the current value rather than the one present at layout
                                    // time. A null value leaves the dialog's own starting value.
                                    switch (field.getType()) {
                                        case INTEGER:
                                            if (value != null) {
                                                tv.setText(value);
                                            }
                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {

                                                    NumberDialogFrag dialog = new NumberDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "number_dialog");
                                                }
                                            });
                                            break;
                                        case STRING:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            // Only these three internal names get the address
                                            // dialog; every other STRING field gets the one-line
                                            // text dialog.
                                            if (fieldName.equals("Address") || fieldName.equals("PickupAddress") || fieldName.equals("DeliveryAddress")) {
                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        LogF.d("ConfigManager", "View Clicked");
                                                        // The address type is read on every tap, not at
                                                        // layout time.
                                                        ConfigSystem configSystem = getSystem(context);
                                                        ConfigSystem.ConfigAddressType addressType = configSystem.getAddressType();
                                                        if (addressType == ConfigSystem.ConfigAddressType.PERSIAN) {
                                                            PersianAddressDialogFrag dialog = new PersianAddressDialogFrag();
                                                            dialog.setTargetFragment(targetFrag, 0);
                                                            dialog.setTitle(labelValue);
                                                            dialog.setTextView(tv);

                                                            FieldValue f = valueMap.get(fieldName);
                                                            if (f != null && f.getValue() != null) {
                                                                dialog.setFieldValue(f.getValue());
                                                            }
                                                            dialog.show(fm, "address_dialog");

                                                        } else {

                                                            AddressDialogFrag dialog = new AddressDialogFrag();
                                                            dialog.setTargetFragment(targetFrag, 0);
                                                            dialog.setTitle(labelValue);
                                                            dialog.setTextView(tv);

                                                            FieldValue f = valueMap.get(fieldName);
                                                            if (f != null && f.getValue() != null) {
                                                                dialog.setFieldValue(f.getValue());
                                                            }
                                                            dialog.show(fm, "address_dialog");
                                                        }


                                                    }
                                                });
                                            } else {

                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        LogF.d("ConfigManager", "View Clicked");

                                                        OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                                                        dialog.setTargetFragment(targetFrag, 0);
                                                        dialog.setTitle(labelValue);
                                                        dialog.setTextView(tv);

                                                        FieldValue f = valueMap.get(fieldName);
                                                        if (f != null && f.getValue() != null) {
                                                            dialog.setFieldValue(f.getValue());
                                                        }
                                                        dialog.show(fm, "olt_dialog");
                                                    }
                                                });
                                            }
                                            break;
                                        case MULTILINE:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    LogF.d("ConfigManager", "View Clicked");

                                                    MultiLineTextDialogFrag dialog = new MultiLineTextDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "mlt_dialog");
                                                }
                                            });
                                            break;
                                        case DATE:
                                            if (value != null) {
                                                tv.setText(DateHelper.localDate(value));
                                            }

                                            // Change dialog based on the calendar type
                                            ConfigSystem configSystem = getSystem(context);
                                            ConfigSystem.ConfigCalendarType calendarType = configSystem.getCalendarType();

                                            if (calendarType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        DateDialogFrag dialog = new DateDialogFrag();
                                                        dialog.setTargetFragment(targetFrag, 0);
                                                        dialog.setTitle(labelValue);

                                                        FieldValue f = valueMap.get(fieldName);
                                                        if (f != null && f.getValue() != null) {
                                                            // A stored date that cannot be parsed is ignored,
                                                            // and the picker opens at its own default.
                                                            Date date = DateHelper.parseDate(f.getValue());
                                                            if (date != null) {
                                                                dialog.setDate(date);
                                                            }
                                                        }
                                                        dialog.setTextView(tv);
                                                        dialog.show(fm, "date_picker");
                                                    }
                                                });
                                            } else {
                                                LogF.e("ConfigManager", "Unsupported calendar type [" + calendarType + "]");
                                            }
                                            break;
                                        case TIME:
                                            if (value != null) {
                                                tv.setText(DateHelper.localTime(value));
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    TimeDialogFrag dialog = new TimeDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setTitle(labelValue);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        Date date = DateHelper.parseTime(f.getValue());
                                                        if (date != null) {
                                                            dialog.setDate(date);
                                                        }
                                                    }
                                                    dialog.setTextView(tv);
                                                    dialog.show(fm, "time_picker");
                                                }
                                            });
                                            break;
                                        case DATETIME:
                                            if (value != null) {
                                                tv.setText(DateHelper.localDateTime(value));
                                            }

                                            // Change dialog based on the calendar type
                                            ConfigSystem configSystem1 = getSystem(context);
                                            // The same rule as DATE applies: only GREGORIAN gets a
                                            // picker.
                                            ConfigSystem.ConfigCalendarType configCalendarType = configSystem1.getCalendarType();

                                            if (configCalendarType == ConfigSystem.ConfigCalendarType.GREGORIAN) {
                                                tv.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        DateTimeDialogFrag dialog = new DateTimeDialogFrag();
                                                        dialog.setTargetFragment(targetFrag, 0);
                                                        dialog.setFieldName(labelValue);
                                                        dialog.setTitle(labelValue);
                                                        dialog.setTextView(tv);

                                                        FieldValue f = valueMap.get(fieldName);
                                                        if (f != null && f.getValue() != null) {
                                                            Date date = DateHelper.parseDateTime(f.getValue());
                                                            if (date != null) {
                                                                dialog.setDate(date);
                                                            }
                                                        }
                                                        dialog.show(fm, "date_time_picker");
                                                    }
                                                });
                                            } else {
                                                LogF.e("ConfigManager", "Unsupported calendar type [" + configCalendarType + "]");
                                            }
                                            break;
                                        case SIGNATURE:
                                            // An editable signature opens the viewer when one
                                            // exists and the capture dialog when the value is
                                            // null.
                                            if (value != null) {
                                                tv.setText(R.string.signature_view);
                                            } else {
                                                tv.setText(R.string.signature_capture);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        SignatureViewerDialogFrag signatureViewerDialog = SignatureViewerDialogFrag.newInstance(f.getValue(), true);
                                                        signatureViewerDialog.setTargetFragment(targetFrag, 0);
                                                        signatureViewerDialog.setTextView(tv);
                                                        signatureViewerDialog.show(fm, "signature_viewer");
                                                    } else {
                                                        SignatureCaptureDialogFrag signatureCaptureDialog = new SignatureCaptureDialogFrag();
                                                        signatureCaptureDialog.setTargetFragment(targetFrag, 0);
                                                        signatureCaptureDialog.setTextView(tv);
                                                        signatureCaptureDialog.show(fm, "signature_capture");
                                                    }
                                                }
                                            });
                                            break;
                                        case PHONE:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    PhoneNumberDialogFrag dialog = new PhoneNumberDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "phonenumber_dialog");
                                                }
                                            });
                                            break;
                                        case FLOAT:
                                            if (value != null) {
                                                tv.setText(value);
                                            }

                                            tv.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    FloatDialogFrag dialog = new FloatDialogFrag();
                                                    dialog.setTargetFragment(targetFrag, 0);
                                                    dialog.setFieldName(labelValue);
                                                    dialog.setTextView(tv);

                                                    FieldValue f = valueMap.get(fieldName);
                                                    if (f != null && f.getValue() != null) {
                                                        dialog.setFieldValue(f.getValue());
                                                    }
                                                    dialog.show(fm, "float_dialog");
                                                }
                                            });
                                            break;
                                        default:
                                            // Here continue moves on to the next configured item.
                                            // The FieldValue for an unhandled type is already in
                                            // the map, but its view is never added and no
                                            // background colour is applied.
                                            LogF.e("ConfigManager", "doActivityFormLayout: Unhandled ConfigDataTypeEnum [" + field.getType().name() + "]");
                                            continue;
                                    }
                                }

                                // The item colour applies to editable and read-only text fields
                                // alike.
                                if (item.getBackgroundColour() != null) {
                                    tv.setBackgroundColor(item.getBackgroundColour());
                                }

                                if (section != null) {
                                    section.addView(tv);
                                } else {
                                    formLayout.addView(tv);
                                }
                            }
                        }
                    }
                    break;


                case LABEL_REF: {
                    if (item.getIsHidden()) {
                        LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                        break;
                    }

                    // Is this going in the parent layout or in a section layout?
                    if (section != null) {
                        Timber.i("" + section.getTag());
                        // Every visible label is preceded by a divider.
                        section.addView(inflater.inflate(R.layout.divider, section, false));
                        textView = (TextView) inflater.inflate(R.layout.field_name, section, false);
                        // the delivery question stays hidden until a pharmacy is needed
                        if (item.getInternalName().equalsIgnoreCase("DoYouNeedDelivery")) {
                            textView.setTag("lableDoYouNeedDelivery");
                            textView.setVisibility(View.GONE);
                        }
                        section.addView(textView);
                    } else {
                        formLayout.addView(inflater.inflate(R.layout.divider, formLayout, false));
                        textView = (TextView) inflater.inflate(R.layout.field_name, formLayout, false);
                        formLayout.addView(textView);
                    }

                    if (item.getBackgroundColour() != null) {
                        textView.setBackgroundColor(item.getBackgroundColour());
                    }

                    String labelValue = getLabelValue(context, item);
                    LogF.d("ConfigManager", "Processing element [" + item.getType().name() + "] name [" + item.getInternalName() + "] lable [" + labelValue + "]");

                    // Mandatory labels get a red asterisk. The label text is parsed as HTML
                    // together with the marker, so any markup in the label is interpreted. A null
                    // label gets no asterisk.
                    if (item.getIsMandatory() && labelValue != null) {

                        // FROM_HTML_MODE_COMPACT exists from API 24 (N) on; older devices use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            textView.setText(Html.fromHtml(labelValue + " <font color='#FF0000'>*</font>", Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            textView.setText(Html.fromHtml(labelValue + " <font color='#FF0000'>*</font>"));
                        }

                    } else {
                        textView.setText(labelValue);
                    }
                    break;
                }


                case PICK_LIST_REF: {
                    String labelValue = getLabelValue(context, item);

                    //get pick list configured name
                    final ConfigPickList pl = getPickLists(context).get(item.getInternalName());
                    if (pl == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + item.getInternalName() + "]. Make sure it is defined in DataDef and internal name spelled correctly.");
                        break;
                    }

                    // Now load the pick list values according to parent
                    List<PickItem> pickItemList;
                    // With a source list, the items come from that other list, so several pick
                    // lists can share one set of values.
                    if (pl.getSourceList() == null) {
                        //fill pickitem list
                        pickItemList = PickListLifecycle.getPickListItems(context, item.getInternalName());

                    } else {
                        pickItemList = PickListLifecycle.getPickListItems(context, pl.getSourceList());
                    }


                    if (pl != null) {//filter list depends on the value
                        if (pl.getExternalName().equalsIgnoreCase("VisitType")) {//check if is visit type internal name


                            // The visit channel is looked up by formName.
                            VisitChannel visitChannel = getInstance().getVisitChannelVisitType(context, formName);

                            // When the form's visit channel value is "1", the VisitType choices
                            // shrink to the first item named "In-Person" in any case. For example,
                            // In-Person, Video, Phone becomes just In-Person. A list with no such
                            // item is kept whole.
                            if (visitChannel != null && visitChannel.getValue() != null && visitChannel.getValue().equalsIgnoreCase("1")) {//with visit value of 1 show only the first in-person visit type


                                List<PickItem> items1 = new ArrayList<>();
                                for (PickItem pickItem : pickItemList) {
                                    Timber.i(pickItem.toString());
                                    if (pickItem.getName() != null && pickItem.getName().equalsIgnoreCase("In-Person")) {
                                        items1.add(pickItem);
                                        break;
                                    }
                                }
                                // keep the whole list when no in-person item exists
                                if (!items1.isEmpty()) {
                                    pickItemList = items1;
                                }
                            }
                        }

                    }

                    // Finally add the option selector which is based on the item config
                    LinearLayout parent2;
                    if (section != null) {
                        Timber.i("" + section.getTag());
                        parent2 = section;
                    } else {
                        parent2 = formLayout;
                    }
                    //define variables to hold the saved value and pick values
                    String savedValue = null;
                    String[] values = null;
                    FieldValue f = null;
                    //get the previously saved value
                    if (savedValues != null) {
                        if (savedValues.containsKey(item.getInternalName())) {
                            savedValue = savedValues.get(item.getInternalName()).getValue();
                            values = savedValues.get(item.getInternalName()).getValues();
                            f = savedValues.get(item.getInternalName());
                        }
                    }

                    String value = null;
                    List<String> itemValueList = null;
                    HashMap<String, PickItem> pickItems = null;

                    // Set internal value
                    switch (layoutType) {

                        case ACTION:
                            if (entity instanceof HashMap) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (HashMap<String, DataField>) entity);
                                } else {
                                    //non multi choice
                                    value = getPickListValue(context, item, (HashMap<String, DataField>) entity);
                                }
                            } else if (entity instanceof WorkActivity) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkActivity) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkActivity) entity);
                                }
                            } else {
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! No value set.");
                            }
                            break;
                        case ACTIVITY_CREATE:
                            if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            } else if (entity instanceof WorkOrder) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkOrder) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkOrder) entity);
                                }
                            }
                            break;
                        case ACTIVITY_UPDATE:
                            if (entity instanceof WorkActivity) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkActivity) entity);
                                    pickItems = getPickListHashMap(context, item, (WorkActivity) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkActivity) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            } else if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else if (entity instanceof WorkOrder) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkOrder) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkOrder) entity);
                                }
                            }
                            break;
                        case ORDER_UPDATE:
                            if (entity instanceof WorkOrder) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (WorkOrder) entity);
                                } else {
                                    value = getPickListValue(context, item, (WorkOrder) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            } else if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            }
                            break;
                        case CUSTOMER_CREATE:
                            // For customer create none of these can have been set
                            break;
                        case CUSTOMER_UPDATE:
                            if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else {
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! No value set.");
                            }
                            break;
                        case ORDER_CREATE:
                            if (entity instanceof Customer) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Customer) entity);
                                } else {
                                    value = getPickListValue(context, item, (Customer) entity);
                                }
                            } else if (entity instanceof Business) {
                                if (pl.getIsMultiChoice()) {
                                    itemValueList = getPickListValues(context, item, (Business) entity);
                                } else {
                                    value = getPickListValue(context, item, (Business) entity);
                                }
                            }
                            break;
                        default:
                            LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                            continue;
                    }

                    // If new value null then use the saved value
                    if (value == null) {
                        value = savedValue;
                    }

                    // Saved multi values are used only when the entity gives no list.
                    // Arrays.asList returns a fixed-size view backed by the saved array.
                    if (itemValueList == null && values != null) {
                        itemValueList = Arrays.asList(values);
                    }

                    // Build the FieldValue
                    FieldValue f_ = new FieldValue();
                    if (section != null && section.getTag() != null) {
                        f_.setSectionName(section.getTag().toString());
                    }
                    f_.setInternalName(pl.getInternalName());
                    f_.setExternalName(pl.getExternalName());
                    f_.setDataType(ConfigDataTypeEnum.CHOICE);
                    f_.setIsCustom(pl.getIsCustom());

                    if (item != null) {
                        f_.setHidden(item.getIsHidden());
                    }


                    try {
                        // For these two questions on a Customer form, the configured mandatory
                        // flag applies only when the customer data's gender is "female" in any
                        // case. Otherwise both the FieldValue and the ConfigItem itself are set to
                        // not mandatory, so any later read of item.getIsMandatory() also sees
                        // false. Entities other than Customer keep the configured flag.
                        if (pl.getExternalName().equalsIgnoreCase("AreYouPregnant") || pl.getExternalName().equalsIgnoreCase("AreBreastFeeding")) {
                            if (entity instanceof Customer) {
                                Customer customer = ((Customer) entity);
                                Timber.i(customer.toString());
                                if (customer.getCustData() != null && customer.getCustData().getGender().equalsIgnoreCase("female"))
                                    f_.setIsMandatory(item.getIsMandatory());
                                else {
                                    item.setIsMandatory(false);
                                    f_.setIsMandatory(false);
                                }
                            } else {
                                f_.setIsMandatory(item.getIsMandatory());
                            }


                        } else {
                            f_.setIsMandatory(item.getIsMandatory());

                        }
                    } catch (Exception e) {
                        Timber.e(e);


                    }
                    f_.setIsMultiChoice(pl.getIsMultiChoice());
                    //set the value based on multi picklist
                    if (pl.getIsMultiChoice()) {
                        if (itemValueList != null) {
                            // SkillName values are converted from skill names to skill numbers;
                            // other multi-choice lists store their values as they are. A null list
                            // leaves values unset.
                            if (pl.getInternalName().equals("SkillName")) {
                                f_.setValues(SkillLifecycle.getSkillNumsFromNames(context, itemValueList));
                            } else {
                                f_.setValues(itemValueList.toArray(new String[itemValueList.size()]));
                            }
                        }
                    } else {
                        f_.setValue(value);
                    }

                    // Pick items from the saved FieldValue win over the freshly loaded map. That
                    // map is non-null only for ACTIVITY_UPDATE with a WorkActivity.
                    if (f != null && f.getPickItems() != null) {
                        f_.setPickItems(f.getPickItems());
                    } else {
                        f_.setPickItems(pickItems);
                    }

                    // The entry is stored before any view is built, so hidden pick lists still
                    // appear in the returned map.
                    valueMap.put(pl.getInternalName(), f_);//set all item to hashmap


                    //single choice, or multi choice not styled as a list, uses a clearable selector
                    if (!pl.getIsMultiChoice() || item.getStyle() == null || !item.getStyle().equalsIgnoreCase("list")) {

                        if (item.getIsHidden()) {
                            LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                        } else {
                            // Create the visual control for the item
                            RelativeLayout relLayout;
                            // With a description reference, the description's own label is shown
                            // beside the value.
                            if (item.getDescriptionRef() == null) {//if no description inflate simple layout

                                relLayout = (RelativeLayout) inflater.inflate(R.layout.field_value_clearable, parent2, false);


                            } else {//inflate second layout and add the description
                                relLayout = (RelativeLayout) inflater.inflate(R.layout.field_desc_and_value_clearable, parent2, false);
                                //get the label associated to the field
                                String descLabel = getLabelValue(context, item.getDescriptionRef());
                                //show the label in the text based on the label not the field name
                                ((TextView) relLayout.findViewById(R.id.vFieldDescTV)).setText(descLabel);
                            }

                            final TextView optionSelector = (TextView) relLayout.findViewById(R.id.vFieldValueTV);
                            ImageView fieldValueClear = (ImageView) relLayout.findViewById(R.id.vFieldValueClear);//get the clear from layout
                            // The clear icon hands the selector to targetFrag and changes nothing
                            // itself, so this needs targetFrag to be a WidgetListener.
                            fieldValueClear.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    ((WidgetListener) targetFrag).onFieldClear(optionSelector);
                                }
                            });


                            // A single choice shows its value. A multi choice shows formatValues
                            // of its list, but only when the list has at least one entry.
                            if (value != null && !pl.getIsMultiChoice()) {
                                optionSelector.setText(value);
                            } else if (itemValueList != null && !itemValueList.isEmpty() && pl.getIsMultiChoice()) {

                                optionSelector.setText(formatValues(itemValueList));

                            }

                            if (item.getIsHidden()) {
                                LogF.d("ConfigManager", "PickList [" + pl.getInternalName() + "] is hidden");
                            } else {
                                // Read-only disables the selector text; the clear icon's handler
                                // is set above regardless.
                                if (item.getIsReadOnly() || readOnly) {
                                    optionSelector.setEnabled(false);
                                } else {
                                    if (pl.getIsMultiChoice()) {//check if it is a multi choice list

                                        final List<PickItem> tmp = pickItemList;
                                        optionSelector.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View view) {
                                                LogF.d("ConfigManager", "Selected Multi-choice pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                // The current selections are read from valueMap at
                                                // tap time.
                                                FieldValue f = valueMap.get(pl.getInternalName());

                                                String[] sValues = f.getValues();

                                                //now show dialog list
                                                PickListMultiDialogFrag plmDialog = new PickListMultiDialogFrag();
                                                plmDialog.setTargetFragment(targetFrag, 0);
                                                plmDialog.setTitle(labelValue);
                                                plmDialog.setListAndSelectionValues(tmp, sValues);
                                                plmDialog.setTextView(optionSelector);
                                                plmDialog.show(fm, "plm_dialog");
                                            }
                                        });

                                    } else {

                                        if (!pl.getIsMultiChoice()) {//single choice list

                                            // This is true only when the item directly above in
                                            // the configuration, of any type, is
                                            // IsThisEmergencyVisit. The flag is fixed at layout
                                            // time and passed to the dialog.
                                            Boolean isEmergencyVisit = false;
                                            if (prevItem != null && prevItem.getInternalName().equals("IsThisEmergencyVisit")) {
                                                isEmergencyVisit = true;
                                            }


                                            final List<PickItem> tmp = pickItemList;
                                            final Boolean finalIsEmergencyVisit = isEmergencyVisit;
                                            optionSelector.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {


                                                    // Crew pick lists ignore the loaded pick items and
                                                    // offer the dispatch crews instead, with supervisors
                                                    // left out. The chosen crew goes to optionSelector.
                                                    if (pl.getInternalName().equals("CrewName") || pl.getInternalName().equals("PreferredCrew")) {
                                                        LogF.d("ConfigManager", "Selected Single-choice pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                        ArrayList<Crew> aCrews = AllUserLifecycle.getCrewsForDispatch(context);

                                                        CrewDialog crewDialog = new CrewDialog();
                                                        crewDialog.setShowSupervisors(false);
                                                        crewDialog.setTargetView(optionSelector);
                                                        crewDialog.setTargetFragment(targetFrag, 0);
                                                        crewDialog.setCrews(aCrews);
                                                        crewDialog.show(fm, "crew_dialog");
                                                    } else {
                                                        LogF.d("ConfigManager", "Selected Single-choice pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                        PickListDialogFrag plDialog = PickListDialogFrag.getPickListDialogFragWithInstanceListener(

                                                                new PickListDialogFrag.PLDialogInstanceListener() {


                                                                    @Override
                                                                    public void onPLDialogOK(String action, TextView view, String value, boolean isEmer) {
                                                                        Timber.i("action %s  value %s", action, value);
                                                                        Timber.i("cpl  getExternalName ::: %s", pl.getExternalName());
                                                                        FieldValue f = null;
                                                                        if (pl.getExternalName().equalsIgnoreCase("DoYouHaveAlergy")) {

                                                                            // On yes, AlergyToWhat becomes mandatory; on any
                                                                            // other answer it becomes optional. Its text field
                                                                            // is restyled to match. The put writes back the same
                                                                            // object already in the map.
                                                                            f = valueMap.get("AlergyToWhat");
                                                                            Timber.i(f.toString());
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                f.setIsMandatory(true);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("AlergyToWhat", f);
                                                                                // A missing or non-TextView view is logged rather
                                                                                // than stopping the handler.
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.field_mandatory);
                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            } else {
                                                                                f.setIsMandatory(false);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("AlergyToWhat", f);
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.textbackground);


                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }
                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("AreYouOnAnyMedication")) {
                                                                            // The same rule applies to WhatMedication.
                                                                            f = valueMap.get("WhatMedication");
                                                                            Timber.i(f.toString());
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                f.setIsMandatory(true);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("WhatMedication", f);
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.field_mandatory);
                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            } else {
                                                                                f.setIsMandatory(false);
                                                                                HashMap<String, FieldValue> valueMap2 = valueMap;
                                                                                valueMap2.put("WhatMedication", f);
                                                                                try {
                                                                                    TextView tv = (TextView) f.getView();
                                                                                    tv.setBackgroundResource(R.color.textbackground);

                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("VisitForSomeoneElse")) {
                                                                            // A yes only shows a message; the answer itself is
                                                                            // still accepted.
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                try {
                                                                                    dialogMessage(context, "CareLine", "You can\u2019t book for someone else. You must create a separate account");
                                                                                } catch (Exception e) {
                                                                                    Timber.e(e);
                                                                                }

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("NeedPharmacy")) {
                                                                            // findViewWithTag searches the whole form tree,
                                                                            // including inside sections. A yes shows the
                                                                            // PharmacyDetails section together with the delivery
                                                                            // question label and answer row, all of which start
                                                                            // GONE. Any other answer hides them again, but it
                                                                            // leaves the delivery answer and the visibility of
                                                                            // ExtraDeliveryInfoSection as they were.
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("PharmacyDetails");
                                                                            TextView tvDoYouNeedDelivery =  (TextView) formLayout.findViewWithTag("lableDoYouNeedDelivery");
                                                                            RelativeLayout rlAnswerDoYouNeedDelivery =  (RelativeLayout) formLayout.findViewWithTag("PickListDoYouNeedDelivery");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                                if (tvDoYouNeedDelivery != null) {
                                                                                    tvDoYouNeedDelivery.setVisibility(View.VISIBLE);
                                                                                }
                                                                                if (rlAnswerDoYouNeedDelivery != null) {
                                                                                    rlAnswerDoYouNeedDelivery.setVisibility(View.VISIBLE);
                                                                                }

                                                                            } else {
                                                                                if (tvDoYouNeedDelivery != null) {
                                                                                    tvDoYouNeedDelivery.setVisibility(View.GONE);
                                                                                }
                                                                                if (rlAnswerDoYouNeedDelivery != null) {
                                                                                    rlAnswerDoYouNeedDelivery.setVisibility(View.GONE);
                                                                                }

                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("YourExtendedInsurance")) {
                                                                            // Each insurance answer shows or hides its tagged
                                                                            // section, which starts GONE.
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("ExtInsuranceSection");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("YourSpouseExtendedInsurance")) {
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("SpouseExtInsuranceSection");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        } else if (pl.getExternalName().equalsIgnoreCase("DoYouNeedDelivery")) {
                                                                            // The delivery answer shows or hides
                                                                            // ExtraDeliveryInfoSection, which starts GONE.
                                                                            LinearLayout layoutToHide = (LinearLayout) formLayout.findViewWithTag("ExtraDeliveryInfoSection");
                                                                            if (value.equalsIgnoreCase("yes")) {
                                                                                layoutToHide.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                layoutToHide.setVisibility(View.GONE);

                                                                            }
                                                                        }

                                                                    }
                                                                });


                                                        plDialog.setTargetFragment(targetFrag, 0);
                                                        plDialog.setTitle(labelValue);
                                                        plDialog.setEmergencyVisit(finalIsEmergencyVisit);
                                                        // The current single value is read at tap time so
                                                        // the dialog preselects it.
                                                        FieldValue f = valueMap.get(pl.getInternalName());
                                                        plDialog.setListAndSelectionValues(tmp, f.getValue());
                                                        plDialog.setTextView(optionSelector);
                                                        plDialog.show(fm, "pl_dialog");


                                                    }


                                                }
                                            });

                                        } else if (pl.getStyle() == ConfigPickList.PickListStyleEnum.DETAIL) {
                                            final List<PickItem> tmp = pickItemList;
                                            optionSelector.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    LogF.d("ConfigManager", "Selected Single-choice DETAIL pick list [" + pl.getInternalName() + "] # items " + tmp.size());

                                                    PickListItemDialogFrag pliDialog = new PickListItemDialogFrag();
                                                    pliDialog.setTargetFragment(targetFrag, 0);
                                                    pliDialog.setTitle(labelValue);

                                                    FieldValue f = valueMap.get(pl.getInternalName());

                                                    pliDialog.setListAndSelectionValues(tmp, f.getItemNum());
                                                    pliDialog.setTextView(optionSelector);
                                                    pliDialog.show(fm, "pli_dialog");
                                                }
                                            });
                                        }


                                    }
                                    // The selector is tagged with the pick list's internal name
                                    // only when editable.
                                    optionSelector.setTag(pl.getInternalName());
                                }
                            }


                            if (section != null) {
                                // Inside a section, the delivery answer row starts GONE and is
                                // tagged for the NeedPharmacy handler. Outside a section it is
                                // always visible.
                                if (pl.getExternalName().equalsIgnoreCase("DoYouNeedDelivery")){
                                    relLayout.setTag("PickListDoYouNeedDelivery");
                                    relLayout.setVisibility(View.GONE);

                                }
                                section.addView(relLayout);
                            } else {
                                formLayout.addView(relLayout);
                            }
                        }
                    } else {

                        if (item.getIsHidden()) {
                            LogF.d("ConfigManager", "Field [" + item.getInternalName() + "] is hidden");
                        } else {

                            if (section != null) {
                                section.addView(inflater.inflate(R.layout.divider, section, false));
                                // The final argument tells buildPickList whether it sits inside a
                                // section. It receives f_, the entry just stored in the map.
                                section.addView(buildPickList(context, parent2, pickItemList, f_, item, pl, fm, targetFrag, readOnly, true));
                            } else {
                                formLayout.addView(inflater.inflate(R.layout.divider, formLayout, false));
                                formLayout.addView(buildPickList(context, parent2, pickItemList, f_, item, pl, fm, targetFrag, readOnly, false));
                            }
                        }


                    }
                    break;
                }

                case WIDGET_REF:
                    ConfigWidget widget = getWidgets(context).get(item.getInternalName());//get the widget based on item name
                    if (widget == null) {
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for widget [" + item.getInternalName() + "]");
                    } else {

                        // The widget internal name indicates which widget to build
                        if (item.getInternalName().equals("Labour")) {
                            if (labourLayout == null) {

                                if (!valueMap.containsKey(item.getInternalName())) {
                                    FieldValue f = new FieldValue();
                                    f.setInternalName(item.getInternalName());
                                    f.setExternalName(widget.getExternalName());
                                    f.setDataType(ConfigDataTypeEnum.WIDGET);
                                    f.setIsCustom(true);
                                    f.setIsMandatory(item.getIsMandatory());

                                    Hashtable<String, String> keyValues = null;
                                    // Key values are read only from a WorkActivity. Any other
                                    // entity, or a null result, gives an empty table, so keyValues
                                    // is never null.
                                    if (entity instanceof WorkActivity) {
                                        keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                        if (keyValues == null) {
                                            keyValues = new Hashtable<>();
                                        }
                                    } else {
                                        keyValues = new Hashtable<>();
                                    }
                                    f.setKeyValues(keyValues);

                                    valueMap.put(item.getInternalName(), f);
                                }

                                // A hidden Labour item leaves labourLayout null, so a later Labour
                                // item is processed again.
                                if (item.getIsHidden()) {
                                    LogF.d("ConfigManager", "Widget [" + item.getInternalName() + "] is hidden");
                                } else {
                                    // These widgets always go straight into formLayout, even when
                                    // a section is current. Labour is populated the same way
                                    // whatever the read-only settings.
                                    labourLayout = (LinearLayout) inflater.inflate(R.layout.widget_labour_edittable, formLayout, false);
                                    populateLabourWidgetEdittable(context, labourLayout, item, valueMap);

                                    formLayout.addView(labourLayout);
                                }
                            } else {
                                LogF.d("ConfigManager", "Labour widget already inflated");
                            }
                        } else if (item.getInternalName().equals("ServiceCall")) {
                            if (serviceCallLayout == null) {

                                if (!valueMap.containsKey(item.getInternalName())) {
                                    FieldValue f = new FieldValue();
                                    f.setInternalName(item.getInternalName());
                                    f.setExternalName(widget.getExternalName());
                                    f.setDataType(ConfigDataTypeEnum.WIDGET);
                                    f.setIsCustom(true);
                                    f.setIsMandatory(item.getIsMandatory());

                                    Hashtable<String, String> keyValues = null;

                                    if (entity instanceof WorkActivity) {
                                        keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                        if (keyValues == null) {
                                            keyValues = new Hashtable<>();
                                        }
                                    } else {
                                        keyValues = new Hashtable<>();
                                    }

                                    f.setKeyValues(keyValues);
                                    valueMap.put(item.getInternalName(), f);
                                }

                                if (item.getIsHidden()) {
                                    LogF.d("ConfigManager", "Widget [" + item.getInternalName() + "] is hidden");
                                } else {
                                    // Inflate a view containing a text view for service call
                                    serviceCallLayout = (LinearLayout) inflater.inflate(R.layout.widget_service_call_edittable, formLayout, false);

                                    // ServiceCall honours both the item's read-only flag and the
                                    // form-wide readOnly.
                                    if (item.getIsReadOnly() || readOnly) {
                                        populateServiceCallWidget(context, serviceCallLayout, valueMap, true);
                                    } else {
                                        populateServiceCallWidget(context, serviceCallLayout, valueMap, false);
                                    }

                                    formLayout.addView(serviceCallLayout);
                                }
                            } else {
                                LogF.d("ConfigManager", "ServiceCall widget already inflated");
                            }
                        } else if (item.getInternalName().equals("OrderCostSummary") || item.getInternalName().equals("TaxiCostSummary")) {


                            // Cost summaries are rebuilt on every call, replacing any saved entry,
                            // and they get no view of their own.
                            FieldValue f = new FieldValue();
                            f.setInternalName(item.getInternalName());
                            f.setExternalName(widget.getExternalName());
                            f.setDataType(ConfigDataTypeEnum.WIDGET);
                            f.setIsCustom(true);
                            f.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;
                            if (entity instanceof WorkActivity) {
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                if (keyValues == null) {
                                    keyValues = new Hashtable<>();
                                }
                            } else {
                                keyValues = new Hashtable<>();
                            }

                            f.setKeyValues(keyValues);
                            valueMap.put(item.getInternalName(), f);
                        } else if (item.getInternalName().equals("NoteList")) {//handle note list
                            if (noteListLayout == null) {

                                FieldValue f;

                                // A saved NoteList entry is reused, so its notes survive a
                                // rebuild. Otherwise notes are loaded from the entity, with an
                                // empty list when it has none.
                                if (valueMap.containsKey(item.getInternalName())) {
                                    f = valueMap.get(item.getInternalName());
                                } else {
                                    f = new FieldValue();
                                    f.setInternalName(item.getInternalName());
                                    f.setExternalName(widget.getExternalName());
                                    f.setDataType(ConfigDataTypeEnum.WIDGET);
                                    f.setIsCustom(true);
                                    f.setIsMandatory(item.getIsMandatory());

                                    if (entity instanceof WorkActivity) {
                                        List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkActivity) entity);
                                        if (noteItems == null) {
                                            noteItems = new ArrayList<>();
                                        }
                                        f.setNoteItems(noteItems);
                                    }
                                    if (entity instanceof WorkOrder) {
                                        List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkOrder) entity);
                                        if (noteItems == null) {
                                            noteItems = new ArrayList<>();
                                        }
                                        f.setNoteItems(noteItems);
                                    } else if (entity instanceof Customer) {
                                        List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (Customer) entity);
                                        if (noteItems == null) {
                                            noteItems = new ArrayList<>();
                                        }
                                        f.setNoteItems(noteItems);
                                    } else {
                                        LogF.e("ConfigManager", "Unhandled entity for NoteList widget");
                                    }

                                    valueMap.put(item.getInternalName(), f);
                                }

                                // Note lists follow the current section and get a divider when
                                // placed inside one.
                                if (section == null) {
                                    noteListLayout = populateNoteListEdittable(context, false, formLayout, item, fm, targetFrag, f);
                                    formLayout.addView(noteListLayout);
                                } else {
                                    section.addView(inflater.inflate(R.layout.divider, section, false));
                                    noteListLayout = populateNoteListEdittable(context, true, section, item, fm, targetFrag, f);
                                    section.addView(noteListLayout);
                                }
                            } else {
                                LogF.d("ConfigManager", "FreeFormWidget widget already inflated");
                            }
                        } else {
                            LogF.e("ConfigManager", "Unhandled widget [" + item.getInternalName() + "]");
                        }


                    }
                    break;

                default:
                    LogF.e("ConfigManager", "doFormLayout: Unhandled ConfigElementType [" + item.getType().name() + "]");
                    break;

            } // End of switch
        } // End for loop

        // The map holds an entry for every processed field, pick list and widget, including hidden
        // ones and ones whose view was never attached. It also holds every saved value whose name
        // is not on this form.
        return(valueMap);
    }

    /*
     * Turns configured layouts into FieldValue maps. Widgets, pick lists and fields are looked up by
     * the layout item's internal name.
     */

    /**
     * Layout toolkit. Builds the FieldValue map for the given layout without creating any views.
     * Saved values in overrideValues are copied first; values taken from the entity replace them
     * as the layout type dictates.
     * @return the FieldValue map keyed by internal name, or null if the layout could not be found
     */
    public HashMap<String, FieldValue> doHeadlessLayout(Context context, ConfigLayoutTypeEnum layoutType, String layout, Object entity, HashMap<String, FieldValue> overrideValues)
    {
        LogF.d("ConfigManager", "doHeadlessLayout ["+layout+"]");

        // This is our returned list of "Field" values
        HashMap<String, FieldValue> fieldsToReturn = new HashMap<String, FieldValue>();

        // Saved values are copied over first
        if(overrideValues != null)
        {
            // The result holds the same FieldValue objects, not copies, so a change to a returned
            // entry is also seen through overrideValues. Saved keys that no layout item touches
            // are returned unchanged. An item that is skipped further down leaves its saved entry
            // in place.
            for(String key : overrideValues.keySet())
                fieldsToReturn.put(key, overrideValues.get(key));

            LogF.d("ConfigManager", "Copied saved values ("+fieldsToReturn.size()+" items)");
        }

        // The items of the layout we loop over
        List<ConfigItem> layoutItems = null;

        // A null layoutType throws NullPointerException here, before any lookup. A null entity is
        // accepted, because every instanceof test below fails for null. Fields and lists then fall
        // back to saved values, widgets get empty data, and the customer-update and action field
        // cases set null.
        switch(layoutType)
        {
            case ORDER_CREATE:{
                // Obtain the configuration
                ConfigOrderCreate fForm = null;
                fForm = getConfigOrderCreate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    // Toast.makeText needs a thread with a Looper. Even though no views are built,
                    // this failure path assumes the caller runs on the UI thread.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            case ORDER_UPDATE:{
                // Obtain the configuration
                ConfigOrderUpdate fForm = null;
                fForm = getConfigOrderUpdate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                // Store off items we loop over
                layoutItems = fForm.getItems();
            }
            break;

            case ACTIVITY_CREATE:{
                // Obtain the configuration
                ConfigActivityCreate fForm = null;
                fForm = getConfigActivityCreate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                // Store off items we loop over
                layoutItems = fForm.getItems();
            }
            break;

            case ACTIVITY_UPDATE:{
                // Obtain the configuration
                ConfigActivityUpdate fForm = null;
                fForm = getConfigActivityUpdate(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                // Store off items we loop over
                layoutItems = fForm.getItems();
            }
            break;

            case ACTION:{
                // Obtain the configuration
                ConfigAction fForm = null;
                fForm = getConfigAction(context, layout);

                // Validate
                if(fForm == null)
                {
                    // Let them know they're missing this config
                    String message = context.getResources().getString(R.string.no_configuration, layout);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            case CUSTOMER_CREATE:{
                // Obtain the configuration
                ConfigCustomerCreate fForm = null;
                // The customer configuration is looked up without the layout name. The message
                // therefore names the layout type instead of the layout argument.
                fForm = getConfigCustomerCreate(context);

                // Validate
                if(fForm == null)
                {
                    // Couldn't find that, must be missing
                    String message = context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_CREATE.name());
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            case CUSTOMER_UPDATE:{
                // Obtain the configuration
                ConfigCustomerUpdate fForm = null;
                fForm = getConfigCustomerUpdate(context);

                // Validate
                if(fForm == null)
                {
                    // Couldn't find it, must be missing, let them know
                    String message = context.getResources().getString(R.string.no_configuration, ConfigLayoutTypeEnum.CUSTOMER_UPDATE.name());
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    // Fail
                    return null;
                }

                layoutItems = fForm.getItems();
            }
            break;

            default:{
                // Unknown
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
                // Unknown layout types fail before any item is read, and nothing is shown to the
                // user, only logged.
                return null;
            }
        }

        // Now we have the layout items, loop over them
        for(ConfigItem item : layoutItems)
        {
            // The FieldValue that handles this data item
            FieldValue field = null;

            // Switch on the type of element and handle each accordingly
            switch (item.getType())
            {
                case SECTION:
                {
                    // Nothing to do
                }
                break;


                case WIDGET_REF:
                {
                    // Widget definitions are looked up by the item's internal name. A missing
                    // definition only logs, and break leaves the item without a new field.
                    ConfigWidget widget = getWidgets(context).get(item.getInternalName());

                    if(widget == null)
                    {
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for widget ["+item.getInternalName()+"]");
                        break;
                    }


                    // Only these widget names produce a value. Any other defined widget is logged
                    // and is absent from the result unless it was saved.
                    if(item.getInternalName().equals("Labour"))
                    {
                        // Skip if a saved value already exists
                        if(fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;

                            // We only support this for activities
                            if(entity instanceof WorkActivity)
                            {
                                // Key values are only read from a WorkActivity. Every other
                                // entity, and a null result, gets an empty table, so a widget
                                // built here never carries null key values.
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);

                                if(keyValues == null)
                                    keyValues = new Hashtable<String, String>();
                            }
                            else
                            {
                                // Specify blank
                                keyValues = new Hashtable<String, String>();
                            }

                            // Assign this
                            form.setKeyValues(keyValues);

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else if (item.getInternalName().equals("ServiceCall"))
                    {
                        // Skip if a saved value already exists
                        if (fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;
                            if (entity instanceof WorkActivity)
                            {
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity) entity);
                                if (keyValues == null)
                                {
                                    keyValues = new Hashtable<String, String>();
                                }
                            }
                            else
                            {
                                // Specify blank
                                keyValues = new Hashtable<String, String>();
                            }

                            // Assign this
                            form.setKeyValues(keyValues);

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else if (item.getInternalName().equals("OrderCostSummary") || item.getInternalName().equals("TaxiCostSummary"))
                    {
                        // Skip if a saved value already exists
                        if (fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            Hashtable<String, String> keyValues = null;
                            if (entity instanceof WorkActivity)
                            {
                                keyValues = getKeyValues(context, item.getInternalName(), (WorkActivity)entity);
                                if(keyValues == null)
                                    keyValues = new Hashtable<String, String>();
                            }
                            else
                            { // Specify blank
                                keyValues = new Hashtable<String, String>();
                            }

                            // Assign this
                            form.setKeyValues(keyValues);

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else if(item.getInternalName().equals("NoteList"))
                    {
                        // Skip if a saved value already exists
                        if(fieldsToReturn.containsKey(item.getInternalName()) == false)
                        {
                            FieldValue form = new FieldValue();
                            form.setInternalName(item.getInternalName());
                            form.setExternalName(widget.getExternalName());
                            form.setDataType(ConfigDataTypeEnum.WIDGET);
                            form.setIsCustom(true);
                            form.setIsMandatory(item.getIsMandatory());

                            // The note list accepts activities, orders and customers. For any
                            // other entity, including null, the error is logged but the form is
                            // still added, without note items set.
                            if(entity instanceof WorkActivity)
                            {
                                List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkActivity)entity);

                                if(noteItems == null)
                                    noteItems = new ArrayList<DataNoteItem>();

                                form.setNoteItems(noteItems);
                            }
                            else if (entity instanceof WorkOrder)
                            {
                                List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (WorkOrder)entity);

                                if(noteItems == null)
                                    noteItems = new ArrayList<DataNoteItem>();

                                form.setNoteItems(noteItems);
                            }
                            else if(entity instanceof Customer)
                            {
                                List<DataNoteItem> noteItems = getNoteItems(context, item.getInternalName(), (Customer)entity);

                                if(noteItems == null)
                                    noteItems = new ArrayList<DataNoteItem>();

                                form.setNoteItems(noteItems);
                            }
                            else
                                LogF.e("ConfigManager", "Unhandled entity for NoteList widget");

                            // Add to the returned values
                            fieldsToReturn.put(item.getInternalName(), form);
                        }
                    }
                    else
                        LogF.e("ConfigManager", "Unhandled widget ["+item.getInternalName()+"]");
                }
                break;

                case LABEL_REF:
                {
                    // Labels carry no value
                }
                break;

                case PICK_LIST_REF:
                {
                    getLabelValue(context, item);

                    ConfigPickList list = getPickLists(context).get(item.getInternalName());

                    // Validate, we need this list
                    if(list == null)
                    {
                        // Program error
                        LogF.e("ConfigManager", "Cannot find configured pick list ["+item.getInternalName()+"]. Make sure it is defined in DataDef and internal name spelled correctly.");
                        // break only leaves the inner switch. The item gets no new field, but a
                        // saved value copied at the start stays in the result.
                        break;
                    }

                    // Saved values, if any
                    String selectedValue = null;
                    String[] selectedValues = null;
                    // Kept so the saved pick item selections can be carried over below.
                    FieldValue oldField = null; // Have to keep this

                    // This reads overrideValues rather than the result map, so an entry already
                    // written to the result for the same key by an earlier item does not count as
                    // saved.
                    if(overrideValues != null && overrideValues.containsKey(item.getInternalName()) == true)
                    {
                        // A value is set
                        selectedValue = overrideValues.get(item.getInternalName()).getValue();
                        selectedValues = overrideValues.get(item.getInternalName()).getValues();

                        // Keep this reference
                        oldField = overrideValues.get(item.getInternalName());
                    }

                    // Values taken from the entity
                    HashMap<String, PickItem> pickHashMap = null;
                    String entityValue = null;
                    List<String> selectedItems = null;

                    // Switch on layout type for the entities each layout reads from
                    switch(layoutType)
                    {
                        // Customer creation reads nothing from the entity. The saved value and
                        // selections are used as they are.
                        case CUSTOMER_CREATE:
                        break;

                        case CUSTOMER_UPDATE: {

                            if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else
                            {
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! No value set.");
                                break;
                            }
                        }
                        break;

                        // Order creation reads pick lists only from a Customer or Business. Any
                        // other entity keeps the saved values, with no log.
                        case ORDER_CREATE: {

                            if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                        }
                        break;

                        case ORDER_UPDATE: {

                            if(entity instanceof WorkOrder)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkOrder) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkOrder) entity);
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                            else if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                        }
                        break;

                        case ACTIVITY_CREATE: {

                            if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                            else if(entity instanceof WorkOrder)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkOrder) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkOrder) entity);
                            }
                        }
                        break;

                        case ACTIVITY_UPDATE: {

                            if(entity instanceof WorkActivity)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkActivity) entity);
                                else
                                {
                                    // Only this combination also reads the pick item map from the
                                    // entity.
                                    selectedItems = getPickListValues(context, item, (WorkActivity) entity);
                                    // Multichoice lists on activities also keep the pick items
                                    pickHashMap = getPickListHashMap(context, item, (WorkActivity) entity);
                                }
                            }
                            else if(entity instanceof Business)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Business) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Business) entity);
                            }
                            else if(entity instanceof Customer)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (Customer) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (Customer) entity);
                            }
                            else if(entity instanceof WorkOrder)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkOrder) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkOrder) entity);
                            }
                        }
                        break;

                        case ACTION: {

                            // Action layouts accept a plain HashMap as well as a WorkActivity. Any
                            // other entity is logged and keeps the saved values.
                            if(entity instanceof HashMap)
                            {
                                if (list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (HashMap) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (HashMap) entity);
                            }
                            else if(entity instanceof WorkActivity)
                            {
                                if(list.getIsMultiChoice() == false)
                                    entityValue = getPickListValue(context, item, (WorkActivity) entity);
                                else
                                    selectedItems = getPickListValues(context, item, (WorkActivity) entity);
                            }
                            else
                                LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! No value set.");
                        }
                        break;

                        default:
                        {
                            // Unhandled
                            LogF.e("ConfigManager", "Unhandled ConfigLayoutType ["+layoutType.name()+"]");
                            // The outer switch already returns null for every layout type it does
                            // not list, and this switch lists the same seven. This is reached only
                            // if the two lists drift apart, and continue then skips the item
                            // without creating a field.
                            continue;
                        }
                    }

                    // A value from the entity replaces the saved one
                    if(entityValue != null)
                        selectedValue = entityValue;

                    // Fall back to the saved multichoice values
                    if(selectedItems == null && selectedValues != null)
                        selectedItems = Arrays.asList(selectedValues);

                    // Display name as label, internal name as hidden field
                    field = new FieldValue();
                    // The entry is stored under the list's internal name, but the saved value
                    // above was looked up by the item's internal name. The two must match, or the
                    // saved entry stays in the result beside the new one.
                    field.setInternalName(list.getInternalName());
                    field.setExternalName(list.getExternalName());
                    field.setDataType(ConfigDataTypeEnum.CHOICE);
                    field.setIsCustom(list.getIsCustom());
                    field.setIsMandatory(item.getIsMandatory());
                    field.setIsMultiChoice(list.getIsMultiChoice());

                    // Use the multichoice values for multichoice, single for single
                    if(list.getIsMultiChoice() == true)
                    {
                        // With no entity list and no saved array, the values stay unset rather
                        // than becoming an empty array.
                        if(selectedItems != null)
                            field.setValues(selectedItems.toArray(new String[selectedItems.size()]));
                    }
                    else
                        field.setValue(selectedValue);

                    // Keep any saved item selections
                    if (oldField != null && oldField.getPickItems() != null)
                        field.setPickItems(oldField.getPickItems());
                    else
                        field.setPickItems(pickHashMap);

                    // Add to the returned values
                    fieldsToReturn.put(list.getInternalName(), field);

                    // Handled
                    continue;
                }

                case FIELD_REF:
                {
                    // The FieldValue below is keyed by the definition's internal name, not the
                    // item's. A missing definition leaves any saved entry as it was copied.
                    ConfigField gField = getFields(context).get(item.getInternalName());

                    // Validate
                    if(gField != null)
                    {
                        // Internal name is the mapping key
                        String internalName = gField.getInternalName();

                        // Handle initial or saved value
                        String externalValue = null;
                        // The saved value is looked up under the definition's internal name, the
                        // same key the result is stored under.
                        if(overrideValues != null && overrideValues.containsKey(internalName))
                            externalValue = overrideValues.get(internalName).getValue();

                        // Handle layout type for generation of values
                        switch(layoutType)
                        {
                            case CUSTOMER_CREATE: {
                                // Customer creation starts every field empty. The saved value read
                                // above is dropped, and the new FieldValue put below replaces the
                                // saved entry copied at the start, so a saved "42" comes back as
                                // null.
                                externalValue = null;
                            }
                            break;

                            case CUSTOMER_UPDATE: {

                                // Here and in the ACTION case the entity result is assigned
                                // directly, so a null from the entity, or a wrong entity type,
                                // clears a saved value. The order and activity cases below keep
                                // the saved value when the entity gives null.
                                if(entity instanceof Customer)
                                    externalValue = getFieldValue(context, item, (Customer)entity);
                                else
                                {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a Customer object! Value will be null.");
                                    externalValue = null;
                                }
                            }
                            break;

                            case ORDER_CREATE: {

                                // Fields on order creation can also come from a WorkOrder. Any
                                // other entity, including null, keeps the saved value.
                                String entityValue = null;
                                if(entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if(entity instanceof WorkOrder)
                                    entityValue = getFieldValue(context, item, (WorkOrder)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ORDER_UPDATE: {

                                String entityValue = null;
                                if(entity instanceof WorkOrder)
                                    entityValue = getFieldValue(context, item, (WorkOrder) entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if (entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ACTIVITY_CREATE: {

                                String entityValue = null;
                                if(entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if(entity instanceof WorkActivity)
                                    entityValue = getFieldValue(context, item, (WorkActivity)entity);
                                else if(entity instanceof WorkOrder)
                                    entityValue = getFieldValue(context, item, (WorkOrder)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ACTIVITY_UPDATE: {

                                String entityValue = null;
                                if(entity instanceof WorkActivity)
                                    entityValue = getFieldValue(context, item, (WorkActivity)entity);
                                else if(entity instanceof Business)
                                    entityValue = getFieldValue(context, item, (Business)entity);
                                else if(entity instanceof Customer)
                                    entityValue = getFieldValue(context, item, (Customer)entity);

                                // Only a value from the entity replaces the saved one
                                if(entityValue != null)
                                    externalValue = entityValue;
                            }
                            break;

                            case ACTION: {

                                if(entity instanceof HashMap)
                                    externalValue = getFieldValue(context, item, (HashMap)entity);
                                else if(entity instanceof WorkActivity)
                                    externalValue = getFieldValue(context, item, (WorkActivity)entity);
                                else
                                {
                                    LogF.e("ConfigManager", "doFormLayout: Passed entity is not a HashMap or WorkActivity object! Value will be null.");
                                    externalValue = null;
                                }
                            }
                            break;

                            default:
                            {
                                // Unhandled
                                LogF.e("ConfigManager", "Unhandled ConfigLayoutType ["+layoutType.name()+"]");
                                // As in the pick list case, this is reached only if this list and
                                // the outer switch stop matching. The item then gets no new field.
                                continue;
                            }
                        }

                        if (gField.getType() == ConfigDataTypeEnum.BOOLEAN)
                        { // For boolean we want a checkbox
                            FieldValue form = new FieldValue();
                            form.setInternalName(internalName);
                            form.setExternalName(gField.getExternalName());
                            form.setDataType(gField.getType());
                            form.setIsCustom(gField.getIsCustom());
                            form.setIsMandatory(item.getIsMandatory());
                            form.setValue(externalValue);

                            // Add to the returned values
                            fieldsToReturn.put(internalName, form);
                        }
                        else
                        {
                            // Everything else is plain text
                            FieldValue form = new FieldValue();
                            form.setInternalName(internalName);
                            form.setExternalName(gField.getExternalName());
                            form.setDataType(gField.getType());
                            form.setIsCustom(gField.getIsCustom());
                            form.setIsMandatory(item.getIsMandatory());
                            form.setValue(externalValue);

                            // Add to the returned values
                            fieldsToReturn.put(gField.getInternalName(), form);
                        }
                    }
                    else
                    {
                        // No field definition, so nothing is created for it
                        LogF.e("ConfigManager", "doFormLayout: No data field defined for ["+item.getInternalName()+"]");
                    }
                }
                break;

                // SECTION and LABEL_REF are no-ops above. Any other element type is logged and
                // gets no field.
                default:{

                    // Unhandled
                    LogF.e("ConfigManager", "doFormLayout: Unhandled ConfigElementType ["+item.getType().name()+"]");
                }
                break;
            }
        }

        // Return data item list
        return fieldsToReturn;
    }

    /*
     * Builds pick-list form views and validates and saves form field values kept in a map keyed by
     * internal name.
     */

    /**
     * Called after a pick item row is removed, so the caller can re-check the mandatory error on
     * the add button.
     */
    private interface PickItemListener
    {
        void onPickItemDeleted();
    }

    /**
     * Returns the inflated layout even when the title, items layout or add button is missing from
     * it. In that case the error is only logged and the layout comes back without items or a click
     * handler. With a null fvalue no saved items are shown and no error is set.
     */
    private View buildPickList(Context parentContext, ViewGroup vConfigLayout, List<PickItem> plItems, FieldValue fvalue, ConfigItem configItem, ConfigPickList configPlist, FragmentManager fManager, Fragment targetFragment, boolean isReadOnly, boolean useFormSection)
    {
        LayoutInflater inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout vPickListLayout = null;

        if(useFormSection) {
            vPickListLayout = (LinearLayout) inflater.inflate(R.layout.pick_list_form_section, vConfigLayout, false);
        }
        else {
            vPickListLayout = (LinearLayout) inflater.inflate(R.layout.pick_list_form, vConfigLayout, false);
        }

        if(configItem.getBackgroundColour() != null)
        {
            vPickListLayout.setBackgroundColor(configItem.getBackgroundColour());
        }

        TextView vPlistTitle = vPickListLayout.findViewById(R.id.vPickListFormTitle);

        if(vPlistTitle != null) {

            LinearLayout vPlistItemsLayout = vPickListLayout.findViewById(R.id.vPickListItemsLayout);

            if (vPlistItemsLayout != null)
            {
                // The internal name is stored as the tag of the items layout, and the same layout
                // is handed to the dialog below.
                vPlistItemsLayout.setTag(configPlist.getInternalName());

                LinearLayout vPlistAddBtnLayout = vPickListLayout.findViewById(R.id.vAddButtonLayout);

                Button vPlistAddButton = vPickListLayout.findViewById(R.id.vAddItemButton);

                if(vPlistAddButton != null) {

                    String formLabel = getLabelValue(parentContext, configItem.getLabelRef());

                    if(formLabel != null)
                    {
                        vPlistTitle.setText(formLabel);
                    }
                    else
                    {
                        vPlistTitle.setVisibility(View.GONE);
                    }

                    if (fvalue != null) {

                        List<PickItem> pickItemList = fvalue.getPickItemsList();

                        // An empty read-only list shows a "none" placeholder. An empty editable
                        // mandatory list shows the required error instead. Every other case,
                        // including an empty optional list, takes the loop branch and clears the
                        // error.
                        if (pickItemList.isEmpty() && isReadOnly) {
                            TextView vReadOnlyEmpty = (TextView) inflater.inflate(R.layout.field_value_none, vConfigLayout, false);

                            vPlistItemsLayout.addView(vReadOnlyEmpty);
                        }
                        else if( pickItemList.isEmpty() && configItem.getIsMandatory() )
                        {
                            vPlistAddButton.setError(parentContext.getString(R.string.required_field));
                        }
                        else
                        {
                            // A divider is added before each item, so the list starts with a
                            // divider rather than ending with one.
                            for (PickItem savedItem : pickItemList) {

                                LogF.d("ConfigManager", "Saved item: " + savedItem.getName() + ", Quantity: " + savedItem.getQuantity());

                                ViewGroup vItemForm = buildPickItemFormView(parentContext, vPlistItemsLayout, savedItem, fvalue,false, new PickItemListener() {
                                    @Override
                                    public void onPickItemDeleted() {

                                        // The error is raised again only when the last item is
                                        // gone. This callback uses the application context, not
                                        // parentContext.
                                        if(fvalue.getNumPickItems() == 0)
                                        {
                                            if (configItem.getIsMandatory()) {

                                                vPlistAddButton.setError(BaseApp.getAppContext().getString(R.string.required_field));

                                            }
                                        }
                                    }
                                });

                                View divider = inflater.inflate(R.layout.divider, vPlistItemsLayout, false);

                                vPlistItemsLayout.addView(divider);

                                vPlistItemsLayout.addView(vItemForm);

                            }

                            // Runs after the loop, so the error is cleared even when the list had
                            // no items.
                            vPlistAddButton.setError(null);
                        }
                    }

                    if (isReadOnly) {

                        // In read-only mode the whole add-button row is hidden and no click
                        // listener is attached.
                        vPlistAddBtnLayout.setVisibility(View.GONE);

                    } else {

                            vPlistAddButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    LogF.d("ConfigManager", "Selected pick list [" + configPlist.getInternalName() + "] # items " + plItems.size());

                                    PickListItemDialogFrag plDialog = new PickListItemDialogFrag();
                                    plDialog.setTargetFragment(targetFragment, 0);
                                    // formLabel may be null here, in which case the dialog gets a
                                    // null title.
                                    plDialog.setTitle(formLabel);
                                    plDialog.setItemStyle(configItem.getItemStyle());
                                    // The dialog is offered the full configured list plplItems
                                    // with no preselected value, not the items already saved.
                                    plDialog.setListAndSelectionValues(plItems, null);
                                    plDialog.setLayout(vPlistItemsLayout);

                                    plDialog.show(fManager, "pli_dialog");

                                }
                            });
                    }
                }
                else
                {
                    LogF.e("ConfigManager", "buildPickList: Missing add button!");
                }
            }
            else
            {
                LogF.e("ConfigManager", "buildPickList: Missing pick items layout!");
            }
        }
        else
        {
            LogF.e("ConfigManager", "buildPickList: Missing title text view in layout!");
        }

        return vPickListLayout;
    }

    /**
     * Returns true for a null map. Otherwise it returns false at the first mandatory field that
     * fails. HashMap iteration order is unspecified, so which failing field gets logged can change
     * between runs.
     */
    public static boolean validateMandatoryFields(HashMap<String, FieldValue> fieldValueMap)
    {
        if(fieldValueMap == null)
        {
            return true;
        }

        for(String key : fieldValueMap.keySet()) {

            Timber.i(key);

            FieldValue value = fieldValueMap.get(key);

            if(value == null)
            {
                continue;
            }

            LogF.d("ConfigManager", "validateMandatoryFields: " + value.getInternalName() + " DataType [" + value.getDataType().name() + "]");


            if(value.getIsMandatory())
            {
                if(value.getDataType() == ConfigDataTypeEnum.BOOLEAN)
                {
                    // A mandatory checkbox counts as unfilled when its value is null or exactly
                    // "false". A value that passes here still goes through the check below.
                    if(value.getValue() == null || value.getValue().equals("false") )
                    {
                        LogF.d("ConfigManager", "Mandatory Checkbox  ["+ value.getInternalName() + "] not filled");

                        return false;
                    }
                }
                else if(value.getDataType() == ConfigDataTypeEnum.CHOICE)
                {
                    // All four conditions must hold for this early failure, so a null value does
                    // not fail here. Such a field falls through to the general check below.
                    if(value.getNumPickItems() == 0 && value.getValue() != null && value.getValue().isEmpty() && (value.getValues() == null || value.getValues().length == 0) )
                    {
                        LogF.d("ConfigManager", "Mandatory PickList  ["+ value.getInternalName() + "] has no choices");

                        return false;
                    }

                }

                // Only a field with choices and a filled value passes
                if(value.getValues() != null && value.getValues().length != 0)
                {
                    if(value.getValue() != null && !value.getValue().isEmpty() )
                    {
                        continue;
                    }
                }

                // Reached by every mandatory field that did not continue above, whatever its data
                // type.
                LogF.d("ConfigManager", "Mandatory Field ["+ value.getInternalName() + "] not filled");

                return false;
            }
        }

        return true;
    }

    /**
     * Same checks as validateMandatoryFields, but a mandatory field in a named section fails only
     * when that section's flag is true. A field with no section, or with a section name not listed
     * in the switch, always fails.
     */
    public static boolean validateMandatoryFieldsWithFlag(HashMap<String, FieldValue> fieldValueMap,boolean pharmacyDetailsFlag,boolean extInsuranceFlag, boolean spouseExtInsuranceFlag,boolean extraDeliveryInfoFlag)
    {
        if(fieldValueMap == null)
        {
            return true;
        }

        for(String key : fieldValueMap.keySet()) {

            Timber.i(key);

            FieldValue value = fieldValueMap.get(key);

            if(value == null)
            {
                continue;
            }

            LogF.d("ConfigManager", "validateMandatoryFields: " + value.getInternalName() + " DataType [" + value.getDataType().name() + "]");


                // The order matters. PICKLIST_44 is skipped when pharmacyDetailsFlag is false,
                // whatever its section. Hidden mandatory fields and all optional fields are
                // skipped before any value check.
                if (value.getIsMandatory() && value.getInternalName().equalsIgnoreCase("PICKLIST_44") && !pharmacyDetailsFlag) {
                    continue;
                } else if (value.getIsMandatory() && value.isHidden()) {
                    continue;
                } else if (!value.getIsMandatory()) {
                    continue;
                } else {

                    if (value.getDataType() == ConfigDataTypeEnum.BOOLEAN) {
                        if (value.getValue() == null || value.getValue().equals("false")) {

                            // The null check has to come first, because a switch on a null String
                            // throws NullPointerException.
                            if (value.getSectionName() == null) {
                                LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                return false;
                            } else {

                                // A matched section whose flag is false only breaks out of the
                                // switch. The field then continues to the general check below,
                                // where its section decides the result again.
                                switch (value.getSectionName()){

                                    case "ExtInsuranceSection":
                                        if (extInsuranceFlag) {

                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    case "SpouseExtInsuranceSection":
                                        if (spouseExtInsuranceFlag) {
                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    case "PharmacyDetails":
                                        if (pharmacyDetailsFlag) {
                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    case "ExtraDeliveryInfoSection":
                                        if (extraDeliveryInfoFlag) {
                                            LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                            return false;
                                        }

                                        break;

                                    default:
                                        LogF.d("ConfigManager", "Mandatory Checkbox  [" + value.getInternalName() + "] not filled");

                                        return false;

                                }

                            }


                        }
                    } else if (value.getDataType() == ConfigDataTypeEnum.CHOICE) {
                        if (value.getNumPickItems() == 0 && value.getValue() != null && value.getValue().isEmpty() && (value.getValues() == null || value.getValues().length == 0)) {
                            if (value.getSectionName() == null) {
                                LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                return false;
                            } else {

                                switch (value.getSectionName()){

                                    case "ExtInsuranceSection":
                                        if (extInsuranceFlag) {

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    case "SpouseExtInsuranceSection":
                                        if (spouseExtInsuranceFlag) {

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    case "PharmacyDetails":
                                        if (pharmacyDetailsFlag) {
                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    case "ExtraDeliveryInfoSection":
                                        if (extraDeliveryInfoFlag) {

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;
                                        }

                                        break;

                                    default:

                                            LogF.d("ConfigManager", "Mandatory PickList  [" + value.getInternalName() + "] has no choices");

                                            return false;

                                }

                            }



                        }

                    }
                }


                // Only a field with choices and a filled value passes without the section check
                if (value.getValues() != null && value.getValues().length != 0) {
                    if (value.getValue() != null && !value.getValue().isEmpty()) {
                        continue;
                    }
                }

                // Mandatory fields of any type reach this point unless they have both non-empty
                // values and a non-empty value.
                if (value.getSectionName() == null){

                    LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                    return false;
                }else
                {
                    switch (value.getSectionName()){

                        case "ExtInsuranceSection":
                            if (extInsuranceFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        case "SpouseExtInsuranceSection":
                            if (spouseExtInsuranceFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        case "PharmacyDetails":
                            if (pharmacyDetailsFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        case "ExtraDeliveryInfoSection":
                            if (extraDeliveryInfoFlag) {
                                LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                                return false;
                            }

                            break;

                        default:
                            LogF.d("ConfigManager", "Mandatory Field [" + value.getInternalName() + "] not filled");

                            return false;

                    }


                }
            }

        return true;
    }

    /**
     * Returns null when the map is null, when the key is absent, when the key maps to null, or
     * when the stored value itself is null.
     */
    public static String getSavedValue(String internalName, HashMap<String, FieldValue> fieldValueMap)
    {

        FieldValue fieldValue;
        String val = null;
        if(fieldValueMap != null && fieldValueMap.containsKey(internalName)) {

            fieldValue = fieldValueMap.get(internalName);

            if(fieldValue != null)
            {
                val = fieldValue.getValue();
            }
        }

        return val;
    }

    /**
     * fieldValueMap must not be null, since there is no null guard here. The value is trimmed
     * first, so "  " is stored as "" and counts as unfilled.
     */
    public static void saveValue(Activity activity, TextView textView, String internalName, String externalName, String value, boolean isMandatory, boolean isCustomField, HashMap<String, FieldValue> fieldValueMap)
    {
        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        // An existing entry keeps its own mandatory and custom flags. The isMandatory argument
        // only drives the background and menu refresh below.
        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);
        }
        else
        {
            fieldValue = new FieldValue();
            fieldValue.setInternalName(internalName);
            fieldValue.setExternalName(externalName);
            fieldValue.setIsMandatory(isMandatory);
            fieldValue.setIsCustom(isCustomField);
        }

        fieldValue.setValue(value);

        fieldValueMap.put(internalName, fieldValue);

        // A non-mandatory field leaves the TextView background unchanged.
        if(value != null && !value.isEmpty() && isMandatory)
        {
            textView.setBackgroundResource(R.color.textbackground);
        }
        else if(isMandatory)
        {
            textView.setBackgroundResource(R.color.field_mandatory);
        }

        // The options menu is rebuilt only for mandatory fields, since only those change the
        // validation result.
        if(isMandatory) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Updates only an entry that already exists. It never creates one and never touches any view.
     * A null map or a null name is logged and ignored.
     */
    public static void saveValue(String internalName, String value, HashMap<String, FieldValue> fieldValueMap)
    {
        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field [" + internalName + "] cannot be saved.");

            return;
        }

        if(internalName == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            LogF.d("ConfigManager", "Saved value [" + value + "] for internal name [" + internalName + "]");

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");

        }

    }

    /**
     * The internal name comes from the TextView tag, which must be a String or the cast throws
     * ClassCastException. The mandatory flag comes from the stored FieldValue, not from an
     * argument.
     */
    public static void saveValue(Activity activity, TextView textView, String value, HashMap<String, FieldValue> fieldValueMap)
    {
        LogF.d("ConfigManager", "saveValue: noValueBackground "+ R.color.textbackground);

        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field cannot be saved.");

            return;
        }

        Object objTag = textView.getTag();

        if(objTag == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        String internalName = (String)objTag;

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            LogF.d("ConfigManager", "Saved value [" + value + "] for internal name [" + internalName + "]");

            if(fieldValue.getIsMandatory())
            {
                if(value != null && !value.isEmpty() )
                {
                    textView.setBackgroundResource(R.color.textbackground);
                }
                else
                {
                    textView.setBackgroundResource(R.color.field_mandatory);
                }
            }
            else
            {
                // An optional field always gets the normal background, even when its value is
                // empty.
                textView.setBackgroundResource(R.color.textbackground);
            }

            if(fieldValue.getIsMandatory()) {
                activity.invalidateOptionsMenu();
            }

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
        }

    }

    /**
     * Same as the tag-based saveValue, but the caller supplies the three backgrounds. They cover
     * filled, empty mandatory, and empty optional fields.
     */
    public static void saveValue(Activity activity, TextView textView, String value, int backgroundResWithValue, int backgroundResForError, int backgroundResNoValNoError, HashMap<String, FieldValue> fieldValueMap)
    {
        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field cannot be saved.");

            return;
        }

        Object objTag = textView.getTag();

        if(objTag == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        String internalName = (String)objTag;

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            LogF.d("ConfigManager", "Saved value [" + value + "] for internal name [" + internalName + "]");

            if(value != null && !value.isEmpty() )
            {
                    textView.setBackgroundResource(backgroundResWithValue);
            }
            else if(fieldValue.getIsMandatory())
            {
                textView.setBackgroundResource(backgroundResForError);
            }
            else
            {
                    textView.setBackgroundResource(backgroundResNoValNoError);
            }

            if(fieldValue.getIsMandatory()) {
                activity.invalidateOptionsMenu();
            }

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
        }


    }

    /**
     * A null pickItem returns silently. The trimmed item name becomes the field value, and the
     * item is also stored under its item number.
     */
    public static void savePickItem(Activity activity, TextView textView, PickItem pickItem, HashMap<String, FieldValue> fieldValueMap)
    {
        if(pickItem == null)
        {
            return;
        }

        String value = pickItem.getName();

        if(value != null)
        {
            value = value.trim();
        }

        FieldValue fieldValue;

        if(fieldValueMap == null)
        {
            LogF.w("ConfigManager", "No ValueMap for this field! This field cannot be saved.");

            return;
        }

        Object objTag = textView.getTag();

        if(objTag == null)
        {
            LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");

            return;
        }

        String internalName = (String)objTag;

        if(fieldValueMap.containsKey(internalName))
        {
            fieldValue = fieldValueMap.get(internalName);

            fieldValue.setValue(value);

            fieldValue.setPickItem(pickItem.getItemNum(), pickItem);

            LogF.d("ConfigManager", "Saved value [" + value + "], item num ["+  pickItem.getItemNum() + "] for internal name [" + internalName + "]");

            // An empty name on an optional field leaves the background unchanged.
            if(value != null && !value.isEmpty() )
            {
                textView.setBackgroundResource(R.color.textbackground);
            }
            else if(fieldValue.getIsMandatory())
            {
                textView.setBackgroundResource(R.color.field_mandatory);
            }

            if(fieldValue.getIsMandatory()) {
                activity.invalidateOptionsMenu();
            }

        }
        else
        {
            LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
        }

    }

    public static void deletePickItem(Activity activity, LinearLayout parentLayout, PickItem pickItem, HashMap<String, FieldValue> fieldValueMap)
    {
        LogF.d("ConfigManager", "deletePickItem");
    }

   // The callback (listener) is currently used to modify the error alert from the Add Item button.
   private static ViewGroup buildPickItemFormView(final Context ctx, final LinearLayout viewRoot, final PickItem item,
                                                  final FieldValue fv, boolean readOnly, final PickItemListener listener)
   {
      RelativeLayout pickItemView;
      LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Read-only rows show a quantity label and a subtotal. Editable rows show a quantity button
      // and a delete image instead.
      if (readOnly) {
         pickItemView = (RelativeLayout) inflater.inflate(R.layout.pick_list_form_item, viewRoot, false);
      }
      else {
         pickItemView = (RelativeLayout) inflater.inflate(R.layout.pick_list_form_item_edit, viewRoot, false);
      }

      // The item number tag lets the delete handler find this row among viewRoot's children.
      pickItemView.setTag(item.getItemNum());

      TextView name = (TextView) pickItemView.findViewById(R.id.vPickItemName);
      name.setText(item.getName());

      TextView price = (TextView) pickItemView.findViewById(R.id.vPickItemPrice);
      TextView salePrice = (TextView) pickItemView.findViewById(R.id.vPickItemSalePrice);

      // Always display the price
      price.setText(item.getPrice());
      // Holds the number used for the subtotal: the sale price when one is set, otherwise the
      // regular price. It stays null if the chosen string does not parse, and a bad sale price is
      // not replaced by the regular price.
      Double priceNum = null;

      if (item.getSalePrice() != null) {
         // Display the sale price and draw a line through the price
         salePrice.setText(item.getSalePrice());

         try {
            priceNum = Double.valueOf(item.getSalePrice());
         }
         catch (NumberFormatException e) {
            LogF.e("ConfigManager", "Invalid sale price [" + item.getSalePrice() + "]");
         }

         if (item.getPrice() != null) {
            price.setVisibility(View.VISIBLE);
            price.setText(item.getPrice());
            // OR and AND-NOT change only the strike-through bit and keep the other paint flags.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
         }
         else {
            // Price is null but sale price is set. Hide the price label
            price.setVisibility(View.GONE);
         }
      }
      else {
         // Sale price is null. Always display the regular price.
         salePrice.setText("");
         price.setVisibility(View.VISIBLE);
         price.setPaintFlags(price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

         if (item.getPrice() != null) {
            price.setText(item.getPrice());

            try {
               priceNum = Double.valueOf(item.getPrice());
            } catch (NumberFormatException e) {
               LogF.e("ConfigManager", "Invalid price [" + item.getPrice() + "]");
            }

         }
         else {
            price.setText("");
         }
      }

      // The subtotal is computed once, when the row is built.
      if (readOnly) {
         TextView quantity = (TextView) pickItemView.findViewById(R.id.vPickItemQuantity);
         quantity.setText(ctx.getString(R.string.item_quantity, item.getQuantity()));

         TextView subtotal = (TextView) pickItemView.findViewById(R.id.vPickItemSubtotal);

         // Both price and quantity must be above zero. For example, a sale price of "8.5" with
         // quantity 3 gives a subtotal of 25.5. A zero or unparseable price shows the price error.
         // A quantity of zero or less is only logged, and the subtotal text is left as inflated.
         if ((priceNum != null) && (priceNum > 0)) {
            int qty = item.getQuantity();

            if (qty > 0) {
               double subtotalNum = priceNum * qty;
               LogF.d("ConfigManager", "Item [" + item.getItemNum() + "], Name [" + item.getName() + "], Price [" + item.getPrice() +
                                                                "], Quantity [" + item.getQuantity() + "], Subtotal: " + String.valueOf(subtotalNum));
               subtotal.setText(String.valueOf(subtotalNum));
            }
            else {
               LogF.e("ConfigManager", "Item [" + item.getItemNum() + "] has invalid quantity: " + qty);
            }
         }
         else {
            LogF.e("ConfigManager", "Price error: Item [" + item.getItemNum() + "], Price " + priceNum);
            subtotal.setText(R.string.ts_price_error);
         }
      }
      else {
         final Button quantityBtn = (Button) pickItemView.findViewById(R.id.vChangeQuantityBtn);
         quantityBtn.setTag(item.getItemNum());
         quantityBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Launch the dialog to change quantity
               QuantityDialog q = new QuantityDialog(ctx) {
                  public void onQuantityOK(int quantity) {
                     LogF.d("ConfigManager", "Quantity set: " + quantity);
                     // Changes the item object itself. Only the button label is redrawn.
                     item.setQuantity(quantity);
                     String qtyLabel = ctx.getString(R.string.item_quantity, item.getQuantity());
                     quantityBtn.setText(qtyLabel);
                  }
               };

               q.setTitle(ctx.getString(R.string.dialog_quantity_title));
               q.setDescription(item.getName());
               q.setQuantity(item.getQuantity());
               q.show();
            }
         });

         quantityBtn.setText(ctx.getString(R.string.item_quantity, item.getQuantity()));

         ImageView delete = (ImageView) pickItemView.findViewById(R.id.vDeleteItemImage);
         delete.setTag(item.getItemNum());
         delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
               // Delete this item from the saved list after user confirms
               LogF.d("ConfigManager", "Deleting item [" + v.getTag() + "]");
               AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
               builder.setMessage(R.string.dialog_delete_item)
                       .setTitle(R.string.dialog_confirm_title);
               builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // The tag is cast to String, so item numbers must be Strings for a delete to
                     // work.
                     fv.deletePickItem((String) v.getTag());
                     // Remove the view of the deleted item
                     for (int i = 0; i < viewRoot.getChildCount(); i++) {
                        View child = viewRoot.getChildAt(i);
                        if (child.getTag() != null) {
                           if (child.getTag().equals(v.getTag())) {
                              viewRoot.removeViewAt(i);
                           }
                        }
                     }

                     if (listener != null) {
                        listener.onPickItemDeleted();
                     }
                  }
               });
               builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                     // User cancelled the dialog
                  }
               });

               AlertDialog dialog = builder.create();
               dialog.show();
            }
         });
      }

      return pickItemView;
   }

   // Save this note to our map. If it is already in the map just update the saved values.
   // Otherwise, add it new and build the view.
   // Also invalidates the options menu if this field is mandatory.
   public static void saveNoteItem(final Activity activity, final LinearLayout viewRoot, final String title,
                                   final DataNoteItem noteItem, final FragmentManager fmanager, final Fragment targetFragment,
                                   final HashMap<String, FieldValue> customFieldValues)
   {
      if (noteItem == null) {
         return;
      }

      // The layout's tag holds the internal name that keys customFieldValues. Without it nothing
      // is saved.
      String internalName = (String) viewRoot.getTag();

      if (internalName == null) {
         LogF.w("ConfigManager", "No internal name set for this layout! This field cannot be saved.");
         return;
      }

      if (customFieldValues.containsKey(internalName)) {
         FieldValue fieldValue = customFieldValues.get(internalName);

         List<DataNoteItem> noteItems = fieldValue.getNoteItems();
         boolean rebuildView = true;

         if (noteItems != null) {
            for (DataNoteItem ni : noteItems) {
               if (ni.getID().equals(noteItem.getID())) {
                  ni.setNoteText(noteItem.getNoteText());
                  ni.setPrice(noteItem.getPrice());
                  // Find the view to update
                  for (int i = 0, totalChildren = viewRoot.getChildCount(); i < totalChildren; i++) {
                     View child = viewRoot.getChildAt(i);
                     // Every child of viewRoot must carry a non-null tag here, because getTag() is
                     // dereferenced directly. Rows are matched to the note by its ID.
                     if (child.getTag().equals(ni.getID())) {
                        // Let's just assume these are the fields we're looking for and update them in place.
                        TextView description = (TextView) child.findViewById(R.id.vFreeFormItemDescription);
                        TextView price = (TextView) child.findViewById(R.id.vFreeFormItemPrice);
                        description.setText(noteItem.getNoteText());
                        price.setText(noteItem.getPrice());
                        break;
                     }
                  }

                  // Set once a note with the same ID is found, even if no matching row was found,
                  // so a note with an existing ID is never added twice.
                  rebuildView = false;
                  break;
               }
            }
         }
         else {
            // We haven't saved any notes yet. Initialize the container
            noteItems = new ArrayList<>();
         }

         if (rebuildView) {
            noteItems.add(noteItem);
            fieldValue.setNoteItems(noteItems);

            // Actually template the freeform item view and add it to the dynamic layout
            viewRoot.addView(buildFreeFormItemView(activity, viewRoot, fieldValue, noteItem, title, fmanager, targetFragment, false));
         }

         // Rebuilds the options menu so it reflects the mandatory field's new state.
         if (fieldValue.getIsMandatory()) {
            activity.invalidateOptionsMenu();
         }
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   /**
    * Adds a pick item to the field named by viewRoot's tag and appends an editable row for it. A
    * null item, a missing tag or an unknown internal name saves nothing.
    */
   public static void savePickItem(final Activity activity, final LinearLayout viewRoot, final PickItem pickItem,
                                   final HashMap<String, FieldValue> customFieldValues)
   {
      if (pickItem == null) {
         return;
      }

      String value = pickItem.getName();

      if (value != null) {
         // Drop any leading or trailing whitespace
         value = value.trim();
      }

      String internalName = (String) viewRoot.getTag();

      if (internalName == null) {
         LogF.w("ConfigManager", "No internal name set for this layout! This field cannot be saved.");
         return;
      }

      if (customFieldValues.containsKey(internalName)) {
         final FieldValue fv = customFieldValues.get(internalName);

         // An item number can only be added once. Adding it again does not change its quantity.
         if (fv.hasItemNum(pickItem.getItemNum())) {
            // Don't double add quantities
            LogF.d("ConfigManager", "Duplicate item already exists. Ignoring");
            Toast.makeText(activity, R.string.item_already_added, Toast.LENGTH_SHORT).show();
         }
         else {
            // The field's value becomes the trimmed name of the most recently added item.
            fv.setValue(value);
            fv.setPickItem(pickItem.getItemNum(), pickItem);
            LogF.d("ConfigManager", "savePickItem: # saved items = " + fv.getNumPickItems());
            LogF.d("ConfigManager", "Saved value [" + value + "], item num [" + pickItem.getItemNum() + "]" +
                  " for internal name [" + internalName + "]");

            // Actually template the pick item view and add it to the dynamic layout
            ViewGroup pickItemView = buildPickItemFormView(activity, viewRoot, pickItem, fv, false,
                                                           new PickItemListener() {
                                                              public void onPickItemDeleted() {
                                                                 LogF.d("ConfigManager", "savePickItem onPickItemDeleted");

                                                                 // Only removing the last item of a mandatory field
                                                                 // brings the error back.
                                                                 if ((fv.getNumPickItems() == 0) && fv.getIsMandatory()) {
                                                                    // Show the error alert on the Add Item button again
                                                                    View root = viewRoot.getRootView();
                                                                    if (root != null) {
                                                                       Button addItem = (Button) root.findViewById(R.id.vAddItemButton);
                                                                       if (addItem != null) {
                                                                          addItem.setError(BaseApp.getAppContext().getString(R.string.required_field));
                                                                       } // Else: Add Item button not found
                                                                    } // Else: Root view is null
                                                                 } // Else: It doesn't matter if we have other items for required or optional fields
                                                              }
                                                           }
            );

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A divider goes in before each item row.
            viewRoot.addView(inflater.inflate(R.layout.divider, viewRoot, false));
            viewRoot.addView(pickItemView);

            // Remove red alert
            View root = viewRoot.getRootView();
            if (root != null) {
               Button addItem = (Button) root.findViewById(R.id.vAddItemButton);
               if (addItem != null) {
                  // Clears the required-field error now that at least one item exists.
                  addItem.setError(null);
               }
            } // Else: Root view is null

            if (fv.getIsMandatory()) {
               activity.invalidateOptionsMenu();
            }
         }
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   /**
    * Stores plain values under internalName. A null array, or a name with no FieldValue, saves
    * nothing.
    */
   public static void saveValues(String internalName, String[] values, HashMap<String, FieldValue> customFieldValues) {
      if (values == null) {
         LogF.e("ConfigManager", "saveValues: List of values is null! Nothing to save.");
         return;
      }

      if (customFieldValues.containsKey(internalName)) {
         FieldValue fv = customFieldValues.get(internalName);
         // Plain values replace any pick items, so the field never keeps both.
         fv.setValues(values);
         fv.setPickItems(null);
         LogF.d("ConfigManager", "Saved values " + Arrays.toString(values) + " for internal name [" + internalName + "]");
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   // Like the other saveValues() method, but also updates the text field's background
   // if this field is mandatory.
   public static void saveValues(Activity activity, TextView textField, List<String> values, HashMap<String, FieldValue> formValues) {
      if (values == null) {
         LogF.e("ConfigManager", "saveValues: List of values is null! Nothing to save.");
         return;
      }

      List<String> trimmedValues = new ArrayList<>();
      for (String val : values) {
         // Drop any leading or trailing whitespace
         trimmedValues.add(val.trim());
      }
      values = trimmedValues;

      String internalName = (String) textField.getTag();

      if (internalName == null) {
         LogF.w("ConfigManager", "No internal name set for this TextView! This field cannot be saved.");
         return;
      }

      if (formValues.containsKey(internalName)) {
         FieldValue fieldValue = formValues.get(internalName);

         // Special handling for skills. Convert the skill names to skill IDs.
         String[] saveValues;

         // Skill names are converted to skill numbers before saving. Other fields store the
         // trimmed strings.
         if (internalName.equals("SkillName")) {
            saveValues = SkillLifecycle.getSkillNumsFromNames(activity.getApplicationContext(), values);
         }
         else {
            // Convert List to String[] for fieldValue.setValues
            saveValues = values.toArray(new String[values.size()]);
         }

         fieldValue.setValues(saveValues);

         // Clear any pick items
         fieldValue.setPickItems(null);

         LogF.d("ConfigManager", "Saved values [" + Arrays.toString(saveValues) + "] for internal name [" + internalName + "]");

         // Only an empty list counts as unfilled. A list holding only empty strings marks the
         // field as filled.
         if (!values.isEmpty() && fieldValue.getIsMandatory()) {
            // Change the text field color to indicate the required fields have been filled in
            textField.setBackgroundResource(R.color.textbackground);
         }
         else if (fieldValue.getIsMandatory()) {
            // Mark the mandatory field as not filled in
            textField.setBackgroundResource(R.color.field_mandatory);
         }

         if (fieldValue.getIsMandatory()) {
            activity.invalidateOptionsMenu();
         }
      }
      else {
         LogF.w("ConfigManager", "No FieldValue found for internal name [" + internalName + "]. This field cannot be saved.");
      }
   }

   /**
    * Joins with ", ", so {"a","b","c"} gives "a, b, c". A null array gives "", and a null element
    * is appended as "null".
    */
   private static String formatValues(String[] values) {
      String result = "";

      if (values == null) {
         return result;
      }

      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < values.length; i++) {
         if (i > 0) {
            sb.append(", ");
         }
         sb.append(values[i]);
      }

      return sb.toString();
   }

   /**
    * Same joining as the array version: ["x","y"] gives "x, y", null gives "", and a null element
    * becomes "null".
    */
   public static String formatValues(List<String> values) {
      String result = "";

      if (values == null) {
         return result;
      }

      StringBuilder sb = new StringBuilder();
      int i = 0;
      for (String val : values) {
         if (i > 0) {
            sb.append(", ");
         }
         sb.append(val);
         i++;
      }

      return sb.toString();
   }

   /********************************************************************************************/

   /************************************* AUTOFILL *********************************************/

   /********************************************************************************************/

   // Autofills data from a customer to a work order
   public WorkOrder autofill(Context ctx, ConfigLayoutTypeEnum layoutType, Customer customer, WorkOrder workOrder) {
      // Returns null when either input is null, when no configuration exists for the order code
      // name, or for an unhandled layout type. Callers must check for null.
      if (customer == null) {
         LogF.e("ConfigManager", "Customer is null! Nothing to autofill from");
         return null;
      }
      else if (workOrder == null) {
         LogF.e("ConfigManager", "Order is null! Nothing to autofill to.");
         return null;
      }

      String orderName = workOrder.getOrderCodeName();
      String value = null;
      List<ConfigItem> activityItems = null;

      // Find the items configured for the given config layout type
      switch (layoutType) {
         case ORDER_CREATE:
            ConfigOrderCreate c = getConfigOrderCreate(ctx, orderName);
            if (c == null) {
               Toast.makeText(ctx, ctx.getResources().getString(R.string.no_configuration, orderName), Toast.LENGTH_SHORT).show();
               return null;
            }
            else {
               activityItems = c.getItems();
            }

            break;
         case ORDER_UPDATE:
            ConfigOrderUpdate cu = getConfigOrderUpdate(ctx, orderName);
            if (cu == null) {
               Toast.makeText(ctx, ctx.getResources().getString(R.string.no_configuration, orderName), Toast.LENGTH_SHORT).show();
               return null;
            }
            else {
               activityItems = cu.getItems();
            }

            break;
         default:
            LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + layoutType.name() + "]");
            return null;
      }

      HashMap<String, DataField> customerFields = customer.getCustomFields();
      HashMap<String, DataField> orderFields = workOrder.getCustomFields();
      LogF.d("ConfigManager", "Found " + activityItems.size() + " items configured for this activity.");

      for (ConfigItem item : activityItems) {
         LogF.d("ConfigManager", "Processing item [" + item.getInternalName() + "]");
         String key = null;
         String activityText = null;
         // Reset for each item so a value from the previous item is never written under this
         // item's key.
         value = null;

         switch (item.getType()) {
            case FIELD_REF:
               activityText = item.getInternalName();
               // The value is looked up before the field definition is checked. If no definition
               // exists, the value is dropped.
               value = getFieldValue(ctx, item, customer);
               ConfigField activityField = getFields(ctx).get(activityText);
               if (activityField == null) {
                  LogF.e("ConfigManager", "autofill (Order): No data field defined for [" + activityText + "]");
                  continue;
               }

               key = activityField.getExternalName();
               activityText = activityField.getInternalName();

               break;
            case LABEL_REF:
               // We cannot autofill a label
               continue;
            case PICK_LIST_REF:
               activityText = item.getInternalName();
               value = getPickListValue(ctx, item, customer);
               ConfigPickList pickList = getPickLists(ctx).get(activityText);
               if (pickList == null) {
                  LogF.e("ConfigManager", "Cannot find configured pick list [" + activityText + "]");
                  continue;
               }

               key = pickList.getExternalName();
               activityText = pickList.getInternalName();

               break;
            case SECTION:
               // We cannot autofill a section label
               continue;
            // value stays null, so this item is only logged below.
            default:
               LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + item.getType().name() + "]");
               break;
         }

         if (value == null) {
            LogF.d("ConfigManager", "Value is null. Skip autofilling for for field [" + activityText + "]");
         }
         else {
            // An existing order field is updated in place and takes precedence over the customer's
            // fields.
            if (orderFields.containsKey(key)) {
               DataField df = orderFields.get(key);
               df.setValue(value);
               orderFields.put(key, df);
               LogF.d("ConfigManager", "Autofilled existing custom field [" + activityText + "], value [" + value + "]");
            }
            else if (customerFields.containsKey(key) && !orderFields.containsKey(key)) {
               orderFields.put(key, new DataField(key, value));
               LogF.d("ConfigManager", "Autofilled new custom field [" + activityText + "], value [" + value + "]");
            }
            else {
               // The key is in neither map, so fall back to the customer's own getters for a fixed
               // set of baseline names. Any other name is left unset.
               boolean logCustomerBaselineField = false;

               // The user may not have set these using custom fields
               if (activityText.equals("Address") && (customer.getAddress() != null)) {
                  orderFields.put(key, new DataField(key, customer.getAddress()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("FirstName") && (customer.getFirstName() != null)) {
                  orderFields.put(key, new DataField(key, customer.getFirstName()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("LastName") && (customer.getLastName() != null)) {
                  orderFields.put(key, new DataField(key, customer.getLastName()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Phone") && (customer.getPhone() != null)) {
                  orderFields.put(key, new DataField(key, customer.getPhone()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Site") && (customer.getSite() != null)) {
                  orderFields.put(key, new DataField(key, customer.getSite()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Latitude") && (customer.getLatitude() != null)) {
                  orderFields.put(key, new DataField(key, customer.getLatitude()));
                  logCustomerBaselineField = true;
               }
               else if (activityText.equals("Longitude") && (customer.getLongitude() != null)) {
                  orderFields.put(key, new DataField(key, customer.getLongitude()));
                  logCustomerBaselineField = true;
               }

               if (logCustomerBaselineField) {
                  LogF.d("ConfigManager", "Autofilled customer baseline field [" + activityText + "], value [" + value + "]");
               }
            }
         }
      }

      // Order data is rebuilt once from the whole field map, after all items are processed.
      workOrder.setOrderData(WorkOrderMessage.buildCustomData(orderFields));

      // Set on every successful autofill, whether or not any field was filled.
      workOrder.setCustomerNum(customer.getCustomerNum());

      return workOrder;
   }

   // Autofills data from a business to a work activity
   public static WorkActivity autofillPickupLocation(Business business, WorkActivity workActivity) {

      // If either input is null, workActivity is returned as given, which may be null.
      if (business == null) {
         LogF.w("ConfigManager", "autofillPickupLocation: Business is null! Cannot autofill to pickup location");
      }
      else if (workActivity == null) {
         LogF.w("ConfigManager", "autofillPickupLocation: WorkActivity is null! Cannot autofill to pickup location.");
      }
      else {
         Location pickupLocation = new Location();
         pickupLocation.setAddress(business.getAddress());
         pickupLocation.setEmail(business.getEmail());
         // The business name is stored as the location's first name.
         pickupLocation.setFirstName(business.getName());
         pickupLocation.setLatitude(business.getLatitude());
         pickupLocation.setLongitude(business.getLongitude());
         pickupLocation.setPhone(business.getPhone());

         workActivity.setPickupLocation(pickupLocation);
      }

      return workActivity;
   }

   /**
    * Each WorkActivity is passed to the single-order autofill, so it must be usable as a
    * WorkOrder. Return values are discarded: items are changed in place, and a null result for one
    * item does not stop the loop. A null list throws.
    */
   public List<WorkActivity> autofill(Context ctx, ConfigLayoutTypeEnum layoutType, Customer customer, List<WorkActivity> workActivities) {
      for (WorkActivity workActivity : workActivities) {
         autofill(ctx, layoutType, customer, workActivity);
      }
      return workActivities;
   }

    /**
     * Fills the activity from a customer. Each configured field or pick-list item has its value
     * resolved against the customer, then goes into an existing activity custom field, a new
     * custom field the customer also has, or a baseline property. Returns null when the customer,
     * the activity or the configuration is missing, or when type is neither create nor update.
     * Otherwise it returns the same activity, whose customer number is always set from the
     * customer.
     */
    public WorkActivity autofill(Context context, ConfigLayoutTypeEnum type, Customer customer, WorkActivity activity) {
        if (customer == null) {
            LogF.e("ConfigManager", "Customer is null! Nothing to autofill from");
            return null;
        }

        if (activity == null) {
            LogF.e("ConfigManager", "Activity is null! Nothing to autofill to.");
            return null;
        }

        List<ConfigItem> configItems = null;
        String activityCodeName = activity.getActivityCodeName();

        // Get the list of configured items for this activity create/update.
        switch (type) {
            case ACTIVITY_CREATE: { // Get the list of configured items for this activity create.
                ConfigActivityCreate configActivityCreate = BaseApp.getConfigManager().getConfigActivityCreate(context, activityCodeName);
                if (configActivityCreate == null) {
                    // A missing configuration for this code name is shown to the user as a Toast,
                    // and the method returns null. The caller must run this on a thread that can
                    // show a Toast, normally the main thread.
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityCreate.getItems();
                break;
            }
            case ACTIVITY_UPDATE: { // Get the list of configured items for this activity update.
                ConfigActivityUpdate configActivityUpdate = BaseApp.getConfigManager().getConfigActivityUpdate(context, activityCodeName);
                if (configActivityUpdate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityUpdate.getItems();
                break;
            }
            default:
                LogF.e("ConfigManager", "autofill: Unhandled ConfigLayoutType [" + type.name() + "]");
                return null;
        }

        // Get Customer custom data.
        HashMap<String, DataField> customerDataFields = customer.getCustomFields();
        if (customerDataFields == null) {
            customerDataFields = new HashMap<>();
        }

        // Get Activity custom data. The activity may have no custom fields yet.
        HashMap<String, DataField> activityDataFields = activity.getCustomFields();
        if (activityDataFields == null) {
            activityDataFields = new HashMap<>();
        }

        // Loop thru each field and see if we can autofill an value.
        LogF.d("ConfigManager", "Found " + configItems.size() + " items configured for this activity.");
        for (ConfigItem configItem : configItems) {
            boolean baseline = false;
            String internalName = null;
            String externalName = null;
            String value = null;

            // We need to get the name and external name based on the config type.
            switch (configItem.getType()) {
                case SECTION:
                    continue;       // Skip.
                case LABEL_REF:
                    continue;       // Skip.
                case FIELD_REF:
                    value = BaseApp.getConfigManager().getFieldValue(context, configItem, customer);
                    ConfigField cField = (ConfigField) BaseApp.getConfigManager().getFields(context).get(configItem.getInternalName());
                    if (cField == null) {
                        LogF.e("ConfigManager", "autofill (Activity): No data field defined for [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cField.getInternalName();
                    externalName = cField.getExternalName();
                    break;
                case PICK_LIST_REF:
                    value = BaseApp.getConfigManager().getPickListValue(context, configItem, customer);
                    ConfigPickList cPickList = (ConfigPickList) BaseApp.getConfigManager().getPickLists(context).get(configItem.getInternalName());
                    if (cPickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cPickList.getInternalName();
                    externalName = cPickList.getExternalName();
                    break;
                default:
                    LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + configItem.getType().name() + "]");
                    break;
            }

            // An item of an unhandled type also arrives here with value null, because the switch
            // only logged it. It is skipped as well.
            if (value == null) {
                LogF.d("ConfigManager", "Value is null. Skip autofilling for for field [" + internalName + "]");
                continue;
            }

            // Check if we have already defined it in the work activity data fields. If so,
            // just overwrite the value.
            if (activityDataFields.containsKey(externalName)) {
                DataField field = activityDataFields.get(externalName);
                field.setValue(value);
                activityDataFields.put(externalName, field);

                LogF.d("ConfigManager", "Autofilled existing custom field [" + internalName + "], value [" + value + "]");
                continue;
            }

            // Maybe we should see if exists in the customer's custom data? If so, we can add it.
            if (customerDataFields.containsKey(externalName)) {
                // A name the customer holds as a custom field ends the item here whether or not it
                // was added. It is therefore never treated as a baseline property.
                if (!activityDataFields.containsKey(externalName)) {
                    activityDataFields.put(externalName, new DataField(externalName, value));

                    LogF.d("ConfigManager", "Autofilled new custom field [" + internalName + "], value [" + value + "]");
                }

                continue;
            }

            // Check for baseline fields.
            if (internalName.equals("Address")) {
                // Baseline properties are copied straight from the customer, not from value. Value
                // only decides, through the null check above, whether the copy happens at all. A
                // baseline name that is already an activity custom field or a customer custom
                // field is handled as a custom field and never reaches here.
                activity.setAddress(customer.getAddress());
                baseline = true;
            } else if (internalName.equals("FirstName")) {
                activity.setFirstName(customer.getFirstName());
                baseline = true;
            } else if (internalName.equals("LastName")) {
                activity.setLastName(customer.getLastName());
                baseline = true;
            } else if (internalName.equals("Phone")) {
                activity.setPhone(customer.getPhone());
                baseline = true;
            } else if (internalName.equals("Site")) {
                activity.setSite(customer.getSite());
                baseline = true;
            } else if (internalName.equals("Latitude")) {
                activity.setLatitude(customer.getLatitude());
                baseline = true;
            } else if (internalName.equals("Longitude")) {
                activity.setLongitude(customer.getLongitude());
                baseline = true;
            }

            if (baseline) {
                LogF.d("ConfigManager", "Autofilled baseline field [" + internalName + "], value [" + value + "]");
            }
        }

        // Build custom data and insert into activity.
        activity.setData(WorkActivityMessage.buildCustomData(activityDataFields));

        // Set customer number
        activity.setCustomerNum(customer.getCustomerNum());

        // Returns the same instance it was given, with its custom data rebuilt from the merged map
        // so that the changes above are carried in it.
        return activity;
    }

    /**
     * Fills the activity from entered values keyed by internal name. Unlike the customer variant,
     * it also handles widgets and multi-choice pick lists. It covers the BusinessName,
     * CustomerNum, PromotionName and PromotionDiscountPercentage baseline properties, and adds any
     * leftover value as a new custom field. Returns null on a null map or activity, a missing
     * configuration, or an unhandled type.
     */
    public WorkActivity autofill(Context context, ConfigLayoutTypeEnum type, HashMap<String, FieldValue> valueMap, WorkActivity activity) {
        if (valueMap == null) {
            LogF.e("ConfigManager", "ValueMap is null! Nothing to autofill from");
            return null;
        }

        if (activity == null) {
            LogF.e("ConfigManager", "Activity is null! Nothing to autofill to.");
            return null;
        }

        String activityCodeName = activity.getActivityCodeName();
        LogF.d("ConfigManager", "autofill (Activity): Activity code name [" + activityCodeName + "]");
        List<ConfigItem> configItems = null;

        // Get the list of configured items for this activity create/update.
        switch (type) {
            case ACTIVITY_CREATE: {
                ConfigActivityCreate configActivityCreate = BaseApp.getConfigManager().getConfigActivityCreate(context, activityCodeName);
                if (configActivityCreate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityCreate.getItems();
                break;
            }
            case ACTIVITY_UPDATE: {
                ConfigActivityUpdate configActivityUpdate = BaseApp.getConfigManager().getConfigActivityUpdate(context, activityCodeName);
                if (configActivityUpdate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityUpdate.getItems();
                break;
            }
            default:
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + type.name() + "]");
                return null;
        }

        // See if there are any existing work activity data fields.
        HashMap<String, DataField> activityDataFields = activity.getCustomFields();
        // The activity may have no custom fields yet. Starting from an empty map lets every
        // configured item be added as a new field.
        if (activityDataFields == null) {
            activityDataFields = new HashMap<>();
        }

        // Loop thru each field and see if we can autofill an value. Note that baseline fields
        // are first check against and if not found, we then check against values and then widget values.
        LogF.d("ConfigManager", "Found " + configItems.size() + " items configured for this activity.");
        for (ConfigItem configItem : configItems) {
            boolean baseline = false;
            String internalName = null;
            String externalName = null;
            String[] values = null;
            HashMap<String, PickItem> pickItems = null;
            Hashtable<String, String> widgetMap = null;
            String value = null;

            // We need to get the name and external name based on the config type.
            switch (configItem.getType()) {
                case SECTION:
                    continue;       // Skip.
                case LABEL_REF:
                    continue;       // Skip.
                case FIELD_REF:
                    ConfigField cField = (ConfigField) BaseApp.getConfigManager().getFields(context).get(configItem.getInternalName());
                    if (cField == null) {
                        LogF.e("ConfigManager", "autofill (Activity): No data field defined for [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cField.getInternalName();
                    externalName = cField.getExternalName();

                    // valueMap is keyed by internal name, while activityDataFields is keyed by
                    // external name. Lookups must keep the two apart.
                    if (valueMap.containsKey(internalName)) {
                        value = valueMap.get(internalName).getValue();
                    }
                    break;
                case PICK_LIST_REF:
                    ConfigPickList cPickList = (ConfigPickList) BaseApp.getConfigManager().getPickLists(context).get(configItem.getInternalName());
                    if (cPickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cPickList.getInternalName();
                    externalName = cPickList.getExternalName();

                    if (valueMap.containsKey(internalName)) {
                        // Multi-choice lists carry an array of values and a map of pick items
                        // instead of a single value, so value stays null for them.
                        if (cPickList.getIsMultiChoice()) {
                            values = valueMap.get(internalName).getValues();
                            pickItems = valueMap.get(internalName).getPickItems();
                        } else {
                            value = valueMap.get(internalName).getValue();
                        }
                    }
                    break;
                case WIDGET_REF:
                    ConfigWidget cWidget = (ConfigWidget) BaseApp.getConfigManager().getWidgets(context).get(configItem.getInternalName());
                    if (cWidget == null) {
                        LogF.e("ConfigManager", "Cannot find configured widget [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cWidget.getInternalName();
                    externalName = cWidget.getExternalName();

                    if (valueMap.containsKey(internalName)) {
                        // A widget brings only its key/value map. Value stays null, so the widget
                        // branches below are the only ones that can store it.
                        widgetMap = valueMap.get(internalName).getKeyValues();
                    }
                    break;
                default:
                    LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + configItem.getType().name() + "]");
                    continue;
            }

            // Do we have a valid internal/external name?
            if (internalName == null || externalName == null) {
                // Names are checked before any map lookup or baseline comparison, so a null name
                // never reaches a string comparison.
                LogF.e("ConfigManager", "autofill: Internal or external name was not set! Skipping autofiill for config item [" + configItem.getInternalName() + "]");
                continue;
            }

            // Check if we have already defined it in the custom data fields. If so,
            // we should overwrite the value.
            if (activityDataFields.containsKey(externalName)) {
                // An existing custom field takes precedence over baseline handling. It is updated
                // in place, and the item never reaches the baseline checks. Only one kind of value
                // is applied, in this order: single value, plain multi-choice values, item list
                // with quantities, widget map. If none was found, the field is put back unchanged.
                DataField field = activityDataFields.get(externalName);
                if (value != null) {
                    field.setValue(value);
                    LogF.d("ConfigManager", "Autofilled existing custom field [" + internalName + "], value [" + value + "]");
                } else if (values != null && pickItems == null) {
                    field.setValues(Arrays.asList(values));
                    LogF.d("ConfigManager", "Autofilled existing custom multi-choice field [" + internalName + "], values (" + values.length + ")");
                } else if (pickItems != null) {
                    Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                    for (String key : pickItems.keySet()) {
                        PickItem item = pickItems.get(key);
                        DataPickItem dataPickItem = DataPickItem.toDataPickItem(item);
                        // Entries are rekeyed by item number. If two pick items share an item
                        // number, only one survives, whichever is put last.
                        itemList.put(item.getItemNum(), dataPickItem);
                    }

                    field.setItemList(itemList);
                    LogF.d("ConfigManager", "Autofilled existing multi-choice w/ quantity field [" + internalName + "], values (" + pickItems.size() + ")");
                } else if (widgetMap != null) {
                    field.setKeyValues(widgetMap);
                    LogF.d("ConfigManager", "Autofilled existing widget [" + internalName + "], values (" + widgetMap.size() + ")");
                }

                activityDataFields.put(externalName, field);
                continue;
            }

            // Check for baseline fields.
            if (internalName.equals("Address")) {
                // A configured baseline item with no entry in valueMap, or a multi-choice pick
                // list, arrives here with value null. These setters are still called with that
                // null, which clears the property on the activity.
                activity.setAddress(value);
                baseline = true;
            } else if (internalName.equals("BusinessName")) {
                activity.setBusinessName(value);
                baseline = true;
            } else if (internalName.equals("CustomerNum")) {
                activity.setCustomerNum(value);
                baseline = true;
            } else if (internalName.equals("FirstName")) {
                activity.setFirstName(value);
                baseline = true;
            } else if (internalName.equals("LastName")) {
                activity.setLastName(value);
                baseline = true;
            } else if (internalName.equals("Phone")) {
                activity.setPhone(value);
                baseline = true;
            } else if (internalName.equals("PromotionName")) {
                activity.setPromotionName(value);
                baseline = true;
            } else if (internalName.equals("PromotionDiscountPercentage")) {
                if (value == null) {
                    baseline = false;
                } else {
                    // Double.valueOf turns "12.5" into 12.5. If the text fails to parse, baseline
                    // stays false, and the else branch below stores the raw text as a new custom
                    // field under its external name.
                    try {
                        activity.setPromotionDiscountPercentage(Double.valueOf(value));
                        baseline = true;
                    } catch (NumberFormatException e) {
                        LogF.e("ConfigManager", "Failed to autofill PromotionDiscountPercentage! Value [" + value + "]");
                        baseline = false;
                    }
                }
            } else if (internalName.equals("Site")) {
                activity.setSite(value);
                baseline = true;
            } else if (internalName.equals("Latitude")) {
                activity.setLatitude(value);
                baseline = true;
            } else if (internalName.equals("Longitude")) {
                activity.setLongitude(value);
                baseline = true;
            }

            if (baseline) {
                LogF.d("ConfigManager", "Autofilled baseline field [" + internalName + "], value [" + value + "]");
            } else {
                // Lastly, we just add the value as a new custom data field.
                if (value == null) {
                    if (values != null && pickItems == null) {
                        activityDataFields.put(externalName, new DataField(externalName, Arrays.asList(values)));
                        LogF.d("ConfigManager", "Autofilled new custom multi-choice field [" + internalName + "]");
                    } else if (pickItems != null) {
                        Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                        for (String key : pickItems.keySet()) {
                            PickItem item = pickItems.get(key);
                            DataPickItem dataPickItem = DataPickItem.toDataPickItem(item);
                            itemList.put(item.getItemNum(), dataPickItem);
                        }

                        DataField field = new DataField(externalName);
                        field.setItemList(itemList);
                        activityDataFields.put(externalName, field);
                        LogF.d("ConfigManager", "Autofilled new custom multi-choice w/ quantity [" + internalName + "], values (" + pickItems.size() + ")");
                    } else if (widgetMap != null) {
                        DataField field = new DataField(externalName);
                        field.setKeyValues(widgetMap);
                        activityDataFields.put(externalName, field);
                        LogF.d("ConfigManager", "Autofilled new custom widget [" + internalName + "], values (" + widgetMap.size() + ")");
                    } else {
                        // Reached when the item had no entry in valueMap, or its entry held
                        // nothing usable. The activity is left without this field.
                        LogF.w("ConfigManager", "Did not autofill field [" + internalName + "]");
                    }
                } else {
                    activityDataFields.put(externalName, new DataField(externalName, value));
                    LogF.d("ConfigManager", "Autofilled new custom field [" + internalName + "], value [" + value + "]");
                }
            }
        }

        // Build custom data and insert into activity.
        activity.setData(WorkActivityMessage.buildCustomData(activityDataFields));

        // Returns the instance it was given, after its custom data has been rebuilt from the
        // merged map.
        return activity;
    }

    // Autofill custom fields between WorkActivitys. The custom fields of the source work activity
    // are mapped to the destination work activity.
    public WorkActivity autofillCustomFields(Context context, ConfigLayoutTypeEnum type, WorkActivity sourceActivity, WorkActivity activity) {
        // The source is checked before the destination, so when both are null only the source
        // error is logged.
        if (sourceActivity == null) {
            LogF.e("ConfigManager", "Source activity is null! Nothing to autofill from");
            return null;
        }

        // Get source activity's custom fields.
        HashMap<String, DataField> sourceDataFields = sourceActivity.getCustomFields();
        if (sourceDataFields == null) {
            LogF.e("ConfigManager", "Source activity has null custom fields! Nothing to autofill from");
            return null;
        }

        if (activity == null) {
            LogF.e("ConfigManager", "Activity is null! Nothing to autofill to.");
            return null;
        }

        List<ConfigItem> configItems = null;
        String activityCodeName = activity.getActivityCodeName();
        LogF.d("ConfigManager", "autofill (Activity): Activity code name [" + activityCodeName + "]");

        // Get the list of configured items for this activity create/update.
        switch (type) {
            case ACTIVITY_CREATE: { // Get the list of configured items for this activity create.
                ConfigActivityCreate configActivityCreate = BaseApp.getConfigManager().getConfigActivityCreate(context, activityCodeName);
                if (configActivityCreate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityCreate.getItems();
                break;
            }
            case ACTIVITY_UPDATE: { // Get the list of configured items for this activity update.
                ConfigActivityUpdate configActivityUpdate = BaseApp.getConfigManager().getConfigActivityUpdate(context, activityCodeName);
                if (configActivityUpdate == null) {
                    final String error = context.getResources().getString(R.string.no_configuration, activityCodeName);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    return null;
                }

                configItems = configActivityUpdate.getItems();
                break;
            }
            default:
                LogF.e("ConfigManager", "Unhandled ConfigLayoutType [" + type.name() + "]");
                return null;
        }

        // See if there are any existing activity data fields (for destination activity).
        HashMap<String, DataField> activityDataFields = activity.getCustomFields();
        if (activityDataFields == null) {
            activityDataFields = new HashMap<>();
        }

        // Loop thru each field and see if we can autofill an value from values, pick items
        // and then widget values.
        LogF.d("ConfigManager", "Found " + configItems.size() + " items configured for this activity.");
        // Unlike the value-map variant, nothing goes into baseline properties here. Every item
        // that has data ends up as a custom field of the destination, keyed by its external name.
        for (ConfigItem configItem : configItems) {
            String internalName = null;
            String externalName = null;
            String[] values = null;
            Hashtable<String, DataPickItem> pickItems = null;
            Hashtable<String, String> widgetMap = null;
            String value = null;

            // We need to get the name and external name based on the config type.
            switch (configItem.getType()) {
                case SECTION:
                    continue;       // Skip.
                case LABEL_REF:
                    continue;       // Skip.
                case FIELD_REF:
                    ConfigField cField = (ConfigField) BaseApp.getConfigManager().getFields(context).get(configItem.getInternalName());
                    if (cField == null) {
                        LogF.e("ConfigManager", "autofill (Activity): No data field defined for [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cField.getInternalName();
                    externalName = cField.getExternalName();

                    // Source custom fields are looked up by internal name, but the destination's
                    // are keyed by external name. A field carries over only when the source holds
                    // it under its internal name.
                    if (sourceDataFields.containsKey(internalName)) {
                        value = sourceDataFields.get(internalName).getValue();
                    }
                    break;
                case PICK_LIST_REF:
                    ConfigPickList cPickList = (ConfigPickList) BaseApp.getConfigManager().getPickLists(context).get(configItem.getInternalName());
                    if (cPickList == null) {
                        LogF.e("ConfigManager", "Cannot find configured pick list [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cPickList.getInternalName();
                    externalName = cPickList.getExternalName();

                    if (sourceDataFields.containsKey(internalName)) {
                        if (cPickList.getIsMultiChoice()) {
                            values = sourceDataFields.get(internalName).getValues();
                            pickItems = sourceDataFields.get(internalName).getItemList();
                        } else {
                            value = sourceDataFields.get(internalName).getValue();
                        }
                    }
                    break;
                case WIDGET_REF:
                    ConfigWidget cWidget = (ConfigWidget) BaseApp.getConfigManager().getWidgets(context).get(configItem.getInternalName());
                    if (cWidget == null) {
                        LogF.e("ConfigManager", "Cannot find configured widget [" + configItem.getInternalName() + "]");
                        continue;
                    }

                    internalName = cWidget.getInternalName();
                    externalName = cWidget.getExternalName();

                    if (sourceDataFields.containsKey(internalName)) {
                        widgetMap = sourceDataFields.get(internalName).getKeyValues();
                    }
                    break;
                default:
                    LogF.e("ConfigManager", "autofill: Unhandled ConfigElementType [" + configItem.getType().name() + "]");
                    continue;
            }

            // Do we have a valid internal/external name?
            if (internalName == null || externalName == null) {
                LogF.e("ConfigManager", "autofill: Internal or external name was not set! Skipping autofiill for config item [" + configItem.getInternalName() + "]");
                continue;
            }

            // Check if we have already defined it in the custom data fields. If so,
            // we should overwrite the value.
            if (activityDataFields.containsKey(externalName)) {
                // Same precedence as in the value-map variant. A single value wins over
                // multi-choice values, those win over the item list, and the item list wins over
                // the widget map. With none of them, the field is stored back as it was.
                DataField field = activityDataFields.get(externalName);
                if (value != null) {
                    field.setValue(value);
                    LogF.d("ConfigManager", "Autofilled existing custom field [" + internalName + "], value [" + value + "]");
                } else if (values != null && pickItems == null) {
                    field.setValues(Arrays.asList(values));
                    LogF.d("ConfigManager", "Autofilled existing custom multi-choice field [" + internalName + "], values (" + values.length + ")");
                } else if (pickItems != null) {
                    Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                    for (String key : pickItems.keySet()) {
                        DataPickItem item = pickItems.get(key);
                        // The source item is already a DataPickItem, so it is put into the new
                        // list as is rather than converted. Rekeying by item number collapses
                        // entries that share a number.
                        itemList.put(item.getItemNum(), item);
                    }

                    field.setItemList(itemList);
                    LogF.d("ConfigManager", "Autofilled existing multi-choice w/ quantity field [" + internalName + "], values (" + pickItems.size() + ")");
                } else if (widgetMap != null) {
                    field.setKeyValues(widgetMap);
                    LogF.d("ConfigManager", "Autofilled existing widget [" + internalName + "], values (" + widgetMap.size() + ")");
                }

                activityDataFields.put(externalName, field);
                continue;
            }

            // Add to the destination's work activity customfields.
            if (value == null) {
                // A multi-choice list with no item quantities is stored as a plain list of values.
                // One with quantities is stored as an item list, and a widget as its key/value
                // map.
                if (values != null && pickItems == null) {
                    activityDataFields.put(externalName, new DataField(externalName, Arrays.asList(values)));
                    LogF.d("ConfigManager", "Autofilled new custom multi-choice field [" + internalName + "]");
                } else if (pickItems != null) {
                    Hashtable<String, DataPickItem> itemList = new Hashtable<>();
                    for (String key : pickItems.keySet()) {
                        DataPickItem item = pickItems.get(key);
                        itemList.put(item.getItemNum(), item);
                    }

                    DataField field = new DataField(externalName);
                    field.setItemList(itemList);
                    activityDataFields.put(externalName, field);
                    LogF.d("ConfigManager", "Autofilled new custom multi-choice w/ quantity [" + internalName + "], values (" + pickItems.size() + ")");
                } else if (widgetMap != null) {
                    DataField field = new DataField(externalName);
                    field.setKeyValues(widgetMap);
                    activityDataFields.put(externalName, field);
                    LogF.d("ConfigManager", "Autofilled new custom widget [" + internalName + "], values (" + widgetMap.size() + ")");
                } else {
                    LogF.w("ConfigManager", "Did not autofill field [" + internalName + "]");
                }
            } else {
                activityDataFields.put(externalName, new DataField(externalName, value));
                LogF.d("ConfigManager", "Autofilled new custom field [" + internalName + "], value [" + value + "]");
            }
        }

        // Build custom data and insert into activity.
        activity.setData(WorkActivityMessage.buildCustomData(activityDataFields));

        // Returns the destination instance, after its custom data has been rebuilt from the merged
        // map. The source activity is not written to.
        return activity;
    }

    /*
     * Builds filter pages from configuration. Each row's click listener writes into or reads from the
     * same map that the layout method returns, so the map stays live after layout.
     */

    /**
     * Lays out the configured items of a filter page into the given layout.
     *
     * @return the filter values by internal name, or null if the filter has no configuration
     */
    @SuppressWarnings("WeakerAccess")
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

    /**
     * Returns null when no row exists for configState. The cursor is closed before the file is
     * read.
     */
    public static Config getConfigRecord(Context mContext, String configState) {
        LogF.d("ConfigManager", "getConfigRecord");
        ContentResolver resolver = mContext.getContentResolver();
        Uri q = AppDBProvider.getConfigUri(configState);
        Cursor cursor = null;
        Config config = null;
        try {
            cursor = resolver.query(q, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String configData = cursor.getString(cursor.getColumnIndexOrThrow("CONFIG_DATA"));
                    String desc = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
                    String updated = cursor.getString(cursor.getColumnIndexOrThrow("UPDATED"));
                    config = new Config();
                    config.setConfigData(configData);
                    config.setConfigStateName(configState);
                    config.setDescription(desc);
                    config.setUpdated(updated);
                }
            }

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (config != null) {
            try {
                // The CONFIG_DATA column holds only a file name. Here it is replaced by that
                // file's contents. If reading fails, the exception is logged and the returned
                // Config still carries the file name rather than the data.
                String configData = RestClient.readResponse(mContext.openFileInput(config.getConfigData()));
                config.setConfigData(configData);
            }
            catch (FileNotFoundException fx) {
                LogF.e("ConfigManager", "FileNotFoundException: Failed to read configuration file!", fx);
            }
            catch (UnsupportedEncodingException ux) {
                LogF.e("ConfigManager", "UnsupportedEncodingException: Failed to read configuration file!", ux);
            }
            catch (IOException iox) {
                LogF.e("ConfigManager", "IOException: Failed to read configuration file!", iox);
            }
        }
        else {
            LogF.w("ConfigManager", "No configuration found.");
        }
        return config;
    }

    public static boolean hasConfigRecord(Context context, String configState) {
        ContentResolver resolver = context.getContentResolver();
        Uri q = AppDBProvider.getConfigUri(configState);
        Cursor cursor = null;
        try {
            String configFileName;
            cursor = resolver.query(q, null, null, null, null);
            if (cursor.moveToFirst()) {
                configFileName = cursor.getString(cursor.getColumnIndexOrThrow("CONFIG_DATA"));
                try {
                    // A row alone does not count as a record: its file must also open. A row whose
                    // file is missing yields false, so upsert takes the insert path for it.
                    context.openFileInput(configFileName);
                    return true;
                } catch (FileNotFoundException e) {
                    LogF.w("ConfigManager", "FileNotFoundException: No configuration file found.");
                }
            }
            return false;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void setAddressLatLong(Activity activity, HashMap<String, FieldValue> pValueMap, String pLatitude, String pLongitude) {
        setAddressLatLongHelper(activity, pValueMap, pLatitude, pLongitude, "Latitude", "Longitude");
    }


    public static void setPickupAddressLatLong(Activity activity, HashMap<String, FieldValue> pValueMap, String pLatitude, String pLongitude) {
        setAddressLatLongHelper(activity, pValueMap, pLatitude, pLongitude, "PickupLatitude", "PickupLongitude");
    }

    private static void setAddressLatLongHelper(Activity activity, HashMap<String, FieldValue> pValueMap, String pLatitude, String pLongitude, String pLatKey, String pLongKey) {

        if (pValueMap == null) {
            LogF.d("ConfigManager", "No ValueMap saved for this form! Cannot save latitude and longitude.");
            return;
        }

        // Latitude
        FieldValue latVal = pValueMap.get(pLatKey);
        // Returning here means a form without a latitude field never gets its longitude set
        // either. A missing longitude field, however, still leaves the latitude already written.
        if (latVal == null) {
            LogF.d("ConfigManager", "No latitude field configured on this form");
            return;
        }

        // The field's view is assumed to be a TextView. Any other view type throws
        // ClassCastException.
        TextView latView = (TextView) latVal.getView();
        if (latView != null) {
            latView.setText(pLatitude);
            saveValue(activity, latView, pLatitude, pValueMap);
        }
        else {
            LogF.w("ConfigManager", "No view set for latitude");
        }

        // Longitude
        FieldValue longVal = pValueMap.get(pLongKey);
        if (longVal == null) {
            LogF.d("ConfigManager", "No longitude field configured on this form");
            return;
        }

        TextView longView = (TextView) longVal.getView();
        if (longView != null) {
            longView.setText(pLongitude);
            saveValue(activity, longView, pLongitude, pValueMap);
        }
        else {
            LogF.w("ConfigManager", "No view set for longitude");
        }
    }

    /**
     * Falls back to blue when no schedule is loaded or the status has no entry.
     */
    public int getScheduleColor(Context context, String status) {

        if (mSchedule != null) {
            if (mSchedule.containsKey(status)) {
                return mSchedule.get(status);
            }
        }
        return ContextCompat.getColor(context, R.color.blue);
    }

    private static ContentValues copyToContentValues(Config config) {
        ContentValues values = new ContentValues();

        values.put("APP_TYPE_NAME", config.getAppTypeName());
        values.put("DESCRIPTION",  config.getDescription());
        values.put("CONFIG_DATA", config.getConfigData());
        values.put("CONFIG_STATE_NAME", config.getConfigStateName());
        values.put("UPDATED", config.getUpdated());

        return values;
    }

    /**
     * Every config state is stored in the one file "configuration.xml", so inserting overwrites
     * whatever file an existing row points to. The passed Config is changed in place: its data
     * becomes the file name.
     */
    public static synchronized Uri insert(Context context, Config config) {

        // Save config data as a file.

        FileHelper.saveFile(context, "configuration.xml", config.getConfigData());

        // Change the config entry so we only store the file name
        config.setConfigData("configuration.xml");

        // Now copy the rest of the entry data into content values
        ContentValues values = copyToContentValues(config);

        ContentResolver cr = context.getContentResolver();
        Uri result = cr.insert(AppDBProvider.getConfigUri(), values);
        if (result == null) {
            LogF.e("ConfigManager", "Failed to insert config");
        }
        else {
            // Mode 0 is MODE_PRIVATE. The stored timestamp is written only after the row is saved,
            // so it never runs ahead of the database.
            SharedPreferences preferences = context.getSharedPreferences("TetraPrefs", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ConfigUpdated", config.getUpdated());
            editor.commit();
        }
        return result;
    }

    public static synchronized int update(Context context, Config config) {

        // deleteFile returns false when no file exists. That is the normal case on first save, so
        // only success is logged.
        if (context.deleteFile("configuration.xml")) {
            LogF.d("ConfigManager", "Deleted old configuration file");
        }

        // Save config data as a file.

        FileHelper.saveFile(context, "configuration.xml", config.getConfigData());

        // Change the config entry so we only store the file name
        config.setConfigData("configuration.xml");

        // Now copy the rest of the entry data into content values
        ContentValues values = copyToContentValues(config);
        // Only rows matching this config state are touched. Zero means nothing matched, and then
        // the "ConfigUpdated" preference is left at its old value.
        int result = context.getContentResolver().update(AppDBProvider.getConfigUri(config.getConfigStateName()), values, null, null);
        if (result == 0) {
            LogF.e("ConfigManager", "Failed to update configuration record!");
        }
        else {
            SharedPreferences preferences = context.getSharedPreferences("TetraPrefs", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ConfigUpdated", config.getUpdated());
            editor.commit();
        }
        return result;
    }

    public static synchronized void upsert(Context context, Config config) {
        // Both branches rewrite the same file and overwrite config's data with the file name, so
        // after this call the caller's Config no longer holds the configuration text.
        if (hasConfigRecord(context, config.getConfigStateName())) {
            update(context, config);
        }
        else {
            insert(context, config);
        }
    }

    public static synchronized int delete(Context context, String configState) {
        ContentResolver cr = context.getContentResolver();
        Uri q = AppDBProvider.getConfigUri(configState);
        int result = cr.delete(q, null, null);
        if (result == 0) {
            LogF.w("ConfigManager", "Failed to delete config ["+configState+"]");
        }
        return result;
    }

    /**
     * Rows, the "ConfigVersion" and "ConfigUpdated" preferences, the instance and the file are all
     * cleared. This happens even when no rows were deleted, so a leftover file or preference is
     * still removed.
     */
    public static synchronized int deleteAll(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri q = AppDBProvider.getConfigAllUri();
        int result = cr.delete(q, null, null);
        if (result > 0) {
            LogF.d("ConfigManager", "Deleted all config ("+result+")");
        }

        // Clear the preferences tied to the configuration
        SharedPreferences preferences = context.getSharedPreferences("TetraPrefs", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("ConfigVersion");
        editor.remove("ConfigUpdated");
        editor.commit();

        clearInstance();

        if (FileHelper.deleteFile(context, "configuration.xml")) {
            LogF.d("ConfigManager", "Deleted configuration file!");
        }

        return result;
    }

    private void dialogMessage(Context context, String title, String msg) {
        iOSDialogBuilder builder = new iOSDialogBuilder(context)
                .setTitle(title)
                .setSubtitle(msg)
                .setBoldPositiveLabel(true)
                .setCancelable(false)
                .setPositiveListener("Ok", dialog -> dialog.dismiss());

        builder.build().show();
    }
} //END ConfigManager class
