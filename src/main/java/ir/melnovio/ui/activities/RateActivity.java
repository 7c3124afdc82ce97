/*
 * Shows the rating fragment for an id from the intent, 0 if it is missing. Back only shows a
 * prompt to rate, and checkUpdates is replaced with an empty method.
 */
package ir.melnovio.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import ir.melnovio.ui.fragments.RateFragmentLauncher;
import ir.speedapp.user.R;

public class RateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        RateFragmentLauncher.launch(getSupportFragmentManager(),
                R.id.frame, getIntent().getIntExtra("askewrjfaoweiutw65716o", 0));
    }

    /**
     * Back only shows a toast, so this screen cannot be left with the back button.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(RateActivity.this, R.string.please_rate_the_trip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty override: this screen runs none of BaseActivity's update-check code.
     */
    @Override
    public void checkUpdates() {

    }
}
