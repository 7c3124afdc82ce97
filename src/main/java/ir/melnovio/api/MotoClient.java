/*
 * Adds direct-message calls to ApiClient: each sends a GET with the moto id and a URL-encoded
 * message to the base URL's direct-message path and reports success to SentCallback; as with any
 * request(), the caller must still call execute().
 */
package ir.melnovio.api;

import android.content.Context;
import android.net.Uri;

public class MotoClient extends ApiClient {

    public MotoClient(Context context) {
        super(context);
    }

    public ApiClient sendDefaultMessage(final int motoId, final SentCallback callback, ErrorCallback error) {
        return sendDirectMessage(motoId, "MJar7YAm", callback, error);
    }

    public ApiClient sendDirectMessage(final int motoId, final String message, final SentCallback callback, final ErrorCallback error) {
        return super.request("GET",
                getBaseUrl() + "/moto/directmessage?motoId=" + motoId + "&&message=" + Uri.encode(message),
                null,
                new SuccessCallback() {
                    @Override
                    public void onSuccess(String res, int statusCode) {
                        // Any status below 400 counts as sent; the response body is ignored.
                        callback.onSent();
                    }
                },
                error
        );
    }

    public interface SentCallback {
        void onSent();
    }
}
