/*
 * Covers sending an order from the main map and what happens next. completeOrder picks a source
 * and a destination, waits for the price and presses request on CompleteOperationsFragment.
 * orderId waits for the waiting screen and reads the order id it was started with. The tests then
 * check the order the shared SpeedServer stored, answer as a courier, change the user's credit or
 * the server's accept timeout, and watch the screens respond.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.google.gson.JsonObject;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ir.melnovio.model.AppSession;
import ir.melnovio.model.Order2;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.MotorRequestActivity;
import ir.melnovio.ui.activities.ProfileEditorActivity;
import ir.melnovio.ui.fragments.CompleteOperationsFragment;
import ir.melnovio.ui.fragments.CreditFragment;
import ir.melnovio.ui.fragments.InsuranceFragment;
import ir.speedapp.user.R;

/** Jobs 7 and 8: sending the order, and waiting for a courier to take it. */
public class OrderTest extends AppTest {

    /**
     * Server record of the user whose order is sent; completeOrder sets it, and the discount test
     * sets it directly.
     */
    private JsonObject user;

    private void completeOrder() {
        completeOrder(loggedIn());
    }

    private void completeOrder(JsonObject user) {
        this.user = user;
        launchTo(MainActivity.class);
        pick(35.7063, 51.3926);
        pick(35.7300, 51.4200);
        // Waits until the price button ends with the toman label, which means the price arrived;
        // the wait's result is not checked.
        device.until(() -> text(R.id.btnPrice).endsWith(device.app.getString(R.string.toman)), 10);
        click(R.id.btnBikeRequest);
        device.run(1);
        assertTrue(shown() instanceof CompleteOperationsFragment);
        click(R.id.bikeRequestButton);
    }

    private int orderId() {
        // Waits up to 20 seconds for the waiting screen, and gives 0 if the extra is absent.
        return waitFor(MotorRequestActivity.class).getIntent().getIntExtra("asdjkhawiofyaoefuo5617acfa;lkdjf", 0);
    }

    @Test
    public void orderWithoutCreditIsSentAsCashAndTakenByACourier() throws Exception {
        completeOrder();
        // A new user has no credit, so the app asks first; the negative button sends the order as
        // cash.
        assertEquals(device.app.getString(R.string.credit_is_not_enough), dialogMessage());
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        int id = orderId();
        assertEquals(device.app.getString(R.string.looking_for_the_nearest_river), text(R.id.customText));
        JsonObject order = server.orders.get(id);
        // The server stored PayType "2" for the cash choice, with both picked points as addresses.
        assertEquals("2", order.get("PayType").getAsString());
        assertEquals(2, order.getAsJsonArray("Addresses").size());
        MotorRequestActivity waiting = (MotorRequestActivity) device.current();
        // courier returns the first line of the server's reply, and "true" means the accept went
        // through.
        assertEquals("true", courier(id, 2));
        waitFor(MainActivity.class);
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void discountAndInsuredGoodsGoWithTheOrder() {
        user = loggedIn();
        launchTo(MainActivity.class);
        pick(35.7063, 51.3926);
        pick(35.7300, 51.4200);
        device.until(() -> text(R.id.btnPrice).endsWith(device.app.getString(R.string.toman)), 10);
        click(R.id.discountButton);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.discountCodeEditText)).setText("SPEED10");
        // Submitting the code makes the app show an AlertDialog, which the positive button closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        device.until(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog, 10);
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        click(R.id.tripOptionsButton);
        device.run(1);
        click(R.id.insuredGoodsButton);
        device.run(1);
        type(R.id.edtName, "علی محمدی");
        click(R.id.add_stuff);
        device.run(1);
        type(R.id.edt_goods_title, "لپ‌تاپ");
        // more than an int holds: refused, and the screen stays
        type(R.id.edtGoodsPrice, "3000000000");
        click(R.id.btnOK);
        assertTrue(view(R.id.edt_goods_title) != null);
        type(R.id.edtGoodsPrice, "30000000");
        click(R.id.btnOK);
        assertTrue(device.until(() -> shown() instanceof InsuranceFragment && view(R.id.edtShMeli) != null, 10));
        device.run(1);
        // 1% of the goods' value
        assertEquals("۳۰۰,۰۰۰", text(R.id.sum_insurance_price));
        type(R.id.edtShMeli, "0012345678");
        click(R.id.btnOK);
        device.run(1);
        // A valid national code closes the insurance screens back to the map.
        assertTrue(shown() instanceof ir.melnovio.ui.fragments.MainMapFragment);

        click(R.id.btnBikeRequest);
        device.run(1);
        click(R.id.bikeRequestButton);
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        JsonObject order = server.orders.get(orderId());
        assertEquals("SPEED10", order.get("DiscountCode").getAsString());
        // The same two points cost 12500 in the credit test (50000 down to 37500), so SPEED10
        // takes 1250 off, leaving 11250.
        assertEquals(11250, order.get("Price").getAsInt());
        assertEquals("0012345678", order.get("nationalCode").getAsString());
        // the owner's name as typed, though adding the goods redrew the list
        assertEquals("علی محمدی", order.get("ownerName").getAsString());
        assertEquals("لپ‌تاپ", order.getAsJsonArray("orderItems").get(0).getAsJsonObject().get("title").getAsString());
        // they go with this order alone
        Order2 cart = AppSession.getInstance(device.app).getCart();
        // The items, national code and owner name are cleared from the cart once the order is
        // sent.
        assertTrue(cart.getOrderItemsList().isEmpty() && cart.getNationalCode() == null && cart.getOwnerName() == null);
    }

    @Test
    public void orderPaidFromCreditTakesItsPrice() {
        completeOrder();
        // The credit changes on the server after login, so the app still holds 0 and offers a
        // top-up.
        user.addProperty("credit", 50000);
        // the credit read at login was 0: the credit screen offers a top-up
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        device.run(1);
        assertTrue(shown() instanceof CreditFragment);
        // ۵۰,۰۰۰ is 50,000 in Persian digits: the credit screen shows the server's new figure.
        assertTrue(device.until(() -> text(R.id.creditTextView).equals("۵۰,۰۰۰ تومان"), 10));
        device.current().onBackPressed();
        device.run(1);
        click(R.id.bikeRequestButton);
        orderId();
        // 50000 less the order's price of 12500 leaves 37500.
        assertEquals(37500, user.get("credit").getAsInt());
    }

    @Test
    public void missingNameOpensTheProfileInstead() {
        // An empty last name leaves the profile incomplete, so after the cash choice the app asks
        // the user to edit it.
        completeOrder(loggedIn(""));
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(device.app.getString(R.string.yout_profile_incomplete), dialogMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(ProfileEditorActivity.class);
        // No stored order may carry this user's phone, which shows that nothing was sent.
        for (JsonObject order : server.orders.values()) {
            assertTrue(!order.get("userPhone").getAsString().equals(user.get("phonenumber").getAsString()));
        }
    }

    @Test
    public void waitingOrderIsCancelledWithALongPress() {
        completeOrder();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        final int id = orderId();
        // The cancel button acts on a long press; afterwards the server must hold the order in
        // state 6.
        view(R.id.cancelRequestButton).performLongClick();
        assertTrue(device.until(() -> !(device.current() instanceof MotorRequestActivity), 10));
        assertEquals(6, server.orders.get(id).get("OrderState").getAsInt());
    }

    @Test
    public void orderNoCourierTookCanBeRequestedAgain() {
        completeOrder();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        final int id = orderId();
        // With no accept window, the server gives up on the order at once; the finally restores
        // 120000 because one server is shared by every test in the JVM.
        server.acceptTimeoutMillis = 0;
        try {
            assertTrue(device.until(() -> text(R.id.customText).equals(device.app.getString(R.string.looking_for_the_failed_river)), 15));
        } finally {
            server.acceptTimeoutMillis = 120000;
        }
        // Refresh asks again: the order goes back to state 1, and the screen shows its searching
        // text.
        click(R.id.refreshButton);
        assertTrue(device.until(() -> server.orders.get(id).get("OrderState").getAsInt() == 1, 10));
        assertEquals(device.app.getString(R.string.looking_for_the_nearest_river), text(R.id.customText));
    }
}
