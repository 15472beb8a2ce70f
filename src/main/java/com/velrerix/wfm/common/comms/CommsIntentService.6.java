package com.velrerix.wfm.common.comms;

import android.content.Context;

import androidx.core.app.JobIntentService;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.AlertTypeEnum;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Feedback;
import com.velrerix.wfm.common.entity.NotificationTypeEnum;
import com.velrerix.wfm.common.entity.Payment;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.TaxiRequest;
import com.velrerix.wfm.common.entity.Trip;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.entity.WorkTemplate;
import com.velrerix.wfm.common.entity.ZoomMeeting;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.FeedbackLifecycle;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.lifecycle.TaskLifecycle;
import com.velrerix.wfm.common.lifecycle.TaxiRequestLifecycle;
import com.velrerix.wfm.common.lifecycle.TripLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkTemplateLifecycle;
import com.velrerix.wfm.common.lifecycle.ZoomMeetingLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.FeedbackParser;
import com.velrerix.wfm.common.parser.PaymentParser;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.parser.TaskParser;
import com.velrerix.wfm.common.parser.TaxiRequestParser;
import com.velrerix.wfm.common.parser.TripParser;
import com.velrerix.wfm.common.parser.WorkActivityParser;
import com.velrerix.wfm.common.parser.WorkListParser;
import com.velrerix.wfm.common.parser.WorkStepParser;
import com.velrerix.wfm.common.parser.WorkTemplateParser;
import com.velrerix.wfm.common.parser.ZoomMeetingParser;
import com.velrerix.wfm.common.util.EventEnum;
import com.velrerix.wfm.common.util.EventHelper;
import com.velrerix.wfm.common.util.NotificationHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method makes one REST call through RestClient and stores what it parses through the
 * lifecycle classes, using mContext. It returns the RestResponse so the caller can inspect the
 * HTTP code.
 */
public class CommsIntentService extends JobIntentService
{
    private Context mContext;


    /**
     * Fetches one activity and replaces its locally stored related data from the same response:
     * skills, tasks, steps, feedback, payment, taxi request, trips and Zoom meeting. A null key
     * returns null rather than a response, so callers must handle both. A non-OK response leaves
     * the database untouched.
     */
    public RestResponse getWorkActivity(String activityNum)
    {
        if (activityNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the Activity from server
        RestResponse response = RestClient.getInstance(mContext).getWorkActivity(activityNum);
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkActivityParser parser = new WorkActivityParser();
            WorkActivity activity = parser.parse(response.getData());
            // On a parse failure the OK response is returned and nothing is written to the
            // database.
            if (activity == null)
            {
                LogF.e("CommsIntentService", "getWorkActivity() Failed to parse response.");
                return response;
            }


            //Skip if activity is not in the user's business
            if (!BaseApp.isInUserBusiness(activity.getBusinessName()))
            {
                LogF.d("CommsIntentService", "Activity [" + activity.getActivityNum() + "] Business [" + activity.getBusinessName() + "] not in user's business. Skipping.");
                return response;
            }

            //Parse Steps from response
            WorkStepParser stepParser = new WorkStepParser();
            List<WorkStep> steps = stepParser.parseList(response.getData());
            LogF.d("CommsIntentService", "Parsed " + steps.size() + " steps.");

            // One helper is shared by the payment notification and the activity notifications
            // below.
            NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());

            //Retrieve associated payment
            PaymentParser paymentParser = new PaymentParser();
            Payment payment = paymentParser.parse(response.getData());
            if (payment != null)
            {
                //Check if payment changed from unpaid to paid so we can post a notification
                Payment oldPayment = PaymentLifecycle.getPayment(mContext, payment.getPaymentNum());
                if (oldPayment != null)
                {
                    LogF.d("CommsIntentService", "Old payment state " + oldPayment.getPaymentState().name() +
                            ", new payment state " + payment.getPaymentState().name());
                    // This fires only on the change into PAID. A payment already stored as PAID
                    // does not notify again on later fetches.
                    if (oldPayment.getPaymentState() != PaymentStateEnum.PAID &&
                            payment.getPaymentState() == PaymentStateEnum.PAID &&
                            (BaseApp.getAppTypeEnum() == AppTypeEnum.MA || BaseApp.getAppTypeEnum() == AppTypeEnum.DTP))
                    {
                        LogF.d("CommsIntentService", "Payment changed to PAID. Posting notification");
                        notificationHelper.postNotification(NotificationTypeEnum.PAYMENT_COMPLETED,
                                activity.getActivityNum(),
                                getString(R.string.payment_completed));
                    }

                }
                // The payment number is set before the activity is inserted or updated, so the
                // stored activity carries the link.
                activity.setPaymentNum(payment.getPaymentNum());
            }


            //Store mapping of activity to skills
            List<String> skills = activity.getSkillNums();
            // Delete-then-insert replaces the whole skill set. An empty list leaves the activity
            // with no skills.
            WorkActivityLifecycle.deleteSkillsByActivityNum(mContext, activity.getActivityNum());
            WorkActivityLifecycle.insertSkills(mContext, activity.getActivityNum(), skills);

            //Parse Tasks for the activity and store them
            TaskParser taskParser = new TaskParser();
            List<Task> tasks = taskParser.parseList(response.getData());
            TaskLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TaskLifecycle.insert(mContext, tasks);

            //Store Activity in DB.  Check if activity already exists
            if (WorkActivityLifecycle.hasWorkActivity(mContext, activity.getActivityNum()))
            {
                int currUpdates = WorkActivityLifecycle.getWorkActivityUpdateCount(mContext, activity.getActivityNum());
                // The update count decides which copy wins. If the device count is higher, the
                // server copy is dropped; if they are equal or the server's is higher, the server
                // copy is stored. For example, device 5 against server 4 is skipped, and 5 against
                // 5 is updated. By this point skills and tasks have already been replaced. The
                // steps, feedback, payment, taxi request, trips, Zoom meeting and customer/order
                // requests below are not processed.
                if (currUpdates > activity.getUpdateCount())
                {
                    //Don't update the existing activity record in the database with an older one from the server
                    LogF.w("CommsIntentService", "Activity [" + activity.getActivityNum() + "] on device is newer (" + currUpdates + " vs " + activity.getUpdateCount() + "). Ignoring update from server.");
                    return response;
                }

                //Cache the previous state before doing the update so we can determine if we need to post notifications
                WorkActivityStateEnum oldState = WorkActivityLifecycle.getWorkActivityState(mContext, activity.getActivityNum());

                //Updating an existing record.
                WorkActivityLifecycle.update(mContext, activity);

                // The first branch covers a change into READY for an activity assigned to this
                // user. The second branch covers a step back to PENDING from READY, TRAVEL or
                // START. Only one of the two can post for a single fetch.
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA)
                {
                    //Handle some state changes that we need to notify the user about
                    if (oldState != WorkActivityStateEnum.READY &&
                            activity.getStateEnum() == WorkActivityStateEnum.READY &&
                            activity.getAssignedUser().equals(BaseApp.getUserID()))
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.ACTIVITY_ASSIGNED, activity.getActivityNum(), null);
                    }
                    else if (oldState == WorkActivityStateEnum.READY ||
                            oldState == WorkActivityStateEnum.TRAVEL ||
                            oldState == WorkActivityStateEnum.START)
                    {
                        //If the activity went back to PENDING, then notify the user that it was unassigned
                        if (activity.getStateEnum() == WorkActivityStateEnum.PENDING)
                        {
                            notificationHelper.postNotification(NotificationTypeEnum.ACTIVITY_UNASSIGNED, activity.getActivityNum(), null);

                            //Clear the current active activity
                            String activeActivity = WorkActivityLifecycle.getActiveActivityNum(this.mContext);
                            // The active activity is cleared only when it is this one. Another
                            // active activity is left alone.
                            if (activeActivity != null && activeActivity.equals(activity.getActivityNum()))
                            {
                                WorkActivityLifecycle.setActiveActivityNum(this.mContext, null);

                                //Send event so UI knows to clear selection
                                EventHelper.postEvent(mContext, EventEnum.NO_ACTIVE_ACTIVITY.name(), "Active activity cleared");
                            }
                        }
                    }
                }
            }
            else
            {
                //New activity.  Add to db
                WorkActivityLifecycle.insert(mContext, activity);

                // A new activity notifies only when it arrives already READY. New activities in
                // any other state post nothing.
                if ((BaseApp.getAppTypeEnum() == AppTypeEnum.MA || BaseApp.getAppTypeEnum() == AppTypeEnum.DTP) &&
                        activity.getStateEnum() == WorkActivityStateEnum.READY)
                {
                    //New Job and ready.  Check if its emergency or assigned to this user
                    if (activity.getIsEmergency() > 0)
                    {
                        notificationHelper.postEmergencyAlert(AlertTypeEnum.EMERGENCY_ACTIVITY, activity.getActivityNum());
                    }
                    else if (activity.getAssignedUser().equals(BaseApp.getUserID()))
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.ACTIVITY_ASSIGNED, activity.getActivityNum(), null);
                    }
                }
            }

            //Store Steps in DB
            List<String> oldStepNums = WorkStepLifecycle.upsert(mContext, steps);

            //Delete any Steps for this Activity that we don't track
            WorkStepLifecycle.deleteOld(mContext, activity.getActivityNum(), oldStepNums);

            //Initialize the step states
            WorkStepLifecycle.initializeStepStates(mContext, activity.getActivityNum(), steps);

            //Parse Feedback for the activity and store them
            FeedbackParser feedbackParser = new FeedbackParser();
            List<Feedback> feedbacks = feedbackParser.parseList(response.getData());
            FeedbackLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            FeedbackLifecycle.insert(mContext, feedbacks);

            //Store the payment in DB
            if (payment != null)
            {
                PaymentLifecycle.upsert(mContext, payment);
            }

            //Store any taxi request
            TaxiRequestParser taxiRequestParser = new TaxiRequestParser();
            TaxiRequest taxiRequest = taxiRequestParser.parse(response.getData());
            if (taxiRequest != null)
            {
                taxiRequest.setActivityNum(activity.getActivityNum());
                TaxiRequestLifecycle.upsert(mContext, taxiRequest);
            }

            //Parse Trips for the activity and store them
            TripParser tripParser = new TripParser();
            List<Trip> trips = tripParser.parseList(response.getData());
            TripLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TripLifecycle.insert(mContext, trips);

            //Find and store any Zoom meetings for this activity
            ZoomMeetingLifecycle.delete(mContext, activity.getActivityNum());
            ZoomMeetingParser zoomMeetingParser = new ZoomMeetingParser();
            ZoomMeeting zoomMeeting = zoomMeetingParser.parse(response.getData());
            ZoomMeetingLifecycle.insert(mContext, zoomMeeting);

            //Check if we are missing the customer entity and need to request it
            if ((BaseApp.getAppTypeEnum() == AppTypeEnum.DA ||
                    BaseApp.getAppTypeEnum() == AppTypeEnum.MA ||
                    BaseApp.getAppTypeEnum() == AppTypeEnum.DTP) &&  //Only for specific app types
                    activity.getCustomerNum() != null &&            //Just in case its not a customer activity
                    !CustomerLifecycle.hasCustomer(mContext, activity.getCustomerNum())) //If we don't have the customer
            {
                LogF.d("CommsIntentService", "Requesting customer [" + activity.getCustomerNum() +
                        "] that is part of activity [" + activity.getActivityNum() + "]");
                RequestManager.getCustomer(mContext, activity.getCustomerNum());
            }

            //Check if we need to download the work order for this activity
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.MA)
            {
                // The work order is requested only for MA, and only when it is not stored already.
                String orderNum = activity.getOrderNum();
                if (orderNum != null && !WorkOrderLifecycle.hasWorkOrder(mContext, orderNum))
                {
                    RequestManager.getWorkOrder(mContext, orderNum);
                }
            }
        }
        return response;
    }




    /**
     * This is the public variant. Unlike getWorkActivity, there is no business filter and no
     * update-count comparison, so the server copy always overwrites the stored one. A null key
     * returns null.
     */
    public RestResponse getPublicWorkActivity(String activityNum)
    {
        if (activityNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the Activity from server
        RestResponse response = RestClient.getInstance(mContext).getPublicWorkActivity(activityNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkActivityParser parser = new WorkActivityParser();
            WorkActivity activity = parser.parse(response.getData());
            if (activity == null)
            {
                LogF.e("CommsIntentService", "getWorkActivity() Failed to parse response.");
                return response;
            }

            //Parse Steps from response
            WorkStepParser stepParser = new WorkStepParser();
            List<WorkStep> steps = stepParser.parseList(response.getData());

            //Retrieve and store associated payment
            PaymentParser paymentParser = new PaymentParser();
            Payment payment = paymentParser.parse(response.getData());
            // Here the payment is stored straight away. No PAID transition is checked.
            if (payment != null)
            {
                activity.setPaymentNum(payment.getPaymentNum());
                PaymentLifecycle.upsert(mContext, payment);
            }

            //Store Activity in DB.  Check if activity already exists
            if (WorkActivityLifecycle.hasWorkActivity(mContext, activity.getActivityNum()))
            {
                //Check if we should post a state change notification
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.TS ||
                        BaseApp.getAppTypeEnum() == AppTypeEnum.DTA)
                {
                    NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
                    // The old activity is read before update() further down. Moving the update
                    // above this would make every comparison see equal states.
                    WorkActivity oldActivity = WorkActivityLifecycle.getWorkActivity(mContext, activity.getActivityNum());
                    // This is an else-if chain, so at most one notification is posted per fetch,
                    // for the first matching state in this order.
                    if (oldActivity.getStateEnum() != WorkActivityStateEnum.READY &&
                            activity.getStateEnum() == WorkActivityStateEnum.READY)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.READY, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.TRAVEL_PICKUP &&
                            activity.getStateEnum() == WorkActivityStateEnum.TRAVEL_PICKUP)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.TRAVEL_PICKUP, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.START_PICKUP &&
                            activity.getStateEnum() == WorkActivityStateEnum.START_PICKUP)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.START_PICKUP, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.TRAVEL &&
                            activity.getStateEnum() == WorkActivityStateEnum.TRAVEL)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.TRAVEL, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.START &&
                            activity.getStateEnum() == WorkActivityStateEnum.START)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.START, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.COMPLETED &&
                            activity.getStateEnum() == WorkActivityStateEnum.COMPLETED)
                    {
                        notificationHelper.postNotification(NotificationTypeEnum.COMPLETED, activity.getActivityNum(), null);
                    }
                    else if (oldActivity.getStateEnum() != WorkActivityStateEnum.CLOSED &&
                            activity.getStateEnum() == WorkActivityStateEnum.CLOSED)
                    {
                        // The closed reason is passed as the notification text.
                        notificationHelper.postNotification(NotificationTypeEnum.CLOSED, activity.getActivityNum(), activity.getClosedReason());
                    }
                }

                WorkActivityLifecycle.update(mContext, activity);
            }
            else
            {
                WorkActivityLifecycle.insert(mContext, activity);
            }

            //Store Steps in DB
            List<String> oldStepNums = WorkStepLifecycle.upsert(mContext, steps);

            //Delete any Steps for this Activity that we don't track
            WorkStepLifecycle.deleteOld(mContext, activity.getActivityNum(), oldStepNums);

            //Parse Tasks for the activity and store them
            TaskParser taskParser = new TaskParser();
            List<Task> tasks = taskParser.parseList(response.getData());
            TaskLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TaskLifecycle.insert(mContext, tasks);

            //Parse Feedback for the activity and store them
            FeedbackParser feedbackParser = new FeedbackParser();
            List<Feedback> feedbacks = feedbackParser.parseList(response.getData());
            FeedbackLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            FeedbackLifecycle.insert(mContext, feedbacks);

            //Store current field tech crew
            PublicCrewParser fieldTechParser = new PublicCrewParser();
            PublicCrew crew = fieldTechParser.parse(response.getData());
            if (crew != null)
            {
                AllUserLifecycle.upsert(mContext, crew);
            }

            //Store any taxi request
            TaxiRequestParser taxiRequestParser = new TaxiRequestParser();
            TaxiRequest taxiRequest = taxiRequestParser.parse(response.getData());
            if (taxiRequest != null)
            {
                taxiRequest.setActivityNum(activity.getActivityNum());
                TaxiRequestLifecycle.upsert(mContext, taxiRequest);
            }

            //Parse Trips for the activity and store them
            TripParser tripParser = new TripParser();
            List<Trip> trips = tripParser.parseList(response.getData());
            TripLifecycle.deleteByActivityNum(mContext, activity.getActivityNum());
            TripLifecycle.insert(mContext, trips);

            //Find and store any Zoom meetings for this activity
            ZoomMeeting existingZoomMeeting = ZoomMeetingLifecycle.getZoomMeetingForActivity(mContext, activity.getActivityNum());
            ZoomMeetingLifecycle.delete(mContext, activity.getActivityNum());
            ZoomMeetingParser zoomMeetingParser = new ZoomMeetingParser();
            ZoomMeeting newZoomMeeting = zoomMeetingParser.parse(response.getData());
            ZoomMeetingLifecycle.insert(mContext, newZoomMeeting);

            //If Zoom meeting started, then send notification
            if (BaseApp.getAppTypeEnum() == AppTypeEnum.DTA &&
                    (existingZoomMeeting == null || existingZoomMeeting.getStarted() == null) &&
                    newZoomMeeting != null && newZoomMeeting.getStarted() != null)
            {
                LogF.d("CommsIntentService", "Zoom meeting started! Posting notification");
                NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
                notificationHelper.postZoomEvent(activity.getActivityNum(), getString(R.string.notification_zoom_meeting_started), newZoomMeeting.getMeetingNum(), newZoomMeeting.getMeetingPassword());
            }
        }
        //If the server has no such work activity, then delete it locally
        else if (response.getHttpCode() == HttpURLConnection.HTTP_BAD_REQUEST &&
                response.getFailureReason().contains("No work activity"))
        {
            WorkActivityLifecycle.delete(mContext, activityNum);
        }
        return response;
    }



    /**
     * Each listed activity is handed to RequestManager rather than fetched here. TS and DTA use
     * the public activity request; every other app type uses the normal one. A null key returns
     * null.
     */
    public RestResponse getWorkList(String key)
    {
        LogF.d("CommsIntentService", "getWorkList");
        String firstActivityNum = null;

        if (key == null)
        {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the list of activities from server
        RestResponse response = RestClient.getInstance(mContext).getWorkList(key);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkListParser parser = new WorkListParser();

            //For each activity, tell handler to retrieve and store in db
            for (String activityNum : parser.parse(response.getData()).getActivities())
            {
                // The entity key becomes the first activity in the list. It stays null when the
                // list is empty.
                if (firstActivityNum == null)
                {
                    firstActivityNum = activityNum;
                }
                if (BaseApp.getAppTypeEnum() == AppTypeEnum.TS ||
                        BaseApp.getAppTypeEnum() == AppTypeEnum.DTA)
                {
                    RequestManager.getPublicWorkActivity(mContext, activityNum);
                }
                else
                {
                    RequestManager.getWorkActivity(mContext, activityNum);
                }
            }

            //Save the first activity num
            response.setEntityKey(firstActivityNum);
        }
        return response;
    }





    /**
     * Updates the step if its number is already stored, otherwise inserts it. A parse failure
     * stores nothing.
     */
    public RestResponse getWorkStep(String stepNum)
    {
        LogF.d("CommsIntentService", "getWorkStep");

        if (stepNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the step from server
        RestResponse response = RestClient.getInstance(mContext).getWorkStep(stepNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkStepParser parser = new WorkStepParser();
            WorkStep step = parser.parse(response.getData());

            if (step == null)
            {
                LogF.e("CommsIntentService", "getWorkStep() Failed to parse response.");
                return response;
            }

            if (WorkStepLifecycle.hasWorkStep(mContext, step.getStepNum()))
            {
                //Update the current step
                WorkStepLifecycle.update(mContext, step);
            }
            else
            {
                //New step.  Add to db
                WorkStepLifecycle.insert(mContext, step);
            }
        }
        return response;
    }




    /**
     * A parsed payment is upserted; a null parse stores nothing. A null key returns null.
     */
    public RestResponse getPayment(String paymentNum)
    {
        LogF.d("CommsIntentService", "getPayment");

        if (paymentNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the step from server
        RestResponse response = RestClient.getInstance(mContext).getWorkStep(paymentNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            PaymentParser parser = new PaymentParser();
            Payment payment = parser.parse(response.getData());
            if (payment != null)
            {
                PaymentLifecycle.upsert(mContext, payment);
            }
        }
        return response;
    }





    /**
     * Updates the template if its number is already stored, otherwise inserts it. A parse failure
     * stores nothing.
     */
    public RestResponse getWorkTemplate(String templateNum)
    {
        LogF.d("CommsIntentService", "getWorkTemplate");

        if (templateNum == null) {
            LogF.e("CommsIntentService", "key is null!");
            return null;
        }

        //Retrieve the Template from server
        RestResponse response = RestClient.getInstance(mContext).getWorkTemplate(templateNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkTemplateParser parser = new WorkTemplateParser();
            WorkTemplate template = parser.parse(response.getData());

            if (template == null)
            {
                LogF.e("CommsIntentService", "getWorkTemplate() Failed to parse response.");
                return response;
            }


            if (WorkTemplateLifecycle.hasWorkTemplate(mContext, template.getTemplateNum()))
            {
                //Update the current template
                WorkTemplateLifecycle.update(mContext, template);
            }
            else
            {
                //New template.  Add to db
                WorkTemplateLifecycle.insert(mContext, template);
            }
        }
        return response;
    }


    public RestResponse getWorkTemplateSummary(int lastSync)
    {
        //Retrieve the Template summary from server.  lastSync is not passed on.
        RestResponse response = RestClient.getInstance(mContext).getWorkTemplateSummary();

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            WorkTemplateParser parser = new WorkTemplateParser();
            List<WorkTemplate> templateList = parser.parseList(response.getData());
            // This collects the number of every template in this response. deleteOld receives it
            // after all of them are stored.
            List<String> templateNums = new ArrayList<>();

            LogF.d("CommsIntentService", "Found " + templateList.size() + " templates");
            for (WorkTemplate template : templateList)
            {
                if (WorkTemplateLifecycle.hasWorkTemplate(mContext, template.getTemplateNum()))
                {
                    //Update the current template
                    WorkTemplateLifecycle.update(mContext, template);
                }
                else
                {
                    //New template.  Add to db
                    WorkTemplateLifecycle.insert(mContext, template);
                }

                templateNums.add(template.getTemplateNum());
            }

            //Delete old templates
            WorkTemplateLifecycle.deleteOld(mContext, templateNums);
        }
        return response;
    }


    /**
     * The parsed meeting is upserted without checking the parse result.
     */
    public RestResponse getZoomMeeting(String meetingNum)
    {
        //Retrieve the Zoom Meeting from server
        RestResponse response = RestClient.getInstance(mContext).getZoomMeeting(meetingNum);

        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            ZoomMeetingParser parser = new ZoomMeetingParser();
            ZoomMeeting meeting = parser.parse(response.getData());

            ZoomMeetingLifecycle.upsert(mContext, meeting);
        }
        return response;
    }


    /**
     * The response is returned whatever its status. The outcome is only logged.
     */
    public RestResponse logon()
    {
        //Log the user on at the server
        RestResponse response = RestClient.getInstance(mContext).userLogon();
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            LogF.d("CommsIntentService", "Successfully logged in.");
        }
        else
        {
            LogF.e("CommsIntentService", "Failed to log in.");
        }
        return response;
    }


    public RestResponse logoff()
    {
        //Log the user off at the server
        RestResponse response = RestClient.getInstance(mContext).userLogoff();
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            LogF.d("CommsIntentService", "Successfully logged off.");
        }
        else
        {
            LogF.e("CommsIntentService", "Failed to log off.");
        }
        return response;
    }


    /**
     * The outcome is only logged, and the response is returned either way.
     */
    public RestResponse forceSignOff(String userUID)
    {
        RestResponse response = RestClient.getInstance(mContext).forceSignOff(userUID);
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK)
        {
            LogF.d("CommsIntentService", "Successfully force off user");
        }
        else
        {
            LogF.e("CommsIntentService", "Failed to force off user");
        }
        return response;
    }


    /**
     * This forwards to the server only; nothing is stored locally. Either argument being null
     * returns null without a request.
     */
    public RestResponse updateBusiness(String businessName, String data)
    {
        if (businessName == null) {
            LogF.e("CommsIntentService", "name is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updateBusiness(businessName, data);
        return response;
    }


    /**
     * This forwards to the server only. Either argument being null returns null without a request.
     */
    public RestResponse updateCost(String costNum, String data)
    {
        if (costNum == null) {
            LogF.e("CommsIntentService", "name is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updateCost(costNum, data);
        return response;
    }


    /**
     * This forwards to the server only. Either argument being null returns null without a request.
     */
    public RestResponse updateCustomer(String customerNum, String data)
    {
        if (customerNum == null) {
            LogF.e("CommsIntentService", "custNum is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updateCustomer(customerNum, data);
        return response;
    }


    /**
     * This forwards to the public endpoint only. Either argument being null returns null without a
     * request.
     */
    public RestResponse updatePublicCustomer(String customerNum, String data)
    {
        if (customerNum == null) {
            LogF.e("CommsIntentService", "custNum is null!");
            return null;
        }

        if (data == null) {
            LogF.e("CommsIntentService", "data is null!");
            return null;
        }

        RestResponse response = RestClient.getInstance(mContext).updatePublicCustomer(customerNum, data);
        return response;
    }
}
