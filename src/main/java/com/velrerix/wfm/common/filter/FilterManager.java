/*
 * Caches filter criteria per summary type and round-trips them through XML in a private
 * preferences file. getFilterGroup is the single door to the cache: every read, set and delete
 * goes through it, so the first touch of a type loads its saved XML through readCriteria.
 * setFilterField and deleteFilterField change the cached FilterGroup in place, and saveCriteria
 * turns each cached group into XML with toXml and writes or removes its key in one commit.
 * deleteAll clears both the preferences and the cache. Each instance has its own cache, so unsaved
 * changes made through one instance are invisible to any other.
 */
package com.velrerix.wfm.common.filter;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps the filter criteria the user saved for each summary type, in preferences. Each type's
 * criteria are one FilterGroup of named fields with their values, stored as XML under its own key:
 * <FilterGroup name="TYPE"><FilterField name="Field"><Value>v</Value>...</FilterField></FilterGroup>.
 *
 * An instance reads a type's criteria on first use and keeps them. setFilterField and
 * deleteFilterField change only that copy, until saveCriteria writes it back.
 */
public class FilterManager {
    private static final String TAG = "FilterManager";

    /**
     * Preferences file holding every key this class writes; each type's criteria sit under
     * CRITERIA_PREFIX plus the constant name, for example FilterCriteria_TB_ORDER_SUMMARY_FILTER.
     */
    private static final String PREFS = "TetraPrefs";
    private static final String CRITERIA_PREFIX = "FilterCriteria_";
    /**
     * Passed as the namespace when readCriteria reads a field's name attribute.
     */
    private static final String NS = null;

    private static final String GROUP_TAG = "FilterGroup";
    private static final String FIELD_TAG = "FilterField";
    private static final String VALUE_TAG = "Value";

    /**
     * The criteria read or changed through this instance, by type. A type without saved criteria
     * maps to null.
     */
    private final HashMap<FilterTypeEnum, FilterGroup> mGroups = new HashMap<>();

    /**
     * Returns the criteria of the type, or null when none are saved.
     */
    public FilterGroup getFilterGroup(Context context, FilterTypeEnum type) {
        // Tests containsKey rather than checking get for null, so a type with nothing saved caches
        // its null and preferences are read at most once per type per instance.
        if (!mGroups.containsKey(type)) {
            mGroups.put(type, readCriteria(context, type));
        }
        return mGroups.get(type);
    }

    /**
     * Returns the values saved for the field, in the order they were set, or null when the field
     * has no saved criteria.
     */
    public String[] getFilterValues(Context context, FilterTypeEnum type, String name) {
        FilterField field = findField(getFilterGroup(context, type), name);
        // A field that exists with no values gives an empty array, not null; getFilterValue turns
        // that into null.
        if (field == null || field.getValues() == null) {
            return null;
        }
        // Returns a new array, so changing it does not change the cached values.
        return field.getValues().toArray(new String[field.getValues().size()]);
    }

    /**
     * Returns the first value saved for the field, or null when it has none.
     */
    public String getFilterValue(Context context, FilterTypeEnum type, String name) {
        String[] values = getFilterValues(context, type, name);
        if (values == null || values.length == 0) {
            return null;
        }
        return values[0];
    }

    /**
     * Sets the field's values, replacing any it had. Kept by this instance until saveCriteria.
     */
    public void setFilterField(FragmentActivity activity, FilterTypeEnum type, String name, String[] values) {
        FilterGroup group = getFilterGroup(activity, type);
        // With nothing saved for the type, a new empty group named after the constant is created
        // and cached, so the next getFilterGroup returns it.
        if (group == null) {
            group = new FilterGroup();
            group.setName(type.name());
            group.setFields(new ArrayList<FilterField>());
            mGroups.put(type, group);
        }

        // Names match exactly and by case; the first matching field is updated, so setting the
        // same name twice still leaves one field.
        FilterField field = findField(group, name);
        if (field == null) {
            field = new FilterField();
            field.setName(name);
            group.getFields().add(field);
        }
        // Copies the values into a new modifiable list, so later changes to the caller's array do
        // not reach the cache. values must not be null. An empty array leaves a field with no
        // values, which saveCriteria still writes and readCriteria reads back as an empty list.
        field.setValues(new ArrayList<String>(Arrays.asList(values)));
    }

    /**
     * Removes the field from the criteria. Kept by this instance until saveCriteria.
     */
    public void deleteFilterField(FragmentActivity activity, FilterTypeEnum type, String name) {
        FilterGroup group = getFilterGroup(activity, type);
        if (group == null) {
            return;
        }

        // Removes every field with the name, not only the first, and a name that is not present
        // changes nothing. Deleting the last field makes saveCriteria remove the type's key.
        Iterator<FilterField> it = group.getFields().iterator();
        while (it.hasNext()) {
            if (it.next().getName().equals(name)) {
                it.remove();
            }
        }
    }

    /**
     * Writes the criteria held by this instance to preferences. A type left with no fields has
     * its saved criteria removed, so it reads as having none.
     */
    public void saveCriteria(FragmentActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Only types touched through this instance are visited, so other types keep their saved
        // criteria. A type that read as having nothing maps to null, and its already absent key is
        // simply removed again.
        for (Map.Entry<FilterTypeEnum, FilterGroup> entry : mGroups.entrySet()) {
            String key = CRITERIA_PREFIX + entry.getKey().name();
            FilterGroup group = entry.getValue();

            if (group == null || group.getFields().isEmpty()) {
                editor.remove(key);
                continue;
            }

            String xml = toXml(group);
            // A group that cannot be written keeps its previously saved criteria.
            if (xml != null) {
                editor.putString(key, xml);
            }
        }

        // commit writes synchronously on the calling thread, so the preferences are stored by the
        // time this returns.
        editor.commit();
    }

    /**
     * Removes the saved criteria of every type.
     */
    public void deleteAll(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        for (FilterTypeEnum type : FilterTypeEnum.values()) {
            editor.remove(CRITERIA_PREFIX + type.name());
        }

        editor.commit();
        // The cache is cleared after the commit so later reads go back to preferences and yield
        // null for every type, instead of returning groups that were removed from storage.
        mGroups.clear();
    }

    /**
     * Logs the saved criteria of every type.
     */
    public void printFilter(Context context) {
        for (FilterTypeEnum type : FilterTypeEnum.values()) {
            // Reading each type through getFilterGroup caches it, so a later saveCriteria on this
            // instance visits every type printed here.
            FilterGroup group = getFilterGroup(context, type);
            if (group == null) {
                continue;
            }

            LogF.d(TAG, "Filter [" + type.name() + "]");
            for (FilterField field : group.getFields()) {
                LogF.d(TAG, "    Field [" + field.getName() + "], values " + field.getValues());
            }
        }
    }

    /**
     * Returns the first field whose name equals the given one exactly; a null group gives null.
     */
    private static FilterField findField(FilterGroup group, String name) {
        if (group == null) {
            return null;
        }

        for (FilterField field : group.getFields()) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is saved for the type, or when the saved text cannot be parsed.
     */
    private static FilterGroup readCriteria(Context context, FilterTypeEnum type) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The null default marks a type with no saved key.
        String xml = prefs.getString(CRITERIA_PREFIX + type.name(), null);
        if (xml == null) {
            return null;
        }

        // The group takes its name from the type, not from the stored root attribute, so the
        // returned group's name always matches the type.
        FilterGroup group = new FilterGroup();
        group.setName(type.name());
        List<FilterField> fields = new ArrayList<FilterField>();
        group.setFields(fields);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            FilterField field = null;
            String text = null;
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events; it is only compared in the tag cases.
                String tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Each FilterField start opens a new field and adds it at once, so fields
                        // keep document order and a field with no Value elements is kept with an
                        // empty list.
                        if (tag.equals(FIELD_TAG)) {
                            field = new FilterField();
                            field.setName(parser.getAttributeValue(NS, "name"));
                            field.setValues(new ArrayList<String>());
                            fields.add(field);
                        }
                        // An empty Value element stands for an empty string.
                        text = "";
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Values are collected only inside an open field; a Value outside any
                        // FilterField is dropped. Example: <FilterField
                        // name="Status"><Value>Open</Value><Value/></FilterField> gives field
                        // Status with values [Open, ""].
                        if (tag.equals(VALUE_TAG) && field != null) {
                            field.getValues().add(text);
                        } else if (tag.equals(FIELD_TAG)) {
                            field = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException ex) {
            LogF.e(TAG, "Caught XmlPullParseException reading [" + type.name() + "]", ex);
            // A parse error discards the partly built group, and getFilterGroup caches the null,
            // so the type reads as having no criteria until criteria are set and saved again.
            return null;
        } catch (IOException ex) {
            LogF.e(TAG, "Caught IOException reading [" + type.name() + "]", ex);
            return null;
        }

        return group;
    }

    /**
     * Returns null when the document cannot be built.
     */
    private static String toXml(FilterGroup group) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(GROUP_TAG);
            // The root carries the group name, which setFilterField and readCriteria both take
            // from the type constant.
            root.setAttribute("name", group.getName());
            doc.appendChild(root);

            for (FilterField field : group.getFields()) {
                Element fieldElement = doc.createElement(FIELD_TAG);
                fieldElement.setAttribute("name", field.getName());
                root.appendChild(fieldElement);

                for (String value : field.getValues()) {
                    // Stored as a text node, so markup characters in the value are escaped.
                    Element valueElement = doc.createElement(VALUE_TAG);
                    valueElement.setTextContent(value);
                    fieldElement.appendChild(valueElement);
                }
            }

            StringWriter sw = new StringWriter();
            // An identity transformer with default settings turns the DOM into the string that is
            // stored.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
            return sw.toString();
        } catch (ParserConfigurationException ex) {
            LogF.e(TAG, "Caught ParserConfigurationException writing [" + group.getName() + "]", ex);
        } catch (TransformerException ex) {
            LogF.e(TAG, "Caught TransformerException writing [" + group.getName() + "]", ex);
        }
        return null;
    }
}
