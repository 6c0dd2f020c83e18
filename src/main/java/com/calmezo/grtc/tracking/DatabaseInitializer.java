/*
 * Fills and refreshes the local ReActiveAndroid tables Route, Stop and RouteDirection, either from
 * comma-separated raw resources or from lists passed in. Each load method parses one raw file line
 * by line into model objects. The matching populate method inserts those objects row by row with
 * ContentValues inside one transaction. The update methods instead clear a whole table and insert
 * the given list; the route and stop versions read favorites before the delete and call
 * addToFavorite(true) on them afterwards. Every method catches its own exceptions and either
 * prints or discards them, so callers get no error signal and a parse failure only yields a
 * shorter list.
 */
package com.calmezo.grtc.tracking;

import android.content.ContentValues;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.GrtcDatabase;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.database.RouteDirection;
import com.calmezo.grtc.database.Version;
import com.reactiveandroid.ReActiveAndroid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseInitializer {


    /**
     * Reads the asset in a single read into a buffer sized by available(), then decodes it as
     * UTF-8. An IOException prints its trace and returns an empty string.
     */
    private static String getJsonData(String fileName) {
        String json = "";
        try {
            InputStream is = GrtcApplication.getContext().getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
        return json;
    }


    /**
     * Columns by index: 1 stop id, parsed as int; 2 name; 3 latitude; 4 longitude; 6 route id; 7
     * direction. Columns 0 and 5 are not read. A line with fewer than eight fields, or a stop id
     * that is not a number, throws; the catch ends loading and returns the stops read before that
     * line.
     */
    private static List<BusStop> loadStopsFromFile() {
        List<BusStop> results = new ArrayList<>();
        try {
            InputStream inputStream = GrtcApplication.getContext().getResources().openRawResource(R.raw.routestops);

            if (inputStream != null) {
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader bufferedreader = new BufferedReader(inputreader);

                String line ;

                while (( line= bufferedreader.readLine()) != null) {
                    // A plain comma split, so a stop name that itself holds a comma shifts every
                    // later column by one.
                    String[] tokens = line.split(",");
                    BusStop model = new BusStop();
                    model.setStopId(Integer.parseInt(tokens[1]));
                    model.setStopName(tokens[2]);
                    model.setLatitude(tokens[3]);
                    model.setLongitude(tokens[4]);
                    model.setRouteId(tokens[6]);
                    model.setDirection(tokens[7]);
                    results.add(model);
                }

                inputStream.close();
            }

        } catch (Exception ignored) {
        }

        return results;
    }

    /**
     * Stores one Version record with the given id through the model's own save.
     */
    public static void createVersion(String id) {

        Version version = new Version();
        version.setVersionId(id);
        version.save();
    }


    /**
     * Parses the stops file, then inserts each stop into Stop within one transaction. Parse errors
     * are already swallowed by the loader, so a bad line only means fewer rows.
     */
    public static void populateRouteStops() {
        try {
            List<BusStop> stops = loadStopsFromFile();

                ReActiveAndroid.getDatabase(GrtcDatabase.class).beginTransaction();
            for (int ii = 0; ii < stops.size(); ii++) {
                BusStop stop = stops.get(ii);
                ContentValues values = new ContentValues();
                values.put("Name", stop.getStopName());
                values.put("RouteId", stop.getRouteId());
                values.put("StopId", stop.getStopId());
                // Coordinates are stored as numbers, which BusStop parsed already. Should anything
                // here throw, the finally below ends the transaction with nothing committed.
                values.put("Latitude", Double.valueOf(stop.getLatitude()));
                values.put("Longitude", Double.valueOf(stop.getLongitude()));
                values.put("Direction", stop.getDirection());
                values.put("Favorite", stop.getFavFlag());
                ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().insert("Stop", null, values);
            }
                // Reached only if every insert ran without throwing. The endTransaction in finally
                // then commits; otherwise the inserts are rolled back.
                ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().setTransactionSuccessful();

        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
                ReActiveAndroid.getDatabase(GrtcDatabase.class).endTransaction();
        }

    }

    /**
     * Columns per line: 1 route id, 2 name, 3 color.
     */
    public static List<BusRoute> loadRoutesFromFile() {

        List<BusRoute> results = new ArrayList<>();
        try {
            InputStream inputStream = GrtcApplication.getContext().getResources().openRawResource(R.raw.routes);
            // Checked before the reader is built; with no stream the empty list goes back to the
            // caller.
            if (inputStream==null)
                return results;

            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader bufferedreader = new BufferedReader(inputreader);
            results = new ArrayList<>();
            String line;

            // Parsing stops at the first line with fewer than four fields, keeping the routes read
            // before it.
            while ((line = bufferedreader.readLine()) != null) {
                String[] tokens = line.split(",");
                BusRoute model = new BusRoute();
                model.setRouteId(tokens[1]);
                model.setRouteName(tokens[2]);
                model.setRouteColor(tokens[3]);
                results.add(model);
            }

            inputStream.close();

        } catch (Exception ignored) {
        }

        return results;
    }


    /**
     * Reads the routes file and inserts each route into Route with RouteId, Name and Color in one
     * transaction.
     */
    public static void populateRoutes() {
        try {

            ReActiveAndroid.getDatabase(GrtcDatabase.class).beginTransaction();
            List<BusRoute> routeModels = loadRoutesFromFile();

            for (int ii = 0; ii < routeModels.size(); ii++) {
                BusRoute model = routeModels.get(ii);
                ContentValues values = new ContentValues();
                values.put("RouteId", model.getRouteId());
                values.put("Name", model.getRouteName());
                values.put("Color", model.getRouteColor());
                ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().insert("Route", null, values);
            }
            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().setTransactionSuccessful();
            ReActiveAndroid.getDatabase(GrtcDatabase.class).endTransaction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Unlike the other files, column 0 is read here: route id at index 0 and direction at index 1.
     * A line without a comma throws and ends loading.
     */
    private static List<RouteDirection> loadDirsFromFile() {
        List<RouteDirection> results = new ArrayList<>();
        try {
            InputStream inputStream = GrtcApplication.getContext().getResources().openRawResource(R.raw.routedir);

            if (inputStream != null) {
                InputStreamReader inputreader = new InputStreamReader(inputStream);
                BufferedReader bufferedreader = new BufferedReader(inputreader);

                String line;

                while ((line = bufferedreader.readLine()) != null) {
                    String[] tokens = line.split(",");
                    RouteDirection model = new RouteDirection();
                    model.setRouteId(tokens[0]);
                    model.setDirection(tokens[1]);
                    results.add(model);
                }
                inputStream.close();
            }

        } catch (Exception ignored) {
        }

        return results;
    }

    /**
     * Favorite for each inserted direction comes from the model's isFavorite.
     */
    public static void populateRouteDirections() {
        try {
            ReActiveAndroid.getDatabase(GrtcDatabase.class).beginTransaction();
            List<RouteDirection> directions = loadDirsFromFile();
            for (int ii = 0; ii < directions.size(); ii++) {
                RouteDirection direction = directions.get(ii);
                ContentValues values = new ContentValues();
                values.put("Direction", direction.getDirection());
                values.put("Favorite", direction.isFavorite());
                values.put("RouteId", direction.getRouteId());
                ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().insert("RouteDirection", null, values);
            }

            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().setTransactionSuccessful();
            ReActiveAndroid.getDatabase(GrtcDatabase.class).endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces every Route row with routeModels within one transaction.
     */
    public static void updateRoutes(List<BusRoute> routeModels) {
        try {
            ReActiveAndroid.getDatabase(GrtcDatabase.class).beginTransaction();

            // Read before the delete below, because the delete removes every Route row, favorites
            // included.
            List<BusRoute> favoriteRoutes = BusRoute.getFavoriteRoutes();
            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().delete("Route", null, null);

            for (int ii = 0; ii < routeModels.size(); ii++) {
                BusRoute model = routeModels.get(ii);
                ContentValues values = new ContentValues();
                values.put("RouteId", model.getRouteId());
                values.put("Name", model.getRouteName());
                values.put("Color", model.getRouteColor());
                ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().insert("Route", null, values);
            }

            // Each route that was a favorite before the refresh is passed to addToFavorite(true)
            // after the new rows exist, inside the same transaction.
            for (BusRoute route : favoriteRoutes) {
                route.addToFavorite(true);
            }
            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().setTransactionSuccessful();
            ReActiveAndroid.getDatabase(GrtcDatabase.class).endTransaction();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces every RouteDirection row with dirModels. No favorites are read back first, so the
     * Favorite column comes only from each model's isFavorite.
     */
    public static void updateRouteDirection(List<RouteDirection> dirModels) {
        try {

            ReActiveAndroid.getDatabase(GrtcDatabase.class).beginTransaction();

            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().delete("RouteDirection", null, null);

            for (int ii = 0; ii < dirModels.size(); ii++) {
                RouteDirection direction = dirModels.get(ii);
                ContentValues values = new ContentValues();
                values.put("Direction", direction.getDirection());
                values.put("Favorite", direction.isFavorite());
                values.put("RouteId", direction.getRouteId());
                ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().insert("RouteDirection", null, values);
            }

            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().setTransactionSuccessful();
            ReActiveAndroid.getDatabase(GrtcDatabase.class).endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same replace-and-restore steps as updateRoutes, applied to Stop and favorite stops.
     * Double.valueOf throws on a latitude or longitude that is not a number;
     * setTransactionSuccessful is then skipped, so the finally rolls back both the delete and the
     * inserts.
     */
    public static void updateRouteStops(List<BusStop> stops) {
        try {
            ReActiveAndroid.getDatabase(GrtcDatabase.class).beginTransaction();

            // Read before the delete, which removes every Stop row.
            List<BusStop> favStops = BusStop.getFavoriteStops();

            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().delete("Stop", null, null);

            for (int ii = 0; ii < stops.size(); ii++) {
                BusStop stop = stops.get(ii);
                ContentValues values = new ContentValues();
                values.put("Name", stop.getStopName());
                values.put("RouteId", stop.getRouteId());
                values.put("StopId", stop.getStopId());
                values.put("Latitude", Double.valueOf(stop.getLatitude()));
                values.put("Longitude", Double.valueOf(stop.getLongitude()));
                values.put("Direction", stop.getDirection());
                values.put("Favorite", stop.getFavFlag());
                ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().insert("Stop", null, values);
            }

            // Favorites from before the refresh are passed to addToFavorite(true) only after the
            // new rows are inserted.
            for (BusStop stop : favStops) {
                stop.addToFavorite(true);
            }
            ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ReActiveAndroid.getDatabase(GrtcDatabase.class).endTransaction();
        }
    }


}
