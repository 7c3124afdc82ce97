package ir.melnovio.ui.fragments;

import android.content.ComponentName;
import android.location.Address;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import ir.melnovio.api.ApiClient;
import ir.melnovio.location.AppUtils;
import ir.melnovio.model.Address2;
import ir.melnovio.model.AppSession;
import ir.melnovio.model.UserProfile;
import ir.melnovio.services.BaseService;
import ir.melnovio.services.ServiceListener;
import ir.melnovio.services.connection.ConnectionBase;
import ir.melnovio.services.connection.XmppConnection;
import ir.melnovio.ui.activities.BaseActivity;
import ir.speedapp.user.R;

/**
 * Common base for screens: wires pull-to-refresh, loading and error forwarding to the host
 * activity, and registration with the XMPP connection listeners.
 */
public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ApiClient.ErrorCallback, ServiceListener, ConnectionBase.ServiceStateListener, BaseService.StatusListener, FragmentCallback {
    protected SwipeRefreshLayout swipeRefresh;
    protected AppSession appStorage;
    protected View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Session storage is set before the superclass call so subclasses can use appStorage in
        // their own onCreate.
        appStorage = AppSession.getInstance(getActivity());
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The default returns true, so every screen replaces the menu with the back menu unless a
        // subclass overrides it.
        if (shouldInflateBackMenu(menu, inflater, true)) {
            menu.clear();
            inflater.inflate(R.menu.all_back, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showRetry(View.OnClickListener listener) {
        hideLoading();
        getHostActivity().showRetry(listener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppUtils.applyFonts(view);
        loadingView = view.findViewById(R.id.loadingView);
        bindRefreshLayout(view);
    }

    /**
     * Checks whether the back-arrow menu should be added to {@code menu} or not.
     */
    public boolean shouldInflateBackMenu(Menu menu, MenuInflater inflater, boolean defaultValue) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_back) {
            closeScreen();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAddressResolved(Address address) {

    }

    @Override
    public void onAddressSelected(Address2 address) {

    }

    public void updateProfile(UserProfile profile) {
    }


    @Override
    public void onRequestFinished(ApiClient client) {
        hideLoading();
    }

    @Override
    public void onError(Exception ex) {
        hideLoading();
        // The host can be null once detached; errors then only hide loading.
        if (getHostActivity() != null) {
            getHostActivity().onError(ex);
        }
    }

    @Override
    public void onHttpError(String body, int statusCode, String url) {
        hideLoading();
        if (getHostActivity() != null) {
            getHostActivity().onHttpError(body, statusCode, url);
        }
    }

    /**
     * Starts showing a loading indicator/progress.
     *
     * @param message the message to show
     *
     * @param cancelable whether it should be cancelable or not.
     */
    protected void showProgressDialog(String message, boolean cancelable) {
        if (getHostActivity() != null) {
            // A null or empty message falls back to the generic wait text.
            if (message == null || message.isEmpty()) {
                message = getString(R.string.please_wait);
            }
            getHostActivity().showProgress(message)
                    .setCancelable(cancelable);
        }
    }

    protected void showProgress(boolean cancelable) {
        // Always shows the default message.
        showProgressDialog(null, cancelable);
    }

    @Override
    public void showNetworkError(View.OnClickListener listener) {
        hideLoading();
        if (getHostActivity() != null) {
            getHostActivity().showNetworkError(listener);
        }
    }

    /**
     * Binds the refresh layout of the given view to this fragment.
     */
    public void bindRefreshLayout(View view) {
        if (view != null) {
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            if (swipeRefresh != null) {
                swipeRefresh.setOnRefreshListener(this);
            }
        }
    }

    /**
     * Change the activity's title directly from within your fragment.
     */
    public void setTitleText(String title) {
        if (title != null && !title.isEmpty()) {
            // No null check here: calling with a non-empty title while detached throws.
            getHostActivity().setTitleText(title);
        }
    }

    /**
     * Used by {@code BaseFragment} to set the title when it's resumed.
     *
     * @return the title that should be shown
     */
    public abstract String getTitle();

    /**
     * Triggered by pull-to-refresh.
     * <p/>
     * By default, nothing will happen.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Does nothing by default.
     */
    public void onDataRefresh() {
    }

    /**
     * Hides the keyboard and performs the host activity's back action.
     */
    public void closeScreen() {
        if (getHostActivity() != null) {
            getHostActivity().hideKeyboard();
            getHostActivity().onBackPressed();
        }
    }

    /**
     * Does nothing by default.
     */
    public void onScreenClosed() {
    }

    /**
     * Stops any loading indicator/progress.
     */
    protected void hideLoading() {
        if (getActivity() != null) {
            // Nothing is touched while the activity is finishing.
            if (getActivity().isFinishing()) {
                return;
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            stopRefreshing();
            if (getHostActivity() != null) {
                getHostActivity().hideLoading();
            }
        }
    }

    /**
     * Stops refreshing the refresh indicator.
     */
    protected void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reapplies this screen's title, so returning from a stacked screen restores
        // it.
        setTitleText(getTitle());
        if (getHostActivity() != null) {
            getHostActivity().refreshService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Loading is hidden before the superclass call so no indicator outlives the screen.
        hideLoading();
        super.onDestroyView();
    }

    /**
     * Returns {@code true} by default.
     */
    public boolean allowsBack() {
        return true;
    }

    /**
     * The host activity cast to {@code BaseActivity}.
     */
    public BaseActivity getHostActivity() {
        // Assumes every host is a BaseActivity; another host makes this cast throw.
        return (BaseActivity) getActivity();
    }

    public void goBack() {
        // Unlike closeScreen(), this neither checks for a missing host nor hides the keyboard.
        getHostActivity().onBackPressed();
    }

    protected void showProgressMessage(String message) {
        showProgressDialog(message, true);
    }

    public boolean shouldStayOpen() {
        return false;
    }

    @Override
    public void onRideStatus(int event, boolean active) {

    }

    @Override
    public void onAuthenticated() {

    }

    @Override
    public void onOrderAccepted(int orderId) {

    }

    @Override
    public void onPackageDelivered(int orderId) {

    }

    @Override
    public void onDriverCall(int orderId) {

    }

    @Override
    public void onOrderCanceled(int orderId, int reason) {

    }

    @Override
    public void onPackageDeliveredNow(int orderId) {

    }

    @Override
    public void onPackagePickup(int orderId) {

    }

    @Override
    public void onDisconnected2() {

    }

    @Override
    public void onConnected2() {

    }

    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onFlagChanged(boolean flag) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Heard from every start, also of a screen that comes back without a new view, until onStop().
        XmppConnection.addListener(this);
    }

    @Override
    public void onStop() {
        // Unregisters the listener added in onStart so the connection keeps no reference to this
        // fragment, and stops hearing the service's order events.
        XmppConnection.removeListener(this);
        if (getHostActivity() != null && getHostActivity().getSpeedService() != null) {
            getHostActivity().getSpeedService().removeStatusListener(this);
        }
        super.onStop();
    }

    @Override
    public void onAuthInvalid() {
        hideLoading();
        if (getHostActivity() != null) {
            getHostActivity().onAuthInvalid();
        }
    }
}
