/* Stand-in for android-maps-utils (its 0.5 API, which the app targets, works on the real map only): 
 * the map's markers kept in collections, each with its own info window adapter. */
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerManager implements GoogleMap.InfoWindowAdapter {
    private final GoogleMap map;
    private final Map<Marker, Collection> owners = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection collection = owners.get(marker);
        return collection == null || collection.infoWindowAdapter == null ? null : collection.infoWindowAdapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection collection = owners.get(marker);
        return collection == null || collection.infoWindowAdapter == null ? null : collection.infoWindowAdapter.getInfoContents(marker);
    }

    public class Collection {
        private final List<Marker> markers = new ArrayList<>();
        private GoogleMap.InfoWindowAdapter infoWindowAdapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            owners.put(marker, this);
            return marker;
        }

        /**
         * Unlike the real collection, which acts only on its own markers, this removes any marker
         * from the map and from the owner table, then reports whether it was held here.
         */
        public boolean remove(Marker marker) {
            owners.remove(marker);
            marker.remove();
            return markers.remove(marker);
        }

        public void clear() {
            for (Marker marker : new ArrayList<>(markers)) {
                remove(marker);
            }
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(markers);
        }

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            infoWindowAdapter = adapter;
        }
    }
}
