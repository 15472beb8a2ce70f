package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.content.res.Configuration;

import androidx.core.app.JobIntentService;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Area;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Config;
import com.velrerix.wfm.common.entity.ConfigModeEnum;
import com.velrerix.wfm.common.entity.ConfigStateEnum;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.DataTypeEnum;
import com.velrerix.wfm.common.entity.DataVersion;
import com.velrerix.wfm.common.entity.Feedback;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivitySummaryItem;
import com.velrerix.wfm.common.filter.FilterManager;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.AreaLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.DataVersionLifecycle;
import com.velrerix.wfm.common.lifecycle.FeedbackLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AreasParser;
import com.velrerix.wfm.common.parser.BusinessesParser;
import com.velrerix.wfm.common.parser.ConfigParser;
import com.velrerix.wfm.common.parser.CostParser;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.parser.DataVersionsParser;
import com.velrerix.wfm.common.parser.FeedbackParser;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.parser.WorkActivitySummaryParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method sends one request through RestClient and, on HTTP 200, parses the body and
 * writes the result to the local database. Any other code returns the response without local
 * changes. Results go back to the caller, and only the methods that call postSuccessUpdate or
 * postFailedUpdate also post them.
 */
public class CommsIntentService extends JobIntentService
{
    private Context mContext;

    /**

     Gets a list of areas

     @param key String representing the request key data
     @return RestResponse Returns REST response

     **/

    public RestResponse getAreas(String key)
    {
        RestResponse response = RestClient.getInstance(mContext).getAreas(key);

        // Only exactly 200 counts as success. Any other code, including other 2xx codes, leaves
        // local data alone.
        if(response.getHttpCode() == 200)
        {
            AreasParser parser = new AreasParser();
            List<Area>      itemList = parser.parse(response.getData());
            List<String> validNames   = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " areas");
            AreaLifecycle.upsert(mContext, itemList);

            // Delete local areas that have been deleted on the server

            for(Area item : itemList)
            {
                validNames.add(item.getName());
            }
            // A successful but empty list passes an empty keep list to deleteOld.
            AreaLifecycle.deleteOld(mContext, validNames);
        }
        return response;
    }

    /**

     Gets a list of available businesses

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getBusinesses(String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).getBusinesses(filterData);

        if(response.getHttpCode() == 200)
        {
            BusinessesParser  parser   = new BusinessesParser();
            List<Business>    itemList = parser.parse(response.getData());
            List<String>      validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " businesses");
            BusinessLifecycle.upsert(mContext, itemList);

            // Delete local businesses that have been deleted on the server

            for(Business item : itemList)
            {
                validNums.add(item.getName());
            }
            BusinessLifecycle.deleteOld(mContext, validNums);
        }
        return response;
    }

    /**

     Gets information for one business

     @param key String to filter returned business (there should be one)
     @return RestResponse Returns REST response

     **/

    public RestResponse getBusiness(String key)
    {
        RestResponse response = RestClient.getInstance(mContext).getBusiness(key);

        if(response.getHttpCode() == 200)
        {
            BusinessesParser  parser   = new BusinessesParser();
            List<Business>    itemList = parser.parse(response.getData());
            // Zero or several results leave local data unchanged, while the response is still
            // returned as received.
            if(itemList.size() == 1)
            {
                BusinessLifecycle.upsert(mContext, itemList.get(0));
            }
        }
        return response;
    }

    /**

     Gets system configuration

     @return RestResponse Returns REST response

     **/

    public RestResponse getConfig()
    {
        RestResponse response;
        ConfigManager configManager = BaseApp.getConfigManager();

        RestClient restClient = RestClient.getInstance(mContext);

        // Retrieve config meta data

        response = restClient.getConfig(BaseApp.getAppTypeEnum(), ConfigStateEnum.PRODUCTION, ConfigModeEnum.NO_CONFIG_DATA);

        // The first request asks for metadata only. The config body is fetched in a second request
        // only when isNewConfiguration reports the updated time as new.
        if(response.getHttpCode() == 200)
        {
            // Meta data retrieved. See if we need to retrieve config data

            ConfigParser configParser = new ConfigParser();
            Config       config = configParser.parse(response.getData());

            if(config == null)
            {
                return response;        // Could not parse meta data from server, can't continue
            }
            if(! configManager.isNewConfiguration(mContext, config.getUpdated()))
            {
                configManager.getVersion(mContext);
                // The caller gets the metadata response here, not a config data response.
                return response;     // No need to retrieve config data from the server
            }

            // Retrieve config data

            response = restClient.getConfig(BaseApp.getAppTypeEnum(), ConfigStateEnum.PRODUCTION, ConfigModeEnum.CONFIG_DATA_ONLY);

            // From here on, response holds the second reply, so a failed data request is what the
            // caller sees even though the metadata call succeeded.
            if(response.getHttpCode() == 200)
            {
                // Parse config data and update local database

                config.setConfigData(response.getData());
                if(config.getConfigData() != null)
                {
                    // The config is stored only when parseConfiguration returns true. A false
                    // result writes nothing here and skips the rebuild.
                    if(configManager.parseConfiguration(mContext, config.getConfigData()))
                    {
                        ConfigManager.upsert(mContext, config);

                        // Filters are cleared and aux columns rebuilt only after the new config
                        // has been parsed and stored, and only for apps other than TS and DTA.
                        switch(BaseApp.getAppTypeEnum())
                        {
                            case TS:
                            case DTA:
                                break;
                            default:
                                new FilterManager().deleteAll(mContext);
                                LogF.d("CommsIntentService", "Rebuilding aux columns...");
                                CustomerLifecycle.rebuildAuxFields(mContext);
                                WorkActivityLifecycle.rebuildAuxFields(mContext);
                                WorkOrderLifecycle.rebuildAuxFields(mContext);
                                LogF.d("CommsIntentService", "Rebuilding complete.");
                                break;
                        }
                    }
                }
            }
        }
        return response;
    }

    /**

     Gets public work activities within a certain radius of a location

     @param filterData String requesting the radius activities
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCrewRadius(String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).getPublicCrewRadius(filterData);
        response.getHttpCode();
        return response;
    }

    /**

     Gets public customer data

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCustomer(String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).getPublicCustomer(filterData);
        if(response.getHttpCode() == 200 && BaseApp.getAppTypeEnum() != AppTypeEnum.TS
                && BaseApp.getAppTypeEnum() == AppTypeEnum.DTA)
        {
            // No local processing of public customer data
        }
        return response;
    }

    /**

     Gets a cost

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getCost(String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).getCost(filterData);

        if(response.getHttpCode() == 200)
        {
            CostParser  parser   = new CostParser();
            Cost    item   = parser.parse(response.getData());

            CostLifecycle.upsert(mContext, item);
        }
        return response;
    }

    /**

     Gets a cost (Admin)

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getCostAdmin(String filterData)
    {
        return RestClient.getInstance(mContext).getCostAdmin(filterData);
    }

    /**

     Gets a list of available costs

     @return RestResponse Returns REST response

     **/

    public RestResponse getCosts()
    {
        RestResponse response = RestClient.getInstance(mContext).getCosts();

        if(response.getHttpCode() == 200)
        {
            CostParser parser = new CostParser();
            List<Cost> itemList = parser.parseList(response.getData());
            List<String> validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " costs");
            CostLifecycle.upsert(mContext, itemList);

            // Delete local costs that have been deleted on the server

            for(Cost item : itemList)
            {
                validNums.add(item.getCostNum());
            }
            // Costs are kept by getCostNum, so a cost the server omits is passed to deleteOld as
            // not valid.
            CostLifecycle.deleteOld(mContext, validNums);
        }
        return response;
    }

    /**

     Gets a customer

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getCustomer(String filterData)
    {
        switch(BaseApp.getAppTypeEnum())
        {
            case DA:
            case MA:
            case DTP:
                break;
            default:
                // Callers must handle a null return for app types other than DA, MA and DTP, since
                // no request is sent for them.
                return null;    // Only defined for above applications
        }

        RestResponse response = RestClient.getInstance(mContext).getCustomer(filterData);

        if(response.getHttpCode() == 200)
        {
            CustomersParser  parser   = new CustomersParser();
            Customer item   = parser.parse(response.getData());
            CustomerLifecycle.upsert(mContext, item);
        }
        return response;
    }

    /**

     Gets a list of customers

     @return RestResponse Returns REST response

     **/

    public RestResponse getCustomers()
    {
        RestResponse response = RestClient.getInstance(mContext).getCustomers();

        if(response.getHttpCode() == 200)
        {
            CustomersParser  parser   = new CustomersParser();
            List<Customer>         itemList = parser.parseList(response.getData());
            List<String>           validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " customers");
            CustomerLifecycle.upsert(mContext, itemList);

            // Delete local customers that have been deleted on the server

            for(Customer item : itemList)
            {
                validNums.add(item.getCustomerNum());
            }
            // Customers are kept by getCustomerNum, and this call always purges, unlike
            // getCustomerSummary.
            CustomerLifecycle.deleteOld(mContext, validNums);
        }
        return response;
    }

    /**

     Gets a list of customer summary badges (customer numbers and last updated times)

     @param filterData filter for the request, or null for all customers
     @return RestResponse Returns REST response

     **/

    public RestResponse getCustomerSummary(String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).getCustomerSummary(filterData);

        if(response.getHttpCode() == 200)
        {
            CustomersParser  parser   = new CustomersParser();
            List<Customer>         itemList  = parser.parseList(response.getData());
            List<String>           validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " customers");
            // The upsert runs for filtered and unfiltered calls alike, and only the delete depends
            // on filterData. For example, a filter that returns 3 of 50 local customers updates
            // those 3 and deletes none.
            CustomerLifecycle.upsert(mContext, itemList);

            // Delete local customers that have been deleted on the server. Don't delete if we are retrieving
            // a subset of the total list

            for(Customer item : itemList)
            {
                validNums.add(item.getCustomerNum());
            }
            if(filterData == null)
            {
                CustomerLifecycle.deleteOld(mContext, validNums);
            }
        }
        return response;
    }

    private RestResponse getAllDataVersions(int parentId)
    {
        RestResponse response = RestClient.getInstance(mContext).getDataVersions();

        if(response.getHttpCode() == 200)
        {
            DataVersionsParser parser = new DataVersionsParser();
            List<DataVersion> itemList = parser.parse(response.getData());
            List<String> validNames = new ArrayList<>();        // valid system data names returned from server
            List<String> upToDate = new ArrayList<>();        // valid pick list internal names returned from server
            int             reqCount = 0;        // number of system/list change requests generated by this call

            LogF.d("CommsIntentService", "Found " + itemList.size() + " data versions");

            for(DataVersion item : itemList)
            {
                // getDataTypeName() must not be null, because equals is called on it before
                // valueOf ever runs.
                if(item.getDataTypeName().equals(DataTypeEnum.PICKLIST.name()))
                {
                    LogF.d("CommsIntentService", "Processing Picklist name [" + item.getPickListName() + "], internal name [" + item.getInternalName() + "], published [" + item.getPublished() + "]");
                }
                else
                {
                    LogF.d("CommsIntentService", "Processing system data [" + item.getDataTypeName() + "], published [" + item.getPublished() + "]");
                }

                // See if we already have it

                if(! DataVersionLifecycle.hasMatchingDataVersion(mContext, item))
                {
                    // Does not exist locally or exists and has new published time
                    // Format request for list, process and see if it updates the local column

                    LogF.d("CommsIntentService", "Contents are stale.");
                    // The version row is written before the matching list request is queued, not
                    // after that request completes.
                    DataVersionLifecycle.upsert(mContext, item);

                    try
                    {
                        switch(DataTypeEnum.valueOf(item.getDataTypeName()))
                        {
                            case APPOINTMENT_WINDOW:
                                RequestManager.getAppointmentWindows(mContext);
                                break;
                            case AREA:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getAreas(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getAreas(mContext, false);
                                }
                                break;
                            case BUSINESS:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getBusinesses(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getBusinesses(mContext, false);
                                }
                                break;
                            case COST:
                                RequestManager.getCosts(mContext);
                                break;
                            case CUSTOMER:
                                RequestManager.getCustomerSummary(mContext, false);
                                break;
                            case REGION:
                                RequestManager.getRegions(mContext);
                                break;
                            case REGION_COMMISSION:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getRegionCommissions(mContext);
                                }
                                else
                                {
                                    // On apps other than DA this continue skips both reqCount++
                                    // and the add to validNames below. REGION_COMMISSION is then
                                    // left out of the keep list passed to deleteOld, even though
                                    // its version was already upserted above.
                                    continue;
                                }
                                break;
                            case SKILL:
                                RequestManager.getSkills(mContext);
                                break;
                            case PICKLIST:
                                if(BaseApp.getAppTypeEnum() != AppTypeEnum.TS
                                        && BaseApp.getAppTypeEnum() != AppTypeEnum.DTA)
                                {
                                    RequestManager.getPickItems(mContext, item.getInternalName());
                                }
                                else
                                {
                                    RequestManager.getPublicPickItems(mContext, item.getInternalName());
                                }
                                break;
                            case PRIORITY:
                                RequestManager.getPriorities(mContext);
                                break;
                            case WORK_ACTION:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getWorkActions(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getWorkActions(mContext, false);
                                }
                                break;
                            case WORK_ACTIVITY_CODE:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getWorkActivityCodes(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getWorkActivityCodes(mContext, false);
                                }
                                break;
                            case WORK_ORDER_CODE:
                                if(BaseApp.getAppTypeEnum() == AppTypeEnum.DA)
                                {
                                    RequestManager.getWorkOrderCodes(mContext, true);
                                }
                                else
                                {
                                    RequestManager.getWorkOrderCodes(mContext, false);
                                }
                                break;
                            case PROMOTION:
                                RequestManager.getPromotions(mContext);
                                break;
                            default:
                                LogF.e("CommsIntentService", "Unhandled Data Type Enum: " + item.getDataTypeName());
                                // As with the non-DA REGION_COMMISSION case, continue skips
                                // reqCount and both keep lists, so this entry counts as neither a
                                // request nor a valid name.
                                continue;
                        }
                        // This line is reached only after a request was queued, so reqCount ends
                        // as the number of child requests this call issued. For example, AREA
                        // stale, SKILL current and REGION_COMMISSION stale on a non-DA app give
                        // reqCount 1 and validNames [AREA, SKILL].
                        reqCount++;
                    }
                    catch(IllegalArgumentException _e)
                    {
                        // A name that DataTypeEnum does not declare makes valueOf throw
                        // IllegalArgumentException, and it is skipped here the same way. Its
                        // version row was still upserted above, and it is left out of the keep
                        // lists.
                        LogF.e("CommsIntentService", "Unhandled Data Type Enum: " + item.getDataTypeName());
                        continue;
                    }
                }
                else
                {
                    LogF.i("CommsIntentService", "Contents are up to date.");
                }
                // Entries that were already current are recorded here too, so the purge below
                // removes only versions the server no longer lists. Pick lists are kept by
                // internal name because many entries share the single PICKLIST type name.
                if(item.getDataTypeName().equals(DataTypeEnum.PICKLIST.name()))
                {
                    upToDate.add(item.getInternalName());
                }
                else
                {
                    validNames.add(item.getDataTypeName());
                }
            }

            // Delete old list data here

            LogF.d("CommsIntentService", "Purging old system data and pick lists");
            // Both purges run only after the whole list has been walked. Running them inside the
            // loop would delete entries that later items still add to the keep lists.
            DataVersionLifecycle.deleteOld(mContext, validNames);
            DataVersionLifecycle.deleteOldPickLists(mContext, upToDate);
            LogF.d("CommsIntentService", "Purge done.");

            // reqCount is posted with the parent ID as the number of child requests generated. A
            // non-200 reply posts a failure instead and writes no data versions.
            postSuccessUpdate(parentId, CommsOpEnum.GET_DATA_VERSIONS.name(), response, reqCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_DATA_VERSIONS.name(), response);
        }
        return response;
    }

    private RestResponse getTSDataVersions(int parentId)
    {
        RestResponse response = RestClient.getInstance(mContext).getDataVersions();

        if(response.getHttpCode() == 200)
        {
            DataVersionsParser  parser   = new DataVersionsParser();
            List<DataVersion>   itemList = parser.parse(response.getData());
            List<String>        validNames = new ArrayList<>();        // valid system data names returned from server
            List<String>        upToDate = new ArrayList<>();        // valid pick list internal names returned from server
            ArrayList<Integer>  childReqIds = new ArrayList<>();     // request IDs moved to layer 2

            LogF.d("CommsIntentService", "Found " + itemList.size() + " data versions");

            for(DataVersion item : itemList)
            {
                DataTypeEnum dataType;
                try
                {
                    // Unknown type names are dropped here, before the item is logged or anything
                    // is written.
                    dataType = DataTypeEnum.valueOf(item.getDataTypeName());
                }
                catch(IllegalArgumentException _e)
                {
                    LogF.e("CommsIntentService", "Unhandled Data Type Enum: " + item.getDataTypeName());
                    continue;
                }

                // TS/DTA only use these data types; all others are skipped

                switch (dataType)
                {
                    case BUSINESS:
                    case PRIORITY:
                    case REGION:
                    case SKILL:
                    case WORK_ACTION:
                    case WORK_ACTIVITY_CODE:
                        LogF.d("CommsIntentService", "Processing system data [" + item.getDataTypeName() + "], published [" + item.getPublished() + "]");
                        break;
                    case PICKLIST:
                        LogF.d("CommsIntentService", "Processing Picklist name [" + item.getPickListName() + "], internal name [" + item.getInternalName() + "], published [" + item.getPublished() + "]");
                        break;
                    default:
                        // Types outside this set get no version upsert and no request, and they
                        // are left out of both keep lists passed to the purge below.
                        continue;
                }

                // See if we already have it

                if(!DataVersionLifecycle.hasMatchingDataVersion(mContext, item))
                {
                    // Does not exist locally or exists and has new published time
                    // If we have it, it's out of date

                    // Format request for list, process and see if it updates the local column

                    LogF.d("CommsIntentService", "Contents are stale.");
                    DataVersionLifecycle.upsert(mContext, item);

                    switch (dataType)
                    {
                        case BUSINESS:
                            // The value returned by each RequestManager call is collected in
                            // childReqIds. TS and DTA always pass false and use getPickItems,
                            // unlike the DA branches in getAllDataVersions. For example, SKILL
                            // stale, PRIORITY current and COST listed give one entry in
                            // childReqIds and validNames [SKILL, PRIORITY], and COST is skipped.
                            childReqIds.add(RequestManager.getBusinesses(mContext, false));
                            break;
                        case PICKLIST:
                            childReqIds.add(RequestManager.getPickItems(mContext, item.getInternalName()));
                            break;
                        case PRIORITY:
                            childReqIds.add(RequestManager.getPriorities(mContext));
                            break;
                        case REGION:
                            childReqIds.add(RequestManager.getRegions(mContext));
                            break;
                        case SKILL:
                            childReqIds.add(RequestManager.getSkills(mContext));
                            break;
                        case WORK_ACTION:
                            childReqIds.add(RequestManager.getWorkActions(mContext, false));
                            break;
                        case WORK_ACTIVITY_CODE:
                            childReqIds.add(RequestManager.getWorkActivityCodes(mContext, false));
                            break;
                        default:
                            // TS/DTA doesn't use other items
                            LogF.e("CommsIntentService", "Skipping Data Type Enum: " + item.getDataTypeName());
                            continue;
                    }
                }
                else
                {
                    LogF.i("CommsIntentService", "Contents are up to date.");
                }
                if(item.getDataTypeName().equals(DataTypeEnum.PICKLIST.name()))
                {
                    upToDate.add(item.getInternalName());
                }
                else
                {
                    validNames.add(item.getDataTypeName());
                }
            }

            // Delete old list data here

            LogF.d("CommsIntentService", "Purging old system data and pick lists");
            DataVersionLifecycle.deleteOld(mContext, validNames);
            DataVersionLifecycle.deleteOldPickLists(mContext, upToDate);
            LogF.d("CommsIntentService", "Purge done.");
            // The collected IDs are posted instead of a count. The list is empty when every listed
            // version was already current.
            postSuccessUpdate(parentId, CommsOpEnum.GET_DATA_VERSIONS.name(), response, childReqIds);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_DATA_VERSIONS.name(), response);
        }
        return response;
    }

    /**

     Get data versions

     @param parentId parent request ID
     @return RestResponse Returns REST response

     **/

    public RestResponse getDataVersions(int parentId)
    {
        LogF.d("CommsIntentService", "getDataVersions");
        switch(BaseApp.getAppTypeEnum())
        {
            case TS:
            case DTA:
                // TS and DTA take the reduced path, and every other app type falls through to
                // getAllDataVersions.
                return getTSDataVersions(parentId);
        }
        return getAllDataVersions(parentId);
    }

    /**

     Gets system distance data

     @param filterData distance request data
     @return RestResponse Returns REST response

     **/

    public RestResponse getDistance(String filterData)
    {
        LogF.d("CommsIntentService", "getDistance");

        // Returns null rather than a RestResponse when filterData is null, when it cannot be
        // parsed, when the app type has no distance key, or when the key lookup yields null.
        // Callers must check for null.
        if(filterData == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }
        DistanceRequestParser drp = new DistanceRequestParser();
        DistanceRequest dr = drp.parse(filterData);

        if(dr == null)
        {
            LogF.e("CommsIntentService", "Failed to parse distance request data");
            return null;
        }

        RestResponse response;

        // Get language

        Configuration conf = mContext.getResources().getConfiguration();
        // The device's current language code is sent with the distance request.
        String language = conf.locale.getLanguage();

        String Key;

        // DA and MA share ts_distance_api_key with TS. Any other unlisted app type returns null
        // before a request is made.
        switch(BaseApp.getAppTypeEnum())
        {
            case TS:
                Key = mContext.getString(R.string.ts_distance_api_key);
                break;
            case DTA:
                Key = mContext.getString(R.string.dta_distance_api_key);
                break;
            case DA:
                Key = mContext.getString(R.string.ts_distance_api_key);
                break;
            case MA:
                Key = mContext.getString(R.string.ts_distance_api_key);
                break;
            case DTP:
                Key = mContext.getString(R.string.dtp_distance_api_key);
                break;
            default:
                LogF.e("CommsIntentService", "getDistance not support for this app type [" + BaseApp.getAppTypeName() + "]");
                return null;
        }
        if(Key == null)
        {
            LogF.e("CommsIntentService", "getDistance: Missing api key for app type [" + BaseApp.getAppTypeName() + "]");
            return null;
        }

        response = RestClient.getInstance(mContext).getDistance(dr.getOriginLatLong(), dr.getDestinationLatLong(), dr.getDepartureTime(), language, Key);

        return response;
    }

    /**

     Computes a cost

     @param parentId parent request ID
     @param filterData cost request data
     @return RestResponse Returns REST response

     **/

    public RestResponse computeCost(int parentId, String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).computeCost(filterData);
        if(response.getHttpCode() == 200)
        {
            // The response body is passed as the update payload with zero child requests, and the
            // response object itself is passed as null.
            postSuccessUpdate(parentId, CommsOpEnum.COMPUTE_COST.name(), null, response.getData(),  0);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.COMPUTE_COST.name(), response);
        }
        return response;
    }

    /**

     Requests the next business number

     @return RestResponse Returns REST response

     **/

    public RestResponse getNextBusinessNum()
    {
        return RestClient.getInstance(mContext).getNextBusinessNum();
    }

    /**

     Gets a public crew

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCrew(String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).getPublicCrew(filterData);
        if(response.getHttpCode() == 200)
        {
            PublicCrewParser parser = new PublicCrewParser();
            PublicCrew  item = parser.parse(response.getData());
            AllUserLifecycle.upsert(mContext, item);
        }
        return response;
    }

    /**

     getPublicCustomerActivities

     @param parentId parent request ID. Should generate zero or more actual data requests
     @param filterData string filter
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicCustomerActivities(int parentId, String filterData)
    {
        int childCount = 0;        // number of child requests generated

        RestResponse response = RestClient.getInstance(mContext).getPublicCustomerActivities(filterData);
        if(response.getHttpCode() == 200)
        {
            WorkActivitySummaryParser parser = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> itemList = parser.parse(response.getData());
            List<String> validNums = new ArrayList<>();        // valid IDs returned from server

            LogF.d("CommsIntentService", "Found " + itemList.size() + " customer work activities");
            for (WorkActivitySummaryItem wasi : itemList)
            {
                // We need to retrieve an activity if we don't have it, or it has a different update count

                if(! WorkActivityLifecycle.hasWorkActivityByUpdateCount(mContext, wasi.getActivityNum(), wasi.getUpdateCount()))
                {
                    RequestManager.getPublicWorkActivity(mContext, wasi.getActivityNum());
                    childCount++;
                }
                else
                {
                    LogF.d("CommsIntentService", "Activity [" + wasi.getActivityNum() + "] is fresh.");
                }
                // Fresh activities are kept too, so deleteOld removes only activities the response
                // no longer lists.
                validNums.add(wasi.getActivityNum());
            }
            WorkActivityLifecycle.deleteOld(mContext, validNums);
            // childCount is zero when every activity is already fresh, and the success is still
            // posted.
            postSuccessUpdate(parentId, CommsOpEnum.GET_PUBLIC_CUSTOMER_ACTIVITIES.name(), response, childCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_PUBLIC_CUSTOMER_ACTIVITIES.name(), response);
        }
        return response;
    }

    /**

     Retrieves feedback

     @param filterData filter for the request
     @return RestResponse Returns REST response

     **/

    public RestResponse getPublicFeedback(String filterData)
    {
        RestResponse response = RestClient.getInstance(mContext).getPublicFeedback(filterData);
        if(response.getHttpCode() == 200)
        {
            FeedbackParser parser = new FeedbackParser();
            Feedback feedback = parser.parse(response.getData());
            FeedbackLifecycle.upsert(mContext, feedback);
        }
        return response;
    }


}
