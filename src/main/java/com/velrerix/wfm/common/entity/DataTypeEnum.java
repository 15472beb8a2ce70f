/*
 * Fifteen kinds of reference data; their declaration order fixes each ordinal.
 */
package com.velrerix.wfm.common.entity;

public enum DataTypeEnum
{
    APPOINTMENT_WINDOW,
    AREA,
    BUSINESS,
    COST,
    CUSTOMER,
    PICKLIST,
    PRIORITY,
    PROMOTION,
    REGION,
    REGION_COMMISSION,
    SKILL,
    USER,
    WORK_ACTION,
    WORK_ACTIVITY_CODE,
    WORK_ORDER_CODE
}
