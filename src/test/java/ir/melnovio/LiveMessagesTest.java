/*
 * Checks that XMPP messages pushed by the test server reach the app once SpeedService is active.
 * The messages must show on the side-menu connection dot, the waiting screen for an order, the
 * on-trip screen and the notifications list. Each test starts with online(), then makes the server
 * send a message or answer as a courier. It then polls the screens and the shadow
 * NotificationManager until the expected text appears.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Test;

import ir.melnovio.model.AppSession;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.MotorRequestActivity;
import ir.melnovio.ui.activities.NotificationsActivity;
import ir.melnovio.ui.activities.OrdersActivity;
import ir.melnovio.ui.fragments.OnTripFragment;
import ir.speedapp.user.R;

/** Job 20: live order messages over XMPP reach SpeedService, its notifications and the open screens. */
public class LiveMessagesTest extends AppTest {

    /**
     * Server record of the user that online() logs in; phone() reads from it, so it works only
     * after online().
     */
    private JsonObject user;

    private String phone() {
        return user.get("phonenumber").getAsString();
    }

    private void online() {
        user = loggedIn();
        launchTo(MainActivity.class);
        // Messages reach the app only once the service is connected, which may take up to 15
        // seconds.
        assertTrue(device.until(() -> device.service.isActive(), 15));
    }

    /**
     * Compares the whole content text of each posted notification, not a part of it.
     */
    private boolean notified(String text) {
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (text.equals(shadowOf(notification).getContentText())) return true;
        }
        return false;
    }

    /**
     * Gives the resource id the dot's drawable was loaded from, which tells circle_green from
     * circle_red.
     */
    private int socketState() {
        return shadowOf(((ImageView) view(R.id.socketState)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sideMenuDotFollowsTheConnection() {
        online();
        // back from another screen
        device.start(new Intent(device.app, NotificationsActivity.class));
        device.current().finish();
        device.run(1);
        ((DrawerLayout) view(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        assertTrue(device.until(() -> socketState() == R.drawable.circle_green, 5));
        // Dropping the connection must turn the dot red; tapping it must reconnect, turning it
        // green with the service active again.
        device.service.getController().disconnect();
        assertTrue(device.until(() -> socketState() == R.drawable.circle_red, 10));
        click(R.id.socketState);
        assertTrue(device.until(() -> socketState() == R.drawable.circle_green && device.service.isActive(), 15));
    }

    @Test
    public void waitingScreenHearsTheCourier() {
        online();
        int id = server.placeOrder(phone());
        // The order id goes in the extra that the waiting screen reads; OrderTest reads it back
        // under the same key.
        device.start(new Intent(device.app, MotorRequestActivity.class).putExtra("asdjkhawiofyaoefuo5617acfa;lkdjf", id));
        device.run(1);
        // The server sends message "8" for this order; both the screen text and a notification
        // must change.
        server.tell(phone(), "8", String.valueOf(id));
        assertTrue(device.until(() -> text(R.id.customText).equals(device.app.getString(R.string.your_order_caceled_by_admin_or_bike)), 10));
        assertTrue(notified(device.app.getString(R.string.the_bike_canceled_the_order)));
        // a channel that sounds
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel with this id must make a sound, which needs importance of at least
        // IMPORTANCE_DEFAULT.
        assertTrue(manager.getNotificationChannel("574684").getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
        server.tell(phone(), "7", String.valueOf(id));
        assertTrue(device.until(() -> notified(device.app.getString(R.string.the_order_canceled_by_user)), 10));
        // Message "2" for the order makes the waiting screen give way to the main screen.
        server.tell(phone(), "2", String.valueOf(id));
        waitFor(MainActivity.class);
    }

    @Test
    public void tripScreenHearsPickupAndDelivery() throws Exception {
        online();
        int id = server.placeOrder(phone());
        // The courier accepts before the orders screen opens, so that screen shows OnTripFragment.
        courier(id, 2);
        device.start(new Intent(device.app, OrdersActivity.class));
        assertTrue(device.until(() -> shown() instanceof OnTripFragment, 10));
        device.run(2);
        // Answers 3 and 4 must each raise a dialog on the trip screen and post a notification.
        courier(id, 3);
        assertTrue(device.until(() -> device.app.getString(R.string.the_bike_arrived_to_source_address).equals(dialogMessage()), 10));
        assertTrue(notified(device.app.getString(R.string.the_package_take_get_from_sender)));
        courier(id, 4);
        assertTrue(device.until(() -> device.app.getString(R.string.the_bike_arrived_to_last_destination).equals(dialogMessage()), 10));
        assertTrue(notified(device.app.getString(R.string.the_package_delivered_successfully)));
    }

    @Test
    public void messageToReadIsNotifiedAndKeptUntilLeaving() {
        online();
        // Message "15" carries free text that becomes notification 123.
        server.tell(phone(), "15", "سفارش شما در صف است");
        assertTrue(device.until(() -> notified("سفارش شما در صف است"), 10));
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification message = shadowOf(manager).getNotification(123);
        assertEquals(NotificationsActivity.class.getName(), shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, AppSession.getInstance(device.app).getNotificationCount());
        // Leaving the main screen brings the count back to 0.
        device.current().onBackPressed();
        assertEquals(0, AppSession.getInstance(device.app).getNotificationCount());
        // Starting the notification's saved intent opens the list, which must then show the text.
        device.start(shadowOf(message.contentIntent).getSavedIntent());
        waitFor(NotificationsActivity.class);
        assertTrue(device.until(() -> device.texts().contains("سفارش شما در صف است"), 10));
    }
}
