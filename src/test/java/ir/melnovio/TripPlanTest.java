/*
 * Drives the main map screen for a logged-in user. It picks a source and a destination, waits for
 * the server's price on the price button, toggles trip options and applies discount codes, then
 * checks the resulting titles, texts and order fields. price waits until the button leaves its
 * calculating text, so every read after a change sees the recomputed value. planTrip is the shared
 * setup that leaves both points placed, and getField reads private fields by reflection where the
 * order is not exposed.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ir.melnovio.model.Order2;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.fragments.TripOptionsFragment;
import ir.speedapp.user.R;

/** Jobs 4, 5 and 6 on the main map: source and destination, the price, trip options, discount. */
public class TripPlanTest extends AppTest {

    /**
     * Polls for up to 10 seconds for the button to leave its calculating text, then returns
     * whatever is shown; a calculation that never ends therefore fails at the caller's assertion,
     * not here.
     */
    private String price() {
        device.until(() -> !text(R.id.btnPrice).equals(device.app.getString(R.string.on_calculating_price)), 10);
        return text(R.id.btnPrice);
    }

    private void planTrip() {
        loggedIn();
        launchTo(MainActivity.class);
        // The first pick places the source and the second the destination, in that order.
        pick(35.7063, 51.3926);
        pick(35.7300, 51.4200);
    }

    @Test
    public void sourceAndDestinationGetTheServersPrice() {
        loggedIn();
        launchTo(MainActivity.class);
        // The nearby-courier text depends on the server's couriers around the camera's starting
        // position.
        assertTrue(device.until(() -> text(R.id.tvDestination).equals("۲ سفیر در اطراف شما"), 10));
        assertEquals(device.app.getString(R.string.where_is_source), device.current().getTitle());
        pick(35.7063, 51.3926);
        assertEquals(device.app.getString(R.string.where_is_destination), device.current().getTitle());
        pick(35.7300, 51.4200);
        assertEquals(device.app.getString(R.string.ready_for_service), device.current().getTitle());
        assertTrue(view(R.id.priceAndOptionsLayout).isShown());
        // 5,000 toman and 2,000 a kilometre along the 3.7 km route
        assertEquals("۱۲,۵۰۰ تومان", price());
        // a second destination is described from the first while it is placed
        click(R.id.addDestinationButton);
        // Moving the camera while the second destination is being placed updates the caption,
        // which is expected to read as the destination label followed by the Persian digit two.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7400, 51.4300), 16));
        assertTrue(device.until(() -> text(R.id.tvDestinationCaption).equals(device.app.getString(R.string.destination) + " ۲"), 10));
    }

    @Test
    public void tripOptionsAreSentWithThePrice() {
        planTrip();
        String plain = price();
        click(R.id.tripOptionsButton);
        // One second of simulated time lets the options fragment appear before shown() is checked.
        device.run(1);
        assertTrue(shown() instanceof TripOptionsFragment);
        click(R.id.sweepSwitch);
        String sweep = price();
        // Switching sweep on must produce a new price that differs from the plain one.
        assertNotEquals(plain, sweep);
        // an insured package is not a big one
        type(R.id.insuranceValueEditText, "500000");
        // Reads rideRequest by reflection from the fragment tagged MainMapFragment; the insured
        // value typed above must turn insurance on and leave big package off.
        Order2 insured = (Order2) getField(((MainActivity) device.current()).getSupportFragmentManager().findFragmentByTag("MainMapFragment"), "rideRequest");
        assertTrue(insured.getTripOptions().hasInsurance() && !insured.isBigPackage());
        // Takes a fresh price after the insurance change, so the next comparison reflects only the
        // big package switch.
        sweep = price();
        click(R.id.bigPackageSwitch);
        assertNotEquals(sweep, price());
        click(R.id.okButton);
        device.run(1);
        // After confirming, the order held by the shown fragment must carry both switched options.
        Order2 order = (Order2) getField(shown(), "rideRequest");
        assertTrue(order.isSweep() && order.isBigPackage());
    }

    @Test
    public void discountCodeIsCheckedByTheServer() {
        planTrip();
        price();
        click(R.id.discountButton);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.discountCodeEditText)).setText("SPEED10");
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        // A 10 percent code lowers the 12,500 price to 11,250, which is the text this waits for.
        assertTrue(device.until(() -> text(R.id.btnPrice).equals("۱۱,۲۵۰ تومان"), 10));
        // The confirmation dialog's message mentions the percent.
        assertTrue(dialogMessage().contains("۱۰"));
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        click(R.id.discountButton);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.discountCodeEditText)).setText("NOPE");
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        // An unknown code shows the invalid-code message instead; the check polls because the
        // answer comes back from the server.
        assertTrue(device.until(() -> device.app.getString(R.string.invalid_discount_code).equals(dialogMessage()), 10));
    }

    @Test
    public void noCourierNearIsSaid() {
        loggedIn();
        launchTo(MainActivity.class);
        // Moving the camera far from the server's couriers must leave none nearby.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.30, 59.60), 16));
        assertTrue(device.until(() -> text(R.id.tvDestination).equals(device.app.getString(R.string.not_any_speed_around_you)), 10));
    }

    /**
     * Looks only at fields declared by the object's own class, not its superclasses; reflection
     * failures are rethrown unchecked, so callers need no throws clause.
     */
    static Object getField(Object object, String name) {
        try {
            java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
