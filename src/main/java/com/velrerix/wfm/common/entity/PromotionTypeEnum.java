/*
 * Promotion types. Promotion.toEnum maps stored values onto these two constants.
 */
package com.velrerix.wfm.common.entity;

public enum PromotionTypeEnum {
    DISCOUNT,
    SALE
}
