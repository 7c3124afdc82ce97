// Stand-in for Google Maps' UiSettings (Play services are not served here): nothing shows the map's
// controls.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
