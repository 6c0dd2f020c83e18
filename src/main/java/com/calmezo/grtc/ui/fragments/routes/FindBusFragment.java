/*
 * Shows one route and one of its stops on a map and tracks the buses predicted to reach that stop.
 * Route and stop arrive as serialized fragment arguments; once the map is ready it places the stop
 * marker, draws the route path and starts a chain in which fresh stop predictions supply vehicle
 * ids, the vehicle fetch moves or adds bus markers, and buses missing from the latest reply are
 * greyed out. A self-restarting timer reruns that chain about every ten seconds until the view is
 * destroyed. Marker titles hold vehicle ids, which link each bus marker to the details its info
 * window shows.
 */
package com.calmezo.grtc.ui.fragments.routes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class FindBusFragment extends BaseTabFragment {
    private GoogleMap mGoogleMap;
    private MapView mapView;
    /**
     * Holds the stop's marker; addStopMarker removes any earlier one before adding the new one.
     */
    private Marker busMarker;
    private BusRoute route;
    private BusStop stop;
    private List<BusRoute> routes = new ArrayList<>();
    /**
     * Every known route keyed by route id, filled in onViewCreated; getPatterns reads the route
     * colour from it.
     */
    private Map<String, BusRoute> routesMap = new HashMap<>();
    /**
     * Ticks every 10 seconds, and onFinish restarts the 60-second run, so polling repeats until
     * onDestroyView cancels it.
     */
    private CountDownTimer vehicleLocationUpdater = new CountDownTimer(60000, 10000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick starts a new poll; before the map is ready the vehicle step returns
            // without drawing anything.
            getPredictions();
        }

        @Override
        public void onFinish() {
            start();
        }
    };
    /**
     * Bus markers keyed by vehicle id; entries stay even after a bus drops out of a reply, so a
     * bus that comes back reuses its marker.
     */
    private Map<String, Marker> vehicleMarkers = new HashMap<>();
    /**
     * Latest vehicle details keyed by id, rebuilt on every poll; the info window reads it, so a
     * greyed-out bus has no entry here.
     */
    private Map<String, Vehicle> vehicleMarkersInfo = new HashMap<>();


    /**
     * Stores the stop and route in the fragment arguments, where onViewCreated reads them back
     * under the same keys.
     */
    public static FindBusFragment instance(BusStop stop, BusRoute route) {
        FindBusFragment newFragment = new FindBusFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", route);
        bundle.putSerializable("stop", stop);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_find_bus, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // routesMap must be filled before the map is ready, because getPatterns looks up the route
        // colour there.
        routes.addAll(BusRoute.getRoutes());
        for (BusRoute route : routes)
            routesMap.put(route.getRouteId(), route);


        route = (BusRoute) getArguments().getSerializable("route");
        stop = (BusStop) getArguments().getSerializable("stop");
        // Polling starts here, before the map exists; callbacks that draw check for the map first.
        vehicleLocationUpdater.start();
        addBackButtonPurple();
        FontTextView tv = new FontTextView(getActivity());
        tv.setText(route.getRouteIdString());
        tv.setTextSize(R.dimen.textsize_normal);
        tv.setTextColor(getColorRes(R.color.white));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, getDimen(R.dimen._2sdp), 0, getDimen(R.dimen._2sdp));
        tv.setBackgroundColor(getColorRes(R.color.route_color));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(getDimen(R.dimen.margin_small));
        tv.setMinimumWidth(getDimen(R.dimen.width_large));
        tv.setLayoutParams(layoutParams);
        addLeftButton(tv);
        FontTextView tv2 = new FontTextView(getActivity());
        tv2.setTextSize(R.dimen.textsize_normal);
        tv2.setTypeface("roboto_medium");
        tv2.setText(route.getRouteName());
        tv2.setTextColor(getColorRes(R.color.black));
        tv2.setGravity(Gravity.CENTER);
        tv2.setMaxLines(1);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setPadding(getDimen(R.dimen.padding_small), 0, 0, 0);
        addLeftButton(tv2);
        setActionBarBackgroundColor(getColorRes(R.color.purple_light));
        setTitle("");

        ((FontTextView) findViewById(R.id.directionTv)).setText(stop.getDirection());
        ((FontTextView) findViewById(R.id.stopNameTv)).setText(stop.getStopName());
        mapView = (MapView) view.findViewById(R.id.mapView);
        // Without Play services the map is never set up, so mGoogleMap stays null and every
        // drawing step is skipped while polling continues.
        if (Utils.checkPlayServices(getActivity())) {
            initMap(savedInstanceState);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further polls; otherwise onFinish would keep restarting the timer.
        vehicleLocationUpdater.cancel();
        mapView.onDestroy();
    }

    /**
     * MapView needs each host lifecycle event forwarded to it, which this and the following
     * overrides do.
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
     * Fetches the route's patterns and adds every point of every pattern, in order, to a single
     * polyline 18 pixels wide in the route's colour.
     */
    private void getPatterns() {
        RouteService.getRoutePoints(getBaseActivity(), route.getRouteId(), new Callback<Pattern>() {
            @Override
            public void call(Pattern pattern) {
                PolylineOptions polylineOptions = new PolylineOptions();
                for (Pattern routePattern : pattern.getPatterns()) {
                    List<PatternPoint> points = routePattern.getPoints();
                    for (PatternPoint point : points)
                        polylineOptions.add(new LatLng(point.getLat(), point.getLon()));
                }
                polylineOptions.width(18);
                // The colour string comes from the route found in routesMap and must be in a form
                // Color.parseColor accepts, such as #RRGGBB.
                polylineOptions.color(Color.parseColor(routesMap.get(route.getRouteId()).getRouteColor()));
                if (mGoogleMap != null)
                    mGoogleMap.addPolyline(polylineOptions);
            }

            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * Builds the id list from at most the first 10 predictions at the stop, in prediction order.
     */
    private void getVehicles() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < stop.getStopPredictions().size() && i < 10; i++) {
            ids.append(stop.getStopPredictions().get(i).getVehicleId());
            // Commas go only between ids: with 3 predictions min(3, 10) - 1 = 2, so commas follow
            // i = 0 and i = 1, giving A,B,C; with 12 predictions only 10 ids are sent and no comma
            // follows the tenth.
            if (i < Math.min(stop.getStopPredictions().size(), 10) - 1)
                ids.append(",");
        }
        RouteService.getVehicles(getBaseActivity(), ids.toString(), new Callback<Vehicle>() {
            @Override
            public void call(Vehicle vehicle) {
                // Markers can only be placed once the map is available
                if (mGoogleMap == null)
                    return;
                // Details are rebuilt from this reply alone, so buses absent from it lose their
                // info window data.
                vehicleMarkersInfo.clear();
                // On the first reply every bus gets a new marker; later replies move existing
                // markers and add markers only for ids not seen before.
                if (vehicleMarkers.isEmpty()) {
                    for (int i = 0; i < vehicle.getVehicle().size(); i++) {
                        Vehicle bus = vehicle.getVehicle().get(i);
                        // Copies the arrival time from this vehicle's stop prediction, or "0" when
                        // no prediction matches.
                        bus.setEstimatedTime(getBusPredictionTime(bus.getId()));
                        vehicleMarkersInfo.put(bus.getId(), bus);
                        vehicleMarkers.put(bus.getId(), addVehicleMarkers(new LatLng(Double.parseDouble(bus.getLat()), Double.parseDouble(bus.getLon())), R.drawable.ic_bus_pressed, bus.getId()));
                    }
                } else {
                    for (int i = 0; i < vehicle.getVehicle().size(); i++) {
                        Vehicle bus = vehicle.getVehicle().get(i);
                        bus.setEstimatedTime(getBusPredictionTime(bus.getId()));
                        vehicleMarkersInfo.put(bus.getId(), bus);
                        Marker marker;
                        if ((marker = vehicleMarkers.get(bus.getId())) != null) {
                            marker.setPosition(new LatLng(Double.parseDouble(bus.getLat()), Double.parseDouble(bus.getLon())));
                            // A bus greyed out by an earlier poll is live again.
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_pressed));
                        } else
                            vehicleMarkers.put(bus.getId(), addVehicleMarkers(new LatLng(Double.parseDouble(bus.getLat()), Double.parseDouble(bus.getLon())), R.drawable.ic_bus_pressed, bus.getId()));
                    }
                }

                // Runs after the loop, so every id in this reply already has a live marker; any
                // other marker is greyed out.
                removeDeprecatedMarkers(vehicle.getVehicle());
            }

            @Override
            public void error(String error) {
            }
        });
    }

    /**
     * Matches vehicle ids case-insensitively and returns the first matching prediction's expected
     * arrival time.
     */
    private String getBusPredictionTime(String vehicleId) {
        for (Prediction p : stop.getStopPredictions()) {
            if (p.getVehicleId().equalsIgnoreCase(vehicleId)) {
                return p.getExpectedArrivalTime();
            }
        }
        return "0";
    }

    /**
     * Hides every marker's info window, then greys out each marker whose title matches no vehicle
     * id in the reply, ignoring case. Greyed markers stay on the map and in vehicleMarkers, and
     * getVehicles restores the live icon if the id returns.
     */
    public void removeDeprecatedMarkers(ArrayList<Vehicle> vehicles) {
        boolean canRemove = true;
        ArrayList<Marker> markers = new ArrayList<>();
        for (Map.Entry<String, Marker> markerEntry : vehicleMarkers.entrySet()) {
            markerEntry.getValue().hideInfoWindow();
            canRemove = true;
            for (Vehicle v : vehicles) {
                if (v.getId().equalsIgnoreCase(markerEntry.getValue().getTitle())) {
                    canRemove = false;
                    break;
                }
            }
            if (canRemove) {
                markers.add(markerEntry.getValue());
            }
        }

        for (Marker marker : markers) {
            marker.hideInfoWindow();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_location_gray));
        }
    }

    /**
     * Head of each poll: replaces the stop's predictions with the fresh ones, then fetches
     * vehicles, which need those vehicle ids and arrival times. Errors are ignored, so after a
     * failed poll the markers stay as they were until the next tick.
     */
    public void getPredictions() {
        RouteService.getPredictions(getBaseActivity(), null, "" + stop.getStopId(), new Callback<Prediction>() {
            @Override
            public void call(Prediction predictions) {
                stop.getStopPredictions().clear();
                stop.setStopPredictions(predictions.getPredictions());
                getVehicles();
            }

            @Override
            public void error(String error) {
            }
        });
    }


    /**
     * Starts the MapView and initializes the Maps SDK, which BitmapDescriptorFactory needs before
     * marker icons are built; an initialization failure is only printed. The map itself arrives
     * later through mapReadyCallback.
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
     * Replaces any earlier stop marker and centres the camera on the stop at zoom level 16; does
     * nothing until the map is ready.
     */
    private void addStopMarker() {
        if (mGoogleMap != null) {
            if (busMarker != null)
                busMarker.remove();
            LatLng location = new LatLng(stop.getLatitude(), stop.getLongitude());
            busMarker = mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_stop_pressed)).position(location));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
        }
    }

    /**
     * Sets the vehicle id as the marker title, which removeDeprecatedMarkers and the info window
     * use to look the bus up. Its only caller checks that the map is non-null first.
     */
    private Marker addVehicleMarkers(LatLng location, int icon, String id) {
        return mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(icon)).position(location).title(id));
    }

    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Storing the map first lets the null-guarded drawing elsewhere proceed; then the stop
            // marker, the route path and the first poll follow.
            mGoogleMap = googleMap;
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.getUiSettings().setCompassEnabled(false);
            mGoogleMap.setInfoWindowAdapter(new CustomInfoWindow());
            addStopMarker();
            getPatterns();
            getPredictions();
        }
    };


    /**
     * Builds a bus details window from the vehicle stored under the marker's title. Markers
     * without a title, such as the stop's, and ids with no current details get null from both
     * methods, so the map shows its default window.
     */
    public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public View getInfoWindow(Marker marker) {
            if (StringUtils.isEmpty(marker.getTitle()))
                return null;
            layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Vehicle vehicle = vehicleMarkersInfo.get(marker.getTitle());
            View v = layoutInflater.inflate(R.layout.bus_info_window, null);
            if (vehicle == null)
                return null;
            ((FontTextView) v.findViewById(R.id.busNoTv)).setText("BUS# " + vehicle.getId());
            ((FontTextView) v.findViewById(R.id.routeNoTv)).setText(vehicle.getRouteId());
            // Shows the route name from the local route table when the vehicle's route id is known
            // there, otherwise the vehicle's destination address.
            BusRoute route = BusRoute.getRoute(vehicle.getRouteId());
            if (route != null)
                ((FontTextView) v.findViewById(R.id.routeNameTv)).setText(route.getRouteName());
            else
                ((FontTextView) v.findViewById(R.id.routeNameTv)).setText(vehicle.getDestinationAddress());
            ((FontTextView) v.findViewById(R.id.estArrivalTimeTv)).setText(vehicle.getEstimatedTime());
            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
