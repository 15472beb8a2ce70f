/*
 * Comparison operators that a FilterField can apply to its values.
 */
package com.velrerix.wfm.common.filter;

public enum FilterComparisonEnum {
	EQUALS,
	IN,
	BETWEEN,
	NULL,
	NOT_EQUALS,
	NOT_IN,
	NOT_BETWEEN,
	NOT_NULL
}
