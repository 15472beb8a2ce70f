/*
 * Represents one entry of a pick list, with identity, display text, prices, a promotion reference,
 * stock and quantity, and the list it belongs to. Values come either from plain setters or from a
 * partial copy of a DataPickItem made by toPickItem. toString prints every field for logging or
 * debugging.
 */
package com.velrerix.wfm.common.entity;

import com.velrerix.wfm.common.config.DataPickItem;

public class PickItem {

    /**
     * The three aux fields are free text that is passed through untouched.
     */
    private String aux1;
    private String aux2;
    private String aux3;
    private String imagePath;
    private String itemNum;
    private String name;
    /**
     * Price is text, so comparison or arithmetic needs parsing by the caller.
     */
    private String price;

    /**
     * The sale price is text like price; nothing here compares the two or chooses between them.
     */
    private String salePrice;
    private String promotionNum;

    private int updateCount;
    private String description;
    private boolean selected = false;
    /**
     * This starts at -1 until set, so a value of 0 comes only from setStockLevel.
     */
    private int stockLevel = -1;
    /**
     * A new item reports quantity 1 until setQuantity runs.
     */
    private int quantity = 1;
    private boolean isHeader = false;
    /**
     * This starts at -1 until setPickListID is called, which keeps it apart from any list whose ID
     * is 0.
     */
    private int pickListID = -1;
    private String pickListInternalName;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public int getPickListID() {
        return pickListID;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public void setPickListID(int pickListID) {
        this.pickListID = pickListID;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getStockLevel() {
        return stockLevel;
    }

    public void setStockLevel(int stockLevel) {
        this.stockLevel = stockLevel;
    }

    public String getAux1() { return aux1; }

    public void setAux1(String aux1) { this.aux1 = aux1; }

    public String getAux2() { return aux2; }

    public void setAux2(String aux2) { this.aux2 = aux2; }

    public String getAux3() { return aux3; }

    public void setAux3(String aux3) { this.aux3 = aux3; }

    public String getImagePath() { return imagePath; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public String getItemNum() { return itemNum; }

    public void setItemNum(String itemNum) { this.itemNum = itemNum; }

    public String getPrice() { return price; }

    public void setPrice(String price) { this.price = price; }

    public String getPickListInternalName() { return pickListInternalName; }

    public void setPickListInternalName(String pickListInternalName) { this.pickListInternalName = pickListInternalName; }

    public String getSalePrice(){ return salePrice;}

    public void setSalePrice(String salePrice) { this.salePrice = salePrice; }

    public String getPromotionNum(){ return promotionNum; }

    public void setPromotionNum(String promotionNum) { this.promotionNum = promotionNum; }

    /**
     * This method is used to convert a DataPickItem to the entity version PickItem
     * @param dataPickItem      the DataPickItem to be converted from
     * @return                  the pickItem that was converted to
     */
    public static PickItem toPickItem(DataPickItem dataPickItem){
        // A null source yields null rather than an empty item, so callers must check the result.
        if (dataPickItem == null){return null;}
        // Only item number, quantity, price and sale price are copied; the name, description,
        // stock, list fields and the rest keep their defaults, for example stockLevel -1 and
        // pickListID -1.
        PickItem pickItem = new PickItem();
        pickItem.setItemNum(dataPickItem.getItemNum());
        pickItem.setQuantity(dataPickItem.getQuantity());
        pickItem.setPrice(dataPickItem.getPrice());
        pickItem.setSalePrice(dataPickItem.getSalePrice());
        return pickItem;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null'; numbers and
        // booleans are printed bare.
        return "PickItem{" +
                "aux1='" + aux1 + '\'' +
                ", aux2='" + aux2 + '\'' +
                ", aux3='" + aux3 + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", itemNum='" + itemNum + '\'' +
                ", name='" + name + '\'' +
                ", price='" + price + '\'' +
                ", updateCount=" + updateCount +
                ", description='" + description + '\'' +
                ", selected=" + selected +
                ", stockLevel=" + stockLevel +
                ", quantity=" + quantity +
                ", isHeader=" + isHeader +
                ", pickListID=" + pickListID +
                ", pickListInternalName='" + pickListInternalName + '\'' +
                ", salePrice='" + salePrice + '\'' +
                ", promotionNum='" + promotionNum + '\'' +
                '}';
    }
}
