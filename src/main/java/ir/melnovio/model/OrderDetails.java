/*
 * Carries one order's details as Gson reads them from the server, covering the sender and up to
 * three receivers, each with an address, coordinates and a phone number. The JSON keys keep the
 * server's spelling, such as LatReciver, so the SerializedName values have to match it exactly.
 * There are no setters: values arrive only through deserialization. Most getters return the fields
 * unchanged, while a few build LatLng values or replace null with a default.
 */
package ir.melnovio.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class OrderDetails {
    @SerializedName("Paytype")
    private String payType;
    @SerializedName("AddressReceiver")
    private String addressReceiver;
    @SerializedName("id")
    private int id;
    @SerializedName("AddressTransmitter")
    private String addressTransmitter;
    @SerializedName("CurrentOrderState")
    private int currentOrderState;
    @SerializedName("motoID")
    private int motoId;
    @SerializedName("motoPlaque")
    private String motoPlaque;
    @SerializedName("price")
    private int price;
    @SerializedName("paykname")
    private String motoName;
    @SerializedName("datereg")
    private String dateReg;
    /**
     * Coordinates are boxed so absent keys stay null, which the LatLng getters for the extra
     * receivers check.
     */
    @SerializedName("LatSender")
    private Double latSender;
    @SerializedName("LongSender")
    private Double longSender;
    @SerializedName("LatReciver")
    private Double latReceiver;
    @SerializedName("LongReciver")
    private Double longReceiver;
    @SerializedName("AddressReciver2")
    private String addressReceiver2;
    @SerializedName("AddressReciver3")
    private String addressReceiver3;
    @SerializedName("LatReciver2")
    private Double latReceiver2;
    @SerializedName("LatReciver3")
    private Double latReceiver3;
    @SerializedName("LongReciver2")
    private Double longReceiver2;
    @SerializedName("LongReciver3")
    private Double longReceiver3;
    @SerializedName("Several")
    private int several;
    @SerializedName("User")
    private String user;
    @SerializedName("TellTransmitter")
    private String tellTransmitter;
    @SerializedName("TellReceiver")
    private String tellReceiver;
    @SerializedName("TellReciver2")
    private String tellReceiver2;
    @SerializedName("TellReciver3")
    private String tellReceiver3;
    @SerializedName("ReciverName")
    private String receiverName;

    public String getTellReceiver3() {
        return tellReceiver3;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getPayType() {
        // A missing pay type is returned as an empty string instead of null.
        return payType == null ? "" : payType;
    }

    public String getUserLabel() {
        // Returns the same value as getUser.
        return getUser();
    }

    public LatLng getReceiver2LatLng() {
        // The second and third receivers are optional; when the latitude is null this returns 0,0
        // instead of building a point from absent data.
        return getLatReceiver2() != null ? new LatLng(getLatReceiver2(), getLongReceiver2()) : new LatLng(0, 0);
    }

    public LatLng getReceiver3LatLng() {
        return getLatReceiver3() != null ? new LatLng(getLatReceiver3(), getLongReceiver3()) : new LatLng(0, 0);
    }

    public int getMotoId() {
        return motoId;
    }

    public String getMotoPlaque() {
        return motoPlaque;
    }

    public int getCurrentOrderState() {
        return currentOrderState;
    }

    public int getId() {
        return id;
    }

    public String getAddressTransmitter() {
        return addressTransmitter;
    }

    public String getAddressReceiver() {
        return addressReceiver;
    }

    public int getPrice() {
        return price;
    }

    public String getMotoName() {
        return motoName;
    }

    public Double getLatSender() {
        return latSender;
    }

    public Double getLongSender() {
        return longSender;
    }

    public Double getLatReceiver() {
        return latReceiver;
    }

    public Double getLongReceiver() {
        return longReceiver;
    }

    public String getDateReg() {
        return dateReg;
    }

    public LatLng getSenderLatLng() {
        // Needs both coordinates present: LatLng takes primitive doubles, so unboxing a null
        // Double throws NullPointerException.
        return new LatLng(getLatSender(), getLongSender());
    }

    public LatLng getReceiverLatLng() {
        return new LatLng(getLatReceiver(), getLongReceiver());
    }

    public String getAddressReceiver2() {
        return addressReceiver2;
    }

    public String getAddressReceiver3() {
        return addressReceiver3;
    }

    public int getSeveral() {
        return several;
    }

    public Double getLatReceiver2() {
        return latReceiver2;
    }

    public Double getLatReceiver3() {
        return latReceiver3;
    }

    public Double getLongReceiver2() {
        return longReceiver2;
    }

    public Double getLongReceiver3() {
        return longReceiver3;
    }

    public String getUser() {
        return user;
    }

    public String getTellTransmitter() {
        return tellTransmitter;
    }

    public String getTellReceiver() {
        return tellReceiver;
    }

    public String getTellReceiver2() {
        return tellReceiver2;
    }
}
