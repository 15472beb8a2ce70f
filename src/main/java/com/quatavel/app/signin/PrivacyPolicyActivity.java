/*
 * Shows the privacy policy page in a WebView. The URL comes from the system config held by
 * ConfigManager and is loaded once when the screen is created. JavaScript and DOM storage are
 * turned on, and the page is scaled to the screen width. WebViewController keeps link taps inside
 * the same WebView instead of handing them to another app.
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

public class PrivacyPolicyActivity extends BaseSignUpActivity {

    Toolbar vToolBar;
    WebView vTermsAndConditionWV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        onInIt();
    }

    private void onInIt() {
        vTermsAndConditionWV = findViewById(R.id.vTermsAndConditionWV);
        vToolBar = findViewById(R.id.vToolBar);
        setSupportActionBar(vToolBar);

        // The URL is read each time the screen is created, so a changed config takes effect on the
        // next visit.
        String privacyUrl = ConfigManager.getInstance().getConfigSystem(BaseApp.getAppContext()).getPrivacyPolicyUrl();

        WebSettings webSettings = vTermsAndConditionWV.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        vTermsAndConditionWV.setWebViewClient(new WebViewController());
        vTermsAndConditionWV.loadUrl(privacyUrl);
    }

    public class WebViewController extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every tapped link in this WebView.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Back closes the whole screen rather than stepping back through pages visited inside the
     * WebView.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
