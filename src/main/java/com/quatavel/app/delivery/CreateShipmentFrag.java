/*
 * Collects a delivery order's pickup and delivery places, recipient contact, config-driven form
 * fields and attachments, then drives a chain of server requests that prices the trip and can pick
 * a courier crew. The host activity implements CreateShipmentFragListener and owns the shared
 * state: the saved-values map that the field handlers write into, the attachment list, the
 * activity number and the trip and cost results. Setup runs in order: onCreate requests an
 * activity number, and onActivityCreated refreshes the business's pick lists before it builds the
 * form and enables Next. Pressing Next validates the form and requests the distance;
 * OpsProgressionOK then starts the cost step and then the crew step, and the last step hands
 * control back to the host.
 */
package com.quatavel.app.delivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.orderflow.listener.OnBackPressed;
import com.quatavel.app.placepicker.PlacePickerAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.attachments.AttachmentsBaseFrag;
import com.velrerix.wfm.common.attachments.AttachmentsFormAdapter;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.ComputeCostMessage;
import com.velrerix.wfm.common.comms.messages.SuggestCrewsMessage;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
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
import com.velrerix.wfm.common.entity.CalculatedCost;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.DistanceMatrix;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CalculatedCostParser;
import com.velrerix.wfm.common.parser.DistanceMatrixParser;
import com.velrerix.wfm.common.parser.PublicCrewParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.PriceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the dialog and widget listeners so that every config-built widget reports back here.
 * The value handlers show the value in their target view, where there is one, and write it into
 * the host's saved-values map, so the value survives the form rebuild in doFormLayout.
 */
public class CreateShipmentFrag extends AttachmentsBaseFrag implements PersianAddressDialogFrag.PersianAddressDialogListener, AddressDialogFrag.AddressDialogListener, ConfigManager.WidgetListener, FloatDialogFrag.FloatDialogListener, NumberDialogFrag.NumberDialogListener, DateDialogFrag.DateDialogListener, DateTimeDialogFrag.DateTimeDialogListener, OneLineTextDialogFrag.OLTDialogListener, PhoneNumberDialogFrag.PhoneNumberDialogListener, PickListDialogFrag.PLDialogListener, PickListItemDialogFrag.PLIListener, PickListMultiDialogFrag.PLMultiDialogListener, MultiLineTextDialogFrag.MLTDialogListener, TimeDialogFrag.TimeDialogListener, OpsProgressDialog.OpsProgressionListener, BackgroundProcessor.BackgroundProcessorListener, AttachmentsFormAdapter.AttachmentsFormAdapterListener, OnBackPressed {
    private static final String TAG = "CreateShipmentFrag";

    /**
     * Bundle keys for the arguments that newInstance writes and onCreate reads back.
     */
    private static final String BUSINESS_PARAM = "BusinessName";
    private static final String ACTIVITY_CODE_PARAM = "ActivityCodeName";
    private static final String PICKUP_LOCATION_PARAM = "PickupLocation";

    private static final String DEFAULT_COST_NAME = "Default";

    /**
     * Operation codes given to OpsProgressDialog or BackgroundProcessor. The completion callbacks
     * dispatch on them, so each code must stay distinct.
     */
    private static final int REFRESH_PICKLIST_REQ = 4;
    private static final int GET_DISTANCE_REQ = 3;
    private static final int COMPUTE_COST_REQ = 2;
    private static final int SUGGEST_CREWS_REQ = 5;
    private static final int GET_NEXT_NUM_REQ = 6;
    private static final int ATTACHMENT_UPLOAD_REQ = 7;

    private static final int MY_LOCATION_REQUEST = 100;
    /**
     * Request codes for PlacePickerAct. onActivityResult tells a pickup result from a delivery
     * result only by these, so the two must differ.
     */
    private static int PICKUP_ADDRESS_PICKER_REQUEST = 101;
    private static int DELIVERY_ADDRESS_PICKER_REQUEST = 102;

    /**
     * Host activity, set in onAttach and cleared in onDetach. OpsProgressionOK returns early when
     * it is null, because the fragment is then detached.
     */
    private CreateShipmentFragListener mCallback;
    private Context mContext;

    private Button mNext;

    private String mBusinessName;
    private String mActivityCodeName;
    private WorkActivityCode mActivityCode;
    private Customer mCustomer;

    /**
     * Parsed from the argument in onCreate. An unknown name finishes the host activity.
     */
    private PickupLocationEnum mPickupLocationType;

    /**
     * Trip results. The costs come from the compute-cost reply and the distance and duration from
     * the distance reply. mTravelDistance is divided by 1000 to get kilometers, and -1 means that
     * no distance reply has arrived yet. saveValues pushes all five values to the host.
     */
    private double mBaseCost = 0d;
    private double mDistanceCost = 0d;
    private double mCostPerKm = 0d;
    private int mTravelDistance = -1;
    private int mTravelDuration = -1;

    /**
     * Copied from the auto-select radio button when Next passes validation. It decides whether the
     * cost reply leads to a crew suggestion or straight to onCreatedShipment.
     */
    private boolean mAutoSelectCrew = true;

    /**
     * Dialog of the current distance or cost step, kept so onDestroy can stop it. The
     * activity-number, upload and crew dialogs are local variables and are not tracked here.
     */
    private OpsProgressDialog mProgressDialog;

    /**
     * Activity number from the GET_NEXT_NUM_REQ reply. It is also the folder that attachments
     * upload into.
     */
    private String mActivityNum;
    private LinearLayout mLayout;
    private ProgressBar mPickListPB;
    /**
     * Delivery coordinates (mLatitude, mLongitude) and pickup coordinates (mPickupLatitude,
     * mPickupLongitude) are held as strings. A null value means that place has no known location,
     * and the Next button refuses to continue until it has one.
     */
    private String mLatitude;
    private String mLongitude;
    private String mPickupAddress;
    private String mPickupLatitude;
    private String mPickupLongitude;
    private LinearLayout mPickupAddressLayout;
    private TextView mPickupAddressTV;
    private Button mPickupLocationBtn;
    private LinearLayout mPickupLayout;
    private EditText mFirstNameET;
    private EditText mPhoneET;
    private LinearLayout mDeliveryContactLayout;
    private LinearLayout mDeliverAddressLayout;
    private EditText mAddressET;
    private Button mDeliveryLocationBtn;
    private LinearLayout mDeliverLayout;

    private RecyclerView mAttachmentsRecyclerView;
    private ImageButton mAttachmentBtn;
    private ImageButton mCameraBtn;
    private AttachmentsFormAdapter mAttachmentsAdapter;

    /**
     * Attachment most recently passed to onAttachmentSave, cleared when any upload reply arrives.
     * The pending list, not this field, decides which attachment a reply belongs to.
     */
    private AttachmentData mAttachmentData;

    /**
     * Uploads awaiting a reply, oldest first. onAttachmentSave appends to the end; each success
     * moves the head into the host's attachment list, and each failure drops the head. Example:
     * save A, then save B, then get one success. A is now attached and B is still pending.
     */
    private final List<AttachmentData> mPendingAttachments = new ArrayList<>();

    /**
     * Builds the fragment with its three arguments. The pickup type is stored by its enum name, so
     * onCreate can restore it with valueOf.
     */
    public static CreateShipmentFrag newInstance(String businessName, String activityCodeName, PickupLocationEnum pickupLocation) {
        CreateShipmentFrag frag = new CreateShipmentFrag();
        Bundle args = new Bundle();
        args.putString(BUSINESS_PARAM, businessName);
        args.putString(ACTIVITY_CODE_PARAM, activityCodeName);
        args.putString(PICKUP_LOCATION_PARAM, pickupLocation.name());
        frag.setArguments(args);
        return frag;
    }

    /**
     * Reads the arguments, resolves the activity code, requests a new activity number and parses
     * the pickup type. onAttach has already run, so mContext and mCallback are set here. If the
     * activity code or the pickup type cannot be resolved, it logs and finishes the host activity,
     * but this method still runs on to its end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mBusinessName = getArguments().getString(BUSINESS_PARAM);
            mActivityCodeName = getArguments().getString(ACTIVITY_CODE_PARAM);

            mActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, mActivityCodeName);
            if (mActivityCode == null) {
                LogF.e(TAG, "Missing activity code [" + mActivityCodeName + "] Cannot proceed with order - aborting.");
                getActivity().finish();
            }
            // mActivityNum starts null on a new instance, so this request is sent on each
            // creation. The reply arrives in OpsProgressionOK under GET_NEXT_NUM_REQ.
            if (mActivityNum == null) {
                // get activity number
                int requestID = RequestManager.getNextPublicActivityNum(mContext);
                OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, GET_NEXT_NUM_REQ);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog is not cancelable, because the number is needed as the attachment
                // folder and is handed to the host.
                progressDialog.setCancelable(false);
                progressDialog.start(requestID);
            }
            // set pickup location
            String pickupLocation = getArguments().getString(PICKUP_LOCATION_PARAM);
            try {
                mPickupLocationType = PickupLocationEnum.valueOf(pickupLocation);
            } catch (IllegalArgumentException e) {
                LogF.e(TAG, "Invalid PickupLocationEnum: " + pickupLocation + ". Cannot proceed with order - aborting.");
                getActivity().finish();
            }
        }

        // Signed-in customer, which may be null. setValues uses it to prefill the pickup data
        // after each form layout.
        mCustomer = mCallback.getSignedInCustomer();
    }

    /**
     * Inflates the form and wires the attachment list, the two place-picker buttons and the Next
     * validation, then restores the pickup text from saved values. Next starts disabled;
     * onActivityCreated or the pick-list refresh reply enables it once the form is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogF.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.create_shipment_frag, container, false);

        mAttachmentsRecyclerView = (RecyclerView) v.findViewById(R.id.vAttachmentsRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mAttachmentsRecyclerView.setLayoutManager(linearLayoutManager);

        // Initialize attachments
        mAttachmentsAdapter = new AttachmentsFormAdapter(mContext, this, mCallback.getAttachmentItems());

        // The adapter was given the host's attachment list. onDeleteAttachment and upload
        // successes change that list and then notify the adapter.
        mAttachmentsRecyclerView.setAdapter(mAttachmentsAdapter);

        mAttachmentBtn = (ImageButton) v.findViewById(R.id.vAttachmentBtn);
        // Create the button listener
        mAttachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttachmentsSelected();
            }
        });

        mCameraBtn = (ImageButton) v.findViewById(R.id.vCameraBtn);
        // Create the camera button listener
        mCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraSelected();
            }
        });

        // Its state is read only when Next passes validation, so the choice made at that moment is
        // the one used.
        final RadioButton autoSelectCrewRB = (RadioButton) v.findViewById(R.id.vAutoSelectCrewRB);

        mNext = (Button) v.findViewById(R.id.btn_choose_items_next);
        if (mNext == null) {
            LogF.e(TAG, "Failed to find button!");
        }
        else {
            mNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean hasErrors = false;

                    // Mandatory config fields are checked first. The fixed fields below are still
                    // checked, so each missing field gets its error shown in the same pass.
                    hasErrors = !ConfigManager.validateMandatoryFields(mCallback.getSavedValues());

                    String pickupAddress = mPickupAddressTV.getText().toString();
                    if (pickupAddress == null || pickupAddress.isEmpty()) {
                        // When the address row is hidden because no place has been chosen, the
                        // error goes on the picker button, the only visible control for this
                        // field.
                        if (mPickupAddressLayout.getVisibility() == View.VISIBLE) {
                            mPickupAddressTV.setError(mContext.getString(R.string.required_field));
                        } else {
                            mPickupLocationBtn.setError(mContext.getString(R.string.required_field));
                        }
                        hasErrors = true;
                    }

                    String firstName = mFirstNameET.getText().toString();
                    if (firstName == null || firstName.isEmpty()) {
                        mFirstNameET.setError(mContext.getString(R.string.required_field));
                        hasErrors = true;
                    }

                    String phone = mPhoneET.getText().toString();
                    if (phone == null || phone.isEmpty()) {
                        mPhoneET.setError(mContext.getString(R.string.required_field));
                        hasErrors = true;
                    }

                    String address = mAddressET.getText().toString();
                    if (address == null || address.isEmpty()) {
                        if (mDeliverAddressLayout.getVisibility() == View.VISIBLE) {
                            mAddressET.setError(mContext.getString(R.string.required_field));
                        } else {
                            mDeliveryLocationBtn.setError(mContext.getString(R.string.required_field));
                        }
                        hasErrors = true;
                    }

                    // Required-field errors stop here, before the coordinate checks, so a missing
                    // address is not also reported as unlocatable.
                    if (hasErrors) {
                        LogF.e(TAG, "Cannot proceed. There are errors in required fields.");
                        return;
                    }

                    // Figure out the pickup location.
                    if (mPickupLatitude == null || mPickupLongitude == null) {
                        // Typing an address through the address dialog without coordinates leaves
                        // these null, because onAddressDialogOK clears them. The user must then
                        // pick the place on the map.
                        mPickupAddressTV.setError(mContext.getString(R.string.ts_cannot_get_location_from_address));
                        hasErrors = true;
                    }

                    // Figure out the destination location.
                    if (mLatitude == null || mLongitude == null) {
                        mAddressET.setError(mContext.getString(R.string.ts_cannot_get_location_from_address));
                        hasErrors = true;
                    }

                    if (hasErrors) {
                        LogF.e(TAG, "Cannot proceed. There are errors in obtaining location.");
                        return;
                    }

                    // Clears the location errors of an earlier failed attempt before the request
                    // chain starts.
                    mPickupAddressTV.setError(null);
                    mAddressET.setError(null);

                    mAutoSelectCrew = autoSelectCrewRB.isChecked();

                    // Starts the chain: distance, then cost, then crew. OpsProgressionOK handles
                    // each step.
                    computeDistance();
                }
            });
        }

        // Kept disabled until the form is laid out; see onActivityCreated and
        // BackgroundProcessorOK.
        mNext.setEnabled(false);

        mLayout = (LinearLayout) v.findViewById(R.id.vChooseItemsLayout);
        if (mLayout == null)
            LogF.e(TAG, "Cannot find vChooseItemsLayout!");

        mPickListPB = (ProgressBar) v.findViewById(R.id.vProgressBar);
        if (mPickListPB == null)
            LogF.e(TAG, "Cannot find vProgressBar!");

        mPickupLayout = v.findViewById(R.id.vPickupLocationLayout);
        if (mPickupLayout == null)
            LogF.e(TAG, "Cannot found vPickupLocationLayout!");

        mDeliverLayout = v.findViewById(R.id.vDeliveryLocationLayout);
        if (mDeliverLayout == null)
            LogF.e(TAG, "Cannot found vDeliveryLocationLayout!");

        mPickupAddressLayout = v.findViewById(R.id.vPickupAddressLayout);
        mPickupAddressTV = v.findViewById(R.id.vPickupAddressET);
        // The tag is the key used below to restore the pickup text from saved values.
        // onAddressDialogOK also checks it to tell the pickup field from the delivery field.
        mPickupAddressTV.setTag("PickupAddress");
        mPickupLocationBtn = v.findViewById(R.id.vPickupLocationBtn);
        mPickupLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.ts_pickup_location_section);
                // The picker opens at the current pickup coordinates, which may be null. A null
                // intent starts nothing, so the click then does nothing.
                Intent intent = PlacePickerAct.createPlacePickerIntent(getActivity(), title, mPickupLatitude, mPickupLongitude);
                if (intent != null) {
                    startActivityForResult(intent, PICKUP_ADDRESS_PICKER_REQUEST);
                }
            }
        });
        // Only the pickup text is restored here. setValues runs after the form is built and
        // restores the coordinates and the other fixed fields.
        if (mCallback.getSavedValues() != null) {
            if (mCallback.getSavedValues().containsKey(mPickupAddressTV.getTag())) {
                FieldValue fv = mCallback.getSavedValues().get(mPickupAddressTV.getTag());
                if (fv != null)
                    mPickupAddressTV.setText(fv.getValue());
            }
        }

        mFirstNameET = v.findViewById(R.id.vDeliveryFirstNameET);
        // These tags match the keys that setValues reads back for the name, phone and delivery
        // address, and the key checked in onAddressDialogOK.
        mFirstNameET.setTag("FirstName");
        mPhoneET = v.findViewById(R.id.vDeliveryPhoneET);
        mPhoneET.setTag("Phone");
        mDeliveryContactLayout = v.findViewById(R.id.vDeliveryContactLayout);

        mDeliverAddressLayout = v.findViewById(R.id.vDeliveryAddressLayout);
        mAddressET = v.findViewById(R.id.vDeliveryAddressET);
        mAddressET.setTag("Address");
        mDeliveryLocationBtn = v.findViewById(R.id.vDeliveryLocationBtn);
        mDeliveryLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.ts_delivery_location_section);
                // Opens the picker at the current delivery coordinates. The result comes back
                // under DELIVERY_ADDRESS_PICKER_REQUEST.
                Intent intent = PlacePickerAct.createPlacePickerIntent(getActivity(), title, mLatitude, mLongitude);
                if (intent != null) {
                    startActivityForResult(intent, DELIVERY_ADDRESS_PICKER_REQUEST);
                }
            }
        });

        return v;
    }

    /**
     * Returns true at the first sign of entered data, checked in this order: the mandatory-field
     * check passing, then text in the delivery address, name or phone field, then any attachment.
     * It returns false only if all four checks fail.
     */
    @Override
    public boolean hasUnsavedChanges() {
        boolean changes = ConfigManager.validateMandatoryFields(mCallback.getSavedValues());
        if (changes) {
            LogF.d(TAG, "hasUnsavedChanges validateMandatoryFields");
            return changes;
        }
        changes = !mAddressET.getText().toString().isEmpty();
        if (changes) {
            LogF.d(TAG, "hasUnsavedChanges mAddressET");
            return changes;
        }
        changes = !mFirstNameET.getText().toString().isEmpty();
        if (changes) {
            LogF.d(TAG, "hasUnsavedChanges mFirstNameET");
            return changes;
        }
        changes = !mPhoneET.getText().toString().isEmpty();
        if (changes) {
            LogF.d(TAG, "hasUnsavedChanges mPhoneET");
            return changes;
        }

        changes = !mCallback.getAttachmentItems().isEmpty();

        return changes;
    }

    /**
     * Each save starts its own upload with a dialog coded ATTACHMENT_UPLOAD_REQ. A reply therefore
     * carries that code but not which attachment it belongs to, which is why the pending list is
     * kept in order.
     */
    @Override
    protected void onAttachmentSave(AttachmentData attachment) {
        LogF.d(TAG, "onAttachmentsSave");
        // Pending uploads are kept in order, and each reply takes the oldest one still pending.
        mAttachmentData = attachment;
        mPendingAttachments.add(mAttachmentData);
        // The upload folder is the activity number, so this depends on the GET_NEXT_NUM_REQ reply
        // having arrived first.
        mAttachmentData.setFolder(mActivityNum);
        int requestID = RequestManager.uploadAttachment(getActivity(), mAttachmentData);
        // The request ID is stored on the attachment and also handed to the dialog that waits for
        // it.
        mAttachmentData.setRequestID(requestID);
        OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, ATTACHMENT_UPLOAD_REQ);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Upload dialogs are the only ones in this class that enable queueing, and several uploads
        // can be outstanding at once.
        progressDialog.setAllowQueueing(true);
        progressDialog.start(requestID);
    }

    @Override
    public void onDeleteAttachment(AttachmentData attachment) {
        // Removes the attachment from the host's list, the same list the adapter was built with,
        // and then redraws the list. Attachments still waiting for their upload reply are not in
        // this list yet.
        mCallback.getAttachmentItems().remove(attachment);
        mAttachmentsAdapter.notifyDataSetChanged();
    }

    /**
     * Handles PlacePickerAct results. The picker returns the place as the string extras Latitude,
     * Longitude and Address. Any result other than RESULT_OK, such as a cancel, leaves the current
     * place unchanged, and every result is still passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICKUP_ADDRESS_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Extract the place information from the picker result
                mPickupLatitude = data.getStringExtra("Latitude");
                mPickupLongitude = data.getStringExtra("Longitude");
                String name = data.getStringExtra("Address");

                LogF.d(TAG, String.format("Pickup Place: %s, lat %s, long %s", name, mPickupLatitude, mPickupLongitude));
                mPickupAddress = name;
                mPickupAddressTV.setText(name);
                mPickupAddressTV.setError(null);
                mPickupLocationBtn.setError(null);
                // Writes to the saved-values map as well as to the fields, so the choice survives
                // the rebuild in doFormLayout. There, setValues prefers the saved pickup values
                // over the customer profile.
                ConfigManager.saveValue("PickupAddress", name, mCallback.getSavedValues());

                ConfigManager.setPickupAddressLatLong(getActivity(), mCallback.getSavedValues(), mPickupLatitude, mPickupLongitude);
                // Showing the row moves later required-field errors from the picker button onto
                // the address text view.
                mPickupAddressLayout.setVisibility(View.VISIBLE);
            }
        } else  if (requestCode == DELIVERY_ADDRESS_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Extract the place information from the picker result
                mLatitude = data.getStringExtra("Latitude");
                mLongitude = data.getStringExtra("Longitude");
                String name = data.getStringExtra("Address");

                LogF.d(TAG, String.format("Delivery Place: %s, lat %s, long %s", name, mLatitude, mLongitude));
                mAddressET.setText(name);
                mAddressET.setError(null);
                mDeliveryLocationBtn.setError(null);
                mDeliveryLocationBtn.setText(R.string.ts_location_origin_btn);
                // The delivery text is saved through the overload that takes the view, so it is
                // stored under the view's tag, Address, which setValues reads back.
                ConfigManager.saveValue(getActivity(), mAddressET, name, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());

                ConfigManager.setAddressLatLong(getActivity(), mCallback.getSavedValues(), mLatitude, mLongitude);
                // As for pickup, showing the row moves later required-field errors onto the
                // address text field.
                mDeliverAddressLayout.setVisibility(View.VISIBLE);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for the trip from pickup to delivery with a departure 15 minutes from now.
     * For example, pressing Next at 10:00 requests a 10:15 departure.
     */
    private void computeDistance() {
        Calendar departureTime = Calendar.getInstance();
        departureTime.setTime(new Date());

        departureTime.add(Calendar.MINUTE, 15);
        Date departureDate = departureTime.getTime();

        int requestID = RequestManager.getDistance(mContext, mPickupLatitude, mPickupLongitude, mLatitude, mLongitude, departureDate);
        // Held in mProgressDialog so onDestroy can stop it. The reply arrives in OpsProgressionOK
        // under GET_DISTANCE_REQ.
        mProgressDialog = new OpsProgressDialog(getActivity(), this, GET_DISTANCE_REQ);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.ts_dialog_searching_for_couriers);
        mProgressDialog.start(requestID);
    }

    /**
     * Copies the saved-values map into the fixed fields and coordinate members after each form
     * layout. With a customer, each pickup value prefers the saved value and falls back to the
     * customer's profile, and the pickup contact keys are seeded only when absent, so existing
     * saved values are kept. Without a customer, every value comes from the saved map, including
     * the name and phone, which the customer branch leaves untouched.
     */
    private void setValues(Customer customer) {

        LogF.d(TAG, "setValues");

        if (customer != null) {

            if (ConfigManager.getSavedValue("PickupAddress", mCallback.getSavedValues()) != null) {
                mPickupAddress = ConfigManager.getSavedValue("PickupAddress", mCallback.getSavedValues());
            } else {
                mPickupAddress = customer.getAddress();
            }
            mPickupAddressTV.setText(mPickupAddress);

            if (ConfigManager.getSavedValue("PickupLatitude", mCallback.getSavedValues()) != null) {
                mPickupLatitude = ConfigManager.getSavedValue("PickupLatitude", mCallback.getSavedValues());
            } else {
                mPickupLatitude = customer.getLatitude();
            }
            if (ConfigManager.getSavedValue("PickupLongitude", mCallback.getSavedValues()) != null) {
                mPickupLongitude = ConfigManager.getSavedValue("PickupLongitude", mCallback.getSavedValues());
            } else {
                mPickupLongitude = customer.getLongitude();
            }
            // Row visibility here depends on both coordinates being known. A saved address with a
            // null longitude keeps the row hidden, so Next puts its error on the picker button.
            if (mPickupLatitude != null && mPickupLongitude != null) {
                mPickupAddressLayout.setVisibility(View.VISIBLE);
            } else {
                mPickupAddressLayout.setVisibility(View.GONE);
            }

            if (ConfigManager.getSavedValue("PickupAptUnit", mCallback.getSavedValues()) == null) {
                ConfigManager.saveValue("PickupAptUnit", customer.getAptUnit(), mCallback.getSavedValues());
            }

            if (ConfigManager.getSavedValue("PickupFirstName", mCallback.getSavedValues()) == null) {
                ConfigManager.saveValue("PickupFirstName", customer.getFirstName(), mCallback.getSavedValues());
            }

            if (ConfigManager.getSavedValue("PickupLastName", mCallback.getSavedValues()) == null) {
                ConfigManager.saveValue("PickupLastName", customer.getLastName(), mCallback.getSavedValues());
            }

            if (ConfigManager.getSavedValue("PickupPhone", mCallback.getSavedValues()) == null) {
                ConfigManager.saveValue("PickupPhone", customer.getPhone(), mCallback.getSavedValues());
            }

            if (ConfigManager.getSavedValue("PickupEmail", mCallback.getSavedValues()) == null) {
                ConfigManager.saveValue("PickupEmail", customer.getEmail(), mCallback.getSavedValues());
            }

            // Delivery coordinates are overwritten only when saved ones exist, so values already
            // in the fields are kept when the map lacks them.
            mAddressET.setText(ConfigManager.getSavedValue("Address", mCallback.getSavedValues()));
            if (ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues()) != null) {
                mLatitude = ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues());
            }
            if (ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues()) != null) {
                mLongitude = ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues());
            }
            if (mLatitude != null && mLongitude != null) {
                mDeliverAddressLayout.setVisibility(View.VISIBLE);
            } else {
                mDeliverAddressLayout.setVisibility(View.GONE);
            }
        } else {

            // Without a customer, row visibility follows the saved address text rather than the
            // coordinates, and the coordinates are replaced even by null.
            mPickupAddressTV.setText(ConfigManager.getSavedValue("PickupAddress", mCallback.getSavedValues()));
            mPickupLatitude = ConfigManager.getSavedValue("PickupLatitude", mCallback.getSavedValues());
            mPickupLongitude = ConfigManager.getSavedValue("PickupLongitude", mCallback.getSavedValues());
            if (ConfigManager.getSavedValue("PickupAddress", mCallback.getSavedValues()) == null) {
                mPickupAddressLayout.setVisibility(View.GONE);
            } else {
                mPickupAddressLayout.setVisibility(View.VISIBLE);
            }

            mFirstNameET.setText(ConfigManager.getSavedValue("FirstName", mCallback.getSavedValues()));
            mPhoneET.setText(ConfigManager.getSavedValue("Phone", mCallback.getSavedValues()));

            mAddressET.setText(ConfigManager.getSavedValue("Address", mCallback.getSavedValues()));
            mLatitude = ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues());
            mLongitude = ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues());
            if (ConfigManager.getSavedValue("Address", mCallback.getSavedValues()) == null) {
                mDeliverAddressLayout.setVisibility(View.GONE);
            } else {
                mDeliverAddressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the fixed fields and both coordinate pairs into the saved-values map and pushes the
     * trip and cost results to the host. Its only caller is the cost-reply branch, so the host
     * holds the current attempt's figures before onCreatedShipment or onSelectedCrew runs.
     */
    private void saveValues() {
        mPickupAddress = mPickupAddressTV.getText().toString();
        ConfigManager.saveValue("PickupAddress", mPickupAddress, mCallback.getSavedValues());
        ConfigManager.saveValue("PickupLatitude", mPickupLatitude, mCallback.getSavedValues());
        ConfigManager.saveValue("PickupLongitude", mPickupLongitude, mCallback.getSavedValues());

        String firstName = mFirstNameET.getText().toString();
        ConfigManager.saveValue(getActivity(), mFirstNameET, firstName, mCallback.getSavedValues());

        String phone = mPhoneET.getText().toString();
        ConfigManager.saveValue(getActivity(), mPhoneET, phone, mCallback.getSavedValues());

        String address = mAddressET.getText().toString();
        ConfigManager.saveValue(getActivity(), mAddressET, address, mCallback.getSavedValues());

        ConfigManager.saveValue("Latitude", mLatitude, mCallback.getSavedValues());
        ConfigManager.saveValue("Longitude", mLongitude, mCallback.getSavedValues());

        mCallback.setTravelDistance(mTravelDistance);
        mCallback.setTravelDuration(mTravelDuration);
        mCallback.setBaseCost(mBaseCost);
        mCallback.setDistanceCost(mDistanceCost);
        mCallback.setCostPerKm(mCostPerKm);
    }

    /**
     * Sets mContext to the activity and sets the title. It then refreshes the business's pick
     * lists before laying out the form, so pick-list widgets are built from fresh items. One
     * request is sent per list and the processor is given all their IDs together; with no lists,
     * the form is built at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity();

        mCallback.setTitle(getString(R.string.ts_create_shipment_title));

        // First, refresh all pick lists.
        List<String> picks = PickListLifecycle.getPickListsNameByBusiness(mContext, mBusinessName);
        if (picks == null || picks.isEmpty()) {
            doFormLayout();
            mNext.setEnabled(true);
        } else {
            int[] reqIds = new int[picks.size()];
            for (int i = 0; i < picks.size(); i++) {
                int reqId = RequestManager.getPublicPickItems(mContext, picks.get(i));
                reqIds[i] = reqId;
            }
            BackgroundProcessor bp = new BackgroundProcessor(mContext, this,
                    REFRESH_PICKLIST_REQ);
            bp.start(reqIds);
        }
    }

    /**
     * Rebuilds the config-driven widgets in mLayout from the saved values and stores the map that
     * ConfigManager returns as the host's new saved values. setValues must run after
     * setSavedValues, because it reads that map through the host. With a null callback the
     * fragment is detached, and the rebuild is skipped.
     */
    private void doFormLayout() {
        LogF.d(TAG, "doFormLayout");

        if (mCallback == null)
            return;

        mLayout.removeAllViews();

        HashMap<String, FieldValue> values = BaseApp.getConfigManager().doFormLayout(getActivity(),
                ConfigLayoutTypeEnum.ACTIVITY_CREATE, getFragmentManager(), mActivityCodeName, null,
                mCallback.getSavedValues(), mLayout, this, false);
        mCallback.setSavedValues(values);
        setValues(mCustomer);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only the tracked distance or cost dialog; the other dialogs are local to their
        // methods.
        if (mProgressDialog != null) {
            mProgressDialog.stop();
        }
    }

    /**
     * The pick-list refresh has finished, so the form is built and Next is enabled. Other codes
     * are ignored.
     */
    @Override
    public void BackgroundProcessorOK(int msgCode, String requestId, String jsonObj) {
        if (msgCode == REFRESH_PICKLIST_REQ) {
            LogF.d(TAG, "Pick list refresh completed");
            doFormLayout();
            mNext.setEnabled(true);
        }
    }

    @Override
    public void BackgroundProcessorError(int msgCode, int errCode, String errorMessage) {
        // On failure the form is not built and Next stays disabled. The user sees only the toast
        // with the error code.
        if (msgCode == REFRESH_PICKLIST_REQ) {
            LogF.e(TAG, "Pick list refresh failed.");
            mPickListPB.setVisibility(View.GONE);
            Toast.makeText(mContext, "Pick list refresh failed: Code " + errCode, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Continues the step whose code matches. The requestId parameter is compared with the codes
     * given to each OpsProgressDialog, not with server request numbers. It stores the activity
     * number, settles the oldest pending upload, or advances the chain of distance, then cost,
     * then crew. It returns at once after detach, because the steps hand their results to the
     * host.
     */
    @Override
    public void OpsProgressionOK(int requestId, String entityKey, String jsonObj) {
        if (mCallback == null) {
            return;
        }
        if (requestId == GET_NEXT_NUM_REQ) {
            // A null key leaves mActivityNum unset, so later uploads have no folder.
            if (entityKey != null) {
                LogF.d(TAG, "Next activity num [" + entityKey + "]");
                mActivityNum = entityKey;
                mCallback.setActivityNum(entityKey);
            } else {
                LogF.e(TAG, "Entity key is null! Cannot start attachments editor");
            }
        } else if (requestId == ATTACHMENT_UPLOAD_REQ) {
            LogF.d(TAG, "Attachment successfully uploaded");

            // The guard keeps a reply from throwing when no upload is pending.
            if (!mPendingAttachments.isEmpty()) {
                mCallback.getAttachmentItems().add(mPendingAttachments.remove(0));
                mAttachmentsAdapter.notifyDataSetChanged();
            }
            mAttachmentData = null;
        }
        // This if stands apart from the chain above, so the remaining codes are tested again
        // whichever branch ran there.
        if (requestId == REFRESH_PICKLIST_REQ) {
            doFormLayout();
            mProgressDialog = null;
        } else if (requestId == GET_DISTANCE_REQ) {

            DistanceMatrixParser parser = new DistanceMatrixParser();
            DistanceMatrix distanceMatrix = parser.parse(jsonObj);
            // The step fails if the parser reports an error message or if the element status is
            // not OK. The dialog then shows the top-level status with its message when that status
            // is not OK, and otherwise the element status.
            if (distanceMatrix.getErrorMessage() != null || !distanceMatrix.getElementStatus().equals("OK")) {

                LogF.e(TAG, "Get distance failed: status [" + distanceMatrix.getStatus() + "], error_message [" + distanceMatrix.getErrorMessage() + "]");

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.dialog_ops_progress_failed_title);
                builder.setCancelable(false);
                String errorMessage;
                if (!distanceMatrix.getStatus().equals("OK")) {
                    errorMessage = mContext.getString(R.string.distance_error_message, distanceMatrix.getStatus(), distanceMatrix.getErrorMessage());
                } else {
                    errorMessage = mContext.getString(R.string.distance_element_error_message, distanceMatrix.getElementStatus());
                }
                builder.setMessage(errorMessage);
                builder.setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Stops the chain. Pressing Next again retries it from the distance request.
                return;
            }
            mTravelDistance = distanceMatrix.getDistance();
            // The cost request takes kilometers: a distance of 12500 becomes 12.5.
            double distanceKm = mTravelDistance / 1000d;
            LogF.d(TAG, "Calculated distance: " + mTravelDistance);
            LogF.d(TAG, "Normal Duration: " + distanceMatrix.getDurationText());
            LogF.d(TAG, "Traffic Duration: " + distanceMatrix.getDurationInTrafficText());

            // The stored duration is the in-traffic figure, not the normal duration logged above.
            mTravelDuration = distanceMatrix.getDurationInTraffic();

            // Pricing needs the cost number configured on the activity code. Without it the chain
            // stops with a toast.
            String costNum = mActivityCode.getCostNum();
            if (costNum == null) {
                LogF.e(TAG, "Missing CostNum from Activity Code [" + mActivityCode.getName() + "]");
                Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_LONG).show();
                return;
            }

            ComputeCostMessage ccm = new ComputeCostMessage();
            // Only the distance is priced; the other two arguments are fixed at 0 and false.
            String message = ccm.build(costNum, distanceKm, 0d, false);
            // Reassigning the parameter does not change the branch taken, because the else-if
            // chain has already made its choice.
            requestId = RequestManager.computeCost(mContext, message);
            mProgressDialog = new OpsProgressDialog(getActivity(), this, COMPUTE_COST_REQ);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle(R.string.ts_dialog_almost_done);
            mProgressDialog.start(requestId);

        } else if (requestId == COMPUTE_COST_REQ) {
            CalculatedCostParser parser = new CalculatedCostParser();
            CalculatedCost calculatedCost = parser.parse(jsonObj);

            if (calculatedCost == null) {
                LogF.e(TAG, "Error in computing delivery cost!");
                Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_LONG).show();
                return;
            }
            // Base and distance costs are rounded by PriceHelper; the per-km price is kept as
            // returned.
            mBaseCost = PriceHelper.roundAmount(calculatedCost.getBaseCost());
            mDistanceCost = PriceHelper.roundAmount(calculatedCost.getDistanceCost());
            mCostPerKm = calculatedCost.getDistancePrice();

            // Saved before branching, so the host has the trip and cost data whichever way the
            // order continues.
            saveValues();

            if (mAutoSelectCrew) {
                SuggestCrewsMessage scm = new SuggestCrewsMessage();
                // Crews are suggested for the delivery coordinates, not the pickup ones.
                String request = scm.build(null, mBusinessName, mActivityCodeName, mLatitude, mLongitude);
                requestId = RequestManager.suggestCrews(mContext, request);
                // This dialog is local, so onDestroy does not stop it.
                OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, SUGGEST_CREWS_REQ);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.start(requestId);
            } else {
                mCallback.onCreatedShipment();
                mProgressDialog = null;
            }
        } else if (requestId == SUGGEST_CREWS_REQ) {
            PublicCrewParser pcp = new PublicCrewParser();
            List<PublicCrew> crews = pcp.parseList(jsonObj);
            // With no crew, the order stops at this alert. The cost data is already saved, and
            // pressing Next reruns the whole chain.
            if (crews.isEmpty()) {
                // no crew found
                LogF.d(TAG, "No crews available");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.ts_service_call_no_crews_found_title);
                builder.setMessage(R.string.ts_service_call_no_crews_found_for_reassignment);
                builder.setCancelable(false);
                builder.setNegativeButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // The first crew in the reply is chosen and passed on with isReassignment set to
                // true.
                PublicCrew crew = crews.get(0);
                mCallback.onSelectedCrew(crew, true);
                mProgressDialog = null;
            }
        }
    }

    /**
     * Reports a failure for each step that has its own branch. Failures of the activity-number and
     * crew-suggestion requests fall through without any message.
     */
    @Override
    public void OpsProgressionError(int requestId, int errCode, String errorMessage, OpsProgressDialog.OpsErrorResultEnum resultError) {
        // Ignore invalid sessions; the operation will be retried
        if (errCode == 401 && errorMessage.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
            LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
            return;
        }

        if (requestId == GET_DISTANCE_REQ) {
            LogF.e(TAG, "Get distance failed. Code [" + errCode + "] Message [" + errorMessage + "]");
            // Reuses the distance error string, with the HTTP code in place of the status.
            Toast.makeText(mContext, getString(R.string.distance_error_message, String.valueOf(errCode), errorMessage), Toast.LENGTH_SHORT).show();
        } else if (requestId == COMPUTE_COST_REQ) {
            LogF.e(TAG, "Compute cost failed. Code [" + errCode + "] Message [" + errorMessage + "]");
            Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_SHORT).show();
        } else if (requestId == ATTACHMENT_UPLOAD_REQ) {
            LogF.e(TAG, "Attachments failed to upload!");
            // A failed upload drops the oldest pending attachment, so later replies stay matched
            // to later saves.
            if (!mPendingAttachments.isEmpty()) {
                mPendingAttachments.remove(0);
            }
            mAttachmentData = null;
        }
    }

    //-------------------------------------------------------------------------------------------
    // Event Handlers
    //-------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (CreateShipmentFragListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString() + " must implement CreateShipmentFragListener");
        }

        // Set here as well as in onActivityCreated, so onCreate already has a context for its
        // lookups and requests.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host lets OpsProgressionOK and doFormLayout detect that the fragment is
        // detached.
        mCallback = null;
    }

    /**
     * Cancelling leaves the field text and the coordinates as they were.
     */
    @Override
    public void onAddressDialogCancel() {

    }

    /**
     * An address typed without coordinates clears the stored location of the field it targets. The
     * tag Address selects the delivery pair, and any other tag selects the pickup pair. Next then
     * reports that the location cannot be found until a place is picked on the map. A blank entry
     * clears the text, but the item is still saved as given.
     */
    @Override
    public void onAddressDialogOK(TextView target, String item) {
        LogF.d(TAG, "onAddressDialogOK: " + item);
        if (item != null && !item.trim().isEmpty()) {
            target.setText(item);
            target.setError(null);
        } else {
            target.setText("");
        }
        ConfigManager.saveValue(getActivity(), target, item, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());

        String tag = (String) target.getTag();
        if (tag != null && tag.equals("Address")) {
            mLatitude = null;
            mLongitude = null;
            mDeliverAddressLayout.setVisibility(View.VISIBLE);
        } else {
            mPickupLatitude = null;
            mPickupLongitude = null;
            mPickupAddressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same text handling, but coordinates are taken only when both are present and only for the
     * Address or PickupAddress tags. Otherwise the previous coordinates stay, even though the text
     * has changed.
     */
    @Override
    public void onAddressDialogOK(TextView target, String item, String latitude, String longitude) {
        LogF.d(TAG, "onAddressDialogOK: " + item + ", lat: " + latitude + ", long: " + longitude);
        if (item != null && !item.trim().isEmpty()) {
            target.setText(item);
            target.setError(null);
        } else {
            target.setText("");
        }
        ConfigManager.saveValue(getActivity(), target, item, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());

        if (latitude != null && longitude != null) {

            String tag = (String) target.getTag();
            if (tag != null && tag.equals("Address")) {
                mLatitude = latitude;
                mLongitude = longitude;
                ConfigManager.setAddressLatLong(getActivity(), mCallback.getSavedValues(), latitude, longitude);
                mDeliverAddressLayout.setVisibility(View.VISIBLE);
            } else {
                if (tag != null && tag.equals("PickupAddress")) {
                    mPickupLatitude = latitude;
                    mPickupLongitude = longitude;
                    ConfigManager.setPickupAddressLatLong(getActivity(), mCallback.getSavedValues(), latitude, longitude);
                    mPickupAddressLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A null target means there is nothing to show or save. A null value clears the text and is
     * passed to saveValue as null.
     */
    @Override
    public void onPLDialogOK(String param, TextView target, String value, boolean hasPictures) {
        LogF.d(TAG, "Action: " + param + ", Value: " + value);
        if (target != null) {
            if (value == null) {
                target.setText("");
            } else {
                target.setText(value);
            }
            ConfigManager.saveValue(getActivity(), target, value, mCallback.getSavedValues());
        }
    }

    /**
     * Shows the item's name but hands the whole PickItem to savePickItem. A null selection clears
     * the text and is passed on as null.
     */
    @Override
    public void onPLIDialogOK(String param, TextView target, PickItem selected) {
        if (selected == null) {
            target.setText("");
        } else {
            LogF.d(TAG, "onPLIDialogOK: Entered value [" + selected.getName() + "]");

            target.setText(selected.getName());
        }

        ConfigManager.savePickItem(getActivity(), target, selected, mCallback.getSavedValues());
    }

    /**
     * Layout-based pick-item widgets have no text to update, so only the saved value changes.
     */
    @Override
    public void onPLIDialogOK(String param, LinearLayout target, PickItem selected) {
        ConfigManager.savePickItem(getActivity(), target, selected, mCallback.getSavedValues());
    }

    /**
     * An empty selection is saved as null rather than as an empty list. Otherwise the view shows
     * the values joined by ConfigManager.formatValues, and the list itself is saved.
     */
    @Override
    public void onPLMultiDialogOK(String param, TextView target, List<String> value) {
        if (value.isEmpty()) {
            target.setText("");
            ConfigManager.saveValue(getActivity(), target, null, mCallback.getSavedValues());
        } else {
            target.setText(ConfigManager.formatValues(value));
            ConfigManager.saveValues(getActivity(), target, value, mCallback.getSavedValues());
        }
    }

    @Override
    public void onMLTDialogOK(String param, TextView target, String value) {
        LogF.d(TAG, "onMLTDialogOK: Entered value [" + value + "]");
        if (value == null) {
            target.setText("");
        } else {
            target.setText(value);
        }
        ConfigManager.saveValue(getActivity(), target, value, mCallback.getSavedValues());
    }

    @Override
    public void onMLTDialogOK(String param, String autoTimeStamp, String userName) {

    }

    @Override
    public void onMLTDialogCancel() {

    }

    /**
     * Nothing is saved here. The options menu is invalidated so that the system rebuilds it.
     */
    @Override
    public void onCheckBox(String name, boolean isChecked) {
        LogF.d(TAG, "Checkbox [" + name + "] Value [" + isChecked + "]");
        // Re-compute the menu(s)
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Clears the view and passes null as its saved value, the same as an empty dialog result.
     */
    @Override
    public void onFieldClear(TextView target) {
        target.setText(null);
        ConfigManager.saveValue(getActivity(), target, null, mCallback.getSavedValues());
    }

    @Override
    public void onOLTDialogOK(TextView target, String value) {
        LogF.d(TAG, "onOLTDialogOK: Entered value [" + value + "]");
        if (value == null) {
            target.setText("");
        } else {
            target.setText(value);
        }
        ConfigManager.saveValue(getActivity(), target, value, mCallback.getSavedValues());
    }

    @Override
    public void onOLTDialogCancel() {

    }

    /**
     * Display and storage differ: the view shows DateHelper.localDate text, while the map receives
     * DateHelper.formatDate text. Code that reads the value back must expect the stored form.
     */
    @Override
    public void onDateOK(TextView target, Calendar calendar) {
        String display = DateHelper.localDate(calendar.getTime());
        LogF.d(TAG, "Entered " + display);
        target.setText(display);
        ConfigManager.saveValue(getActivity(), target, DateHelper.formatDate(calendar.getTime()), mCallback.getSavedValues());
    }

    /**
     * As with dates, the view shows localDateTime text while formatDateTime text is saved.
     */
    @Override
    public void onDateTimeOK(TextView target, Calendar calendar) {
        Date dateTime = calendar.getTime();
        String s = DateHelper.localDateTime(dateTime);
        LogF.d(TAG, "onDateTimeOK: Entered [" + s + "]");
        target.setText(s);
        ConfigManager.saveValue(getActivity(), target, DateHelper.formatDateTime(dateTime), mCallback.getSavedValues());
    }

    @Override
    public void onFloatDialogOK(TextView target, String value) {
        LogF.d(TAG, "Entered value: " + value);
        if (value == null) {
            target.setText("");
        } else {
            target.setText(value);
        }
        ConfigManager.saveValue(getActivity(), target, value, mCallback.getSavedValues());
    }

    @Override
    public void onFloatDialogCancel() {

    }

    @Override
    public void onNumberDialogOK(TextView target, String value) {
        LogF.d(TAG, "Entered value: " + value);
        if (value == null) {
            target.setText("");
        } else {
            target.setText(value);
        }
        ConfigManager.saveValue(getActivity(), target, value, mCallback.getSavedValues());
    }

    @Override
    public void onNumberDialogCancel() {

    }

    @Override
    public void onPhoneNumberDialogOK(TextView target, String value) {
        LogF.d(TAG, "Entered value: " + value);
        if (value == null) {
            target.setText("");
        } else {
            target.setText(value);
        }
        ConfigManager.saveValue(getActivity(), target, value, mCallback.getSavedValues());
    }

    @Override
    public void onPhoneNumberDialogCancel() {

    }

    /**
     * The view shows localTime text while formatTime text is saved.
     */
    @Override
    public void onTimeOK(TextView target, Calendar calendar) {
        String display = DateHelper.localTime(calendar.getTime());
        LogF.d(TAG, "Entered " + display);
        target.setText(display);
        ConfigManager.saveValue(getActivity(), target, DateHelper.formatTime(calendar.getTime()), mCallback.getSavedValues());
    }

    /**
     * Contract the host activity must implement; onAttach enforces it by casting. The host owns
     * state that outlives this fragment's views: the saved-values map, which doFormLayout replaces
     * and the field handlers write into, the attachment list shown by the adapter, the activity
     * number, and the trip and cost results. onCreatedShipment ends the Next chain when crew
     * auto-selection is off; otherwise onSelectedCrew ends it with the first suggested crew.
     */
    public interface CreateShipmentFragListener {
        void onCreatedShipment();
        void onSelectedCrew(PublicCrew crew, boolean isReassignment);
        void setTitle(String title);
        HashMap<String, FieldValue> getSavedValues();
        void setSavedValues(HashMap<String, FieldValue> values);
        Customer getSignedInCustomer();
        void setActivityNum(String activityObjectId);
        void setTravelDistance(int metersValue);
        void setTravelDuration(int secondsValue);
        void setBaseCost(double baseCost);
        void setDistanceCost(double amount);
        void setCostPerKm(double amount);
        List<AttachmentData> getAttachmentItems();
    }

}
