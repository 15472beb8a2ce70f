/*
 * Exercises the request queue. RequestManager writes requests into the store behind
 * RequestDBProvider, CommsIntentService sends them to BackendStub while host.settle runs, and each
 * outcome comes back as a broadcast tagged with the request id, which Broadcasts collects. Tests
 * read the Success, ErrorCode, FailureReason, EntityKey and Data extras, then check whether the
 * request row was deleted or kept for a retry. Other tests call the XML parsers directly to show
 * that one bad or empty element does not drop the records around it. setNotifyComms(false) lets a
 * test read the queue before anything is sent.
 */
package com.velrerix.wfm.common.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.quatavel.app.AppTestCase;
import com.quatavel.app.Visits;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.wfm.common.comms.messages.WorkActivityMessage;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.entity.Reminder;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.parser.PaymentParser;
import com.velrerix.wfm.common.parser.ReminderParser;
import com.velrerix.wfm.common.parser.UsersParser;
import com.velrerix.wfm.common.parser.WorkActivityParser;
import com.velrerix.wfm.common.util.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import stubs.backend.BackendStub;

/**
 * The request queue (RequestManager, RequestDBProvider) worked off by CommsIntentService against the
 * stand-in: what is deleted, what is kept for a retry, the one retry after SESSION_AUTH, and the
 * success and failure broadcasts the screens listen to.
 */
public class CommsIntentServiceTest extends AppTestCase {

    private Context mContext;

    @Before
    public void takeTheApplication() {
        mContext = RuntimeEnvironment.getApplication();
        // Each test starts from a fresh JobHost process before any request is queued.
        JobHost.newProcess();
    }

    @Test
    public void aCreatedCustomerComesBackAsItWasSent() throws Exception {
        Broadcasts broadcasts = Broadcasts.listen(mContext);
        CustomerMessage message = new CustomerMessage();
        message.addBaselineField("Email", "zoe@example.com");
        // The ampersand and angle brackets must be escaped going out and unescaped coming back,
        // and the accented letter checks the character encoding; the assertions then compare the
        // name exactly.
        message.addBaselineField("FirstName", "Zoë & <Co>");
        message.addBaselineField("Phone", "604-555-0199");
        message.setIsActive(true);

        // The returned int is the request id, which is the key for both the broadcasts and the
        // queue row.
        int create = RequestManager.createPublicCustomer(mContext, message.build());
        host.settle(30000);
        Intent created = broadcasts.last(create);
        assertTrue(created.getBooleanExtra("Success", false));
        // EntityKey carries the customer number the backend assigned; the GET below uses it to
        // read the record back.
        String customerNum = created.getStringExtra("EntityKey");

        int get = RequestManager.getPublicCustomer(mContext, customerNum);
        host.settle(30000);
        // The Data extra holds the response XML, parsed here the same way the screens would parse
        // it.
        Customer customer = new CustomersParser().parse(broadcasts.last(get).getStringExtra("Data"));

        assertEquals(customerNum, customer.getCustomerNum());
        assertEquals("Zoë & <Co>", customer.getFirstName());
        assertEquals("zoe@example.com", customer.getEmail());
        // Both requests succeeded, so both rows have been removed and the queue is empty again.
        assertTrue(RequestManager.getRequests(mContext).isEmpty());
    }

    @Test
    public void aBusinessErrorIsDroppedAndReportedWithItsLocalizedCode() {
        Broadcasts broadcasts = Broadcasts.listen(mContext);

        // The test expects the backend to answer this customer number with an INVALID_USER
        // business error, not a transport failure.
        int id = RequestManager.getPublicCustomer(mContext, "C404");
        host.settle(30000);

        Intent failed = broadcasts.last(id);
        assertFalse(failed.getBooleanExtra("Success", true));
        assertEquals(ErrorCode.INVALID_USER, failed.getIntExtra("ErrorCode", 0));
        // FailureReason is the localized text of error_code_1410, the resource this test pairs
        // with ErrorCode.INVALID_USER.
        assertEquals(mContext.getString(R.string.error_code_1410), failed.getStringExtra("FailureReason"));
        // A business error is not retried: the row is gone after the first pass.
        assertFalse(RequestManager.hasRequest(mContext, id));
    }

    @Test
    public void a401IsKeptForOneMorePassThenDropped() {
        Broadcasts broadcasts = Broadcasts.listen(mContext);
        // A wrong password makes the backend answer 401 to basic authentication.
        RestClient.getInstance(mContext).setUserAndPassword("dta-service", "not-the-password");

        int id = RequestManager.appVersion(mContext);
        host.settle(30000);

        assertEquals(401, broadcasts.last(id).getIntExtra("ErrorCode", 0));
        // After the first pass the row still exists and holds the stored response with its HTTP
        // code; this is what keeps it for the next pass.
        assertEquals(401, RequestManager.getRequest(mContext, id).getResponse().getHttpCode());

        // the queue skips a request updated in the last minute: let that minute pass
        ContentValues old = new ContentValues();
        // Backdating last_update by 120000 ms, which is two minutes, puts the row past the
        // one-minute skip window. Without this, the next pass would skip the row and only one
        // broadcast would arrive.
        old.put("last_update", DateHelper.formatSqlDateTime(new Date(System.currentTimeMillis() - 120000)));
        mContext.getContentResolver().update(RequestDBProvider.getRRUri(id), old, null, null);
        // notifyComms wakes the service to work the queue again.
        RequestManager.notifyComms(mContext);
        host.settle(30000);

        // Exactly two broadcasts for the one id, and then the row is gone: a 401 gets one retry
        // and is then dropped.
        assertEquals(2, broadcasts.of(id).size());
        assertFalse(RequestManager.hasRequest(mContext, id));
    }

    @Test
    public void anExpiredSessionIsRetriedOnceWithBasicAuthOnly() {
        Broadcasts broadcasts = Broadcasts.listen(mContext);
        // An expired token makes the first attempt fail with SESSION_AUTH. The service then clears
        // the token and sends once more with basic authentication only.
        RestClient.getInstance(mContext).setSessionToken("expired-session");

        int id = RequestManager.appVersion(mContext);
        host.settle(30000);

        assertTrue(broadcasts.last(id).getBooleanExtra("Success", false));
        // Only one broadcast arrives, so the session retry happens inside the service and reports
        // only the final success.
        assertEquals(1, broadcasts.of(id).size());
        // The cleared token shows that the retry went out without a session.
        assertNull(RestClient.getInstance(mContext).getSessionToken());
        assertFalse(RequestManager.hasRequest(mContext, id));
    }

    @Test
    public void highPriorityRequestsGoFirstAndARepeatedGetIsNotQueuedTwice() {
        // With notification off, requests are queued but not sent, so their order and
        // de-duplication can be read from the store.
        RequestManager.setNotifyComms(false);
        try {
            int customer = RequestManager.getPublicCustomer(mContext, "C1");
            int config = RequestManager.getConfig(mContext);
            int again = RequestManager.getPublicCustomer(mContext, "C1");

            List<RestRequest> queue = RequestManager.getRequests(mContext);
            // Repeating a GET for the same customer returns the existing request id instead of
            // adding a row, which is why the queue holds two rows rather than three.
            assertEquals(customer, again);
            assertEquals(2, queue.size());
            // The config request was queued after the customer GET but is listed first, so
            // getRequests orders rows by priority before insertion order.
            assertEquals(config, (int) queue.get(0).getID());
            assertEquals(customer, (int) queue.get(1).getID());
            // deleteAllRequests returns how many rows it removed.
            assertEquals(2, RequestManager.deleteAllRequests(mContext));
            assertTrue(RequestManager.getRequests(mContext).isEmpty());
        } finally {
            // Restored in finally because the flag is static; left off, it would keep later tests'
            // requests from being sent.
            RequestManager.setNotifyComms(true);
        }
    }

    @Test
    public void aDistanceForOtherPointsIsNotAnsweredByOneStillQueued() {
        RequestManager.setNotifyComms(false);
        try {
            Date departure = new Date();
            int first = RequestManager.getDistance(mContext, "49.27", "-123.1", "49.281", "-123.119", departure);
            // The origin and departure time are the same but the destination differs, so the
            // duplicate check must not treat this as the queued request.
            int other = RequestManager.getDistance(mContext, "49.27", "-123.1", "49.3", "-123.2", departure);

            assertFalse(first == other);
            // The request data holds the destination as latitude and longitude joined by a comma.
            assertTrue(RequestManager.getRequest(mContext, other).getData().contains("49.3,-123.2"));
            assertEquals(2, RequestManager.deleteAllRequests(mContext));
        } finally {
            RequestManager.setNotifyComms(true);
        }
    }

    @Test
    public void anEmptyElementInIndentedCrewsStaysEmpty() {
        // The indented XML puts whitespace text around each element. The empty Phone element must
        // still parse as null, not as that whitespace.
        List<Crew> crews = new UsersParser().parseList(
                "<AllUsers>\n  <AllUser>\n    <UserID>courier.diaz</UserID>\n    <Phone/>\n    <UpdateCount/>\n  </AllUser>\n</AllUsers>");

        assertEquals(1, crews.size());
        assertNull(crews.get(0).getPhone());
    }

    @Test
    public void aCrewWithABadUpdateCountKeepsTheOtherCrews() {
        // An UpdateCount of n/a is not a number. Parsing must still keep both users, in document
        // order.
        List<Crew> crews = new UsersParser().parseList("<AllUsers><AllUser><UserID>dr.adams</UserID></AllUser>"
                + "<AllUser><UserID>dr.baker</UserID><UpdateCount>n/a</UpdateCount></AllUser></AllUsers>");

        assertEquals(2, crews.size());
        assertEquals("dr.baker", crews.get(1).getUserID());
    }

    @Test
    public void anActivityWithAnUnknownStateLeavesTheOthersListed() {
        // The test expects 7002's state name to be rejected. Only that record is dropped, leaving
        // 7001 and 7003 in their original order, with 7003 mapped to READY.
        List<WorkActivity> activities = new WorkActivityParser().parseList("<WorkActivities>"
                + "<WorkActivity><ActivityNum>7001</ActivityNum><ActivityStateName>PENDING</ActivityStateName></WorkActivity>"
                + "<WorkActivity><ActivityNum>7002</ActivityNum><ActivityStateName>CANCELLED</ActivityStateName></WorkActivity>"
                + "<WorkActivity><ActivityNum>7003</ActivityNum><ActivityStateName>READY</ActivityStateName></WorkActivity>"
                + "</WorkActivities>");

        assertEquals(2, activities.size());
        assertEquals("7003", activities.get(1).getActivityNum());
        assertEquals(WorkActivityStateEnum.READY, activities.get(1).getStateEnum());
    }

    @Test
    public void aRequestedPaymentIsDownloadedAndStored() {
        Broadcasts broadcasts = Broadcasts.listen(mContext);
        // The visit carries a 25.0 UNPAID payment. Once created through Visits.create, the
        // backend's activity XML for 7001 includes the payment.
        WorkActivityMessage visit = Visits.visit("7001", new Customer(), "Video Visit", "Clinic One", Visits.DOCTOR, new Date(), "0");
        visit.setPaymentAmount(25.0, PaymentStateEnum.UNPAID);
        Visits.create(host, "7001", visit);
        // PaymentParser reads the payment number out of the stored activity XML, and the GET below
        // downloads by that number.
        String paymentNum = new PaymentParser().parse(BackendStub.activityXml("7001")).getPaymentNum();

        int get = RequestManager.getPayment(mContext, paymentNum);
        host.settle(30000);

        assertTrue(broadcasts.last(get).getBooleanExtra("Success", false));
        // The download stored the payment locally through PaymentLifecycle, keeping its UNPAID
        // state.
        assertEquals(PaymentStateEnum.UNPAID, PaymentLifecycle.getPayment(mContext, paymentNum).getPaymentState());
    }

    @Test
    public void aReminderWithAnEmptyUpdateCountKeepsTheRemindersAfterIt() {
        // R1's empty UpdateCount must not stop R2 from being read. R2's count of 3 parses as an
        // int.
        List<Reminder> reminders = new ReminderParser().parseList("<Reminders>"
                + "<Reminder><ReminderNum>R1</ReminderNum><Message>Take the evening dose</Message><UpdateCount/></Reminder>"
                + "<Reminder><ReminderNum>R2</ReminderNum><Message>Book a follow-up</Message><UpdateCount>3</UpdateCount></Reminder>"
                + "</Reminders>");

        assertEquals(2, reminders.size());
        assertEquals("Take the evening dose", reminders.get(0).getMessage());
        assertEquals(3, reminders.get(1).getUpdateCount());
    }
}
