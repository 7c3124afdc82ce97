/*
 * Shared screen helpers: a device identifier with a fallback, opening the dialer or messaging app
 * for a number, and fitting a map camera around a set of points. getInstance creates one instance
 * lazily and reuses it. The helpers keep no state of their own, and callSupport goes through
 * dialNumber.
 */
package ir.melnovio.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import ir.melnovio.ui.activities.BaseActivity;

import java.util.List;
import java.util.Random;

public class AppUtils{

    private static AppUtils instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AppUtils getInstance(){

        if(instance == null){

            instance = new AppUtils();
        }

        return instance;
    }

    public String getDeviceId(Context context){

        String deviceId;
        try{

            // ANDROID_ID is read from the secure settings provider through the context's content
            // resolver.
            deviceId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch(Exception e){

            e.printStackTrace();
            // Fully qualified because this class has the same simple name as the logging helper in
            // the location package.
            ir.melnovio.location.AppUtils.logException(e);
            // The fallback is a random int as text, so it is not stable between calls.
            deviceId = "" + new Random().nextInt();
        }

        return deviceId;
    }

    public void callSupport(BaseActivity activity){

        String phoneNo = "02100000000";
        dialNumber(activity, phoneNo);
    }

    public void zoomToBounds(BaseActivity activity, GoogleMap map, List<LatLng> points, int padding){

        if(activity.isFinishing()){

            return;
        }

        // The bounds grow to contain every point. The list must not be empty, because building
        // bounds from no points throws.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(LatLng latLng: points){

            builder.include(latLng);
        }

        // padding is the space in pixels kept between the bounds and each map edge.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        // moveCamera jumps straight to the new view, with no animation.
        map.moveCamera(cameraUpdate);
    }

    public void dialNumber(BaseActivity activity, String phoneNumber){

        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData( Uri.parse("tel:" + phoneNumber) );
        activity.startActivity( intent );
    }

    public void sendSms(BaseActivity activity, String phoneNumber){

        // Opens the messaging app addressed to the number.
        activity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null)) );
    }
}
