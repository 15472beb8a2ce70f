/*
 * Shows a dialog that creates, edits or deletes a business record. Calling setBusiness first puts
 * it in edit mode; without that call, onCreateDialog starts with a blank active business and asks
 * the server for the next business number. Each field is a text view whose click opens a small
 * editor dialog targeted back at this fragment, and the listener callbacks write the chosen value
 * into that view and, for region and category, straight into mBusiness. onStart rebinds Save and
 * Delete so that a failed check keeps the dialog open; Save copies and checks the fields, builds a
 * BusinessMessage and sends a create or update request through an OpsProgressDialog whose tagged
 * result reaches OpsProgressionOK or OpsProgressionError. Image upload chains a storage
 * permission, a document picker and an attachment upload under the business number's folder, then
 * refreshes the preview.
 */
package com.velrerix.wfm.common.dataeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.BusinessMessage;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.dialog.AddressDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PersianAddressDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.util.UriHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Implements the listener of every editor dialog it opens, because each child dialog gets this
 * fragment as its target and reports back through these callbacks; it also receives the
 * OpsProgressDialog outcome of all of its server requests.
 */
public class BusinessEditFrag extends DialogFragment implements
        AddressDialogFrag.AddressDialogListener,
        PersianAddressDialogFrag.PersianAddressDialogListener,
        OneLineTextDialogFrag.OLTDialogListener,
        MultiLineTextDialogFrag.MLTDialogListener,
        FloatDialogFrag.FloatDialogListener,
        PickListDialogFrag.PLDialogListener,
        PickListMultiDialogFrag.PLMultiDialogListener,
        PhoneNumberDialogFrag.PhoneNumberDialogListener,
        OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "BusinessEditFrag";

    /**
     * Tags handed to OpsProgressDialog and, for PICK_FILE_REQUEST_CODE, to startActivityForResult;
     * OpsProgressionOK and OpsProgressionError branch on them, so each value must stay distinct
     * within this fragment.
     */
    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;
    private static final int PICK_FILE_REQUEST_CODE = 3;
    private static final int UPLOAD_REQUEST_CODE = 4;
    private static final int GET_NEXT_NUM_REQ = 5;

    /**
     * Record being edited, set by setBusiness before the dialog is built or created blank in
     * onCreateDialog. Save copies the form into it field by field as each check passes, while the
     * region and category pickers write into it as soon as a choice is made.
     */
    private Business mBusiness;
    /**
     * Decided in onCreateDialog from whether mBusiness was null; it chooses create versus update
     * on Save, leaves out the Delete button and blanks the rate fields for a new record.
     */
    private boolean mIsNew = false;
    /**
     * Taken from the target fragment in onAttach; every successful create, edit or delete is
     * reported to it.
     */
    private BusinessEditFragListener mListener;
    /**
     * List position of the edited record as given to setBusiness, passed back unchanged in the
     * listener callbacks; it stays -1 for a new business.
     */
    private int mPosition = -1;

    private AlertDialog mDialog;
    private TextView mNameTV;
    private TextView mAddressTV;
    private TextView mCategoryTV;
    private TextView mBusinessModelTV;
    private TextView mDescriptionTV;
    private NetworkImageView mImage;
    private TextView mImagePathTV;
    private Button mUploadBtn;
    private TextView mPhoneTV;
    private TextView mEmailTV;
    private TextView mLatitudeTV;
    private TextView mLongitudeTV;
    private RadioButton mPaymentNoneRB;
    private RadioButton mPaymentSEPRB;
    private RadioButton mPaymentPaypalRB;
    private LinearLayout mSEPPaymentLayout;
    private ImageView mDeleteRegionBtn;
    private TextView mRegionTV;
    private TextView mTaxRateTV;
    private TextView mCommissionRateTV;
    private TextView mMerchantIDTV;
    private TextView mMerchantPasswordTV;
    private CheckBox mIsCoreCB;
    private CheckBox mShowOnVmedicoCB;
    private CheckBox mShowOnConcierrCB;
    private CheckBox mIsStrataCB;
    private CheckBox mIsActiveCB;
    private TextView mBusinessNumTV;

    /**
     * Captured in onCreateDialog and used by the click handlers and callbacks that run later.
     */
    private Context mContext;

    /**
     * Name the record had when the editor opened. Update and delete requests identify the business
     * by this name, and OpsProgressionOK compares it with the saved name to detect a rename.
     */
    private String mOriginalName;
    private ImageLoader mImageLoader;

    /**
     * Request code for the storage permission prompt, matched again in onRequestPermissionsResult.
     */
    private final int MY_STORAGE_PERMISSION = 103;
    /**
     * Upload in progress, set in onActivityResult and read in OpsProgressionOK to build the new
     * image path; both result callbacks reset it to null.
     */
    private AttachmentData mCurrentAttachment = null;
    /**
     * Business number saved with the record and used as the upload folder. It comes from
     * setBusiness or, for a new business, from the GET_NEXT_NUM_REQ result, and while it is null
     * the upload path only logs an error.
     */
    private String mBusinessNum = null;

    /**
     * Callbacks the target fragment must implement; position is the value that was given to
     * setBusiness.
     */
    public interface BusinessEditFragListener {
        public void onBusinessCreate(Business business);
        public void onBusinessEdit(Business business, int position);
        public void onBusinessDelete(String businessName, int position);
    }

    /**
     * Resolves the listener from the target fragment rather than the host activity, so the caller
     * must call setTargetFragment before showing this dialog. A target of the wrong type fails
     * here with a ClassCastException that names the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (BusinessEditFragListener)getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement "
                    + BusinessEditFragListener.class.getName());
        }
    }

    /**
     * Switches the editor to edit mode. Call it before the dialog is created, because
     * onCreateDialog reads mBusiness to choose the mode and fill the fields. A null business is
     * ignored, which leaves the editor in create mode.
     */
    public void setBusiness(Business business, int position) {
        if (business != null) {
            mBusiness = business;
            mBusinessNum = mBusiness.getBusinessNum();
            LogF.d(TAG, "Business num ["+mBusinessNum+"]");
            mOriginalName = business.getName();
            mPosition = position;
        }
    }

    /**
     * Opens the system picker for any file type; the choice comes back through onActivityResult
     * with PICK_FILE_REQUEST_CODE.
     */
    private void startFileChooser() {
        Intent intent = new Intent();

        // Below API 19 only ACTION_GET_CONTENT is available. From API 19 ACTION_OPEN_DOCUMENT with
        // CATEGORY_OPENABLE limits results to documents whose content URI can be opened as a
        // stream, which the upload reads from.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
        }
        else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
        }
    }

    /**
     * Builds the form and fills it from mBusiness. Each field view gets a click handler that opens
     * the matching editor with this fragment as target and the view's current text as the starting
     * value, so the result lands back in that same view through the listener callbacks.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContext = getContext();
        mImageLoader = VolleySingleton.getInstance().getImageLoader();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // New mode: the blank business defaults to active, and the business number is fetched
        // asynchronously. Until the GET_NEXT_NUM_REQ result arrives, mBusinessNum is null, the
        // number view is empty and uploads are refused.
        if (mBusiness == null) {
            builder.setTitle(R.string.dialog_new_business);
            mBusiness = new Business();
            mBusiness.setIsActive(true);
            mIsNew = true;

            //Business num
            int requestID = RequestManager.getNextBusinessNum(mContext);
            OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), BusinessEditFrag.this, GET_NEXT_NUM_REQ);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.start(requestID);
        }
        else {
            builder.setTitle(mBusiness.getName());
            mIsNew = false;
        }

        // The layout is inflated with no parent because AlertDialog.Builder.setView attaches it to
        // the dialog.
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.business_edit_frag, null, false);
        builder.setView(rootView);

        mNameTV = (TextView)rootView.findViewById(R.id.vNameTV);
        // Name is required on Save; the one-line editor starts from the text currently shown.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag otDialog = new OneLineTextDialogFrag();
                otDialog.setTargetFragment(BusinessEditFrag.this, 0);
                otDialog.setTitle(getString(R.string.pick_item_name));
                otDialog.setTextView(mNameTV);
                otDialog.setFieldValue(mNameTV.getText().toString());
                otDialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mAddressTV = (TextView)rootView.findViewById(R.id.vAddressTV);

        //Set the address editor display depending on system set address type
        mAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address type is read on every click, so a change to the system configuration
                // applies without reopening the editor. Both dialog variants get the same target,
                // view and starting text.
                if (BaseApp.getConfigManager().getSystem(mContext).getAddressType() == ConfigSystem.ConfigAddressType.PERSIAN) {
                    PersianAddressDialogFrag addressDialog = new PersianAddressDialogFrag();
                    addressDialog.setTargetFragment(BusinessEditFrag.this, 0);
                    addressDialog.setTitle(mContext.getString(R.string.field_address));
                    addressDialog.setTextView(mAddressTV);
                    addressDialog.setFieldValue(mAddressTV.getText().toString());
                    addressDialog.show(getFragmentManager(), "address_dialog");
                } else {
                    AddressDialogFrag addressDialog = new AddressDialogFrag();
                    addressDialog.setTargetFragment(BusinessEditFrag.this, 0);
                    addressDialog.setTitle(mContext.getString(R.string.field_address));
                    addressDialog.setTextView(mAddressTV);
                    addressDialog.setFieldValue(mAddressTV.getText().toString());
                    addressDialog.show(getFragmentManager(), "address_dialog");
                }
            }
        });

        mCategoryTV = (TextView)rootView.findViewById(R.id.vCategoryTV);
        mCategoryTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PickListMultiDialogFrag plmDialog = new PickListMultiDialogFrag();
                plmDialog.setTargetFragment(BusinessEditFrag.this, 0);
                plmDialog.setTitle(mContext.getString(R.string.field_category));
                plmDialog.setTextView(mCategoryTV);

                // Choices come from the pick list named Category. The current text is split on
                // commas, with any spaces around them dropped, so the dialog can pre-check those
                // entries; for example "Food , Retail,Cafe" becomes Food, Retail and Cafe.
                String[] values = PickListLifecycle.getPickListItemsNames(mContext, "Category");
                String selVals = mCategoryTV.getText().toString();
                String[] splitVals = null;
                if (selVals != null)
                    splitVals = selVals.split("\\s*,\\s*");

                plmDialog.setListAndSelectionValues(values, splitVals);
                plmDialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mBusinessModelTV = (TextView)rootView.findViewById(R.id.vBusinessModelTV);
        mBusinessModelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickListDialogFrag plDialog = new PickListDialogFrag();
                plDialog.setTargetFragment(BusinessEditFrag.this, 0);
                plDialog.setTitle(mContext.getString(R.string.field_business_model));
                plDialog.setTextView(mBusinessModelTV);

                // Unlike categories, business model choices come from a fixed string array
                // resource, and the current text is passed in as the preselected value.
                String[] enumValues = mContext.getResources().getStringArray(R.array.business_model);
                String defaultVal = mBusinessModelTV.getText().toString();
                plDialog.setListAndSelectionValues(enumValues, defaultVal);
                plDialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        // Description uses the multi-line editor and is optional on Save.
        mDescriptionTV = (TextView)rootView.findViewById(R.id.vDescriptionTV);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiLineTextDialogFrag mltDialog = new MultiLineTextDialogFrag();
                mltDialog.setTargetFragment(BusinessEditFrag.this, 0);
                mltDialog.setFieldName(getString(R.string.field_description));
                mltDialog.setTextView(mDescriptionTV);
                mltDialog.setFieldValue(mDescriptionTV.getText().toString());
                mltDialog.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mImagePathTV = (TextView)rootView.findViewById(R.id.vImagePathTV);
        mImagePathTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag otDialog = new OneLineTextDialogFrag();
                otDialog.setTargetFragment(BusinessEditFrag.this, 0);
                otDialog.setTitle(getString(R.string.pick_item_image_path));
                otDialog.setTextView(mImagePathTV);
                otDialog.setFieldValue(mImagePathTV.getText().toString());
                otDialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mImage = (NetworkImageView)rootView.findViewById(R.id.vBusinessImage);

        mUploadBtn = (Button)rootView.findViewById(R.id.vImageUploadBtn);
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picking a file requires read access to storage. Without it, the permission is
                // requested, after the rationale where one is due. The chooser opens later from
                // onRequestPermissionsResult.
                int grantPermission = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                if (grantPermission != PackageManager.PERMISSION_GRANTED) {
                    // The permission is requested once the user has read the rationale.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.require_storage_rationale_title);
                        builder.setMessage(getResources().getString(R.string.require_storage_rationale_desc));
                        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION);
                            }
                        });
                        builder.create().show();
                    }
                    else {
                        LogF.d(TAG, "Requesting for storage permission");

                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION);
                    }
                }
                else {
                    // With the permission already granted, the chooser opens at once, but only
                    // when a business number exists, because the upload folder is built from it.
                    if (mBusinessNum != null) {
                        startFileChooser();
                    }
                    else
                        LogF.e(TAG, "Business number not available");
                }
            }
        });

        // Phone is edited in its own dialog and stored on Save without a format check.
        mPhoneTV = (TextView)rootView.findViewById(R.id.vPhoneTV);
        mPhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneNumberDialogFrag pnDialog = new PhoneNumberDialogFrag();
                pnDialog.setTargetFragment(BusinessEditFrag.this, 0);
                pnDialog.setFieldName(getString(R.string.field_phone));
                pnDialog.setTextView(mPhoneTV);
                pnDialog.setFieldValue(mPhoneTV.getText().toString());
                pnDialog.show(getFragmentManager(), "phone_dialog");
            }
        });

        mEmailTV = (TextView)rootView.findViewById(R.id.vEmailTV);
        mEmailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag otl = new OneLineTextDialogFrag();
                otl.setTargetFragment(BusinessEditFrag.this, 0);
                otl.setTitle(getString(R.string.field_email));
                otl.setTextView(mEmailTV);
                // Shows an email keyboard only; the address format is checked on Save.
                otl.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                otl.setFieldValue(mEmailTV.getText().toString());
                otl.show(getFragmentManager(), "olt_dialog");
            }
        });

        mLatitudeTV = (TextView)rootView.findViewById(R.id.vLatitudeTV);
        mLatitudeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Latitude and longitude accept any number here; Save enforces the ranges.
                FloatDialogFrag fDialog = new FloatDialogFrag();
                fDialog.setTargetFragment(BusinessEditFrag.this, 0);
                fDialog.setFieldName(getString(R.string.field_latitude));
                fDialog.setTextView(mLatitudeTV);
                fDialog.setFieldValue(mLatitudeTV.getText().toString());
                fDialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mLongitudeTV = (TextView)rootView.findViewById(R.id.vLongitudeTV);
        mLongitudeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatDialogFrag fDialog = new FloatDialogFrag();
                fDialog.setTargetFragment(BusinessEditFrag.this, 0);
                fDialog.setFieldName(getString(R.string.field_longitude));
                fDialog.setTextView(mLongitudeTV);
                fDialog.setFieldValue(mLongitudeTV.getText().toString());
                fDialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mIsActiveCB = (CheckBox)rootView.findViewById(R.id.vIsActiveCB);
        mIsCoreCB = (CheckBox)rootView.findViewById(R.id.vIsCoreCB);
        mShowOnConcierrCB = (CheckBox)rootView.findViewById(R.id.vShowOnConcierrCB);
        mShowOnVmedicoCB = (CheckBox)rootView.findViewById(R.id.vShowOnVmedicoCB);
        mIsStrataCB = (CheckBox)rootView.findViewById(R.id.vIsStrataCB);
        mSEPPaymentLayout = (LinearLayout)rootView.findViewById(R.id.vSepPaymentLayout);

        mDeleteRegionBtn = (ImageView)rootView.findViewById(R.id.vRegionDeleteBtn);
        // Clearing the region is allowed only for an administrator with no assigned businesses,
        // the same rule that enables the region picker below; other users do not see the button.
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
            mDeleteRegionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears both the view and mBusiness immediately, so Save needs no further
                    // step to drop the region.
                    mRegionTV.setText(null);
                    mBusiness.setRegionNum(null);
                }
            });
        } else {
            mDeleteRegionBtn.setVisibility(View.GONE);
        }

        mRegionTV = (TextView)rootView.findViewById(R.id.vRegionTV);
        //Only an administrator without assigned businesses can set the business's region
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {

            mRegionTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickListDialogFrag plDialog = new PickListDialogFrag();

                    // Offers the names from the RegionName pick list and preselects the name of
                    // the current region, looked up by its number; an unknown region number gives
                    // no preselection.
                    List<PickItem> plItems = PickListLifecycle.getPickListItems(mContext, "RegionName");
                    //Get default value
                    String defaultValue = null;
                    if (mBusiness.getRegionNum() != null) {
                        Region region = RegionLifecycle.getRegion(mContext, mBusiness.getRegionNum());
                        if (region != null)
                            defaultValue = region.getName();
                    }

                    plDialog.setListAndSelectionValues(plItems, defaultValue);
                    // onPLDialogOK recognises the region picker by its text view and turns the
                    // chosen name back into a region number.
                    plDialog.setAction("RegionName");
                    plDialog.setTextView(mRegionTV);
                    plDialog.setTargetFragment(BusinessEditFrag.this, 0);
                    plDialog.show(getFragmentManager(), "pl_dialog");
                }
            });
        } else {
            // Other users see the region name but cannot open the picker.
            mRegionTV.setEnabled(false);
        }

        mPaymentNoneRB = (RadioButton)rootView.findViewById(R.id.vPaymentNoneRB);
        mPaymentSEPRB = (RadioButton)rootView.findViewById(R.id.vPaymentSEPRB);
        // Shows the SEP merchant fields when the SEP option becomes checked and hides them when it
        // becomes unchecked.
        mPaymentSEPRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    //Show SEP Payments layout
                    mSEPPaymentLayout.setVisibility(View.VISIBLE);
                } else {
                    mSEPPaymentLayout.setVisibility(View.GONE);
                }
            }
        });
        mPaymentPaypalRB = (RadioButton)rootView.findViewById(R.id.vPaymentPaypalRB);
        mTaxRateTV = (TextView)rootView.findViewById(R.id.vTaxRateTV);
        mTaxRateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatDialogFrag fDialog = new FloatDialogFrag();
                fDialog.setTargetFragment(BusinessEditFrag.this, 0);
                fDialog.setFieldName(getString(R.string.tax));
                fDialog.setTextView(mTaxRateTV);
                fDialog.setFieldValue(mTaxRateTV.getText().toString());
                fDialog.show(getFragmentManager(), "float_dialog");
            }
        });
        mCommissionRateTV = (TextView)rootView.findViewById(R.id.vCommissionRateTV);
        mCommissionRateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatDialogFrag fDialog = new FloatDialogFrag();
                fDialog.setTargetFragment(BusinessEditFrag.this, 0);
                fDialog.setFieldName(getString(R.string.commission_rate));
                fDialog.setTextView(mCommissionRateTV);
                fDialog.setFieldValue(mCommissionRateTV.getText().toString());
                fDialog.show(getFragmentManager(), "float_dialog");
            }
        });
        mMerchantIDTV = (TextView)rootView.findViewById(R.id.vMerchantIDTV);
        mMerchantIDTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag otl = new OneLineTextDialogFrag();
                otl.setTargetFragment(BusinessEditFrag.this, 0);
                otl.setTitle(getString(R.string.field_merchant_id));
                otl.setTextView(mMerchantIDTV);
                // Merchant ID accepts digits only.
                otl.setInputType(InputType.TYPE_CLASS_NUMBER);
                otl.setFieldValue(mMerchantIDTV.getText().toString());
                otl.show(getFragmentManager(), "olt_dialog");
            }
        });
        mMerchantPasswordTV = (TextView)rootView.findViewById(R.id.vMerchantPasswordTV);
        mMerchantPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag otl = new OneLineTextDialogFrag();
                otl.setTargetFragment(BusinessEditFrag.this, 0);
                otl.setTitle(getString(R.string.field_merchant_password));
                otl.setTextView(mMerchantPasswordTV);
                // Numeric keypad with masked input.
                int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                otl.setInputType(inputType);
                otl.show(getFragmentManager(), "olt_dialog");
            }
        });

        //Business num
        mBusinessNumTV = (TextView)rootView.findViewById(R.id.vBusinessNumTV);

        // Set up the buttons
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The actual click handling is set in onStart
            }
        });
        // Cancel closes without saving, but any region or category already picked has been written
        // into mBusiness and stays on that object.
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Delete is offered only when editing. Its empty handler here is replaced in onStart so
        // the confirmation can run without the editor closing first.
        if (!mIsNew) {
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        // Fills the views from mBusiness; for a new business these are the values of the blank
        // entity.
        mNameTV.setText(mBusiness.getName());
        mAddressTV.setText(mBusiness.getAddress());
        mImagePathTV.setText(mBusiness.getImagePath());
        String imagePath = mBusiness.getImagePath();
        mImagePathTV.setText(imagePath);
        // A stored image path is relative and is appended to the REST client's image base URL, for
        // example the base URL plus files/business/B12/logo.png. With no path the preview is
        // cleared and shows the placeholder drawable.
        if (imagePath != null && !imagePath.isEmpty()) {
            String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
            mImage.setImageUrl(baseUrl+imagePath, mImageLoader);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
            mImage.setImageUrl(null, mImageLoader);
            mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
        }
        mCategoryTV.setText(mBusiness.getCategory());
        // The model view is left empty when the enum is null, and Save then reports the field as
        // required.
        Enum busModel = mBusiness.getBusinessModelEnum();
        if (busModel != null)
            mBusinessModelTV.setText(mBusiness.getBusinessModelEnum().name());
        mDescriptionTV.setText(mBusiness.getDescription());
        mPhoneTV.setText(mBusiness.getPhone());
        mEmailTV.setText(mBusiness.getEmail());
        mLatitudeTV.setText(mBusiness.getLatitude());
        mLongitudeTV.setText(mBusiness.getLongitude());
        // Hidden first so that only the SEP case shows it again. An unknown payment type is logged
        // and shown as None, so Save will then write 0.
        mSEPPaymentLayout.setVisibility(View.GONE);
        // Payment type: 0 = none, 1 = SEP, 2 = PayPal
        switch (mBusiness.getPaymentType()) {
            case 0:
                mPaymentNoneRB.setChecked(true);
                break;
            case 1:
                mPaymentSEPRB.setChecked(true);
                mSEPPaymentLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                mPaymentPaypalRB.setChecked(true);
                break;
            default:
                LogF.e(TAG, "Unhandled payment type: "+mBusiness.getPaymentType()+
                        ". Defaulting to None.");
                mPaymentNoneRB.setChecked(true);
        }
        // Shows the region's name resolved from the stored number; when no region matches, the
        // view stays empty while mBusiness keeps its number.
        String regionName = null;
        if (mBusiness.getRegionNum() != null) {
            Region region = RegionLifecycle.getRegion(mContext, mBusiness.getRegionNum());
            if (region != null)
                regionName = region.getName();
        }
        mRegionTV.setText(regionName);
        // Rates are shown only for an existing record with a non-negative value; for example a tax
        // rate of 7.5 shows "7.5". A new record shows an empty field, which Save stores as 0.
        if (mBusiness.getTaxRate() >= 0 && !mIsNew)
            mTaxRateTV.setText(String.valueOf(mBusiness.getTaxRate()));
        else
            mTaxRateTV.setText(null);
        if (mBusiness.getCommissionRate() >= 0 && !mIsNew)
            mCommissionRateTV.setText(String.valueOf(mBusiness.getCommissionRate()));
        else
            mCommissionRateTV.setText(null);
        mMerchantIDTV.setText(mBusiness.getMerchantID());
        mMerchantPasswordTV.setText(null);
        mIsCoreCB.setChecked(mBusiness.getIsCore());
        mShowOnConcierrCB.setChecked(mBusiness.getShowOnConcierr());
        mShowOnVmedicoCB.setChecked(mBusiness.getShowOnVmedico());
        mIsStrataCB.setChecked(mBusiness.getIsStrata());
        mIsActiveCB.setChecked(mBusiness.getIsActive());
        // Null for a new business until the next-number request answers.
        mBusinessNumTV.setText(mBusinessNum);

        // Create the AlertDialog object and return it
        mDialog = builder.create();
        return mDialog;
    }

    /**
     * Rebinds Save and Delete after super.onStart, which is where DialogFragment shows the dialog,
     * so getButton returns the real buttons. A listener set on the button directly replaces
     * AlertDialog's default handling, which would dismiss the dialog after any click; here the
     * dialog closes only from the request result callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in form order. Each failure marks its view with an error and returns,
                // which keeps the dialog open; values checked before the failure have already been
                // copied into mBusiness.
                String buseNameStr = mNameTV.getText().toString();
                if (buseNameStr == null || buseNameStr.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                } else {
                    mNameTV.setError(null);
                    mBusiness.setName(buseNameStr);
                    // The business number is stored along with the name, so a new record carries
                    // the number fetched when the editor opened.
                    mBusiness.setBusinessNum(mBusinessNum);
                }
                String address = mAddressTV.getText().toString();
                if (address == null || address.isEmpty()) {
                    mAddressTV.setError(getString(R.string.required_field));
                    return;
                } else {
                    mAddressTV.setError(null);
                    mBusiness.setAddress(address);
                }
                String category = mCategoryTV.getText().toString();
                //Category is optional
                mBusiness.setCategory(category);
                // The business model is stored as its display text, the same text the picker took
                // from the resource array.
                String businessModel = mBusinessModelTV.getText().toString();
                if (businessModel == null || businessModel.isEmpty()) {
                    mBusinessModelTV.setError(getString(R.string.required_field));
                    return;
                } else {
                    mBusinessModelTV.setError(null);
                    mBusiness.setBusinessModel(businessModel);
                }

                String description = mDescriptionTV.getText().toString();
                //Description is optional
                mBusiness.setDescription(description);
                // An empty image path is stored as null rather than as an empty string.
                String imagePath = mImagePathTV.getText().toString();
                if (imagePath != null && !imagePath.isEmpty())
                    mBusiness.setImagePath(imagePath);
                else
                    mBusiness.setImagePath(null);
                //Phone is optional
                mBusiness.setPhone(mPhoneTV.getText().toString());
                String email = mEmailTV.getText().toString();
                //If email is filled, it must be a valid email
                if (email != null && !email.trim().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    mEmailTV.setError(getActivity().getString(R.string.ts_invalid_email));
                    return;
                } else {
                    mEmailTV.setError(null);
                    mBusiness.setEmail(email);
                }
                // Coordinates are required. Empty text throws NumberFormatException and gets the
                // invalid-number error, as does an out-of-range value such as 91. The stored value
                // is the original text, for example "-33.86", not the parsed double.
                String latitude = mLatitudeTV.getText().toString();
                try {
                    double lat = Double.parseDouble(latitude);
                    if (lat < -90 || lat > 90){
                        mLatitudeTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                } catch (NumberFormatException e) {
                    mLatitudeTV.setError(getString(R.string.field_invalid_number));
                    return;
                }
                mLatitudeTV.setError(null);
                mBusiness.setLatitude(latitude);

                String longitude = mLongitudeTV.getText().toString();
                try {
                    double lon = Double.parseDouble(longitude);
                    if (lon < -180 || lon > 180) {
                        mLongitudeTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                } catch (NumberFormatException e) {
                    mLongitudeTV.setError(getString(R.string.field_invalid_number));
                    return;
                }
                mLongitudeTV.setError(null);
                mBusiness.setLongitude(longitude);
                // Maps the checked radio button to the stored code; if none is checked, the code
                // stays 0.
                int paymentType = 0;
                if (mPaymentNoneRB.isChecked())
                    paymentType = 0;
                else if (mPaymentSEPRB.isChecked())
                    paymentType = 1;
                else if (mPaymentPaypalRB.isChecked())
                    paymentType = 2;
                mBusiness.setPaymentType(paymentType);
                // Rates are optional percentages from 0 to 100 inclusive. Empty stores 0, "12.5"
                // stores 12.5, "150" gets the invalid-percentage error and "abc" gets the
                // invalid-number error.
                String taxRate = mTaxRateTV.getText().toString();
                //Empty is allowed here
                if (taxRate != null && !taxRate.isEmpty()) {
                    try {
                        double taxRateDbl = Double.valueOf(taxRate);
                        if (taxRateDbl >= 0 && taxRateDbl <= 100) {
                            mBusiness.setTaxRate(taxRateDbl);
                        } else {
                            mTaxRateTV.setError(getString(R.string.field_invalid_percentage));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        LogF.e(TAG, "Invalid float: " + taxRate);
                        mTaxRateTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                } else {
                    mBusiness.setTaxRate(0);
                }
                mTaxRateTV.setError(null);
                // Commission rate follows the same rule as the tax rate above.
                String commissionRate = mCommissionRateTV.getText().toString();
                //Empty is allowed here
                if (commissionRate != null && !commissionRate.isEmpty()) {
                    try {
                        double commissionRateDbl = Double.valueOf(commissionRate);
                        if (commissionRateDbl >= 0 && commissionRateDbl <= 100) {
                            mBusiness.setCommissionRate(commissionRateDbl);
                        } else {
                            mCommissionRateTV.setError(getString(R.string.field_invalid_percentage));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        LogF.e(TAG, "Invalid float: " + commissionRate);
                        mCommissionRateTV.setError(getString(R.string.field_invalid_number));
                        return;
                    }
                } else {
                    mBusiness.setCommissionRate(0);
                }
                mCommissionRateTV.setError(null);
                // Merchant fields and the check boxes have no checks and are copied as shown.
                mBusiness.setMerchantID(mMerchantIDTV.getText().toString());
                mBusiness.setMerchantPassword(mMerchantPasswordTV.getText().toString());
                mBusiness.setIsCore(mIsCoreCB.isChecked());
                mBusiness.setShowOnVmedico(mShowOnVmedicoCB.isChecked());
                mBusiness.setShowOnConcierr(mShowOnConcierrCB.isChecked());
                mBusiness.setIsStrata(mIsStrataCB.isChecked());
                mBusiness.setIsActive(mIsActiveCB.isChecked());

                // The record is serialized into a request body. A build failure is only logged,
                // and the dialog stays open with the values already copied into mBusiness.
                String reqMsgStr = null;
                //Convert to request string
                try {
                    BusinessMessage businessMsg = new BusinessMessage();
                    reqMsgStr = businessMsg.build(getActivity(), mBusiness);
                } catch (ParserConfigurationException e) {
                    LogF.e(TAG, "Failed to build BusinessMessage!", e);
                    return;
                } catch (TransformerException e) {
                    LogF.e(TAG, "Failed to build BusinessMessage!", e);
                    return;
                }

                // Create sends only the body. Update also sends mOriginalName, so the server can
                // find the record even after a rename. Both wait on a progress dialog whose result
                // comes back with the matching tag.
                if (mIsNew) {
                    int requestID = RequestManager.createBusiness(getActivity(), reqMsgStr);
                    OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(),
                            BusinessEditFrag.this, CREATE_REQ);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.start(requestID);
                }
                else {
                    int requestID = RequestManager.updateBusiness(getActivity(), mOriginalName, reqMsgStr);
                    OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(),
                            BusinessEditFrag.this, EDIT_REQ);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.start(requestID);
                }
            }
        });

        //To not close if validation fails
        if (!mIsNew) {
            // Delete asks for confirmation, then sends a delete request using the original name.
            // The result arrives tagged DELETE_REQ, and the editor closes only once the server
            // answers.
            Button neutralButton= mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.dialog_delete_business)
                            .setTitle(R.string.dialog_confirm_title);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            int requestID = RequestManager.deleteBusiness(getActivity(), mOriginalName);
                            OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(),
                                    BusinessEditFrag.this, DELETE_REQ);
                            progressDialog.start(requestID);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Address result that carries coordinates: the address, or an empty string when blank, goes to
     * the given view, and the latitude and longitude views are overwritten with the supplied
     * values.
     */
    @Override
    public void onAddressDialogOK(TextView textView, String address, String latitude, String longitude) {

        if (address != null && !address.trim().isEmpty()) {
            textView.setText(address);
        }
        else
            textView.setText("");

        mLatitudeTV.setText(latitude);
        mLongitudeTV.setText(longitude);
    }

    @Override
    public void onAddressDialogCancel() {

    }

    /**
     * Address result without coordinates: any earlier latitude and longitude are cleared, and Save
     * then rejects the form until new coordinates are entered.
     */
    @Override
    public void onAddressDialogOK(TextView textView, String address) {

        if (address != null && !address.trim().isEmpty()) {
            textView.setText(address);
        }
        else
            textView.setText("");
        //clear lat/lng
        mLatitudeTV.setText(null);
        mLongitudeTV.setText(null);
    }

    /**
     * One-line text result, where blank input becomes an empty string. When the edited view is the
     * image path, the preview reloads from the image base URL plus the new path, or resets to the
     * placeholder.
     */
    @Override
    public void onOLTDialogOK(TextView textView, String value) {
        if (value != null && !value.trim().isEmpty()) {
            textView.setText(value);
        }
        else
            textView.setText("");

        if (textView == mImagePathTV) {
            if (value != null && !value.isEmpty()) {
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                mImage.setImageUrl(baseUrl+value, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else {
                mImage.setImageUrl(null, mImageLoader);
                mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
            }
        }
    }

    @Override
    public void onOLTDialogCancel() {

    }

    /**
     * Multi-line result for the description view; blank content is shown as an empty string.
     */
    @Override
    public void onMLTDialogOK(String fieldName, TextView textView, String content) {

        if (content != null && !content.trim().isEmpty()) {
            textView.setText(content);
        }
        else
            textView.setText("");
    }

    @Override
    public void onMLTDialogCancel() {

    }

    @Override
    public void onMLTDialogOK(String tag, String fieldName, String content) {

    }

    /**
     * Float results arrive as text; range and number checks happen only on Save.
     */
    @Override
    public void onFloatDialogOK(TextView textView, String fieldValue) {

        if (fieldValue != null && !fieldValue.trim().isEmpty()) {
            textView.setText(fieldValue);
        }
        else
            textView.setText("");
    }

    @Override
    public void onFloatDialogCancel() {

    }

    @Override
    public void onPhoneNumberDialogOK(TextView textView, String fieldValue) {

        if (fieldValue != null && !fieldValue.trim().isEmpty()) {
            textView.setText(fieldValue);
        }
        else
            textView.setText("");
    }

    @Override
    public void onPhoneNumberDialogCancel() {

    }

    /**
     * Writes the picked value to the view. For the region view, the chosen name is also looked up
     * as a region number and stored in mBusiness straight away; a null value leaves the stored
     * region number unchanged.
     */
    @Override
    public void onPLDialogOK(String fieldName, TextView textView, String fieldValue, boolean isShownOnTV) {

        if (fieldValue != null && !fieldValue.trim().isEmpty()) {
            textView.setText(fieldValue);
        }
        else
            textView.setText("");

        if (textView == mRegionTV) {
            if (fieldValue != null) {
                String regionNum = RegionLifecycle.getRegionNumByName(mContext, fieldValue);
                mBusiness.setRegionNum(regionNum);
            }
        }
    }

    /**
     * Only the category view uses the multi-select picker. The selections are formatted into one
     * string by ConfigManager.formatValues and stored both in mBusiness and in the view, whose
     * text the next opening splits on commas to restore the checks.
     */
    @Override
    public void onPLMultiDialogOK(String fieldName, TextView textView, List<String> selectedValues) {

        if (textView == mCategoryTV) {
            String values = ConfigManager.formatValues(selectedValues);
            mBusiness.setCategory(values);
            mCategoryTV.setText(values);
        }
    }

    /**
     * Success callback for every tagged request. For GET_NEXT_NUM_REQ, name is used as the next
     * business number; for create, edit and delete it is used as a business name. Upload and
     * next-number results return early and keep the editor open; any other tag ends by dismissing
     * it.
     */
    @Override
    public void OpsProgressionOK(int tag, String name, String message) {

        if (tag == CREATE_REQ) {

            // Fetches the business by the returned name, then notifies the listener with the local
            // copy.
            RequestManager.getBusiness(mContext, name);

            mListener.onBusinessCreate(mBusiness);
        }
        else if (tag == EDIT_REQ) {

            // An unchanged name is reported as an edit at the same position. A rename is reported
            // as removal of the old name at that position followed by a create, with the update
            // count increased by one, for example from 3 to 4.
            if (mOriginalName.equals(mBusiness.getName())) {
                RequestManager.getBusiness(mContext, name);

                mListener.onBusinessEdit(mBusiness, mPosition);
            }
            else {
                mListener.onBusinessDelete(mOriginalName, mPosition);

                mBusiness.setUpdateCount(mBusiness.getUpdateCount() + 1);
                mListener.onBusinessCreate(mBusiness);
            }
        }
        else if (tag == DELETE_REQ) {
            mListener.onBusinessDelete(name, mPosition);
        }
        else if (tag == UPLOAD_REQUEST_CODE) {
            // Builds the new image path as "files" + folder + "/" + encoded file name; folder
            // /business/B12 and file shop.png give files/business/B12/shop.png. The path goes to
            // the path view and, after the base URL, to the preview, and reaches mBusiness only on
            // Save.
            if (mCurrentAttachment != null) {
                Toast.makeText(getActivity(), R.string.upload_successful, Toast.LENGTH_SHORT).show();
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                String path = "files" + mCurrentAttachment.getFolder() +
                        "/" + mCurrentAttachment.getFileName();
                mImage.setImageUrl(baseUrl+path, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImagePathTV.setText(path);
            }
            mCurrentAttachment = null;
            return;
        }
        else if (tag == GET_NEXT_NUM_REQ) {
            // Stores the number for Save and for the upload folder; a null number leaves uploads
            // disabled.
            if (name != null) {
                LogF.d(TAG, "Next business num [" + name + "]");
                mBusinessNum = name;
                mBusinessNumTV.setText(name);
            } else
                LogF.e(TAG, "Entity key is null! Cannot start file picker!");
            return;
        }
        mDialog.dismiss();
    }

    /**
     * Reached after either permission request from the upload button. On a grant, the chooser
     * opens only when a business number exists; on denial nothing else happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        LogF.d(TAG, "onRequestPermissionsResult");
        if (requestCode == MY_STORAGE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogF.d(TAG, "Storage Permission granted");

                if (mBusinessNum != null) {
                    startFileChooser();
                }
                else
                    LogF.e(TAG, "Business number not available");
            }
            else {
                LogF.d(TAG, "Storage Permission denied");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only the file picker result; a cancelled pick or any other request code is
        // logged and ignored.
        if (requestCode == PICK_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    Uri selectedFileUri = data.getData();
                    if (selectedFileUri != null) {

                        Context context = getContext();

                        if (context == null) {
                            LogF.e(TAG, "Context is null! Attachment cannot be attached.");
                            return;
                        }

                        // The file name is read from the content URI. The plain name goes with the
                        // upload request, while the attachment record keeps the URL-encoded form
                        // that later builds the image path.
                        String filename = UriHelper.getFilename(getContext(), selectedFileUri);
                        LogF.d(TAG, "Pick file path [" + selectedFileUri.toString() + "], filename ["+filename+"]");

                        // The attachment record is filled before the upload starts, so
                        // OpsProgressionOK can build the image path from its folder and file name.
                        mCurrentAttachment = new AttachmentData();
                        mCurrentAttachment.setFilePath(selectedFileUri.toString());
                        mCurrentAttachment.setFileDate(DateHelper.formatDateTime(new Date()));
                        mCurrentAttachment.setFileType(AttachmentTypeEnum.PHOTO);
                        mCurrentAttachment.setComments(null);

                        //Encode non-ASCII chars in filename
                        mCurrentAttachment.setFileName(UriHelper.getEncoded(filename));

                        // Uploads go under /business/ followed by the business number and are sent
                        // with the files: prefix, for example files:/business/B12; the chooser is
                        // opened only while mBusinessNum is set.
                        String folder = "/business/" + mBusinessNum;
                        mCurrentAttachment.setFolder(folder);
                        int requestID = RequestManager.uploadAttachment(getActivity(), "files:"+folder,
                                selectedFileUri.toString(), filename);
                        mCurrentAttachment.setRequestID(requestID);
                        // The upload result returns tagged UPLOAD_REQUEST_CODE and leaves the
                        // editor open for Save.
                        OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), BusinessEditFrag.this, UPLOAD_REQUEST_CODE);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.start(requestID);
                    }
                    else {
                        LogF.e(TAG, "Cannot get path to attachment! Attachment cannot be attached.");
                        return;
                    }
                }
                else {
                    LogF.e(TAG, "No data found in intent. Cannot save attachment!");
                }
            }
            else {
                LogF.d(TAG, "No file to save.");
                return;
            }
        }
        else {
            LogF.d(TAG, "Unhandled request code: "+requestCode);
            return;
        }
    }

    /**
     * Failure callback for every tagged request. A delete that fails with an HTTP error whose
     * message contains "No business with name" is treated as done: the listener removes the record
     * and the editor closes. A queued result shows a toast, and other failures keep the editor
     * open. The pending attachment is cleared on every path except that delete case.
     */
    @Override
    public void OpsProgressionError(int requestCode, int httpCode,
                                    String message, OpsProgressDialog.OpsErrorResultEnum errorResult) {

        if (errorResult == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            if (requestCode == PICK_FILE_REQUEST_CODE) {
                LogF.e(TAG, "Failed to upload file! Code "+httpCode+" Message "+message);
            } else if (requestCode == DELETE_REQ) {
                if (message.contains("No business with name")) {
                    //Business no longer exists on the server, remove the local record
                    mListener.onBusinessDelete(mOriginalName, mPosition);
                    mDialog.dismiss();
                    return;
                }
            }
        } else if (errorResult == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            Toast.makeText(getActivity(), R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
        mCurrentAttachment = null;
    }
}
