/*
 * Parses an XML string into an HtmlPage holding AndroidHtmlPage entries. Each entry takes its
 * screen name from a Page tag's name attribute and its body from that tag's text. A found flag
 * marks being inside the AppHMLPages root. An Android tag inside the root starts a new HtmlPage
 * and list, and the list is attached when that tag ends. Call parse() first, then getHtmlPage();
 * fields are not reset between parse calls on one instance.
 */
package com.velrerix.wfm.common.config.htmlpage;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlPageParser {

    // We don't use namespaces
    private static final String NS = null;
    private static final String TAG = "NextVisitGapParser";
    private static final String ROOT_TAG = "AppHMLPages";
    private static final String Android_TAG = "Android";
    private static final String Page_TAG = "Page";

    /**
     * Set by the root start tag and cleared by the root end tag; Android and Page tags are ignored
     * while it is false.
     */
    boolean found = false;

    private HtmlPage htmlPage = null;
    private List<AndroidHtmlPage> androidHtmlPageList = null;
    private AndroidHtmlPage androidHtmlPage = null;

    public boolean parse(String htmlPageStr)
    {
        // Returns before touching any field, so getHtmlPage() still gives whatever an earlier
        // parse left, or null on a new instance.
        if(htmlPageStr == null)
            return false;

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(htmlPageStr));

            int eventType = parser.getEventType();
            // Keeps the latest TEXT event's content until the next TEXT event; a Page end tag uses
            // it as the page body.
            String text = null;
             /*
             * Walk the document, collecting the pages inside the root tag.
             */
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // Get the name of the tag
                String name = parser.getName();

                // Act according to the current tag name and event type
                switch (eventType) {
                    // Tag names match case-insensitively. For example, <AppHMLPages><Android><Page
                    // name="Home">body</Page></Android></AppHMLPages> yields one page with screen
                    // name "Home" and body "body".
                    case XmlPullParser.START_TAG:
                        // Search for the root tag before reading any pages
                        if ((name != null) && name.equalsIgnoreCase(ROOT_TAG)) {
                            found = true;
                        } else if (found && name != null && name.equalsIgnoreCase(Android_TAG)) {
                            // Each Android start replaces both objects, so with two Android blocks
                            // only the last block's HtmlPage is returned.
                            htmlPage = new HtmlPage();
                            androidHtmlPageList = new ArrayList<AndroidHtmlPage>();
                        } else if ((found && htmlPage != null && (androidHtmlPageList != null)) && ((name != null) && name.equalsIgnoreCase(Page_TAG))) {
                            androidHtmlPage = new AndroidHtmlPage();

                            // With NS null, the attribute is read without a namespace.
                            String screenName = parser.getAttributeValue(NS, "name");
                            if (screenName != null) {
                                androidHtmlPage.setScreenName(screenName);
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase(ROOT_TAG)) {
                            // left the root tag
                            found = false;
                        } else if (found && name.equalsIgnoreCase(Android_TAG)) {
                            if (htmlPage != null) {
                                if (androidHtmlPageList != null) {
                                    htmlPage.setAndroidHtmlPageList(androidHtmlPageList);
                                    // Clearing the list makes later Page tags outside an Android
                                    // block fail the list checks, so they are not collected.
                                    androidHtmlPageList = null;
                                }
                            }
                        }else if(found &&  name.equalsIgnoreCase(Page_TAG)){
                            // A page is added only when its text is non-null. It is then nulled so
                            // a stray Page end tag cannot add it twice.
                            if((htmlPage != null) && (androidHtmlPage != null) && (androidHtmlPageList!= null) && (text != null)){
                                androidHtmlPage.setHtmlPage(text);
                                androidHtmlPageList.add(androidHtmlPage);
                                androidHtmlPage = null;

                            }

                        }
                        break;
                }

                eventType = parser.next();
            }
            // Returns true even if the root tag never appeared; getHtmlPage() then stays null for
            // a new instance.
            return true;

        } catch (XmlPullParserException e)
        {
            // Fields keep any partial state built before the error.
            LogF.e(TAG, "Caught XmlPullParseException", e);
            return false;
        } catch (IOException e)
        {
            LogF.e(TAG, "Caught IOException", e);
            return false;
        }

    }

    public HtmlPage getHtmlPage() {
        return htmlPage;
    }
}
