/*
 * Takes a video visit for a patient without a health number through to the payment page and acts
 * as the browser. It fetches the page the fragment loaded, follows its redirect and reports the
 * final URL to the fragment's WebViewClient. The fragment then checks the payment: paid moves on
 * to the booking step, unpaid stays. BackendStub.setPaymentsPaid decides which, and it must be set
 * before the page is fetched.
 */
package com.quatavel.app.stripepayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.appointment.TimeSlotDialog;
import com.quatavel.app.orderflow.OrderAct;
import com.quatavel.app.orderflow.OrderConfirmAct;
import com.quatavel.app.orderflow.OrderFlow;
import com.quatavel.app.orderflow.OrderSteps;
import com.quatavel.app.orderflow.ServiceCallPlacementFrag;
import com.velrerix.medico.app.R;

import org.junit.Test;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import stubs.backend.BackendStub;

/** Paying the fee of a private visit (no health number) on the payment page. */
public class StripePaymentTest extends AppTestCase {

    /** A video visit for a patient without a health number, past the promotion step: the payment page. */
    private OrderAct paymentStep() throws Exception {
        OrderSteps.startHome(host);
        OrderSteps.signIn(host, true); // a patient the clinic's EMR knows, so the visit can be booked
        OrderAct order = OrderFlow.visitType(host, "Video Visit");
        // Answers No to the visit question, which is what sends this visit to the fee payment
        // page.
        OrderFlow.fillVisit(host, order, "No");
        OrderFlow.next(host, order, true);
        ((EditText) order.findViewById(R.id.vPromotionCodeET)).setText("");
        OrderFlow.tap(host, order.findViewById(R.id.btn_next));
        assertTrue(OrderFlow.step(order) instanceof StripePaymentFragment);
        return order;
    }

    /**
     * What the WebView does with the page the fragment loads: it fetches it from the payment
     * service, follows the page's redirect, and reports the page it finished on to the fragment's
     * WebViewClient (Robolectric's WebView loads nothing).
     */
    private void browse(OrderAct order) throws Exception {
        WebView web = order.findViewById(R.id.stripeWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // A real HTTPS request to the URL the fragment loaded, since the Robolectric WebView loads
        // nothing itself.
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        // With the start-of-input delimiter the scanner returns the whole response body as one
        // token.
        String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures everything after url= up to the next double quote; if the page has no such
        // redirect, the loaded URL counts as the finished page.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(page);
        String finished = redirect.find() ? redirect.group(1) : url;
        // Calling onPageFinished is what sets off the fragment's payment check; resting the host
        // lets that check and any step change complete.
        shadowOf(web).getWebViewClient().onPageFinished(web, finished);
        OrderFlow.rest(host);
    }

    @Test
    public void aPaidFeeIsRecordedAndTheBookingGoesOn() throws Exception {
        // Must come before paymentStep, so the payment created for this visit is reported as paid.
        BackendStub.setPaymentsPaid(true);
        OrderAct order = paymentStep();
        browse(order);

        assertTrue(OrderFlow.step(order) instanceof ServiceCallPlacementFrag);
        Map<String, Object> payment = BackendStub.payments().get(0);
        assertEquals("2500", payment.get("price"));
        assertEquals(true, payment.get("paid"));

        // Submit: the doctor picked for me has no time yet, so the slot dialog opens; the first day, a slot, Submit
        OrderFlow.tap(host, order.findViewById(R.id.btn_submit));
        // Row 0 of the slot list picks the first day, and row 1 then picks a slot in it, before
        // the dialog's Submit.
        TimeSlotDialog slots = OrderFlow.slotDialog();
        OrderFlow.tap(host, OrderFlow.row(slots.findViewById(R.id.rvTimeSlot), 0));
        OrderFlow.tap(host, OrderFlow.row(slots.findViewById(R.id.rvTimeSlot), 1));
        OrderFlow.tap(host, slots.findViewById(R.id.btnSubmit));

        assertTrue(host.current() instanceof OrderConfirmAct);
        String stored = BackendStub.activityXml(host.current().getIntent().getStringExtra("ActivityNum"));
        // The stored XML holds the fee fields escaped inside another value, hence the entity
        // forms. The transaction id must match the one the payment recorded.
        assertTrue(stored, stored.contains("PrivateVisitFeeFlag&gt;true&lt;"));
        assertTrue(stored, stored.contains("PrivateVisitFeeTransactionID&gt;" + payment.get("txnId") + "&lt;"));
    }

    @Test
    public void anUnpaidFeeKeepsThePaymentPage() throws Exception {
        // Without setPaymentsPaid the payment stays unpaid, so the page reports it and the
        // fragment does not move on.
        OrderAct order = paymentStep();
        browse(order);

        assertTrue(OrderFlow.step(order) instanceof StripePaymentFragment);
        assertEquals(false, BackendStub.payments().get(0).get("paid"));
    }
}
