/*
 * Shows a dialog for creating, editing or deleting one skill, working on a Skill that the caller
 * passes to setSkill, or on a fresh one that onCreateDialog makes when none was passed. Each field
 * opens a child text or pick-list dialog that targets this fragment, and the child's OK callback
 * writes the chosen value into both the TextView and the Skill. Save and Delete are rewired in
 * onStart so the dialog stays open while an OpsProgressDialog runs the request that RequestManager
 * queued. The progress dialog's success or error callback is keyed by request code, tells the
 * target fragment's listener what changed, and can dismiss this dialog.
 */
package com.velrerix.wfm.common.dataeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.ErrorCode;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.SkillMessage;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class SkillEditFrag extends DialogFragment
        implements OneLineTextDialogFrag.OLTDialogListener,
        MultiLineTextDialogFrag.MLTDialogListener,
        PickListDialogFrag.PLDialogListener,
        OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "SkillEditFrag";

    // Request codes for OpsProgressDialogue
    private static final int CREATE_REQ = 0;
    /**
     * The progress callbacks receive these codes back as requestType, which is how
     * OpsProgressionOK and OpsProgressionError tell create, edit and delete apart.
     */
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;

    private Context mContext;
    /**
     * Taken from the target fragment in onAttach; every success path and the not-found delete path
     * report through it.
     */
    private SkillEditFragListener mListener;
    /**
     * Kept from onCreateDialog so onStart can reach its buttons and the progress callbacks can
     * dismiss it.
     */
    private AlertDialog mDialog;

    /**
     * Set in onCreateDialog from whether setSkill supplied a skill; it picks the title, whether
     * Delete exists, and create versus update on Save.
     */
    private boolean mIsNew = false;

    private Skill mSkill;
    /**
     * Copied in setSkill, so it stays null for a new skill; the update and delete requests and the
     * not-found delete path all use it rather than mSkill.
     */
    private String mSkillNum;

    /**
     * Adapter position of the edited row, which counts the list header, so it is one more than the
     * skill's list index; it stays -1 for a new skill.
     */
    private int mPosition = -1;

    // UI components
    private TextView mNameTV;
    private TextView mDescriptionTV;
    private TextView mBusinessNameTV;
    private ImageView mDeleteBusinessBtn;
    private TextView mRegionNameTV;
    private ImageView mDeleteRegionBtn;
    private CheckBox mIsActiveCB;
    private TextView mSkillNumTV;

    public interface SkillEditFragListener {
        void onSkillCreate(Skill skill);
        void onSkillEdit(Skill skill, int index);

        void onSkillDelete(String skillNum, int position);
    }

    /**
     * The listener comes from the target fragment, so the caller must call setTargetFragment
     * before showing this dialog; a target of the wrong type fails here with a message naming the
     * required interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the target fragment implements the callback interface
        try {
            mListener = (SkillEditFragListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The target fragment doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement " + SkillEditFrag.SkillEditFragListener.class.getName());
        }
    }

    /**
     * Set the entity to the supplied value in order to edit it.
     * @param skill the skill to edit
     * @param index the adaptor position of the skill
     */
    public void setSkill(Skill skill, int index) {
        // A null skill is ignored, leaving mSkill null so onCreateDialog treats the dialog as a
        // new skill and mPosition keeps -1.
        if (skill != null) {
            mSkill = skill;
            mSkillNum = skill.getSkillNum();
            mPosition = index;
        }
    }

    /**
     * Whether mSkill is null at this point selects new-skill mode; the fields are filled from
     * mSkill only after every view is found, so new and existing skills share one path.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContext = getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Determine whether this is a new skill or editing an existing one
        if (mSkill == null) {
            builder.setTitle(R.string.dialog_new_skill);
            // A new skill starts active, so its checkbox shows ticked.
            mSkill = new Skill();
            mSkill.setIsActive(true);
            mIsNew = true;
        } else {
            builder.setTitle(mSkill.getName());
            mIsNew = false;
        }

        // Inflate the dialog layout
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.skill_edit_frag, null, false);
        builder.setView(view);

        // Configure UI components
        mNameTV = view.findViewById(R.id.vNameTV);
        // The child dialog gets the TextView to update and targets this fragment, so onOLTDialogOK
        // receives the edited name.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
                frag.setTargetFragment(SkillEditFrag.this, CREATE_REQ);
                frag.setTitle(getString(R.string.pick_item_name));
                frag.setTextView(mNameTV);
                frag.setFieldValue(mSkill.getName());
                frag.show(getFragmentManager(), "olt_dialog");
            }
        });

        mDescriptionTV = view.findViewById(R.id.vDescriptionTV);
        // Same pattern as the name field, with the result arriving in onMLTDialogOK.
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiLineTextDialogFrag frag = new MultiLineTextDialogFrag();
                frag.setTargetFragment(SkillEditFrag.this, CREATE_REQ);
                frag.setFieldName(getString(R.string.field_description));
                frag.setTextView(mDescriptionTV);
                frag.setFieldValue(mSkill.getDescription());
                frag.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mBusinessNameTV = view.findViewById(R.id.vBusinessNameTV);
        // The pick list is preselected with the skill's current business; onPLDialogOK then stores
        // both the name and the number looked up from it.
        mBusinessNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApp.getUserBusinesses();
                PickListDialogFrag frag = new PickListDialogFrag();
                frag.setListAndSelectionValues(PickListLifecycle.getPickListItems(mContext, "BusinessName"), mSkill.getBusinessName());
                frag.setAction("BusinessName");
                frag.setTextView(mBusinessNameTV);
                frag.setTargetFragment(SkillEditFrag.this, CREATE_REQ);
                frag.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteBusinessBtn = view.findViewById(R.id.vSkillBusinessDeleteBtn);
        // Both name and number are cleared so no stale business number is sent on Save.
        mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBusinessNameTV.setText(null);
                mSkill.setBusinessName(null);
                mSkill.setBusinessNum(null);
            }
        });

        mRegionNameTV = view.findViewById(R.id.vRegionNameTV);
        // Region can be picked only by an administrator whose user business list is empty; for
        // anyone else the field is disabled and its clear button is hidden below.
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
            mRegionNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickListDialogFrag frag = new PickListDialogFrag();
                    // The preselection is the name of the region found by the skill's region
                    // number, or none when the number is null or no region matches.
                    List<PickItem> list = PickListLifecycle.getPickListItems(mContext, "RegionName");
                    Region region;
                    String selection = null;
                    if (mSkill.getRegionNum() != null) {
                        region = RegionLifecycle.getRegion(mContext, mSkill.getRegionNum());
                        if (region != null) {
                            selection = region.getName();
                        }
                    }
                    frag.setListAndSelectionValues(list, selection);
                    frag.setAction("RegionName");
                    frag.setTextView(mRegionNameTV);
                    frag.setTargetFragment(SkillEditFrag.this, CREATE_REQ);
                    frag.show(getFragmentManager(), "pl_dialog");
                }
            });
        } else {
            mRegionNameTV.setEnabled(false);
        }

        mDeleteRegionBtn = view.findViewById(R.id.vSkillRegionDeleteBtn);
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
            mDeleteRegionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the number is cleared because the Skill keeps the region by number and
                    // the name is looked up just for display.
                    mRegionNameTV.setText(null);
                    mSkill.setRegionNum(null);
                }
            });

        } else {
            mDeleteRegionBtn.setVisibility(View.GONE);
        }

        mIsActiveCB = view.findViewById(R.id.vIsActiveCB);

        mSkillNumTV = view.findViewById(R.id.vSkillNumTV);

        // A listener is still passed so that AlertDialog creates the button that onStart later
        // rewires.
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The onClick method is overridden in onStart() to prevent autodismiss.
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Delete exists only for an existing skill, and onStart wires it under the same condition.
        if (!mIsNew) {
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The onClick method is overridden in onStart() to prevent autodismiss.
                }
            });
        }

        // Populate the fields with existing data
        mNameTV.setText(mSkill.getName());
        mDescriptionTV.setText(mSkill.getDescription());
        mBusinessNameTV.setText(mSkill.getBusinessName());
        // The shown region name is resolved from the stored number and stays blank if the number
        // is null or unknown.
        String regionName = null;
        if (mSkill.getRegionNum() != null) {
            Region region = RegionLifecycle.getRegion(mContext, mSkill.getRegionNum());
            if (region != null) {
                regionName = region.getName();
            }
        }
        mRegionNameTV.setText(regionName);
        mIsActiveCB.setChecked(mSkill.getIsActive());
        mSkillNumTV.setText(mSkill.getSkillNum());

        // Create the AlertDialog object and return it
        mDialog = builder.create();
        return mDialog;
    }

    /**
     * Buttons can be fetched only once the dialog is shown, which super.onStart does; replacing
     * the button's View listener bypasses AlertDialog's dismiss-after-click, so the dialog stays
     * open until a progress callback dismisses it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Configure OK Button to override onClick and prevent autodismiss
        Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validate data. At present just the Skill name field
                String name = mNameTV.getText().toString();
                // An empty name puts an error on the field and returns with the dialog still open
                // and no request sent.
                if (name == null || name.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                } else {
                    mNameTV.setError(null);
                    mSkill.setName(name);
                }

                // The text views, not the child callbacks, are the final source for these fields;
                // the business number was already set when the business was picked or cleared.
                String description = mDescriptionTV.getText().toString();
                mSkill.setDescription(description);

                String businessName = mBusinessNameTV.getText().toString();
                mSkill.setBusinessName(businessName);

                // The checkbox is read only here, so toggling it has no effect until Save.
                mSkill.setIsActive(mIsActiveCB.isChecked());

                // Convert the entity to XML
                String msg = null;
                // If the message cannot be built, the failure is only logged and the dialog stays
                // open with nothing sent.
                try {
                    msg = new SkillMessage().build(mContext, mSkill);
                } catch (ParserConfigurationException e) {
                    LogF.e(TAG, "Failed to build SkillMessage!", e);
                    return;
                } catch (TransformerException e) {
                    LogF.e(TAG, "Failed to build SkillMessage!", e);
                    return;
                }

                // Make the request and update or insert the skill
                if (mIsNew) {
                    // The request ID ties the progress dialog to the queued request, and
                    // CREATE_REQ comes back as requestType in its callbacks.
                    int requestID = RequestManager.createSkill(mContext, msg);
                    OpsProgressDialog opsDialog = new OpsProgressDialog(mContext, SkillEditFrag.this, CREATE_REQ);
                    opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    opsDialog.start(requestID);

                } else {
                    // Updates are addressed by the skill number saved in setSkill.
                    int requestID = RequestManager.updateSkill(mContext, mSkillNum, msg);
                    OpsProgressDialog opsDialog = new OpsProgressDialog(mContext, SkillEditFrag.this, EDIT_REQ);
                    opsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    opsDialog.start(requestID);
                }
            }
        });

        if (!mIsNew) {
            // Configure delete button to override onClick and prevent autodismiss
            positiveButton = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            // The neutral button is reused as Delete and opens a separate confirmation; only its
            // OK sends the delete request, tracked under DELETE_REQ, while Cancel leaves the edit
            // dialog open.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pop up 'Are you sure' dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.dialog_delete_skill).setTitle(R.string.dialog_confirm_title);
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Delete skill
                            int requestID = RequestManager.deleteSkill(mContext, mSkillNum);
                            OpsProgressDialog opsDialog = new OpsProgressDialog(mContext, SkillEditFrag.this, DELETE_REQ);
                            opsDialog.start(requestID);
                        }
                    });

                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.cancel();
                        }
                    });
                    // Create the AlertDialog object and show it
                    AlertDialog confirmDialog = builder.create();
                    confirmDialog.show();
                }
            });
        }
    }

    /**
     * Blank or whitespace-only input clears the shown text, but the name is stored as given; Save
     * rereads the text view, so the saved name then matches what is shown.
     */
    @Override
    public void onOLTDialogOK(TextView textView, String value) {
        if (value == null || value.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(value);
        }

        if (textView == mNameTV) {
            mSkill.setName(value);
        }
    }

    @Override
    public void onOLTDialogCancel() {
        // Nothing to do
    }

    /**
     * Same handling as onOLTDialogOK, applied to the description field.
     */
    @Override
    public void onMLTDialogOK(String field, TextView textView, String value) {
        if (value == null || value.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(value);
        }

        if (textView == mDescriptionTV) {
            mSkill.setDescription(value);
        }
    }

    @Override
    public void onMLTDialogOK(String field, String value, String extra) {
        // Do nothing
    }

    @Override
    public void onMLTDialogCancel() {
        // Nothing to do
    }

    /**
     * One callback serves both pick lists, told apart by which TextView comes back. A business
     * pick stores the name and the number looked up by that name; a region pick stores only the
     * number, and a null selection leaves the region unchanged.
     */
    @Override
    public void onPLDialogOK(String action, TextView textView, String selectedItemText, boolean done) {
        if (selectedItemText == null || selectedItemText.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(selectedItemText);
        }

        if (textView == mBusinessNameTV) {
            mSkill.setBusinessName(selectedItemText);
            String businessNum = BusinessLifecycle.getBusinessNumByName(mContext, selectedItemText);
            mSkill.setBusinessNum(businessNum);
        }
        if (textView == mRegionNameTV) {
            if (selectedItemText != null) {
                String regionNum = RegionLifecycle.getRegionNumByName(mContext, selectedItemText);
                mSkill.setRegionNum(regionNum);
            }
        }
    }

    /**
     * Called when a request succeeds; the listener is told according to the request code, then the
     * edit dialog closes for all three codes. For a delete, the result string is passed on as the
     * skill number.
     */
    @Override
    public void OpsProgressionOK(int requestType, String result, String additionalInfo) {
        if (requestType == CREATE_REQ) {
            // Update the entity to include the skillNum returned from the server
            mSkill.setSkillNum(result);
            // Notify the listener that the skill has been created
            mListener.onSkillCreate(mSkill);
        } else if (requestType == EDIT_REQ) {
            // The skill named by the result is also requested from the server before the listener
            // hears of the edit.
            RequestManager.getSkill(mContext, result);
            // Notify the listener that the skill has been updated
            mListener.onSkillEdit(mSkill, mPosition);
        } else if (requestType == DELETE_REQ) {
            // Notify the listener that the skill has been deleted
            mListener.onSkillDelete(result, mPosition);
        }
        // Dismiss the dialog
        mDialog.dismiss();
    }

    /**
     * A delete that fails because the server has no such skill is handled as a completed delete:
     * the listener removes it and the dialog closes. Any other HTTP failure is only logged, and a
     * queued request shows a toast; in both cases, and for any other result kind, the dialog stays
     * open.
     */
    @Override
    public void OpsProgressionError(int requestType, int resultCode, String message, OpsProgressDialog.OpsErrorResultEnum result) {
        if (result == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            // 1004: the skill to delete was not found on the server
            if (requestType == DELETE_REQ && resultCode == ErrorCode.ENTITY_NOT_FOUND) {
                // Notify the listener that the deleted skill was not found
                mListener.onSkillDelete(mSkillNum, mPosition);
                // Dismiss the dialog
                mDialog.dismiss();
            } else {
                LogF.e(TAG, "Operation failed. Code " + resultCode + " Message " + message);
            }
        } else if (result == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }

    }
}
