/* Stand-in for android-maps-utils (its 0.5 API, which the app targets, works on the real map only): 
 * each item gets its own marker, unless shouldRenderAsCluster puts a group under one marker. */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final ClusterManager<T> clusterManager;
    private final Map<Marker, T> items = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        MarkerManager.Collection markers = clusterManager.getMarkerCollection();
        MarkerManager.Collection clusterMarkers = clusterManager.getClusterMarkerCollection();
        // Every marker is dropped and re-added at once; the real renderer reuses markers and
        // animates the change.
        markers.clear();
        clusterMarkers.clear();
        items.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // The count goes into the title, with no icon; the real renderer draws the count
                // into a bubble icon.
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition()).title(String.valueOf(cluster.getSize()));
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.addMarker(options);
                continue;
            }
            for (T item : cluster.getItems()) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet());
                onBeforeClusterItemRendered(item, options);
                items.put(markers.addMarker(options), item);
            }
        }
    }

    @Override
    public T getClusterItem(Marker marker) {
        return items.get(marker);
    }
}
