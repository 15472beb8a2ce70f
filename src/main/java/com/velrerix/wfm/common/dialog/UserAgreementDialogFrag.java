/*
 * Shows the user agreement in a web view inside a dialog with Cancel and Agree buttons, and
 * reports the choice to a listener as true or false. The agreement is read from an HTML asset.
 * onAttach stores the context and picks the listener. onCreateDialog then reads the asset through
 * readAgreement using that context, so it relies on onAttach having run first. The listener is
 * kept in a static field shared by all instances.
 */
package com.velrerix.wfm.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UserAgreementDialogFrag extends DialogFragment {

    private static final String TAG = "UserAgreementDialogFrag";

    private static LicenseDialogListener mCallback;
    private Context mContext;

    public interface LicenseDialogListener {
        public void onLicenseAgree(boolean agree);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;

        // The target fragment is tried first, and the hosting activity only when there is no
        // target. A wrong type from either cast surfaces as a ClassCastException naming the
        // required interface.
        try {
            mCallback = (LicenseDialogListener) getTargetFragment();
            if (mCallback == null) {
                mCallback = (LicenseDialogListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment/Activity must implement "
                    + LicenseDialogListener.class.getName());
        }
    }

    /**
     * Joins the asset's lines with a newline after each, so the result ends in one even when the
     * file does not. On an IOException it falls back to the not_set string resource.
     */
    private String readAgreement() {
        String result;
        try {
            InputStream in = mContext.getAssets().open("QuataVel_User_Agreement.html");
            BufferedInputStream inputStream = new BufferedInputStream(in);
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder ret = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                ret.append(line);
                ret.append("\n");
            }
            result = ret.toString();
        } catch (IOException e) {
            e.printStackTrace();
            result = mContext.getString(R.string.not_set);
        }
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WebView webView = (WebView) inflater.inflate(R.layout.dialog_user_agreement, null);
        // No base URL is given, so the page is loaded as standalone HTML text.
        webView.loadDataWithBaseURL(null, readAgreement(), "text/html", "UTF-8", null);

        builder.setTitle(R.string.user_agreement);
        builder.setView(webView);
        builder.setCancelable(false);

        // Set up the buttons
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LogF.i(TAG, "User declined agreement");
                // The listener is told before the dialog closes, with false here and true from the
                // Agree button.
                mCallback.onLicenseAgree(false);
                dialog.cancel();
            }
        });

        // Set up the buttons
        builder.setPositiveButton(R.string.btn_agree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LogF.i(TAG, "User accepted agreement");
                mCallback.onLicenseAgree(true);
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
