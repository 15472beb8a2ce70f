/*
 * Shows a web page in a dialog and checks each page load the view starts for an oauth_verifier
 * query parameter. The constructor keeps the start URL and the listener, and onCreate sets up the
 * window and then calls initialization, which shows a spinner, attaches the client and loads the
 * URL. When a started page's URL carries the parameter, its value goes to the listener and the
 * dialog closes. The spinner is dismissed when a page finishes loading or an error is reported.
 */
package com.quatavel.app.customer.oauth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrerix.medico.app.R;

public class WebViewDialog extends Dialog {

    private Context context;
    private String url;
    private CustomWebView webView;
    private OnOauthVerifierCallBack mOnOauthVerifierCallBack;

    public WebViewDialog(Context context , String url, OnOauthVerifierCallBack onOauthVerifierCallBack) {
        super(context);
        this.context = context;
        this.url = url;
        this.mOnOauthVerifierCallBack = onOauthVerifierCallBack;

        Log.e("Dialog", "openDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);



        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        // Has to run before setContentView, because window features can no longer be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_webview);
        // set dialog box width and height
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // set dialog gravity to center
        getWindow().setGravity(Gravity.CENTER);
        // Initialization of Views
        initialization();
    }

    private void initialization() {
        // Progress Dialog
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setTitle(getContext().getResources().getString(R.string.dialog_please_wait));
        // Not cancelable, so the spinner stays up until a page finishes or an error arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        // Initialize WebView
        webView = findViewById(R.id.webPopupView);

        // WebView client
        WebViewClient client = new SSLTolerentWebViewClient() {
            // Keeps every navigation inside this view instead of handing it to another app;
            // returning true tells the view the load was handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback also fires for failed sub-resources, so one broken image or script
                // on a page hides the spinner.
                super.onReceivedError(view, request, error);
                mProgressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Uri uri = Uri.parse(url);
                Log.e("Url-->",uri.toString());
                // getQueryParameter returns null when the key is absent; a URL whose query is
                // oauth_verifier=abc passes abc to the listener and closes the dialog.
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                if(oauthVerifier!=null){
                    mOnOauthVerifierCallBack.onOauthVerifier(oauthVerifier);
                    dismiss();
                }
            }
        };
        // History, form data and the cache, disk files included, are cleared before the first load
        // so nothing from an earlier session is reused.
        webView.setWebViewClient(client);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // WebView Load Url
        webView.loadUrl(url);
    }

}
