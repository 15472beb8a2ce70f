/*
 * Mutable holder for an area's name, description, business name, restriction type and update
 * count. The business name is stored in busName but read and written through getBusinessName and
 * setBusinessName. updateCount starts at 0 and the restriction type at null until they are set.
 */
package com.velrerix.wfm.common.entity;

public class Area {
    private String name;
    private String description;
    private AreaRestrictionTypeEnum restrictionTypeEnum;
    private String busName;

    private int updateCount;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public String getBusinessName() {
        return busName;
    }

    public void setBusinessName(String businessName) {
        this.busName = businessName;
    }

    public AreaRestrictionTypeEnum getRestrictionTypeEnum() {
        return restrictionTypeEnum;
    }

    public void setRestrictionTypeEnum(AreaRestrictionTypeEnum restrictionTypeEnum) {
        this.restrictionTypeEnum = restrictionTypeEnum;
    }
}
