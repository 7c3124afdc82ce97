/*
 * Shows AboutFragment's screen through a showIn that adds an instance, tagged with the simple
 * class name, to the back stack only if none with that tag exists, and otherwise returns the
 * existing one.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class SingleInstanceFragment extends AboutFragment {
    public static SingleInstanceFragment showIn(FragmentManager fragmentManager, int viewId) {
        String tag = SingleInstanceFragment.class.getSimpleName();
        SingleInstanceFragment popup = (SingleInstanceFragment) fragmentManager.findFragmentByTag(tag);
        if (popup == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            popup = create();
            transaction.addToBackStack(tag);
            transaction.add(viewId, popup, tag);
            transaction.commit();
        }
        return popup;
    }


    /**
     * Gives the fragment an empty arguments bundle.
     */
    public static SingleInstanceFragment create() {
        SingleInstanceFragment popup = new SingleInstanceFragment();
        Bundle args = new Bundle();
        popup.setArguments(args);
        return popup;
    }
}
