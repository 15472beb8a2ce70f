/*
 * Mutable bean filled one field at a time, holding each value exactly as given with no checks.
 */
package com.velrerix.wfm.common.config;

import java.io.Serializable;

/**
 * One free-form note of a data field: its id, the internal name of the field it belongs to, its
 * text and an optional price. The price is kept as text, as in the data XML. Serializable because
 * DataField holds notes.
 */
public class DataNoteItem implements Serializable
{
    /**
     * Null until setID runs; nothing here checks that it is unique.
     */
    private String mID;
    private String mInternalName;
    private String mNoteText;
    /**
     * Stays null until setPrice runs; callers that need a number must parse the text and handle
     * null or blank themselves.
     */
    private String mPrice;

    public String getID()
    {
        return mID;
    }

    public void setID(String id)
    {
        mID = id;
    }

    public void setInternalName(String internalName)
    {
        mInternalName = internalName;
    }

    public String getNoteText()
    {
        return mNoteText;
    }

    public void setNoteText(String noteText)
    {
        mNoteText = noteText;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public void setPrice(String price)
    {
        mPrice = price;
    }
}
