/*
 * Kinds of form entry; FormEntryModel starts with NONE.
 */
package com.velrerix.wfm.common.entity;

public enum FormEntryTypeEnum {
    NONE,
    WORK_ORDER,
    WORK_ACTIVITY,
}
