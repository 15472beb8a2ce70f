/*
 * States a Payment can hold; Payment itself does not default to NONE.
 */
package com.velrerix.wfm.common.entity;

public enum PaymentStateEnum {
    NONE,
    UNPAID,
    PAID,
    FAILED,
    REVERSED,
    PAY_NOW;
}
