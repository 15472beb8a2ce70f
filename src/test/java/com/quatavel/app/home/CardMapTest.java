/*
 * Tests the business map on CardHomeAct. The @Before grants location, starts home and captures the
 * GoogleMap from its MapView, idling the main looper so mMap is set before any test runs. locate
 * sends a fix, then advances the looper clock so the delayed drawing has happened. titles reads
 * the marker titles in map order, and infoWindowClick taps one marker's info window and returns
 * the intent that tap started. Intents are checked by activity class and by their business name
 * and model extras.
 */
package com.quatavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.delivery.DeliveryAct;
import com.quatavel.app.orderflow.OrderAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen's map of nearby businesses. */
public class CardMapTest extends AppTestCase {

    private CardHomeAct mHome;
    /**
     * Set by the getMapAsync callback during setup; the main-looper idle there ensures it is
     * assigned.
     */
    private GoogleMap mMap;

    @Before
    public void homeWithItsMap() throws Exception {
        Home.grantLocation();
        mHome = Home.start(host);
        MapView mapView = mHome.findViewById(R.id.vBusinessMapView);
        mapView.getMapAsync(map -> mMap = map);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void markersOfNearbyBusinessesOpenTheirFlows() {
        locate(Home.LAT, Home.LON);
        assertEquals(List.of("Clinic One", "Courier One", "Pharmacy One"), titles());

        Intent delivery = infoWindowClick("Courier One");
        assertEquals(DeliveryAct.class.getName(), delivery.getComponent().getClassName());
        assertEquals("Courier One", delivery.getStringExtra("BusinessName"));

        Intent order = infoWindowClick("Pharmacy One");
        assertEquals(OrderAct.class.getName(), order.getComponent().getClassName());
        assertEquals("ORDER", order.getStringExtra("BusinessModelEnum"));

        Intent service = infoWindowClick("Clinic One");
        assertEquals(OrderAct.class.getName(), service.getComponent().getClassName());
        assertEquals("SERVICE", service.getStringExtra("BusinessModelEnum"));
    }

    /** Far from all: the core business stays listed but without coordinates, so it gets no marker. */
    @Test
    public void farAwayTheEarlierMarkersGoAndTheCoreBusinessHasNone() {
        locate(Home.LAT, Home.LON);
        // The first fix draws markers, so the far fix must remove them rather than start from an
        // empty map.
        locate(48.4284, -123.3656);

        // The list still holds Clinic One while the map has no markers, so being listed is not
        // enough to get a marker.
        assertEquals(List.of(), titles());
        assertEquals(List.of("Clinic One"), Home.names(mHome));
    }

    /** A fix, and the half second the map waits before it draws. */
    private void locate(double latitude, double longitude) {
        Home.locate(host, latitude, longitude);
        // Idling a full second covers the wait before drawing, so titles() sees the markers of
        // this fix and not the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : mMap.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    private Intent infoWindowClick(String title) {
        for (Marker marker : mMap.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                mMap.performInfoWindowClick(marker);
                // peekNextStartedActivity reads the intent without removing it, before settle lets
                // the started activity come up.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                host.settle(30000);
                return started;
            }
        }
        // Fails with the title that no marker had, so a wrong marker set shows in the test output.
        throw new AssertionError("No marker " + title);
    }
}
