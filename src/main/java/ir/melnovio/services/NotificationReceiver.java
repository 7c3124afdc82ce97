/*
 * Handles app broadcasts, choosing a branch by exact match on the intent action. Two branches
 * carry an Order2 extra, and both show a new-order notification and track an event. The first also
 * sends an answer with code 8; the second loads the order's current info and tells the driver the
 * outcome, which may lead to an answer with code 2. Two other branches cancel the disconnected
 * notification and start SpeedService with different actions, and the last sends a default
 * message. All four network calls here pass empty ErrorCallbacks, so failures are ignored.
 */
package ir.melnovio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import ir.melnovio.api.AnswerOrderRequest;
import ir.melnovio.api.ApiClient;
import ir.melnovio.api.MotoClient;
import ir.melnovio.api.OrderInfoRequest;
import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Driver;
import ir.melnovio.model.Order2;
import ir.melnovio.ui.activities.SplashScreenActivity;
import ir.melnovio.ui.home.NotificationHelper;
import ir.speedapp.user.R;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Sends through MotoClient with the current driver's id from getId; both the sent callback and
     * the error callbacks are empty.
     */
    private void sendDefaultMessage(Context context) {
        new MotoClient(context).sendDefaultMessage(Driver.getInstance(context).getId(), new MotoClient.SentCallback() {
            @Override
            public void onSent() {

            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void showRetry(View.OnClickListener onRetryListener) {

            }

            @Override
            public void onRequestFinished(ApiClient request) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onHttpError(String body, int statusCode, String url) {

            }

            @Override
            public void showNetworkError(View.OnClickListener onTryAgainListener) {

            }

            @Override
            public void onAuthInvalid() {

            }
        }).execute();
    }

    /**
     * Answers orderId for the current driver with code 8 and a final value of 0. All four answer
     * outcomes are ignored, so this only informs the server.
     */
    private void sendOrderReminder(final Context context, final int orderId) {
        int driverId = Driver.getInstance(context).getId();
        new AnswerOrderRequest(context).setAnswer( orderId, driverId, 8, 0, new AnswerOrderRequest.AnswerCallback() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onAccepted() {

            }

            @Override
            public void onRejected() {

            }

            @Override
            public void onUnknown() {

            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void showRetry(View.OnClickListener onRetryListener) {

            }

            @Override
            public void onRequestFinished(ApiClient request) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onHttpError(String body, int statusCode, String url) {

            }

            @Override
            public void showNetworkError(View.OnClickListener onTryAgainListener) {

            }

            @Override
            public void onAuthInvalid() {

            }
        }).execute();
    }

    /**
     * Answers with code 2 and the given orderState, then acts on the server's verdict. Accepted
     * relaunches the app at SplashScreenActivity. Rejected and unknown post a notification for
     * orderId with the user-cancelled or another-bike text.
     */
    private void showOrderEvent(final Context context, final int orderId, int orderState) {
        int driverId = Driver.getInstance(context).getId();

        new AnswerOrderRequest(context).setAnswer( orderId, driverId, 2, orderState, new AnswerOrderRequest.AnswerCallback() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onAccepted() {
                Intent launchIntent = new Intent(context, SplashScreenActivity.class);
                // NEW_TASK is needed to start an activity from a context that is not an activity,
                // such as a receiver's. CLEAR_TASK drops any existing task, so the splash screen
                // starts at the root.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(launchIntent);
            }

            @Override
            public void onRejected() {
                new NotificationHelper(context).setNotificationId(orderId).showAppNotification(context.getString(R.string.the_order_canceled_by_user));
            }

            @Override
            public void onUnknown() {
                new NotificationHelper(context).setNotificationId(orderId).showAppNotification(context.getString(R.string.the_order_accepted_by_another_bike));
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void showRetry(View.OnClickListener onRetryListener) {

            }

            @Override
            public void onRequestFinished(ApiClient request) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onHttpError(String body, int statusCode, String url) {

            }

            @Override
            public void showNetworkError(View.OnClickListener onTryAgainListener) {

            }

            @Override
            public void onAuthInvalid() {

            }
        }).execute();
    }

    /**
     * Loads fresh info for the order and picks a single outcome, checked in order. State 1
     * triggers showOrderEvent with state 7. States 6 and 7 post the user-cancelled and
     * admin-cancelled texts. Otherwise motoId decides between another bike and the driver
     * themself.
     */
    private void showOrderStatus(final Context context, final Order2 order) {
        int orderId = order.getId();

        new OrderInfoRequest(context).loadOrderInfo( orderId, new OrderInfoRequest.OrderInfoCallback() {
            @Override
            public void onOrderInfo(Order2 orderInfo) {
                NotificationHelper appNotification = new NotificationHelper(context);
                if (orderInfo.getOrderState() == 1) {
                    showOrderEvent(context, orderInfo.getId(), 7);
                } else if (orderInfo.getOrderState() == 6) {
                    appNotification.setNotificationId(orderInfo.getId()).showAppNotification(context.getString(R.string.the_order_canceled_by_user));
                } else if (orderInfo.getOrderState() == 7) {
                    appNotification.setNotificationId(orderInfo.getId()).showAppNotification(context.getString(R.string.the_order_canceled_by_admin));
                } else if (orderInfo.getMotoId() != Driver.getInstance(context).getDriverId()) {
                    appNotification.setNotificationId(orderInfo.getId()).showAppNotification(context.getString(R.string.the_order_accepted_by_another_bike));
                } else {
                    appNotification.setNotificationId(orderInfo.getId()).showAppNotification(context.getString(R.string.the_order_has_been_done_by_your_self));
                }
            }
        }, new ApiClient.ErrorCallback() {
            @Override
            public void showRetry(View.OnClickListener onRetryListener) {

            }

            @Override
            public void onRequestFinished(ApiClient request) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onHttpError(String body, int statusCode, String url) {

            }

            @Override
            public void showNetworkError(View.OnClickListener onTryAgainListener) {

            }

            @Override
            public void onAuthInvalid() {

            }
        }).execute();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action skips every branch; each comparison calls equals on the constant, so it
        // never touches a null.
        if(intent.getAction() != null) {
            Order2 order;
            if( "awoimd293749awpoidiovf".equals(intent.getAction())) {

                // The sender has to include this extra, because order.getId() below needs a
                // non-null order.
                order = intent.getParcelableExtra( "98749do23awd*&^*&");

                new NotificationHelper(context)
                    .showNewOrderNotification(order, true);

                // The reminder is sent after the notification is shown. The tracked event records
                // the not-accepted log text, "true" and this order's id.
                sendOrderReminder(context, order.getId());

                Driver.getInstance(context).getId();
                AppUtils.trackEvent(context, R.string.adjust_event_token_unknown, context.getString(R.string.server_log_new_order_not_accepted), "true", order.getId());

            } else if("2348972aiwdoawoiesadfnj54".equals(intent.getAction())) {

                order = intent.getParcelableExtra("98749do23awd*&^*&");

                Driver.getInstance(context).getId();

                NotificationHelper appNotification = new NotificationHelper(context);

                appNotification
                    .showNewOrderNotification(order, true);

                // Unlike the first branch, this one checks the order's live state on the server
                // before telling the driver anything.
                showOrderStatus(context, order);

                // Tracks the accepted log text, where the first branch tracks the not-accepted
                // one.
                AppUtils.trackEvent(context, R.string.adjust_event_token_unknown, context.getString(R.string.server_log_new_order_accepted), "true", order.getId());

            } else if( "687diluawoduawryw9983279".equals(intent.getAction())) {

                new NotificationHelper(context)
                        .cancelDisconnectedNotification();

                // This branch and the next both clear the disconnected notification before
                // starting SpeedService; they differ only in the action string they pass.
                SpeedService.startWithAction(context, "2342535awidnaws");

            } else if( "awduaohsdif6776Hfg".equals(intent.getAction())) {

                new NotificationHelper(context)
                    .cancelDisconnectedNotification();

                SpeedService.startWithAction(context, "awduyyi7986KJHKJB980");

            } else if( "q298w9w92138q098e8wdj".equals(intent.getAction())) {

                // Sends the default message with the current driver's id and no Order2 extra.
                sendDefaultMessage(context);

            }
        }
    }
}
