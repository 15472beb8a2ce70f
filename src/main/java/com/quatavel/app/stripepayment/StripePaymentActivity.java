/*
 * Reads the three extras, shows StripePaymentFragment in the container and turns the fragment's
 * callbacks into this screen's result. RESULT_CANCELED is set before anything can finish the
 * screen, so only onPaymentSuccessFull replaces it, with RESULT_OK and the transaction id. A
 * failed payment asks whether to retry: Yes swaps in a fresh fragment built from the same extras,
 * and No finishes with the cancel result still in place. The fragment is created only on a first
 * launch, never on recreation.
 */
package com.quatavel.app.stripepayment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatavel.app.base.BaseAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.logging.LogF;

/**
 * Hosts the Stripe payment page for a charge. Extras: "UserId", "CustomerId" (Stripe customer id)
 * and "Value" (amount in cents). A successful payment returns RESULT_OK with the "transactionId";
 * anything else returns RESULT_CANCELED.
 */
public class StripePaymentActivity extends BaseAct implements StripePaymentFragment.StripePaymentFragmentListener {

    private static final String TAG = "StripePaymentActivity";

    private String mUserId;
    private String mCustomerId;
    private String mValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mUserId = intent.getStringExtra("UserId");
        mCustomerId = intent.getStringExtra("CustomerId");
        mValue = intent.getStringExtra("Value");

        // The fragment sets the title once it is attached.
        super.onCreate(savedInstanceState, "", R.layout.stripe_payment_act, R.id.stripe_payment_toolbar);

        // Set first so that Back, the Up button or a No after a failure all return a cancel with
        // no data.
        setResult(RESULT_CANCELED);

        // After a recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            openPaymentFragment();
        }
    }

    /**
     * Replaces whatever sits in the container, so a retry leaves a single fragment instead of
     * stacking one over the failed page. Nothing is added to the back stack.
     */
    private void openPaymentFragment() {
        StripePaymentFragment fragment = StripePaymentFragment.newInstance(mUserId, mCustomerId, mValue);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.replace(R.id.stripe_payment_container, fragment);
        // The commit is asynchronous, so the fragment attaches on a later pass of the main thread.
        tran.commit();
    }

    // *************************************************************************
    // * StripePaymentFragmentListener
    // *************************************************************************

    @Override
    public void setTitle(String title) {
        // Skips the title when there is no toolbar.
        if (getToolbar() != null)
            getToolbar().setTitle(title);
    }

    @Override
    public void onPaymentSuccessFull(String customerId, String bookingId, String value, String transactionId, String chargeId) {
        LogF.d(TAG, "Payment succeeded. Transaction [" + transactionId + "]");

        // Of the five values passed in, only the transaction id is returned to the caller.
        Intent result = new Intent();
        result.putExtra("transactionId", transactionId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onPaymentFail(String customerId, String bookingId, String value) {
        new AlertDialog.Builder(this)
                .setTitle("Payment Fail")
                .setMessage("Your payment transaction is canceled or failed. Do you want to try again?")
                .setNegativeButton("No", (DialogInterface.OnClickListener) (dialog, which) -> {
                    finish();
                })
                .setPositiveButton("Yes", (DialogInterface.OnClickListener) (dialog, which) -> {
                    openPaymentFragment();
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The Up button closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(menuItem);
        }

        // Reports the Up press as handled.
        return true;
    }
}
