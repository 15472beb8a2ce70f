/*
 * Walks a pharmacy order to its promotion-code step and checks what each kind of code does. A
 * known code moves the order to OrderPlacementFrag with the promotion set on the OrderAct, and an
 * empty code moves on with no promotion. An unknown or expired code raises an alert dialog and
 * keeps PromotionFrag with no promotion. Each test calls promotionStep first and then apply, which
 * types the code and taps next.
 */
package com.quatavel.app.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.orderflow.OrderAct;
import com.quatavel.app.orderflow.OrderFlow;
import com.quatavel.app.orderflow.OrderPlacementFrag;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The promotion code step of a pharmacy order. */
public class PromotionFragTest extends AppTestCase {

    /** A pharmacy order with a thermometer chosen, on the promotion step. */
    private OrderAct promotionStep() throws Exception {
        // Start-up and sign-in come before the order, since the order screen needs a signed-in
        // customer. One item is added so the items step lets next through.
        OrderFlow.startUp(host);
        OrderFlow.signIn(host);
        OrderAct order = (OrderAct) OrderFlow.order(host, OrderFlow.PHARMACY, "ORDER");
        OrderFlow.tap(host, order.findViewById(R.id.vAddItemButton));
        OrderFlow.choose(host, "Digital thermometer");
        OrderFlow.tap(host, order.findViewById(R.id.btn_choose_items_next));
        // Guards the set-up, so a later failure points at the promotion logic and not at a flow
        // that stopped early.
        assertTrue(OrderFlow.step(order) instanceof PromotionFrag);
        return order;
    }

    /**
     * Types the code into the promotion field and taps next; the test then reads the step the
     * order is on, the order's promotion and any alert.
     */
    private void apply(OrderAct order, String code) {
        ((EditText) order.findViewById(R.id.vPromotionCodeET)).setText(code);
        OrderFlow.tap(host, order.findViewById(R.id.btn_next));
    }

    @Test
    public void aValidCodeIsAppliedToTheOrder() throws Exception {
        OrderAct order = promotionStep();
        apply(order, "WELCOME10");

        assertTrue(OrderFlow.step(order) instanceof OrderPlacementFrag);
        assertEquals("WELCOME10", order.getPromotion().getName());
        // A delta of 0.001 compares the double percentage without exact floating-point equality.
        assertEquals(10.0, order.getPromotion().getDiscountPercentage(), 0.001);
    }

    @Test
    public void noCodeSkipsTheStep() throws Exception {
        OrderAct order = promotionStep();
        apply(order, "");

        assertTrue(OrderFlow.step(order) instanceof OrderPlacementFrag);
        assertNull(order.getPromotion());
    }

    @Test
    public void anUnknownCodeIsReportedAndTheStepStays() throws Exception {
        OrderAct order = promotionStep();
        apply(order, "NOSUCHCODE");

        // String.valueOf turns a dialog with no message into the text "null", so the assertion
        // fails with a readable message instead of throwing.
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(message, message.contains("1503"));
        assertTrue(OrderFlow.step(order) instanceof PromotionFrag);
        assertNull(order.getPromotion());
    }

    @Test
    public void anExpiredCodeFailsValidation() throws Exception {
        OrderAct order = promotionStep();
        apply(order, "SPRING5");

        assertTrue(OrderFlow.step(order) instanceof PromotionFrag);
        assertNull(order.getPromotion());
        assertEquals("The promotion SPRING5 has expired.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
