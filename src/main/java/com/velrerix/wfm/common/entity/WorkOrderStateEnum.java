/*
 * Four order states whose ordinals 0 to 3 are the int codes WorkOrder stores and accepts.
 */
package com.velrerix.wfm.common.entity;

public enum WorkOrderStateEnum
{
    PENDING,
    READY,
    COMPLETED,
    CLOSED
}
