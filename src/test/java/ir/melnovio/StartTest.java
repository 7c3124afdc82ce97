package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.RateActivity;
import ir.melnovio.ui.activities.RegisterAndLoginActivity;
import ir.melnovio.ui.activities.SplashScreenActivity;
import ir.speedapp.user.R;

/** Job 1: the splash screen shows the version, fetches the settings and opens the right screen. */
public class StartTest extends AppTest {

    @Test
    public void freshInstallOpensLogin() {
        SplashScreenActivity splash = (SplashScreenActivity) device.launch();
        assertEquals("Speed v1.0", text(R.id.versionTextView));
        waitFor(RegisterAndLoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedLoginOpensMain() {
        loggedIn();
        launchTo(MainActivity.class);
    }
}
