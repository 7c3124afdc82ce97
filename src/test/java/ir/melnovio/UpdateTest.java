/*
 * Raises the test server's version codes so that launching reaches the update screen, then checks
 * the forced and the optional paths. A forced update hides Later, refuses Back with a toast,
 * downloads the file and hands it to the package installer. An optional update lets Later go on to
 * the main screen. The version fields are shared server state, which noNewVersion resets after
 * each test.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.UpdateActivity;
import ir.speedapp.user.R;

/** Job 18: the update check, what is new, the download, and a forced update. */
public class UpdateTest extends AppTest {

    /**
     * Runs after every test, so a test that fails midway still leaves later tests without an
     * update prompt.
     */
    @After
    public void noNewVersion() {
        server.minVersionCode = 1;
        server.lastVersionCode = 1;
    }

    @Test
    public void forcedUpdateIsDownloadedAndCannotBeLeft() {
        // Raising the minimum as well as the latest makes this update forced;
        // optionalUpdateCanWait raises only the latest.
        server.minVersionCode = 2;
        server.lastVersionCode = 2;
        loggedIn();
        device.launch();
        UpdateActivity update = waitFor(UpdateActivity.class);
        assertTrue(device.until(() -> text(R.id.whatIsNewTextView).equals(server.whatIsNew), 10));
        assertFalse(view(R.id.laterButton).isShown());
        update.onBackPressed();
        assertFalse(update.isFinishing());
        assertEquals("برای ادامه، برنامه را به‌روز کنید", ShadowToast.getTextOfLatestToast());

        click(R.id.downloadButton);
        assertTrue(device.until(() -> view(R.id.installButton).isShown(), 10));
        assertEquals("دانلود کامل شد", text(R.id.progressTextView));
        click(R.id.installButton);
        Intent install = shadowOf(device.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must be exactly as long as the placeholder text, which shows that
        // the whole body was written.
        assertEquals("speed update placeholder".length(), new File(install.getData().getPath()).length());
    }

    @Test
    public void optionalUpdateCanWait() {
        server.lastVersionCode = 2;
        loggedIn();
        device.launch();
        UpdateActivity update = waitFor(UpdateActivity.class);
        click(R.id.laterButton);
        waitFor(MainActivity.class);
        assertTrue(update.isFinishing());
    }
}
