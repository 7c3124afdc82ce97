/*
 * Shows one finished order's details by placing OrderDetailsFragment in R.id.frame below a
 * toolbar.
 */
package ir.melnovio.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import ir.melnovio.ui.fragments.OrderDetailsFragment;
import ir.speedapp.user.R;

/**
 * Shows the details of a finished order from the history.
 */
public class HistoryDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_back);
        appToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(appToolbar);
        // The order id is read from the intent extra under this key, and a missing extra gives 0.
        OrderDetailsFragment.showIn(getSupportFragmentManager(), R.id.frame, getIntent().getIntExtra("sad25fasdf56as", 0));
    }
}
