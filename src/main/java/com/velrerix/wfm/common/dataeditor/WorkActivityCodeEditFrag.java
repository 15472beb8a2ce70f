/*
 * Edits one work activity code in a dialog: a new one, or an existing one handed in through
 * setWorkActivityCode before the dialog is built. onCreateDialog copies the entity into clickable
 * text fields, checkboxes and radio buttons; the text fields open helper dialogs whose results
 * come back through the listener methods, which write the choice to both the view and
 * mActivityCode. The Save handler installed in onStart reads the views back into the entity,
 * builds a message and sends a create or update request, while Delete goes through a confirmation
 * first. Each server request runs under an OpsProgressDialog whose outcome returns to
 * OpsProgressionOK or OpsProgressionError, keyed by a request type constant, and the host fragment
 * is told of the change. An image can also be picked and uploaded into a folder named from the
 * activity code number.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.WorkActivityCodeMessage;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.entity.AutoAssignMethodEnum;
import com.velrerix.wfm.common.entity.Cost;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.entity.WorkActivityStateProgressionTypeEnum;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;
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
 * Dialog fragment that acts as target for every helper dialog it opens, so their results arrive
 * through the implemented listener methods, and also as the progress listener for all of its
 * server requests.
 */
public class WorkActivityCodeEditFrag extends DialogFragment implements
        OneLineTextDialogFrag.OLTDialogListener, NumberDialogFrag.NumberDialogListener, MultiLineTextDialogFrag.MLTDialogListener,
        PickListDialogFrag.PLDialogListener, PickListMultiDialogFrag.PLMultiDialogListener,
        OpsProgressDialog.OpsProgressionListener {

    // Listener notified of created, edited and deleted activity codes
    public interface WorkActivityCodeEditFragListener {
        /**
         * Called after a create succeeds and after a rename, with the local entity rather than a
         * copy fetched from the server.
         */
        void onWorkActivityCodeCreate(WorkActivityCode activityCode);
        /**
         * Called after an update that kept the name; position is the value given to
         * setWorkActivityCode.
         */
        void onWorkActivityCodeEdit(WorkActivityCode activityCode, int position);
        /**
         * Called with the old name on delete and on a rename, and when the server reports that the
         * code no longer exists.
         */
        void onWorkActivityCodeDelete(String name, int position);
    }
    /**
     * Taken from the target fragment in onAttach, so the host must call setTargetFragment before
     * showing this dialog.
     */
    private WorkActivityCodeEditFragListener mListener;

    private Context mContext;
    /**
     * Shared Volley image loader used to fetch the image preview.
     */
    private ImageLoader mImageLoader;
    /**
     * True when onCreateDialog found no entity to edit; it chooses create over update on save and
     * hides the Delete button.
     */
    private boolean mIsNew = false;
    /**
     * The dialog returned by onCreateDialog; onStart takes its buttons from it and the progress
     * callbacks dismiss it.
     */
    private AlertDialog mDialog;
    /**
     * The entity being edited; picker callbacks update it at once, while Save reads most fields
     * again from their views.
     */
    private WorkActivityCode mActivityCode;
    /**
     * Name at the moment editing began; the update and delete requests identify the stored record
     * by it, so a rename still targets that record.
     */
    private String mOriginalName;
    /**
     * List position handed back to the listener; stays -1 for a new code.
     */
    private int mPosition = -1;
    /**
     * Number of the code, which names the upload folder; for a new code it stays null until the
     * next-number request answers.
     */
    private String mActivityCodeNum = null;

    private TextView mNameTV;
    private TextView mCostNameTV;
    private ImageView mDeleteCostBtn;
    private TextView mRegionNameTV;
    private ImageView mDeleteRegionBtn;
    private TextView mSkillsTV;
    private TextView mActivityModelTV;
    private TextView mBusinessNameTV;
    private ImageView mDeleteBusinessBtn;
    private TextView mWorkActionsTV;
    private TextView mExpectedDurationTV;
    private TextView mDescriptionTV;
    private TextView mImagePathTV;
    private NetworkImageView mImage;
    private Button mUploadBtn;

    private CheckBox mIsActiveCB;
    private CheckBox mIsAutoAssignableCB;
    private RadioGroup mAutoAssignRG;
    private RadioButton mAutoAssignNormalRB;
    private RadioButton mAutoAssignTehranTaxiRB;
    private RadioButton mAutoAssignAhvazTaxiRB;
    private CheckBox mShowAcceptanceCB;
    private CheckBox mShowOnConcierrCB;
    private CheckBox mShowOnVmedicoCB;
    private CheckBox mEnableZoomCB;
    private CheckBox mIsTravellableCB;
    private CheckBox mRequiresDeliveryCB;
    /**
     * Only two progression buttons exist; any other enum value is shown as normal.
     */
    private RadioButton mProgressionNormalRB;
    private RadioButton mProgressionPickupRB;
    private TextView mActivityCodeNumTV;

    /**
     * Progress request types, dispatched in OpsProgressionOK together with UPLOAD_REQUEST_CODE, so
     * the five values must all differ.
     */
    private static final int GET_NEXT_NUM_REQ = 4;

    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;

    private static final String TAG = "WorkActivityCodeEditFrag";

    /**
     * Binds the listener from the target fragment; a target of another type fails here with a
     * message naming the interface, rather than later at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (WorkActivityCodeEditFragListener) getTargetFragment();
        } catch(ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement " +
                    WorkActivityCodeEditFragListener.class.getName());
        }
    }

    /**
     * Must run before the dialog is created to open it in edit mode; a null entity is ignored,
     * which leaves the new-code path. The caller's object itself is kept, so edits change it in
     * place.
     */
    public void setWorkActivityCode(WorkActivityCode activityCode, int position) {
        if (activityCode != null) {
            mActivityCode = activityCode;
            mActivityCodeNum = mActivityCode.getActCodeNum();
            mOriginalName = activityCode.getName();
            mPosition = position;
        }
    }

    /**
     * Builds the dialog, wires each field to its editor, and fills the views from mActivityCode;
     * the Save and Delete actions are attached later in onStart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();
        mImageLoader = VolleySingleton.getInstance().getImageLoader();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // No entity was given, so a new code starts active, with default progression, travellable,
        // auto-assignable, no delivery and only one of the two show-on flags set.
        if (mActivityCode == null) {
            builder.setTitle(R.string.dialog_new_activity_code);
            mActivityCode = new WorkActivityCode();
            mActivityCode.setIsActive(true);
            mActivityCode.setProgressionType(WorkActivityStateProgressionTypeEnum.DEFAULT);
            mActivityCode.setRequiresDelivery(false);
            mActivityCode.setIsTravellable(1);
            mActivityCode.setIsAutoAssignable(1);
            mActivityCode.setShowOnConcierr(false);
            mActivityCode.setShowOnVmedico(true);
            mIsNew = true;

            // Get the next activity code num
            int requestID = RequestManager.getNextWorkActivityCodeNum(mContext);
            // The request runs asynchronously; its answer lands in OpsProgressionOK under
            // GET_NEXT_NUM_REQ, which fills mActivityCodeNum and the number view, and until then
            // the upload button refuses to go on.
            OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, GET_NEXT_NUM_REQ);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.start(requestID);
        }
        else {
            builder.setTitle(mActivityCode.getName());
            mIsNew = false;
        }

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because AlertDialog supplies the container once setView is
        // applied.
        View rootView = inflater.inflate(R.layout.work_activity_code_edit_frag, null, false);
        builder.setView(rootView);

        mNameTV = rootView.findViewById(R.id.vNameTV);
        // Each field editor takes this fragment as its target and is handed the TextView; the
        // callback compares that view by identity to know which field was edited.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.setTitle(getString(R.string.pick_item_name));
                dialog.setTextView(mNameTV);
                dialog.setFieldValue(mActivityCode.getName());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mActivityModelTV = rootView.findViewById(R.id.vActivityModelTV);
        mActivityModelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickListDialogFrag dialog = new PickListDialogFrag();
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.setTitle(mContext.getString(R.string.field_business_model));
                dialog.setTextView(mActivityModelTV);
                // The list comes from a string array resource, and the label now shown is used as
                // the preselected entry.
                dialog.setListAndSelectionValues(mContext.getResources().getStringArray(R.array.activity_model), mActivityModelTV.getText().toString());
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mBusinessNameTV = rootView.findViewById(R.id.vBusinessTV);
        mBusinessNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickListDialogFrag dialog = new PickListDialogFrag();
                dialog.setListAndSelectionValues(PickListLifecycle.getPickListItems(mContext, "BusinessName"),
                        mActivityCode.getBusinessName());
                dialog.setAction("BusinessName");
                dialog.setTextView(mBusinessNameTV);
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteBusinessBtn = rootView.findViewById(R.id.vWorkActivityCodeBusinessDeleteBtn);
        // Clearing the business also clears the skills, since the skills list offered for picking
        // is filtered by the business name.
        mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBusinessNameTV.setText(null);
                mActivityCode.setBusinessName(null);
                mActivityCode.setSkills(null);
                mSkillsTV.setText(null);
            }
        });

        mRegionNameTV = rootView.findViewById(R.id.vRegionTV);
        mRegionNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickListDialogFrag dialog = new PickListDialogFrag();
                // The entity stores a region number, so the preselection is found by looking the
                // region up and using its name; an unknown number leaves nothing selected.
                List<PickItem> items = PickListLifecycle.getPickListItems(mContext, "RegionName");
                String regionName = null;
                if (mActivityCode.getRegionNum() != null) {
                    Region itemRegion = RegionLifecycle.getRegion(mContext, mActivityCode.getRegionNum());
                    if (itemRegion != null) regionName = itemRegion.getName();
                }
                dialog.setListAndSelectionValues(items, regionName);
                dialog.setAction("RegionName");
                dialog.setTextView(mRegionNameTV);
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteRegionBtn = rootView.findViewById(R.id.vWorkActivityCodeRegionDeleteBtn);
        mDeleteRegionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRegionNameTV.setText(null);
                // Only the number is cleared; a region picked later is mapped back to a number in
                // onPLDialogOK.
                mActivityCode.setRegionNum(null);
            }
        });

        mWorkActionsTV = rootView.findViewById(R.id.vWorkActionsTV);
        mWorkActionsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PickItem> items = PickListLifecycle.getPickListItems(mContext, "ActionName");
                PickListMultiDialogFrag dialog = new PickListMultiDialogFrag();
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.setTitle(getString(R.string.field_work_action));
                dialog.setTextView(mWorkActionsTV);
                // Stored actions become the initial checked set; null means nothing is checked.
                dialog.setListAndSelectionValues(items,
                        (mActivityCode.getActions() != null ? mActivityCode.getActions().toArray(new String[mActivityCode.getActions().size()]) : null));
                dialog.show(getFragmentManager(), "plm_dialog");
            }
        });

        mImagePathTV = rootView.findViewById(R.id.vImagePathTV);
        mImagePathTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.setTitle(getString(R.string.pick_item_image_path));
                dialog.setTextView(mImagePathTV);
                dialog.setFieldValue(mActivityCode.getImagePath());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mImage = rootView.findViewById(R.id.vBusinessImage);

        // Set up upload button
        mUploadBtn = rootView.findViewById(R.id.vImageUploadBtn);
        // Without read permission it asks for it, after an explanation dialog when Android advises
        // one, and does not open the chooser on this tap. With permission it opens the chooser
        // only once the code number is known, since that number names the upload folder.
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check for READ_EXTERNAL_STORAGE permission
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Now, check if we should provide rationale
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                        alertBuilder.setTitle(R.string.require_storage_rationale_title);
                        alertBuilder.setMessage(getResources().getString(R.string.require_storage_rationale_desc));
                        alertBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION);
                            }
                        });
                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();
                    }
                    else {
                        // We need to request the permission
                        LogF.d(TAG, "Requesting for storage permission");
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION);
                    }
                }
                else {
                    if (mActivityCodeNum == null) {
                        LogF.e(TAG, "Activity code number not available");
                        return;
                    } else {
                        startFileChooser();
                    }
                }
            }
        });

        mSkillsTV = rootView.findViewById(R.id.vActivityCodeSkillsTV);
        mSkillsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String businessName = mBusinessNameTV.getText().toString();
                // Skills are filtered by the business name now shown, which is why a business
                // change clears the chosen skills.
                List<PickItem> items = PickListLifecycle.getPickListItems(mContext, "SkillName", businessName, true);
                PickListMultiDialogFrag dialog = new PickListMultiDialogFrag();
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.setTitle(getString(R.string.field_skills));
                dialog.setTextView(mSkillsTV);
                dialog.setListAndSelectionValues(items,
                        (mActivityCode.getSkills() != null ? mActivityCode.getSkills().toArray(new String[mActivityCode.getSkills().size()]) : null));
                dialog.show(getFragmentManager(), "plm_dialog");
            }
        });

        mCostNameTV = rootView.findViewById(R.id.vCostTV);
        mCostNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String costName = null;
                // Preselection is resolved from the stored cost number to its name, as for the
                // region.
                if (mActivityCode.getCostNum() != null) {
                    Cost cost = CostLifecycle.getCost(mContext, mActivityCode.getCostNum());
                    if (cost != null) {
                        costName = cost.getName();
                    }
                }

                PickListDialogFrag dialog = new PickListDialogFrag();
                dialog.setListAndSelectionValues(PickListLifecycle.getPickListItems(mContext, "CostName"),
                        costName);
                dialog.setAction("CostName");
                dialog.setTextView(mCostNameTV);
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteCostBtn = rootView.findViewById(R.id.vWorkActivityCodeCostDeleteBtn);
        mDeleteCostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCostNameTV.setText(null);
                // Cleared here so that a Save with an empty cost view also stores null.
                mActivityCode.setCostNum(null);
            }
        });

        mExpectedDurationTV = rootView.findViewById(R.id.vExpectedDurationTV);
        mExpectedDurationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberDialogFrag dialog = new NumberDialogFrag();
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.setFieldName(mContext.getString(R.string.field_expected_duration));
                dialog.setTextView(mExpectedDurationTV);
                // The dialog edits the int as a string; onNumberDialogOK parses it back.
                dialog.setFieldValue(String.valueOf(mActivityCode.getExpectedDuration()));
                dialog.show(getFragmentManager(), "number_dialog");
            }
        });

        mDescriptionTV = rootView.findViewById(R.id.vDescriptionTV);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiLineTextDialogFrag dialog = new MultiLineTextDialogFrag();
                dialog.setTargetFragment(WorkActivityCodeEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_description));
                dialog.setTextView(mDescriptionTV);
                dialog.setFieldValue(mActivityCode.getDescription());
                dialog.show(getFragmentManager(), "mlt_dialog");
            }
        });


        mIsActiveCB = rootView.findViewById(R.id.vIsActiveCB);
        mIsAutoAssignableCB = rootView.findViewById(R.id.vIsAutoAssignableCB);

        mAutoAssignRG = rootView.findViewById(R.id.vAutoAssignRG);
        mAutoAssignNormalRB = rootView.findViewById(R.id.vAutoAssignNormalRB);
        mAutoAssignTehranTaxiRB = rootView.findViewById(R.id.vAutoAssignTehranTaxiRB);
        mAutoAssignAhvazTaxiRB = rootView.findViewById(R.id.vAutoAssignAhvazTaxiRB);

        mShowAcceptanceCB = rootView.findViewById(R.id.vShowAcceptanceCB);
        mShowOnConcierrCB = rootView.findViewById(R.id.vShowOnConcierrCB);
        mShowOnVmedicoCB = rootView.findViewById(R.id.vShowOnVmedicoCB);
        mEnableZoomCB = rootView.findViewById(R.id.vEnableZoomCB);
        mIsTravellableCB = rootView.findViewById(R.id.vIsTravellableCB);
        mRequiresDeliveryCB = rootView.findViewById(R.id.vRequiresDeliveryCB);
        mProgressionNormalRB = rootView.findViewById(R.id.vProgressionNormalRB);
        mProgressionPickupRB = rootView.findViewById(R.id.vProgressionPickupRB);

        mActivityCodeNumTV = rootView.findViewById(R.id.vActivityCodeNumTV);

        // The empty handler only makes the button exist; onStart replaces its click listener,
        // which keeps AlertDialog from closing on tap so a failed check leaves the editor open.
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Delete is offered only for an existing code, and its click handler is likewise replaced
        // in onStart.
        if (!mIsNew) {
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }

        // From here the views are filled from the entity; region and cost are stored as numbers
        // and shown by name, and a number with no match shows an empty field.
        mNameTV.setText(mActivityCode.getName());
        if (mActivityCode.getActivityModel() != null) {
            mActivityModelTV.setText(mActivityCode.getActivityModel().name());
        }
        mBusinessNameTV.setText(mActivityCode.getBusinessName());

        String regionName = null;
        if (mActivityCode.getRegionNum() != null) {
            Region region = RegionLifecycle.getRegion(mContext, mActivityCode.getRegionNum());
            if (region != null) {
                regionName = region.getName();
            }
        }
        mRegionNameTV.setText(regionName);
        String costName = null;
        if (mActivityCode.getCostNum() != null) {
            Cost cost = CostLifecycle.getCost(mContext, mActivityCode.getCostNum());
            if (cost != null) {
                costName = cost.getName();
            }
        }
        mCostNameTV.setText(costName);
        mWorkActionsTV.setText(ConfigManager.formatValues(mActivityCode.getActions()));
        mImagePathTV.setText(mActivityCode.getImagePath());
        String imagePath = mActivityCode.getImagePath();
        mImagePathTV.setText(imagePath);
        // No path shows the placeholder; otherwise the stored path is appended to the server's
        // image base URL, so a path such as files/activity/12/a.jpg loads from base URL plus that
        // text.
        if (imagePath == null || imagePath.isEmpty()) {
            mImage.setImageUrl(null, mImageLoader);
            mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
        }
        else {
            // Get the base URL
            String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
            mImage.setImageUrl(baseUrl + imagePath, mImageLoader);
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        mSkillsTV.setText(ConfigManager.formatValues(mActivityCode.getSkills()));
        mExpectedDurationTV.setText(String.valueOf(mActivityCode.getExpectedDuration()));
        mDescriptionTV.setText(mActivityCode.getDescription());

        // Auto-assignment is stored as an int; any positive value counts as enabled, and the
        // method radio group is enabled to match.
        if (mActivityCode.getIsAutoAssignable() > 0) {
            mIsAutoAssignableCB.setChecked(true);
            mAutoAssignRG.setEnabled(true);
        }
        else {
            mIsAutoAssignableCB.setChecked(false);
            mAutoAssignRG.setEnabled(false);
        }

        // No stored method leaves all three method buttons unchecked.
        if (mActivityCode.getAutoAssignMethod() != null) {
            switch (mActivityCode.getAutoAssignMethod()) {
                case DEFAULT:
                    mAutoAssignNormalRB.setChecked(true);
                    break;
                case TEHRAN_TAXI:
                    mAutoAssignTehranTaxiRB.setChecked(true);
                    break;
                case AHVAZ_TAXI:
                    mAutoAssignAhvazTaxiRB.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        if (mActivityCode.getShowOnConcierr()) {
            mShowOnConcierrCB.setChecked(true);
        }
        else {
            mShowOnConcierrCB.setChecked(false);
        }
        if (mActivityCode.getShowOnVmedico()) {
            mShowOnVmedicoCB.setChecked(true);
        }
        else {
            mShowOnVmedicoCB.setChecked(false);
        }
        if (mActivityCode.getEnableZoom()) {
            mEnableZoomCB.setChecked(true);
        }
        else {
            mEnableZoomCB.setChecked(false);
        }
        mShowAcceptanceCB.setChecked(mActivityCode.getShowAcceptance());
        if (mActivityCode.getIsTravellable() > 0) {
            mIsTravellableCB.setChecked(true);
        }
        else {
            mIsTravellableCB.setChecked(false);
        }

        if (mActivityCode.getRequiresDelivery()) {
            mRequiresDeliveryCB.setChecked(true);
        }
        else {
            mRequiresDeliveryCB.setChecked(false);
        }

        // An unhandled progression type falls back to the normal button, so saving without changes
        // then stores DEFAULT.
        switch (mActivityCode.getProgressionTypeEnum()) {
            case DEFAULT:
                mProgressionNormalRB.setChecked(true);
                break;
            case PICKUP:
                mProgressionPickupRB.setChecked(true);
                break;
            default:
                LogF.e(TAG, "Unhandled payment type: " + mActivityCode.getProgressionTypeEnum().name() + ". Defaulting to Normal.");
                mProgressionNormalRB.setChecked(true);
                break;
        }

        mIsActiveCB.setChecked(mActivityCode.getIsActive());

        // Null for a new code until the next-number request answers.
        mActivityCodeNumTV.setText(mActivityCodeNum);

        mDialog = builder.create();
        return mDialog;
    }

    /**
     * Attaches the working Save and Delete handlers; AlertDialog buttons can be fetched only once
     * the dialog has been created and shown, which has happened by onStart.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Copies the views into mActivityCode in order and stops at the first failed check with
        // the dialog still open, while fields already copied stay on the entity. For example, a
        // filled name with an empty model sets the name and number, then marks the model field.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mNameTV.getText().toString();
                if (name == null || name.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                }
                mNameTV.setError(null);
                mActivityCode.setName(name);
                // The number comes from the next-number answer or from the code being edited, so
                // an update keeps it.
                mActivityCode.setActCodeNum(mActivityCodeNum);

                String model = mActivityModelTV.getText().toString();
                if (model == null || model.isEmpty()) {
                    mActivityModelTV.setError(getString(R.string.required_field));
                    return;
                }
                mActivityModelTV.setError(null);
                mActivityCode.setActivityModel(model);

                String businessName = mBusinessNameTV.getText().toString();
                mActivityCode.setBusinessName(businessName);

                String costName = mCostNameTV.getText().toString();
                // A named cost is mapped back to its number through a lookup by name; an empty
                // view stores null.
                if (costName != null && !costName.isEmpty()) {
                    Cost cost = CostLifecycle.getCostByName(mContext, costName);
                    mActivityCode.setCostNum(cost.getCostNum());
                }
                else {
                    mActivityCode.setCostNum(null);
                }

                String description = mDescriptionTV.getText().toString();
                mActivityCode.setDescription(description);

                String imagePath = mImagePathTV.getText().toString();
                // An empty path is stored as null rather than as an empty string.
                if (imagePath == null || imagePath.isEmpty()) {
                    mActivityCode.setImagePath(null);
                }
                else {
                    mActivityCode.setImagePath(imagePath);
                }

                // A negative number keeps the dialog open with an error; text that is not an int,
                // an empty field included, is logged and saved as 0. So "-5" blocks the save,
                // while "abc" saves 0.
                String durationStr = mExpectedDurationTV.getText().toString();
                try {
                    int duration = Integer.parseInt(durationStr);
                    if (duration < 0) {
                        mExpectedDurationTV.setError(getString(R.string.field_duration_positive));
                        return;
                    }
                    else {
                        mActivityCode.setExpectedDuration(duration);
                    }
                } catch (NumberFormatException e) {
                    LogF.e(TAG, "Invalid expected duration: " + durationStr + ". Defaulting to 0");
                    mActivityCode.setExpectedDuration(0);
                }

                // If neither progression button is checked the type stays DEFAULT.
                WorkActivityStateProgressionTypeEnum progression = WorkActivityStateProgressionTypeEnum.DEFAULT;
                if (mProgressionNormalRB.isChecked()) {
                    progression = WorkActivityStateProgressionTypeEnum.DEFAULT;
                }
                else if (mProgressionPickupRB.isChecked()) {
                    progression = WorkActivityStateProgressionTypeEnum.PICKUP;
                }

                mActivityCode.setProgressionType(progression);

                if (mIsAutoAssignableCB.isChecked()) {
                    mActivityCode.setIsAutoAssignable(1);
                }
                else {
                    mActivityCode.setIsAutoAssignable(0);
                }
                // When no method button is checked, the entity keeps its previous method.
                if (mAutoAssignNormalRB.isChecked()) {
                    mActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.DEFAULT);
                }
                else {
                    if (mAutoAssignTehranTaxiRB.isChecked()) {
                        mActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.TEHRAN_TAXI);
                    }
                    else if (mAutoAssignAhvazTaxiRB.isChecked()) {
                        mActivityCode.setAutoAssignMethod(AutoAssignMethodEnum.AHVAZ_TAXI);
                    }
                }
                if (mShowOnConcierrCB.isChecked()) {
                    mActivityCode.setShowOnConcierr(true);
                }
                else {
                    mActivityCode.setShowOnConcierr(false);
                }
                if (mShowOnVmedicoCB.isChecked()) {
                    mActivityCode.setShowOnVmedico(true);
                }
                else {
                    mActivityCode.setShowOnVmedico(false);
                }
                if (mEnableZoomCB.isChecked()) {
                    mActivityCode.setEnableZoom(true);
                }
                else {
                    mActivityCode.setEnableZoom(false);
                }
                mActivityCode.setShowAcceptance(mShowAcceptanceCB.isChecked());
                if (mIsTravellableCB.isChecked()) {
                    mActivityCode.setIsTravellable(1);
                }
                else {
                    mActivityCode.setIsTravellable(0);
                }
                if (mRequiresDeliveryCB.isChecked()) {
                    mActivityCode.setRequiresDelivery(true);
                }
                else {
                    mActivityCode.setRequiresDelivery(false);
                }
                mActivityCode.setIsActive(mIsActiveCB.isChecked());

                // The entity is turned into a message string; a failure of the XML builder is
                // logged and the save is dropped with the dialog left open.
                String activityCode = null;
                try {
                    WorkActivityCodeMessage activityCodeMessage = new WorkActivityCodeMessage();
                    activityCode = activityCodeMessage.build(mContext, mActivityCode);
                } catch (ParserConfigurationException e) {
                    LogF.e(TAG, "Failed to build WorkActivityCodeMessage!", e);
                    return;
                } catch (TransformerException e) {
                    LogF.e(TAG, "Failed to build WorkActivityCodeMessage!", e);
                    return;
                }

                // New codes are created; existing ones are updated under the original name, so a
                // rename replaces the stored record. The outcome arrives in OpsProgressionOK.
                if (mIsNew) {
                    int requestID = RequestManager.createWorkActivityCode(mContext, activityCode);
                    OpsProgressDialog dialog = new OpsProgressDialog(mContext, WorkActivityCodeEditFrag.this, CREATE_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(requestID);
                }
                else {
                    int requestID = RequestManager.updateWorkActivityCode(mContext, mOriginalName, activityCode);
                    OpsProgressDialog dialog = new OpsProgressDialog(mContext, WorkActivityCodeEditFrag.this, EDIT_REQ);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(requestID);
                }
            }
        });
        if (!mIsNew) {
            // Delete asks for confirmation, then removes the code by its original name, so an
            // unsaved rename in the form does not change which record is deleted.
            mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.dialog_delete_work_activity_code)
                        .setTitle(R.string.dialog_confirm_title);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            int requestID = RequestManager.deleteWorkActivityCode(mContext, mOriginalName);
                            OpsProgressDialog dialog2 = new OpsProgressDialog(mContext, WorkActivityCodeEditFrag.this, DELETE_REQ);
                            dialog2.start(requestID);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog= builder.create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows the typed value, or an empty string for a blank one, and stores the name on the entity
     * as typed; for the image path only the preview changes, since Save reads the path from its
     * view.
     */
    @Override
    public void onOLTDialogOK(TextView textView, String value) {
        if (value == null || value.trim().isEmpty()) textView.setText("");
        else textView.setText(value);

        if (textView == mNameTV) {
            mActivityCode.setName(value);
        }
        else if (textView == mImagePathTV) {
            // A non-empty path loads the preview from the image base URL plus the path; an empty
            // one restores the placeholder.
            if (value != null && !value.isEmpty()) {
                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                mImage.setImageUrl(baseUrl + value, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                mImage.setImageUrl(null, mImageLoader);
                mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
            }
        }
    }

    @Override
    public void onOLTDialogCancel() {

    }

    /**
     * Stores a parsed expected duration at once; a value that fails to parse is shown but not
     * stored, and Save parses the view text again anyway.
     */
    @Override
    public void onNumberDialogOK(TextView textView, String value) {
        if (value == null || value.trim().isEmpty()) textView.setText("");
        else {
            textView.setText(value);

            try {
                if (textView == mExpectedDurationTV) {
                    mActivityCode.setExpectedDuration(Integer.parseInt(value));
                }
            } catch (NumberFormatException e) {
                LogF.e(TAG, "Invalid number: " + value + ". Cannot save value!");
            }
        }
    }

    @Override
    public void onNumberDialogCancel() {

    }

    /**
     * Only the description view is copied to the entity; the overload that takes a field name does
     * nothing.
     */
    @Override
    public void onMLTDialogOK(String action, TextView textView, String value) {
        if (value == null || value.trim().isEmpty()) textView.setText("");
        else textView.setText(value);

        if (textView == mDescriptionTV) {
            mActivityCode.setDescription(value);
        }
    }

    @Override
    public void onMLTDialogOK(String action, String fieldName, String value) {

    }

    @Override
    public void onMLTDialogCancel() {

    }

    /**
     * A business change resets the skills; a region name is mapped to its number, and a null value
     * leaves the stored region as it was; a cost name is mapped through the cost lookup by name.
     */
    @Override
    public void onPLDialogOK(String action, TextView textView, String value, boolean cancelled) {
        if (value == null || value.trim().isEmpty()) textView.setText("");
        else textView.setText(value);

        if (textView == mBusinessNameTV) {
            mActivityCode.setBusinessName(value);
            mActivityCode.setSkills(null);
            mSkillsTV.setText(null);
        }
        else if (textView == mRegionNameTV) {
            if (value != null) {
                String regionNum = RegionLifecycle.getRegionNumByName(mContext, value);
                mActivityCode.setRegionNum(regionNum);
            }
        }
        else if (textView == mCostNameTV) {
            Cost cost = CostLifecycle.getCostByName(mContext, value);
            mActivityCode.setCostNum(cost.getCostNum());
        }
    }

    /**
     * Multi-select results replace the whole list, and the view shows it formatted by
     * ConfigManager.formatValues.
     */
    @Override
    public void onPLMultiDialogOK(String action, TextView textView, List<String> value) {
        if (textView == mWorkActionsTV) {
            mActivityCode.setActions(value);
            mWorkActionsTV.setText(ConfigManager.formatValues(value));
        }
        else if (textView == mSkillsTV) {
            mActivityCode.setSkills(value);
            mSkillsTV.setText(ConfigManager.formatValues(value));
        }
    }

    /**
     * Routes each finished request by type. Create, edit and delete notify the listener and then
     * fall through to dismiss the editor, while upload and next-number results return early so the
     * editor stays open.
     */
    @Override
    public void OpsProgressionOK(int requestType, String entityKey, String entityProjection) {
        // The new code is fetched again from the server by the returned key, while the listener
        // receives the local entity at once.
        if (requestType == CREATE_REQ) {
            // Get the work activity code
            RequestManager.getWorkActivityCode(mContext, entityKey);

            // Notify the listener of the update to add this activity code to the list
            mListener.onWorkActivityCodeCreate(mActivityCode);
        }
        else if (requestType == EDIT_REQ) {
            // If the name was changed, the old list entry is replaced by a new one
            if (mOriginalName.equals(mActivityCode.getName())) {
                // Get the updated work activity code
                RequestManager.getWorkActivityCode(mContext, entityKey);

                // Notify the listener to process the updated activity code
                mListener.onWorkActivityCodeEdit(mActivityCode, mPosition);
            }
            else {
                // Notify the listener to delete the old activity code
                mListener.onWorkActivityCodeDelete(mOriginalName, mPosition);

                // Add the latest activity code to the list
                // Add update count to force a refresh
                mActivityCode.setUpdateCount(mActivityCode.getUpdateCount() + 1);
                mListener.onWorkActivityCodeCreate(mActivityCode);
            }
        }
        else if (requestType == DELETE_REQ) {
            // Notify the listener of the update to delete this activity code from the list
            mListener.onWorkActivityCodeDelete(entityKey, mPosition);
        }
        else if (requestType == UPLOAD_REQUEST_CODE) {
            // The uploaded file's path is rebuilt as files plus folder plus name, so folder
            // /activity/12 and name a.jpg give files/activity/12/a.jpg. Only the path view is set,
            // so the entity takes the path when Save is pressed.
            if (mCurrentAttachment != null) {
                // Notify the user through a toast message
                Toast.makeText(getActivity(), R.string.upload_successful, Toast.LENGTH_SHORT).show();

                String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
                String filePath = "files" + mCurrentAttachment.getFolder() + "/" + mCurrentAttachment.getFileName();
                mImage.setImageUrl(baseUrl + filePath, mImageLoader);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImagePathTV.setText(filePath);
            }

            // Cleared whether or not it was set, so a later upload result cannot reuse an old
            // attachment.
            mCurrentAttachment = null;

            return;
        }
        else if (requestType == (GET_NEXT_NUM_REQ)) {
            // A null key leaves the number unset, so uploads stay blocked for this new code.
            if (entityKey != null) {
                LogF.d(TAG, "Next activity code num [" + entityKey + "]");

                mActivityCodeNum = entityKey;
                mActivityCodeNumTV.setText(entityKey);
            }
            else {
                LogF.e(TAG, "Entity key is null! Cannot start file picker!");
            }

            return;
        }

        // Reached only for create, edit and delete.
        mDialog.dismiss();
    }

    /**
     * Errors leave the editor open, except a not-found message, which is taken to mean the code
     * was deleted: the listener removes it by its original name and the editor closes. A queued
     * result only shows a toast.
     */
    @Override
    public void OpsProgressionError(int requestType, int httpCode, String error, OpsProgressDialog.OpsErrorResultEnum errorResult) {
        if (errorResult == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            // Not found
            if (error.contains("No work activity code with name")) {
                // We assume the work activity code was deleted
                // Notify the listener to delete this
                mListener.onWorkActivityCodeDelete(mOriginalName, mPosition);
                mDialog.dismiss();
            }
            else {
                // Catch-all
                LogF.e(TAG, "Operation failed. Code " + httpCode + " Message " + error);
            }
        }
        else if (errorResult == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Activity-result code for the file chooser; it shares the value 2 with DELETE_REQ without
     * clashing, because it is matched only in onActivityResult.
     */
    private static final int PICK_FILE_REQUEST_CODE = 2;
    /**
     * Progress request type for uploads, checked in OpsProgressionOK together with the other
     * request types.
     */
    private static final int UPLOAD_REQUEST_CODE = 3;

    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private final int MY_STORAGE_PERMISSION = 103;
    /**
     * Attachment being uploaded; set when a file is picked and read when the upload succeeds.
     */
    private AttachmentData mCurrentAttachment = null;

    /**
     * Opens a system picker for any file type, GET_CONTENT before KitKat and the document picker
     * limited to openable items from KitKat on; the result returns to onActivityResult.
     */
    private void startFileChooser() {
        // Handle the pick logic
        Intent chooser = new Intent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            chooser = new Intent(Intent.ACTION_GET_CONTENT);
            chooser.setType("*/*");
            startActivityForResult(chooser, PICK_FILE_REQUEST_CODE);
        }
        else {
            chooser = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            chooser.setType("*/*");
            chooser.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(chooser, PICK_FILE_REQUEST_CODE);
        }
    }

    /**
     * Handles only the file chooser result: builds an attachment record for the picked URI and
     * starts its upload into the code's folder, for example files:/activity/12. A success carries
     * on in OpsProgressionOK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the intent is not null!
                if (data != null) {
                    // Get the file path
                    Uri inputUri = data.getData();
                    if (inputUri == null) {
                        LogF.e(TAG, "Cannot get path to attachment! Attachment cannot be attached.");
                        return;
                    }
                    Context context = getContext();
                    if (context == null) {
                        LogF.e(TAG, "Context is null! Attachment cannot be attached.");
                        return;
                    }
                    // The display name is sent unchanged to the upload but stored encoded on the
                    // attachment, and the encoded form is the one the preview path uses after
                    // upload.
                    String filename = UriHelper.getFilename(context, inputUri);

                    LogF.d(TAG, "Pick file path [" + inputUri.toString() + "], filename [" + filename + "]");

                    mCurrentAttachment = new AttachmentData();
                    mCurrentAttachment.setFilePath(inputUri.toString());
                    mCurrentAttachment.setFileDate(DateHelper.formatDateTime(new Date()));
                    mCurrentAttachment.setFileType(AttachmentTypeEnum.PHOTO);
                    mCurrentAttachment.setComments(null);
                    mCurrentAttachment.setFileName(UriHelper.getEncoded(filename));
                    // Relies on mActivityCodeNum, which the upload button checks before it opens
                    // the chooser.
                    String folder = "/activity/" + mActivityCodeNum;
                    mCurrentAttachment.setFolder(folder);

                    // Call the request manager to upload the file
                    int requestID = RequestManager.uploadAttachment(getActivity(), "files:" + folder, inputUri.toString(), filename);
                    mCurrentAttachment.setRequestID(requestID);

                    // Start op
                    OpsProgressDialog dialog = new OpsProgressDialog(getActivity(), this, UPLOAD_REQUEST_CODE);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.start(requestID);
                }
                else {
                    LogF.e(TAG, "No data found in intent. Cannot save attachment!");
                }
            }
            else {
                LogF.d(TAG, "No file to save.");
            }
        }
        else {
            LogF.d(TAG, "Unhandled request code: " + requestCode);
        }
    }
}
