/*
 * Builds a WorkList XML document step by step. The constructor creates the namespaced root and
 * adds ClosureTypeName and ProgressionTypeName. setListNum and setActivities append more children
 * to the same document, and build serializes whatever it holds at that moment. Children appear in
 * the order of the calls, and the setters append rather than replace, so calling one twice writes
 * its content twice.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.ClosureTypeEnum;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkListProgressionTypeEnum;

import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkListMessage
{

    private static final String TAG = "WorkListMessage";

    private static final String ROOT = "WorkList";
    private static final String LIST_NUM = "ListNum";
    private static final String CLOSURE_TYPE_NAME = "ClosureTypeName";
    private static final String PROGRESSION_TYPE_NAME= "ProgressionTypeName";

    private Document mDoc;
    private Element mRoot;


    /**
     * Both enums must be non-null, because name() is called on each.
     */
    public WorkListMessage(ClosureTypeEnum ctEnum, WorkListProgressionTypeEnum ptEnum) throws ParserConfigurationException
    {
        mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        mRoot = mDoc.createElementNS("http://www.tetrams.com", ROOT);
        mDoc.appendChild(mRoot);

        // ClosureTypeName
        Element closureTypeNameElement = mDoc.createElement(CLOSURE_TYPE_NAME);
        closureTypeNameElement.setTextContent(ctEnum.name());
        mRoot.appendChild(closureTypeNameElement);

        // ProgressionTypeName
        Element progressionTypeNameElement = mDoc.createElement(PROGRESSION_TYPE_NAME);
        progressionTypeNameElement.setTextContent(ptEnum.name());
        mRoot.appendChild(progressionTypeNameElement);

    }


    /**
     * Does not change the document, so it can be called more than once and returns the current
     * state each time.
     */
    public String build() throws ParserConfigurationException, TransformerException
    {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        transformer.transform(new DOMSource(mDoc), result);

        return writer.toString();
    }


    /**
     * A null list number is ignored; a second call with a non-null value adds a second ListNum
     * element.
     */
    public void setListNum(String listNum)
    {
        if(listNum != null)
        {
            // ListNum
            Element listNumElement = mDoc.createElement(LIST_NUM);
            listNumElement.setTextContent(listNum);
            mRoot.appendChild(listNumElement);
        }
    }


    /**
     * The activities are written into this document under this root by WorkActivityMessage.build,
     * in the position reached by the earlier calls.
     */
    public void setActivities(Context context, List<WorkActivity> activities)
    {
        WorkActivityMessage.build(mDoc, mRoot, activities);
    }



}
