/*
 * Shows the user's favorite bus stops in a vertical RecyclerView whose rows expand to show live
 * arrival predictions and an alerts indicator. The fragment owns the shared favoriteStops list,
 * and the inner StopAdapter both renders it and refills it from BusStop queries. EventBus events
 * for stop searches and favorite changes replace the list contents and rebind the rows. Tapping a
 * row marks one stop as clicked, clears every stop's predictions and starts network requests whose
 * callbacks rebind the list. The expanded row is then redrawn with the results. Registration
 * happens in onCreateView and unregistration in onDestroyView, so events arrive only while the
 * view exists.
 */
package com.calmezo.grtc.ui.fragments.stops;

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
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.ui.fragments.alerts.AlertsFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the list of favorite stops
 */

public class FavoriteStopsFragment extends BaseTabFragment
{
    /**
     * Single list shared by the adapter, the section decoration and the event handlers; it is
     * cleared and refilled in place, never replaced, so every holder of the reference sees the
     * same contents.
     */
    private List<BusStop> favoriteStops = new ArrayList<>();
    /**
     * Created in onViewCreated, so the event handlers that call reload on it rely on the view
     * having been built first.
     */
    public StopAdapter stopAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TextView noFavoriteStops;
    private RecyclerView stopRecyclerView;

    public FavoriteStopsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Register for Event...
        EventBus.getDefault().register(this);

        // Registration comes before the view exists, but the event handlers use stopAdapter and
        // noFavoriteStops, which are only assigned in onViewCreated.
        return super.onCreateView(R.layout.fragment_favorite_stops, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        hideActionBar();

        // Must be looked up before the StopAdapter is constructed below, because the adapter
        // constructor calls reload, which writes to this view.
        noFavoriteStops = (TextView) view.findViewById(R.id.noFavoriteStopsTv);
        stopRecyclerView = (RecyclerView) view.findViewById(R.id.stopRv);
        linearLayoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        stopRecyclerView.setLayoutManager(linearLayoutManager);
        stopAdapter = new StopAdapter();
        stopRecyclerView.setAdapter(stopAdapter);
        // The decoration asks the callback per position whether to draw a section; isSection is
        // true only for the expanded (clicked) stop while it is the first visible row, and
        // getSectionHeader hands back that stop itself as the header data.
        stopRecyclerView.addItemDecoration(new RecyclerSectionItemDecoration(0, true, new RecyclerSectionItemDecoration.SectionCallback()
        {
            @Override
            public boolean isSection(int position)
            {
                return (favoriteStops.get(position).isClicked() && linearLayoutManager.findFirstVisibleItemPosition() == position);
            }

            @Override
            public BusStop getSectionHeader(int position)
            {
                return favoriteStops.get(position);
            }
        }));
    }

    /**
     * A non-empty query replaces the list with the favorite stops matching it and shows the
     * no-favorites label when nothing matches. An empty query falls back to reload, which restores
     * the full favorite list.
     */
    public void onEventMainThread(StopSearched event)
    {
        if (StringUtils.isNotEmpty(event.getQuery()))
        {
            favoriteStops.clear();
            favoriteStops.addAll(BusStop.searchFavoriteStops(event.getQuery()));
            if (StringUtils.isEmpty(favoriteStops))
            {
                noFavoriteStops.setVisibility(View.VISIBLE);
                noFavoriteStops.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoFavStops.toString()));
            }
            else
            {
                noFavoriteStops.setVisibility(View.GONE);
            }
            stopAdapter.notifyDataSetChanged();
        }
        else
        {
            System.out.println("All Routes.....FavoriteStopsFragment....reload - 1");
            stopAdapter.reload();
        }
    }

    /**
     * Any change to favorites rebuilds the whole list from BusStop.getFavoriteStops, dropping
     * search filtering and the clicked state of the previous objects.
     */
    public void onEventMainThread(FavoriteStopChanged event)
    {
        System.out.println("All Routes.....FavoriteStopsFragment....reload - 2");
        stopAdapter.reload();
    }

    /**
     * Shows the banner with the given text and wires its close button to hide it again. The
     * listener is re-set on each call, so repeated calls keep a single working close action.
     */
    public void showAlert(String message)
    {
        findViewById(R.id.routeAlertView).setVisibility(View.VISIBLE);
        ((FontTextView) findViewById(R.id.routeAlertTv)).setText(message);
        findViewById(R.id.closeRouteAlertBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                findViewById(R.id.routeAlertView).setVisibility(View.GONE);
            }
        });
    }

    public void hideAlert()
    {
        findViewById(R.id.routeAlertView).setVisibility(View.GONE);
    }

    /**
     * Adapter over the fragment's favoriteStops; expansion state lives on each BusStop (isClicked)
     * rather than in the adapter, so it survives rebinding of recycled holders.
     */
    public class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopHolder>
    {
        public class StopHolder extends RecyclerView.ViewHolder
        {
            private View item;
            private LinearLayout stopDetailView;
            private LinearLayout stopPredictionView;
            private FontTextView stopNumberTv;
            private FontTextView stopNameTv;
            private FontTextView stopDistanceTv;
            private FontTextView scheduleBtn;
            private ImageView favBtn;
            private ImageView findBusBtn;
            private ImageView alertBtn;

            public StopHolder(View v)
            {
                super(v);
                item = v;
                stopDetailView = (LinearLayout) v.findViewById(R.id.stopDetailView);
                stopPredictionView = (LinearLayout) v.findViewById(R.id.stopPredictionView);
                stopNumberTv = (FontTextView) v.findViewById(R.id.stopNumberTv);
                stopNameTv = (FontTextView) v.findViewById(R.id.stopNameTv);
                stopDistanceTv = (FontTextView) v.findViewById(R.id.stopDistanceTv);
                scheduleBtn = (FontTextView) v.findViewById(R.id.scheduleBtn);
                favBtn = (ImageView) v.findViewById(R.id.favoriteStopBtn);
                findBusBtn = (ImageView) v.findViewById(R.id.busTrackerBtn);
                alertBtn = (ImageView) v.findViewById(R.id.alertsBtn);
            }

            /**
             * Does nothing when the network check fails. On success it swaps the stop's prediction
             * list for the response. On error it leaves the list as the tap left it, which is
             * empty. Both paths call notifyDataSetChanged, and that rebind is what draws the
             * expanded row.
             */
            public void getPredictions(final BusStop stop)
            {
                if (Utils.isNetworkAvailable(getBaseActivity(), false, true))
                {
                    RouteService.getPredictions(getBaseActivity(), null, stop.getStopId() + "", new Callback<Prediction>()
                            {
                                @Override
                                public void call(Prediction prediction)
                                {
                                    stop.getStopPredictions().clear();
                                    stop.setStopPredictions(prediction.getPredictions());
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void error(String error)
                                {
                                    notifyDataSetChanged();
                                }
                            }
                    );
                }
            }


            /**
             * Can only turn alerts on: a response with at least one alert sets enableAlerts(true)
             * and rebinds, while an empty or null response and errors leave the stop's alert flag
             * unchanged.
             */
            public void getAlerts(final BusStop stop)
            {
                if (Utils.isNetworkAvailable(getBaseActivity(), false, true))
                {
                    RouteService.getAlerts(getActivity(), "", stop.getStopId() + "", "", new Callback<Alert>()
                            {
                                @Override
                                public void call(Alert alert)
                                {
                                    if (alert != null && alert.getAlerts() != null && alert.getAlerts().size() != 0)
                                    {
                                        stop.enableAlerts(true);
                                        notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void error(String error)
                                {
                                }
                            }
                    );

                }
            }

        }

        /**
         * Fills the list immediately so the first layout pass already has data; this is why
         * noFavoriteStops must be set before construction.
         */
        public StopAdapter()
        {
            System.out.println("All Routes.....FavoriteStopsFragment....reload - 3");
            reload();
        }

        /**
         * Resets every stop to collapsed and rebinds, so each row takes the collapsed branch of
         * onBindViewHolder.
         */
        public void collapse()
        {
            for (BusStop stop : favoriteStops)
            {
                stop.setClicked(false);
            }
            notifyDataSetChanged();
        }

        /**
         * Reloads from the stored favorites, toggles the localized empty-state label (kNoFavStops)
         * on an empty result, and rebinds all rows.
         */
        public void reload()
        {
            System.out.println("All Routes.....FavoriteStopsFragment....reload");

            favoriteStops.clear();
            favoriteStops.addAll(BusStop.getFavoriteStops());
            if (StringUtils.isEmpty(favoriteStops))
            {
                noFavoriteStops.setVisibility(View.VISIBLE);
                noFavoriteStops.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoFavStops.toString()));
            }
            else
            {
                noFavoriteStops.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public StopHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_for_route_direction_stops, parent, false);
            return new StopHolder(view);
        }

        @Override
        public void onBindViewHolder(final StopHolder holder, final int position)
        {
            // Listeners below capture this stop and holder, so they are re-created on every bind
            // to match whatever stop the recycled holder now shows.
            final BusStop stop = favoriteStops.get(position);
            holder.scheduleBtn.setVisibility(View.INVISIBLE);
            holder.stopNumberTv.setText("STOP# " + stop.getStopId());
            holder.stopNameTv.setText(stop.getStopName());
            // Distance from the application's current location to the stop, converted to a string
            // by concatenation.
            holder.stopDistanceTv.setText(Utils.calculateDistance(GrtcApplication.currentLocation.latitude, GrtcApplication.currentLocation.longitude, stop.getLatitude(), stop.getLongitude()) + "");
            if (stop.isFavorite())
            {
                holder.favBtn.setImageResource(R.drawable.btn_favorite_on);
            }
            else
            {
                holder.favBtn.setImageResource(R.drawable.btn_favorite);
            }

            // Toggles the stop's favorite flag and swaps the icon directly without rebinding, so
            // the row stays visible here until another event reloads the list.
            holder.favBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (stop.isFavorite())
                    {
                        stop.addToFavorite(false);
                        holder.favBtn.setImageResource(R.drawable.btn_favorite);
                    }
                    else
                    {
                        stop.addToFavorite(true);
                        holder.favBtn.setImageResource(R.drawable.btn_favorite_on);
                    }
                }
            });

            // Collapses the row before navigating, then posts a navigation event with a
            // StopDetailsFragment built from the stop and the route looked up by the stop's route
            // id.
            holder.findBusBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    stop.setClicked(false);
                    holder.stopDetailView.setVisibility(View.GONE);
                    holder.stopNameTv.setTextSize(R.dimen._12ssp);
                    holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
                    EventBus.getDefault().post(new OnClickEvent(StopDetailsFragment.instance(stop, BusRoute.getRoute(stop.getRouteId()))));
                }
            });

            // Navigation to the alerts screen happens only when the stop already has alerts, which
            // getAlerts sets after a non-empty response.
            holder.alertBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (stop.hasAlerts())
                    {
                        EventBus.getDefault().post(new OnClickEvent(AlertsFragment.instance(stop, null)));
                    }
                }
            });

            // Expanded rows rebuild their prediction views from scratch on each bind: one inflated
            // view per prediction, or a single no-arrivals view when the list is empty.
            if (stop.isClicked())
            {
                holder.stopDetailView.setVisibility(View.VISIBLE);
                holder.stopNameTv.setTextSize(R.dimen._12ssp);
                // The bus tracker button is enabled at full opacity when predictions exist and
                // disabled at half opacity otherwise; it is only updated in this expanded branch.
                if (stop.getStopPredictions().size() > 0)
                {
                    holder.stopPredictionView.removeAllViews();
                    for (Prediction prediction : stop.getStopPredictions())
                    {
                        // An unknown route id still produces a row, labelled "N/A" instead of a
                        // route name.
                        BusRoute route = BusRoute.getRoute(prediction.getRouteId());
                        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_estimated_arrival_time, null);
                        if (route != null)
                        {
                            ((FontTextView) v.findViewById(R.id.routeNameTv)).setText(route.getRouteName());
                        }
                        else
                        {
                            ((FontTextView) v.findViewById(R.id.routeNameTv)).setText("N/A");
                        }
                        ((FontTextView) v.findViewById(R.id.estArrivalTimeTv)).setText(prediction.getPredictionCountDown());
                        // The unit label is hidden whenever the countdown text is not numeric, so
                        // only the text itself is shown.
                        if (!Utils.isNumeric(prediction.getPredictionCountDown()))
                        {
                            v.findViewById(R.id.estArrivalTimeUnitTv).setVisibility(View.GONE);
                        }
                        ((FontTextView) v.findViewById(R.id.routeNoTv)).setText(prediction.getRouteId());
                        // Views inflated without a parent get their horizontal padding set in code
                        // from padding_small.
                        v.setPadding(getDimen(R.dimen.padding_small), 0, getDimen(R.dimen.padding_small), 0);
                        holder.findBusBtn.setEnabled(true);
                        holder.findBusBtn.setAlpha(1.0f);
                        holder.stopPredictionView.addView(v);
                    }
                }
                else
                {
                    holder.stopPredictionView.removeAllViews();
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_estimated_arrival_time, null);
                    view.findViewById(R.id.estTimeView).setVisibility(View.GONE);
                    view.findViewById(R.id.routeDetailView).setVisibility(View.GONE);
                    view.findViewById(R.id.noPredictionFoundTv).setVisibility(View.VISIBLE);
                    ((FontTextView) view.findViewById(R.id.noPredictionFoundTv)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoArrivals.toString()));
                    holder.findBusBtn.setEnabled(false);
                    holder.findBusBtn.setAlpha(0.5f);
                    holder.stopPredictionView.addView(view);
                }

                // The alert icon reflects hasAlerts, so it switches to the notification icon after
                // getAlerts enables alerts and rebinds.
                if (stop.hasAlerts())
                {
                    holder.alertBtn.setImageResource(R.drawable.btn_alerts_notification);
                }
                else
                {
                    holder.alertBtn.setImageResource(R.drawable.btn_alerts);
                }
            }
            else
            {
                // Collapsed rows drop any prediction views so a recycled holder does not show
                // another stop's arrivals.
                holder.stopPredictionView.removeAllViews();
                holder.stopDetailView.setVisibility(View.GONE);
                holder.stopNameTv.setTextSize(R.dimen._12ssp);
                holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
            }

            // Uses the detail view's visibility, not stop.isClicked, to decide whether this tap
            // collapses or expands the row.
            holder.item.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (holder.stopDetailView.getVisibility() == View.VISIBLE)
                    {
                        // Collapsing clears this stop's predictions, so the next expansion starts
                        // empty until new data arrives.
                        stop.setClicked(false);
                        stop.getStopPredictions().clear();
                        holder.stopPredictionView.removeAllViews();
                        holder.stopDetailView.setVisibility(View.GONE);
                        holder.stopNameTv.setTextSize(R.dimen._12ssp);
                        holder.stopNameTv.setTextColor(getColorRes(R.color.grey_dark));
                    }
                    else
                    {
                        // Expanding makes this the only clicked stop and clears predictions on
                        // every favorite, so at most one row is expanded. The rows are redrawn
                        // when a request callback calls notifyDataSetChanged.
                        for (BusStop stop : favoriteStops)
                        {
                            stop.getStopPredictions().clear();
                            if (stop.equals(favoriteStops.get(position)))
                            {
                                stop.setClicked(true);
                            }
                            else
                            {
                                stop.setClicked(false);
                            }
                        }
                        // Get Predictions and Alerts.........
                        holder.getPredictions(stop);
                        // Alerts are requested alongside predictions and arrive through a separate
                        // callback; each response triggers its own rebind.
                        holder.getAlerts(stop);
                    }

                    // Scrolls the tapped row to the top, where an expanded stop meets the
                    // decoration's first-visible-item condition and is drawn as the section
                    // header.
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return favoriteStops.size();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Balances the registration made in onCreateView so events stop reaching this fragment
        // once its views are gone.
        EventBus.getDefault().unregister(this);
    }
}
