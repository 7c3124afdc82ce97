/*
 * Shows a tabbed pager of two order-history pages inside a host container. showIn reuses a
 * fragment already registered under the class's simple name or replaces the container's content
 * with a new one. onCreateView restores the saved page index, builds the adapter on the child
 * fragment manager and binds the tabs to the pager, and onStart then moves the pager to that
 * index. The adapter fills the outer fragment's list field, which the tab setup reads back through
 * getItem to label each tab.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ir.speedapp.user.R;

public class HistoryPagerFragment extends BaseFragment {

    public static final String STATE_CURRENT_VIEW_PAGER_POSITION = "STATE_CURRENT_VIEW_PAGER_POSITION";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Page index restored from saved state and applied in onStart; 1 selects the second page, the
     * in-progress list.
     */
    private int currentPosition = 1;
    private HistoryPagerAdapter adapter;
    private List<Fragment> fragments;

    /**
     * Looks up by tag first, so repeated calls return the same instance instead of stacking
     * copies; a new one is committed asynchronously, so its view does not exist yet when it is
     * returned.
     */
    public static HistoryPagerFragment showIn(FragmentManager fragmentManager, int containerId) {
        String tag = HistoryPagerFragment.class.getSimpleName();
        FragmentTransaction ft;
        HistoryPagerFragment result = (HistoryPagerFragment) fragmentManager.findFragmentByTag(tag);
        if (result == null) {
            ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            result = newInstance();
            ft.replace(containerId, result, tag);
            ft.commit();
        }
        return result;
    }


    private void setupTabs(View v, ViewPager viewPager) {
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        // setupWithViewPager takes tab titles from getPageTitle; the loop then sets each tab's
        // text again from the page's getTitle, casting every item to BaseFragment.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(((BaseFragment) adapter.getItem(i)).getTitle());
            }
        }
    }


    public static HistoryPagerFragment newInstance() {
        HistoryPagerFragment f = new HistoryPagerFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }


    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_CURRENT_VIEW_PAGER_POSITION, 1);
        }
    }

    private void bindViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // With only two pages, a limit of five keeps both page fragments alive when switching
        // tabs.
        viewPager.setOffscreenPageLimit(5);
        // Deferred with post, so the pager already has the adapter set by setupPager below when
        // the selection runs.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        });
        setupPager(v);
    }

    private void setupPager(View v) {
        // Child fragment manager because the pages are nested inside this fragment.
        adapter = new HistoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        setupTabs(v, viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_history, container, false);
        restoreState(savedInstanceState);
        bindViews(v);
        return v;
    }


    @Override
    public String getTitle() {
        return getString(R.string.orders);
    }


    @Override
    public void onStart() {
        super.onStart();
        viewPager.setCurrentItem(currentPosition);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_VIEW_PAGER_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    public class HistoryPagerAdapter extends FragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fillFragments(fragmentManager);
        }

        private void fillFragments(FragmentManager fragmentManager) {
            fragments = new ArrayList<>();
            // List order sets the page indices: 0 is the done list, 1 the in-progress page.
            fragments.add(HistoryListFragment.newInstance(HistoryPagerFragment.this.getString(R.string.done)));
            fragments.add(HistoryFragment.newInstance(HistoryPagerFragment.this.getString(R.string.progressing)));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            if (fragments.get(position) instanceof BaseFragment) {
                return ((BaseFragment) fragments.get(position)).getTitle();
            } else {
                return null;
            }
        }


    }

}
