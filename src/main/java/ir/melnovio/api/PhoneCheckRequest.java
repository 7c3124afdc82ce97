/*
 * Posts a phone number and device id for checking and reports the server's State and Message
 * reply. A true State passes the whole parsed response to onResult, and a false one passes only
 * its Message to onError. checkPhoneNumber must run before getRequestBody, because getRequestBody
 * serializes the body that checkPhoneNumber stores.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Verifies the user's phone number by sending it to the API
 */
public class PhoneCheckRequest extends ApiClient {

    /**
     * Serialized as phoneNumber and DeviceId by getRequestBody; null until checkPhoneNumber runs.
     */
    private PhoneCheckBody body;
    private PhoneCheckCallback callback;

    /**
     * Callback used to handle the API's response
     */
    public interface PhoneCheckCallback {
        void onResult(PhoneCheckResponse response);
        void onError(String message);
    }

    /**
     * API's response containing a State that indicates success or error and additional Message that could contain additional information
     */
    public static class PhoneCheckResponse {
        @SerializedName("State")
        private boolean state;
        @SerializedName("Message")
        private String message;

        public boolean getState() {
            return state;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Data submitted to the API for phone verification
     */
    public static class PhoneCheckBody {

        @SerializedName("phoneNumber")
        private String phoneNumber;
        @SerializedName("DeviceId")
        private String deviceId;

        public PhoneCheckBody(String phoneNumber, String deviceId) {
            this.phoneNumber = phoneNumber;
            this.deviceId = deviceId;
        }
    }

    public PhoneCheckRequest(Context context) {
        super(context);
    }

    public PhoneCheckRequest checkPhoneNumber(String phoneNumber, String deviceId, final PhoneCheckCallback callback, ErrorCallback errorCallback) {
        // A new body is built on each call, so a reused instance sends only the latest number and
        // device id.
        body = new PhoneCheckBody(phoneNumber, deviceId);
        this.callback = callback;

        // Transport and HTTP failures go to errorCallback; onError below only covers a reply the
        // server marked as failed.
        super.request("POST", getBaseUrl() + "/V2/Register/CheckPhoneNumber", null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                Gson gson = new Gson();
                PhoneCheckResponse phoneCheckResponse = gson.fromJson(response, PhoneCheckResponse.class);

                // A reply with no State key parses as false under Gson's default, so it is
                // reported through onError with whatever Message holds, possibly null.
                if (phoneCheckResponse.getState())
                    callback.onResult(phoneCheckResponse);
                else
                    callback.onError(phoneCheckResponse.getMessage());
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
