/*
 * Shows the invite screen for a signed-in customer and starts two server operations, each watched
 * by an OpsProgressDialog. On create it asks RequestManager for invite info. The share button
 * sends a create-invite request. Each dialog is built with an operation tag, and OpsProgressionOK
 * and OpsProgressionError branch on that tag to tell the two results apart. A successful create
 * opens the system share chooser with a plain-text invite message. Both requests store their
 * dialog in the one mProgressDialog field.
 */
package com.quatavel.app.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.messages.InviteMessage;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.Invite;
import com.velrerix.wfm.common.entity.InviteInfo;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.InviteInfoParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

public class InviteAct extends BaseAct implements OpsProgressDialog.OpsProgressionListener {

    private static final String TAG = "InviteAct";

    /**
     * Tags handed to OpsProgressDialog and returned as OpNumber in the callbacks, so the two
     * values must stay distinct for results to reach the right branch.
     */
    private static final int INVITE_INFO_REQ = 2;
    private static final int INVITE_CREATE_REQ = 1;

    private static final int MIN_VERSION = 2050;

    private Context mContext;

    private Button mInviteShareBtn;

    private OpsProgressDialog mProgressDialog;

    private TextView mRewardTV;

    private String mDeepLink;
    private String mShortDynamicLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Kept in a field so the anonymous click listener below can pass the activity as a
        // Context.
        mContext = this;

        // The view lookups below run only after this call, which receives the layout id.
        super.onCreate(savedInstanceState, getResources().getString(R.string.ts_invite_and_earn),
                                           R.layout.invite_act, R.id.invite_toolbar,
                                           R.id.invite_drawer_layout, R.id.invite_nav_drawer);

        Customer customer = QuataVelApp.getSignedInCustomer();
        // With nobody signed in, the method returns before wiring the share button or sending the
        // info query, so neither request is ever started.
        if (customer == null) {
            LogF.d(TAG, "Customer is not signed in! Cannot send invite!");
            return;
        }

        mRewardTV = findViewById(R.id.vInviteRewardDetailsTV);

        mInviteShareBtn = (Button) findViewById(R.id.vInviteShareBtn);
        mInviteShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time, so the invite carries the customer signed in at that
                // moment rather than the one seen in onCreate.
                Customer customer = QuataVelApp.getSignedInCustomer();

                Invite invite = new Invite();
                invite.setCustomerNum(customer.getCustomerNum());
                InviteMessage message = new InviteMessage();

                // The returned request number is what the progress dialog tracks; its outcome
                // comes back through the callbacks tagged INVITE_CREATE_REQ.
                int requestNum = RequestManager.createInvite(mContext, message.build(invite));

                // Replaces whatever dialog the field held before, so it always refers to the
                // latest request.
                mProgressDialog = new OpsProgressDialog(mContext, InviteAct.this, INVITE_CREATE_REQ);
                mProgressDialog.setProgressStyle(0);
                mProgressDialog.start(requestNum);
            }
        });



        // Query reward amount
        int requestNum = RequestManager.getInviteInfo(mContext);

        // Tagged INVITE_INFO_REQ, so a success lands in the parsing branch of OpsProgressionOK.
        mProgressDialog = new OpsProgressDialog(mContext, this, INVITE_INFO_REQ);
        mProgressDialog.setProgressStyle(0);
        mProgressDialog.start(requestNum);
    }

    @Override
    public void OpsProgressionOK(int OpNumber, String requestNumber, String payloadXml) {

        if (OpNumber == INVITE_INFO_REQ) {
            InviteInfoParser parser = new InviteInfoParser();
            InviteInfo inviteInfo = parser.parse(payloadXml);

            // A null parse result counts as a failure and ends handling after logging.
            if (inviteInfo == null) {
                LogF.e(TAG, "Failed to parse InviteInfo. Cannot get invitation reward details!");
                return;
            }

            inviteInfo.getInviteRewardAmount();
            inviteInfo.getClaimRewardAmount();
            inviteInfo.getValidDays();
            inviteInfo.getMaxClaims();

        } else if (OpNumber ==  INVITE_CREATE_REQ) {
            LogF.d(TAG, "Invite request number: " + requestNumber);

            // Builds an ACTION_SEND text/plain intent and wraps it in a chooser, so the user picks
            // the app that shares the message.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.ts_invite_download_message, "https://app.example/invite"));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ts_invite_message));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.ts_invite_share_with)));
        }
    }

    @Override
    public void OpsProgressionError(int OpNumber, int errorCode, String errorMessage,
                                    OpsProgressDialog.OpsErrorResultEnum hint) {

        // Only failures of the create request are logged; an error on the info query takes no
        // action here.
        if (OpNumber ==  INVITE_CREATE_REQ) {
            LogF.e(TAG, "Invite request failed.");
        }
    }
}
