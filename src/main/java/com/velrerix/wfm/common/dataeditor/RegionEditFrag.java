/*
 * Shows a dialog for creating, editing or deleting one Region, with name, latitude and longitude
 * fields that each open a small input sub-dialog when tapped. Sub-dialog results come back through
 * the listener methods and are written into the text fields. On save, the fields are validated and
 * copied into the Region, which RegionMessage turns into XML and RequestManager sends, while an
 * OpsProgressDialog follows the request. The progress callbacks then tell the target fragment,
 * through RegionEditFragListener, what changed, passing back the position given to setRegion. The
 * target fragment must be set before showing, and setRegion, if used, must come first too, since
 * onAttach and onCreateDialog read what they set.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.RegionMessage;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class RegionEditFrag extends DialogFragment implements OneLineTextDialogFrag.OLTDialogListener,
        FloatDialogFrag.FloatDialogListener, OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "SkillEditFrag";
    /**
     * Request codes passed to OpsProgressDialog and handed back in its callbacks to tell create,
     * edit and delete results apart; CREATE_REQ is also the request code given to the field
     * sub-dialogs.
     */
    private static final int CREATE_REQ = 0;
    private static final int EDIT_REQ = 1;
    private static final int DELETE_REQ = 2;
    private Context mContext;
    /**
     * The region being edited; null until setRegion supplies one, and replaced in onCreateDialog
     * by a fresh Region when still null, which is what marks the dialog as new.
     */
    private Region mRegion;
    private AlertDialog mDialog;
    private TextView mNameTV;
    private TextView mLatitudeTV;
    private TextView mLongitudeTV;
    private RegionEditFragListener mListener;
    /**
     * Set in onCreateDialog; chooses between create and update on save, and decides whether the
     * delete button exists.
     */
    private boolean mIsNew = false;
    private String mOriginalName;
    /**
     * Adapter position of the region in the calling list, header row included, returned unchanged
     * to the listener; stays -1 for a new region.
     */
    private int mPosition = -1;

    public interface RegionEditFragListener {
        void onRegionCreate(Region region);
        void onRegionEdit(Region region, int position);
        void onRegionDelete(String reecno, int position);
    }

    /**
     * The listener is the target fragment, not the host activity, so setTargetFragment must be
     * called before the dialog is attached; a target of the wrong type fails here with a clearer
     * message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (RegionEditFragListener)getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement " +
                    RegionEditFragListener.class.getName());
        }
    }

    public void setRegion(Region region, int position) {
        // A null region is ignored, leaving mRegion unset so onCreateDialog opens the dialog in
        // create mode.
        if (region != null) {
            mRegion = region;
            mOriginalName = region.getName();
            mPosition = position;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mContext = this.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Add existing or new?
        if (mRegion == null) {
            builder.setTitle(R.string.dialog_new_region);
            // The field listeners and the initial setText calls below read from mRegion, so it
            // must be non-null by this point.
            mRegion = new Region();
            mIsNew = true;
        } else {
            builder.setTitle(mRegion.getName());
            mIsNew = false;
        }

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Inflate and set the layout for the dialog
        View view = inflater.inflate(R.layout.region_edit_frag, null, false);
        builder.setView(view);

        // get form components
        mNameTV = view.findViewById(R.id.vNameTV);
        // Tapping a field opens a sub-dialog targeted at this fragment; it gets the TextView to
        // fill and the current value from mRegion, and reports back through onOLTDialogOK or
        // onFloatDialogOK.
        mNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneLineTextDialogFrag df = new OneLineTextDialogFrag();
                df.setTargetFragment(RegionEditFrag.this, RegionEditFrag.this.CREATE_REQ);
                df.setTitle(RegionEditFrag.this.getString(R.string.pick_item_name));
                df.setTextView(RegionEditFrag.this.mNameTV);
                df.setFieldValue(RegionEditFrag.this.mRegion.getName());
                df.show(RegionEditFrag.this.getFragmentManager(), "olt_dialog");
            }
        });

        mLatitudeTV = view.findViewById(R.id.vLatitudeTV);
        // Latitude and longitude use the same float sub-dialog, told apart only by the TextView
        // handed in, and share the 'mlt_dialog' tag.
        mLatitudeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatDialogFrag df = new FloatDialogFrag();
                df.setTargetFragment(RegionEditFrag.this, RegionEditFrag.this.CREATE_REQ);
                df.setFieldName(RegionEditFrag.this.getString(R.string.field_latitude));
                df.setTextView(RegionEditFrag.this.mLatitudeTV);
                df.setFieldValue(RegionEditFrag.this.mRegion.getLatitude());
                df.show(RegionEditFrag.this.getFragmentManager(), "mlt_dialog");
            }
        });

        mLongitudeTV = view.findViewById(R.id.vLongitudeTV);
        mLongitudeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatDialogFrag df = new FloatDialogFrag();
                df.setTargetFragment(RegionEditFrag.this, RegionEditFrag.this.CREATE_REQ);
                df.setFieldName(RegionEditFrag.this.getString(R.string.field_longitude));
                df.setTextView(RegionEditFrag.this.mLongitudeTV);
                df.setFieldValue(RegionEditFrag.this.mRegion.getLongitude());
                df.show(RegionEditFrag.this.getFragmentManager(), "mlt_dialog");
            }
        });

        // Add buttons
        builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
            // Does nothing; onStart installs the real save handler directly on the button, which
            // keeps the dialog open when validation fails, whereas after a builder listener runs
            // the AlertDialog dismisses itself.
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The delete button exists only when editing; its handler is likewise attached in onStart,
        // so tapping it opens a confirmation without closing this dialog.
        if (!mIsNew) {
            builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Don't dismiss, create sub-dialog
                }
            });
        }

        // Set initial values
        mNameTV.setText(mRegion.getName());
        mLatitudeTV.setText(mRegion.getLatitude());
        mLongitudeTV.setText(mRegion.getLongitude());

        // Create dialog
        mDialog = builder.create();
        return mDialog;
    }

    @Override
    public void onStart() {
        // super.onStart() shows the dialog, and only after that does getButton return the real
        // buttons, so the handlers must be attached after this call.
        super.onStart();

        Button b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check for errors.
                String region_name = mNameTV.getText().toString();
                // Fields are checked in order: name, latitude, longitude. The first empty one gets
                // an error and stops the save, though the fields before it have already been
                // copied into mRegion. A name entered as spaces only is empty here, because
                // onOLTDialogOK writes an empty string for whitespace values.
                if (region_name == null || region_name.isEmpty()) {
                    mNameTV.setError(getString(R.string.required_field));
                    return;
                }
                mNameTV.setError(null);
                mRegion.setName(region_name);

                String region_latitude = mLatitudeTV.getText().toString();
                if (region_latitude == null || region_latitude.isEmpty()) {
                    mLatitudeTV.setError(getString(R.string.required_field));
                    return;
                }
                mLatitudeTV.setError(null);
                mRegion.setLatitude(region_latitude);

                String region_longitude = mLongitudeTV.getText().toString();
                if (region_longitude == null || region_longitude.isEmpty()) {
                    mLongitudeTV.setError(getString(R.string.required_field));
                    return;
                }
                mLongitudeTV.setError(null);
                mRegion.setLongitude(region_longitude);

                RegionMessage rm;
                String xml = null;

                // Create or update
                try {
                    rm = new RegionMessage();
                    // The whole region is serialised to XML; if building fails, the error is
                    // logged and the dialog stays open with nothing sent.
                    xml = rm.build(mContext, mRegion);
                } catch (ParserConfigurationException pce) {
                    LogF.e(TAG, "Failed to build RegionMessage!", pce);
                    return;
                } catch (TransformerException te) {
                    LogF.e(TAG, "Failed to build RegionMessage!", te);
                    return;
                }
                if (mIsNew) {
                    // RequestManager returns an id that the progress dialog follows; the result
                    // arrives in OpsProgressionOK or OpsProgressionError, tagged with the request
                    // code given here.
                    int oksId = RequestManager.createRegion(mContext, xml);
                    OpsProgressDialog opd = new OpsProgressDialog(mContext, RegionEditFrag.this, CREATE_REQ);
                    opd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    opd.start(oksId);

                } else {
                    // Update
                    int oksId = RequestManager.updateRegion(mContext, mRegion.getRegionNum(), xml);
                    // Updates are addressed by the region's number, which an existing region
                    // already carries.
                    OpsProgressDialog opd = new OpsProgressDialog(mContext, RegionEditFrag.this, EDIT_REQ);
                    opd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    opd.start(oksId);
                }

            }
        });

        // Is this a new entry?
        if (!mIsNew) {
            // Set onClick listener for Deletion button
            Button d = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            // Tapping delete only opens a confirmation dialog; the delete request is sent from
            // that dialog's OK button.
            d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Verify deletion
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.dialog_delete_region).setTitle(R.string.dialog_confirm_title);
                    // Add the buttons
                    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Trigger delete sequence. Upon OK, will get returned process results
                            int oksId = RequestManager.deleteRegion(mContext, mRegion.getRegionNum());
                            // Unlike create and update, no spinner style is set on this progress
                            // dialog.
                            OpsProgressDialog opd = new OpsProgressDialog(mContext, RegionEditFrag.this, DELETE_REQ);
                            opd.start(oksId);
                        }
                    });
                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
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

    // Called when user has OK'd the input dialog box. Write value to textview and
    // internal object
    @Override
    public void onOLTDialogOK(TextView tv, String value) {
        // Blank or whitespace-only input clears the field, so '  ' becomes '', which the save
        // handler then rejects as missing. Only the name is also stored in mRegion here, with the
        // raw value; the save handler copies the field text over it anyway.
        if (value == null || value.trim().isEmpty()){
            tv.setText("");
        } else {
            tv.setText(value);
        }
        if (tv == mNameTV) mRegion.setName(value);
    }

    // Called when user has OK'd the input dialog box. Write value to textview
    @Override
    public void onFloatDialogOK(TextView tv, String value) {
        // Latitude and longitude are only shown here; they reach mRegion when the save handler
        // reads the fields back.
        if (value == null || value.trim().isEmpty()){
            tv.setText("");
        } else {
            tv.setText(value);
        }
    }

    @Override
    public void OpsProgressionOK(int req, String id_result, String no_attn_msg) {
        // Close Dialog and return to calling class
        if (req == CREATE_REQ) {
            // On create, id_result is taken as the new region's number and stored before the
            // listener adds the region to the list. RequestManager.getRegion is called with
            // id_result on both create and edit.
            RequestManager.getRegion(mContext, id_result);
            /*
                Once it has been created, set the number of the newly created region
             */
            mRegion.setRegionNum(id_result);
            mListener.onRegionCreate(mRegion);
        } else if (req == EDIT_REQ) {
            // The edited region is handed back with the position from setRegion, which the list
            // uses to find the row.
            RequestManager.getRegion(mContext, id_result);
            mListener.onRegionEdit(mRegion, mPosition);
        } else if (req == DELETE_REQ) {
            mListener.onRegionDelete(mRegion.getRegionNum(), mPosition);
        }
        // The dialog closes on success; error callbacks leave it open, except a delete of a
        // region the server no longer has.
        mDialog.dismiss();
    }

    /**
     * Only HTTP_CODE and QUEUED errors are acted on; any other error type is ignored.
     */
    @Override
    public void OpsProgressionError(int req, int error_code, String error_message, OpsProgressDialog.OpsErrorResultEnum error_type) {
        // Write out the error message
        if (error_type == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE) {
            // Special handling for object not found
            if (req == DELETE_REQ && error_message.contains("No region with number")) {
                // A delete answered with this message is treated as already done, so the local
                // entry is removed anyway and the dialog closes.
                mListener.onRegionDelete(mRegion.getRegionNum(), mPosition);
                mDialog.dismiss();
                return;
            }
            // Other HTTP failures are only logged, so this fragment shows the user no message for
            // them.
            LogF.e(TAG, "Operation failed. Code " + error_code + " Message " + error_message);
        } else if (error_type == OpsProgressDialog.OpsErrorResultEnum.QUEUED) {
            // A queued request only shows a toast; the listener is not called, so the list is not
            // changed for it.
            Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancelling a sub-dialog leaves both the field and mRegion unchanged.
     */
    @Override
    public void onFloatDialogCancel() {

    }

    @Override
    public void onOLTDialogCancel() {

    }
}
