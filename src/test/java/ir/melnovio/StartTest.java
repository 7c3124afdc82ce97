/*
 * Launches the app under Robolectric against the test server and checks which screen the splash
 * leads to. The outcome depends on three things: whether a login is saved, whether the server
 * still knows that user, and whether a network is present. The device and server come from AppTest
 * and are shared between tests, so each test reads only what changed after it began, such as the
 * slice of the event log written during its own launch.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;

import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.RegisterAndLoginActivity;
import ir.melnovio.ui.activities.SplashScreenActivity;
import ir.speedapp.user.R;

/** Job 1: the splash screen shows the version, fetches the settings and opens the right screen. */
public class StartTest extends AppTest {

    @Test
    public void freshInstallOpensLogin() {
        // Records the log's length first so that only events sent during this launch are searched,
        // not splash events logged by earlier tests.
        int logged = server.eventLog.size();
        SplashScreenActivity splash = (SplashScreenActivity) device.launch();
        assertEquals("Speed v1.0", text(R.id.versionTextView));
        waitFor(RegisterAndLoginActivity.class);
        // The splash has finished itself by the time the login screen is open.
        assertTrue(splash.isFinishing());
        assertTrue(server.eventLog.subList(logged, server.eventLog.size()).stream().anyMatch(e -> e.get("type").getAsString().equals("splash")));
    }

    @Test
    public void leavingTheSplashOpensNothing() {
        // Leaves the splash at once and then runs five seconds of simulated time, so any delayed
        // navigation would still have a chance to fire.
        device.launch().onBackPressed();
        device.run(5);
        assertTrue(!device.opened.contains(RegisterAndLoginActivity.class));
    }

    @Test
    public void savedLoginOpensMain() {
        loggedIn();
        launchTo(MainActivity.class);
    }

    @Test
    public void savedLoginUnknownToTheServerOpensLogin() {
        String phone = loggedIn().get("phonenumber").getAsString();
        // Removing the saved phone from the server's users makes the stored login stale, and the
        // splash must fall back to login.
        server.users.remove(phone);
        launchTo(RegisterAndLoginActivity.class);
    }

    @Test
    public void withoutNetworkTheUserIsAskedToTurnItOn() {
        ConnectivityManager connectivity = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        device.launch();
        assertEquals("شما به اینترنت دسترسی ندارید.فعال میکنید", dialogMessage());
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // The dialog's positive button must record the Wi-Fi settings intent as the first entry in
        // device.outside.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, device.outside.get(0).getAction());
    }
}
