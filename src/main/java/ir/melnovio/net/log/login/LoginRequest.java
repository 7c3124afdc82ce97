/*
 * Exchanges a phone number and a verification code for a token by POSTing JSON to
 * /gateway/api/Login/ByVerification under the fallback URL. loginByVerification fills loginBody
 * and registers the request; its success handler reads the response's value field and hands it to
 * TokenCallback. By default an error logs the user out when the context is a BaseActivity.
 * withoutLogoutOnError switches that off, so errors go to the base class handler instead.
 */
package ir.melnovio.net.log.login;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.api.ApiClient;
import ir.melnovio.ui.activities.BaseActivity;

public class LoginRequest extends ApiClient {

    private LoginBody loginBody;
    /**
     * Starts true, and only withoutLogoutOnError clears it, so that call has to come before the
     * request can fail.
     */
    private boolean redirectOnError = true;

    public LoginRequest(Context context) {
        super(context);
    }

    public ApiClient loginByVerification(String phoneNumber, String verificationCode, final TokenCallback callback, final ErrorCallback errorCallback) {
        loginBody = new LoginBody();
        loginBody.setPhoneNumber(phoneNumber);
        loginBody.setCode(verificationCode);

        super.request("POST", ApiClient.getFallbackUrl() + "/gateway/api/Login/ByVerification", null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int responseCode) {
                // The response is expected to look like {"value":"..."}; if the value field is
                // missing, onToken receives null.
                LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);
                callback.onToken(loginResponse.getValue());
            }
        }, errorCallback);

        return this;
    }

    @Override
    protected void handleError(String url, int statusCode, String message, final Throwable exception, final ErrorCallback errorCallback, View.OnClickListener onTryAgainClickListener) {
        // Both checks are needed, because logout takes a BaseActivity: with any other Context,
        // errors reach the base handler even while redirectOnError is true. In the logout branch
        // errorCallback is never called.
        if (redirectOnError && getContext() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)getContext();
            logout(baseActivity);
        } else {
            super.handleError(url, statusCode, message, exception, errorCallback, onTryAgainClickListener);
        }
    }

    @Override
    protected void refreshAndRetry(String url, ErrorCallback errorCallback, View.OnClickListener retry) {
        // intentionally does nothing
    }

    @Override
    public String getRequestBody() {
        // Serializes phoneNumber and code under those JSON keys; loginBody is null until
        // loginByVerification has run.
        return new Gson().toJson(loginBody);
    }

    /**
     * Disables the logout that otherwise happens on a request error.
     * @return this request
     */
    public LoginRequest withoutLogoutOnError() {
        // Returns this so the call can sit between construction and loginByVerification in one
        // chain.
        redirectOnError = false;
        return this;
    }

    public interface TokenCallback {
        void onToken(String token);
    }

    private static class LoginBody {
        @SerializedName("phoneNumber")
        private String phoneNumber;
        @SerializedName("code")
        private String code;

        public void setPhoneNumber(String phone) {
            this.phoneNumber = phone;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    private static class LoginResponse {
        @SerializedName("value")
        private String value;

        public String getValue() {
            return value;
        }
    }
}
