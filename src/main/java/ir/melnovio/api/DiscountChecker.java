package ir.melnovio.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import ir.melnovio.model.Discount;

/**
 * Sends a discount code for verification
 */
public class DiscountChecker extends ApiClient {

    public DiscountChecker(Context context) {
        super(context);
    }

    /**
     * Sends the specified discount code for verification.
     *
     * @param discount      Discount code
     * @param callback      Success callback
     * @param errorCallback Error callback
     * @return This request (Fluent interface)
     */
    public ApiClient checkDiscount(String discount, final DiscountCallback callback, final ErrorCallback errorCallback) {
        super.request("GET", getBaseUrl() + "/user/checkDiscount?code=" + Uri.encode(discount), null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {

                // A literal "false" body means the code is invalid. Any other body is parsed as a
                // Discount.
                if (response.equals("false")) callback.onInvalid();
                else {
                    Discount discount = new Gson().fromJson(response, Discount.class);
                    callback.onValid(discount);
                }
            }
        }, errorCallback);
        return this;
    }

    /**
     * Callback to handle the API's response
     */
    public interface DiscountCallback {
        void onValid(Discount discount);

        void onInvalid();
    }
}
