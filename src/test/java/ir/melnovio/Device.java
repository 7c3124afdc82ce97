package ir.melnovio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ir.melnovio.services.SpeedService;
import speed.SpeedServer;

/**
 * The host's part that Robolectric leaves to a test: it runs prosody and the replacement API
 * server, points the app at them, starts the app as a new process from its launcher intent, and
 * then does what the system would: it starts the activities that the app starts, hands SpeedService
 * to whoever binds it, delivers its start commands, and runs the main looper while the network
 * answers.
 */
public final class Device {

    public static SpeedServer server;
    private static Process prosody;
    private static Object firstBaseUrl;

    public final Application app = RuntimeEnvironment.getApplication();
    public final SpeedService service;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Deque<Boolean> forResult = new ArrayDeque<>();
    /** Every screen that was opened, in order. */
    public final List<Class<?>> opened = new ArrayList<>();
    /** What the app asked other apps to open (the dialer, settings, a link...). */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the servers once in this JVM; a prosody that already listens is used as it is. */
    public static synchronized SpeedServer servers() throws Exception {
        if (server == null) {
            if (!listening(5222)) {
                new File("target/prosody").mkdirs();
                prosody = new ProcessBuilder("prosody", "--config", "stubs/prosody/prosody.cfg.lua", "-F")
                        .redirectErrorStream(true).redirectOutput(new File("target/prosody/console.log")).start();
                for (int i = 0; i < 100 && !listening(5222); i++) Thread.sleep(100);
                Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
            }
            server = new SpeedServer(0);
            System.setProperty("speed.server", server.baseUrl);
        }
        return server;
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A new app process: the singletons that a process start would make anew are cleared. */
    public Device() throws Exception {
        servers();
        // frames come with the passing time, as on a screen, not ahead of it
        ShadowChoreographer.setPaused(true);
        set("ir.melnovio.model.AppSession", "instance", null);
        set("ir.melnovio.model.AddressDatabase", "instance", null);
        set("ir.melnovio.model.Driver", "instance", null);
        set("ir.melnovio.model.cache.SessionCache", "instance", null);
        set("ir.melnovio.location.LocationProvider", "instance", null);
        set("ir.melnovio.ui.activities.BaseActivity", "updatesChecked", false);
        set("ir.melnovio.services.connection.ConnectionBase", "lastEvent", 2);
        // the API address starts where a new process starts it, not where the last settings put it
        Field baseUrl = Class.forName("ir.melnovio.api.ApiClient").getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        if (firstBaseUrl == null) firstBaseUrl = baseUrl.get(null);
        baseUrl.set(null, firstBaseUrl);
        // the user lets the app see the location when it asks
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service = Robolectric.buildService(SpeedService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeedService.class), service.onBind(null));
    }

    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the app as the launcher does, with the MAIN/LAUNCHER intent of its manifest. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launcher);
    }

    public Activity start(Intent intent) {
        return start(intent, false);
    }

    private Activity start(Intent intent, boolean wantsResult) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!activities.isEmpty()) activities.peek().pause().stop();
            opened.add(type);
            activities.push(Robolectric.buildActivity(type, intent).setup());
            forResult.push(wantsResult);
            return activities.peek().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return activities.peek().get();
    }

    /** Runs the app for this many seconds of its clock, in small steps, as the system would. */
    public void run(double seconds) {
        until(() -> false, seconds);
    }

    /** Runs the app until the condition holds; false when it did not within the time given. */
    public boolean until(Callable<Boolean> condition, double seconds) {
        for (int step = 0; step < seconds * 10; step++) {
            try {
                if (condition.call()) return true;
                Thread.sleep(30);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            deliver();
        }
        return false;
    }

    private void deliver() {
        ShadowApplication system = shadowOf(app);
        for (Intent intent; (intent = system.getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(SpeedService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            Activity done = activities.pop().pause().stop().destroy().get();
            if (activities.isEmpty()) break;
            if (forResult.pop()) {
                shadowOf(current()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            activities.peek().restart().resume();
        }
        for (Intent intent; (intent = system.getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult request = activities.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(intent, request != null && request.requestCode >= 0);
            } else {
                outside.add(intent);
            }
        }
    }

    /** Closes the app's screens and lets the answers still on their way arrive, as a process end would. */
    public void stop() {
        while (!activities.isEmpty()) {
            ActivityController<? extends Activity> controller = activities.pop();
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The texts that the current screen shows. */
    public String texts() {
        StringBuilder texts = new StringBuilder();
        collect(current().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
