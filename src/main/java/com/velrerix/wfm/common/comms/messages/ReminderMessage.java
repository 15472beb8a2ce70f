/*
 * Turns a Reminder entity into an XML string in one static call. build creates a fresh DOM
 * document with a namespaced Reminder root, appends the reminder fields directly as child
 * elements, and serializes the result with an identity Transformer. Because nothing is kept
 * between calls, repeated or concurrent builds do not share a document. ReminderNum and
 * UpdateCount are always written; the other fields appear only when their getters return non-null
 * values.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.entity.Reminder;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReminderMessage {

    private static final String ROOT = "Reminder";

    private static final String REMINDER_NUM = "ReminderNum";
    private static final String CUSTOMER_NUM = "CustomerNum";
    private static final String TEMPLATE_NUM = "TemplateNum";
    private static final String MESSAGE = "Message";
    private static final String HOUR = "Hour";
    private static final String MINUTE = "Minute";
    private static final String DAY_OF_MONTH = "DayOfMonth";
    private static final String MONTH = "Month";
    private static final String YEAR = "Year";
    private static final String UPDATE_COUNT = "UpdateCount";

    /**
     * The reminder must not be null: the first getter call would throw NullPointerException. Setup
     * failures surface as ParserConfigurationException and serialization failures as
     * TransformerException.
     */
    public static String build(Reminder reminder) throws
                                                       ParserConfigurationException, TransformerException
    {
        /* Set up XML */
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.newDocument();
        final String ns = "http://www.messaging.example";
        Element root = doc.createElementNS(ns, ROOT);
        doc.appendChild(root);

        /* Build a new reminder */
        Element reminderNum = doc.createElement(REMINDER_NUM);
        reminderNum.setTextContent(reminder.getReminderNum());
        root.appendChild(reminderNum);

        // Each optional field below follows the same pattern: create the element, set its text,
        // then append it, so an absent value leaves no element at all.
        if (reminder.getCustomerNum() != null) {
            Element customerNum = doc.createElement(CUSTOMER_NUM);
            customerNum.setTextContent(reminder.getCustomerNum());
            root.appendChild(customerNum);
        }

        if (reminder.getTemplateNum() != null) {
            Element templateNum = doc.createElement(TEMPLATE_NUM);
            templateNum.setTextContent(reminder.getTemplateNum());
            root.appendChild(templateNum);
        }

        if (reminder.getMessage() != null) {
            Element message = doc.createElement(MESSAGE);
            message.setTextContent(reminder.getMessage());
            root.appendChild(message);
        }

        // The date and time parts are taken as text as they come, with no range check. A reminder
        // for 09:30 on 5 March carries Hour, Minute, DayOfMonth and Month values exactly as the
        // getters return them.
        if (reminder.getHour() != null) {
            Element hour = doc.createElement(HOUR);
            hour.setTextContent(reminder.getHour());
            root.appendChild(hour);
        }

        if (reminder.getMinute() != null) {
            Element minute = doc.createElement(MINUTE);
            minute.setTextContent(reminder.getMinute());
            root.appendChild(minute);
        }

        if (reminder.getDayOfMonth() != null) {
            Element dayOfMonth = doc.createElement(DAY_OF_MONTH);
            dayOfMonth.setTextContent(reminder.getDayOfMonth());
            root.appendChild(dayOfMonth);
        }

        if (reminder.getMonth() != null) {
            Element month = doc.createElement(MONTH);
            month.setTextContent(reminder.getMonth());
            root.appendChild(month);
        }

        if (reminder.getYear() != null) {
            Element year = doc.createElement(YEAR);
            year.setTextContent(reminder.getYear());
            root.appendChild(year);
        }

        // Always appended; String.valueOf turns the count into text, so 4 becomes "4".
        Element updateCount = doc.createElement(UPDATE_COUNT);
        updateCount.setTextContent(String.valueOf(reminder.getUpdateCount()));
        root.appendChild(updateCount);

        /* Dump to XML */
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(doc);
        transformer.transform(source, result);
        return writer.toString();
    }
}
