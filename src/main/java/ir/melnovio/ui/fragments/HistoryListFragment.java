/*
 * Shows the user's orders in a list, with an empty view and an add button that opens
 * MainMapFragment. onCreateView binds the views, then calls loadItems. loadItems fetches orders
 * for the stored phone number into the adapter made by createAdapter. Subclasses replace these two
 * hooks and share the views through protected fields. The title comes from the arguments, but
 * setTitleText does nothing here, so BaseFragment.onResume does not send it to the host.
 */
package ir.melnovio.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.melnovio.api.OrdersRequest;
import ir.melnovio.model.Order;
import ir.melnovio.ui.activities.HistoryDetailsActivity;
import ir.melnovio.ui.adapter.HistoryAdapter;
import ir.speedapp.user.R;

import java.util.List;

public class HistoryListFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected HistoryAdapter adapter;
    protected View addButton;

    public static HistoryListFragment newInstance(String title) {
        HistoryListFragment fragment = new HistoryListFragment();
        Bundle args = new Bundle();
        args.putString("asdjwo2456i", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // The list and empty view are set up before loadItems, because its reply callback writes
        // to adapter and emptyView.
        setupList(view);
        setupEmptyView(view);
        setupAddButton(view);
        loadItems();
        return view;
    }

    protected void openDetails(Order order) {
        Intent intent = new Intent(getActivity(), HistoryDetailsActivity.class);
        intent.putExtra("sad25fasdf56as", order.getId());
        startActivity(intent);
    }

    /**
     * Hook for subclasses; an override must also assign the adapter field, which loadItems uses.
     */
    protected RecyclerView.Adapter createAdapter() {
        adapter = new HistoryAdapter();
        adapter.setListener(new HistoryAdapter.DetailListener() {
            @Override
            public void onDetailsClicked(Order order) {
                openDetails(order);
            }
        });
        return adapter;
    }

    @Override
    public String getTitle() {
        return getArguments().getString("asdjwo2456i");
    }

    protected void loadItems() {
        // Cancelable progress; this fragment is passed as the error callback, so failures hide it.
        showProgressMessage(getString(R.string.connecting_to_server));
        String phoneNumber = appStorage.getSettings().getPhoneNumber();
        new OrdersRequest(getActivity())
                .loadOrders(
                        phoneNumber,
                        1,
                        300,
                        new OrdersRequest.OrdersCallback() {
                            @Override
                            public void onOrdersLoaded(List<Order> orders) {
                                adapter.setItems(orders);
                                // The empty view shows when the adapter reports no items after
                                // setItems.
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        },
                        this
                )
                .execute();
    }

    /**
     * Left empty, so the title is not sent to the host activity on resume.
     */
    @Override
    public void setTitleText(String title) {

    }

    protected void setupEmptyView(View view) {
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
    }

    protected void setupList(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(createAdapter());
    }

    protected void setupAddButton(View view) {
        addButton = view.findViewById(R.id.addOrderButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMapFragment.showWithBackStack(getHostActivity().getSupportFragmentManager(), R.id.frame, true);
            }
        });
        // Hidden by default; HistoryFragment shows it on resume.
        addButton.setVisibility(View.GONE);
    }
}
