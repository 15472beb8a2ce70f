/*
 * Checks DateHelper's round trips between Date and text in the W3C and SQL forms, the use of the
 * offset when parsing, and the rejection of fractional seconds.
 */
package com.velrerix.wfm.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

/**
 * DateHelper's W3C date-times as the app writes them into messages and reads them from the back
 * end. On the JVM Robolectric runs on, "ZZZZZ" is the JDK's RFC 822 offset (+0000, no colon).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateHelperTest {

    @Test
    public void whatTheAppWritesItReadsBackToTheSecond() {
        // 1740837900000 ms is 2025-03-01T14:05:00 UTC, the same instant the next test parses, and
        // it has no milliseconds.
        Date now = new Date(1740837900000L);

        String text = DateHelper.formatDateTime(now);

        // The pattern allows whole seconds and a four-digit offset only. The read-back equals now
        // only because now has no milliseconds.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
        assertEquals(now, DateHelper.parseDateTime(text));
        assertEquals(now, DateHelper.parseSqlDateTime(DateHelper.formatSqlDateTime(now)));
    }

    @Test
    public void theOffsetDecidesTheInstant() {
        Date utc = DateHelper.parseDateTime("2025-03-01T14:05:00+0000");
        Date pacific = DateHelper.parseDateTime("2025-03-01T06:05:00-0800");

        assertEquals(1740837900000L, utc.getTime());
        // 06:05 at -0800 is 14:05 UTC, so both texts give the same instant.
        assertEquals(utc, pacific);
    }

    @Test
    public void fractionalSecondsAreNotRead() {
        // A fraction makes the parse fail with null, and localW3CDateTime shows ? instead. An
        // empty string also gives null.
        assertNull(DateHelper.parseDateTime("2025-03-01T14:05:00.250+0000"));
        assertEquals("?", DateHelper.localW3CDateTime("2025-03-01T14:05:00.250+0000"));
        assertNull(DateHelper.parseDateTime(""));
    }
}
