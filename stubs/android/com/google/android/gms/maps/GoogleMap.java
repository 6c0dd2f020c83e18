/* Stand-in for Google Play services maps (the map is drawn inside the Play services app, which no machine here has):
 * the markers and lines on the map, the camera, and the visible region worked out from the camera and
 * the view's size. Camera moves end in the camera-idle callback, on the main thread. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is rendered or touched here, unlike the library's map: only markers, polylines and a
 * camera are kept, and the visible region is a plain box worked out from zoom and view size.
 */
public final class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener cameraIdleListener;
    /**
     * This listener and the long-click one are stored but never called here, while the library
     * calls them on taps and long presses.
     */
    private OnMarkerClickListener markerClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void removed(Marker marker) {
            markers.remove(marker);
        }

        @Override
        public View infoWindow(Marker marker) {
            if (infoWindowAdapter == null) {
                return null;
            }
            View window = infoWindowAdapter.getInfoWindow(marker);
            return window != null ? window : infoWindowAdapter.getInfoContents(marker);
        }
    };

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The library applies the style and returns false when it cannot be parsed; here any non-null
     * style gives true and nothing is applied.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        return style != null;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** The map has nothing to load: it is loaded once the view is laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        float density = view.getResources().getDisplayMetrics().density;
        camera = update.move.apply(camera, widthDp(density), heightDp(density));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * The library animates the camera over time; here the move is instant, just as moveCamera does
     * it.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** At zoom z the world is 256 * 2^z dp wide. */
    public Projection getProjection() {
        float density = view.getResources().getDisplayMetrics().density;
        double degreesPerDp = 360 / (256 * Math.pow(2, camera.zoom));
        double halfLon = widthDp(density) * degreesPerDp / 2;
        double halfLat = heightDp(density) * degreesPerDp * Math.cos(Math.toRadians(camera.target.latitude)) / 2;
        LatLng target = camera.target;
        return new Projection(new VisibleRegion(new LatLngBounds(new LatLng(target.latitude - halfLat, target.longitude - halfLon),
                new LatLng(target.latitude + halfLat, target.longitude + halfLon))));
    }

    /** Where the view is not laid out yet, a phone screen's size. */
    private int widthDp(float density) {
        return view.getWidth() > 0 ? (int) (view.getWidth() / density) : 360;
    }

    private int heightDp(float density) {
        return view.getHeight() > 0 ? (int) (view.getHeight() / density) : 640;
    }
}
