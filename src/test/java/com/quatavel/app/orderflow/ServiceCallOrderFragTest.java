package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.quatavel.app.AppHost;
import com.quatavel.app.AppTestCase;
import com.quatavel.app.crew.SelectCrewFrag;
import com.quatavel.app.customer.CustomerAccountFrag;
import com.quatavel.app.promotion.PromotionFrag;
import com.quatavel.app.signin.SignInOptionAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.AttachmentData;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/** Starting an order for a visit business and the visit request form. */
public class ServiceCallOrderFragTest extends AppTestCase {

    @Test
    public void clinicOffersItsVisitTypesAndOpensTheVisitForm() throws Exception {
        OrderFlow.startUp(host);
        OrderFlow.signIn(host);
        Activity order = OrderFlow.order(host, OrderFlow.CLINIC, "SERVICE");

        assertTrue(OrderFlow.step(order) instanceof ChooseActivityFrag);
        GridView grid = order.findViewById(R.id.gridView);
        // The clinic offers exactly two visit types. Index 0 opens the form used here; the
        // visit-gap tests use index 1.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(AppHost.texts(order).contains("See a doctor by video"));

        // Clicks position 0, using a freshly built view for that position.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        OrderFlow.rest(host);

        assertTrue(OrderFlow.step(order) instanceof ServiceCallOrderFrag);
        // The delivery address comes prefilled from the signed-in customer.
        assertEquals("500 Main Street, Vancouver, BC", ((EditText) order.findViewById(R.id.vDeliveryAddressET)).getText().toString());
    }

    @Test
    public void withNoCustomerSignedInTheOrderStartsWithSignIn() {
        OrderFlow.startUp(host);
        OrderFlow.order(host, OrderFlow.CLINIC, "SERVICE");

        // With nobody signed in, the sign-in screen becomes current instead of the order steps.
        assertTrue(host.current() instanceof SignInOptionAct);
    }

    @Test
    public void aCustomerWithoutAnAddressCompletesTheAccountFirst() throws Exception {
        OrderFlow.startUp(host);
        // A customer with no address, latitude or longitude, numbered "7".
        OrderFlow.signIn(host, null, null, null, "7");
        Activity order = OrderFlow.order(host, OrderFlow.CLINIC, "SERVICE");

        assertTrue(OrderFlow.step(order) instanceof CustomerAccountFrag);
    }

    @Test
    public void nextWithAProviderPickedForMeGoesOnWithTheNearestDoctor() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        OrderFlow.fillVisit(host, order, "Yes");
        // true lets the provider be picked automatically, so Next skips the doctor list and goes
        // to the promotion step.
        OrderFlow.next(host, order, true);

        assertTrue(OrderFlow.step(order) instanceof PromotionFrag);
        assertTrue(order.isAutoSelectedCrew());
        assertEquals("Dr. Alice Adams", order.getSelectedCrew().getName());
        // The saved latitude is kept as a string with four decimals.
        assertEquals("49.2800", order.getSavedValues().get("Latitude").getValue());
    }

    @Test
    public void nextWithoutAutoSelectionListsTheDoctors() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        OrderFlow.fillVisit(host, order, "Yes");
        // false stops at the doctor list, which shows each doctor's name and languages.
        OrderFlow.next(host, order, false);

        assertTrue(OrderFlow.step(order) instanceof SelectCrewFrag);
        assertTrue(AppHost.texts(order).contains("Dr. Alice Adams"));
        assertTrue(AppHost.texts(order).contains("Dr. Ben Baker"));
        assertTrue(AppHost.texts(order).contains("Languages: English, French"));
    }

    @Test
    public void theReasonForTheVisitIsRequired() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        // Next without fillVisit leaves the reason empty, so the form sets an error on that field
        // and stays on the same step.
        OrderFlow.next(host, order, true);

        EditText comments = order.findViewById(R.id.vServiceCallCommentsET);
        // String.valueOf turns a missing error into "null", which fails the comparison instead of
        // throwing.
        assertEquals(order.getString(R.string.required_field), String.valueOf(comments.getError()));
        assertTrue(OrderFlow.step(order) instanceof ServiceCallOrderFrag);
    }

    @Test
    public void anEmergencyIsSentToTheHospital() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        OrderFlow.fillVisit(host, order, "Yes");
        // Answering Yes to PICKLIST_23 makes the request an emergency, which Next refuses.
        OrderFlow.pick(host, order, "PICKLIST_23", "Yes");
        OrderFlow.next(host, order, true);

        assertTrue(shownText(order).contains("doesn\u2019t support emergency visits"));
        assertTrue(OrderFlow.step(order) instanceof ServiceCallOrderFrag);
    }

    @Test
    public void aVisitForSomeoneElseIsRefused() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        OrderFlow.fillVisit(host, order, "Yes");
        OrderFlow.pick(host, order, "PICKLIST_14", "Yes");
        OrderFlow.next(host, order, true);

        assertTrue(shownText(order).contains("can\u2019t book for someone else"));
        assertTrue(OrderFlow.step(order) instanceof ServiceCallOrderFrag);
    }

    @Test
    public void aPatientWithAHealthNumberButNoneOnFileIsAskedForIt() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        // Clears the health number on the in-memory signed-in customer, so Next asks for it in a
        // dialog and stays on the form.
        order.getSignedInCustomer().getCustData().setPHNNumber(null);
        OrderFlow.fillVisit(host, order, "Yes");
        OrderFlow.next(host, order, true);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.phnNumberEditTextView) != null);
        assertTrue(OrderFlow.step(order) instanceof ServiceCallOrderFrag);
    }

    @Test
    public void aPatientSeenWithinTheVisitGapCannotBookTheVisitAgain() throws Exception {
        String patient = emr("demographics", "{\"firstName\":\"Pat\",\"lastName\":\"Lee\"}", "<demographicNo>(\\d+)</demographicNo>");
        // Books the patient with provider 101 yesterday (UTC date) at 09:00 for 15 minutes. The
        // returned booking id is not needed.
        emr("schedule/add", "{\"providerNo\":\"101\",\"appointmentDate\":\"" + LocalDate.now(ZoneOffset.UTC).minusDays(1)
                + "\",\"startTime\":\"09:00\",\"duration\":15,\"demographicNo\":" + patient + "}", "\"id\":(\\d+)");
        OrderFlow.startUp(host);
        OrderFlow.signIn(host, "500 Main Street, Vancouver, BC", "49.2800", "-123.1100", patient);
        Activity order = OrderFlow.order(host, OrderFlow.CLINIC, "SERVICE");
        GridView grid = order.findViewById(R.id.gridView);
        // Index 1 is the visit type that has a gap between visits.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        OrderFlow.rest(host);

        assertEquals("You can book this visit again in a few days.", ShadowToast.getTextOfLatestToast());
        // After the toast, the order activity finishes instead of opening the form.
        assertTrue(order.isFinishing());
    }

    @Test
    public void aVisitTypeWithNoGapIsAlwaysOpen() throws Exception {
        // "Video Visit" has no gap, so the form opens and stays open.
        OrderAct order = OrderFlow.visit(host, "Video Visit");

        assertFalse(order.isFinishing());
        assertTrue(OrderFlow.step(order) instanceof ServiceCallOrderFrag);
    }

    @Test
    public void leavingTheVisitFormWithinASecondOfOpeningIt() throws Exception {
        Activity home = OrderFlow.startUp(host);
        OrderFlow.signIn(host);
        // The clock is not advanced here, so the form's one-second check is still pending.
        Activity order = openVisitForm(home, 0);
        assertTrue(OrderFlow.step(order) instanceof ServiceCallOrderFrag);

        // Leaving at once must still destroy the activity fully; the pending check may not keep it
        // alive.
        order.onBackPressed();
        host.back();
        OrderFlow.rest(host);

        assertTrue(order.isDestroyed());
    }

    @Test
    public void leavingTheVisitFormBeforeTheVisitGapAnswerComes() throws Exception {
        String patient = emr("demographics", "{\"firstName\":\"Pat\",\"lastName\":\"Lee\"}", "<demographicNo>(\\d+)</demographicNo>");
        emr("schedule/add", "{\"providerNo\":\"101\",\"appointmentDate\":\"" + LocalDate.now(ZoneOffset.UTC).minusDays(1)
                + "\",\"startTime\":\"09:00\",\"duration\":15,\"demographicNo\":" + patient + "}", "\"id\":(\\d+)");
        Activity home = OrderFlow.startUp(host);
        OrderFlow.signIn(host, "500 Main Street, Vancouver, BC", "49.2800", "-123.1100", patient);
        Activity order = openVisitForm(home, 1);
        // the check is asked a second after the form opens; the user goes back before it answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        order.onBackPressed();
        host.back();
        OrderFlow.rest(host);

        assertTrue(order.isDestroyed());
    }

    @Test
    public void aFileAttachedWhileTheFirstIsStillUploadingIsListedBesideIt() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        order.findViewById(R.id.vAttachmentBtn).performClick();
        // Grants the permissions the attach button asked for, so the file picker can open.
        host.allowRequestedPermissions();
        pickFile(order, "first.pdf");
        // Back closes the upload's spinner, and a second file is attached before the first is sent
        ShadowDialog.getLatestDialog().onBackPressed();
        order.findViewById(R.id.vAttachmentBtn).performClick();
        pickFile(order, "second.pdf");
        OrderFlow.rest(host);

        List<String> names = new ArrayList<>();
        for (AttachmentData attachment : order.getAttachmentItems()) {
            // Missing attachments are kept as null, so a gap shows up in the comparison.
            names.add(attachment == null ? null : attachment.getFileName());
        }
        // Both the count and the order of the files must match.
        assertEquals(Arrays.asList("first.pdf", "second.pdf"), names);
    }

    /** The system's file picker, opened by the form, hands back a file of the device. */
    private static void pickFile(Activity order, String name) throws Exception {
        // Writes a small file into the app's files directory for the picker to return.
        File file = new File(order.getFilesDir(), name);
        Files.write(file.toPath(), "scan".getBytes(StandardCharsets.UTF_8));
        // Takes the next activity the form started for a result and answers it with RESULT_OK and
        // the file's URI. The form must have started the picker, or there is nothing to answer.
        ShadowActivity.IntentForResult picker = shadowOf(order).getNextStartedActivityForResult();
        shadowOf(order).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * From home, the clinic's order screen and a tap on a visit type; the clock is not moved, so the
     * form's one-second service check has not run yet.
     */
    private Activity openVisitForm(Activity home, int type) {
        home.startActivity(OrderSteps.orderIntent(OrderFlow.CLINIC, "SERVICE"));
        Activity order = OrderFlow.rest(host);
        GridView grid = order.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(type, null, grid), type, type);
        // Runs the app until it rests, with 30000 as the limit, without moving the looper clock
        // past the check.
        host.settle(30000);
        return order;
    }

    private static String shownText(Activity order) {
        // Joins every text on screen with newlines, so contains can find a phrase inside any one
        // view.
        return String.join("\n", AppHost.texts(order));
    }

    /** A request to the EMR stand-in (what the clinic's EMR already holds); returns the matched group. */
    static String emr(String path, String json, String pattern) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.emr.example/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "OAuth oauth_consumer_key=\"test\"");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter reads the whole reply as one token; an empty reply makes next() throw.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile(pattern).matcher(body);
        // A reply that does not match fails with the reply as the message.
        if (!m.find()) throw new IllegalStateException(body);
        // The pattern must contain a capture group, since group 1 is returned.
        return m.group(1);
    }
}
