/*
 * Event that copies an Android Location's latitude and longitude into a Maps LatLng at
 * construction; the Location itself is not kept.
 */
package com.calmezo.grtc.events;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationChangedEvent {
    private LatLng location;

    public LocationChangedEvent(Location location) {
        this.location = new LatLng(location.getLatitude(), location.getLongitude());
    }

    public LatLng getLocation() {
        return location;
    }
}
