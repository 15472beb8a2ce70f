/*
 * Holds one promotion's name, business, text, discount percentage, active flag, start and end
 * values and type. Two static helpers map stored type values to PromotionTypeEnum. Neither helper
 * returns null or throws on unexpected input; each falls back to a fixed type instead.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.logging.LogF;

public class Promotion {
    private static final String TAG = "Promotion";

    private String businessName;
    private String name;
    private String description;
    private String promotionNum;
    /**
     * This is a Double, so it may be null, and unboxing it without a check throws
     * NullPointerException.
     */
    private Double discountPercentage;
    private boolean isActive;
    /**
     * Start and end are kept as text, not dates, so no ordering between them is checked here.
     */
    private String startPromotion;
    private String endPromotion;
    private PromotionTypeEnum promotionType;

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPromotionNum() {
        return promotionNum;
    }

    public void setPromotionNum(String promoNum) {
        this.promotionNum = promoNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(Double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public String getStartPromotion() {
        return startPromotion;
    }

    public void setStartPromotion(String startPromotion) {
        this.startPromotion = startPromotion;
    }

    public String getEndPromotion() {
        return endPromotion;
    }

    public void setEndPromotion(String endPromotion) {
        this.endPromotion = endPromotion;
    }

    public PromotionTypeEnum getPromotionType() {
        return promotionType;
    }

    public void setPromotionType(PromotionTypeEnum promotionType) {
        this.promotionType = promotionType;
    }

    /**
     * Maps a stored position to a type: 0 gives DISCOUNT, 1 gives SALE, and anything else, such as
     * 2 or -1, logs an error and gives DISCOUNT.
     */
    public static PromotionTypeEnum toEnum(int dbEnumPosition){
        // Each case is written out instead of indexing PromotionTypeEnum.values(), so reordering
        // the enum constants leaves this mapping unchanged.
        switch(dbEnumPosition){
            case 0:
                return PromotionTypeEnum.DISCOUNT;
            case 1:
                return PromotionTypeEnum.SALE;
            default:
                LogF.e(TAG,"Unhandled promotion type ordinal: "+ dbEnumPosition + ". Defaulting to DISCOUNT");
                return PromotionTypeEnum.DISCOUNT;
        }
    }

    /**
     * Name lookup is lopsided: null or exactly DISCOUNT gives DISCOUNT, while every other string
     * gives SALE with no log, including SALE itself and a lower-case discount, because equals is
     * case-sensitive.
     */
    public static PromotionTypeEnum toEnum(String enumName){
        if (enumName == null){
            LogF.d(TAG,"Enum is null! Defaulting to DISCOUNT");
            return PromotionTypeEnum.DISCOUNT;
        }
        if(enumName.equals(PromotionTypeEnum.DISCOUNT.name())) return PromotionTypeEnum.DISCOUNT;
        return PromotionTypeEnum.SALE;
    }
}
