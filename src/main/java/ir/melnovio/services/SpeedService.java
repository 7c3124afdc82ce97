/*
 * Bound service that turns incoming chat messages into order-status notifications and listener
 * calls. onMessage pulls msgType and msg out of the message XML and switches on msgType. Each
 * handler parses msg as an order id, most post a notification through getUiHelper, and each calls
 * the matching method on every listener in statusListeners. onCreate loads AppSession and
 * registers a permission-guarded receiver that forwards sendmessage broadcasts to sendMessage, and
 * onDestroy unregisters it. Each onStartCommand reloads settings and calls onStarted, which passes
 * the stored username and password to sendTracked.
 */
package ir.melnovio.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ir.melnovio.location.AppUtils;
import ir.melnovio.location.UpdateChecker.UpdateListener;
import ir.melnovio.model.AppSession;
import ir.melnovio.ui.activities.NotificationsActivity;
import ir.speedapp.user.R;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public class SpeedService extends BaseService {

    /**
     * Clients that bind receive this binder and call getService to reach this instance directly,
     * which works only within the same process.
     */
    private final IBinder binder = new LocalBinder();
    private BroadcastReceiver messageReceiver;

    /**
     * Set in onCreate and again on every onStartCommand; showNotification and onStarted read it.
     */
    private AppSession settings;

    public class LocalBinder extends Binder {
        public SpeedService getService() {
            return SpeedService.this;
        }
    }

    /**
     * When parseInteger yields null the message is dropped before any listener is called; the same
     * guard is used in each id-based handler below.
     */
    private void onDriverCall(String orderId) {
        Integer id = parseInteger(orderId);
        if (id == null) return;

        for (StatusListener listener : statusListeners)
            listener.onDriverCall(id);
    }

    /**
     * Only the exact string "true" counts as active, so "True" or "1" give false; listeners always
     * receive 0 as the event.
     */
    private void onRideStatus(String value) {
        boolean activity = value.equals("true");
        int event = 0;
        for (StatusListener listener : statusListeners)
            listener.onRideStatus(event, activity);
    }

    /**
     * Listeners get 0 as the second argument here and 1 from onOrderCanceledByBike, which is how
     * they tell the two cancel paths apart.
     */
    private void onOrderCanceledByUser(String orderId) {
        Integer id = parseInteger(orderId);
        if (id == null) return;

        getUiHelper().showAppNotification(getString(R.string.the_order_canceled_by_user));

        for (StatusListener listener : statusListeners)
            listener.onOrderCanceled(id, 0);
    }

    private void onOrderCanceledByBike(String orderId) {
        Integer id = parseInteger(orderId);
        if (id == null) return;

        getUiHelper().showAppNotification(getString(R.string.the_bike_canceled_the_order));

        for (StatusListener listener : statusListeners)
            listener.onOrderCanceled(id, 1);
    }

    /**
     * This handler posts its notification before parsing, so a non-numeric msg still shows the
     * delivered text but reaches no listener.
     */
    private void onPackageDelivered(String orderId) {

        getUiHelper().showAppNotification(getString(R.string.the_package_delivered_successfully));

        Integer id = parseInteger(orderId);
        if (id == null) return;

        for (StatusListener listener : statusListeners)
            listener.onPackageDelivered(id);
    }

    /**
     * Types 10, 11 and 12 all end in onPackageDelivered with the same text; type 6 goes to
     * onPackageDeliveredNow instead.
     */
    private void onPackageDeliveredConfirmed(String orderId) {
        Integer id = parseInteger(orderId);
        if (id == null) return;

        getUiHelper().showAppNotification(getString(R.string.the_package_delivered_successfully));

        for (StatusListener listener : statusListeners)
            listener.onPackageDelivered(id);
    }

    private void onPackageDeliveredFinal(String orderId) {
        Integer id = parseInteger(orderId);
        if (id == null) return;

        getUiHelper().showAppNotification(getString(R.string.the_package_delivered_successfully));

        for (StatusListener listener : statusListeners)
            listener.onPackageDelivered(id);
    }

    /**
     * @param orderId the given order which has got picked up from the sender.
     */
    private void onPackagePickup(String orderId) {
        Integer id = parseInteger(orderId);
        if (id == null) return;

        getUiHelper().showAppNotification(getString(R.string.the_package_take_get_from_sender));

        for (StatusListener listener : statusListeners)
            listener.onPackagePickup(id);
    }

    /**
     * @param text general notification messages
     */
    private void showNotification(String text) {
        // The text is also appended to the session's stored notification list before it is posted.
        settings.getNotifications().add(text);

        Intent intentForeground = new Intent(this, NotificationsActivity.class);
        intentForeground.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent and creates a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this
                , 0, intentForeground
                , PendingIntent.FLAG_CANCEL_CURRENT);

        // The vibrate pattern alternates off and on: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s,
        // wait 1 s.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(AppUtils.getLauncherIcon())
                .setContentTitle("توجه")
                .setContentText(text)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.speed_order_notification_chatter));

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed id of 123 means each new general message replaces the previous one rather than
        // stacking.
        manager.notify(123, builder.build());
    }

    /**
     * @param orderId the given order to be accepted
     */
    private void onOrderAccepted(String orderId) {

        Integer id = parseInteger(orderId);
        if (id == null) return;
        for (StatusListener listener : statusListeners)
            listener.onOrderAccepted(id);
    }

    private void onPackageDeliveredNow(String orderId) {
        Integer id = parseInteger(orderId);
        if (id == null) return;

        getUiHelper().showAppNotification(getString(R.string.the_package_delivered_successfully));

        for (StatusListener listener : statusListeners)
            listener.onPackageDeliveredNow(id);
    }

    private void startMonitoring() {
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only sendmessage, so the action is not null here; the body and
                // recipient come from the msgBody and msgrecUsername extras.
                if (intent.getAction().equals("sendmessage")) {
                    sendMessage(
                        intent.getStringExtra("msgBody"),
                        intent.getStringExtra("msgrecUsername")
                    );
                }
            }
        };
        // The receiver is registered on the application context, so onDestroy has to unregister it
        // on that same context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("sendmessage");
        // Only senders holding the app's own signature permission reach it.
        getApplicationContext().registerReceiver(messageReceiver, filter, getPackageName() + ".permission.SEND_MESSAGE", null);
    }

    @Override
    public void addMonitorListener(UpdateListener listener) {
        monitor.setListener(listener);
    }

    @Override
    protected synchronized void onMessage(Chat chat, Message message) {

        // Example: for XML containing <msgType>4</msgType><msg>123</msg>, splitting at the closing
        // tag keeps the text before it. The substring after the last '>' then gives msgType "4"
        // and msg "123". If a tag is absent, the whole XML is kept and only its tail after the
        // last '>' remains.
        String msgType = message.toXML().toString().split("</msgType>")[0];
        String msg = message.toXML().toString().split("</msg>")[0];
        msgType = msgType.substring(msgType.lastIndexOf(">") + 1, msgType.length());
        msg = msg.substring(msg.lastIndexOf(">") + 1, msg.length());

        // A msgType not listed below, such as 1, 3, 5 or 9, falls through without any action.
        switch (msgType) {

            case "15":
                showNotification(msg);
                break;

            case "2":
                onOrderAccepted(msg);
                break;

            case "4":
                onPackagePickup(msg);
                break;

            case "6":
                onPackageDeliveredNow(msg);
                break;

            case "12":
                onPackageDeliveredFinal(msg);
                break;

            case "10":
                onPackageDeliveredConfirmed(msg);
                break;

            case "11":
                onPackageDelivered(msg);
                break;

            case "8":
                onOrderCanceledByBike(msg);
                break;

            case "7":
                onOrderCanceledByUser(msg);
                break;

            case "13":
                onRideStatus(msg);
                break;

            case "14":
                onDriverCall(msg);
                break;

        }

    }

    @Override
    public void onStarted() {
        // Runs on every start command, not just the first, and each time it sends the credentials
        // stored in settings.
        sendTracked(settings.getSettings().getUsername(), settings.getSettings().getPassword());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // initialize settings:
        settings = AppSession.getInstance(this);

        // Registering the receiver in onCreate pairs it with the single unregister in onDestroy.
        startMonitoring();
        Log.d("sfd" ,"clientconnected2");

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        getApplicationContext().unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Settings are reloaded before onStarted, so it reads the current session. onStarted runs
        // after the base class has handled the start, and the base return value is passed through
        // unchanged.
        settings = AppSession.getInstance(this);
        int retVal = super.onStartCommand(intent, flags, startId);
        onStarted();

        return retVal;
    }
}
