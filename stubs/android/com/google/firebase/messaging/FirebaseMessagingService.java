// Stand-in for Firebase's FirebaseMessagingService (Firebase is not served here): the host delivers a
// push message by calling onMessageReceived with a RemoteMessage made from its data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
