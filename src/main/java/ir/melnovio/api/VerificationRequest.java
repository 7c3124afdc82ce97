/*
 * Posts a phone number and SMS code and sorts the reply three ways. A wrong code goes to onError,
 * a right code for a known user goes to onRegisteredUser, and a right code for a new user goes to
 * onUnregisteredUser. verifyCode stores both the body that getRequestBody serializes and the
 * callback that the reply handler reads.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Sends the phone number along with the verification code received by SMS to check whether the codes match and the user can register
 */
public class VerificationRequest extends ApiClient {

    private VerificationBody body;
    /**
     * Read through VerificationRequest.this when the reply arrives, so calling verifyCode again on
     * the same instance before then sends the earlier reply to the newer callback.
     */
    private VerificationCallback callback;

    /**
     * Callback to handle the API's response
     */
    public interface VerificationCallback {
        /**
         * Called with no details; HTTP and transport failures go to errorCallback instead.
         */
        void onError();

        void onRegisteredUser(VerificationResponse verificationResponse);

        void onUnregisteredUser(VerificationResponse verificationResponse);
    }

    /**
     * API's response to a verification attempt
     */
    public static class VerificationResponse {
        @SerializedName("IsRegisteredUser")
        private boolean registeredUser;
        @SerializedName("IsCorrectCode")
        private boolean correctCode;

        public boolean getRegisteredUser() {
            return registeredUser;
        }

        public boolean getCorrectCode() {
            return correctCode;
        }
    }

    /**
     * Data sent to the API in order to verify the user's phone number and proceed with the registration process
     */
    public static class VerificationBody {
        @SerializedName("phoneNumber")
        private String phoneNumber;
        @SerializedName("VerificationCode")
        private String verificationCode;

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
        }
    }

    public VerificationRequest(Context context) {
        super(context);
    }

    public VerificationRequest verifyCode(String phoneNumber, String verificationCode, final VerificationCallback callback, ErrorCallback errorCallback) {
        // A fresh body is built on each call, so getRequestBody sends the latest phone number and
        // code.
        body = new VerificationBody();
        body.setPhoneNumber(phoneNumber);
        body.setVerificationCode(verificationCode);
        this.callback = callback;

        super.request("POST", getBaseUrl() + "/Register/CheckVerificationCode", null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                Gson gson = new Gson();
                VerificationResponse verificationResponse = gson.fromJson(response, VerificationResponse.class);
                // IsCorrectCode is checked first, so IsRegisteredUser is ignored for a wrong code.
                // A reply missing either key reads as false under Gson's defaults; for example, {}
                // goes to onError.
                if (verificationResponse.getCorrectCode()) {
                    if (verificationResponse.getRegisteredUser()) {
                        VerificationRequest.this.callback.onRegisteredUser(verificationResponse);
                    } else {
                        VerificationRequest.this.callback.onUnregisteredUser(verificationResponse);
                    }
                } else {
                    VerificationRequest.this.callback.onError();
                }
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
