/*
 * Restriction kinds an Area can carry: none, even-odd or city-center.
 */
package com.velrerix.wfm.common.entity;

public enum AreaRestrictionTypeEnum {
    NONE,
    EVEN_ODD,
    CITY_CENTER
}
