/*
 * Handles the repository's checkout response for StripePaymentFragment: success HTML goes into its
 * WebView, and a failure is logged and sent to the fragment's fallback page.
 */
package com.quatavel.app.stripepayment;

import com.quatavel.app.appointment.OnResponseCallBack;

import timber.log.Timber;

class StripePaymentResponseCallback implements OnResponseCallBack<String> {

    final StripePaymentFragment fragment;

    StripePaymentResponseCallback(StripePaymentFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String html) {

        // The base URL makes relative links and scripts in the returned HTML resolve against the
        // payment host.
        fragment.stripeWebView.loadDataWithBaseURL("https://pay.example", html, "text/html", "utf-8", null);

    }

    @Override
    public void onFailure(String message) {
        Timber.tag("Payment").e(message);
        fragment.fallBackPaymentPage();
    }
}
