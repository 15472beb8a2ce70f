package com.velrerix.wfm.common.comms;

import android.content.Context;

import androidx.core.app.JobIntentService;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.entity.PickListVersion;
import com.velrerix.wfm.common.entity.Priority;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.entity.RegionCommission;
import com.velrerix.wfm.common.entity.Reminder;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.entity.Trip;
import com.velrerix.wfm.common.entity.WorkActivitySummaryItem;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.PriorityLifecycle;
import com.velrerix.wfm.common.lifecycle.PromotionLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.lifecycle.ReminderLifecycle;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.lifecycle.TripLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.PickItemsParser;
import com.velrerix.wfm.common.parser.PickListsParser;
import com.velrerix.wfm.common.parser.PrioritiesParser;
import com.velrerix.wfm.common.parser.PromotionsParser;
import com.velrerix.wfm.common.parser.RegionCommissionParser;
import com.velrerix.wfm.common.parser.RegionsParser;
import com.velrerix.wfm.common.parser.ReminderParser;
import com.velrerix.wfm.common.parser.SkillsParser;
import com.velrerix.wfm.common.parser.TripParser;
import com.velrerix.wfm.common.parser.UserBusinessesParser;
import com.velrerix.wfm.common.parser.UsersParser;
import com.velrerix.wfm.common.parser.WorkActivitySummaryParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each method makes one REST call through the RestClient singleton and returns its RestResponse.
 * On HTTP 200 most methods also parse the body and refresh the local store through the lifecycle
 * classes; list refreshes upsert first and then delete rows missing from the response.
 */
public class CommsIntentService extends JobIntentService
{
    /**
     * Passed to every RestClient and lifecycle call in this class.
     */
    private Context mContext;

    public RestResponse getPublicPickItems(String list)
    {
        LogF.d("CommsIntentService", "getPublicPickItems: " + list);

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPublicPickItems(list);

        // Only HTTP 200 counts as success. Any other code, including other 2xx codes, leaves the
        // store untouched, and the response is returned as is.
        if (rr.getHttpCode() == 200)
        {
            processPickItems(list, rr.getData());
        }

        return rr;
    }

    private void processPickItems(String list, String data)
    {
        PickItemsParser pl = new PickItemsParser();
        List<PickItem> itemList = pl.parseItems(data);
        PickListVersion plv = pl.parseVersion(data);

        // Without version data nothing is stored, and the stored items of this list stay as they
        // were.
        if (plv == null)
        {
            return;
        }

        // Check list belongs to user's business
        if (!BaseApp.isInUserBusiness(plv.getBusinessName()))
        {
            LogF.d("CommsIntentService", "Picklist Name [" + plv.getName() + "], Internal [" + list +
                    "] not in user's business. Skipping.");
            return;
        }

        LogF.d("CommsIntentService", "Picklist Name [" + plv.getName() + "], Internal [" + list + "], Updated [" +
                plv.getUpdated() + "], Published [" + plv.getPublished() + "]");

        // The header is created only when missing. An existing header keeps its name, description
        // and business even if the response carries different values.
        if (!PickListLifecycle.hasPickList(mContext, plv.getInternalName()))
        {
            PickList plh = new PickList();
            plh.setName(plv.getName());
            plh.setInternalName(plv.getInternalName());
            plh.setDescription(plv.getDescription());
            plh.setBusinessName(plv.getBusinessName());

            PickListLifecycle.insertPickList(mContext, plh);
        }

        // Items are replaced as a whole: all stored items of the list are removed before the
        // parsed ones go in, so an empty item list clears the list. Storage is keyed by the
        // internal name from the response, not by the list argument, which is only logged.
        PickListLifecycle.deleteAllPickItems(mContext, plv.getInternalName());
        PickListLifecycle.insertPickItems(mContext, plv.getInternalName(), itemList);
    }

    public RestResponse getPickLists()
    {
        LogF.d("CommsIntentService", "getPickLists");

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPickLists();

        if (rr.getHttpCode() == 200)
        {
            List<PickList> headers = PickListsParser.parseList(rr.getData());
            // A null parse result leaves the store untouched, while the 200 response is still
            // returned.
            if (headers != null)
            {
                for (PickList plh : headers)
                {
                    // Headers are only upserted. A header no longer returned by the server stays
                    // stored, unlike the priority, region and skill refreshes that delete unlisted
                    // rows.
                    PickListLifecycle.upsertPickLists(mContext, plh);
                }

                LogF.d("CommsIntentService", "Processsed " + headers.size() + " pick list headers");
            }
        }

        return rr;
    }

    public RestResponse getPickItems(String internalName)
    {
        LogF.d("CommsIntentService", "getPickItems: " + internalName);

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPickItems(internalName);

        if (rr.getHttpCode() == 200)
        {
            processPickItems(internalName, rr.getData());
        }

        return rr;
    }

    public RestResponse getPickItem(String internalName, String itemName)
    {
        LogF.d("CommsIntentService", "getPickItem: " + internalName);

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPickItem(internalName, itemName);

        if (rr.getHttpCode() == 200)
        {
            PickItemsParser pl = new PickItemsParser();
            List<PickItem> itemList = pl.parseItems(rr.getData());
            // Only the first parsed item is stored. An empty parse leaves the store unchanged, and
            // the 200 response still goes back to the caller.
            if (itemList.isEmpty())
            {
                return rr;
            }

            PickItem pi = itemList.get(0);
            LogF.d("CommsIntentService", "Pickitem Name [" + pi.getName() + "], list [" + internalName +
                    "], Update Count [" + pi.getUpdateCount() + "]");
            PickListLifecycle.upsertPickItem(mContext, internalName, pi);
        }

        return rr;
    }

    public RestResponse getPriorities()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPriorities();

        if (rr.getHttpCode() == 200)
        {
            PrioritiesParser pl = new PrioritiesParser();
            List<Priority> prList = pl.parse(rr.getData());
            List<String> prNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + prList.size() + " priorities");
            // Upsert runs before deleteOld, and deleteOld receives exactly the numbers just
            // returned, so stored priorities missing from the response are removed.
            PriorityLifecycle.upsert(mContext, prList);

            for (Priority pr : prList)
            {
                prNums.add(pr.getPriorityNum());
            }

            PriorityLifecycle.deleteOld(mContext, prNums);
        }

        return rr;
    }

    public RestResponse getPriority(String name)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPriority(name);

        if (rr.getHttpCode() == 200)
        {
            PrioritiesParser pl = new PrioritiesParser();
            List<Priority> prList = pl.parse(rr.getData());
            // Single-record fetch: upsert only, nothing is deleted.
            PriorityLifecycle.upsert(mContext, prList);
        }

        return rr;
    }

    public RestResponse createPriority(String data)
    {
        // Null arguments return null instead of a RestResponse, so callers must check for null
        // before reading the HTTP code.
        if (data == null)
        {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.createPriority(data);
    }

    public RestResponse updatePriority(String key, String data)
    {
        // Both key and data must be non-null, otherwise null is returned and no request is made.
        if (key == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        if (data == null)
        {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.updatePriority(key, data);
    }

    public RestResponse deletePriority(String key)
    {
        // A null key returns null without a request.
        if (key == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.deletePriority(key);
    }

    // ==================================================================
    //                          PROMOTION METHODS
    // ==================================================================

    public RestResponse getPromotions()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPromotions();

        if (rr.getHttpCode() == 200)
        {
            PromotionsParser pl = new PromotionsParser();
            List<Promotion> prList = pl.parseList(rr.getData());
            List<String> prNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + prList.size() + " promotions");
            PromotionLifecycle.upsert(mContext, prList);

            for (Promotion pr : prList)
            {
                prNums.add(pr.getPromotionNum());
            }

            PromotionLifecycle.deleteOld(mContext, prNums);
        }

        return rr;
    }

    public RestResponse getPromotionByName(String name, String activityType)
    {
        LogF.d("CommsIntentService", "getPromotionByName");
        // Only name is checked; activityType is passed to the client as given. The response is
        // returned without being parsed or stored.
        if (name == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getPromotionByName(name, activityType);
    }

    public RestResponse getPromotionByNumber(String pid)
    {
        LogF.d("CommsIntentService", "getPromotionByName");
        if (pid == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getPromotionByNumber(pid);
        if (rr.getHttpCode() == 200)
        {
            PromotionsParser pl = new PromotionsParser();
            Promotion promotion = pl.parse(rr.getData());

            // Insert or update is decided by the promotion number in the response body, not by
            // pid.
            if (PromotionLifecycle.hasPromotion(mContext, promotion.getPromotionNum()))
            {
                PromotionLifecycle.update(mContext, promotion);
            }
            else
            {
                PromotionLifecycle.insert(mContext, promotion);
            }
        }

        return rr;
    }

    // ==================================================================
    //                      REMINDER DATA METHODS
    // ==================================================================

    public RestResponse getReminder(String pid)
    {
        LogF.d("CommsIntentService", "getReminder");
        if (pid == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getReminder(pid);
        if (rr.getHttpCode() == 200)
        {
            ReminderParser pl = new ReminderParser();
            Reminder reminder = pl.parse(rr.getData());
            // On a parse failure the 200 response is still returned, so callers see success
            // although nothing was stored.
            if (reminder == null)
            {
                LogF.e("CommsIntentService", "getWorkTemplate() Failed to parse response.");
                return rr;
            }

            // Insert or update is keyed by the reminder number from the body, not by pid.
            if (ReminderLifecycle.hasReminder(mContext, reminder.getReminderNum()))
            {
                ReminderLifecycle.update(mContext, reminder);
            }
            else
            {
                ReminderLifecycle.insert(mContext, reminder);
            }
        }

        return rr;
    }

    public RestResponse getRemindersSummary(int requestID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRemindersSummary();

        if (rr.getHttpCode() == 200)
        {
            ReminderParser pl = new ReminderParser();
            List<Reminder> reminderList = pl.parseList(rr.getData());
            List<String> reminderNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + reminderList.size() + " reminders");

            for (Reminder reminder : reminderList)
            {
                // Each reminder is updated or inserted one by one, and its number is collected so
                // deleteOld can remove stored reminders absent from the summary.
                if (ReminderLifecycle.hasReminder(mContext, reminder.getReminderNum()))
                {
                    ReminderLifecycle.update(mContext, reminder);
                }
                else
                {
                    ReminderLifecycle.insert(mContext, reminder);
                }

                reminderNums.add(reminder.getReminderNum());
            }

            ReminderLifecycle.deleteOld(mContext, reminderNums);
            // The success update always reports a count of 0. For non-200 codes only a failure
            // update is posted, and it carries no requestID.
            postSuccessUpdate(requestID,
                    CommsOpEnum.GET_REMINDERS_SUMMARY.name(),
                    rr,
                    0);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_REMINDERS_SUMMARY.name(), rr);
        }

        return rr;
    }

    // ==================================================================
    //                       INVITE INFO METHODS
    // ==================================================================

    public RestResponse getInviteInfo()
    {
        // Invite calls return the response without parsing or storing anything.
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getInviteInfo();

        return rr;
    }

    public RestResponse getInvite(String customerID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getInvite(customerID);

        return rr;
    }

    public RestResponse getCustomerInvites(String customerID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getInvitesForCustomer(customerID);

        return rr;
    }

    // ==================================================================
    //                          REGION METHODS
    // ==================================================================

    public RestResponse getRegion(String name)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegion(name);

        if (rr.getHttpCode() == 200)
        {
            RegionsParser pl = new RegionsParser();
            Region region = pl.parse(rr.getData());
            // A single region is upserted; nothing is deleted.
            RegionLifecycle.upsert(mContext, region);
        }

        return rr;
    }

    public RestResponse getRegionCommission(String rmName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegionCommission(rmName);

        if (rr.getHttpCode() == 200)
        {
            RegionCommissionParser pl = new RegionCommissionParser();
            RegionCommission regionCommission = pl.parse(rr.getData());
            RegionLifecycle.upsertRegionCommission(mContext, regionCommission);
        }

        return rr;
    }

    public RestResponse getRegionCommissionByActivityCode(String rmacCode)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getRegionCommissionByActivityCode(rmacCode);
    }

    public RestResponse getRegions()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegions();

        if (rr.getHttpCode() == 200)
        {
            RegionsParser pl = new RegionsParser();
            List<Region> regionList = pl.parseList(rr.getData());
            List<String> regionNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + regionList.size() + " regions");
            RegionLifecycle.upsert(mContext, regionList);

            for (Region region : regionList)
            {
                regionNums.add(region.getRegionNum());
            }

            // After the upsert, stored regions not in this response are removed.
            RegionLifecycle.deleteOld(mContext, regionNums);
        }

        return rr;
    }

    public RestResponse getRegionCommissions()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getRegionCommissions();

        if (rr.getHttpCode() == 200)
        {
            RegionCommissionParser pl = new RegionCommissionParser();
            List<RegionCommission> rcList = pl.parseList(rr.getData());
            List<String> rcNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + rcList.size() + " region commissions");
            RegionLifecycle.upsertRegionCommission(mContext, rcList);

            for (RegionCommission rc : rcList)
            {
                rcNums.add(rc.getRegionCommissionNum());
            }

            // Stored region commissions whose numbers are not in this response are removed after
            // the upsert.
            RegionLifecycle.deleteOldRegionCommission(mContext, rcNums);
        }

        return rr;
    }

    // ==================================================================
    //                          SKILL METHODS
    // ==================================================================

    public RestResponse getSkills(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getSkills(businessName);

        if (rr.getHttpCode() == 200)
        {
            SkillsParser pl = new SkillsParser();
            List<Skill> skillList = pl.parse(rr.getData());
            List<String> skillNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + skillList.size() + " skills");
            SkillLifecycle.upsert(mContext, skillList);

            for (Skill skill : skillList)
            {
                // Skills are tracked by name, so deleteOld receives names rather than numbers. The
                // business name only goes to the server request.
                skillNums.add(skill.getName());
            }

            SkillLifecycle.deleteOld(mContext, skillNums);
        }

        return rr;
    }

    public RestResponse getSkill(String name)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getSkill(name);

        if (rr.getHttpCode() == 200)
        {
            SkillsParser pl = new SkillsParser();
            List<Skill> skill = pl.parse(rr.getData());
            // Single-skill fetch: upsert only, nothing is deleted.
            SkillLifecycle.upsert(mContext, skill);
        }

        return rr;
    }

    // ==================================================================
    //                     STATISTICS DATA METHODS
    // ==================================================================

    public RestResponse getStatisticsPeriodForBusiness(String businessName)
    {
        // Statistics calls return the response as is; nothing is stored.
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsPeriodForBusiness(businessName);
    }

    public RestResponse getStatisticsPeriodForAllBusinesses(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsPeriodForAllBusinesses(businessName);
    }

    public RestResponse getStatisticsPeriodForUser(String userID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsPeriodForUser(userID);
    }

    public RestResponse getStatisticsUsersForBusiness(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsUsersForBusiness(businessName);
    }

    public RestResponse getStatisticsUsersForAllBusinesses(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsUsersForAllBusinesses(businessName);
    }

    public RestResponse getStatisticsForUser(String mapKey)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsForUser(mapKey);
    }

    public RestResponse getStatisticsFTEForBusiness(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsFTEForBusiness(businessName);
    }

    public RestResponse getStatisticsFTEForAllBusinesses(String businessName)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsFTEForAllBusinesses(businessName);
    }

    public RestResponse getStatisticsFTEForUser(String mapKey)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getStatisticsFTEForUser(mapKey);
    }

    // ==================================================================
    //                       TRIP DATA METHODS
    // ==================================================================

    public RestResponse getTrip(String tripNum)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getTrip(tripNum);

        if (rr.getHttpCode() == 200)
        {
            TripParser pl = new TripParser();
            Trip trip = pl.parse(rr.getData());
            // The trip is upserted only; no stored trips are deleted.
            TripLifecycle.upsert(mContext, trip);
        }

        return rr;
    }

    // ==================================================================
    //                       USER DATA METHODS
    // ==================================================================

    public RestResponse getUser(String userID)
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getUser(userID);

        if (rr.getHttpCode() == 200)
        {
            UsersParser pl = new UsersParser();
            Crew crewUser = pl.parse(rr.getData());

            // Skip crew outside the user's businesses
            if (!BaseApp.isInUserBusiness(crewUser.getUserBusinesses()))
            {
                LogF.d("CommsIntentService", "Crew [" + crewUser.getUserID() + "] not in user's business. Skipping.");
                return rr;
            }

            // Only crew in the user's businesses reach the store. A crew already stored that is
            // now outside them is not removed by this call.
            AllUserLifecycle.upsert(mContext, crewUser);
        }

        return rr;
    }

    public RestResponse getUsers()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getUsers(true);

        if (rr.getHttpCode() == 200)
        {
            UsersParser pl = new UsersParser();
            List<Crew> crewList = pl.parseList(rr.getData());
            List<String> crewIDs = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + crewList.size() + " crew");

            // Filter out crew not in user businesses
            Iterator<Crew> iter = crewList.iterator();
            // Removal goes through the iterator so entries can be dropped while looping without a
            // ConcurrentModificationException. Because filtering happens before deleteOld, stored
            // crew outside the user's businesses are deleted as well.
            while (iter.hasNext())
            {
                Crew crewUser = iter.next();

                if (!BaseApp.isInUserBusiness(crewUser.getUserBusinesses()))
                {
                    LogF.d("CommsIntentService", "Crew [" + crewUser.getUserID() + "] not in user's business. Skipping.");
                    iter.remove();
                }
            }

            AllUserLifecycle.upsert(mContext, crewList);

            for (Crew crew : crewList)
            {
                crewIDs.add(crew.getUserID());
            }

            AllUserLifecycle.deleteOld(mContext, crewIDs);

            // Process own member
            for (Crew crew : crewList)
            {
                // Roles and region are taken from the own entry only if it survived the business
                // filter. When it is absent they keep their previous values.
                if (crew.getUserID().equals(BaseApp.getUserID()))
                {
                    BaseApp.setRoles(crew.getIsCrew(),
                            crew.getIsSupervisor(),
                            crew.getIsManager(),
                            crew.getIsAdministrator());

                    BaseApp.setRegionNum(crew.getRegionNum());
                }
            }
        }

        return rr;
    }

    public RestResponse getCrewSummary()
    {
        RestClient restClient = RestClient.getInstance(mContext);

        RestResponse rr = restClient.getCrewSummary();
        if (rr.getHttpCode() == 200)
        {
            UsersParser pl = new UsersParser();
            List<Crew> crewList = pl.parseList(rr.getData());
            List<String> crewIDs = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + crewList.size() + " crews");

            // Unlike getUsers, no business filter is applied, so every returned crew is stored and
            // kept by deleteOld.
            AllUserLifecycle.upsert(mContext, crewList);

            for (Crew crew : crewList)
            {
                crewIDs.add(crew.getUserID());

                // Save user details if its the user's account
                if (crew.getUserID().equals(BaseApp.getUserID()))
                {
                    BaseApp.setRoles(crew.getIsCrew(),
                            crew.getIsSupervisor(),
                            crew.getIsManager(),
                            crew.getIsAdministrator());

                    BaseApp.setRegionNum(crew.getRegionNum());
                }
            }

            // Delete old member if any
            AllUserLifecycle.deleteOld(mContext, crewIDs);
        }

        return rr;
    }

    // ==================================================================
    //                     WORK ACTIVITY METHODS
    // ==================================================================

    public RestResponse downloadUserActivities(String userID, String appVersion, int requestID)
    {
        RestClient restClient = RestClient.getInstance(mContext);

        RestResponse rr = restClient.getUserActivities(userID, appVersion);
        // Nothing is written to the store here. Stale or missing activities are handed to
        // RequestManager one request each.
        if (rr.getHttpCode() == 200)
        {
            WorkActivitySummaryParser pl = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activityList = pl.parse(rr.getData());
            List<String> activityNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + activityList.size() + " work activities");

            // downloadCount counts download requests queued through RequestManager, not finished
            // downloads, and it is reported in the success update. Unlike getUserActivities,
            // stored activities missing from the list are not deleted here.
            int downloadCount = 0;

            for (WorkActivitySummaryItem item : activityList)
            {
                if (!WorkActivityLifecycle.hasWorkActivityByUpdateCount(mContext,
                        item.getActivityNum(), item.getUpdateCount()))
                {
                    // activityNums holds every number seen so far, so an activity listed twice is
                    // requested only once. For example, with A, A, B where A is stale and B is
                    // fresh, one request is queued and downloadCount ends at 1.
                    if (!activityNums.contains(item.getActivityNum()))
                    {
                        RequestManager.getWorkActivity(mContext, item.getActivityNum());
                        downloadCount++;
                    }
                }
                else
                {
                    LogF.d("CommsIntentService", "Activity [" + item.getActivityNum() + "] is fresh.");
                }

                // Remember seen activity numbers so duplicates are requested only once
                activityNums.add(item.getActivityNum());
            }

            // Post downloading status update
            postSuccessUpdate(requestID,
                    CommsOpEnum.DOWNLOAD_USER_ACTIVITIES.name(),
                    rr,
                    downloadCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.DOWNLOAD_USER_ACTIVITIES.name(), rr);
        }

        return rr;
    }

    public RestResponse getUserActivities(String userID, String appVersion, int requestID)
    {
        RestClient restClient = RestClient.getInstance(mContext);

        RestResponse rr = restClient.getUserActivities(userID, appVersion);
        // Unlike downloadUserActivities, stored activities of this user that are no longer listed
        // are deleted after the loop.
        if (rr.getHttpCode() == 200)
        {
            WorkActivitySummaryParser pl = new WorkActivitySummaryParser();
            List<WorkActivitySummaryItem> activityList = pl.parse(rr.getData());
            List<String> activityNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + activityList.size() + " work activities");

            int downloadCount = 0;
            boolean fullDownload = true;

            // A full download is used when the requested user differs from the client's own user.
            // In that case every distinct listed activity is requested, even when a copy with the
            // same update count is already stored. For the own user, only activities without a
            // stored copy at that update count are fetched. userID must be non-null here.
            if (userID.equals(restClient.getUserID()))
            {
                fullDownload = false;
                LogF.d("CommsIntentService", "Using Quick download");
            }
            else
            {
                LogF.d("CommsIntentService", "Using Full download");
            }

            for (WorkActivitySummaryItem item : activityList)
            {
                if (WorkActivityLifecycle.getWorkActivityByUpdateCount(mContext,
                        item.getActivityNum(), item.getUpdateCount()) == null ||
                        fullDownload)
                {
                    // Duplicate numbers are requested once. downloadCount counts queued requests,
                    // not activities already stored.
                    if (!activityNums.contains(item.getActivityNum()))
                    {
                        RequestManager.getWorkActivity(mContext, item.getActivityNum());
                        downloadCount++;
                    }
                }
                else
                {
                    LogF.d("CommsIntentService", "Activity [" + item.getActivityNum() + "] is fresh.");
                }

                // Remember seen activity numbers so duplicates are requested only once
                activityNums.add(item.getActivityNum());
            }

            // Delete stored activities of this user that are no longer listed
            WorkActivityLifecycle.deleteOldByUserID(mContext, activityNums, userID);

            // Post downloading status update
            postSuccessUpdate(requestID,
                    CommsOpEnum.GET_USER_ACTIVITIES.name(),
                    rr,
                    downloadCount);
        }
        else
        {
            postFailedUpdate(CommsOpEnum.GET_USER_ACTIVITIES.name(), rr);
        }

        return rr;
    }

    public RestResponse getUserCredits()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getUserCredits();
    }

    public RestResponse getUserPrivileges()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        return restClient.getUserPrivileges();
    }

    public RestResponse getUserBusinesses()
    {
        RestClient restClient = RestClient.getInstance(mContext);
        RestResponse rr = restClient.getUserBusinesses();

        if (rr.getHttpCode() == 200)
        {
            UserBusinessesParser parser = new UserBusinessesParser();
            List<String> ubList = parser.parse(rr.getData());

            LogF.d("CommsIntentService", "Found " + ubList.size() + " user business units");

            // The business list is stored before the deletes and business requests below. An empty
            // list is stored as well.
            BaseApp.setUserBusinesses(ubList);

            // Remove fixed accounts once the user has business units
            if (!ubList.isEmpty())
            {
                // Fixed accounts are deleted only when at least one business unit came back; an
                // empty list keeps them.
                AllUserLifecycle.delete(mContext, "user_alpha");
                AllUserLifecycle.delete(mContext, "user_beta");
            }

            // Business records are requested only for the MA and DTP app types, one request per
            // business unit.
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA ||
                    BaseApp.getAppTypeEnum() == AppTypeEnum.DTP)
            {
                // Download business
                for (String bu : ubList)
                {
                    RequestManager.getBusiness(mContext, bu);
                }
            }
        }

        return rr;
    }
}
