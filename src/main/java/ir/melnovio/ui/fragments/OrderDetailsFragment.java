package ir.melnovio.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import ir.melnovio.api.OrderInfoV2Request;
import ir.melnovio.model.Order2;
import ir.melnovio.model.TimelineStep;
import ir.melnovio.ui.adapter.DetailsAdapter;
import ir.melnovio.ui.adapter.TripDetailAdapter;
import ir.speedapp.user.R;

import java.util.ArrayList;

/**
 * Read-only view of an order, reusing the OnTripFragment timeline with its own adapter and title.
 * It uses replace and no back stack, unlike OnTripFragment.showIn.
 */
public class OrderDetailsFragment extends OnTripFragment {

	/**
	 * This method shows fragment by OrderDetailsFragment type
	 *            .
	 * 
	 * @param fragmentManager
	 *            : FragmentManager
	 * @param containerViewId
	 *            : container view id
	 * @param orderId
	 *            : order id to show details
	 * @return OrderDetailsFragment object
	 */
	public static OrderDetailsFragment showIn(FragmentManager fragmentManager,
			int containerViewId, int orderId) {

		// create object by class type
		String tag = OrderDetailsFragment.class.getSimpleName();

		// retain fragment from state by tag
		OrderDetailsFragment fragment = (OrderDetailsFragment) fragmentManager
				.findFragmentByTag(tag);

		// check fragment not null
		if (fragment == null) {

			// start transaction
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			// set transition
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

			// create fragment instance with new data
			fragment = newInstance(orderId);

			// add to transaction
			transaction.replace(containerViewId, fragment, tag);

			// commit transaction
			transaction.commit();
		}

		return fragment;
	}

	public static OrderDetailsFragment newInstance(int orderId) {

		OrderDetailsFragment fragment = new OrderDetailsFragment();

		Bundle args = new Bundle();

		args.putInt("asdjwqo21Ui", orderId);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Unlike the parent, this adds an unconditional sweep step without a state code.
	 */
	@Override
	protected void addArrivalState(ArrayList<TimelineStep> updates, Order2 order) {

		if (order.isSweep()) {

			TimelineStep step = new TimelineStep();

			step.setExplanation(getString(R.string.the_bike_arrived_to_the_origin_source));

			step.setTitle(getString(R.string.river_state));

			updates.add(step);
		}
	}

	@Override
	public boolean shouldInflateBackMenu(Menu menu, MenuInflater inflater,
			boolean showUp) {
		return false;
	}

	/**
	 * Shows a progress message instead of the loading view, and leaves the stored order field
	 * unchanged. The parent's periodic bill refresh still runs.
	 */
	@Override
	protected void refreshOrder() {
		final int orderId = getArguments().getInt("asdjwqo21Ui");

		showProgressMessage(getString(R.string.please_wait));

		new OrderInfoV2Request(getContext()).loadOrderInfoV2(orderId,
				new OrderInfoV2Request.OrderInfoV2Callback() {

					@Override
					public void onOrderInfo(Order2 order) {


						loadTrip(order);

						// setTrip is called here as well as inside updateTrip, which also sets it.
						adapter.setTrip(order);

						updateTrip(trip, order);
					}
				}, this).execute();
	}

	@Override
	public String getTitle() {

		return getString(R.string.order_details);
	}

	@Override
	protected TripDetailAdapter createAdapter() {

		return new DetailsAdapter(getHostActivity());
	}
}
