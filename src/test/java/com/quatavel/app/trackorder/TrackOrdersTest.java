/*
 * Drives the My Visits screen, TrackOrdersAct, with a signed-in customer. Visits are queued
 * through RequestManager or the Visits helpers. host.settle then lets the work and any screen
 * change run. The screen's list rows are found by their headline text. The static helpers row and
 * line1 read a row's views by id, so a test can check the status line or click a row. search opens
 * the options-menu search dialog and confirms a number.
 */
package com.quatavel.app.trackorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.orderdetails.OrderDetailsAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.Customer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stubs.backend.BackendStub;

/** My Visits: the signed-in customer's visits, the search by tracking number, the Feedback button. */
public class TrackOrdersTest extends AppTestCase {

    /**
     * The customer signed in before each test. Visits are created for it so they belong on its My
     * Visits list.
     */
    private Customer mCustomer;

    /**
     * Runs before every test, so each one starts with the app running and this customer signed in.
     */
    @Before
    public void signIn() throws Exception {
        Visits.startApp(host);
        mCustomer = Visits.signIn();
    }

    private Activity openMyVisits() {
        // Starts TrackOrdersAct directly with an explicit Intent. The returned activity is the one
        // the tests inspect.
        return host.start(new Intent(Visits.app(), TrackOrdersAct.class));
    }

    /** The row of the list that shows this activity number. */
    static View row(Activity activity, String activityNum) {
        ListView list = activity.findViewById(android.R.id.list);
        // Scans only the child views the ListView has laid out, matching the exact headline text,
        // such as "7001". A visit not laid out is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView headline = row.findViewById(R.id.vPackageSummaryItem_Headline);
            if (activityNum.equals(headline.getText().toString())) return row;
        }
        // Also null when the list is empty. Callers that use the result then fail with a
        // NullPointerException.
        return null;
    }

    static String line1(View row) {
        // The first line under the headline holds the visit's status text, such as "Visit
        // submitted".
        return ((TextView) row.findViewById(R.id.vPackageSummaryItem_Line1)).getText().toString();
    }

    @Test
    public void listsTheVisitsTheServerHoldsAndOpensOne() {
        // Booked, but not yet on this device: opening My Visits downloads it.
        RequestManager.createPublicWorkActivity(Visits.app(), Visits.visit("7001", mCustomer, "Video Visit",
                "Clinic One", Visits.DOCTOR, new Date(System.currentTimeMillis() + 86400000L), "0").build());
        // Lets the create request go through before the screen opens. 86400000 ms puts the visit
        // one day ahead.
        host.settle(20000);

        Activity activity = openMyVisits();
        View row = row(activity, "7001");
        // A freshly created visit shows the submitted status.
        assertEquals("Visit submitted", line1(row));

        // The click goes to the row's inner layout view. settle then returns the screen now in
        // front.
        row.findViewById(R.id.vPackageSummaryItem_relativelayout).performClick();
        Activity details = host.settle(20000);
        assertTrue(details instanceof OrderDetailsAct);
        // The details screen learns which visit to show from the ActivityNum extra.
        assertEquals("7001", details.getIntent().getStringExtra("ActivityNum"));
    }

    @Test
    public void closesWithoutASignedInCustomer() {
        // With the signed-in customer cleared, the screen finishes as soon as it starts.
        QuataVelApp.setSignedInCustomer(Visits.app(), null);
        Activity activity = openMyVisits();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchByTrackingNumberOpensTheVisit() {
        RequestManager.createPublicWorkActivity(Visits.app(), Visits.visit("7001", mCustomer, "Video Visit",
                "Clinic One", Visits.DOCTOR, new Date(System.currentTimeMillis() + 86400000L), "0").build());
        host.settle(20000);
        Activity activity = openMyVisits();

        // Goes through the same dialog a user would, then confirms.
        search(activity, "7001");

        Activity details = host.settle(20000);
        assertTrue(details instanceof OrderDetailsAct);
        assertEquals("7001", details.getIntent().getStringExtra("ActivityNum"));
    }

    @Test
    public void searchForAnUnknownNumberSaysNoneFound() {
        Activity activity = openMyVisits();

        search(activity, "9999");

        // The same screen stays in front because 9999 was never created. Only a toast answers the
        // search.
        assertEquals(activity, host.settle(20000));
        assertEquals("No visit found with that number", ShadowToast.getTextOfLatestToast());
    }

    private void search(Activity activity, String trackingNumber) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        // getLatestDialog takes the dialog shown last, so this depends on the menu click having
        // just shown it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.vSearchOrderET)).setText(trackingNumber);
        // Pressing the positive button submits the number typed into the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void feedbackOnlyForACompletedVisitWithoutRating() {
        // Two visits for the same customer, then BackendStub sets one COMPLETED and the other
        // START, so both cases show side by side in one list.
        Visits.createVideoVisit(host, "7001", mCustomer, 24);
        Visits.createVideoVisit(host, "7002", mCustomer, 24);
        BackendStub.setActivityState("7001", "COMPLETED", null);
        BackendStub.setActivityState("7002", "START", null);

        // Opened after the states are set, so the list shows them.
        Activity activity = openMyVisits();

        View completed = row(activity, "7001");
        assertEquals("Visit completed", line1(completed));
        // Feedback shows only for the completed visit. Its star is hidden because it has no
        // rating, and the START visit has no Feedback.
        assertEquals(View.VISIBLE, completed.findViewById(R.id.vPackageSummaryItem_Feedback).getVisibility());
        assertEquals(View.GONE, completed.findViewById(R.id.vPackageSummaryItem_star1).getVisibility());
        assertEquals(View.GONE, row(activity, "7002").findViewById(R.id.vPackageSummaryItem_Feedback).getVisibility());
    }
}
