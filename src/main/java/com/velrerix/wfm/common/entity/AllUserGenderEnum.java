/*
 * Gender choices MALE and FEMALE, plus a NONE value.
 */
package com.velrerix.wfm.common.entity;

public enum AllUserGenderEnum {
    NONE,
    MALE,
    FEMALE
}
