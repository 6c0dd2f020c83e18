/*
 * Looks up public-transit routes for a saved bus trip and lists them for the user to pick from.
 * The trip arrives as a fragment argument. `drawRoute` starts an asynchronous request that returns
 * through the `RoutingListener` callbacks. On success the returned routes replace the contents of
 * the shared `routes` list. Distance and end points from the first route are copied onto the trip,
 * which is saved once, and the inner adapter is refreshed. The adapter renders each route as a
 * row, and tapping a row opens a step-by-step view on top of this fragment.
 */
package com.calmezo.grtc.ui.fragments.trips;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.events.RecentTripAdded;
import com.calmezo.grtc.tracking.AbstractRouting;
import com.calmezo.grtc.tracking.Route;
import com.calmezo.grtc.tracking.RouteException;
import com.calmezo.grtc.tracking.Routing;
import com.calmezo.grtc.tracking.RoutingListener;
import com.calmezo.grtc.tracking.Segment;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SuggestedRoutesFragment extends BaseFragment implements RoutingListener {

    private FontTextView noRouteAvailableTv;
    private Polyline mapPolylines;
    private ProgressBar loader;
    private RecyclerView suggestedRoutesRv;
    private SuggestedRouteAdapter adapter;
    /**
     * Polyline state that `onRoutingSuccess` clears when a new result arrives.
     */
    private List<Polyline> polylineList = new ArrayList<>();
    /**
     * The one list read by both the routing callbacks and the adapter. Callbacks clear and refill
     * this same instance instead of replacing it, so the adapter always indexes the current
     * routes.
     */
    private List<Route> routes = new ArrayList<>();
    private PolylineOptions mPolylineOptions;
    private BusTrip currentTripPlan;

    /**
     * Refreshes the list UI after `routes` changes. Before `onViewCreated` has built the adapter
     * it does nothing.
     */
    public void setRoutes() {
        if (adapter != null) {
            adapter.reload();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_suggested_routes, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The trip is read from the "trip" argument as a Serializable. When it is null no request
        // is made and the empty-state text is shown in place of the loader.
        currentTripPlan = (BusTrip) getArguments().getSerializable("trip");

        loader = (ProgressBar) findViewById(R.id.loader);
        noRouteAvailableTv = (FontTextView) findViewById(R.id.noRouteAvailableTv);
        suggestedRoutesRv = view.findViewById(R.id.suggestedRoutesRv);
        // Views must be bound and the adapter created before `drawRoute`, because the routing
        // callbacks and `reload` touch `loader`, `noRouteAvailableTv` and `adapter`.
        suggestedRoutesRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new SuggestedRouteAdapter();
        suggestedRoutesRv.setAdapter(adapter);
        if (currentTripPlan != null) {
            drawRoute();
        } else {
            loader.setVisibility(View.GONE);
            noRouteAvailableTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Persists the trip and announces it with a `RecentTripAdded` event only when it is not
     * already stored, so repeated successes for the same trip save it once.
     */
    private void saveRecentTrip() {
        if (!currentTripPlan.isAlreadySaved()) {
            BusTrip.saveTrip(currentTripPlan);
            EventBus.getDefault().post(new RecentTripAdded());
        }
    }

    private void drawRoute() {

        // Asks for transit directions with alternatives, leaving from the trip's time, between the
        // trip's source and destination names. Results come back to this fragment through the
        // listener.
        Routing routing = new Routing.Builder()
                .context(getActivity())
                .key(getString(R.string.api_key))
                .travelMode(AbstractRouting.TravelMode.TRANSIT)
                .withListener(this)
                .routeType(2)
                .routeColor(3)
                .departureTime(currentTripPlan.getTime())
                .alternativeRoutes(true)
                .source(currentTripPlan.getSourceName())
                .destination(currentTripPlan.getDestinationName())
                .build();

        // If no request object is produced, the user gets an alert and the empty state, and this
        // fragment removes itself from the activity.
        if (routing == null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoRoutesAlertHeader.toString()))
                    .setMessage(getContext().getString(R.string.no_routes_found_for_start_and_end_address))
                    .setPositiveButton("OK", null)
                    .show();
            loader.setVisibility(View.GONE);
            noRouteAvailableTv.setVisibility(View.VISIBLE);
            getActivity().getSupportFragmentManager().beginTransaction().remove(SuggestedRoutesFragment.this).commit();
        } else {
            routing.execute();
        }
    }

    @Override
    public void onRoutingFailure(int code, RouteException e) {
        // A failure carrying a message only shows that message. In that branch the routes list,
        // the loader and the empty-state view are left as they were.
        if (StringUtils.isNotEmpty(e.getMessage())) {
            try {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception er) {
                Utils.log("Catch while trying to make a Toast", er.toString());
            }

        } else {
            // A failure without a message empties the list and calls `setRoutes`, which hides the
            // loader and shows the no-route text before the generic toast.
            if (routes != null) {
                routes.clear();
            }
            setRoutes();
            try {
                // The activity check and the catch keep a late callback, arriving after the
                // fragment has detached, from crashing on the toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.no_route_available), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Utils.log("Catch while trying to make a Toast", er.toString());
            }
        }
    }

    @Override
    public void onRoutingStart() {

    }

    @Override
    public void onRoutingSuccess(int code, List<Route> routes, int selectedRouteIndex) {
        // An empty result changes nothing: the trip is not updated or saved and the list is not
        // refreshed.
        if (routes.size() > 0) {
            if (this.routes != null) {
                this.routes.clear();
                this.routes.addAll(routes);
                // metres to miles
                currentTripPlan.setDistance(StringUtils.formatDecimalPlaces(this.routes.get(0).getDistanceValue() / 1609.34 + ""));
                // The trip takes its id and its start and end coordinates from the first returned
                // route. These fields must be set before `saveRecentTrip`, so the stored trip
                // includes them.
                currentTripPlan.setTripId(this.routes.get(0).getRoutePointsKey());
                currentTripPlan.setEndLat(this.routes.get(0).getEndLat());
                currentTripPlan.setEndLon(this.routes.get(0).getEndLon());
                currentTripPlan.setStartLat(this.routes.get(0).getStartLat());
                currentTripPlan.setStartLon(this.routes.get(0).getStartLon());
                saveRecentTrip();
            }
            setRoutes();
            // Once the list is refreshed, cached polyline data is dropped and a polyline
            // previously drawn on the map is removed.
            if (polylineList != null && polylineList.size() > 0) {
                polylineList.clear();
            }
            if (mPolylineOptions != null) {
                mPolylineOptions = null;
            }
            if (mapPolylines != null) {
                mapPolylines.remove();
            }
        }

    }

    @Override
    public void onRoutingCancelled() {

    }

    /**
     * Renders `routes` as rows. Being an inner class, it reads the fragment's fields directly.
     */
    private class SuggestedRouteAdapter extends RecyclerView.Adapter<SuggestedRouteAdapter.SuggestedRouteHolder> {

        /**
         * Hides the loader, then shows the no-route text only when `routes` is empty, and rebinds
         * every row.
         */
        public void reload() {
            loader.setVisibility(View.GONE);
            if (StringUtils.isEmpty(routes)) {
                noRouteAvailableTv.setVisibility(View.VISIBLE);
            } else noRouteAvailableTv.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        @Override
        public SuggestedRouteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.suggested_route_list_item, parent, false);
            return new SuggestedRouteHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SuggestedRouteHolder holder, int position) {
            Route data = routes.get(position);

            String routeHours;

            // The time range is built only when both the departure and arrival times are present;
            // otherwise the row shows the walking-only label. The replacements turn a time like
            // "10:05am" into "10:05 AM".
            if (StringUtils.isNotEmpty(data.getDepartureTime()) && StringUtils.isNotEmpty(data.getArrivalTime())) {
                routeHours = data.getDepartureTime()
                        + " - " + data.getArrivalTime();
                routeHours = routeHours.replace("am", " AM");
                routeHours = routeHours.replace("pm", " PM");
            } else routeHours = getString(R.string.only_walking);
            holder.routeName.setText(routeHours);
            // The duration in seconds is rounded up to whole minutes, then split into hours and
            // leftover minutes. For example, 3725 s gives ceil(62.08) = 63 minutes, which is 1
            // hour and 3 minutes.
            int minute = (int) Math.ceil((double) data.getDurationValue() / 60);

            int hours = minute / 60;
            if (hours > 0) {
                holder.routeTimeHourEstimation.setText(hours + "");
                holder.routeTimeHour.setVisibility(View.generateViewId());
                holder.routeTimeHourEstimation.setVisibility(View.VISIBLE);
                holder.routeTimeHour.setVisibility(View.VISIBLE);
            } else {
                // Rows are recycled, so the hour views must be hidden again when a route is under
                // an hour.
                holder.routeTimeHourEstimation.setVisibility(View.GONE);
                holder.routeTimeHour.setVisibility(View.GONE);
            }
            minute = (int) Math.ceil(minute % 60);
            if (minute <= 60) {
                holder.routeTimeMinEstimation.setText(" " + minute);
                holder.routeTimeMin.setVisibility(View.VISIBLE);
            }
            // The step strip is cleared first because a recycled row still holds the chips from
            // its previous route.
            holder.routeStepLayout.removeAllViews();
            for (Segment segment : data.getSegments()) {
                // Each displayed walking or transit segment adds two views, a label and a chevron,
                // while segments in other modes add none. The cap of 10 children therefore shows
                // at most five segments.
                if (holder.routeStepLayout.getChildCount() >= 10) {
                    break;
                }
                // A walking step is shown as grey text with a walk icon and its duration text.
                if (segment.getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.WALKING.getValue())) {
                    FontTextView walkTv = new FontTextView(getActivity());
                    walkTv.setText(segment.getDurationText());
                    walkTv.setTextColor(getColorRes(R.color.grey_medium));
                    walkTv.setGravity(Gravity.CENTER_VERTICAL);
                    walkTv.setCompoundDrawablePadding(8);
                    walkTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_tm_walk), null, null, null);
                    holder.routeStepLayout.addView(walkTv);
                    ImageView nextIv = new ImageView(getActivity());
                    nextIv.setImageResource(R.drawable.ic_chevron_right);
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(16, 16, 16, 16);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    nextIv.setLayoutParams(layoutParams);
                    holder.routeStepLayout.addView(nextIv);
                } else if (segment.getTravelMode().equalsIgnoreCase(AbstractRouting.TravelMode.TRANSIT.getValue())) {
                    // A transit step is shown as a coloured block holding the line's short name,
                    // with padding and minimum width taken from dimension resources.
                    FontTextView busTv = new FontTextView(getActivity());
                    // The length filter limits the displayed line short name to 3 characters; it
                    // applies to text set after it.
                    busTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                    busTv.setText(segment.getTransitDetail().getLineShortName());
                    busTv.setTextColor(getColorRes(R.color.white));
                    busTv.setGravity(Gravity.CENTER);
                    busTv.setPadding(0, getDimen(R.dimen._2sdp), 0, getDimen(R.dimen._2sdp));
                    busTv.setMinimumWidth(getDimen(R.dimen.width_large_medium));
                    busTv.setBackgroundColor(getColorRes(R.color.route_color));
                    holder.routeStepLayout.addView(busTv);
                    ImageView nextIv = new ImageView(getActivity());
                    nextIv.setImageResource(R.drawable.ic_chevron_right);
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(16, 16, 16, 16);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    nextIv.setLayoutParams(layoutParams);
                    holder.routeStepLayout.addView(nextIv);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list directly, so `notifyDataSetChanged` in
            // `reload` is enough after it is cleared or refilled.
            return routes.size();
        }

        public class SuggestedRouteHolder extends RecyclerView.ViewHolder {
            private FontTextView routeName, routeTimeMin, routeTimeHour, routeTimeMinEstimation, routeTimeHourEstimation;
            private LinearLayout routeStepLayout;

            public SuggestedRouteHolder(View itemView) {
                super(itemView);
                routeName = itemView.findViewById(R.id.routeNameTv);
                routeTimeMin = itemView.findViewById(R.id.routeTimeMin);
                routeTimeHour = itemView.findViewById(R.id.routeTimeHour);
                routeTimeMinEstimation = itemView.findViewById(R.id.routeEstimatedMinTv);
                routeTimeHourEstimation = itemView.findViewById(R.id.routeEstimatedHourTv);
                routeStepLayout = itemView.findViewById(R.id.routeStepLayout);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped route is looked up by the holder's current layout position.
                        // It is given the trip's source and destination names before being passed
                        // on.
                        Route data = routes.get(getLayoutPosition());
                        data.setSourceName(currentTripPlan.getSourceName());
                        data.setDestinationName(currentTripPlan.getDestinationName());
                        // The steps fragment is added on top of, not in place of, this one and put
                        // on the back stack, so pressing back returns to this list.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.fulContainer,
                                        RouteStepsFragment.getInstance(data),
                                        RouteStepsFragment.class.getSimpleName())
                                .addToBackStack(RouteStepsFragment.class.getSimpleName()).commit();
                    }
                });
            }
        }
    }
}
