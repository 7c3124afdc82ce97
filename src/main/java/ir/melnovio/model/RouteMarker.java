/*
 * Represents one pin on a route map, where index 0 is the source and 1 to 5 are destinations. Each
 * instance pairs a location and an Address2 with the live map Marker, which is not parceled. Icons
 * are built once per index, scaled to 70 percent and kept in a static cache shared by every
 * instance. The parcel carries only the index, location and destination, written and read in the
 * same order.
 */
package ir.melnovio.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ir.melnovio.location.AppUtils;
import ir.speedapp.user.R;

public class RouteMarker implements Parcelable {
    public static final Creator<RouteMarker> CREATOR = new Creator<RouteMarker>() {
        public RouteMarker createRouteMarker(Parcel in) {
            return new RouteMarker(in);
        }

        public RouteMarker[] createRouteMarkerArray(int size) {
            return new RouteMarker[size];
        }

        @Override
        public RouteMarker createFromParcel(Parcel source) {
            return createRouteMarker(source);
        }

        @Override
        public RouteMarker[] newArray(int size) {
            return createRouteMarkerArray(size);
        }
    };
    /**
     * Shared by all instances and created lazily, so an icon stays cached for the life of the
     * process once built.
     */
    private static SparseArray<BitmapDescriptor> markerIcons;
    private int pinIndex;
    private LatLng location;
    /**
     * Transient and left out of the parcel, so a RouteMarker rebuilt from a Parcel has no Marker
     * until setMarker is called.
     */
    private transient Marker marker;
    private Address2 destination;

    public RouteMarker(int pinIndex) {
        this.pinIndex = pinIndex;
        this.destination = new Address2();
        if (markerIcons == null) markerIcons = new SparseArray<>();
    }

    /**
     * Reads in the order writeToParcel writes: index, location, destination.
     */
    protected RouteMarker(Parcel in) {
        pinIndex = in.readInt();
        location = in.readParcelable(LatLng.class.getClassLoader());
        destination = in.readParcelable(Address2.class.getClassLoader());
    }

    /**
     * Any index other than 1 to 5, including 0, negatives and 6 or more, gets the source pin.
     */
    public static int getIconResId(int pinIndex) {
        int iconRes = R.drawable.ic_pin_source;//index0: source; 1: destination 1; 2: destination 2; ...
        switch (pinIndex) {
            case 1:
                iconRes = R.drawable.ic_destination_1;
                break;
            case 2:
                iconRes = R.drawable.ic_destination_2;
                break;
            case 3:
                iconRes = R.drawable.ic_destination_3;
                break;
            case 4:
                iconRes = R.drawable.ic_destination_4;
                break;
            case 5:
                iconRes = R.drawable.ic_destination_5;
                break;
        }

        return iconRes;
    }

    public static BitmapDescriptor getMarkerIcon(Context context, int index) {
        if (markerIcons == null) markerIcons = new SparseArray<>();
        // Only the first request for an index decodes and scales the drawable; later requests
        // reuse the cached descriptor. Entries are keyed by index alone, so 0 and 7 get separate
        // entries even though both use the source drawable.
        if (markerIcons.get(index) == null) {
            Bitmap temp = AppUtils.getDrawableBitmap(context, getIconResId(index));

            // Scales each side to 70 percent with filtering off; for example, 100 by 140 pixels
            // becomes 70 by 98.
            Bitmap scaled = Bitmap.createScaledBitmap(temp, (int) (temp.getWidth() * 0.7f), (int) (temp.getHeight() * 0.7f), false);
            // The full-size bitmap is no longer needed once the scaled copy exists.
            temp.recycle();
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(scaled);
            markerIcons.put(index, icon);
        }


        return markerIcons.get(index);
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setDestination(Address2 destination) {
        this.destination = destination;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public Address2 getDestination() {
        // A null destination, for example one read back from a parcel, is replaced with an empty
        // Address2 that is then kept.
        if (destination == null) this.destination = new Address2();
        return destination;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pinIndex);
        dest.writeParcelable(location, flags);
        dest.writeParcelable(destination, flags);
    }
}
