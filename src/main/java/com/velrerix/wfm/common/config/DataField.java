/*
 * Holds one named data value that can take several shapes: a single string, an array of strings, a
 * table of pick items, a table of key/value pairs or a list of notes. Each shape is set on its
 * own, and any of them may be null.
 */
package com.velrerix.wfm.common.config;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class DataField implements Serializable
{
    private String              mExternalName;

    private String              mValue;
    private String[]            mValues;

    private Hashtable<String, DataPickItem> mItemList;
    private Hashtable<String, String>       mKeyValues;

    private List<DataNoteItem>              mNoteList;

    public DataField(String externalName)
    {
        mExternalName = externalName;
    }

    public DataField(String externalName, String value)
    {
        mExternalName = externalName;
        mValue = value;
    }

    /**
     * The list is copied into a new array, so later changes to the list are not seen here; a null
     * list throws NullPointerException.
     */
    public DataField(String externalName, List<String> values)
    {
        mExternalName = externalName;
        mValues = values.toArray(new String[values.size()]);
    }

    public String getExternalName()
    {
        return (mExternalName);
    }

    public String getValue()
    {
        return (mValue);
    }

    public Hashtable<String, DataPickItem> getItemList() {
        return (mItemList);
    }

    public void setValue(String value)
    {
        mValue = value;
    }

    public void setValues(List<String> values)
    {
        mValues = values.toArray(new String[values.size()]);
    }

    public void setItemList(Hashtable<String, DataPickItem> itemList) {
        mItemList = itemList;
    }

    /**
     * Returns the stored array itself, so changes made by the caller change this field.
     */
    public String[] getValues()
    {
        return (mValues);
    }

    public Hashtable<String, String> getKeyValues() {
        return (mKeyValues);
    }

    public void setKeyValues(Hashtable<String, String> keyValues)
    {
        mKeyValues = keyValues;
    }

    public List<DataNoteItem> getNoteList() { return (mNoteList);}

    public void setNoteList(List<DataNoteItem> noteList) { mNoteList = noteList;}

    /**
     * Arrays.toString prints the array's elements rather than its identity.
     */
    @Override
    public String toString() {
        return "DataField{" +
                "mExternalName='" + mExternalName + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mValues=" + Arrays.toString(mValues) +
                ", mItemList=" + mItemList +
                ", mKeyValues=" + mKeyValues +
                ", mNoteList=" + mNoteList +
                '}';
    }
}
