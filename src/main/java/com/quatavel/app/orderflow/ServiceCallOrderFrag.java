/*
 * Runs the service-request step of an ordering flow. It builds a configuration-driven form and
 * collects an address, comments and attachments. When Next is pressed, it runs a chain of
 * asynchronous requests: distance, then cost, then an optional crew suggestion, and passes the
 * results to the host. The host activity must implement ChooseItemsFragListener, and it owns the
 * shared state: the saved form values map, the attachment list and the signed-in customer. Each
 * request is started through RequestManager and followed by an OpsProgressDialog, which calls back
 * with a request ID constant that selects the next step.
 */
package com.quatavel.app.orderflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.OnResponseCallBack;
import com.quatavel.app.appointment.model.ServiceAllowType;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.orderflow.listener.OnBackPressed;
import com.quatavel.app.placepicker.PlacePickerAct;
import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.attachments.AttachmentsBaseFrag;
import com.velrerix.wfm.common.attachments.AttachmentsFormAdapter;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.ComputeCostMessage;
import com.velrerix.wfm.common.comms.messages.SuggestCrewsMessage;
import com.velrerix.wfm.common.config.ConfigActivityCreate;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.dialog.AddressDialogFrag;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.DateTimeDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PersianAddressDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListItemDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.dialog.TimeDialogFrag;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.CalculatedCost;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.DistanceMatrix;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.gpvisitinfo.NextVisitGapVisitType;
import com.velrerix.wfm.common.gpvisitinfo.ProviderVisitLengths;
import com.velrerix.wfm.common.gpvisitinfo.ProvidersDetails;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CalculatedCostParser;
import com.velrerix.wfm.common.parser.DistanceMatrixParser;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.PriceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Implements every form-dialog listener so the widgets that ConfigManager generates can report
 * edits back here. Each handler updates the widget text and mirrors the value into the host's
 * saved values map, which later validation and the order steps read.
 */
public class ServiceCallOrderFrag extends AttachmentsBaseFrag implements PersianAddressDialogFrag.PersianAddressDialogListener, AddressDialogFrag.AddressDialogListener, ConfigManager.WidgetListener,
        FloatDialogFrag.FloatDialogListener, NumberDialogFrag.NumberDialogListener,
        DateDialogFrag.DateDialogListener, DateTimeDialogFrag.DateTimeDialogListener,
        OneLineTextDialogFrag.OLTDialogListener, PhoneNumberDialogFrag.PhoneNumberDialogListener, PickListDialogFrag.PLDialogListener,
        PickListItemDialogFrag.PLIListener, PickListMultiDialogFrag.PLMultiDialogListener, MultiLineTextDialogFrag.MLTDialogListener, TimeDialogFrag.TimeDialogListener, OpsProgressDialog.OpsProgressionListener, AttachmentsFormAdapter.AttachmentsFormAdapterListener, OnBackPressed {
    /**
     * Contract the host activity must fulfil; onAttach throws if the attaching context does not
     * implement it. The host keeps state that outlives this fragment: saved form values,
     * attachments, the customer, costs and travel figures. saveValues pushes costs and travel
     * figures to it before the order moves on.
     */
    public interface ChooseItemsFragListener {
        /**
         * Callback for when an item has been selected to use for price calculations.
         */
        void chosenItems();

        /**
         * Callback for the title
         */
        public void setTitle(String value);

        /**
         * Callback for the dirty flag
         */
        public void setDirtyFlag(boolean value);

        /**
         * Callback for the cusNum
         */
        public void setCusNum(String value);

        /**
         * Callback for the Activity Number
         */
        public void setActivityNum(String value);

        /**
         * Set the crew - or auto select a crew
         */
        public void onSelectedCrew(PublicCrew crew, boolean autoSelect);

        /**
         * Get a list of attachments that will be saved after order submission.
         */
        List<AttachmentData> getAttachmentItems();

        /**
         * onCreateView reads the customer once into mCustomer. The setter is called after a PHN
         * number is entered or a family doctor name is copied from the form.
         */
        public Customer getSignedInCustomer();
        public void setSignedInCustomer(Customer customer);

        /**
         * The map is keyed by field name, such as "Address", "Latitude" or "PICKLIST_38".
         * onActivityCreated replaces it with the map that doFormLayout returns, and every form
         * handler writes into it.
         */
        public HashMap<String, FieldValue> getSavedValues();
        public void setSavedValues(HashMap<String, FieldValue> values);

        /**
         * Receives the figures from the cost response through saveValues: base and distance cost
         * rounded, per-kilometre price as returned.
         */
        public void setBaseCost(double baseCost);
        public void setDistanceCost(double distanceCost);
        public void setCostPerKm(double costPerKm);

        /**
         * Distance and duration come from the distance response. They are still -1 if no distance
         * result has arrived when saveValues runs.
         */
        public void setTravelDistance(int distance);
        public void setTravelDuration(int duration);
    }

    private static final String TAG = "ServiceCallOrderFrag";

    // Operation request ID for retrieving the next activity number
    private static final int GET_NEXT_NUM_REQ = 6;
    // Operation request ID for calculating the distance between user and business.
    private static final int GET_DISTANCE_REQ = 1;
    // Operation request ID for calculating price of the service call.
    private static final int COMPUTE_COST_REQ = 2;
    // Operation request ID for refreshing pick lists used in the form.
    private static final int REFRESH_PICKLIST_REQ = 3;
    // Operation request ID for delivery address from maps.
    private static final int DELIVERY_ADDRESS_PICKER_REQUEST = 4;

    /**
     * Operation request ID for uploading attachments.
     */
    private static final int ATTACHMENT_UPLOAD_REQ = 5;

    /**
     * Operation request ID for suggest crews.
     */
    private static final int SUGGEST_CREWS_REQ = 7;


    /**
     * On Next, its visibility decides the crew choice: when shown, the radio button sets
     * mAutoSelectCrew; when hidden, automatic selection is forced.
     */
    private LinearLayout mCrewSelectionLayout;
    private Button mNext;
    /**
     * These stay 0 until the COMPUTE_COST_REQ response fills them, and are then handed to the host
     * in saveValues.
     */
    private double mBaseCost = 0;
    private double mDistanceCost = 0;
    private double mCostPerKm = 0;
    /**
     * Holds metres from the distance result, -1 until then. It is divided by 1000 for the cost
     * request, so 12500 m becomes 12.5 km.
     */
    private int mTravelDistance = -1;
    private int mTravelDuration = -1;
    double distanceKm = 100.0;

    private ImageButton mAttachmentBtn;
    private ImageButton mCameraBtn;
    /**
     * Holds the attachment whose upload just finished. The per-upload listener sets it just before
     * the shared result handler runs, and it is cleared after success or failure.
     */
    private AttachmentData mAttachmentData;
    private RecyclerView mAttachmentsRecyclerView;
    /**
     * Shows the host's attachment list directly, so every add to or remove from that list here is
     * followed by notifyDataSetChanged.
     */
    private AttachmentsFormAdapter mAttachmentsAdapter;


    private String mBusinessName;
    private String mActivityCodeName;

    /**
     * Stays null until the GET_NEXT_NUM_REQ response arrives. It is then used as the folder for
     * uploaded attachments.
     */
    private String mActivityNum;

    // Autoselect a provider
    private boolean mAutoSelectCrew = true;

    /**
     * Looked up by name in onCreate. Its coordinates are the origin of the distance request, and
     * its strata flag chooses between agent and technician wording.
     */
    private Business mBusiness;
    /**
     * Form configuration for the activity code. It decides whether the crew selection section is
     * shown.
     */
    private ConfigActivityCreate mConfigActivityCreate;
    /**
     * Supplies the cost number given to the host in onCreate and used for the cost request.
     */
    private WorkActivityCode mActivityCode;

    // Reference to the dialog required by the opsprogressdialog
    private OpsProgressDialog mProgressDialog;

    // Latitude and Longitude values that represent the location of the service call
    private String mLatitude;
    /**
     * Both coordinates are strings and must be non-null for Next to proceed. They come from saved
     * values, the customer record, the place picker or the extended address dialog; the plain
     * address dialog sets both to null.
     */
    private String mLongitude;
    /**
     * Assigned from the host in onCreateView. setValues and isServiceAllowed read it, and the Next
     * handler writes the PHN number and family doctor name into its data.
     */
    private Customer mCustomer;

    /**
     * Layout that contains the delivery address.
     */
    private LinearLayout mDeliveryAddressLayout;
    /**
     * Tagged "Address" so that ConfigManager.saveValue stores its text under the same key that
     * setValues reads back.
     */
    private EditText mAddressET;
    /**
     * Opens the place picker. It also carries the required-field error when the address layout is
     * hidden.
     */
    private Button mDeliveryLocationBtn;
    /**
     * Tagged "ServiceComments". Non-empty text is required on Next and counts as an unsaved
     * change.
     */
    private AppCompatEditText mServiceCommentsET;

    //The bundle parameter for the business name
    private static final String BUSINESS_PARAM = "BusinessName";
    //The bundle parameter for the activity code name
    private static final String ACTIVITY_CODE_PARAM = "ActivityCodeName";
    private static final String FROM_RESCHEDULE = "FROM_RESCHEDULE";

    /**
     * Container that ConfigManager fills with the generated form fields; onActivityCreated clears
     * it before each build.
     */
    private LinearLayout mLayout;
    /**
     * First set to the attaching context in onAttach, then replaced by the application context in
     * onActivityCreated.
     */
    private Context mContext;
    /**
     * The host, or null after onDetach. The request result handlers return early when it is null,
     * so late responses are dropped.
     */
    private ChooseItemsFragListener mCallback;
    private NestedScrollView serviceCallOderScrollView;

    /**
     * Created in onCreateView and used only by isServiceAllowed for the remote eligibility check.
     */
    OauthApiRepository oauthApiRepository;

    // Runs the delayed service check; it is cleared when the view goes away.
    private final Handler mHandler = new Handler();

    /**
     * Utility method to create a new instance of this fragment for the specified business and activity code.
     */
    public static ServiceCallOrderFrag newInstance(String businessName, String activityCodeName) {
        // The names are stored in the arguments so that onCreate can resolve the business,
        // activity code and form config; nothing else is passed.
        ServiceCallOrderFrag fragment = new ServiceCallOrderFrag();
        Bundle args = new Bundle();
        args.putString(BUSINESS_PARAM, businessName);
        args.putString(ACTIVITY_CODE_PARAM, activityCodeName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory, but also stores the reschedule marker string under
     * FROM_RESCHEDULE.
     */
    public static ServiceCallOrderFrag newInstance(String businessName, String activityCodeName, String from_reschedule) {
        ServiceCallOrderFrag fragment = new ServiceCallOrderFrag();
        Bundle args = new Bundle();
        args.putString(BUSINESS_PARAM, businessName);
        args.putString(ACTIVITY_CODE_PARAM, activityCodeName);
        args.putString(FROM_RESCHEDULE, from_reschedule);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resolves the business, activity code and create-form config by name from the arguments, and
     * finishes the host activity when a lookup fails. It then requests the next public activity
     * number. mContext here is the context from onAttach, which runs before onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBusinessName = getArguments().getString(BUSINESS_PARAM);
            mBusiness = BusinessLifecycle.getBusiness(mContext, mBusinessName);
            if (mBusiness == null) {
                LogF.e(TAG, "Cannot find business named [" + mBusinessName + "]");
                // Close
                getActivity().finish();
            }
            mActivityCodeName = getArguments().getString(ACTIVITY_CODE_PARAM);
            mActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, mActivityCodeName);
            // Gives the host the activity code's cost number early, before any cost is computed.
            if (mCallback != null && mActivityCode != null) {

                mCallback.setCusNum(mActivityCode.getCostNum());
            }
            if (mActivityCode == null) {
                LogF.e(TAG, "Cannot find activity code [" + mActivityCodeName + "].");
                Toast.makeText(getActivity(), "Cannot find activity code [" + mActivityCodeName + "]", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
            mConfigActivityCreate = QuataVelApp.getConfigManager().getConfigActivityCreate(mContext, mActivityCodeName);
            if (mConfigActivityCreate == null) {
                LogF.e(TAG, "Missing activity code [" + mActivityCodeName + "] Cannot proceed with order - aborting.");
                Toast.makeText(getActivity(), "Missing activity code [" + mActivityCodeName + "] from configuration", Toast.LENGTH_LONG).show();
                getActivity().finish();
            }

            // Initiate a sync to avoid mActivityNum collisions.
            if (mActivityNum == null) {

                // The spinner cannot be dismissed by the user. Its result reaches OpsProgressionOK
                // under GET_NEXT_NUM_REQ, which stores the number and passes it to the host.
                int requestId = RequestManager.getNextPublicActivityNum(mContext);
                OpsProgressDialog progressDlg = new OpsProgressDialog(getActivity(), this, GET_NEXT_NUM_REQ);
                progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDlg.setCancelable(false);
                progressDlg.start(requestId);
            }
        }
    }

    /**
     * Stops the scroll view from jumping to a focused text field. Blocking descendant focus means
     * the children cannot take focus, and the touch listener moves focus to the scroll view
     * itself. Returning false lets the touch go on to normal handling, so scrolling still works.
     */
    public void preventScrollViewFromScrollingToEdiText(final NestedScrollView scrollView) {

        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.service_call_order_frag, container, false);

        // A new repository is made for each view, tied to the host activity.
        oauthApiRepository=new OauthApiRepository(requireActivity());
        serviceCallOderScrollView=view.findViewById(R.id.serviceCallOderScrollView);
        preventScrollViewFromScrollingToEdiText(serviceCallOderScrollView);
        mAttachmentsRecyclerView = (RecyclerView)view.findViewById(R.id.vAttachmentsRecyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mAttachmentsRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given the host's own list, so attachments the host already holds appear
        // at once, and changes made here are visible to the host.
        mAttachmentsAdapter = new AttachmentsFormAdapter(mContext, this, mCallback.getAttachmentItems());
        mAttachmentsRecyclerView.setAdapter(mAttachmentsAdapter);


        ConfigSystem configSystem = BaseApp.getConfigManager().getConfigSystem(mContext);

        TextView uploadTextView = (TextView)view.findViewById(R.id.uploadAttachmentTextView);

        // The layout's default upload text is kept unless the system config supplies its own.
        if(configSystem != null && configSystem.getUploadPageText() != null){
            uploadTextView.setText(configSystem.getUploadPageText());
        }


        mAttachmentBtn = (ImageButton)view.findViewById(R.id.vAttachmentBtn);
        mAttachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is read at each tap rather than cached. When attachments are
                // disallowed and there is no error text, the tap does nothing.
                ConfigSystem configSystem = ConfigManager.getInstance().getSystem(mContext);
                if(configSystem != null && configSystem.isAllowAttachment()){
                    onAttachmentsSelected();
                }else if (configSystem != null && configSystem.getAllowAttachmentError() != null){
                    dialogMessage(getString(com.wang.avi.R.string.app_name), configSystem.getAllowAttachmentError());
                }

            }
        });
        mCameraBtn = (ImageButton)view.findViewById(R.id.vCameraBtn);
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the attachment button, applied to the camera.
                ConfigSystem configSystem = ConfigManager.getInstance().getSystem(mContext);
                if(configSystem != null && configSystem.isAllowAttachment()){
                    onCameraSelected();
                }else if (configSystem != null && configSystem.getAllowAttachmentError() != null){
                    dialogMessage(getString(com.wang.avi.R.string.app_name), configSystem.getAllowAttachmentError());
                }
            }
        });

        mCrewSelectionLayout = (LinearLayout)view.findViewById(R.id.crew_selection_layout);
        // With the crew section hidden, the radio button can never be read, so automatic selection
        // is forced on here and again on Next.
        if (mConfigActivityCreate != null && !mConfigActivityCreate.isShowCrewSelection()) {
            mCrewSelectionLayout.setVisibility(View.GONE);
            // This needs to be set, otherwise the automatic selection will never start if the button is not shown
            mAutoSelectCrew = true;
        }
        // Read only when Next is pressed and the crew section is visible.
        final RadioButton autoSelectCrewRB = (RadioButton)view.findViewById(R.id.vAutoSelectCrewRB);

        mNext = (Button)view.findViewById(R.id.btn_choose_items_next);
        if (mNext != null) {
            // Checks run in stages, and each failing stage returns early: required address and
            // comments, then coordinates, then answers in the saved pick lists. Only when all pass
            // does it start the distance request that begins the result chain.
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    boolean error = false;
                    // An empty address puts the error on the text field when the address layout is
                    // visible. Otherwise the error goes on the location button, because the field
                    // is hidden.
                    if (mAddressET.getText().toString() == null || mAddressET.getText().toString().isEmpty()) {
                        error = true;
                        if (mDeliveryAddressLayout.getVisibility() == View.VISIBLE){
                            mAddressET.setError(mContext.getString(R.string.required_field));
                        }else {
                            mDeliveryLocationBtn.setError(mContext.getString(R.string.required_field));
                        }
                    }
                    if (mServiceCommentsET.getText().toString() == null || mServiceCommentsET.getText().toString().isEmpty()) {

                        error = true;
                        mServiceCommentsET.setError(mContext.getString(R.string.required_field));

                    }
                    // Both required-field errors are set before returning, so the user sees every
                    // missing field at once, before the location check runs.
                    if (error) {
                        return;
                    }

                    // A typed address without coordinates stops here. Coordinates come only from
                    // saved or customer values, the place picker or the extended address dialog.
                    if (mLatitude == null || mLongitude == null) {
                        mAddressET.setError(mContext.getString(R.string.ts_cannot_get_location_from_address));
                        Toast.makeText(getActivity(), R.string.ts_cannot_get_location_from_address, Toast.LENGTH_LONG).show();
                        error = true;
                    }
                    if (error) {
                        return;
                    }

                    // The pick-list checks below run only when the host holds a saved values map.
                    if (mCallback.getSavedValues() != null) {
                        Timber.i(mCallback.getSavedValues().toString());
                        // When PICKLIST_38 is "Yes" (any case) and no PHN is on file, a modal
                        // dialog asks for the number. The handler then returns, so after entering
                        // the number the user must press Next again.
                        FieldValue fieldValue = mCallback.getSavedValues().get("PICKLIST_38");
                        String phn = mCustomer.getCustData().getPHNNumber();
                        if (fieldValue != null && fieldValue.getValue() != null && fieldValue.getValue().equalsIgnoreCase("Yes") && (phn == null || phn.isEmpty())) {
                            final Dialog dialog = new Dialog(requireContext());
                            dialog.setCanceledOnTouchOutside(false);

                            dialog.setCancelable(false);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.phn_number_dialog);
                            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_white_agree);

                            AppCompatEditText appCompatEditText = dialog.findViewById(R.id.phnNumberEditTextView);
                            AppCompatButton btnSubmit = dialog.findViewById(R.id.btnSubmit);

                            // Empty input leaves the dialog open. Since it cannot be cancelled,
                            // the user must enter a value to close it.
                            btnSubmit.setOnClickListener(v1 -> {
                                if (appCompatEditText.getText() != null && !appCompatEditText.getText().toString().isEmpty()) {

                                    mCustomer.getCustData().setPHNNumber(appCompatEditText.getText().toString());

                                    mCallback.setSignedInCustomer(mCustomer);

                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                            return;
                        }
                        // A "yes" answer (any case) to PICKLIST_23 stops the order and shows the
                        // emergency message.
                        FieldValue predic = mCallback.getSavedValues().get("PICKLIST_23");

                        if (predic != null && predic.getValue() != null && predic.getValue().equalsIgnoreCase("yes")) {
                            dialogMessage(getString(com.wang.avi.R.string.app_name), "Unfortunately ExampleCare doesn\u2019t support emergency visits. Please call 911 or visit closest hospital in your area");
                            return;
                        }

                        // A "yes" answer to PICKLIST_14 stops the order and shows the
                        // booking-for-someone-else message.
                        FieldValue pickListVisit = mCallback.getSavedValues().get("PICKLIST_14");
                        if (pickListVisit != null && pickListVisit.getValue() != null && pickListVisit.getValue().equalsIgnoreCase("yes")) {
                            dialogMessage(getString(com.wang.avi.R.string.app_name), "You can\u2019t book for someone else. You must create a separate account");
                            return;
                        }


                        // Each of the four flags is true only when its pick-list value equals
                        // "yes" ignoring case. A missing entry or a null value counts as false.
                        // The flags tell the mandatory-field validation below which conditional
                        // fields apply.
                        FieldValue PICKLIST_41 = mCallback.getSavedValues().get("PICKLIST_41");
                        boolean emergencyService = PICKLIST_41 != null && PICKLIST_41.getValue() != null && PICKLIST_41.getValue().equalsIgnoreCase("yes");


                        FieldValue PICKLIST_42 = mCallback.getSavedValues().get("PICKLIST_42");
                        boolean medication = PICKLIST_42 != null && PICKLIST_42.getValue() != null && PICKLIST_42.getValue().equalsIgnoreCase("yes");
                        FieldValue PICKLIST_43 = mCallback.getSavedValues().get("PICKLIST_43");
                        boolean leaveHome = PICKLIST_43 != null && PICKLIST_43.getValue() != null && PICKLIST_43.getValue().equalsIgnoreCase("yes");
                        FieldValue PICKLIST_44 = mCallback.getSavedValues().get("PICKLIST_44");
                        boolean physicConcern = PICKLIST_44 != null && PICKLIST_44.getValue() != null && PICKLIST_44.getValue().equalsIgnoreCase("yes");


                        // If any mandatory field required under these flags is unmet, a toast is
                        // shown and the order stops before any request is made.
                        boolean validateRegex = ConfigManager.validateMandatoryFieldsWithFlag(mCallback.getSavedValues(), emergencyService, medication, leaveHome, physicConcern);
                        if (!validateRegex) {
                            Toast.makeText(getContext(), "Please filled all mandatory filed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A non-empty PICKLIST_45 is copied into the customer's family doctor
                        // name. The crew suggestion step later compares crew names with the family
                        // doctor name of the signed-in customer from QuataVelApp.
                        FieldValue PICKLIST_45 = mCallback.getSavedValues().get("PICKLIST_45");
                        if (PICKLIST_45 != null && PICKLIST_45.getValue() != null && !PICKLIST_45.getValue().isEmpty()) {
                            mCustomer.getCustData().setFamilyDocName(PICKLIST_45.getValue());
                            mCallback.setSignedInCustomer(mCustomer);
                        }
                    }

                    // Captures the radio choice only while the section is visible; a hidden
                    // section always means automatic selection.
                    if (mCrewSelectionLayout.getVisibility() == View.VISIBLE) {
                        mAutoSelectCrew = autoSelectCrewRB.isChecked();
                    } else {
                        mAutoSelectCrew = true;
                    }

                    // The host is marked dirty before any request runs, so the form counts as
                    // changed even if a later step fails.
                    mCallback.setDirtyFlag(true);

                    // The requested start is now plus 15 minutes; for example, pressing Next at
                    // 10:00 sends 10:15 with the distance request.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.MINUTE, 15);
                    Date startTime = calendar.getTime();

                    // Next - display a Progress dialog while getting the distance.
                    int requestId = RequestManager.getDistance(mContext, mBusiness.getLatitude(), mBusiness.getLongitude(), mLatitude, mLongitude, startTime);
                    // Kept in mProgressDialog so that onDestroy can stop it. Its result arrives in
                    // the GET_DISTANCE_REQ branch, which starts the cost request.
                    mProgressDialog = new OpsProgressDialog(getActivity(), ServiceCallOrderFrag.this, GET_DISTANCE_REQ);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Strata businesses get the agent wording; all others get the technician
                    // wording.
                    if (mBusiness.getIsStrata()) {
                        mProgressDialog.setTitle(R.string.ts_dialog_searching_for_agents);
                    } else {
                        mProgressDialog.setTitle(R.string.ts_dialog_searching_for_technicians);
                    }
                    mProgressDialog.start(requestId);


                }
            });
        } else {
            LogF.e(TAG, "Failed to find button!");
        }


        // A missing layout is only logged, yet onActivityCreated later calls removeAllViews on it.
        mLayout = (LinearLayout)view.findViewById(R.id.vChooseItemsLayout);
        if (mLayout == null) {
            LogF.e(TAG, "Cannot found layout!");
        }

        // The customer is read once here; setValues and isServiceAllowed use this reference.
        mCustomer = mCallback.getSignedInCustomer();

        mDeliveryAddressLayout = (LinearLayout)view.findViewById(R.id.vDeliveryAddressLayout);
        mAddressET = (EditText)view.findViewById(R.id.vDeliveryAddressET);
        // The tag is the key under which saveValue stores the address in the saved values map.
        mAddressET.setTag("Address");

        mDeliveryLocationBtn = (Button)view.findViewById(R.id.vDeliveryLocationBtn);
        // Opens the picker at the current coordinates, which may be null. A null intent opens
        // nothing. The result comes back in onActivityResult under
        // DELIVERY_ADDRESS_PICKER_REQUEST.
        mDeliveryLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.ts_customer_location);

                Intent intent = PlacePickerAct.createPlacePickerIntent(getActivity(), title, mLatitude, mLongitude);
                if (intent != null) {
                    startActivityForResult(intent, DELIVERY_ADDRESS_PICKER_REQUEST);
                }
            }
        });

        mServiceCommentsET = (AppCompatEditText)view.findViewById(R.id.vServiceCallCommentsET);
        mServiceCommentsET.setTag("ServiceComments");

        // This runs once on the UI thread, 1000 ms after the view is created, after mCustomer has
        // been assigned below. It can finish the host activity when the service is not allowed.
        // onDestroyView drops it if the view goes away first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isServiceAllowed();
            }
        },1000);

        return view;
    }

    /**
     * Builds the generated form after the view exists, and the order of steps matters.
     * doFormLayout first returns the map that becomes the host's saved values. setValues then
     * seeds defaults into that new map. Last comes the pick-list refresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on, mContext is the application context rather than the activity that
        // attached.
        mContext = getActivity().getApplicationContext();
        mCallback.setTitle(getString(R.string.ts_service_request_title));


        // Clearing first keeps a rebuilt form from stacking duplicate fields.
        mLayout.removeAllViews();

        // generate the form using the metadata in the database
        ConfigManager configManager = BaseApp.getConfigManager();
        // The current saved values are passed in so that a re-created form shows earlier entries.
        // The returned map replaces the host's map.
        HashMap<String, FieldValue> value = configManager.doFormLayout(getActivity(), ConfigLayoutTypeEnum.ACTIVITY_CREATE, getFragmentManager(), mActivityCodeName, mCustomer, mCallback.getSavedValues(), mLayout, this, false);
        mCallback.setSavedValues(value);

        // Runs after the map is replaced, so the customer defaults land in the map that handlers
        // and validation read.
        setValues(mCustomer);

        // Refresh picklists for current activity
        List<String> picklistNameList = PickListLifecycle.getPickListsNameByBusiness(mContext, mBusinessName);
        if (picklistNameList != null && !picklistNameList.isEmpty()) {
            int requestIds[] = new int[picklistNameList.size()];
            for (int i = 0; i < picklistNameList.size(); i++) {
                requestIds[i] = RequestManager.getPublicPickItems(mContext, picklistNameList.get(i));
            }

            // Display a progress dialog while syncing picklists
            mProgressDialog = new OpsProgressDialog(getActivity(), this, REFRESH_PICKLIST_REQ);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(R.string.dialog_please_wait);
            mProgressDialog.setMessage(R.string.dialog_refreshing_contents);
            mProgressDialog.start(requestIds);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keep the soft keyboard hidden when the fragment resumes.
        if(getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Passing null removes every pending runnable and message on this handler, including the
     * delayed service check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the dialog referenced by mProgressDialog is stopped here. Dialogs held in local
     * variables, such as the activity-number, crew and upload dialogs, are not reached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we get no callbacks after we are destroyed
        if (mProgressDialog != null) {
            mProgressDialog.stop();
        }
    }

    /**
     * For the address and each coordinate, a saved value wins over the customer's record, so edits
     * survive re-creation. The address layout shows only when both coordinates are known. Contact
     * fields are seeded from the customer only when no value is saved yet, and never overwritten.
     * Without a customer, only the saved address is used, and the coordinates keep their previous
     * values.
     */
    private void setValues(Customer customer) {
        if (customer != null) {
            if ((ConfigManager.getSavedValue("Address", mCallback.getSavedValues()) != null)) {
                mAddressET.setText(ConfigManager.getSavedValue("Address", mCallback.getSavedValues()));
            } else {
                mAddressET.setText(customer.getAddress());
            }
            if ((ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues()) != null)) {
                mLatitude = ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues());
            } else {
                mLatitude = customer.getLatitude();
            }
            if ((ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues()) != null)) {
                mLongitude = ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues());
            } else {
                mLongitude = customer.getLongitude();
            }

            // For example, a customer with an address but no latitude hides the layout, so on Next
            // the required error falls on the location button.
            if (mLatitude != null && mLongitude != null) {
                mDeliveryAddressLayout.setVisibility(View.VISIBLE);
            } else {
                mDeliveryAddressLayout.setVisibility(View.GONE);
            }
            // Seeding only when the value is absent keeps edits the user made in the generated
            // form.
            if ((ConfigManager.getSavedValue("FirstName", mCallback.getSavedValues()) == null)) {
                ConfigManager.saveValue("FirstName", customer.getFirstName(), mCallback.getSavedValues());
            }
            if ((ConfigManager.getSavedValue("Phone", mCallback.getSavedValues()) == null)) {
                ConfigManager.saveValue("Phone", customer.getPhone(), mCallback.getSavedValues());
            }
            if ((ConfigManager.getSavedValue("AptUnit", mCallback.getSavedValues()) == null)) {
                ConfigManager.saveValue("AptUnit", customer.getAptUnit(), mCallback.getSavedValues());
            }
            if ((ConfigManager.getSavedValue("LastName", mCallback.getSavedValues()) == null)) {
                ConfigManager.saveValue("LastName", customer.getLastName(), mCallback.getSavedValues());
            }

            if ((ConfigManager.getSavedValue("Email", mCallback.getSavedValues()) == null)) {
                ConfigManager.saveValue("Email", customer.getEmail(), mCallback.getSavedValues());
            }


        } else {
            // With no customer, the layout's visibility follows whether a saved address exists; a
            // null address leaves the field empty and hidden.
            mAddressET.setText(ConfigManager.getSavedValue("Address", mCallback.getSavedValues()));
            if (ConfigManager.getSavedValue("Address", mCallback.getSavedValues()) == null) {
                mDeliveryAddressLayout.setVisibility(View.GONE);
            } else {
                mDeliveryAddressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called once the cost is known, before crew suggestion or chosenItems. The host then holds
     * the final address, coordinates, comments, travel and cost figures. The text fields are saved
     * through the widget overload, keyed by their tags.
     */
    private void saveValues() {
        String addtress = mAddressET.getText().toString();
        ConfigManager.saveValue(getActivity(), mAddressET, addtress, mCallback.getSavedValues());

        // Explicit keys that match the ones setValues reads, so the coordinates come back when the
        // form is rebuilt.
        ConfigManager.saveValue("Latitude", mLatitude, mCallback.getSavedValues());
        ConfigManager.saveValue("Longitude", mLongitude, mCallback.getSavedValues());

        String serviceComments = mServiceCommentsET.getText().toString();
        ConfigManager.saveValue(getActivity(), mServiceCommentsET, serviceComments, mCallback.getSavedValues());

        // These may still be -1 or 0 if no earlier step set them.
        mCallback.setTravelDistance(mTravelDistance);
        mCallback.setTravelDuration(mTravelDuration);
        mCallback.setBaseCost(mBaseCost);
        mCallback.setDistanceCost(mDistanceCost);
        mCallback.setCostPerKm(mCostPerKm);
    }

    /**
     * Implemented to upload the saved attachment for this activity.
     */
    @Override
    protected void onAttachmentSave(AttachmentData data) {
        LogF.d(TAG, "onAttachmentsSave");

        // The folder is the activity number, which is still null if GET_NEXT_NUM_REQ has not
        // completed.
        data.setFolder(mActivityNum);

        int reqId = RequestManager.uploadAttachment(getActivity(), data);
        // The request ID is recorded on the attachment itself as well as given to the dialog.
        data.setRequestID(reqId);

        // Each upload's dialog hands its own attachment to the result handlers, so an attachment
        // saved while this one is still uploading does not take its place.
        OpsProgressDialog dlg = new OpsProgressDialog(getActivity(), new OpsProgressDialog.OpsProgressionListener() {
            // The wrapper sets mAttachmentData to this upload's data just before delegating. The
            // shared handler therefore always sees the attachment belonging to the request that
            // finished.
            @Override
            public void OpsProgressionOK(int requestId, String entityKey, String payload) {
                mAttachmentData = data;
                ServiceCallOrderFrag.this.OpsProgressionOK(requestId, entityKey, payload);
            }

            @Override
            public void OpsProgressionError(int requestId, int statusCode, String reason, OpsProgressDialog.OpsErrorResultEnum result) {
                mAttachmentData = data;
                ServiceCallOrderFrag.this.OpsProgressionError(requestId, statusCode, reason, result);
            }
        }, ATTACHMENT_UPLOAD_REQ);
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Of the dialogs started in this class, only the upload dialog enables queueing.
        dlg.setAllowQueueing(true);
        dlg.start(reqId);
    }

    /**
     * Handles place picker results. The coordinates and address come as string extras; the errors
     * on both the field and the button are cleared; and the address and coordinates go into saved
     * values so that setValues restores them. A cancelled pick changes nothing. Other request
     * codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle pick address location
        if (requestCode == DELIVERY_ADDRESS_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                mLatitude = data.getStringExtra("Latitude");
                mLongitude = data.getStringExtra("Longitude");
                String address = data.getStringExtra("Address");
                LogF.d(TAG, String.format("Delivery Place: %s, lat %s, long %s", address, mLatitude, mLongitude));
                mAddressET.setText(address);
                mAddressET.setError(null);
                mDeliveryLocationBtn.setError(null);
                // Stores the address with light gray colours, as the address dialog handlers do.
                ConfigManager.saveValue(getActivity(), mAddressET, address, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());
                // Writes the picked coordinates into the saved map under the address keys.
                ConfigManager.setAddressLatLong(getActivity(), mCallback.getSavedValues(), mLatitude, mLongitude);
                mDeliveryAddressLayout.setVisibility(View.VISIBLE);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One dispatcher serves every request here, and the request ID picks the step.
     * GET_DISTANCE_REQ leads to COMPUTE_COST_REQ, which leads either to SUGGEST_CREWS_REQ under
     * automatic selection or to chosenItems. A detached fragment ignores all results.
     */
    @Override
    public void OpsProgressionOK(int requestId, String entityKey, String payload) {
        if (mCallback == null) {
            return;
        }
        if (requestId == GET_NEXT_NUM_REQ) {
            // On success, the entity key carries the newly issued activity number.
            if (entityKey != null) {
                LogF.d(TAG, "Next activity num [" + entityKey + "]");
                mActivityNum = entityKey;
                mCallback.setActivityNum(mActivityNum);
            } else {
                LogF.e(TAG, "Entity key is null! Cannot start attachments editor");
            }
        } else if (requestId == ATTACHMENT_UPLOAD_REQ) {
            // Adds the attachment captured by the per-upload wrapper to the host's list, then
            // clears it.
            LogF.d(TAG, "Attachment successfully uploaded");
            mCallback.getAttachmentItems().add(mAttachmentData);
            mAttachmentsAdapter.notifyDataSetChanged();
            mAttachmentData = null;
        } else if (requestId == GET_DISTANCE_REQ) {
            // The distance fails when an error message is present or the element status is not
            // "OK". A non-OK top-level status is reported with its error message; otherwise the
            // element status is shown. Either way the dialog only dismisses, and the chain stops.
            DistanceMatrixParser parser = new DistanceMatrixParser();
            DistanceMatrix result = parser.parse(payload);
            if (result.getErrorMessage() != null ||
                    !result.getElementStatus().equals("OK")) {
                // Failed to retrieve distance
                LogF.e(TAG, "Get distance failed: " + "status [" + result.getStatus() + "], error_message [" + result.getErrorMessage() + "]");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_ops_progress_failed_title);
                builder.setCancelable(false);
                String message = "";
                if (!result.getStatus().equals("OK")) {
                    message = mContext.getString(R.string.distance_error_message, result.getStatus(), result.getErrorMessage());
                } else {
                    message = mContext.getString(R.string.distance_element_error_message, result.getElementStatus());
                }
                builder.setMessage(message);
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            } else {

                // Metres are converted to kilometres for the cost request; for example, 8400 m
                // gives 8.4 km.
                mTravelDistance = result.getDistance();
                double distKm = mTravelDistance / 1000.0;
                LogF.d(TAG, "Calculated distance: " + mTravelDistance);
                LogF.d(TAG, "Normal Duration: " + result.getDurationText());
                LogF.d(TAG, "Traffic Duration: " + result.getDurationInTrafficText());

                // The traffic duration, not the normal duration, is what reaches the host.
                mTravelDuration = result.getDurationInTraffic();


                // Next step - call the visit compute REST interface
                String costNum = mActivityCode.getCostNum();
                // Without a cost number, the chain stops with a toast and no further dialog.
                if (costNum == null) {
                    LogF.e(TAG, "Missing CostNum from Activity Code [" + mActivityCode.getName() + "]");
                    Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_LONG).show();
                    return;
                }

                // The message carries the cost number and the distance in kilometres; the other
                // two arguments are fixed at 0 and false here.
                String message = new ComputeCostMessage().build(costNum, distKm, 0, false);
                int requestID = RequestManager.computeCost(getActivity(), message);
                mProgressDialog = new OpsProgressDialog(getActivity(), this, COMPUTE_COST_REQ);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setTitle(R.string.ts_dialog_almost_done);
                mProgressDialog.start(requestID);
            }
        } else if (requestId == COMPUTE_COST_REQ) {
            // A response that cannot be parsed stops the chain with the same cost toast.
            CalculatedCostParser parser = new CalculatedCostParser();
            CalculatedCost result = parser.parse(payload);
            if (result == null) {
                LogF.e(TAG, "Error in computing delivery cost!");
                Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_LONG).show();
                return;
            }

            // Round the prices.
            mBaseCost = PriceHelper.roundAmount(result.getBaseCost());
            mDistanceCost = PriceHelper.roundAmount(result.getDistanceCost());
            mCostPerKm = result.getDistancePrice();

            // Runs before the branch, so the host has every figure whether or not a crew is
            // suggested.
            saveValues();

            // With automatic selection, a crew suggestion request follows. Otherwise the host is
            // told the items are chosen, and the reference to the dialog that just finished is
            // dropped.
            if (mAutoSelectCrew) {
                // Suggest Crews
                String msg = new SuggestCrewsMessage().build(null, mBusinessName, mActivityCodeName, mLatitude, mLongitude);
                int requestID = RequestManager.suggestCrews(mContext, msg);
                OpsProgressDialog dlg = new OpsProgressDialog(getActivity(), this, SUGGEST_CREWS_REQ);
                dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dlg.start(requestID);

            } else {
                mCallback.chosenItems();
                mProgressDialog = null;
            }
        } else if (requestId == SUGGEST_CREWS_REQ) {
            // Keeps only crews whose region number equals the customer's, ignoring case, and whose
            // vehicle make is not "development". A null make passes, but a crew with no region is
            // dropped. With no customer region the list stays empty, which leads to the no-crews
            // dialog.
            PublicCrewParser parser = new PublicCrewParser();
            List<PublicCrew> crewList = parser.parseList(payload);
            String customerRegionNum =null;
            if (QuataVelApp.getSignedInCustomer() != null && QuataVelApp.getSignedInCustomer().getCustData() != null && QuataVelApp.getSignedInCustomer().getCustData().getRegionNum() != null) {
                customerRegionNum = QuataVelApp.getSignedInCustomer().getCustData().getRegionNum();
            }

            Timber.i("customerRegionNum %s", customerRegionNum);
            List<PublicCrew> crewsList = new ArrayList<>();
            if (customerRegionNum != null) {
                for (PublicCrew crew : crewList) {
                    if (crew.getRegionNum() != null) {
                        if (crew.getRegionNum().equalsIgnoreCase(customerRegionNum)) {

                            if (crew.getVehicleMake() != null) {
                                if (!crew.getVehicleMake().equalsIgnoreCase("development")) {
                                    crewsList.add(crew);
                                }
                            } else {
                                crewsList.add(crew);
                            }
                        }
                    }
                }
            }
            // Narrows the list to the family doctor. The first filtered crew whose name matches
            // the family doctor name, ignoring case, is checked against the provider details found
            // by its vehicle model. If any visit length names this activity code and does not have
            // patients visiting others, the list shrinks to that one crew; otherwise the filtered
            // list stays as it is.
            Customer signedInCustomer = QuataVelApp.getSignedInCustomer();
            if (signedInCustomer != null && signedInCustomer.getCustData().getFamilyDocName() != null) {
                PublicCrew crew = null;
                for (PublicCrew item : crewsList) {
                    // For example, a family doctor name in lower case still matches the crew name
                    // written in capitals.
                    if (item.getName().equalsIgnoreCase(signedInCustomer.getCustData().getFamilyDocName())) {
                        crew = item;
                        break;
                    }
                }

                if (crew != null) {
                    ProvidersDetails providersDetails = ConfigManager.getInstance().getProviderDetails(mContext, crew.getVehicleModel());
                    if (providersDetails != null && providersDetails.getProviderVisitLengths() != null) {
                        // Restrict the selection to the family doctor if they offer this visit type
                        for (ProviderVisitLengths lengths : providersDetails.getProviderVisitLengths()) {
                            if (lengths != null && lengths.getVisitTypeName() != null && lengths.getVisitTypeName().equalsIgnoreCase(mActivityCodeName)
                                    && !lengths.isPatientToVisitOthers()) {
                                crewsList.clear();
                                crewsList.add(crew);
                                break;
                            }
                        }
                    }
                }
            }


            // An empty list shows a dialog that only closes, and no crew is sent to the host.
            if (crewsList.isEmpty()) {
                // No crews available
                LogF.d(TAG, "No crews available");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (mBusiness.getIsStrata()) {
                    builder.setTitle(R.string.ts_service_call_no_agents_found_title);
                    builder.setMessage(R.string.ts_service_call_no_agents_found_for_reassignment);
                } else {
                    builder.setTitle(R.string.ts_service_call_no_crews_found_title);
                    builder.setMessage(R.string.ts_service_call_no_crews_found_for_reassignment);
                }
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } else {
                // The first remaining crew is used, in the order the parser returned, and the host
                // is told it was auto-selected.
                Timber.i("Selected Crew %s", crewsList.get(0).toString());
                mCallback.onSelectedCrew(crewsList.get(0), true);
                mProgressDialog = null;
            }
        }
    }

    /**
     * Clears the pending attachment when an upload fails, and ignores 401 session-auth failures
     * because the existing comment marks them as retried. Compute-cost failures are logged. No
     * user-facing message comes from this method.
     */
    @Override
    public void OpsProgressionError(int requestId, int statusCode, String reason, OpsProgressDialog.OpsErrorResultEnum result) {
        if (mCallback == null) {
            return;
        }

        if (requestId == ATTACHMENT_UPLOAD_REQ) {
            LogF.e(TAG, "Attachments failed to upload!");
            mAttachmentData = null;
        }

        if (statusCode == 401 &&
                reason.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
            // Ignore the error as this operation was queued and will be retried
            LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
            return;
        }

        if (requestId == COMPUTE_COST_REQ) {
            LogF.e(TAG, "Compute cost failed. Code [" + statusCode + "] Message [" + reason + "]");
        }
    }

    /**
     * Removes the attachment from the host's list, which the adapter shares, then refreshes the
     * view.
     */
    @Override
    public void onDeleteAttachment(AttachmentData data) {
        mCallback.getAttachmentItems().remove(data);
        mAttachmentsAdapter.notifyDataSetChanged();
    }

    /**
     * The cast makes the host activity the callback for the whole lifecycle; any other context
     * throws at once. mContext is first set here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChooseItemsFragListener) {
            mCallback = (ChooseItemsFragListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ChooseItemsFragListener");
        }
        mContext = context;
    }

    /**
     * Dropping the callback makes late request results return early instead of reaching a gone
     * host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }


    /**
     * Only the comments field and the attachments count as unsaved changes. For example, a form
     * with only pick-list answers returns false.
     */
    @Override
    public boolean hasUnsavedChanges() {
        String serviceComments = mServiceCommentsET.getText().toString();
        if ((serviceComments != null && !serviceComments.isEmpty()) || !mCallback.getAttachmentItems().isEmpty()) {
            return true;
        }
        return false;
    }



    //region Form handlers
    /**
     * Invoked when a string was entered using the address dialog.
     *
     * @param value Entered address
     */
    @Override
    public void onAddressDialogOK(TextView textView, String value) {
        // Plain address entry has no coordinates, so both are cleared, and Next then fails the
        // location check until a location is picked. A blank entry empties the field, but
        // saveValue still receives the value exactly as it came in.
        LogF.d(TAG, "Entered value: " + value);

        // Check if the user canceled the dialog or entered no value
        if (value == null || value.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(value);
            textView.setError(null);
        }
        ConfigManager.saveValue(getActivity(), textView, value, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());
        mLongitude = null;
        mLatitude = null;
    }

    /**
     * Invoked when a string was entered using the (extended) address dialog with lat/long.
     *
     * @param value Entered address
     */
    @Override
    public void onAddressDialogOK(TextView textView, String value, String latitude, String longitude) {
        // The coordinates are stored under the address or pickup keys, as the field tag decides.
        // The fields are assigned even when null, so a missing latitude or longitude here makes
        // Next fail the location check.
        LogF.d(TAG, "Entered value: " + value);

        // Check if the user canceled the dialog or entered no value
        if (value == null || value.trim().isEmpty()) {
            textView.setText("");

        } else {
            textView.setText(value);
            textView.setError(null);
        }
        ConfigManager.saveValue(getActivity(), textView, value, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());
        if (latitude != null && longitude != null) {
            // Any other tag leaves the coordinates out of the saved map, though the fields below
            // still change.
            String tag = (String)textView.getTag();
            if (tag != null && tag.equals("Address")) {
                ConfigManager.setAddressLatLong(getActivity(), mCallback.getSavedValues(), latitude, longitude);
            } else if (tag != null && tag.equals("PickupAddress")) {
                ConfigManager.setPickupAddressLatLong(getActivity(), mCallback.getSavedValues(), latitude, longitude);
            }
        }
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Cancelling leaves the field, saved value and coordinates as they were.
     */
    @Override
    public void onAddressDialogCancel() {

    }

    /**
     * Invoked when an item is selected in the PickListDialogFrag.
     *
     * @param action Action that invoked this method
     * @param item Picked item
     */
    @Override
    public void onPLDialogOK(String action, TextView picklistTV, String item, boolean showDialogForYes) {
        // A null TextView returns before anything is saved. When the field asks for it and the
        // item is exactly "Yes" (case-sensitive, unlike the Next check), the emergency message
        // shows at once; the value is still saved.
        LogF.d(TAG, "Action: " + action + ", Value: " + item);
        if (picklistTV == null) {
            return;
        }
        if (item == null) {
            picklistTV.setText("");
        } else {
            picklistTV.setText(item);
            if (showDialogForYes && item.equals("Yes") ) {
                dialogMessage(getString(com.wang.avi.R.string.app_name), "Unfortunately ExampleCare doesn\u2019t support emergency visits. Please call 911 or visit closest hospital in your area");
            }
        }
        ConfigManager.saveValue(getActivity(), picklistTV, item, mCallback.getSavedValues());
    }

    /**
     * Invoked when an item is selected in the PickListItemDialogFrag.
     *
     * @param action Action that invoked this method
     * @param item Picked item
     */
    @Override
    public void onPLIDialogOK(String action, TextView textView, PickItem item) {
        // The whole PickItem is saved through savePickItem, not just its name; a null item clears
        // the field and the saved entry.
        if (item == null) {
            textView.setText("");
        } else {
            LogF.d(TAG, "onPLIDialogOK: Entered value [" + item.getName() + "]");
            textView.setText(item.getName());
        }
        ConfigManager.savePickItem(getActivity(), textView, item, mCallback.getSavedValues());
    }

    @Override
    public void onPLIDialogOK(String action, LinearLayout linearLayout, PickItem item) {

        // This layout-based variant saves the pick without changing any text.
        ConfigManager.savePickItem(getActivity(), linearLayout, item, mCallback.getSavedValues());
    }

    /**
     * Invoked when the user selects items in the PickListMultiDialogFrag.
     *
     * @param action Action that invoked this method
     * @param values Picked items
     */
    @Override
    public void onPLMultiDialogOK(String action, TextView picklistTV, List<String> values) {
        // An empty selection saves null. Otherwise the formatted text is shown and the list itself
        // is saved.
        if (values.isEmpty()) {
            picklistTV.setText("");
            ConfigManager.saveValue(getActivity(), picklistTV, null, mCallback.getSavedValues());
        } else {
            picklistTV.setText(ConfigManager.formatValues(values));
            ConfigManager.saveValues(getActivity(), picklistTV, values, mCallback.getSavedValues());
        }
    }

    /**
     * Invoked when a string was entered using the MultiLineTextDialog.
     *
     * @param inputStr Entered string
     */
    @Override
    public void onMLTDialogOK(String tag, TextView textView, String inputStr) {
        // A null input shows an empty field, and null is saved.
        LogF.d(TAG, "onMLTDialogOK: Entered value [" + inputStr + "]");
        if (inputStr == null) {
            textView.setText("");
        } else {
            textView.setText(inputStr);
        }
        ConfigManager.saveValue(getActivity(), textView, inputStr, mCallback.getSavedValues());
    }

    @Override
    public void onMLTDialogOK(String action, String key, String value) {

    }

    @Override
    public void onMLTDialogCancel() {

    }

    @Override
    public void onCheckBox(String key, boolean value) {
        // The checkbox value is not saved here. Only the options menu is rebuilt, so the host can
        // reflect the change.
        LogF.d(TAG, "Checkbox [" + key + "] Value [" + value + "]");
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onFieldClear(TextView textView) {
        // Clearing also saves null under the field's key, so validation sees the field as empty.
        textView.setText(null);
        ConfigManager.saveValue(getActivity(), textView, null, mCallback.getSavedValues());
    }

    @Override
    public void onOLTDialogOK(TextView textView, String inputStr) {
        // A null input shows an empty field, and null is saved.
        LogF.d(TAG, "onOLTDialogOK: Entered value [" + inputStr + "]");
        if (inputStr == null) {
            textView.setText("");
        } else {
            textView.setText(inputStr);
        }
        ConfigManager.saveValue(getActivity(), textView, inputStr, mCallback.getSavedValues());
    }

    @Override
    public void onOLTDialogCancel() {

    }

    /**
     * Invoked when a date was entered using the DateDialog.
     *
     * @param date Entered date
     */
    @Override
    public void onDateOK(TextView textView, Calendar date) {
        // The shown text uses the local date format, while the saved value uses
        // DateHelper.formatDate, so the two strings can differ.
        String formattedDate = DateHelper.localDate(date.getTime());
        LogF.d(TAG, "Entered " + formattedDate);
        textView.setText(formattedDate);
        ConfigManager.saveValue(getActivity(), textView, DateHelper.formatDate(date.getTime()), mCallback.getSavedValues());
    }

    /**
     * Invoked when a date/time was entered using the DateDialog.
     *
     * @param date Entered date
     */
    @Override
    public void onDateTimeOK(TextView textView, Calendar date) {
        // As with dates, the display string and the stored string come from different DateHelper
        // formats.
        Date dt = date.getTime();
        String localDateTime = DateHelper.localDateTime(dt);
        LogF.d(TAG, "onDateTimeOK: Entered [" + localDateTime + "]");
        textView.setText(localDateTime);
        ConfigManager.saveValue(getActivity(), textView, DateHelper.formatDateTime(dt), mCallback.getSavedValues());
    }

    /**
     * Invoked when a float was entered using the FloatDialogFrag.
     *
     * @param number Entered number
     */
    @Override
    public void onFloatDialogOK(TextView textView, String number) {
        // The number is kept and saved as the entered string, without parsing.
        LogF.d(TAG, "Entered value: " + number);
        if (number == null) {
            textView.setText("");
        } else {
            textView.setText(number);
        }
        ConfigManager.saveValue(getActivity(), textView, number, mCallback.getSavedValues());
    }

    @Override
    public void onFloatDialogCancel() {

    }

    /**
     * Invoked when a string was entered using the NumberDialog.
     *
     * @param number Entered number
     */
    @Override
    public void onNumberDialogOK(TextView textView, String number) {
        // Saved as the entered string, so the saved map never holds a parsed number.
        LogF.d(TAG, "Entered value: " + number);
        if (number == null) {
            textView.setText("");
        } else {
            textView.setText(number);
        }
        ConfigManager.saveValue(getActivity(), textView, number, mCallback.getSavedValues());
    }

    @Override
    public void onNumberDialogCancel() {

    }

    /**
     * Invoked when a phone number string was entered using the PhoneNumberDialog.
     *
     * @param number Entered number
     */
    @Override
    public void onPhoneNumberDialogOK(TextView textView, String number) {
        // The phone number is stored exactly as the dialog returned it.
        LogF.d(TAG, "Entered value: " + number);
        if (number == null) {
            textView.setText("");
        } else {
            textView.setText(number);
        }
        ConfigManager.saveValue(getActivity(), textView, number, mCallback.getSavedValues());
    }

    @Override
    public void onPhoneNumberDialogCancel() {

    }

    /**
     * Invoked when a time was entered using the TimeDialog.
     *
     * @param time Entered time
     */
    @Override
    public void onTimeOK(TextView textView, Calendar time) {
        // The local-format time is displayed, while DateHelper.formatTime gives the stored value.
        String formattedTime = DateHelper.localTime(time.getTime());
        LogF.d(TAG, "Entered " + formattedTime);
        textView.setText(formattedTime);
        ConfigManager.saveValue(getActivity(), textView, DateHelper.formatTime(time.getTime()), mCallback.getSavedValues());
    }
    //endregion

    private void isServiceAllowed(){
        // Asks the server whether this patient may book this visit type now. The patient number is
        // parsed from the EMR user ID; a null or non-numeric value is logged and 0 is sent. The
        // gap value from config is parsed the same way. The check runs only when config supplies
        // both a gap value and a service code.
        String PatientCustNum = mCustomer.getCustData().getEmrUserID();
        int mPatientCustNum = 0;
        try {
            mPatientCustNum = Integer.parseInt(PatientCustNum);
        }catch (Exception ex){
            Timber.e(ex);
        }
        NextVisitGapVisitType nextVisitGap = ConfigManager.getInstance().getNextVisitGap(requireContext(), mActivityCodeName);
        if(nextVisitGap != null && nextVisitGap.getValue() != null && nextVisitGap.getServiceCode() != null){
            int nextVisitDuration = 0;
            try {
                nextVisitDuration = Integer.parseInt(nextVisitGap.getValue());
            }catch (Exception ex){
                Timber.e(ex);
            }
            final int finalNextVisitDuration = nextVisitDuration;
            final ConfigSystem configSystem = ConfigManager.getInstance().getSystem(mContext);
            // The result arrives asynchronously; the final copies of the gap and system config are
            // used in the callbacks.
            oauthApiRepository.isServiceAllowed(mPatientCustNum, nextVisitDuration, nextVisitGap.getServiceCode(), new OnResponseCallBack<ServiceAllowType>() {
                @Override
                public void onSuccess(ServiceAllowType mServiceAllowType) {
                    // The user may have left this form before the answer came; there is nothing
                    // to close then.
                    if (!isAdded()) {
                        return;
                    }
                    // Two result types close the form with a toast of the config text. In that
                    // text, @VISIT@ becomes the activity code name and @XDAYS@ the gap; for
                    // example, with a gap of 30, "@VISIT@ in @XDAYS@" becomes the code name
                    // followed by "in 30". ServiceAllowAfterXDays finishes only when the config
                    // has text, while ServiceNotAllowedNowMsg always finishes. Other values leave
                    // the form open.
                    switch (mServiceAllowType){
                        case ServiceAllowAfterXDays:
                            if(configSystem != null && configSystem.getServiceAllowAfterXDays() != null) {
                                String serviceAllowAfterXDays = configSystem.getServiceAllowAfterXDays();
                                if (serviceAllowAfterXDays != null) {
                                    String update = serviceAllowAfterXDays.replace("@VISIT@", mActivityCodeName).replace("@XDAYS@", String.valueOf(finalNextVisitDuration));
                                    Toast.makeText(mContext, update, Toast.LENGTH_SHORT).show();
                                }
                                requireActivity().finish();
                            }
                            break;
                        case ServiceNotAllowedNowMsg:
                            String serviceNotAllowedNowMsg = configSystem.getServiceNotAllowedNowMsg();
                            if (serviceNotAllowedNowMsg != null) {
                                String update = serviceNotAllowedNowMsg.replace("@VISIT@", mActivityCodeName).replace("@XDAYS@", String.valueOf(finalNextVisitDuration));
                                Toast.makeText(mContext, update, Toast.LENGTH_SHORT).show();
                            }
                            requireActivity().finish();
                            break;
                    }
                }

                @Override
                public void onFailure(String message) {
                    // A failed check only shows the message; the form stays open.
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                }
            });
        }

    }

    /**
     * Shows a dialog that cannot be cancelled and has a single bold OK button that only dismisses
     * it. requireContext means the fragment must still be attached.
     */
    private void dialogMessage(String title, String message) {
        new iOSDialogBuilder(requireContext())
                .setTitle(title)
                .setSubtitle(message)
                .setBoldPositiveLabel(true)
                .setCancelable(false)

                .setPositiveListener("Ok", new iOSDialogClickListener() {
                    @Override
                    public void onClick(iOSDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }
}
