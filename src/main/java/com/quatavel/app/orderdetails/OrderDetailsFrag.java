/*
 * Shows one work activity to the signed-in customer and lets them act on it: choose another crew,
 * cancel, reschedule, open a map, dial, join a Zoom meeting and pay. The activity number comes
 * from the host listener. onResume restarts a cursor loader whose row feeds refresh(), which
 * rebuilds the state-dependent panels, the crew card and the payment row, then restarts a second
 * loader that draws the task history. Server calls go through RequestManager and an
 * OpsProgressDialog that reports back with a request code, so each action's follow-up lives in
 * OpsProgressionOK. mLogicalState carries the last seen state between refreshes so that
 * transitions can be acted on once.
 */
package com.quatavel.app.orderdetails;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.OnResponseCallBack;
import com.quatavel.app.appointment.TimeSlotDialog;
import com.quatavel.app.crew.SelectCrewDialog;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.feedback.FeedbackAct;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.orderflow.OrderAct;
import com.quatavel.app.orderflow.PostVisitCompleteAct;
import com.quatavel.app.stripepayment.StripePaymentActivity;
import com.quatavel.app.web.WebPageAct;
import com.quatavel.app.web.WebPageType;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.PaymentStateMessage;
import com.velrerix.wfm.common.comms.messages.SuggestCrewsMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessageBuilder;
import com.velrerix.wfm.common.comms.messages.WorkActivityStateMessage;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.CustomerDataParser;
import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.Payment;
import com.velrerix.wfm.common.entity.PaymentMethodEnum;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.entity.ZoomMeeting;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleDetails;
import com.velrerix.wfm.common.gpvisitinfo.ProviderVisitLengths;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.lifecycle.TaskLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.ZoomMeetingLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.NotificationHelper;
import com.velrerix.wfm.common.util.PriceHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingError;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * The host activity must implement OrderDetailsFragListener, which onAttach checks. The fragment
 * is its own loader callback and the target of the cancel-comment and crew-selection dialogs. It
 * is also the listener for most OpsProgressDialogs, which report back with one of the *_REQ codes
 * below; OpsProgressionOK uses that code to tell which request finished.
 */
@SuppressWarnings("unused")
public class OrderDetailsFrag extends androidx.fragment.app.Fragment
        implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>
        , MultiLineTextDialogFrag.MLTDialogListener
        , OpsProgressDialog.OpsProgressionListener
        , SelectCrewDialog.SelectCrewDialogListener {
    private static final String TAG = "OrderDetailsFrag";
    /**
     * Intent extra key under which the activity number is passed to the map and feedback screens.
     */
    private static final String ACTIVITY_NUM_PARAM = "ActivityNum";

    /**
     * Loader IDs that onCreateLoader and onLoadFinished branch on, so each must stay distinct.
     */
    private static final int ACTIVITY_LOADER = 1;
    private static final int TASK_LIST_LOADER = 2;

    /**
     * Request codes handed to OpsProgressDialog and echoed back to OpsProgressionOK and
     * OpsProgressionError. A successful PAYMENT_REQ starts an ACTIVITY_UPDATE request, so those
     * two run as a chain.
     */
    private static final int REFRESH_REQ = 3;
    private static final int SUGGEST_CREWS_REQ = 4;
    private static final int ASSIGN_CREW_REQ = 5;
    private static final int ZOOM_REFRESH_REQ = 6;
    private static final int ACTIVITY_UPDATE = 7;
    private static final int PAYMENT_REQ = 8;

    /** Intent extra key carrying the number of the activity being rescheduled. */
    private static final String FROM_RESCHEDULE = "FROM_RESCHEDULE";

    private Context mContext;
    private Business mBusiness;
    private BusinessModelEnum mBusinessModel;
    private WorkActivity mActivity;
    /**
     * Host activity, cast in onAttach; it supplies the activity number, the Zoom meeting number
     * and password, and the first-time-order flag.
     */
    private OrderDetailsFragListener mCallback;
    /**
     * Set once in onCreate and used as the key for every database lookup, loader query and server
     * request in this fragment.
     */
    public String mActivityNum;
    /**
     * State seen on the previous refresh, null until the first one. refresh compares it with the
     * freshly loaded state to act on transitions, then overwrites it before building the crew
     * card.
     */
    private WorkActivityStateEnum mLogicalState = null;
    private Button mSelectCrewBtn;
    private Button mMapBtn;
    private LinearLayout mDetailsLayout;
    private LinearLayout mPaymentLayout;
    private LinearLayout mAssignedCourierSection;
    private LinearLayout mAssignedCourierLayout;
    private LinearLayout mSelectCrewLayout;
    private LinearLayout mSearchingForCrewLayout;
    private LinearLayout mZoomMeetingLayout;

    private LinearLayout mShipmentHistoryLayout;
    private TextView mSearchingForCrewTV;
    private TextView mAssignedCrewLabelTV;
    private TextView mAssignedCrewSectionTitleTV;
    TextView mapTextView;

    private TextView mTrackingNumTV;
    private Customer mCustomer;
    /**
     * Crews from the last suggest-crews reply after filtering; it is cleared and refilled on each
     * reply.
     */
    private List<PublicCrew> mPublicCrews;
    private TextView mSelectCrewTV;
    private TextView mZoomMeetingDescriptionTV;
    /**
     * Kept so that a later PENDING refresh can dismiss it before it may show a new one.
     */
    private AlertDialog mNoCrewAssignedDialog;
    String oldVehicleModelNo;
    /**
     * Action buttons inside the crew card built by buildServiceCrewView. They stay null until a
     * card with a crew has been built and are reassigned every time a new card is built, so they
     * always point into the latest card.
     */
    LinearLayout llOrderRescheduleBtn,appointmentLinearLayout,llOrderMapBtn,llOrderCancelBtn,llOrderCallBtn,mZoomBtn;
    TextView appointmentStartTextView,appointmentEndTextView,rating1;
    /**
     * Created in onActivityCreated and added to the Zoom MeetingService in joinZoomMeeting; it
     * closes the join progress dialog on any status change.
     */
    private MeetingServiceListener mZoomMeetingServiceListener = null;
    private ProgressDialog mZoomProgressDialog = null;
    private TimeSlotDialog timeSlotDialog;

    /**
     * Request code for the Stripe payment screen, matched in onActivityResult. It is separate from
     * the OpsProgressDialog codes above.
     */
    private int REQUEST_CODE_PAYMENT=111;
    /**
     * Appointment type passed to SelectCrewDialog. An In-Person visit overwrites it from
     * configuration in OpsProgressionOK, and nothing here resets it afterwards.
     */
    int appointmentType = 10;
    /**
     * Stripe customer id, taken from the signed-in customer or filled in later by
     * createStripeCustomer. It is read when the payment screen is launched.
     */
    String mCustomerStripeId,mEmrAppointmentID;
    OauthApiRepository oauthApiRepository;
    /**
     * Fails at once with a ClassCastException if the host does not implement the listener, because
     * onCreate reads the activity number from it straight away.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OrderDetailsFragListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ShipmentFragListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
        oauthApiRepository = new OauthApiRepository(requireActivity());
        // Get the activity num from the host activity.
        mActivityNum = mCallback.getActivityNum();
        // Each of the three checks below finishes the host and returns early. The fields set later
        // in onCreate then stay null, which is why onCreateView guards mBusinessModel.
        if (mActivityNum == null) {
            LogF.e(TAG, "No ActivityNum found in intent!");
            getActivity().finish();
            return;
        }

        // The record must already be in the local database; onCreate reads it and does not
        // download it.
        mActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
        if (mActivity == null) {
            LogF.e(TAG, "Activity [" + mActivityNum + "] is not found!");
            getActivity().finish();
            return;
        }
        if (mActivity.getBusinessName() == null) {
            LogF.e(TAG, "Activity [" + mActivityNum + "] has no business! Configuration problem.");
            getActivity().finish();
            return;
        }
        mBusiness = BusinessLifecycle.getBusiness(mContext, mActivity.getBusinessName());
        if (mActivity.getBusinessName() != null) {
            mBusiness = BusinessLifecycle.getBusiness(mContext, mActivity.getBusinessName());
            // If the business record is missing, mBusinessModel stays null and onCreateView keeps
            // the layout's default visibility.
            if (mBusiness != null) {
                mBusinessModel = mBusiness.getBusinessModelEnum();
            }
        }

        mCustomer = QuataVelApp.getSignedInCustomer();
        // Uses the stored Stripe id when the signed-in customer has one. Otherwise it starts an
        // asynchronous request that fills mCustomerStripeId when the reply arrives.
        if (mCustomer!=null && mCustomer.getCustData()!=null && mCustomer.getCustData().getCustomerStripeId()!=null){
            mCustomerStripeId = mCustomer.getCustData().getCustomerStripeId();
        }else {
            createStripeCustomer();
        }
        // Enables onCreateOptionsMenu, which adds the refresh and help actions.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_details_frag, container, false);
        mContext = this.getActivity();

        mMapBtn = (Button) view.findViewById(R.id.vOrderMapBtn);
        // Opens the map screen for this activity and passes the button's current label as the
        // screen title.
        mMapBtn.setOnClickListener(view1 -> {
            Intent mapIntent = new Intent(mContext, OrderDetailsMapAct.class);
            mapIntent.putExtra(ACTIVITY_NUM_PARAM, mActivityNum);
            mapIntent.putExtra("title", mMapBtn.getText().toString());
            startActivity(mapIntent);
        });

        // mAssignedCrewLabelTV and mAssignedCrewSectionTitleTV are looked up by the same id. The
        // HOTEL relabel below and the per-model relabel in refresh therefore write to one label.
        mAssignedCrewLabelTV = (TextView) view.findViewById(R.id.vAssignedCourierTV);
        mDetailsLayout = (LinearLayout) view.findViewById(R.id.vDetailsLayout);
        mAssignedCourierSection = (LinearLayout) view.findViewById(R.id.vAssignedCourierSection);
        mAssignedCourierLayout = (LinearLayout) view.findViewById(R.id.vAssignedCourierLayout);
        mAssignedCrewSectionTitleTV = (TextView) view.findViewById(R.id.vAssignedCourierTV);
        mZoomMeetingLayout = (LinearLayout) view.findViewById(R.id.vZoomMeetingLayout);
        mZoomMeetingDescriptionTV = (TextView) view.findViewById(R.id.vZoomMeetingDescriptionTV);

        // Select courier
        mSelectCrewLayout = (LinearLayout) view.findViewById(R.id.vSelectNewCrewLayout);
        // Starts hidden. Only the SERVICE/PACKAGE branch below shows it, and refresh then hides or
        // shows it according to the activity state.
        mSelectCrewLayout.setVisibility(View.GONE);
        mSelectCrewTV = (TextView) view.findViewById(R.id.vSelectNewCrewTV);
        mSelectCrewBtn = (Button) view.findViewById(R.id.vSelectNewCrewBtn);
        mSelectCrewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server for candidate crews; OpsProgressionOK handles the reply under
                // SUGGEST_CREWS_REQ.
                requestBestCrews();
            }
        });
        mSearchingForCrewLayout = (LinearLayout) view.findViewById(R.id.vSearchingForCrewLayout);
        mSearchingForCrewLayout.setVisibility(View.GONE);
        mSearchingForCrewTV = (TextView) view.findViewById(R.id.vSearchingForCrewTV);

        mPaymentLayout = (LinearLayout) view.findViewById(R.id.vWorkActivityPaymentLayout);
        mShipmentHistoryLayout = (LinearLayout) view.findViewById(R.id.vShipmentHistoryLayout);

        // Layout by business model. HOTEL and RESTAURANT never show payment, map or crew
        // selection. RESTAURANT also hides the whole assigned-crew section, which makes refresh
        // skip building the crew card. SERVICE and PACKAGE offer to reselect a crew. Any other
        // model, or a null one, keeps the layout defaults.
        if (mBusinessModel!=null && mBusinessModel == BusinessModelEnum.HOTEL) {
            mPaymentLayout.setVisibility(View.GONE);
            mMapBtn.setVisibility(View.GONE);
            mAssignedCrewSectionTitleTV.setText(R.string.ts_assigned_hotel_staff);
            mSelectCrewLayout.setVisibility(View.GONE);
        } else if (mBusinessModel!=null && mBusinessModel == BusinessModelEnum.RESTAURANT) {
            mPaymentLayout.setVisibility(View.GONE);
            mMapBtn.setVisibility(View.GONE);
            mAssignedCourierSection.setVisibility(View.GONE);
            mSelectCrewLayout.setVisibility(View.GONE);
        } else if (mBusinessModel!=null && (mBusinessModel == BusinessModelEnum.SERVICE || mBusinessModel == BusinessModelEnum.PACKAGE)) {
            mPaymentLayout.setVisibility(View.GONE);
            mSelectCrewLayout.setVisibility(View.VISIBLE);
            // Both texts depend on mBusinessModel: PACKAGE gets courier wording and every other
            // model gets crew or technician wording.
            mSelectCrewTV.setText(getSelectCrewText());
            mSelectCrewBtn.setText(getAlertButtonText());
        }
        return view;
    }

    /**
     * The meeting listener is built before the SDK is initialised, so it already exists when a
     * join is triggered from the init callback's refresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize Zoom Meeting Listener.
        mZoomMeetingServiceListener = (status, errorCode, internalErrorCode) -> {
            if(errorCode != MeetingError.MEETING_ERROR_SUCCESS){
                LogF.e(TAG, "Zoom onMeetingStatusChanged: " + status.name() + ", errorCode " + errorCode + ", internalErrorCode " + internalErrorCode);
            } else{
                LogF.d(TAG, "Zoom onMeetingStatusChanged:  " + status.name());
            }
            // Runs on every status change, whether or not it is an error, so the spinner closes on
            // the first report from the meeting service.
            showZoomProgress(false);
        };
        initializeZoomSdk(mContext);
    }

    /**
     * Initialises the Zoom SDK with the key and secret from the system configuration. When the
     * host has a meeting number and password, the init callback clears the Zoom notification and
     * downloads the activity. The ZOOM_REFRESH_REQ success then calls checkAndJoinZoomMeeting, so
     * that join uses a freshly downloaded meeting record.
     */
    public void initializeZoomSdk(Context context) {

        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        ZoomSDKInitParams initParams = new ZoomSDKInitParams();

        initParams.appKey = ConfigManager.getInstance().getConfigSystem(mContext).getZoomSDKKey();
        initParams.appSecret = ConfigManager.getInstance().getConfigSystem(mContext).getZoomSDKSecret();
        initParams.domain = "zoom.us";
        initParams.enableLog = true;

        ZoomSDKInitializeListener initListener = new ZoomSDKInitializeListener() {
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
                LogF.d(TAG, "onZoomSDKInitializeResult: errorCode " + errorCode + ", internalErrorCode " + internalErrorCode);
                // Both values must be present. If either is missing, initialisation only logs the
                // result.
                if ((mCallback.getZoomMeetingNum() != null) && (mCallback.getZoomMeetingPassword() != null)) {
                    // Cancel the Zoom activity notification.
                    NotificationHelper helper = new NotificationHelper(mContext);
                    helper.cancelZoomNotification();

                    // Refresh so that we can find the professional at the Zoom meeting.
                    int requestId = RequestManager.getPublicWorkActivity(mContext, mActivityNum);
                    OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), OrderDetailsFrag.this, ZOOM_REFRESH_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(requestId);
                }
            }

            @Override
            public void onZoomAuthIdentityExpired() {
                LogF.d(TAG, "onZoomSDKInitializeResult: Zoom auth identity expired");
            }
        };
        zoomSDK.initialize(context, initListener, initParams);
    }

    /**
     * Joins only if the locally stored ZoomMeeting for this activity has a started value.
     * Otherwise nothing happens and no progress dialog is shown.
     */
    private void checkAndJoinZoomMeeting() {
        ZoomMeeting zoomMeeting = ZoomMeetingLifecycle.getZoomMeetingForActivity(mContext, mActivityNum);
        if ((zoomMeeting != null) && (zoomMeeting.getStarted() != null)) {
            LogF.d(TAG, "Zoom meeting is started by host.");
            showZoomProgress(true);
            joinZoomMeeting(zoomMeeting.getMeetingNum(), zoomMeeting.getMeetingPassword());
        }
    }

    /**
     * Creates one non-cancelable ProgressDialog on first use and reuses it afterwards. Calling
     * dismiss on a dialog that is not showing has no effect.
     */
    private void showZoomProgress(boolean show) {
        if (mZoomProgressDialog == null) {
            mZoomProgressDialog = new ProgressDialog(mContext);
            mZoomProgressDialog.setCancelable(false);
        }

        if (show) {
            mZoomProgressDialog.setTitle(R.string.zoom_starting_title);
            mZoomProgressDialog.show();
        } else {
            mZoomProgressDialog.dismiss();
        }
    }

    /**
     * Joins as the signed-in customer. The display name is the first name, plus a space and the
     * last name when the last name is present and non-empty; an empty last name gives the first
     * name alone.
     */
    private void joinZoomMeeting(String meetingNum, String meetingPassword) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        MeetingService meetingService = zoomSDK.getMeetingService();
        // Returns without joining when the SDK provides no MeetingService, and does not touch the
        // progress dialog.
        if (meetingService == null) {
            LogF.e(TAG, "Cannot get Zoom meeting service! Cannot join zoom meeting.");
            return;
        }

        // Join meeting
        JoinMeetingOptions opts = new JoinMeetingOptions();
        JoinMeetingParams params = new JoinMeetingParams();

        Customer customer = QuataVelApp.getSignedInCustomer();
        StringBuilder builder = new StringBuilder(customer.getFirstName());
        if ((customer.getLastName() != null) && (!customer.getLastName().isEmpty())) {
            builder.append(" ");
            builder.append(customer.getLastName());
        }
        params.displayName = builder.toString();
        params.meetingNo = meetingNum;
        params.password = meetingPassword;

        // The shared listener is added on every join call; it is what later dismisses the progress
        // dialog.
        meetingService.addListener(mZoomMeetingServiceListener);
        int errorCode = meetingService.joinMeetingWithParams(mContext, params, null);
        // On an immediate failure code the spinner is closed here instead of waiting for the
        // listener.
        if (errorCode == MeetingError.MEETING_ERROR_SUCCESS) {
            LogF.d(TAG, "Zoom meeting started successfully");
        } else {
            LogF.e(TAG, "Failed to start zoom meeting: errorCode " + errorCode);
            showZoomProgress(false);
        }
    }

    /**
     * Rebuilds every state-dependent part of the screen from the stored activity record, and the
     * order of steps matters. The state switch reads mLogicalState as the previous state, the new
     * state is then saved, and only after that is the crew card built, so buildServiceCrewView
     * sees mLogicalState equal to the current state. The ll* buttons belong to that card, so
     * during the switch they still point into the previous card or are null, hence the null
     * checks. The method ends by restarting the task-history loader.
     */
    private void refresh() {
        mActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
        // activityCode is read only in the PENDING branch, for non-PACKAGE, non-strata businesses.
        WorkActivityCode activityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, mActivity.getActivityCodeName());

        if (mLogicalState == null) {
            LogF.d(TAG, "Old State: None, New state: " + mActivity.getStateEnum().name());
        } else {
            LogF.d(TAG, "Old State: " + mLogicalState + ", New state: " + mActivity.getStateEnum().name());
        }
        switch (mActivity.getStateEnum()) {
            case PENDING:
                if (llOrderRescheduleBtn != null) {
                    llOrderRescheduleBtn.setVisibility(View.VISIBLE);
                }
                // Dismiss the "no crew assigned" dialog.
                if (mNoCrewAssignedDialog != null) {
                    mNoCrewAssignedDialog.dismiss();
                }
                // We have no courier assigned.
                if (mActivity.getIsAutoAssignable() != 0) {
                    // A non-zero isAutoAssignable shows the searching panel with text chosen by
                    // model. PACKAGE gets courier text, strata businesses get agent text, PHARMACY
                    // activity codes get the configurable wait message, and everything else gets
                    // doctor text. A null model leaves the previous text.
                    mSelectCrewLayout.setVisibility(View.GONE);
                    mSearchingForCrewLayout.setVisibility(View.VISIBLE);
                    if (mBusinessModel != null) {
                        switch (mBusinessModel) {
                            case PACKAGE:
                                mSearchingForCrewTV.setText(R.string.activity_searching_for_another_courier);
                                break;
                            default:
                                if (mBusiness.getIsStrata()) {
                                    mSearchingForCrewTV.setText(R.string.activity_searching_for_another_agent);
                                } else {
                                    switch (activityCode.getActivityModel()) {
                                        case PHARMACY:
                                            // The label may contain the placeholder
                                            // @PharmacyActivity@, which is replaced by this
                                            // activity's number. Without the label, the built-in
                                            // pharmacist string is used.
                                            String pharmacyProcessingWaitMsg = QuataVelApp.getConfigManager().getLabelValue(mContext, "PharmacyProcessingWaitMsg");
                                            if (pharmacyProcessingWaitMsg != null && mActivity != null && mActivity.getActivityNum() != null) {
                                                pharmacyProcessingWaitMsg = pharmacyProcessingWaitMsg.replace("@PharmacyActivity@", mActivity.getActivityNum());
                                                mSearchingForCrewTV.setText(pharmacyProcessingWaitMsg);
                                            } else {
                                                mSearchingForCrewTV.setText(R.string.activity_searching_for_another_pharmacist);
                                            }
                                            break;
                                        default:
                                            mSearchingForCrewTV.setText(R.string.activity_searching_for_another_doctor);
                                            break;
                                    }
                                }
                                break;
                        }
                    }
                } else {
                    // Show an alert dialog with the reason the activity was closed.
                    Task task = TaskLifecycle.getLatestTaskByActivityNum(mContext, mActivity.getActivityNum());
                    // The latest task's closed reason chooses the dialog title and message (see
                    // getAlertTitle). If the activity has no task, no dialog appears, but the
                    // select-crew panel below is still shown.
                    if (task != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(getAlertTitle(task.getClosedReason()));
                        builder.setMessage(getAlertDescription(task.getClosedReason()));
                        builder.setCancelable(true);
                        // The negative button cancels the whole request, with no comment, through
                        // cancelRequest. The positive button asks for new crew suggestions
                        // instead.
                        builder.setNegativeButton(R.string.btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        cancelRequest(null);
                                    }
                                });
                        builder.setPositiveButton(getAlertButtonText(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        requestBestCrews();
                                    }
                                });

                        // Stored so the next PENDING refresh can dismiss it.
                        mNoCrewAssignedDialog = builder.create();
                        mNoCrewAssignedDialog.show();
                    }
                    mSelectCrewLayout.setVisibility(View.VISIBLE);
                    mSearchingForCrewLayout.setVisibility(View.GONE);
                }
                mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                break;

            // READY hides both crew panels and the Zoom hint; the crew card shows the assignment.
            case READY:
                mSelectCrewLayout.setVisibility(View.GONE);
                mSearchingForCrewLayout.setVisibility(View.GONE);
                mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                break;

            case START:
                if (llOrderRescheduleBtn != null) {
                    llOrderRescheduleBtn.setVisibility(View.VISIBLE);
                }
                mSelectCrewLayout.setVisibility(View.GONE);
                mSearchingForCrewLayout.setVisibility(View.GONE);

                // The Zoom hint is shown only while a locally stored meeting for this activity has
                // a started value.
                ZoomMeeting zoomMeeting = ZoomMeetingLifecycle.getZoomMeetingForActivity(mContext, mActivityNum);
                if ((zoomMeeting == null) || (zoomMeeting.getStarted() == null)) {
                    mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                } else{
                    mZoomMeetingDescriptionTV.setVisibility(View.VISIBLE);
                }

                // Log when a payment is due now.
                Payment payment = PaymentLifecycle.getPayment(mContext, mActivity.getPaymentNum());
                // This only logs. The pay-now dialog itself is offered when buildServiceCrewView
                // runs later in the same refresh.
                if (payment != null) {
                    if (payment.getPaymentState() == PaymentStateEnum.PAY_NOW) {
                        LogF.d(TAG, "Start payment for amount " + mActivity.getPaymentAmount());
                    }
                }
                break;

            case CLOSED:
                mSelectCrewLayout.setVisibility(View.GONE);
                mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                break;

            case COMPLETED:

                // Acts only on a transition into COMPLETED seen while this screen is open:
                // mLogicalState must be known and different. A first load of an already completed
                // activity skips this block and only disables the action buttons below.
                if (mLogicalState!=null && mLogicalState != WorkActivityStateEnum.COMPLETED){
                    // Decides what follows a finished visit, based on the business model, the
                    // activity code and the signed-in customer.
                    WorkActivityLifecycle.TrackUserMedicalInfo trackUserMedicalInfo = WorkActivityLifecycle.shouldCreateNextWorkActivitiesForActivity(mContext
                            , mBusinessModel, mActivity.getActivityCodeName(), mActivityNum, QuataVelApp.getSignedInCustomer());

                    // When a prescription is to be created, any code other than the three
                    // prescription codes opens PostVisitCompleteAct and returns at once. The
                    // prescription codes fall through to finishing the host without opening
                    // anything.
                    if (trackUserMedicalInfo.isCreatePrescription()){
                        String WorkActivityCodeName = mActivity.getActivityCodeName();
                        if (WorkActivityCodeName !=null){
                            switch (WorkActivityCodeName){
                                case "Prescription":
                                case "PrescriptionND":
                                case "Prescription Delivery":
                                    break;
                                default:
                                    startActivity(PostVisitCompleteAct.createInstance(mContext, mActivityNum));
                                    getActivity().finish();
                                    return;
                            }
                        }
                    }else if (trackUserMedicalInfo.isUsingvMedicoPharmacy() && trackUserMedicalInfo.isCreatePrescription()) {
                        startActivity(PostVisitCompleteAct.createInstance(mContext, mActivityNum));
                    } else if (trackUserMedicalInfo.isUsingvMedicoPharmacy() && trackUserMedicalInfo.isCreatePrescription()) {
                        if (mActivity.getListNum() != null) {
                            Intent intent = new Intent(mContext, FeedbackAct.class);
                            intent.putExtra(ACTIVITY_NUM_PARAM, mActivityNum);
                            startActivity(intent);
                        }
                    } else {
                        // Otherwise the customer is taken to feedback for this activity.
                        Intent intent = new Intent(mContext, FeedbackAct.class);
                        intent.putExtra(ACTIVITY_NUM_PARAM, mActivityNum);
                        startActivity(intent);
                    }
                    // Every path through this transition finishes the host. The break still lets
                    // the rest of refresh run on the closing screen.
                    getActivity().finish();
                    break;
                }
                // On a load that is already COMPLETED, cancel and reschedule are disabled.
                // Exceptions here are logged so the rest of refresh still runs.
                try {
                    mSelectCrewLayout.setVisibility(View.GONE);
                    mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                    if (llOrderRescheduleBtn != null) {
                        llOrderRescheduleBtn.setEnabled(false);
                    }
                    if (llOrderCancelBtn != null) {
                        llOrderCancelBtn.setEnabled(false);
                    }
                    if (llOrderCancelBtn != null) {
                        llOrderCancelBtn.setEnabled(false);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;

            default:
                mSelectCrewLayout.setVisibility(View.GONE);
                mSearchingForCrewLayout.setVisibility(View.GONE);
                mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                break;
        }

        // Save off last state.
        mLogicalState = mActivity.getStateEnum();

        // Sets the assigned-crew label for TAXI and SERVICE only; other models keep their current
        // text. A null mBusinessModel throws a NullPointerException at this switch, and the
        // callers of refresh catch and log it, leaving the rest of the screen unchanged.
        switch (mBusinessModel) {
            case TAXI:
                mAssignedCrewLabelTV.setText(mContext.getString(R.string.ts_assigned_driver));
                break;
            case SERVICE:
                if (mBusiness.getIsStrata()) {
                    mAssignedCrewLabelTV.setText(mContext.getString(R.string.ts_assigned_strata_agent));
                } else {
                    mAssignedCrewLabelTV.setText(mContext.getString(R.string.ts_assigned_service_technician));
                }
                break;
        }
        // The section is hidden only for RESTAURANT. Its children are cleared first so each
        // refresh replaces the crew card instead of appending another.
        if (mAssignedCourierSection.getVisibility() == View.VISIBLE) {
            mAssignedCourierLayout.removeAllViews();
            if (mActivity.getAssignedUser()!=null) {
                LogF.d(TAG, "Dispatched crew [" + mActivity.getAssignedUser() + "]");
                View view;
                // SERVICE and PACKAGE get the detailed card with action buttons, built from the
                // locally stored public crew record.
                if ((mBusinessModel == BusinessModelEnum.SERVICE) || (mBusinessModel == BusinessModelEnum.PACKAGE)){
                    PublicCrew crew = AllUserLifecycle.getPublicCrew(mContext,mActivity.getAssignedUser());
                    view = buildServiceCrewView(mContext, mAssignedCourierLayout, crew,!mBusiness.getIsStrata());

                }else {
                    view = AllUserLifecycle.buildPublicCrewFormView(mContext
                            , mAssignedCourierLayout
                            , mActivity.getAssignedUser()
                            , mLogicalState);
                }

                // A card was built, so the searching panel is hidden even if the PENDING branch
                // above showed it.
                if (view != null){
                    mAssignedCourierLayout.addView(view);
                    mSearchingForCrewLayout.setVisibility(View.GONE);
                }
            } else if ((mBusinessModel != BusinessModelEnum.SERVICE) && (mBusinessModel != BusinessModelEnum.PACKAGE)) {
                // With no assigned user, models other than SERVICE and PACKAGE show a "none"
                // placeholder. SERVICE and PACKAGE leave the section empty and rely on the crew
                // panels.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                inflater.inflate(R.layout.field_value_none, mAssignedCourierLayout, true);
            }
        }

        Payment payment = PaymentLifecycle.getPayment(mContext, mActivity.getPaymentNum());
        // The payment row appears only when a payment exists and the model is non-null and not
        // HOTEL, RESTAURANT, SERVICE or PACKAGE.
        if ((payment == null) || (mBusinessModel == null) ||
                (mBusinessModel == BusinessModelEnum.HOTEL || mBusinessModel == BusinessModelEnum.RESTAURANT ||
                        mBusinessModel == BusinessModelEnum.SERVICE || mBusinessModel == BusinessModelEnum.PACKAGE)) {
            mPaymentLayout.setVisibility(View.GONE);
        } else{
            mPaymentLayout.setVisibility(View.VISIBLE);
            // These views are looked up in the host activity's layout, not in the fragment's root
            // view.
            TextView paymentStateTTV = (TextView) getActivity().findViewById(R.id.vPaymentStateTV);
            ImageView paymentStateImageView = ((ImageView) getActivity().findViewById(R.id.vPaymentStateIcon));
            // Cleared first so a state without an icon, such as NONE, does not keep the previous
            // icon.
            paymentStateImageView.setImageResource(0);
            switch (payment.getPaymentState()) {
                case NONE:
                    paymentStateTTV.setText(mContext.getString(R.string.payment_state_none));
                    break;
                case UNPAID:
                    paymentStateTTV.setText(mContext.getString(R.string.payment_state_unpaid));
                    paymentStateImageView.setImageResource(R.drawable.ic_action_warning_red_light);
                    break;
                case PAID:
                    paymentStateTTV.setText(mContext.getString(R.string.payment_state_paid));
                    paymentStateImageView.setImageResource(R.drawable.ic_action_tick_green_dark);
                    break;
                case FAILED:
                    paymentStateTTV.setText(mContext.getString(R.string.payment_state_failed));
                    paymentStateImageView.setImageResource(R.drawable.ic_action_cancel_holo_light);
                    break;
                case REVERSED:
                    paymentStateTTV.setText(mContext.getString(R.string.payment_state_reversed));
                    paymentStateImageView.setImageResource(R.drawable.ic_action_undo_holo_light);
                    break;
                case PAY_NOW:
                    // PAY_NOW is shown with the pay-later text and a clock icon.
                    paymentStateTTV.setText(mContext.getString(R.string.payment_state_pay_later));
                    paymentStateImageView.setImageResource(R.drawable.ic_action_clock_holo_light);
                    break;
                default:
                    LogF.e(TAG, "Unhandled payment state: " + payment.getPaymentState().name());
                    break;
            }

            TextView paymentPriceTTV = (TextView) getActivity().findViewById(R.id.vPaymentTotalTV);
            double amount;
            // A numeric amount, such as a stored "12.5", goes through
            // LocalizationHelper.formatCurrency. A non-numeric one, such as "n/a", throws
            // NumberFormatException and is shown unchanged.
            try{
                amount = Double.valueOf(payment.getAmount());
                paymentPriceTTV.setText(LocalizationHelper.formatCurrency(mContext, amount));
            } catch (NumberFormatException e) {
                LogF.e(TAG, "Invalid payment amount: " + payment.getAmount());
                paymentPriceTTV.setText(payment.getAmount());
            }
        }

        // The configuration manager fills the details panel; clearing it first keeps repeated
        // refreshes from duplicating rows.
        mDetailsLayout.removeAllViews();
        BaseApp.getConfigManager().doActivityDetailsLayout(mContext, mActivity, mDetailsLayout);

        // Update the shipment details
        LoaderManager.getInstance(this).restartLoader(TASK_LIST_LOADER, null, this);
    }

    /**
     * Shows a non-cancelable dialog with the given text. No only closes it. Yes finishes the host
     * and opens CardHomeAct with ShowHome set and FLAG_ACTIVITY_CLEAR_TOP, which brings an
     * existing home instance to the top and clears the activities above it.
     */
    private void pharmacyProcessingWaitMsg(String pharmacyProcessingWaitMsg) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pharmacy_wating_msg);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.rounded_white_agree);

        AppCompatTextView messageTextView = (AppCompatTextView) dialog.findViewById(R.id.messageTextView);
        AppCompatButton noButton = (AppCompatButton) dialog.findViewById(R.id.noButtonView);
        AppCompatButton yesButton = (AppCompatButton) dialog.findViewById(R.id.yesButtonView);

        messageTextView.setText(pharmacyProcessingWaitMsg);

        noButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
            getActivity().finish();
            Intent intent = new Intent(requireActivity(), CardHomeAct.class);
            intent.putExtra("ShowHome", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        dialog.show();
    }

    /**
     * Restarting rather than initialising the loader forces a fresh query each time the screen
     * resumes, and that query drives refresh from onLoadFinished.
     */
    @Override
    public void onResume() {
        LogF.d(TAG, "onResume");
        super.onResume();
        // Reload the activity record.
        LoaderManager.getInstance(this).restartLoader(ACTIVITY_LOADER, null, this);
    }

    /**
     * Asks whether to use the pharmacy service and stores the answer in the signed-in customer's
     * askInFuture flag, saving the customer each time; save failures are only logged. No sets the
     * flag to false and opens feedback. Yes sets the flag to the inverse of the remember checkbox,
     * so a checked box gives false, and only closes the dialog.
     */
    private void askForVMedicoPharmacyServiceDialog() {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_for_pharmacy_service);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.rounded_white_agree);

        AppCompatButton noButton = (AppCompatButton) dialog.findViewById(R.id.noButtonView);
        AppCompatButton yesButton = (AppCompatButton) dialog.findViewById(R.id.yesButtonView);
        AppCompatCheckBox rememberChoiceCheckBox = (AppCompatCheckBox) dialog.findViewById(R.id.rememberChoiceCheckBox);

        noButton.setOnClickListener(v -> {
            mCustomer.getCustData().setAskInFuture(false);
            try {
                QuataVelApp.setSignedInCustomer(requireContext(), mCustomer);
            } catch (Exception e) {
                Timber.e(e);
            }
            dialog.dismiss();
            openFeedBack();
        });

        yesButton.setOnClickListener(v -> {
            mCustomer.getCustData().setAskInFuture(!rememberChoiceCheckBox.isChecked());
            try {
                QuataVelApp.setSignedInCustomer(requireContext(), mCustomer);
            } catch (Exception e) {
                Timber.e(e);
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Non-cancelable prompt to pay the given amount. The amount is concatenated as a double, so
     * 20.0 is shown as "$20.0". Yes launches the payment screen and then dismisses the prompt. No
     * only dismisses it, and the prompt comes back on the next refresh while the payment stays
     * pay-now and the activity stays started.
     */
    private void openPaymentDialog(double amount) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.payment_dialog);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.rounded_white_agree);

        AppCompatTextView paymentTextView = dialog.findViewById(R.id.paymentTextView);
        AppCompatButton noButton = dialog.findViewById(R.id.noButtonView);
        AppCompatButton yesButton = dialog.findViewById(R.id.yesButtonView);

        paymentTextView.setText("Your pharmacy prescription is ready. You need to pay $" + amount + " to continue.");

        noButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        yesButton.setOnClickListener(v -> {
            openPaymentActivity(amount);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Opens the feedback screen for this activity without finishing the host.
     */
    private void openFeedBack() {
        Intent intent = new Intent(mContext, FeedbackAct.class);
        intent.putExtra(ACTIVITY_NUM_PARAM, mActivityNum);
        startActivity(intent);
    }

    /**
     * POSTs the customer's email as a form parameter to "customers" under the configured Stripe
     * base URL, with a bearer Authorization header built from a string resource. The id field of
     * the reply becomes mCustomerStripeId. A JSON error only prints the stack trace and leaves the
     * id unset. The request runs on a new Volley queue, so the id stays unset until the reply
     * arrives.
     */
    protected void createStripeCustomer() {
        String stripeBasRestUrl = RestClient.getInstance(getActivity()).getStripeBaseRestUrl();
        String url = stripeBasRestUrl+"customers";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    if (response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            mCustomerStripeId= jsonObj.getString("id");
                            Timber.e(mCustomerStripeId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Timber.e(response);
                    } else {
                        Timber.e("Data Null");
                    }
                }, Timber::e) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", mCustomer.getEmail());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + getString(R.string.stripe_secret_key));
                return headers;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Starts the Stripe payment screen for a result. The amount is sent in cents as a string:
     * 19.99 times 100 is 1998.9999…, which rounds to 1999. The user id falls back to "0" when the
     * customer has no EMR user ID. CustomerId may still be null if createStripeCustomer has not
     * answered yet.
     */
    private void openPaymentActivity(double amount) {
        String userId = "0";
        if (mCustomer.getCustData() != null) {
            if (mCustomer.getCustData().getEmrUserID() != null) {
                userId = mCustomer.getCustData().getEmrUserID();
            }
        }
        int newAmount = (int) Math.round(amount * 100);
        Intent intent = new Intent(mContext, StripePaymentActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("CustomerId",mCustomerStripeId);
        intent.putExtra("Value", String.valueOf(newAmount));
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * On RESULT_OK, marks the local payment PAID, records a flag, the transaction id and the time
     * as custom fields on the activity, saves the activity and sends the PAID state to the server.
     * The PAYMENT_REQ success then pushes the whole activity under ACTIVITY_UPDATE. Any other
     * result code changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PAYMENT){
            if (resultCode == Activity.RESULT_OK){
                // Both values stay null when the result carries no transactionId, and they are
                // still written into the custom fields.
                String transactionId = null;
                String dateTime = null;
                if (data != null) {
                    if (data.getStringExtra("transactionId") != null) {
                        transactionId = data.getStringExtra("transactionId");
                        dateTime = DateHelper.formatDateTime(Calendar.getInstance().getTime());
                    }
                }
                Timber.i("TransactionId %s", transactionId);
                Timber.i("DateTime %s", dateTime);

                // update payment in the activity
                String paymentNum = WorkActivityLifecycle.getWorkActivityPaymentNum(requireActivity(), mActivity.getActivityNum());
                // The payment number is read back from the stored activity rather than from
                // mActivity.
                Payment payment = PaymentLifecycle.getPayment(getActivity(), paymentNum);
                payment.setPaymentState(PaymentStateEnum.PAID);
                PaymentLifecycle.update(requireActivity(), payment);

                // Send payment state
                double amount = PriceHelper.computeTotalPickListCost(requireActivity(), mActivity);
                // The reported amount is recomputed from the activity's pick list, not taken from
                // the payment screen. With no custom fields, the local payment is already PAID but
                // nothing is saved on the activity or sent to the server.
                HashMap<String, DataField> customFields = mActivity.getCustomFields();
                if (customFields!=null){
                    DataField pharmacyCoPayFeeFlagField = customFields.get("PharmacyCoPayFeeFlag");
                    if (pharmacyCoPayFeeFlagField==null){
                        // Each field is reused when present or created by name, so a repeated
                        // payment overwrites the three fields instead of duplicating them.
                        pharmacyCoPayFeeFlagField = new DataField("PharmacyCoPayFeeFlag");
                    }
                    pharmacyCoPayFeeFlagField.setValue("true");
                    customFields.put("PharmacyCoPayFeeFlag", pharmacyCoPayFeeFlagField);

                    pharmacyCoPayFeeFlagField = customFields.get("PharmacyCoPayFeeTransactionID");
                    if (pharmacyCoPayFeeFlagField==null){
                        pharmacyCoPayFeeFlagField = new DataField("PharmacyCoPayFeeTransactionID");
                    }
                    pharmacyCoPayFeeFlagField.setValue(transactionId);
                    customFields.put("PharmacyCoPayFeeTransactionID", pharmacyCoPayFeeFlagField);

                    pharmacyCoPayFeeFlagField = customFields.get("PharmacyCoPayFeeTransactionDateTime");
                    if (pharmacyCoPayFeeFlagField==null){
                        pharmacyCoPayFeeFlagField = new DataField("PharmacyCoPayFeeTransactionDateTime");
                    }
                    pharmacyCoPayFeeFlagField.setValue(dateTime);
                    customFields.put("PharmacyCoPayFeeTransactionDateTime", pharmacyCoPayFeeFlagField);

                    mActivity.setCustomFields(customFields);
                    // The serialised custom fields replace the activity's data, which is what the
                    // database and later server updates carry.
                    String data_ = WorkActivityMessage.buildCustomData(customFields);
                    Timber.i(data_);
                    mActivity.setData(data_);
                    WorkActivityLifecycle.update(requireActivity(),mActivity);

                    // Reloaded so that the PAYMENT_REQ follow-up builds its message from the saved
                    // record.
                    mActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
                    String message = PaymentStateMessage.build(payment.getPaymentNum(), PaymentStateEnum.PAID, PaymentMethodEnum.STRIPE, amount, -1.0, "");
                    int requestId = RequestManager.updatePublicPaymentState(mContext, paymentNum, message);
                    OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, PAYMENT_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(requestId);
                }
            }
        }
    }

    /**
     * Closed reason 900 selects the no-crew-assigned title and any other value selects the
     * rejected title. PACKAGE uses courier wording and every other model uses crew wording. A null
     * mBusinessModel throws at the switch.
     */
    private String getAlertTitle(int closedReason) {
        if (closedReason == 900) {
            switch(mBusinessModel) {
                case PACKAGE:
                    return getString(R.string.activity_has_no_courier_assigned_title);
                case SERVICE:
                default:
                    return getString(R.string.activity_has_no_crew_assigned_title);
            }
        } else {
            switch(mBusinessModel) {
                case PACKAGE:
                    return getString(R.string.activity_courier_rejected_title);
                case SERVICE:
                default:
                    return getString(R.string.activity_crew_rejected_title);
            }
        }
    }

    /**
     * Same selection as getAlertTitle, applied to the message text.
     */
    private String getAlertDescription(int closedReason) {
        if (closedReason == 900) {
            switch(mBusinessModel) {
                case PACKAGE:
                    return getString(R.string.activity_has_no_courier_assigned_desc);
                case SERVICE:
                default:
                    return getString(R.string.activity_has_no_crew_assigned_desc);
            }
        } else {
            switch(mBusinessModel) {
                case PACKAGE:
                    return getString(R.string.activity_courier_rejected_desc);
                case SERVICE:
                default:
                    return getString(R.string.activity_crew_rejected_desc);
            }
        }
    }

    /**
     * Label for the select-crew button and for the positive button of the no-crew dialog.
     */
    private String getAlertButtonText() {
        switch(mBusinessModel) {
            case PACKAGE:
                return getString(R.string.btn_select_courier);
            case SERVICE:
            default:
                return getString(R.string.btn_select_technician);
        }
    }

    private String getSelectCrewText() {
        switch(mBusinessModel) {
            case PACKAGE:
                return getString(R.string.activity_select_another_courier);
            case SERVICE:
            default:
                return getString(R.string.activity_select_another_crew);
        }
    }

    /**
     * ACTIVITY_LOADER reads this activity's single row using WorkActivityLifecycle's column set.
     * TASK_LIST_LOADER reads every task of the activity, newest first, which is the order the
     * history is drawn in. An unknown id is logged and yields null.
     */
    @android.annotation.SuppressLint("LongLogTag")
    @NonNull
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == ACTIVITY_LOADER) {
            LogF.d(TAG, "Simon: onCreateLoader ACTIVITY_LOADER");
            String[] projection = WorkActivityLifecycle.getOptimizedColumns();
            return new CursorLoader(mContext.getApplicationContext(),
                    AppDBProvider.getWAUri(mActivityNum), projection, null, null, null);
        } else if (id == TASK_LIST_LOADER) {
            String where = "task.ACTIVITY_NUM = ?";
            return new CursorLoader(mContext.getApplicationContext(),
                    AppDBProvider.getTasksAllUri(), null, where, new String[]{mActivityNum}, "task.CREATED DESC");
        } else {
            LogF.e(TAG, "Unhandled loader ID: " + id);
        }
        return null;
    }

    @android.annotation.SuppressLint("LongLogTag")
    @Override
    public void onLoadFinished(@NonNull androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == ACTIVITY_LOADER) {
            // An activity result with no row is ignored. Otherwise the row replaces mActivity and
            // refresh runs. Any exception it throws is logged, and views it had already updated
            // stay as they are.
            if (cursor.moveToNext()) {
                // Create the WorkActivity object
                mActivity = WorkActivityLifecycle.readWorkActivityFromCursor(getActivity(), cursor);
                try{
                    refresh();
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        } else if (loader.getId() == TASK_LIST_LOADER) {
            // The history is rebuilt from scratch on every load. The activity's own creation entry
            // comes first. Then, for each task row with the newest task first, a divider is added,
            // followed by that task's completed, closed, started, traveled and created entries in
            // that order.
            mShipmentHistoryLayout.removeAllViews();

            WorkActivity activity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
            // With no stored activity there is no history at all, not even the creation entry.
            if (activity == null) {
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(mContext);

            // Add creation task
            View view = inflater.inflate(R.layout.task_item, mShipmentHistoryLayout, false);
            TextView taskTV = (TextView) view.findViewById(R.id.vTaskDescTV);
            TextView taskTimeTV = (TextView) view.findViewById(R.id.vTaskTimeTV);
            taskTimeTV.setText(DateHelper.localDateTime(activity.getCreated()));
            taskTV.setText(mContext.getResources().getString(R.string.ts_order_created));
            TextView commentsTV = (TextView) view.findViewById(R.id.vTaskCommentsTV);
            commentsTV.setVisibility(View.GONE);
            mShipmentHistoryLayout.addView(view);

            // Stops when the cursor is exhausted; an empty cursor leaves only the creation entry.
            while (true) {
                if (!cursor.moveToNext()) {
                    return;
                }

                view = inflater.inflate(R.layout.divider, mShipmentHistoryLayout, false);
                mShipmentHistoryLayout.addView(view);

                String assignedUser = cursor.getString(cursor.getColumnIndexOrThrow("ASSIGNED_USER"));
                String created = cursor.getString(cursor.getColumnIndexOrThrow("CREATED"));
                String createdBy = cursor.getString(cursor.getColumnIndexOrThrow("CREATED_BY"));
                String started = cursor.getString(cursor.getColumnIndexOrThrow("STARTED"));
                String traveled = cursor.getString(cursor.getColumnIndexOrThrow("TRAVELED"));
                String completed = cursor.getString(cursor.getColumnIndexOrThrow("COMPLETED"));
                String closed = cursor.getString(cursor.getColumnIndexOrThrow("CLOSED"));
                String closedBy = cursor.getString(cursor.getColumnIndexOrThrow("CLOSED_BY"));
                String comments = cursor.getString(cursor.getColumnIndexOrThrow("COMMENTS"));

                // A null or empty timestamp adds no entry. Only completed and closed entries show
                // the task's comments, and only when the comments are not blank.
                if ((completed != null) && (!completed.isEmpty())) {
                    // Add a completed task
                    view = inflater.inflate(R.layout.task_item, mShipmentHistoryLayout, false);
                    commentsTV = (TextView) view.findViewById(R.id.vTaskCommentsTV);

                    if ((comments != null) && (!comments.trim().isEmpty())) {
                        commentsTV.setVisibility(View.VISIBLE);
                        commentsTV.setText(comments);
                    } else {
                        commentsTV.setVisibility(View.GONE);
                    }
                    taskTV = (TextView) view.findViewById(R.id.vTaskDescTV);
                    taskTimeTV = (TextView) view.findViewById(R.id.vTaskTimeTV);
                    taskTV.setText(mContext.getResources().getString(R.string.event_completed));
                    taskTimeTV.setText(DateHelper.localDateTime(completed));
                    mShipmentHistoryLayout.addView(view);
                }

                if ((closed != null) && (!closed.isEmpty())) {
                    // Add a closed task
                    view = inflater.inflate(R.layout.task_item, mShipmentHistoryLayout, false);
                    commentsTV = (TextView) view.findViewById(R.id.vTaskCommentsTV);

                    if ((comments != null) && (!comments.trim().isEmpty())) {
                        commentsTV.setVisibility(View.VISIBLE);
                        commentsTV.setText(comments);
                    } else {
                        commentsTV.setVisibility(View.GONE);
                    }
                    taskTV = (TextView) view.findViewById(R.id.vTaskDescTV);
                    taskTimeTV = (TextView) view.findViewById(R.id.vTaskTimeTV);
                    taskTV.setText(mContext.getResources().getString(R.string.event_closed));
                    taskTimeTV.setText(DateHelper.localDateTime(closed));
                    mShipmentHistoryLayout.addView(view);
                }

                if ((started != null) && (!started.isEmpty())) {
                    // Add a started task
                    view = inflater.inflate(R.layout.task_item, mShipmentHistoryLayout, false);
                    taskTV = (TextView) view.findViewById(R.id.vTaskDescTV);
                    taskTimeTV = (TextView) view.findViewById(R.id.vTaskTimeTV);
                    taskTV.setText(mContext.getResources().getString(R.string.event_started));
                    taskTimeTV.setText(DateHelper.localDateTime(started));
                    commentsTV = (TextView) view.findViewById(R.id.vTaskCommentsTV);
                    commentsTV.setVisibility(View.GONE);
                    mShipmentHistoryLayout.addView(view);
                }

                if ((traveled != null) && (!traveled.isEmpty())) {
                    // Add a traveled task
                    view = inflater.inflate(R.layout.task_item, mShipmentHistoryLayout, false);
                    taskTV = (TextView) view.findViewById(R.id.vTaskDescTV);
                    taskTimeTV = (TextView) view.findViewById(R.id.vTaskTimeTV);
                    String eventTraveled = mContext.getResources().getString(R.string.event_traveled);
                    // Strata businesses label the traveled step as the start of a service
                    // assessment.
                    if (mBusiness.getIsStrata()) {
                        eventTraveled = mContext.getResources().getString(R.string.ts_service_assessment_started);
                    }
                    taskTV.setText(eventTraveled);
                    taskTimeTV.setText(DateHelper.localDateTime(traveled));
                    commentsTV = (TextView) view.findViewById(R.id.vTaskCommentsTV);
                    commentsTV.setVisibility(View.GONE);
                    mShipmentHistoryLayout.addView(view);
                }

                // Add a created task
                view = inflater.inflate(R.layout.task_item, mShipmentHistoryLayout, false);
                taskTV = (TextView) view.findViewById(R.id.vTaskDescTV);
                taskTimeTV = (TextView) view.findViewById(R.id.vTaskTimeTV);
                taskTimeTV.setText(DateHelper.localDateTime(created));

                // Shows the crew's name when its public record is stored locally, and otherwise
                // the raw assigned-user value.
                PublicCrew crew = AllUserLifecycle.getPublicCrew(mContext, assignedUser);
                if (crew != null) {
                    taskTV.setText(mContext.getResources().getString(R.string.event_created, crew.getName()));
                } else {
                    taskTV.setText(mContext.getResources().getString(R.string.event_created, assignedUser));
                }

                commentsTV = (TextView) view.findViewById(R.id.vTaskCommentsTV);
                commentsTV.setVisibility(View.GONE);
                mShipmentHistoryLayout.addView(view);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull androidx.loader.content.Loader<Cursor> loader) {
    }

    /**
     * The server suggests candidates from the business, activity code and activity coordinates;
     * the first argument is passed as null. The spinner dialog reports back under
     * SUGGEST_CREWS_REQ.
     */
    private void requestBestCrews() {
        String message = new SuggestCrewsMessage().build(null, mActivity.getBusinessName(), mActivity.getActivityCodeName(),mActivity.getLatitude(),mActivity.getLongitude());
        int requestId = RequestManager.suggestCrews(mContext, message);
        OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, SUGGEST_CREWS_REQ);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.start(requestId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.shipment_menu, menu);
    }

    @android.annotation.SuppressLint("LongLogTag")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogF.d(TAG, "onOptionsSelected: [" + item.getTitle() + "]");
        // Refresh downloads the activity. Its REFRESH_REQ success reloads the record from the
        // database and reruns refresh. This dialog keeps the default progress style.
        if (item.getItemId() == R.id.action_refresh) {
            int requestId = RequestManager.getPublicWorkActivity(mContext, mActivityNum);
            OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, REFRESH_REQ);
            dialog.start(requestId);
            return true;
        }

        if (item.getItemId() == R.id.action_help) {
            startActivity(WebPageAct.getIntent(requireContext(), WebPageType.visitdetail));
            return true;
        }
        return false;
    }

    /**
     * Cancelling takes two steps. First, the appointment id stored in the activity data under
     * EMRAppointmentID is deleted through the OAuth API. Only when that succeeds does cancel send
     * the CLOSED state. A failed delete shows its message as a toast and leaves the activity
     * unchanged. The data must contain that field, because its value is read without a check.
     */
    private void cancelRequest(String comments) {
        WorkActivity workActivity = WorkActivityLifecycle.getWorkActivity(mContext,mActivityNum);
        if (workActivity == null) {
            return;
        }

        CustomerDataParser customerDataParser = new CustomerDataParser();
        String data = workActivity.getData();
        HashMap<String, DataField> fieldsMap = customerDataParser.parse(data);

        JsonObject dataSlot = new JsonObject();
        DataField emrAppointmentIdField = fieldsMap.get("EMRAppointmentID");
        dataSlot.addProperty("id" ,  emrAppointmentIdField.getValue() );
        oauthApiRepository.callDeleteAppointmentApi(dataSlot, new OnResponseCallBack<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                cancel(comments,workActivity);
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a CLOSED state carrying the optional comments. On success it marks the local record
     * CLOSED, increments its update count, starts a download of the activity and finishes the
     * host. A failure is only logged.
     */
    public void cancel(String comments,WorkActivity workActivity) {
        String message = null;
        try {
            message = WorkActivityStateMessage.build(workActivity, WorkActivityStateEnum.CLOSED, null, comments);
        } catch (ParserConfigurationException e) {
            LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
        } catch (TransformerException e) {
            LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
        }

        OpsProgressDialog.OpsProgressionListener listener = new OpsProgressDialog.OpsProgressionListener() {
            @android.annotation.SuppressLint("LongLogTag")
            @Override
            public void OpsProgressionOK(int requestCode, String workunitNum, String result) {
                FirebaseAuth.getInstance().getCurrentUser();
                LogF.d(TAG, "Cancel successful.");
                workActivity.setState(WorkActivityStateEnum.CLOSED);
                workActivity.setUpdateCount(workActivity.getUpdateCount() + 1);
                WorkActivityLifecycle.update(mContext, workActivity);
                int requestId = RequestManager.getPublicWorkActivity(mContext, mActivityNum);
                getActivity().finish();
            }

            @android.annotation.SuppressLint("LongLogTag")
            @Override
            public void OpsProgressionError(int requestCode, int causalReq, String resourceNum, OpsProgressDialog.OpsErrorResultEnum result) {
                LogF.d(TAG, "Cancel failed.");

            }
        };

        int requestId = RequestManager.updatePublicWorkActivityState(mContext, mActivityNum, message);
        // Uses its own listener with request code 0, so the fragment's OpsProgressionOK never sees
        // this request.
        new OpsProgressDialog(mContext, listener, 0).start(requestId);
    }

    /**
     * The action string must match the one set on the cancel dialog in buildServiceCrewView. The
     * entered text becomes the cancellation comment.
     */
    @Override
    public void onMLTDialogOK(String action, TextView triggeringTextView, String value) {
        if (action.equals("Cancel")) {
            cancelRequest(value);
        }
    }

    @Override
    public void onMLTDialogOK(String action, String fieldName, String value) {
    }

    @Override
    public void onMLTDialogCancel() {

    }

    /**
     * Continues whichever request finished, chosen by requestCode. Refresh reloads and redraws.
     * Suggest-crews filters the reply and opens the crew picker. Zoom refresh tries to join the
     * meeting. Payment pushes the updated activity. ASSIGN_CREW_REQ and ACTIVITY_UPDATE only log.
     */
    @android.annotation.SuppressLint("LongLogTag")
    @Override
    public void OpsProgressionOK(int requestCode, String workunitNum, String result) {
        if (requestCode == REFRESH_REQ) {
            mActivity = WorkActivityLifecycle.getWorkActivity(mContext, mActivityNum);
            try{
                refresh();
            } catch (Exception e) {
                Timber.e(e);
            }
        } else if (requestCode == SUGGEST_CREWS_REQ) {
            LogF.d(TAG, "Suggest crews successful");
            // The field list is reused across replies. The local list built below is what the
            // picker receives.
            if (mPublicCrews == null) {
                mPublicCrews = new ArrayList<>();
            } else {
                mPublicCrews.clear();
            }
            // A crew is kept only when its region matches the customer's region, ignoring case,
            // and its vehicle make is not "development"; a missing make is kept. With no customer
            // region, no crew passes and the no-crews alert is shown.
            String customerRegionNum = null;
            if (QuataVelApp.getSignedInCustomer()!=null && QuataVelApp.getSignedInCustomer().getCustData()!=null && QuataVelApp.getSignedInCustomer().getCustData().getRegionNum()!=null){
                customerRegionNum = QuataVelApp.getSignedInCustomer().getCustData().getRegionNum();
            }
            Timber.i("customerRegionNum %s", customerRegionNum);

            PublicCrewParser publicCrewParser = new PublicCrewParser();
            List<PublicCrew> publicCrewList = publicCrewParser.parseList(result);
            List<PublicCrew> publicCrews = new ArrayList<>();
            if (customerRegionNum!=null){
                for (PublicCrew publicCrew : publicCrewList) {
                    if (publicCrew.getRegionNum()!=null){
                        if (publicCrew.getRegionNum().equalsIgnoreCase(customerRegionNum)){
                            if (publicCrew.getVehicleMake()!=null){
                                if (!publicCrew.getVehicleMake().equalsIgnoreCase("development")){
                                    publicCrews.add(publicCrew);
                                }
                            }else {
                                publicCrews.add(publicCrew);
                            }
                        }
                    }
                }
            }

            //Check Family Doc Flow Here
            //if Family Doc Visit then Replace Assign Crew
            Customer customer = QuataVelApp.getSignedInCustomer();
            if (customer!=null){
                // Suppose a filtered crew's name matches the customer's family doctor name,
                // ignoring case. If that crew's provider details hold a visit length for this
                // activity's business name whose isPatientToVisitOthers is false, the list shrinks
                // to just that crew. A family doctor who is not in the filtered list changes
                // nothing.
                if (customer.getCustData().getFamilyDocName()!=null){
                    PublicCrew publicCrew1 = null;
                    for (PublicCrew publicCrew:publicCrews) {
                        if (publicCrew.getName().equalsIgnoreCase(customer.getCustData().getFamilyDocName())){
                            publicCrew1 = publicCrew;
                            break;
                        }
                    }

                    //Check If Patient Visits Others or not using visit length response
                    if (publicCrew1!=null){
                        ProvidersDetails providersDetails = ConfigManager.getInstance().getProviderDetails(mContext,publicCrew1.getVehicleModel());
                        if (providersDetails!=null && providersDetails.getProviderVisitLengths()!=null){
                            for (ProviderVisitLengths providerVisitLengths:providersDetails.getProviderVisitLengths()) {
                                if (mActivity!=null && providerVisitLengths!=null && providerVisitLengths.getVisitTypeName()!=null && providerVisitLengths.getVisitTypeName().equalsIgnoreCase(mActivity.getBusinessName())
                                        && !providerVisitLengths.isPatientToVisitOthers()){
                                    publicCrews.clear();
                                    publicCrews.add(publicCrew1);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // An empty list ends here with a non-cancelable notice, and the picker is not opened.
            if (publicCrews.isEmpty()) {
                LogF.d(TAG, "No crews available");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.ts_service_call_no_crews_found_title);
                builder.setMessage(R.string.ts_service_call_no_crews_found_for_reassignment);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // VisitType from the activity's custom fields drives two things. An In-Person
                // visit takes appointmentType from the configured in-person duration code, and the
                // crew list is filtered by practice type. A non-numeric code is logged and leaves
                // appointmentType unchanged.
                String visitType = null;
                try{
                    if (mActivity!=null && mActivity.getCustomFields()!=null){
                        DataField dataField = mActivity.getCustomFields().get("VisitType");
                        if (dataField!=null && dataField.getValue()!=null){
                            visitType = dataField.getValue();
                            if (dataField.getValue().equalsIgnoreCase("In-Person")){
                                ConfigSystem configSystem = BaseApp.getConfigManager().getConfigSystem(mContext);
                                if (configSystem!=null){
                                    if (configSystem.getInPersonVisitDurationCode()!=null){
                                        appointmentType = Integer.parseInt(configSystem.getInPersonVisitDurationCode());
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    Timber.e(e);
                }
                // Crews without schedule details are always kept. In-Person drops practice type V,
                // while Video, Zoom Video and Phone drop practice type I. Any other visit type
                // keeps only the crews without details. An exception inside the loop leaves
                // publicCrews unfiltered, because it is replaced only after the loop finishes.
                List<PublicCrew> publicCrewList1 = new ArrayList<>();
                if (visitType!=null){
                    try {
                        ConfigManager configManager = ConfigManager.getInstance();
                        for (PublicCrew publicCrew:publicCrews) {
                            GPScheduleDetails gpScheduleDetails = configManager.getGPScheduleDetails(mContext, publicCrew.getVehicleModel());
                            if (gpScheduleDetails != null) {
                                if (visitType.equalsIgnoreCase("In-Person")){
                                    if (!gpScheduleDetails.getPracticeType().equalsIgnoreCase("V")) {
                                        publicCrewList1.add(publicCrew);
                                    }
                                }
                                if (visitType.equalsIgnoreCase("Video") || visitType.equalsIgnoreCase("Zoom Video")){
                                    if (!gpScheduleDetails.getPracticeType().equalsIgnoreCase("I")) {
                                        publicCrewList1.add(publicCrew);
                                    }
                                }
                                if (visitType.equalsIgnoreCase("Phone")){
                                    if (!gpScheduleDetails.getPracticeType().equalsIgnoreCase("I")) {
                                        publicCrewList1.add(publicCrew);
                                    }
                                }
                            }else {
                                publicCrewList1.add(publicCrew);
                            }
                        }
                        publicCrews = publicCrewList1;
                    }catch (Exception e){

                    }
                }
                // mPublicCrews gets the same filtered list that the picker shows.
                mPublicCrews.addAll(publicCrews);

                // Show the dialog for best crew(s).
                SelectCrewDialog dialog = new SelectCrewDialog(null,appointmentType,mActivityNum,visitType);
                switch(mBusinessModel) {
                    case PACKAGE:
                        dialog.setTitle(mContext.getString(R.string.ts_delivery_select_crew));
                        break;
                    case SERVICE:
                    default:
                        dialog.setTitle(mContext.getString(R.string.ts_service_call_select_crew));
                        break;
                }
                dialog.setPublicCrews(publicCrews);
                // Strata businesses hide cost and distance in the picker.
                dialog.setShowCostAndDistance(!mBusiness.getIsStrata());
                // With this fragment as the target, the picker returns its choice through
                // onCrewDialogSelect.
                dialog.setTargetFragment(this,0);
                dialog.show(getFragmentManager(), "select_crew_dialog");
            }
        } else if (requestCode == ASSIGN_CREW_REQ) {
            LogF.d(TAG, "Crew assignment succeeded");
        } else if (requestCode == ZOOM_REFRESH_REQ) {
            LogF.d(TAG, "Refreshed activity. Starting zoom meeting");
            checkAndJoinZoomMeeting();
        } else if (requestCode == ACTIVITY_UPDATE) {
            Timber.i("Activity updated");
        } else if (requestCode == PAYMENT_REQ) {
            double amount = PriceHelper.computeTotalPickListCost(requireActivity(), mActivity);
            String message = new WorkActivityMessageBuilder(requireContext(), mActivity).copyBuild(amount);
            Timber.i(message);
            int requestId = RequestManager.updatePublicWorkActivity(mContext, mActivityNum, message);
            OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, ACTIVITY_UPDATE);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.start(requestId);
        }
    }

    /**
     * Only refresh and assignment failures are logged. Failures of suggest-crews, payment and
     * activity-update requests are dropped without a message.
     */
    @android.annotation.SuppressLint("LongLogTag")
    @Override
    public void OpsProgressionError(int requestCode, int causalReq, String workunitNum, OpsProgressDialog.OpsErrorResultEnum result) {
        if ((requestCode == REFRESH_REQ) || (requestCode == ZOOM_REFRESH_REQ)) {
            LogF.e(TAG, "Refresh failed.");
        } else if (requestCode == ASSIGN_CREW_REQ) {
            LogF.e(TAG, "Assignment failed.");
        }
    }

    @Override
    public void onCrewDialogCancel() {

    }

    /**
     * Assigns the chosen crew by sending a READY state that carries its user id, then downloads
     * the activity. Both request ids go to one dialog, which reports back under ASSIGN_CREW_REQ.
     * If building the message fails, the method returns before issuing any request.
     */
    @Override
    public void onCrewDialogSelect(PublicCrew crew) {
        LogF.d(TAG, "Selected crew is " + crew.getUserID());
        LogF.d(TAG, "Selected crew is " + crew.getVehicleModel());
        String message;
        try {
            message = WorkActivityStateMessage.build(mActivity, WorkActivityStateEnum.READY, crew.getUserID(), null);
        } catch (ParserConfigurationException e) {
            LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
            return;
        } catch (TransformerException e) {
            LogF.e(TAG, "Failed to build WorkActivityStateMessage", e);
            return;
        }

        int updateRequestId = RequestManager.updatePublicWorkActivityState(mContext, mActivityNum, message);
        int refreshRequestId = RequestManager.getPublicWorkActivity(mContext, mActivityNum);
        int[] requests = new int[]{updateRequestId, refreshRequestId};
        OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, ASSIGN_CREW_REQ);
        dialog.start(requests);
    }

    /**
     * Builds the detailed crew card for SERVICE and PACKAGE activities and wires its cancel, call,
     * reschedule, map and Zoom buttons. It also points the fragment's ll* fields and mZoomBtn at
     * this card's views and shows the appointment times. It may send the crew a reminder SMS, show
     * a countdown dialog or open the pay-now dialog. refresh calls it after updating
     * mLogicalState. A null crew yields the bare layout with none of this wiring.
     */
    public View buildServiceCrewView(final Context context, ViewGroup container, PublicCrew crew,boolean isSelectCrewVisible) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_doctor_detail, container, false);

        // Pull the crew record and use it to configure the view.
        if (crew == null) {
            LogF.w(TAG, "No public crew record found. Using default view.");
            return view;
        }

        llOrderRescheduleBtn = (LinearLayout) view.findViewById(R.id.llOrderRescheduleBtn);
        appointmentLinearLayout = (LinearLayout) view.findViewById(R.id.appointmentLinearLayout);
        appointmentStartTextView = (TextView) view.findViewById(R.id.appointmentStart);
        appointmentEndTextView = (TextView) view.findViewById(R.id.appointmentEnd);
        llOrderMapBtn = (LinearLayout) view.findViewById(R.id.llOrderMapBtn);
        mapTextView = (AppCompatTextView) view.findViewById(R.id.mapTextView);
        llOrderCancelBtn = (LinearLayout) view.findViewById(R.id.llOrderCancelBtn);
        llOrderCallBtn = (LinearLayout) view.findViewById(R.id.llOrderCallBtn);

        // The state switch near the end of this method adjusts these enabled states again.
        if (mActivity!=null && mActivity.getStateEnum()==WorkActivityStateEnum.COMPLETED){
            llOrderRescheduleBtn.setEnabled(false);
        }else {
            llOrderRescheduleBtn.setEnabled(true);
        }

        // Cancelling is allowed only far enough ahead of the visit. The allowed hours come from
        // the crew's visit-length entry whose visit type name matches the activity code; 0,
        // meaning no entry or an unparsable value, allows cancelling at any time. With a 24-hour
        // limit, a start 30 hours away opens the comment dialog. A start 10 hours away, or one
        // already passed, shows the not-allowed toast instead.
        llOrderCancelBtn.setOnClickListener(v -> {
            int visitCancellationAllowedHours = 0;
            if(mActivity!=null && mActivity.getActivityCodeName()!=null){
                String activityCodeName = mActivity.getActivityCodeName();
                if (crew!=null && crew.getVehicleModel()!=null){
                    ProvidersDetails providersDetails = ConfigManager.getInstance().getProviderDetails(requireContext(),crew.getVehicleModel());
                    if(providersDetails!=null && providersDetails.getProviderVisitLengths()!=null && !providersDetails.getProviderVisitLengths().isEmpty()){
                        for (ProviderVisitLengths providerVisitLengths:providersDetails.getProviderVisitLengths()) {
                            if (providerVisitLengths!=null && providerVisitLengths.getVisitTypeName()!=null && providerVisitLengths.getVisitTypeName().equalsIgnoreCase(activityCodeName)){
                                try {
                                    visitCancellationAllowedHours = Integer.parseInt(providerVisitLengths.getCancelTimeAllowed());
                                    break;
                                }catch (Exception exception){
                                    Timber.e(exception);
                                }
                            }
                        }
                    }
                }
            }

            boolean showCancelDialog = true;
            if (visitCancellationAllowedHours!=0){
                try {
                    Date activityDate = DateHelper.parseDateTime(mActivity.getEarliestStart());
                    Date currentDate = new Date();
                    // toHours truncates, so 23 h 59 min counts as 23 hours and falls below a
                    // 24-hour limit. A date parse failure is logged and leaves the dialog allowed.
                    long difference = activityDate.getTime() - currentDate.getTime();
                    long diffHours = TimeUnit.MILLISECONDS.toHours( difference);
                    if (diffHours <= 0) {
                        showCancelDialog = false;
                    }else {
                        if (diffHours >= visitCancellationAllowedHours){
                            showCancelDialog = true;
                        }else {
                            showCancelDialog = false;
                        }
                    }
                }catch (Exception e){
                    Timber.e(e);
                }
            }

            if (showCancelDialog){
                // The entered comment comes back through onMLTDialogOK with the action Cancel.
                MultiLineTextDialogFrag mltDialog = new MultiLineTextDialogFrag();
                mltDialog.setTargetFragment(OrderDetailsFrag.this, 0);
                mltDialog.setFieldName(getResources().getString(R.string.dialog_cancel_title));
                mltDialog.setDescription(getResources().getString(R.string.dialog_cancel_body));
                mltDialog.setAction("Cancel"); // NOTE: Sync this with onMLTDialogOK
                mltDialog.setFieldValue(null);
                mltDialog.show(getFragmentManager(), "mlt_dialog");
            }else {
                // The label's @X@ placeholder is replaced by the allowed number of hours.
                String message = QuataVelApp.getConfigManager().getLabelValue(mContext,"CancellationNotAllowed")
                        .replace("@X@",String.valueOf(visitCancellationAllowedHours));
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            }
        });

        // Get Phone type
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // On devices reporting PHONE_TYPE_NONE, the call button is always hidden.
        final int phoneType = telephonyManager.getPhoneType();

        String phone = null;
            // The three prescription codes dial the crew's own phone, and every other code dials
            // the number from the system configuration. A missing code or number, or an empty
            // number, hides the button.
            if (mActivity.getActivityCodeName()!=null){
                String WorkActivityCodeName = mActivity.getActivityCodeName();
                switch (WorkActivityCodeName){
                    case "Prescription":
                    case "PrescriptionND":
                    case "Prescription Delivery":
                        phone = crew.getPhone();
                        break;
                    default:
                        ConfigSystem configSystem = BaseApp.getConfigManager().getConfigSystem(mContext);
                        if (configSystem!=null){
                            phone = configSystem.getvMedicoPhoneNumber();
                        }
                        break;
                }
            }
            if (phone != null) {
                if (!phone.isEmpty() && phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                    llOrderCallBtn.setVisibility(View.VISIBLE);
                    llOrderCallBtn.setEnabled(true);
                    String finalPhone1 = phone;
                    // ACTION_DIAL only opens the dialer with the number filled in. The
                    // resolveActivity check skips the launch when no dialer is available.
                    llOrderCallBtn.setOnClickListener(view1 -> {
                        LogF.d(TAG, "Touched Call");
                        // Create the call intent.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + finalPhone1));
                        if (callIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(callIntent);
                        }
                    });
                } else {
                    llOrderCallBtn.setVisibility(View.GONE);
                }
            }else {
                llOrderCallBtn.setVisibility(View.GONE);
            }

        // Show or hide join meeting button.
        mZoomBtn = (LinearLayout) view.findViewById(R.id.vZoomMeetingBtn);

        // Rescheduling starts a new order flow for the same business and activity code, passes
        // this activity number under FROM_RESCHEDULE, and closes this screen.
        llOrderRescheduleBtn.setOnClickListener(view1 -> {
            String businessName1 ;
            businessName1 = crew.getVehicleModel();
            Intent intent = new Intent(mContext, OrderAct.class);
            intent.putExtra("BusinessName", mBusiness.getName());
            intent.putExtra("ActivityCodeName", mActivity.getActivityCodeName());
            intent.putExtra(FROM_RESCHEDULE,mActivityNum);
            startActivity(intent);
            getActivity().finish();
        });

        // Joining from here still requires the stored meeting record to have a started value.
        mZoomBtn.setOnClickListener(v -> {
            // Cancel the Zoom notification.
            NotificationHelper helper = new NotificationHelper(mContext);
            helper.cancelZoomNotification();

            checkAndJoinZoomMeeting();
        });

        llOrderMapBtn.setOnClickListener(view1 -> {
            Intent mapIntent = new Intent(mContext, OrderDetailsMapAct.class);
            mapIntent.putExtra(ACTIVITY_NUM_PARAM, mActivityNum);
            // Uses the label set later in this method, Track Your Delivery or Visit Location, as
            // the map title when there is one.
            if (mapTextView != null && mapTextView.getText() != null) {
                mapIntent.putExtra("title", mapTextView.getText().toString());
            }
            startActivity(mapIntent);
        });

        // The Zoom button is shown only for activity codes with Zoom enabled. The state switch
        // below decides whether it is enabled.
        WorkActivityCode activityCode = WorkActivityCodeLifecycle.getWorkActivityCode(context, mActivity.getActivityCodeName());
        if (activityCode != null && activityCode.getEnableZoom()) {
            mZoomBtn.setVisibility(View.VISIBLE);
        } else{
            mZoomBtn.setVisibility(View.GONE);
        }

        TextView ratingTV = (TextView) view.findViewById(R.id.vTextCrewFormItem_RatingTV);
        // A missing average rating clears the text.
        if (crew.getAverageRating()!= null) {
            ratingTV.setText(String.valueOf(crew.getAverageRating()));
        } else {
            ratingTV.setText(null);
        }

        TextView trackingNumTV = (TextView) view.findViewById(R.id.vTrackingNumTV);
        trackingNumTV.setText(mActivityNum);

        if (mLogicalState == null) {
            LogF.d(TAG, "Old State: None, New state: " + mActivity.getStateEnum().name());
        } else {
            LogF.d(TAG, "Old State: " + mLogicalState + ", New state: " + mActivity.getStateEnum().name());
        }

        // Layout per activity code. Prescription and PrescriptionND hide the appointment block and
        // the map and show a disabled reschedule button. Prescription Delivery shows the map and
        // can be cancelled but not rescheduled. Every other code shows the appointment times and
        // sets its buttons by state.
        if (mActivity.getActivityCodeName()!=null){
            String WorkActivityCodeName = mActivity.getActivityCodeName();
            switch (WorkActivityCodeName){
                case "Prescription":
                case "PrescriptionND":
                    appointmentLinearLayout.setVisibility(View.GONE);
                    llOrderRescheduleBtn.setVisibility(View.VISIBLE);
                    if (mActivity.getStateEnum()!=WorkActivityStateEnum.COMPLETED){
                        llOrderCancelBtn.setEnabled(true);
                    }else {
                        llOrderCancelBtn.setEnabled(false);
                    }
                    llOrderMapBtn.setVisibility(View.GONE);
                    llOrderRescheduleBtn.setEnabled(false);
                    break;
                case "Prescription Delivery":
                    appointmentLinearLayout.setVisibility(View.GONE);
                    llOrderMapBtn.setVisibility(View.VISIBLE);
                    llOrderCancelBtn.setEnabled(true);
                    llOrderRescheduleBtn.setEnabled(false);
                    break;
                default:
                    appointmentLinearLayout.setVisibility(View.VISIBLE);
                    String startDate = null, endDate = null;
                    // The raw times are kept as a fallback. If local formatting fails, the catch
                    // shows whatever startDate and endDate hold at that point.
                    if (mActivity != null && mActivity.getEarliestStart() != null && mActivity.getLatestStart() != null) {
                        startDate = mActivity.getEarliestStart();
                        endDate = mActivity.getLatestStart();

                        try {
                            startDate = DateHelper.localDateTime(mActivity.getEarliestStart());
                            endDate = DateHelper.localDateTime(mActivity.getLatestStart());
                            appointmentStartTextView.setText("Appointment Start: " + startDate);
                            appointmentEndTextView.setText("Appointment End: " + endDate);

                            //send sms
                            ConfigSystem configSystem = BaseApp.getConfigManager().getConfigSystem(mContext);
                            // The reminder SMS is sent only in READY, and only while the start is
                            // still ahead by no more than PhysicianSMSTime minutes. With 30
                            // configured, the window is 1,800,000 ms: a start 20 minutes
                            // (1,200,000 ms) away sends the SMS, while a start 2 hours away shows
                            // the countdown dialog instead.
                            if (configSystem != null && configSystem.getPhysicianSMSTime() != null) {
                                if (mActivity.getStateEnum() != null) {
                                    if (mActivity.getStateEnum() == WorkActivityStateEnum.READY) {
                                        try {
                                            long remndMinutes = Integer.parseInt(configSystem.getPhysicianSMSTime()) * 60L * 1000L;
                                            Date activityDate = DateHelper.parseDateTime(mActivity.getEarliestStart());
                                            Calendar mActivityDate = Calendar.getInstance();
                                            Calendar currentDate = Calendar.getInstance();
                                            mActivityDate.setTime(activityDate);
                                            boolean isTimeSMS = (currentDate.before(mActivityDate) && (mActivityDate.getTimeInMillis() - currentDate.getTimeInMillis()) <= remndMinutes );
                                            if (isTimeSMS){
                                                if (mActivity.getCustomFields()!=null){
                                                    DataField dataField = mActivity.getCustomFields().get("IfSMSSent");
                                                    // IfSMSSent must read No. The success callback flips
                                                    // it to Yes and saves it, so later refreshes do not
                                                    // send the SMS again.
                                                    if (dataField!=null && dataField.getValue()!=null && dataField.getValue().equalsIgnoreCase("No")){
                                                        Timber.i("Send SMS");
                                                        Customer customer = QuataVelApp.getSignedInCustomer();
                                                        String message = QuataVelApp.getConfigManager().getLabelValue(mContext,"PhysicianRemiderSMSText");
                                                        if (crew.getPhone()!=null){
                                                            // The message is the configured reminder text, then
                                                            // the customer's first name, both appointment times
                                                            // and the customer's phone, one per line.
                                                            String messageBody = message+"\n\n"+customer.getFirstName()+"\n" +
                                                                    "Appointment Start:"+startDate+"\n" +
                                                                    "Appointment End:"+endDate+"\n" +
                                                                    "Phone : "+customer.getPhone();
                                                            oauthApiRepository.sendSMS(messageBody,crew.getPhone(), response -> {
                                                                if (response != null && response.isStatus()) {
                                                                    Timber.e(mActivity.getCustomFields().toString());
                                                                    HashMap<String, DataField> smsFields = mActivity.getCustomFields();
                                                                    if (smsFields != null) {
                                                                        dataField.setValue("Yes");
                                                                        smsFields.put("IfSMSSent", dataField);
                                                                        mActivity.setCustomFields(smsFields);
                                                                        mActivity.setData(WorkActivityMessage.buildCustomData(smsFields));
                                                                        WorkActivityLifecycle.update(mContext, mActivity);
                                                                        // The server's copy must carry the flag too, or the next download brings back "No".
                                                                        WorkActivityMessage smsMessage = new WorkActivityMessage();
                                                                        smsMessage.setActivityNum(mActivityNum);
                                                                        smsMessage.setUpdateCount(mActivity.getUpdateCount());
                                                                        smsMessage.setActivityData(mActivity.getData());
                                                                        RequestManager.updatePublicWorkActivity(mContext, mActivityNum, smsMessage.buildWithoutCustomData());
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            }else {
                                                // Splits the remaining time for the countdown; for
                                                // example, 90,061,000 ms gives 1 day, 1 hour and 1
                                                // minute. This branch also runs once the start has
                                                // passed, because the window check requires the
                                                // current time to be before the start.
                                                long diff = mActivityDate.getTimeInMillis() - currentDate.getTimeInMillis();
                                                long diffDays = diff / (24 * 60 * 60 * 1000);
                                                long diffHours = diff / (60 * 60 * 1000) % 24;
                                                long diffMinutes = diff / (60 * 1000) % 60;

                                                try {
                                                    Dialog dialog = new Dialog(mContext);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.display_visit_message_dialog);
                                                    Window window = dialog.getWindow();
                                                    window.setBackgroundDrawableResource(R.drawable.rounded_white_agree);

                                                    Button yesButton = (Button) dialog.findViewById(R.id.yesButtonView);
                                                    AppCompatTextView visitTextView = dialog.findViewById(R.id.visitTextView);
                                                    // The label's @DoctorName@, @X@, @Y@ and @Z@
                                                    // placeholders take the crew name, days, hours and
                                                    // minutes.
                                                    String message = QuataVelApp.getConfigManager().getLabelValue(mContext,"PatientVisitHasntStartedYet");
                                                    message = message.replace("@DoctorName@",crew.getName());
                                                    message = message.replace("@X@",diffDays+"");
                                                    message = message.replace("@Y@",diffHours+"");
                                                    message = message.replace("@Z@",diffMinutes+"");
                                                    visitTextView.setText(message);

                                                    yesButton.setOnClickListener(v -> {
                                                        dialog.dismiss();
                                                        // Only a first-time order leaves for the home screen
                                                        // on OK; otherwise the dialog just closes.
                                                        if (mCallback!=null && mCallback.isFirstTimeOrder()){
                                                            getActivity().finish();
                                                            {
                                                                Intent intent = new Intent(requireActivity(), CardHomeAct.class);
                                                                intent.putExtra("ShowHome", true);
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(intent);
                                                            }
                                                        }
                                                    });
                                                    dialog.show();
                                                }catch (Exception e){
                                                    Timber.e(e);
                                                }
                                            }
                                        }catch (Exception e){
                                            Timber.e(e);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            appointmentStartTextView.setText("Appointment Start: " + startDate);
                            appointmentEndTextView.setText("Appointment End: " + endDate);
                            e.printStackTrace();
                        }
                    }
                    llOrderRescheduleBtn.setVisibility(View.VISIBLE);
                    llOrderMapBtn.setVisibility(View.GONE);
                    // For the remaining codes, START allows cancel but not reschedule, COMPLETED
                    // allows neither, and every other state allows both.
                    if (mActivity.getStateEnum() == WorkActivityStateEnum.START) {
                        llOrderCancelBtn.setEnabled(true);
                        llOrderRescheduleBtn.setEnabled(false);
                    } else if (mActivity.getStateEnum() != WorkActivityStateEnum.COMPLETED) {
                        llOrderCancelBtn.setEnabled(true);
                        llOrderRescheduleBtn.setEnabled(true);
                    } else {
                        llOrderCancelBtn.setEnabled(false);
                        llOrderRescheduleBtn.setEnabled(false);
                    }
                    break;
            }

            try {
                if(llOrderMapBtn!=null){
                    if (mActivity.getActivityCodeName() !=null){
                        // A Prescription Delivery in LOCKED shows the delivery-tracking map on the
                        // card. For any other code or state, the fragment's top map button is
                        // hidden and the card's map button keeps its earlier setting.
                        if (mActivity.getActivityCodeName().equalsIgnoreCase("Prescription Delivery") &&
                                mActivity.getStateEnum()==WorkActivityStateEnum.LOCKED){
                            mapTextView.setText("Track Your Delivery");
                            llOrderMapBtn.setVisibility(View.VISIBLE);
                        }else {
                            mMapBtn.setVisibility(View.GONE);
                        }
                    }

                    // Visit Location applies to codes other than Prescription and PrescriptionND
                    // that are also business names. For an In-Person visit, the card's map button
                    // shows Visit Location in every state except PENDING, COMPLETED and CLOSED;
                    // other visit types hide it. Missing custom fields throw here, and the catch
                    // below logs it.
                    if (mActivity.getActivityCodeName() !=null && !mActivity.getActivityCodeName().equalsIgnoreCase("Prescription") &&
                            !mActivity.getActivityCodeName().equalsIgnoreCase("PrescriptionND") && BusinessLifecycle.getBusinessesName(requireActivity()).contains(mActivity.getActivityCodeName())){
                        DataField dataField = mActivity.getCustomFields().get("VisitType");
                        if (dataField!=null && dataField.getValue()!=null){
                            ConfigSystem configSystem = BaseApp.getConfigManager().getConfigSystem(mContext);
                            if (configSystem!=null){
                                if (dataField.getValue().equalsIgnoreCase("In-Person")){
                                    if (mActivity.getStateEnum()!=WorkActivityStateEnum.PENDING && mActivity.getStateEnum()!=WorkActivityStateEnum.COMPLETED
                                            && mActivity.getStateEnum()!=WorkActivityStateEnum.CLOSED){
                                        mapTextView.setText("Visit Location");
                                        llOrderMapBtn.setVisibility(View.VISIBLE);
                                    }else {
                                        llOrderMapBtn.setVisibility(View.GONE);
                                    }
                                }else {
                                    llOrderMapBtn.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                Timber.e(e);
            }
        }

        // These state-specific settings come after the per-code setup above, so they override it.
        switch (mActivity.getStateEnum()) {
            case PENDING:
                mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                break;

            case START:
                mZoomBtn.setEnabled(true);
                mSelectCrewLayout.setVisibility(View.GONE);
                mSearchingForCrewLayout.setVisibility(View.GONE);

                ZoomMeeting zoomMeeting;

                zoomMeeting = ZoomMeetingLifecycle.getZoomMeetingForActivity(mContext, mActivityNum);
                if ((zoomMeeting == null) || (zoomMeeting.getStarted() == null)) {
                    mZoomMeetingDescriptionTV.setVisibility(View.GONE);
                } else{
                    mZoomMeetingDescriptionTV.setVisibility(View.VISIBLE);
                }

                // Offer the pharmacy payment while the visit stays started.
                Payment payment = PaymentLifecycle.getPayment(mContext, mActivity.getPaymentNum());
                if (payment != null) {
                    if (payment.getPaymentState() == PaymentStateEnum.PAY_NOW) {
                        LogF.d(TAG, "Start payment for amount " + mActivity.getPaymentAmount());
                        // mLogicalState already equals the current state at this point, so the
                        // condition holds on every refresh in START. The pay-now dialog is offered
                        // each time while the payment stays PAY_NOW and the pick-list total is
                        // above zero.
                        if (mLogicalState == WorkActivityStateEnum.START && mActivity.getStateEnum() == WorkActivityStateEnum.START) {
                            double charges = PriceHelper.computeTotalPickListCost(context, mActivity);
                            if (charges > 0) {
                                Timber.i("Pharmacy Charges %s", charges);
                                openPaymentDialog(charges);
                            }
                        }
                    }
                }
                break;

            case CLOSED:
                llOrderCancelBtn.setEnabled(false);
                llOrderRescheduleBtn.setEnabled(false);
                mZoomBtn.setEnabled(false);
                break;

            case COMPLETED:
                llOrderCancelBtn.setEnabled(false);
                llOrderRescheduleBtn.setEnabled(false);
                break;

            default:
                mZoomBtn.setEnabled(true);
                break;
        }

        final NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.vCrewFormItem_Image);
        final TextView headlineTV = (TextView) view.findViewById(R.id.vCrewFormItem_Headline);
        final RatingBar rating = (RatingBar) view.findViewById(R.id.vCrewFormItem_RatingTV);

        if(crew==null){
            rating.setRating(Float.parseFloat(String.valueOf(crew.getAverageRating())));
        }

        // The image URL is the configured image base URL followed by the crew's image path, loaded
        // through the shared Volley ImageLoader.
        if(crew.getImagePath() != null) {
            String urlBase = RestClient.getInstance(context).getImageBaseUrl();
            // Volley's ImageLoader to load image from url and show in Network Image View.
            ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
            imageView.setImageUrl(urlBase + crew.getImagePath(), imageLoader);
        }
        headlineTV.setText(crew.getName());

        return view;
    }

    /**
     * Registering here, and unregistering in onStop, means a sticky Zoom event posted while the
     * screen was stopped is delivered when it starts again.
     */
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removing the sticky event first makes each posted event show the prompt only once. OK clears
     * the Zoom notification and downloads the activity, and the ZOOM_REFRESH_REQ success then
     * joins the meeting if it has started.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onCategoryChangeEvent(ZoomMeetingStartEvent mEvent) {
        ZoomMeetingStartEvent event = EventBus.getDefault().removeStickyEvent(ZoomMeetingStartEvent.class);
        // Better check that an event was actually posted before
        if (event != null) {
            iOSDialogBuilder builder = new iOSDialogBuilder(requireActivity());
            builder.setTitle("V-Medico")
                    .setSubtitle("Your Physician is Waiting In Zoom Meeting. Please Start the Zoom Meeting")
                    .setBoldPositiveLabel(true)
                    .setCancelable(false)
                    .setPositiveListener("OK", new iOSDialogClickListener() {
                        @Override
                        public void onClick(iOSDialog dialog) {
                            NotificationHelper helper = new NotificationHelper(mContext);
                            helper.cancelZoomNotification();
                            int requestId = RequestManager.getPublicWorkActivity(mContext, mActivityNum);
                            OpsProgressDialog dialog1 = new OpsProgressDialog(getActivity(), OrderDetailsFrag.this, ZOOM_REFRESH_REQ);
                            dialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            dialog1.start(requestId);
                            dialog.dismiss();
                        }
                    })
                    .build()
                    .show();

        }
    }

    /**
     * Callback interface implemented by the host activity.
     */
    public interface OrderDetailsFragListener {
        Boolean isFirstTimeOrder();
        /**
         * A null value makes onCreate finish the host.
         */
        String getActivityNum();
        /**
         * Both meeting values must be non-null for the Zoom init callback to download the activity
         * and try to join.
         */
        String getZoomMeetingNum();
        String getZoomMeetingPassword();
    }
}
