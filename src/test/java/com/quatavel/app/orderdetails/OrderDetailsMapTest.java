/*
 * Books a pharmacy delivery for a signed-in customer, marks it travelling on the back end,
 * downloads it, and checks that the map button of its details opens the delivery map for the same
 * visit. The download must follow setActivityState so the local copy has the travelling state.
 */
package com.quatavel.app.orderdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.entity.Customer;

import org.junit.Test;

import java.util.Date;

import stubs.backend.BackendStub;

/** Tracking a pharmacy delivery on the map, from its details. */
public class OrderDetailsMapTest extends AppTestCase {

    @Test
    public void theMapButtonOfADeliveryOpensTheMap() throws Exception {
        Visits.startApp(host);
        Customer customer = Visits.signIn();
        // The visit is due an hour ahead (3600000 ms).
        Visits.create(host, "7001", Visits.visit("7001", customer, "Pharmacy Order", "Pharmacy One", "rx.chen",
                new Date(System.currentTimeMillis() + 3600000L), "0"));
        BackendStub.setActivityState("7001", "TRAVEL", null);
        Visits.download(host, "7001");
        Activity details = host.start(new Intent(Visits.app(), OrderDetailsAct.class).putExtra("ActivityNum", "7001"));

        details.findViewById(R.id.vOrderMapBtn).performClick();
        // Allows up to 20 s for the map screen to start.
        Activity map = host.settle(20000);

        assertTrue(map instanceof OrderDetailsMapAct);
        assertEquals("7001", map.getIntent().getStringExtra("ActivityNum"));
        assertFalse(map.isFinishing());
    }
}
