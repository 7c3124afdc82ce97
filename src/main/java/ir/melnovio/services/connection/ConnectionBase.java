package ir.melnovio.services.connection;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The live connection's listeners, told on the main thread how the connection stands.
 */
public abstract class ConnectionBase {

    /**
     * Phone-number endings of the company's own devices, which the mock-location check lets pass.
     */
    public static final String[] serverIds = {};

    public interface ServiceStateListener {
        void onConnected();

        void onDisconnected();

        void onAuthenticated();

        void onFlagChanged(boolean flag);
    }

    protected static final List<ServiceStateListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int lastEvent = 2;

    /** A new listener is told at once how the connection stands. */
    public static void addListener(final ServiceStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tell(listener, lastEvent);
                }
            });
        }
    }

    public static void removeListener(ServiceStateListener listener) {
        listeners.remove(listener);
    }

    /** 0: connected, 1: authenticated, 2: closed (the flag turns false). */
    protected static void notifyListeners(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                lastEvent = event;
                for (ServiceStateListener listener : listeners) {
                    tell(listener, event);
                }
            }
        });
    }

    private static void tell(ServiceStateListener listener, int event) {
        if (event == 0) {
            listener.onConnected();
        } else if (event == 1) {
            listener.onAuthenticated();
        } else {
            listener.onDisconnected();
            listener.onFlagChanged(false);
        }
    }
}
