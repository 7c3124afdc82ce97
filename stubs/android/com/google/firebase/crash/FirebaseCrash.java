// Stand-in for Firebase Crash Reporting (Firebase is not served here): reports go to the log only.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static boolean collectionEnabled;

    private FirebaseCrash() {
    }

    public static void setCrashCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public static void report(Throwable t) {
        if (collectionEnabled) Log.e("FirebaseCrash", "report", t);
    }

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
