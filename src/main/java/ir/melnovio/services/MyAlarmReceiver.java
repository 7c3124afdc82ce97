/*
 * On each alarm broadcast, holds a partial wake lock while it starts SpeedService with a fixed
 * action and asks LocationProvider to refresh the location.
 */
package ir.melnovio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import ir.melnovio.location.LocationProvider;

public class MyAlarmReceiver extends BroadcastReceiver {

    private void startSpeedService(Context context) {
        SpeedService.startWithAction(context, "7899awodu874ksdfKJH");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PowerManager may be null, which leaves the lock null, so each later use checks for it.
        PowerManager.WakeLock wl = (pm != null ? pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "") : null);
        if(null != wl) {
            // The timeout of 10*60*1000 = 600000 ms lets the lock lapse on its own even if release
            // is not reached.
            wl.acquire(10*60*1000L /*10 minutes*/);
        }

        startSpeedService(context);
        LocationProvider.getInstance(context).refreshLocation(true);

        if (wl != null) {
            wl.release();
        }
    }
}
