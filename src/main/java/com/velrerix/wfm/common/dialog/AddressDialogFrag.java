package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

/**
 * Show an AutoCompleteTextView presenting the set of matches based on what the user enters.
 */
public class AddressDialogFrag extends DialogFragment {
    private static final String TAG = "AddressDialogFrag";
    /**
     * The dropdown only starts geocoding once 3 or more characters have been typed.
     */
    private static final int THRESHOLD = 3; // number of chars for automatic update to take place
    private String mTitle = null;
    private TextView mView = null;
    private String mFieldValue = null;
    private AutoCompleteTextView mAddressET = null;
    private AddressAdaptor mAddressAdaptor = null;
    private String mLatitude = null;
    private String mLongitude = null;
    private String mPickedAddress = null;
    /**
     * Kept so onStart can reach the positive button after the dialog is shown.
     */
    private AlertDialog mDialog;


    // Use this instance of the interface to deliver action events
    private static AddressDialogListener mListener;


    /**
     * The fragment that creates an instance of this dialog fragment
     * must implement this interface in order to receive event callbacks.
     */
    public interface AddressDialogListener {
        public void onAddressDialogOK(TextView textView, String value);
        public void onAddressDialogOK(TextView textView, String value, String latitude, String longitude);
        public void onAddressDialogCancel();
    }


    @Override
    public void onAttach(Context context) {
        // A null target fragment passes the cast and leaves mListener null. Only a target of the
        // wrong type throws.
        super.onAttach(context);

        // Verify that the host fragment implements the callback interface
        try {
            // Instantiate the AddressDialogListener so we can send events to the host
            // Assumes dialog launched from another fragment
            mListener = (AddressDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The calling Fragment does not implement the listener interface
            throw new ClassCastException("Calling Fragment must implement AddressDialogListener");
        }
    }


    /**
     * The title, field value and text view are read in onCreateDialog, so set them before the
     * dialog is shown.
     */
    public void setTitle(String text) {
        mTitle = text;
    }


    public void setFieldValue(String value) { mFieldValue = value; }


    public void setTextView(TextView view) { mView = view; }


    public String getFieldValue() { return mFieldValue; }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_address, null);

        mAddressET = (AutoCompleteTextView) dialogView.findViewById(R.id.dialog_address_value);
        // The -1 layout id is never used for rows, because AddressAdaptor inflates its own.
        mAddressAdaptor = new AddressAdaptor(getActivity(), -1);
        mAddressET.setAdapter(mAddressAdaptor);
        mAddressET.setThreshold(THRESHOLD);

        mAddressET.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The position refers to the adaptor's current filtered list, not to anything
                // typed.
                Address address = mAddressAdaptor.getItem(position);
                if (address == null) {
                    LogF.e(TAG, "Address not found in position " + position);
                    return;
                }

                final String formattedAddress = AddressAdaptor.buildFormattedAddress(address);
                // Keep the coordinates of the selected address to pass on when OK is pressed
                try {
                    // Address throws IllegalStateException when a latitude or longitude was never
                    // set. In that case the selection is only logged.
                    mLatitude = String.valueOf(address.getLatitude());
                    mLongitude = String.valueOf(address.getLongitude());
                } catch (IllegalStateException e) {
                    LogF.d(TAG, "No lat/long found for address [" + formattedAddress + "]");
                    return;
                }

                mPickedAddress = mAddressET.getText().toString();
                LogF.d(TAG, "Selected address [" + formattedAddress
                        + "] Lat [" + mLatitude + "] Long [" + mLongitude + "]");
            }
        });

        if (mFieldValue != null) {
            mAddressET.setText(mFieldValue);
        }

        // Chain together various setter methods to set the dialog characteristics
        builder.setView(dialogView)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    // Clicks are handled by the listener set in onStart, which decides when to
                    // dismiss.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Handled in onStart() method
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        mView = null; // make sure we don't inadvertently update anything
                        mListener.onAddressDialogCancel();
                        getDialog().cancel();
                    }
                });


        if (mTitle != null) {
            builder.setTitle(mTitle);
        }


        // Create the AlertDialog object and return it
        mDialog = builder.create();
        return mDialog;
    }


    /**
     * Replace the onClick behaviour of the positive button so the result is passed to the listener before dismissing
     */
    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point

        Button b = ((AlertDialog) mDialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // Setting the button's own listener bypasses AlertDialog's automatic dismiss, so each path
        // below dismisses explicitly.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String address = mAddressET.getText().toString();
                if (address.isEmpty()) {
                    // Field is blank: report it through the same callback used for a selected address,
                    // with no coordinates, so callers need no special processing for this condition
                    mListener.onAddressDialogOK(mView, address, null, null);
                    mDialog.dismiss();
                    return;
                }

                // Either the user entered their own address, hitting the OK button, or they selected one of the
                // filtered options. Filtering only occurs above THRESHOLD # of characters has been entered.
                // Either use the values of latitude and longitude if set, or just the entered string
                if (mLatitude != null && mLongitude != null && address.equals(mPickedAddress)) {
                    // The coordinates come from the last dropdown pick. They are used only while
                    // the text still matches that pick.
                    mListener.onAddressDialogOK(mView, address, mLatitude, mLongitude);
                } else {
                    mListener.onAddressDialogOK(mView, address);
                }
                mDialog.dismiss();

            }

        });
    }


    private void handleOK(boolean validEntry) {
    }

}
