/*
 * Lists the user's active orders, reusing HistoryListFragment's layout, empty view and add button.
 * It fetches orders for the stored phone number through ActiveOrdersRequest and shows them in an
 * OnlineCacheAdapter. It opens OnTripFragment for a tapped order, and also right away for the
 * first order returned. The add button becomes visible on resume.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.melnovio.api.ActiveOrdersRequest;
import ir.melnovio.model.Order;
import ir.melnovio.ui.adapter.HistoryAdapter;
import ir.melnovio.ui.adapter.OnlineCacheAdapter;
import ir.speedapp.user.R;

import java.util.List;

public class HistoryFragment extends HistoryListFragment {

    public static HistoryFragment newInstance(String title) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        // The same key the parent's getTitle reads.
        args.putString("asdjwo2456i", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Assigned to the inherited HistoryAdapter field, so the overridden loadItems fills this
        // adapter.
        adapter = new OnlineCacheAdapter();
        adapter.setListener(new HistoryAdapter.DetailListener() {
            @Override
            public void onDetailsClicked(Order order) {
                OnTripFragment.showIn(getActivity().getSupportFragmentManager(), R.id.frame, order.getId());
            }
        });
        return adapter;
    }

    @Override
    protected void loadItems() {
        // Uses a cancelable progress dialog, and this fragment is the error callback.
        showProgressMessage(getString(R.string.connecting_to_server));
        String phoneNumber = appStorage.getSettings().getPhoneNumber();
        new ActiveOrdersRequest(getActivity())
                .fetchActiveOrders(
                        phoneNumber,
                        1,
                        300,
                        new ActiveOrdersRequest.ActiveOrdersCallback() {
                            @Override
                            public void onOrders(List<Order> orders) {
                                adapter.setItems(orders);
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                                // When any active order comes back, the trip screen opens for the
                                // first order in the list.
                                if (orders.size() > 0) {
                                    OnTripFragment.showIn(getActivity().getSupportFragmentManager(), R.id.frame, orders.get(0).getId());
                                }
                            }
                        },
                        this
                )
                .execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent hides the button while the view is built; onResume runs after onCreateView,
        // so addButton is already set.
        addButton.setVisibility(View.VISIBLE);
    }
}
