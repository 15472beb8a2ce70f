/*
 * Robolectric tests that drive OrderDetailsAct for visit "7001". Each test sets the visit's state
 * in BackendStub and downloads it into the app through Visits. It then opens the details screen
 * with the visit number in the "ActivityNum" extra. Finally it checks the views, toasts, dialogs,
 * the next activity and what BackendStub and WorkActivityLifecycle store. The cancel tests also
 * book and query an appointment in the clinic's EMR through OauthApiRepository, whose callbacks
 * fill mDemographicNo and one-element arrays that are read only after host.settle has let the
 * calls finish.
 */
package com.quatavel.app.orderdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.quatavel.app.appointment.OnResponseCallBack;
import com.quatavel.app.appointment.model.AppointmentExistResponse;
import com.quatavel.app.appointment.model.CreateAppointment;
import com.quatavel.app.customer.emr.EMRCustomer;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.customer.oauth.OnOauthCallBack;
import com.quatavel.app.feedback.FeedbackAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendStub;

/** Visit details: what each state shows, refresh, cancel, call. */
public class OrderDetailsTest extends AppTestCase {

    /**
     * The signed-in customer that every visit is created for; it is set again before each test.
     */
    private Customer mCustomer;
    /**
     * The activity Visits.startApp returns; it serves only as the context of the
     * OauthApiRepository clients.
     */
    private Activity mHome;
    /**
     * EMR patient number written by onCreateEMRSuccess inside emrAppointment. emrAppointmentExists
     * reads it, so it gives a meaningful answer only after emrAppointment ran in the same test;
     * otherwise it sends null.
     */
    private String mDemographicNo;

    @Before
    public void signIn() throws Exception {
        // The app must be running before signIn, and mHome must be set before any EMR helper
        // builds its client.
        mHome = Visits.startApp(host);
        mCustomer = Visits.signIn();
    }

    /**
     * Starts the details screen through the host with the visit number under "ActivityNum", the
     * same key OrderConfirmActTest checks on the intent that opens this screen.
     */
    private Activity openDetails(String activityNum) {
        return host.start(new Intent(Visits.app(), OrderDetailsAct.class).putExtra("ActivityNum", activityNum));
    }

    /** A video visit with Dr. Adams that the doctor accepted (READY). */
    private void acceptedVisit(int hoursFromNow) {
        // Order matters: the visit is created, then set to READY on the backend, then downloaded.
        // Without the download the app would still hold it as created, which the declined test
        // shows as pending.
        Visits.createVideoVisit(host, "7001", mCustomer, hoursFromNow);
        BackendStub.setActivityState("7001", "READY", null);
        Visits.download(host, "7001");
    }

    /**
     * The patient's appointment with Dr. Adams in the clinic's EMR on this day at 10:00 UTC, made
     * with the app's EMR client as the profile and the booking make them; returns its id.
     */
    private String emrAppointment(LocalDate day) {
        // Only onCreateEMRSuccess does anything; it turns the returned code into the patient
        // number that the appointment below needs.
        OauthApiRepository emr = new OauthApiRepository(mHome, new OnOauthCallBack() {
            @Override
            public void onCreateEMRSuccess(int code) {
                mDemographicNo = String.valueOf(code);
            }

            @Override
            public void onSearchEMRSuccess(EMRCustomer emrCustomer) {
            }

            @Override
            public void onProvidersSuccess(List<String> response) {
            }
        });
        JsonObject patient = new JsonObject();
        patient.addProperty("firstName", "Pat");
        patient.addProperty("lastName", "Lee");
        // The patient is created first and settle lets the call return, because demographicNo
        // below is read from mDemographicNo; if creation failed, the appointment would be sent
        // with a null patient.
        emr.callCreateEmrApi(patient);
        host.settle(20000);
        JsonObject appointment = new JsonObject();
        appointment.addProperty("providerNo", "101");
        // LocalDate.toString gives the ISO year-month-day form, and emrAppointmentExists queries
        // with the same form, so both calls name the same day.
        appointment.addProperty("appointmentDate", day.toString());
        appointment.addProperty("startTime", "10:00");
        appointment.addProperty("demographicNo", mDemographicNo);
        appointment.addProperty("duration", 10);
        // A one-element array lets the anonymous callback hand back the id, since a captured local
        // variable must stay effectively final.
        String[] id = new String[1];
        emr.callCreateAppointmentApi(appointment, new OnResponseCallBack<CreateAppointment>() {
            @Override
            public void onSuccess(CreateAppointment created) {
                id[0] = String.valueOf(created.getAppointment().getId());
            }

            // A failure leaves id[0] null, so the assertNotNull below fails the test instead of
            // returning null to the caller.
            @Override
            public void onFailure(String message) {
            }
        });
        host.settle(20000);
        assertNotNull(id[0]);
        return id[0];
    }

    /** Whether the clinic's EMR holds an appointment of the patient on that day. */
    private String emrAppointmentExists(LocalDate day) {
        // Same holder pattern as in emrAppointment; the result stays null if the call fails or has
        // not answered by the time settle returns.
        String[] exists = new String[1];
        new OauthApiRepository(mHome).isAppointmentExits(mDemographicNo, day.toString(), new OnResponseCallBack<AppointmentExistResponse>() {
            @Override
            public void onSuccess(AppointmentExistResponse response) {
                // The answer is kept as the service's string; the cancel test expects "no" once
                // the appointment is gone.
                exists[0] = response.getAppointmentExists();
            }

            @Override
            public void onFailure(String message) {
            }
        });
        host.settle(20000);
        return exists[0];
    }

    /** An accepted video visit four days ahead (outside the 60 hours the doctor allows for cancelling). */
    private void acceptedVisitInFourDays(String emrAppointmentId) {
        // The start is 10:00 UTC four days after today in UTC, the day and time emrAppointment
        // books. Run at 23:59 UTC the start is about 82 hours away, and at 00:00 it is 106 hours
        // away, so it is always beyond the cancelling window.
        Date start = Date.from(LocalDate.now(ZoneOffset.UTC).plusDays(4).atTime(10, 0).toInstant(ZoneOffset.UTC));
        // The EMR appointment id is the last argument of Visits.visit; the other tests pass "0",
        // and the not-found test passes an id never booked here.
        Visits.create(host, "7001", Visits.visit("7001", mCustomer, "Video Visit", "Clinic One", Visits.DOCTOR, start, emrAppointmentId));
        BackendStub.setActivityState("7001", "READY", null);
        Visits.download(host, "7001");
    }

    /** Taps Cancel on the doctor card and gives the reason in the dialog that asks for it. */
    private void cancelWithReason(Activity details, String reason) {
        // When cancelling is allowed, the click opens a DialogFragment tagged "mlt_dialog" that
        // asks for a reason; the refusal test checks that no such fragment exists.
        details.findViewById(R.id.llOrderCancelBtn).performClick();
        host.settle(20000);
        DialogFragment ask = (DialogFragment) ((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("mlt_dialog");
        assertNotNull(ask);
        // The reason field's id comes from the common library's R, not the app's R.
        AlertDialog dialog = (AlertDialog) ask.getDialog();
        ((EditText) dialog.findViewById(com.velrerix.wfm.common.R.id.dialog_field_value)).setText(reason);
        // The positive button submits the reason, and settle lets the cancel requests that follow
        // it run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(20000);
    }

    /**
     * findViewById returning null here would throw a NullPointerException, so the id must be on
     * the screen.
     */
    private static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void anAcceptedVisitShowsTheDoctorAndThatItHasNotStarted() {
        acceptedVisit(24);

        Activity details = openDetails("7001");

        assertEquals("7001", ((TextView) details.findViewById(R.id.vTrackingNumTV)).getText().toString());
        assertTrue(AppHost.texts(details).contains("Dr. Alice Adams"));
        // Only the label prefix is compared, because the time after it depends on when the test
        // runs.
        assertTrue(((TextView) details.findViewById(R.id.appointmentStart)).getText().toString().startsWith("Appointment Start: "));
        assertEquals(View.VISIBLE, details.findViewById(R.id.vZoomMeetingBtn).getVisibility());
        assertTrue(AppHost.texts(details).contains("Your visit has not started yet."));
        assertTrue(enabled(details, R.id.llOrderCancelBtn));
        assertTrue(enabled(details, R.id.llOrderRescheduleBtn));
    }

    @Test
    public void refreshShowsTheVisitTheDoctorStarted() {
        acceptedVisit(24);
        Activity details = openDetails("7001");
        // The backend moves to START after the screen is open, so the screen shows the change only
        // once the refresh menu item fetches the visit again.
        BackendStub.setActivityState("7001", "START", null);

        shadowOf(details).clickMenuItem(R.id.action_refresh);
        host.settle(20000);

        assertTrue(AppHost.texts(details).contains(details.getString(R.string.event_started)));
        assertTrue(enabled(details, R.id.llOrderCancelBtn));
        // Once the visit has started, reschedule is disabled while cancel stays enabled.
        assertFalse(enabled(details, R.id.llOrderRescheduleBtn));
    }

    @Test
    public void aVisitCompletedWhileShownHandsOverToFeedback() {
        acceptedVisit(24);
        Activity details = openDetails("7001");
        BackendStub.setActivityState("7001", "COMPLETED", null);

        shadowOf(details).clickMenuItem(R.id.action_refresh);
        // settle returns the activity in front after it has run, so the handover to feedback can
        // be checked.
        Activity next = host.settle(20000);

        assertTrue(details.isFinishing());
        assertTrue(next instanceof FeedbackAct);
        assertEquals("7001", next.getIntent().getStringExtra("ActivityNum"));
    }

    @Test
    public void aPendingAutoAssignedVisitIsSearchingForADoctor() {
        // The doctor is null and the start is one day ahead (86,400,000 ms = 24 × 60 × 60 × 1000).
        // The visit is neither set to READY nor downloaded, so the screen sees it as the pending,
        // unassigned visit.
        WorkActivityMessage visit = Visits.visit("7001", mCustomer, "Video Visit", "Clinic One", null,
                new Date(System.currentTimeMillis() + 86400000L), "0");
        Visits.create(host, "7001", visit);

        Activity details = openDetails("7001");

        assertTrue(AppHost.texts(details).contains("Searching for another doctor…"));
    }

    @Test
    public void aPendingVisitTheDoctorDeclinedOffersAnotherDoctor() {
        // This visit is created with a doctor but never accepted. That pending state shows the
        // declined text, unlike the null-doctor visit above.
        Visits.createVideoVisit(host, "7001", mCustomer, 24);

        Activity details = openDetails("7001");

        assertTrue(AppHost.texts(details).contains("Provider declined"));
    }

    @Test
    public void cancelWithinTheProvidersWindowIsRefused() {
        // A start 24 hours ahead lies inside the 60-hour window. The click therefore only shows a
        // toast: no reason dialog opens, and the stored state stays READY.
        acceptedVisit(24);
        Activity details = openDetails("7001");

        details.findViewById(R.id.llOrderCancelBtn).performClick();
        host.settle(20000);

        assertEquals("This visit can no longer be cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("mlt_dialog"));
        assertTrue(BackendStub.activityXml("7001").contains("<ActivityStateName>READY</ActivityStateName>"));
    }

    @Test
    public void cancelOutsideTheWindowClosesTheVisitAndItsAppointment() {
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(4);
        // emrAppointment runs first; it creates the EMR patient and the appointment, and its id
        // ties the visit to them.
        acceptedVisitInFourDays(emrAppointment(day));
        Activity details = openDetails("7001");

        cancelWithReason(details, "Feeling better");
        // the progress bar's second on screen before it reports the cancel done; the host's clock stands still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the clock moves on, settle runs the rest of the cancel, so the screen can finish.
        host.settle(20000);

        assertTrue(details.isFinishing());
        assertTrue(BackendStub.activityXml("7001").contains("<ActivityStateName>CLOSED</ActivityStateName>"));
        // Both the backend record and the app's local copy, read through WorkActivityLifecycle,
        // must be CLOSED.
        assertEquals(WorkActivityStateEnum.CLOSED, WorkActivityLifecycle.getWorkActivity(Visits.app(), "7001").getStateEnum());
        // The EMR no longer holds an appointment for the patient that day, so the cancel also
        // removed the booking.
        assertEquals("no", emrAppointmentExists(day));
    }

    @Test
    public void cancelOfAnAppointmentTheEmrDoesNotHoldKeepsTheVisit() {
        // The id "4711" was never booked in this test, so the EMR cannot find it. The test
        // requires that this failure leaves the screen open and the visit READY.
        acceptedVisitInFourDays("4711");
        Activity details = openDetails("7001");

        cancelWithReason(details, "Feeling better");

        assertFalse(details.isFinishing());
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendStub.activityXml("7001").contains("<ActivityStateName>READY</ActivityStateName>"));
    }

    @Test
    public void callDialsTheClinic() {
        acceptedVisit(24);
        // The test's package manager gets an activity with a DEFAULT-category ACTION_DIAL filter
        // for the tel scheme, so the dial intent started by the call button can resolve.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        shadowOf(Visits.app().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(Visits.app().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        Activity details = openDetails("7001");

        details.findViewById(R.id.llOrderCallBtn).performClick();

        // getNextStartedActivity returns the intent the click started; it must be a dial of the
        // clinic's number, not a direct call.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:604-555-0100", call.getDataString());
    }

    @Test
    public void theDoctorIsRemindedOfAVisitAboutToStartOnlyOnce() {
        // The start is ten minutes ahead (10 × 60000 ms). Opening the details and settling is what
        // sends the reminder.
        Visits.create(host, "7001", Visits.visit("7001", mCustomer, "Video Visit", "Clinic One", Visits.DOCTOR,
                new Date(System.currentTimeMillis() + 10 * 60000L), "0"));
        BackendStub.setActivityState("7001", "READY", null);
        Visits.download(host, "7001");

        openDetails("7001");
        host.settle(20000);

        // The reminder is recorded with the visit, so neither a refresh nor another device sends it again
        String stored = BackendStub.activityXml("7001");
        // The custom field is kept as escaped text inside the stored XML, so the match looks for
        // &gt; and &lt; rather than angle brackets.
        assertTrue(stored, stored.contains("IfSMSSent&gt;Yes&lt;"));
        // A fresh download must carry IfSMSSent = "Yes" into the local copy, which is what keeps
        // the reminder from being sent twice.
        Visits.download(host, "7001");
        assertEquals("Yes", WorkActivityLifecycle.getWorkActivity(Visits.app(), "7001").getCustomFields().get("IfSMSSent").getValue());
    }
}
