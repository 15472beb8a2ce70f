/*
 * Plain data holder for one work list; its fields have setters only, except activities, which also
 * has a getter.
 */
package com.velrerix.wfm.common.entity;

import java.util.List;

/**
 * Holds one work list: its number, created and completed times as text, closure and progression
 * types, and the numbers of its activities. The activity list is stored as given and stays null
 * until set.
 */
public class WorkList {

    private String listNum;
    /**
     * Both times are plain strings; no format is checked or parsed here.
     */
    private String created;
    private String completed;
    private ClosureTypeEnum closureType;
    private WorkListProgressionTypeEnum progressionType;
    private List<String> activities;

    public void setListNum(String listNum) {
        this.listNum = listNum;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setClosureType(ClosureTypeEnum closureType) {
        this.closureType = closureType;
    }

    public void setProgressionType(WorkListProgressionTypeEnum progressionType) {
        this.progressionType = progressionType;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this work list.
     */
    public List<String> getActivities() {
        return activities;
    }

    public void setActivities(List<String> activities) {
        this.activities = activities;
    }
}
