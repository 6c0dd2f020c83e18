/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): a marker on the map; its info window
 * is the view the map's adapter makes for it. */
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    /** Told when the marker leaves the map, and asked for its info window. */
    public interface Host {
        void removed(Marker marker);

        View infoWindow(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private float rotation;
    private Object tag;
    private View infoWindow;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        position = options.position;
        icon = options.icon;
        title = options.title;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public float getRotation() {
        return rotation;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindow = host.infoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void remove() {
        host.removed(this);
    }
}
