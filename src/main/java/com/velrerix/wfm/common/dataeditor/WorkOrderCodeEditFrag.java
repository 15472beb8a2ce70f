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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.velrerix.wfm.common.comms.messages.WorkOrderCodeMessage;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkOrderCode;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.util.UriHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Edit dialog for one work order code. It opens in creation mode when no record was set and in
 * edit mode otherwise. Results go to the target fragment through WorkOrderCodeEditFragListener.
 * Server calls run through OpsProgressDialog and come back to OpsProgressionOK or
 * OpsProgressionError, tagged with one of the request types below.
 */
public class WorkOrderCodeEditFrag  extends DialogFragment
                                    implements OneLineTextDialogFrag.OLTDialogListener,
                                               NumberDialogFrag.NumberDialogListener,
                                               MultiLineTextDialogFrag.MLTDialogListener,
                                               PickListDialogFrag.PLDialogListener,
                                               PickListMultiDialogFrag.PLMultiDialogListener,
                                               OpsProgressDialog.OpsProgressionListener {
    private static final String TAG = "WorkOrderCodeEditFrag";

    // Request types passed to the progress dialog
    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;
    /**
     * These values only tag OpsProgressDialog callbacks and never reach onActivityResult, so
     * DELETE_REQ sharing the value 2 with PICK_FILE_REQUEST_CODE does not route one result to the
     * other handler.
     */
    private static final int DELETE_REQ = 2;
    private static final int UPLOAD_REQUEST_CODE = 3;
    private static final int GET_NEXT_NUM_REQ = 4;

    private Context             mContext;

    // This activity's object
    private WorkOrderCodeEditFragListener   mListener;
    // Global variables
    private TextView            mNameTV;
    private TextView            mBusinessNameTV;
    private ImageView           mDeleteBusinessBtn;
    private String              mOriginalName;
    private TextView            mWorkActivityCodesTV;

    private TextView            mImagePathTV;
    private NetworkImageView    mImage;
    private Button              mUploadBtn;
    private TextView            mDescriptionTV;
    private TextView            mOrderCodeNumTV;
    private CheckBox            mIsActiveCB;
    private RadioButton         mProgressionNormalRB;
    private RadioButton         mProgressionPickupRB;

    private ImageLoader         mImageLoader;

    /**
     * True only when onCreateDialog allocated the record. It decides create versus update on Save,
     * and whether the Delete button exists at all.
     */
    private boolean             mIsNew = false;
    /**
     * Stays -1 in creation mode. Only the edit and delete callbacks pass it to the listener.
     */
    private int                 mPosition = -1;

    private AlertDialog         mDialog;
    private WorkOrderCode       mOrderCode;
    /**
     * Names the server folder for uploads, so an image cannot be uploaded while this is null. Edit
     * mode copies it from the record; creation mode fills it only when GET_NEXT_NUM_REQ succeeds.
     */
    private String              mOrderCodeNum = null;

    // Permissions variables.
    private final int MY_STORAGE_PERMISSION = 103;

    public WorkOrderCodeEditFrag() {
        // Required empty public constructor
    }

    // This will be called once the fragment has been associated with its activity.
    // The instance of the interface is created.
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The target fragment receives the results of this dialog
        // and must implement the listener interface.
        try {
            // The target fragment has to be set before the dialog is shown, since every result is
            // delivered through mListener.
            mListener = (WorkOrderCodeEditFragListener)getTargetFragment();
        } catch(ClassCastException e){
            throw new ClassCastException("Calling Fragment must implement "+WorkOrderCodeEditFragListener.class.getName());
        }
    }

    // Sets the global variable to the selected record in the fragment container.
    // Has to be set here, because of the lifecycle.
    public void setWorkOrderCode(WorkOrderCode item, int position) {
        // Must be called before the dialog is created, because onCreateDialog reads mOrderCode to
        // choose the mode. A null item changes nothing, so a fresh instance opens in creation
        // mode. The original name is kept because update and delete requests identify the record
        // by the name it had when opened.
        if(item != null){
            mOrderCode = item;
            mOrderCodeNum = item.getOrderCodeNum();
            mOriginalName = item.getName();
            mPosition = position;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();

        mImageLoader = VolleySingleton.getInstance().getImageLoader();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater;
        View row_view;

        // If no record has been selected
        // (Creation mode)
        if(mOrderCode == null) {
            // This is used in the dialog title.
            builder.setTitle(R.string.dialog_new_order_code);
            // allocate a new record
            mOrderCode = new WorkOrderCode();
            // New codes start active, and the checkbox is set from this below.
            mOrderCode.setIsActive(true);
            mIsNew = true;

            // Get the next order code num from the server
            int requestID = RequestManager.getNextWorkOrderCodeNum(mContext);
            // The reply arrives in OpsProgressionOK, which writes to mOrderCodeNumTV; that view is
            // assigned further down in this method.
            OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, GET_NEXT_NUM_REQ);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.start(requestID);

        } else {
            // Record has been selected
            // (Edit mode)
            builder.setTitle(mOrderCode.getName());
            mIsNew = false;
        }

        // Inflate and set the layout for the dialog
        // Pass NULL because this goes in the dialog layout
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row_view = inflater.inflate(R.layout.work_order_code_edit_frag, null, false);
        builder.setView(row_view);

        mNameTV = (TextView) row_view.findViewById(R.id.vNameTV);
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag dlg = new OneLineTextDialogFrag();
                dlg.setTargetFragment(WorkOrderCodeEditFrag.this, 0);
                dlg.setTitle(getString(R.string.pick_item_name));
                dlg.setTextView(mNameTV);
                dlg.setFieldValue(mOrderCode.getName());
                dlg.show(getFragmentManager(), "olt_dialog");
            }
        });


        mBusinessNameTV = (TextView) row_view.findViewById(R.id.vBusinessTV);
        mBusinessNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApp.getUserBusinesses();
                List<PickItem> businuessNamesList = PickListLifecycle.getPickListItems(mContext, "BusinessName");

                PickListDialogFrag plDialog  = new PickListDialogFrag();

                plDialog.setListAndSelectionValues(businuessNamesList, mOrderCode.getBusinessName());
                plDialog.setAction("BusinessName");
                plDialog.setTextView(mBusinessNameTV);
                plDialog.setTargetFragment(WorkOrderCodeEditFrag.this, 0);
                plDialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteBusinessBtn = (ImageView)row_view.findViewById(R.id.vWorkOrderCodeBusinessDeleteBtn);
        mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The work activity codes offered depend on the business, so removing the business
                // drops the selected codes as well.
                mBusinessNameTV.setText(null);
                mOrderCode.setBusinessName(null);
                // Also clear the selected work activity codes
                mOrderCode.setActivityCodes(null);
                mWorkActivityCodesTV.setText(null);
            }
        });

        mWorkActivityCodesTV = (TextView) row_view.findViewById(R.id.vWorkActionsTV);
        mWorkActivityCodesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offered codes are filtered by the selected business; with no business, every
                // known code is offered.
                List<String> codeList;
                // If no business has been selected, use all the available work activity codes
                if (mOrderCode.getBusinessName() == null) {
                    codeList = WorkActivityCodeLifecycle.getWorkActivityCodesName(mContext);
                } else {
                    // Make a list with the selected business and then get all the work activity codes for that business
                    List<String> businessList = new ArrayList<>();
                    businessList.add(mOrderCode.getBusinessName());
                    codeList = WorkActivityCodeLifecycle.getWorkActivityCodeNamesByBusiness(mContext, businessList);
                }

                PickListMultiDialogFrag dlg = new PickListMultiDialogFrag();
                dlg.setTargetFragment(WorkOrderCodeEditFrag.this, 0);
                dlg.setTitle(getString(R.string.field_work_activity_codes));
                dlg.setTextView(mWorkActivityCodesTV);
                dlg.setListAndSelectionValues(codeList, mOrderCode.getActivityCodes());
                dlg.show(getFragmentManager(), "plm_dialog");
            }
        });


        mImagePathTV = (TextView) row_view.findViewById(R.id.vImagePathTV);
        mImagePathTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag dlg = new OneLineTextDialogFrag();
                dlg.setTargetFragment(WorkOrderCodeEditFrag.this, 0);
                dlg.setTitle(getString(R.string.pick_item_image_path));
                dlg.setTextView(mImagePathTV);
                dlg.setFieldValue(mOrderCode.getImagePath());
                dlg.show(getFragmentManager(), "olt_dialog");
            }
        });

        mImage = (NetworkImageView) row_view.findViewById(R.id.vBusinessImage);

        mUploadBtn = (Button) row_view.findViewById(R.id.vImageUploadBtn);
        mUploadBtn.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View v) {
                                              // The upload reads a local file picked by the user,
                                              // so the storage permission is checked on every tap.
                                              if (ContextCompat.checkSelfPermission(getActivity(),
                                                      Manifest.permission.READ_EXTERNAL_STORAGE)
                                                      != PackageManager.PERMISSION_GRANTED) {

                                                  // Should we show an explanation?
                                                  if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                                          Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                                      // Show an explanation to the user *asynchronously*
                                                      AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                                                      dlg.setTitle(R.string.require_storage_rationale_title);
                                                      dlg.setMessage(getResources().getString(R.string.require_storage_rationale_desc));
                                                      dlg.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                                          @Override
                                                          public void onClick(DialogInterface dialog,
                                                                              int whichButton) {
                                                              requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                                      MY_STORAGE_PERMISSION);
                                                          }
                                                      });
                                                      // The permission is requested once the user has read
                                                      // the explanation.
                                                      dlg.create().show();

                                                  } else {

                                                      // No explanation needed, we can request the permission.
                                                      LogF.d(TAG, "Requesting for storage permission");
                                                      requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                              MY_STORAGE_PERMISSION);

                                                      // MY_STORAGE_PERMISSION is an
                                                      // app-defined int constant. The callback method gets the
                                                      // result of the request.
                                                  }
                                              } else {
                                                  // We have permission to read
                                                  if (mOrderCodeNum == null) {
                                                      // In creation mode the number comes from the server
                                                      // asynchronously. Until it arrives the upload folder
                                                      // cannot be built, so the tap only logs.
                                                      LogF.e(TAG, "Order code number not available");
                                                  } else {
                                                      startFileChooser();
                                                  }
                                              }
                                          }
                                      }
        );

        mDescriptionTV = (TextView) row_view.findViewById(R.id.vDescriptionTV);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiLineTextDialogFrag dlg = new MultiLineTextDialogFrag();
                dlg.setTargetFragment(WorkOrderCodeEditFrag.this, 0);
                dlg.setFieldName(getString(R.string.field_description));
                dlg.setTextView(mDescriptionTV);
                dlg.setFieldValue(mOrderCode.getDescription());
                dlg.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mIsActiveCB = (CheckBox) row_view.findViewById(R.id.vIsActiveCB);

        mOrderCodeNumTV = (TextView) row_view.findViewById(R.id.vOrderCodeNumTV);

        mProgressionNormalRB = (RadioButton) row_view.findViewById(R.id.vProgressionNormalRB);
        mProgressionPickupRB = (RadioButton) row_view.findViewById(R.id.vProgressionPickupRB);


        // Save/Update
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //NOP - Implementation will be done in the actual onStart function. We dont want to dismiss on bad input
            }
        });
        // Cancel
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Delete button
        // Only available in Edit mode
        if(!mIsNew){
            // Added without an action so that onStart can attach the real listener. A
            // creation-mode dialog has no server record to delete.
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //NOP - Implementation will be done in the actual onStart function. We dont want to dismiss on bad input
                }
            });
        }


        // Set the form values if this is an existing record
        mNameTV.setText(mOrderCode.getName());
        mBusinessNameTV.setText(mOrderCode.getBusinessName());

        // Activity codes live in mOrderCode as a list and are only displayed here in formatted
        // form. Save never reads them back from this view.
        mWorkActivityCodesTV.setText(ConfigManager.formatValues(mOrderCode.getActivityCodes()));

        String imagePath = mOrderCode.getImagePath();
        mImagePathTV.setText(imagePath);

        // Do we have a valid image path?
        // If invalid image path load a default image
        if (imagePath != null && (!imagePath.isEmpty())) {
            // Load the image into the View
            String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
            // The stored path is relative. For example, "files/order/42/pic.jpg" is loaded from
            // the image base URL followed by that path.
            String imageUrl = baseUrl + imagePath;
            mImage.setImageUrl(imageUrl, mImageLoader);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            // Set a default image
            mImage.setImageUrl(null, mImageLoader);
            mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
        }

        mDescriptionTV.setText(mOrderCode.getDescription());

        mIsActiveCB.setChecked(mOrderCode.getIsActive());

        // Still null here in creation mode; it is filled in by the GET_NEXT_NUM_REQ callback.
        mOrderCodeNumTV.setText(mOrderCodeNum);

        mDialog = builder.create();

        return mDialog;
    }


    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called
        // on the underlying dialog, so we have to do it after this point.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener replaces the default after the dialog is shown, because
                // AlertDialog's own button handling always dismisses. Invalid input therefore
                // keeps the dialog open. Only the name is required. The dialog closes in
                // OpsProgressionOK once the server accepts.
                String strName = mNameTV.getText().toString();
                if(strName != null && !strName.isEmpty()){
                    // Field is valid. Clear error if any
                    mNameTV.setError(null);

                    // Fill in the global object with form values
                    mOrderCode.setName(strName);
                    // In creation mode this is null if Save is tapped before the next-number reply
                    // has arrived.
                    mOrderCode.setOrderCodeNum(mOrderCodeNum);

                    // An empty business or image path is stored as null, while an empty
                    // description is kept as an empty string.
                    String businessName = mBusinessNameTV.getText().toString();

                    if(businessName != null && !businessName.isEmpty()){
                        mOrderCode.setBusinessName(businessName);
                    } else {
                        mOrderCode.setBusinessName(null);
                    }

                    // Work Activity Codes
                    //  NOT handled here. Must update the global object immediately
                    // due to the special multi value logic

                    String strDescription = mDescriptionTV.getText().toString();
                    mOrderCode.setDescription(strDescription);

                    String imagePath = mImagePathTV.getText().toString();
                    if(imagePath != null && !imagePath.isEmpty()){
                        mOrderCode.setImagePath(imagePath);
                    } else {
                        mOrderCode.setImagePath(null);
                    }

                    mOrderCode.setIsActive(mIsActiveCB.isChecked());

                    // Format and send the REST API request
                    String bodyStr = null;
                    // Either build failure aborts the save: nothing is sent and the dialog stays
                    // open.
                    try {
                        bodyStr = (new WorkOrderCodeMessage()).build(mContext, mOrderCode);
                    } catch (ParserConfigurationException e) {
                        LogF.e(TAG, "Failed to build WorkOrderCodeMessage!", e);
                        return;
                    } catch (TransformerException e) {
                        LogF.e(TAG, "Failed to build WorkOrderCodeMessage!", e);
                        return;
                    }


                    // If the record is a new one, it does not exist on the server
                    if(mIsNew){
                        int requestID = RequestManager.createWorkOrderCode(mContext, bodyStr);
                        OpsProgressDialog progressDialog = new OpsProgressDialog(mContext, WorkOrderCodeEditFrag.this, CREATE_REQ);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.start(requestID);
                    } else {
                        // Update the server record
                        int requestID = RequestManager.updateWorkOrderCode(mContext, mOriginalName, bodyStr);
                        // The update is addressed by the name the record had when opened, so a
                        // rename is sent as an update of the old name.
                        OpsProgressDialog progressDialog = new OpsProgressDialog(mContext, WorkOrderCodeEditFrag.this, EDIT_REQ);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.start(requestID);
                    }

                } else {
                    mNameTV.setError(getString(R.string.required_field));
                }
            }
        });

        // The neutral button exists only in edit mode; getButton returns null for a button that
        // was never added.
        if(!mIsNew){
            mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Ask the user for confirmation
                    // (In case of an accidental key press)
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    builder.setMessage(R.string.dialog_delete_work_order_code)
                            .setTitle(R.string.dialog_confirm_title);

                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Delete the server record
                            int requestID = RequestManager.deleteWorkOrderCode(mContext, mOriginalName);
                            // Delete is also addressed by the original name. The string the server
                            // returns is passed on by OpsProgressionOK as the name to remove.
                            OpsProgressDialog progressDialog = new OpsProgressDialog(mContext, WorkOrderCodeEditFrag.this, DELETE_REQ);
                            progressDialog.start(requestID);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.cancel();
                        }
                    });

                    // Create the AlertDialog object and show it
                    builder.create().show();

                }
            });
        }
    }

    /**
     * Whitespace-only entries are shown as empty text. Save reads the name back from mNameTV, so
     * the stored name follows what is shown.
     */
    @Override
    public void onOLTDialogOK(TextView tv, String value) {
        // Do we have a valid return value?
        if (value != null && (!value.trim().isEmpty())) {
            tv.setText(value);
        } else {
            // Empty string
            tv.setText("");
        }

        if(tv == mNameTV) {
            mOrderCode.setName(value);

        } else if (tv == mImagePathTV) {
            // Do we have a valid image path?
            // If invalid image path load a default image
            if (value == null || value.isEmpty()) {
                mImage.setImageUrl(null, mImageLoader);
                mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
            } else {
                // Load the image into the View
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                String imageUrl = baseUrl + value;
                mImage.setImageUrl(imageUrl, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }


    @Override
    public void onOLTDialogCancel() {
        // nothing to do
    }

    @Override
    public void onNumberDialogOK(TextView tv, String value) {
        // Do we have a valid return value?
        if(value != null && (!value.trim().isEmpty())){
            tv.setText(value);
        } else {
            // Empty string
            tv.setText("");
        }
    }

    @Override
    public void onNumberDialogCancel() {
        // nothing to do
    }

    @Override
    public void onMLTDialogOK(String fieldName, TextView tv, String value) {
        // Do we have a valid return value?
        if (value != null && (!value.trim().isEmpty())) {
            tv.setText(value);
        } else {
            // Empty string
            tv.setText("");
        }
    }

    @Override
    public void onMLTDialogOK(String fieldName, String fieldKey, String value) {
        // nothing to do
    }

    @Override
    public void onMLTDialogCancel() {
        // nothing to do
    }

    @Override
    public void onPLDialogOK(String action, TextView tv, String value, boolean noselection) {
        // Do we have a valid return value?
        if (value != null && (!value.trim().isEmpty())) {
            tv.setText(value);
        } else {
            // Empty string
            tv.setText("");
        }

        // Any result from the business list, including reselecting the same business, clears the
        // selected activity codes. They were chosen against the previous business.
        if (tv == mBusinessNameTV) {
            mOrderCode.setBusinessName(value);
            // Clear the selected work actions as well
            mOrderCode.setActivityCodes(null);
            mWorkActivityCodesTV.setText(null);
        }
    }

    @Override
    public void onPLMultiDialogOK(String action, TextView tv, List<String> value) {
        // Codes are written straight into mOrderCode here because Save does not read them from the
        // view.
        if (tv == mWorkActivityCodesTV) {
            mOrderCode.setActivityCodes(value);
            mWorkActivityCodesTV.setText(ConfigManager.formatValues(value));
        }
    }

    @Override
    public void OpsProgressionOK(int requestType, String returnObj, String message) {
        // Only CREATE_REQ, EDIT_REQ and DELETE_REQ fall through to the dismiss at the end.
        // UPLOAD_REQUEST_CODE and GET_NEXT_NUM_REQ return early so the editor stays open.
        if (requestType == CREATE_REQ) {
            // Get the newly created work order code from the REST API
            RequestManager.getWorkOrderCode(mContext, returnObj);
            mListener.onWorkOrderCodeCreate(mOrderCode);

        } else if (requestType == EDIT_REQ) {
            // Get the updated work order code from the REST API
            if (mOriginalName.equals(mOrderCode.getName())) {
                // Name not changed, update local record
                RequestManager.getWorkOrderCode(mContext, returnObj);
                // The name is unchanged, so the listener updates the existing row in place at
                // mPosition.
                mListener.onWorkOrderCodeEdit(mOrderCode, mPosition);
            } else {
                // Name changed
                // Create a new local record & delete the old one
                mListener.onWorkOrderCodeDelete(mOriginalName, mPosition);

                // We possibly have multiple local changes pending for this one. Use the update count
                // to correlate them together to the same end result.
                mOrderCode.setUpdateCount(mOrderCode.getUpdateCount()+1);

                // After a rename, the old row was removed by its original name and the record is
                // now added as new. The update count was bumped first so pending local changes for
                // this code correlate to the same result.
                mListener.onWorkOrderCodeCreate(mOrderCode);
            }

        } else if (requestType == DELETE_REQ) {
            // Notify the UI
            mListener.onWorkOrderCodeDelete(returnObj, mPosition);

        } else if (requestType == UPLOAD_REQUEST_CODE) {
            if (mCurrentAttachment != null) {
                Toast.makeText(getActivity(), R.string.upload_successful, Toast.LENGTH_SHORT).show();
                // Load the image from remote server in the UI
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                // For example, folder "/order/42" and stored file name "pic.jpg" give
                // "files/order/42/pic.jpg". This also goes into the image path field and is saved
                // with the record on the next Save.
                String pathSegment = "files"+mCurrentAttachment.getFolder() +"/"+mCurrentAttachment.getFileName();
                String imageUrl = baseUrl + pathSegment;
                mImage.setImageUrl(imageUrl, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                mImagePathTV.setText(pathSegment);

            }
            // Cleared whether or not an attachment was pending, so each upload result consumes at
            // most one pick.
            mCurrentAttachment = null;
            // Keep the edit dialog open
            return;

        } else if (requestType == GET_NEXT_NUM_REQ) {
            // A null reply leaves mOrderCodeNum null. Upload taps then only log until a number is
            // known.
            if (returnObj != null) {
                LogF.d(TAG, "Next order code num [" + returnObj + "]");
                mOrderCodeNum = returnObj;
                mOrderCodeNumTV.setText(returnObj);
            } else {
                LogF.e(TAG, "Entity key is null! Cannot start file picker!");
            }
            // Exit
            return;
        }

        mDialog.dismiss();

    }

    /**
     * Errors do not dismiss the dialog, so the user can retry or cancel. For an HTTP error whose
     * message contains the given text, the record is already gone on the server; it is only
     * removed from the list by its original name, and the dialog closes. This match depends on
     * the exact wording of the server message.
     */
    @Override
    public void OpsProgressionError(int requestType, int httpCode, String message, OpsProgressDialog.OpsErrorResultEnum errorResult) {
        if (errorResult == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            // Check message
            // Special case: The selected work order code might have already been removed/renamed on the server
            // (Local DB is not updated until this response is  received)
            // Just remove from the UI list.
            if (message.contains("No work activity code with name")) {
                mListener.onWorkOrderCodeDelete(mOriginalName, mPosition);
                mDialog.dismiss();
            } else {
                LogF.e(TAG, "Operation failed. Code " + httpCode + " Message " + message);
            }
        } else if (errorResult == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            // Request has been queued for later. Inform the user.
            Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
    }

    /*
    Start the process of picking a file and upload it
     */

    private void startFileChooser() {
        Intent intent = new Intent();
        // ACTION_OPEN_DOCUMENT exists only from API 19; older versions fall back to
        // ACTION_GET_CONTENT.
        if( android.os.Build.VERSION.SDK_INT < 19){
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            //allows to select data and return it
            intent.setType("*/*");
            //starts new activity to select file and return data
            startActivityForResult(intent, PICK_FILE_REQUEST_CODE);

        } else {

            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            //allows to select data and return it
            intent.setType("*/*");
            // Limits the choice to documents that can be opened as a stream, so the picked URI can
            // be read for upload.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
        }
    }

    /**
     * Used only with startActivityForResult and onActivityResult, not as an OpsProgressDialog
     * request type.
     */
    private static final int PICK_FILE_REQUEST_CODE = 2;
    private AttachmentData mCurrentAttachment =null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PICK_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri fileToSend = data.getData();
                    if (fileToSend == null) {
                        LogF.e(TAG, "Cannot get path to attachment! Attachment cannot be attached.");
                        return;
                    }

                    // Terminate if context is null
                    Context ctx = getContext();
                    // Checked before UriHelper is called, since resolving the file name needs a
                    // context.
                    if (ctx == null) {
                        LogF.e(TAG, "Context is null! Attachment cannot be attached.");
                        return;
                    }

                    // The picked URI is kept only as a string, both for the upload request and for
                    // the attachment's file path.
                    final String filename = UriHelper.getFilename(getContext(), fileToSend);
                    LogF.d(TAG, "Pick file path [" + fileToSend.toString() + "], filename [" + filename + "]");

                    mCurrentAttachment = new AttachmentData();
                    mCurrentAttachment.setFilePath(fileToSend.toString());
                    mCurrentAttachment.setFileDate(DateHelper.formatDateTime(new Date()));
                    mCurrentAttachment.setFileType(AttachmentTypeEnum.PHOTO);
                    mCurrentAttachment.setComments(null);
                    // The attachment keeps the encoded name, which ends up in the image URL, while
                    // the upload request below gets the raw filename.
                    mCurrentAttachment.setFileName(UriHelper.getEncoded(filename));
                    // For example, mOrderCodeNum "42" gives folder "/order/42" and upload target
                    // "files:/order/42".
                    final String folder = "/order/" + mOrderCodeNum;
                    mCurrentAttachment.setFolder(folder);

                    // Send the file to the remote server
                    int requestID = RequestManager.uploadAttachment(getActivity(),
                            "files:" + folder,
                            fileToSend.toString(),
                            filename);

                    // OpsProgressionOK reads mCurrentAttachment when the UPLOAD_REQUEST_CODE
                    // result comes back, so it must be set before the progress dialog starts.
                    mCurrentAttachment.setRequestID(requestID);

                    // Show progress
                    OpsProgressDialog progressDialog = new OpsProgressDialog(getActivity(), this, UPLOAD_REQUEST_CODE);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.start(requestID);

                } else {
                    LogF.e(TAG, "No data found in intent. Cannot save attachment!");
                }
            } else {
                LogF.d(TAG, "No file to save.");
            }
        } else {
            LogF.d(TAG, "Unhandled request code: " + requestCode);
        }
    }

    /*
    * Implemented by the target fragment using this dialog
    * */
    public interface WorkOrderCodeEditFragListener {
        void onWorkOrderCodeCreate(WorkOrderCode item);
        void onWorkOrderCodeEdit(WorkOrderCode item, int position);
        void onWorkOrderCodeDelete(String originalName, int position);
    }
}
