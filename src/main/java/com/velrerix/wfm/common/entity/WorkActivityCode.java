/*
 * Holds the definition of a work activity code as a mutable bean: identifiers, display text,
 * durations, flags, skill and action lists, an assignment method and an activity model. Most
 * members are plain getters and setters that store and return references as given, so lists passed
 * in stay shared with the caller. Progression type is kept as an int and converted by the static
 * toEnum. The activity model can also be set from a constant name. Both of these paths write an
 * error through LogF instead of throwing when a value is not recognised.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.logging.LogF;

import java.util.List;

public class WorkActivityCode
{
    public String getActCodeNum() {
        return actCodeNum;
    }

    public void setActCodeNum(String actCodeNum) {
        this.actCodeNum = actCodeNum;
    }

    private String actCodeNum;
    private String businessName;
    private String costNum;
    private String name;
    private String description;
    private String configData;
    private int expectedDuration;
    /**
     * Kept as an int rather than a boolean; setIsAutoAssignable stores whatever int it receives.
     */
    private int mIsAutoAssignable;
    private int mIsTravellable;
    /**
     * Int code for the progression type: 0 and 1 map to DEFAULT and PICKUP through toEnum, while
     * any other value is still stored but converts to null.
     */
    private int progressionType;
    private boolean requiresDelivery;
    private boolean isActive;
    private int updateCount;
    private String regionNum;
    /**
     * Skill and action lists are held by reference: getSkills and getActions hand back the same
     * list that was set, and both stay null until set.
     */
    private List<String> skills;
    private List<String> actions;
    private String imagePath;
    private AutoAssignMethodEnum autoAssignMethod;
    private boolean showAcceptance;
    private boolean showOnVmedico;
    private boolean showOnConcierr;
    private boolean enableZoom;
    private ActivityModelEnum activityModel;

    public String getName()
    {
        return name;
    }

    public String getBusinessName()
    {
        return businessName;
    }

    public String getCostNum()
    {
        return costNum;
    }

    public String getDescription()
    {
        return description;
    }

    public int getExpectedDuration()
    {
        return expectedDuration;
    }

    public String getImagePath() { return imagePath; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public boolean getIsActive()
    {
        return isActive;
    }

    public int getIsAutoAssignable()
    {
        return mIsAutoAssignable;
    }

    public int getIsTravellable() {
        return mIsTravellable;
    }

    public int getProgressionType()
    {
        return progressionType;
    }

    /**
     * Returns null, after an error log, when progressionType is neither 0 nor 1, so callers must
     * handle a null result.
     */
    public WorkActivityStateProgressionTypeEnum getProgressionTypeEnum()
    {
        return toEnum(progressionType);
    }

    public boolean getRequiresDelivery() {
        return requiresDelivery;
    }

    public int getUpdateCount()
    {
        return updateCount;
    }

    public List<String> getActions()
    {
        return actions;
    }

    public List<String> getSkills()
    {
        return skills;
    }

    public void setBusinessName(String businessName)
    {
        this.businessName = businessName;
    }

    public void setCostNum(String costNum)
    {
        this.costNum = costNum;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getConfigData()
    {
        return configData;
    }

    public void setConfigData(String configData)
    {
        this.configData = configData;
    }

    public void setExpectedDuration(int expectedDuration)
    {
        this.expectedDuration = expectedDuration;
    }

    public void setIsActive(boolean isActive)
    {
        this.isActive = isActive;
    }

    public void setIsAutoAssignable(int isAutoAssignable)
    {
        this.mIsAutoAssignable = isAutoAssignable;
    }

    public void setIsTravellable(int mIsTravellable) {
        this.mIsTravellable = mIsTravellable;
    }

    public void setProgressionType(int progressionType)
    {
        this.progressionType = progressionType;
    }

    /**
     * Stores the enum's ordinal, which lines up with toEnum because DEFAULT is declared first (0)
     * and PICKUP second (1); passing null throws NullPointerException.
     */
    public void setProgressionType(WorkActivityStateProgressionTypeEnum waspte)
    {
        this.progressionType = waspte.ordinal();
    }

    public void setRequiresDelivery(boolean requiresDelivery) {
        this.requiresDelivery = requiresDelivery;
    }

    public String getRegionNum()
    {
        return regionNum;
    }

    public void setRegionNum(String regionNum)
    {
        this.regionNum = regionNum;
    }

    public void setUpdateCount(int updateCount)
    {
        this.updateCount = updateCount;
    }

    public void setActions(List<String> actions)
    {
        this.actions = actions;
    }

    public void setSkills(List<String> skills)
    {
        this.skills = skills;
    }

    public AutoAssignMethodEnum getAutoAssignMethod()
    {
        return autoAssignMethod;
    }

    public void setAutoAssignMethod(AutoAssignMethodEnum autoAssignMethod)
    {
        this.autoAssignMethod = autoAssignMethod;
    }

    public boolean getShowAcceptance()
    {
        return showAcceptance;
    }

    public void setShowAcceptance(boolean showAcceptance)
    {
        this.showAcceptance = showAcceptance;
    }

    public boolean getShowOnVmedico() { return showOnVmedico; }

    public void setShowOnVmedico(boolean showOnVmedico) { this.showOnVmedico = showOnVmedico; }

    public boolean getShowOnConcierr() { return showOnConcierr; }

    public void setShowOnConcierr(boolean showOnConcierr) { this.showOnConcierr = showOnConcierr; }

    public boolean getEnableZoom() { return enableZoom; }

    public void setEnableZoom(boolean enableZoom) { this.enableZoom = enableZoom; }

    public ActivityModelEnum getActivityModel() { return activityModel; }

    public void setActivityModel(ActivityModelEnum activityModel) { this.activityModel = activityModel; }

    /**
     * Enum.valueOf needs the exact, case-sensitive constant name. An unknown name is logged and
     * leaves the current activityModel unchanged. A null name makes valueOf throw
     * NullPointerException, which this catch does not handle.
     */
    public void setActivityModel(String modelName) {
        try {
            this.activityModel = ActivityModelEnum.valueOf(modelName);
        } catch (IllegalArgumentException e) {
            LogF.e("WorkActivityCode", "Invalid activity model name [" + modelName + "]");
        }
    }

    /**
     * Maps a stored int to its progression type: 0 gives DEFAULT and 1 gives PICKUP, while for
     * example 2 logs an error and returns null.
     */
    public static WorkActivityStateProgressionTypeEnum toEnum(int progressionType) {
        // Starts as null so that the default branch ends in a null return.
        WorkActivityStateProgressionTypeEnum waspte = null;
        switch (progressionType) {
            case 0: waspte = WorkActivityStateProgressionTypeEnum.DEFAULT; break;
            case 1: waspte = WorkActivityStateProgressionTypeEnum.PICKUP; break;
            default: LogF.e("WorkActivityCode", "toEnum: Invalid state value: " + progressionType); break;
        }

        return waspte;
    }
}
