/*
 * Extracts Task entities from an XML string with an XmlPullParser, reading only Task elements that
 * come after a Tasks start tag. A Task start tag creates the current Task, TEXT events store their
 * text in leafValue, and each field's closing tag applies that text, with numeric fields parsed
 * and bad numbers logged. ActivityNum and OrderNum are kept in method-level variables rather than
 * on the Task, and when the Task closes they decide whether it is kept. Parsing stops at the
 * closing Tasks tag; errors are logged and the tasks collected so far are returned.
 */
package com.velrerix.wfm.common.parser;

import com.velrerix.wfm.common.entity.Task;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TaskParser {
    private static final String TAG = "TaskParser";

    public List<Task> parseList(String xml) {

        List<Task> tasks = new ArrayList<Task>();

        // The opening tag must be exactly "Tasks" (case-sensitive), so "<tasks>" leaves this false
        // and no Task is read.
        boolean tasksStarted = false;   // Set once the "Tasks" element has been opened
        String leafValue = null;
        // Both cached numbers live for the whole call rather than per Task, and each is replaced
        // only when a new non-null value is seen.
        String cachedActivityNum = null;
        String cachedOrderNum = null;

        // Null input gives an empty list.
        if (xml == null) {
            LogF.e(TAG, "parse: Data is null!");
            return tasks;
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            int eventType = xpp.getEventType();
            Task task = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String elementName = xpp.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if (elementName != null && elementName.equals("Tasks")) {
                            tasksStarted = true;
                        } else if (elementName != null && (elementName.equalsIgnoreCase("Task") && tasksStarted)) {
                            task = new Task();
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        // ActivityNum and OrderNum are compared case-sensitively, unlike the other
                        // field names, and are cached even outside a Task.
                        if (elementName.equals("ActivityNum")) {
                            if (leafValue != null) {
                                cachedActivityNum = leafValue;
                            }
                        } else if (elementName.equals("OrderNum")) {
                            if (leafValue != null) {
                                cachedOrderNum = leafValue;
                            }
                        } else if (elementName.equalsIgnoreCase("Task") && tasksStarted) {

                            // A Task is kept only if an ActivityNum or OrderNum has been cached,
                            // and ActivityNum takes precedence. With both "A7" and "O3" cached,
                            // the task gets ActivityNum A7 and no OrderNum; with neither, the Task
                            // is dropped.
                            if (task != null && cachedActivityNum != null) {
                                // Activity Tasks need an ActivityNum
                                task.setActivityNum(cachedActivityNum);
                                tasks.add(task);
                            } else if (task != null && cachedOrderNum != null) {
                                // Non-Activity Tasks need an OrderNum
                                task.setOrderNum(cachedOrderNum);
                                tasks.add(task);
                            }

                            // Clearing the current Task makes field tags outside any Task fail the
                            // task != null checks.
                            task = null;

                        } else if (elementName.equalsIgnoreCase("Tasks") && tasksStarted) {
                            // Then we are done
                            return tasks;
                        } else if (elementName.equalsIgnoreCase("Created") && task != null && tasksStarted) {
                            // leafValue is cleared only on end tags. An empty element such as
                            // "<Comments/>" therefore gets whatever text arrived since the
                            // previous end tag, such as indentation, or null when there was none;
                            // the text fields pass it on unchecked.
                            task.setCreated(leafValue);
                        } else if (elementName.equalsIgnoreCase("CreatedBy") && task != null && tasksStarted) {
                            task.setCreatedBy(leafValue);
                        } else if (elementName.equalsIgnoreCase("Traveled") && task != null && tasksStarted) {
                            task.setTraveled(leafValue);
                        } else if (elementName.equalsIgnoreCase("Started") && task != null && tasksStarted) {
                            task.setStarted(leafValue);
                        } else if (elementName.equalsIgnoreCase("Completed") && task != null && tasksStarted) {
                            task.setCompleted(leafValue);
                        } else if (elementName.equalsIgnoreCase("Closed") && task != null && tasksStarted) {
                            task.setClosed(leafValue);
                        } else if (elementName.equalsIgnoreCase("ClosedBy") && task != null && tasksStarted) {
                            task.setClosedBy(leafValue);
                        } else if (elementName.equalsIgnoreCase("ClosedReason") && task != null && tasksStarted) {
                            try {
                                // Only values of 0 or more are stored: "2" sets 2 and "-1" is
                                // ignored, while null or "x" throws and is logged.
                                int closedReason = Integer.parseInt(leafValue);
                                if (closedReason >= 0) {
                                    task.setClosedReason(Integer.parseInt(leafValue));
                                }
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid ClosedReason: " + leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("Comments") && task != null && tasksStarted) {
                            task.setComments(leafValue);
                        } else if (elementName.equalsIgnoreCase("CrewLatitude") && task != null && tasksStarted) {
                            task.setCrewLatitude(leafValue);
                        } else if (elementName.equalsIgnoreCase("CrewLongitude") && task != null && tasksStarted) {
                            task.setCrewLongitude(leafValue);
                        } else if (elementName.equalsIgnoreCase("PickupTravelTime") && task != null && tasksStarted) {
                            try {
                                // Both missing text and a non-numeric value store -1, so this
                                // branch always sets the field; "120" stores 120.
                                if (leafValue != null) {
                                    task.setPickupTravelTime(Integer.valueOf(leafValue));
                                } else {
                                    task.setPickupTravelTime(-1);
                                }
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid pickup travel time: " + leafValue);
                                task.setPickupTravelTime(-1);
                            }
                        } else if (elementName.equalsIgnoreCase("PickupTravelDistance") && task != null && tasksStarted) {
                            try {
                                if (leafValue != null) {
                                    task.setPickupTraveDistance(Integer.valueOf(leafValue));
                                } else {
                                    task.setPickupTraveDistance(-1);
                                }
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid pickup travel distance: " + leafValue);
                                task.setPickupTraveDistance(-1);
                            }
                        } else if (elementName.equalsIgnoreCase("TotalTravelTime") && task != null && tasksStarted) {
                            try {
                                // Null text is not special-cased here: Integer.valueOf(null)
                                // throws NumberFormatException, so an empty element is logged and
                                // leaves the field unset.
                                task.setTotalTravelTime(Integer.valueOf(leafValue));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid total travel time: " + leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("TotalWorkTime") && task != null && tasksStarted) {
                            try {
                                task.setTotalWorkTime(Integer.valueOf(leafValue));
                            } catch (NumberFormatException e) {
                                LogF.e(TAG, "Invalid total travel time: " + leafValue);
                            }
                        } else if (elementName.equalsIgnoreCase("AssignedUser") && task != null && tasksStarted) {
                            task.setAssignedUser(leafValue);
                        }

                        // Clear the cashed value on the end tag:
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
            // Tasks closed before the error stay in the returned list.
            LogF.e(TAG, "parseList() Caught XmlPullParseException", e);
        } catch (IOException e) {
            LogF.e(TAG, "parseList() Caught IOException", e);
        }

        // Reached only when the input ends without a closing Tasks tag, or after an error.
        return tasks;
    }

}
