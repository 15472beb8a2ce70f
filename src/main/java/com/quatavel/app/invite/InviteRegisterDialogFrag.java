/*
 * Offers registration to a user, showing the reward amount they would get. In onAttach it looks up
 * a listener, trying the target fragment first and then the host activity. The positive button
 * dismisses the dialog and calls onInviteRegisterOK on that listener. The neutral button cancels
 * the dialog without notifying anyone.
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

public class InviteRegisterDialogFrag extends DialogFragment {

    private static final String TAG = "InviteRegisterDialogFrag";

    /**
     * Set in onAttach; the positive button calls it.
     */
    private InviteRegisterDialogListener mCallback;

    private Context         mContext;

    private int rewardAmount = 0;

    public interface InviteRegisterDialogListener {
        void onInviteRegisterOK();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A target fragment takes priority over the activity. If the chosen object does not
        // implement the interface, the cast fails and the exception is rethrown with a clearer
        // message.
        try {
            mCallback = (InviteRegisterDialogListener) getTargetFragment();
            if (mCallback == null) {
                mCallback = (InviteRegisterDialogListener) getActivity();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement InviteRegisterDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
    }

    /**
     * Must be called before the dialog is built; otherwise the text shows the default of 0.
     */
    public void setRewardAmount(int amount) {
        rewardAmount = amount;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogFragView = inflater.inflate(R.layout.dialog_invite_register_frag, null);

        TextView rewardTV = (TextView) dialogFragView.findViewById(R.id.vInviteRegisterTV);
        rewardTV.setText(getString(R.string.ts_invite_register_desc, rewardAmount));

        builder.setPositiveButton(R.string.ts_title_customer_registration, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Dismisses first, then notifies the listener, so the dialog is closing when the
                // host reacts.
                dialogInterface.dismiss();

                mCallback.onInviteRegisterOK();
            }
        });

        builder.setNeutralButton(R.string.ts_invite_register_maybe_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Uses cancel rather than dismiss, marking "maybe later" as a cancellation; the
                // listener is not called.
                dialogInterface.cancel();
            }
        });

        builder.setView(dialogFragView);

        return builder.create();
    }
}
