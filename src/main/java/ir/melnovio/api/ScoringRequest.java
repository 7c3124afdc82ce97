/*
 * Rates the driver of an order in two chained requests: the order is first loaded through
 * OrderInfoRequest to learn its moto id, then sendScore sends the score as a GET query. Both steps
 * report failures to the same errorCallback.
 */
package ir.melnovio.api;

import android.content.Context;

import ir.melnovio.model.Order2;

public class ScoringRequest extends ApiClient {

    public interface ScoringCallback {
        void onScored();
        void onScoreFailed();
    }

    public ScoringRequest(Context context) {
        super(context);
    }

    private void sendScore(Order2 order, int score, final ScoringCallback callback, ErrorCallback errorCallback) {

        // This request is built and executed inside the first request's callback; only the exact
        // reply "true" counts as scored.
        super.request("GET", getBaseUrl() + "/user/Scoringmoto?idmoto=" + order.getMotoId() + "&&idorder="+order.getId()+"&&rate=" + score, null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {
                if(res.equals("true"))
                    callback.onScored();
                else {
                    callback.onScoreFailed();
                }
            }
        }, errorCallback).execute();

    }

    public ApiClient scoreOrder(int orderId, final int score, final ScoringCallback callback, final ErrorCallback errorCallback) {

        new OrderInfoRequest(getContext()).loadOrderInfo(orderId, new OrderInfoRequest.OrderInfoCallback() {
            @Override
            public void onOrderInfo(Order2 order) {
                sendScore(order, score, callback, errorCallback);
            }
        }, errorCallback).execute();

        return this;

    }
}
