/*
 * Enumerates three event kinds; no behavior is attached to these constants.
 */
package com.velrerix.wfm.common.util;

public enum EventEnum {
    NO_ACTIVE_ACTIVITY,
    COMMS_MESSAGE,
    NO_NETWORK,
}
