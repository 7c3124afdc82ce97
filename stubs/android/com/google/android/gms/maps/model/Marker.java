// Stand-in for Google Maps' Marker (Play services are not served here): a point drawn on a GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
    }

    public void setPosition(LatLng position) {
    }

    public void remove() {
        map.getMarkers().remove(this);
    }
}
