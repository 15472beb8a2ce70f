/*
 * Runs the home screen's business list under Robolectric with location permission granted. Each
 * test starts CardHomeAct, feeds a position through Home.locate, and checks the cards' names,
 * distance and buttons. Home.clickStarts returns the intent a click started, which carries the
 * business name and, for orders, the business model.
 */
package com.quatavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.delivery.DeliveryAct;
import com.quatavel.app.delivery.DeliveryCrewMapAct;
import com.quatavel.app.orderflow.OrderAct;
import com.quatavel.app.orderflow.OrderHomeAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The home screen's list of nearby businesses. */
public class CardHomeTest extends AppTestCase {

    @Before
    public void deviceWithLocation() throws Exception {
        // With the permission held, CardHomeAct skips its permission request and starts tracking
        // in onResume, so Home.locate reaches both fragments through onLocationChanged.
        Home.grantLocation();
    }

    @Test
    public void nearbyBusinessesAreListedAndTheCardOpensTheOrder() {
        CardHomeAct home = Home.start(host);
        Home.locate(host, Home.LAT, Home.LON);

        // At the test location all three businesses are listed, in this order.
        assertEquals(List.of("Clinic One", "Courier One", "Pharmacy One"), Home.names(home));

        Intent order = Home.clickStarts(host, Home.card(home, "Pharmacy One"));

        assertEquals(OrderAct.class.getName(), order.getComponent().getClassName());
        assertEquals("Pharmacy One", order.getStringExtra("BusinessName"));
        assertEquals("ORDER", order.getStringExtra("BusinessModelEnum"));
    }

    @Test
    public void aPackageCardOffersDeliveryInfoAndTheCrewMap() {
        CardHomeAct home = Home.start(host);
        Home.locate(host, Home.LAT, Home.LON);
        View courier = Home.card(home, "Courier One");

        Intent info = Home.clickStarts(host, courier.findViewById(R.id.vCardHomeItem_InfoBtn));
        assertEquals(OrderHomeAct.class.getName(), info.getComponent().getClassName());
        assertEquals("Courier One", info.getStringExtra("BusinessName"));

        // On a package business the secondary button opens the crew map, and a tap on the card
        // body opens the delivery screen instead of the order screen.
        Intent map = Home.clickStarts(host, courier.findViewById(R.id.vCardHomeItem_SecondaryBtn));
        assertEquals(DeliveryCrewMapAct.class.getName(), map.getComponent().getClassName());
        assertEquals("Courier One", map.getStringExtra("BusinessName"));

        Intent delivery = Home.clickStarts(host, courier);
        assertEquals(DeliveryAct.class.getName(), delivery.getComponent().getClassName());
        assertEquals("Courier One", delivery.getStringExtra("BusinessName"));
    }

    @Test
    public void aServiceCardHasInfoButNoCrewMap() {
        CardHomeAct home = Home.start(host);
        Home.locate(host, Home.LAT, Home.LON);
        View clinic = Home.card(home, "Clinic One");

        assertEquals(View.VISIBLE, clinic.findViewById(R.id.vCardHomeItem_InfoBtn).getVisibility());
        // A service business hides the secondary button, and its card opens the order screen with
        // the SERVICE model.
        assertEquals(View.GONE, clinic.findViewById(R.id.vCardHomeItem_SecondaryBtn).getVisibility());

        Intent order = Home.clickStarts(host, clinic);
        assertEquals(OrderAct.class.getName(), order.getComponent().getClassName());
        assertEquals("SERVICE", order.getStringExtra("BusinessModelEnum"));
    }

    /** Clinic One is a core business: it is listed at any distance, with its distance only when within the radius. */
    @Test
    public void aCoreBusinessShowsItsDistanceOnlyWithinTheRadius() {
        CardHomeAct home = Home.start(host);
        Home.locate(host, Home.LAT, Home.LON);
        // At the test location the clinic is 0.9 km away, shown with one decimal and the km unit.
        assertEquals("0.9 km", distance(Home.card(home, "Clinic One")));

        // Victoria, about 95 km away: farther than the default radius of 15 km
        Home.locate(host, 48.4284, -123.3656);
        // The other two businesses drop off, and the clinic's card hides its distance.
        assertEquals(List.of("Clinic One"), Home.names(home));
        assertEquals(View.GONE, Home.card(home, "Clinic One").findViewById(R.id.vCardHomeItem_Distance).getVisibility());
    }

    @Test
    public void afterTurningThePhoneTheListFollowsTheLocation() {
        CardHomeAct home = Home.start(host);
        // The position is sent only after the activity is recreated, so a filled list shows that
        // the new instance, not the destroyed one, gets GpsManager's callbacks.
        home.recreate();
        home = (CardHomeAct) host.settle(30000);
        Home.locate(host, Home.LAT, Home.LON);

        assertEquals(List.of("Clinic One", "Courier One", "Pharmacy One"), Home.names(home));
    }

    @Test
    public void beforeTheFirstFixTheEmptyStateOffersTheFilter() {
        CardHomeAct home = Home.start(host);

        // With no position yet, the empty-state layout is shown. Its filter button opens the
        // dialog that showRangeDialog adds under the tag range_dialog.
        assertEquals(View.VISIBLE, home.findViewById(R.id.vNoBusinessLayout).getVisibility());
        Home.click(host, home.findViewById(R.id.vChangeFilterBtn));

        assertTrue(home.getSupportFragmentManager().findFragmentByTag("range_dialog") instanceof RangeDialogFrag);
    }

    private static String distance(View card) {
        TextView distance = card.findViewById(R.id.vCardHomeItem_Distance);
        // Returns null when the distance view is hidden, so a hidden distance reads differently
        // from an empty one.
        return distance.getVisibility() == View.VISIBLE ? distance.getText().toString() : null;
    }
}
