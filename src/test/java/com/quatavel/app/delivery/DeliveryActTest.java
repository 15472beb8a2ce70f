package com.quatavel.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.orderflow.OrderConfirmAct;
import com.quatavel.app.orderflow.OrderSteps;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.BackendStub;

/** Job 34: send a package (DeliveryAct: CreateShipmentFrag, DeliveryPlacementFrag). */
public class DeliveryActTest extends AppTestCase {

	private static final String REQUIRED = "This field is required";

	/** A signed-in customer (150 Main Street) opens the courier's card: the new-delivery form. */
	private FragmentActivity shipmentScreen() throws Exception {
		OrderSteps.startHome(host);
		OrderSteps.signIn(host, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryAct.class);
		intent.putExtra("BusinessName", "Courier One");
		intent.putExtra("BusinessModelEnum", "PACKAGE");
		return (FragmentActivity) host.start(intent);
	}

	private static CreateShipmentFrag form(FragmentActivity delivery) {
		return (CreateShipmentFrag) delivery.getSupportFragmentManager().findFragmentByTag(CreateShipmentFrag.class.getName());
	}

	private static void enterRecipient(FragmentActivity delivery) {
		((TextView) delivery.findViewById(R.id.vDeliveryFirstNameET)).setText("Sam");
		((TextView) delivery.findViewById(R.id.vDeliveryPhoneET)).setText("604-555-0177");
	}

	@Test
	public void sendingAPackageBooksTheNearestCourierFromMyAddressToTheRecipient() throws Exception {
		FragmentActivity delivery = shipmentScreen();
		enterRecipient(delivery);
		// The place the picker returns for the delivery location
		Intent place = new Intent();
		place.putExtra("Latitude", "49.2500");
		place.putExtra("Longitude", "-123.1000");
		place.putExtra("Address", "900 Oak Street, Vancouver, BC");
		form(delivery).onActivityResult(102, Activity.RESULT_OK, place);
		delivery.findViewById(R.id.vAutoSelectCrewRB).performClick();
		OrderSteps.click(host, R.id.btn_choose_items_next);
		// The promotion step: no code, Next
		OrderSteps.click(host, R.id.btn_next);
		// Base 8.00 + 3.7 km at 2.00 = 15.43, by courier Dan Diaz
		assertTrue(AppHost.texts(delivery).toString(), AppHost.texts(delivery).containsAll(List.of("$15.43", "Dan Diaz")));

		Activity confirm = OrderSteps.click(host, R.id.btn_submit);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		String stored = BackendStub.activityXml(confirm.getIntent().getStringExtra("ActivityNum"));
		assertTrue(stored, stored.contains("<ActivityCodeName>Package Delivery</ActivityCodeName>"));
		assertTrue(stored, stored.contains("<AssignedUser>courier.diaz</AssignedUser>"));
		assertTrue(stored, stored.contains("<Address>900 Oak Street, Vancouver, BC</Address><FirstName>Sam</FirstName><Phone>604-555-0177</Phone>"));
		assertTrue(stored, stored.contains("<PickupLocation><FirstName>Pat</FirstName><Address>150 Main Street, Vancouver, BC</Address>"));
		assertTrue(stored, stored.contains("<Amount>15.43</Amount><PaymentStateName>PAY_NOW</PaymentStateName>"));
	}

	@Test
	public void nextWithoutRecipientOrDeliveryLocationMarksTheRequiredFields() throws Exception {
		FragmentActivity delivery = shipmentScreen();

		OrderSteps.click(host, R.id.btn_choose_items_next);

		assertSame(delivery, host.current());
		assertEquals(REQUIRED, ((TextView) delivery.findViewById(R.id.vDeliveryFirstNameET)).getError());
		assertEquals(REQUIRED, ((TextView) delivery.findViewById(R.id.vDeliveryPhoneET)).getError());
		assertEquals(REQUIRED, ((TextView) delivery.findViewById(R.id.vDeliveryLocationBtn)).getError());
		assertNull("the pickup is my address", ((TextView) delivery.findViewById(R.id.vPickupAddressET)).getError());
	}

	@Test
	public void aTypedAddressWithoutALocationIsRefused() throws Exception {
		FragmentActivity delivery = shipmentScreen();
		enterRecipient(delivery);
		// Typed in the address dialog, which gives no coordinates
		TextView address = delivery.findViewById(R.id.vDeliveryAddressET);
		form(delivery).onAddressDialogOK(address, "900 Oak Street, Vancouver, BC");

		OrderSteps.click(host, R.id.btn_choose_items_next);

		assertSame(delivery, host.current());
		assertEquals("No location found for this address", address.getError());
	}
}
