/*
 * Lengths of reporting period, from a single day up to a year.
 */
package com.velrerix.wfm.common.entity;

public enum PeriodTypeEnum {
    DAY,
    WEEK,
    MONTH,
    YEAR,
}
