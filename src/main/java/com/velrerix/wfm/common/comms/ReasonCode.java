/*
 * Integer reason codes: 0 for none, and codes in the 900s for dispatch and pull outcomes.
 */
package com.velrerix.wfm.common.comms;

public class ReasonCode {

	// General
    public static final int NONE = 0;

    // Dispatch/Pull
    public static final int CREW_IDLE = 900;
    public static final int NO_CREW_AVAILABLE = 901;

}
