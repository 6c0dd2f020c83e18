/*
 * Keeps a list of live vehicle positions for a set of bus routes and shows them as items in a map
 * ClusterManager. A CountDownTimer re-arms itself in onFinish. On each tick, when routes exist and
 * the network is up, it clears the vehicle list and markers and asks RouteService for vehicles on
 * the first ten route ids. The callback merges the response into vehicles, rebuilds the vehicle
 * items on the cluster manager through an AsyncTask, then drops markers whose title matches no
 * vehicle. isTrackingStarted gates the timer, new requests and merging, so stopTracking halts
 * polling and late merges. No markers are drawn until startTracking(map, manager) has set the map
 * and cluster manager.
 */
package com.calmezo.grtc.tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.models.BusStopClusterItem;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusTracking {

    private GoogleMap googleMap;
    private Context context;
    private ClusterManager clusterManager;
    /**
     * Shared by the timer, the merge in updateVehicles and lookups in getVehicle. The timer clears
     * it before each fetch, but fetches started by updateRoutes or updateStops merge into whatever
     * it already holds.
     */
    private List<Vehicle> vehicles;
    private List<Prediction> predictions;
    private List<BusRoute> routes;
    private List<BusStop> stops;
    /**
     * Read by removeDeprecatedMarkers, which matches each value's title against vehicle ids; the
     * timer clears it on every tick.
     */
    private Map<String, BusStopClusterItem> markers;

    private boolean deleteDeprecatedMarkers;
    private boolean isTrackingStarted;

    // Polls every 15 seconds and restarts itself after each minute
    private CountDownTimer timer = new CountDownTimer(60000L, 15000L) {

        @Override
        public void onTick(long millisUntilFinished) {

            // Cancelling from inside the tick also stops onFinish from running, so the timer does
            // not re-arm itself.
            if (context == null || !isTrackingStarted) {
                this.cancel();
                return;
            }

            if (!routes.isEmpty() && Utils.isNetworkAvailable(context)) {
                // Emptied before the fetch so the response rebuilds the list: updateVehicles then
                // appends every returned vehicle instead of merging it into stale entries.
                vehicles.clear();
                markers.clear();
                getVehicleLocations(getRouteIds(routes));
            }
        }

        @Override
        public void onFinish() {
            timer.start();
        }
    };

    /**
     * Only the context is set here. The map and cluster manager stay null until startTracking(map,
     * manager), and until then updateVehicleMarkers does nothing.
     */
    public BusTracking(Context context, boolean deleteDeprecated) {
        this.context = context;
        this.vehicles = new ArrayList<>();
        this.predictions = new ArrayList<>();
        this.routes = new ArrayList<>();

        this.stops = new ArrayList<>();

        this.markers = new HashMap<>();

        this.deleteDeprecatedMarkers = deleteDeprecated;

    }

    public void startTracking(GoogleMap map, ClusterManager manager) {

        System.out.println("I am here ... BusTacking... startTracking...."+ routes);
        // A second call is ignored, so the map and manager passed the first time stay in use;
        // stopTracking must run before new ones can be set.
        if (isTrackingStarted) {
            return;
        }

        isTrackingStarted = true;

        googleMap = map;
        clusterManager = manager;

        if (!routes.isEmpty() && Utils.isNetworkAvailable(context)) {

            System.out.println("I am here ... BusTacking... startTracking..."+ routes.size());
            // Fetches at once instead of waiting for the first timer tick.
            getVehicleLocations(getRouteIds(routes));
        }

        timer.start();
    }

    /**
     * Starts the tracking timer without setting the map and cluster manager
     */
    public void startTracking() {

        // There is no already-started check here, and googleMap is left as it was, so without an
        // earlier startTracking(map, manager) fetches still merge vehicles but draw nothing.
        isTrackingStarted = true;
        timer.start();
    }

    public void stopTracking() {

        // Cleared before cancelling, so getVehicleLocations refuses new requests and
        // updateVehicles drops any response still in flight.
        isTrackingStarted = false;

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Replaces the route list in place and, while tracking, fetches right away for the new routes
     * rather than waiting for the next tick.
     */
    public void updateRoutes(List<BusRoute> routes) {

        this.routes.clear();
        this.routes.addAll(routes);

        if (isTrackingStarted) {
            getVehicleLocations();
        }
    }

    /**
     * Replaces routes with this one route but starts no fetch; the next timer tick picks it up.
     */
    public void updateRoute(BusRoute route) {
        this.routes.clear();
            this.routes.add(route);
    }

    /**
     * The fetch started here still uses routes, not stops, because vehicles are requested by route
     * id only.
     */
    public void updateStops(List<BusStop> stops) {
        this.stops.clear();
        this.stops.addAll(stops);

        if (isTrackingStarted) {
            getVehicleLocations();
        }
    }

    /**
     * Like updateRoute, replaces stops with one item and starts no fetch.
     */
    public void updateStop(BusStop stop) {
        this.stops.clear();
        this.stops.add(stop);
    }

    /**
     * Builds a comma separated list of at most 10 route ids
     */
    public String getRouteIds(List<BusRoute>  list) {

        StringBuilder routeIds = new StringBuilder();
        for (int i=0; i<list.size() && i<10; i++) {

            BusRoute route = list.get(i);
            routeIds.append(route.getRouteId());

            // No comma after the last item or after the tenth. With 12 routes, i runs 0 to 9 and i
            // < 9 blocks the comma at i = 9, giving 10 ids and 9 commas. Routes 7 and 8 give
            // "7,8", and an empty list gives an empty string.
            if (i < list.size() - 1 && i < 9) {
                routeIds.append(",");
            }
        }

        return routeIds.toString();
    }

    private void getVehicleLocations(String routeIds) {

        // An empty id list or stopped tracking means no network call at all.
        if (StringUtils.isEmpty(routeIds) || !isTrackingStarted) {
            return;
        }
        RouteService.getVehiclesByRouteIds(context, routeIds, new Callback<Vehicle>() {
            @Override
            public void call(Vehicle result) {

                System.out.println("I am here ... BusTacking... getVehicleLocations...."+ result);
                // Order matters: vehicles are merged first, markers are rebuilt from the merged
                // list, and only then are markers with no matching vehicle removed.
                updateVehicles(result.getVehicle());
                updateVehicleMarkers();
                removeDeprecatedMarkers(vehicles);
            }

            // Failures are dropped; while the timer runs, the next tick simply asks again.
            @Override
            public void error(String message) {
            }
        });
    }

    /**
     * Derives the id list from the current routes; updateRoutes and updateStops go through here.
     */
    public void getVehicleLocations( ) {

        String routeIds = getRouteIds(routes);
        getVehicleLocations(routeIds);

    }


    /**
     *Method used to add the new vehicles detected by the server polling
     *
     * @param result
     */
    private void updateVehicles(List<Vehicle> result) {

        // A response that arrives after stopTracking is discarded, and so is the empty Vehicle
        // that stands for "No arrival times".
        if (!isTrackingStarted || result == null) {
            return;
        }

        // Each incoming vehicle is matched against the current list by id, ignoring case.
        // Duplicates within one response collapse too, because the first copy is appended and the
        // next one then matches it.
        for (Vehicle v : result) {

            System.out.println("I am here ... BusTacking... updateVehicles...." + v.getId());

            boolean matchFound = false;
            for (Vehicle vv : vehicles) {
                // Every existing vehicle, matched or not, is flagged as already added and gets its
                // estimated time reset. This happens once for each incoming vehicle.
                vv.setAlreadyAdded(true);
                vv.setEstimatedTime(getBusPredictionTime(vv.getId()));
                if (v.getId().equalsIgnoreCase(vv.getId())) {
                    // updated is true only when the stored lat or lon string differs from the
                    // reported one; either way the stored position takes the new values.
                    if (vv.getLat().equalsIgnoreCase(v.getLat()) && vv.getLon().equalsIgnoreCase(v.getLon())) {
                        vv.setUpdated(false);
                    } else {
                        vv.setUpdated(true);
                    }
                    vv.setLat(v.getLat());
                    vv.setLon(v.getLon());
                    matchFound = true;
                }
            }

            if (!matchFound) {
                // A vehicle not in the list is kept as the same object from the response, with its
                // estimated time filled in.
                v.setEstimatedTime(getBusPredictionTime(v.getId()));
                vehicles.add(v);
            }
        }
    }

    private void updateVehicleMarkers() {

        // Without a map nothing is drawn: vehicles are still merged, but no cluster items are
        // touched.
        if (googleMap == null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            // Copied here, on the main thread that changes vehicles, so that the worker iterates
            // a list nothing else touches.
            private final List<Vehicle> snapshot = new ArrayList<>(vehicles);

            @Override
            protected void onPreExecute() {
                if (clusterManager == null) {
                    return;
                }

                // The items are copied first because removeItem changes the algorithm's
                // collection, and removing while iterating that collection directly could throw.
                Collection<BusStopClusterItem> items = new ArrayList<>();
                items.addAll(clusterManager.getAlgorithm().getItems());

                for (BusStopClusterItem item : items) {
                    // Only vehicle items are removed; stop items in the same manager stay.
                    if (item.getData() instanceof Vehicle)
                    clusterManager.removeItem(item);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (clusterManager == null) {
                    return null;
                }
                try {
                    // Runs on a pool thread. A ConcurrentModificationException ends the loop,
                    // leaving only the items added so far until the next update.
                    for (Vehicle vehicle : snapshot) {

                        System.out.println("I am here ... BusTacking... temp...."+ vehicle.getId());
                        BusStopClusterItem item = new BusStopClusterItem(vehicle);
                        clusterManager.addItem(item);
                    }

                } catch (ConcurrentModificationException ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (clusterManager == null) {
                    return;
                }

                // Back on the main thread, cluster() redraws after the removals and additions
                // above.
                clusterManager.cluster();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Collects first and removes afterwards so the markers map is not changed while it is
     * iterated. A marker stays only if its title equals, ignoring case, the id of some vehicle in
     * vehicleList.
     */
    public void removeDeprecatedMarkers(List<Vehicle> vehicleList) {

        List<BusStopClusterItem> deprecatedMarkers = new ArrayList<>();
        for (Map.Entry<String, BusStopClusterItem> marker : markers.entrySet()) {

            boolean matchFound = false;
            for (Vehicle v : vehicleList) {
                if (v.getId().equalsIgnoreCase(marker.getValue().getTitle())) {
                    matchFound = true;
                    break;
                }
            }

            if (!matchFound) {
                deprecatedMarkers.add(marker.getValue());
            }
        }

        for (BusStopClusterItem item : deprecatedMarkers) {
            clusterManager.removeItem(item);
        }

        if (clusterManager != null) {
            clusterManager.cluster();
        }
    }

    /**
     * Linear search ignoring case. Returns null for an unknown id, including right after a tick
     * has cleared the list and before the response arrives.
     */
    public Vehicle getVehicle(String id) {

        for (Vehicle v : vehicles) {
            if (v.getId().equalsIgnoreCase( id)) {
                return  v;
            }
        }

        return null;
    }

    /**
     * Returns "0" for every id, so every estimated time set in updateVehicles is "0".
     */
    private String getBusPredictionTime(String vehicleId) {
        return "0";
    }
}
