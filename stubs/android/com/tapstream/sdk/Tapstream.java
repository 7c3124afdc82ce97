// Stand-in for the Tapstream SDK (Tapstream is not served here): fired events go to the log only.
package com.tapstream.sdk;

import android.app.Application;
import android.util.Log;

public final class Tapstream {
    private static Tapstream instance;

    public static void create(Application application, Config config) {
        instance = new Tapstream();
    }

    public static Tapstream getInstance() {
        if (instance == null) throw new IllegalStateException("Tapstream.create was not called");
        return instance;
    }

    public void fireEvent(Event event) {
        Log.d("Tapstream", event.name + " " + event.pairs);
    }
}
