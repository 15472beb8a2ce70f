/*
 * Opens the terms-of-use and privacy-policy screens from the sign-in option screen. It checks that
 * each one shows its page in a JavaScript-enabled WebView and that links followed from the terms
 * stay in that same WebView. The open method starts SignInOptionAct; the second open taps a link,
 * checks which screen came up and returns its WebView.
 */
package com.quatavel.app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The terms-of-use and privacy-policy screens linked from the sign-in screen. */
public class TermsAndPrivacyTest extends AppTestCase {

    /**
     * The sign-in option screen that holds both links.
     */
    private Activity mOption;

    @Before
    public void open() throws Exception {
        SignInSupport.home(host);
        mOption = SignInSupport.start(host, new Intent(RuntimeEnvironment.getApplication(), SignInOptionAct.class));
    }

    /**
     * Same name as the set-up method, but a different signature; it taps the link, settles and
     * checks the screen type before looking up the shared WebView id.
     */
    private WebView open(int link, Class<?> screen) {
        SignInSupport.tap(mOption, link);
        Activity page = SignInSupport.settle(host);
        assertTrue(screen.isInstance(page));
        WebView web = page.findViewById(R.id.vTermsAndConditionWV);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        return web;
    }

    @Test
    public void termsShowTheConfiguredPageAndKeepItsLinksInside() {
        WebView web = open(R.id.vTermsOfServiceTV, TermsAndConditionAct.class);

        assertEquals("https://backend.test/pages/terms.html", shadowOf(web).getLastLoadedUrl());
        // The client returns true and loads the link into the same WebView, so a followed link
        // changes the last loaded URL instead of leaving the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://backend.test/pages/privacy.html"));
        assertEquals("https://backend.test/pages/privacy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void privacyPolicyShowsTheConfiguredPage() {
        WebView web = open(R.id.vPrivacyPolicyTV, PrivacyPolicyActivity.class);

        assertEquals("https://backend.test/pages/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
