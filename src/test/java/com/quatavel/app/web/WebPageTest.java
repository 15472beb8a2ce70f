/*
 * Checks which help page the home screen's help icon opens. A click on CardHomeAct starts
 * WebPageAct with a WEB_PAGE_TYPE extra naming a WebPageType, and its WebView loads the configured
 * page. The type depends on the drawer: closed gives createvisithome, open gives mainmenu. Links
 * inside the page are handed to an outside ACTION_VIEW intent.
 */
package com.quatavel.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The help pages. */
public class WebPageTest extends AppTestCase {

    private CardHomeAct mHome;

    @Before
    public void home() throws Exception {
        mHome = Home.start(host);
    }

    @Test
    public void theHelpIconShowsTheConfiguredPageAndLinksOpenOutside() {
        // clickStarts returns the Intent that the click started.
        Intent help = Home.clickStarts(host, mHome.findViewById(R.id.helpImage));
        assertEquals(WebPageType.createvisithome.name(), help.getStringExtra(WebPageAct.WEB_PAGE_TYPE));

        Activity page = host.current();
        assertTrue(page instanceof WebPageAct);
        WebView web = page.findViewById(R.id.vWebPage);
        // The WebView loads the configured help page, not a URL built from the type name.
        assertEquals("https://backend.test/pages/help.html", shadowOf(web).getLastLoadedUrl());

        // True means the WebView does not load the link itself. Instead, an ACTION_VIEW intent for
        // it is started and read next from the application.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.clinic-portal.example/faq"));
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.clinic-portal.example/faq", link.getDataString());
    }

    @Test
    public void withTheDrawerOpenTheHelpIsTheMainMenuPage() {
        DrawerLayout drawer = mHome.findViewById(R.id.card_home_drawer_layout);
        // false opens the drawer without animation. settle lets it reach the open state before the
        // click.
        drawer.openDrawer(GravityCompat.START, false);
        host.settle(5000);

        Intent help = Home.clickStarts(host, mHome.findViewById(R.id.helpImage));

        assertEquals(WebPageType.mainmenu.name(), help.getStringExtra(WebPageAct.WEB_PAGE_TYPE));
    }
}
