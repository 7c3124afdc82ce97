package ir.melnovio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ir.melnovio.model.AppSession;
import ir.melnovio.model.UserProfile;
import ir.speedapp.user.R;
import speed.SpeedServer;

/**
 * What the job tests share: a new device and app process for each test, a user, and the user's
 * taps and typing on the screen that is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static int phones;
    protected Device device;
    protected SpeedServer server;

    @Before
    public void startDevice() throws Exception {
        device = new Device();
        server = Device.server;
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    /** A phone number no test used before in this JVM. */
    protected static String newPhone() {
        return String.format(java.util.Locale.ENGLISH, "0912%07d", (int) (System.nanoTime() % 1000000) * 10 + phones++ % 10);
    }

    /** A registered user who logged in on this device earlier. */
    protected JsonObject loggedIn() {
        return loggedIn("محمدی");
    }

    protected JsonObject loggedIn(String lastName) {
        return loggedIn(newPhone(), lastName);
    }

    protected JsonObject loggedIn(String phone, String lastName) {
        JsonObject user = server.addUser(phone, "سارا", lastName);
        UserProfile profile = new UserProfile();
        profile.setUserId(user.get("id").getAsString());
        profile.setFirstName("سارا");
        profile.setLastName(lastName);
        AppSession session = AppSession.getInstance(device.app);
        session.copyFrom(profile, phone);
        session.save();
        return user;
    }

    /** Launches the app and runs it until this screen is shown. */
    protected <T extends Activity> T launchTo(Class<T> screen) {
        device.launch();
        return waitFor(screen);
    }

    protected <T extends Activity> T waitFor(final Class<T> screen) {
        assertTrue("no " + screen.getSimpleName() + ", but " + device.current().getClass().getSimpleName(),
                device.until(() -> screen.isInstance(device.current()), 20));
        return screen.cast(device.current());
    }

    /** The view on top: the one in the screen shown in the main frame, if it has one. */
    protected View view(int id) {
        Fragment top = device.current() instanceof FragmentActivity ? shown() : null;
        View view = top == null || top.getView() == null ? null : top.getView().findViewById(id);
        return view != null ? view : device.current().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view that the screen shows. */
    protected void click(int id) {
        assertTrue(view(id).isShown());
        view(id).performClick();
    }

    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** The screen shown in the main frame. */
    protected Fragment shown() {
        return ((FragmentActivity) device.current()).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Runs the app until a dialog shows, and gives it. */
    protected Dialog dialog() {
        device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10);
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected void tapDialog(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        device.run(0.3);
    }

    /** The main screen's map. */
    protected GoogleMap map() {
        final GoogleMap[] map = new GoogleMap[1];
        Fragment main = ((FragmentActivity) device.current()).getSupportFragmentManager().findFragmentByTag("MainMapFragment");
        ((SupportMapFragment) main.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        device.until(() -> map[0] != null, 5);
        return map[0];
    }

    /** A courier's app answers the order (2 accept, 3 picked up, 4 delivered, 8 turn down). */
    protected String courier(int orderId, int answer) throws Exception {
        String url = server.baseUrl + "/service/setAnswerToOrder?orderId=" + orderId + "&&answerNumber=" + answer + "&&motoID=1&&estimatedtime=5";
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.nextLine();
        }
    }

    /** Moves the map so that the pin stands on this place, and taps the pin. */
    protected void pick(double latitude, double longitude) {
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        device.run(0.5);
        click(R.id.pin_button);
        device.run(0.5);
    }
}
