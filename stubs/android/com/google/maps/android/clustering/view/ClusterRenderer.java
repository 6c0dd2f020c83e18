/* Stand-in for android-maps-utils (its 0.5 API, which the app targets, works on the real map only): turns clusters into markers. */
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The item a marker shows, or null. */
    T getClusterItem(Marker marker);
}
