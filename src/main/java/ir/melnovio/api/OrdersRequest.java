/*
 * Loads one page of a user's orders and passes the list to the callback. The reply is parsed by
 * Gson into OrdersResponse, whose "Data" array becomes the list.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ir.melnovio.model.Order;

public class OrdersRequest extends ApiClient {

    public interface OrdersCallback {
        void onOrdersLoaded(List<Order> orders);
    }

    public OrdersRequest(Context context) {
        super(context);
    }

    public ApiClient loadOrders(String phoneNumber, int pageIndex, int pageSize, final OrdersCallback callback, ErrorCallback errorCallback) {

        super.request("GET", getBaseUrl() + "/user/GetOrders?PageSize="+pageSize+"&&PageIndex="+pageIndex+"&&phonenumber="+phoneNumber, null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {

                OrdersResponse response = new Gson().fromJson(res, OrdersResponse.class);
                // If the reply has no "Data" key the callback receives null rather than an empty
                // list.
                callback.onOrdersLoaded(response.getOrders());

            }
        }, errorCallback);

        return this;

    }

    /**
     * Shape of the paged reply; only the "Data" array is read and Gson ignores any other keys.
     */
    public static class OrdersResponse {
        @SerializedName("Data")
        public List<Order> orders;

        public List<Order> getOrders() {
            return orders;
        }

    }

}
