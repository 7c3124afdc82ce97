/*
 * Loads the API base URL from a settings endpoint at startup. The reply is normalized and stored
 * with setBaseUrl, and the resulting base URL is then reported to the callback.
 */
package ir.melnovio.api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * An early API request executed at application startup to fetch API settings
 */
public class SettingsRequest extends ApiClient {

    /**
     * Callback to handle the API's response
     */
    public interface SettingsCallback {
        void onSettings(String baseUrl);
    }

    public SettingsRequest(Context context) {
        super(context);
    }

    public ApiClient fetchSettings(final SettingsCallback callback, ErrorCallback errorCallback) {
        super.request("GET", onThisMachine("https://app-settings.example/wp-json/globalsettings/v1/get"), null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                // Update the BaseUrl
                try {
                    // The reply is trimmed, URL-decoded and stripped of every double quote, then
                    // one trailing slash or backslash is dropped: "a%2Fb/" with its quotes becomes
                    // a/b. A reply ending in two slashes keeps one of them.
                    String baseUrl = URLDecoder.decode(response.trim(), "utf-8").replaceAll("\"", "");
                    if (baseUrl.endsWith("\\") || baseUrl.endsWith("/"))  // Strip a trailing slash
                        baseUrl = baseUrl.substring(0, baseUrl.length()-1);
                    setBaseUrl(baseUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // This reads getBaseUrl rather than a local value, so if decoding fails the
                // previously stored base URL is reported.
                callback.onSettings(getBaseUrl());
            }
        }, errorCallback);
        return this;
    }
}
