/*
 * Holds one business record as a mutable bean: contact and location text, visibility flags,
 * payment and merchant fields, custom fields, and counters. Most members are plain getters and
 * setters with no checks. The business model is kept as an int whose value is the position of a
 * BusinessModelEnum constant. The string, enum and static conversion methods all translate to or
 * from that int. toString prints every instance field, and orderCount is the value
 * BusinessSortByOrder compares when sorting businesses.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.config.DataField;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;

public class Business {

    /**
     * Log tag passed to LogF when setBusinessModel(String) rejects a name.
     */
    private static final String TAG = "Business";
    /**
     * Starts at 0 until setCommissionRate is called; no range is enforced.
     */
    private double commissionRate = 0;
    private String businessNum;
    private String name;
    private String email;
    private String host;
    private String phone;
    private String address;
    /**
     * Latitude and longitude are kept as text; nothing in this class parses or checks them.
     */
    private String latitude;
    private String longitude;
    private String category;
    private boolean active;
    private boolean isCore;
    private boolean showOnVmedico;
    private boolean showOnConcier;
    private boolean isStrata = false;
    /**
     * Stored as a raw int; this class has no mapping from it to a named type.
     */
    private int paymentType;
    private String regionNum;
    private String businessData;
    private String merchantID;
    private String merchantPassword;
    /**
     * Index of a BusinessModelEnum constant, e.g. 2 for TAXI; it defaults to 0, which maps to
     * ORDER.
     */
    private int businessModel;
    private String imagePath;
    private String description;
    /**
     * The getter returns, and the setter stores, this same map reference, so edits made through
     * either side change this object; it is null until set.
     */
    private HashMap<String, DataField> mCustomFields;
    private int updateCount;
    /**
     * Stays -1 until setDistance is called.
     */
    private double distance = -1;
    private double taxRate  = 0.0;
    private int orderCount;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessData() {
        return businessData;
    }

    public void setBusinessData(String businessData) {
        this.businessData = businessData;
    }

    public int getBusinessModel() {
        return businessModel;
    }

    /**
     * Converts the stored int through the static mapping below, so an out-of-range stored value
     * gives null.
     */
    public BusinessModelEnum getBusinessModelEnum(){
        return getBusinessModelEnum(businessModel);
    }

    /**
     * Maps 0 to 6 onto the constants in their declared order, which matches ordinal(), so the ints
     * written by the two enum setters round-trip; e.g. 5 gives HOTEL.
     */
    public static BusinessModelEnum getBusinessModelEnum(int businessModel){
        switch(businessModel){

            case 0:
                return BusinessModelEnum.ORDER;
            case 1:
                return BusinessModelEnum.PACKAGE;
            case 2:
                return BusinessModelEnum.TAXI;
            case 3:
                return BusinessModelEnum.SERVICE;
            case 4:
                return BusinessModelEnum.DEFAULT;
            case 5:
                return BusinessModelEnum.HOTEL;
            case 6:
                return BusinessModelEnum.RESTAURANT;
            // Any other value, including negatives and 7 or more, yields null rather than an
            // exception, so callers must handle null.
            default:
                return null;
        }
    }
    public void setBusinessModel(int businessModel) {
        this.businessModel = businessModel;
    }

    /**
     * Looks the name up with Enum.valueOf, which is case-sensitive: "TAXI" stores 2, while "taxi"
     * is logged as invalid and leaves the previous model unchanged. A null name throws
     * NullPointerException, which this catch does not handle.
     */
    public void setBusinessModel(String businessModelName) {
        try {
            this.businessModel = BusinessModelEnum.valueOf(businessModelName).ordinal();
        } catch (IllegalArgumentException e){
            LogF.e(TAG,"Invalid business model name [" + businessModelName + "]");
        }
    }

    /**
     * Stores the constant's ordinal, e.g. RESTAURANT becomes 6; a null argument throws
     * NullPointerException.
     */
    public void setBusinessModelEnum(BusinessModelEnum businessModel) {
        this.businessModel = businessModel.ordinal();
    }

    public String getBusinessNum() {
        return businessNum;
    }

    public void setBusinessNum(String businessNum) {
        this.businessNum = businessNum;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(double commissionRate) {
        this.commissionRate = commissionRate;
    }

    public HashMap<String, DataField> getCustomFields() {
        return mCustomFields;
    }

    public void setCustomFields(HashMap<String, DataField> mCustomFields) {
        this.mCustomFields = mCustomFields;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Reads and writes the active field; there is no plain isActive accessor.
     */
    public boolean getIsActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    public boolean getIsCore() {
        return isCore;
    }

    public void setIsCore(boolean isCore) {
        this.isCore = isCore;
    }

    public boolean getShowOnVmedico() {
        return showOnVmedico;
    }

    public void setShowOnVmedico(boolean showOnVmedico) {
        this.showOnVmedico = showOnVmedico;
    }

    /**
     * This pair reads and writes showOnConcier under names spelled with a double r.
     */
    public boolean getShowOnConcierr() {
        return showOnConcier;
    }

    public void setShowOnConcierr(boolean showOnConcierr) {
        this.showOnConcier = showOnConcierr;
    }

    public boolean getIsStrata() {
        return isStrata;
    }

    public void setIsStrata(boolean isStrata) {
        this.isStrata = isStrata;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public String getMerchantPassword() {
        return merchantPassword;
    }

    public void setMerchantPassword(String merchantPassword) {
        this.merchantPassword = merchantPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegionNum() {
        return regionNum;
    }

    public void setRegionNum(String regionNum) {
        this.regionNum = regionNum;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Lists all instance fields except the static TAG. Strings are wrapped in single quotes, so a
     * null prints as 'null'. The business model prints as its int, and the custom-field map uses
     * HashMap's own text form.
     */
    @Override
    public String toString() {
        return "Business{" +
                "address='" + address + '\'' +
                ", businessData='" + businessData + '\'' +
                ", businessModel=" + businessModel +
                ", businessNum='" + businessNum + '\'' +
                ", category='" + category + '\'' +
                ", commissionRate=" + commissionRate +
                ", mCustomFields=" + mCustomFields +
                ", description='" + description + '\'' +
                ", distance=" + distance +
                ", email='" + email + '\'' +
                ", host='" + host + '\'' +
                ", active=" + active +
                ", isCore=" + isCore +
                ", showOnVmedico=" + showOnVmedico +
                ", showOnConcier=" + showOnConcier +
                ", isStrata=" + isStrata +
                ", imagePath='" + imagePath + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", merchantID='" + merchantID + '\'' +
                ", merchantPassword='" + merchantPassword + '\'' +
                ", name='" + name + '\'' +
                ", paymentType=" + paymentType +
                ", phone='" + phone + '\'' +
                ", regionNum='" + regionNum + '\'' +
                ", taxRate=" + taxRate +
                ", updateCount=" + updateCount +
                ", orderCount=" + orderCount +
                '}';
    }

    /**
     * BusinessSortByOrder subtracts these counts, so sorting with it puts lower counts first; the
     * field starts at 0.
     */
    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }
}
