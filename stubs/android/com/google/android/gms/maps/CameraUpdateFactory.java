/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has): the camera moves the app asks for. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom));
    }

    /** The largest zoom at which the bounds, with the padding (px, taken as dp) on each side, fit the view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((from, w, h) -> {
            double lonSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
            double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6)
                    / Math.cos(Math.toRadians(bounds.getCenter().latitude));
            double zoomX = Math.log(Math.max(w - 2 * padding, 1) * 360 / (256 * lonSpan)) / Math.log(2);
            double zoomY = Math.log(Math.max(h - 2 * padding, 1) * 360 / (256 * latSpan)) / Math.log(2);
            return new CameraPosition(bounds.getCenter(), (float) Math.min(21, Math.min(zoomX, zoomY)));
        });
    }
}
