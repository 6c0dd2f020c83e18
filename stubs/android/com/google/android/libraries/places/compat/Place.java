/* Stand-in for Google Places compat (not served): a place's details. */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Returns itself; the real freeze copies the place to outlive the buffer's release.
     */
    public Place freeze() {
        return this;
    }

    @Override
    public String toString() {
        return "Place{" + id + ", " + name + ", " + address + ", " + latLng + "}";
    }
}
