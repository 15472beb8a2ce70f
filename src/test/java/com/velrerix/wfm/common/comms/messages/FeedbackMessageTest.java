/*
 * Checks that FeedbackMessage.build writes a Feedback's activity number, rating and message as XML
 * elements, with the ampersand escaped.
 */
package com.velrerix.wfm.common.comms.messages;

import static org.junit.Assert.assertTrue;

import com.velrerix.wfm.common.entity.Feedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMessageTest {

    @Test
    public void buildCarriesTheRatingOfTheVisit() {
        Feedback f = new Feedback();
        f.setActivityNum("A17");
        f.setRating(4);
        f.setMessage("Kind & quick");

        String xml = FeedbackMessage.build(f);

        // Each assert passes the whole XML as its message, so a failure shows the text that was
        // built.
        assertTrue(xml, xml.contains("<ActivityNum>A17</ActivityNum>"));
        assertTrue(xml, xml.contains("<Rating>4</Rating>"));
        assertTrue(xml, xml.contains("<Message>Kind &amp; quick</Message>"));
    }
}
