/*
 * Loads an order's details from the V2 endpoint, parsing the reply straight into Order2, and
 * retries through OrderInfoRequest when that endpoint reports failure. Either way the same
 * callback receives the order and the same errorCallback receives errors.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import ir.melnovio.model.Order2;

public class OrderInfoV2Request extends ApiClient {

    public interface OrderInfoV2Callback {
        void onOrderInfo(Order2 order);
    }

    public OrderInfoV2Request(Context context) {
        super(context);
    }

    public ApiClient loadOrderInfoV2(final int orderId, final OrderInfoV2Callback callback, final ErrorCallback errorCallback) {

        super.request("GET", getBaseUrl() + "/V2/moto/GetOrderInfo?idorder="+ orderId, null, new SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) throws JSONException {

                // The reply must be a JSON object; any other body makes the constructor throw
                // JSONException out of onSuccess.
                JSONObject object = new JSONObject(res);

                // fall back to the older endpoint when this one reports failure
                if(object.has("status") && object.getBoolean("status") == false) {
                    // The fallback runs as a new request executed at once; returning here keeps
                    // the failed reply from also being parsed as an order.
                    new OrderInfoRequest(getContext()).loadOrderInfo(orderId, new OrderInfoRequest.OrderInfoCallback() {
                        @Override
                        public void onOrderInfo(Order2 order) {
                            callback.onOrderInfo(order);
                        }
                    }, errorCallback).execute();
                    return;
                }

                Order2 order = new Gson().fromJson(res, Order2.class);
                callback.onOrderInfo(order);

            }
        }, errorCallback);

        return this;

    }

}
