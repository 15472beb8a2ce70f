package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

/**
 * Dialog prompting for app version upgrade
 */
public class AppVersionDialog extends DialogFragment {
    private static final String TAG = "AppVersionDialog";
    /**
     * Set in onAttach from the target fragment, or from the hosting Activity when there is none.
     */
    private AppVersionDialogListener mCallback;

    private String mChangeLog;

    public interface AppVersionDialogListener {
        public void onUpgrade();
        public void onCancel();
    }

    // Make sure the calling fragment or activity implements this callback
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host implements the callback interface
        try {
            // Instantiate the Listener so we can send events to the host
            mCallback = (AppVersionDialogListener) getTargetFragment();
            // Without a target fragment the caller is the Activity itself
            if (mCallback == null) {
                // Falls back to the Activity. If it does not implement the interface, the cast
                // throws and a clearer message is given below.
                mCallback = (AppVersionDialogListener) context;
            }
        } catch (ClassCastException e) {
            // The calling Activity/Fragment does not implement the listener interface
            throw new ClassCastException("Calling Fragment/Activity must implement "
                    + AppVersionDialogListener.class.getName());
        }
    }


    /**
     * Read in onCreateDialog, so set it before the dialog is shown. Null hides the change log
     * view.
     */
    public void setChangeLog(String changeLog) {
        mChangeLog = changeLog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_app_version, null);
        builder.setView(dialogView);

        TextView tv = (TextView) dialogView.findViewById(R.id.vAppVersionDescTV);
        // The description is formatted with the app type name from BaseApp.
        tv.setText(getActivity().getString(R.string.app_version_desc, BaseApp.getAppTypeName()));

        tv = (TextView) dialogView.findViewById(R.id.vAppVersionChangeLogTV);
        if (mChangeLog != null) {
            tv.setText(mChangeLog);
        } else {
            tv.setVisibility(View.GONE);
        }



        // Chain together various setter methods to set the dialog characteristics
        builder.setCancelable(false); // prevent closing via the back button
        builder.setNegativeButton(R.string.btn_ignore, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                LogF.i(TAG, "Cancelled upgrade");
                mCallback.onCancel();
                // cancel() rather than dismiss(), so the dialog's cancel path runs after the
                // listener is told.
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LogF.i(TAG, "Upgrade selected");
                // The listener is told before the dialog closes, so it still runs while the dialog
                // is attached.
                mCallback.onUpgrade();
                dialog.dismiss();
            }
        });


        // Create the AlertDialog object and return it
        return builder.create();
    }

}
