/*
 * Places orders directly on the test server, moves them on through courier answers, and checks how
 * the app shows, cancels, lists and rates them. Every test begins with orderIn, which logs a user
 * in, places an order for that phone and applies each courier answer in turn. The answers passed
 * therefore decide which screen and which menu behaviour follow. Cancelling goes through the trip
 * screen's popup menu, whose list is located by a recursive search.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ir.melnovio.location.AppUtils;
import ir.melnovio.ui.activities.HistoryDetailsActivity;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.OrdersActivity;
import ir.melnovio.ui.activities.RateActivity;
import ir.melnovio.ui.activities.SplashScreenActivity;
import ir.melnovio.ui.fragments.OnTripFragment;
import ir.melnovio.ui.fragments.OrderDetailsFragment;
import ir.rentera.JalaliDate;
import ir.speedapp.user.R;

/** Jobs 9, 10 and 14: following a trip, the order history, and rating a finished trip. */
public class TripTest extends AppTest {

    /**
     * The user orderIn logged in, kept for the phone number the order is placed under.
     */
    private JsonObject user;

    /**
     * Each answer is sent through courier for the new order and must come back "true"; the tests
     * later read the last answer back as the order's OrderState, so (2, 3) leaves state 3 and (2,
     * 3, 4) leaves state 4.
     */
    private int orderIn(int... answers) throws Exception {
        user = loggedIn();
        int id = server.placeOrder(user.get("phonenumber").getAsString());
        for (int answer : answers) assertEquals("true", courier(id, answer));
        return id;
    }

    private void openOrders() {
        launchTo(MainActivity.class);
        ((DrawerLayout) view(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // One second of simulated time lets the drawer open before its orders button is tapped.
        device.run(1);
        click(R.id.menuOrdersButton);
        waitFor(OrdersActivity.class);
    }

    @Test
    public void activeOrderOpensTheTripScreenWithItsCourier() throws Exception {
        orderIn(2);
        // a kilometre and more from the sender: 4 minutes away
        server.couriers.get(1).addProperty("lat", 35.7163);
        // long_ is the server's key for the courier's longitude.
        server.couriers.get(1).addProperty("long_", 51.3926);
        openOrders();
        assertTrue(device.until(() -> shown() instanceof OnTripFragment, 10));
        // The name view may not exist until the courier's details arrive, so the wait checks that
        // it exists before reading its text.
        assertTrue(device.until(() -> view(R.id.bikeNameTextView) != null && text(R.id.bikeNameTextView).equals("علی رضایی"), 10));
        assertEquals("۱۲۳", text(R.id.motorcyclePlaque_a));
        assertEquals(device.app.getString(R.string.the_river_is_moving_toward_you), text(R.id.titleTextView));
        click(R.id.callButton);
        // getNextStartedActivity removes each intent as it returns it, so the call intent and then
        // the SMS intent are read in the order they were started.
        Intent call = shadowOf(device.app).getNextStartedActivity();
        assertEquals("tel:09350000001", call.getDataString());
        click(R.id.messageButton);
        assertEquals("sms:09350000001", shadowOf(device.app).getNextStartedActivity().getDataString());
        RecyclerView timeline = (RecyclerView) view(R.id.recyclerView);
        // Scrolls the timeline so the row with the arrival estimate is laid out before the
        // screen's texts are searched.
        timeline.scrollToPosition(3);
        assertTrue(device.until(() -> device.texts().contains("۴ دقیقه تا رسیدن سفیر به شما"), 10));
    }

    @Test
    public void tripIsCancelledUntilTheCourierHasThePackage() throws Exception {
        int id = orderIn(2);
        openOrders();
        assertTrue(device.until(() -> shown() instanceof OnTripFragment, 10));
        device.run(2);
        cancelFromTheMenu();
        assertEquals(device.app.getString(R.string.are_you_sure_for_canceling_request), dialogMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.until(() -> device.opened.contains(SplashScreenActivity.class), 10));
        // After the confirmed cancel, the server records the order as state 6.
        assertEquals(6, server.orders.get(id).get("OrderState").getAsInt());
    }

    @Test
    public void pickedUpTripCannotBeCancelled() throws Exception {
        int id = orderIn(2, 3);
        openOrders();
        assertTrue(device.until(() -> shown() instanceof OnTripFragment, 10));
        device.run(2);
        cancelFromTheMenu();
        assertEquals(device.app.getString(R.string.your_order_is_in_progress__you_can_not_cancel_lt), dialogMessage());
        // Once answer 3 has been given, the app refuses to cancel and the order stays at state 3.
        assertEquals(3, server.orders.get(id).get("OrderState").getAsInt());
    }

    /** Taps the only item of the trip's menu: cancel. */
    @Test
    public void deliveredTripIsNotCancelledByTheServer() throws Exception {
        int id = orderIn(2, 3, 4);
        // Opens the orders screen directly, not through the drawer.
        device.start(new Intent(device.app, OrdersActivity.class));
        assertTrue(device.until(() -> shown() instanceof OnTripFragment, 10));
        device.run(2);
        cancelFromTheMenu();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // For a delivered order the cancel ends in the retry message and the state stays at 4.
        assertTrue(device.until(() -> device.app.getString(R.string.retry_later).equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals(4, server.orders.get(id).get("OrderState").getAsInt());
    }

    private void cancelFromTheMenu() {
        click(R.id.moreButton);
        device.run(0.5);
        // The popup's content view is searched for its list because its items have no ids to find
        // them by.
        ListView items = find(shadowOf(device.app).getLatestPopupWindow().getContentView());
        // Position 0 is the cancel item.
        items.performItemClick(null, 0, 0);
        device.run(0.5);
    }

    /**
     * Searches depth-first and returns the first ListView found, or null when the tree holds none;
     * a null result makes performItemClick throw in cancelFromTheMenu.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    @Test
    public void doneOrderShowsItsDetails() throws Exception {
        int id = orderIn(2, 3, 4);
        // Writing state 5 straight into the server's order makes it count as done.
        server.orders.get(id).addProperty("OrderState", 5);
        openOrders();
        device.run(2);
        ((android.support.v4.view.ViewPager) view(R.id.viewPager)).setCurrentItem(0);
        device.run(1);
        RecyclerView list = null;
        // The history list lives in a child fragment of the shown page; the loop keeps the last
        // HistoryListFragment found, and list stays null if there is none.
        for (android.support.v4.app.Fragment page : shown().getChildFragmentManager().getFragments()) {
            if (page.getClass() == ir.melnovio.ui.fragments.HistoryListFragment.class) list = page.getView().findViewById(R.id.recyclerView);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(device.app.getString(R.string.cash_), ((TextView) row.findViewById(R.id.payTypeTextView)).getText().toString());
        // The date must start with today's Jalali date in Persian digits, followed by a space.
        assertTrue(((TextView) row.findViewById(R.id.dateTextView)).getText().toString().startsWith(AppUtils.toPersianDigits(new JalaliDate() + " ")));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.morDetailButton).performClick();
        waitFor(HistoryDetailsActivity.class);
        assertTrue(device.until(() -> shown() instanceof OrderDetailsFragment, 10));
    }

    @Test
    public void deliveredTripIsRatedAtTheNextStart() throws Exception {
        int id = orderIn(2, 3, 4);
        // A delivered order makes the next launch reach the rating screen.
        launchTo(RateActivity.class);
        device.run(1);
        ((RatingBar) view(R.id.ratingBar)).setRating(4);
        click(R.id.submitButton);
        waitFor(MainActivity.class);
        assertEquals(5, server.orders.get(id).get("OrderState").getAsInt());
        // A rating of 4 must bring the first courier's votes to 13 from the count the server
        // started with.
        assertEquals(13, server.couriers.get(1).get("votes").getAsInt());
    }
}
