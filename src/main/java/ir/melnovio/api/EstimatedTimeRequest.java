/*
 * Asks the server for an order's estimated time by order id and passes the estimatedtime and
 * idmoto values from the JSON reply to the callback.
 */
package ir.melnovio.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class EstimatedTimeRequest extends ApiClient {
    public EstimatedTimeRequest(Context context) {
        super(context);
    }

    public interface EstimatedTimeCallback {
        void onEstimate(int estimatedTime, int motoId);
    }

    public ApiClient fetchEstimatedTime(int orderId, final EstimatedTimeCallback callback, ErrorCallback errorCallback) {
        super.request("GET", getBaseUrl() + "/user/Estimatedtime?idorder=" + orderId, null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) throws JSONException {
                // getInt throws JSONException when either key is missing or not convertible to an
                // int. The callback is then not called, and the declared throws hands the
                // exception to the inherited request code.
                JSONObject obj = new JSONObject(response);
                callback.onEstimate(obj.getInt("estimatedtime"), obj.getInt("idmoto"));
            }
        }, errorCallback);
        return this;
    }
}
