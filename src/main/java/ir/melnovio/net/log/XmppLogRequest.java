/*
 * Posts one log entry (member id, order id, type and description) as JSON to /Log/LogXmpp under
 * the base URL. The static send builds a request, passes callbacks that ignore every outcome, and
 * executes it. sendLog stores the values in logBody and registers the POST, and getRequestBody
 * serializes that same logBody with Gson. So sendLog has to run before the body is read, and one
 * instance carries one body at a time.
 */
package ir.melnovio.net.log;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.api.ApiClient;

public class XmppLogRequest extends ApiClient {

    private LogBody logBody;

    public XmppLogRequest(Context context) {
        super(context);
    }

    /**
     * Fire-and-forget helper: the success callback and all six error callbacks are empty, so a
     * failed log is dropped with no notice and no retry.
     */
    public static void send(Context context, int memberId, int orderId, String type, String description) {
        XmppLogRequest xmppLogRequest = new XmppLogRequest(context);
        xmppLogRequest.sendLog(memberId, orderId, type, description, new LogCallback() {
            @Override
            public void onLogged() {
            }
        }, new ErrorCallback() {
            @Override
            public void showRetry(View.OnClickListener onRetryListener) {

            }

            @Override
            public void onRequestFinished(ApiClient request) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onHttpError(String body, int statusCode, String url) {

            }

            @Override
            public void showNetworkError(View.OnClickListener onTryAgainListener) {

            }

            @Override
            public void onAuthInvalid() {

            }
        }).execute();
    }

    /**
     * Returns this so the caller can chain execute(); callback must not be null, because the
     * success handler calls it directly.
     */
    public ApiClient sendLog(int memberId, int orderId, String type, String description, final LogCallback callback, ErrorCallback errorCallback) {
        // Replaces any earlier body, so calling sendLog twice on one instance keeps only the last
        // values.
        logBody = new LogBody(memberId, orderId, type, description);

        super.request("POST",
                ApiClient.getBaseUrl() + "/Log/LogXmpp",
                null,
                new ApiClient.SuccessCallback() {
                    @Override
                    public void onSuccess(String message, int resultCode) {
                        // The server's message and result code are discarded; the caller only
                        // learns that the request succeeded.
                        callback.onLogged();
                    }
                },
                errorCallback);
        return this;
    }

    @Override
    protected void handleError(String url, int statusCode, String message, Throwable t, ErrorCallback errorCallback, View.OnClickListener onRetryListener) {
        super.handleError(url, statusCode, message, t, errorCallback, onRetryListener);

    }

    @Override
    public String getRequestBody() {
        // If sendLog never ran, logBody is null and Gson produces the JSON literal null.
        Gson gson = new Gson();
        return gson.toJson(logBody);
    }

    public interface LogCallback {
        void onLogged();
    }

    /**
     * Example: LogBody(5, 42, "a", "b") serializes to
     * {"memberId":5,"orderId":42,"type":"a","description":"b"}; a null string field is left out
     * under Gson's default settings.
     */
    private static class LogBody {
        @SerializedName("memberId")
        private int memberId;
        @SerializedName("orderId")
        private int orderId;
        @SerializedName("type")
        private String type;
        @SerializedName("description")
        private String description;

        public LogBody(int memberId, int orderId, String type, String description) {
            this.memberId = memberId;
            this.orderId = orderId;
            this.type = type;
            this.description = description;
        }
    }
}
