/*
 * Three configuration states; no transitions between them are enforced here.
 */
package com.velrerix.wfm.common.entity;

public enum ConfigStateEnum {
    PRODUCTION,
    TEST,
    RETIRED
}
