/*
 * Robolectric tests of rescheduling a booked video visit. bookVisit() books tomorrow's visit
 * through the shared steps, and rescheduleScreen() starts OrderAct with FROM_RESCHEDULE set to
 * that visit's number and returns the crew dialog it opens. Picking the same doctor on the later
 * date moves the stored visit and its EMR appointment. Picking another doctor closes the old visit
 * and books a new one. appointmentOn() asks the EMR through OauthApiRepository, and mailed() scans
 * BackendStub's mails for a subject sent to the customer.
 */
package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.appointment.OnResponseCallBack;
import com.quatavel.app.appointment.model.AppointmentExistResponse;
import com.quatavel.app.crew.SelectCrewDialog;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;

import stubs.backend.BackendStub;

/** Reschedule a visit (OrderAct with FROM_RESCHEDULE, ServiceCallPlacementFrag in reschedule mode). */
public class RescheduleTest extends AppTestCase {

	/**
	 * Computed once, in UTC, as ISO yyyy-MM-dd strings one and two days ahead, so both slots lie
	 * in the future when the tests run.
	 */
	private static final String FIRST_DATE = LocalDate.now(ZoneOffset.UTC).plusDays(1).toString();
	private static final String NEW_DATE = LocalDate.now(ZoneOffset.UTC).plusDays(2).toString();

	@Test
	public void reschedulingWithTheSameDoctorMovesTheVisitAndFreesTheOldSlot() throws Exception {
		String activityNum = bookVisit();
		SelectCrewDialog dialog = rescheduleScreen(activityNum);
		// The dialog's list counts both doctors of the clinic.
		assertEquals("both doctors of the clinic are offered", 2, ((RecyclerView) dialog.getDialog().findViewById(R.id.vCrewListRV)).getAdapter().getItemCount());

		// Calls the dialog's selection directly with a NEW_DATE slot, as if that slot had been
		// tapped.
		dialog.onCrewSelect(OrderSteps.crew("dr.adams", "Dr. Alice Adams", "101", NEW_DATE, "10:00-10:10"));
		host.settle(30000);
		Activity confirm = OrderSteps.click(host, R.id.btn_submit);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		// The same doctor keeps the visit number; only EarliestStart moves to the new date at
		// 10:00.
		assertEquals(activityNum, confirm.getIntent().getStringExtra("ActivityNum"));
		String stored = BackendStub.activityXml(activityNum);
		assertTrue(stored, stored.contains("<EarliestStart>" + NEW_DATE + "T10:00"));
		assertFalse("the old EMR appointment is deleted", appointmentOn(confirm, FIRST_DATE));
		assertTrue(appointmentOn(confirm, NEW_DATE));
		assertTrue(BackendStub.mails().toString(), mailed("Your visit is rescheduled successfully!"));
	}

	@Test
	public void reschedulingWithAnotherDoctorClosesTheOldVisitAndBooksANewOne() throws Exception {
		String activityNum = bookVisit();
		SelectCrewDialog dialog = rescheduleScreen(activityNum);

		// A different doctor takes the replacement path instead of the move.
		dialog.onCrewSelect(OrderSteps.crew("dr.baker", "Dr. Ben Baker", "102", NEW_DATE, "10:00-10:10"));
		host.settle(30000);
		Activity confirm = OrderSteps.click(host, R.id.btn_submit);
		// The closing of the old visit reports back a second later (its progress bar stays up a moment)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the extra second, settle lets the closing and its follow-up finish before the
		// checks.
		host.settle(10000);

		assertEquals(OrderConfirmAct.class, confirm.getClass());
		String newNum = confirm.getIntent().getStringExtra("ActivityNum");
		// The replacement has a new number; the old visit is CLOSED and the new one is assigned to
		// the second doctor.
		assertNotEquals(activityNum, newNum);
		String old = BackendStub.activityXml(activityNum);
		assertTrue(old, old.contains("<ActivityStateName>CLOSED</ActivityStateName>"));
		String replacement = BackendStub.activityXml(newNum);
		assertTrue(replacement, replacement.contains("<AssignedUser>dr.baker</AssignedUser>"));
		assertFalse("the old EMR appointment is deleted", appointmentOn(confirm, FIRST_DATE));
		// This path sends the cancel mail, not the reschedule one.
		assertTrue(BackendStub.mails().toString(), mailed("Your visit is canceled successfully!"));
	}

	/** A booking through ServiceCallPlacementFrag: a video visit with Dr. Adams tomorrow at 09:00; returns its number. */
	private String bookVisit() throws Exception {
		// withEmr true gives the customer an EmrUserID, which appointmentOn needs.
		OrderSteps.videoVisitBookingScreen(host, true, FIRST_DATE, "09:00-09:10");
		Activity confirm = OrderSteps.click(host, R.id.btn_submit);
		return confirm.getIntent().getStringExtra("ActivityNum");
	}

	/** What the visit details' Reschedule button starts; the visit was assigned by hand, so a crew dialog opens. */
	private SelectCrewDialog rescheduleScreen(String activityNum) {
		// The extras match what the Reschedule button starts; FROM_RESCHEDULE carries the number
		// of the visit to move.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAct.class);
		intent.putExtra("BusinessName", "Clinic One");
		intent.putExtra("ActivityCodeName", "Video Visit");
		intent.putExtra("FROM_RESCHEDULE", activityNum);
		FragmentActivity order = (FragmentActivity) host.start(intent);
		// The dialog is looked up by its tag on the started activity's fragment manager and is
		// null if it was not shown.
		return (SelectCrewDialog) order.getSupportFragmentManager().findFragmentByTag("select_crew_dialog");
	}

	/** Whether the EMR holds an appointment of the patient on that date. */
	private boolean appointmentOn(Activity activity, String date) {
		// The callback writes into an array; settle must let it run before the read, or the result
		// is false.
		boolean[] exists = new boolean[1];
		new OauthApiRepository(activity).isAppointmentExits(QuataVelApp.getSignedInCustomer().getCustData().getEmrUserID(), date,
				new OnResponseCallBack<AppointmentExistResponse>() {
					@Override
					public void onSuccess(AppointmentExistResponse response) {
						exists[0] = response.isAppointmentExists();
					}

					@Override
					public void onFailure(String error) {
						// A failed lookup fails the test rather than reading as no appointment.
						throw new AssertionError(error);
					}
				});
		host.settle(10000);
		return exists[0];
	}

	private static boolean mailed(String subject) {
		for (Map<String, String> mail : BackendStub.mails()) {
			// A mail counts only if its recipients include the customer's email and its data has
			// the matching Subject header.
			if (mail.get("to").contains(OrderSteps.EMAIL) && mail.get("data").contains("Subject: " + subject)) return true;
		}
		return false;
	}
}
