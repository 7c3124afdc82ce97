// Stand-in for Google Maps' BitmapDescriptor (Play services are not served here): a marker's image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
