/*
 * Checks the failure texts that reach the user. A failed request's broadcast carries the back
 * end's error code and a message built for it. LocalizationHelper maps transport failure names and
 * known server texts to string resources and passes unknown texts through.
 */
package com.velrerix.wfm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.quatavel.app.AppTestCase;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.comms.Broadcasts;
import com.velrerix.wfm.common.comms.RequestManager;

import com.velrerix.wfm.common.comms.JobHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The texts the user sees for a failed request: LocalizationHelper's messages for the back end's
 * error codes and for transport failures, reached through the request queue's failure broadcast.
 */
public class LocalizationHelperTest extends AppTestCase {

    private Context mContext;

    @Before
    public void takeTheApplication() {
        mContext = RuntimeEnvironment.getApplication();
        JobHost.newProcess();
    }

    @Test
    public void anUnknownPromotionIsNamedInTheMessage() {
        Broadcasts broadcasts = Broadcasts.listen(mContext);

        int found = RequestManager.getPromotionByName(mContext, "WELCOME10", "Pharmacy One");
        host.settle(30000);
        // WELCOME10 succeeds first. This shows the request and its broadcast work before the
        // missing name is tried.
        assertTrue(broadcasts.last(found).getBooleanExtra("Success", false));

        int missing = RequestManager.getPromotionByName(mContext, "SUMMER 20", "Pharmacy One");
        host.settle(30000);
        Intent failed = broadcasts.last(missing);
        assertFalse(failed.getBooleanExtra("Success", true));
        assertEquals(1503, failed.getIntExtra("ErrorCode", 0));
        // Code 1503 becomes a message naming the promotion from the request, SUMMER 20, spaces and
        // all.
        assertEquals("The promotion SUMMER 20 was not found.", failed.getStringExtra("FailureReason"));
    }

    @Test
    public void transportFailuresAndKnownServerTextsAreTranslated() {
        // CONNECT, a transport failure name, maps to comm_failed_connection. The known server text
        // below maps to error_code_1413.
        assertEquals(mContext.getString(R.string.comm_failed_connection),
                LocalizationHelper.getRestResponseMessage(mContext, "CONNECT"));
        assertEquals(mContext.getString(R.string.error_code_1413),
                LocalizationHelper.getRestResponseMessage(mContext, "User is not active"));
        // An unknown text comes back unchanged, and null gives ?.
        assertEquals("Invite expired", LocalizationHelper.getRestResponseMessage(mContext, "Invite expired"));
        assertEquals("?", LocalizationHelper.getRestResponseMessage(mContext, null));
    }

    @Test
    public void anUnlistedCodeShowsTheServersMessageCutTo99Characters() {
        // 150 'x' characters, made by replacing the NUL chars of a new array.
        String longMessage = new String(new char[150]).replace('\0', 'x');

        // Code 1999 has no string. The four-argument form falls back to the server's message cut
        // to 99 characters, while the two-argument form reports the missing string.
        assertEquals(99, LocalizationHelper.getErrorMessage(mContext, 1999, longMessage, null).length());
        assertEquals("Missing string for error code 1999", LocalizationHelper.getErrorMessage(mContext, 1999));
    }
}
