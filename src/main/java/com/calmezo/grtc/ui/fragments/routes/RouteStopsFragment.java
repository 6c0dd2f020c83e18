/*
 * Shows the stops of one bus route in one direction as an expandable list, with live arrival
 * predictions and alert status for the tapped stop. The route and direction come from the fragment
 * arguments in onViewCreated, and the stops are loaded by reload() once the enter animation ends,
 * or at once when there is no animation. The fragment-level stops list is shared by the adapter,
 * its view holders and the section decoration callback, and it is refilled in place. Row taps set
 * one stop's clicked flag and start prediction and alert requests, and their callbacks rebind
 * every row. Find-bus, schedule and alert taps leave this screen, through EventBus events or an
 * Intent.
 */
package com.calmezo.grtc.ui.fragments.routes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.database.Version;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.activities.WebActivity;
import com.calmezo.grtc.ui.adapters.RecyclerSectionItemDecoration;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.ui.fragments.HomeFragment;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.AppSettings;
import com.calmezo.grtc.utils.DateUtils;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.SubmitToAnalyticsServer;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteStopsFragment extends BaseTabFragment {
    /**
     * Read from the "route" argument in onViewCreated; its route id keys the stop query, the
     * prediction request, the persisted selected-route set and the schedule URL.
     */
    private BusRoute route;
    /**
     * Read from the "direction" argument, or empty when absent, and passed to BusStop.getStops
     * together with the route id.
     */
    private String direction;
    /**
     * Created once and only cleared and refilled, so the adapter and the section callback always
     * read the same list object.
     */
    private List<BusStop> stops=new ArrayList<>();
    private RecyclerView stopsRecyclerView;
    public DirectionStopsAdapter stopsAdapter;
    private TextView stopsNotFoundTv;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(R.layout.fragment_route_stops, inflater, container, savedInstanceState);
    }

    /**
     * Only an entering transition gets the slide-in animation, and the stop query is held back
     * until it finishes. For any other transition the animation stays null and reload() runs
     * straight away.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation = null;
        if (enter) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
        }
        if (animation != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Loading after the slide ends means the rows are bound once the fragment has
                    // come to rest, not part-way through its entrance.
                    if (enter) {
                        stopsAdapter.reload();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            }) ;

        }
        if (animation == null) {
            stopsAdapter.reload();
        }
        return animation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideActionBar();
        // Both arguments must be set before reload() runs, because reload reads route and
        // direction.
        route = (BusRoute) getArguments().getSerializable("route");
        direction = getArguments().getString("direction", "");
        stopsNotFoundTv = (TextView) view.findViewById(R.id.stopNotFoundTv);
        stopsRecyclerView = (RecyclerView) view.findViewById(R.id.stopRv);
        linearLayoutManager = new LinearLayoutManager(getBaseActivity(),LinearLayoutManager.VERTICAL,false);
        stopsRecyclerView.setLayoutManager(linearLayoutManager);
        stopsAdapter = new DirectionStopsAdapter();
        stopsRecyclerView.setAdapter(stopsAdapter);
        // The decoration asks the callback per position. That position must be a valid index into
        // stops, so the decoration relies on the adapter's item count matching the list.
        stopsRecyclerView.addItemDecoration(new RecyclerSectionItemDecoration(0, true, new RecyclerSectionItemDecoration.SectionCallback() {

            @Override
            public boolean isSection(int position) {
                // A row is a section header only when its stop is the expanded one and it is also
                // the first visible row. After a tap scrolls the row to offset 0, the expanded
                // stop meets both tests.
                return stops.get(position).isClicked() && linearLayoutManager.findFirstVisibleItemPosition() == position;
            }

            @Override
            public BusStop getSectionHeader(int position) {
                return stops.get(position);
            }
        }));
    }

    /**
     * Shows the route alert banner with the given message. The close button on the banner hides it
     * again, and so does hideAlert().
     */
    public void showAlert(String message){
        findViewById(R.id.routeAlertView).setVisibility(View.VISIBLE);
        FontTextView alertTv = (FontTextView)findViewById(R.id.routeAlertTv);
        alertTv.setText(message);
        findViewById(R.id.closeRouteAlertBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.routeAlertView).setVisibility(View.GONE);
            }
        });
    }

    public void hideAlert(){
        findViewById(R.id.routeAlertView).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void onEventMainThread() {
    }
    public class DirectionStopsAdapter extends RecyclerView.Adapter<DirectionStopsAdapter.StopHolder> {

        /**
         * Caches the row's views once per inflated row. The schedule button label is set here from
         * the language labels and not in onBindViewHolder, because it does not change between
         * stops.
         */
        public class StopHolder extends RecyclerView.ViewHolder {
            private View item;
            private FontTextView stopNumberTv, stopNameTv, stopDistanceTv, scheduleBtn;
            private ImageView favBtn, findBusBtn, alertBtn;
            private LinearLayout stopDetailView, stopPredictionView;

            public StopHolder(View itemView) {
                super(itemView);
                this.item = itemView;
                stopDetailView = (LinearLayout)itemView.findViewById(R.id.stopDetailView);
                stopPredictionView = (LinearLayout)itemView.findViewById(R.id.stopPredictionView);


                stopNumberTv = (FontTextView) itemView.findViewById(R.id.stopNumberTv);
                stopNameTv = (FontTextView) itemView.findViewById(R.id.stopNameTv);
                stopDistanceTv = (FontTextView) itemView.findViewById(R.id.stopDistanceTv);
                scheduleBtn = (FontTextView) itemView.findViewById(R.id.scheduleBtn);
                scheduleBtn.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kSchedule.toString()));
                favBtn = (ImageView) itemView.findViewById(R.id.favoriteStopBtn);
                findBusBtn = (ImageView) itemView.findViewById(R.id.busTrackerBtn);
                alertBtn = (ImageView) itemView.findViewById(R.id.alertsBtn);
            }

            /**
             * Runs nothing unless the network check passes. Otherwise it sends a usage record to
             * the analytics server on the thread pool, holding the stop id, the current location
             * and the first stored version id, and separately asks RouteService for predictions
             * for this route and stop.
             */
            public void getPredictions(final BusStop stop) {
                if(Utils.isNetworkAvailable(getBaseActivity(), false, true)) {

                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            SubmitToAnalyticsServer analyticsServer = new SubmitToAnalyticsServer();
                            String versionId = Version.getVersion().get(0).getVersionId();
                            LatLng latLng = GrtcApplication.currentLocation;
                            analyticsServer.submitForPredictionRequest("" + stop.getStopId(), Double.toString(latLng.latitude), Double.toString(latLng.longitude), versionId);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {

                        }

                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // The callback mutates the BusStop itself and then rebinds every row, so
                    // onBindViewHolder draws the expanded row from stop.getStopPredictions().
                    RouteService.getPredictions(getBaseActivity(), route.getRouteId(), "" + stop.getStopId(), new Callback<Prediction>() {

                        @Override
                        public void call(Prediction prediction) {
                            // The old list is emptied before it is replaced, so any other holder
                            // of that list object also sees it cleared.
                            stop.getStopPredictions().clear();
                            stop.setStopPredictions(prediction.getPredictions());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void error(String message) {
                            // A failed request still triggers a rebind. The row click already
                            // cleared every stop's predictions, so the expanded row then falls
                            // into the no-arrivals branch.
                            notifyDataSetChanged();
                        }
                    });
                }

            }

            /**
             * Asks for alerts by stop id only, leaving the route and other filters empty. Only a
             * non-null response with a non-empty alert list sets the flag. Nothing here turns it
             * back off, and errors are ignored.
             */
            public void getAlerts(final BusStop stop) {
                if(Utils.isNetworkAvailable(getBaseActivity(), false, true)) {
                    RouteService.getAlerts(getActivity(), "", "" + stop.getStopId(), "", new Callback<Alert>() {

                        @Override
                        public void call(Alert alert) {
                            if(alert!=null && alert.getAlerts()!=null && alert.getAlerts().size()!=0){
                                stop.enableAlerts(true);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void error(String message) {
                        }
                    });
                }
            }
        }

        @Override
        public void onBindViewHolder(final StopHolder holder, final int position) {
            final BusStop stop = stops.get(position);

            holder.stopNumberTv.setText("STOP# " + stop.getStopId());
            holder.stopNameTv.setText(stop.getStopName());
            LatLng latLng = GrtcApplication.currentLocation;
            // The distance is measured from GrtcApplication.currentLocation to the stop's
            // coordinates, so that location has to be set before any row binds.
            String distance = Utils.calculateDistance(latLng.latitude, latLng.longitude, stop.getLatitude(), stop.getLongitude()) + "";
            holder.stopDistanceTv.setText(distance);
            if (stop.isFavorite()) {
                holder.favBtn.setImageResource(R.drawable.btn_favorite_on);
            } else {
                holder.favBtn.setImageResource(R.drawable.btn_favorite);
            }

            // The toggle changes the model and the icon directly without notifying the adapter, so
            // only this row's icon changes.
            holder.favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stop.isFavorite()) {
                        stop.addToFavorite(false);
                        holder.favBtn.setImageResource(R.drawable.btn_favorite);
                    } else {
                        stop.addToFavorite(true);
                        holder.favBtn.setImageResource(R.drawable.btn_favorite_on);
                    }
                }
            });
            // Collapses this row and posts an OnClickEvent carrying a HomeFragment for this stop
            // and route. RoutesFragment handles a HomeFragment payload by starting TabsActivity
            // with that fragment's arguments. The route is then recorded as selected in memory and
            // in the persisted settings, and the stop is stored as the selected stop.
            holder.findBusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stop.setClicked(false);
                    holder.stopDetailView.setVisibility(View.GONE);
                    holder.stopNameTv.setTextSize(R.dimen._12ssp);
                    holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
                    EventBus.getDefault().post(new OnClickEvent(HomeFragment.instance(stop, route)));
                    List<BusRoute> mBusRoutes = GrtcApplication.getSelectedRoutes();
                    // A route id is listed once, in the in-memory list as in the persisted set below.
                    boolean listed = false;
                    for (BusRoute busRoute : mBusRoutes) {
                        listed |= busRoute.getRouteId().equals(route.getRouteId());
                    }
                    if (!listed) {
                        mBusRoutes.add(route);
                    }
                    GrtcApplication.setSelectedRoutes(mBusRoutes);
                    GrtcApplication.setSelectedRouteStop(stop);

                    // The persisted set is copied into a new HashSet before the add. The add is
                    // therefore made on the copy and not on the set that AppSettings returned, and
                    // a route id already present stays single.
                    Set<String> selectedRoutes = new HashSet<>(AppSettings.selectedRoutesSet());
                    selectedRoutes.add(route.getRouteId());
                    AppSettings.setSelectedRoutesSet(selectedRoutes);
                    System.out.println("I am here ... findbus 1");
                }
            });
            // Opens WebActivity on an embedded document-viewer URL for this route's PDF schedule,
            // using the localized "schedule" label as the heading.
            holder.scheduleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("WEB_URL", "http://docs.google.com/gview?embedded=true&url=http://transit.example/media/routes/"+route.getRouteId()+".pdf");
                    intent.putExtra("HEADING", GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kSchedule.toString()));
                    getActivity().startActivity(intent);
                }
            });
            holder.alertBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap does nothing until getAlerts has found alerts for this stop.
                    if (stop.hasAlerts()) {
                        EventBus.getDefault().post(new OnClickEvent(AlertsFragment.instance(stop,null)));
                    }
                }
            });


            // Expanded rows show the detail panel. The prediction panel is always cleared before
            // it is refilled, because recycled rows may still hold views from another stop.
            if (stop.isClicked()) {
                holder.stopDetailView.setVisibility(View.VISIBLE);
                holder.stopNameTv.setTextSize(R.dimen._12ssp);
                if (stop.getStopPredictions().size() > 0) {
                    holder.stopPredictionView.removeAllViews();

                    // Each prediction becomes one inflated arrival view showing its countdown text
                    // and route id. With two predictions, the panel ends up with two child views.
                    for (Prediction prediction : stop.getStopPredictions()) {
                        long est = DateUtils.parseDate(prediction.getExpectedTime(), "yyyyMMdd HH:mm").getTime() /(60*1000);
                        long current = DateUtils.parseDate(prediction.getTimeStamp(), "yyyyMMdd HH:mm").getTime() /(60*1000);

                        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_estimated_arrival_time, null);
                        FontTextView estTimeTv = (FontTextView) v.findViewById(R.id.estArrivalTimeTv);
                        estTimeTv.setText(prediction.getPredictionCountDown());
                        // The minutes unit label is hidden whenever the countdown text is not a
                        // number, so non-numeric countdowns show on their own.
                        if(!Utils.isNumeric(prediction.getPredictionCountDown())){
                            FontTextView arrivalUnitTv = (FontTextView) v.findViewById(R.id.estArrivalTimeUnitTv);
                            arrivalUnitTv.setVisibility(View.GONE);
                        }
                        FontTextView routeNoTv = (FontTextView) v.findViewById(R.id.routeNoTv);
                        routeNoTv.setText(prediction.getRouteId());
                        // Find-bus is enabled only when at least one prediction exists. The else
                        // branch disables it at half opacity.
                        holder.findBusBtn.setEnabled(true);
                        holder.findBusBtn.setAlpha(1);
                        holder.stopPredictionView.addView(v);
                    }

                } else {
                    // An empty prediction list shows a single view with the localized "no
                    // arrivals" text in place of the time and route fields.
                    holder.stopPredictionView.removeAllViews();
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.view_estimated_arrival_time, null);
                    v.findViewById(R.id.estTimeView).setVisibility(View.GONE);
                    v.findViewById(R.id.routeDetailView).setVisibility(View.GONE);
                    v.findViewById(R.id.noPredictionFoundTv).setVisibility(View.VISIBLE);
                    ((FontTextView) v.findViewById(R.id.noPredictionFoundTv)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoArrivals.toString()));
                    holder.findBusBtn.setEnabled(false);
                    holder.findBusBtn.setAlpha((float)0.5);
                    holder.stopPredictionView.addView(v);

                }
                if (stop.hasAlerts()) {
                    holder.alertBtn.setImageResource(R.drawable.btn_alerts_notification);
                } else {
                    holder.alertBtn.setImageResource(R.drawable.btn_alerts);
                }


            } else {
                // The collapsed state is reset in full because a recycled holder may have been
                // expanded for another stop.
                holder.stopPredictionView.removeAllViews();
                holder.stopDetailView.setVisibility(View.GONE);
                holder.stopNameTv.setTextSize(R.dimen._12ssp);
                holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));

            }


            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The visibility of the detail panel decides between collapsing and expanding.
                    // Collapsing also drops the stop's predictions, so reopening it shows nothing
                    // stale.
                    if (holder.stopDetailView.getVisibility() == View.VISIBLE) {
                        stop.setClicked(false);
                        stop.getStopPredictions().clear();
                        holder.stopPredictionView.removeAllViews();
                        holder.stopDetailView.setVisibility(View.GONE);
                        holder.stopNameTv.setTextSize(R.dimen._12ssp);
                        holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
                    } else {
                        // Expanding clears every stop's predictions and leaves only the tapped
                        // stop clicked, so at most one row is expanded. The list is not rebound
                        // here; the row appears expanded when a prediction or alert callback calls
                        // notifyDataSetChanged.
                        for (BusStop busstop : stops) {
                            busstop.getStopPredictions().clear();
                            if (busstop.equals(stops.get(position))) {
                                busstop.setClicked(true);
                            } else {
                                busstop.setClicked(false);
                            }
                        }
                        holder.getPredictions(stop);
                        holder.getAlerts(stop);
                    }
                    // Scrolling the tapped row to the top is what lets isSection treat it as the
                    // first visible row.
                    linearLayoutManager.scrollToPositionWithOffset(position,0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }

        @Override
        public StopHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_for_route_direction_stops, parent, false);
            return new StopHolder(itemView);
        }

        /**
         * Marks every stop as collapsed and rebinds. Predictions are kept, but a collapsed row
         * does not show them.
         */
        public void collapse() {

            for (BusStop s : stops) {
                s.setClicked(false);
            }
            notifyDataSetChanged();
        }

        /**
         * The stops are read on a worker thread. The list is refilled, the empty label set and the
         * rows rebound on the main thread once the query returns.
         */
        public void reload() {
            new AsyncTask<Void, Void, List<BusStop>>() {
                @Override
                protected List<BusStop> doInBackground(Void... params) {
                    // Runs off the main thread, so it reads only the route and direction fields
                    // and touches no views.
                    return BusStop.getStops(direction, route.getRouteId());
                }

                @Override
                protected void onPostExecute(List<BusStop> result) {
                    // The list is refilled in place and not reassigned, which keeps the object
                    // seen by the adapter and the section callback.
                    stops.clear();
                    stops.addAll(result);
                    if (StringUtils.isEmpty(stops))
                        stopsNotFoundTv.setVisibility(View.VISIBLE);
                    else
                        stopsNotFoundTv.setVisibility(View.GONE);

                    stopsAdapter.notifyDataSetChanged();

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
