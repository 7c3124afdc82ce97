/*
 * Holds one item, filled either from JSON by the SerializedName keys or through the setters;
 * itemId has no JSON name, so Gson matches it by the field name.
 */
package ir.melnovio.model;

import com.google.gson.annotations.SerializedName;

public class Item {

    private int itemId;
    @SerializedName("title")
    private String title;
    @SerializedName("itemValue")
    private int itemValue;
    @SerializedName("serialNumber")
    private String serialNumber;
    /**
     * One signed byte, so it holds only -128 to 127.
     */
    @SerializedName("itemType")
    private byte itemType;

    public String getTitle() {
        return title;
    }

    public void setItemType(byte itemType) {
        this.itemType = itemType;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte getItemType() {
        return itemType;
    }

    public void setItemValue(int itemValue) {
        this.itemValue = itemValue;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemValue() {
        return itemValue;
    }
}
