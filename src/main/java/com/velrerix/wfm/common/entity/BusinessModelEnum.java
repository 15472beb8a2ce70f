/*
 * Business model kinds; Business stores each as its declaration position, so order matters.
 */
package com.velrerix.wfm.common.entity;

public enum BusinessModelEnum {
    ORDER,
    PACKAGE,
    TAXI,
    SERVICE,
    DEFAULT,
    HOTEL,
    RESTAURANT
}
