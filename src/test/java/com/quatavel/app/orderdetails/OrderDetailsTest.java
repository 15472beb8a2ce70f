package com.quatavel.app.orderdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.quatavel.app.feedback.FeedbackAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.entity.Customer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubs.backend.BackendStub;

/** Visit details: what each state shows, refresh, cancel, call. */
public class OrderDetailsTest extends AppTestCase {

    private Customer mCustomer;

    @Before
    public void signIn() throws Exception {
        Visits.startApp(host);
        mCustomer = Visits.signIn();
    }

    private Activity openDetails(String activityNum) {
        return host.start(new Intent(Visits.app(), OrderDetailsAct.class).putExtra("ActivityNum", activityNum));
    }

    /** A video visit with Dr. Adams that the doctor accepted (READY). */
    private void acceptedVisit(int hoursFromNow) {
        Visits.createVideoVisit(host, "7001", mCustomer, hoursFromNow);
        BackendStub.setActivityState("7001", "READY", null);
        Visits.download(host, "7001");
    }

    private static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void anAcceptedVisitShowsTheDoctorAndThatItHasNotStarted() {
        acceptedVisit(24);

        Activity details = openDetails("7001");

        assertEquals("7001", ((TextView) details.findViewById(R.id.vTrackingNumTV)).getText().toString());
        assertTrue(AppHost.texts(details).contains("Dr. Alice Adams"));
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
        BackendStub.setActivityState("7001", "START", null);

        shadowOf(details).clickMenuItem(R.id.action_refresh);
        host.settle(20000);

        assertTrue(AppHost.texts(details).contains(details.getString(R.string.event_started)));
        assertTrue(enabled(details, R.id.llOrderCancelBtn));
        assertFalse(enabled(details, R.id.llOrderRescheduleBtn));
    }

    @Test
    public void aVisitCompletedWhileShownHandsOverToFeedback() {
        acceptedVisit(24);
        Activity details = openDetails("7001");
        BackendStub.setActivityState("7001", "COMPLETED", null);

        shadowOf(details).clickMenuItem(R.id.action_refresh);
        Activity next = host.settle(20000);

        assertTrue(details.isFinishing());
        assertTrue(next instanceof FeedbackAct);
        assertEquals("7001", next.getIntent().getStringExtra("ActivityNum"));
    }

    @Test
    public void aPendingAutoAssignedVisitIsSearchingForADoctor() {
        WorkActivityMessage visit = Visits.visit("7001", mCustomer, "Video Visit", "Clinic One", null,
                new Date(System.currentTimeMillis() + 86400000L), "0");
        Visits.create(host, "7001", visit);

        Activity details = openDetails("7001");

        assertTrue(AppHost.texts(details).contains("Searching for another doctor…"));
    }

    @Test
    public void aPendingVisitTheDoctorDeclinedOffersAnotherDoctor() {
        Visits.createVideoVisit(host, "7001", mCustomer, 24);

        Activity details = openDetails("7001");

        assertTrue(AppHost.texts(details).contains("Provider declined"));
    }

    @Test
    public void cancelWithinTheProvidersWindowIsRefused() {
        acceptedVisit(24);
        Activity details = openDetails("7001");

        details.findViewById(R.id.llOrderCancelBtn).performClick();
        host.settle(20000);

        assertEquals("This visit can no longer be cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(((FragmentActivity) details).getSupportFragmentManager().findFragmentByTag("mlt_dialog"));
        assertTrue(BackendStub.activityXml("7001").contains("<ActivityStateName>READY</ActivityStateName>"));
    }

    @Test
    public void callDialsTheClinic() {
        acceptedVisit(24);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        shadowOf(Visits.app().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(Visits.app().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        Activity details = openDetails("7001");

        details.findViewById(R.id.llOrderCallBtn).performClick();

        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:604-555-0100", call.getDataString());
    }
}
