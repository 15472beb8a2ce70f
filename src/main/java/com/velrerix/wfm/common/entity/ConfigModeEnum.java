/*
 * Three configuration modes; no behaviour is attached to any constant here.
 */
package com.velrerix.wfm.common.entity;

public enum ConfigModeEnum {
    DEFAULT,
    CONFIG_DATA_ONLY,
    NO_CONFIG_DATA
}
