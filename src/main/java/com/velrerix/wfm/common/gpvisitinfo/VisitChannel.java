/*
 * Holds a name and value pair for one channel, filled in by VisitInterfaceParser from the name
 * attribute and the element's trimmed text.
 */
package com.velrerix.wfm.common.gpvisitinfo;

public class VisitChannel
{
    private String mName;

    private String value;

    public String getmName()
    {
        return mName;
    }

    public void setmName (String mName)
    {
        this.mName = mName;
    }

    public String getValue()
    {
        return value;
    }

    public void  setValue ( String value )
    {
        this.value = value;
    }

}
