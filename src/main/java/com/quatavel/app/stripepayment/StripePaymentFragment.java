/*
 * Shows a payment checkout in a WebView and reports the outcome to the hosting activity. Arguments
 * from newInstance are read in onCreate. onViewCreated configures the WebView, then fetches a
 * refreshed Firebase ID token and asks OauthApiRepository for the checkout HTML, which
 * StripePaymentResponseCallback loads into the WebView. If there is no signed-in user, the token
 * fetch fails or the request fails, fallBackPaymentPage loads the hosted page directly by URL
 * instead. The WebViewClient checks each finished page URL and calls the listener's success or
 * failure method depending on the path it reaches.
 */
package com.quatavel.app.stripepayment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velrerix.medico.app.R;

import timber.log.Timber;

public class StripePaymentFragment extends Fragment {

    /**
     * Package-private so StripePaymentResponseCallback can load content into it; it is null until
     * onViewCreated runs.
     */
    WebView stripeWebView;

    OauthApiRepository oauthApiRepository;

    private String customerId;

    /**
     * The payment amount as a string, passed unchanged to the repository, to the fallback URL and
     * to both listener calls.
     */
    private String value;
    
    private String userId;

    private StripePaymentFragmentListener mListener;

    public static StripePaymentFragment newInstance(String userId, String customerId, String value) {
        StripePaymentFragment fragment = new StripePaymentFragment();
        Bundle args = new Bundle();
        args.putString("UserId", userId);
        args.putString("CustomerId", customerId);
        args.putString("Value", value);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Omits the customer id, so customerId stays null after onCreate.
     */
    public static StripePaymentFragment newInstance(String userId, String value) {
        StripePaymentFragment fragment = new StripePaymentFragment();
        Bundle args = new Bundle();
        args.putString("UserId", userId);
        args.putString("Value", value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so later listener calls cannot reach a host that lacks the
        // interface.
        if (context instanceof StripePaymentFragmentListener) {
            mListener = (StripePaymentFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement StripePaymentFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerId = getArguments().getString("CustomerId");
            value = getArguments().getString("Value");
            userId = getArguments().getString("UserId");
        }

        // Created here, before onViewCreated, because the token callback there uses it.
        oauthApiRepository = new OauthApiRepository(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_stripe_payment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //SetUp Web
        stripeWebView = view.findViewById(R.id.stripeWebView);
        if(stripeWebView.getSettings()!=null) {
            stripeWebView.getSettings().setJavaScriptEnabled(true);
            stripeWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/28.0.0.20.16;]");
        }
        stripeWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Timber.i(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Matching is by substring anywhere in the URL. A page such as
                // .../successful-payment?txnId=a&chargeId=b yields txnId "a" and chargeId "b", and
                // a missing parameter comes through as null. The listener receives userId in the
                // customerId slot and null for the booking.
                if(url.contains("successful-payment")){
                    Uri uri = Uri.parse(url);
                    String txnId = uri.getQueryParameter("txnId");
                    String chargeId = uri.getQueryParameter("chargeId");
                    mListener.onPaymentSuccessFull(userId, null,
                            value, txnId, chargeId);
                }else if(url.contains("failed-payment")){
                    mListener.onPaymentFail(userId, null,
                            value);
                }

            }
        });

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if(currentUser != null){
            // Passing true forces a token refresh instead of reusing a cached token; the result
            // arrives later, in the completion listener.
            currentUser.getIdToken(true)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            // System.currentTimeMillis() serves as the per-request unique id, as
                            // it does for uniqueId in the fallback URL.
                            oauthApiRepository.stripePayment(idToken,
                                    String.valueOf(System.currentTimeMillis()),
                                    value,
                                    "payment",
                                    "cad",
                                    "0",
                                    new StripePaymentResponseCallback(StripePaymentFragment.this));
                        }else {
                            fallBackPaymentPage();
                        }
                    });
        }else {
            fallBackPaymentPage();
        }


    }

    /**
     * Loads the hosted checkout page directly, with a timestamp id, the amount, the mode and the
     * currency as query parameters. It needs stripeWebView to be set, so it only works after
     * onViewCreated.
     */
    void fallBackPaymentPage() {
        String url = "https://pay.example/index?uniqueId="+ System.currentTimeMillis()+
                "&price=" + value + "&mode=payment&currency=cad";
        stripeWebView.loadUrl(url);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach, so mListener is already set.
        mListener.setTitle("Visiting Charge");
    }


    public interface StripePaymentFragmentListener {
        void setTitle(String title);
        void onPaymentSuccessFull(String customerId, String  bookingId, String value, String transactionId, String chargeId);
        void onPaymentFail(String customerId, String  bookingId, String value);
    }
}
