/*
 * Hosts UpdateFragment in frameContent and passes it a force flag read from the launching intent.
 * The static start methods put that flag in the intent, with false as the default. Back presses go
 * to the fragment, and no further update check runs from this screen.
 */
package ir.melnovio.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ir.melnovio.ui.fragments.UpdateFragment;
import ir.speedapp.user.R;

/**
 * Update activity shown when there is a new version available to be shown.
 */
public class UpdateActivity extends BaseActivity {

    private UpdateFragment updateFragment;
    /**
     * Read from the intent extra in onCreate, defaulting to false when the extra is absent.
     */
    private boolean forced;

    @Override
    public void checkUpdates() {
        // since the activity is already showed for update, do nothing
    }

    @Override
    public void onBackPressed() {
        // The activity itself never closes on back, because super.onBackPressed() is not called;
        // only the fragment reacts.
        if (updateFragment != null) {
            updateFragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        forced = getIntent().getBooleanExtra("dr$#htdrjt4856", false);
        showUpdateFragment();
    }

    private void showUpdateFragment() {
        String tag = UpdateFragment.class.getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation, the fragment already attached under the tag is reused, so a second
        // copy is not added.
        if ((updateFragment = (UpdateFragment) fragmentManager.findFragmentByTag(tag)) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A transition of 0 means no transition animation.
            transaction.setTransition(0);
            transaction.replace(R.id.frameContent, updateFragment = UpdateFragment.newInstance(forced), tag);
            transaction.commit();
        }
    }

    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean forceUpdate) {
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra("dr$#htdrjt4856", forceUpdate);
        context.startActivity(intent);
    }
}
