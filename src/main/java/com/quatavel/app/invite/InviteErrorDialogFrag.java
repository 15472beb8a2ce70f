/*
 * Shows an error dialog for a failed invite claim, picking its message from the reason given
 * through setReason. With no reason set, the generic message is used. A single OK button dismisses
 * the dialog.
 */
package com.quatavel.app.invite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.velrerix.medico.app.R;

public class InviteErrorDialogFrag extends DialogFragment {

    private static final String TAG = "InviteClaimedDialogFrag";
    private static final int REGISTER_REQ = 1;

    private Context         mContext;

    private int rewardAmount = 0;


    /**
     * Each value maps to one message string in onCreateDialog.
     */
    public enum InviteClaimErrorEnum {
        OTHER, EXISTING_USER, EXPIRED, CLAIMED
    }

    private InviteClaimErrorEnum mReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
    }

    /**
     * Must be called before the dialog is built; for example, setReason(EXPIRED) shows the
     * already-expired text.
     */
    public void setReason(InviteClaimErrorEnum reason) {
        mReason = reason;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.ts_invite_error_title);

        // Defaults to OTHER before the switch, because switching on a null enum throws
        // NullPointerException.
        if (mReason == null) {
            mReason = InviteClaimErrorEnum.OTHER;
        }

        switch (mReason) {
            case EXISTING_USER:
                builder.setMessage(R.string.ts_invite_error_existing_user);
                break;
            case EXPIRED:
                builder.setMessage(R.string.ts_invite_error_already_expired);
                break;
            case CLAIMED:
                builder.setMessage(R.string.ts_invite_error_already_claimed);
                break;
            // OTHER and any unlisted value share the generic error text.
            case OTHER:
            default:
                builder.setMessage(R.string.ts_invite_error_other);
                break;
        }

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();
    }
}
