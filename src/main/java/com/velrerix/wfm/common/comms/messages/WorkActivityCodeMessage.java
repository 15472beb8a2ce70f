/*
 * Turns a WorkActivityCode entity into an XML string under a namespaced WorkActivityCode root
 * element. The constructor creates an empty DOM document and root, and the instance keeps both.
 * build appends one child per field, using the instance add helper for flat values and the static
 * add helper for the nested action and skill lists, then writes the whole document out with an
 * identity Transformer. build only ever appends to the stored document, so a second call on the
 * same instance adds a second set of children; use one instance per message.
 */
package com.velrerix.wfm.common.comms.messages;

import android.content.Context;

import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.logging.LogF;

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
import org.w3c.dom.Node;

public class WorkActivityCodeMessage
{

    private static final String TAG = "WorkActivityCodeMessage";

    /**
     * Only the root is created with a namespace; every child element is created without one.
     */
    private static final String ROOT = "WorkActivityCode";

    /**
     * These values are the emitted tag names, so changing one changes the XML that is produced,
     * not just the Java name.
     */
    private static final String ACTIVITY_MODEL = "ActivityModel";
    private static final String AUTO_ASSIGN_METHOD_NAME = "AutoAssignMethodName";
    private static final String BUSINESS_NAME = "BusinessName";
    private static final String COST_NUM = "CostNum";
    private static final String DESCRIPTION = "Description";
    private static final String ENABLE_ZOOM = "EnableZoom";
    private static final String EXPECTED_DURATION = "ExpectedDuration";
    private static final String IMAGE_PATH= "ImagePath";
    private static final String NAME = "Name";
    /**
     * The constant name differs from the tag it writes: this one produces
     * ActivityStateProgressionName.
     */
    private static final String PROGRESSION_TYPE = "ActivityStateProgressionName";
    private static final String UPDATE_COUNT = "UpdateCount";
    private static final String IS_ACTIVE = "IsActive";
    private static final String IS_AUTO_ASSIGNABLE = "IsAutoAssignable";
    private static final String SHOW_ON_VMEDICO = "ShowOnVmedico";
    private static final String SHOW_ON_CONCIERR = "ShowOnConcierr";
    private static final String SHOW_ACCEPTANCE = "ShowAcceptance";
    private static final String IS_TRAVELLABLE = "IsTravellable";
    private static final String REGION_NUM = "RegionNum";
    private static final String REQUIRES_DELIVERY = "RequiresDelivery";
    /**
     * Wrapper tags: actions go inside WorkActionNames as Name children, and skills go inside
     * Skills as SkillName children.
     */
    private static final String ACTION_NAMES = "WorkActionNames";
    private static final String SKILL_NAMES = "Skills";
    private static final String SKILL_NAME = "SkillName";



    /**
     * Set once by the constructor; every flat field that build writes is appended directly under
     * mRoot.
     */
    private Document mDoc;
    private Element mRoot;


    /**
     * Skips the element entirely when value is null, but an empty string still yields an empty
     * element. Returns the appended node, or null when nothing was added.
     */
    private Node add(String name, String value)
    {
        if(value!=null)
        {
            Element element = mDoc.createElement(name);
            element.setTextContent(value);
            return mRoot.appendChild(element);
        }

        return null;
    }


    /**
     * Appends under any parent node, and logs and returns null if doc, parent or name is null.
     * Unlike the instance helper, a null or empty value still appends the element, just without
     * text, so a null list entry shows up as an empty tag.
     */
    private static Node add(Document doc, Node root, String name, String value)
    {
        if(doc==null)
        {
            LogF.e(TAG, "Document is null!");
            return null;
        }

        if(root==null)
        {
            LogF.e(TAG, "Parent node is null!");
            return null;
        }

        if(name==null)
        {
            LogF.e(TAG, "Name is null!");
            return null;
        }

        Element element = doc.createElement(name);

        if (value!=null && !value.isEmpty())
            element.setTextContent(value);

        return root.appendChild(element);
    }


        /**
         * Throws ParserConfigurationException if no DOM builder can be created.
         */
        public WorkActivityCodeMessage() throws ParserConfigurationException
    {
        mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        mRoot = mDoc.createElementNS("http://www.tetrams.com", ROOT);
        mDoc.appendChild(mRoot);
    }


    /**
     * When ac or its name is null, it logs and returns null before appending anything, so the
     * document stays empty. Otherwise children are appended in a fixed order and the result is
     * serialized.
     */
    public String build(Context context, WorkActivityCode ac) throws TransformerException
    {
        if(ac==null)
        {
            LogF.e(TAG, "Crew is null! Cannot build XML message.");
            return null;
        }

        if(ac.getName()==null)
        {
            LogF.e(TAG, "Name is null! Cannot build XML message.");
            return null;
        }

        // Optional enum fields are written as their constant name and left out when null; the null
        // check also protects the name() call.
        if(ac.getActivityModel() != null)
            add(ACTIVITY_MODEL, ac.getActivityModel().name());
        if(ac.getAutoAssignMethod() != null)
            add(AUTO_ASSIGN_METHOD_NAME, ac.getAutoAssignMethod().name());
        if(ac.getBusinessName() != null)
            add(BUSINESS_NAME, ac.getBusinessName());
        if(ac.getCostNum() != null)
            add(COST_NUM, ac.getCostNum());
        // Has no guard of its own; add drops Description when it is null.
        add(DESCRIPTION, ac.getDescription());
        // Boolean flags are always written, as the literal text true or false.
        if(ac.getEnableZoom())
            add(ENABLE_ZOOM, "true");
        else
            add(ENABLE_ZOOM, "false");

        // String.valueOf always yields text, so this is always present; for example, a duration of
        // 30 becomes <ExpectedDuration>30</ExpectedDuration>.
        add(EXPECTED_DURATION, String.valueOf(ac.getExpectedDuration()));
        if(ac.getImagePath()!=null)
            add(IMAGE_PATH, ac.getImagePath());

        add(NAME, String.valueOf(ac.getName()));
        // Not null-checked: getProgressionTypeEnum() must return a value here, or name() throws
        // NullPointerException.
        add(PROGRESSION_TYPE, ac.getProgressionTypeEnum().name());
        add(UPDATE_COUNT, String.valueOf(ac.getUpdateCount()));
        add(IS_ACTIVE, String.valueOf(ac.getIsActive()));
        // The entity holds this flag as a number: anything above zero becomes true, and zero or
        // below becomes false (1 gives true, 0 gives false).
        if(ac.getIsAutoAssignable() > 0)
            add(IS_AUTO_ASSIGNABLE, "true");
        else
            add(IS_AUTO_ASSIGNABLE, "false");
        if(ac.getShowOnVmedico())
            add(SHOW_ON_VMEDICO, "true");
        else
            add(SHOW_ON_VMEDICO, "false");
        if(ac.getShowOnConcierr())
            add(SHOW_ON_CONCIERR, "true");
        else
            add(SHOW_ON_CONCIERR, "false");
        if(ac.getShowAcceptance())
            add(SHOW_ACCEPTANCE, "true");
        else
            add(SHOW_ACCEPTANCE, "false");
        if(ac.getIsTravellable() > 0)
            add(IS_TRAVELLABLE, "true");
        else
            add(IS_TRAVELLABLE, "false");
        if(ac.getRegionNum()!=null)
            add(REGION_NUM, ac.getRegionNum());
        if(ac.getRequiresDelivery())
            add(REQUIRES_DELIVERY, "true");
        else
            add(REQUIRES_DELIVERY, "false");
        // The wrapper is appended even when the list is null or empty, which gives an empty
        // WorkActionNames element.
        Element actionNamesElement = mDoc.createElement(ACTION_NAMES);
        Node actionsNode = mRoot.appendChild(actionNamesElement);
        List<String> actions = ac.getActions();
        if (actions != null && !actions.isEmpty())
        {
                for (String action : actions) {
                    // Uses the static helper, so a null or empty action still becomes an empty
                    // Name element.
                    add(mDoc, actionsNode, NAME, action);
                }
        }
        Element skillNamesElement = mDoc.createElement(SKILL_NAMES);
        Node skillsNode = mRoot.appendChild(skillNamesElement);
        List<String> skills = ac.getSkills();
        if (skills != null && !skills.isEmpty()) {
            for (String skill : skills) {
                add(mDoc, skillsNode, SKILL_NAME, skill);
            }
        }
        // newTransformer() with no stylesheet gives an identity transform that copies the DOM
        // unchanged into the writer.
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);

        transformer.transform(new DOMSource(mDoc), result);

        return writer.toString();

    }

}
