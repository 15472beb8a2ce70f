/*
 * When a visit activity is finished, this code builds a follow-on work list for the signed-in
 * customer and submits it to the server. It then fetches the created list and its first activity,
 * and opens the order details screen. onStart reads the activity number from the host and checks
 * the original activity, its business, the customer and an activity-complete config, and it
 * finishes the host if any check fails. createActivityAndDeliveryMessages turns the original
 * activity, the customer and the activity-code settings into a message holding a completion
 * activity and, when delivery is wanted, a locked delivery activity. The requests run as a chain
 * through OpsProgressDialog: create list, get list, then get work activity. Each dialog is tagged
 * with a request constant that OpsProgressionOK dispatches on, and errors end the flow unless they
 * are a session-auth 401.
 */
package com.quatavel.app.orderflow;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.FcmMessagingService;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.WorkListMessage;
import com.velrerix.wfm.common.config.ConfigActivityComplete;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.ClosureTypeEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.WorkList;
import com.velrerix.wfm.common.entity.WorkListProgressionTypeEnum;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.WorkListParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import timber.log.Timber;

/**
 * Passes itself as the listener to every OpsProgressDialog it creates, so each request in the
 * chain reports back to OpsProgressionOK or OpsProgressionError on this fragment.
 */
public class PostVisitCompleteFrag extends Fragment implements OpsProgressDialog.OpsProgressionListener {

    /**
     * Set by the cast in onAttach; onStart reads the activity number and payment values from it.
     */
    private PostVisitCompleteListener mCallback;
    private Customer mCustomer;
    /**
     * The activity being completed, loaded in onStart; its work steps, custom fields, attachments
     * and data feed the activities built in createActivityAndDeliveryMessages.
     */
    private WorkActivity originalWorkActivity;
    /**
     * Holds the one dialog in flight and is replaced at each step of the chain; it is never reset
     * to null, so a second onStart on the same instance does not submit the list again.
     */
    private OpsProgressDialog mOpsProgressionDialog;
    private Context mContext;
    private String mActivityNum;
    /**
     * The step data of the last PRESCRIPTION_FORM step that has non-null data; it stays null when
     * no such step exists, and that null is then copied into the new form step.
     */
    private String mPrescriptionFormData;
    private String paymentTransactionId = null;
    private String paymentDateTime = null;

    // Container Activity must implement this interface
    public interface PostVisitCompleteListener {
        String getActivityNum();
        String getPaymentTransactionId();
        String getPaymentDateTime();
    }

    private static final String TAG = PostVisitCompleteFrag.class.getName();
    /**
     * Request type codes given to each dialog and matched in OpsProgressionOK: 1 creates the list,
     * 2 fetches it, and 3 fetches one activity.
     */
    private static final int CREATE_LIST_REQ = 1;
    private static final int GET_LIST_REQ = 2;
    private static final int GET_WORK_ACTIVITY = 3;
    /**
     * Compared case-insensitively against step action names, both when reading the original steps
     * and when filling the new ones.
     */
    private static final String PRESCRIPTION_FORM_NAME = "PRESCRIPTION_FORM";


    public PostVisitCompleteFrag() {
        // Required empty public constructor
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here, with a message naming the
            // context.
            mCallback = (PostVisitCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PostVisitCompleteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lookups in onStart and createActivityAndDeliveryMessages use this context, and the later
        // dialogs are built with it.
        mContext = getActivity();

        LogF.d(TAG, "mActivityNum = " + mActivityNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.post_visit_complete_frag, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // These are read on every start rather than once in onCreate, so they reflect the host at
        // the time the request is built.
        mActivityNum = mCallback.getActivityNum();
        paymentTransactionId = mCallback.getPaymentTransactionId();
        paymentDateTime = mCallback.getPaymentDateTime();

        // Get the original work activity
        originalWorkActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);

        // Each failed check from here on finishes the host and returns before any request is sent.
        if (originalWorkActivity == null) {
            LogF.e(TAG, "Activity [" + mActivityNum + "] is not found!");
            getActivity().finish();
            return;
        }

        if (originalWorkActivity.getBusinessName() == null) {
            LogF.e(TAG, "Activity [" + mActivityNum + "] has no business! Configuration problem.");
            getActivity().finish();
            return;
        }

        // The business is used only for the business-model check below; the new activities take
        // their businesses from activity codes.
        Business business = BusinessLifecycle.getBusiness(mContext, originalWorkActivity.getBusinessName());
        String activityCodeName = WorkActivityLifecycle.getWorkActivityCodeName(mContext, mActivityNum);
        // The signed-in customer supplies the number, address, name and phone for both new
        // activities, and the location for the delivery activity.
        mCustomer = QuataVelApp.getSignedInCustomer();

        if (mCustomer == null) {
            LogF.d(TAG, "User is not signed in!");
            getActivity().finish();
            return;
        }

        // Get the Config for this activity, if any.
        ConfigActivityComplete config = QuataVelApp.getConfigManager().getConfigActivityComplete(mContext, activityCodeName);

        // Work continues only when a config exists for this activity code and the business model
        // is SERVICE; if either fails, the host finishes.
        if (config == null || business.getBusinessModelEnum() != BusinessModelEnum.SERVICE) {
            LogF.d(TAG, "No ConfigActivityComplete for this activity code [" + activityCodeName + "]. Nothing to do!");
            getActivity().finish();
            return;
        }

        String nextActivityCodeName = config.getNextActivityCodeName();
        LogF.d(TAG, "Next activity code name [" + nextActivityCodeName + "]");

        // If an activity flow already exists, do nothing. We don't want to create duplicate activity sequences.
        if (WorkActivityLifecycle.hasNextWorkActivitiesForActivity(mContext, mActivityNum)) {
            LogF.d(TAG, "Next activities already created for activity [" + mActivityNum + "]. Nothing to do!");
            getActivity().finish();
            return;
        }

        // Create the next activity in the flow.
        if (null == mOpsProgressionDialog) {
            // The dialog is tagged CREATE_LIST_REQ, so the server's answer lands in the first
            // branch of OpsProgressionOK.
            mOpsProgressionDialog = new OpsProgressDialog(this.getActivity(), this, CREATE_LIST_REQ);
            mOpsProgressionDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // A null message means the build failed or a secondary code was missing; the host is
            // finished instead of sending anything.
            String data = createActivityAndDeliveryMessages(nextActivityCodeName);

            if (null == data) {
                // An error occurred, abort
                getActivity().finish();
                return;
            }

            Timber.i(data.toString());

            // RequestManager returns a transaction id, which the dialog tracks until the request
            // completes.
            int transactionId = RequestManager.createWorkList(this.getActivity(), data);
            try {
                mOpsProgressionDialog.start(transactionId);
            } catch (Exception e) {
                // A failure to start the dialog is only logged, and the host stays open.
                Timber.e(e);
            }
        }

    }

    /**
     * Selects appropriate workflow based on the user delivery option, and builds the work list request
     * with the complete activity and, if delivery is needed, the delivery activity.
     */
    private String createActivityAndDeliveryMessages(String nextActivityCodeName) {
        // This flag decides two things: the code name of the completion activity and whether the
        // delivery activity goes into the list.
        boolean needDelivery = false;

        try {
            // The message is created with CLOSE_ALL_REMAINING closure and COMPLETED progression;
            // setActivities fills it and build serialises it, and any ParserConfigurationException
            // or TransformerException is caught at the end of this method.
            WorkListMessage workListMessage = new WorkListMessage(ClosureTypeEnum.CLOSE_ALL_REMAINING, WorkListProgressionTypeEnum.COMPLETED);
            // The same push registration id is stamped on both new activities.
            String registrationId = FcmMessagingService.getRegistrationId(getActivity());

            // Get the activity code and the business location of the activity that is "next" after this one.
            WorkActivityCode completeActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, nextActivityCodeName);
            // The completion activity is placed at this business's coordinates; if no business is
            // found, latitude and longitude stay null.
            Business completeBusiness = BusinessLifecycle.getBusiness(mContext, completeActivityCode.getBusinessName());
            String latitude = null;
            String longitude = null;
            if (null != completeBusiness) {
                latitude = completeBusiness.getLatitude();
                longitude = completeBusiness.getLongitude();
            }

            // Grab the PRESCRIPTION_FORM data. If the user wants delivery, we create a delivery activity using this content.
            List<WorkStep> activitySteps = originalWorkActivity.getWorkSteps();
            // Every step is scanned, so with several PRESCRIPTION_FORM steps the last one with
            // data wins, and a step with null data does not overwrite an earlier value.
            if (activitySteps != null) {
                for (WorkStep activityStep : activitySteps) {
                    String actionName = activityStep.getActionName();
                    if (actionName.equalsIgnoreCase(PRESCRIPTION_FORM_NAME)) {

                        // Get the prescription form data, if any
                        String stepData = activityStep.getStepData();
                        if (stepData != null) {
                            mPrescriptionFormData = stepData;
                        }
                    }

                }
            }

            /**
             * Build Prescription Complete activity
             */

            // Get the action names so we can build the work steps.
            List<String> actions = WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, nextActivityCodeName);
            List<WorkStep> completeWorkSteps = new ArrayList<WorkStep>();

            // The ordinal advances only when a step is created, so unknown actions leave no gaps;
            // for actions A, B and C where B gives no step, A gets 0 and C gets 1.
            int ordinal = 0;

            // Use the parsed action names to build up some actual work steps, represented by WorkSteps.
            for (String action : actions) {

                LogF.d(TAG, "Added Work Step for Action [" + action + "]");
                WorkStep workStep = WorkStepLifecycle.createStepFromAction(mContext, action);

                if (null != workStep) {

                    // Important to increment the ordinal for each step, so the steps are executed in the right order.
                    workStep.setOrdinal(ordinal++);

                    // Set the values if this is a form step
                    if (workStep.getActionName().equalsIgnoreCase(PRESCRIPTION_FORM_NAME)) {
                        // Carries the original prescription form contents into the matching step
                        // of the new activity.
                        workStep.setStepData(mPrescriptionFormData);
                    }

                    completeWorkSteps.add(workStep);
                }
            }

            // Look for the delivery question. If they selected Delivery "yes" for this, use the "Complete" template,
            // and build a "Delivery" activity. Otherwise, just complete without delivery.
            if (null != originalWorkActivity.getCustomFields()) {

                Timber.i("CustFiled %s", originalWorkActivity.getCustomFields().toString());
                DataField deliveryOption = originalWorkActivity.getCustomFields().get("DoYouNeedDelivery");
                if (deliveryOption != null && deliveryOption.getValue() != null && deliveryOption.getValue().equalsIgnoreCase("yes")) {
                    needDelivery = true;
                }
            } else {
                // No option for delivery question; so no special handling
                needDelivery = true;
            }

            /**
             * Build the Complete workflow activity
             */
            WorkActivity completeActivity = new WorkActivity();

            // With delivery, the configured next code is used; without it, the fixed code name
            // "PrescriptionND" is used instead.
            if (needDelivery) {
                completeActivity.setActivityCodeName(nextActivityCodeName);
            } else {

                // Just the Prescription Complete activity without delivery
                completeActivity.setActivityCodeName("PrescriptionND");
            }

            // Attachments and data are taken from the original activity, and the same data is also
            // set on the delivery activity.
            completeActivity.setAttachmentsData(originalWorkActivity.getAttachmentsData());
            completeActivity.setBusinessName(completeActivityCode.getBusinessName());

            if (null != mCustomer) {
                completeActivity.setCustomerNum(mCustomer.getCustomerNum());
            }
            completeActivity.setIsAutoAssignable(completeActivityCode.getIsAutoAssignable());
            // The completion activity is ordinal 0 and PENDING, while the delivery activity is
            // ordinal 1 and LOCKED.
            completeActivity.setOrdinal(0);
            completeActivity.setState(WorkActivityStateEnum.PENDING);
            completeActivity.setPaymentAmount(0.0);
            completeActivity.setPaymentState(PaymentStateEnum.UNPAID);
            completeActivity.setPreviousActivityNum(mActivityNum);
            completeActivity.setCustomerPushToken(registrationId);
            completeActivity.setCreatedBy(AppTypeEnum.DTA);

            Date currentDateTime = new Date();
            // The earliest start is now, and complete-by is now plus the code's expected duration
            // in seconds. For example, 3600 gives one hour later; a duration of zero or less sets
            // no complete-by and leaves completedDateTime null.
            completeActivity.setEarliestStart(DateHelper.formatDateTime(currentDateTime));
            Date completedDateTime = null;

            if (completeActivityCode.getExpectedDuration() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDateTime);
                calendar.add(Calendar.SECOND, completeActivityCode.getExpectedDuration());
                completedDateTime = calendar.getTime();

                completeActivity.setCompleteBy(DateHelper.formatDateTime(completedDateTime));
            }

            // Copy this order's customer info to the next activity; the location is the business location
            completeActivity.setAddress(mCustomer.getAddress());
            completeActivity.setFirstName(mCustomer.getFirstName());
            completeActivity.setLastName(mCustomer.getLastName());
            completeActivity.setPhone(mCustomer.getPhone());
            completeActivity.setLatitude(latitude);
            completeActivity.setLongitude(longitude);
            completeActivity.setWorkSteps(completeWorkSteps);
            completeActivity.setData(originalWorkActivity.getData());

            /**
             * Build Prescription Delivery activity
             */
            String pickupActivityCodeName = QuataVelApp.getConfigManager().getConfigActivityCreate(mContext, nextActivityCodeName).getSecondaryActivityCode();

            // Both lookups must succeed even when no delivery is wanted, because either null
            // return aborts the whole message.
            if (null == pickupActivityCodeName) {
                LogF.e(TAG, "No secondary activity code defined for primary activity code [" + nextActivityCodeName + "]. Cannot create delivery activity!");
                return null;
            }

            WorkActivityCode pickupActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, pickupActivityCodeName);

            if (null == pickupActivityCode) {
                LogF.e(TAG, "No secondary activity code found with name  [" + pickupActivityCodeName + "]. Cannot create delivery activity!");
                return null;
            }

            WorkActivity pickupActivity = new WorkActivity();
            pickupActivity.setActivityCodeName(pickupActivityCodeName);

            // Copy customer info/location to the next activity
            pickupActivity.setAddress(mCustomer.getAddress());
            pickupActivity.setFirstName(mCustomer.getFirstName());
            pickupActivity.setLastName(mCustomer.getLastName());
            pickupActivity.setPhone(mCustomer.getPhone());
            pickupActivity.setIsAutoAssignable(pickupActivityCode.getIsAutoAssignable());
            pickupActivity.setBusinessName(pickupActivityCode.getBusinessName());
            pickupActivity.setCustomerNum(mCustomer.getCustomerNum());

            pickupActivity.setOrdinal(1);
            pickupActivity.setCustomerPushToken(registrationId);
            pickupActivity.setCreatedBy(AppTypeEnum.DTA);

            // The delivery timeline follows the completion one: it starts at the completion's
            // complete-by if one was set, or else now. For example, durations of 3600 and 1800
            // give a start one hour from now and a complete-by 1.5 hours from now.
            if (null != completedDateTime) {
                currentDateTime = completedDateTime;
            }
            pickupActivity.setEarliestStart(DateHelper.formatDateTime(currentDateTime));

            if (pickupActivityCode.getExpectedDuration() > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDateTime);
                calendar.add(Calendar.SECOND, pickupActivityCode.getExpectedDuration());
                currentDateTime = calendar.getTime();

                String completeBy = DateHelper.formatDateTime(currentDateTime);
                pickupActivity.setCompleteBy(completeBy);
            }

            // Unlike the completion activity, the delivery activity is placed at the customer's
            // own coordinates.
            pickupActivity.setLatitude(mCustomer.getLatitude());
            pickupActivity.setLongitude(mCustomer.getLongitude());
            pickupActivity.setState(WorkActivityStateEnum.LOCKED);
            pickupActivity.setPreviousActivityNum(mActivityNum);

            /**
             * Setup the "pickup" workflow
             */
            List<String> pickupActions = WorkActivityCodeLifecycle.getWorkActivityCodeActions(mContext, pickupActivityCodeName);
            List<WorkStep> pickupWorkSteps = new ArrayList<WorkStep>();

            // The ordinal is reset so the delivery steps number from 0, with the same no-gap rule
            // as the completion steps.
            ordinal = 0;

            // Use the parsed action names to build up some actual work steps, represented by WorkSteps.
            for (String action : pickupActions) {

                LogF.d(TAG, "Added Work Step for Action [" + action + "]");
                WorkStep workStep = WorkStepLifecycle.createStepFromAction(mContext, action);

                if (null != workStep) {

                    // Important to increment the ordinal for each step, so the steps are executed in the right order.
                    workStep.setOrdinal(ordinal++);
                    pickupWorkSteps.add(workStep);
                }

            }

            pickupActivity.setWorkSteps(pickupWorkSteps);
            pickupActivity.setData(originalWorkActivity.getData());

            // Find the source business for this activity code, to pickup any additional information about pickup location on autofill
            Business sourceBusiness = BusinessLifecycle.getBusiness(mContext, pickupActivityCode.getBusinessName());

            // Pickup location details are autofilled from the code's business; without one, the
            // activity is still sent, only without that location.
            if (null != sourceBusiness) {
                QuataVelApp.getConfigManager().autofillPickupLocation(sourceBusiness, pickupActivity);

            } else {
                LogF.e(TAG, "Activity code [" + pickupActivityCodeName + "] does not have a business! Cannot set pickup location. This activity may not be assigned.");
            }

            // Add the complete activity, and the delivery activity if needed, to the work list
            List<WorkActivity> workListActivities = new ArrayList<WorkActivity>();
            workListActivities.add(completeActivity);

            if (needDelivery) {
                workListActivities.add(pickupActivity);
            }

            // Build the string that represents the request for the REST call
            workListMessage.setActivities(getActivity(), workListActivities);

            return workListMessage.build();

        } catch (ParserConfigurationException e) {
            LogF.e(TAG, "Failed to instantiate WorkListMessage.", e);
            return null;
        } catch (TransformerException e) {
            LogF.e(TAG, "Failed to transform WorkListMessage.", e);
            return null;
        }
    }

    @Override
    public void OpsProgressionOK(int progressType, String result, String data) {

        // The three branches form a chain: after creation the list is fetched, after the list its
        // first activity is fetched, and after that the details screen opens.
        if (progressType == CREATE_LIST_REQ) {
            LogF.d(TAG, "Request created.");

            try {
                // The old dialog is dismissed before it is replaced; the create result is passed
                // to getWorkList as the list to fetch.
                mOpsProgressionDialog.dismiss();
                int transactionId = RequestManager.getWorkList(this.getActivity(), result);
                mOpsProgressionDialog = new OpsProgressDialog(mContext, this, GET_LIST_REQ);
                mOpsProgressionDialog.start(transactionId);

            } catch (Exception e) {
                Timber.e(e);
            }
        } else if (progressType == GET_LIST_REQ) {
            mOpsProgressionDialog.dismiss();
            WorkListParser parser = new WorkListParser();
            WorkList workList = parser.parse(data);
            // The list is parsed from the response data, while the result string is not used in
            // this branch.
            List<String> activities = workList.getActivities();

            // If at least one activity was retrieved, fetch the first activity.
            if (!workList.getActivities().isEmpty()) {
                // Only the first activity number in the returned list is followed.
                String activityNum = activities.get(0);

                // Has the activity already been copied to our local database by some other mechanism? It can happen. Only download if we need to.
                if (!WorkActivityLifecycle.hasWorkActivity(mContext, activityNum)) {
                    int transactionId = RequestManager.getWorkActivity(getActivity(), activityNum);
                    mOpsProgressionDialog = new OpsProgressDialog(mContext, this, GET_WORK_ACTIVITY);
                    mOpsProgressionDialog.start(transactionId);
                } else {
                    // getActivity() returns null once the fragment is detached, which can happen
                    // before this callback arrives, so the host is finished only if still
                    // attached.
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                    // Launch the details, passing up the activity number as extra content
                    Intent intent = new Intent(mContext, QuataVelApp.getOrderDetailsClass());
                    intent.putExtra("ActivityNum", activityNum);
                    startActivity(intent);
                }
            } else {
                LogF.d(TAG, "No activities found in work list!");
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        } else if (progressType == GET_WORK_ACTIVITY) {
            mOpsProgressionDialog.dismiss();
            if (null != getActivity()) {
                getActivity().finish();
            }

            // Launch the details, passing up the activity number as extra content
            Intent intent = new Intent(mContext, QuataVelApp.getOrderDetailsClass());
            // In this branch the result string is taken as the activity number to show.
            intent.putExtra("ActivityNum", result);
            startActivity(intent);
        }
    }

    @Override
    public void OpsProgressionError(int progressType, int result, String responseMessage, OpsProgressDialog.OpsErrorResultEnum errorResult) {

        // A 401 with a SESSION_AUTH reason is ignored; the operation will be retried.
        if (result == 401 && responseMessage != null && responseMessage.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
            LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
        } else {
            mOpsProgressionDialog.dismiss();

            if (null != getActivity()) {
                getActivity().finish();

            }
        }
    }
}
