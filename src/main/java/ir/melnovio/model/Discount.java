/*
 * Discount values read from JSON, an amount and a whole percent; with no setters, only Gson
 * deserialization fills them.
 */
package ir.melnovio.model;

import com.google.gson.annotations.SerializedName;

public class Discount {


    @SerializedName("DiscountPrice")
    private double discountPrice;
    @SerializedName("percent")
    private int percent;

    public int getPercent() {

        return percent;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }
}
