/*
 * Asks the server to cancel a user's order through a GET query and reports the plain-text reply as
 * cancelled or failed.
 */
package ir.melnovio.api;

import android.content.Context;

public class CancelOrderRequest extends ApiClient {

    public interface CancelCallback {
        void onCancelled();
        void onCancelFailed();
    }

    public CancelOrderRequest(Context context) {
        super(context);
    }

    public ApiClient cancelOrder(String phoneNumber, final int orderId, final CancelCallback callback, ErrorCallback errorCallback) {

        super.request("GET", getBaseUrl() + "/user/Cancelorder?phonenumber=" + phoneNumber + "&&idOrder=" + orderId, null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {
                // Only the exact reply "true" counts as cancelled; "false", an error text or any
                // other body goes to onCancelFailed.
                if(res.equals("true"))
                    callback.onCancelled();
                else
                    callback.onCancelFailed();
            }
        }, errorCallback);

        return this;

    }
}
