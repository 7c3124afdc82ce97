package ir.melnovio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.melnovio.model.Message2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a specified type of system messages from the API
 */
public class MessageArchiveRequest extends ApiClient {

    public MessageArchiveRequest(Context context) {
        super(context);
    }

    /**
     * Callback to handle the API's response
     */
    public interface MessageArchiveCallback {
        void onMessages(List<Message2> messages);
    }

    /**
     * Fetches the specified type of system messages from the API
     *
     * @param userId        User Id
     * @param msgType       Message Type
     * @param callback      Success callback
     * @param errorCallback Error callback
     * @return This request (Fluent interface)
     */
    public ApiClient fetchArchive(String userId, int msgType, final MessageArchiveCallback callback, ErrorCallback errorCallback) {
        // The userId is not encoded, and the "&&" separators leave empty parameters in the query.
        super.request("GET", getBaseUrl() + "/user/getMessageArchive?userid=" + userId + "&&msgType=" + msgType, null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) throws JSONException {
                List<Message2> messageArchiveList;
                // A null, empty or "false" body is treated as no messages, and the callback
                // receives an empty list rather than null.
                if (response == null || response.isEmpty() || response.equals("false")) {
                    messageArchiveList = new ArrayList<>();
                    callback.onMessages(messageArchiveList);
                    return;
                }
                // Validates that the response is a JSON array
                new JSONArray(response);

                Gson gson = new Gson();
                ArrayList<Message2> res = gson.fromJson(
                        response,
                        new TypeToken<ArrayList<Message2>>() {
                        }.getType());
                callback.onMessages(res);
            }
        }, errorCallback);
        return this;
    }

    /**
     * Fetches system messages of the default type (15) from the API
     *
     * @param userId        User Id
     * @param callback      Success callback
     * @param errorCallback Error callback
     * @return This request (Fluent interface)
     */
    public ApiClient fetchArchive(String userId, final MessageArchiveCallback callback, ErrorCallback errorCallback) {
        return fetchArchive(userId, 15, callback, errorCallback);
    }
}
