package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.SignatureCapture;

/**
 * Dialog that captures a drawn signature and returns it to the target fragment as a URL-safe
 * Base64 string.
 */
public class SignatureCaptureDialogFrag extends DialogFragment {

    private static final String TAG = "SignatureCaptureDialog";

    // Use this instance of the interface to deliver action events
    private static SignatureCaptureDialogListener mListener;

    private String mTitle = null;

    private TextView mView = null;

    private byte[] mSignatureData = null;

    private SignatureCapture mSigCap;

    // Listener interface that the calling Fragment should implement
    // so the DialogFragment can deliver results to it.
    public interface SignatureCaptureDialogListener {
        void onSignatureCaptureOK(TextView textView, String signature);
        void onSignatureCaptureCancel();
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * This view is handed back unchanged in onSignatureCaptureOK so the target can tell which
     * field the signature belongs to.
     */
    public void setTextView(TextView view) {
        mView = view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the target fragment implements the callback interface.

            try {
                // Instantiate the SignatureCaptureDialogListener so we can send events to the target fragment through
                // onSignatureCaptureOK or onSignatureCaptureCancel.
                mListener = (SignatureCaptureDialogListener) getTargetFragment();
            } catch (ClassCastException e) {
                // The hosting Fragment doesn't implement the interface, throw exception
                throw new ClassCastException("Calling Fragment must implement SignatureCaptureDialogListener");
            }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LogF.d(TAG, "onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_signature_capture,null);

        // The layout's root view must be a LinearLayout for this cast.
        LinearLayout lLayout = (LinearLayout) v;

        // Add the SignatureCapture view filling the layout
        mSigCap = new SignatureCapture(getActivity(), null);
        lLayout.addView(mSigCap, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        // Pass null as the parent view because its going in the dialog layout
        builder.setView(v);
        if(mTitle != null)
            builder.setTitle(mTitle);

        // Save and Clear are added only when no signature data is present. Otherwise only Cancel
        // is offered.
        if(mSignatureData == null) { // Signatures are read only
            // Pass the signature back via the onSignatureCaptureOK event
            builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    byte[] sig = mSigCap.getBytes();
                    // Base64 turns every 3 bytes into 4 characters, so 3000 bytes give 4000
                    // characters. Without the NO_WRAP flag the encoder also inserts line breaks.
                    String signature = Base64.encodeToString(sig, Base64.URL_SAFE);
                    LogF.d(TAG, "Signature size = " + signature.length());

                    // Send the positive button event back to the target fragment implementation
                    mListener.onSignatureCaptureOK(mView, signature);
                    SignatureCaptureDialogFrag.this.getDialog().dismiss();
                }
            });
            builder.setNeutralButton(R.string.btn_clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mSigCap.ClearCanvas();
                }
            });
        }
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Send the negative button event back to the target fragment implementation
                mListener.onSignatureCaptureCancel();
                SignatureCaptureDialogFrag.this.getDialog().cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        // The dialog is shown here because AlertDialog buttons exist only after show(). Otherwise
        // getButton would return null.
        alertDialog.show();
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        // Override the handler after show so clearing does not dismiss the dialog
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSigCap.ClearCanvas();
            }
        });

        return alertDialog;
    }

}
