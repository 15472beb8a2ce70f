/*
 * Tests paying for a visit's pharmacy prescription against the back-end stub. Setup signs in
 * before each test. startedVisitWithPrescription creates video visit 7001, sets it to START,
 * prescribes items on the back end and downloads the visit. openDetails then opens the details
 * screen, which shows a payment dialog when there is something to pay. payFromDetails answers Yes,
 * waits for the Stripe payment activity and drives its WebView with browse. Outcomes are read from
 * three places: the stub's payment records, the local payment and visit, and the visit XML the
 * back end stores.
 */
package com.quatavel.app.orderdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.quatavel.app.stripepayment.StripePaymentActivity;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendStub;

/**
 * Paying for the pharmacy prescription of a started visit: the details screen asks for the
 * payment, the Stripe payment page takes it, and the visit's payment is marked paid.
 */
public class OrderDetailsPaymentTest extends AppTestCase {

    /**
     * Matches only an immediate (0-second) meta refresh written with these attributes in this
     * order and quoting. Group 1 is the target URL, up to the closing quote.
     */
    private static final Pattern REFRESH = Pattern.compile("http-equiv=\"refresh\" content=\"0;url=([^\"]+)\"");

    private Customer mCustomer;

    @Before
    public void signIn() throws Exception {
        Visits.startApp(host);
        mCustomer = Visits.signIn();
    }

    /**
     * A booked video visit that the doctor starts and prescribes the given pharmacy items for: its
     * payment waits (PAY_NOW), as the doctor's app leaves it.
     */
    private void startedVisitWithPrescription(String... itemNums) {
        // A quantity of 1 for each item.
        startedVisitWithPrescription(1, itemNums);
    }

    /** The same, with the given quantity of each item. */
    private void startedVisitWithPrescription(int quantity, String... itemNums) {
        Visits.createVideoVisit(host, "7001", mCustomer, 1);
        BackendStub.setActivityState("7001", "START", null);
        // itemNums may be empty, which prescribes nothing and leaves nothing to pay.
        BackendStub.prescribe("7001", quantity, itemNums);
        // Downloading after the back end is set up gives the device copy the START state and the
        // prescription.
        Visits.download(host, "7001");
    }

    private Activity openDetails() {
        return host.start(new Intent(Visits.app(), OrderDetailsAct.class).putExtra("ActivityNum", "7001"));
    }

    private static Dialog paymentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is showing and holds the payment text. Another
        // dialog, a dismissed one, or none at all all count as "no payment dialog".
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.paymentTextView) != null ? dialog : null;
    }

    private static WorkActivity visit() {
        return WorkActivityLifecycle.getWorkActivity(Visits.app(), "7001");
    }

    private static PaymentStateEnum localPaymentState() {
        // Follows the visit's payment number to the local payment. The visit must already be on
        // the device, or visit() returns nothing to call.
        return PaymentLifecycle.getPayment(Visits.app(), visit().getPaymentNum()).getPaymentState();
    }

    /**
     * The WebView's part, which Robolectric's WebView does not play: it fetches the page the app
     * loaded, tells the app's client each page started and finished, and follows a page's refresh
     * to the next page.
     */
    private static void browse(WebView web) throws IOException {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        // Each page is reported as started before it is fetched and as finished after it is read.
        // The loop stops at the first page with no refresh.
        while (url != null) {
            client.onPageStarted(web, url, null);
            String page;
            // A real fetch of the URL; try-with-resources closes the stream even if reading fails.
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            client.onPageFinished(web, url);
            Matcher refresh = REFRESH.matcher(page);
            // find() takes the first refresh on the page. With no refresh, url becomes null and
            // browsing stops.
            url = refresh.find() ? refresh.group(1) : null;
        }
    }

    /** Opens the details, answers Yes to the payment dialog and lets the payment page load. */
    private Activity payFromDetails(Activity details) throws IOException {
        Dialog dialog = paymentDialog();
        // Fails the test when there is nothing to pay.
        assertNotNull(dialog);
        dialog.findViewById(R.id.yesButtonView).performClick();
        Activity payment = host.settle(20000);
        assertTrue(payment instanceof StripePaymentActivity);
        browse(payment.findViewById(R.id.stripeWebView));
        // Lets the app act on the last page it was told had finished.
        host.settle(20000);
        return payment;
    }

    @Test
    public void aPaidPrescriptionMarksTheVisitPaid() throws IOException {
        startedVisitWithPrescription("1001", "1003");
        BackendStub.setPaymentsPaid(true);
        Activity details = openDetails();
        // Items 1001 and 1003 at quantity 1 cost $14.99 together. Since two of item 1001 cost
        // $17.98 in the next test, 1001 is $8.99 and 1003 is $6.00.
        assertEquals("Your pharmacy prescription is ready. You need to pay $14.99 to continue.",
                ((TextView) paymentDialog().findViewById(R.id.paymentTextView)).getText().toString());

        Activity payment = payFromDetails(details);
        // With the stub marking payments paid, the payment activity finishes itself once its pages
        // have loaded.
        assertTrue(payment.isFinishing());
        // Brings the details screen back from the payment activity; settle then lets it act on the
        // outcome.
        Visits.returnTo(details, payment);
        host.settle(20000);

        Map<String, Object> paid = BackendStub.payments().get(0);
        // The stub records the price in cents as a string: $14.99 becomes "1499".
        assertEquals("1499", paid.get("price"));
        assertEquals(PaymentStateEnum.PAID, localPaymentState());
        assertEquals("true", visit().getCustomFields().get("PharmacyCoPayFeeFlag").getValue());
        // The transaction id saved on the visit must equal the one the stub issued for this
        // payment.
        assertEquals(paid.get("txnId"), visit().getCustomFields().get("PharmacyCoPayFeeTransactionID").getValue());
        // Each check passes the stored XML as its message, so a failure prints what the back end
        // holds.
        String stored = BackendStub.activityXml("7001");
        assertTrue(stored, stored.contains("<Amount>14.99</Amount>"));
        assertTrue(stored, stored.contains("<PaymentStateName>PAID</PaymentStateName>"));
        assertTrue(stored, stored.contains("<PaymentMethodName>STRIPE</PaymentMethodName>"));
        // The custom field's markup is escaped inside the stored visit XML, so the transaction id
        // sits between &gt; and &lt; rather than raw angle brackets.
        assertTrue(stored, stored.contains("PharmacyCoPayFeeTransactionID&gt;" + paid.get("txnId") + "&lt;"));
    }

    @Test
    public void thePaymentAsksForEachPrescribedItemTimesItsQuantity() {
        startedVisitWithPrescription(2, "1001");

        openDetails();

        assertEquals("Your pharmacy prescription is ready. You need to pay $17.98 to continue.",
                ((TextView) paymentDialog().findViewById(R.id.paymentTextView)).getText().toString());
    }

    @Test
    public void anUnpaidPaymentPageLeavesTheVisitToPay() throws IOException {
        startedVisitWithPrescription("1001");
        Activity details = openDetails();

        Activity payment = payFromDetails(details);
        // An unpaid page leaves the payment activity open, so the user leaves it through the home
        // (up) menu item.
        assertFalse(payment.isFinishing());
        shadowOf(payment).clickMenuItem(android.R.id.home);
        Visits.returnTo(details, payment);
        host.settle(20000);

        // The stub still records the attempt, with paid set to false.
        assertEquals(Boolean.FALSE, BackendStub.payments().get(0).get("paid"));
        assertEquals(PaymentStateEnum.PAY_NOW, localPaymentState());
        // The flag is absent entirely, not set to "false".
        assertNull(visit().getCustomFields().get("PharmacyCoPayFeeFlag"));
        assertTrue(BackendStub.activityXml("7001").contains("<PaymentStateName>PAY_NOW</PaymentStateName>"));
    }

    @Test
    public void aPrescriptionWithNothingToPayAsksForNoPayment() {
        // No items leave nothing to pay, so no payment dialog should appear.
        startedVisitWithPrescription();

        openDetails();

        assertNull(paymentDialog());
    }
}
