/*
 * Feeds FCM data messages into an FcmMessagingService that Robolectric creates, then checks what
 * follows. The op, category and key of a push select the record to download from BackendStub. A
 * changed visit state posts one notification on the DTA channel, and its content intent opens the
 * visit or, once completed, the feedback screen. A SIGN_OFF push signs the user out and recreates
 * the home screen. Each test starts on CardHomeAct, books a visit through the request queue,
 * changes it in BackendStub, then pushes. Notifications are read from the shadow
 * NotificationManager and sounds from the shadow SoundPool.
 */
package com.velrerix.wfm.common.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import com.google.firebase.messaging.RemoteMessage;
import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.feedback.FeedbackAct;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.orderdetails.OrderDetailsAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.util.NotificationHelper;
import com.velrerix.wfm.common.util.SoundPoolPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.backend.BackendStub;

/**
 * Push messages as FCM hands them to FcmMessagingService: the visit is downloaded from the
 * stand-in, a state change becomes a system notification that opens the visit (or its feedback
 * once completed), and SIGN_OFF signs the user out on the home screen.
 */
public class FcmMessagingServiceTest extends AppTestCase {

    private static final String DOCTOR = "dr.adams";

    private Context mContext;
    private Broadcasts mBroadcasts;

    /** A returning user (terms agreed earlier) on the home screen, the reference data stored. */
    @Before
    public void startOnHome() {
        mContext = RuntimeEnvironment.getApplication();
        // The agreement flags are written with commit before launch reads them, so launch lands on
        // CardHomeAct as the assertion requires.
        mContext.getSharedPreferences("TetraPrefs", Context.MODE_PRIVATE).edit().putBoolean("UserAgreement", true)
                .putInt("privacy_number", 1).putInt("user_agreement_number", 1).commit();
        assertTrue(host.launch() instanceof CardHomeAct);
        mBroadcasts = Broadcasts.listen(mContext);
    }

    /** A video visit booked as the order screens book it, then downloaded as they do after. */
    private String bookVisit() {
        WorkActivityMessage visit = new WorkActivityMessage();
        visit.setActivityStateName(WorkActivityStateEnum.PENDING.name());
        visit.setActivityCodeName("Video Visit");
        visit.setBusinessName("Clinic One");
        visit.setUpdateCount(0);
        visit.setCreatedBy(AppTypeEnum.DTA);
        int create = RequestManager.createPublicWorkActivity(mContext, visit.build());
        host.settle(30000);
        // EntityKey carries the activity number the backend assigned to the new visit.
        String activityNum = mBroadcasts.last(create).getStringExtra("EntityKey");
        // Downloading stores the visit locally as PENDING, so a later READY from the backend
        // counts as a change of state.
        RequestManager.getPublicWorkActivity(mContext, activityNum);
        host.settle(30000);
        assertEquals(WorkActivityStateEnum.PENDING, WorkActivityLifecycle.getWorkActivity(mContext, activityNum).getStateEnum());
        return activityNum;
    }

    private void push(String op, String category, String key, String msg) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("medico@fcm.googleapis.com")
                .addData("op", op).addData("category", category).addData("update_count", "2");
        // key and msg are optional, so SIGN_OFF and keyless CUSTOMER pushes can be built without
        // them.
        if (key != null) message.addData("key", key);
        if (msg != null) message.addData("msg", msg);
        deliver(message.build());
    }

    /** FCM hands the service a data message; Android creates the service and calls it. */
    private void deliver(RemoteMessage message) {
        // setupService creates the service as Android would, then onMessageReceived gets the
        // message directly. settle runs whatever requests the message queued.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(message);
        host.settle(30000);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The one notification posted; its text, channel and the screen it opens are checked. */
    private Intent onlyNotification(String activityNum, int text) {
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The notification's title is the activity number and its text the given string resource.
        // getSavedIntent recovers the intent wrapped in the PendingIntent.
        assertEquals(NotificationHelper.DTA_CHANNEL_ID, n.getChannelId());
        assertEquals(activityNum, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(mContext.getString(text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(activityNum, opens.getStringExtra("ActivityNum"));
        return opens;
    }

    @Test
    public void theDoctorTakingTheVisitRaisesANotificationOpeningTheVisit() {
        String visit = bookVisit();
        // The backend now reports the visit as READY and assigned to the doctor user; the push
        // makes the service download that change.
        BackendStub.setActivityState(visit, "READY", DOCTOR);

        push("UPSERT", "WORK_ACTIVITY", visit, "Clinic One");

        Intent opens = onlyNotification(visit, R.string.ts_order_processed);
        assertEquals(OrderDetailsAct.class.getName(), opens.getComponent().getClassName());
        // The local copy was updated too, not just notified.
        assertEquals(WorkActivityStateEnum.READY, WorkActivityLifecycle.getWorkActivity(mContext, visit).getStateEnum());
    }

    @Test
    public void aChosenStateChangeSoundPlaysOnceAtItsPriority() {
        // Choosing DOUBLE_PING as the state-change sound in preferences is what makes the push
        // play it.
        mContext.getSharedPreferences("TetraPrefs", Context.MODE_PRIVATE).edit().putString(
                SoundPoolPlayer.PREF_SOUND_ACTIVITY_STATE_CHANGE, SoundPoolPlayer.SoundBiteEnum.DOUBLE_PING.name()).commit();
        String visit = bookVisit();
        BackendStub.setActivityState(visit, "READY", DOCTOR);

        push("UPSERT", "WORK_ACTIVITY", visit, "Clinic One");

        // The SoundPool is read from SoundPoolPlayer's mPlayer field so the shadow can list what
        // it played.
        SoundPool pool = ReflectionHelpers.getField(QuataVelApp.getSoundPoolPlayer(), "mPlayer");
        List<ShadowSoundPool.Playback> played = shadowOf(pool).getResourcePlaybacks(com.velrerix.wfm.common.R.raw.double_ping);
        assertEquals(1, played.size());
        // A loop value of 0 means SoundPool plays the sound once with no repeats. The priority of
        // 3 is what the player passes for this sound.
        assertEquals(0, played.get(0).loop);
        assertEquals(3, played.get(0).priority);
    }

    @Test
    public void aCompletedVisitsNotificationOpensTheFeedback() {
        String visit = bookVisit();
        BackendStub.setActivityState(visit, "COMPLETED", DOCTOR);

        push("UPSERT", "WORK_ACTIVITY", visit, "Clinic One");

        Intent opens = onlyNotification(visit, R.string.ts_order_completed);
        assertEquals(FeedbackAct.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aPaymentPushAsksForThePayment() {
        String visit = bookVisit();

        // A PAYMENT push needs no state change to raise its notification; it carries the visit's
        // number as the key.
        push("UPSERT", "PAYMENT", visit, "Clinic One");

        Intent opens = onlyNotification(visit, R.string.ts_order_payment_required);
        assertEquals(OrderDetailsAct.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void signOffSignsTheUserOutOnTheHomeScreen() {
        String visit = bookVisit();
        // Marking the user as signed in gives SIGN_OFF a signed-in state to clear.
        GcmRegistration.storeSignIn(mContext, true);
        Activity home = host.current();

        push("UPSERT", "SIGN_OFF", null, null);

        assertTrue(host.current() instanceof CardHomeAct);
        // A different instance shows that the home screen was recreated, not just left in place.
        assertTrue(host.current() != home);
        assertFalse(GcmRegistration.isSignIn(mContext));
        // Signing off also removed the locally stored visit.
        assertNull(WorkActivityLifecycle.getWorkActivity(mContext, visit));
    }

    @Test
    public void aMessageWithoutAnUpdateCountIsDropped() {
        String visit = bookVisit();
        BackendStub.setActivityState(visit, "READY", DOCTOR);

        // Built without update_count, so the service must ignore it even though the backend state
        // has changed.
        deliver(new RemoteMessage.Builder("medico@fcm.googleapis.com")
                .addData("op", "UPSERT").addData("category", "WORK_ACTIVITY").addData("key", visit).build());

        assertTrue(notifications().isEmpty());
        // The visit is still PENDING, so nothing was downloaded.
        assertEquals(WorkActivityStateEnum.PENDING, WorkActivityLifecycle.getWorkActivity(mContext, visit).getStateEnum());
    }

    @Test
    public void aCustomerPushWithoutAKeyQueuesNothing() {
        push("UPSERT", "CUSTOMER", null, "Clinic One");

        // hasRequest by operation returns -1 when no such request is queued; a CUSTOMER push
        // without a key queues no GET_CUSTOMER.
        assertEquals(-1, RequestManager.hasRequest(mContext, CommsIntentService.CommsOpEnum.GET_CUSTOMER));
        assertTrue(host.current() instanceof CardHomeAct);
    }

    @Test
    public void onlyAChangeOfStateRaisesANotification() {
        String visit = bookVisit();
        BackendStub.setActivityState(visit, "READY", DOCTOR);
        push("UPSERT", "WORK_ACTIVITY", visit, "Clinic One");
        assertEquals(1, notifications().size());
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The second push finds the state unchanged at READY, so no notification is posted.
        // Clearing the earlier one beforehand means an empty list can only mean nothing new was
        // posted.
        push("UPSERT", "WORK_ACTIVITY", visit, "Clinic One");

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aRemovedVisitIsDeletedWithoutANotification() {
        String visit = bookVisit();

        // REMOVE deletes the local visit and posts nothing.
        push("REMOVE", "WORK_ACTIVITY", visit, "Clinic One");

        assertNull(WorkActivityLifecycle.getWorkActivity(mContext, visit));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void theDoctorStartingTheZoomMeetingCallsThePatientIn() {
        String visit = bookVisit();
        // The backend records the meeting number and password for the visit; the push makes the
        // service fetch them.
        BackendStub.startZoomMeeting(visit, "81234567890", "k9Tq2");

        push("UPSERT", "ZOOM_MEETING", visit, "Clinic One");

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(mContext.getString(com.velrerix.wfm.common.R.string.notification_zoom_meeting_started),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's first action carries the meeting number and password as extras.
        Intent start = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("81234567890", start.getStringExtra("MeetingNum"));
        assertEquals("k9Tq2", start.getStringExtra("MeetingPassword"));

        // the patient taps the notification: the visit opens and says the doctor is waiting
        Activity details = host.start(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(details instanceof OrderDetailsAct);
        assertTrue(AppHost.texts(details).toString(),
                AppHost.texts(details).contains("Your Physician is Waiting In Zoom Meeting. Please Start the Zoom Meeting"));
    }
}
