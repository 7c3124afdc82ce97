/*
 * Runs as an Android service that owns one XmppConnection and one update checker, both created in
 * onCreate. Intents sent through start or startWithAction reach onStartCommand, where the action
 * picks logout, reconnect, or a refresh that reconnects only when the connection is not active.
 * Chat messages arrive on the connection's background thread and are re-posted to the main looper
 * before the subclass's onMessage runs, so onMessage and the status listeners it may call work on
 * the main thread. Screens register as StatusListeners after binding through bind.
 */
package ir.melnovio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ir.melnovio.api.ApiClient;
import ir.melnovio.location.UpdateChecker;
import ir.melnovio.location.UpdateRequest;
import ir.melnovio.services.connection.XmppConnection;
import ir.melnovio.ui.home.NotificationHelper;

/**
 * Keeps the live XMPP connection of the logged-in user and hands each chat message to onMessage on
 * the main thread, where the status listeners (the open screens) are called.
 */
public abstract class BaseService extends Service {

    public interface StatusListener {
        void onOrderCanceled(int orderId, int reason);

        void onOrderAccepted(int orderId);

        void onDriverCall(int orderId);

        void onRideStatus(int event, boolean active);

        void onPackageDelivered(int orderId);

        void onPackagePickup(int orderId);

        void onPackageDeliveredNow(int orderId);
    }

    private static final String ACTION_LOGOUT = "adwi2342uniauyaiuwdb";
    private static final String ACTION_RECONNECT = "2342535awidnaws";
    private static final String ACTION_RECONNECT_2 = "awduyyi7986KJHKJB980";
    private static final String ACTION_ALARM = "7899awodu874ksdfKJH";

    /**
     * Copy-on-write, so the list can be walked while a listener adds or removes itself, or while
     * another thread changes it, without a ConcurrentModificationException.
     */
    protected final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    protected UpdateChecker monitor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private XmppConnection controller;

    /**
     * start, startWithAction and bind all target SpeedService rather than this abstract class.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, SpeedService.class));
    }

    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, SpeedService.class).setAction(action));
    }

    public static void bind(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, SpeedService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        monitor = new UpdateRequest(this);
        // Smack calls processMessage on its own thread, so the message is handed to mainHandler;
        // chat and message are final so that the Runnable can capture them.
        controller = new XmppConnection(new ChatMessageListener() {
            @Override
            public void processMessage(final Chat chat, final Message message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMessage(chat, message);
                    }
                });
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service may get a null intent, so a missing intent or an unknown
        // action does nothing and just returns START_STICKY.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_LOGOUT.equals(action)) {
            disconnect();
        } else if (ACTION_RECONNECT.equals(action) || ACTION_RECONNECT_2.equals(action)) {
            reconnect();
        } else if (ACTION_ALARM.equals(action)) {
            refresh();
        }
        return START_STICKY;
    }

    public void addStatusListener(StatusListener listener) {
        // Adding the same listener twice is ignored, so a screen that registers again on every
        // start still gets one callback per event.
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addMonitorListener(UpdateChecker.UpdateListener listener) {
        monitor.setListener(listener);
    }

    /**
     * Each call returns a new helper bound to this service.
     */
    public NotificationHelper getUiHelper() {
        return new NotificationHelper(this);
    }

    /**
     * The number in the text, or null when it is none.
     */
    protected Integer parseInteger(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    protected abstract void onMessage(Chat chat, Message message);

    public void onStarted() {
    }

    /**
     * Connects to the XMPP server on the API's host and logs in as the given user.
     */
    public void sendTracked(String username, String password) {
        // The XMPP host is the host part of the API base URL after ApiClient.onThisMachine; a URL
        // with no host gives null, and XmppConnection.connect then returns without connecting.
        controller.connect(Uri.parse(ApiClient.onThisMachine(ApiClient.getBaseUrl())).getHost(), username, password);
    }

    public void sendMessage(String body, String toUsername) {
        controller.send(body, toUsername);
    }

    public void disconnect() {
        controller.disconnect();
    }

    public void reconnect() {
        controller.reconnect();
    }

    public boolean isActive() {
        return controller.isActive();
    }

    /**
     * Used for the alarm action: it restarts the login only when the connection is not both
     * connected and authenticated, and reconnect does nothing before the first sendTracked.
     */
    public void refresh() {
        if (!isActive()) {
            reconnect();
        }
    }

    public XmppConnection getController() {
        return controller;
    }
}
