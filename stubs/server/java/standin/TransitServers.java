/*
 * Stand-in for the servers this app talks to, which can't be had here: the BusTime v3 API
 * (www.bustracker.example/bustime/api) and the transit analytics server (analytics.transit.example);
 * GoogleWebServices adds the Google web services (maps.googleapis.com).
 * One JDK HttpServer on 127.0.0.1:80 (the names resolve there through stubs/hosts) answers them all;
 * every answer is computed from stubs/server/data.json and the clock: buses run their patterns in
 * loops at their speed, and predictions follow from where they are.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class TransitServers {
    private static TransitServers running;

    public final JsonObject data;
    /** The data version the analytics server reports; a test may change it. */
    public volatile String version;
    /** What the analytics server sends instead of the data refresh, when set; a test may set it. */
    public volatile String dataReply;
    /** The analytics pings received, as "METHOD uri". */
    public final List<String> pings = Collections.synchronizedList(new ArrayList<String>());
    final List<Pattern> patterns = new ArrayList<>();
    private volatile long clockOffset;

    /** Starts the servers once per JVM; later calls return the running ones. */
    public static synchronized TransitServers start() throws IOException {
        if (running == null) {
            running = new TransitServers();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            server.createContext("/bustime/api/v3/", running::busTime);
            server.createContext("/transit/", running::analytics);
            server.createContext("/grtc/findRewards", running::rewards);
            server.createContext("/maps/api/", new GoogleWebServices(running)::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return running;
    }

    TransitServers() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"))) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        version = data.get("version").getAsString();
        for (JsonElement route : data.getAsJsonArray("routes")) {
            JsonArray directions = route.getAsJsonObject().getAsJsonArray("directions");
            for (int k = 0; k < directions.size(); k++) {
                patterns.add(new Pattern(route.getAsJsonObject(), k, data.getAsJsonObject("stops")));
            }
        }
    }

    /** Moves the servers' clock, and with it every bus. */
    public void advance(long seconds) {
        clockOffset += seconds * 1000;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- BusTime v3 ----

    private void busTime(HttpExchange exchange) throws IOException {
        // No key parameter is checked here, while the real BusTime service answers a missing or
        // unknown key with an error.
        Map<String, String> query = query(exchange);
        String method = exchange.getRequestURI().getPath().substring("/bustime/api/v3/".length());
        JsonObject body;
        switch (method) {
            case "getpatterns": body = patterns(query.get("rt")); break;
            case "getvehicles": body = vehicles(list(query.get("vid")), list(query.get("rt"))); break;
            case "getpredictions": body = predictions(query.get("stpid"), query.get("rt"), query.get("vid")); break;
            case "getservicebulletins": body = bulletins(list(query.get("rt")), query.get("stpid"), query.get("rtdir")); break;
            case "getlocalelist": body = reply("locale", data.getAsJsonArray("locales")); break;
            default: body = error("Unsupported function");
        }
        JsonObject envelope = new JsonObject();
        envelope.add("bustime-response", body);
        send(exchange, 200, "application/json", envelope.toString());
    }

    /**
     * Patterns are looked up only by rt, and a pid parameter is ignored, though the real
     * getpatterns also accepts pid.
     */
    private JsonObject patterns(String rt) {
        JsonArray list = new JsonArray();
        for (Pattern pattern : patterns) {
            if (pattern.route.equals(rt)) {
                list.add(pattern.toJson());
            }
        }
        return list.size() == 0 ? error("No data found for parameter") : reply("ptr", list);
    }

    private JsonObject vehicles(List<String> vids, List<String> routes) {
        String time = format(now());
        JsonArray list = new JsonArray();
        for (Bus bus : buses(now())) {
            if (vids.contains(bus.vid) || routes.contains(bus.pattern.route)) {
                list.add(bus.toJson(time));
            }
        }
        return list.size() == 0 ? error("No arrival times") : reply("vehicle", list);
    }

    private JsonObject predictions(String stopId, String rt, String vid) {
        List<JsonObject> found = new ArrayList<>();
        for (Bus bus : buses(now())) {
            if (vid != null ? bus.vid.equals(vid) : rt == null || bus.pattern.route.equals(rt)) {
                for (Point stop : bus.pattern.points) {
                    if (stop.stopId != null && (vid != null || stop.stopId.equals(stopId))) {
                        found.add(prediction(bus, stop));
                    }
                }
            }
        }
        found.sort(Comparator.comparingInt(p -> p.get("dstp").getAsInt()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list.size() == 0 ? error("No arrival times") : reply("prd", list);
    }

    private JsonObject prediction(Bus bus, Point stop) {
        double feet = stop.pdist - bus.pdist;
        if (feet < 0) {
            feet += bus.pattern.length;
        }
        int minutes = (int) Math.round(feet / (bus.mph * 88));
        long now = now();
        JsonObject p = new JsonObject();
        p.addProperty("tmstmp", format(now));
        // Every prediction is typed A (arrival) and none is marked delayed, while the real service
        // also gives D for departures and flags delays.
        p.addProperty("typ", "A");
        p.addProperty("stpnm", stop.stopName);
        p.addProperty("stpid", stop.stopId);
        p.addProperty("vid", bus.vid);
        p.addProperty("dstp", (int) feet);
        p.addProperty("rt", bus.pattern.route);
        p.addProperty("rtdd", bus.pattern.route);
        p.addProperty("rtdir", bus.pattern.direction);
        p.addProperty("des", bus.pattern.points.get(bus.pattern.points.size() - 1).stopName);
        p.addProperty("prdtm", format(now + minutes * 60000L));
        p.addProperty("dly", false);
        p.addProperty("dyn", "0");
        p.addProperty("prdctdn", minutes <= 1 ? "DUE" : String.valueOf(minutes));
        p.addProperty("zone", "");
        return p;
    }

    private JsonObject bulletins(List<String> routes, String stopId, String direction) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("bulletins")) {
            for (JsonElement service : element.getAsJsonObject().getAsJsonArray("srvc")) {
                JsonObject s = service.getAsJsonObject();
                // an entry that names no route and no stop makes the bulletin system-wide
                boolean systemWide = s.get("rt").getAsString().isEmpty() && s.get("stpid").getAsString().isEmpty();
                if (systemWide || (routes.isEmpty() || routes.contains(s.get("rt").getAsString()))
                        && (stopId == null || stopId.equals(s.get("stpid").getAsString()))
                        && (direction == null || s.get("rtdir").getAsString().isEmpty() || direction.equals(s.get("rtdir").getAsString()))) {
                    list.add(element);
                    break;
                }
            }
        }
        return list.size() == 0 ? error("No data found for parameter") : reply("sb", list);
    }

    /** Every bus where it is at the given time. */
    List<Bus> buses(long millis) {
        List<Bus> buses = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            JsonObject v = element.getAsJsonObject();
            for (Pattern pattern : patterns) {
                if (pattern.route.equals(v.get("rt").getAsString()) && pattern.direction.equals(v.get("dir").getAsString())) {
                    buses.add(new Bus(v, pattern, millis));
                }
            }
        }
        return buses;
    }

    private static JsonObject reply(String key, JsonArray list) {
        JsonObject body = new JsonObject();
        body.add(key, list);
        return body;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("msg", message);
        JsonArray list = new JsonArray();
        list.add(error);
        return reply("error", list);
    }

    // ---- analytics server ----

    private void analytics(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if ("POST".equals(exchange.getRequestMethod())) {
            pings.add("POST " + exchange.getRequestURI());
            send(exchange, 200, "text/plain", "OK");
        } else if ("10".equals(query.get("process"))) {
            send(exchange, 200, "text/plain", dataReply != null ? dataReply : refreshData());
        } else if ("11".equals(query.get("process"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("version", version);
            send(exchange, 200, "application/json", reply.toString());
        } else {
            send(exchange, 404, "text/plain", "unknown process");
        }
    }

    /** Stops, one line per route, direction and stop, then "#####", a header line and one line per route. */
    private String refreshData() {
        StringBuilder stops = new StringBuilder();
        StringBuilder routes = new StringBuilder("RouteId,Name,Color,Directions");
        int line = 0;
        for (JsonElement element : data.getAsJsonArray("routes")) {
            JsonObject route = element.getAsJsonObject();
            routes.append("\r\n").append(route.get("id").getAsString()).append(',').append(route.get("name").getAsString())
                    .append(',').append(route.get("color").getAsString());
            for (JsonElement direction : route.getAsJsonArray("directions")) {
                routes.append(',').append(direction.getAsString());
            }
        }
        for (Pattern pattern : patterns) {
            for (Point stop : pattern.points) {
                if (stop.stopId != null) {
                    stops.append(line == 0 ? "" : "\r\n").append(line++).append(',').append(stop.stopId).append(',').append(stop.stopName)
                            .append(',').append(stop.lat).append(',').append(stop.lon).append(",0,")
                            .append(pattern.route).append(',').append(pattern.direction);
                }
            }
        }
        return stops + "#####" + routes;
    }

    /** The offers within two miles of the point, nearest first. */
    private void rewards(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        double lat = Double.parseDouble(query.get("latitude"));
        double lon = Double.parseDouble(query.get("longitude"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("offers")) {
            JsonObject offer = element.getAsJsonObject();
            if (feet(lat, lon, offer.get("latitude").getAsDouble(), offer.get("longitude").getAsDouble()) < 2 * 5280) {
                near.add(offer);
            }
        }
        near.sort(Comparator.comparingDouble(o -> feet(lat, lon, o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble())));
        JsonArray list = new JsonArray();
        for (JsonObject offer : near) {
            JsonObject copy = offer.deepCopy();
            copy.addProperty("latitude", offer.get("latitude").getAsString());
            copy.addProperty("longitude", offer.get("longitude").getAsString());
            list.add(copy);
        }
        send(exchange, 200, "application/json", list.toString());
    }

    // ---- shared ----

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A comma list, empty entries (a trailing comma) dropped. */
    static List<String> list(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (!item.isEmpty()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyyMMdd HH:mm").format(new Date(millis));
    }

    static double feet(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 20902231 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** One direction of a route: its stops in order, with a way point between each two. */
    static class Pattern {
        final String route;
        final String direction;
        final int pid;
        final List<Point> points = new ArrayList<>();
        double length;

        Pattern(JsonObject route, int index, JsonObject stops) {
            this.route = route.get("id").getAsString();
            this.direction = route.getAsJsonArray("directions").get(index).getAsString();
            this.pid = Integer.parseInt(this.route) * 10 + index + 1;
            List<JsonElement> ids = new ArrayList<>();
            route.getAsJsonArray("stops").forEach(ids::add);
            if (index == 1) {
                Collections.reverse(ids);
            }
            for (JsonElement id : ids) {
                JsonArray stop = stops.getAsJsonArray(id.getAsString());
                Point point = new Point(stop.get(1).getAsDouble(), stop.get(2).getAsDouble(), id.getAsString(), stop.get(0).getAsString());
                if (!points.isEmpty()) {
                    Point last = points.get(points.size() - 1);
                    add(new Point((last.lat + point.lat) / 2, (last.lon + point.lon) / 2, null, null));
                }
                add(point);
            }
        }

        private void add(Point point) {
            if (!points.isEmpty()) {
                Point last = points.get(points.size() - 1);
                length += feet(last.lat, last.lon, point.lat, point.lon);
            }
            point.pdist = length;
            points.add(point);
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("pid", pid);
            json.addProperty("ln", length);
            json.addProperty("rtdir", direction);
            JsonArray list = new JsonArray();
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                JsonObject p = new JsonObject();
                p.addProperty("seq", i + 1);
                p.addProperty("lat", point.lat);
                p.addProperty("lon", point.lon);
                p.addProperty("typ", point.stopId == null ? "W" : "S");
                if (point.stopId != null) {
                    p.addProperty("stpid", point.stopId);
                    p.addProperty("stpnm", point.stopName);
                }
                p.addProperty("pdist", point.pdist);
                list.add(p);
            }
            json.add("pt", list);
            return json;
        }
    }

    static class Point {
        final double lat, lon;
        final String stopId, stopName;
        double pdist;

        Point(double lat, double lon, String stopId, String stopName) {
            this.lat = lat;
            this.lon = lon;
            this.stopId = stopId;
            this.stopName = stopName;
        }
    }

    /** A bus where its loop along its pattern has brought it at the given time. */
    static class Bus {
        final String vid;
        final Pattern pattern;
        final int mph;
        final double pdist, lat, lon, heading;

        Bus(JsonObject vehicle, Pattern pattern, long millis) {
            this.vid = vehicle.get("vid").getAsString();
            this.pattern = pattern;
            this.mph = vehicle.get("mph").getAsInt();
            double run = vehicle.get("start").getAsDouble() * pattern.length + mph * 5280 / 3600.0 * (millis / 1000.0);
            pdist = run % pattern.length;
            int i = 1;
            while (i < pattern.points.size() - 1 && pattern.points.get(i).pdist < pdist) {
                i++;
            }
            Point from = pattern.points.get(i - 1), to = pattern.points.get(i);
            double f = (pdist - from.pdist) / (to.pdist - from.pdist);
            lat = from.lat + f * (to.lat - from.lat);
            lon = from.lon + f * (to.lon - from.lon);
            double y = Math.sin(Math.toRadians(to.lon - from.lon)) * Math.cos(Math.toRadians(to.lat));
            double x = Math.cos(Math.toRadians(from.lat)) * Math.sin(Math.toRadians(to.lat))
                    - Math.sin(Math.toRadians(from.lat)) * Math.cos(Math.toRadians(to.lat)) * Math.cos(Math.toRadians(to.lon - from.lon));
            heading = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        }

        JsonObject toJson(String time) {
            JsonObject json = new JsonObject();
            json.addProperty("vid", vid);
            json.addProperty("tmstmp", time);
            json.addProperty("lat", String.format(java.util.Locale.ROOT, "%.6f", lat));
            json.addProperty("lon", String.format(java.util.Locale.ROOT, "%.6f", lon));
            json.addProperty("hdg", String.valueOf(Math.round(heading)));
            json.addProperty("pid", String.valueOf(pattern.pid));
            json.addProperty("rt", pattern.route);
            json.addProperty("des", pattern.points.get(pattern.points.size() - 1).stopName);
            json.addProperty("dly", false);
            json.addProperty("spd", mph);
            json.addProperty("zone", "");
            json.addProperty("pdist", Math.round(pdist));
            json.addProperty("mode", 1);
            return json;
        }
    }
}
