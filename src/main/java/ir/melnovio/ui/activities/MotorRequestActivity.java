/*
 * Shows a waiting screen for one order, whose id comes from the starting intent, and switches it
 * to an accepted or a canceled state. Two sources report progress: a loop on the main-thread
 * Handler that asks the server for the order info every 5 seconds, and a bound SpeedService that
 * calls the StatusListener methods. Both paths end in onOrderAccepted or onOrderCanceled, which
 * swap the Lottie animation, the status text, the banner and the refresh view. Polling stops once
 * a final state arrives or in onStop. After a cancel, the refresh view asks the server to place
 * the order again, and polling restarts from that request's callback.
 */
package ir.melnovio.ui.activities;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import ir.melnovio.api.CancelOrderRequest;
import ir.melnovio.api.OrderInfoV2Request;
import ir.melnovio.api.RequestAgainRequest;
import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Order2;
import ir.melnovio.services.BaseService;
import ir.melnovio.services.SpeedService;
import ir.speedapp.user.R;

public class MotorRequestActivity extends BaseActivity implements BaseService.StatusListener {

    /**
     * Id of the order this screen watches. Ids reported by the service or by the server are
     * compared against it.
     */
    private int requestId;
    private Animation growUpAnimation;
    private Animation growDownAnimation;
    private ServiceConnection serviceConnection;
    private SpeedService speedService;
    private TextView statusText;
    private LinearLayout bannerLayout;
    private View cancelButton;
    private LinearLayout refreshLayout;
    /**
     * Created while the activity is constructed, so it runs posted tasks on the main thread, the
     * same thread that changes the views.
     */
    final Handler handler = new Handler();
    /**
     * The Runnable now posted. removeCallbacks matches by reference, so this field must hold the
     * latest one for the loop to stop.
     */
    private Runnable pollTask;
    /**
     * Guards onOrderAccepted so the accept animation, the tracking event and the move to main run at most
     * once, even when polling and the service both report.
     */
    private boolean accepted = false;
    /**
     * The order passed in by the intent. requestAgain sends it back to the server as it is.
     */
    private Order2 order;
    LottieAnimationView waitAnimationView;


    /**
     * Must run after setContentView. The refresh view starts hidden because it only appears after
     * a cancel. Both animations are loaded once and reused for the banner and the refresh view.
     */
    private void initViews() {

        waitAnimationView = findViewById(R.id.lottie_wait_animation);
        statusText = findViewById(R.id.customText);
        bannerLayout = findViewById(R.id.baner);
        refreshLayout = findViewById(R.id.refreshButton);

        refreshLayout.setVisibility(View.INVISIBLE);

        growUpAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_up);
        growDownAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_down);
    }


    /**
     * Puts the screen in its searching state. Used on create and again when the user taps refresh
     * after a cancel.
     */
    private void showSearchingState() {
        waitAnimationView.setAnimation(R.raw.data);
        // This call must follow setAnimation so the new animation is the one played.
        waitAnimationView.playAnimation();

        // repeat forever while searching
        waitAnimationView.setRepeatCount(-1);

        statusText.setText(statusText.getContext().getResources().getString(R.string.looking_for_the_nearest_river));
        statusText.setTextColor(statusText.getContext().getResources().getColor(R.color.colorPrimary));

        // The banner grows in while the refresh view is hidden, the reverse of the canceled state.
        bannerLayout.startAnimation(growUpAnimation);
        bannerLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The first check runs 5 seconds after this call, not at once.
     */
    private void startPolling() {
        // A loop started earlier (a failure the service reported leaves it running) stops here.
        handler.removeCallbacks(pollTask);

        pollTask = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    checkOrderStatus(requestId);
                }

                // Re-posting from inside run keeps the loop going until removeCallbacks is called
                // with this same pollTask.
                handler.postDelayed(pollTask, 5000);
            }
        };
        // Each call builds a new Runnable and overwrites pollTask, after removing the earlier one.
        handler.postDelayed(pollTask, 5000);
    }

    /**
     * A single tap only shows a hint toast, and a long press cancels the order.
     */
    private void initCancelButton() {

        cancelButton = findViewById(R.id.cancelRequestButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MotorRequestActivity.this, getString(R.string.cansel_message), Toast.LENGTH_LONG).show();
            }
        });

        cancelButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                cancelRequest();
                // Returning false leaves the long press unconsumed, so Android may also run the
                // click listener when the finger lifts.
                return false;
            }
        });

    }

    /**
     * Order of steps: read the extras, set the layout, find the views, show searching, wire the
     * cancel button, bind the service, then start polling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves requestId at 0, which then never matches a real order id in
        // onOrderCanceled or onDriverCall.
        requestId = getIntent().getIntExtra("asdjkhawiofyaoefuo5617acfa;lkdjf", 0);
        order = getIntent().getParcelableExtra("asdjkhawiofyaoefuo5617acfa;lkdj");
        setContentView(R.layout.activity_motor_request);
        initViews();
        showSearchingState();
        initCancelButton();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        am.getRunningTasks(1);

        bindSpeedService();
        startPolling();

    }


    /**
     * The activity registers as a StatusListener only once the connection is made, so it receives
     * no service reports before that.
     */
    private void bindSpeedService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                SpeedService.LocalBinder binder = (SpeedService.LocalBinder) service;
                speedService = binder.getService();
                speedService.addStatusListener(MotorRequestActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only logs. speedService keeps its last value.
                Log.d("log", "onServiceDisconnected");
            }
        };

        // speedService stays null until onServiceConnected runs, so it is null if the activity is
        // destroyed first; onDestroy checks for that.
        SpeedService.bind(this, serviceConnection);
    }

    /**
     * The listener is removed before unbinding, so the service no longer calls into this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speedService != null) speedService.removeStatusListener(this);
        unbindService(serviceConnection);
    }

    /**
     * Sends the saved phone number and requestId. Both outcomes close the screen, and a failure
     * shows a retry toast first. The isFinishing checks skip callbacks that arrive after the
     * screen is already closing.
     */
    private void cancelRequest() {

        showProgress(getString(R.string.connecting_to_server));

        String cellphone = manager.getSettings().getPhoneNumber();
        CancelOrderRequest cancelOrderRequest = new CancelOrderRequest(this);
        cancelOrderRequest.cancelOrder(cellphone, requestId, new CancelOrderRequest.CancelCallback() {
            @Override
            public void onCancelled() {
                if (isFinishing()) {
                    return;
                }
                finish();
            }

            @Override
            public void onCancelFailed() {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(MotorRequestActivity.this, R.string.retry_later, Toast.LENGTH_SHORT).show();
                finish();
            }
        }, this).execute();
    }

    /**
     * Resends the stored order. Any code returned restarts polling, while a message shows a dialog
     * whose button closes the screen. The accepted flag is not reset here.
     */
    private void requestAgain() {
        new RequestAgainRequest(this).requestAgain(this.order, new RequestAgainRequest.RequestAgainCallback() {


            @Override
            public void onCode(int code) {
                startPolling();
            }

            @Override
            public void onMessage(String message) {
                getActivity().showConfirm("", message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinishing())
                            return;
                        finish();
                    }
                }).show();
            }
        }, this).execute();
    }


    /**
     * Loads the order's info once. An order in transit goes to onOrderAccepted, a canceled one
     * goes to onOrderCanceled with a mapped reason, and any other state returns early, so polling
     * carries on.
     */
    private void checkOrderStatus(final int orderId) {
        OrderInfoV2Request orderInfo2Request = new OrderInfoV2Request(getActivity());
        orderInfo2Request.loadOrderInfoV2(orderId, new OrderInfoV2Request.OrderInfoV2Callback() {


            @Override
            public void onOrderInfo(Order2 orderInfo) {

                // In transit means a rider accepted. That path is routed to onOrderAccepted, which shows
                // the accepted state.
                if (orderInfo.isInTransit()) {
                    onOrderAccepted(orderId);
                } else if (orderInfo.isCanceled()) {
                    // map the order state to the reason shown by onOrderCanceled
                    int code;
                    // Order state 9 becomes reason -2, which onOrderCanceled shows with a different
                    // message; 6 becomes 0, 7 becomes 1, and anything else becomes -1.
                    if (orderInfo.getOrderState() == 9) {
                        code = -2;
                    } else if (orderInfo.getOrderState() == 6) {
                        code = 0;
                    } else if (orderInfo.getOrderState() == 7) {
                        code = 1;
                    } else
                        code = -1;

                    // Passes the id from the server's reply, so the requestId check in
                    // onOrderCanceled applies here too. Example: a canceled order with state 7
                    // gives reason 1 and the general cancel message.
                    onOrderCanceled(orderInfo.getId(), code);
                } else {
                    return;
                }

                // Reached only for a final state. It stops the loop so no more checks are sent.
                handler.removeCallbacks(pollTask);
            }
        }, this).execute();
    }

    /**
     * Ignores reports for other orders and any that arrive while the screen is closing. Otherwise
     * it plays the failed animation once, shrinks the banner and grows in the refresh view.
     */
    @Override
    public void onOrderCanceled(int id, int reason) {

        if (id != requestId) {
            return;
        }


        if (isFinishing()) {
            return;
        }

        waitAnimationView.setAnimation(R.raw.failed);
        waitAnimationView.playAnimation();
        waitAnimationView.setRepeatCount(0);
        bannerLayout.startAnimation(growDownAnimation);
        refreshLayout.startAnimation(growUpAnimation);
        refreshLayout.setVisibility(View.VISIBLE);

        // Both animations are shared with showSearchingState and the refresh view, so they stay
        // set to play once.
        growUpAnimation.setRepeatCount(0);
        growDownAnimation.setRepeatCount(0);

        // The listener is set again on each cancel. A tap resends the order and shows the
        // searching state at once, before the server answers.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestAgain();
                showSearchingState();
            }
        });

        // Reason -2 comes only from order state 9 in checkOrderStatus. Any other reason, including
        // those from the service, shows the second message.
        if (reason == -2) {

            statusText.setText(statusText.getContext().getResources().getString(R.string.looking_for_the_failed_river));
        } else {
            statusText.setText(statusText.getContext().getResources().getString(R.string.your_order_caceled_by_admin_or_bike));
        }
        statusText.setTextColor(Color.parseColor("#e3a303"));


    }


    /**
     * Does not compare id with requestId. The tracking event carries requestId instead.
     */
    @Override
    public void onOrderAccepted(int id) {
        if (accepted) {
            return;
        }

        accepted = true;

        AppUtils.trackEvent(getActivity(), R.string.adjust_event_token_purchasing,
                "orderID", requestId);

        waitAnimationView.setAnimation(R.raw.accept);
        waitAnimationView.playAnimation();

        // With a repeat count of 0 the accept animation plays once, so the listener below gets its
        // end event.
        waitAnimationView.setRepeatCount(0);

        statusText.setText(statusText.getContext().getResources().getString(R.string.looking_for_the_accept_river));
        statusText.setTextColor(Color.parseColor("#23bba3"));
        // When the accept animation ends, this screen closes and the main screen opens.
        waitAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
                getActivity().openMain();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * For this order, checks the status at once instead of waiting for the next poll. The result
     * goes through the same path as a poll.
     */
    @Override
    public void onDriverCall(int id) {
        if (id == requestId) {
            checkOrderStatus(id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops polling while the screen is not visible. Polling starts again only from onCreate or
     * after requestAgain.
     */
    @Override
    protected void onStop() {
        handler.removeCallbacks(pollTask);
        super.onStop();
    }

    /**
     * Back does not leave the screen directly. It asks the user to confirm, and "yes" cancels the
     * order.
     */
    @Override
    public void onBackPressed() {
        showMessage("",
                getString(R.string.are_you_sure_for_canceling_request),
                getString(R.string.yes_cancel_lt), getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancelRequest();
                        refreshFragment();

                    }
                }
        ).show();
    }
}
