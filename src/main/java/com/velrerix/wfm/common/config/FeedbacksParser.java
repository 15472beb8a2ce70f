/*
 * Parses a feedback XML string into a list of ConfigFeedback objects, each carrying the
 * ConfigMetric entries read from its Metric children. A Feedback start tag opens a new feedback
 * and metric list, and a Metric start tag builds a metric from its ordinal and type attributes. A
 * Metric end tag sets the element text as the description, and a Feedback end tag attaches the
 * list and stores the feedback. Feedback and Metric elements are handled only after a Feedbacks
 * element has been seen.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedbacksParser
{
    private static final String TAG = "FeedbacksParser";

    private static final String ROOT_TAG = "Feedbacks";
    private static final String SUMMARY_TAG = "Feedback";
    private static final String METRIC_TAG = "Metric";

    private static final String NS = null;

    /**
     * Replaced with an empty list on each parse, so it holds only the latest call's feedbacks,
     * partial if that call failed.
     */
    private List<ConfigFeedback> mFeedbacks;

    /**
     * Set by a Feedbacks start tag and never cleared, so on a reused instance later calls handle
     * Feedback and Metric elements even without their own Feedbacks root.
     */
    boolean found = false;

    /**
     * Returns true at the Feedbacks end tag and also when the document ends without one. A
     * non-integer ordinal, a missing or unknown metric type, or malformed XML gives false; ordinal
     * "3" sets 3, while "3a" fails the whole parse.
     */
    public boolean parse(String in)
    {
        mFeedbacks = new ArrayList<>();

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(in));

            String value = null;
            ConfigFeedback feedback = null;
            List<ConfigMetric> metrics = null;
            ConfigMetric metric = null;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String name = parser.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        value = "";
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG))
                        {
                            found = true;
                        }
                        else if (found && name != null && name.equalsIgnoreCase(SUMMARY_TAG))
                        {
                            feedback = new ConfigFeedback();

                            String businessNum = parser.getAttributeValue(NS, "business_num");
                            if (businessNum != null)
                            {
                                feedback.setBusNum(businessNum);
                            }

                            String regionNum = parser.getAttributeValue(NS, "region_num");
                            if (regionNum != null)
                            {
                                feedback.setRegionNum(regionNum);
                            }

                            // Each feedback gets its own metric list, and clearing metric drops
                            // any metric whose end tag was not reached.
                            metrics = new ArrayList<>();
                            metric = null;
                        }
                        else if (found && name != null && name.equalsIgnoreCase(METRIC_TAG))
                        {
                            metric = new ConfigMetric();

                            String ordinal = parser.getAttributeValue(NS, "ordinal");
                            if (ordinal != null)
                            {
                                try
                                {
                                    metric.setOrdinal(Integer.parseInt(ordinal));
                                } catch (NumberFormatException nfe)
                                {
                                    LogF.e(TAG, "Invalid ordinal [" + ordinal + "]");
                                    return (false);
                                }
                            }

                            // type is required for a metric, while ordinal is optional.
                            String type = parser.getAttributeValue(NS, "type");
                            if (type != null)
                            {
                                ConfigDataTypeEnum cdte;
                                try
                                {
                                    cdte = ConfigField.toEnum(type);
                                } catch (IllegalArgumentException e)
                                {
                                    LogF.e(TAG, "Invalid ConfigDataTypeEnum [" + type + "]");
                                    return (false);
                                }

                                metric.setType(cdte);
                            }
                            else
                            {
                                LogF.e(TAG, "Missing type attribute for Field [" + type + "]");
                                return (false);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase(ROOT_TAG))
                        {
                            return (true);
                        }
                        else if (found && name.equalsIgnoreCase(SUMMARY_TAG))
                        {
                            // Successfully parsed summary
                            if (feedback != null)
                            {
                                // The list is empty, not null, when a Feedback has no usable
                                // Metric children; the locals are reset so the next Feedback
                                // starts fresh.
                                feedback.setMetrics(metrics);
                                mFeedbacks.add(feedback);
                                feedback = null;
                                metrics = null;
                            }
                        }
                        else if (found && name.equalsIgnoreCase(METRIC_TAG))
                        {
                            // A metric is kept only inside a Feedback; its description is the
                            // text read since the latest start tag.
                            if (feedback != null && metric != null && value != null)
                            {
                                metric.setDescription(value);
                                metrics.add(metric);
                                metric = null;
                            }
                        }
                        break;

                    case XmlPullParser.TEXT:
                        value = parser.getText();
                        break;
                }

                eventType = parser.next();
            }

            return (true);
        }
        catch (XmlPullParserException e)
        {
            LogF.e(TAG, "Caught XmlPullParseException", e);
            return (false);
        }
        catch (IOException e)
        {
            // A read error is logged and reaches the false return below, while a parse error
            // returns false directly.
            LogF.e(TAG, "Caught IOException", e);
        }

        return (false);
    }

    public List<ConfigFeedback> getFeedbacks()
    {
        return (mFeedbacks);
    }
}
