/*
 * Puts the map screen in the main frame and the menu in a drawer beside it, and routes what those
 * screens report. Menu callbacks close the drawer, then swap the screen in the main frame or start
 * another activity. Address callbacks from child screens are passed to the MainMapFragment that
 * show returns. onCreate must run first, because it sets the drawer that back handling and the
 * menu callbacks read. On resume every BaseFragment gets the current settings.
 */
package ir.melnovio.ui.activities;

import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.content.Intent;

import ir.melnovio.model.Address2;
import ir.melnovio.ui.fragments.BaseFragment;
import ir.melnovio.ui.fragments.CreditFragment;
import ir.melnovio.ui.fragments.FragmentCallback;
import ir.melnovio.ui.fragments.MainMapFragment;
import ir.melnovio.ui.fragments.MenuDrawerFragment;
import ir.melnovio.ui.fragments.SingleInstanceFragment;
import ir.speedapp.user.R;

/**
 * The home screen: the map in the main frame and the side menu in a drawer.
 */
public class MainActivity extends BaseActivity implements MenuDrawerFragment.MenuDrawerListener, FragmentCallback {

    /**
     * Set only in onCreate, so a back press or menu callback before that would find it null.
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appToolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toggle ties the toolbar's menu icon to the drawer; adding it as a listener keeps the
        // icon in step while the drawer slides, and syncState sets its first state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, appToolbar, R.string.open_menu, R.string.close_menu);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The ids frame and menuFrame are the same ones that onBackPressed and the menu callbacks
        // look up.
        MainMapFragment.show(getSupportFragmentManager(), R.id.frame);
        MenuDrawerFragment.showIn(getSupportFragmentManager(), R.id.menuFrame);
    }

    /**
     * The profile may have changed on another screen: the screens show what was saved last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only this activity's manager is walked, not child managers; a null entry fails
        // instanceof and is skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).updateProfile(manager.getSettings());
            }
        }
    }

    /**
     * The screen in the main frame decides first whether back may leave it.
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so the screen in the frame is not asked.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.frame);
        // With no fragment in the frame, or one that is not a BaseFragment, the default back
        // handling runs.
        if (shown instanceof BaseFragment && !((BaseFragment) shown).allowsBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCashClicked() {
        // The drawer is closed before the swap so the new screen is not left behind the menu.
        drawer.closeDrawer(GravityCompat.START);
        CreditFragment.showIn(getSupportFragmentManager(), R.id.frame);
    }

    @Override
    public void onProfileClicked() {
        drawer.closeDrawer(GravityCompat.START);
        startActivity(new Intent(this, ProfileEditorActivity.class));
    }

    @Override
    public void onAboutClicked() {
        drawer.closeDrawer(GravityCompat.START);
        SingleInstanceFragment.showIn(getSupportFragmentManager(), R.id.frame);
    }

    @Override
    public void onAddressResolved(Address address) {
        getMap().onAddressResolved(address);
    }

    @Override
    public void onAddressSelected(Address2 address) {
        getMap().onAddressSelected(address);
    }

    /**
     * Calls show on every use, so whether the map is reused or created again is decided inside
     * MainMapFragment.show.
     */
    private MainMapFragment getMap() {
        return MainMapFragment.show(getSupportFragmentManager(), R.id.frame);
    }
}
