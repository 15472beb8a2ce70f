/*
 * Shows an in-app web page selected by a WebPageType. getIntent stores the type's name as an
 * extra. onCreate reads that name back, asks ConfigManager for the matching page, and loads its
 * address into the WebView. Links tapped inside the page are handed to an outside viewer through
 * ACTION_VIEW.
 */
package com.quatavel.app.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.quatavel.app.signin.BaseSignUpActivity;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.config.ConfigManager;

import timber.log.Timber;

public class WebPageAct extends BaseSignUpActivity {

    public static String WEB_PAGE_TYPE;
    WebView vWebPage;
    Toolbar vToolBar;

    /**
     * Build the intent here, so that the extra holds the enum name that onInIt passes to the page
     * lookup.
     */
    public static Intent getIntent( Context context ,WebPageType webPageType){
        Intent intent = new Intent(context,WebPageAct.class);
        intent.putExtra(WEB_PAGE_TYPE,webPageType.name());
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        onInIt();
    }

    private void onInIt() {
        vWebPage = findViewById(R.id.vWebPage);
        vToolBar = findViewById(R.id.vToolBar);
        setSupportActionBar(vToolBar);
        final String webPageType = getIntent().getStringExtra(WEB_PAGE_TYPE);
        // Any failure while looking up or loading the page is only logged, and the WebView is left
        // as it is.
        try {
            vWebPage.loadUrl(ConfigManager.getInstance().getAndroidHtmlPage(this, webPageType).getHtmlPage());
            vWebPage.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    // Returning true stops the WebView from loading the link itself.
                    return true;
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
