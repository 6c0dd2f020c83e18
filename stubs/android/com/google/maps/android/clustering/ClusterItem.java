/* Stand-in for android-maps-utils (its 0.5 API, which the app targets, works on the real map only): an item placed on the map. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
