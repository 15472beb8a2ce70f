/*
 * Helpers shared by visit-screen tests that drive the app through the same request paths it uses
 * itself. signIn registers a customer with the back end, reads it back and marks it signed in.
 * visit and create depend on that, since a visit carries the customer's number. create and
 * download queue work on RequestManager and then let AppHost.settle run it before the caller reads
 * the local database. returnTo delivers a finished screen's result and restarts its caller by
 * hand.
 */
package com.quatavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quatavel.app.application.QuataVelApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.util.DateHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

/**
 * Test support for the visit screens: the app started to its home screen, a customer the
 * stand-in knows signed in, and visits created and downloaded as the app's booking does.
 */
public final class Visits {

    /**
     * Assigned user given to visits that name a doctor; createVideoVisit always passes it, so
     * those visits are never auto-assignable.
     */
    public static final String DOCTOR = "dr.adams";

    /**
     * Static helpers only; no instances.
     */
    private Visits() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app and agrees to the terms of use, as on a first start; returns the home screen. */
    public static Activity startApp(AppHost host) {
        return host.launchAgreeing();
    }

    /** Creates a customer account at the stand-in, downloads it and signs it in. */
    public static Customer signIn() throws Exception {
        CustomerMessage message = new CustomerMessage();
        message.addBaselineField("Email", "pat.lee@example.org");
        message.addBaselineField("FirstName", "Pat");
        message.addBaselineField("LastName", "Lee");
        message.addBaselineField("Phone", "604-555-0199");
        message.setIsActive(true);
        RestClient client = RestClient.getInstance(app());
        // The entity key the create call returns is used as the customer number to fetch the
        // record back.
        String num = client.createPublicCustomer(message.build()).getEntityKey();
        // The Customer is parsed from what the back end returns, not from the message sent, so its
        // customer number is the one the back end assigned.
        Customer customer = new CustomersParser().parse(client.getPublicCustomer(num).getData());
        // From here the app treats this customer as signed in, so screens opened afterwards show
        // the signed-in state.
        QuataVelApp.setSignedInCustomer(app(), customer);
        return customer;
    }

    /**
     * A booked visit as the visit booking sends it (PENDING, the chosen doctor or none for auto-assignment, the appointment
     * time and the EMR appointment id), created at the stand-in through the app's request queue.
     */
    public static WorkActivityMessage visit(String activityNum, Customer customer, String codeName, String businessName,
                                            String doctor, Date start, String emrAppointmentId) {
        WorkActivityMessage message = new WorkActivityMessage();
        message.setActivityNum(activityNum);
        message.setActivityStateName(WorkActivityStateEnum.PENDING.name());
        message.setActivityCodeName(codeName);
        message.setBusinessName(businessName);
        message.setCustomerNum(customer.getCustomerNum());
        // A named doctor turns auto-assignment off (0) and sets the assigned user. Null leaves the
        // visit auto-assignable (1) with no assigned user.
        if (doctor != null) {
            message.setIsAutoAssignable(0);
            message.setAssignedUser(doctor);
        } else {
            message.setIsAutoAssignable(1);
        }
        message.setEarliestStart(DateHelper.formatDateTime(start));
        // The start window is ten minutes wide: 10 * 60000L = 600000 ms, so a start at 14:00 gives
        // a latest start of 14:10.
        message.setLatestStart(DateHelper.formatDateTime(new Date(start.getTime() + 10 * 60000L)));
        // The EMR appointment id is stored exactly as passed, including "0" from createVideoVisit.
        // IfSMSSent starts as "No".
        message.addCustomerField("EMRAppointmentID", emrAppointmentId);
        message.addCustomerField("IfSMSSent", "No");
        message.setCreatedBy(AppTypeEnum.DTA);
        return message;
    }

    /** Sends the visit to the stand-in and downloads it into the local database. */
    public static void create(AppHost host, String activityNum, WorkActivityMessage message) {
        // Both requests are queued in this order, so the download follows the creation. Settling
        // afterwards lets them finish before the caller checks the local database.
        RequestManager.createPublicWorkActivity(app(), message.build());
        RequestManager.getPublicWorkActivity(app(), activityNum);
        host.settle(20000);
    }

    /** A video visit with Dr. Adams, so many hours from now. */
    public static void createVideoVisit(AppHost host, String activityNum, Customer customer, int hoursFromNow) {
        create(host, activityNum, visit(activityNum, customer, "Video Visit", "Clinic One", DOCTOR,
                new Date(System.currentTimeMillis() + hoursFromNow * 3600000L), "0"));
    }

    /** Downloads the visit again, as the app does when told of a change. */
    public static void download(AppHost host, String activityNum) {
        RequestManager.getPublicWorkActivity(app(), activityNum);
        host.settle(20000);
    }

    /**
     * The user comes back from a screen that finished: its result goes to the screen that started
     * it for a result, which then starts and resumes again.
     */
    public static void returnTo(Activity previous, Activity finished) {
        // The previous screen must have started an activity for a result. Otherwise there is no
        // pending request and request is null here.
        ShadowActivity.IntentForResult request = shadowOf(previous).getNextStartedActivityForResult();
        // The original request intent is passed back, so the result reaches the previous screen's
        // onActivityResult with the finished screen's code and data.
        shadowOf(previous).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Restart, start and resume run in the order Android uses when a stopped activity comes
        // back. They run on the main thread because those callbacks may touch views.
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnRestart(previous);
            instrumentation.callActivityOnStart(previous);
            instrumentation.callActivityOnResume(previous);
        });
    }
}
