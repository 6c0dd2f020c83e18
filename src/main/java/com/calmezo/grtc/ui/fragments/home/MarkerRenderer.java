/*
 * Picks the icon for each map marker from the type of data held by a BusStopClusterItem, and turns
 * off clustering so each item is drawn as its own marker. A stop or pattern point that matches
 * GrtcApplication.getSelectedRouteStop gets the pressed icon. Vehicles get an icon rotated by
 * their direction, and any other data gets the reward icon.
 */
package com.calmezo.grtc.ui.fragments.home;

import android.content.Context;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.models.BusStopClusterItem;
import com.calmezo.grtc.models.PatternPoint;
import com.calmezo.grtc.models.Vehicle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class MarkerRenderer extends DefaultClusterRenderer {
    public MarkerRenderer(Context context, GoogleMap googleMap, ClusterManager clusterManager) {
        super(context, googleMap, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
        System.out.println("I am here ... MarkerRenderer... onBeforeClusterItemRendered...");
        // Every item given to this renderer must be a BusStopClusterItem; the cast throws
        // otherwise.
        BusStopClusterItem clusterItem = (BusStopClusterItem) item;
        if (clusterItem.getData() instanceof BusStop) {
            System.out.println("I am here ... MarkerRenderer... onBeforeClusterItemRendered...BusStop");
            // The null check comes first, so with no selected stop every stop gets the plain icon.
            if (GrtcApplication.getSelectedRouteStop() != null && GrtcApplication.getSelectedRouteStop().getStopId() == ((BusStop) clusterItem.getData()).getStopId()) {
                System.out.println("I am here ... MarkerRenderer... onBeforeClusterItemRendered...BusStop:::: " + GrtcApplication.getSelectedRouteStop().getStopId());
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_pressed)).snippet(item.getTitle());
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop)).snippet(item.getTitle());
            }
        } else if (clusterItem.getData() instanceof PatternPoint) {
            PatternPoint point = (PatternPoint) clusterItem.getData();
            System.out.println("I am here ... MarkerRenderer... onBeforeClusterItemRendered...PatternPoint : " + point.getStopId());
            // PatternPoint keeps its stop id as a string, so it is parsed to an int before the
            // comparison, e.g. "1234" matches a selected stop id of 1234.
            if (GrtcApplication.getSelectedRouteStop() != null && GrtcApplication.getSelectedRouteStop().getStopId() == Integer.parseInt(point.getStopId())) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_pressed)).snippet(item.getTitle());
            } else {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_dot)).snippet(item.getTitle());
            }
        } else if (clusterItem.getData() instanceof Vehicle) {
            System.out.println("I am here ... MarkerRenderer... onBeforeClusterItemRendered...Vehicle");
            // Vehicle markers set their position explicitly and, unlike the other branches, get no
            // snippet text.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bg_teal_muted)).position(item.getPosition());
            // The moving direction string becomes the marker rotation in degrees clockwise, e.g.
            // "90" turns the icon a quarter turn.
            markerOptions.rotation(Float.parseFloat(((Vehicle) clusterItem.getData()).getMovingDirection()));
        } else {
            System.out.println("I am here ... MarkerRenderer... onBeforeClusterItemRendered...reward");
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_reward)).snippet(item.getTitle());
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Returning false for every cluster makes the library draw each item individually at any
        // zoom, so onBeforeClusterItemRendered styles every marker shown.
        return false;
    }
}
