/*
 * Shows a dialog that creates, edits or deletes one Priority and sends the change to the server.
 * The host calls setPriority before showing the dialog, and onCreateDialog fills the form from
 * that priority, or from a fresh active Priority when none was set. The child text, number and
 * pick-list dialogs return their results through the listener callbacks, which write into both the
 * views and the shared mPriority. onStart wires Save and Delete, which build a request through
 * RequestManager and hand its sequence number to an OpsProgressDialog. That dialog reports back
 * through OpsProgressionOK or OpsProgressionError, which notify the target fragment's listener and
 * close the editor.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.ErrorCode;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.PriorityMessage;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Priority;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Every child dialog it opens targets this fragment, so their OK and cancel callbacks land here,
 * and the fields keep the form state between those callbacks.
 */
public class PriorityEditFrag extends DialogFragment implements OneLineTextDialogFrag.OLTDialogListener,
                                                                MultiLineTextDialogFrag.MLTDialogListener,
                                                                PickListDialogFrag.PLDialogListener,
                                                                NumberDialogFrag.NumberDialogListener,
                                                                OpsProgressDialog.OpsProgressionListener {

    private final static String TAG = "PriorityEditFrag";

    /**
     * Operation codes given to OpsProgressDialog and returned in the result callbacks, where they
     * decide which listener method runs.
     */
    private final static int CREATE_REQ = 0;
    private final static int EDIT_REQ = 1;
    private final static int DELETE_REQ = 2;

    private PriorityEditFragListener      mListener;
    private Context                       mContext;
    private Priority                      mPriority;
    /**
     * Server key captured in setPriority. Update and delete requests use it instead of the entity,
     * and it stays null for a new priority.
     */
    private String                        mPriorityNum;
    /**
     * Set in onCreateDialog to true when no priority was supplied. It chooses create versus update
     * and decides whether a Delete button exists.
     */
    private boolean                       mIsNew = false;
    /**
     * Row position in the host list, passed back unchanged in the edit and delete callbacks. It
     * stays -1 for a new priority.
     */
    private int                           mPosition = -1;
    private TextView                      mNameTV;
    private TextView                      mDescriptionTV;
    private TextView                      mBusinessNameTV;
    private TextView                      mRegionNameTV;
    private TextView                      mLevelTV;
    private CheckBox                      mIsEmergencyCB;
    private CheckBox                      mIsActiveCB;
    private TextView                      mPriorityNumTV;
    /**
     * Kept so onStart can reach the shown buttons and the result callbacks can dismiss the dialog.
     */
    private AlertDialog                   mDialog;
    private ImageView                     mDeleteBusinessBtn;
    private ImageView                     mDeleteRegionBtn;

    /**
     * Implemented by the target fragment, which applies each server result to its local store and
     * list.
     */
    public interface PriorityEditFragListener {
        void onPriorityCreate(Priority priority);
        void onPriorityEdit(Priority priority, int position);
        void onPriorityDelete(String priorityNum, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The caller must set the target fragment before show. A target of the wrong type
            // fails here with a clearer message, while a null target simply casts to a null
            // mListener.
            mListener = (PriorityEditFrag.PriorityEditFragListener) getTargetFragment();
        } catch (ClassCastException ex) {
            throw new ClassCastException("Calling Fragment must implement " +
                                         PriorityEditFragListener.class.getName());
        }
    }

    public void setPriority(Priority priority, int position) {
        // A null priority changes nothing, so onCreateDialog later finds mPriority null and builds
        // a new one.
        if (priority != null) {
            mPriority = priority;
            mPriorityNum = priority.getPriorityNum();
            mPosition = position;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getContext();
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // A new priority starts active with no number, and the title shows the new-priority label
        // instead of a name.
        if (mPriority == null) {
            builder.setTitle(R.string.dialog_new_priority);
            mPriority = new Priority();
            mPriority.setIsActive(true);
            mIsNew = true;
        } else {
            builder.setTitle(mPriority.getName());
            mIsNew = false;
        }

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.priority_edit_frag, null, false);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        mNameTV = view.findViewById(R.id.vNameTV);
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneLineTextDialogFrag dFrag = new OneLineTextDialogFrag();
                // Each child dialog is given the TextView to fill, so its OK callback can tell
                // which field changed by comparing that view.
                dFrag.setTargetFragment(PriorityEditFrag.this,0);
                dFrag.setTitle(getString(R.string.pick_item_name));
                dFrag.setTextView(mNameTV);
                dFrag.setFieldValue(mPriority.getName());
                dFrag.show(getFragmentManager(), "olt_dialog");
            }
        });

        mDescriptionTV = view.findViewById(R.id.vDescriptionTV);
        mDescriptionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiLineTextDialogFrag dFrag = new MultiLineTextDialogFrag();
                dFrag.setTargetFragment(PriorityEditFrag.this,0);
                dFrag.setFieldName(getString(R.string.field_description));
                dFrag.setTextView(mDescriptionTV);
                dFrag.setFieldValue(mPriority.getDescription());
                dFrag.show(getFragmentManager(), "mlt_dialog");
            }
        });

        mLevelTV = view.findViewById(R.id.vLevelTV);
        mLevelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NumberDialogFrag dFrag = new NumberDialogFrag();
                dFrag.setTargetFragment(PriorityEditFrag.this,0);
                dFrag.setFieldName(getString(R.string.field_priority_level));
                dFrag.setTextView(mLevelTV);
                // The level is a number, but the child dialog receives and returns it as text,
                // which onNumberDialogOK parses.
                dFrag.setFieldValue(String.valueOf(mPriority.getPriorityLevel()));
                dFrag.show(getFragmentManager(), "number_dialog");
            }
        });

        mIsEmergencyCB = view.findViewById(R.id.vIsEmergencyCB);

        mBusinessNameTV = view.findViewById(R.id.vBusinessNameTV);
        mBusinessNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseApp.getUserBusinesses();

                PickListDialogFrag dFrag = new PickListDialogFrag();
                // Offers the business names from the pick list and preselects the current business
                // when its stored number still resolves to a business.
                List<PickItem> list = PickListLifecycle.getPickListItems(mContext,
                        "BusinessName");
                String selectedTxt = null;
                if (mPriority.getBusinessNum() != null) {
                    Business loc = BusinessLifecycle.getBusinessByNumber(mContext, mPriority.getBusinessNum());
                    if (loc != null) selectedTxt = loc.getName();
                }
                dFrag.setListAndSelectionValues(list, selectedTxt);
                dFrag.setAction("BusinessName");
                dFrag.setTextView(mBusinessNameTV);
                dFrag.setTargetFragment(PriorityEditFrag.this, 0);
                dFrag.show(getFragmentManager(), "pl_dialog");
            }
        });

        mDeleteBusinessBtn = view.findViewById(R.id.vPriorityBusinessDeleteBtn);
        mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBusinessNameTV.setText(null);
                // Clearing drops both the shown name and the stored business number, so the next
                // save sends no business.
                mPriority.setBusinessNum(null);
            }
        });

        mRegionNameTV = view.findViewById(R.id.vRegionNameTV);
        // Only an administrator with no assigned businesses may pick or clear a region. Everyone
        // else sees the current region greyed out and no clear button.
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
            mRegionNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PickListDialogFrag dFrag = new PickListDialogFrag();
                    List<PickItem> list = PickListLifecycle.getPickListItems(mContext,
                            "RegionName");
                    String selectedTxt = null;
                    if (mPriority.getRegionNum() != null) {
                        Region loc = RegionLifecycle.getRegion(mContext, mPriority.getRegionNum());
                        if (loc != null) selectedTxt = loc.getName();
                    }
                    dFrag.setListAndSelectionValues(list, selectedTxt);
                    dFrag.setAction("RegionName");
                    dFrag.setTextView(mRegionNameTV);
                    dFrag.setTargetFragment(PriorityEditFrag.this, 0);
                    dFrag.show(getFragmentManager(), "pl_dialog");
                }
            });
        } else {
            mRegionNameTV.setEnabled(false);              // grey out
        }

        mDeleteRegionBtn = view.findViewById(R.id.vPriorityRegionDeleteBtn);
        if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
            mDeleteRegionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRegionNameTV.setText(null);
                    mPriority.setRegionNum(null);
                }
            });
        } else {
            mDeleteRegionBtn.setVisibility(View.GONE);           // make invisible
        }

        mIsActiveCB = view.findViewById(R.id.vIsActiveCB);
        mPriorityNumTV = view.findViewById(R.id.vPriorityNumTV);

        // Save and Delete get empty handlers here only so the buttons exist. onStart replaces
        // their click listeners so that a failed check can keep the dialog open, instead of the
        // default close on any button click.
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // An unsaved priority has nothing to delete, so the Delete button is added only when
        // editing.
        if (! mIsNew) {
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }

        // The form is filled from the entity once all views are bound. Business and region names
        // are looked up from their stored numbers, and a field is left empty when its lookup finds
        // nothing.
        mNameTV.setText(mPriority.getName());
        mDescriptionTV.setText(mPriority.getDescription());

        String busName = null;
        if (mPriority.getBusinessNum() != null) {
            Business loc = BusinessLifecycle.getBusinessByNumber(mContext, mPriority.getBusinessNum());
            if (loc != null) busName = loc.getName();
        }
        mBusinessNameTV.setText(busName);

        String regionName = null;
        if (mPriority.getRegionNum() != null) {
            Region loc = RegionLifecycle.getRegion(mContext, mPriority.getRegionNum());
            if (loc != null) regionName = loc.getName();
        }
        mRegionNameTV.setText(regionName);

        mLevelTV.setText(String.valueOf(mPriority.getPriorityLevel()));
        mIsEmergencyCB.setChecked(mPriority.getIsEmergency());
        mIsActiveCB.setChecked(mPriority.getIsActive());
        mPriorityNumTV.setText(mPriority.getPriorityNum());

        mDialog = builder.create();

        return mDialog;
    }

    @Override
    public void onStart() {
        // The dialog buttons exist only after super.onStart has shown the dialog, so their
        // listeners are replaced after that call.
        super.onStart();

        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is required, so an empty name puts an error on the field and the dialog
                // stays open.
                String txt = mNameTV.getText().toString();
                if (txt != null && !txt.isEmpty()) {
                    mNameTV.setError(null);
                    mPriority.setName(txt);

                    // Name, description and both check boxes are read from the views here.
                    // Business, region and level were already stored on the entity by the child
                    // dialog callbacks.
                    txt = mDescriptionTV.getText().toString();
                    mPriority.setDescription(txt);

                    mPriority.setIsEmergency(mIsEmergencyCB.isChecked());
                    mPriority.setIsActive(mIsActiveCB.isChecked());

                    String xmlDoc = null;
                    // If the XML message can't be built, the failure is logged, nothing is sent
                    // and the dialog stays open.
                    try {
                        PriorityMessage msg = new PriorityMessage();
                        xmlDoc = msg.build(mContext, mPriority);
                    } catch (ParserConfigurationException xe) {
                        LogF.e(TAG, "Failed to build PriorityMessage!", xe);
                        return;
                    } catch (TransformerException xe) {
                        LogF.e(TAG, "Failed to build PriorityMessage!", xe);
                        return;
                    }

                    // Create and update each return a sequence number that the progress dialog
                    // tracks, and the operation code tells the callback which case finished. The
                    // update is keyed by the number captured in setPriority.
                    if (mIsNew) {
                        int seqNumber = RequestManager.createPriority(mContext, xmlDoc);
                        OpsProgressDialog pDialog = new OpsProgressDialog(mContext, PriorityEditFrag.this, CREATE_REQ);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.start(seqNumber);

                    } else {
                        int seqNumber = RequestManager.updatePriority(mContext, mPriorityNum, xmlDoc);
                        OpsProgressDialog pDialog = new OpsProgressDialog(mContext, PriorityEditFrag.this, EDIT_REQ);
                        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pDialog.start(seqNumber);
                    }

                } else {
                    mNameTV.setError(getString(R.string.required_field));
                }

            }
        });

        if (! mIsNew) {
            mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete asks for confirmation in a second dialog, and only its OK button
                    // sends the delete request.
                    AlertDialog.Builder delBuilder = new AlertDialog.Builder(mContext);

                    delBuilder.setMessage(R.string.dialog_delete_priority)
                            .setTitle(R.string.dialog_confirm_title);

                    delBuilder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            int seqNumber = RequestManager.deletePriority(mContext, mPriorityNum);
                            OpsProgressDialog pDialog = new OpsProgressDialog(mContext, PriorityEditFrag.this, DELETE_REQ);
                            pDialog.start(seqNumber);
                        }
                    });

                    delBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog dialog = delBuilder.create();
                    dialog.show();
                }
            });
        }
    }

    @Override
    public void onOLTDialogOK(TextView textView, String txt) {

        // Blank or whitespace-only text is shown as empty, but the entity gets the raw text. Save
        // reads the name from the view again in any case.
        if (txt == null || txt.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(txt);
        }

        // Comparing identity with the stored view tells which field the child dialog was editing.
        if (textView == mNameTV) {
            mPriority.setName(txt);
        }
    }

    @Override
    public void onOLTDialogCancel() {
        // Nothing to do
    }

    @Override
    public void onMLTDialogOK(String fieldName, TextView textView, String txt) {

        if (txt == null || txt.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(txt);
        }

        if (textView == mDescriptionTV) {
            mPriority.setDescription(txt);
        }
    }

    @Override
    public void onMLTDialogOK(String fieldName, String fieldValue, String txt) {
        // Nothing to do
    }

    @Override
    public void onMLTDialogCancel() {
        // Nothing to do
    }

    @Override
    public void onPLDialogOK(String action, TextView v, String selection, boolean isAdd) {

        // A selection is shown as returned, and a blank one is shown as empty.
        if (selection == null || selection.trim().isEmpty()) {
            v.setText("");
        } else {
            v.setText(selection);
        }

        if (v == mBusinessNameTV) {
            // The business number is looked up from the chosen name and stored, even when the
            // selection is blank.
            String num = BusinessLifecycle.getBusinessNumByName(mContext, selection);
            mPriority.setBusinessNum(num);
        }

        // A null region selection leaves the stored region number as it was.
        if (v == mRegionNameTV && selection != null) {
            String regNum = RegionLifecycle.getRegionNumByName(mContext, selection);
            mPriority.setRegionNum(regNum);
        }
    }


    @Override
    public void onNumberDialogOK(TextView textView, String s) {
        if (s == null || s.trim().isEmpty()) {
            textView.setText("");
        } else {
            textView.setText(s);
        }

        if (textView == mLevelTV) {
            // A value that is not a number in the 16-bit range keeps the previous level.
            try {
                // Example: 5 stores level 5. The value 70000 is outside the short range and "abc"
                // is not a number, so both throw, and the view shows the previous level again. A
                // null value throws the same way.
                mPriority.setPriorityLevel(Short.parseShort(s));
            } catch (NumberFormatException ex) {
                textView.setText(String.valueOf(mPriority.getPriorityLevel()));
            }
        }
    }

    @Override
    public void onNumberDialogCancel() {
        // Nothing to do
    }

    // Operation succeeded
    @Override
    public void OpsProgressionOK(int operation, String itemNum, String message) {

        // On create, itemNum is the new server number, and it is stored on the entity before the
        // host adds the row.
        if (operation == CREATE_REQ) {
            mPriority.setPriorityNum(itemNum);
            mListener.onPriorityCreate(mPriority);

        } else if (operation == EDIT_REQ) {
            // After an edit, the priority is requested again by its number through RequestManager,
            // and then the host is told to replace the row at mPosition.
            RequestManager.getPriority(mContext, itemNum);
            mListener.onPriorityEdit(mPriority, mPosition);

        } else if (operation == DELETE_REQ) {
            mListener.onPriorityDelete(itemNum, mPosition);
        }

        // Every successful operation closes the editor.
        mDialog.dismiss();
    }

    // Operation failed
    @Override
    public void OpsProgressionError(int operation, int errCode, String message, OpsProgressDialog.OpsErrorResultEnum result) {

        // Only these two result kinds are handled, and any other result leaves the editor open
        // without a message.
        if (result == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            if (operation == DELETE_REQ && errCode == ErrorCode.ENTITY_NOT_FOUND) {
                mListener.onPriorityDelete(mPriorityNum, mPosition);    // Consider this a success
                mDialog.dismiss();
            } else {
                // Any other HTTP error is only logged, so the editor stays open for another try.
                LogF.e(TAG, "Operation failed. Code " + errCode + " Message " + message);
            }
        } else if (result == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            // A queued request shows a toast and leaves the editor open.
            Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
    }
}
