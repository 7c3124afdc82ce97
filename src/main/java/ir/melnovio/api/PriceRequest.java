/*
 * Quotes a price for a planned order. fetchPrice stores the order, route points and callback, and
 * getRequestBody later turns them into an OrderRequest with the express type, insurance,
 * big-package and sweep options, zero delay mins and the point list. A positive numeric reply goes
 * to onPrice and anything else to onNoPrice, and errors also end in onNoPrice after the inherited
 * handling. priceLoading tracks a quote in flight: execute sets it, and success, error or cancel
 * clear it.
 */
package ir.melnovio.api;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import ir.melnovio.model.Order2;

import java.util.List;

/**
 * Fetches the price for a planned order
 */
public class PriceRequest extends ApiClient {

    /**
     * order, locations and callback are kept here because getRequestBody and handleError run after
     * fetchPrice returns and read them; both throw on null if fetchPrice was never called.
     */
    private Order2 order;
    private PriceCallback callback;
    private List<OrderRequest.Coordinate> locations;

    /**
     * Callback to handle the API's response
     */
    public interface PriceCallback {
        void onPrice(int price);

        void onNoPrice();
    }

    private boolean priceLoading;

    public PriceRequest(Context context) {
        super(context);
    }

    public PriceRequest fetchPrice(Order2 order, List<OrderRequest.Coordinate> locations, final PriceCallback callback, final ErrorCallback errorCallback) {
        this.order = order;
        this.locations = locations;
        this.callback = callback;

        super.request("POST", getBaseUrl() + "/user/getpricing3", null, new SuccessCallback() {
            @Override
            public void onSuccess(String response, int code) {
                int priceInt = 0;
                try {
                    // The reply is read as a double and truncated, so 25000.9 becomes 25000, while
                    // a non-number leaves 0 and so goes to onNoPrice.
                    priceInt = (int) Double.valueOf(response).doubleValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (priceInt <= 0)
                    callback.onNoPrice();
                else
                    callback.onPrice(priceInt);

                // priceLoading is cleared only after the callback has run, so isPriceLoading() still reports
                // true while onPrice or onNoPrice executes.
                priceLoading = false;
            }
        }, errorCallback);
        return this;
    }

    @Override
    protected void handleError(String url, int statusCode, String message, Throwable exception, final ErrorCallback errorCallback, View.OnClickListener onRetry) {
        super.handleError(url, statusCode, message, exception, errorCallback, onRetry);
        priceLoading = false;

        // Every error path also reports onNoPrice, so the price callback always hears back even
        // after errorCallback has been called.
        callback.onNoPrice();
    }

    @Override
    public String getRequestBody() {
        // Only the express type and three trip options come from the order, and delay mins is
        // always 0.
        OrderRequest body = new OrderRequest();
        body.setDelayMins(0);
        body.setExpressType(order.getExpressTypeCode());
        body.setInsurance(order.getTripOptions().getInsuranceValue());
        body.setBigPack(order.getTripOptions().isUnusualPacket());
        body.setSweep(order.getTripOptions().isSweepTrip());
        body.setLocations(locations);
        return new Gson().toJson(body);
    }

    @Override
    public void execute() {
        // The flag is set before the request starts, so isPriceLoading() reads true for the whole time it
        // is in flight.
        priceLoading = true;
        super.execute();
    }

    @Override
    public void cancel() {
        priceLoading = false;
        super.cancel();
    }

    public boolean isPriceLoading() {
        return priceLoading;
    }

    /**
     * Request body for the pricing call. The SerializedName keys set the JSON field names the
     * server reads; for example, sweep is sent as IsSweep.
     */
    public static class OrderRequest {
        @SerializedName("IsSweep")
        private boolean sweep;
        @SerializedName("Insurance")
        private int insurance;
        @SerializedName("IsBigPack")
        private boolean bigPack;
        @SerializedName("ExpressType")
        private int expressType;
        @SerializedName("DelayMins")
        private int delayMins;
        @SerializedName("Locations")
        private List<Coordinate> locations;

        public void setInsurance(int insurance) {
            this.insurance = insurance;
        }

        public void setLocations(List<Coordinate> locations) {
            this.locations = locations;
        }

        public void setSweep(boolean sweep) {
            this.sweep = sweep;
        }

        public void setExpressType(int expressType) {
            this.expressType = expressType;
        }

        public void setBigPack(boolean bigPack) {
            this.bigPack = bigPack;
        }

        public void setDelayMins(int delayMins) {
            this.delayMins = delayMins;
        }

        /**
         * One route point, serialized as Latitude and Longitude, in the order the list holds them.
         */
        public static class Coordinate {
            @SerializedName("Latitude")
            private double latitude;
            @SerializedName("Longitude")
            private double longitude;

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }
        }
    }
}
