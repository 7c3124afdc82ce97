/*
 * Lists the user's archived messages in a vertical RecyclerView, or shows an empty-state text when
 * there are none. onCreateView binds the empty view and the recycler first and only then starts
 * the archive request, because its callback writes to both. The recycler has no adapter until the
 * callback builds one from the returned list. showIn reuses a fragment found by tag or replaces
 * the container's content with a new one.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.melnovio.api.MessageArchiveRequest;
import ir.melnovio.model.Message2;
import ir.melnovio.ui.adapter.NotificationAdapter;
import ir.speedapp.user.R;

public class NotificationsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private List<Message2> notifications = new ArrayList<>();
    private TextView emptyView;

    public static NotificationsFragment showIn(FragmentManager fragmentManager,
                                               int containerId) {
        String tag = NotificationsFragment.class.getSimpleName();
        FragmentTransaction ft;
        NotificationsFragment result = (NotificationsFragment) fragmentManager.findFragmentByTag(tag);
        if (result == null) {
            ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            result = newInstance();
            ft.replace(containerId, result, tag);
            ft.commit();
        }
        return result;

    }

    public static NotificationsFragment newInstance() {
        NotificationsFragment f = new NotificationsFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    private void loadNotifications() {
        // Fetches by the stored user id; the callback replaces the notifications list with the
        // returned one rather than adding to it.
        new MessageArchiveRequest(getActivity()).fetchArchive(appStorage.getSettings().getUserId(), new MessageArchiveRequest.MessageArchiveCallback() {
            @Override
            public void onMessages(List<Message2> messages) {
                notifications = messages;
                // An empty result shows the empty view and returns before any adapter is set, so
                // the recycler stays blank; a non-empty one hides the view and gets a new
                // NotificationAdapter on each load.
                if (notifications.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Debug log of the message count, for example "3" for three messages.
                Log.d("sfd", "" + notifications.size());
                adapter = new NotificationAdapter(notifications);
                recyclerView.setAdapter(adapter);
            }
        }, this).execute();
    }

    private void setupRecycler(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        // The layout manager is set at bind time, so only the adapter is missing until messages
        // arrive.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void bindEmptyView(View v) {
        emptyView = (TextView) v.findViewById(R.id.emptyView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        bindEmptyView(v);
        setupRecycler(v);
        loadNotifications();
        return v;
    }

    @Override
    public String getTitle() {
        return getString(R.string.notificatios);
    }
}
