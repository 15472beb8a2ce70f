/*
 * Two progression types; WorkActivityCode stores their ordinals, DEFAULT as 0 and PICKUP as 1.
 */
package com.velrerix.wfm.common.entity;

public enum WorkActivityStateProgressionTypeEnum {
    DEFAULT,
    PICKUP
}
