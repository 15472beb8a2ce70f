/*
 * Builds and immediately shows a non-cancelable alert with two buttons, where only the positive
 * button passes on to the caller's dismiss listener and the negative button just closes the alert.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velrerix.wfm.common.R;

public class OptionsListenerDialog {
    public static void dialogWithOptionsListener(final Context context,
                                                 String title,
                                                 String message,
                                                 String txtOK,
                                                 String txtDismiss,
                                                 final DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppTheme_AlertDialog);
        // A null or empty title falls back to the app_company string resource, so both branches
        // leave the alert with a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        } else {
            builder.setTitle(context.getString(R.string.app_company));
        }
        builder.setMessage(message);
        // Back presses and outside touches do not close the alert, so the user has to press one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(txtOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The listener is called directly with the dialog only on this path, since the
                // negative button dismisses without calling it, and a null listener is skipped.
                if (dismissListener != null)
                    dismissListener.onDismiss(dialogInterface);
            }
        });
        builder.setNegativeButton(txtDismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
