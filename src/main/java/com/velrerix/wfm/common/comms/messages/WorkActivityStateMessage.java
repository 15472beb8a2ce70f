/*
 * Builds a one-off XML state-change message for a work activity. Each call creates a fresh
 * namespaced WorkActivityState document and appends OccurredAt, ActivityUpdateCount, ActivityNum,
 * ActivityStateName and InitiatedBy in that order, then AssignedUser and Comments when they are
 * given, and serializes it with an identity transformer. The two shorter overloads only supply
 * arguments and delegate to the five-argument build. Everything is static, so no state is shared
 * between calls.
 */
package com.velrerix.wfm.common.comms.messages;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkActivityStateEnum;
import com.velrerix.wfm.common.util.DateHelper;

import java.io.StringWriter;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkActivityStateMessage
{
    private static final String ROOT = "WorkActivityState";

    private static final String OCCURRED_AT = "OccurredAt";
    private static final String UPDATE_COUNT = "ActivityUpdateCount";
    private static final String ACTIVITY_NUM = "ActivityNum";
    private static final String ACTIVITY_STATE_NAME = "ActivityStateName";
    private static final String INITIATED_BY = "InitiatedBy";
    private static final String COMMENTS = "Comments";

    private static final String ASSIGNED_USER = "AssignedUser";

    /**
     * Passes null comments, so no Comments element is written.
     */
    public static String build(String activityNum, int updateCount, WorkActivityStateEnum state, String assignedUser) throws ParserConfigurationException, TransformerException
    {
        return build(activityNum, updateCount, state, assignedUser, null);
    }

    /**
     * activity must be non-null; the activity number and update count are read from it.
     */
    public static String build(WorkActivity activity, WorkActivityStateEnum state, String assignedUser, String comments) throws ParserConfigurationException, TransformerException
    {
        return build(activity.getActivityNum(), activity.getUpdateCount(), state, assignedUser, comments);
    }

    /**
     * state must be non-null because name() is called on it. A null activityNum gives an empty
     * ActivityNum element, since DOM setTextContent(null) leaves the node with no text.
     */
    public static String build(String activityNum, int updateCount, WorkActivityStateEnum state, String assignedUser, String comments) throws ParserConfigurationException, TransformerException
    {

        Document mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element mRoot = mDoc.createElementNS("http://www.tetrams.com", ROOT);
        mDoc.appendChild(mRoot);

        // OccurredAt
        Element occurredAtElement = mDoc.createElement(OCCURRED_AT);
        // The timestamp is the time the message is built, in DateHelper's format, not a time
        // passed in by the caller.
        occurredAtElement.setTextContent(DateHelper.formatDateTime(new Date()));
        mRoot.appendChild(occurredAtElement);

        // ActivityUpdateCount
        Element updateCountElement = mDoc.createElement(UPDATE_COUNT);
        updateCountElement.setTextContent(String.valueOf(updateCount));
        mRoot.appendChild(updateCountElement);

        // ActivityNum
        Element actvityNumElement = mDoc.createElement(ACTIVITY_NUM);
        actvityNumElement.setTextContent(activityNum);
        mRoot.appendChild(actvityNumElement);

        // ActivityStateName
        Element stateElement = mDoc.createElement(ACTIVITY_STATE_NAME);
        stateElement.setTextContent(state.name());
        mRoot.appendChild(stateElement);

        // InitiatedBy
        Element initiatedByElement = mDoc.createElement(INITIATED_BY);
        // The initiator comes from the RestClient singleton's user id, taken through the
        // application context, not from any parameter.
        initiatedByElement.setTextContent(RestClient.getInstance(BaseApp.getAppContext()).getUserID());
        mRoot.appendChild(initiatedByElement);

        // Unlike the elements above, these two are omitted entirely when null; an empty string
        // still produces an empty element.
        if (assignedUser != null) {
            Element assignedUserElement = mDoc.createElement(ASSIGNED_USER);
            assignedUserElement.setTextContent(assignedUser);
            mRoot.appendChild(assignedUserElement);
        }

        if (comments != null) {
            Element commentsElement = mDoc.createElement(COMMENTS);
            commentsElement.setTextContent(comments);
            mRoot.appendChild(commentsElement);
        }

        // dump document to string
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);

        transformer.transform(new DOMSource(mDoc), result);

        return writer.toString();
    }

}
