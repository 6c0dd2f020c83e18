/*
 * Exercises the database layer on the bundled route, stop and direction data: counts and lookups,
 * id-or-name searches, nearby stops sorted by distance, and favourites surviving a replacement of
 * routes and stops. Each test starts from a freshly populated database built by the @Before
 * method, and, unlike the AppTest tests, no servers are started.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.database.RouteDirection;
import com.calmezo.grtc.tracking.DatabaseInitializer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * All three populate calls run before every test, so each test sees the same six routes with
     * their directions and stops.
     */
    @Before
    public void populate() {
        // what SplashActivity does on a first run
        DatabaseInitializer.populateRouteStops();
        DatabaseInitializer.populateRoutes();
        DatabaseInitializer.populateRouteDirections();
    }

    @Test
    public void bundledFilesFillTheDatabase() {
        assertEquals(6, BusRoute.getRoutes().size());
        assertEquals("Main Street", BusRoute.getRoute("2").getRouteName());
        assertEquals(2, RouteDirection.getRouteDirections("3").size());
        // Stops come back in route order for a direction: on route 3 southbound the first is 301
        // and the sixth 304.
        List<BusStop> southbound = BusStop.getStops("Southbound", "3");
        assertEquals(6, southbound.size());
        assertEquals(301, southbound.get(0).getStopId());
        assertEquals(304, southbound.get(5).getStopId());
        assertEquals(37.59, southbound.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void searchesMatchIdOrNameAndNearbyIsSortedByDistance() {
        // Route search matches a name fragment such as Fult or an id such as 3; stop search
        // matches a name fragment or a stop id.
        assertEquals(1, BusRoute.searchRoutes("Fult").size());
        assertEquals(1, BusRoute.searchRoutes("3").size());
        List<BusStop> found = BusStop.searchStops("Main &");
        assertEquals(4, found.size());
        assertEquals(1, BusStop.searchStops("304").size());

        // A location just beside stop 301 makes it the nearest; getNearByStops returns 25 stops in
        // ascending distance.
        GrtcApplication.currentLocation = new LatLng(37.5901, -77.4401);
        List<BusStop> nearby = BusStop.getNearByStops();
        assertEquals(25, nearby.size());
        assertEquals(301, nearby.get(0).getStopId());
        for (int i = 1; i < nearby.size(); i++) {
            assertTrue(nearby.get(i - 1).getDistance() <= nearby.get(i).getDistance());
        }
    }

    @Test
    public void favouritesAreKeptWhenRoutesAndStopsAreReplaced() {
        BusRoute.getRoute("2").addToFavorite(true);
        BusStop.searchStops("203").get(0).addToFavorite(true);
        assertEquals(1, BusRoute.searchFavoriteRoutes("Main").size());
        assertEquals(1, BusStop.getFavoriteStops().size());

        // Dropping the first route and keeping only route 2's eastbound stops replaces both
        // tables; the checks after show route 2 and stop 203 are still favourites.
        List<BusRoute> routes = new ArrayList<>(BusRoute.getRoutes());
        routes.remove(0);
        DatabaseInitializer.updateRoutes(routes);
        List<BusStop> stops = new ArrayList<>(BusStop.getStops("Eastbound", "2"));
        DatabaseInitializer.updateRouteStops(stops);

        assertEquals(5, BusRoute.getRoutes().size());
        assertEquals("2", BusRoute.getFavoriteRoutes().get(0).getRouteId());
        // Only the five eastbound stops of route 2 remain after the replacement.
        assertEquals(5, BusStop.getNearByStops().size());
        assertEquals(203, BusStop.getFavoriteStops().get(0).getStopId());
        assertTrue(BusStop.searchFavoriteStops("Belvidere").get(0).isFavorite());
    }
}
