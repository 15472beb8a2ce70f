package com.velrerix.wfm.common.entity;

/**
 * Each constant carries its meaning in the comment beside it.
 */
public enum AutoAssignMethodEnum {
    DEFAULT,            // Use by default
    TEHRAN_TAXI,        // Matching tasks and orders using location based
    AHVAZ_TAXI,         //     based distribution based on equal distribution without location awareness
}
