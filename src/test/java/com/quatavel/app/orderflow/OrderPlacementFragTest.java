/*
 * Robolectric tests of the last step of a goods order, where the customer pays. placementScreen()
 * drives the shared order flow to that screen with two of one item, and each test then pays by
 * cash or by card and reads back what BackendStub stored as activity XML. Paying cash must lead to
 * OrderConfirmAct with a pending order and a locked delivery activity. Paying by card keeps the
 * order screen and locks the unpaid order, and paying twice replaces the earlier order and its
 * work list. deliveryOf() finds the delivery by scanning the activity numbers that follow the
 * order.
 */
package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.backend.BackendStub;

/** Place a goods order with its delivery (OrderPlacementFrag). */
public class OrderPlacementFragTest extends AppTestCase {

	/**
	 * A signed-in customer (500 Main Street) orders two thermometers (14.50 each) from the pharmacy:
	 * the items step (stock, distance and delivery cost against the stand-in), no promotion code,
	 * then the order screen.
	 */
	private OrderAct placementScreen() throws Exception {
		// Starts the pharmacy order and adds one item through ChooseItemsFragTest's helpers.
		OrderAct order = ChooseItemsFragTest.pharmacyOrder(host);
		ChooseItemsFragTest.addItem(host, order, "Digital thermometer");
		OrderFlow.tap(host, order.findViewById(R.id.vChangeQuantityBtn));
		// The quantity dialog is the latest dialog shown after the change-quantity tap; one tap on
		// its add button raises the quantity to the two the XML checks expect, and OK confirms it.
		AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
		quantity.findViewById(R.id.vAddButton).performClick();
		quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// rest lets the quantity change settle before the two next taps move past the items step
		// and the promotion step.
		OrderFlow.rest(host);
		OrderFlow.tap(host, order.findViewById(R.id.btn_choose_items_next));
		OrderFlow.tap(host, order.findViewById(R.id.btn_next));
		return order;
	}

	@Test
	public void payingCashPlacesThePendingOrderAndItsLockedDelivery() throws Exception {
		OrderAct order = placementScreen();
		// Items 29.00 + delivery base 4.00 (within the fixed-cost distance) = 33.00, tax 5 % = 1.65
		List<String> texts = AppHost.texts(order);
		// The assertion message is the whole list of texts, so a failure shows everything the
		// screen shows.
		assertTrue(texts.toString(), texts.containsAll(List.of("$29.00", "$4.00", "$33.00", "$1.65", "$34.65")));

		// Pay cash, then confirm the alert with its positive button; settle returns the screen
		// that results.
		OrderSteps.click(host, R.id.btn_pay_cash);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity confirm = host.settle(30000);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		// The confirmation screen's ActivityNum extra is the key for reading the stored order XML.
		String primary = BackendStub.activityXml(confirm.getIntent().getStringExtra("ActivityNum"));
		assertTrue(primary, primary.contains("<ActivityCodeName>Pharmacy Order</ActivityCodeName>"));
		assertTrue(primary, primary.contains("<ActivityStateName>PENDING</ActivityStateName>"));
		// The stored amount is the total with tax, 34.65, directly followed by the PAY_NOW payment
		// state.
		assertTrue(primary, primary.contains("<Amount>34.65</Amount><PaymentStateName>PAY_NOW</PaymentStateName>"));
		// Both thermometers are one item line with quantity 2.
		assertTrue(primary, primary.contains("<ItemNum>1002</ItemNum><Quantity>2</Quantity>"));
		// The delivery is a separate activity, found through its link back to the order.
		String delivery = BackendStub.activityXml(deliveryOf(primary));
		assertTrue(delivery, delivery.contains("<ActivityCodeName>Pharmacy Delivery</ActivityCodeName>"));
		assertTrue(delivery, delivery.contains("<ActivityStateName>LOCKED</ActivityStateName>"));
		// From the pharmacy to the customer
		assertTrue(delivery, delivery.contains("<PickupLocation><FirstName>Pharmacy One</FirstName><Address>200 Main Street, Vancouver, BC</Address>"));
		assertTrue(delivery, delivery.contains("<Address>500 Main Street, Vancouver, BC</Address>"));
	}

	@Test
	public void payingByCardLocksTheUnpaidOrderAndStaysOnTheScreen() throws Exception {
		OrderAct order = placementScreen();

		OrderSteps.click(host, R.id.btn_pay_card);

		// Card payment leaves the same OrderAct on top; the order is only stored, locked and
		// unpaid.
		assertSame(order, host.current());
		String primary = BackendStub.activityXml(order.getActivityNum());
		assertNotNull(primary);
		assertTrue(primary, primary.contains("<ActivityStateName>LOCKED</ActivityStateName>"));
		assertTrue(primary, primary.contains("<PaymentStateName>UNPAID</PaymentStateName>"));
	}

	@Test
	public void placingTheOrderAgainClosesTheEarlierOneAndCreatesANewList() throws Exception {
		OrderAct order = placementScreen();
		OrderSteps.click(host, R.id.btn_pay_card);
		String firstList = order.getWorkListNum();
		String firstOrder = order.getActivityNum();

		// The second card tap places the order again from the same screen.
		OrderSteps.click(host, R.id.btn_pay_card);

		// Each placement gets a new work list and a new activity number; the first order is then
		// CLOSED and the replacement LOCKED.
		assertNotEquals(firstList, order.getWorkListNum());
		assertNotEquals(firstOrder, order.getActivityNum());
		String closed = BackendStub.activityXml(firstOrder);
		assertTrue(closed, closed.contains("<ActivityStateName>CLOSED</ActivityStateName>"));
		String replacement = BackendStub.activityXml(order.getActivityNum());
		assertTrue(replacement, replacement.contains("<ActivityStateName>LOCKED</ActivityStateName>"));
	}

	/** The delivery activity follows the order in its list. */
	private static String deliveryOf(String primaryXml) {
		// The greedy leading .* makes the capture the last ActivityNum in the XML; if nothing
		// matches, the whole string comes back unchanged and parseInt throws.
		String num = primaryXml.replaceAll("(?s).*<ActivityNum>(\\d+)</ActivityNum>.*", "$1");
		// Only the nine numbers after the order are tried: for order 40 that is 41 through 49, and
		// the first whose PreviousActivityNum is 40 is the delivery.
		for (int n = Integer.parseInt(num) + 1; n < Integer.parseInt(num) + 10; n++) {
			String xml = BackendStub.activityXml(String.valueOf(n));
			if (xml != null && xml.contains("<PreviousActivityNum>" + num + "</PreviousActivityNum>")) return String.valueOf(n);
		}
		// No match within that range fails the test.
		throw new AssertionError("No delivery after activity " + num);
	}
}
