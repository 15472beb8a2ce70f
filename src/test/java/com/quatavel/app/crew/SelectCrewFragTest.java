/*
 * Walks the visit order flow to the doctor-selection step and checks that a doctor is chosen only
 * together with an appointment slot. doctorList reaches SelectCrewFrag by filling the visit form
 * and moving on without automatic selection. openSlots then opens the slot dialog from the first
 * doctor's row and taps its first row, leaving the tests to pick a time and submit.
 */
package com.quatavel.app.crew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.appointment.TimeSlotDialog;
import com.quatavel.app.orderflow.OrderAct;
import com.quatavel.app.orderflow.OrderFlow;
import com.quatavel.app.promotion.PromotionFrag;
import com.velrerix.medico.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choosing a doctor and an appointment slot. */
public class SelectCrewFragTest extends AppTestCase {

    /** The visit form filled and sent without "pick a provider for me": the list of doctors. */
    private OrderAct doctorList() throws Exception {
        OrderAct order = OrderFlow.visit(host, "Video Visit");
        OrderFlow.fillVisit(host, order, "Yes");
        OrderFlow.next(host, order, false);
        // The assertion confirms the false argument led to the doctor list rather than past it.
        assertTrue(OrderFlow.step(order) instanceof SelectCrewFrag);
        return order;
    }

    /** Appointment on the first doctor's row; the first day opened. Returns the slot dialog. */
    private TimeSlotDialog openSlots(OrderAct order) {
        // The tap goes to the row's appointment view, not the row itself, which is what opens the
        // slot dialog.
        OrderFlow.tap(host, OrderFlow.row(order.findViewById(R.id.vCrewListRV), 0).findViewById(R.id.tv_appointment));
        TimeSlotDialog dialog = OrderFlow.slotDialog();
        OrderFlow.tap(host, OrderFlow.row(dialog.findViewById(R.id.rvTimeSlot), 0));
        return dialog;
    }

    @Test
    public void aDoctorWithoutASlotIsNotChosen() throws Exception {
        OrderAct order = doctorList();
        // Tapping the row itself tries to choose the doctor with no slot. The flow refuses with a
        // toast and stays on SelectCrewFrag.
        OrderFlow.tap(host, OrderFlow.row(order.findViewById(R.id.vCrewListRV), 0));

        assertEquals("Please select appointment date and time", ShadowToast.getTextOfLatestToast());
        assertTrue(OrderFlow.step(order) instanceof SelectCrewFrag);
    }

    @Test
    public void aFreeSlotChoosesTheDoctorAndGoesOn() throws Exception {
        OrderAct order = doctorList();
        TimeSlotDialog dialog = openSlots(order);
        OrderFlow.tap(host, OrderFlow.row(dialog.findViewById(R.id.rvTimeSlot), 1));
        Button submit = dialog.findViewById(R.id.btnSubmit);
        // The button text is the failure message. The submit button must be enabled and read
        // "Submit : …" once a slot row is picked.
        assertTrue(submit.getText().toString(), submit.isEnabled() && submit.getText().toString().startsWith("Submit : "));
        OrderFlow.tap(host, submit);

        assertTrue(OrderFlow.step(order) instanceof PromotionFrag);
        // A doctor picked by hand is recorded as not auto-selected, and carries the chosen date
        // and time.
        assertFalse(order.isAutoSelectedCrew());
        assertNotNull(order.getSelectedCrew().getmSelectedDate());
        assertNotNull(order.getSelectedCrew().getmSelectedTime());
    }
}
