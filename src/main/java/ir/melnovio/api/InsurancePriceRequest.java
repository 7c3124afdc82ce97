/*
 * Asks the server for an insurance price. fetchInsurancePrice fills the body field and queues a
 * POST, and getRequestBody later serializes that body with Gson as itemValue and itemType. The
 * plain-text reply is parsed as an integer and passed to onPrice.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Fetches the cost of insurance
 */
public class InsurancePriceRequest extends ApiClient {

    /**
     * Set by fetchInsurancePrice and read by getRequestBody, so a request body exists only after
     * fetchInsurancePrice has run.
     */
    InsuranceBody body;

    /**
     * Callback to handle the API's response
     */
    public interface InsurancePriceCallback {
        void onPrice(int price);
    }

    /**
     * Data submitted to the API to receive the corresponding insurance price
     */
    public static class InsuranceBody {
        @SerializedName("itemValue")
        private int itemValue;
        @SerializedName("itemType")
        private int itemType;

        public void setItemValue(int itemValue) {
            this.itemValue = itemValue;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
    }

    public InsurancePriceRequest(Context context) {
        super(context);
    }

    public ApiClient fetchInsurancePrice(int itemValue, byte insuranceType, final InsurancePriceCallback callback, ErrorCallback errorCallback) {
        body = new InsuranceBody();
        body.setItemValue(itemValue);
        // The byte insurance type widens to int unchanged; for example, 2 is sent as itemType 2.
        body.setItemType(insuranceType);

        super.request("POST", getBaseUrl() + "/user/GetInsurancePrice", null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                // Integer.valueOf accepts only a whole number such as 15000. A reply like 15000.0
                // or false throws NumberFormatException before onPrice runs.
                callback.onPrice(Integer.valueOf(response));
            }
        }, errorCallback);
        return this;
    }

    @Override
    public String getRequestBody() {
        Gson gson = new Gson();
        return gson.toJson(body);
    }
}
