/*
 * Turns a map coordinate into a readable place name by reverse geocoding on a background AsyncTask
 * instead of through the inherited HTTP request path. resolveAddress stores the point and callback
 * and starts a GeocodeTask on the thread pool. The task's result comes back on the main thread
 * through a wrapper that reads the resolver's callback field when the result is delivered. cancel
 * stops the task as well as the inherited request, and execute delays the inherited execution by
 * retryDelay milliseconds.
 */
package ir.melnovio.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for resolving a specified point on the map to an address. (Reverse Geocoding)
 */
public class AddressResolver extends ApiClient {

    private LatLng location;
    private AddressCallback callback;
    /**
     * Kept so that cancel can reach the running task; each resolveAddress call replaces it, so
     * only the latest task can be cancelled.
     */
    private GeocodeTask geocodeTask;

    /**
     * Callback to receive the resolved address
     */
    public interface AddressCallback {
        void onAddress(GeocodeResult result);
    }

    /**
     * Geocoded address information
     */
    public static class GeocodeResult {
        private String name;
        private String subName;
        private ArrayList<Address> addresses;

        public GeocodeResult(String name, String subName, ArrayList<Address> addresses) {
            this.name = name;
            this.subName = subName;
            this.addresses = addresses;
        }

        public String getName() {
            // A null name is turned into the empty string on first read and stored, so this getter
            // never returns null.
            if (name == null) {
                name = "";
            }
            return name;

        }

    }

    /**
     * Task to geocode the address in the background using an AsyncTask
     */
    private static class GeocodeTask extends AsyncTask<Void, Void, GeocodeResult> {

        private final LatLng location;
        private final AddressCallback callback;
        private final Context context;

        public GeocodeTask(Context context, LatLng location, AddressCallback callback) {
            super();
            this.location = location;
            this.callback = callback;
            this.context = context;
        }

        /**
         * Reverse Geocoding
         *
         * @param data Location data
         * @return Address information
         */
        private GeocodeResult reverseGeocode(LatLng data) {
            // Builds the name by walking the geocoder results from last to first. The first usable
            // feature name (non-null and not the fixed literal) becomes both name and subName.
            // Later names are appended after a space unless they contain the whole name built so
            // far or the text null, and subName takes the first appended form. Example: features
            // [Street, District, City] give name "City District Street" and subName "City
            // District".
            String name, subName;
            name = subName = "";
            ArrayList<Address> addresses = new ArrayList<>();
            boolean first = false;
            // A null from the Geocoder (no backend, or nothing found) counts as no addresses.
            try {
                List<Address> found = new Geocoder(context).getFromLocation(
                        data.latitude,
                        data.longitude,
                        /* Max Results*/ 3
                );
                // The geocoder promises a List, not an ArrayList.
                addresses = found == null ? new ArrayList<Address>() : new ArrayList<>(found);
                if (addresses.size() > 0) {
                    for (int i = addresses.size() - 1; i >= 0; i--) {
                        if (name.isEmpty()) {
                            if (addresses.get(i).getFeatureName() != null && !addresses.get(i).getFeatureName().equals("تهران")) {
                                name = addresses.get(i).getFeatureName();
                                subName = name;
                            }
                        } else if (addresses.get(i).getFeatureName() != null && !addresses.get(i).getFeatureName().contains(name) && !addresses.get(i).getFeatureName().contains("null")) {
                            name += " " + addresses.get(i).getFeatureName();
                            // The sub name only takes the first appended part
                            if (!first) {
                                subName = name;
                                first = true;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // If the geocoder call throws, the result still comes back, with an empty name and
                // an empty address list.
                e.printStackTrace();
            }
            return new GeocodeResult(name, subName, addresses);
        }

        /**
         * Geocodes the address in the background, trying up to 20 times, and returns the corresponding address information
         *
         * @return Geocoded address
         */
        protected GeocodeResult resolve(Void... voids) {
            // Calls reverseGeocode again while it yields null, capped at 20 calls in total.
            int count = 0;
            GeocodeResult result;
            do {
                count++;
                result = reverseGeocode(location);
            } while (count < 20 && result == null);
            return result;
        }

        protected void deliverResult(GeocodeResult result) {
            callback.onAddress(result);
        }

        @Override
        protected GeocodeResult doInBackground(Void... params) {
            return resolve(params);
        }

        /**
         * doInBackground runs on a worker thread and onPostExecute on the main thread, so the
         * address callback is always delivered on the UI thread.
         */
        @Override
        protected void onPostExecute(GeocodeResult result) {
            deliverResult(result);
        }
    }

    public AddressResolver(Context context) {
        super(context);
    }

    /**
     * Milliseconds that execute waits before running the inherited execution; zero runs it at
     * once.
     */
    private int retryDelay = 1000;

    /**
     * A separate method is needed because super.execute() written inside the anonymous Runnable
     * below would not reach ApiClient's execute.
     */
    private void executeNow() {
        super.execute();
    }

    public ApiClient resolveAddress(final LatLng data, AddressCallback callback, ErrorCallback errorCallback) {
        this.location = data;
        this.callback = callback;

        // The wrapper reads AddressResolver.this.callback only when the task finishes, so a later
        // resolveAddress call on the same instance sends an earlier task's result to the newer
        // callback.
        geocodeTask = new GeocodeTask(getContext(), location, new AddressCallback() {
            @Override
            public void onAddress(GeocodeResult result) {
                AddressResolver.this.callback.onAddress(result);
            }
        });
        // The thread-pool executor lets several geocode tasks run side by side instead of queueing
        // on AsyncTask's serial default executor.
        geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return this;
    }

    @Override
    protected void handleError(String url, int statusCode, String message, Throwable exception, final ErrorCallback errorCallback, View.OnClickListener onRetry) {

    }

    @Override
    public void execute() {
        if (retryDelay == 0) {
            executeNow();
        } else {
            // new Handler() binds to the calling thread's Looper, so execute must be called from a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeNow();
                }
            }, retryDelay);
        }
    }

    @Override
    public void cancel() {
        // Once a task is cancelled its onPostExecute is skipped, so no address is delivered after
        // cancel.
        if (geocodeTask != null) geocodeTask.cancel(true);
        super.cancel();
    }
}
