/*
 * Lists the data types a configured field can hold; ConfigField.toEnum maps text onto them.
 */
package com.velrerix.wfm.common.config;

public enum  ConfigDataTypeEnum {
    STRING,
    INTEGER,
    FLOAT,
    BOOLEAN,
    DATE,
    TIME,
    DATETIME,
    PHONE,
    MULTILINE,
    CHOICE,
    SIGNATURE,
    WIDGET
}
