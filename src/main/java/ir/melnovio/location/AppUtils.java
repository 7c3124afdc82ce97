/*
 * Static helpers shared by the app's screens. They turn vector and bitmap drawables into Bitmaps
 * for map markers, and write numbers, prices and dates with Persian digits, using
 * PersianDateFormatter for Jalali dates. They also apply the app's typefaces across view trees,
 * draw an order's addresses as markers on a Google map, load images with Glide, check Play
 * Services, and send one event to several analytics backends plus an XMPP log. The class holds no
 * fields, and several overloads only fill in defaults before delegating to the fullest form.
 */
package ir.melnovio.location;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.tapstream.sdk.Event;
import com.tapstream.sdk.Tapstream;

import ir.melnovio.model.Driver;
import ir.melnovio.model.Order2;
import ir.melnovio.model.RouteMarker;
import ir.melnovio.net.log.XmppLogRequest;
import ir.melnovio.ui.SpeedApplication;
import ir.melnovio.ui.activities.BaseActivity;
import ir.speedapp.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Picks the icon by platform level: API 21 (Lollipop) and newer get the black-and-white
     * drawable, and older releases get the mipmap launcher icon.
     */
    public static int getLauncherIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_launcher_black_and_white;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * Renders a platform VectorDrawable at its intrinsic size onto a new ARGB_8888 bitmap. It is
     * reached only from getDrawableBitmap, after that method's API 21 check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap vectorToBitmap(VectorDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws into its bounds, so without this call it would leave the new bitmap
        // blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws at scale 1, so the vector fills the whole bitmap.
     */
    public static Bitmap drawableToBitmap(VectorDrawableCompat drawable) {
        return drawableToBitmap(drawable, null);
    }

    /**
     * The bitmap always keeps the drawable's intrinsic size, and scale only changes the drawn
     * bounds from the top-left corner. For example, scale 0.5 on a 48x48 vector draws into the
     * upper-left 24x24 and leaves the rest transparent, while a scale above 1 is clipped at the
     * bitmap edge. A null scale means 1.
     */
    public static Bitmap drawableToBitmap(VectorDrawableCompat drawable, Float scale) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (scale == null) scale = 1f;
        drawable.setBounds(0, 0, (int) (canvas.getWidth() * scale), (int) (canvas.getHeight() * scale));
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Adds a marker at latLng whose icon RouteMarker chooses from id. showRouteOnMap passes the
     * address index, 0 to 3.
     */
    public static Marker createMarker(Context context, GoogleMap googleMap, LatLng latLng, int id) {
        return googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(RouteMarker.getMarkerIcon(context, id))
        );
    }

    /**
     * Formats with the "fa" locale rather than the device default, so the digits and minus sign
     * follow that locale's number symbols.
     */
    public static String formatPersianInt(int number) {
        Locale persian = new Locale("fa");
        return String.format(persian, "%d", number);
    }


    /**
     * Returns entry key of the alphabetical_digits_th array. If the key falls outside the array,
     * or the lookup throws, the stack trace is printed and the plain decimal text of key is
     * returned; for example, 42 past the end gives "42".
     */
    public static String getAlphabeticalDigit(Context context, int key) {
        try {
            String[] arr = context.getResources().getStringArray(R.array.alphabetical_digits_th);
            return arr[key];
        } catch (Exception e) {
            e.printStackTrace();
            return key+"";
        }
    }


    /**
     * Uses the short form, without the weekday name.
     */
    public static String formatDate(Context context, String orderDate) {
        return formatDate(context, orderDate, true);
    }

    /**
     * Parses the "yyyy-MM-dd'T'HH:mm:ss" text via parseDate and loads it into a Calendar in the
     * default time zone. The Calendar is formatted as a Jalali date by PersianDateFormatter and
     * its digits are then converted with toPersianDigits. On a ParseException the input string is
     * returned unchanged.
     */
    public static String formatDate(Context context, String orderDate, boolean shortFormat) {
        try {
            Date date = parseDate(context, orderDate);
            Calendar gregorianCalendar = Calendar.getInstance();
            gregorianCalendar.setTime(date);
            if (shortFormat) {
                orderDate = PersianDateFormatter.formatDate(gregorianCalendar, context);
            } else {
                orderDate = PersianDateFormatter.formatDate(gregorianCalendar, context, false);
            }
            orderDate = AppUtils.toPersianDigits(orderDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return orderDate;
    }

    /**
     * Swaps each ASCII digit for its Persian counterpart and leaves every other character as it
     * is. A null input gives an empty string.
     */
    public static String toPersianDigits(String txt) {
        if (txt == null)
            return "";

        String[] persianDigits = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
        String[] latinDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

        for (int i = 0; i < persianDigits.length; i++) {
            // replaceAll takes a regular expression, and a single digit matches only itself, so
            // each pass replaces every occurrence of one digit.
            txt = txt.replaceAll(latinDigits[i], persianDigits[i]);
        }

        return txt;
    }

    public static void trackEvent(Context context, int event, String key, Object value) {
        trackEvent(context, event, key, value, 1000);  // 1000 is passed as the orderId
    }

    /**
     * Takes the device id from the Driver singleton.
     */
    public static void trackEvent(Context context, int event, String key, Object value, int orderId) {
        trackEvent(context, event, key, value, Driver.getInstance(context).getId(), orderId);
    }

    /**
     * Sends the same event to Tapstream, Firebase Analytics, Adjust and the XMPP log, each with
     * the key/value pair, the device id (as "bikeId") and the order id. value must not be null,
     * since Adjust and the XMPP log both call toString on it.
     */
    public static void trackEvent(Context context, int event, String key, Object value, int deviceId, int orderId) {
        // The name starts as the resource text itself. The switch replaces it with a fixed
        // readable name for seven known event ids, and any other id keeps its resource text as the
        // Tapstream and Firebase event name.
        String eventToken = context.getString(event);
        switch (event) {
            case R.string.adjust_event_token_login:
                eventToken = "login";
                break;
            case R.string.adjust_event_token_register:
                eventToken = "register";
                break;
            case R.string.adjust_event_token_app_open:
                eventToken = "app_open";
                break;
            case R.string.adjust_event_token_b2b_order_done:
                eventToken = "b2b_order_done";
                break;
            case R.string.adjust_event_token_b2b_order_rejected:
                eventToken = "b2b_order_rejected";
                break;
            case R.string.adjust_event_token_b2b_order_processing:
                eventToken = "b2b_order_processing";
                break;
            case R.string.adjust_event_token_sheba:
                eventToken = "sheba";
                break;
        }
        Tapstream tapstreamInstance = Tapstream.getInstance();
        Event tapEvent = new Event(eventToken, false);
        tapEvent.addPair(key, value);
        tapEvent.addPair("bikeId", deviceId);
        tapEvent.addPair("orderId", orderId);
        tapstreamInstance.fireEvent(tapEvent);

        // Firebase gets the current epoch milliseconds as ITEM_ID, so each logged event carries a
        // distinct id. Only key is sent here, as ITEM_NAME; value is not.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (new Date()).getTime() + "");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, key);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "location");
        FirebaseAnalytics.getInstance(context).logEvent(eventToken, bundle);

        // Adjust is given the raw resource string as its token, not the readable name picked by
        // the switch.
        AdjustEvent adjustEvent = new AdjustEvent(context.getString(event));
        adjustEvent.addPartnerParameter(key, value.toString());
        adjustEvent.addPartnerParameter("bikeId", deviceId + "");
        adjustEvent.addPartnerParameter("orderId", orderId + "");
        Adjust.trackEvent(adjustEvent);

        XmppLogRequest.send(context, deviceId, orderId, key, value.toString());
    }

    /**
     * Walks the view tree recursively. A TextInputLayout is not recursed into, so its children are
     * skipped and only its own setTypeface is called. A TextView whose current typeface is bold
     * gets the bold typeface whatever its tag; otherwise its tag picks the typeface through
     * getTypeface. Tags must be Strings or null, because any other tag type fails the cast.
     */
    public static void applyFonts(View v) {
        if (v instanceof ViewGroup && !(v instanceof TextInputLayout)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
                View child = ((ViewGroup) v).getChildAt(i);
                applyFonts(child);
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if(tv.getTypeface() != null && tv.getTypeface().isBold()){
                tv.setTypeface(SpeedApplication.boldTypeface);
            } else {
                String tag = (String) v.getTag();
                tv.setTypeface(getTypeface(tag));
            }
        } else if (v instanceof TextInputLayout) {
            String tag = (String) v.getTag();
            ((TextInputLayout) v).setTypeface(getTypeface(tag));
        }
    }

    /**
     * Uses the map_padding_driver dimension, converted to pixels, as the zoom padding.
     */
    public static void showRouteOnMap(BaseActivity context, MapView mapView, GoogleMap googleMap, Order2 order, List<Marker> markers) {
        showRouteOnMap(context, mapView, googleMap, order, markers, (int) context.getResources().getDimension(R.dimen.map_padding_driver));
    }

    /**
     * Does nothing when the map is null, the order is null or the order has no addresses; in those
     * cases any old markers stay on the map. Otherwise it removes each given marker from the map,
     * adds markers for at most the first four addresses (index 0 to 3) and zooms to fit them with
     * the padding. New markers go into the caller's list only when a list was passed in; for a
     * null list they go into a local list the caller never sees.
     */
    public static void showRouteOnMap(BaseActivity context, MapView mapView, GoogleMap googleMap, Order2 order, List<Marker> markers, int padding) {
        if (googleMap == null) return;

        List<LatLng> bounds = new ArrayList<>();
        if (order != null && order.getAddresses().size() > 0) {
            if (markers != null) {
                for (Marker marker : markers) {
                    marker.remove();
                }
            } else {
                markers = new ArrayList<>();
            }
            bounds.add(order.getAddresses().get(0).getLatLng());
            markers.add(AppUtils.createMarker(mapView.getContext(), googleMap, order.getAddresses().get(0).getLatLng(), 0));
            if (order.getAddresses().size() > 1) {
                bounds.add(order.getAddresses().get(1).getLatLng());
                markers.add(AppUtils.createMarker(mapView.getContext(), googleMap, order.getAddresses().get(1).getLatLng(), 1));
            }
            if (order.getAddresses().size() > 2) {
                bounds.add(order.getAddresses().get(2).getLatLng());
                markers.add(AppUtils.createMarker(mapView.getContext(), googleMap, order.getAddresses().get(2).getLatLng(), 2));
            }
            if (order.getAddresses().size() > 3) {
                bounds.add(order.getAddresses().get(3).getLatLng());
                markers.add(AppUtils.createMarker(mapView.getContext(), googleMap, order.getAddresses().get(3).getLatLng(), 3));
            }
            // The bounds list holds the same one to four points as the new markers, so the camera
            // fits exactly the drawn addresses.
            ir.melnovio.ui.AppUtils.getInstance().zoomToBounds(context, googleMap, bounds, padding);
            mapView.onResume();
        }
    }

    /**
     * Reports the same exception to both Firebase Crash and Crashlytics.
     */
    public static void logException(Exception e) {
        FirebaseCrash.report(e);
        Crashlytics.logException(e);
    }

    public static void loadImage(String imageUrl, final ImageView imageView, boolean fromCache) {
        loadImage(imageUrl, imageView, fromCache, null);
    }

    /**
     * Returns without touching the view when the URL is null. Otherwise Glide loads the image
     * downsized to 500x500, keeps the view's current drawable as the placeholder, and then sets
     * the result through a SimpleTarget. fromCache chooses between caching everything on disk and
     * no disk cache. Both listener methods return false, so Glide still delivers the result to the
     * target and the callback only observes.
     */
    public static void loadImage(final String imageUrl, final ImageView imageView, boolean fromCache, final ImageLoadCallback callback) {
        if (imageUrl == null) {
            return;
        }

        SimpleTarget target = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                imageView.setImageDrawable(drawable);
            }
        };

        Glide.with(imageView.getContext())
                .load(imageUrl)
                .thumbnail(1f)
                .crossFade()
                .override(500, 500)
                .diskCacheStrategy(fromCache ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> resourceTarget, boolean isFirstResource) {
                        if (callback != null) {
                            callback.onLoadFailed(imageUrl, imageView);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> resourceTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                        Bitmap bitmap = null;
                        // Only a GlideBitmapDrawable exposes a Bitmap, so for other drawable types
                        // the callback receives null.
                        if (resource instanceof GlideBitmapDrawable) {
                            bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                        }
                        if (callback != null) {
                            callback.onLoaded(imageUrl, imageView, bitmap);
                        }
                        return false;
                    }
                })
                .placeholder(imageView.getDrawable())
                .into(target);
    }

    /**
     * True only for ConnectionResult.SUCCESS; every other status counts as unavailable.
     */
    public static boolean isPlayServicesAvailable(BaseActivity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Returns Google's error dialog, with request code 21, only when Play Services are unavailable
     * and the error can be resolved by the user. It returns null both when services work and when
     * the error can't be resolved, so callers must check for null.
     */
    public static Dialog getPlayServicesErrorDialog(BaseActivity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                return googleAPI.getErrorDialog(activity, result, 21);
            }
        }
        return null;
    }

    /**
     * Handles three kinds of drawable: a BitmapDrawable gives its own bitmap, a
     * VectorDrawableCompat is rendered at scale 1, and on API 21 and newer a platform
     * VectorDrawable is rendered. Any other type, including null, throws IllegalArgumentException.
     */
    public static Bitmap getDrawableBitmap(Context context, int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat) {
            return drawableToBitmap((VectorDrawableCompat) drawable);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
            return vectorToBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("Unsupported drawable type");
        }
    }

    /**
     * Matches the tag case-insensitively. "light", "medium" and "ultralight" all give the medium
     * typeface, "bold" gives the bold one, and "plaque", null or any other tag gives the regular
     * one.
     */
    private static Typeface getTypeface(String tag) {
        if (tag != null && tag.equalsIgnoreCase("plaque")) {
            return SpeedApplication.regularTypeface;
        } else if (tag != null && tag.equalsIgnoreCase("bold")) {
            return SpeedApplication.boldTypeface;
        } else if (tag != null && tag.equalsIgnoreCase("light")) {
            return SpeedApplication.mediumTypeface;
        } else if (tag != null && tag.equalsIgnoreCase("medium")) {
            return SpeedApplication.mediumTypeface;
        } else if (tag != null && tag.equalsIgnoreCase("ultralight")) {
            return SpeedApplication.mediumTypeface;
        } else {
            return SpeedApplication.regularTypeface;
        }
    }

    /**
     * For example, -1234567 gives the text "1234567" (in fa-locale digits), and removing that text
     * from the signed form leaves only the sign. The digits are then grouped from the left: "1",
     * "1,234", "1,234,567", and the result is the sign followed by "1,234,567".
     */
    public static String groupDigits(int num) {
        // the digits are grouped without the sign, which goes back in front
        String text = AppUtils.formatPersianInt(Math.abs(num));
        String sign = AppUtils.formatPersianInt(num).replace(text, "");
        String res = "";
        text = text.replaceAll("\"", "");

        int strLen = text.length();
        // Length of the leading group. It is zero when the length is a multiple of 3; for example,
        // "123456" has no leading part and the loop gives "123,456".
        int textPortion = strLen % 3;

        if (textPortion > 0) {
            res = text.substring(0, textPortion);
        }

        for (int i = textPortion; i < strLen; i += 3) {
            if (res.length() > 0) {
                res += ",";
            }
            res += text.substring(i, i + 3);
        }

        return sign + res;
    }

    /**
     * The grouped number, a space, then the toman string.
     */
    public static String formatPrice(Context context, int price) {
        return groupDigits(price) + " " + context.getString(R.string.toman);
    }

    /**
     * Locale.ENGLISH keeps the parsing independent of the device's digits and names. The pattern
     * carries no zone, so the time is read in the device's default zone, and text that doesn't
     * match throws ParseException.
     */
    public static Date parseDate(Context context, String orderDate) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        return formatter.parse(orderDate);
    }

    /**
     * Receives the outcome of loadImage; in onLoaded the bitmap may be null.
     */
    public interface ImageLoadCallback {
        public void onLoaded(String imageUrl, ImageView view, Bitmap bitmap);

        public void onLoadFailed(String imageUrl, ImageView view);
    }
}
