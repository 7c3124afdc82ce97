/*
 * Holds one delivery order as Gson reads it from server JSON through the SerializedName keys, and
 * passes it between Android components as a Parcelable. Codes for payer, pay type and express type
 * are kept as strings and turned into ints by getters that fall back to defaults when the text
 * does not parse. The discount, trip options and extra data fields are transient, so default Gson
 * and the parcel both skip them; they are filled through setters or created empty on first access.
 * Several getters prefer the order's own value and fall back to the trip options when it is unset.
 * Status text comes from orderState, while the stop number comes from currentOrderState.
 */
package ir.melnovio.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.location.AppUtils;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;

public class Order2 implements Parcelable {

    /**
     * Stays -1 until the server JSON or setId supplies an id.
     */
    @SerializedName("ID")
    private int id = -1;
    @Expose
    private boolean isDirect;
    @SerializedName("ExpressType")
    private String expressType;
    @SerializedName("nationalCode")
    private String nationalCode;
    @SerializedName("Payer")
    private String payer = "0";// 0=sender, 1=receiver
    /**
     * Defaults to "1", which getPayTypeCode reports as 1 and isCreditPayment treats as credit.
     */
    @SerializedName("PayType")
    private String payType = "1";
    @SerializedName("GreaterThan50")
    private boolean greaterThan50;
    @SerializedName("MotoID")
    private int motoId;
    @SerializedName("MotoPlaque")
    private String motoPlaque;
    @SerializedName("MotoName")
    private String motoName;
    @SerializedName("OrderState")
    private int orderState;
    @SerializedName("Several")
    private int several;
    /**
     * Transient fields are skipped by Gson's default settings even though they carry
     * SerializedName, and writeToParcel does not write them either.
     */
    @SerializedName("discount_data")
    private transient Discount discountData;
    @SerializedName("trip_options")
    private transient PacketInsurance tripOptions;
    /**
     * Boxed so a missing price stays null; getPriceInt turns null into 0.
     */
    @SerializedName("Price")
    private Double price;
    @SerializedName("User")
    private String user;
    @SerializedName("CreateDate")
    private String createDate;
    @SerializedName("DiscountCode")
    private String discountCode;
    @SerializedName("extra_data")
    private transient Destination extraData;
    @SerializedName("BikeEstimatedTime")
    private String bikeEstimatedTime;
    @SerializedName("Sweep")
    private boolean sweep;
    @SerializedName("Delay")
    private int delay;
    @SerializedName("PackageValueInToman")
    private int packageValueInToman;
    @SerializedName("IsBigPackage")
    private boolean isBigPackage;
    @SerializedName("Addresses")
    private List<Address2> addresses;
    @SerializedName("CurrentOrderState")
    private int currentOrderState;
    @SerializedName("PriceWithCommission")
    private Double priceWithCommission;
    @SerializedName("ownerName")
    private String ownerName;
    @SerializedName("orderItems")
    private List<Item> orderItems;

    /**
     * Unlike the Parcel constructor, this one creates trip options, extra data and an empty
     * address list up front.
     */
    public Order2() {
        tripOptions = new PacketInsurance();
        extraData = new Destination();
        addresses = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored in the other. nationalCode, ownerName, orderItems and the transient fields are not
     * in the parcel, so they come back null and their getters supply defaults where they have
     * them.
     */
    protected Order2(Parcel in) {
        isDirect = in.readByte() != 0;
        id = in.readInt();
        expressType = in.readString();
        payer = in.readString();
        payType = in.readString();
        greaterThan50 = in.readByte() != 0;
        motoId = in.readInt();
        motoPlaque = in.readString();
        motoName = in.readString();
        orderState = in.readInt();
        several = in.readInt();
        // readValue keeps a null price distinct from 0.
        price = (Double) in.readValue(Double.class.getClassLoader());
        user = in.readString();
        createDate = in.readString();
        discountCode = in.readString();
        bikeEstimatedTime = in.readString();
        sweep = in.readByte() != 0;
        delay = in.readInt();
        packageValueInToman = in.readInt();
        isBigPackage = in.readByte() != 0;
        addresses = in.createTypedArrayList(Address2.CREATOR);
        currentOrderState = in.readInt();
        priceWithCommission = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Creator<Order2> CREATOR = new Creator<Order2>() {
        @Override
        public Order2 createFromParcel(Parcel in) {
            return new Order2(in);
        }

        @Override
        public Order2[] newArray(int size) {
            return new Order2[size];
        }
    };

    public boolean isSweep() {
        // The order's own flag wins when it is true; when it is false the trip options decide.
        return sweep ? sweep : getTripOptions().isSweepTrip();
    }

    public int getPackageValueInToman() {
        // 0 counts as unset: with packageValueInToman 0 and an insurance value of 50000 in the
        // trip options, the result is 50000.
        return packageValueInToman == 0 ? getTripOptions().getInsuranceValue() : packageValueInToman;
    }

    /**
     * Maps currentOrderState to a rank: for example 10 and 19 give 3, 17 gives 9999, and any state
     * not listed gives -11. getStatusRank clamps negatives to 0, and getStatusText uses the raw
     * rank as the destination number while moving between stops.
     */
    private int rawStatusRank() {
        switch (getCurrentOrderState()) {
            case 13:
                return -6;
            case 12:
                return 2;
            case 18:
                return 2;
            case 10:
                return 3;
            case 2:
                return 0;
            case 3:
                return 0;
            case 15:
                return -8;
            case 11:
                return 4;
            case 0:
                return -1;
            case 16:
                return -9;
            case 14:
                return -7;
            case 4:
                return 1;
            case 5:
                return 1;
            case 1:
                return -1;
            case 8:
                return -4;
            case 6:
                return -2;
            case 9:
                return -5;
            case 7:
                return -3;
            case 17:
                return 9999;
            case 19:
                return 3;
            default:
                return -11;
        }
    }

    public List<Address2> getAddresses() {
        if (addresses == null) {
            this.addresses = new ArrayList<>();
        }

        return addresses;
    }

    public int getPriceWithCommission() {
        // Falls back to the plain price when no commission price was set; the double is truncated
        // by intValue.
        return priceWithCommission == null ? getPriceInt() : priceWithCommission.intValue();
    }

    public int getTotalQuantity() {
        int count = 0;
        // Sums each item's value, so an empty or missing item list gives 0.
        for (Item item : getOrderItemsList()) {
            count += item.getItemValue();
        }

        return count;
    }

    public String getStatusText(Context context) {
        int resId = 0;

        // Switches on orderState, not currentOrderState; states outside 1 to 10 leave resId at 0
        // and produce "---".
        switch (getOrderState()) {
            case 1:
                resId = R.string.searching_bike;
                break;
            case 2:
                resId = R.string.moving_to_source;
                break;
            case 3:
                int rank = rawStatusRank();
                if (hasMultipleStops()) {
                    // With more than two stops the text names which destination is being
                    // approached; for example, currentOrderState 11 gives rank 4.
                    return String.format(context.getString(R.string.moving_to_destination_of_s), AppUtils.getAlphabeticalDigit(context, rank));
                } else {
                    resId = R.string.moving_to_destination;
                }
                break;
            case 4:
                resId = R.string.delivered;
                break;
            case 5:
                resId = R.string.done_completelly;
                break;
            case 6:
                resId = R.string.canceled;
                break;
            case 7:
                resId = R.string.canceled_by_admin;
                break;
            case 8:
                resId = R.string.rejected_by_bike;
                break;
            case 9:
                resId = R.string.order_not_accepted_from_any_bike;
                break;
            case 10:
                resId = R.string.on_comeback;
                break;
        }

        return resId != 0 ? context.getString(resId) : "---";
    }

    public void setCurrentOrderState(int currentOrderState) {
        this.currentOrderState = currentOrderState;
    }

    public void setDiscountData(Discount discountData) {
        this.discountData = discountData;
    }

    public void setTripOptions(PacketInsurance tripOptions) {
        // A null argument is ignored and the current trip options stay. Otherwise the sweep,
        // insurance and unusual-packet values are copied into the order's own fields, so they also
        // reach the parcel.
        if (tripOptions != null) {
            setSweep(tripOptions.isSweepTrip());
            setPackageValueInToman(tripOptions.getInsuranceValue());
            setBigPackage(tripOptions.isUnusualPacket());
            this.tripOptions = tripOptions;
        }
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setOrderItems(List<Item> orderItems) {
        this.orderItems = orderItems;
    }

    public void setBigPackage(boolean bigPackage) {
        isBigPackage = bigPackage;
    }

    public boolean isCreditPayment() {
        return getPayTypeCode() == 1;
    }

    public void setPayer(int payer) {
        // Stored as text, e.g. 1 becomes "1", matching the form that getPayer and getPayerId read.
        this.payer = payer + "";
    }

    public void clearSavedMotorData(Context context) {
        // Writes an empty string under the key instead of removing it; apply commits the change in
        // the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("GLOBAL_MOTOR_DATA", "").apply();
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setAddresses(List<Address2> addresses) {
        this.addresses = addresses;
    }

    public void setGreaterThan50(boolean greaterThan50) {
        this.greaterThan50 = greaterThan50;
    }

    public boolean hasMultipleStops() {
        // Either count can trigger it: a source and two destinations make three addresses, so the
        // order has multiple stops.
        return getSeveral() > 2 || getAddresses().size() > 2;
    }

    public int getDiscountedPrice() {
        // A fixed discount amount takes precedence over a percentage, and both results are clamped
        // at 0. Example: price 10000 with 15 percent gives 10000 - 1500 = 8500; a fixed discount
        // of 12000 on the same price gives -2000, which is returned as 0.
        if (getDiscount().getDiscountPrice() != 0) {
            int price = (int) (getPriceInt() - getDiscount().getDiscountPrice());
            if (price < 0) price = 0;
            return price;
        } else if (getDiscount().getPercent() != 0) {
            int price = (int) (getPriceInt() - getPriceInt() * (getDiscount().getPercent() / 100f));
            if (price < 0) price = 0;
            return price;
        } else {
            return getPriceInt();
        }
    }

    public String getFormattedCreateDate(Context context) {
        // Any failure in formatting, including a null date, yields the unknown string instead of
        // an exception.
        try {
            return AppUtils.formatDate(context, getCreateDate());
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.unknown);
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public void setSweep(boolean sweep) {
        this.sweep = sweep;
    }

    public String getTimeText(Context context) {
        try {
            // Expects a date and a time joined by "T": text such as xT14:35:20 yields 14:35. A
            // null date, or one without "T" or ":", throws inside the try and ends in the unknown
            // string.
            String[] parts = getCreateDate().split("T");
            String time = parts[1];
            parts = time.split(":");
            time = parts[0] + ":" + parts[1];
            return AppUtils.toPersianDigits(time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return context.getString(R.string.unknown);
    }

    public void setExpressType(int expressType) {
        this.expressType = expressType + "";
    }

    public void setBikeEstimatedTime(String bikeEstimatedTime) {
        this.bikeEstimatedTime = bikeEstimatedTime;
    }

    public boolean isInTransit() {
        // Uses the non-short-circuit | on booleans, so all three comparisons run; the result is
        // true for states 2, 3 and 10.
        return getOrderState() == 2 | getOrderState() == 3 | getOrderState() == 10;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPayerText(Context context) {
        // getPayer turns null, empty and the text null into empty, which is shown as unknown;
        // codes other than "0" and "1" are shown as stored.
        if (getPayer().isEmpty()) return context.getString(R.string.unknown);
        else if (payer.equals("1")) return context.getString(R.string.receiver);
        else if (payer.equals("0")) return context.getString(R.string.sender);
        else return payer;
    }

    public void setPayTypeCode(int payTypeCode) {
        this.payType = payTypeCode + "";
    }

    public void setMotoPlaque(String motoPlaque) {
        this.motoPlaque = motoPlaque;
    }

    public boolean isAvailable() {
        // Returns true for every order.
        return true;
    }

    public int getStatusRank() {
        int rank = rawStatusRank();
        // Negative raw ranks, including the -11 default, are reported as 0.
        return rank < 0 ? 0 : rank;
    }

    public String getExpressTypeText(Context context) {
        // Codes other than 1 and 2 return the stored text unchanged.
        if (getExpressTypeCode() == 1) {
            return context.getString(R.string.goods);
        } else if (getExpressTypeCode() == 2) {
            return context.getString(R.string.passenger);
        } else return expressType;
    }

    public void setMotoId(int motoId) {
        this.motoId = motoId;
    }

    public void setMotoName(String motoName) {
        this.motoName = motoName;
    }

    public String getPaymentMethodText(Context context) {
        // getPayTypeCode returns only 1 or 2, so every order that is not credit shows as cash.
        return context.getString(getPayTypeCode() == 1 ? R.string.credit_ : R.string.cash_);
    }

    public List<Item> getOrderItemsList() {
        if (orderItems == null) this.orderItems = new ArrayList<>();
        return orderItems;
    }

    public void setSeveral(int several) {
        this.several = several;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPrice(int price) {
        this.price = (double) price;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public boolean isCanceled() {
        return getOrderState() == 7 | getOrderState() == 9 | getOrderState() == 6;
    }

    public Discount getDiscount() {
        if (discountData == null) discountData = new Discount();
        return discountData;
    }

    public void setPackageValueInToman(int packageValueInToman) {
        this.packageValueInToman = packageValueInToman;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public int getCurrentOrderState() {
        return currentOrderState;
    }

    public void setPriceWithCommission(int priceWithCommission) {
        this.priceWithCommission = (double) priceWithCommission;
    }

    public boolean isBigPackage() {
        return isBigPackage ? isBigPackage : getTripOptions().isUnusualPacket();
    }

    public String getBikeEstimatedTime() {
        return bikeEstimatedTime;
    }

    public String getPayer() {
        // The literal text null is treated the same as a missing payer.
        return payer == null || payer.isEmpty() || payer.equals("null") ? "" : payer;
    }

    public int getPayerId() {//0: sender ; 1: receiver
        try {
            // Non-numeric or null payer text fails to parse and falls back to 0, the sender.
            return Integer.valueOf(payer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Destination getExtraData() {
        // When the field is null this returns a new empty Destination each time without storing
        // it, unlike getTripOptions and getDiscount.
        if (extraData == null) return new Destination();
        return extraData;
    }

    public PacketInsurance getTripOptions() {
        if (tripOptions == null) tripOptions = new PacketInsurance();
        return tripOptions;
    }

    public int getId() {
        return id;
    }

    public int getExpressTypeCode() {//1: goods; 2: passenger
        try {
            // Text that is not a number maps to 2 only for one specific label and to 1 otherwise;
            // a null value also ends up as 1.
            return Integer.valueOf(expressType);
        } catch (NumberFormatException e) {
            return "مسافر".equals(expressType) || "2".equals(expressType) ? 2 : 1;
        }
    }

    public int getPayTypeCode() {
        int type = 0;
        try {
            // Non-numeric text becomes 1 for one specific label and 0 otherwise, and then any
            // value but 1 or 2 is reported as 2. So "1" gives 1, while "0", "5" or null all give
            // 2.
            type = Integer.valueOf(payType);
        } catch (NumberFormatException e) {
            try {
                type = "اعتباری".equals(payType) ? 1 : 0;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }


        return type == 1 || type == 2 ? type : 2;
    }

    public boolean isGreaterThan50() {
        return greaterThan50;
    }

    public int getMotoId() {
        return motoId;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getSeveral() {
        return several;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order, field for field.
        dest.writeByte((byte) (isDirect ? 1 : 0));
        dest.writeInt(id);
        dest.writeString(expressType);
        dest.writeString(payer);
        dest.writeString(payType);
        dest.writeByte((byte) (greaterThan50 ? 1 : 0));
        dest.writeInt(motoId);
        dest.writeString(motoPlaque);
        dest.writeString(motoName);
        dest.writeInt(orderState);
        dest.writeInt(several);
        dest.writeValue(price);
        dest.writeString(user);
        dest.writeString(createDate);
        dest.writeString(discountCode);
        dest.writeString(bikeEstimatedTime);
        dest.writeByte((byte) (sweep ? 1 : 0));
        dest.writeInt(delay);
        dest.writeInt(packageValueInToman);
        dest.writeByte((byte) (isBigPackage ? 1 : 0));
        // A null list is written as -1, which createTypedArrayList reads back as null;
        // getAddresses replaces that with an empty list.
        dest.writeTypedList(addresses);
        dest.writeInt(currentOrderState);
        dest.writeValue(priceWithCommission);
    }

    public int getPriceInt() {
        // Stores 0 back into the field, so later reads also see 0.
        if (price == null) price = 0d;
        return price.intValue();
    }

    public String getUser() {
        return user;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Gson-filled holder for current_destination; it has no setter.
     */
    public static class Destination {
        @SerializedName("current_destination")
        private int currentDestination;

        public int getCurrentDestination() {
            return currentDestination;
        }
    }
}
