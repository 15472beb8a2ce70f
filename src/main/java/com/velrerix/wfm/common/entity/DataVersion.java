/*
 * Holds the names, description, and updated and published stamps of one data type or pick list,
 * all as plain strings with matching getters and setters.
 */
package com.velrerix.wfm.common.entity;

public class DataVersion
{
    private String      name;
    private String      plName;
    private String      plInternalName;
    private String      description;
    /**
     * Both stamps stay unparsed strings; nothing here compares or orders them.
     */
    private String      updated;
    private String      published;


    /**
     * Accessor names differ from the fields: getDataTypeName reads name, getPickListName reads
     * plName and getInternalName reads plInternalName. The setters follow the same pairing.
     */
    public String getDataTypeName()
    {
        return name;
    }

    public String getPickListName()
    {
        return plName;
    }

    public String getInternalName()
    {
        return plInternalName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getUpdated()
    {
        return updated;
    }

    public String getPublished()
    {
        return published;
    }

    public void setDataTypeName(String pName)
    {
        name = pName;
    }

    public void setPickListName(String pPlName)
    {
        plName = pPlName;
    }

    public void setInternalName(String pPlInternalName)
    {
        plInternalName = pPlInternalName;
    }

    public void setDescription(String pDescription)
    {
        description = pDescription;
    }

    public void setUpdated(String pUpdated)
    {
        updated = pUpdated;
    }

    public void setPublished(String pPublished)
    {
        published = pPublished;
    }
}
