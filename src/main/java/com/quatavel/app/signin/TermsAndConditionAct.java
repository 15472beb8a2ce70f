/*
 * Shows the terms-of-use page in a WebView. The URL comes from the configuration system, with
 * JavaScript and DOM storage enabled and the page fitted to a wide viewport. WebViewController
 * keeps every followed link inside this same WebView.
 */
package com.quatavel.app.signin;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigManager;

public class TermsAndConditionAct extends BaseSignUpActivity {

    WebView vTermsAndConditionWV;
    Toolbar vToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        onInIt();
    }

    private void onInIt() {
        vTermsAndConditionWV = findViewById(R.id.vTermsAndConditionWV);
        vToolBar = findViewById(R.id.vToolBar);
        setSupportActionBar(vToolBar);
        String url = ConfigManager.getInstance().getConfigSystem(BaseApp.getAppContext()).getTermsOfUseUrl();
        WebSettings webSettings = vTermsAndConditionWV.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true); // Enable DOM storage

        vTermsAndConditionWV.setWebViewClient(new WebViewController());
        vTermsAndConditionWV.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Loads each clicked URL in the same WebView.
     */
    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here marks the navigation as handled, so the
            // link never opens in an external browser.
            view.loadUrl(url);
            return true;
        }
    }
}
