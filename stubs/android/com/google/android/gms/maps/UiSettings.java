/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): the map's controls, which it does not draw. */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
