package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatavel.app.AppTestCase;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.config.ConfigManager;

import org.junit.Test;

import stubs.backend.BackendStub;

/** Job 30: place a simple order or booking (DefaultPlacementFrag). */
public class DefaultPlacementFragTest extends AppTestCase {

	@Test
	public void submittingASimpleRequestCreatesThePendingActivity() throws Exception {
		OrderSteps.startHome(host);
		OrderSteps.signIn(host, false);
		OrderAct order = (OrderAct) host.start(OrderSteps.orderIntent("Tetra Mobile Systems", "DEFAULT"));
		// The items step, as ChooseItemsFrag leaves it
		ConfigManager.saveValue("Comments", "The map does not load", order.getSavedValues());
		order.chosenItems();
		host.settle(30000);

		Activity confirm = OrderSteps.click(host, R.id.btn_submit);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		String stored = BackendStub.activityXml(confirm.getIntent().getStringExtra("ActivityNum"));
		assertTrue(stored, stored.contains("<ActivityCodeName>Findee Issue</ActivityCodeName>"));
		assertTrue(stored, stored.contains("<ActivityStateName>PENDING</ActivityStateName>"));
		assertTrue(stored, stored.contains("The map does not load"));
	}
}
