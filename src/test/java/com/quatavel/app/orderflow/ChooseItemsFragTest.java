/*
 * Tests of the items step of OrderAct, mostly for the pharmacy's "ORDER" model. They drive the
 * form through OrderFlow taps and dialogs, then check which fragment OrderFlow.step reports, the
 * values the order saved, field errors, toasts and alert messages. Failing checks keep the flow on
 * ChooseItemsFrag, and passing ones move it to the next step.
 */
package com.quatavel.app.orderflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.promotion.PromotionFrag;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing pharmacy items and the delivery address (ORDER business). */
public class ChooseItemsFragTest extends AppTestCase {

    /** A signed-in customer opens the pharmacy's order: the items form. */
    static OrderAct pharmacyOrder(com.quatavel.app.AppHost host) throws Exception {
        // The assertion stops a test early if the pharmacy opens at a step other than the items
        // form.
        OrderFlow.startUp(host);
        OrderFlow.signIn(host);
        OrderAct order = (OrderAct) OrderFlow.order(host, OrderFlow.PHARMACY, "ORDER");
        assertTrue(OrderFlow.step(order) instanceof ChooseItemsFrag);
        return order;
    }

    /** Add item: the user picks the item in the pharmacy's list. */
    static void addItem(com.quatavel.app.AppHost host, OrderAct order, String item) {
        // Add item opens a list dialog; choose picks the entry by name and throws if it is absent.
        OrderFlow.tap(host, order.findViewById(R.id.vAddItemButton));
        OrderFlow.choose(host, item);
    }

    @Test
    public void itemsInStockAreCostedAndGoOnToThePromotionStep() throws Exception {
        OrderAct order = pharmacyOrder(host);
        addItem(host, order, "Digital thermometer");
        OrderFlow.tap(host, order.findViewById(R.id.btn_choose_items_next));

        assertTrue(OrderFlow.step(order) instanceof PromotionFrag);
        // The saved "Address" value is the profile address given by OrderFlow.signIn, since the
        // field starts filled from the profile.
        assertEquals("500 Main Street, Vancouver, BC", order.getSavedValues().get("Address").getValue());
        // Only that some cost was computed is checked, not its amount.
        assertTrue(order.getBaseCost() > 0);
    }

    @Test
    public void theDeliveryAddressIsRequired() throws Exception {
        OrderAct order = pharmacyOrder(host);
        EditText address = order.findViewById(R.id.vDeliveryAddressET);
        // Emptying the field makes Next show the required_field error and keeps the items step.
        address.setText("");
        OrderFlow.tap(host, order.findViewById(R.id.btn_choose_items_next));

        assertEquals(order.getString(R.string.required_field), String.valueOf(address.getError()));
        assertTrue(OrderFlow.step(order) instanceof ChooseItemsFrag);
    }

    @Test
    public void moreThanTheStockIsRefusedByTheStockCheck() throws Exception {
        OrderAct order = pharmacyOrder(host);
        addItem(host, order, "Digital thermometer");
        // Quantity 5 of the 3 in stock
        OrderFlow.tap(host, order.findViewById(R.id.vChangeQuantityBtn));
        AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each tap on the dialog's add button raises the quantity by one.
        for (int i = 0; i < 4; i++) quantity.findViewById(R.id.vAddButton).performClick();
        quantity.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // rest lets the confirmed quantity reach the order before Next runs the stock check.
        OrderFlow.rest(host);
        OrderFlow.tap(host, order.findViewById(R.id.btn_choose_items_next));

        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The alert must mention "1500"; the assertion passes the whole message so a failure shows
        // it.
        assertTrue(message, message.contains("1500"));
        assertTrue(OrderFlow.step(order) instanceof ChooseItemsFrag);
    }

    @Test
    public void anItemOutOfStockCannotBeChosen() throws Exception {
        OrderAct order = pharmacyOrder(host);
        addItem(host, order, "Face masks 10");

        assertEquals("Face masks 10 is out of stock.", ShadowToast.getTextOfLatestToast());
        // The refused item is not stored: the order's "PHARMACY_ITEMS" value holds zero pick
        // items.
        assertEquals(0, order.getSavedValues().get("PHARMACY_ITEMS").getNumPickItems());
    }

    @Test
    public void aRequestWithoutDeliveryNeedsNoPlaceOnTheMap() throws Exception {
        OrderFlow.startUp(host);
        // The profile has an address but no position on the map
        OrderFlow.signIn(host, "500 Main Street, Vancouver, BC", null, null, "7");
        // The "DEFAULT" model goes from the items step straight to DefaultPlacementFrag even
        // though the profile has no map position.
        OrderAct order = (OrderAct) OrderFlow.order(host, "Tetra Mobile Systems", "DEFAULT");
        assertTrue(OrderFlow.step(order) instanceof ChooseItemsFrag);

        OrderFlow.tap(host, order.findViewById(R.id.btn_choose_items_next));

        assertTrue(OrderFlow.step(order) instanceof DefaultPlacementFrag);
    }
}
