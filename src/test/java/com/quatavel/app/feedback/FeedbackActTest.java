/*
 * Tests the rating flow of FeedbackAct for visit 7001. The @Before starts the app, signs in,
 * creates video visit 7001 for that customer and sets it to COMPLETED in BackendStub. One test
 * opens feedback from the first My Visits row and submits four stars, a metric and a comment. It
 * then checks the stored XML and how the row changes once the result returns. The other tests
 * start FeedbackAct directly with the ActivityNum extra, to check that submitting without stars
 * sends nothing and that an already rated visit opens without its submit and comment fields.
 */
package com.quatavel.app.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.quatavel.app.trackorder.TrackOrdersAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Customer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** Leaving a rating for a completed visit, from My Visits. */
public class FeedbackActTest extends AppTestCase {

    /**
     * The signed-in customer returned by Visits.signIn, for whom the setup creates the visit.
     */
    private Customer mCustomer;

    @Before
    public void completedVisit() throws Exception {
        Visits.startApp(host);
        mCustomer = Visits.signIn();
        Visits.createVideoVisit(host, "7001", mCustomer, 24);
        // The state change addresses the visit by its number, so it must follow createVideoVisit.
        BackendStub.setActivityState("7001", "COMPLETED", null);
    }

    private Activity openFeedback(Activity myVisits) {
        ListView list = myVisits.findViewById(android.R.id.list);
        // Setup creates a single visit, so its row is child 0 of the list.
        list.getChildAt(0).findViewById(R.id.vPackageSummaryItem_Feedback).performClick();
        // settle returns the activity that is current afterwards, which the test expects to be
        // FeedbackAct.
        return host.settle(20000);
    }

    @Test
    public void starsMetricAndCommentAreSentAndMyVisitsShowsTheRating() {
        Activity myVisits = host.start(new Intent(Visits.app(), TrackOrdersAct.class));
        Activity feedback = openFeedback(myVisits);
        assertTrue(feedback instanceof FeedbackAct);

        feedback.findViewById(R.id.vFeedbackRatingItem_star4).performClick();
        ((CheckBox) feedback.findViewById(R.id.vFeedbackMetric1CB)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.vCommentsET)).setText("Quick and kind");
        feedback.findViewById(R.id.vSubmitFeedBackBtn).performClick();
        host.settle(20000);

        assertTrue(feedback.isFinishing());
        // FeedbackAct must finish with RESULT_OK; returnTo hands that result to My Visits, after
        // which the row hides its feedback button and shows the fourth star.
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        String stored = BackendStub.activityXml("7001");
        assertTrue(stored, stored.contains("<Rating>4</Rating>"));
        assertTrue(stored, stored.contains("<Metric1>0</Metric1>"));
        assertTrue(stored, stored.contains("<Message>Quick and kind</Message>"));

        Visits.returnTo(myVisits, feedback);
        host.settle(20000);
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        View row = ((ListView) myVisits.findViewById(android.R.id.list)).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.vPackageSummaryItem_Feedback).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.vPackageSummaryItem_star4).getVisibility());
    }

    @Test
    public void submitWithoutStarsAsksForARatingAndSendsNothing() {
        // Started directly with ActivityNum, so no list is needed; the visit from setup is
        // completed and not yet rated.
        Activity feedback = host.start(new Intent(Visits.app(), FeedbackAct.class).putExtra("ActivityNum", "7001"));

        feedback.findViewById(R.id.vSubmitFeedBackBtn).performClick();
        host.settle(20000);

        assertEquals("This field is required", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // The stored XML has no Rating element at all, which shows nothing was sent.
        assertFalse(BackendStub.activityXml("7001").contains("<Rating>"));
    }

    @Test
    public void aRatedVisitIsOnlyShown() {
        Activity first = host.start(new Intent(Visits.app(), FeedbackAct.class).putExtra("ActivityNum", "7001"));
        first.findViewById(R.id.vFeedbackRatingItem_star5).performClick();
        first.findViewById(R.id.vSubmitFeedBackBtn).performClick();
        host.settle(20000);

        // A second FeedbackAct for the same visit, opened after a rating was saved, must hide the
        // submit button and the comment field while the stored rating stays 5.
        Activity again = host.start(new Intent(Visits.app(), FeedbackAct.class).putExtra("ActivityNum", "7001"));

        assertEquals(View.GONE, again.findViewById(R.id.vSubmitFeedBackBtn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.vCommentsET).getVisibility());
        assertTrue(BackendStub.activityXml("7001").contains("<Rating>5</Rating>"));
    }
}
