/*
 * Reads an XML string into a list of Skill entities with an XmlPullParser. A Skill start tag
 * creates a new Skill, and TEXT events store their text in leafValue. The closing tag of each
 * known field copies that text into the current Skill, which joins the list when its own tag
 * closes. Most fields stay as text; IsActive becomes a boolean and UpdateCount an int. Tags match
 * ignoring case, and parse errors are logged, with the skills built so far returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SkillsParser {
    private static final String TAG = "SkillsParser";

    /**
     * Null input gives an empty list. A field element with no text leaves that Skill field unset,
     * because leafValue is cleared on every start and end tag and the setters run only when it is
     * non-null.
     */
    public List<Skill> parse(String xml) {

        List<Skill> skills = new ArrayList<Skill>();

        if (xml == null) {
            LogF.e(TAG, "parse: Data is null!");
            return skills;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            String leafValue = null;
            Skill skill = null;

            // The loop handles one event per pass, advances with next(), and ends at END_DOCUMENT.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String elementName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Text before a start tag belongs to no leaf; drop it.
                        leafValue = null;

                        if (elementName != null && elementName.equalsIgnoreCase("Skill")) {
                            skill = new Skill();
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        // The Skill reference is kept after it is added, so it stays current until
                        // the next Skill start tag.
                        if (elementName.equalsIgnoreCase("Skill")) {

                            if (skill != null) {
                                skills.add(skill);
                            }

                        } else if (elementName.equalsIgnoreCase("SkillNum")) {

                            if (skill != null && leafValue != null) {
                                skill.setSkillNum(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Name")) {

                            if (skill != null && leafValue != null) {
                                skill.setName(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("BusinessName")) {

                            if (skill != null && leafValue != null) {
                                skill.setBusinessName(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("BusinessNum")) {

                            if (skill != null && leafValue != null) {
                                skill.setBusinessNum(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("Description")) {

                            if (skill != null && leafValue != null) {
                                skill.setDescription(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("IsActive")) {

                            if (skill != null && leafValue != null) {
                                // parseBoolean gives true only for "true" in any letter case; "1",
                                // "yes" or " true" all give false.
                                skill.setIsActive(Boolean.parseBoolean(leafValue));
                            }

                        } else if (elementName.equalsIgnoreCase("RegionNum")) {

                            if (skill != null && leafValue != null) {
                                skill.setRegionNum(leafValue);
                            }

                        } else if (elementName.equalsIgnoreCase("UpdateCount")) {

                            if (skill != null && leafValue != null) {
                                // The value is parsed as a decimal int with parseInt, so "7" gives
                                // 7; no surrounding whitespace is allowed.
                                skill.setUpdateCount(Integer.parseInt(leafValue));
                            }

                        }

                        // Clear the cached value on the end tag:
                        leafValue = null;

                        break;
                    case XmlPullParser.TEXT:
                        // Cash the text, and process it when we hit the end tag.
                        leafValue = xpp.getText();
                        break;
                    default:
                        break;
                }

                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Skills completed before the error stay in the returned list.
            LogF.e(TAG, "Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "Caught IOException", e);
        }

        return skills;
    }

}
