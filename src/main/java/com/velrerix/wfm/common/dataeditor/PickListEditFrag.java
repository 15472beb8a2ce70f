/*
 * Dialog that creates a new PickList or edits an existing one. To edit, setPickList must be called
 * before the dialog is built; otherwise onCreateDialog starts from an empty PickList and marks the
 * session as new. The name and description fields open OneLineTextDialogFrag and the business
 * field opens PickListDialogFrag; each writes the chosen value back into its TextView through the
 * callbacks here. On save, the button handler set in onStart validates the name, copies the fields
 * into the PickList, builds a PickListMessage and queues a create or update request. An
 * OpsProgressDialog reports the outcome to OpsProgressionOK or OpsProgressionError, which notify
 * the target fragment or delete the queued request.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.PickListMessage;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.PickList;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class PickListEditFrag extends DialogFragment implements OneLineTextDialogFrag.OLTDialogListener, OpsProgressDialog.OpsProgressionListener, PickListDialogFrag.PLDialogListener {
    private static final String TAG = "PickListEditFrag";

    /**
     * Kept so that onStart can replace the positive and negative button handling once the dialog
     * exists.
     */
    private AlertDialog mDialog;

    /**
     * The target fragment, taken in onAttach, which receives the create or save result after a
     * request succeeds.
     */
    private PickListEditFragListener mListener;
    private Context mContext;
    private TextView mNameTV;
    private TextView mDescriptionTV;
    private TextView mBusinessNameTV;
    private ImageView mDeleteBusinessBtn;

    /**
     * Edited in place: field values are copied into it on save, and a successful create also
     * stores the returned internal name.
     */
    private PickList mPickList;
    /**
     * Chooses between the create and update requests on save, and therefore which identifier tag
     * the progress dialog carries.
     */
    private boolean mIsNew = false;
    /**
     * Id that RequestManager returned for the most recently queued request; OpsProgressionError
     * uses it to delete that request.
     */
    private int mRequestID = 0;

    /**
     * Identifiers handed to OpsProgressDialog and returned in its callbacks, telling them which
     * kind of request finished.
     */
    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The target fragment receives the create/save events
            mListener = (PickListEditFragListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement " + PickListEditFragListener.class.getName());
        }
    }

    public interface PickListEditFragListener {
        void onPickListCreate(PickList pickList);
        void onPickListSave(PickList pickList, int position);
    }

    public void setPickList(PickList pickList) {
        mPickList = pickList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // A null PickList means a new one: an empty PickList is created so the prefill, the field
        // dialogs and the save path all work on an object.
        if (mPickList == null) {
            builder.setTitle(R.string.dialog_pick_list_new);
            mPickList = new PickList();
            mIsNew = true;
        } else {
            builder.setTitle(R.string.dialog_pick_list_edit);
            mIsNew = false;
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflated with a null parent because AlertDialog supplies its own container through
        // setView.
        View v = inflater.inflate( R.layout.pick_list_edit_frag, null, false);
        builder.setView(v);

        mNameTV = v.findViewById(R.id.vPickListName);
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                // Targets this fragment so that onOLTDialogOK receives the edited text. The
                // TextView is passed along, so one callback serves both the name and the
                // description.
                dialog.setTargetFragment(PickListEditFrag.this, 0);
                dialog.setTitle(getString(R.string.pick_list_name));
                dialog.setTextView(mNameTV);
                dialog.setFieldValue(mPickList.getName());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mDescriptionTV = v.findViewById(R.id.vPickListDesc);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                dialog.setTargetFragment(PickListEditFrag.this, 0);
                dialog.setTitle(getString(R.string.pick_list_desc));
                dialog.setTextView(mDescriptionTV);
                dialog.setFieldValue(mPickList.getDescription());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });

        mBusinessNameTV = v.findViewById(R.id.vPickListBusinessTV);
        mBusinessNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the user's business names so they can select
                List<String> businessNames = BaseApp.getUserBusinesses();

                PickListDialogFrag dialog = new PickListDialogFrag();
                // Get the business name pick list
                List<PickItem> businessNamePickList = PickListLifecycle.getPickListItems(mContext, "BusinessName");
                // Preselect the user's first business, if any
                if (businessNames != null && !businessNames.isEmpty()) {
                    dialog.setListAndSelectionValues(businessNamePickList, businessNames.get(0));
                } else {
                    // The business name box will remain empty...
                    dialog.setListAndSelectionValues(businessNamePickList, null);
                }
                // Tags the dialog with the same 'BusinessName' key used to load its items;
                // onPLDialogOK receives it back as the action.
                dialog.setAction("BusinessName");
                dialog.setTextView(mBusinessNameTV);
                dialog.setTargetFragment(PickListEditFrag.this, 0);
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });

        // The business delete button...
        mDeleteBusinessBtn = v.findViewById(R.id.vPickListBusinessDeleteBtn);
        // When the button is hidden, the business field can change only through the pick list
        // dialog.
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
            // The user can only clear the field if they are administrators AND they haven't been specifically assigned to the business.
            mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBusinessNameTV.setText(null); // Clear the field
                }
            });
        } else {
            // Else just hide it.
            mDeleteBusinessBtn.setVisibility(View.GONE);
        }

        // This empty listener still makes the dialog create a positive button. onStart then
        // replaces its click handling so that a failed check does not close the dialog.
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Handled in onStart()...
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Prefills from the PickList being edited; for a new one the fields show whatever a
        // freshly constructed PickList holds.
        mNameTV.setText(mPickList.getName());
        mDescriptionTV.setText(mPickList.getDescription());
        mBusinessNameTV.setText(mPickList.getBusinessName());

        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getButton returns the buttons only after the dialog is shown, hence this runs in
        // onStart. Replacing the View listener bypasses the automatic dismiss that AlertDialog
        // applies to builder buttons.
        Button positiveButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mName = mNameTV.getText().toString();
                // An empty name puts an error on the field and leaves the dialog open, while the
                // description and business may be saved as empty strings.
                if (mName.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                } else {
                    mNameTV.setError(null);

                    // The PickList is modified only after the name passes the check, so a rejected
                    // save leaves it untouched.
                    mPickList.setName(mName);
                    mPickList.setDescription(mDescriptionTV.getText().toString());
                    mPickList.setBusinessName(mBusinessNameTV.getText().toString());

                    // Build the XML
                    String request = null;
                    // If the message cannot be built, the error is logged, no request is queued
                    // and the dialog stays open.
                    try {
                        request = new PickListMessage().build(mContext, mPickList);
                    } catch (ParserConfigurationException pce) {
                        LogF.e(TAG, "Failed to build PickListMessage!", pce);
                        return;
                    } catch (TransformerException te) {
                        LogF.e(TAG, "Failed to build PickListMessage!", te);
                        return;
                    }

                    // Each save overwrites mRequestID with the id of the newly queued request.
                    if (mIsNew) {
                        // Make the Create Request
                        mRequestID = RequestManager.createPickList(mContext, request);
                        // Start the 'progress' listener
                        OpsProgressDialog opsProgressDialog = new OpsProgressDialog(mContext, PickListEditFrag.this, CREATE_REQ);
                        opsProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        opsProgressDialog.start(mRequestID);
                    } else {
                        // Make the Edit Request
                        mRequestID = RequestManager.updatePickList(mContext, mPickList.getInternalName(), request);
                        // Start the 'progress' listener
                        OpsProgressDialog opsProgressDialog = new OpsProgressDialog(mContext, PickListEditFrag.this, EDIT_REQ);
                        opsProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        opsProgressDialog.start(mRequestID);
                    }
                    // Don't dismiss yet. Wait for the OpsProgressDialog above to complete the request.
                }
            }
        });

        // Cancels through the fragment's dialog, so unlike the save button this closes it straight
        // away.
        Button negativeButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickListEditFrag.this.getDialog().cancel();
            }
        });
    }

    @Override
    public void onOLTDialogCancel() {

    }

    @Override
    public void onOLTDialogOK(TextView textView, String value) {
        // Blank or whitespace-only input clears the field, and any other input is kept as typed
        // without trimming; for example, '  ' becomes '' and ' Tools ' stays ' Tools '.
        if (value != null && !value.trim().isEmpty()) {
            textView.setText(value);
        } else {
            // Clear the old val...
            textView.setText("");
        }
    }

    @Override
    public void onPLDialogOK(String action, TextView textView, String value, boolean stillActive) {
        // Same blank-to-empty rule as onOLTDialogOK; the action and stillActive arguments are not
        // used.
        if (value != null && !value.trim().isEmpty()) {
            textView.setText(value);
        } else {
            // Clear the old val...
            textView.setText("");
        }
    }

    @Override
    public void OpsProgressionOK(int identifier, String intName, String publishedDate) {
        // The create/edit request completed successfully.
        LogF.d(TAG, "OpsProgressionOK: " + identifier);
        // For a create, the internal name from the server is stored before notifying, so the
        // listener gets a PickList that a later edit can update by that name. The dialog closes
        // only after this success path.
        if (identifier == CREATE_REQ) {
            // Yes, a new Pick List has been created.
            mPickList.setInternalName(intName);
            // Notify the listener...
            mListener.onPickListCreate(mPickList);
        } else if (identifier == EDIT_REQ) {
            // Yes, a Pick List has been edited.
            // Notify the listener...
            mListener.onPickListSave(mPickList, 0);
        }
        // Finish up our dialog
        getDialog().dismiss();
    }

    @Override
    public void OpsProgressionError(int identifier, int code, String errcode, OpsProgressDialog.OpsErrorResultEnum level) {
        // The request failed so delete it.
        if (identifier == CREATE_REQ || identifier == EDIT_REQ) {
            // A failed request is removed from RequestManager by its id, and the dialog is left
            // open so the save can be tried again.
            LogF.d(TAG, "OpsProgressionError: Deleting request id " + mRequestID);
            RequestManager.deleteRequest(mContext, mRequestID);
        }
    }
}
