/*
 * Opens a business's suggestion form from the home screen's cards and checks what submit does. A
 * filled form creates a public work activity carrying the business's suggestion type and the
 * comments, then thanks the user and closes. Missing fields are reported one at a time with
 * nothing sent. The set-up grants location and places the device so the clinic's card shows, then
 * opens its info page and then the suggestion form. Home.CommsResults then records the keys
 * returned by backend calls.
 */
package com.quatavel.app.suggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.home.Home;
import com.quatavel.app.orderflow.OrderHomeAct;
import com.velrerix.medico.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** A suggestion to a business, from its home page. */
public class SuggestionTest extends AppTestCase {

    /**
     * The suggestion form, and a recorder created after it opens, whose key method gives a named
     * call's result key or null if that call never went out.
     */
    private SuggestionAct mForm;
    private Home.CommsResults mResults;

    @Before
    public void openTheClinicsSuggestionForm() throws Exception {
        Home.grantLocation();
        CardHomeAct home = Home.start(host);
        Home.locate(host, Home.LAT, Home.LON);
        OrderHomeAct page = (OrderHomeAct) Home.click(host, Home.card(home, "Clinic One").findViewById(R.id.vCardHomeItem_InfoBtn));
        mForm = (SuggestionAct) Home.click(host, page.findViewById(R.id.vSuggestionBtn));
        mResults = new Home.CommsResults();
    }

    @Test
    public void aSuggestionIsSentAsAnActivityOfTheBusinessSuggestionCode() {
        field(R.id.vNameET).setText("Ada");
        field(R.id.vPhoneET).setText("604-555-0111");
        field(R.id.vCommentsET).setText("Longer opening hours, please");

        // clickAndWait is used when a backend call follows the click, and plain click for
        // validation failures where none goes out.
        Home.clickAndWait(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));

        // The create call's key is the activity number under which the backend stored the
        // suggestion.
        String activity = BackendStub.activityXml(mResults.key("CREATE_PUBLIC_WORK_ACTIVITY"));
        assertTrue(activity, activity.contains("Clinic Suggestion"));
        assertTrue(activity, activity.contains("Longer opening hours, please"));
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(mForm.isFinishing());
    }

    @Test
    public void nameThenPhoneThenCommentsAreRequired() {
        // Each submit reports only the first empty field, in the order name, phone, comments, so
        // each step fills one field and clicks again.
        Home.click(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));
        assertEquals("This field is required", field(R.id.vNameET).getError().toString());

        field(R.id.vNameET).setText("Ada");
        Home.click(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));
        assertEquals("This field is required", field(R.id.vPhoneET).getError().toString());

        field(R.id.vPhoneET).setText("604-555-0111");
        Home.click(host, mForm.findViewById(R.id.vSubmitFeedBackBtn));
        assertEquals("This field is required", field(R.id.vCommentsET).getError().toString());

        // No create call was made and the form is still open.
        assertNull(mResults.key("CREATE_PUBLIC_WORK_ACTIVITY"));
        assertFalse(mForm.isFinishing());
    }

    private EditText field(int id) {
        return mForm.findViewById(id);
    }
}
