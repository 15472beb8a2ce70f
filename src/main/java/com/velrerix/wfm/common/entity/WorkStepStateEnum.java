/*
 * Four step states whose ordinals 0 to 3 WorkStep stores and maps back.
 */
package com.velrerix.wfm.common.entity;

public enum WorkStepStateEnum
{
    LOCKED,
    READY,
    COMPLETED,
    CLOSED
}
