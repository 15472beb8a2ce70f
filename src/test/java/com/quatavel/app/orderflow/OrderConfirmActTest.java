/*
 * Tests of the booking confirmation after OrderSteps.placeSimpleOrder. The screen fills in after a
 * delay; OK opens OrderDetailsAct for the same number, marked as a first-time order; Up returns to
 * CardHomeAct.
 */
package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.orderdetails.OrderDetailsAct;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** The booking confirmation (OrderConfirmAct, OrderConfirmFragment). */
public class OrderConfirmActTest extends AppTestCase {

	@Test
	public void theConfirmationShowsTheTrackingNumberAndOkOpensTheDetails() throws Exception {
		Activity confirm = OrderSteps.placeSimpleOrder(host);
		String activityNum = confirm.getIntent().getStringExtra("ActivityNum");
		// The screen fills in the booking after a moment
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		// Checked only after the main looper has moved 1.5 s on; each failure message lists all
		// the screen's texts.
		assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).contains(activityNum));
		assertTrue(AppHost.texts(confirm).toString(), AppHost.texts(confirm).toString().contains("Congratulation, you visit is booked"));

		Activity details = OrderSteps.click(host, R.id.vConfirmOKBtn);

		assertEquals(OrderDetailsAct.class, details.getClass());
		assertEquals(activityNum, details.getIntent().getStringExtra("ActivityNum"));
		// The extra defaults to false here, so the check passes only if the confirm screen set it
		// to true.
		assertTrue(details.getIntent().getBooleanExtra("IsFirstTimeOrder", false));
	}

	@Test
	public void upGoesBackToTheHomeScreen() throws Exception {
		Activity confirm = OrderSteps.placeSimpleOrder(host);

		// The home item is passed to onOptionsItemSelected directly; settle then has to show
		// CardHomeAct in front.
		confirm.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

		assertEquals(CardHomeAct.class, host.settle(30000).getClass());
	}
}
