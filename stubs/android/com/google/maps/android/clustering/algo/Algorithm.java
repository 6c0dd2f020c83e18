/* Stand-in for android-maps-utils (its 0.5 API, which the app targets, works on the real map only): holds the items and groups them. */
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;

public interface Algorithm<T extends ClusterItem> {
    Collection<T> getItems();
}
