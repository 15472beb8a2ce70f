/*
 * Robolectric tests for the business home page reached from a home card's info button. Each test
 * first prepares a home screen with business cards, then open() finds the named card, clicks its
 * info button and casts whatever comes up to OrderHomeAct. One test checks the shown address, the
 * dial intent and the launch of the suggestion screen. The other checks a business whose
 * suggestion button is hidden while its phone number still shows.
 */
package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.quatavel.app.suggestion.SuggestionAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The business home page, opened by a card's info button. */
public class OrderHomeTest extends AppTestCase {

    private CardHomeAct mHome;

    @Before
    public void homeNearTheBusinesses() throws Exception {
        // The order matters: location is granted before Home.start, and the position is set on the
        // started host afterwards.
        Home.grantLocation();
        mHome = Home.start(host);
        Home.locate(host, Home.LAT, Home.LON);
    }

    @Test
    public void showsTheAddressDialsAndOffersASuggestion() {
        OrderHomeAct page = open("Clinic One");

        assertEquals("100 Main Street, Vancouver, BC", ((TextView) page.findViewById(R.id.vBusinessAddressTV)).getText().toString());

        // The device has a dialer
        ResolveInfo dialer = new ResolveInfo();
        // Registers a resolvable dialer in Robolectric's package manager for exactly this
        // ACTION_DIAL tel: intent, so the phone button's intent has an activity to resolve to.
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:604-555-0100")), dialer);
        // clickStarts returns the intent the click started; its action and data must equal the
        // registered intent.
        Intent dial = Home.clickStarts(host, page.findViewById(R.id.vBusinessPhoneBtn));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:604-555-0100", dial.getDataString());

        Intent suggestion = Home.clickStarts(host, page.findViewById(R.id.vSuggestionBtn));
        assertEquals(SuggestionAct.class.getName(), suggestion.getComponent().getClassName());
        // The extras carry the suggestion activity code and the business name on to SuggestionAct.
        assertEquals("Clinic Suggestion", suggestion.getStringExtra("ActivityCodeName"));
        assertEquals("Clinic One", suggestion.getStringExtra("BusinessName"));
        // The click also leaves SuggestionAct on top of the host, not only a recorded intent.
        assertTrue(host.current() instanceof SuggestionAct);
    }

    @Test
    public void aBusinessWithoutASuggestionCodeHasNoSuggestionButton() {
        OrderHomeAct page = open("Pharmacy One");

        // Without a suggestion code the button is GONE rather than disabled, while the phone
        // button still shows the number as its text.
        assertEquals(View.GONE, page.findViewById(R.id.vSuggestionBtn).getVisibility());
        assertEquals("604-555-0200", ((TextView) page.findViewById(R.id.vBusinessPhoneBtn)).getText().toString());
    }

    /**
     * Finds the card of the named business on the home screen and clicks its info button; the cast
     * fails if the click opens anything other than OrderHomeAct.
     */
    private OrderHomeAct open(String business) {
        View info = Home.card(mHome, business).findViewById(R.id.vCardHomeItem_InfoBtn);
        return (OrderHomeAct) Home.click(host, info);
    }
}
