/*
 * Reads a system-settings XML document held in a string and copies the text of each recognised
 * element into one ConfigSystem owned by the parser. parse walks the document with an
 * XmlPullParser and keeps the text seen since the latest start tag. On each end tag it picks a
 * setter by the element's name, first converting the text to a boolean, int, float, enum or plain
 * string. Text that fails conversion is logged or silently skipped, and for some elements it is
 * replaced by a default. Parsing stops with success at the first end tag named System, and
 * getSystem then hands out the same ConfigSystem instance that parse filled.
 */
package com.velrerix.wfm.common.config;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each instance holds state. The one ConfigSystem created in the constructor is written by every
 * parse call and is never replaced. Parsing a second document on the same instance therefore
 * overwrites only the settings that document contains and leaves the rest from the first. A fresh
 * instance gives a result built from one document only.
 */
public class SystemParser {

    /**
     * Log tag passed to every LogF call in this class.
     */
    private static final String TAG = "SystemParser";
    /**
     * Compared case-insensitively, so </system> or </SYSTEM> also ends parsing. Only the local
     * name is checked, so the first end tag with this name stops the parse wherever it sits in the
     * tree, even nested inside another element.
     */
    private static final String ROOT_TAG = "System";

    /**
     * Target of all setters called by parse. It is assigned only in the constructor, so within
     * this class it stays non-null and its identity never changes over the parser's lifetime.
     */
    private ConfigSystem mSystem;

    /**
     * Settings that no parsed element mentions keep whatever values ConfigSystem's own constructor
     * gives them.
     */
    public SystemParser() {
        mSystem = new ConfigSystem();
    }

    /**
     * Returns true only when an end tag named System is reached. A document that ends without one,
     * malformed XML or a read failure returns false. Every setting handled before that point has
     * already been written into mSystem, so a false result can still leave a partly updated
     * ConfigSystem. Example: input of <System><EnableGPS>true</EnableGPS> with no closing System
     * tag applies the GPS flag and then returns false.
     */
    public boolean parse(String xmlData) {

        // Set to true only at the single point of success, which returns at once. On every path
        // that reaches the end of the method it is still false.
        boolean status = false;

        try {

            // Creating the factory or the parser can throw XmlPullParserException, which the catch
            // below turns into a false result.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName yields the local name without a prefix. An element
            // written as p:EnableGPS is matched as EnableGPS, and its namespace is never checked.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // This is reset to empty when an element starts, so it holds the text read since the
            // most recent start tag.
            String valueText = null;

            // A null xmlData makes the StringReader constructor throw NullPointerException, which
            // neither catch here handles, so it reaches the caller.
            xpp.setInput(new StringReader(xmlData));
            // Right after setInput the event is START_DOCUMENT, which the switch passes to its
            // default branch and ignores.
            int eventType = xpp.getEventType();

            // END_DOCUMENT ends the loop only when no System end tag was seen; the success path
            // returns from inside the switch instead.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // XmlPullParser gives null here for events that are not tags, such as the document
                // start and text. The TEXT branch never reads it, and an END_TAG always carries a
                // name.
                String name = xpp.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        // Besides clearing the value, this branch only logs. Nothing below depends
                        // on having seen the opening System tag.
                        valueText = "";
                        if (name != null && name.equalsIgnoreCase(ROOT_TAG)) {
                            LogF.d(TAG, "Found system parameters");
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Whitespace between tags is also a TEXT event and overwrites the earlier
                        // value. An element with no text of its own, such as <B/>, produces no
                        // TEXT event, so at its end tag valueText is empty.
                        valueText = xpp.getText();
                        break;

                    // The text used here is whatever came last since the latest start tag, so an
                    // element that holds a child sees only the text after that child. For
                    // <EnableGPS>true<X/></EnableGPS>, the start of X clears the text, so at
                    // </EnableGPS> valueText is empty and the boolean check rejects it.
                    case XmlPullParser.END_TAG:

                        // Checked before the settings chain, so the root end tag ends the parse.
                        // Anything after it in the string, including further settings, is never
                        // read.
                        if (name.equalsIgnoreCase(ROOT_TAG)) {
                            status = true;
                            return status;
                        }

                        // Each setting is chosen by a case-insensitive match on the element name
                        // alone, ignoring its parent. Names that match nothing fall through
                        // without a log. If the same element appears twice, both are applied in
                        // document order, so the later accepted value wins.
                        if (name.equalsIgnoreCase("EnableWorkOrderCreate")) {
                            if (mSystem != null && valueText != null) {

                                // Strict boolean form, repeated for the flags below except the
                                // three read with Boolean.parseBoolean. Only true or false in any
                                // letter case is stored. The text is not trimmed, so " true" with
                                // a space, 1, or an empty element is logged as an error and the
                                // earlier value stays.
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableWOCreate(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableWOCreate(false);

                                } else {
                                    LogF.e(TAG, "EnableWOCreate: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableWorkOrderSummary")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableWOSummary(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableWOSummary(false);

                                } else {
                                    LogF.e(TAG, "EnableWorkOrderSummary: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableWorkActivityCreate")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableWACreate(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableWACreate(false);

                                } else {
                                    LogF.e(TAG, "EnableWACreate: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableWorkActivitySummary")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableWASummary(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableWASummary(false);

                                } else {
                                    LogF.e(TAG, "EnableWASummary: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableWorkTemplate")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableWorkTemplate(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableWorkTemplate(false);

                                } else {
                                    LogF.e(TAG, "EnableWorkTemplate: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableDataEditor")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableDataEditor(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableDataEditor(false);

                                } else {
                                    LogF.e(TAG, "EnableDataEditor: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableRegions")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableRegions(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableRegions(false);

                                } else {
                                    LogF.e(TAG, "EnableRegions: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableReporting")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableReporting(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableReporting(false);

                                } else {
                                    LogF.e(TAG, "EnableReporting: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("ActivityFilterDays")) {
                            // Text such as 30 is stored as 30. Integer.parseInt does not trim, so
                            // " 30", 30.0, an empty element or a number beyond int range throws
                            // NumberFormatException. The text is then logged at debug level and
                            // the previous setting is kept; the other integer settings with a
                            // logging catch behave the same.
                            if (mSystem != null && valueText != null) {
                                try {
                                    mSystem.setActivityFilterDays(Integer.parseInt(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "ActivityFilterDays: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("CalendarType")) {
                            if (mSystem != null && valueText != null) {

                                // The text is matched case-insensitively against two spellings and
                                // mapped to a constant by hand, so persian selects PERSIAN. Any
                                // other text is logged and leaves the calendar type unchanged.
                                if (valueText.equalsIgnoreCase("GREGORIAN")) {
                                    mSystem.setCalendarType(ConfigSystem.ConfigCalendarType.GREGORIAN);

                                } else if (valueText.equalsIgnoreCase("PERSIAN")) {
                                    mSystem.setCalendarType(ConfigSystem.ConfigCalendarType.PERSIAN);

                                } else {
                                    LogF.e(TAG, "CalendarType: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("AddressType")) {
                            // Same pattern as CalendarType, but the accepted words are DEFAULT and
                            // PERSIAN, mapped to ConfigAddressType constants.
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("DEFAULT")) {
                                    mSystem.setAddressType(ConfigSystem.ConfigAddressType.DEFAULT);

                                } else if (valueText.equalsIgnoreCase("PERSIAN")) {
                                    mSystem.setAddressType(ConfigSystem.ConfigAddressType.PERSIAN);

                                } else {
                                    LogF.e(TAG, "AddressType: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableLocationServicesChecking")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableLocationServicesCheck(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableLocationServicesCheck(false);

                                } else {
                                    LogF.e(TAG, "EnableLocationServicesChecking: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableGPS")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableGPS(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableGPS(false);

                                } else {
                                    LogF.e(TAG, "EnableGPS: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("GPSMinInterval")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    mSystem.setGPSMinInterval(Integer.parseInt(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "GPSMinInterval: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("GPSMaxInterval")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    mSystem.setGPSMaxInterval(Integer.parseInt(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "GPSMaxInterval: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("GPSMinDisplacement")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    mSystem.setGPSMinDisplacement(Integer.parseInt(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "GPSMinDisplacement: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("GPSPriority")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    // Unlike the hand-mapped enums above, Enum.valueOf needs the
                                    // exact constant name, letter case included, so balanced in
                                    // lower case does not match. Any text that is not a constant
                                    // name, the empty string included, is replaced by BALANCED
                                    // instead of being skipped. A bad value here therefore
                                    // overwrites an earlier valid one.
                                    mSystem.setGPSPriority(ConfigSystem.GPSPriorityEnum.valueOf(valueText));

                                } catch (IllegalArgumentException e) {
                                    LogF.d(TAG, "GPSPriority: Invalid value [" + valueText + "]. Defaulting to BALANCED.");
                                    mSystem.setGPSPriority(ConfigSystem.GPSPriorityEnum.BALANCED);
                                }
                            }
                        } else if (name.equalsIgnoreCase("GPSMinAccuracy")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    // Float.parseFloat ignores leading and trailing whitespace and
                                    // accepts decimals such as 12.5, unlike the integer settings.
                                    // Text such as abc is logged and the old value is kept.
                                    mSystem.setGPSMinAccuracy(Float.parseFloat(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "GPSMinAccuracy: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("EnableGeofence")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setEnableGeofence(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setEnableGeofence(false);

                                } else {
                                    LogF.e(TAG, "EnableGeofence: Invalid value [" + valueText + "]");
                                }
                            }
                        }
                        else if (name.equalsIgnoreCase("AllowAttachment")) {
                            if (mSystem != null && valueText != null) {
                                if (valueText.equalsIgnoreCase("true")) {
                                    mSystem.setAllowAttachment(true);

                                } else if (valueText.equalsIgnoreCase("false")) {
                                    mSystem.setAllowAttachment(false);

                                } else {
                                    LogF.e(TAG, "EnableGeofence: Invalid value [" + valueText + "]");
                                }
                            }
                        }
                        else if (name.equalsIgnoreCase("GeofenceRadius")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    mSystem.setGeofenceRadius(Integer.parseInt(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "GeofenceRadius: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("GeofenceDwellTime")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    mSystem.setGeofenceDwellTime(Integer.parseInt(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "GeofenceDwellTime: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("GeofenceExpireTime")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    mSystem.setGeofenceExpireTime(Integer.parseInt(valueText));

                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "GeofenceExpireTime: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("PlacePickerCrewRadius")) {
                            if (mSystem != null && valueText != null) {
                                try {
                                    int radius = Integer.parseInt(valueText);
                                    // Non-numeric text keeps the previous radius, but a parsed
                                    // value of 0 or below is replaced by 20000. Example: -5 stores
                                    // 20000, 1500 stores 1500, and abc stores nothing.
                                    if (radius > 0) {
                                        mSystem.setPlacePickerCrewRadius(radius);
                                    } else {
                                        LogF.e(TAG, "PlacePickerCrewRadius: Radius must be > 0. Using default.");
                                        mSystem.setPlacePickerCrewRadius(20000);
                                    }
                                } catch (NumberFormatException e) {
                                    LogF.d(TAG, "PlacePickerCrewRadius: Invalid value [" + valueText + "]");
                                }
                            }
                        } else if (name.equalsIgnoreCase("ShowWorkActivityStateProgressionDetails")) {
                            if (mSystem != null && valueText != null) {
                                // Lenient boolean: Boolean.parseBoolean gives true only for true
                                // in any letter case and false for everything else. So yes, 1 or
                                // an empty element turns the setting off rather than being
                                // rejected. The next two elements work the same way.
                                mSystem.setShowStateProgressionDetails(Boolean.parseBoolean(valueText));
                            }
                        }
                        else if (name.equalsIgnoreCase("ShowRecentEvents")) {
                            if (mSystem != null && valueText != null) {
                                mSystem.setShowRecentEvents(Boolean.parseBoolean(valueText));
                            }
                        }
                        else if (name.equalsIgnoreCase("EnableWelcomeVideos")) {
                            if (mSystem != null && valueText != null) {
                                mSystem.setEnableWelcomeVideos(Boolean.parseBoolean(valueText));
                            }
                        }
                        else if (name.equalsIgnoreCase("FindeeWelcomeVideoID")) {
                            if (mSystem != null && valueText != null) {
                                // Plain string settings store the text exactly as read, with no
                                // trimming or check. An empty element stores an empty string,
                                // since valueText is empty rather than null after its start tag.
                                mSystem.setFindeeWelcomeVideoID(valueText);
                            }
                        }
                        else if (name.equalsIgnoreCase("FindeeCrewWelcomeVideoID")) {
                            if (mSystem != null && valueText != null) {
                                mSystem.setFindeeCrewWelcomeVideoID(valueText);
                            }
                        }
                        else if (name.equalsIgnoreCase("ZoomSDKKey")) {
                            if (mSystem != null && valueText != null) {
                                mSystem.setZoomSDKKey(valueText);
                            }
                        }
                        else if (name.equalsIgnoreCase("ZoomSDKSecret")) {
                            if (mSystem != null && valueText != null) {
                                mSystem.setZoomSDKSecret(valueText);
                            }
                        }
                      else if (name.equalsIgnoreCase("EMRURIAndroid")) {
                      if (mSystem != null && valueText != null) {
                        mSystem.setmEmrUriAndroid(valueText);
                      }
                    }
                    else if (name.equalsIgnoreCase("BCEMRPRODUCTION")) {
                      if (mSystem != null && valueText != null) {
                        mSystem.setMEmrProductionUriAndroid(valueText);
                      }
                    }

                    else if (name.equalsIgnoreCase("v-MedicoPhoneNumber")) {
                      // Names are matched literally apart from letter case, so the hyphen must
                      // appear in the XML element name exactly as written here.
                      if (mSystem != null && valueText != null) {
                        mSystem.setvMedicoPhoneNumber(valueText);
                      }
                    }
                        else if (name.equalsIgnoreCase("InPersonVisitDurationCode")) {
                            if (mSystem != null && valueText != null) {
                                mSystem.setInPersonVisitDurationCode(valueText);
                            }
                        }
                        else if (name.equalsIgnoreCase("AllowAttachmentError")) {
                            if (mSystem != null && valueText != null) {
                                mSystem.setAllowAttachmentError(valueText);
                            }
                        }
                    else if (name.equalsIgnoreCase("VirtualVisitDurationCode")) {
                       if (mSystem != null && valueText != null) {
                        mSystem.setVirtualVisitDurationCode(valueText);
                       }
                    }
                    else if (name.equalsIgnoreCase("PhysicianSMSTime")) {
                      if (mSystem != null && valueText != null) {
                        mSystem.setPhysicianSMSTime(valueText);
                      }
                    }
                    else if (name.equalsIgnoreCase("PrivacyPolicy")) {
                      if (mSystem != null && valueText != null) {
                        mSystem.setPrivacyPolicyUrl(valueText);
                      }
                    }
                    else if (name.equalsIgnoreCase("TermsOfUse")) {
                      if (mSystem != null && valueText != null) {
                        mSystem.setTermsOfUseUrl(valueText);
                      }
                    }
                    else if (name.equalsIgnoreCase("PrivacyPolicyChanged")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          // Any exception from parsing or from the setter is dropped with no log,
                          // so a bad number leaves the previous value in place without a trace.
                          // The next three integer settings behave the same way.
                          mSystem.setPrivacyPolicyChanged(Integer.parseInt(valueText));

                        } catch (Exception e) {
                          // Unparsable values are ignored
                        }
                      }
                    }
                    else if (name.equalsIgnoreCase("UserAgreementChanged")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          mSystem.setUserAgreementChanged(Integer.parseInt(valueText));

                        } catch (Exception e) {
                          // Unparsable values are ignored
                        }
                      }
                    }
                    else if (name.equalsIgnoreCase("NewAndroidVersion")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          mSystem.setNewAndroidVersion(Integer.parseInt(valueText));

                        } catch (Exception e) {
                          // Unparsable values are ignored
                        }
                      }
                    }
                    else if (name.equalsIgnoreCase("VisitAvailabilityPeriod")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          mSystem.setVisitAvailabilityPeriod(Integer.parseInt(valueText));

                        } catch (Exception e) {
                          // Unparsable values are ignored
                        }
                      }
                    }
                    else if (name.equalsIgnoreCase("ServiceAllowAfterXDays")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          // The setter call sits in a catch-all, so whatever it throws is dropped
                          // and parsing goes on with the next event.
                          mSystem.setServiceAllowAfterXDays(valueText);

                        } catch (Exception e) {
                          // Failures are ignored
                        }
                      }
                    }
                    else if (name.equalsIgnoreCase("ServiceNotAllowedNowMsg")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          mSystem.setServiceNotAllowedNowMsg(valueText);

                        } catch (Exception e) {
                          // Failures are ignored
                        }
                      }
                    }
                    else if (name.equalsIgnoreCase("FinalVisitBookingTerms")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          mSystem.setFinalVisitBookingTerms(valueText);

                        } catch (NumberFormatException e) {
                          LogF.d(TAG, "GPSMinInterval: Invalid value [" + valueText + "]");
                        }
                      }
                    }
          else if (name.equalsIgnoreCase("NewPatientWelcomeMsg")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setNewPatientWelcomeMsg(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "NewPatientWelcomeMsg [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("NewPatientWelcomeURL")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setNewPatientWelcomeURL(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "NewPatientWelcomeURL [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("NewPatientPolicyForce")) {
            if (mSystem != null && valueText != null) {
              if (valueText.equalsIgnoreCase("true")) {
                // Strict boolean form again: only true or false in any letter case is stored.
                // Anything else is logged as an error and the field is unchanged.
                mSystem.setNewPatientPolicyForce(true);
              } else if (valueText.equalsIgnoreCase("false")) {
                mSystem.setNewPatientPolicyForce(false);
              } else {
                LogF.e(TAG, "NewPatientPolicyForce [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("ShowPromotionPage")) {
            if (mSystem != null && valueText != null) {
              if (valueText.equalsIgnoreCase("true")) {
                mSystem.setShowPromotionPage(true);
              } else if (valueText.equalsIgnoreCase("false")) {
                mSystem.setShowPromotionPage(false);
              } else {
                LogF.e(TAG, "NewPatientPolicyForce [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("SignUpErrorMessage")) {
            if (mSystem != null && valueText != null) {
              try {
                // Text settings from here on store valueText unchanged. The surrounding try
                // catches only NumberFormatException, so any other runtime exception from a setter
                // leaves the loop and propagates out of parse, since the outer catches handle only
                // parse and read errors.
                mSystem.setSignUpErrorMessage(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("NewUserCallButtonText")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setNewUserCallButtonText(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("NewUserSubmitFormButtonText")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setNewUserSubmitFormButtonText(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("NewUserAbortButtonText")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setNewUserAbortButtonText(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("NewPatientEmailAddress")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setNewPatientEmailAddress(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("UploadPageText")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setUploadPageText(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
                    else if (name.equalsIgnoreCase("AppPhoneVisitColor")) {
                      if (mSystem != null && valueText != null) {
                        try {
                          mSystem.setAppPhoneVisitColor(valueText);

                        } catch (NumberFormatException e) {
                          LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
                        }
                      }
                    }
          else if (name.equalsIgnoreCase("AppVideoVisitColor")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setAppVideoVisitColor(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("AppInPersonVisitColor")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setAppInPersonVisitColor(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("SignUpButtonText")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setSignUpButtonText(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }
          else if (name.equalsIgnoreCase("SignInButtonText")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setSignInButtonText(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }

          else if (name.equalsIgnoreCase("PatientReceiptEmail")) {
            if (mSystem != null && valueText != null) {
              try {
                mSystem.setPatientReceiptEmail(valueText);

              } catch (NumberFormatException e) {
                LogF.d(TAG, "SignUpErrorMessage [" + valueText + "]");
              }
            }
          }

                    // Ends the END_TAG case after whichever branch ran, or after none for unknown
                    // names, so the loop moves on to the next event.
                    break;

                    default:
                        break;
                }

                // next() skips comments and processing instructions and reports CDATA sections and
                // entity references as TEXT. The switch therefore sees only tag and text events
                // plus the document end. Malformed input makes it throw XmlPullParserException,
                // handled below.
                eventType = xpp.next();
            }

        } catch(XmlPullParserException e) {
            // Malformed XML lands here after any settings before the error have been applied. The
            // method then falls through to the failure log and returns false.
            LogF.e(TAG, "Caught XmlPullParseException",e);

        } catch (IOException e) {
            // Read errors from the StringReader are handled the same way as parse errors.
            LogF.e(TAG, "Caught IOException",e);
        }

        // Logged on every failure path, including after the exceptions above, since the success
        // path has already returned.
        LogF.d(TAG, "Failed to find </System>");
        return status;
    }

    /**
     * Returns the parser's own ConfigSystem, not a copy, so the caller sees changes made by any
     * later parse call on this instance. It is non-null even before parse runs, holding only
     * ConfigSystem's defaults.
     */
    public ConfigSystem getSystem() {
        return mSystem;
    }
}
