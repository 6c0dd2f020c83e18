/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): the part of the world in view. */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
