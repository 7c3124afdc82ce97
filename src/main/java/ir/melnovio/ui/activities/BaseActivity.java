/*
 * Base for every screen: the app session in manager, dialog and progress helpers, the ApiClient
 * error callbacks, a bound SpeedService and an update check run once per process. onStart starts
 * and binds the service; once it is bound, the resumed BaseFragments in the fragment manager are
 * registered as its status listeners, and onDestroy unbinds it. onResume runs the update check,
 * which the static flag limits to the first call in the process. A failed request hides the
 * progress dialog and then shows a toast, a message or a retry dialog.
 */
package ir.melnovio.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

import ir.melnovio.api.ApiClient;
import ir.melnovio.location.NetworkUtils;
import ir.melnovio.location.UpdateChecker;
import ir.melnovio.location.UpdateRequest;
import ir.melnovio.model.AppSession;
import ir.melnovio.model.UpdateModel;
import ir.melnovio.services.SpeedService;
import ir.melnovio.ui.fragments.BaseFragment;
import ir.speedapp.user.R;

/**
 * Base of every screen: the session, dialogs and progress, the request error handling of the API
 * classes, the bound SpeedService and the update check.
 */
public abstract class BaseActivity extends AppCompatActivity implements ApiClient.ErrorCallback {

    /**
     * The update check runs once a process, so that leaving the update screen does not bring it back.
     */
    private static boolean updatesChecked;

    /**
     * Set in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    protected AppSession manager;
    protected View loadingView;
    protected Toolbar appToolbar;
    /**
     * At most one progress dialog is tracked, because showProgress dismisses the previous one
     * first.
     */
    private Dialog progressDialog;
    private SpeedService speedService;
    /**
     * Set when the bind is requested, not when the service connects, so refreshService does not
     * bind twice while a bind is still pending.
     */
    private boolean serviceBound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to SpeedService.LocalBinder, which works only for a service in
            // this process; the listeners are registered as soon as the service can be reached.
            speedService = ((SpeedService.LocalBinder) service).getService();
            listenToService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared. serviceBound stays true, so no second bind is
            // requested, and Android reconnects the same binding if the service is recreated.
            speedService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = AppSession.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUpdates();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing, so it does not outlive the window.
        hideLoading();
        // Unbinds only when a bind was requested, because unbinding a connection that was never
        // bound throws.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    public BaseActivity getActivity() {
        return this;
    }

    public Toolbar getAppToolbar() {
        return appToolbar;
    }

    /**
     * Every showMessage, showConfirm and createDialog overload only builds the dialog; the caller
     * must call show() on the builder it returns.
     */
    public AlertDialog.Builder showMessage(String title, String message) {
        return buildDialog(title, message, getString(R.string.ok), null, null, null);
    }

    public AlertDialog.Builder showMessage(String title, String message, String positive) {
        return buildDialog(title, message, positive, null, null, null);
    }

    public AlertDialog.Builder showMessage(String title, String message, String positive, DialogInterface.OnClickListener listener) {
        return buildDialog(title, message, positive, listener, null, null);
    }

    public AlertDialog.Builder showMessage(String title, String message, String positive, String negative, DialogInterface.OnClickListener listener) {
        return buildDialog(title, message, positive, listener, negative, null);
    }

    public AlertDialog.Builder showConfirm(String title, String message, DialogInterface.OnClickListener listener) {
        return buildDialog(title, message, getString(R.string.confirm), listener, getString(R.string.cancel), null);
    }

    public AlertDialog.Builder createDialog(String message) {
        return showMessage("", message);
    }

    public AlertDialog.Builder createDialog(String title, String message) {
        return showMessage(title, message);
    }

    public AlertDialog.Builder createDialog(String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        return buildDialog(title, message, positive, positiveListener, negative, negativeListener);
    }

    public AlertDialog.Builder showError(String message) {
        return showMessage(getString(R.string.retry_later), message);
    }

    /**
     * An unshown dialog; a missing button text leaves that button out.
     */
    public AlertDialog.Builder buildDialog(String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        // A null or empty title is skipped, so createDialog(message) shows no title bar.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (positive != null) {
            // A null listener still lets the button close the dialog.
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder;
    }

    public Dialog showProgress(String message) {
        // Any earlier progress dialog is dismissed first. When the activity is finishing, the new
        // dialog is still tracked and returned but not shown.
        hideLoading();
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        progressDialog = dialog;
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // Nothing happens when no view has focus, since the window token comes from the focused
        // view.
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void openMain() {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Lets the screen in the main frame reload its data.
     */
    public void refreshFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        // Only a BaseFragment in R.id.frame is asked to reload; any other fragment, or an empty
        // frame, is ignored.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onDataRefresh();
        }
    }

    public boolean isNetworkReady() {
        return NetworkUtils.isOnline(this);
    }

    /**
     * Asks the update server once a process and opens the update screen when a newer version is
     * out; it cannot be left when this version is below the lowest one still supported.
     */
    public void checkUpdates() {
        // The flag is static and is set before the request is made, so only the first screen
        // resumed in the process asks, even if that request fails.
        if (updatesChecked) {
            return;
        }
        updatesChecked = true;
        UpdateRequest request = new UpdateRequest(this);
        request.setListener(new UpdateChecker.UpdateListener() {
            @Override
            public void onUpdateAvailable(UpdateModel updateInfo) {
                // The update screen is opened from whichever activity ran the check; only
                // onUpdateAvailable and onUpdateRequired act, and every other callback is ignored.
                UpdateActivity.start(BaseActivity.this, false);
            }

            @Override
            public void onUpdateRequired(UpdateModel updateInfo) {
                UpdateActivity.start(BaseActivity.this, true);
            }

            @Override
            public void onUpdateInfo(UpdateModel updateInfo) {
            }

            @Override
            public void onUpToDate() {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onTotalBytes(long totalBytes) {
            }

            @Override
            public void onDownloaded(File downloadedFile) {
            }

            @Override
            public void onReadyToInstall(UpdateModel updateInfo, boolean isUpdateNeeded, float progress) {
            }

            @Override
            public void onError(int operation, boolean isUpdateNeeded) {
            }
        });
        request.checkForUpdate();
    }

    public SpeedService getSpeedService() {
        return speedService;
    }

    /**
     * The same as getSpeedService: null until the service is bound, and null again after it
     * disconnects.
     */
    public SpeedService getRunningService() {
        return getSpeedService();
    }

    /**
     * Starts SpeedService, so that it connects as the user logged in now, and binds it unless it is
     * bound already.
     */
    public void refreshService() {
        // The service is started as well as bound, so it keeps running after the last screen
        // unbinds.
        SpeedService.start(this);
        if (!serviceBound) {
            serviceBound = true;
            SpeedService.bind(this, serviceConnection);
        } else if (speedService != null) {
            // On later starts the binding already exists and onServiceConnected will not fire
            // again, so the fragments resumed now are registered here.
            listenToService();
        }
    }

    /**
     * The screens shown here hear the service's order events.
     */
    private void listenToService() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only resumed BaseFragments are added, and addStatusListener ignores any that are
            // already there; no listener is removed here.
            if (fragment instanceof BaseFragment && fragment.isResumed()) {
                speedService.addStatusListener((BaseFragment) fragment);
            }
        }
    }

    // ApiClient.ErrorCallback: how a request that failed is shown

    @Override
    public void showRetry(final View.OnClickListener listener) {
        hideLoading();
        if (isFinishing()) {
            return;
        }
        // Retry calls the request's own click listener with a null view, and Cancel only closes
        // the dialog.
        buildDialog("", getString(R.string.retry_later), getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        }, getString(R.string.cancel), null).show();
    }

    @Override
    public void onRequestFinished(ApiClient client) {
        // A finished request hides the progress dialog.
        hideLoading();
    }

    @Override
    public void onError(Exception e) {
        // The exception is only logged; the user sees a short toast and is offered no retry.
        Log.e("BaseActivity", "request failed", e);
        hideLoading();
        Toast.makeText(this, R.string.retry_later, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHttpError(String body, int statusCode, String url) {
        hideLoading();
        if (!isFinishing()) {
            // The HTTP body is shown, untitled, as the message text; the status code and the URL
            // are not used.
            showMessage("", body).show();
        }
    }

    @Override
    public void showNetworkError(View.OnClickListener listener) {
        showRetry(listener);
    }

    @Override
    public void onAuthInvalid() {
        ApiClient.logout(this);
    }

    // The service's status callbacks that a screen listening to it does not need

    public void onRideStatus(int event, boolean active) {
    }

    public void onPackageDelivered(int orderId) {
    }

    public void onPackagePickup(int orderId) {
    }

    public void onPackageDeliveredNow(int orderId) {
    }
}
