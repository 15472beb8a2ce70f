package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the XML into Strings.
 */
public class RestResponseParser
{
  private static final String TAG = "RestResponseParser";
  /**
   * These results live on the instance and parse never clears them, so a value missing from a
   * later document keeps the one from an earlier call.
   */
  private int errorCode = 0; // None
  private String entityKey = null; 
  String msg = null;

  /**
   * Parse the XML, and extract a Message value, and
   * an ErrorCode, if present.
   */
  public boolean parse(String _xml)
  {
    // Returns true only when the document parses to the end and holds a RestResponse start tag; a
    // parse error leaves it false even after one was seen.
    Boolean restResponse = false; //Have we seen the <RestResponse> element
    try
    {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
      factory.setNamespaceAware(true);
      XmlPullParser xpp = factory.newPullParser();
      String text = null;

      xpp.setInput(new StringReader(_xml));
      int eventType = xpp.getEventType();
      // Only reported once the whole document has been parsed without error
      Boolean seenRestResponse = restResponse;
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        String name = xpp.getName();
        switch (eventType)
        {
          case XmlPullParser.START_TAG:
            text = null;
            if (name != null && name.equalsIgnoreCase("RestResponse"))
            {
              seenRestResponse = true;
            }
            break;
          case XmlPullParser.TEXT:
            // Only the latest text event is kept, and an end tag takes whatever text came last; it
            // is null when no text has come since the last start tag.
            text = xpp.getText();
            break;
          case XmlPullParser.END_TAG:
            // Matches only after a RestResponse start tag has appeared earlier in the document;
            // tag names compare case-insensitively.
            if (seenRestResponse && name.equalsIgnoreCase("Message"))
            {
              if (text != null)
              {
                msg = text;
              }
            }
            else if (seenRestResponse && name.equalsIgnoreCase("EntityKey"))
            {
              if (text != null)
              {
                entityKey = text;
              }
            }
            else if (seenRestResponse && name.equalsIgnoreCase("ErrorCode"))
            {
              if (text != null)
              {
                if (text.equalsIgnoreCase("NONE"))
                {
                  errorCode = 0;
                }
                else
                {
                  try
                  {
                    // For example "42" gives 42. A value that is not an integer is logged and
                    // leaves errorCode as it was.
                    errorCode = Integer.valueOf(text);
                  }
                  catch (NumberFormatException e)
                  {
                    LogF.e(TAG, "Invalid error code [" + text + "]. Defaulting to 0 (None).");
                  }
                }
              }
            }
            break;
          default:
            break;
        }
        eventType = xpp.next();
      }
      restResponse = seenRestResponse;
    }
    catch (XmlPullParserException e)
    {
      LogF.e(TAG, "Caught XmlPullParseException: " + e.getMessage());
    }
    catch (IOException e)
    {
      LogF.e(TAG, "Caught IOException", e);
    }

    return restResponse;
  }

  /**
   * Return the text contained within the Message tags.
   */
  public String getMessage()
  {
    return msg;
  }

  /**
   * Return the code contained within the ErrorCode tags, if present.
   * If not present, then 0 (None) will be returned.
   */
  public int getErrorCode()
  {
    return errorCode;
  }

  /**
   * Return the entity key contained within the EntityKey tags, if present.
   * If not present, then null will be returned
   */
  public String getEntityKey()
  {
    return entityKey;
  }
}
