/*
 * Holds one address with coordinates, contact name and phone, and house, floor and unit numbers.
 * It is filled from JSON through the Gson field names and passed between Android components as a
 * Parcelable. The text getters turn null and the literal text "null" into an empty string, so
 * callers can test with isEmpty, and getFullAddress joins the parts into one display line. Parcel
 * writing and reading follow one fixed field order.
 */
package ir.melnovio.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.location.AppUtils;
import ir.speedapp.user.R;

public class Address2 implements Parcelable {

    /**
     * Rebuilds instances on the receiving side through the Parcel constructor.
     */
    public static final Creator<Address2> CREATOR = new Creator<Address2>() {
        @Override
        public Address2 createFromParcel(Parcel in) {
            return new Address2(in);
        }

        @Override
        public Address2[] newArray(int size) {
            return new Address2[size];
        }
    };
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;
    @SerializedName("addressType")
    private int addressType;
    @SerializedName("AddressTitle")
    private String addressTitle;
    @SerializedName("Address")
    private String address;
    @SerializedName("Name")
    private String name;
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("IsDelivery")
    private boolean isDelivery;
    @SerializedName("FloorNo")
    private String floorNo;
    @SerializedName("UnitNo")
    private String unitNo;
    @SerializedName("HouseNo")
    private String houseNo;
    @SerializedName("explain")
    private String explanation;
    /**
     * Has no SerializedName, so Gson matches it by the field name itself.
     */
    private int index;

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a nonzero byte gives true
     * for isDelivery. A new field must go into both methods at the same position.
     */
    protected Address2(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        addressTitle = in.readString();
        address = in.readString();
        name = in.readString();
        phoneNumber = in.readString();
        isDelivery = in.readByte() != 0;
        floorNo = in.readString();
        unitNo = in.readString();
        houseNo = in.readString();
        explanation = in.readString();
        index = in.readInt();
    }

    /**
     * Used by Gson and by callers that build an address by hand; every field starts at 0, false or
     * null.
     */
    public Address2() {

    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Because getName maps null, "null" and empty text to "", the unknown label covers all three.
     */
    public String getDisplayName(Context context) {
        return getName().isEmpty() ? context.getString(R.string.unknown) : getName();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLatLng(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        // Maps null and the literal text "null" to "", so callers never get either.
        return address == null || address.equals("null") ? "" : address;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public void setCoordinates(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setFloorNo(String floorNo) {
        this.floorNo = floorNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name == null || name.equals("null") || name.isEmpty() ? "" : name;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public String getPhoneNumber() {
        return phoneNumber == null || phoneNumber.equals("null") ? "" : phoneNumber;
    }

    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public String getFloorNo() {
        return floorNo == null || floorNo.equals("null") ? "" : floorNo;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getHouseNo() {
        return houseNo == null || houseNo.equals("null") ? "" : houseNo;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public String getUnitNo() {
        return unitNo == null || unitNo.equals("null") ? "" : unitNo;
    }

    public String getExplanation() {
        return explanation == null || explanation.equals("null") ? "" : explanation;
    }

    public String getAddressTitle() {
        return addressTitle == null || addressTitle.equals("null") ? "" : addressTitle;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public int getAddressType() {
        return addressType;
    }

    /**
     * Starts from getAddress and appends each non-empty house, floor and unit part with its label,
     * its digits passed through AppUtils.toPersianDigits. Example: address "Main St", house "12",
     * floor "" and unit "3" give "Main St, " + house label + " " + converted "12" + ", " + unit
     * label + " " + converted "3"; the floor part is left out.
     */
    public String getFullAddress(Context context) {
        String address = "";
        address += getAddress();
        if (!getHouseNo().isEmpty()) {
            address += ", " + context.getString(R.string.house_no) + " " + AppUtils.toPersianDigits(getHouseNo());
        }
        if (!getFloorNo().isEmpty()) {
            address += ", " + context.getString(R.string.floor) + " " + AppUtils.toPersianDigits(getFloorNo());
        }
        if (!getUnitNo().isEmpty()) {
            address += ", " + context.getString(R.string.unit) + " " + AppUtils.toPersianDigits(getUnitNo());
        }
        return address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(addressTitle);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeByte((byte) (isDelivery ? 1 : 0));
        dest.writeString(floorNo);
        dest.writeString(unitNo);
        dest.writeString(houseNo);
        dest.writeString(explanation);
        dest.writeInt(index);
    }
}
