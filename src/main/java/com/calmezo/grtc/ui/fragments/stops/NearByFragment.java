/*
 * Lists bus stops near the user, or stops matching a search query, in a RecyclerView where tapping
 * a row expands it to show arrival predictions and an alert icon, both fetched from the network.
 * The fragment owns the shared stops list: the adapter reads it when binding, reload() refills it
 * from a background task, and StopSearched events replace it with search results. Each BusStop
 * carries its own clicked flag and prediction list, so the expansion state lives in the data and
 * onBindViewHolder rebuilds every row from it. An item decoration pins the expanded stop as a
 * header while it is the first visible row.
 */
package com.calmezo.grtc.ui.fragments.stops;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calmezo.grtc.events.FavoriteStopChanged;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.StopSearched;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.adapters.RecyclerSectionItemDecoration;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NearByFragment extends BaseFragment {

    /**
     * Shared by the adapter, the section decoration and the event handlers; it is cleared and
     * refilled in place and never reassigned, so all of them keep reading the same list object.
     */
    private ArrayList<BusStop> stops = new ArrayList<>();
    public StopAdapter stopAdapter;
    private TextView noNearByStopsTv;
    private RecyclerView stopRecyclerView;
    /**
     * Kept as a field so isSection can ask for the first visible position and the row click
     * handler can scroll the tapped row to the top.
     */
    private LinearLayoutManager linearLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Pairs with the unregister in onDestroyView, so events are delivered only while the view
        // exists; the handlers write to views that are only set once onViewCreated has run.
        EventBus.getDefault().register(this);

        return inflater.inflate(R.layout.fragment_near_by, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noNearByStopsTv = (TextView) view.findViewById(R.id.noNearByStopTv);
        stopRecyclerView = (RecyclerView) view.findViewById(R.id.stopRv);

        linearLayoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        stopRecyclerView.setLayoutManager(linearLayoutManager);

        // Constructing the adapter calls reload() at once, so the near-by query starts as soon as
        // the view is built.
        stopAdapter = new StopAdapter();
        stopRecyclerView.setAdapter(stopAdapter);

        // A row counts as a section header only if its stop is expanded and it is the first
        // visible row, so an expanded stop scrolled to the top is drawn as the pinned header.
        stopRecyclerView.addItemDecoration(new RecyclerSectionItemDecoration(0, true, new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                boolean isSection = false;

                boolean isClicked = false;
                // A position past the end of stops throws here; the catch leaves isClicked false,
                // so that row is simply not a header.
                try {
                    isClicked = stops.get(position).isClicked();
                } catch (IndexOutOfBoundsException ex) {
                }

                boolean isFirstVisible = linearLayoutManager.findFirstVisibleItemPosition() == position;

                if (isClicked && isFirstVisible) {
                    isSection = true;
                } else {
                    isSection = false;
                }

                return isSection;
            }

            @Override
            public BusStop getSectionHeader(int position) {
                // Hands the BusStop itself to the decoration, which draws the header from the
                // stop's data.
                return stops.get(position);
            }
        }));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * A non-empty query replaces the list synchronously with BusStop.searchStops results; an empty
     * query calls reload(), which restores the near-by list asynchronously.
     */
    public void onEventMainThread(StopSearched event) {

        if (StringUtils.isNotEmpty(event.getQuery())) {
            stops.clear();
            stops.addAll(BusStop.searchStops(event.getQuery()));

            // When the search finds nothing, the label shows the translated no-stops text;
            // otherwise it is hidden.
            if (StringUtils.isEmpty(stops)) {
                noNearByStopsTv.setVisibility(View.VISIBLE);
                noNearByStopsTv.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoStops.toString()));
            } else {
                noNearByStopsTv.setVisibility(View.GONE);
            }
            stopAdapter.notifyDataSetChanged();
        } else {
            stopAdapter.reload();
        }
    }


    /**
     * Only an unfavorite triggers a reload; adding a favourite leaves the list as it is.
     */
    public void onEventMainThread(FavoriteStopChanged event) {
        System.out.println("All Routes.....NearStopsFragment....onEventMainThread");
        if (!event.isFavorite()) {
            stopAdapter.reload();
        }
    }


    public class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopHolder> {

        public StopAdapter() {
            reload();
        }

        /**
         * Clears the clicked flag on every stop and redraws, so every row binds in its collapsed
         * state.
         */
        public void collapse() {
            for (BusStop stop : stops) {
                stop.setClicked(false);
            }

            notifyDataSetChanged();
        }


        /**
         * Each call starts a new AsyncTask on the shared thread pool; earlier tasks are not
         * cancelled, so when two reloads overlap the one whose onPostExecute runs last decides the
         * list.
         */
        public void reload() {

            System.out.println("All Routes.....NearByFragment....reload");

            new AsyncTask<Void, Void, List<BusStop>>() {

                @Override
                protected List<BusStop> doInBackground(Void... params) {

                    // The stops are read on a pool thread; onPostExecute then refills the list on
                    // the main thread, shows the empty label and redraws.
                    return BusStop.getNearByStops();
                }

                @Override
                protected void onPostExecute(List<BusStop> nearBy) {
                    // Runs on the main thread, so the list is swapped on the same thread that
                    // binds rows from it.
                    stops.clear();
                    stops.addAll(nearBy);
                    if (StringUtils.isEmpty(stops)) {
                        noNearByStopsTv.setVisibility(View.VISIBLE);
                        noNearByStopsTv.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoFavStops.toString()));
                    } else {
                        noNearByStopsTv.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        @Override
        public StopAdapter.StopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_for_route_direction_stops, parent, false);
            StopAdapter.StopHolder holder = new StopAdapter.StopHolder(view);
            return holder;
        }


        @Override
        public void onBindViewHolder(StopHolder holder, int i) {
            final BusStop stop = stops.get(i);
            // The click listeners below keep this bind-time position for the equality check and
            // the scroll.
            final int position = i;
            // The schedule button keeps its space in the row layout but is hidden in this list.
            holder.scheduleBtn.setVisibility(View.INVISIBLE);
            holder.stopNumberTv.setText("STOP# " + stop.getStopId());

            holder.stopNameTv.setText(stop.getStopName());
            // Distance from the application's current location to the stop, as returned by
            // Utils.calculateDistance and shown as its string form;
            // GrtcApplication.currentLocation is read directly, so it has to be set before rows
            // bind.
            holder.stopDistanceTv.setText(Utils.calculateDistance(GrtcApplication.currentLocation.latitude, GrtcApplication.currentLocation.longitude, stop.getLatitude(), stop.getLongitude()) + "");
            if (stop.isFavorite()) {
                holder.favBtn.setImageResource(R.drawable.btn_favorite_on);
            } else {
                holder.favBtn.setImageResource(R.drawable.btn_favorite);
            }


            // Toggles the favourite through addToFavorite and swaps the icon directly rather than
            // rebinding the row.
            holder.favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stop.isFavorite()) {
                        stop.addToFavorite(false);
                        holder.favBtn.setImageResource(R.drawable.btn_favorite);
                    } else {
                        stop.addToFavorite(true);
                        holder.favBtn.setImageResource(R.drawable.btn_favorite_on);
                    }
                }
            });


            // Collapses the row in place, then posts an OnClickEvent carrying a
            // StopDetailsFragment for the stop and the route looked up by the stop's route id;
            // whoever receives the event decides how to show it.
            holder.findBusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("iiiiiiiiiiiiiiiiiiiiiiii22");
                    stop.setClicked(false);
                    holder.stopDetailView.setVisibility(View.GONE);
                    holder.stopNameTv.setTextSize(R.dimen._12ssp);
                    holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
                    EventBus.getDefault().post(new OnClickEvent(StopDetailsFragment.instance(stop, BusRoute.getRoute(stop.getRouteId()))));
                }
            });


            // Taps only act once getAlerts has marked the stop as having alerts; before that they
            // do nothing.
            holder.alertBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stop.hasAlerts()) {
                        EventBus.getDefault().post(new OnClickEvent(AlertsFragment.instance(stop, null)));
                    }

                }
            });
            // Expanded rows rebuild the prediction views from the stop's list on every bind;
            // clearing first keeps a recycled holder from stacking old rows on top of new ones.
            if (stop.isClicked()) {
                holder.stopDetailView.setVisibility(View.VISIBLE);
                holder.stopNameTv.setTextSize(R.dimen._12ssp);

                // One estimated-arrival view per prediction, with the route name looked up by
                // route id and "N/A" when no route is found.
                if (stop.getStopPredictions().size() > 0) {
                    holder.stopPredictionView.removeAllViews();
                    for (Prediction prediction : stop.getStopPredictions()) {
                        BusRoute route = BusRoute.getRoute(prediction.getRouteId());

                        final View routeView = LayoutInflater.from(getContext()).inflate(R.layout.view_estimated_arrival_time, null);

                        if (route != null) {
                            ((FontTextView) routeView.findViewById(R.id.routeNameTv)).setText(route.getRouteName());
                        } else {
                            ((FontTextView) routeView.findViewById(R.id.routeNameTv)).setText("N/A");
                        }
                        ((FontTextView) routeView.findViewById(R.id.estArrivalTimeTv)).setText(prediction.getPredictionCountDown());
                        // A countdown that is not numeric hides the unit label, so only numbers
                        // such as "5" get a unit shown beside them.
                        if (!Utils.isNumeric(prediction.getPredictionCountDown())) {
                            routeView.findViewById(R.id.estArrivalTimeUnitTv).setVisibility(View.GONE);
                        }
                        ((FontTextView) routeView.findViewById(R.id.routeNoTv)).setText("" + prediction.getRouteId());

                        // The find-bus button is usable only when at least one prediction exists;
                        // in the empty branch it is disabled and drawn at half opacity.
                        holder.findBusBtn.setEnabled(true);
                        holder.findBusBtn.setAlpha(1.0f);
                        holder.stopPredictionView.addView(routeView);
                    }
                } else {
                    // With no predictions a single placeholder view shows the translated
                    // no-arrivals label in place of the route and time fields.
                    holder.stopPredictionView.removeAllViews();
                    final View routeView = LayoutInflater.from(getContext()).inflate(R.layout.view_estimated_arrival_time, null);
                    routeView.findViewById(R.id.estTimeView).setVisibility(View.GONE);
                    routeView.findViewById(R.id.routeDetailView).setVisibility(View.GONE);
                    routeView.findViewById(R.id.noPredictionFoundTv).setVisibility(View.VISIBLE);
                    ((FontTextView) routeView.findViewById(R.id.noPredictionFoundTv)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoArrivals.toString()));
                    holder.findBusBtn.setEnabled(false);
                    holder.findBusBtn.setAlpha(0.5f);
                    holder.stopPredictionView.addView(routeView);
                }

                if (stop.hasAlerts()) {
                    holder.alertBtn.setImageResource(R.drawable.btn_alerts_notification);
                } else {
                    holder.alertBtn.setImageResource(R.drawable.btn_alerts);
                }

            } else {
                // Collapsed rows drop any prediction views, since the holder may have been
                // recycled from an expanded row.
                holder.stopPredictionView.removeAllViews();
                holder.stopDetailView.setVisibility(View.GONE);
                holder.stopNameTv.setTextSize(R.dimen._12ssp);
                holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
            }
            // The tap toggles on the holder's visible state: collapsing clears this stop's flag
            // and predictions; expanding clears every stop's predictions and marks only the tapped
            // stop clicked, so at most one stop is expanded. Either way the row is scrolled to the
            // top, where isSection can pin it.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.stopDetailView.getVisibility() == View.VISIBLE) {
                        stop.setClicked(false);
                        stop.getStopPredictions().clear();
                        holder.stopPredictionView.removeAllViews();
                        holder.stopDetailView.setVisibility(View.GONE);
                        holder.stopNameTv.setTextSize(R.dimen._12ssp);
                        holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
                    } else {
                        for (BusStop s : stops) {
                            s.getStopPredictions().clear();

                            // Compared by equals against the stop at the bound position, so
                            // exactly one stop gets the flag unless equals matches several.
                            if (s.equals(stops.get(position))) {
                                s.setClicked(true);
                            } else {
                                s.setClicked(false);
                            }

                        }

                        // Nothing here rebinds the row; it is redrawn expanded only when one of
                        // these callbacks calls notifyDataSetChanged.
                        holder.getPredictions(stop);
                        holder.getAlerts(stop);
                    }
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);

                }
            });
        }


        /**
         * Holds one row's views, looked up once in the constructor so binding does not search the
         * layout again.
         */
        public class StopHolder extends RecyclerView.ViewHolder {
            private View item;
            private FontTextView stopNameTv, stopNumberTv, stopDistanceTv, scheduleBtn;
            private ImageView favBtn, findBusBtn, alertBtn;
            private LinearLayout stopDetailView, stopPredictionView;

            public StopHolder(View itemView) {
                super(itemView);
                item = itemView;
                stopDetailView = (LinearLayout) itemView.findViewById(R.id.stopDetailView);
                stopPredictionView = (LinearLayout) itemView.findViewById(R.id.stopPredictionView);
                stopNumberTv = (FontTextView) itemView.findViewById(R.id.stopNumberTv);
                stopNameTv = (FontTextView) itemView.findViewById(R.id.stopNameTv);
                stopDistanceTv = (FontTextView) itemView.findViewById(R.id.stopDistanceTv);
                scheduleBtn = (FontTextView) itemView.findViewById(R.id.scheduleBtn);
                favBtn = (ImageView) itemView.findViewById(R.id.favoriteStopBtn);
                findBusBtn = (ImageView) itemView.findViewById(R.id.busTrackerBtn);
                alertBtn = (ImageView) itemView.findViewById(R.id.alertsBtn);
            }


            /**
             * Skipped when Utils.isNetworkAvailable returns false. On success the response's
             * predictions replace the stop's list; success and error both rebind all rows, so the
             * expanded row shows either the predictions or the no-arrivals placeholder.
             */
            public void getPredictions(final BusStop stop) {
                if (Utils.isNetworkAvailable(getBaseActivity(), false, true)) {
                    RouteService.getPredictions(getBaseActivity(), null, stop.getStopId() + "", new Callback<Prediction>() {
                        @Override
                        public void call(Prediction prediction) {
                            stop.getStopPredictions().clear();
                            stop.setStopPredictions(prediction.getPredictions());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void error(String message) {
                            notifyDataSetChanged();
                        }
                    });
                }
            }


            /**
             * Only a non-null response with at least one alert changes anything: the stop is
             * marked as having alerts and rows rebind so the alert icon switches; errors and empty
             * responses leave the flag untouched.
             */
            public void getAlerts(final BusStop stop) {
                if (Utils.isNetworkAvailable(getBaseActivity(), false, true)) {
                    RouteService.getAlerts(getActivity(), "", stop.getStopId() + "", "", new Callback<Alert>() {
                        @Override
                        public void call(Alert response) {
                            if (response != null && response.getAlerts() != null && response.getAlerts().size() != 0) {
                                stop.enableAlerts(true);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void error(String error) {
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so each change to stops is followed by a notify
            // call before the RecyclerView reads it again.
            return stops.size();
        }
    }


    /**
     * Shows the route alert banner with the given text; its close button hides it again, which
     * hideAlert also does when called from code.
     */
    public void showAlert(String msg){
        findViewById(R.id.routeAlertView).setVisibility(View.VISIBLE);
        ((FontTextView) findViewById(R.id.routeAlertTv)).setText(msg);
        findViewById(R.id.closeRouteAlertBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.routeAlertView).setVisibility(View.GONE);
            }
        });
    }


    public void hideAlert(){
        findViewById(R.id.routeAlertView).setVisibility(View.GONE);
    }
}
