/*
 * Lists the activity model kinds DEFAULT, DOCTOR and PHARMACY.
 */
package com.velrerix.wfm.common.entity;

public enum ActivityModelEnum {
    DEFAULT,
    DOCTOR,
    PHARMACY
}
