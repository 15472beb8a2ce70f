/*
 * Places a simple request through OrderSteps.placeSimpleOrder, then checks that the flow ends on
 * OrderConfirmAct and that the backend record has the code name, the PENDING state and the entered
 * text.
 */
package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatavel.app.AppTestCase;

import org.junit.Test;

import stubs.backend.BackendStub;

/** Place a simple order or booking (DefaultPlacementFrag). */
public class DefaultPlacementFragTest extends AppTestCase {

	@Test
	public void submittingASimpleRequestCreatesThePendingActivity() throws Exception {
		Activity confirm = OrderSteps.placeSimpleOrder(host);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		// The confirm screen's "ActivityNum" extra names the record to read from BackendStub.
		String stored = BackendStub.activityXml(confirm.getIntent().getStringExtra("ActivityNum"));
		assertTrue(stored, stored.contains("<ActivityCodeName>Findee Issue</ActivityCodeName>"));
		assertTrue(stored, stored.contains("<ActivityStateName>PENDING</ActivityStateName>"));
		assertTrue(stored, stored.contains("The map does not load"));
	}
}
