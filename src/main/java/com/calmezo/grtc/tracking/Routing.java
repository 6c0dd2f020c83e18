/*
 * Builds a Directions web request from a Builder's settings and fetches it with the Apache HTTP
 * client on AsyncTask's background thread. Each entry of the reply's routes array becomes a Route,
 * with its steps as Segments. A status other than OK becomes a RouteException carrying the
 * service's message, and AbstractRouting passes that to the listener. Both the route's overview
 * polyline and each step's polyline are decoded into LatLng lists by decode. Builder.build returns
 * null instead of a task when a place or the listener is missing, so callers must check before
 * calling execute.
 */
package com.calmezo.grtc.tracking;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the Google Directions web service for the ways between two places named in words.
 */
public class Routing extends AbstractRouting {
    private static final String DIRECTIONS_URL = "http://maps.googleapis.com/maps/api/directions/json";

    private final Builder builder;

    private Routing(Builder builder) {
        super(builder.listener);
        this.builder = builder;
    }

    @Override
    protected List<Route> findRoutes() throws Exception {
        // Uri.Builder percent-encodes each value, so place names with spaces or commas can be
        // passed as typed. departure_time is "now" for 0; otherwise it is the given epoch seconds
        // as text, and alternatives is "true" or "false".
        Uri.Builder url = Uri.parse(DIRECTIONS_URL).buildUpon()
                .appendQueryParameter("origin", builder.source)
                .appendQueryParameter("destination", builder.destination)
                .appendQueryParameter("mode", builder.travelMode.getValue())
                .appendQueryParameter("alternatives", String.valueOf(builder.alternativeRoutes))
                .appendQueryParameter("departure_time", builder.departureTime == 0 ? "now" : String.valueOf(builder.departureTime))
                .appendQueryParameter("key", builder.key);
        // BasicResponseHandler returns the body as a string and throws for an HTTP status of 300
        // or more, which AbstractRouting wraps as a RouteException.
        JSONObject reply = new JSONObject(new DefaultHttpClient().execute(new HttpGet(url.build().toString()), new BasicResponseHandler()));
        if (!"OK".equals(reply.getString("status"))) {
            // Uses error_message when the reply has one, otherwise the status itself, for example
            // "ZERO_RESULTS".
            throw new RouteException(reply.optString("error_message", reply.getString("status")));
        }
        List<Route> routes = new ArrayList<>();
        JSONArray list = reply.getJSONArray("routes");
        for (int i = 0; i < list.length(); i++) {
            routes.add(route(list.getJSONObject(i)));
        }
        return routes;
    }

    private static Route route(JSONObject json) throws Exception {
        // Only the first leg is read; with no waypoints in the request, each route has one leg.
        JSONObject leg = json.getJSONArray("legs").getJSONObject(0);
        Route route = new Route();
        route.startAddressText = leg.getString("start_address");
        route.endAddressText = leg.getString("end_address");
        route.distanceValue = leg.getJSONObject("distance").getInt("value");
        route.durationValue = leg.getJSONObject("duration").getInt("value");
        route.durationText = leg.getJSONObject("duration").getString("text");
        // These times are present only in some replies; a missing one becomes an empty string, not
        // null.
        route.departureTime = leg.has("departure_time") ? leg.getJSONObject("departure_time").getString("text") : "";
        route.arrivalTime = leg.has("arrival_time") ? leg.getJSONObject("arrival_time").getString("text") : "";
        // org.json's getString turns a number into its text, so the coordinates are stored as
        // strings.
        route.startLat = leg.getJSONObject("start_location").getString("lat");
        route.startLon = leg.getJSONObject("start_location").getString("lng");
        route.endLat = leg.getJSONObject("end_location").getString("lat");
        route.endLon = leg.getJSONObject("end_location").getString("lng");
        route.routePointsKey = json.getJSONObject("overview_polyline").getString("points");
        route.points = decode(route.routePointsKey);
        JSONArray steps = leg.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            Segment segment = new Segment();
            // Lower-cased, so the reply's "TRANSIT" or "WALKING" becomes "transit" or "walking",
            // the same words as the TravelMode values.
            segment.travelMode = step.getString("travel_mode").toLowerCase();
            segment.instruction = step.getString("html_instructions");
            segment.durationText = step.getJSONObject("duration").getString("text");
            segment.distanceText = step.getJSONObject("distance").getString("text");
            segment.points = decode(step.getJSONObject("polyline").getString("points"));
            // Steps without transit_details keep a null transitDetail. When the block is present,
            // every key read below must exist, or getJSONObject throws and the whole search fails.
            if (step.has("transit_details")) {
                JSONObject transit = step.getJSONObject("transit_details");
                TransitDetail detail = new TransitDetail();
                detail.setDepartureStop(transit.getJSONObject("departure_stop").getString("name"));
                detail.setArrivalStop(transit.getJSONObject("arrival_stop").getString("name"));
                detail.setArrivalStopLatitude(transit.getJSONObject("arrival_stop").getJSONObject("location").getString("lat"));
                detail.setArrivalStopLongitude(transit.getJSONObject("arrival_stop").getJSONObject("location").getString("lng"));
                detail.setDepartureTime(transit.getJSONObject("departure_time").getString("text"));
                detail.setArrivalTime(transit.getJSONObject("arrival_time").getString("text"));
                detail.setHeadSign(transit.getString("headsign"));
                detail.setLineName(transit.getJSONObject("line").getString("name"));
                detail.setLineShortName(transit.getJSONObject("line").getString("short_name"));
                // The stop count is kept as text, so 5 becomes "5".
                detail.setStopNo(String.valueOf(transit.getInt("num_stops")));
                segment.transitDetail = detail;
            }
            route.segments.add(segment);
        }
        return route;
    }

    /**
     * Reads a line in Google's encoded polyline format.
     */
    static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng are running sums in units of 1e-5 degree, because each encoded pair is a
        // difference from the previous point.
        int index = 0, lat = 0, lng = 0;
        // Expects well-formed input: a string that ends in the middle of a number throws
        // StringIndexOutOfBoundsException from charAt.
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int k = 0; k < 2; k++) {
                int result = 0, shift = 0, b;
                do {
                    // Each character carries 5 bits plus 63, lowest chunk first; a value of 0x20
                    // or more after subtracting 63 means another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit marks a negative value: result 3 gives ~1 = -2, while result 2
                // gives 1.
                deltas[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += deltas[0];
            lng += deltas[1];
            // Dividing by 1e5 turns the sums into degrees, so a sum of 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    public static class Builder {
        private String key;
        /**
         * Transit unless travelMode is called.
         */
        private TravelMode travelMode = TravelMode.TRANSIT;
        private RoutingListener listener;
        /**
         * 0 by default, which the request sends as "now".
         */
        private long departureTime;
        /**
         * false by default, which asks the service for a single route.
         */
        private boolean alternativeRoutes;
        private String source;
        private String destination;

        /**
         * The request needs no context, route type or route colour; the three are taken as given.
         */
        public Builder context(Context context) {
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder routeType(int routeType) {
            return this;
        }

        public Builder routeColor(int routeColor) {
            return this;
        }

        /**
         * Seconds since the epoch; 0 means now.
         */
        public Builder departureTime(long departureTime) {
            this.departureTime = departureTime;
            return this;
        }

        public Builder alternativeRoutes(boolean alternativeRoutes) {
            this.alternativeRoutes = alternativeRoutes;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder destination(String destination) {
            this.destination = destination;
            return this;
        }

        /**
         * Null when a place or the listener is missing.
         */
        public Routing build() {
            // trim() makes a blank name such as "  " count as missing.
            if (source == null || source.trim().isEmpty() || destination == null || destination.trim().isEmpty() || listener == null) {
                return null;
            }
            return new Routing(this);
        }
    }
}
