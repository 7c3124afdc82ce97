/*
 * Feeds data-only push messages straight into the app's messaging service under Robolectric and
 * reads back the notification it posts, checking its title, its text and the intent a tap would
 * send. Every test goes through push, so the service, the notification manager and the shadow that
 * records posted notifications are reached along that one path.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import ir.melnovio.services.MyAndroidFirebaseMessagingService;
import ir.melnovio.ui.activities.SplashScreenActivity;

/** Job 19: a push message becomes a notification that opens the app or a link. */
public class PushTest extends AppTest {

    /**
     * Builds the data map the service reads (action, title, body, click_action) and returns the
     * notification posted under id 0, or null when nothing was posted there; the last test relies
     * on that null.
     */
    private Notification push(String clickAction, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "notification");
        data.put("title", title);
        data.put("body", body);
        data.put("click_action", clickAction);
        // setupService creates the service through its lifecycle, and the message is then handed
        // to onMessageReceived directly, so no messaging backend is involved.
        Robolectric.setupService(MyAndroidFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notification up by id 0, so a notification posted under any other id would
        // reach every test here as null.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void linkMessageOpensTheLink() {
        Notification notification = push("link", "تخفیف ویژه", "http://company.example/offer");
        assertEquals("تخفیف ویژه", shadowOf(notification).getContentTitle());
        // getSavedIntent unwraps the PendingIntent so its action and data can be compared.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://company.example/offer", open.getDataString());
    }

    @Test
    public void otherMessagesOpenTheApp() {
        Notification notification = push("main_page", "اسپید", "سفارش امروز با ۱۰ درصد تخفیف");
        assertEquals("سفارش امروز با ۱۰ درصد تخفیف", shadowOf(notification).getContentText());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutTitleIsDropped() {
        // An empty title must leave nothing posted at id 0.
        assertTrue(push("main_page", "", "بدون عنوان") == null);
    }
}
