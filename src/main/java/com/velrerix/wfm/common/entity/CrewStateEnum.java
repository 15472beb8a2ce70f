/*
 * Six crew states, whose declaration order Crew.toEnum mirrors for integers 0 to 5.
 */
package com.velrerix.wfm.common.entity;

public enum CrewStateEnum
{
    NONE,
    AVAILABLE,
    TRAVEL,
    WORKING,
    UNAVAILABLE,
    EMERGENCY
}
