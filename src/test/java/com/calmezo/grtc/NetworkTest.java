/*
 * Calls RouteService requests against the running servers and checks what reaches the callback:
 * arrival predictions, vehicles by id or by route, route patterns, alerts, languages, offers and
 * error replies. Each call gets a Result that records a value or an error message, and await idles
 * the main looper through waitFor until one of the two is set. Between calls the servers are
 * advanced to show that predictions change.
 */
package com.calmezo.grtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.Language;
import com.calmezo.grtc.models.Offer;
import com.calmezo.grtc.models.Pattern;
import com.calmezo.grtc.models.PatternPoint;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.interfaces.Callback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class NetworkTest extends AppTest {
    /**
     * The Robolectric application is the Context every RouteService call takes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Collects what a RouteService call delivers. */
    static class Result<T> implements Callback<T> {
        /**
         * The callback fills whichever reference matches the outcome, so a test checks value for
         * success and error for a failure message.
         */
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        public void call(T obj) {
            value.set(obj);
        }

        public void error(String message) {
            error.set(message);
        }

        /**
         * A null passed to call would not count as done, so await would time out on it.
         */
        boolean done() {
            return value.get() != null || error.get() != null;
        }
    }

    /**
     * Returns its argument after waiting so calls can be chained, as in
     * await(predictions(...)).value.get().
     */
    private <T> Result<T> await(Result<T> result) {
        waitFor(result::done);
        return result;
    }

    @Test
    public void predictionsFollowTheBuses() {
        // A null route asks for every route at stop 104, and buses of both routes 1 and 3 must
        // come back.
        Result<Prediction> all = await(predictions(null, "104"));
        List<String> routes = new ArrayList<>();
        for (Prediction p : all.value.get().getPredictions()) {
            routes.add(p.getRouteId());
            assertEquals("104", p.getStopId());
        }
        assertTrue(routes.contains("1") && routes.contains("3"));

        // the farther of route 3's buses comes a minute nearer
        List<Prediction> route3 = await(predictions("3", "104")).value.get().getPredictions();
        assertEquals(2, route3.size());
        // Index 1 is taken as the farther bus, relying on the order of the reply.
        Prediction farther = route3.get(1);
        assertEquals("3", farther.getRouteId());
        servers.advance(60);
        for (Prediction later : await(predictions("3", "104")).value.get().getPredictions()) {
            if (later.getVehicleId().equals(farther.getVehicleId())) {
                // Arrival times are strings of whole minutes; after advance(60) the same vehicle
                // must show one less within a delta of 1, so 7 before allows 5 to 7 after.
                assertEquals(Integer.parseInt(farther.getExpectedArrivalTime()) - 1, Integer.parseInt(later.getExpectedArrivalTime()), 1);
            }
        }

        // route 4 has no buses running
        Result<Prediction> none = await(predictions("4", "402"));
        // An empty reply arrives as the error message No arrival times and no value is set.
        assertEquals("No arrival times", none.error.get());
        assertNull(none.value.get());
    }

    private Result<Prediction> predictions(String route, String stop) {
        Result<Prediction> result = new Result<>();
        RouteService.getPredictions(context, route, stop, result);
        return result;
    }

    @Test
    public void vehiclesByIdsAndByRoutesAndTheRoutePattern() {
        Result<Vehicle> byIds = new Result<>();
        // Vehicle ids and route ids are sent as comma-separated strings: ids 5101 and 5302 give
        // two vehicles, routes 1 and 2 give four.
        RouteService.getVehicles(context, "5101,5302", byIds);
        assertEquals(2, await(byIds).value.get().getVehicle().size());

        Result<Vehicle> byRoutes = new Result<>();
        RouteService.getVehiclesByRouteIds(context, "1,2", byRoutes);
        List<Vehicle> vehicles = await(byRoutes).value.get().getVehicle();
        assertEquals(4, vehicles.size());
        Vehicle bus = vehicles.get(0);
        assertTrue(bus.getPosition().latitude > 37.4 && bus.getPosition().latitude < 37.7);

        Result<Pattern> shape = new Result<>();
        RouteService.getRoutePoints(context, "3", shape);
        List<Pattern> patterns = await(shape).value.get().getPatterns();
        assertEquals(2, patterns.size());
        List<String> stops = new ArrayList<>();
        // Points of type S are stops; the first pattern of route 3 lists its stop ids in travel
        // order.
        for (PatternPoint point : patterns.get(0).getPoints()) {
            if ("S".equals(point.getType())) {
                stops.add(point.getStopId());
            }
        }
        assertEquals(List.of("301", "302", "104", "203", "303", "304"), stops);
    }

    @Test
    public void bulletinsAreStoredWithTheirPriorityAndLocalesSeedLanguages() {
        Result<Alert> result = new Result<>();
        // The route list keeps a trailing comma and the other two filters are empty; the four
        // alerts come back in descending priority, 3, 2, then 1.
        RouteService.getAlerts(context, "1,2,3,", "", "", result);
        List<Alert> alerts = await(result).value.get().getAlerts();
        assertEquals(4, alerts.size());
        assertEquals(Integer.valueOf(3), alerts.get(0).getPriorityId());
        assertEquals(Integer.valueOf(2), alerts.get(1).getPriorityId());
        assertEquals(Integer.valueOf(1), alerts.get(2).getPriorityId());
        assertEquals("103", alerts.get(0).getAlertServiceList().get(1).getStopId());
        // Fetching alerts also stores them, which isAlertExists then reports.
        assertTrue(Alert.isAlertExists());

        Result<Alert> forStop = new Result<>();
        RouteService.getAlerts(context, "", "202", "", forStop);
        assertEquals("Stop moved", await(forStop).value.get().getAlerts().get(0).getHeading());

        // getLanguages takes no callback, so the test polls the Language table until two rows are
        // there, with English selected.
        RouteService.getLanguages(context);
        waitFor(() -> Language.getLanguages().size() == 2);
        assertEquals("English", Language.getSelectedLanguage().getName());
    }

    @Test
    public void offersNearAPointAndErrorRepliesReachTheCallback() {
        Result<List<Offer>> offers = new Result<>();
        // Coordinates are passed as strings; two offers lie near this point, the first with code
        // BOOKS5.
        RouteService.getOffers(context, "37.5355", "-77.4190", offers);
        List<Offer> near = await(offers).value.get();
        assertEquals(2, near.size());
        assertEquals("BOOKS5", near.get(0).getOfferCode());

        Result<Pattern> unknown = new Result<>();
        // Unknown route 99 gets an error reply whose message reaches error() while value stays
        // null.
        RouteService.getRoutePoints(context, "99", unknown);
        assertEquals("No data found for parameter", await(unknown).error.get());
        assertNull(unknown.value.get());
    }
}
