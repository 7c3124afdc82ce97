/*
 * Describes one delivery order as read from JSON through the SerializedName keys and carried
 * between Android components as a Parcelable. Price and distance arrive as text, and getPriceValue
 * turns the price into a whole number. Parcel reading and writing follow one fixed field order,
 * with each boolean stored as one byte.
 */
package ir.melnovio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Order implements Parcelable {
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
    @SerializedName("Id")
    private int id;
    @SerializedName("ExpressType")
    private String expressType;
    @SerializedName("Paytype")
    private String paymentType;
    @SerializedName("TellTransmitter")
    private String senderPhone;
    @SerializedName("TellReceiver")
    private String receiverPhone;
    @SerializedName("AddressTransmitter")
    private String senderAddress;
    @SerializedName("AddressReceiver")
    private String receiverAddress;
    @SerializedName("AddressDescription")
    private String addressDescription;
    @SerializedName("Greaterthan50")
    private boolean greaterThan50;
    /**
     * Kept as text; read it through getPriceValue to get a number.
     */
    @SerializedName("price")
    private String price;

    @SerializedName("distance")
    private String distance;
    @SerializedName("OrderState")
    private String orderState;
    @SerializedName("IsClassification")
    private boolean isClassification;
    @SerializedName("createDate")
    private String createDate;
    @SerializedName("motoId")
    private int motorcycleId;
    @SerializedName("recivsend")
    private boolean isReceived;
    @SerializedName("OrderStateNumber")
    private int orderStateNumber;

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a nonzero byte means true.
     * A new field needs the same position in both methods.
     */
    protected Order(Parcel in) {
        id = in.readInt();
        expressType = in.readString();
        paymentType = in.readString();
        senderPhone = in.readString();
        receiverPhone = in.readString();
        senderAddress = in.readString();
        receiverAddress = in.readString();
        addressDescription = in.readString();
        greaterThan50 = in.readByte() != 0;
        price = in.readString();
        distance = in.readString();
        orderState = in.readString();
        isClassification = in.readByte() != 0;
        createDate = in.readString();
        motorcycleId = in.readInt();
        isReceived = in.readByte() != 0;
        orderStateNumber = in.readInt();
    }

    /**
     * Used by Gson; every field starts at 0, false or null.
     */
    public Order() {

    }

    public int getId() {
        return id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses the text as a float and drops the fraction: "12.9" gives 12 and "-3.5" gives -3,
     * while a value past the int range is capped by the cast. Text that is not a number, such as
     * "abc", logs the stack trace and gives 0.
     */
    public int getPriceValue() {
        int price = 0;
        try {
            price = (int) Float.valueOf(this.price).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return price;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getOrderStateNumber() {
        return orderStateNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(expressType);
        dest.writeString(paymentType);
        dest.writeString(senderPhone);
        dest.writeString(receiverPhone);
        dest.writeString(senderAddress);
        dest.writeString(receiverAddress);
        dest.writeString(addressDescription);
        dest.writeByte((byte) (greaterThan50 ? 1 : 0));
        dest.writeString(price);
        dest.writeString(distance);
        dest.writeString(orderState);
        dest.writeByte((byte) (isClassification ? 1 : 0));
        dest.writeString(createDate);
        dest.writeInt(motorcycleId);
        dest.writeByte((byte) (isReceived ? 1 : 0));
        dest.writeInt(orderStateNumber);
    }
}
