/*
 * Posts and cancels status-bar notifications for three cases: plain messages, a disconnected
 * notice with a retry action, and new-order notices with accept and cancel actions. Each path
 * first calls getManagerWithChannel, which on Android O and later registers a low-importance
 * channel and triggers a short vibration, then builds the notification and hands it to
 * NotificationManager.notify. Action buttons send broadcasts to NotificationReceiver with fixed
 * action strings, and the order actions carry the order as an extra. Ids are fixed per case,
 * except order notices, which use the order id so that each order gets its own entry.
 */
package ir.melnovio.ui.home;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Address2;
import ir.melnovio.model.Order2;
import ir.melnovio.services.NotificationReceiver;
import ir.melnovio.ui.activities.SplashScreenActivity;
import ir.speedapp.user.R;

public class NotificationHelper {


    /**
     * Millisecond timings, alternating off and on in the Android vibration-pattern form; used as
     * the vibration pattern for new-order notifications.
     */
    private final static long[] ringPattern = new long[]{2000, 1000, 2000, 500, 2000};

    /**
     * Single-entry timing array shared by the channel-setup vibration, the channel patterns and
     * the pre-O notification setup.
     */
    private final static long[] shortVibration = new long[]{1000};

    /**
     * Changed only through setNotificationId, which returns this so the call can be chained.
     */
    private int notificationId = 65416;

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the channel that getManagerWithChannel registers, always with IMPORTANCE_DEFAULT, so
     * its sound and vibration play. Each call also vibrates the device through the Vibrator
     * service, so every post or cancel that reaches this on O and later causes that vibration. A
     * null sound clears the channel sound, and a null pattern turns channel vibration off.
     */
    private NotificationChannel createChannel(Uri customSound, long[] pattern, String channelId, String channelTitle) {
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;
        final NotificationChannel mChannel = new NotificationChannel(channelId, channelTitle, importance);
        final Vibrator v = (Vibrator) getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        v.vibrate(VibrationEffect.createWaveform(shortVibration, -1));
        if (customSound != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            mChannel.setSound(customSound, audioAttributes);
        } else {
            mChannel.setSound(null, null);
        }
        if (pattern != null) mChannel.setVibrationPattern(pattern);
        mChannel.enableVibration(pattern != null);
        return mChannel;
    }

    /**
     * Returns the NotificationManager, registering the channel first on API 26 and later; older
     * versions have no channels. Registering an id that already exists does not change the sound
     * or vibration it was first created with.
     */
    private NotificationManager getManagerWithChannel(int notificationId, Uri customSound, long[] pattern, String channelId, String channelTitle) {

        final NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(createChannel(customSound, pattern, channelId, channelTitle));
        }
        return mManager;

    }

    /**
     * Shortcut for a channel with no custom sound and the short vibration array.
     */
    private NotificationManager getManager(int notificationId, String channelId, String channelTitle) {
        return getManagerWithChannel(notificationId, null, shortVibration, channelId, channelTitle);
    }

    /**
     * The first address is labelled with the source string and every later one with destination,
     * because the builder is empty only before the first append. For example, three addresses give
     * one source line and two destination lines, each ending in CRLF; an order with no addresses
     * gives an empty summary.
     */
    private CharSequence buildOrderSummary(Order2 order) {
        final StringBuilder builder = new StringBuilder();
        for (Address2 address : order.getAddresses()) {
            builder.append(getText(builder.toString().isEmpty() ? R.string.source : R.string.destination));
            builder.append(" : ");
            builder.append(address.getAddress());
            builder.append("\r\n");
        }
        return builder.toString();
    }

    private void postNotification(String title, String content, Uri sound, Intent intent) {
        Context context = getContext();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "574684");
        getManagerWithChannel(notificationId, sound, shortVibration, "574684", "S. Alert");

        // Only before API 26 are the pattern and sound handed to mBuilder; from 26 on they come
        // from the channel registered just above.
        if (Build.VERSION.SDK_INT < 26) {
            mBuilder.setVibrate(shortVibration);
            mBuilder.setSound(sound);
        }
        mBuilder.setSmallIcon(AppUtils.getLauncherIcon())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // A null intent falls back to opening SplashScreenActivity.
        stackBuilder.addNextIntent(intent == null ? new Intent(this.context, SplashScreenActivity.class) : intent);
        PendingIntent result = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(result);


        // Posts under notificationId (65416 unless set), so a newer simple notification with the
        // same id replaces the older one.
        mNotifyMgr.notify(notificationId, mBuilder.build());
    }

    private CharSequence getText(int resId){
        return context.getString(resId);
    }

    private Object getSystemService(String service){
        return context.getSystemService(service);
    }

    private Context getContext(){
        return context;
    }

    /**
     * Posts the disconnected notice under a fixed id, or cancels it when kill is true. Its retry
     * action broadcasts a fixed action to NotificationReceiver. Both PendingIntents are created
     * even on the cancel path.
     */
    private void updateDisconnectedNotification(boolean kill) {
        int mNotificationId = 457220;
        String channelId = "98741";
        String channelName = "no";

        Intent contentIntent = new Intent(getContext(), SplashScreenActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent, so the content intent
        // is always created fresh.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(getContext(), 0 /* Request code */, contentIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Intent cancelIntent = new Intent(getContext(), NotificationReceiver.class);


        cancelIntent.setAction("687diluawoduawryw9983279");


        PendingIntent cancel = PendingIntent.getBroadcast(getContext(), 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel is registered before the kill check, so cancelling also causes the
        // channel-setup vibration on O and later.
        NotificationManager mNotifyMgr = getManager(mNotificationId, channelId, channelName);
        if (mNotifyMgr != null) {
            if (kill) {
                mNotifyMgr.cancel(mNotificationId);
                return;
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext(), channelId)
                    .setSmallIcon(AppUtils.getLauncherIcon())
                    .setContentTitle(getText(R.string.xmpp_disconnected_notiofication_title))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getText(R.string.xmpp_disconnected_help_message)))
                    .setVibrate(shortVibration).setContentIntent(contentPendingIntent).addAction(android.R.drawable.ic_menu_send, getText(R.string.retry_to_connect_xmpp), cancel)
                    .setAutoCancel(true).setSound(getDefaultSoundUri());
            mNotifyMgr.notify(mNotificationId, mBuilder.build());

        }
    }

    public NotificationHelper setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public void cancelDisconnectedNotification(){
        updateDisconnectedNotification(true);
    }



    /**
     * The order id is both the notification id and, with a '#' prefix, the channel id, so each
     * order gets its own channel and its own entry; kill cancels by that same order id.
     */
    public void showNewOrderNotification(Order2 suggestedOrder, boolean kill) {
        int mNotificationId = 78411;

        Intent intent = new Intent(getContext(), SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0 /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);


        Intent cancelIntent = new Intent(getContext(), NotificationReceiver.class);


        cancelIntent.setAction("awoimd293749awpoidiovf");


        cancelIntent.putExtra("98749do23awd*&^*&", suggestedOrder);


        PendingIntent cancel = PendingIntent.getBroadcast(getContext(), suggestedOrder.getId(), cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent approveIntent = new Intent(getContext(), NotificationReceiver.class);


        approveIntent.setAction("2348972aiwdoawoiesadfnj54");


        approveIntent.putExtra("98749do23awd*&^*&", suggestedOrder);


        // Approve and cancel take the order id as request code and have different actions, so each
        // order's notification keeps its own PendingIntents; FLAG_UPDATE_CURRENT replaces the order
        // extra only on the same order's.
        PendingIntent approve = PendingIntent.getBroadcast(getContext(), suggestedOrder.getId(), approveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String tag = "#" + suggestedOrder.getId();
        NotificationManager mNotifyMgr = getManager(mNotificationId, tag, "New Order");
        if (mNotifyMgr != null) {
            if (kill) {
                mNotifyMgr.cancel(suggestedOrder.getId());
                return;
            }
            Notification notification = new NotificationCompat.Builder(getContext(), tag)
                    .setSmallIcon(AppUtils.getLauncherIcon())
                    .setContentTitle(getText(R.string.new_order) + " : #" + suggestedOrder.getId())
                    .setContentText(buildOrderSummary(suggestedOrder))
                    .setVibrate(ringPattern).setContentIntent(pendingIntent).addAction(android.R.drawable.ic_menu_add, getText(R.string.accept_order), approve)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, getText(R.string.cancel), cancel)
                    .setAutoCancel(true).setSound(getDefaultSoundUri()).build();

            mNotifyMgr.notify(suggestedOrder.getId(), notification);
        }
    }

    public void showAppNotification(String message) {
        showSimpleNotification(context.getString(R.string.app_name), message);
    }

    public void showSimpleNotification(String caption, String content) {
        showNotificationWithIntent(caption, content, null);
    }

    public void showNotificationWithIntent(String caption, String content, Intent onClickIntent) {
        postNotification(caption, content, getDefaultSoundUri(), onClickIntent);
    }

    /**
     * Cancels every notification this app has posted, after first registering an "ss" channel
     * through getManager like the other paths do.
     */
    public void cancelAll() {
        final NotificationManager mNotificationManager = getManager(1, "ss", "ss");
        mNotificationManager.cancelAll();

    }

    /**
     * Builds an android.resource URI from the package name and a fixed numeric resource id.
     */
    public Uri getDefaultSoundUri() {
        return Uri.parse("android.resource://" + getContext().getPackageName() + "/2131689477");
    }



}
