/*
 * Lists favourite addresses under a caption row and filters them as the user types. Each edit
 * rebuilds the list from AddressDatabase. An address is kept when its title or address text
 * contains the query. Tapping one passes it to the host activity through FragmentCallback, then
 * closes this screen.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ir.melnovio.model.Address2;
import ir.melnovio.model.AddressDatabase;
import ir.melnovio.ui.adapter.SearchAdapter;
import ir.speedapp.user.R;

/**
 * Searches the favourite addresses by title and address; the chosen one goes to the map.
 */
public class SearchFragment extends BaseFragment {

    /**
     * Created in onCreateView; search writes into it, so search must not run before the adapter
     * exists.
     */
    private SearchAdapter adapter;

    /**
     * Added on top with a back stack entry, so back removes it and shows the screen below, which
     * stayed in the container.
     */
    public static SearchFragment show(FragmentManager fragmentManager, int containerId) {
        SearchFragment fragment = new SearchFragment();
        fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .add(containerId, fragment)
                .commit();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        adapter = new SearchAdapter(new SearchAdapter.Listener() {
            @Override
            public void onAddressSelected(Address2 address) {
                // If the activity does not implement FragmentCallback, the choice is dropped but
                // the screen still closes.
                if (getActivity() instanceof FragmentCallback) {
                    ((FragmentCallback) getActivity()).onAddressSelected(address);
                }
                closeScreen();
            }
        });
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        ((EditText) view.findViewById(R.id.searchEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the whole favourite list again; nothing is kept between
                // searches.
                search(s.toString());
            }
        });
        // An empty query matches every address, because contains("") is always true, so the full
        // list shows at first.
        search("");
        return view;
    }

    private void search(String text) {
        List<SearchAdapter.SearchItem> items = new ArrayList<>();
        // Type 0 is the caption row; it is added even when no address matches, so the list is
        // never empty. Address rows use type 1.
        SearchAdapter.SearchItem caption = new SearchAdapter.SearchItem();
        caption.setType(0);
        caption.setTitle(getString(R.string.favorite_addresses));
        items.add(caption);
        for (Address2 address : AddressDatabase.getInstance(getContext()).getFavoriteAddresses()) {
            // Matching is an exact, case-sensitive substring test: "Home" does not match "home".
            if (address.getAddressTitle().contains(text) || address.getAddress().contains(text)) {
                SearchAdapter.SearchItem item = new SearchAdapter.SearchItem();
                item.setType(1);
                item.setTitle(address.getAddressTitle());
                item.setAddress(address);
                items.add(item);
            }
        }
        adapter.setItems(items);
    }

    @Override
    public String getTitle() {
        return getString(R.string.favorite_addresses);
    }
}
