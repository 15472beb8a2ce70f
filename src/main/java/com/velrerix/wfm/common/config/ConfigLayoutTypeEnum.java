/*
 * Names each configurable layout, such as summary, details, create and update views for
 * activities, orders and customers.
 */
package com.velrerix.wfm.common.config;

public enum  ConfigLayoutTypeEnum {
    ACTIVITY_SUMMARY,
    ACTIVITY_DETAILS,
    ACTIVITY_CREATE,
    ACTIVITY_UPDATE,
    CREW_SUMMARY,
    ACTION,
    FILTER,
    ORDER_SUMMARY,
    ORDER_DETAILS,
    ORDER_CREATE,
    ORDER_UPDATE,
    CUSTOMER_SUMMARY,
    CUSTOMER_DETAILS,
    CUSTOMER_CREATE,
    CUSTOMER_UPDATE
}
