/*
 * Holds one provider's schedule as built by GPScheduleParser: provider id, gender, practice type
 * and a map from weekday number to that day's trimmed text. The parser fills the map with 1 for
 * Sunday through 7 for Saturday. getWeekDays returns the same map instance that was given to
 * setWeekDays.
 */
package com.velrerix.wfm.common.gpvisitinfo;

import java.util.HashMap;

public class GPScheduleDetails
{
    private String providerId;
    private String gender;
    private String practiceType;
    private HashMap<Integer, String> hashWeekdays;

    public GPScheduleDetails()
    {
    }

    public String getProviderId ()
    {
        return providerId;
    }

    public void setProviderId (String providerId)
    {
        this.providerId = providerId;
    }

    public String getGender ()
    {
        return gender;
    }

    public String getPracticeType ()
    {
        return practiceType;
    }

    public void setPracticeType (String practicetype)
    {
        this.practiceType = practicetype;
    }

    public void setGender (String gender)
    {
        this.gender = gender;
    }

    public HashMap<Integer, String> getWeekDays()
    {
        return hashWeekdays;
    }

    public void  setWeekDays ( HashMap<Integer, String> hashWeekdays)
    {
        this.hashWeekdays = hashWeekdays;
    }
}
