/*
 * Robolectric tests that drive the side menu of MainActivity through the AppTest helpers. Each
 * test starts with openMenu, which logs a user in and keeps the returned JSON user, launches
 * MainActivity and opens the drawer. Tests set fields on that user before a screen loads, then
 * check that the screen shows them. Others check what the app wrote back to the user or to the
 * saved settings.
 */
package ir.melnovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;

import org.junit.Test;

import ir.melnovio.model.AppSession;
import ir.melnovio.ui.activities.InviteCodeActivity;
import ir.melnovio.ui.activities.MainActivity;
import ir.melnovio.ui.activities.NotificationsActivity;
import ir.melnovio.ui.activities.ProfileEditorActivity;
import ir.melnovio.ui.activities.RegisterAndLoginActivity;
import ir.melnovio.ui.activities.WebViewActivity;
import ir.melnovio.ui.fragments.AboutFragment;
import ir.melnovio.ui.fragments.CreditFragment;
import ir.speedapp.user.R;

/** Jobs 11, 12, 13, 16 and 17: the side menu and the screens it opens. */
public class AccountTest extends AppTest {

    /**
     * Set by openMenu, so every test must call it before touching user.
     */
    private JsonObject user;

    private void openMenu() {
        user = loggedIn();
        launchTo(MainActivity.class);
        ((DrawerLayout) view(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        device.run(1);
    }

    @Test
    public void menuShowsTheUserAndOpensCredit() {
        openMenu();
        assertEquals("سارا محمدی", text(R.id.tvUserFullName));
        // Set after login but before the credit screen loads, so that screen shows 20000 as
        // grouped Persian digits.
        user.addProperty("credit", 20000);
        click(R.id.menu_lyt_cash);
        device.run(1);
        assertTrue(shown() instanceof CreditFragment);
        assertTrue(device.until(() -> text(R.id.creditTextView).equals("۲۰,۰۰۰ تومان"), 10));
        // The preset button fills the field with plain Latin digits, unlike the shown credit.
        click(R.id._50000Button);
        assertEquals("50000", text(R.id.creditEditText));
    }

    @Test
    public void requestMadeOfflineIsSentWhenRetried() {
        openMenu();
        user.addProperty("credit", 7000);
        ConnectivityManager connectivity = (ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back after faking the offline state with
        // null.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.menu_lyt_cash);
        // The offline request shows the retry dialog; once the network is back, its positive
        // button resends, and the credit of 7000 shows.
        assertEquals(device.app.getString(R.string.retry_later), dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(device.until(() -> text(R.id.creditTextView).equals("۷,۰۰۰ تومان"), 10));
    }

    @Test
    public void messagesComeFromTheArchive() {
        openMenu();
        click(R.id.menu_lyt_Message);
        waitFor(NotificationsActivity.class);
        assertTrue(device.until(() -> view(R.id.recyclerView) != null
                && ((RecyclerView) view(R.id.recyclerView)).getAdapter() != null, 10));
        // The archive holds two messages.
        assertEquals(2, ((RecyclerView) view(R.id.recyclerView)).getAdapter().getItemCount());
        device.run(1);
        assertTrue(device.texts().contains("به اسپید خوش آمدید"));
    }

    @Test
    public void editedProfileIsSentAndSaved() {
        openMenu();
        click(R.id.menu_lyt_profile);
        waitFor(ProfileEditorActivity.class);
        assertEquals(user.get("phonenumber").getAsString(), text(R.id.profile_editor_edt_phone));
        type(R.id.profile_editor_edt_name, "نرگس");
        type(R.id.profile_editor_edt_family, "رضایی");
        type(R.id.profile_editor_edt_email, "narges+work@example.com");
        click(R.id.profile_editor_lyt_woman);
        ((NumberPicker) view(R.id.profile_editor_picker_year)).setValue(1375);
        ((NumberPicker) view(R.id.profile_editor_picker_month)).setValue(7);
        ((NumberPicker) view(R.id.profile_editor_picker_day)).setValue(15);
        // The month picker value 7 is expected back zero-padded as "07", in year/month/day order
        // joined by slashes.
        click(R.id.profile_editor_btn_done);
        waitFor(MainActivity.class);
        assertEquals("نرگس", user.get("name").getAsString());
        assertEquals("نرگس رضایی", text(R.id.tvUserFullName));
        assertEquals("1375/07/15", user.get("BirthDay").getAsString());
        // Choosing the woman option sends a UserType of 2.
        assertEquals(2, user.get("UserType").getAsInt());
        assertEquals("narges+work@example.com", user.get("email").getAsString());
        // The email, plus sign included, must reach both the server-side user and the saved
        // settings.
        assertEquals("narges+work@example.com", AppSession.getInstance(device.app).getSettings().getEmail());
    }

    @Test
    public void aboutShowsTheVersion() {
        openMenu();
        click(R.id.menu_lyt_about);
        device.run(1);
        assertTrue(shown() instanceof AboutFragment);
        assertEquals("v1.0", text(R.id.versionTextView));
    }

    @Test
    public void inviteCodeIsShownAndShared() {
        openMenu();
        click(R.id.menu_lyt_share);
        waitFor(InviteCodeActivity.class);
        assertEquals(user.get("InviteCode").getAsString(), text(R.id.inviteCodeTextView));
        click(R.id.shareButton);
        Intent share = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void supportOpensTheOnlineChat() {
        openMenu();
        click(R.id.menu_lyt_support);
        WebViewActivity chat = waitFor(WebViewActivity.class);
        // WebViewActivity sets a bare WebView as its content view, so it is the first child of
        // android.R.id.content.
        WebView page = (WebView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://company.example/onlineChat.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void signOutForgetsTheUser() {
        openMenu();
        click(R.id.menu_lyt_exit);
        assertEquals(device.app.getString(R.string.do_you_want_to_signout), dialogMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(RegisterAndLoginActivity.class);
        // After sign-out the saved phone number is empty, which the test takes as no logged-in
        // user.
        assertTrue(AppSession.getInstance(device.app).getSettings().getPhoneNumber().isEmpty());
    }
}
