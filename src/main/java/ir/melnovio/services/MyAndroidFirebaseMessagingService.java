/*
 * Turns Firebase data messages into local notifications. onMessageReceived reads the action data
 * key. For the action notification it needs a non-empty title and body; it builds a tap target
 * from click_action through buildPendingIntent and passes it to showNotification. showNotification
 * opens SplashScreenActivity when no target was built. No other action posts anything.
 */
package ir.melnovio.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.melnovio.location.AppUtils;
import ir.melnovio.ui.activities.SplashScreenActivity;

public class MyAndroidFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Returns null when click_action is missing or is neither main_page nor link, which makes
     * showNotification use its default target.
     */
    private static PendingIntent buildPendingIntent(Context context, RemoteMessage remoteMessage, String clickAction) {
        PendingIntent pendingIntent = null;
        if (clickAction == null) {
            return pendingIntent;
        }

        if (clickAction.equals("main_page")) {
            Intent mainIntent = new Intent(context, SplashScreenActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT makes this PendingIntent usable for only one launch.
            pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        } else if (clickAction.equals("link")) {
            // For link, the body data field is parsed as a URI and opened with ACTION_VIEW, so the
            // same text serves as both the notification body and the target.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(remoteMessage.getData().get("body")));
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        return pendingIntent;
    }

    /**
     * Public and static so other code can post a notification in the same style; a null
     * pendingIntent is replaced with one that opens SplashScreenActivity with CLEAR_TOP.
     */
    public static void showNotification(Context context, String title, String body, PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            Intent mainIntent = new Intent(context, SplashScreenActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(AppUtils.getLauncherIcon())
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();
        // Adds the default-sound flag on top of the defaults the builder produced.
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Uses a fixed id of 0, so each notification posted here replaces the previous one rather
        // than stacking.
        notificationManager.notify(0, notification);
    }

    private String getAction(RemoteMessage remoteMessage) {
        // Yields null both for a missing data map and for a missing action key; onMessageReceived
        // then returns at once.
        if (remoteMessage.getData() != null) {
            return remoteMessage.getData().get("action");
        }

        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String action = getAction(remoteMessage);
        if (action == null)
            return;

        if (action.equals("notification")) {
            if (remoteMessage.getData() != null) {
                String title = remoteMessage.getData().get("title");
                String body = remoteMessage.getData().get("body");
                String clickAction = remoteMessage.getData().get("click_action");

                // Example: title "Hi" with an empty body fails this check, and nothing is shown.
                if (title != null && !title.isEmpty() && body != null && !body.isEmpty()) {
                    PendingIntent pendingIntent = buildPendingIntent(this, remoteMessage, clickAction);

                    showNotification(this, title, body, pendingIntent);
                }
            }
        } else if (action.equals("change_base_url")) {
            if (remoteMessage.getNotification() != null) {
                remoteMessage.getNotification().getTitle();
            }
        }
    }
}
