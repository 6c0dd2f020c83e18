/* Stand-in for android-maps-utils (its 0.5 API, which the app targets, works on the real map only): 
 * holds the items; cluster() groups the items at one position and has the renderer draw them. */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    /** Items may be added from a background thread, as the real algorithm allows. */
    private final Set<T> items = Collections.synchronizedSet(new LinkedHashSet<T>());
    /**
     * This algorithm only lists a copy of the items; the real one also adds, removes and clusters
     * them.
     */
    private final Algorithm<T> algorithm = new Algorithm<T>() {
        @Override
        public Collection<T> getItems() {
            synchronized (items) {
                return new ArrayList<>(items);
            }
        }
    };
    private ClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        markerManager = new MarkerManager(map);
        markers = markerManager.newCollection();
        clusterMarkers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public Algorithm<T> getAlgorithm() {
        return algorithm;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * Groups only items whose positions are equal, and runs on the calling thread; the real
     * manager groups nearby items by zoom in the background.
     */
    public void cluster() {
        Map<LatLng, List<T>> groups = new LinkedHashMap<>();
        for (T item : algorithm.getItems()) {
            List<T> group = groups.get(item.getPosition());
            if (group == null) {
                groups.put(item.getPosition(), group = new ArrayList<>());
            }
            group.add(item);
        }
        Set<Cluster<T>> clusters = new HashSet<>();
        for (final Map.Entry<LatLng, List<T>> group : groups.entrySet()) {
            clusters.add(new Cluster<T>() {
                public LatLng getPosition() {
                    return group.getKey();
                }

                public Collection<T> getItems() {
                    return group.getValue();
                }

                public int getSize() {
                    return group.getValue().size();
                }
            });
        }
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }
}
