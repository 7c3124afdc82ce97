/*
 * Submits a new order as a POST whose JSON body is a field-by-field copy of the caller's order,
 * serialized by getRequestBody. Before the request is queued, createOrder records the encoded
 * target URL in the static lastOrderUrl and logs an analytics event and a crash-log line. The
 * reply is first checked for a non-positive orderID, which goes to onError; otherwise it is read
 * into OrderResponse and its id goes to onCreated.
 */
package ir.melnovio.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.model.Order2;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends a new order to the API.
 */
public class OrderCreator extends ApiClient {
    /**
     * Static, so it holds the URL of the latest createOrder call across all instances. It starts
     * empty and keeps its old value if URL parsing fails.
     */
    public static String lastOrderUrl = "";
    private Order2 order;

    public OrderCreator(Context context) {
        super(context);
    }

    /**
     * Callback to handle the API's response.
     */
    public interface OrderCallback {
        void onCreated(int orderId);
        void onError(String responseMessage);
    }

    /**
     * API response when an order is successfully created
     */
    public static class OrderResponse {
        @SerializedName("orderID")
        private int orderId;

        public int getOrderId() {
            return orderId;
        }
    }

    /**
     * Creates a copy of the specified order.
     *
     * @param order Source order.
     * @return The copy
     */
    private Order2 copyOrder(Order2 order) {
        // Only the fields set below reach the request body; any other field keeps the value a new
        // Order2 has.
        Order2 res = new Order2();

        res.setPayTypeCode(order.getPayTypeCode());
        res.setPrice(order.getPriceInt());
        res.setPriceWithCommission(order.getPriceWithCommission());
        res.setAddresses(order.getAddresses());
        res.setExpressType(order.getExpressTypeCode());
        res.setBikeEstimatedTime(order.getBikeEstimatedTime());
        res.setPayer(order.getPayerId());
        res.setSeveral(order.getSeveral());
        res.setUser(order.getUser());
        res.setBigPackage(order.isBigPackage());
        res.setPackageValueInToman(order.getPackageValueInToman());
        res.setGreaterThan50(order.isGreaterThan50());
        res.setSweep(order.isSweep());
        res.setDiscountCode(order.getDiscountCode());
        res.setOwnerName(order.getOwnerName());
        res.setNationalCode(order.getNationalCode());
        res.setOrderItems(order.getOrderItemsList());

        return res;
    }

    /**
     * Sends the specified order to the API.
     *
     * @param order         The order
     * @param callback      Success callback
     * @param errorCallback Error callback
     * @return This request (Fluent interface)
     */
    public ApiClient createOrder(Order2 order, final OrderCallback callback, ErrorCallback errorCallback) {
        // getRequestBody serializes this copy, so createOrder must run before the body is read.
        this.order = copyOrder(order);
        String url = getBaseUrl() + "/V4/user/CreateOrder";
        try {
            URL parsedUrl = new URL(url);
            // The multi-argument URI constructor quotes illegal characters in each component, so
            // toString gives the encoded form of the URL.
            URI uri = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef());
            Log.i("QQQ", uri.toURL().toString());
            lastOrderUrl = uri.toURL().toString();

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_a12");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name_create");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            FirebaseCrash.logcat(Log.INFO, "order_url", lastOrderUrl);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        super.request("POST", url, null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // An orderID below zero passes the server's Message to onError, zero gets a
                    // fixed message, and any other reply falls through to onCreated. For example,
                    // {orderID:-1, Message:m} gives onError(m) and {orderID:42} gives
                    // onCreated(42).
                    if (obj.has("orderID")) {
                        if (obj.getInt("orderID") < 0) {
                            callback.onError(obj.getString("Message"));
                            return;
                        } else if (obj.getInt("orderID") == 0) {
                            callback.onError("خطایی رخ داده");
                            return;
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
                // A reply that is not a JSON object is only logged above and then reaches this
                // Gson parse. An object without orderID reaches onCreated with 0, Gson's default
                // for the missing int.
                Gson gson = new Gson();
                OrderResponse orderResponse = gson.fromJson(response, OrderResponse.class);
                callback.onCreated(orderResponse.getOrderId());
            }
        }, errorCallback);
        return this;
    }

    @Override
    public String getRequestBody() {
        Gson gson = new Gson();
        return gson.toJson(order);
    }
}
