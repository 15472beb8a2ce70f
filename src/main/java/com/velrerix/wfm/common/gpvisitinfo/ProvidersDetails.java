/*
 * Plain data holder for one provider: a string id, a gender and a list of visit lengths, each with
 * a getter and a setter.
 */
package com.velrerix.wfm.common.gpvisitinfo;

import java.util.List;

/**
 * One Provider entry of the Providers section: its id, gender and visit lengths. The list is
 * stored as given and stays null until set.
 */
public class ProvidersDetails
{
    private String providerId;

    private String gender;

    private List<ProviderVisitLengths> providerVisitLengths;

    public String getProviderId()
    {
        return providerId;
    }

    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    /**
     * Returns the stored list itself, so changes made through it show here; null until
     * setProviderVisitLengths is called.
     */
    public List<ProviderVisitLengths> getProviderVisitLengths()
    {
        return providerVisitLengths;
    }

    public void setProviderVisitLengths(List<ProviderVisitLengths> providerVisitLengths)
    {
        this.providerVisitLengths = providerVisitLengths;
    }

}
