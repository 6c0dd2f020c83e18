/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): told when the map exists. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
