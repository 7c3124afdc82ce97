/*
 * Process-wide setup: onCreate loads the app fonts into public statics, forces the Persian locale,
 * and starts analytics, crash reporting, attribution and push-topic subscriptions in a fixed
 * order. The locale is set again on every configuration change. Fonts are loaded first, so code
 * that reads the static typefaces later finds them set. Only the Firebase setup is wrapped in a
 * catch, so a failure there is logged and startup goes on.
 */
package ir.melnovio.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import ir.melnovio.location.AppUtils;
import ir.speedapp.user.R;

import java.util.Locale;

public class SpeedApplication extends Application {

    /**
     * Set once in loadFonts and read directly by other classes; they stay null until onCreate has
     * run.
     */
    public static Typeface iconTypeface, regularTypeface, boldTypeface, mediumTypeface;
    public static int initState;

    private FirebaseAnalytics analytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // before any class from a secondary dex file is loaded
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        loadFonts();

        // Applied before the service setup below, so later getString calls resolve against the
        // Persian resources.
        setLocale("fa");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setupFirebase();
        setupTapstream();
        setupAdjust();
        Branch.getAutoInstance(this);
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_topics_all));
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.firebase_topics_bike_or_client));
    }

    private void setupFirebase(){

        try{

            analytics = FirebaseAnalytics.getInstance(this);

            // The returned token is discarded; the call only asks the instance ID service for a
            // token.
            FirebaseInstanceId.getInstance().getToken();

            // Crashlytics is turned on through its core builder and attached through Fabric.
            CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(false).build();
            Fabric.with(this, new Crashlytics.Builder().core(core).build());

            FirebaseCrash.setCrashCollectionEnabled(true);
        }
        catch(Exception e){

            e.printStackTrace();
            // Any setup failure is wrapped in a new exception with a fixed prefix and the original
            // message, then logged; startup continues.
            AppUtils.logException(new Exception("*** me : SpeedException : on setupFirebase : \n\n" + e.getMessage()));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation or a system language switch rebuilds the
        // configuration, so the Persian locale is applied again.
        setLocale("fa");
    }

    private void setLocale(String lang){

        Locale myLocale = new Locale(lang);
        // Both the JVM default locale and the resources' configuration are changed, so formatting
        // and resource lookup agree.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void setupTapstream(){

        // The second argument is built by joining three pieces, two of them taken from string
        // resources.
        Config config = new Config(getString(R.string.tap_stream_adjust_account_name), getString(R.string.tap_stream_barbara) + "TAPSTREAM_SECRET_PART" + getString( R.string.tap_stream_zotopia ));
        Tapstream.create( SpeedApplication.this, config);
    }

    private void setupAdjust(){

        // The app token is split across two string resources and joined here; the config targets
        // the production environment.
        String appToken = getString(R.string.adjust_token_arbil) + getString(R.string.adjust_token_zart);
        AdjustConfig config = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
    }

    private void loadFonts(){

        iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/iconic_font.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Bold.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Medium.ttf");
    }
}
