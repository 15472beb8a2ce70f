/*
 * Shows the post-visit completion screen for one work activity and answers PostVisitCompleteFrag's
 * listener calls with the data it asks for. Callers build the launch intent with one of two
 * createInstance factories, with or without payment details. onCreate reads those extras back into
 * fields that the getters return.
 */
package com.quatavel.app.orderflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.logging.LogF;

public class PostVisitCompleteAct extends BaseAct implements PostVisitCompleteFrag.PostVisitCompleteListener {
    /**
     * Intent extra keys shared by the factories and onCreate; both sides must use the same
     * strings.
     */
    private static final String ACTIVITY_NUM_PARAM = "ActivityNum" ;
    private static final String PaymentTransactionId = "paymentTransactionId" ;
    private static final String PaymentDateTime = "paymentDateTime" ;

    private String TAG = PostVisitCompleteAct.class.getName() ;
    private String mActivityNum = null;
    private String paymentTransactionId = null;
    private String paymentDateTime = null;

    /**
     * Without payment extras, getPaymentTransactionId and getPaymentDateTime return null.
     */
    public static Intent createInstance(Context context, String activityNum) {
        Intent intent = new Intent(context, PostVisitCompleteAct.class);
        intent.putExtra(ACTIVITY_NUM_PARAM, activityNum);
        // CLEAR_TOP removes any activities above an existing instance of this screen in the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createInstance(Context context, String activityNum, String transactionId, String dateTime) {
        Intent intent = new Intent(context, PostVisitCompleteAct.class);
        intent.putExtra(ACTIVITY_NUM_PARAM, activityNum);
        intent.putExtra(PaymentTransactionId, transactionId);
        intent.putExtra(PaymentDateTime, dateTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.dta_post_visit_complete_title),
                R.layout.post_visit_complete_act, R.id.activity_home_toolbar);

        // Read the activity number and payment details from the intent
        Intent intent = getIntent();
        mActivityNum = intent.getStringExtra(ACTIVITY_NUM_PARAM);
        paymentTransactionId = intent.getStringExtra(PaymentTransactionId);
        paymentDateTime = intent.getStringExtra(PaymentDateTime);
        // finish() does not end onCreate, so the lines below still run with a null number before
        // the activity closes.
        if (mActivityNum == null) {
            LogF.e(TAG, "ActivityNum name not found in intent!");
            finish();
        }
        LogF.d(TAG, "ActivityNum [" + mActivityNum + "]");

        // Configure the action bar
        ActionBar actionBar = getSupportActionBar();
        // Up navigation and the logo are turned off, so the toolbar shows only the title.
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

    }

    /**
     * Returns the number read in onCreate; it is null only when the intent lacked it, and in that
     * case the activity is already finishing.
     */
    @Override
    public String getActivityNum() {
        return mActivityNum ;
    }

    @Override
    public String getPaymentTransactionId() { return paymentTransactionId; }
    @Override
    public String getPaymentDateTime() { return paymentDateTime; }
}
