/*
 * Checks that BusTracking draws each tracked bus through a ClusterManager and MarkerRenderer on a
 * real GoogleMap, and that the markers move after the servers are advanced. The test builds the
 * map, the cluster manager and its renderer, hands routes 1 and 3 to BusTracking, and idles the
 * main looper so polls run. It then records every bus marker's position with busMarkers, advances
 * the servers by 120, and waits until the positions change.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.models.BusStopClusterItem;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.tracking.BusTracking;
import com.calmezo.grtc.tracking.DatabaseInitializer;
import com.calmezo.grtc.ui.fragments.home.MarkerRenderer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class BusTrackingTest extends AppTest {

    /** Where each bus marker is, by the vehicle it shows. */
    private static Map<String, LatLng> busMarkers(ClusterManager<BusStopClusterItem> manager) throws Exception {
        Map<String, LatLng> positions = new HashMap<>();
        // Marker keeps its icon in a private field named icon, so it is read by reflection to
        // check which drawable each bus marker was given.
        java.lang.reflect.Field icon = Marker.class.getDeclaredField("icon");
        icon.setAccessible(true);
        for (BusStopClusterItem item : manager.getAlgorithm().getItems()) {
            Vehicle vehicle = (Vehicle) item.getData();
            for (Marker marker : manager.getMarkerCollection().getMarkers()) {
                // Markers are matched to items by position alone; a marker at the same spot as a
                // bus item is taken as that bus's marker, and a later match for the same vehicle
                // id overwrites the earlier one.
                if (marker.getPosition().equals(item.getPosition())) {
                    assertEquals(R.drawable.bg_teal_muted, ((BitmapDescriptor) icon.get(marker)).resourceId);
                    // The rotation must equal the vehicle's movingDirection parsed as a float,
                    // with zero tolerance.
                    assertEquals(Float.parseFloat(vehicle.getMovingDirection()), marker.getRotation(), 0);
                    positions.put(vehicle.getId(), marker.getPosition());
                }
            }
        }
        return positions;
    }

    @Test
    public void trackedBusesAreDrawnWithTheirHeadingAndMoveOnTheNextPoll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Routes must be in the database before BusRoute.getRoute can return routes 1 and 3 below.
        DatabaseInitializer.populateRoutes();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        new MapView(context).getMapAsync(map::set);
        // getMapAsync delivers the map on a later looper pass, so waitFor idles until the
        // reference is set.
        waitFor(() -> map.get() != null);
        ClusterManager<BusStopClusterItem> manager = new ClusterManager<>(context, map.get());
        manager.setRenderer(new MarkerRenderer(context, map.get(), manager));

        BusTracking tracking = new BusTracking(context, false);
        tracking.updateRoutes(List.of(BusRoute.getRoute("1"), BusRoute.getRoute("3")));
        tracking.startTracking(map.get(), manager);
        // the start and the timer's first tick both poll; each poll replaces the bus items
        waitFor(() -> manager.getMarkerCollection().getMarkers().size() >= 4);
        // Running 15 simulated seconds lets the timer fire, after which the count must settle at
        // exactly 4 markers for routes 1 and 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> manager.getMarkerCollection().getMarkers().size() == 4);
        Map<String, LatLng> before = busMarkers(manager);
        assertEquals(4, before.size());

        // Advancing the servers by 120 makes the next polls report moved buses; 5101 is waited for
        // and 5301 checked once it has moved.
        servers.advance(120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> {
            try {
                Map<String, LatLng> after = busMarkers(manager);
                // busMarkers throws checked reflection exceptions, so the lambda rewraps them as
                // AssertionError to fit a BooleanSupplier.
                return after.size() == 4 && !after.get("5101").equals(before.get("5101"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNotEquals(before.get("5301"), busMarkers(manager).get("5301"));
        tracking.stopTracking();
    }
}
