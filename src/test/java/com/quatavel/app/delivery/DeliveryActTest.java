/*
 * Exercises the package-delivery form of DeliveryAct for a signed-in customer. shipmentScreen
 * starts home, signs in and launches DeliveryAct with the Courier One business name and PACKAGE
 * model extras. The booking tests fill the recipient and both places, choose automatic courier
 * selection, and pass Next and the promotion step before submitting. They then read the stored
 * activity XML from BackendStub by the ActivityNum that the confirm screen received. The remaining
 * tests stay on the form to check the errors on its fields, or the storage permission flow behind
 * the attachment button. The helpers form, enterRecipient and pickPlace all act on the activity
 * that shipmentScreen returns.
 */
package com.quatavel.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.SignInSupport;
import com.quatavel.app.orderflow.OrderConfirmAct;
import com.quatavel.app.orderflow.OrderSteps;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.backend.BackendStub;

/** Send a package (DeliveryAct: CreateShipmentFrag, DeliveryPlacementFrag). */
public class DeliveryActTest extends AppTestCase {

	/**
	 * Error text the form sets on each missing required field, compared with the text views'
	 * getError().
	 */
	private static final String REQUIRED = "This field is required";

	/** A signed-in customer (150 Main Street) opens the courier's card: the new-delivery form. */
	private FragmentActivity shipmentScreen() throws Exception {
		OrderSteps.startHome(host);
		OrderSteps.signIn(host, false);
		// DeliveryAct is started directly with the extras rather than through the home card, so
		// each test begins on the new-delivery form.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryAct.class);
		intent.putExtra("BusinessName", "Courier One");
		intent.putExtra("BusinessModelEnum", "PACKAGE");
		return (FragmentActivity) host.start(intent);
	}

	private static CreateShipmentFrag form(FragmentActivity delivery) {
		// The fragment is found by its class name used as the tag, so this lookup works only while
		// DeliveryAct adds CreateShipmentFrag under that tag.
		return (CreateShipmentFrag) delivery.getSupportFragmentManager().findFragmentByTag(CreateShipmentFrag.class.getName());
	}

	/**
	 * Fills just the recipient's name and phone; the delivery place is picked separately, so a
	 * test can leave it out and still get its own error.
	 */
	private static void enterRecipient(FragmentActivity delivery) {
		((TextView) delivery.findViewById(R.id.vDeliveryFirstNameET)).setText("Sam");
		((TextView) delivery.findViewById(R.id.vDeliveryPhoneET)).setText("604-555-0177");
	}

	/** Taps the Locate button, then types the text in the place search and selects the place found. */
	private void pickPlace(int locateButton, String text) {
		// OrderSteps.click returns the activity the Locate button opened, and searchPlace works on
		// that activity.
		SignInSupport.searchPlace(host, OrderSteps.click(host, locateButton), text);
	}

	@Test
	public void sendingAPackageFromOneTypedAddressToAnotherBooksTheNearestCourier() throws Exception {
		FragmentActivity delivery = shipmentScreen();
		enterRecipient(delivery);
		pickPlace(R.id.vPickupLocationBtn, "Courier One");
		pickPlace(R.id.vDeliveryLocationBtn, "150 Main");
		// Automatic selection lets the app choose the courier; the price check below expects the
		// nearest courier's name next to the amount.
		delivery.findViewById(R.id.vAutoSelectCrewRB).performClick();
		OrderSteps.click(host, R.id.btn_choose_items_next);
		// The promotion step: no code, Next
		OrderSteps.click(host, R.id.btn_next);
		// Base 8.00 + 1.8 km (300 Main Street to 150 Main Street) at 2.00 = 11.69, by courier Dan Diaz
		assertTrue(AppHost.texts(delivery).toString(), AppHost.texts(delivery).containsAll(List.of("$11.69", "Dan Diaz")));

		// Submitting opens OrderConfirmAct, whose intent carries the ActivityNum used to read back
		// what was stored.
		Activity confirm = OrderSteps.click(host, R.id.btn_submit);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		String stored = BackendStub.activityXml(confirm.getIntent().getStringExtra("ActivityNum"));
		assertTrue(stored, stored.contains("<ActivityCodeName>Package Delivery</ActivityCodeName>"));
		assertTrue(stored, stored.contains("<AssignedUser>courier.diaz</AssignedUser>"));
		// The delivery address and coordinates come from the place picked for 150 Main, and the
		// first name and phone come from enterRecipient.
		assertTrue(stored, stored.contains("<Address>150 Main Street, Vancouver</Address><FirstName>Sam</FirstName><Phone>604-555-0177</Phone><Latitude>49.281</Latitude><Longitude>-123.119</Longitude>"));
		// The pickup contact, address, phone and coordinates come from the Courier One place
		// chosen for the pickup.
		assertTrue(stored, stored.contains("<PickupLocation><FirstName>Pat</FirstName><Address>300 Main Street, Vancouver</Address><Phone>604-555-0199</Phone><Latitude>49.27</Latitude><Longitude>-123.1</Longitude>"));
		// The stored amount is the same 11.69 shown before submit, paired with the PAY_NOW payment
		// state.
		assertTrue(stored, stored.contains("<Amount>11.69</Amount><PaymentStateName>PAY_NOW</PaymentStateName>"));
	}

	@Test
	public void aPickupAddressTypedInTheAddressDialogIsTheOneSent() throws Exception {
		FragmentActivity delivery = shipmentScreen();
		enterRecipient(delivery);
		// Typed in the address dialog, which found its location
		form(delivery).onAddressDialogOK(delivery.findViewById(R.id.vPickupAddressET), "300 Main Street, Vancouver", "49.27", "-123.1");
		pickPlace(R.id.vDeliveryLocationBtn, "150 Main");
		delivery.findViewById(R.id.vAutoSelectCrewRB).performClick();
		OrderSteps.click(host, R.id.btn_choose_items_next);
		OrderSteps.click(host, R.id.btn_next);

		Activity confirm = OrderSteps.click(host, R.id.btn_submit);

		String stored = BackendStub.activityXml(confirm.getIntent().getStringExtra("ActivityNum"));
		// The typed address is stored as the pickup while the contact first name stays the same as
		// with the place search.
		assertTrue(stored, stored.contains("<PickupLocation><FirstName>Pat</FirstName><Address>300 Main Street, Vancouver</Address>"));
	}

	@Test
	public void nextWithoutRecipientOrDeliveryLocationMarksTheRequiredFields() throws Exception {
		FragmentActivity delivery = shipmentScreen();

		// Next on an untouched form must keep DeliveryAct current and set errors instead of moving
		// on.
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
		// The two-argument onAddressDialogOK leaves the address without coordinates, so Next
		// refuses it with a location error on that same field.
		form(delivery).onAddressDialogOK(address, "900 Oak Street, Vancouver, BC");

		OrderSteps.click(host, R.id.btn_choose_items_next);

		assertSame(delivery, host.current());
		assertEquals("No location found for this address", address.getError());
	}

	@Test
	public void afterTheStoragePermissionWasDeniedOnceAttachAsksAgainAndOpensThePicker() throws Exception {
		FragmentActivity delivery = shipmentScreen();
		// The user denied the storage permission once before, so Android asks the app for its reason first
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

		// With the rationale flag set, the attach tap shows an explanation dialog first, and its
		// positive button leads to the permission request checked below.
		OrderSteps.click(host, R.id.vAttachmentBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The long settle lets the permission request be recorded on the activity before it is
		// read.
		host.settle(30000);
		ShadowActivity.PermissionsRequest request = shadowOf(delivery).getLastRequestedPermission();
		assertNotNull("the permission is asked for again", request);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		// Only after the permission is granted does the form start the document picker for a
		// result.
		host.allowRequestedPermissions();

		ShadowActivity.IntentForResult picker = shadowOf(delivery).getNextStartedActivityForResult();
		assertNotNull("the file picker opens", picker);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
	}
}
