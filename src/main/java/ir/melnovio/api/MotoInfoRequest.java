/*
 * Loads the details for one idmoto and turns the JSON reply into a Driver for the callback. A
 * reply of the literal false is handled separately: inside a BaseActivity it triggers the
 * inherited logout, and elsewhere it is reported as an error with code 999.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;

import ir.melnovio.model.Driver;
import ir.melnovio.ui.activities.BaseActivity;

/**
 * Fetches the service provider info from the API
 */
public class MotoInfoRequest extends ApiClient {

    /**
     * Callback used to handle the API's response. Driver is the service provider.
     */
    public interface MotoInfoCallback {
        void onMotoInfo(Driver moto);
    }

    public MotoInfoRequest(Context context) {
        super(context);
    }

    public ApiClient fetchMotoInfo(int driverId, final MotoInfoCallback callback, final ErrorCallback errorCallback) {
        final String url = getBaseUrl() + "/moto/GetMotoInfo?idmoto=" + driverId;
        super.request("GET", url, null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                // The constant is compared first, so a null response skips this branch instead of
                // throwing here.
                if ("false".equals(response)) {
                    if (getContext() instanceof BaseActivity) {
                        logout((BaseActivity) getContext());
                        return;
                    } else {
                        // The fixed message, the code 999 and the request URL go to the error
                        // callback's onHttpError, and the success callback is not called.
                        errorCallback.onHttpError("سفیری با عنوان شما یافت نشده با پشتیبانی تماس بگیرید", 999, url);
                        return;
                    }
                }
                Gson gson = new Gson();
                Driver moto = gson.fromJson(response, Driver.class);
                callback.onMotoInfo(moto);
            }
        }, errorCallback);
        return this;
    }
}
