/*
 * Turns an XML response into a single Payment by walking pull-parser events: a Payment start tag
 * creates the object, text events remember the latest text, and each recognised end tag copies
 * that text into the matching setter. Tag names are compared case-insensitively against the local
 * name, and nesting depth is not checked. Parsing stops at the first Payment end tag, so only the
 * first Payment in the input is returned. Null input or an unknown state or method name gives
 * null, while a broken document gives the payment as filled in so far, or null.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Payment;
import com.velrerix.wfm.common.entity.PaymentMethodEnum;
import com.velrerix.wfm.common.entity.PaymentStateEnum;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PaymentParser {
    private static final String TAG = "PaymentParser";

    public Payment parse(String requestResult) {
        Payment ret = null;
        if (requestResult == null) {
            LogF.e(TAG, "parse: Data is null!");
            return null;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(requestResult));
            int eventType = parser.getEventType();
            String l_text = null;
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, which is why the start-tag branch checks for
                // null before comparing.
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ((tagName != null) && tagName.equalsIgnoreCase("Payment")) {
                            ret = new Payment();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        l_text =
                                parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("Payment")) {
                            // Returning here ends parsing at the first closing Payment tag, so
                            // anything after it, including further Payment elements, is never
                            // read.
                            return ret;
                        } else if (tagName.equalsIgnoreCase("PaymentNum")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setPaymentNum(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("PaymentStateName")) {
                            if ((ret != null) && (l_text != null)) {
                                // NONE is only a starting value: text that is not an enum constant
                                // makes the whole parse return null rather than keep NONE.
                                PaymentStateEnum state = PaymentStateEnum.NONE;
                                try {
                                    // valueOf needs the exact, case-sensitive constant name with
                                    // no surrounding spaces, so a lower-case or padded name lands
                                    // in the catch.
                                    state = PaymentStateEnum.valueOf(l_text);
                                } catch (IllegalArgumentException ex) {
                                    LogF.e(TAG, "Cannot get payment [" + ret.getPaymentNum()
                                            + "]. Illegal state value [" + l_text + "]", ex);
                                    return null;
                                }
                                ret.setPaymentState(state);
                            }
                        } else if (tagName.equalsIgnoreCase("PaymentMethodName")) {
                            if ((ret != null) && (l_text != null)) {
                                PaymentMethodEnum paymentMethodEnum = null;
                                try {
                                    paymentMethodEnum = PaymentMethodEnum.valueOf(l_text);
                                } catch (IllegalArgumentException ex) {
                                    LogF.e(TAG, "Cannot get payment method for activity [" + ret.getPaymentNum()
                                            + "]. Illegal state value [" + l_text + "]", ex);
                                    // As with the state, an unknown method name discards the whole
                                    // payment; there is no default value.
                                    return null;
                                }
                                ret.setPaymentMethod(paymentMethodEnum);
                            }
                        } else if (tagName.equalsIgnoreCase("Amount")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setAmount(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("PointsAmount")) {
                            if ((ret != null) && (l_text != null)) {
                                try {
                                    // Integer.valueOf accepts only an optional sign and digits
                                    // within int range, so "150" gives 150, while "1.5" or
                                    // "3000000000" fall to the catch and store 0.
                                    ret.setPointsAmount(Integer.valueOf(l_text));
                                } catch (NumberFormatException e) {
                                    LogF.e(TAG, "Cannot get points amount for activity [" + ret.getPaymentNum()
                                            + "]. Illegal points value [" + l_text + "]", e);
                                    ret.setPointsAmount(0);
                                }
                            }
                        } else if (tagName.equalsIgnoreCase("Comments")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setComments(l_text);
                            }
                        } else if (tagName.equalsIgnoreCase("Updated")) {
                            if ((ret != null) && (l_text != null)) {
                                ret.setUpdated(l_text);
                            }
                        }
                        // Clearing after every end tag keeps an enclosing element's end tag from
                        // picking up the text of its last child.
                        l_text = null;
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        // Reached when the document ends or fails before a closing Payment tag; ret is then null
        // if no Payment start tag was seen, or a partly filled Payment.
        return ret;
    }
}
