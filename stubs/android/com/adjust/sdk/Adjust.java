// Stand-in for the Adjust SDK (Adjust is not served here): tracked events go to the log only.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.d("Adjust", "started");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", event.eventToken + " " + event.partnerParameters);
    }
}
