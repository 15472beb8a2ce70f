/*
 * Declares two work list progression values, COMPLETED and COMPLETED_OR_CLOSED.
 */
package com.velrerix.wfm.common.entity;

public enum WorkListProgressionTypeEnum {
    COMPLETED,
    COMPLETED_OR_CLOSED
}
