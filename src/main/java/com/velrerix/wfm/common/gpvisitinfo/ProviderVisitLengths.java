/*
 * Holds one visit type's settings for a provider as filled in by ProvidersParser: the type name, a
 * patient-to-visit-others flag, a duration and a cancel-time-allowed value. The duration and
 * cancel time are kept as unparsed strings. The flag is false unless it is set.
 */
package com.velrerix.wfm.common.gpvisitinfo;

public class ProviderVisitLengths
{
    private String visitTypeName;
    private boolean patientToVisitOthers;
    private String duration;
    private String cancelTimeAllowed;

    public String getVisitTypeName ()
    {
        return visitTypeName;
    }

    public void setVisitTypeName (String visitTypeName)
    {
        this.visitTypeName = visitTypeName;
    }

    public boolean isPatientToVisitOthers ()
    {
        return patientToVisitOthers;
    }

    public void  setPatientToVisitOthers(boolean patientToVisitOthers )
    {
        this.patientToVisitOthers = patientToVisitOthers;
    }

    public String getDuration()
    {
        return duration;
    }
    public void setDuration( String duration )
    {
        this.duration = duration;
    }

    public String getCancelTimeAllowed()

    {
        return cancelTimeAllowed;

    }

    public void setCancelTimeAllowed( String cancelTimeAllowed)

    {
        this.cancelTimeAllowed = cancelTimeAllowed;

    }

}
