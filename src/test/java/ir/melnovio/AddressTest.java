/*
 * Drives the favourite-address flows through the running app. A helper saves one titled place from
 * the map's favourite button, and each test then reaches it from the side-menu address list or
 * from the search screen. Assertions read the app's address database directly. They also read the
 * main map fragment's private pins list through reflection, so choosing a favourite is checked by
 * the destination pin it adds.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ir.melnovio.model.Address2;
import ir.melnovio.model.AddressDatabase;
import ir.melnovio.model.RouteMarker;
import ir.melnovio.ui.activities.AddressEditorActivity;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.fragments.SearchFragment;
import ir.speedapp.user.R;

/** Job 15: favourite addresses saved from the map, listed, edited, deleted, chosen and searched. */
public class AddressTest extends AppTest {

    /**
     * Logs a new user in, opens the main screen, pins a point and fills the favourite dialog with
     * a title and an address; every test that calls this relies on this single saved favourite.
     */
    private void saveHomeFromTheMap() {
        loggedIn();
        launchTo(MainActivity.class);
        pick(35.7063, 51.3926);
        click(R.id.topFavoriteButton);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.addressTitleEditText)).setText("خانه");
        ((EditText) dialog.findViewById(R.id.addressEditText)).setText("میدان انقلاب، کوچه یاس");
        dialog.findViewById(R.id.submitButton).performClick();
        // Half a second of app clock lets the save, and the toast it raises, land before the
        // caller checks them.
        device.run(0.5);
    }

    private List<Address2> favourites() {
        return AddressDatabase.getInstance(device.app).getFavoriteAddresses();
    }

    /**
     * Reads the field "pins" of the fragment tagged MainMapFragment through TripPlanTest.getField;
     * the cast is unchecked because the field comes back as Object.
     */
    @SuppressWarnings("unchecked")
    private List<RouteMarker> pins() {
        return (List<RouteMarker>) TripPlanTest.getField(((MainActivity) device.current()).getSupportFragmentManager().findFragmentByTag("MainMapFragment"), "pins");
    }

    @Test
    public void placeSavedFromTheMapIsChosenFromTheList() {
        saveHomeFromTheMap();
        assertEquals(device.app.getString(R.string.the_favirite_address_saved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites().size());
        // The stored latitude must match the picked point to within 1e-9, so the favourite keeps
        // the map position itself.
        assertEquals(35.7063, favourites().get(0).getLatitude(), 1e-9);

        ((DrawerLayout) view(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, but a second of clock still runs before the menu
        // item is tapped.
        device.run(1);
        click(R.id.menu_lyt_addresses);
        AddressEditorActivity editor = waitFor(AddressEditorActivity.class);
        device.run(0.5);
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("خانه", text(R.id.addressCaptionTextView));
        click(R.id.chooseAsDestinationButton);
        waitFor(MainActivity.class);
        // Choosing a favourite finishes the list screen, and Device then pops it and resumes
        // MainActivity.
        assertTrue(editor.isFinishing());
        // Two pins are expected: index 0 from the earlier pick, and index 1 the favourite chosen
        // as destination.
        assertTrue(device.until(() -> pins().size() == 2, 10));
        assertEquals("میدان انقلاب، کوچه یاس", pins().get(1).getDestination().getAddress());
    }

    @Test
    public void favouritesAreEditedAndDeleted() {
        saveHomeFromTheMap();
        ((DrawerLayout) view(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        device.run(1);
        click(R.id.menu_lyt_addresses);
        waitFor(AddressEditorActivity.class);
        device.run(0.5);
        // The edit button opens the same dialog used to save; only the title changes, and both the
        // database and the list row must follow.
        click(R.id.editButton);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.addressTitleEditText)).setText("محل کار");
        dialog.findViewById(R.id.submitButton).performClick();
        device.run(0.5);
        assertEquals("محل کار", favourites().get(0).getAddressTitle());
        assertEquals("محل کار", text(R.id.addressCaptionTextView));
        // Deleting the only favourite empties the database, so the list falls back to its empty
        // view.
        click(R.id.deleteButton);
        device.run(0.5);
        assertTrue(favourites().isEmpty());
        assertTrue(view(R.id.emptyView).isShown());
    }

    @Test
    public void searchFindsAFavouriteByItsTitle() {
        saveHomeFromTheMap();
        shadowOf(device.current()).clickMenuItem(R.id.menu_search);
        device.run(1);
        // The search menu item puts SearchFragment in the main frame.
        assertTrue(shown() instanceof SearchFragment);
        type(R.id.searchEditText, "خا");
        device.run(0.5);
        RecyclerView results = (RecyclerView) view(R.id.recyclerView);
        // The query "خا" gives two rows and "کار" narrows them to one; the test fixes these
        // counts, not which rows they are.
        assertEquals(2, results.getAdapter().getItemCount());
        type(R.id.searchEditText, "کار");
        device.run(0.5);
        assertEquals(1, results.getAdapter().getItemCount());
        type(R.id.searchEditText, "");
        device.run(0.5);
        // a screen that is not shown closes without the pop animation
        shown().getView().setVisibility(View.INVISIBLE);
        // After the query is cleared, row 1 is the saved favourite, and its title must reach the
        // new destination pin.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(device.until(() -> pins().size() == 2, 10));
        assertEquals("خانه", pins().get(1).getDestination().getAddressTitle());
    }
}
