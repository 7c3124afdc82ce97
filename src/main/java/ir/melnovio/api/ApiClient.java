/*
 * Sends HTTP requests on a background AsyncTask and hands the results to caller callbacks; it also
 * keeps the auth token, phone number and verification code as one JSON string in default shared
 * preferences. A caller such as MotoClient calls request(), which normalizes the URL and, when the
 * device is online, builds an HttpTask with the default headers, the caller's headers and
 * getRequestBody(); a following execute() starts that task. HttpTask.onPostExecute sorts the
 * outcome into onResponse, onFailure or onHttpError, and the listener set in executeRequest turns
 * these into SuccessCallback or ErrorCallback calls through handleError. A 401 status leads to
 * refreshAndRetry, which logs in again with the stored credentials, saves the new token and
 * replays the request.
 */
package ir.melnovio.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.net.log.login.LoginRequest;
import ir.melnovio.location.NetworkUtils;
import ir.melnovio.model.AppSession;
import ir.melnovio.model.UserProfile;
import ir.melnovio.services.SpeedService;
import ir.melnovio.ui.AppUtils;
import ir.melnovio.ui.activities.BaseActivity;
import ir.melnovio.ui.activities.RegisterAndLoginActivity;
import ir.melnovio.ui.home.NotificationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;

public class ApiClient {
    /**
     * Static, so every ApiClient and subclass builds URLs from the same value; it passes through
     * onThisMachine at class load, so the speed.server property redirects it too.
     */
    private static String baseUrl = onThisMachine("https://courier.example");

    public static AuthData loadAuthData(Context context) {
        // A missing key yields "", which Gson turns into null rather than an object; the null
        // check below then supplies an AuthData whose fields are all "".
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("asdiluwoi", "");

        AuthData data = new Gson().fromJson(json, AuthData.class);

        if (data == null) {
            data = new AuthData();
        }
        return data;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stores the three values as one JSON object under the key loadAuthData reads; comparing with
     * the stored string first skips the synchronous commit when nothing changed.
     */
    public static void saveAuthData(Context context, String token, String phoneNumber, String verificationCode) {
        AuthData data = new AuthData();
        data.token = token;
        data.phoneNumber = phoneNumber;
        data.verificationCode = verificationCode;

        String newToken = new Gson().toJson(data);
        String oldToken = PreferenceManager.getDefaultSharedPreferences(context).getString("asdiluwoi", "");
        if (oldToken.equals(newToken))
            return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("asdiluwoi", newToken).commit();
    }

    /**
     * Tears the session down in order: disconnects the activity's speed service if it has one,
     * cancels notifications, resets AppSession, opens the register/login screen, finishes this
     * activity, then starts SpeedService with a constant action string.
     */
    public static void logout(BaseActivity activity) {

        if (activity.getSpeedService() != null) {
            activity.getSpeedService().disconnect();
        }

        NotificationHelper notificationHelper = new NotificationHelper(activity);
        notificationHelper.cancelAll();
        AppSession.getInstance(activity).reset();
        activity.startIntent(new Intent(activity, RegisterAndLoginActivity.class));
        activity.finish();
        SpeedService.startWithAction(activity, "adwi2342uniauyaiuwdb");

    }

    /**
     * Once baseUrl equals the constant test address, later calls are ignored, so that address
     * stays for the rest of the process; any other value is replaced as given, without an
     * onThisMachine rewrite.
     */
    public static void setBaseUrl(String url) {

        if ("http://test.courier.example".equals(baseUrl))
            return;
        baseUrl = url;
    }

    public static String getFallbackUrl() {
        return onThisMachine("http://203.0.113.10");
    }

    /**
     * The app's fixed server addresses go to the server that the system property "speed.server"
     * names (e.g. "http://localhost:8089"), keeping their path; without it they stay as written.
     */
    public static String onThisMachine(String url) {
        String server = System.getProperty("speed.server");
        if (server == null) {
            return url;
        }
        // Only the path and query of the given url survive; scheme, host and port come from the
        // server value and any fragment is dropped, e.g. path /moto/a with query x=1 becomes
        // server + "/moto/a?x=1". The raw forms keep existing percent escapes unchanged.
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    /**
     * Called on the main thread for any status below 400 with the whole body; anything it throws,
     * JSONException included, is caught in executeRequest and passed to ErrorCallback.onError.
     */
    public interface SuccessCallback {
        void onSuccess(String body, int statusCode) throws JSONException;

    }

    /**
     * showRetry is used when the device is offline, onRequestFinished once a task delivers its
     * result, onError when a callback throws, onAuthInvalid when an error body contains
     * user_not_found or token_invalid, onHttpError for other 400–599 statuses, and
     * showNetworkError for anything else.
     */
    public interface ErrorCallback {
        void showRetry(View.OnClickListener listener);

        void onRequestFinished(ApiClient client);

        void onError(Exception e);

        void onHttpError(String body, int statusCode, String url);

        void showNetworkError(View.OnClickListener listener);

        void onAuthInvalid();
    }

    public static class Response {
        private String body;
        private int statusCode;
        private Exception error;

        public String getBody() {
            return body;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setError(Exception error) {
            this.error = error;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Exception getError() {
            return error;
        }
    }

    /**
     * An AsyncTask instance can execute only once, so ApiClient builds a new one per request;
     * doInBackground makes one HttpURLConnection call and onPostExecute reports the result on the
     * main thread.
     */
    private static class HttpTask extends AsyncTask<Void, Void, Response> {
        private final String url;
        private Map<String, String> headers;
        private String body;
        private String method;
        private ResponseListener listener;

        public HttpTask(String url) {
            this.url = url;
        }

        private Response fetch(String url) throws IOException {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            con.setRequestMethod(getMethod());

            //add request header
            con.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            for (String key : getHeaders().keySet()) {
                con.setRequestProperty(key, getHeaders().get(key));

            }
            // Send post body.
            if (!getBody().isEmpty()) {
                // Only a non-empty body is written, encoded as UTF-8 to match the charset in the
                // default Content-Type header; setDoOutput has to precede getOutputStream.
                byte[] postData = getBody().getBytes("UTF-8");

                con.setDoOutput(true);
                OutputStream wr = con.getOutputStream();
                wr.write(postData);
                wr.close();
            }

            int responseCode = con.getResponseCode();

            // An error status keeps its body in the error stream.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(responseCode < 400 ? con.getInputStream() : con.getErrorStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            // readLine drops line terminators, so a body of the two lines "a" and "b" comes back
            // as "ab".
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String body = response.toString();

            Response result = new Response();
            result.setStatusCode(responseCode);
            result.setBody(body);
            return result;
        }

        private ResponseListener getListenerOrDefault() {
            if (listener == null) {
                listener = new ResponseListener() {
                    @Override
                    public void onResponse(Response response, int statusCode) {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onHttpError(String s, int statusCode) {

                    }
                };
            }
            return listener;
        }

        private String getMethod() {
            if (method == null || method.isEmpty())
                method = "GET";
            return method;
        }

        public HttpTask setListener(ResponseListener listener) {
            this.listener = listener;
            return this;
        }

        public HttpTask setMethod(String method) {
            this.method = method;
            return this;
        }

        public HttpTask setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        @Override
        protected Response doInBackground(Void... params) {
            // Any exception from fetch, runtime ones included, is caught and carried in the
            // Response, so onPostExecute always gets a Response, with status 0 on failure.
            Response response = new Response();
            try {
                return fetch(getUrl());
            } catch (Exception ex) {
                ex.printStackTrace();
                response.setError(ex);
            }
            return response;
        }

        public String getUrl() {
            return url;
        }

        @Override
        protected void onPostExecute(Response response) {
            // SSLPeerUnverifiedException goes to onFailure; any other exception goes to
            // onHttpError with its message and status 0; a status below 400 goes to onResponse
            // (e.g. 204 with body ""); 400 and above go to onHttpError with the body read from the
            // error stream.
            if (response.error != null) {
                if (response.error instanceof SSLPeerUnverifiedException) {
                    getListenerOrDefault().onFailure(response.error);
                } else {
                    getListenerOrDefault().onHttpError(response.getError().getMessage(), response.getStatusCode());
                }
            } else {
                if (response.getStatusCode() < 400) {
                    getListenerOrDefault().onResponse(response, response.getStatusCode());
                    return;
                }

                getListenerOrDefault().onHttpError(response.getBody(), response.getStatusCode());
            }
        }

        public Map<String, String> getHeaders() {
            if (headers == null) {
                headers = new HashMap<>();
            }
            return headers;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getBody() {
            if (body == null) {
                body = "";
            }
            return body;
        }
    }

    public interface ResponseListener {
        void onResponse(Response response, int statusCode);

        void onFailure(Exception e);

        void onHttpError(String message, int statusCode);
    }

    public static class AuthData {
        @SerializedName("token")
        public String token = "";

        @SerializedName("phoneNumber")
        public String phoneNumber = "";

        @SerializedName("verificationCode")
        public String verificationCode = "";
    }

    private Dialog progressDialog = null;
    private final Context context;
    private boolean suppressDialog = false;

    private HttpTask task;
    private boolean preExecuteEnabled = true;
    /**
     * Set by cancel(); the task listener checks and clears it, dropping that one result without
     * calling SuccessCallback or the error-reporting methods, though onRequestFinished still runs
     * first.
     */
    protected boolean cancelled;
    private boolean loading;

    public ApiClient(Context context) {
        this.context = context;
    }

    // runs before each request; nothing to prepare at the moment
    private void prepare() {
    }

    /**
     * Built fresh for each request, so Authorization carries the token stored at that moment,
     * which lets a retry after refreshAndRetry use the new token. addHeaders runs last and may add
     * or replace entries; headers passed to request() are merged in afterwards and win on equal
     * keys.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("unique_id", AppUtils.getInstance().getDeviceId(getContext()));
        headers.put("firebase_instance_id", FirebaseInstanceId.getInstance().getToken());
        headers.put("Authorization", "Bearer " + loadAuthData(getContext()).token);
        headers.put("UI", UserProfile.load(getContext()).getUserId());
        headers.put("Content-Type", "application/json; charset=utf-8");
        addHeaders(headers);
        return headers;
    }

    /**
     * Only prepares the call and returns this; nothing reaches the network until the caller chains
     * execute(). Online, a new task is built; offline, showRetry is called instead and no task is
     * built.
     */
    protected ApiClient request(final String method, String url, Map<String, String> headers, final SuccessCallback success, final ErrorCallback error) {

        String fixedUrl = url;

        // rebuild the URL through URI so illegal and non-ASCII characters get quoted; the quoting
        // turns each % into %25, so the escapes the callers made (Uri.encode) are put back
        try {
            URL u = new URL(url);
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            // Worked example: a path segment "a b" becomes "a%20b", while a caller escape "%D8" is
            // quoted to "%25D8" by toASCIIString and then turned back into "%D8".
            fixedUrl = uri.toASCIIString().replace("%25", "%");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (headers == null) {
            headers = new HashMap<>();
        }

        if (NetworkUtils.isOnline(getContext())) {
            this.executeRequest(method, fixedUrl, headers, success, error);
        } else {
            final String finalFixedUrl = fixedUrl;
            final Map<String, String> finalHeaders = headers;
            // Clicking the retry calls request() again with the already normalized URL, so
            // connectivity is checked afresh each time; normalizing that URL again leaves it as it
            // is, since each %25 is turned back into %.
            error.showRetry(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ErrorCallback callback = error;
                    if (callback == null) {
                        callback = new ErrorCallback() {
                            @Override
                            public void showRetry(View.OnClickListener listener) {

                            }

                            @Override
                            public void onRequestFinished(ApiClient client) {

                            }

                            @Override
                            public void onError(Exception e) {

                            }

                            @Override
                            public void onHttpError(String message, int code, String url) {

                            }

                            @Override
                            public void showNetworkError(View.OnClickListener listener) {

                            }

                            @Override
                            public void onAuthInvalid() {

                            }
                        };
                    }
                    request(method, finalFixedUrl, finalHeaders, success, callback).execute();
                }
            });
        }
        return this;
    }

    /**
     * Builds the task without starting it: fresh default headers plus the caller's headers, the
     * method, the body from getRequestBody() at this moment, and a listener that maps results onto
     * the callbacks.
     */
    private void executeRequest(final String method, final String url, final Map<String, String> headers, final SuccessCallback success, final ErrorCallback error) {

        task = new HttpTask(url);
        task.setHeaders(buildHeaders());
        task.getHeaders().putAll(headers);
        task.setMethod(method);
        task.setBody(getRequestBody());
        task.setListener(new ResponseListener() {
            @Override
            public void onResponse(Response response, int statusCode) {
                // loading is cleared before any callback runs, so a callback can start another
                // request on this client without being blocked.
                loading = false;

                try {
                    // onRequestFinished runs before the cancelled check, so it fires even for a
                    // result that is then dropped; if it throws, onError is called and the result
                    // is still processed.
                    error.onRequestFinished(ApiClient.this);
                } catch (final Exception e) {
                    e.printStackTrace();
                    error.onError(e);
                }

                dismissDialog();
                if (cancelled) {
                    cancelled = false;
                    return;
                }
                try {
                    success.onSuccess(response.getBody(), statusCode);
                } catch (Exception e) {
                    Log.e("localError", "******************************************************** e.printStackTrace()");
                    Log.e("localError", " url **********" + url);
                    e.printStackTrace();
                    error.onError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // An unverified SSL peer is reported with a constant message and status 999; in
                // handleError 999 is neither 401 nor within 400–599, so it ends in
                // showNetworkError with a retry listener.
                onHttpError("Ssl Peer Unverified", 999);
            }

            @Override
            public void onHttpError(String message, int statusCode) {
                error.onRequestFinished(ApiClient.this);
                loading = false;
                if (cancelled) {
                    cancelled = false;
                    return;
                }
                // Repeats the same method, url, headers and callbacks and executes the new task;
                // handleError passes it to refreshAndRetry on 401 and to showNetworkError.
                View.OnClickListener finalListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.this.request(method, url, headers, success, error).execute();
                    }
                };

                ir.melnovio.location.AppUtils.logException(new Exception("*** me SpeedException : request http error : \n\n" + message + "\n\nurl : " + url + "\n\nstatus code:" + statusCode + "\n\n\nraw message : \n" + message));
                dismissDialog();
                handleError(url, statusCode, message, new Throwable(message), error, finalListener);
            }
        });
    }

    /**
     * Checks run in order and the first match wins: 401 always goes to token refresh, whatever the
     * body; then a body containing user_not_found or token_invalid goes to onAuthInvalid at any
     * status; then 400–599 goes to onHttpError; anything else, such as 0 after an exception or 999
     * after an SSL failure, goes to showNetworkError. So 403 with token_invalid in the body
     * reaches onAuthInvalid, plain 500 reaches onHttpError. Exceptions from these callbacks are
     * printed and swallowed.
     */
    protected void handleError(String url, final int statusCode, final String message, final Throwable t, final ErrorCallback error, View.OnClickListener listener) {

        Log.d("SEVEN_GAME", " error on post request :" + String.valueOf(statusCode) + " :  *** : " + t.getMessage() + " : *** :" + message);
        try {
            if (statusCode == 401) {
                refreshAndRetry(url, error, listener);
            } else if (message.contains("user_not_found") || message.contains("token_invalid")) {
                error.onAuthInvalid();
            } else if (statusCode >= 400 && statusCode < 600) {
                error.onHttpError(message, statusCode, url);
            } else {
                error.showNetworkError(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs in again through LoginRequest with the phone number and verification code stored by
     * saveAuthData; on a new token it saves it and runs retry. Login errors reach the original
     * ErrorCallback through an adapter that forwards showNetworkError as showRetry and turns
     * onAuthInvalid into logout.
     */
    protected void refreshAndRetry(String url, final ErrorCallback error, final View.OnClickListener retry) {
        final AuthData authData = loadAuthData(this.context);

        new LoginRequest(this.context)
                .withoutLogoutOnError()
                .loginByVerification(
                        authData.phoneNumber,
                        authData.verificationCode,
                        new LoginRequest.TokenCallback() {
                            @Override
                            public void onToken(String token) {
                                authData.token = token;
                                // Saved before retry runs, because the repeated request reads the
                                // token back from preferences in buildHeaders, not from authData.
                                saveAuthData(context, token, authData.phoneNumber, authData.verificationCode);
                                // a new request, so its headers carry the new token
                                retry.onClick(null);
                            }
                        },
                        new ErrorCallback() {
                            @Override
                            public void showRetry(View.OnClickListener listener) {
                                error.showRetry(listener);
                            }

                            @Override
                            public void onRequestFinished(ApiClient client) {
                                loading = false;
                                error.onRequestFinished(client);
                            }

                            @Override
                            public void onError(Exception e) {
                                error.onError(e);
                            }

                            @Override
                            public void onHttpError(String message, int code, String url) {
                                error.onHttpError(message, code, url);
                            }

                            @Override
                            public void showNetworkError(View.OnClickListener listener) {
                                error.showRetry(listener);
                            }

                            @Override
                            public void onAuthInvalid() {
                                if (context instanceof BaseActivity)
                                    logout(((BaseActivity) context));
                            }
                        }
                )
                .execute();
    }

    /**
     * Hook called at the end of buildHeaders for each request; a subclass can add headers or
     * overwrite the defaults. Does nothing here.
     */
    public void addHeaders(Map<String, String> headers) {
    }

    /**
     * Synchronized on this client, so the null check and the clearing happen together for
     * concurrent callers; any exception from dismiss is ignored, and the field is cleared only
     * when dismiss returns normally.
     */
    public synchronized void dismissDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignore) {

        }
    }

    public String getRequestBody() {
        // Hook for subclasses; the empty default means fetch sends no body. It is read when
        // executeRequest builds the task, during request(), not at execute().
        return "";
    }

    // execute http request
    public void execute() {
        if (getContext() == null) {
            Log.e("REQ", "*************************************** getContext() is null");
            return;
        }

        if (task == null)
            return;

        if (preExecuteEnabled) {
            try {
                prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            preExecuteEnabled = true;
        }

        // A second execute() while the task runs returns here; the flag is cleared by the task
        // listener or by refreshAndRetry's adapter.
        if (loading) {
            return;
        }
        Log.i("REQ", "request to : " + task.getUrl());

        task.execute();
        loading = true;
    }

    public boolean isLoading() {
        return loading;
    }

    protected Context getContext() {
        return context;
    }

    public void cancel() {
        // The flag is set even with no task, so the next result this client receives is dropped;
        // task.cancel(true) may interrupt the running request, and a cancelled AsyncTask skips
        // onPostExecute.
        cancelled = true;
        if (task != null) {
            task.cancel(true);
        }
    }
}
