/*
 * Drives a video-visit booking through OrderSteps into an OrderAct for tomorrow's UTC date, taps
 * submit, and checks the outcome against three things: BackendStub's stored activity XML, its
 * recorded mails and the latest toast. A successful booking makes OrderConfirmAct current, and
 * that screen's intent carries the ActivityNum used to look the activity up in BackendStub. A
 * refused booking leaves the same OrderAct current and, where checked, stores nothing. Each test
 * builds its own screen, so the only thing the tests share is DATE.
 */
package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.OnResponseCallBack;
import com.quatavel.app.appointment.model.CreateAppointment;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;

import stubs.backend.BackendStub;

/** Confirm and book the visit (ServiceCallPlacementFrag). */
public class ServiceCallPlacementFragTest extends AppTestCase {

	/**
	 * Computed once when the class loads, so every test books the same day. Using UTC keeps the
	 * value independent of the machine's zone. LocalDate.toString gives the ISO yyyy-MM-dd form
	 * that the screen and the appointment JSON both receive.
	 */
	private static final String DATE = LocalDate.now(ZoneOffset.UTC).plusDays(1).toString();

	/** The booking screen: a video visit with Dr. Adams tomorrow at that time. */
	private OrderAct bookingScreen(boolean withEmr, String time) throws Exception {
		// The tests below use withEmr false for a customer without an EMR record, and an empty
		// time for no chosen slot.
		return OrderSteps.videoVisitBookingScreen(host, withEmr, DATE, time);
	}

	@Test
	public void bookingAVisitCreatesTheAppointmentAndActivityAndMailsTheCustomer() throws Exception {
		bookingScreen(true, "09:00-09:10");

		Activity confirm = OrderSteps.click(host, R.id.btn_submit);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		// BackendStub keeps the created activity's XML under this ActivityNum, so a null here
		// would mean nothing was stored.
		String activityNum = confirm.getIntent().getStringExtra("ActivityNum");
		String stored = BackendStub.activityXml(activityNum);
		assertNotNull(stored);
		assertTrue(stored, stored.contains("<AssignedUser>dr.adams</AssignedUser>"));
		assertTrue(stored, stored.contains("EMRAppointmentID"));
		boolean mailed = false;
		for (Map<String, String> mail : BackendStub.mails()) {
			// The |= keeps mailed true once any recorded mail matches, whatever the mail order.
			// The recipient and the body text must both match within the same mail.
			mailed |= mail.get("to").contains(OrderSteps.EMAIL) && mail.get("data").contains("Booked a visit successfully!");
		}
		// The whole mail list is the failure message, so a miss shows what was actually sent.
		assertTrue(BackendStub.mails().toString(), mailed);
	}

	@Test
	public void bookingAVisitMailsTheReceiptToTheClinic() throws Exception {
		bookingScreen(true, "09:00-09:10");

		OrderSteps.click(host, R.id.btn_submit);

		boolean mailed = false;
		for (Map<String, String> mail : BackendStub.mails()) {
			mailed |= mail.get("to").contains("receipts@clinic-one.example") && mail.get("data").contains("Subject: RECEIPT:");
		}
		assertTrue(BackendStub.mails().toString(), mailed);
	}

	@Test
	public void aSecondVisitOnTheSameDayIsRefused() throws Exception {
		OrderAct order = bookingScreen(true, "09:00-09:10");
		// A visit the patient already has that day, with another doctor
		JsonObject earlier = new JsonObject();
		earlier.addProperty("providerNo", "102");
		earlier.addProperty("appointmentDate", DATE);
		earlier.addProperty("startTime", "15:00");
		// Uses the signed-in customer's EMR id, so the backend sees both visits as one patient's.
		// The different providerNo shows that the refusal depends on the day, not on the doctor.
		earlier.addProperty("demographicNo", QuataVelApp.getSignedInCustomer().getCustData().getEmrUserID());
		earlier.addProperty("duration", "10");
		// Books the earlier visit straight through the repository, not the screen. onFailure
		// throws so that a failed setup call surfaces as an AssertionError instead of letting the
		// test go on.
		new OauthApiRepository(order).callCreateAppointmentApi(earlier, new OnResponseCallBack<CreateAppointment>() {
			@Override
			public void onSuccess(CreateAppointment model) {
			}

			@Override
			public void onFailure(String error) {
				throw new AssertionError(error);
			}
		});
		// Lets the create call finish before submit; otherwise the one-visit-per-day check could
		// run before the earlier visit exists.
		host.settle(10000);

		OrderSteps.click(host, R.id.btn_submit);

		assertSame(order, host.current());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("only have one visit in one calendar date"));
		// Looking the screen's activity number up in BackendStub proves that no activity was
		// stored for the refused booking.
		assertNull(BackendStub.activityXml(order.getActivityNum()));
	}

	@Test
	public void aPatientWithoutAnEmrRecordIsAskedToCompleteTheProfile() throws Exception {
		OrderAct order = bookingScreen(false, "09:00-09:10");

		OrderSteps.click(host, R.id.btn_submit);

		assertSame(order, host.current());
		assertEquals("please complete profile", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDoctorWithoutAChosenTimeCannotBeBooked() throws Exception {
		// The empty slot text stands for a doctor chosen without a time.
		OrderAct order = bookingScreen(true, "");

		OrderSteps.click(host, R.id.btn_submit);

		assertSame(order, host.current());
		assertEquals("Please select appointment date and time", ShadowToast.getTextOfLatestToast());
	}
}
