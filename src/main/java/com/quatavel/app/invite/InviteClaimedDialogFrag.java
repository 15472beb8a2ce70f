/*
 * Shows a confirmation dialog with the claimed reward amount formatted into a string resource, and
 * a single OK button that dismisses it. The amount must be set through setRewardAmount before the
 * dialog is built.
 */
package com.quatavel.app.invite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.velrerix.medico.app.R;

public class InviteClaimedDialogFrag extends DialogFragment {

    private static final String TAG = "InviteClaimedDialogFrag";
    private static final int REGISTER_REQ = 1;

    private Context         mContext;

    /**
     * Starts at 0 and is never written to a Bundle here, so a recreated fragment shows 0 unless
     * the amount is set again.
     */
    private int rewardAmount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because onCreateDialog runs after onCreate and uses it to build the
        // AlertDialog.
        mContext = getContext();
    }

    public void setRewardAmount(int amount) {
        rewardAmount = amount;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because setView below hands the view to the AlertDialog.
        View dialogFragView = inflater.inflate(R.layout.dialog_invite_claimed_frag, null);

        TextView rewardTV = (TextView) dialogFragView.findViewById(R.id.vInviteClaimedTV);
        rewardTV.setText(getString(R.string.ts_invite_claimed_desc, rewardAmount));

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setView(dialogFragView);

        return builder.create();
    }
}
