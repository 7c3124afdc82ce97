/*
 * When Firebase issues a new registration token, reads it and writes it to the debug log under the
 * tag firebase. Nothing else receives the token.
 */
package ir.melnovio.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyAndroidFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken= FirebaseInstanceId.getInstance().getToken();

        //Log the token
        Log.d("firebase","Refreshed token: " + refreshedToken);

    }
}
