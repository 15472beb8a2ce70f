/*
 * Two closure options; the enum itself carries no behaviour for either.
 */
package com.velrerix.wfm.common.entity;

public enum ClosureTypeEnum {
    CLOSE_ALL_REMAINING,

    NO_ACTION
}
