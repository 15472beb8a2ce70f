/*
 * Plain data holder with one getter and one setter per string field, storing values unchanged.
 */
package com.velrerix.wfm.common.gpvisitinfo;

/**
 * One VisitType entry of the NextVisitGap section: its name, service code and the gap value,
 * all kept as the raw attribute and element text.
 */
public class NextVisitGapVisitType
{
    private String name;

    private String serviceCode;

    /**
     * Text as read, not a number; callers convert it and must handle text that does not parse.
     */
    private String value;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getServiceCode()
    {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode)
    {
        this.serviceCode = serviceCode;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
