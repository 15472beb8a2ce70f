package com.velrerix.wfm.common.dataeditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.WorkActionMessage;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.WorkAction;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Allow the user to edit the properties of a WorkAction.
 */
public class WorkActionEditFrag extends DialogFragment implements
        OneLineTextDialogFrag.OLTDialogListener,
        MultiLineTextDialogFrag.MLTDialogListener,
        PickListDialogFrag.PLDialogListener,
        OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "WorkActionEditFrag";

    /**
     * Request codes handed to OpsProgressDialog and returned as requestType in the progress
     * callbacks to tell which operation finished.
     */
    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;

    private Context mContext;
    private TextView mNameTV;
    private TextView mDescriptionTV;
    private TextView mActionTV;
    private TextView mKeyTV;
    private CheckBox mIsMandatoryCB;
    private CheckBox mIsActiveCB;
    /**
     * Name at the time editing began. Update and delete requests identify the action by it,
     * because the user may change the name before saving.
     */
    private String mOriginalName;

    private WorkAction mAction;

    private AlertDialog mDialog;

    private WorkActionEditFragListener mListener;
    private boolean mIsNew = false;
    /**
     * Adapter position of the item being edited. Stays -1 in create mode and is passed back
     * unchanged to the listener.
     */
    private int mPosition = -1;

    /**
     * A listener that's notified whenever the user desires to perform edit or
     * delete operations on the data represented by this fragment.
     */
    public interface WorkActionEditFragListener {
        public void onWorkActionCreate(WorkAction workAction);
        public void onWorkActionEdit(WorkAction workAction, int pos);
        public void onWorkActionDelete(String id, int pos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is the target fragment set by the caller, not the host activity; a
            // target that does not implement the interface fails here at attach time.
            mListener = (WorkActionEditFragListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Calling Fragment must implement "+WorkActionEditFragListener.class.getName());
        }
    }

    /**
     * Set the data to be operated on by the dialog. If null, then the dialog
     * runs in "create new item" mode with blank defaults. Else the dialog
     * runs in a "edit existing item" mode.
     */
    public void setWorkAction(WorkAction workAction, int pos) {
        // Null leaves mAction, mOriginalName and mPosition untouched, so onCreateDialog sees
        // mAction == null and switches to create mode. A null call after a non-null one keeps the
        // earlier item.
        if (workAction != null) {
            mAction = workAction;
            mOriginalName = workAction.getName();
            mPosition = pos;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContext = getContext();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // mAction being null is the only signal for create mode; mIsNew then drives the Save and
        // Delete handling in onStart.
        if (mAction == null) {
            // We're in "add new" mode.
            builder.setTitle(R.string.dialog_new_action_code);
            mAction = new WorkAction();
            mAction.setIsActive(true);
            mAction.setAction("FORM");
            mAction.setIsMandatory(false);
            mIsNew = true;
        } else {
            // We're in "edit" mode.
            builder.setTitle(mAction.getName());
            mIsNew = false;
        }

        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.work_action_edit_frag, null, false);
        builder.setView(dialogView);

        // Set per-TextView dialog launchers.
        // Work action name:
        mNameTV = (TextView)dialogView.findViewById(R.id.vNameTV);
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                dialog.setTargetFragment(WorkActionEditFrag.this, 0);
                dialog.setTitle(getString(R.string.pick_item_name));
                dialog.setTextView(mNameTV);
                // Seeded from mAction, which onOLTDialogOK keeps in step with mNameTV.
                dialog.setFieldValue(mAction.getName());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });
        // Action:
        mActionTV = (TextView)dialogView.findViewById(R.id.vActionTV);
        mActionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickListDialogFrag dialog = new PickListDialogFrag();
                // The current selection comes from mAction, which onPLDialogOK keeps in step with
                // mActionTV.
                String[] workActions = mContext.getResources().getStringArray(R.array.work_actions);
                dialog.setListAndSelectionValues(workActions, mAction.getAction());
                dialog.setTextView(mActionTV);
                dialog.setTargetFragment(WorkActionEditFrag.this, 0);
                dialog.show(getFragmentManager(), "pl_dialog");
            }
        });
        // Key:
        mKeyTV = (TextView)dialogView.findViewById(R.id.vKeyTV);
        mKeyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag dialog = new OneLineTextDialogFrag();
                dialog.setTargetFragment(WorkActionEditFrag.this, 0);
                dialog.setTitle(getString(R.string.field_key));
                dialog.setTextView(mKeyTV);
                // onOLTDialogOK writes only the name back to mAction, so this picker is seeded
                // with the key as it was loaded, not with an entry made since.
                dialog.setFieldValue(mAction.getKey());
                dialog.show(getFragmentManager(), "olt_dialog");
            }
        });
        // Description:
        mDescriptionTV = (TextView)dialogView.findViewById(R.id.vDescriptionTV);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiLineTextDialogFrag dialog = new MultiLineTextDialogFrag();
                dialog.setTargetFragment(WorkActionEditFrag.this, 0);
                dialog.setFieldName(getString(R.string.field_description));
                dialog.setTextView(mDescriptionTV);
                dialog.setFieldValue(mAction.getDescription());
                dialog.show(getFragmentManager(), "mlt_dialog");
            }
        });
        // IsActive:
        mIsActiveCB = (CheckBox)dialogView.findViewById(R.id.vIsActiveCB);
        // IsMandatory:
        mIsMandatoryCB = (CheckBox)dialogView.findViewById(R.id.vIsMandatoryCB);

        // Only attach "OK" and "Cancel" buttons to the base view. Other
        // buttons are may be added based on the dialog mode and are handled
        // elsewhere.
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            // An empty listener still makes the button appear; onStart replaces the button's own
            // click listener so that Save does not dismiss the dialog automatically.
            public void onClick(DialogInterface dialog, int id) {
                // Handled in onStart().
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        // Delete exists only in edit mode; onStart must not touch BUTTON_NEUTRAL in create mode
        // because the button is not there.
        if (!mIsNew) {
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Handled in onStart().
                }
            });
        }

        // On Save every field is read back from these views into mAction, so the views, not
        // mAction, decide what is sent.
        mNameTV.setText(mAction.getName());
        mDescriptionTV.setText(mAction.getDescription());
        mActionTV.setText(mAction.getAction());
        mKeyTV.setText(mAction.getKey());
        mIsMandatoryCB.setChecked(mAction.getIsMandatory());
        mIsActiveCB.setChecked(mAction.getIsActive());

        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, and only after that does getButton return the buttons
        // used below.
        super.onStart();

        // To prevent the dialog from closing immediately after clicking the positive button
        // we have to override its onClickListener after the dialog shows and not in an
        // earlier onCreateDialog event.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user has tapped "Save".
                // Kick off a work action create/update request.
                String nameString = mNameTV.getText().toString();
                // Returning without dismissing keeps the dialog open with the error shown; this
                // only works because the listener replaced the default one.
                if (nameString == null || nameString.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                }
                mNameTV.setError(null);
                mAction.setName(nameString);
                String descriptionString = mDescriptionTV.getText().toString();
                mAction.setDescription(descriptionString);
                String actionString = mActionTV.getText().toString();
                mAction.setAction(actionString);
                String keyString = mKeyTV.getText().toString();
                mAction.setKey(keyString);
                mAction.setIsMandatory(mIsMandatoryCB.isChecked());
                mAction.setIsActive(mIsActiveCB.isChecked());

                String message = null;
                // If the message cannot be built, no request is sent and the dialog stays open;
                // the failure is only logged.
                try {
                    message = new WorkActionMessage().build(getActivity(), mAction);
                } catch (ParserConfigurationException e) {
                    LogF.e(TAG, "Failed to build WorkActionMessage!", e);
                    return;
                } catch (TransformerException e) {
                    LogF.e(TAG, "Failed to build WorkActionMessage!", e);
                    return;
                }
                // Create sends only the message. Update also passes mOriginalName, because the
                // name inside the message may already differ from the stored one.
                if (mIsNew) {
                    int requestId = RequestManager.createWorkAction(mContext, message);
                    // Start the dialog and display it on screen.
                    OpsProgressDialog pd = new OpsProgressDialog(mContext, WorkActionEditFrag.this, CREATE_REQ);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.start(requestId);
                } else {
                    int requestId = RequestManager.updateWorkAction(mContext, mOriginalName, message);
                    // Start the dialog and display it on screen.
                    OpsProgressDialog pd = new OpsProgressDialog(mContext, WorkActionEditFrag.this, EDIT_REQ);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.start(requestId);
                }
            }
        });

        if (!mIsNew) {
            mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user has chosen to delete the work action.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // Cancelling this confirmation closes only the confirmation; the edit dialog
                    // stays open.
                    builder.setMessage(R.string.dialog_delete_work_action).setTitle(R.string.dialog_confirm_title);

                    // Add the buttons
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User tapped OK.
                            int requestId = RequestManager.deleteWorkAction(mContext, mOriginalName);
                            // Start the dialog and display it on screen.
                            new OpsProgressDialog(mContext, WorkActionEditFrag.this, DELETE_REQ).start(requestId);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog. Exit.
                            dialog.cancel();
                        }
                    });

                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
    }

    ///// OneLineTextDialogFrag.OLTDialogListener methods. /////

    @Override
    public void onOLTDialogCancel() {
        // No-op
    }

    @Override
    public void onOLTDialogOK(TextView textView, String fieldValue) {

        // Blank or whitespace-only input clears the field. mAction still receives fieldValue as
        // given, but Save re-reads mNameTV, so the cleared text is what gets saved.
        if (fieldValue != null && !fieldValue.trim().isEmpty()) {
            textView.setText(fieldValue);
        } else {
            textView.setText("");
        }
        // Keep the corresponding property in sync with the UI.
        if (textView == mNameTV) {
            mAction.setName(fieldValue);
        }
    }

    ///// MultiLineTextDialogFrag.MLTDialogListener methods. /////

    @Override
    public void onMLTDialogCancel() {
        // No-op
    }

    @Override
    public void onMLTDialogOK(String s, TextView textView, String fieldValue) {

        // Same rule as onOLTDialogOK: blank input clears the view, and Save takes the description
        // from the view.
        if (fieldValue != null && !fieldValue.trim().isEmpty()) {
            textView.setText(fieldValue);
        } else {
            textView.setText("");
        }
        // Keep the corresponding property in sync with the UI.
        if (textView == mDescriptionTV) {
            mAction.setDescription(fieldValue);
        }
    }

    @Override
    public void onMLTDialogOK(String fieldName, String tag, String fieldValue) {
        // No-op
    }

    ///// PickListDialogFrag.PLDialogListener interface methods /////

    @Override
    public void onPLDialogOK(String fieldName, TextView textView, String pickItem, boolean isRefresh) {

        // Same rule for the action pick: blank clears the view, and Save reads mActionTV.
        if (pickItem != null && !pickItem.trim().isEmpty()) {
            textView.setText(pickItem);
        } else {
            textView.setText("");
        }
        // Keep the corresponding property in sync with the UI.
        if (textView == mActionTV) {
            mAction.setAction(pickItem);
        }
    }


    ///// OpsProgressDialog.OpsProgressionListener methods /////

    @Override
    public void OpsProgressionOK(int requestType, String operationResponse, String message) {
        // operationResponse: If create/edit, this is the name of the
        // updated work action. If delete, this is the original name.
        if (requestType == CREATE_REQ) {
            // Fetches the saved action by the name the server returned; the listener is still
            // handed the local mAction.
            RequestManager.getWorkAction(mContext, operationResponse);
            // Notify the target fragment of success and handle it there.
            mListener.onWorkActionCreate(mAction);
        } else if (requestType == EDIT_REQ) {
            // With a changed name the listener sees a delete of the old row at mPosition followed
            // by a create, so the action moves to the end of the list with its update count raised
            // by one.
            if (mOriginalName.equals(mAction.getName())) {
                // User did not change the name. We'll do an upsert of the
                // existing work action.
                RequestManager.getWorkAction(mContext, operationResponse);
                mListener.onWorkActionEdit(mAction, mPosition);
            } else {
                // Delete the original and create a new one with the updated name.
                mListener.onWorkActionDelete(mOriginalName, mPosition);
                mAction.setUpdateCount(mAction.getUpdateCount()+1);
                mListener.onWorkActionCreate(mAction);
            }
        } else if (requestType == DELETE_REQ) {
        	mListener.onWorkActionDelete(operationResponse, mPosition);
        }

        // Clean up.
        mDialog.dismiss();
    }

    @Override
    public void OpsProgressionError(int requestType, int statusCode, String errorMessage,
                                    OpsProgressDialog.OpsErrorResultEnum errorResult) {
        // The edit dialog is not dismissed on errors, except a delete of an action the server no
        // longer has, so the user can retry. Results other than HTTP_CODE and QUEUED are ignored.
        if (errorResult == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            // Some don't-care conditions.
            if (requestType == DELETE_REQ &&
                    errorMessage.contains("No work action with name")) {
                // Treat this case as if the delete was successful, since the
                // work action doesn't exist on the server.
                mListener.onWorkActionDelete(mOriginalName, mPosition);
                mDialog.dismiss();
                return;
            }

            LogF.e(TAG, "Operation failed. Code "+statusCode+" Message "+errorMessage);
        } else if (errorResult == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            // A queued request only shows a toast; the listener is not told, so the list is not
            // updated for the queued change.
            Toast.makeText(getActivity(), R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
    }
}
