/*
 * Shows one order's progress as a timeline of steps in a RecyclerView, together with the courier's
 * details and call, SMS and cancel actions. The order id is kept in the fragment arguments.
 * refreshOrder loads the order, then loadTrip fetches the courier by the order's moto id, and for
 * orders in transit loadEstimatedTime fetches an estimate. Each answer ends in updateTrip, which
 * hands the courier, the order and a freshly built timeline to the adapter. The callbacks, the
 * action listener and the package event handlers all share the trip and order fields. While the
 * view exists, a Handler re-fetches the courier every five seconds until onDestroyView stops it.
 */
package ir.melnovio.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.melnovio.api.CancelOrderRequest;
import ir.melnovio.api.EstimatedTimeRequest;
import ir.melnovio.api.MotoInfoRequest;
import ir.melnovio.api.OrderInfoV2Request;
import ir.melnovio.api.ApiClient;
import ir.melnovio.location.SessionManager;
import ir.melnovio.model.Driver;
import ir.melnovio.model.Order2;
import ir.melnovio.model.TimelineStep;
import ir.melnovio.ui.AppUtils;
import ir.melnovio.ui.activities.SplashScreenActivity;
import ir.melnovio.ui.adapter.TripDetailAdapter;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Subclasses change behaviour through the protected hooks: createAdapter for the list adapter,
 * addArrivalState for the sweep step, and refreshOrder for loading.
 */
public class OnTripFragment extends BaseFragment {

    /**
     * Created by createAdapter inside setupAdapter while the view is built. Every later update,
     * polling included, goes through it, so it must exist before refreshOrder's callbacks run.
     */
    protected TripDetailAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Courier info, null until the first loadTrip answer arrives. While it is null, the polling,
     * the SMS action and the call action do nothing.
     */
    protected Driver trip;
    /**
     * Holds the placeholder from onCreate until refreshOrder's answer replaces it, so code that
     * reads it before the first response gets an empty order rather than null.
     */
    protected Order2 order;
    /**
     * Created on the thread running onCreateView, so the posted runnable runs on that thread's
     * looper.
     */
    protected Handler handler;
    /**
     * Kept in a field so onDestroyView can remove exactly this runnable from the handler.
     */
    protected Runnable refreshRunnable;

    /**
     * This method shows fragment by OnTripFragment type
     * if this fragment is not shown before .
     *
     * @param fragmentManager FragmentManager
     * @param containerViewId container view id
     * @param orderId         order id to show details
     *
     * @return OnTripFragment object
     */
    public static OnTripFragment showIn(FragmentManager fragmentManager, int containerViewId, int orderId) {

        // create object by class type
        String tag = OnTripFragment.class.getSimpleName();

        // retain fragment from state by tag
        OnTripFragment fragment = (OnTripFragment) fragmentManager.findFragmentByTag(tag);

        // check fragment not null
        if (fragment == null) {

            // start transaction
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // set transition
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // create fragment instance with new data
            fragment = newInstance(orderId);

            // add to back stack
            transaction.addToBackStack(null);

            // add to transaction
            transaction.add(containerViewId, fragment, tag);

            // commit transaction
            transaction.commit();
        }

        // If a fragment with this tag already exists, it is returned as is and orderId is ignored,
        // so it keeps the order it was created with. A new fragment is returned before the
        // asynchronous commit has attached it.
        return fragment;
    }



    /**
     * Polls the courier every 5000 ms. The first fetch comes five seconds after the view is
     * created, not at once.
     */
    private void startRefreshing() {


        handler = new Handler();
        refreshRunnable = new Runnable() {

            @Override
            public void run() {

                refreshTrip();

                // Reposting this same runnable keeps the loop going until removeCallbacks in
                // onDestroyView stops it.
                handler.postDelayed(this, 5000);
            }
        };

        handler.postDelayed(refreshRunnable, 5000);
    }

    /**
     * Uses the loaded courier's own id and refreshes only the bill part of the adapter through
     * updateBill. The timeline is not rebuilt here. Nothing happens until loadTrip has set trip.
     */
    private void refreshTrip() {

        if (trip != null) {
            new MotoInfoRequest(getContext())
                    .fetchMotoInfo(trip.getId(), new MotoInfoRequest.MotoInfoCallback() {

                        @Override
                        public void onMotoInfo(Driver driver) {

                            adapter.updateBill(driver);
                        }
                    }, this).execute();
        }
    }

    /**
     * Cancels the order named in the arguments, using the phone number from the stored settings.
     * On success it starts the splash screen and finishes the host activity. On failure it only
     * shows a retry toast. The local int order shadows the order field.
     */
    private void cancelOrder() {

        showProgressMessage(getString(R.string.connecting_to_server));

        final String token = ApiClient.loadAuthData(getContext()).token;

        // This key must match the one written in newInstance and OrderDetailsFragment.newInstance.
        final int order = getArguments().getInt("asdjwqo21Ui");


        new CancelOrderRequest(getActivity()).cancelOrder(appStorage.getSettings().getPhoneNumber(), order, new CancelOrderRequest.CancelCallback() {
            @Override
            public void onCancelled() {

                // Saved before the splash screen is started, so the session already holds the
                // token and the cancelled order id when it opens.
                SessionManager.getInstance().saveSession(token,order);
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                getHostActivity().startIntent(intent);
                getHostActivity().finish();


            }


            @Override
            public void onCancelFailed() {
                Toast.makeText(getActivity(), R.string.retry_later, Toast.LENGTH_SHORT).show();

            }
        }, this).execute();

    }

    /**
     * Builds the adapter, wires the three action buttons to this fragment and fills it with the
     * current trip and the placeholder order. This way the list has content before any request
     * returns.
     */
    private RecyclerView.Adapter setupAdapter() {

        adapter = createAdapter();

        adapter.setActionListener(new TripDetailAdapter.TripActionListener() {

            @Override
            public void onMessageClick() {
                // The SMS goes to the courier's phone and is skipped until trip is loaded.
                if (trip != null)
                    AppUtils.getInstance().sendSms(getHostActivity(), trip.getPhone());
            }

            @Override
            public void onCallClick() {
                // Unlike the SMS action, dialing also requires a non-null phone number.
                if (trip != null)
                    if(trip.getPhone() != null)
                    AppUtils.getInstance().dialNumber(getHostActivity(), trip.getPhone());


            }

            @Override
            public void onCancelClick() {

                showCancelDialog();
            }
        });

        // update bill timeline
        updateTrip(trip, order);

        return adapter;
    }

    /**
     * Cancellation is refused once the order is past its first destination or is in state 3. For
     * example, currentDestination 2 shows the in-progress message with a contact-support option.
     * currentDestination 1 with any state other than 3 shows the yes/no confirmation whose
     * listener calls cancelOrder.
     */
    private void showCancelDialog() {

        boolean isDeliverable = order.getExtraData().getCurrentDestination() > 1 || order.getOrderState() == 3;

        if (isDeliverable) {

            getHostActivity().showMessage("",
                    getString(R.string.your_order_is_in_progress__you_can_not_cancel_lt),
                    getString(R.string.contact_to_support),
                    getString(R.string.ok_good),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            AppUtils.getInstance().callSupport(getHostActivity());

                            dialog.dismiss();
                        }
                    }).show();

        } else {

            getHostActivity().showMessage("",
                    getString(R.string.are_you_sure_for_canceling_request),
                    getString(R.string.yes_cancel_lt),
                    getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            cancelOrder();
                        }
                    }).show();
        }
    }

    /**
     * This Method builds request title from order object
     *
     * @param order
     *            : Order2
     * @return String: request title
     */
    private String buildRequestTitle(Order2 order) {

        // set submit request title with express type and date
        // The title reads: submit request, movement, express type, date, then time.
        String requestTitle = getString(R.string.sumbit_request) + " "
                + getString(R.string.movement)
                + " "
                + order.getExpressTypeText(getContext())
                + " در تاریخ "
                + order.getFormattedCreateDate(getActivity())
                + " ساعت "
                + order.getTimeText(getActivity());
        // Each selected trip option adds its own line, starting with a newline and a space. For
        // example, a sweep trip with insurance gets two extra lines: sweep first, then the insured
        // value.
        if (order.getTripOptions().isSweepTrip()) {
            requestTitle = requestTitle + "\n " + getString(R.string.sweep);
        }
        if (order.getTripOptions().isUnusualPacket()) {
            requestTitle = requestTitle + "\n "
                    + getString(R.string.unusual_package);
        }

        if (order.getTripOptions().hasInsurance()) {
            // The insured value is grouped into digit groups by groupDigits and followed by a
            // currency word.
            requestTitle = requestTitle + "\n بیمه شده به ارزش "
                    + ir.melnovio.location.AppUtils.groupDigits(order.getTripOptions().getInsuranceValue())
                    + " تومان ";
        }
        // The multi-destination line depends only on hasMultipleStops, not on the other options.
        if (order.hasMultipleStops()) {
            requestTitle = requestTitle + "\n "
                    + getString(R.string.multi_destination) + " ";
        }

        return requestTitle;
    }

    /**
     * loadingView is inherited from BaseFragment. It starts hidden here and refreshOrder shows it,
     * so this must run before refreshOrder.
     */
    private void bindLoadingView(View view) {

        // bind loading
        loadingView = view.findViewById(R.id.loadingView);

        loadingView.setVisibility(View.GONE);
    }

    /**
     * The adapter is created inside setupAdapter here, so everything that uses adapter depends on
     * this running first.
     */
    private void setupRecyclerView(View view) {

        // bind recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // set linear layout manager to recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // set adapter to recycler view
        recyclerView.setAdapter(setupAdapter());

    }

    /**
     * Stores the order id under the argument key that refreshOrder and cancelOrder read back.
     * Arguments are restored when the fragment is recreated, unlike fields.
     */
    public static OnTripFragment newInstance(int orderId) {

        OnTripFragment fragment = new OnTripFragment();

        Bundle args = new Bundle();

        args.putInt("asdjwqo21Ui", orderId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Runs before onCreateView, so setupAdapter's first updateTrip builds its timeline from
        // this empty order.
        order = new Order2();

    }

    /**
     * The order of steps matters. The recycler view must create the adapter before refreshOrder's
     * callbacks use it, and the loading view must be bound before refreshOrder makes it visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate layout
        View rootView = inflater.inflate(R.layout.fragment_on_trip, container,
                false);

        // setup recycler view
        setupRecyclerView(rootView);

        // bind loading view
        bindLoadingView(rootView);

        // refresh order data from server
        refreshOrder();
        // The five-second courier poll starts together with the view but stays idle until trip is
        // set.
        startRefreshing();

        return rootView;
    }

    /**
     * This method updates bill timeline
     *
     * @param trip  Bill trip info
     * @param order Bill trip order

     */
    public void updateTrip(Driver trip, Order2 order) {

        // set data to adapter
        adapter.setBill(trip);
        adapter.setTrip(order);
        // The whole timeline is rebuilt from order on every call, not patched, so callers pass the
        // latest order. trip may still be null here.
        adapter.setTimeline(buildTimeline(order));
    }

    /**
     * This method loads trip information
     *
     * @param order order data information
     */
    protected void loadTrip(Order2 order) {
        // The courier is fetched by the order's moto id. The answer becomes the shared trip, which
        // turns on polling and the contact buttons, and then the bill and timeline are redrawn.
        new MotoInfoRequest(getContext())
                .fetchMotoInfo(order.getMotoId(), new MotoInfoRequest.MotoInfoCallback() {

                    @Override
                    public void onMotoInfo(Driver trip) {
                        OnTripFragment.this.trip = trip;
                        adapter.updateBill(trip);
                        updateTrip(trip, order);
                    }
                }, this).execute();
    }

    /**
     * Asks how many minutes the courier who took the order needs to reach the sender, keeps the
     * answer as the session's timeout and redraws the timeline with it.
     */
    protected void loadEstimatedTime(final Order2 order) {
        new EstimatedTimeRequest(getContext())
                .fetchEstimatedTime(order.getId(), new EstimatedTimeRequest.EstimatedTimeCallback() {

                    @Override
                    public void onEstimate(int estimatedTime, int motoId) {
                        appStorage.setTimeout(estimatedTime);
                        // Uses the shared trip, which is still null if this answer comes before
                        // loadTrip's.
                        updateTrip(trip, order);
                    }
                }, this).execute();
    }

    /**
     * Adds a sweep step for sweep orders only. Its state code is whatever compareStatusRank returns
     * for index 9999. Only codes 0 to 2 get a message; any other code leaves the message unset.
     */
    protected void addArrivalState(ArrayList<TimelineStep> updates, Order2 order) {

        // Orders that are not sweep orders get no extra step.
        if (order.isSweep()) {

            TimelineStep step = new TimelineStep();

            int compare = TimelineStep.compareStatusRank(9999,
                    order);

            switch (compare) {
                case 0:

                    step.setExplanation(getString(R.string.the_bike_not_arrived_to_the_final_destination_yet));

                    break;

                case 1:


                    step.setExplanation(getString(R.string.on_coming_back));

                    break;


                case 2:

                    step.setExplanation(getString(R.string.the_bike_arrived_to_the_origin_source));

                    break;

            }

            step.setState(compare);

            step.setTitle(getString(R.string.sweep_state));

            // buildTimeline calls this after the destination steps, so this step sits between the
            // last destination and any final-state step.
            updates.add(step);
        }
    }

    /**
     * Shows the loading view and reloads the order by the argument id. On answer it replaces the
     * shared order, hides the loading view and starts the courier request, plus the estimate
     * request only for orders in transit.
     */
    protected void refreshOrder() {

        loadingView.setVisibility(View.VISIBLE);

        new OrderInfoV2Request(getContext()).loadOrderInfoV2(getArguments()
                        .getInt("asdjwqo21Ui"),
                new OrderInfoV2Request.OrderInfoV2Callback() {

                    @Override
                    public void onOrderInfo(Order2 order) {

                        // Stored before the follow-up requests, so the event handlers and the
                        // cancel dialog see the fresh order.
                        OnTripFragment.this.order = order;

                        loadingView.setVisibility(View.GONE);

                        loadTrip(order);
                        if (order.isInTransit()) {
                            loadEstimatedTime(order);
                        }

                        // Redraws at once with the current trip, which is null on the first load.
                        // loadTrip and loadEstimatedTime redraw again when they answer.
                        updateTrip(trip, OnTripFragment.this.order);
                    }
                }, this).execute();

    }

    @Override
    public String getTitle() {

        return getString(R.string.being_service);
    }

    /**
     * OrderDetailsFragment overrides this to return a DetailsAdapter.
     */
    protected TripDetailAdapter createAdapter() {

        return new TripDetailAdapter(getHostActivity());
    }

    /**
     * Returns an empty list for a null order. Otherwise it adds the submit and accept steps, up to
     * four address steps and the sweep step from addArrivalState. It then adds one closing step
     * for states 4, 6, 7, 8 or 9, or a rating step for state 5.
     */
    protected ArrayList<TimelineStep> buildTimeline(Order2 order) {

        ArrayList<TimelineStep> steps = new ArrayList<>();

        if (order == null) {
            return steps;
        }

        TimelineStep step1 = new TimelineStep();

        step1.setState(2);
        step1.setTitle(getString(R.string.sumbit_request));
        step1.setExplanation(buildRequestTitle(order));

        steps.add(step1);

        TimelineStep step2 = new TimelineStep();

        step2.setState(2);
        step2.setTitle(getString(R.string.accepting_service));
        // The accept step shows the same getTimeText value that the submit title uses.
        step2.setFirstDetail(getString(R.string.accepted_at_hour_of) + " "
                + order.getTimeText(getActivity()));
        step2.setFirstIcon(R.drawable.ic_tick);

        steps.add(step2);

        // The source step needs at least one address and always describes index 0.
        if( order.getAddresses().size() > 0 ) {
            TimelineStep step3 = new TimelineStep();

            // A canceled order forces state code 3 on every address step. Otherwise the code comes
            // from compareStatusRank for that address index.
            int compare = order.isCanceled() ? 3 : TimelineStep
                    .compareStatusRank(0, order);

            step3.setState(compare);
            step3.setTitle(getString(R.string.receiveing_to_source));
            // The minutes come from appStorage.getReceivingMinutes and are formatted under a
            // Persian locale.
            step3.setExplanation(String.format(new Locale("fa"), getString(R.string.format_d_minunets_to_receiving_order_to_you), appStorage.getReceivingMinutes()));

            step3.setFirstDetail(
                    getString(R.string.source)
                            + " : " + order.getAddresses().get(0).getFullAddress(getHostActivity()));
            step3.setSecondDetail(
                    getString(R.string.sender)
                            + " : " + order.getAddresses().get(0).getDisplayName(getContext()));
            step3.setFirstIcon(R.drawable.ic_location_linear_primary);
            step3.setSecondIcon(R.drawable.ic_receiver_linear);

            steps.add(step3);

        }
        // Suffix for the destination labels. It stays empty when getSeveral() is below 2, so a
        // lone destination is not numbered.
        String several = "";

        if (order.getAddresses().size() > 1) {

            // With getSeveral() of 2 or more, the first destination is numbered 1, matching the 2
            // and 3 used by the next steps. For example, three addresses with getSeveral() 2 give
            // a source step, destination 1 and destination 2, and no fourth address step.
            if (order.getSeveral() >= 2) {
                several = ir.melnovio.location.AppUtils.formatPersianInt(1);
            }

            TimelineStep step4 = new TimelineStep();

            int compare = order.isCanceled() ? 3 : TimelineStep
                    .compareStatusRank(1, order);

            step4.setState(compare);
            step4.setTitle(getString(R.string.receiving_to_destination)
                    + " " + several);

            step4.setFirstIcon(R.drawable.ic_location_linear_green);
            step4.setFirstDetail(getString(R.string.destination) + several
                    + " : "
                    + order.getAddresses().get(1).getFullAddress(getHostActivity()));
            step4.setSecondIcon(R.drawable.ic_receiver_linear);
            step4.setSecondDetail(getString(R.string.receiver)
                    + several
                    + " : "
                    + order.getAddresses().get(1).getDisplayName(getContext()));

            steps.add(step4);

        }

        // This step is driven by getSeveral(), not by the list size. It reads index 2, so
        // getSeveral() of 2 or more requires at least three addresses.
        if (order.getSeveral() >= 2) {

            several = ir.melnovio.location.AppUtils.formatPersianInt(2);

            TimelineStep step5 = new TimelineStep();

            int compare = order.isCanceled() ? 3 : TimelineStep
                    .compareStatusRank(2, order);

            step5.setState(compare);
            step5.setTitle(getString(R.string.receiving_to_destination)
                    + " " + several);

            step5.setFirstIcon(R.drawable.ic_location_linear_green);
            step5.setFirstDetail(getString(R.string.destination) + several
                    + " : "
                    + order.getAddresses().get(2).getFullAddress(getHostActivity()));
            step5.setSecondIcon(R.drawable.ic_receiver_linear);
            step5.setSecondDetail(getString(R.string.receiver)
                    + several
                    + " : "
                    + order.getAddresses().get(2).getDisplayName(getContext()));

            steps.add(step5);

        }

        // Likewise needs a fourth address. At most three destination steps are ever built.
        if (order.getSeveral() >= 3) {

            several = ir.melnovio.location.AppUtils.formatPersianInt(3);

            TimelineStep step6 = new TimelineStep();

            int compare = order.isCanceled() ? 3 : TimelineStep
                    .compareStatusRank(3, order);

            step6.setState(compare);
            step6.setTitle(getString(R.string.receiving_to_destination)
                    + " " + several);

            step6.setFirstIcon(R.drawable.ic_location_linear_green);
            step6.setFirstDetail(getString(R.string.destination) + several
                    + " : "
                    + order.getAddresses().get(3).getFullAddress(getHostActivity()));
            step6.setSecondIcon(R.drawable.ic_receiver_linear);
            step6.setSecondDetail(getString(R.string.receiver)
                    + several
                    + " : "
                    + order.getAddresses().get(3).getDisplayName(getContext()));

            steps.add(step6);

        }

        addArrivalState(steps, order);

        // Other states add no closing step. The three cancellation states 6 to 8 use code 3, like
        // canceled address steps, while states 4 and 9 use code 2.
        switch (order.getOrderState()) {

            case 4:
                TimelineStep step5 = new TimelineStep();
                step5.setState(2);
                step5.setTitle(getString(R.string.in_final));
                step5.setExplanation(getString(R.string.order_delivered));
                steps.add(step5);
                break;

            case 6:
                TimelineStep step6 = new TimelineStep();
                step6.setState(3);
                step6.setTitle(getString(R.string.in_final));
                step6.setExplanation(getString(R.string.order_canceled_by_client));
                steps.add(step6);
                break;

            case 7:
                TimelineStep step7 = new TimelineStep();
                step7.setState(3);
                step7.setTitle(getString(R.string.in_final));
                step7.setExplanation(getString(R.string.order_canceled_by_admin));
                steps.add(step7);
                break;

            case 8:
                TimelineStep step8 = new TimelineStep();
                step8.setState(3);
                step8.setTitle(getString(R.string.in_final));
                step8.setExplanation(getString(R.string.order_canceled_by_bike));
                steps.add(step8);
                break;
            case 9:
                TimelineStep step9 = new TimelineStep();
                step9.setState(2);
                step9.setTitle(getString(R.string.in_final));
                step9.setExplanation(getString(R.string.order_not_accepted_from_any_bike));
                steps.add(step9);
                break;
        }

        // State 5 is not in the switch above, so it gets a rating step with code 4 instead of a
        // closing step.
        if (order.getOrderState() == 5) {
            TimelineStep step10 = new TimelineStep();
            step10.setState(4);
            step10.setTitle(getString(R.string.rate_state));
            step10.setExplanation(getString(R.string.you_are_rated_to_this_bike));
            steps.add(step10);
        }

        return steps;
    }

    /**
     * Ignores events for other orders and events that arrive while there is no host activity.
     */
    @Override
    public void onPackageDeliveredNow(int orderId) {

        if (orderId != order.getId())
            return;

        if (getHostActivity() == null)
            return;

        String message;

        // When the status rank equals getSeveral(), the last destination has been reached, and
        // sweep orders get their own wording. Otherwise the rank is turned into a word by
        // getAlphabeticalDigit; for example, rank 1 with getSeveral() 3 names the first
        // destination.
        if (order.getSeveral() == order.getStatusRank()) {

            if (order.isSweep()) {
                message = getString(R.string.the_bike_arrived_to_last_destination_now_is_comming);
            } else {
                message = getString(R.string.the_bike_arrived_to_last_destination);
            }

        } else {

            message = String.format(new Locale("fa"), getString(R.string.the_bike_arrived_to_destination_of_s),
                    ir.melnovio.location.AppUtils.getAlphabeticalDigit(getContext(), order.getStatusRank()));
        }

        // The order is reloaded right after the dialog is shown, without waiting for the confirm
        // button, so the timeline updates while the message is open.
        getHostActivity().showMessage("", message, getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        order.getSeveral();
                        order.getCurrentOrderState();
                    }
                })
                .show();

        // refresh order for updating states
        refreshOrder();

    }

    /**
     * Uses the same guards as onPackageDeliveredNow, but here the order is reloaded before the
     * source-arrival message is shown.
     */
    @Override
    public void onPackagePickup(int orderId) {

        if (order.getId() != orderId)
            return;

        if (getHostActivity() == null)
            return;

        refreshOrder();

        getHostActivity().showMessage("",
                getString(R.string.the_bike_arrived_to_source_address),
                getString(R.string.confirm)).show();

    }

    /**
     * Stops the polling before the view goes away. handler is null when startRefreshing never ran.
     */
    @Override
    public void onDestroyView() {

        if (handler != null)
            handler.removeCallbacks(refreshRunnable);

        super.onDestroyView();
    }

}
