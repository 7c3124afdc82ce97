/*
 * Hosts NotificationsFragment in the frame of the shared title-and-back layout.
 */
package ir.melnovio.ui.activities;

import android.os.Bundle;

import ir.melnovio.ui.fragments.NotificationsFragment;
import ir.speedapp.user.R;

public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_back);
        NotificationsFragment.showIn(getSupportFragmentManager(), R.id.frame);
    }
}
