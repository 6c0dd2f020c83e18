/*
 * Shows one transit route: the Route passed in the arguments is drawn on a map with start, end and
 * user markers, listed step by step in a RecyclerView, and summarised as a strip of up to ten
 * icons and line labels. A toggle button swaps which of the map and the step list sits in front. A
 * favorite button saves or removes a BusTrip keyed by the route's points key, and posts
 * FavoriteTripChanged when one is added. The route field is set in onViewCreated before the
 * adapter is built and before the map is requested, since the adapter, the map callback and the
 * favorite callback all read it. The fragment's onResume, onPause and onDestroy are forwarded to
 * the MapView.
 */
package com.calmezo.grtc.ui.fragments.trips;

import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.events.FavoriteTripChanged;
import com.calmezo.grtc.tracking.AbstractRouting;
import com.calmezo.grtc.tracking.Route;
import com.calmezo.grtc.tracking.Segment;
import com.calmezo.grtc.ui.activities.LocationUpdateActivity;
import com.calmezo.grtc.ui.dialogs.FavoriteDialog;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RouteStepsFragment extends BaseFragment {


    /**
     * Set from the arguments in onViewCreated; shared by the adapter, the map-ready callback and
     * the favorite dialog callback.
     */
    private Route route;
    private RecyclerView routeStepRv;
    /**
     * Stays null until onMapReady runs, which only happens when the Play services check in
     * onViewCreated passes.
     */
    private GoogleMap mGoogleMap;
    private MapView mapView;
    private RouteStepsAdapter adapter;

    /**
     * False at start, so the step list is in front; each press of the action button flips it.
     */
    private boolean isMapVisible;
    /**
     * The saved favorite for this route, or null when the route is not a favorite; it sets the
     * favorite icon and decides whether a click adds or removes.
     */
    private BusTrip busTrip;

    private ImageView favBtn;

    /**
     * Stores the route under the key "route", which onViewCreated reads back, so the two keys must
     * stay equal.
     */
    public static RouteStepsFragment getInstance(Route route) {
        RouteStepsFragment frag = new RouteStepsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("route", route);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_route_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        route = getArguments().getParcelable("route");

        // Looks up an existing favorite by the route's points key; the same key is saved as tripId
        // when adding, so a saved route is found the next time it is shown.
        busTrip = BusTrip.getFavoriteTrip(route.getRoutePointsKey());

        mapView = (MapView) view.findViewById(R.id.mapView);
        // The map is only created when Play services are available; otherwise getMapAsync is never
        // called and mGoogleMap stays null.
        if (Utils.checkPlayServices(getActivity())) {
            initMap(savedInstanceState);
        }
        routeStepRv = (RecyclerView) view.findViewById(R.id.routeStepRv);
        routeStepRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new RouteStepsAdapter();
        routeStepRv.setAdapter(adapter);
        favBtn = (ImageView) findViewById(R.id.favTripBtn);
        final ImageView move = (ImageView) findViewById(R.id.routeActionBtn);
        // Swaps the map and the step list by raising one above the other, and switches the button
        // icon to show the other view.
        move.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isMapVisible) {
                    isMapVisible = false;
                    routeStepRv.bringToFront();
                    move.setImageResource(R.drawable.btn_bus_tracker_dark);

                } else {
                    isMapVisible = true;
                    mapView.bringToFront();
                    move.setImageResource(R.drawable.btn_directions);
                }
                // Raised after every swap so the favorite button stays above whichever view was
                // just brought to the front.
                favBtn.bringToFront();
            }
        });
        favBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Not a favorite yet, so a dialog asks for a name; the trip is only saved if the
                // dialog reports that it was added.
                if (busTrip == null) {
                    FavoriteDialog dialog = new FavoriteDialog();
                    dialog.setAddToFavoriteCallback(new FavoriteDialog.AddToFavoriteCallback() {
                        @Override
                        public void addedToFavorite(boolean added, String tripName) {
                            if (added) {
                                BusTrip trip = new BusTrip();
                                trip.setTripName(StringUtils.toTitleCase(tripName));
                                trip.setEndAddress(route.getEndAddressText());
                                trip.setStartAddress(route.getStartAddressText());
                                // Divides by 1609.34, the number of metres in a mile, and stores
                                // the result as text, so a value of 3218.68 is stored as "2.0".
                                trip.setDistance(route.getDistanceValue() / 1609.34 + "");
                                trip.setTripId(route.getRoutePointsKey());
                                trip.setSourceName(route.getSourceName());
                                trip.setDestinationName(route.getDestinationName());
                                trip.setFavorite(1);
                                // Start and end coordinates are only filled when the route has at
                                // least two points; with fewer they are left unset on the saved
                                // trip.
                                if (route.getPoints().size() > 1) {
                                    trip.setStartLat(route.getPoints().get(0).latitude + "");
                                    trip.setStartLon(route.getPoints().get(0).longitude + "");
                                    trip.setEndLat(route.getPoints().get(route.getPoints().size() - 1).latitude + "");
                                    trip.setEndLon(route.getPoints().get(route.getPoints().size() - 1).longitude + "");
                                }
                                trip.save();

                                // Keeping the saved trip here makes the next click take the
                                // removal branch without reopening the screen.
                                busTrip = trip;
                                ((ImageView) findViewById(R.id.favTripBtn)).
                                        setImageResource(R.drawable.btn_favorite_fixed_on);
                                // Lets other screens subscribed to FavoriteTripChanged refresh
                                // their favorite lists.
                                EventBus.getDefault().post(new FavoriteTripChanged());
                            }
                        }
                    });
                    dialog.show(getActivity().getFragmentManager(), FavoriteDialog.class.getSimpleName());
                } else {
                    // Unmarks the stored trip and clears the field, so the next click opens the
                    // naming dialog again.
                    busTrip.addToFavorite(false);
                    busTrip = null;
                    ((ImageView) findViewById(R.id.favTripBtn)).
                            setImageResource(R.drawable.btn_favorite_fixed);

                }
            }
        });
        // Sets the starting icon from the lookup done at the top of this method.
        if (busTrip == null) {
            ((ImageView) findViewById(R.id.favTripBtn)).
                    setImageResource(R.drawable.btn_favorite_fixed);
        } else {
            ((ImageView) findViewById(R.id.favTripBtn)).
                    setImageResource(R.drawable.btn_favorite_fixed_on);
        }

        String routeString = "";

        // Both times present give a header such as "8:05am - 8:40pm", which the two replacements
        // turn into "8:05 AM - 8:40 PM"; if either is missing, the route is labelled as walking
        // only.
        if (StringUtils.isNotEmpty(route.getDepartureTime())
                && StringUtils.isNotEmpty(route.getArrivalTime())) {
            routeString = route.getDepartureTime() + " - "
                    + route.getArrivalTime();
            routeString = routeString.replace("am", " AM");
            routeString = routeString.replace("pm", " PM");

        } else {
            routeString = getString(R.string.only_walking);
        }
        ((FontTextView) findViewById(R.id.routeNameTv)).setText(routeString);

        ((FontTextView) findViewById(R.id.routeDurationTv)).setText(route.getDurationText());
        // Builds the compact step summary by adding views in code, one pair per walking or transit
        // segment.
        LinearLayout layout = ((LinearLayout) findViewById(R.id.routeStepLayout));
        List<Segment> segments = route.getSegments();
        if (segments != null) {
            for (Segment segment : segments) {
                // Walking and transit segments each add two views (an item and a dot), so the
                // strip stops after five such segments; segments of other modes add nothing.
                if (layout.getChildCount() >= 10) {
                    //Show at most 10 views in the step summary
                    break;
                }
                // Travel modes are compared without case against the routing enum values; walking
                // shows a small walk icon with 16-pixel margins, followed by a dot separator.
                if (segment.getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.WALKING.getValue())) {
                    ImageView image = new ImageView(getActivity());
                    image.setImageResource(R.drawable.ic_tm_walk_sm);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(16, 16, 16, 16);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    image.setLayoutParams(params);
                    layout.addView(image);

                    image = new ImageView(getActivity());
                    image.setImageResource(R.drawable.ic_middle_dot);
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    image.setLayoutParams(params);
                    layout.addView(image);

                } else if (segment.getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.TRANSIT.getValue())) {
                    // A transit segment shows its line short name as white text on the route
                    // colour, at least width_large wide, followed by a dot; every item, the last
                    // included, gets a trailing dot.
                    FontTextView text = new FontTextView(getActivity());
                    text.setText(segment.getTransitDetail().getLineShortName());
                    text.setTextColor(getColorRes(R.color.white));
                    text.setGravity(Gravity.CENTER);
                    text.setPadding(0, getDimen(R.dimen._2sdp), 0, getDimen(R.dimen._2sdp));
                    text.setBackgroundColor(getColorRes(R.color.route_color));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(16, 0, 16, 0);
                    text.setMinimumWidth(getDimen(R.dimen.width_large));
                    text.setLayoutParams(params);
                    layout.addView(text);

                    ImageView image = new ImageView(getActivity());
                    image.setImageResource(R.drawable.ic_middle_dot);
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    image.setLayoutParams(params);
                    layout.addView(image);

                }
            }
        }
    }

    /**
     * Defers the camera move until the map has loaded, because a bounds-based camera update needs
     * the map to have been laid out first.
     */
    private GoogleMap.OnMapLoadedCallback generateMapLoadedCallback(final CameraUpdate camera) {
        return new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mGoogleMap.moveCamera(camera);
            }
        };
    }

    /**
     * Runs once the map is available: hides the map toolbar and my-location button, draws the
     * route polyline, adds markers, collects bounds and queues the camera move.
     */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mGoogleMap = googleMap;
            mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            mGoogleMap.addPolyline(route.getPolyOptions());
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Start and end markers are only added when the route has more than two points.
            if (route.getPoints() != null && route.getPoints().size() > 2) {
                mGoogleMap.addMarker(new MarkerOptions().position(route.getPoints().get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start)));
                mGoogleMap.addMarker(new MarkerOptions().position(route.getPoints().get(route.getPoints().size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end)));
            }
            // Requires the host activity to be a LocationUpdateActivity.
            Location location = ((LocationUpdateActivity) getActivity()).getCurrentLocation();
            // A location with zero latitude or zero longitude is treated as unknown and is left
            // out of both the markers and the bounds.
            if (location != null && location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {
                mGoogleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_user_location)).
                        position(new LatLng(location.getLatitude(), location.getLongitude())));
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            // Every route point goes into the bounds, so the camera frames the whole line plus the
            // user when their location is known.
            for (LatLng point : route.getPoints()) {
                builder.include(point);
            }

            // Fits the bounds with 120 pixels of padding; build() needs at least one included
            // point.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 120);
            mGoogleMap.setOnMapLoadedCallback(generateMapLoadedCallback(cameraUpdate));

        }
    };

    /**
     * onCreate is forwarded with the saved state before the map is requested, and onResume is
     * called at once so the view is active while the map loads.
     */
    private void initMap(Bundle bundle) {

        mapView.onCreate(bundle);
        mapView.onResume();
        // An initializer failure is only printed; the map request below still goes ahead.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView.getMapAsync(mapReadyCallback);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears the MapView down after the fragment itself.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Lists one row per route segment, reading the fragment's route directly instead of keeping
     * its own copy of the data.
     */
    private class RouteStepsAdapter extends RecyclerView.Adapter<RouteStepsAdapter.RouteStepHolder> {

        public RouteStepsAdapter() {
            reload();
        }

        public void reload() {
            // Only notifies once a route is set; the constructor calls it while the list is still
            // empty of rows.
            if (route != null) notifyDataSetChanged();
        }

        @Override
        public RouteStepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.route_detail_list_item, parent, false);
            return new RouteStepHolder(view);
        }

        @Override
        public void onBindViewHolder(RouteStepHolder holder, int position) {
            // Positions index straight into route.getSegments(), whose size getItemCount reports.
            Segment segment = route.getSegments().get(position);
            // Modes here are matched against the literals "walking" and "transit"; a segment of
            // any other mode leaves the recycled holder showing whatever it was last bound to.
            if (segment.getTravelMode().equalsIgnoreCase("walking")) {
                holder.stepTypeIv.setImageResource(R.drawable.ic_tm_walk);
                holder.walkInstructionTv.setText(Html.fromHtml(segment.getInstruction()));
                // Joins duration and distance text after "About"; the instruction above is HTML,
                // rendered through Html.fromHtml.
                holder.walkEstimationTv.setText("About " + segment.getDurationText() + " " + segment.getDistanceText());
                holder.walkStopNoTv.setVisibility(View.GONE);
                holder.walkInstructionTv.setVisibility(View.VISIBLE);
                holder.walkEstimationTv.setVisibility(View.VISIBLE);
                holder.busRouteDetailTv.setVisibility(View.GONE);
                holder.busStop.setVisibility(View.GONE);
                holder.busEstimationTv.setVisibility(View.GONE);
            } else if (segment.getTravelMode().equalsIgnoreCase("transit")) {
                holder.stepTypeIv.setImageResource(R.drawable.ic_tm_bus);
                // The instruction is converted from HTML and then turned back into plain text by
                // string concatenation, after the transit short name.
                holder.busStop.setText(segment.getTransitDetail().getShortName() + " " + Html.fromHtml(segment.getInstruction()));
                // Adds the stop count after the duration, so a count of 6 ends the text with "(6
                // Stops)".
                holder.busEstimationTv.setText(segment.getDurationText() + " (" + segment.getTransitDetail().getStopNo() + " Stops)");
                // Two lines: the departure stop and time, then the arrival stop and time.
                holder.busRouteDetailTv.setText(
                        segment.getTransitDetail().getDepartureStop() + " - Depart " + segment.getTransitDetail().getDepartureTime()
                                + "\n" +
                                segment.getTransitDetail().getArrivalStop() + " - Arrive " + segment.getTransitDetail().getArrivalTime());

                // Both branches set every visibility because holders are recycled between walking
                // and transit rows.
                holder.busRouteDetailTv.setVisibility(View.VISIBLE);
                holder.busStop.setVisibility(View.VISIBLE);
                holder.busEstimationTv.setVisibility(View.VISIBLE);
                holder.walkInstructionTv.setVisibility(View.GONE);
                holder.walkEstimationTv.setVisibility(View.GONE);
                holder.walkStopNoTv.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return route.getSegments().size();
        }

        /**
         * Looks up the row's views once per inflated row; walkStopNoTv is bound to stopNumberTv
         * and is hidden in both branches.
         */
        public class RouteStepHolder extends RecyclerView.ViewHolder {
            private ImageView stepTypeIv;
            private FontTextView walkInstructionTv;
            private FontTextView walkEstimationTv;
            private FontTextView walkStopNoTv;
            private FontTextView busEstimationTv;
            private FontTextView busRouteDetailTv;
            private FontTextView busStop;

            public RouteStepHolder(View itemView) {
                super(itemView);
                stepTypeIv = (ImageView) itemView.findViewById(R.id.stepTypeIv);
                walkInstructionTv = (FontTextView) itemView.findViewById(R.id.walkInstructionTv);
                walkEstimationTv = (FontTextView) itemView.findViewById(R.id.walkEstimationTv);
                walkStopNoTv = (FontTextView) itemView.findViewById(R.id.stopNumberTv);
                busEstimationTv = (FontTextView) itemView.findViewById(R.id.busEstimationTv);
                busRouteDetailTv = (FontTextView) itemView.findViewById(R.id.busRouteDetailTv);
                busStop = (FontTextView) itemView.findViewById(R.id.busStop);
            }
        }
    }
}
