/*
 * Lists the ten states a work activity can take, in declaration order.
 */
package com.velrerix.wfm.common.entity;

public enum WorkActivityStateEnum
{
    PENDING,
    PLANNED,
    LOCKED,
    READY,
    TRAVEL,
    START,
    COMPLETED,
    CLOSED,
    TRAVEL_PICKUP,
    START_PICKUP
}
