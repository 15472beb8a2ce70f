/*
 * Lists the kinds of element a ConfigItem can represent, including group start and end markers.
 */
package com.velrerix.wfm.common.config;

public enum  ConfigElementTypeEnum {
    HEADING,
    SECTION,
    FIELD_REF,
    LABEL_REF,
    PICK_LIST_REF,
    WIDGET_REF,
    START_GROUP,
    END_GROUP
}
