/*
 * Shows one bus stop's details in a single RecyclerView: a header row for the stop, then arrival
 * predictions, then alerts, all held in one mixed Object list. The stop comes from the launching
 * intent's "stop" extra. When it is present, a self-restarting CountDownTimer and swipe-to-refresh
 * both call getPredictions, which rebuilds the list and, after its callback succeeds or fails,
 * chains into getAlerts. The refresh spinner and layout suppression stay on from the start of
 * getPredictions until the alert request returns. DetailAdapter picks each row's type from the
 * runtime class of its list element, and a null element stands for the failed-prediction row.
 */
package com.calmezo.grtc.ui.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class StopDetailActivity extends BaseActivity
{

    /**
     * View-type codes returned by getItemViewType; position 0 is always HEADER whatever object
     * sits there, -2 marks a null element and -1 any other unmatched object.
     */
    private static final int PREDICTION = 1;
    private static final int ALERT = 0;
    private static final int HEADER = 2;
    private BusRoute busRoute;
    private BusStop busStop;
    /**
     * Backing list for DetailAdapter: index 0 is a placeholder Object for the header, followed by
     * Prediction rows or a single null, then Alert rows; it stays empty until the first fetch.
     */
    private List<Object> detailList;
    private DetailAdapter detailAdapter;
    private RecyclerView stopDetailRv;
    /**
     * Ticks about every 10 s across a 60 s window, and onFinish restarts it, so polling never ends
     * on its own; the close button or the activity's end cancels it.
     */
    private CountDownTimer predictionUpdater = new CountDownTimer(60000, 10000)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            if (busStop!=null) getPredictions();
        }

        @Override
        public void onFinish()
        {
            // Restarting from onFinish keeps the 10 s ticks going indefinitely, so polling
            // continues until cancel is called.
            this.start();
        }
    };
    private SwipeRefreshLayout swipeRefreshLayout;

    public StopDetailActivity()
    {
        detailList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_detail);

        // With no "stop" extra, busStop stays null, so the timer is never started, refresh does
        // nothing and the list stays empty.
        busStop = (BusStop) getIntent().getSerializableExtra("stop");

        if (busStop!=null)
        {
            busRoute = BusRoute.getRoute(busStop.getRouteId());
        }


        stopDetailRv = (RecyclerView) findViewById(R.id.stopDetailRv);
        detailAdapter = new DetailAdapter();

        stopDetailRv.setLayoutManager(new LinearLayoutManager(this));
        stopDetailRv.setAdapter(detailAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshContainer);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (busStop!=null) getPredictions();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.purple_link,
                R.color.purple_light,
                R.color.purple_grtc,
                android.R.color.holo_purple);
        
        // Cancelling and nulling the timer here makes the null check in onDestroy skip a second
        // cancel, and it stops ticks before the back navigation.
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (predictionUpdater != null)
                {
                    predictionUpdater.cancel();
                    predictionUpdater = null;
                }

                onBackPressed();
            }
        });

        if (busStop!=null)
        {
            predictionUpdater.start();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Without this cancel, the restarting timer would keep calling getPredictions against a
        // destroyed activity.
        if (predictionUpdater != null)
        {
            predictionUpdater.cancel();
        }
    }

    public void getPredictions()
    {
        // Clearing then adding a bare Object reserves position 0 for the header row, which
        // getItemViewType recognises by position rather than by type.
        detailList.clear();
        detailList.add(new Object());

        swipeRefreshLayout.setRefreshing(true);
        // Layout stays suppressed until getAlerts' callback runs, so the half-built list is not
        // laid out between the two requests.
        stopDetailRv.suppressLayout(true);

        // The stop id is concatenated with "" because the service takes it as a String.
        RouteService.getPredictions(getActivity(), busStop.getRouteId(), busStop.getStopId() + "", new Callback<Prediction>()
        {
            @Override
            public void call(Prediction prediction)
            {
                detailList.addAll(prediction.getPredictions());
                detailAdapter.reload();

                // Alerts are requested only after predictions finish, which keeps the row order
                // header, predictions, alerts.
                getAlerts();
            }

            @Override
            public void error(String error)
            {
                // A null element is the failure marker; getItemViewType maps it to -2 and the
                // adapter inflates the empty-text row for it.
                detailList.add(null);
                detailAdapter.reload();

                getAlerts();
            }
        });
    }
    
    private void getAlerts()
    {
        // Only the stop id is passed; the first and third arguments are sent as empty strings.
        RouteService.getAlerts(getActivity(), "", busStop.getStopId() + "", "", new Callback<Alert>()
        {
            @Override
            public void call(Alert alert)
            {
                // Both callbacks turn off the spinner and lift layout suppression, so whichever
                // way the alert request ends, the screen leaves its loading state.
                swipeRefreshLayout.setRefreshing(false);
                stopDetailRv.suppressLayout(false);

                detailList.addAll(alert.getAlerts());
                detailAdapter.reload();
            }

            @Override
            public void error(String error)
            {
                // On alert failure the list keeps the header and prediction rows already added and
                // simply shows no alerts.
                swipeRefreshLayout.setRefreshing(false);
                stopDetailRv.suppressLayout(false);
            }
        });
    }

    public class StopViewHolder extends RecyclerView.ViewHolder
    {
        private FontTextView stopNameTv;
        private FontTextView stopNumberAndDirection;

        public StopViewHolder(View itemView)
        {
            super(itemView);
            stopNameTv = (FontTextView) itemView.findViewById(R.id.stopNameTv);
            stopNumberAndDirection = (FontTextView) itemView.findViewById(R.id.stopNumberTv);
        }

        /**
         * Reads the activity's busStop, so a stop with direction "Northbound" and id 1234 shows
         * "Northbound, STOP# 1234".
         */
        public void showStopData()
        {
            stopNameTv.setText(busStop.getStopName());
            stopNumberAndDirection.setText(busStop.getDirection() + ", STOP# " + busStop.getStopId());

        }
    }


    public class PredictionsViewHolder extends RecyclerView.ViewHolder
    {
        private FontTextView estArrivalTimeTv;
        private FontTextView estArrivalTimeUnitTv;
        private FontTextView routeNoTv;
        private FontTextView routeNameTv;

        public PredictionsViewHolder(View itemView)
        {
            super(itemView);
            estArrivalTimeTv = (FontTextView) itemView.findViewById(R.id.estArrivalTimeTv);
            estArrivalTimeUnitTv = (FontTextView) itemView.findViewById(R.id.estArrivalTimeUnitTv);
            routeNameTv = (FontTextView) itemView.findViewById(R.id.routeNameTv);
            routeNoTv = (FontTextView) itemView.findViewById(R.id.routeNoTv);
        }

        public void showPredictionData(Prediction prediction)
        {

            estArrivalTimeTv.setText(prediction.getPredictionCountDown());
            // A countdown that Utils.isNumeric rejects is shown alone, with the unit label hidden;
            // a numeric one shows the unit beside it.
            if(!Utils.isNumeric(prediction.getPredictionCountDown())) estArrivalTimeUnitTv.setVisibility(View.GONE);
            else estArrivalTimeUnitTv.setVisibility(View.VISIBLE);
            routeNoTv.setText(prediction.getRouteId());

            // Looks the route up by the prediction's route id, falling back to "N/A" when no
            // BusRoute matches.
            if (BusRoute.getRoute(prediction.getRouteId()) != null)
            {
                routeNameTv.setText(BusRoute.getRoute(prediction.getRouteId()).getRouteName());
            }
            else
            {
                routeNameTv.setText("N/A");
            }
        }
    }

    public class AlertsHolder extends RecyclerView.ViewHolder
    {
        private FontTextView tvAlertHeading;

        private TextView tvAlertDetail;

        private View divider;

        private ImageView ivAlertIcon;
        private TextView tvAlertDateTime;

        public AlertsHolder(View itemView)
        {
            super(itemView);
            tvAlertHeading = (FontTextView) itemView.findViewById(R.id.tvAlertHeading);
            tvAlertDateTime = (TextView) itemView.findViewById(R.id.tvAlertDateTime);
            tvAlertDetail = (TextView) itemView.findViewById(R.id.tvAlertDetails);

            ivAlertIcon = (ImageView) itemView.findViewById(R.id.ivAlertIcon);

            divider = itemView.findViewById(R.id.divider);
        }

        /**
         * Alert rows in this screen hide the icon, date-time and divider and show only a red
         * heading over the details text.
         */
        public void showAlertData(Alert alert)
        {
            ivAlertIcon.setVisibility(View.GONE);
            tvAlertHeading.setText(alert.getHeading());
            tvAlertHeading.setTextColor(getColorRes(R.color.red));
            tvAlertHeading.setTypeface("roboto_regular");

            tvAlertDateTime.setText(alert.getDateTime());
            tvAlertDateTime.setVisibility(View.GONE);

            tvAlertDetail.setText(alert.getDetails());
            
            divider.setVisibility(View.GONE);
        }
    }

    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public void reload()
        {
            // Rebinds every row, since each fetch rebuilds the whole list rather than changing
            // single items.
            detailAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Checks run in order, so index 0 is always the header; Alert is tested before
            // Prediction, and any other non-null object gets -1.
            if (position == 0)
                return HEADER;
            else if (detailList.get(position) instanceof Alert)
                return ALERT;
            else if (detailList.get(position) instanceof Prediction)
                return PREDICTION;
            else if (detailList.get(position) == null)
                return -2;
            else
                return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v;

            // No branch matches -1, so that view type leaves viewHolder null.
            if (viewType == ALERT)
            {
                v = inflater.inflate(R.layout.alert_single_item, parent, false);
                // Alerts get only bottom padding to space them apart; predictions get side padding
                // and the header and empty row get padding all round.
                v.setPadding(0, 0, 0, (int) getDimen(R.dimen.padding_small));
                viewHolder = new AlertsHolder(v);
            }
            else if (viewType == PREDICTION)
            {
                v = inflater.inflate(R.layout.view_stop_estimated_arrival_time, parent, false);
                v.setPadding((int) getDimen(R.dimen.padding_small), 0, (int) getDimen(R.dimen.padding_small), 0);
                viewHolder = new PredictionsViewHolder(v);
            }
            else if (viewType == HEADER)
            {
                v = inflater.inflate(R.layout.list_item_stop_details, parent, false);
                v.setPadding((int) getDimen(R.dimen.padding_small),
                        (int) getDimen(R.dimen.padding_small),
                        (int) getDimen(R.dimen.padding_small),
                        (int) getDimen(R.dimen.padding_small));
                viewHolder = new StopViewHolder(v);
            }
            else if (viewType == -2)
            {
                v = inflater.inflate(R.layout.list_item_empty_text, parent, false);
                v.setPadding((int) getDimen(R.dimen.padding_small),
                             (int) getDimen(R.dimen.padding_normal),
                             (int) getDimen(R.dimen.padding_small),
                             (int) getDimen(R.dimen.padding_normal));
                viewHolder = new EmptyViewHolder(v);
            }
            
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The -2 empty row has no case here, so it is never bound and shows only what its
            // layout already contains.
            switch (holder.getItemViewType())
            {
                case ALERT:
                    AlertsHolder alertsHolder = (AlertsHolder) holder;
                    alertsHolder.showAlertData((Alert) detailList.get(position));
                    break;
                case PREDICTION:
                    PredictionsViewHolder predictionsHolder = (PredictionsViewHolder) holder;
                    predictionsHolder.showPredictionData((Prediction) detailList.get(position));
                    break;
                case HEADER:
                    StopViewHolder stopViewHolder = (StopViewHolder) holder;
                    stopViewHolder.showStopData();
                    break;
            }

        }

        @Override
        public int getItemCount()
        {
            return detailList.size();
        }

    }

    /**
     * Holder for the failed-prediction row; it looks up its text view but never changes it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        private FontTextView noPredictionTv;

        public EmptyViewHolder(View itemView)
        {
            super(itemView);
            noPredictionTv = (FontTextView) itemView.findViewById(R.id.noPredictionFoundTv);
        }

    }
}
