/*
 * Ways a payment can be made, as stored in Payment.mPaymentMethod.
 */
package com.velrerix.wfm.common.entity;

public enum PaymentMethodEnum {
	CARD, CASH, POINTS, OTHER, FLASH, STRIPE;
}
