/*
 * Reports a position to the server and turns its reply into a time for the caller. The Location
 * overload unwraps latitude and longitude and delegates to the primitive overload, which sends the
 * query and interprets the reply.
 */
package ir.melnovio.api;

import android.content.Context;
import android.location.Location;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class SendLocationRequest extends ApiClient {

    public interface LocationCallback {
        void onTimeReceived(Calendar date);
    }

    public SendLocationRequest(Context context) {
        super(context);
    }

    public ApiClient sendLocation(int userId, double latitude, double longitude, int speed, final LocationCallback callback, final ErrorCallback errorCallback) {

        // The speed argument is sent under the zone parameter.
        super.request("GET", getBaseUrl() + "/moto/sendLocation?id=" + userId + "&&Lat="+latitude+"&&Long="+longitude+"&&zone="+speed, null, new ApiClient.SuccessCallback() {
            @Override
            public void onSuccess(String res, int currentStatus) {

                // A reply of "true" yields the device's current time, "false" yields null, and any
                // other text is read as a server time, with quotes stripped, through the
                // Date(String) constructor; if that parse throws, the callback also gets null, so
                // callers must handle a null Calendar.
                if(res.equals("true")) {
                    callback.onTimeReceived(Calendar.getInstance());
                    return;
                } else if(!res.equals("false")) {
                    // the response carries the server time, possibly quoted
                    Calendar cal = Calendar.getInstance();
                    try {
                        String m = res;
                        if(res.contains("\"")) {
                            m = res.replaceAll("\"", "");
                        }
                        cal.setTime(new Date(m));
                        callback.onTimeReceived(cal);
                        return;
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                callback.onTimeReceived(null);

            }
        }, errorCallback);

        return this;

    }

    public ApiClient sendLocation(int userId, Location location, final int speed, final LocationCallback callback, final ErrorCallback errorCallback) {

        return sendLocation(userId, location.getLatitude(), location.getLongitude(), speed, callback, errorCallback);

    }

    @Override
    protected void handleError(String url, int statusCode, String message, Throwable err, ErrorCallback errorCallback, View.OnClickListener listener) {
        // Only delegates, so errors are handled exactly as in ApiClient.
        super.handleError(url, statusCode, message, err, errorCallback, listener);
    }
}
