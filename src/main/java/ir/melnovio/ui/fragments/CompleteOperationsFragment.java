/*
 * Shows an order review screen: a list of the Order2 passed to newInstance, a submit button and a
 * tappable state text. Submitting needs the host's speed service and, for pay type 1, enough
 * stored credit. If credit is short, a dialog either opens CreditFragment or switches the order to
 * pay type 2 and retries. Sending fills in the addresses, stop count and user name, creates the
 * order through OrderCreator, clears the cart's insurance data and opens MotorRequestActivity.
 */
package ir.melnovio.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.melnovio.api.OrderCreator;
import ir.melnovio.model.Order2;
import ir.melnovio.services.SpeedService;
import ir.melnovio.ui.activities.BaseActivity;
import ir.melnovio.ui.activities.MotorRequestActivity;
import ir.melnovio.ui.activities.ProfileEditorActivity;
import ir.melnovio.ui.adapter.CompleteOperationsAdapter;
import ir.speedapp.user.R;

public class CompleteOperationsFragment extends BaseFragment {
    private CompleteOperationsAdapter adapter;
    private TextView stateText;
    /**
     * The order under review, read from the arguments in onCreate and changed in place by the cash
     * dialog and by the send step.
     */
    private Order2 request;
    private RecyclerView recyclerList;

    /**
     * Looks up the fragment by its simple class name; if one exists, it is returned unchanged and
     * the passed request is not applied to it.
     */
    public static CompleteOperationsFragment showIn(FragmentManager fragmentManager, int viewId, Order2 request) {
        String tag = CompleteOperationsFragment.class.getSimpleName();
        CompleteOperationsFragment popup = (CompleteOperationsFragment) fragmentManager.findFragmentByTag(tag);
        if (popup == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            popup = newInstance(request);
            transaction.addToBackStack(tag);
            transaction.add(viewId, popup, tag);
            transaction.commit();
        }
        return popup;
    }


    public static CompleteOperationsFragment newInstance(Order2 request) {
        CompleteOperationsFragment popup = new CompleteOperationsFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelable("askjdhiuqaw", request);
        popup.setArguments(args);
        return popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments set by newInstance; the superclass call above also sets
        // appStorage, which the credit and send steps read.
        request = getArguments().getParcelable("askjdhiuqaw");
    }

    private void refreshState() {
        // Refreshes only a service that exists and is not active; getHostActivity casts the host,
        // so it must be a BaseActivity.
        if (getHostActivity().getSpeedService() != null && !getHostActivity().getSpeedService().isActive()) {
            getHostActivity().getSpeedService().refresh();
        }
    }

    private void submitRequest() {
        // With another host type or no service, the click does nothing.
        if (getActivity() instanceof BaseActivity) {
            SpeedService service = ((BaseActivity) getActivity()).getSpeedService();
            if (service != null) {
                if (isCreditSufficient()) {
                    // An active service is refreshed before sending, while refreshState handles
                    // only an inactive one.
                    if (service.isActive()) {
                        service.refresh();
                    }
                    sendRequestToServer();
                } else {
                    getHostActivity().buildDialog("", getString(R.string.credit_is_not_enough),
                            getString(R.string.increase_credit),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CreditFragment.showIn(getHostActivity().getSupportFragmentManager(), R.id.frame);
                                }
                            },
                            getString(R.string.set_as_cash),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Pay type 2 makes isCreditSufficient return true, because
                                    // only type 1 is checked, so the retry below goes straight to
                                    // sending instead of reopening this dialog.
                                    request.setPayTypeCode(2);
                                    adapter.notifyDataSetChanged();
                                    submitRequest();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Checks whether current credit sum is enough for this particular request or not.
     */
    private boolean isCreditSufficient() {
        // Example: pay type 1, discounted price 30000 and stored credit 20000 gives false; credit
        // 30000 gives true, since equality counts as enough.
        if (request.getPayTypeCode() == 1 && request.getDiscountedPrice() > appStorage.getSettings().getUserCredit()) {
            return false;
        }
        return true;
    }

    private RecyclerView.Adapter createAdapter() {
        // Kept in a field because the send step reads addresses from it and the cash dialog
        // notifies it.
        adapter = new CompleteOperationsAdapter(request);
        return adapter;
    }

    /**
     * Starts the ordering processes
     */
    private void sendRequestToServer() {
        // With no name on the profile, nothing is sent; the dialog only opens the profile editor,
        // and the user has to submit again afterwards.
        if (appStorage.getSettings().isNameMissing()) {
            getHostActivity().showConfirm("",
                    getString(R.string.yout_profile_incomplete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getActivity(), ProfileEditorActivity.class));
                        }
                    }).show();
        } else {
            // Not cancelable; this fragment is also passed as the error callback, whose handlers
            // hide loading.
            showProgressDialog(getString(R.string.please_wait), false);
            request.setAddresses(adapter.getAddresses());
            // The count leaves out the first address, so three addresses give 2.
            request.setSeveral(adapter.getAddresses().size() - 1);
            request.setUser(appStorage.getSettings().getFullName());
            new OrderCreator(getActivity())
                    .createOrder(request, new OrderCreator.OrderCallback() {
                        @Override
                        public void onCreated(int orderId) {
                            // the insured goods and their owner went with this order alone
                            Order2 cart = appStorage.getCart();
                            cart.setOwnerName(null);
                            cart.setNationalCode(null);
                            cart.setOrderItems(null);
                            // The new order id and the same request object that was just sent go
                            // to the next screen as extras.
                            Intent intent = new Intent(getActivity(), MotorRequestActivity.class);
                            intent.putExtra("asdjkhawiofyaoefuo5617acfa;lkdjf", orderId);
                            intent.putExtra("asdjkhawiofyaoefuo5617acfa;lkdj", request);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(String errorText) {
                            // The user stays on this screen and can submit again.
                            getHostActivity().showMessage("", errorText).show();
                        }
                    }, this)
                    .execute();
        }
    }

    @Override
    public void onStop() {
        // Only delegates; BaseFragment.onStop removes the connection and status listeners.
        super.onStop();
    }

    @Override
    public String getTitle() {
        return getString(R.string.complete_operations);
    }

    private void setupStateText(View view) {
        stateText = (TextView) view.findViewById(R.id.stateTextView);
        // Starts hidden; a tap refreshes an inactive service.
        stateText.setVisibility(View.GONE);
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshState();
            }
        });
    }

    private void setupRequestButton(View view) {
        View sendButton = view.findViewById(R.id.bikeRequestButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRequest();
            }
        });
    }

    private void setupList(View view) {
        recyclerList = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerList.setAdapter(createAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete_operations, container, false);
        // The list is built first so that the adapter exists before any click reaches
        // submitRequest; refreshState then runs once while the view is built.
        setupList(view);
        setupRequestButton(view);
        setupStateText(view);
        refreshState();
        return view;
    }
}
