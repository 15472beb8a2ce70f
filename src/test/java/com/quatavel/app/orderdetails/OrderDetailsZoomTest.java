/*
 * Tests that join a Zoom meeting from OrderDetailsAct for a started visit "7001". The join comes
 * from the Join button, from the waiting dialog that NotificationHelper posts, or from meeting
 * extras on the intent that opens the screen. Whether a join happened is read from the Zoom SDK's
 * list of joined meetings, which lasts for the whole process. signIn therefore records that list's
 * size, and joinedHere looks only at entries added after it, so joins from earlier tests never
 * count.
 */
package com.quatavel.app.orderdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.util.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubs.backend.BackendStub;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomSDK;

/**
 * Joining the doctor's Zoom meeting from the visit details: the Join button, the "physician is
 * waiting" dialog and the notification's Start action.
 */
public class OrderDetailsZoomTest extends AppTestCase {

    /**
     * The waiting dialog's text; finding it among the screen's texts shows the dialog appeared.
     */
    private static final String WAITING = "Your Physician is Waiting In Zoom Meeting. Please Start the Zoom Meeting";

    private Customer mCustomer;
    /**
     * Number of joins the SDK held before this test; it is the start offset used by joinedHere.
     */
    private int mJoinedBefore;

    @Before
    public void signIn() throws Exception {
        Visits.startApp(host);
        mCustomer = Visits.signIn();
        mJoinedBefore = joined().size();
    }

    /** The meetings the Zoom SDK joined, over the process (the SDK is one per process). */
    private static List<JoinMeetingParams> joined() {
        MeetingService service = ZoomSDK.getInstance().getMeetingService();
        // With no meeting service yet, no join can have happened, so an empty list stands for it.
        return service == null ? Collections.emptyList() : service.getJoinedMeetings();
    }

    /** The meetings joined in this test. */
    private List<JoinMeetingParams> joinedHere() {
        List<JoinMeetingParams> all = joined();
        // The joins from the offset onward: with 3 before the test and 4 now, the sublist has one
        // entry. This relies on the list only ever growing.
        return all.subList(mJoinedBefore, all.size());
    }

    private void assertJoinedOnce(String meetingNum, String password) {
        List<JoinMeetingParams> joins = joinedHere();
        // Exactly one join is required, so a doubled join fails just like a missing one.
        assertEquals(1, joins.size());
        assertEquals(meetingNum, joins.get(0).meetingNo);
        assertEquals(password, joins.get(0).password);
        // The join must carry the patient's name used across these tests as its display name.
        assertEquals("Pat Lee", joins.get(0).displayName);
    }

    /** A video visit with Dr. Adams that the doctor has started. */
    private void startedVisit() {
        // The visit starts in one hour and is moved to START, then downloaded so the screen shows
        // it as started.
        Visits.createVideoVisit(host, "7001", mCustomer, 1);
        BackendStub.setActivityState("7001", "START", null);
        Visits.download(host, "7001");
    }

    private Activity openDetails() {
        return host.start(new Intent(Visits.app(), OrderDetailsAct.class).putExtra("ActivityNum", "7001"));
    }

    /**
     * Depth-first search of the view tree for the first Button, in child order, whose text equals
     * text; returns null when none matches. contentEquals compares against any CharSequence, so
     * styled text still matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void joinEntersTheMeetingTheDoctorStarted() {
        startedVisit();
        // The meeting number and password are put on the backend, and a second download brings
        // them into the app before the screen opens.
        BackendStub.startZoomMeeting("7001", "81234567890", "k9Tq2");
        Visits.download(host, "7001");
        Activity details = openDetails();
        // The description shows only when the app already holds the meeting.
        assertEquals(View.VISIBLE, details.findViewById(R.id.vZoomMeetingDescriptionTV).getVisibility());

        details.findViewById(R.id.vZoomMeetingBtn).performClick();
        host.settle(20000);

        assertJoinedOnce("81234567890", "k9Tq2");
    }

    @Test
    public void joinBeforeTheDoctorStartsTheMeetingJoinsNothing() {
        startedVisit();
        Activity details = openDetails();
        // Without a meeting in the app the description is GONE, and tapping Join must not reach
        // the SDK.
        assertEquals(View.GONE, details.findViewById(R.id.vZoomMeetingDescriptionTV).getVisibility());

        details.findViewById(R.id.vZoomMeetingBtn).performClick();
        host.settle(20000);

        assertTrue(joinedHere().isEmpty());
    }

    @Test
    public void theDoctorWaitingDialogFetchesTheMeetingAndJoinsIt() {
        startedVisit();
        Activity details = openDetails();
        // The meeting is started after the screen is open, so the screen learns of it only through
        // the waiting dialog below.
        BackendStub.startZoomMeeting("7001", "81234567890", "k9Tq2");

        // the push handler's part (FcmMessagingServiceTest covers the push itself)
        new NotificationHelper(Visits.app()).postZoomEvent("7001", "Dr. Alice Adams started the meeting", "81234567890", "k9Tq2");
        host.settle(20000);
        assertTrue(AppHost.texts(details).contains(WAITING));
        // The newest dialog is taken as the waiting dialog, and its OK button is found by its
        // text.
        Dialog waiting = ShadowDialog.getLatestDialog();
        Button ok = button(waiting.getWindow().getDecorView(), "OK");
        assertNotNull(ok);
        ok.performClick();
        host.settle(20000);

        assertJoinedOnce("81234567890", "k9Tq2");
    }

    @Test
    public void theNotificationsStartActionJoinsAsTheVisitOpens() {
        startedVisit();
        BackendStub.startZoomMeeting("7001", "81234567890", "k9Tq2");

        // The meeting travels in intent extras, and the assertion follows the start with no tap or
        // settle, so the join must happen while the screen opens.
        host.start(new Intent(Visits.app(), OrderDetailsAct.class).putExtra("ActivityNum", "7001")
                .putExtra("MeetingNum", "81234567890").putExtra("MeetingPassword", "k9Tq2"));

        assertJoinedOnce("81234567890", "k9Tq2");
    }

    @Test
    public void aVisitWithoutZoomHasNoJoinButton() {
        // An in-person visit starting in one hour (3,600,000 ms); even once started, it must show
        // no Join button.
        Visits.create(host, "7001", Visits.visit("7001", mCustomer, "In-Person Visit", "Clinic One", Visits.DOCTOR,
                new Date(System.currentTimeMillis() + 3600000L), "0"));
        BackendStub.setActivityState("7001", "START", null);
        Visits.download(host, "7001");

        Activity details = openDetails();

        assertEquals(View.GONE, details.findViewById(R.id.vZoomMeetingBtn).getVisibility());
    }
}
