/*
 * Pricing schemes, either PER_KM or BRACKETED; nothing in this enum computes a price.
 */
package com.velrerix.wfm.common.entity;

public enum PricingModelEnum {
	PER_KM,
	BRACKETED;
}
