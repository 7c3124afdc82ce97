package ir.melnovio.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.melnovio.api.ActiveOrdersRequest;
import ir.melnovio.api.CreditSumRequest;
import ir.melnovio.api.ProfileRequest;
import ir.melnovio.api.SettingsRequest;
import ir.melnovio.location.AppUtils;
import ir.melnovio.model.AddressDatabase;
import ir.melnovio.model.AppSession;
import ir.melnovio.model.Order;
import ir.melnovio.model.UserProfile;
import ir.melnovio.services.SpeedService;
import ir.speedapp.user.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The first activity from which app starts.
 */
public class SplashScreenActivity extends BaseActivity {

    LottieAnimationView splashAnimation;
    private boolean uninstallRequested;
    private AppSession session;

    @Override
    public void checkUpdates() {
        // do not check updates in this activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set content layout
        setContentView(R.layout.activity_splash_screen);
        splashAnimation = (LottieAnimationView) findViewById(R.id.splash_animation);
        splashAnimation.setAnimation(R.raw.splash);
        // get session instances
        session = AppSession.getInstance(this);
        // show app version on the splash view
        showVersion();
        // subscribe to speed topics in firebase
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_topics_all));
        // start the speed service
        SpeedService.start(this);
        // make a delay, then start the next process
        new Handler().postDelayed(new Runnable() {
            // Runs once after the 3.6 second splash, unless the network is down.
            @Override
            public void run() {
                // the user left the splash meanwhile
                if (isFinishing()) {
                    return;
                }
                // if network is ready
                if (isNetworkReady()) {
                    onAfterDelay();
                    // checking if there is another app of this type instaled on user phone
                    if (!checkIncompatibleApp()) {
                        // ask for location permissions, then continue
                        checkPermissions();
                    }
                } else {
                    showNoInternetDialog();
                }
            }
        }, 3600); // delay duration = 3600 milliseconds

        AppUtils.trackEvent(getActivity(), R.string.adjust_event_token_appopen, "splash", "splash");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 3213 must match the request code used in checkPermissions; the login check goes on
            // whether or not the user granted the permissions.
            case 3213:
                onPermissionsChecked();
                break;
        }
    }

    @Override
    protected void onResume() {
        // After coming back from the uninstall screen, this checks again; only the absence of the
        // old app lets the flow go on.
        if (uninstallRequested) {
            // the uninstall dialog's button asks again if the old app is still there
            uninstallRequested = false;
            if (!checkIncompatibleApp()) {
                // continue if such an app on device has not been installed
                checkPermissions();
            }
        } else {
            // normal calling when activity starts
            checkUpdates();
        }
        super.onResume();
    }

    /** Ends the splash activity and starts register&login activity.
    *  */
    private void openLogin() {
        startActivity(new Intent(this, RegisterAndLoginActivity.class));
        finish();
    }

    /** Ends the splash activity and starts main activity. */
    @Override
    public void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /** Shows a message that internet is not available and uses can enable Data or WiFi */
    private void showNoInternetDialog() {

        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("شما به اینترنت دسترسی ندارید.فعال میکنید")
                .setCancelable(false)
                .setPositiveButton("فعال کردن wifi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // showing WiFi settings by making a system intent to it.
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        // The splash finishes after opening settings, so the user has to relaunch
                        // the app to retry.
                        finish();
                    }
                })
                .setNegativeButton("فعال کردن Data", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // showing Data settings by making a system intent to it.
                        startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                        finish();
                    }
                });
        // show the dialog
        builder.create().show();
    }

    private void checkPermissions() {
        // make a list of required permissions
        List<String> permissions = new ArrayList<>();
        // checking GPS permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // checking network/WiFi based location permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // if some permissions were required, ask for them:
        if (permissions.size() > 0) {
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            ActivityCompat.requestPermissions(this, permissionArray, 3213);
        } else {
            onPermissionsChecked();
        }
    }

    /** starting to check login status */
    private void onPermissionsChecked() {
        checkLoginStatus();
    }

    private void checkLoginStatus() {
        // fetch some default settings of app for user
        new SettingsRequest(getActivity()).fetchSettings(new SettingsRequest.SettingsCallback() {
            @Override
            public void onSettings(String baseUrl) {
                // Having no stored phone number means the user is not logged in.
                if (session.getSettings().hasPhoneNumber()) {
                    // initialize address database:
                    AddressDatabase.getInstance(getActivity());
                    fetchUserInfo();
                } else {
                    // not logged in, goto login screen.
                    openLogin();
                }
            }
        }, this).execute();
    }

    private void fetchUserInfo() {
        // load session profile from server
        new ProfileRequest(getActivity()).loadProfile(session.getSettings().getPhoneNumber(), new ProfileRequest.ProfileCallback() {
            @Override
            public void onNoProfile() {
                if (isFinishing()) {
                    return;
                }
                // user not found, going to login screen
                openLogin();
            }

            @Override
            public void onProfile(UserProfile profile) {
                if (isFinishing()) {
                    return;
                }
                session.getSettings().copyFrom(profile); // update session with new user profile.
                session.getSettings().save(SplashScreenActivity.this);
                checkRatingPrompt(profile); //starting next process of checking login
            }
        }, this).execute();
    }

    /** Checks if device has an old application on it or not.
     * @return uninstall dialog or not
     */
    private boolean checkIncompatibleApp() {
        // has an old version of the app?
        if (isOldAppInstalled()) {
            // notify user to uninstall
            AlertDialog.Builder dialog = showMessage("", getString(R.string.you_have_an_incopatible_app_version_on_your_phone) + "\r\nir.speed", getString(R.string.uninstall), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    uninstallRequested = true;
                    // dismiss dialog
                    dialogInterface.dismiss();
                    // request uninstall from package manager
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:ir.melnovio"));
                    startActivity(intent);
                }
            });
            // this dialogInterface CAN NOT be cancelled
            dialog.setCancelable(false);
            dialog.show();
            // old version exists
            return true;
        }
        // old version does not exist
        return false;
    }

    /** Checks for old applications of Speed on this device.
     * @return has an old application on it */
    private boolean isOldAppInstalled() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // query all activities with a launcher intent
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(mainIntent, 0);
        // iterate to find an app with same package name
        for (ResolveInfo info : resInfos) {
            // Matches by process name, which by default equals the package name of the old app.
            if (info.activityInfo.processName.equals("ir.melnovio")) {
                // an old version exist
                return true;
            }
        }
        // we have not found an old version
        return false;
    }

    /** Runs after the splash delay; currently does nothing. */
    private void onAfterDelay() {
    }

    /** Shows version of application on splash screen. */
    private void showVersion() {
        String versionName = "1.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.versionTextView)).setText("Speed" + " v" + versionName);
    }

    private void openRateOrMain(List<Order> orders) {
        for (Order order : orders) {
            // open rate screen if there is an order in state 4
            if (order.getOrderStateNumber() == 4) {
                Intent intent = new Intent(this, RateActivity.class);
                // RateActivity must read the order id under this same key.
                intent.putExtra("askewrjfaoweiutw65716o", order.getId());
                startActivity(intent);
                finish();
                return;
            }
        }
        // no order to to rate has been found, open the main app
        openMain();
    }

    private void checkRatingPrompt(UserProfile userProfile) {
        // Asks for page 1 with 10 orders, so only those are checked for the rating state.
        new ActiveOrdersRequest(this).fetchActiveOrders(userProfile.getPhoneNumber(), 1, 10, new ActiveOrdersRequest.ActiveOrdersCallback() {
            @Override
            public void onOrders(List<Order> orders) {
                if (isFinishing()) {
                    return;
                }
                // With active orders the credit is not refreshed; only an empty list leads to the
                // credit request, after which openRateOrMain simply opens main.
                if (orders.size() > 0) {
                    // there are some active orders
                    openRateOrMain(orders);
                } else {
                    // load user credit first
                    loadCreditAndProceed(orders);
                }
            }
        }, this).execute();
    }

    private void loadCreditAndProceed(final List<Order> orders) {

        new CreditSumRequest(getActivity()).loadCreditSum(session.getSettings().getPhoneNumber(), new CreditSumRequest.CreditCallback() {
            @Override
            public void onCreditSum(int credit) {
                if (isFinishing()) {
                    return;
                }
                session.getSettings().setUserCredit(credit);
                openRateOrMain(orders);
            }
        }, this).execute();
    }
}
