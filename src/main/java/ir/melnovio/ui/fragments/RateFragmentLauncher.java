/*
 * Shows a rating bar for one order, whose id travels in the fragment arguments under "orderId".
 * Submit turns the rating into whole stars and rejects zero. A score is sent with a progress
 * message. On success the main screen opens and the host activity finishes; on failure the screen
 * stays for another try.
 */
package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import ir.melnovio.api.ScoringRequest;
import ir.speedapp.user.R;

/**
 * Rates the courier of a finished order, then goes on to the main screen.
 */
public class RateFragmentLauncher extends BaseFragment {

    public static RateFragmentLauncher launch(FragmentManager fragmentManager, int containerId, int orderId) {
        RateFragmentLauncher fragment = new RateFragmentLauncher();
        Bundle args = new Bundle();
        args.putInt("orderId", orderId);
        fragment.setArguments(args);
        // Replaces the container without the back stack; commit is asynchronous, so the returned
        // fragment is not attached yet.
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate, container, false);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        view.findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast truncates: 3.5 stars sends 3, and 0.5 becomes 0, which is rejected
                // below.
                int score = (int) ratingBar.getRating();
                if (score == 0) {
                    Toast.makeText(getContext(), R.string.please_rate_the_trip, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendScore(score);
            }
        });
        return view;
    }

    private void sendScore(int score) {
        showProgressMessage(getString(R.string.connecting_to_server));
        // The order id comes from launch's arguments; Bundle.getInt yields 0 if the key is absent.
        new ScoringRequest(getContext()).scoreOrder(getArguments().getInt("orderId"), score, new ScoringRequest.ScoringCallback() {
            @Override
            public void onScored() {
                hideLoading();
                // The main screen is opened before the host finishes, so the user is not dropped
                // out of the app.
                getHostActivity().openMain();
                getHostActivity().finish();
            }

            @Override
            public void onScoreFailed() {
                hideLoading();
                Toast.makeText(getContext(), R.string.retry_later, Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    @Override
    public String getTitle() {
        return getString(R.string.rate_state);
    }
}
