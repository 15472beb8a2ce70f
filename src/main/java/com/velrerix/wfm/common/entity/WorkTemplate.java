/*
 * Mutable bean for a work template, holding its number, name, description and an update count,
 * each stored and returned exactly as set with no validation or conversion.
 */
package com.velrerix.wfm.common.entity;

public class WorkTemplate {
    private String templateNum;
    private String name;
    private String description;
    /**
     * A primitive field, so it reads 0 until setUpdateCount is called.
     */
    private int updateCount;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateCount() { return updateCount; }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdateCount(int updateCount) { this.updateCount = updateCount; }

    public String getTemplateNum() {
        return templateNum;
    }

    public void setTemplateNum(String templateNum) {
        this.templateNum = templateNum;
    }
}
