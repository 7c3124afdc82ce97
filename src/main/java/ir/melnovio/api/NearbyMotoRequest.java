/*
 * Requests the positions of nearby service providers for a coordinate and turns the JSON array
 * reply into LatLng points read from each object's latmoto and longmoto fields. The LatLng
 * overload only unpacks the point and calls the latitude and longitude version.
 */
package ir.melnovio.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a list of locations of nearby service providers from the API
 */
public class NearbyMotoRequest extends ApiClient {

    public NearbyMotoRequest(Context context) {
        super(context);
    }

    /**
     * Callback to handle the API's response containing a list of coordinates of nearby service providers (LatLng objects)
     */
    public interface NearbyMotoCallback {
        void onMotos(ArrayList<LatLng> data);
    }

    public ApiClient fetchNearby(double latitude, double longitude, final NearbyMotoCallback callback, ErrorCallback errorCallback) {
        super.request("GET", getBaseUrl() + "/service/GetNearMoto?userlat=" + latitude + "&&userlong=" + longitude, null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                ArrayList<LatLng> locations = new ArrayList<>();
                // Parsing stops at the first bad entry, but the callback is still called with the
                // points read before it. For three objects where the second lacks longmoto,
                // onMotos gets one point. A reply that is not a JSON array gives an empty list.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        locations.add(new LatLng(
                                jsonObject.getDouble("latmoto"),
                                jsonObject.getDouble("longmoto")
                        ));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMotos(locations);
            }
        }, errorCallback);
        return this;
    }

    /**
     * Takes the latitude and longitude straight from the point, so the query is the same as
     * calling the double version with those values.
     */
    public ApiClient fetchNearby(LatLng location, final NearbyMotoCallback callback, ErrorCallback errorCallback) {
        return fetchNearby(location.latitude, location.longitude, callback, errorCallback);
    }
}
