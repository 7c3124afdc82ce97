/*
 * Keeps one shared location source for the app. It registers itself with the system
 * LocationManager for GPS, network and passive updates, remembers the newest fix in lastLocation,
 * and passes each update on to registered LocationCallback listeners, or tells them a mock
 * location was seen instead. getCurrentLocation fills gaps from cached provider fixes, then the
 * fused client, and falls back to defaultLocation when the latitude is zero. The driver's position
 * goes to the server through SendLocationRequest only on the first fix or when refreshLocation is
 * called with force. Create it through getInstance with a non-null Context before anything else.
 */
package ir.melnovio.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import ir.melnovio.api.ApiClient;
import ir.melnovio.api.SendLocationRequest;
import ir.melnovio.model.Driver;
import ir.melnovio.services.connection.ConnectionBase;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered as the listener for all three providers, so every fix from any of them arrives in
 * onLocationChanged.
 */
public class LocationProvider implements LocationListener {

    /**
     * Listener type that callers register with addListener; besides the standard location events,
     * it gets onMockLocationDetected in place of onLocationChanged when a fix is judged mock.
     */
    public interface LocationCallback extends LocationListener {
        void onMockLocationDetected();
    }

    /**
     * The most recent send request; while it still reports isLoading, startTask starts no second
     * one.
     */
    private ApiClient pendingTask;
    /**
     * Shared by the update callback, the fetchLastLocation results and resolveLocation; after the
     * first resolveLocation it is never null, and resolveLocation may overwrite its coordinates in
     * place.
     */
    private Location lastLocation;
    /**
     * Replaced on every getInstance call that passes a non-null Context, so permission checks and
     * service lookups use the latest one.
     */
    private Context context;
    private List<LocationCallback> listeners;
    private LocationManager locationManager;
    private static LocationProvider instance;
    /**
     * Coordinates written into lastLocation when its latitude is exactly 0 and the caller allows a
     * default.
     */
    public static final LatLng defaultLocation = new LatLng(35.70637741, 51.39266968);
    /**
     * Time reported back by the server after a send, or the device time when the server sent none.
     */
    private Calendar lastCalendar;

    /**
     * Private, so getInstance is the only way in; a null context fails here because startUpdates
     * calls getSystemService on it.
     */
    private LocationProvider(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        startUpdates();
    }

    /**
     * Builds the instance once; later calls only swap in a non-null context, so a null context is
     * accepted only after the first call.
     */
    public static LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
            instance.startUpdates();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * The contains test keeps a listener registered twice from being notified twice per event.
     */
    public void addListener(LocationCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Cleared by the first startTask call, so after that only forced calls send a location.
     */
    private boolean firstFix = true;

    /**
     * Sends the location with the driver id from Driver.getInstance, but only when forced or on
     * the very first call.
     */
    private void startTask(Location location, final boolean force) {

        if (force || firstFix) {

            firstFix = false;

            // No send starts while the previous request is still loading, so a forced refresh
            // during a slow request does nothing.
            if ((pendingTask != null) && pendingTask.isLoading()) {
                return;
            }

            // The success callback only records the time; the error handlers below are empty, so a
            // failed send changes nothing and is not retried here.
            pendingTask = new SendLocationRequest(context).sendLocation(getDriver().getId(), location, 10, new SendLocationRequest.LocationCallback() {
                @Override
                public void onTimeReceived(Calendar calendar) {
                    if (calendar != null) {
                        lastCalendar = calendar;
                    } else {
                        lastCalendar = Calendar.getInstance();
                    }
                }
            }, new ApiClient.ErrorCallback() {
                @Override
                public void showRetry(View.OnClickListener listener) {

                }

                @Override
                public void onHttpError(String body, int statusCode, String url) {

                }

                @Override
                public void showNetworkError(View.OnClickListener listener) {

                }

                @Override
                public void onAuthInvalid() {

                }

                @Override
                public void onRequestFinished(ApiClient task) {

                }

                @Override
                public void onError(Exception ex) {

                }
            });
            pendingTask.execute();
        }
    }

    /**
     * Never returns null. Example: with no fix cached anywhere and allowDefault true, it returns a
     * passive-provider Location set to defaultLocation; with allowDefault false, it stays at 0,0.
     */
    private Location resolveLocation(boolean allowDefault) {

        if (lastLocation == null) {
            // When fetchLastLocation answers at once from a provider cache, lastLocation is set
            // before the checks below; when it falls back to the fused client, the answer arrives
            // later and only affects later calls.
            fetchLastLocation(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        lastLocation = location;
                    }
                }
            });
        }

        if (lastLocation == null) {
            // A new Location starts at latitude and longitude 0, so the zero test below handles
            // this placeholder.
            lastLocation = new Location(LocationManager.PASSIVE_PROVIDER);
        }

        // A latitude of exactly 0 counts as no fix, whatever the longitude.
        if (lastLocation.getLatitude() == 0) {
            if (allowDefault) {
                lastLocation.setLatitude(defaultLocation.latitude);
                lastLocation.setLongitude(defaultLocation.longitude);
            } else {
                lastLocation.setLatitude(0);
                lastLocation.setLongitude(0);
            }
        } else if (isMockLocation(lastLocation)) {
            for (LocationCallback listener : listeners) {
                listener.onMockLocationDetected();
            }
        }

        return lastLocation;
    }

    /**
     * Needs both fine and coarse permission; if either is missing, getProviderLocation returns
     * null and fetchLastLocation does nothing.
     */
    private boolean hasLocationPermission() {
        boolean permissionGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        permissionGranted = permissionGranted && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return permissionGranted;
    }

    /**
     * Returns null when permission is missing or the device lacks the provider; otherwise it
     * returns that provider's cached fix, which may itself be null.
     */
    public Location getProviderLocation(String provider) {
        if ((hasLocationPermission()) && (locationManager.getAllProviders().contains(provider))) {
            return locationManager.getLastKnownLocation(provider);
        } else {
            return null;
        }
    }

    public void startUpdates() {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (hasLocationPermission()) {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // Asks for updates at most every 10 seconds (10 * 1000 ms) and after at least 30
                // metres of movement, the same for all three providers.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 30, this);
            }
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 30, this);
            }
            if (locationManager.getAllProviders().contains(LocationManager.PASSIVE_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 10 * 1000, 30, this);
            }
            fetchLastLocation(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        lastLocation = location;
                    }
                }
            });
        }

        // Without permission no fetch runs, so this ensures lastLocation is set through
        // resolveLocation, possibly to defaultLocation.
        if (lastLocation == null) {
            lastLocation = getCurrentLocation();
        }
    }

    /**
     * Sends the resolved location, which may be defaultLocation or 0,0 when no fix exists, if
     * force is set or nothing has been sent yet.
     */
    public void refreshLocation(boolean force) {
        startTask(getCurrentLocation(), force);
    }

    /**
     * Picks the newest cached fix by getTime across every provider, enabled or not, and hands it
     * to callback at once. Only when none has a fix does it ask the fused client, whose answer, or
     * null on failure, arrives later. Without permission, callback is never called.
     */
    @SuppressLint("MissingPermission")
    private void fetchLastLocation(final OnSuccessListener<Location> callback) {

        if (hasLocationPermission()) {
            List<String> providers = locationManager.getProviders(false);
            Location bestLocation = null;
            for (String provider : providers) {

                Location providerLocation = getProviderLocation(provider);

                // Example: a GPS fix with time 1000 and a network fix with time 2000 leave the
                // network fix as bestLocation.
                if (providerLocation != null && (bestLocation == null || bestLocation.getTime() < providerLocation.getTime())) {
                    bestLocation = providerLocation;
                }
            }
            if (bestLocation == null) {
                // no provider had a cached fix, ask the fused provider instead
                LocationServices.getFusedLocationProviderClient(context).getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        callback.onSuccess(location);
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                callback.onSuccess(null);
                            }
                        });
            } else {
                callback.onSuccess(bestLocation);
            }
        }

    }

    /**
     * A driver phone ending with any entry of ConnectionBase.serverIds is never reported as mock.
     */
    public boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }
        for (String phone : ConnectionBase.serverIds) {
            if (Driver.getInstance(context).getPhone().endsWith(phone)) {
                return false;
            }
        }
        // Before Android 6.0 it reads the system-wide mock setting, so any value other than "0"
        // flags every location; from 6.0 on it asks the fix itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        } else {
            return location.isFromMockProvider();
        }
    }

    /**
     * When R.bool.isBikeScope is true the default is turned off, so callers in that build see 0,0
     * instead of defaultLocation when there is no fix.
     */
    public Location getCurrentLocation() {
        return resolveLocation(!context.getResources().getBoolean(R.bool.isBikeScope));
    }

    public Location getGpsLocation() {
        return getProviderLocation(LocationManager.GPS_PROVIDER);
    }

    public Location getNetworkLocation() {
        return getProviderLocation(LocationManager.NETWORK_PROVIDER);
    }

    public Location getPassiveLocation() {
        return getProviderLocation(LocationManager.PASSIVE_PROVIDER);
    }

    /**
     * The result is never null, since getCurrentLocation always returns a Location.
     */
    public LatLng getLatLng() {

        Location location = getCurrentLocation();
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public Driver getDriver() {
        return Driver.getInstance(context);
    }

    /**
     * Called when the location has changed.
     * <p>
     * <p> There are no restrictions on the use of the supplied Location object.
     *
     * @param location The new location, as a Location object.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Stored first, so resolveLocation and getLatLng see this fix right away.
        lastLocation = location;

        // Not forced, so this sends only if no send has happened yet; later sends need
        // refreshLocation(true).
        startTask(location, false);

        // A fix judged mock reaches listeners only as onMockLocationDetected, never as
        // onLocationChanged.
        if (isMockLocation(lastLocation)) {
            for (LocationCallback listener : listeners) {
                listener.onMockLocationDetected();
            }
        } else {
            for (LocationCallback listener : listeners) {
                listener.onLocationChanged(lastLocation);
            }
        }
    }

    @Override
    public void onProviderDisabled(String s) {
        for (LocationCallback listener : listeners) {
            listener.onProviderDisabled(s);
        }
    }

    @Override
    public void onProviderEnabled(String s) {

        // Returns only when both permissions are denied; one granted permission is enough to
        // forward the event, unlike hasLocationPermission, which needs both.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        for (LocationCallback listener : listeners) {
            listener.onProviderEnabled(s);
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

        Log.i("LOC", " onStatusChanged (" + s + ")");

        for (LocationCallback listener : listeners) {
            listener.onStatusChanged(s, i, bundle);
        }
    }
}
