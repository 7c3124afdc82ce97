/*
 * Sends a driver's answer to an order as a GET query and maps the plain-text reply onto callbacks:
 * onResponse fires first on every successful reply, then exactly one of onAccepted, onRejected or
 * onUnknown.
 */
package ir.melnovio.api;

import android.content.Context;

public class AnswerOrderRequest extends ApiClient {

    public interface AnswerCallback {
        void onAccepted();
        void onRejected();
        void onUnknown();
        void onResponse();
    }

    public AnswerOrderRequest(Context context) {
        super(context);
    }

    /**
     * Returns this client so the caller can chain execute(); all four ints go into the query as
     * they are.
     */
    public ApiClient setAnswer(int orderId, int motoId, int answerNumber, int estimatedTime, final AnswerCallback callback, ErrorCallback errorCallback) {

        super.request("GET", getBaseUrl() + "/service/setAnswerToOrder?orderId=" + orderId + "&&answerNumber=" + answerNumber+"&&motoID=" +motoId+"&&estimatedtime=" + estimatedTime, null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {

                callback.onResponse();

                // Matching is exact and case-sensitive, so a quoted or padded reply lands in
                // onUnknown.
                if(res.equals("true")) {
                    callback.onAccepted();
                } else if(res.equals("false")) {
                    callback.onRejected();
                } else {
                    callback.onUnknown();
                }

            }
        }, errorCallback);

        return this;

    }

}
