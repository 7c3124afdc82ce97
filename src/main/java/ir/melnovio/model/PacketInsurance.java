/*
 * Carries a packet's insurance options, two flags and an insured value, mapped to the server's
 * field names by the Gson annotations and passed between Android components as a Parcelable
 * through CREATOR and writeToParcel.
 */
package ir.melnovio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PacketInsurance implements Parcelable
{
    public static final Creator<PacketInsurance> CREATOR = new Creator<PacketInsurance>()
    {
        public PacketInsurance createFromParcel(Parcel in) {
            return new PacketInsurance(in);
        }

        public PacketInsurance[] newArray(int size) {
            return new PacketInsurance[size];
        }
    };
    @SerializedName("isSweepTrip")
    private boolean sweepTrip;
    @SerializedName("isUnusualPacket")
    private boolean unusualPacket;
    @SerializedName("insuranceValueInToman")
    private int insuranceValue;

    public PacketInsurance() {
    }

    public void setInsuranceValue(int value)
    {
        this.insuranceValue = value;
    }

    public void setSweepTrip(boolean sweepTrip) {
        this.sweepTrip = sweepTrip;
    }

    public boolean isSweepTrip() {
        return this.sweepTrip;
    }

    public void setUnusualPacket(boolean unusualPacket) {
        this.unusualPacket = unusualPacket;
    }

    public boolean isUnusualPacket() {
        return this.unusualPacket;
    }

    public int getInsuranceValue() {
        return this.insuranceValue;
    }

    public boolean hasInsurance() {
        // Zero means uninsured; any other value, negative ones included, counts as insured.
        return getInsuranceValue() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: sweep-trip byte, unusual-packet byte,
        // then the value; each flag is written as 1 or 0.
        dest.writeByte((byte) (this.sweepTrip ? 1 : 0));
        dest.writeByte((byte) (this.unusualPacket ? 1 : 0));
        dest.writeInt(this.insuranceValue);
    }

    protected PacketInsurance(Parcel in) {
        // Any non-zero byte reads back as true.
        this.sweepTrip = in.readByte() != (byte) 0;
        this.unusualPacket = in.readByte() != (byte) 0;
        this.insuranceValue = in.readInt();
    }
}
