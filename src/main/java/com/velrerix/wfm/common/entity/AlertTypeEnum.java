/*
 * Alert kinds. Alert.getAlertType finds these by exact constant name, so renaming one breaks that
 * lookup.
 */
package com.velrerix.wfm.common.entity;

    public enum AlertTypeEnum {
        ACTIVITY_TIMING,
        APPT_AT_RISK,
        APPT_MISSED,
        COMP_AT_RISK,
        COMP_MISSED,
        CREW_EMERGENCY,
        EMERGENCY_ACTIVITY,
        REMINDER,
        CREW_NO_CREDIT,
        CREW_IDLE,
        NO_ASSIGNMENT,
        ;
    }
