/*
 * Shows one bus stop on a map with the live positions of the buses predicted to arrive there and
 * the shapes of their routes. Once the map is ready it places the stop marker and fetches
 * predictions. Each prediction response triggers a vehicle fetch, which moves or adds bus markers,
 * and a one-time pattern fetch per route, which draws a polyline. A CountDownTimer started in
 * onViewCreated repeats the prediction fetch until onDestroyView cancels it. The stop's prediction
 * list and the marker and vehicle maps keyed by vehicle id are shared by these callbacks and by
 * the info window adapter, which uses a marker's title to find what to show.
 */
package com.calmezo.grtc.ui.fragments.stops;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.models.Pattern;
import com.calmezo.grtc.models.PatternPoint;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays details about a selected bus stop.
 * Steps:
 * First, predictions are loaded for a bus stop. For a particular stop, there can be any number of predictions.
 * each prediction consists of a route, vehicle(which is scheduled to stop at our stop), expected arrival time
 * and more...
 * Once predictions are loaded, it loads list of vehicles for which we got predictions. This API will give
 * list of vehicles with their current locations.
 * Pattern points are loaded once for each route found in the predictions and the route is drawn.
 */
public class StopDetailsFragment extends BaseTabFragment {
    /**
     * Null until onMapReady runs; the network callbacks and addStopMarker check it before drawing,
     * because responses can arrive before the map exists.
     */
    private GoogleMap mGoogleMap;
    private MapView mapView;
    private BusStop stop;
    /**
     * The stop's own marker, kept so addStopMarker can remove the previous one before it adds a
     * new one.
     */
    private Marker busMarker;
    /**
     * Route passed in through the arguments; only the stop branch of the info window reads it.
     */
    private BusRoute route;
    private List<BusRoute> routes = new ArrayList<>();
    /**
     * Every locally stored route keyed by route id, filled in onViewCreated; used to resolve a
     * prediction's route and to pick a polyline colour.
     */
    private Map<String, BusRoute> routesMap = new HashMap<>();
    /**
     * Route ids whose pattern has already been requested, so each route is fetched once across
     * refreshes; values can be null, see getPredictions.
     */
    private Map<String, BusRoute> routesWithLoadedPatterns = new HashMap<>();

    //Timer to refresh the vehicle location
    private CountDownTimer vehicleLocationUpdater = new CountDownTimer(60000, 10000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getPredictions();
        }

        @Override
        public void onFinish() {
            this.start();
        }
    };
    private CustomInfoWindow customInfoWindow = new CustomInfoWindow();

    /**
     * When MAP is ready, we will start getting predictions
     */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Assigned first because addStopMarker and the network callbacks test it for null
            // before they draw.
            mGoogleMap = googleMap;
            getPredictions();

            //enable or disable different features of map
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setCompassEnabled(false);
            // Vehicle and stop markers get their popup view from CustomInfoWindow.
            mGoogleMap.setInfoWindowAdapter(customInfoWindow);

            //Add Bus stop marker, this way user will know where is bus stop is located
            addStopMarker();
        }
    };

    //Vehicle id vs actual marker objects on map
    private Map<String, Marker> vehicleMarkers = new HashMap<>();

    //Vehicle information, which will be used to display in popup window
    private Map<String, Object> vehicleMarkersInfo = new HashMap<>();

    /**
     * Stores the stop and route as serializable arguments under the keys that onViewCreated reads
     * back; the stop's name, id and coordinates are used throughout the fragment.
     */
    public static StopDetailsFragment instance(BusStop stop, BusRoute route) {
        StopDetailsFragment stopDetailsFragment = new StopDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", route);
        bundle.putSerializable("stop", stop);
        stopDetailsFragment.setArguments(bundle);
        return stopDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_stop_details, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the id lookup from every stored route before any prediction arrives, so
        // getPredictions and getPatterns can resolve route ids.
        routes.addAll(BusRoute.getRoutes());
        for (BusRoute route : routes) {
            routesMap.put(route.getRouteId(), route);
        }
        route = (BusRoute) getArguments().getSerializable("route");
        stop = (BusStop) getArguments().getSerializable("stop");
        addBackButtonPurple();
        setActionBarBackgroundColor(getColorRes(R.color.purple_light));
        setTitle("");
        // The stop name is shown in a custom single-line view placed as the left action bar button
        // and truncated with an ellipsis, while the regular title is left blank.
        FontTextView stopName = new FontTextView(getActivity());
        stopName.setTextSize(R.dimen.textsize_medium);
        stopName.setTypeface("roboto_medium");
        stopName.setText(stop.getStopName());
        stopName.setTextColor(getColorRes(R.color.black));
        stopName.setGravity(Gravity.CENTER);
        stopName.setMaxLines(1);
        stopName.setEllipsize(TextUtils.TruncateAt.END);
        stopName.setPadding(getDimen(R.dimen.padding_small), 0, 0, 0);
        addLeftButton(stopName);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // The map is set up only when Play Services is available; otherwise mGoogleMap stays null,
        // so vehicle responses return early and polylines are not drawn.
        if (Utils.checkPlayServices(getActivity())) {
            initMap(savedInstanceState);
        }
        // The timer starts whether or not the map is ready, so predictions are fetched even while
        // the map loads.
        vehicleLocationUpdater.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops timer ticks from calling getPredictions after the view is gone.
        vehicleLocationUpdater.cancel();
        mapView.onDestroy();
    }

    /**
     * Get bus information
     */
    private void getVehicles() {
        // Joins the vehicle ids of at most the first 10 predictions with commas. Example:
        // predictions A, B, C give "A,B,C", because a comma follows index i only while i is below
        // min(3, 10) - 1 = 2; with 12 predictions only the first 10 ids are sent, with 9 commas.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < stop.getStopPredictions().size() && i < 10; i++) {
            Prediction prediction = stop.getStopPredictions().get(i);
            ids.append(prediction.getVehicleId());
            if (i < Math.min(stop.getStopPredictions().size(), 10) - 1) {
                ids.append(",");
            }
        }
        RouteService.getVehicles(getBaseActivity(), "" + ids, new Callback<Vehicle>() {
            @Override
            public void call(Vehicle vehicle) {
                // Without a map yet there is nowhere to draw; a tick after onMapReady draws them.
                if (mGoogleMap == null) {
                    return;
                }
                // Rebuilt from each response, so the info window finds only vehicles in the latest
                // list; a marker whose vehicle is missing now finds no entry.
                vehicleMarkersInfo.clear();
                // While no vehicle marker exists yet, every returned vehicle gets a new marker,
                // and its estimated time comes from the prediction with the same id, the last
                // match winning if several match.
                if (vehicleMarkers.isEmpty()) {
                    for (int i = 0; i < vehicle.getVehicle().size(); i++) {
                        Vehicle v = vehicle.getVehicle().get(i);
                        for (Prediction pred : stop.getStopPredictions()) {
                            if (pred.getVehicleId().equalsIgnoreCase(v.getId())) {
                                v.setEstimatedTime(pred.getExpectedArrivalTime());
                            }
                        }
                        vehicleMarkersInfo.put(v.getId(), v);
                        // The marker title is the vehicle id, which removeDeprecatedMarkers and
                        // CustomInfoWindow use to match the marker back; latitude, longitude and
                        // heading arrive as strings, and the heading becomes the icon rotation.
                        vehicleMarkers.put(v.getId(), addVehicleMarkers(new LatLng(Double.parseDouble(v.getLat()),
                                        Double.parseDouble(v.getLon())),
                                R.drawable.bg_teal_muted, v.getId(), Float.parseFloat(v.getMovingDirection())));
                    }
                } else {
                    // On later responses existing markers are moved to the new position, and
                    // markers are added only for vehicles not seen before; the time comes from
                    // getBusPredictionTime, which yields "0" when no prediction matches.
                    for (int i = 0; i < vehicle.getVehicle().size(); i++) {
                        Vehicle v = vehicle.getVehicle().get(i);
                        v.setEstimatedTime(getBusPredictionTime(v.getId()));
                        vehicleMarkersInfo.put(v.getId(), v);
                        Marker vehicleMarker = vehicleMarkers.get(v.getId());
                        if (vehicleMarker != null) {
                            vehicleMarker.setPosition(new LatLng(Double.parseDouble(v.getLat()),
                                    Double.parseDouble(v.getLon())));
                        } else {
                            vehicleMarkers.put(v.getId(), addVehicleMarkers(new LatLng(Double.parseDouble(v.getLat()),
                                            Double.parseDouble(v.getLon())),
                                    R.drawable.bg_teal_muted, v.getId(), Float.parseFloat(v.getMovingDirection())));
                        }
                    }
                }
                /**
                 * There are some buses which are no longer active, if we see any marker on map which
                 * is of a vehicle which is not part of returned list, it means that vehicle is no longer active
                 */
                removeDeprecatedMarkers(vehicle.getVehicle());
            }

            // Failures are ignored; markers keep their last positions until a later tick succeeds.
            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * Get bus estimated time based on vehicle id, returns "0" if no prediction matches
     */
    private String getBusPredictionTime(String id) {
        // Scans the current predictions, matching ids without regard to case; the first match
        // wins.
        for (Prediction pred : stop.getStopPredictions()) {
            if (pred.getVehicleId().equalsIgnoreCase(id)) {
                return pred.getExpectedArrivalTime();
            }
        }
        return "0";
    }

    /**
     * A marker counts as deprecated when no vehicle in the latest response has an id equal to its
     * title, ignoring case. Such markers are not removed: they stay on the map and in
     * vehicleMarkers with a muted icon, and if that vehicle returns in a later response its marker
     * is moved but keeps the muted icon.
     */
    public void removeDeprecatedMarkers(ArrayList<Vehicle> activeVehicles) {
        ArrayList<Marker> deprecatedMarkers = new ArrayList<>();
        for (Map.Entry<String, Marker> marker : vehicleMarkers.entrySet()) {
            // Closes every vehicle marker's info window on each refresh; the map renders an info
            // window's view when it is shown, so an open one would keep the old data.
            marker.getValue().hideInfoWindow();
            boolean isDeprecated = true;
            for (Vehicle vehicle : activeVehicles) {
                if (vehicle.getId().equalsIgnoreCase(marker.getValue().getTitle())) {
                    isDeprecated = false;
                    break;
                }
            }
            if (isDeprecated) {
                deprecatedMarkers.add(marker.getValue());
            }
        }
        for (Marker marker : deprecatedMarkers) {
            marker.hideInfoWindow();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_route_tealblue_muted));
        }
    }

    /**
     * Fetches predictions for this stop, then in the callback replaces the stop's prediction list,
     * starts the vehicle fetch and requests patterns for routes not yet requested; it is called
     * from onMapReady and from each timer tick.
     */
    public void getPredictions() {
        getView().performClick();
        RouteService.getPredictions(getBaseActivity(), null, "" + stop.getStopId(), new Callback<Prediction>() {
            @Override
            public void call(Prediction prediction) {
                // The stored list is replaced before getVehicles runs, because both the vehicle
                // callback and getBusPredictionTime read predictions from the stop.
                stop.getStopPredictions().clear();
                stop.setStopPredictions(prediction.getPredictions());
                getVehicles();
                for (Prediction pred : stop.getStopPredictions()) {
                    // A route id missing from routesMap is stored with a null value, so this check
                    // stays null and getPatterns is called again on later refreshes, returning at
                    // once for the null route.
                    if (routesWithLoadedPatterns.get(pred.getRouteId()) == null) {
                        System.out.println("Load Pattern.....");
                        getPatterns(routesMap.get(pred.getRouteId()));
                        routesWithLoadedPatterns.put(pred.getRouteId(), routesMap.get(pred.getRouteId()));
                    } else {
                        System.out.println("Already Loaded.....");
                    }
                }
            }

            // A failed request leaves the previous predictions in place.
            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * Requests the route's pattern points and joins the points of all its patterns, in order, into
     * one polyline 15 pixels wide.
     */
    private void getPatterns(final BusRoute route) {
        // A route missing from local storage has no pattern to draw.
        if (route == null) {
            return;
        }
        RouteService.getRoutePoints(getBaseActivity(), route.getRouteId(), new Callback<Pattern>() {
            @Override
            public void call(Pattern pattern) {
                PolylineOptions polylineOptions = new PolylineOptions();
                for (Pattern routePattern : pattern.getPatterns()) {
                    for (PatternPoint point : routePattern.getPoints()) {
                        polylineOptions.add(new LatLng(point.getLat(), point.getLon()));
                    }
                }
                polylineOptions.width(15);

                BusRoute storedRoute = routesMap.get(route.getRouteId());
                // Uses the stored route's colour string, parsed by Color.parseColor; without a
                // stored route or colour the line is grey.
                if (storedRoute != null && storedRoute.getRouteColor() != null) {
                    polylineOptions.color(Color.parseColor(storedRoute.getRouteColor()));
                } else {
                    polylineOptions.color(getColorRes(R.color.grey_medium));
                }
                // If the map is not ready yet the polyline is dropped, and because the route is
                // already marked in routesWithLoadedPatterns it is not requested again.
                if (mGoogleMap != null) {
                    mGoogleMap.addPolyline(polylineOptions);
                }
            }

            // On failure nothing is drawn, and the route stays marked as requested, so it is not
            // fetched again.
            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * Forwards onCreate and onResume to the MapView, initialises the Maps SDK and asks for the map
     * asynchronously, so mapReadyCallback runs once the map is ready; an initialisation failure is
     * only printed, and getMapAsync is still called.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            MapsInitializer.initialize(getTabsActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(mapReadyCallback);

    }

    /**
     * This and the lifecycle methods below pass each event on to mapView, because a MapView
     * depends on its host to forward them.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Add Bus stop marker
     */
    private void addStopMarker() {
        // Does nothing without a map; otherwise it replaces any earlier stop marker and moves the
        // camera to the stop at zoom level 16 without animation.
        if (mGoogleMap != null) {
            if (busMarker != null) {
                busMarker.remove();
            }
            LatLng location = new LatLng(stop.getLatitude(), stop.getLongitude());
            // The stop name used as the title has no entry in vehicleMarkersInfo unless it equals
            // a vehicle id, so the info window shows the stop branch for this marker.
            busMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_pressed))
                    .position(location).title(stop.getStopName()));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
        }
    }

    /**
     * Add a vehicle marker on the map with the given icon, title and rotation
     */
    private Marker addVehicleMarkers(LatLng location, int iconResId, String label, Float angle) {

        // Dereferences mGoogleMap directly, so callers must have checked it; angle is the marker
        // rotation in degrees.
        return mGoogleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(iconResId))
                .position(location).title(label).rotation(angle));
    }

    /**
     * Sets up the contents for each window
     */
    public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

        private LayoutInflater layoutInflater;

        /**
         * @param marker - The marker whose info window is being populated.
         * @return Returns the view that appears in the info window popup.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map call getInfoContents, which also returns null, so a
            // marker with an empty title gets the default window.
            if (StringUtils.isEmpty(marker.getTitle())) {
                return null;
            }
            layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //render content
            Object markerInfo = vehicleMarkersInfo.get(marker.getTitle());
            View infoWindow = layoutInflater.inflate(R.layout.bus_info_window, null);
            // A title with a Vehicle entry shows that bus; any other title, such as the stop
            // marker's or that of a vehicle missing from the latest response, shows the stop id
            // and the fragment's route instead.
            if (markerInfo instanceof Vehicle) {
                Vehicle vehicle = null;
                if (markerInfo != null) {
                    vehicle = (Vehicle) markerInfo;
                } else {
                    return null;
                }
                ((FontTextView) infoWindow.findViewById(R.id.busNoTv)).setText("BUS# " + vehicle.getId());
                ((FontTextView) infoWindow.findViewById(R.id.routeNoTv)).setText(vehicle.getRouteId());
                // Falls back to the vehicle's destination address when the route is not stored
                // locally.
                BusRoute route = BusRoute.getRoute(vehicle.getRouteId());
                if (route != null) {
                    ((FontTextView) infoWindow.findViewById(R.id.routeNameTv)).setText(route.getRouteName());
                } else {
                    ((FontTextView) infoWindow.findViewById(R.id.routeNameTv)).setText(vehicle.getDestinationAddress());
                }
                ((FontTextView) infoWindow.findViewById(R.id.estArrivalTimeTv)).setText(vehicle.getEstimatedTime());
            } else {
                ((FontTextView) infoWindow.findViewById(R.id.busNoTv)).setText("STOP# " + stop.getStopId());
                ((FontTextView) infoWindow.findViewById(R.id.routeNoTv)).setText("" + StopDetailsFragment.this.route.getRouteId());
                ((FontTextView) infoWindow.findViewById(R.id.routeNameTv)).setText(StopDetailsFragment.this.route.getRouteName());
                // The arrival time views are made invisible rather than gone, so the layout keeps
                // its size.
                infoWindow.findViewById(R.id.estArrivalTimeTv).setVisibility(View.INVISIBLE);
                infoWindow.findViewById(R.id.estArrivalTimeUnitTv).setVisibility(View.INVISIBLE);
            }
            return infoWindow;
        }

        /**
         * Returning null here lets the map use its default contents whenever getInfoWindow also
         * returns null.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
