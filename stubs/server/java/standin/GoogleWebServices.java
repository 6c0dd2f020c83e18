/*
 * Stand-in for the Google web services the app asks (maps.googleapis.com): reverse geocoding to the
 * nearest of a small list of places, place suggestions and details over that list, and transit
 * directions planned over the same routes, stops and buses as the BusTime stand-in, the buses placed
 * at the departure time. Served by TransitServers' HttpServer under /maps/api/, computed from
 * stubs/server/data.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class GoogleWebServices {
    private static final double WALK_FEET_PER_SECOND = 4.4; // 3 mph
    private final TransitServers transit;

    GoogleWebServices(TransitServers transit) {
        this.transit = transit;
    }

    /**
     * No API key is read, so a request without one is still answered, whereas Google's web
     * services refuse such a request with REQUEST_DENIED.
     */
    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = TransitServers.query(exchange);
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        if (path.endsWith("/geocode/json")) {
            String[] latLng = query.getOrDefault("latlng", "").split(",");
            reply = latLng.length == 2 ? geocode(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])) : status("INVALID_REQUEST");
        } else if (path.endsWith("/place/autocomplete/json")) {
            reply = autocomplete(query.getOrDefault("input", ""));
        } else if (path.endsWith("/place/details/json")) {
            JsonObject place = placeById(query.get("placeid"));
            reply = place == null ? status("NOT_FOUND") : status("OK");
            if (place != null) {
                reply.add("result", details(place));
            }
        } else if (path.endsWith("/directions/json")) {
            reply = directions(query);
        } else {
            reply = status("INVALID_REQUEST");
        }
        TransitServers.send(exchange, 200, "application/json", reply.toString());
    }

    private List<JsonObject> places() {
        List<JsonObject> places = new ArrayList<>();
        transit.data.getAsJsonArray("places").forEach(p -> places.add(p.getAsJsonObject()));
        return places;
    }

    private JsonObject placeById(String id) {
        return places().stream().filter(p -> p.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    /** The place a typed text names: its name or address, either way round, ignoring case. */
    private JsonObject placeByText(String text) {
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject place : places()) {
            String name = place.get("name").getAsString().toLowerCase(Locale.ROOT);
            String address = place.get("address").getAsString().toLowerCase(Locale.ROOT);
            if (!t.isEmpty() && (t.equals(name) || t.equals(address) || t.contains(name) || address.contains(t) || name.contains(t))) {
                return place;
            }
        }
        return null;
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", lat);
        location.addProperty("lng", lng);
        return location;
    }

    private static double lat(JsonObject place) {
        return place.get("lat").getAsDouble();
    }

    private static double lng(JsonObject place) {
        return place.get("lng").getAsDouble();
    }

    /**
     * Unlike Google's reverse geocoding, which gives several results with address components for
     * the point asked about, this returns exactly one result: the address and location of the
     * nearest listed place, not of the queried point.
     */
    private JsonObject geocode(double lat, double lng) {
        JsonObject nearest = places().stream()
                .min(Comparator.comparingDouble(p -> TransitServers.feet(lat, lng, lat(p), lng(p)))).orElse(null);
        JsonObject reply = status("OK");
        JsonArray results = new JsonArray();
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", nearest.get("address").getAsString());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(lat(nearest), lng(nearest)));
        result.add("geometry", geometry);
        results.add(result);
        reply.add("results", results);
        return reply;
    }

    private JsonObject autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        String text = input.trim().toLowerCase(Locale.ROOT);
        for (JsonObject place : places()) {
            if (!text.isEmpty() && (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    || place.get("address").getAsString().toLowerCase(Locale.ROOT).contains(text))) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("place_id", place.get("id").getAsString());
                prediction.addProperty("description", place.get("name").getAsString() + ", " + place.get("address").getAsString());
                JsonObject formatting = new JsonObject();
                formatting.addProperty("main_text", place.get("name").getAsString());
                formatting.addProperty("secondary_text", place.get("address").getAsString());
                prediction.add("structured_formatting", formatting);
                predictions.add(prediction);
            }
        }
        JsonObject reply = status(predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        reply.add("predictions", predictions);
        return reply;
    }

    /**
     * Only place_id, name, formatted_address and geometry are filled in, and any fields parameter
     * is ignored, while Google's Place Details can give many more fields.
     */
    private static JsonObject details(JsonObject place) {
        JsonObject result = new JsonObject();
        result.addProperty("place_id", place.get("id").getAsString());
        result.addProperty("name", place.get("name").getAsString());
        result.addProperty("formatted_address", place.get("address").getAsString());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(lat(place), lng(place)));
        result.add("geometry", geometry);
        return result;
    }

    // ---- directions ----

    /** One way to go: walk to a stop, ride one pattern, walk on; or walk all the way (pattern null). */
    private static class Plan {
        TransitServers.Pattern pattern;
        TransitServers.Point board, alight;
        double walkTo, walkFrom, waitSeconds, rideSeconds;

        double seconds() {
            return (walkTo + walkFrom) / WALK_FEET_PER_SECOND + waitSeconds + rideSeconds;
        }
    }

    /**
     * The mode parameter is never read, so every answer is a transit or walking plan, while
     * Google's Directions service defaults to driving. Origin and destination match only names and
     * addresses in the place list, and an arrival_time parameter is ignored.
     */
    private JsonObject directions(Map<String, String> query) {
        JsonObject from = placeByText(query.get("origin"));
        JsonObject to = placeByText(query.get("destination"));
        if (from == null || to == null) {
            return status("NOT_FOUND");
        }
        String departure = query.getOrDefault("departure_time", "now");
        long start = "now".equals(departure) ? transit.now() : Long.parseLong(departure) * 1000;
        double walkAll = TransitServers.feet(lat(from), lng(from), lat(to), lng(to));

        List<Plan> plans = new ArrayList<>();
        List<TransitServers.Bus> buses = transit.buses(start);
        // Each plan rides a single pattern, so a trip never includes a transfer, unlike Google's
        // transit directions, which can chain several transit steps in one leg.
        for (TransitServers.Pattern pattern : transit.patterns) {
            Plan best = null;
            for (TransitServers.Point board : pattern.points) {
                for (TransitServers.Point alight : pattern.points) {
                    if (board.stopId == null || alight.stopId == null || alight.pdist <= board.pdist) {
                        continue;
                    }
                    Plan plan = new Plan();
                    plan.pattern = pattern;
                    plan.board = board;
                    plan.alight = alight;
                    plan.walkTo = TransitServers.feet(lat(from), lng(from), board.lat, board.lon);
                    plan.walkFrom = TransitServers.feet(alight.lat, alight.lon, lat(to), lng(to));
                    if (plan.walkTo + plan.walkFrom >= walkAll || !schedule(plan, buses)) {
                        continue;
                    }
                    if (best == null || plan.seconds() < best.seconds()) {
                        best = plan;
                    }
                }
            }
            if (best != null) {
                plans.add(best);
            }
        }
        plans.sort(Comparator.comparingDouble(Plan::seconds));
        if (plans.isEmpty()) {
            Plan walk = new Plan();
            walk.walkTo = walkAll;
            plans.add(walk);
        }
        int count = "true".equals(query.get("alternatives")) ? Math.min(4, plans.size()) : 1;
        JsonArray routes = new JsonArray();
        for (Plan plan : plans.subList(0, count)) {
            routes.add(route(plan, from, to, start));
        }
        JsonObject reply = status("OK");
        reply.add("routes", routes);
        return reply;
    }

    /** The wait at the boarding stop for the next bus of the pattern, the buses placed at the departure; false when none runs. */
    private boolean schedule(Plan plan, List<TransitServers.Bus> buses) {
        Double wait = null;
        for (TransitServers.Bus bus : buses) {
            if (bus.pattern == plan.pattern) {
                double feet = plan.board.pdist - bus.pdist - plan.walkTo / WALK_FEET_PER_SECOND * bus.mph * 5280 / 3600;
                while (feet < 0) {
                    feet += plan.pattern.length;
                }
                double seconds = feet / (bus.mph * 5280 / 3600.0);
                if (wait == null || seconds < wait) {
                    wait = seconds;
                    plan.rideSeconds = (plan.alight.pdist - plan.board.pdist) / (bus.mph * 5280 / 3600.0);
                }
            }
        }
        plan.waitSeconds = wait == null ? 0 : wait;
        return wait != null;
    }

    private JsonObject route(Plan plan, JsonObject from, JsonObject to, long start) {
        JsonArray steps = new JsonArray();
        List<double[]> line = new ArrayList<>();
        double[] origin = {lat(from), lng(from)};
        double[] end = {lat(to), lng(to)};
        long time = start;
        double feet;
        if (plan.pattern == null) {
            steps.add(step("WALKING", "Walk to " + to.get("name").getAsString(), origin, end, plan.walkTo, plan.walkTo / WALK_FEET_PER_SECOND, List.of(origin, end)));
            line.add(origin);
            line.add(end);
            feet = plan.walkTo;
        } else {
            double[] board = {plan.board.lat, plan.board.lon};
            double[] alight = {plan.alight.lat, plan.alight.lon};
            steps.add(step("WALKING", "Walk to " + plan.board.stopName, origin, board, plan.walkTo, plan.walkTo / WALK_FEET_PER_SECOND, List.of(origin, board)));
            time += (long) ((plan.walkTo / WALK_FEET_PER_SECOND + plan.waitSeconds) * 1000);
            List<double[]> ride = new ArrayList<>();
            int stops = 0;
            for (TransitServers.Point point : plan.pattern.points) {
                if (point.pdist >= plan.board.pdist && point.pdist <= plan.alight.pdist) {
                    ride.add(new double[]{point.lat, point.lon});
                    stops += point.stopId != null && point.pdist > plan.board.pdist ? 1 : 0;
                }
            }
            String headsign = plan.pattern.points.get(plan.pattern.points.size() - 1).stopName;
            JsonObject bus = step("TRANSIT", "Bus towards " + headsign, board, alight, plan.alight.pdist - plan.board.pdist, plan.rideSeconds, ride);
            JsonObject details = new JsonObject();
            details.add("departure_stop", stop(plan.board));
            details.add("arrival_stop", stop(plan.alight));
            details.add("departure_time", time(time));
            details.add("arrival_time", time(time + (long) (plan.rideSeconds * 1000)));
            details.addProperty("headsign", headsign);
            details.addProperty("num_stops", stops);
            JsonObject routeLine = new JsonObject();
            for (JsonElement r : transit.data.getAsJsonArray("routes")) {
                if (r.getAsJsonObject().get("id").getAsString().equals(plan.pattern.route)) {
                    routeLine.addProperty("name", r.getAsJsonObject().get("name").getAsString());
                    routeLine.addProperty("color", r.getAsJsonObject().get("color").getAsString());
                }
            }
            routeLine.addProperty("short_name", plan.pattern.route);
            details.add("line", routeLine);
            bus.add("transit_details", details);
            steps.add(bus);
            steps.add(step("WALKING", "Walk to " + to.get("name").getAsString(), alight, end, plan.walkFrom, plan.walkFrom / WALK_FEET_PER_SECOND, List.of(alight, end)));
            line.add(origin);
            line.addAll(ride);
            line.add(end);
            feet = plan.walkTo + plan.walkFrom + plan.alight.pdist - plan.board.pdist;
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", amount(feet * 0.3048, String.format(Locale.US, "%.1f mi", feet / 5280)));
        leg.add("duration", amount(plan.seconds(), Math.round(plan.seconds() / 60) + " mins"));
        leg.addProperty("start_address", from.get("address").getAsString());
        leg.addProperty("end_address", to.get("address").getAsString());
        leg.add("start_location", location(origin[0], origin[1]));
        leg.add("end_location", location(end[0], end[1]));
        if (plan.pattern != null) {
            leg.add("departure_time", time(start));
            leg.add("arrival_time", time(start + (long) (plan.seconds() * 1000)));
        }
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.addProperty("summary", plan.pattern == null ? "Walk" : "Route " + plan.pattern.route);
        route.add("legs", legs);
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(line));
        route.add("overview_polyline", overview);
        return route;
    }

    private static JsonObject step(String mode, String instruction, double[] from, double[] to, double feet, double seconds, List<double[]> points) {
        JsonObject step = new JsonObject();
        step.addProperty("travel_mode", mode);
        step.addProperty("html_instructions", instruction);
        step.add("distance", amount(feet * 0.3048, String.format(Locale.US, "%.1f mi", feet / 5280)));
        step.add("duration", amount(seconds, Math.max(1, Math.round(seconds / 60)) + " mins"));
        step.add("start_location", location(from[0], from[1]));
        step.add("end_location", location(to[0], to[1]));
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(points));
        step.add("polyline", polyline);
        return step;
    }

    private static JsonObject stop(TransitServers.Point point) {
        JsonObject stop = new JsonObject();
        stop.addProperty("name", point.stopName);
        stop.add("location", location(point.lat, point.lon));
        return stop;
    }

    private static JsonObject amount(double value, String text) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", Math.round(value));
        amount.addProperty("text", text);
        return amount;
    }

    /** A time as the Directions service gives it, like "8:05am". */
    private static JsonObject time(long millis) {
        JsonObject time = new JsonObject();
        time.addProperty("value", millis / 1000);
        time.addProperty("text", new SimpleDateFormat("h:mma", Locale.US).format(new Date(millis)).toLowerCase(Locale.US));
        // The zone given is the server JVM's default, whereas Google gives the time zone of the
        // transit stop itself.
        time.addProperty("time_zone", java.util.TimeZone.getDefault().getID());
        return time;
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
