/*
 * Holds one demographic number set by DemoGraphicNoParser. The number is 0 until it is set, and
 * toString prints it as Demographic{demographicNo=N}.
 */
package com.velrerix.wfm.common.gpvisitinfo;

public class Demographic {
    int demographicNo;

    public int getDemographicNo()
    {
        return demographicNo;
    }

    public void setDemographicNo(int newNo)
    {
        this.demographicNo = newNo;
    }

    @Override
    public String toString() {
        return "Demographic{" +
                "demographicNo=" + demographicNo +
                '}';
    }
}
