/*
 * Fetches one page of the user's active orders with a GET whose query carries the page size, page
 * index and phone number. The JSON reply is parsed with Gson and its Data list goes to the
 * caller's callback, while failures go to the error callback handed to the inherited request
 * method.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.model.Order;

import java.util.List;

public class ActiveOrdersRequest extends ApiClient {
    public ActiveOrdersRequest(Context context) {
        super(context);
    }

    public interface ActiveOrdersCallback {
        void onOrders(List<Order> orders);
    }

    public static class ActiveOrdersResponse {
        @SerializedName("Data")
        public List<Order> data;

        public List<Order> getData() {
            return data;
        }
    }

    public ApiClient fetchActiveOrders(String phoneNumber, int page, int pageSize, final ActiveOrdersCallback callback, ErrorCallback errorCallback) {
        super.request("GET", getBaseUrl() + "/user/v2/GetActiveOrders?PageSize=" + pageSize + "&&PageIndex=" + page + "&&phonenumber=" + phoneNumber, null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                Gson gson = new Gson();
                ActiveOrdersResponse ordersResponse = gson.fromJson(response, ActiveOrdersResponse.class);
                // Gson leaves data null when the reply has no Data key, so onOrders can be called
                // with null rather than an empty list.
                callback.onOrders(ordersResponse.getData());
            }
        }, errorCallback);
        return this;
    }
}
