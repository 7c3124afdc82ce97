// Stand-in for Google Maps' MapStyleOptions (Play services are not served here): a JSON map style,
// which nothing draws.
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
