/*
 * Re-submits an earlier order as a new one. requestAgain copies selected fields into pendingOrder,
 * records the endpoint URL for logging and analytics, and starts a POST whose body getRequestBody
 * serialises from pendingOrder. The reply's orderID is checked for error codes before being passed
 * on as the new id. Because the body comes from instance state, each instance holds one pending
 * order at a time.
 */
package ir.melnovio.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONObject;

import ir.melnovio.model.Order2;

public class RequestAgainRequest extends ApiClient {

    public interface RequestAgainCallback {
        void onCode(int code);
        void onMessage(String message);
    }
    /**
     * Shared by all instances, it holds the URL built by the most recent requestAgain call.
     */
    public static String lastUrl="";

    private Order2 pendingOrder;

    public RequestAgainRequest(Context context) {
        super(context);
    }

    /**
     * Gson maps the reply's orderID onto orderId; when the key is absent it stays 0.
     */
    public static class RequestAgainResponse {
        @SerializedName("orderID")
        private int orderId;

        public int getOrderId() {
            return orderId;
        }
    }

    /**
     * Builds a new Order2 carrying only the fields listed here; id, moto data, state and anything
     * else not set stay at Order2's defaults.
     */
    private Order2 copyOrder(Order2 o) {

        Order2 c = new Order2();
        c.setPayTypeCode(o.getPayTypeCode());
        c.setPrice(o.getPriceInt());
        c.setPriceWithCommission(o.getPriceWithCommission());
        c.setAddresses(o.getAddresses());
        c.setExpressType(o.getExpressTypeCode());
        c.setBikeEstimatedTime(o.getBikeEstimatedTime());
        c.setPayer(o.getPayerId());
        c.setSeveral(o.getSeveral());
        c.setUser(o.getUser());
        c.setBigPackage(o.isBigPackage());
        c.setPackageValueInToman(o.getPackageValueInToman());
        c.setGreaterThan50(o.isGreaterThan50());
        c.setSweep(o.isSweep());
        c.setDiscountCode(o.getDiscountCode());
        c.setOwnerName(o.getOwnerName());
        c.setNationalCode(o.getNationalCode());
        c.setOrderItems(o.getOrderItemsList());
        return c;

    }

    public ApiClient requestAgain(Order2 o, final RequestAgainCallback callback, ErrorCallback errorCallback) {
        pendingOrder = copyOrder(o);

        String url = getBaseUrl() + "/V3/user/RequestAgain";
        try {
            URL parsedUrl = new URL(url);
            // The URI is rebuilt from the parsed parts only for logging and the analytics event;
            // the request below still uses the original url string, and a parse failure only
            // prints a trace without stopping it.
            URI uri = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(), parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef());
            Log.i("QQQ", uri.toURL().toString());
            lastUrl = uri.toURL().toString();
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id_a12");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name_create");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
            FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            FirebaseCrash.logcat(Log.INFO,"order_url",lastUrl );
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        super.request("POST", url, null, new SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {
                try {
                    JSONObject s = new JSONObject(res);
                    // orderID below 0 sends the server's Message to onMessage and 0 sends a fixed
                    // local message; a positive id, a missing key or a body that is not a JSON
                    // object falls through to onCode, so {"orderID":57} gives onCode(57). If
                    // Message is missing, the exception is caught and a negative id reaches
                    // onCode.
                    if(s.has("orderID")) {
                        if(s.getInt("orderID") < 0) {
                            callback.onMessage(s.getString("Message"));
                            return;
                        } else if(s.getInt("orderID") == 0) {
                            callback.onMessage("خطایی رخ داده");
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                RequestAgainResponse response = new Gson().fromJson(res, RequestAgainResponse.class);
                callback.onCode(response.getOrderId());
            }
        }, errorCallback);

        return this;

    }

    @Override
    public String getRequestBody() {
        // Gson writes null as "null" if requestAgain has not yet set pendingOrder.
        return new Gson().toJson(pendingOrder);
    }
}
