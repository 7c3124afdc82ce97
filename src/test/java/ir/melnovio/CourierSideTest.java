/*
 * Exercises the courier's side of the app on the user's device. A @Before stores courier 1's
 * server record under the preference key that Driver reads. One test then fires the location
 * alarm, and another taps an action on a new-order notification. Both check the result on the
 * shared SpeedServer's courier and order records.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import ir.melnovio.model.Order2;
import ir.melnovio.services.MyAlarmReceiver;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.RegisterAndLoginActivity;
import ir.melnovio.ui.activities.SplashScreenActivity;
import ir.melnovio.ui.home.NotificationHelper;

/** Job 21: the courier-side parts: sending the location, and answering a new-order notification. */
public class CourierSideTest extends AppTest {

    @Before
    public void courierOnThisDevice() {
        // a courier's app keeps the courier's profile where Driver reads it
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString("GLOBAL_BIKE_DATA", server.couriers.get(1).toString()).commit();
    }

    @Test
    public void alarmSendsTheCourierLocation() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7123);
        fix.setLongitude(51.4011);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix gives the app a location to read when the alarm fires.
        shadowOf((LocationManager) device.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // No user is logged in, so the launch ends on the login screen; the alarm must send the
        // location even so.
        launchTo(RegisterAndLoginActivity.class);
        // The receiver is called directly with an empty intent rather than through the alarm
        // manager.
        new MyAlarmReceiver().onReceive(device.app, new Intent());
        assertTrue(device.until(() -> server.couriers.get(1).get("lat").getAsDouble() == 35.7123, 10));
        assertEquals(51.4011, server.couriers.get(1).get("long_").getAsDouble(), 1e-9);
    }

    @Test
    public void newOrderIsAcceptedFromItsNotification() throws Exception {
        JsonObject user = loggedIn();
        // Two orders for one user; each notification is posted under its order's id, which
        // getNotification(id) relies on.
        int id = server.placeOrder(user.get("phonenumber").getAsString());
        int later = server.placeOrder(user.get("phonenumber").getAsString());
        launchTo(MainActivity.class);
        for (int each : new int[]{id, later}) {
            Order2 order = new Order2();
            order.setId(each);
            new NotificationHelper(device.app).showNewOrderNotification(order, false);
        }
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the earlier order's notification accepts the earlier order
        shadowOf(manager).getNotification(id).actions[0].actionIntent.send();
        assertTrue(device.until(() -> server.orders.get(id).get("OrderState").getAsInt() == 2, 10));
        assertEquals(1, server.orders.get(id).get("MotoID").getAsInt());
        // The later order stays in state 1, so the action answered only its own order.
        assertEquals(1, server.orders.get(later).get("OrderState").getAsInt());
        // Accepting from the notification is expected to open the splash screen.
        assertTrue(device.until(() -> device.opened.contains(SplashScreenActivity.class), 10));
    }
}
