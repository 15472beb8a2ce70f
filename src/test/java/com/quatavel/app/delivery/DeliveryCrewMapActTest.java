/*
 * Checks the courier map of DeliveryCrewMapAct for Courier One at a chosen device position. mapAt
 * sets the location, starts home and grants its permission, then starts the map activity directly
 * with the business extras. It captures the GoogleMap through getMapAsync and idles the main
 * looper so the callback has run before mMap is used. The tests count the markers on mMap and read
 * the nearest-crew label; the last one clears the map to show that both the refresh menu item and
 * a one-minute wait draw the marker again.
 */
package com.quatavel.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.orderflow.OrderSteps;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** See couriers on a map (DeliveryCrewMapAct). */
public class DeliveryCrewMapActTest extends AppTestCase {

	/**
	 * Set by the getMapAsync callback in mapAt, and null until the main looper has run that
	 * callback.
	 */
	private GoogleMap mMap;

	/** The user allowed location on the home screen, then opens the courier map of Courier One from there. */
	private DeliveryCrewMapAct mapAt(double latitude, double longitude) {
		AppHost.setDeviceLocation(latitude, longitude);
		OrderSteps.startHome(host);
		host.allowRequestedPermissions();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryCrewMapAct.class);
		intent.putExtra("BusinessName", "Courier One");
		intent.putExtra("BusinessModelEnum", "PACKAGE");
		DeliveryCrewMapAct map = (DeliveryCrewMapAct) host.start(intent);
		((MapView) map.findViewById(R.id.vDeliveryCrewMapView)).getMapAsync(googleMap -> mMap = googleMap);
		// The map callback runs on the main looper, so this idle is what makes mMap usable when
		// mapAt returns.
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	private static String label(DeliveryCrewMapAct map) {
		return ((TextView) map.findViewById(R.id.vNearestCrewTV)).getText().toString();
	}

	@Test
	public void theCourierNearMeIsMarked() {
		DeliveryCrewMapAct map = mapAt(49.2810, -123.1190);

		assertEquals(1, mMap.getMarkers().size());
		// Dan Diaz, Courier One's courier (stubs/server/data/crews.xml)
		assertEquals(new LatLng(49.2650, -123.1050), mMap.getMarkers().get(0).getPosition());
		assertEquals("All couriers within 15 km", label(map));
	}

	@Test
	public void farFromEveryCourierTheMapSaysNoneIsWithinReach() {
		// This position is far outside the 15 km reach, so no courier is marked, the label says
		// none, and a toast reports it.
		DeliveryCrewMapAct map = mapAt(48.4284, -123.3656);

		assertTrue(mMap.getMarkers().isEmpty());
		assertEquals("No couriers within 15 km", label(map));
		assertEquals("No couriers available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenuRefreshAndTheMinutelyRefreshDrawTheCouriersAgain() {
		DeliveryCrewMapAct map = mapAt(49.2810, -123.1190);

		// Clearing first shows that the marker is drawn again by the refresh, not left over from
		// the first draw.
		mMap.clear();
		map.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
		host.settle(10000);
		assertEquals(1, mMap.getMarkers().size());

		mMap.clear();
		// Advancing the main looper clock by one minute runs the periodic refresh without touching
		// the menu.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		host.settle(10000);
		assertEquals(1, mMap.getMarkers().size());
	}
}
