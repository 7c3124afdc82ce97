/*
 * Shows the order history through HistoryPagerFragment inside the shared title-and-back layout,
 * with its toolbar in the primary color and an empty title.
 */
package ir.melnovio.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import ir.melnovio.ui.fragments.HistoryPagerFragment;
import ir.speedapp.user.R;

public class OrdersActivity extends BaseActivity {


    /**
     * Must run after setContentView, since it looks up the toolbar in that layout. The title is
     * cleared after setSupportActionBar, because getSupportActionBar returns this toolbar's bar
     * only after that call.
     */
    private void initToolbar() {

        appToolbar = (Toolbar) findViewById(R.id.toolbar);
        getActivity().getAppToolbar().setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(appToolbar);
        getSupportActionBar().setTitle("");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_back);
        initToolbar();

        HistoryPagerFragment.showIn(getSupportFragmentManager(), R.id.frame);
    }
}
