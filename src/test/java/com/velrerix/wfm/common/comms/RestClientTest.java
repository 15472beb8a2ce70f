/*
 * Calls RestClient's shared instance and checks how each answer is reduced to an HTTP code, an
 * error code, a failure reason and an entity key. Every test reaches the same object through
 * getInstance, so credentials or session tokens set on it are held by that instance. Each call
 * goes through appVersion or getPublicCustomer and is read back only through RestResponse.
 */
package com.velrerix.wfm.common.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quatavel.app.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * RestClient against the stand-in: the service account's Basic credential the app sets at start,
 * the session cookie, and how error answers become RestResponse failure reasons and error codes.
 */
public class RestClientTest extends AppTestCase {

    private Context mContext;

    @Before
    public void takeTheApplication() {
        mContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theServiceAccountSetAtStartIsAccepted() {
        RestResponse response = RestClient.getInstance(mContext).appVersion();

        assertEquals(200, response.getHttpCode());
        assertEquals(RestResponse.FailureReasonEnum.NONE.name(), response.getFailureReason());
    }

    @Test
    public void aRefusedCredentialGivesA401WhoseBodyIsIgnored() {
        RestClient client = RestClient.getInstance(mContext);
        // A wrong password gives 401 with error code 0 and reason NONE, so nothing from that
        // answer's body becomes an error.
        client.setUserAndPassword("dta-service", "not-the-password");

        RestResponse response = client.appVersion();

        assertEquals(401, response.getHttpCode());
        assertEquals(0, response.getErrorCode());
        assertEquals(RestResponse.FailureReasonEnum.NONE.name(), response.getFailureReason());
    }

    @Test
    public void anExpiredSessionCookieIsDroppedWithSessionAuth() {
        RestClient client = RestClient.getInstance(mContext);
        client.setSessionToken("expired-session");

        RestResponse response = client.appVersion();

        assertEquals(401, response.getHttpCode());
        assertEquals(RestResponse.FailureReasonEnum.SESSION_AUTH.name(), response.getFailureReason());
        // The rejected token is cleared on the 401, and the next call then succeeds, so an expired
        // session does not block later calls.
        assertNull(client.getSessionToken());
        assertEquals(200, client.appVersion().getHttpCode());
    }

    @Test
    public void theBackEndsErrorCodeMessageAndKeyAreMapped() {
        RestResponse response = RestClient.getInstance(mContext).getPublicCustomer("C404");

        assertEquals(404, response.getHttpCode());
        // The code, message and key in the 404 body come through as ErrorCode.INVALID_USER, the
        // message text and C404.
        assertEquals(ErrorCode.INVALID_USER, response.getErrorCode());
        assertEquals("No customer C404", response.getFailureReason());
        assertEquals("C404", response.getEntityKey());
    }

    @Test
    public void withoutASessionNothingIsSent() {
        RestClient.clearSession();

        RestResponse response = RestClient.getInstance(mContext).appVersion();

        // No HTTP exchange takes place, so the code keeps -1 and the reason is NO_SESSION.
        assertEquals(RestResponse.FailureReasonEnum.NO_SESSION.name(), response.getFailureReason());
        assertEquals(-1, response.getHttpCode());
    }
}
