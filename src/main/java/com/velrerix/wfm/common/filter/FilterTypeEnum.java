/*
 * Enum constants only, with no fields or methods; FilterManager walks values() in the order they
 * are declared here.
 */
package com.velrerix.wfm.common.filter;

/**
 * The summary screens that have a filter. The name of each constant is the name of its filter group
 * in the configuration and the key its saved criteria are stored under.
 */
public enum FilterTypeEnum {
	/**
	 * Renaming a constant changes its preference key, so criteria saved under the old name are no
	 * longer read.
	 */
	TB_ACTIVITY_SUMMARY_FILTER,
	TB_CREW_SUMMARY_FILTER,
	TB_CUSTOMER_SUMMARY_FILTER,
	TB_ORDER_SUMMARY_FILTER,
	TB_CUSTOMER_ACTIVITY_SUMMARY_FILTER,
	TB_CUSTOMER_ORDER_SUMMARY_FILTER,
	TB_CREW_ACTIVITY_SUMMARY_FILTER,
	TB_ORDER_ACTIVITY_SUMMARY_FILTER,
	TF_ACTIVITY_SUMMARY_FILTER,
	TF_ORDER_SUMMARY_FILTER
}
