/*
 * Shows one detail panel chosen from the fragment arguments: an offer, a single bus with its next
 * stop, a stop's arrival list, or a route's alerts, checked in that order. Stop and route data go
 * into detailList, which DetailAdapter renders as a header row, prediction rows, an empty row or
 * alert rows. A CountDownTimer keeps the stop or bus data current by calling getPredictions or
 * updateData on each tick until the close button or onDestroyView cancels it. After stop
 * predictions are bound, resizeSwipeRefreshLayout waits for layout passes and then sizes the
 * refresh container to the list height.
 */
package com.calmezo.grtc.ui.fragments.home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.models.Offer;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.models.Vehicle;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.fragments.BaseTabFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class TopDialogFragment extends BaseTabFragment {
    /**
     * View type codes returned by getItemViewType; the empty row uses the literal -2 and any other
     * row -1.
     */
    private static final int ALERT = 1;
    private static final int HEADER = 2;
    private static final int PREDICTION = 0;
    /**
     * Static, so it is shared by every instance and keeps the value from the last fragment whose
     * arguments held "adjustPopUpHeight"; it is 0 until then. It acts as a floor: a panel whose
     * height is at most this value is given exactly this height.
     */
    private static int adjustPopUpHeight = 0;
    /**
     * Counts global layout passes since the last resizeSwipeRefreshLayout() call; the resize is
     * applied on the fourth pass.
     */
    int counter;
    /**
     * Created only when the arguments hold "busstop" or "busRoute"; getAlerts and getPredictions
     * dereference it, so they need one of those keys.
     */
    private DetailAdapter detailAdapter;
    private RecyclerView stopDetailRv;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Which of these is non-null selects the panel mode, and the timer's ticks read busStop and
     * vehicle to decide what to refresh.
     */
    private BusStop busStop = null;
    private BusRoute busRoute = null;
    private Vehicle vehicle = null;
    /**
     * Holds the first entry of the latest vehicle prediction response.
     */
    private Prediction vehiclePrediction = null;
    // Refreshes the shown data every 10 seconds and restarts itself when finished
    private CountDownTimer predictionUpdater = new CountDownTimer(60000L, 10000L) {
        @Override
        public void onTick(long timeTick) {
            // Both checks run on every tick, so a fragment holding both a stop and a vehicle
            // refreshes both.
            if (busStop != null) {
                getPredictions();
            }
            if (vehicle != null) {
                updateData(vehicle);
            }
        }

        @Override
        public void onFinish() {
            // Restarting here keeps the timer running until cancel() is called, by the close
            // button or when the view goes.
            start();
        }
    };
    /**
     * Backing list for DetailAdapter. In stop mode index 0 is always the header placeholder,
     * followed by predictions or a single null; in route mode it holds only alerts.
     */
    private List<Object> detailList = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The close button cancels the timer and sets it to null first, so it may already be gone
        // here.
        if (this.predictionUpdater != null) {
            this.predictionUpdater.cancel();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up before the argument checks because the refresh listeners and both fetch
        // methods use it.
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshContainer);
        Offer offer = null;
        // Each key is read on its own and several may be present; which panel shows is decided
        // after all of them are read.
        if (getArguments().containsKey("offer")) {
            offer = (Offer) getArguments().getSerializable("offer");
        }
        if (getArguments().containsKey("vehicle")) {
            this.vehicle = (Vehicle) getArguments().getSerializable("vehicle");
        }
        if (getArguments().containsKey("adjustPopUpHeight")) {
            // Writes the static field, so later instances opened without this key reuse the value.
            adjustPopUpHeight = (Integer) getArguments().getSerializable("adjustPopUpHeight");
        }
        if (getArguments().containsKey("busstop")) {
            this.busStop = (BusStop) getArguments().getSerializable("busstop");
            // Stop mode: the list is wired up here, but it is filled by getPredictions.
            this.stopDetailRv = (RecyclerView) findViewById(R.id.stopDetailRv);
            this.detailAdapter = new DetailAdapter();
            this.stopDetailRv.setLayoutManager(new LinearLayoutManager(getContext()));
            this.stopDetailRv.setAdapter(this.detailAdapter);
            // A pull-to-refresh gesture reruns the stop prediction request.
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    System.out.println("busstop ------------- onRefresh");
                    if (busStop != null) {
                        getPredictions();
                    }
                }
            });
            this.swipeRefreshLayout.setColorSchemeResources(R.color.purple_link, R.color.purple_light, R.color.purple_grtc, android.R.color.holo_purple);
        }
        if (getArguments().containsKey("busRoute")) {
            RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.busstopPredictionView);
            // The cast requires the prediction view's parent to use LinearLayout params; route
            // mode adds a bottom margin below the list.
            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) baseLayout.getLayoutParams();
            layoutParam.bottomMargin = (int) getResources().getDimension(R.dimen.margin_xlarge);
            baseLayout.setLayoutParams(layoutParam);
            this.busRoute = (BusRoute) getArguments().getSerializable("busRoute");
            this.stopDetailRv = (RecyclerView) findViewById(R.id.stopDetailRv);
            this.detailAdapter = new DetailAdapter();
            this.stopDetailRv.setLayoutManager(new LinearLayoutManager(getContext()));
            this.stopDetailRv.setAdapter(this.detailAdapter);
            // The setter keeps a single listener, so when both "busstop" and "busRoute" are
            // present this route listener and the new adapter replace the ones set up for the
            // stop.
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    System.out.println("alerts ------------- onRefresh");
                    if (busRoute != null) {
                        getAlerts();
                    }
                }
            });
            this.swipeRefreshLayout.setColorSchemeResources(R.color.purple_link, R.color.purple_light, R.color.purple_grtc, android.R.color.holo_purple);
        }
        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field to null makes onDestroyView skip a second cancel;
                // onBackPressed then closes the panel.
                if (predictionUpdater != null) {
                    predictionUpdater.cancel();
                    predictionUpdater = null;
                }
                getActivity().onBackPressed();
            }
        });
        // An offer wins over every other argument; it is shown once and never refreshed.
        if (offer != null) {
            view.findViewById(R.id.offerView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.busstopDetailView).setVisibility(View.GONE);
            view.findViewById(R.id.busstopPredictionView).setVisibility(View.GONE);
            ((FontTextView) view.findViewById(R.id.titleTv)).setText("Offer");
            ((FontTextView) view.findViewById(R.id.offerHeadingTv)).setText(offer.getVenderName());
            ((FontTextView) view.findViewById(R.id.offerDetailTv)).setText(offer.getOfferText());
            ((FontTextView) view.findViewById(R.id.offerCodeTv)).setText("OfferCode: " + offer.getOfferCode());
            LinearLayout offerDetailView = (LinearLayout) findViewById(R.id.offerView);
            // If the view reports 400 px and adjustPopUpHeight is 600, the view is fixed at 600 px
            // with weight 1; with a value of 300 it keeps its own height.
            if (offerDetailView.getHeight() <= adjustPopUpHeight) {
                offerDetailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adjustPopUpHeight, 1.0f));
            }
        } else if (this.vehicle != null) {
            // Vehicle mode makes one request now; after that each timer tick calls
            // updateData(vehicle), which repeats the same request.
            RouteService.getPredictionsForVehicle(getActivity(), this.vehicle.getId(), new Callback<Prediction>() {
                @Override
                public void call(Prediction data) {
                    // Only the first prediction is used. A null or empty list leaves the panel as
                    // it was, and the error callback does nothing.
                    if (data.getPredictions() != null && data.getPredictions().size() > 0) {
                        vehiclePrediction = data.getPredictions().get(0);
                        if (view != null) {
                            view.findViewById(R.id.offerView).setVisibility(View.GONE);
                            view.findViewById(R.id.busstopDetailView).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.busstopPredictionView).setVisibility(View.GONE);
                            ((FontTextView) view.findViewById(R.id.titleTv)).setText("Bus");
                            ((FontTextView) view.findViewById(R.id.estArrivalTimeTv)).setText(vehiclePrediction.getPredictionCountDown());
                            // The unit label is shown only when Utils.isNumeric accepts the
                            // countdown text.
                            if (!Utils.isNumeric(vehiclePrediction.getPredictionCountDown())) {
                                view.findViewById(R.id.estArrivalTimeUnitTv).setVisibility(View.GONE);
                            } else {
                                view.findViewById(R.id.estArrivalTimeUnitTv).setVisibility(View.VISIBLE);
                            }
                            ((FontTextView) view.findViewById(R.id.busNoTv)).setText("BUS# " + vehicle.getId());
                            ((FontTextView) view.findViewById(R.id.routeNoTv)).setText(vehicle.getRouteId());
                            ((FontTextView) view.findViewById(R.id.routeNameTv)).setText(StringUtils.toTitleCase(vehiclePrediction.getStopName().toLowerCase()));
                            FrameLayout busStopDetailView = (FrameLayout) view.findViewById(R.id.busstopDetailView);
                            if (busStopDetailView.getHeight() <= adjustPopUpHeight) {
                                busStopDetailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adjustPopUpHeight, 1.0f));
                            }
                        }
                    }
                }

                @Override
                public void error(String error) {
                }
            });
            // The timer is started only in vehicle and stop modes.
            this.predictionUpdater.start();
        } else if (this.busStop != null) {
            // Stop mode sends no request here; the list is filled when the timer ticks, which
            // calls getPredictions.
            view.findViewById(R.id.offerView).setVisibility(View.GONE);
            view.findViewById(R.id.busstopDetailView).setVisibility(View.GONE);
            view.findViewById(R.id.busstopPredictionView).setVisibility(View.VISIBLE);
            ((FontTextView) view.findViewById(R.id.titleTv)).setText("Bus Stop");
            this.predictionUpdater.start();
        } else if (this.busRoute != null) {
            // Route mode fetches alerts once here and again on each pull; no timer is started, so
            // alerts do not refresh on their own.
            view.findViewById(R.id.offerView).setVisibility(View.GONE);
            view.findViewById(R.id.busstopDetailView).setVisibility(View.GONE);
            view.findViewById(R.id.busstopPredictionView).setVisibility(View.VISIBLE);
            ((FontTextView) getView().findViewById(R.id.titleTv)).setText("Alerts (Route - " + this.busRoute.getRouteId() + ")");
            getAlerts();
        }
    }

    // Resizes the refresh container to the list height once the layout has settled
    private void resizeSwipeRefreshLayout() {
        // Each call resets the shared counter and adds another listener. Every listener still
        // attached increments the same counter, so with several attached the fourth count comes
        // after fewer layout passes.
        this.counter = 0;
        this.swipeRefreshLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int x = stopDetailRv.getMeasuredHeight();
                counter++;
                System.out.println("height x: " + x + " counter:" + counter);
                // For a list measured at 420 px the container is given full width and 450 px, the
                // list height plus 30.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, x + 30);
                // Earlier passes only count. From the fourth pass the height is applied and the
                // listener removes itself.
                if (counter >= 4) {
                    System.out.println("height y: " + x);
                    swipeRefreshLayout.setLayoutParams(layoutParams);
                    swipeRefreshLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Updates the panel according to the runtime type of data. It calls getView() without a null
     * check, so it needs the view to exist; the timer that calls it is cancelled in onDestroyView.
     */
    public void updateData(Object data) {
        if (data instanceof Offer) {
            final Offer offer = (Offer) data;
            getView().findViewById(R.id.offerView).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.busstopDetailView).setVisibility(View.GONE);
            getView().findViewById(R.id.busstopPredictionView).setVisibility(View.GONE);
            ((FontTextView) getView().findViewById(R.id.titleTv)).setText("Offer");
            ((FontTextView) getView().findViewById(R.id.offerHeadingTv)).setText(offer.getVenderName());
            ((FontTextView) getView().findViewById(R.id.offerDetailTv)).setText(offer.getOfferText());
            ((FontTextView) getView().findViewById(R.id.offerCodeTv)).setText("OfferCode: " + offer.getOfferCode());
            LinearLayout offerDetailView = (LinearLayout) findViewById(R.id.offerView);
            if (offerDetailView.getHeight() <= adjustPopUpHeight) {
                // Unlike the same step in onViewCreated, these params carry no weight.
                offerDetailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adjustPopUpHeight));
            }
        } else if (data instanceof Vehicle) {
            final Vehicle vehicleInfo = (Vehicle) data;
            // The timer's next tick refreshes this bus, not the one the panel opened with.
            this.vehicle = vehicleInfo;
            // Same request and display as in onViewCreated, but it uses vehicleInfo and getView(),
            // because this can run on a later timer tick.
            RouteService.getPredictionsForVehicle(getActivity(), vehicleInfo.getId(), new Callback<Prediction>() {
                @Override
                public void call(Prediction prediction) {
                    if (prediction.getPredictions() != null && prediction.getPredictions().size() > 0) {
                        vehiclePrediction = prediction.getPredictions().get(0);
                        // The response can arrive after the view is destroyed, when getView()
                        // returns null.
                        if (getView() != null) {
                            getView().findViewById(R.id.offerView).setVisibility(View.GONE);
                            getView().findViewById(R.id.busstopDetailView).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.busstopPredictionView).setVisibility(View.GONE);
                            ((FontTextView) getView().findViewById(R.id.titleTv)).setText("Bus");
                            ((FontTextView) getView().findViewById(R.id.estArrivalTimeTv)).setText(vehiclePrediction.getPredictionCountDown());
                            if (!Utils.isNumeric(vehiclePrediction.getPredictionCountDown())) {
                                getView().findViewById(R.id.estArrivalTimeUnitTv).setVisibility(View.GONE);
                            } else {
                                getView().findViewById(R.id.estArrivalTimeUnitTv).setVisibility(View.VISIBLE);
                            }
                            ((FontTextView) getView().findViewById(R.id.busNoTv)).setText("BUS# " + vehicleInfo.getId());
                            ((FontTextView) getView().findViewById(R.id.routeNoTv)).setText(vehicleInfo.getRouteId());
                            ((FontTextView) getView().findViewById(R.id.routeNameTv)).setText(StringUtils.toTitleCase(vehiclePrediction.getStopName().toLowerCase()));
                            FrameLayout busStopDetailView = (FrameLayout) findViewById(R.id.busstopDetailView);
                            if (busStopDetailView.getHeight() <= adjustPopUpHeight) {
                                busStopDetailView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adjustPopUpHeight, 1.0f));
                            }
                        }
                    }
                }

                @Override
                public void error(String error) {
                }
            });
        } else if (data instanceof BusStop) {
            // The passed stop is not stored; getPredictions reads the busStop field, which must be
            // non-null.
            getView().findViewById(R.id.offerView).setVisibility(View.GONE);
            getView().findViewById(R.id.busstopDetailView).setVisibility(View.GONE);
            getView().findViewById(R.id.busstopPredictionView).setVisibility(View.VISIBLE);
            ((FontTextView) getView().findViewById(R.id.titleTv)).setText("Bus Stop");
            getPredictions();
        } else if (data instanceof BusRoute) {
            // The title and the fetch use the busRoute field, not the passed object.
            getView().findViewById(R.id.offerView).setVisibility(View.GONE);
            getView().findViewById(R.id.busstopDetailView).setVisibility(View.GONE);
            getView().findViewById(R.id.busstopPredictionView).setVisibility(View.VISIBLE);
            ((FontTextView) getView().findViewById(R.id.titleTv)).setText("Alerts (Route - " + this.busRoute.getRouteId() + ")");
            getAlerts();
        }
    }

    private void getAlerts() {
        // Both callbacks turn the spinner off.
        this.swipeRefreshLayout.setRefreshing(true);
        // The route id is turned into a string by concatenation; the two other filter arguments
        // are passed as empty strings.
        RouteService.getAlerts(getActivity(), this.busRoute.getRouteId() + "", "", "", new Callback<Alert>() {
            @Override
            public void call(Alert alert) {
                // The list is cleared only on success, so after an error the previous alerts stay
                // on screen.
                detailList.clear();
                ArrayList<Alert> alertsServiceIssue = new ArrayList<>();
                for (Alert a : alert.getAlerts()) {
                    System.out.println(a.getPriorityId() + " :---: " + a.getPriority());
                    // Only alerts with at least one entry in their service list are kept; for
                    // example, 5 alerts of which 2 have empty lists give 3 rows.
                    if (a.getAlertServiceList().size() > 0) {
                        alertsServiceIssue.add(a);
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
                detailList.addAll(alertsServiceIssue);
                detailAdapter.reload();
            }

            @Override
            public void error(String error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void getPredictions() {
        // The list is reset at once, but the adapter is told only when a callback calls reload.
        this.detailList.clear();
        // Placeholder for the stop header row
        this.detailList.add(new Object());
        this.swipeRefreshLayout.setRefreshing(true);
        RouteService.getPredictions(getActivity(), this.busStop.getRouteId(), this.busStop.getStopId() + "", new Callback<Prediction>() {
            @Override
            public void call(Prediction data) {
                swipeRefreshLayout.setRefreshing(false);
                // With 3 predictions the list becomes the header placeholder plus 3 rows, 4 items
                // in all; an empty response leaves only the header.
                detailList.addAll(data.getPredictions());
                detailAdapter.reload();
                // Resizing follows reload so that the listener measures the list after its new
                // rows.
                resizeSwipeRefreshLayout();
            }

            @Override
            public void error(String error) {
                swipeRefreshLayout.setRefreshing(false);
                // A null entry shows the empty view
                detailList.add(null);
                detailAdapter.reload();
                resizeSwipeRefreshLayout();
            }
        });
    }

    /**
     * One arrival row: the countdown, the route number and the route name looked up by id.
     */
    public class PredictionsViewHolder extends RecyclerView.ViewHolder {
        private FontTextView estArrivalTimeTv;
        private FontTextView estArrivalTimeUnitTv;
        private FontTextView routeNameTv;
        private FontTextView routeNoTv;

        public PredictionsViewHolder(View itemView) {
            super(itemView);
            this.estArrivalTimeTv = (FontTextView) itemView.findViewById(R.id.estArrivalTimeTv);
            this.estArrivalTimeUnitTv = (FontTextView) itemView.findViewById(R.id.estArrivalTimeUnitTv);
            this.routeNameTv = (FontTextView) itemView.findViewById(R.id.routeNameTv);
            this.routeNoTv = (FontTextView) itemView.findViewById(R.id.routeNoTv);
        }

        public void showPredictionData(Prediction prediction) {
            this.estArrivalTimeTv.setText(prediction.getPredictionCountDown());
            if (!Utils.isNumeric(prediction.getPredictionCountDown())) {
                this.estArrivalTimeUnitTv.setVisibility(View.GONE);
            } else {
                this.estArrivalTimeUnitTv.setVisibility(View.VISIBLE);
            }
            this.routeNoTv.setText(prediction.getRouteId());
            // The route name comes from BusRoute.getRoute for the prediction's route id; when that
            // returns null the row shows "N/A".
            if (BusRoute.getRoute(prediction.getRouteId()) != null) {
                this.routeNameTv.setText(BusRoute.getRoute(prediction.getRouteId()).getRouteName());
            } else {
                this.routeNameTv.setText("N/A");
            }
            // Each bind restarts the resize, adding one more layout listener.
            resizeSwipeRefreshLayout();
        }
    }

    /**
     * The header row reads the outer busStop field rather than a list item, so it works only in
     * stop mode.
     */
    public class StopViewHolder extends RecyclerView.ViewHolder {
        private FontTextView stopNameTv;
        private FontTextView stopNumberAndDirection;

        public StopViewHolder(View view) {
            super(view);
            this.stopNameTv = (FontTextView) view.findViewById(R.id.stopNameTv);
            this.stopNumberAndDirection = (FontTextView) view.findViewById(R.id.stopNumberTv);
        }

        public void showStopData() {
            this.stopNameTv.setText(busStop.getStopName());
            // A stop with direction "Northbound" and id 1234 shows "Northbound, STOP# 1234".
            this.stopNumberAndDirection.setText(busStop.getDirection() + ", STOP# " + busStop.getStopId());
        }
    }

    /**
     * onBindViewHolder does nothing for this row, so it shows its layout as inflated.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        private FontTextView noPredictionTv;

        public EmptyViewHolder(View view) {
            super(view);
            this.noPredictionTv = (FontTextView) view.findViewById(R.id.noPredictionFoundTv);
        }
    }

    /**
     * One alert row: heading, date and time, details, an icon and a divider.
     */
    public class AlertsHolder extends RecyclerView.ViewHolder {
        private View divider;
        private ImageView ivAlertIcon;
        private FontTextView tvAlertHeading;
        private TextView tvAlertDateTime;
        private TextView tvAlertDetail;

        public AlertsHolder(View view) {
            super(view);
            this.tvAlertHeading = (FontTextView) view.findViewById(R.id.tvAlertHeading);
            this.tvAlertDateTime = (TextView) view.findViewById(R.id.tvAlertDateTime);
            this.tvAlertDetail = (TextView) view.findViewById(R.id.tvAlertDetails);
            this.ivAlertIcon = (ImageView) view.findViewById(R.id.ivAlertIcon);
            this.divider = view.findViewById(R.id.divider);
        }

        /**
         * The icon, date and divider are hidden for every alert; the date text is set even though
         * it is not shown.
         */
        public void showAlertData(Alert alert) {
            this.ivAlertIcon.setVisibility(View.GONE);
            this.tvAlertHeading.setText(alert.getHeading());
            this.tvAlertHeading.setTextColor(getColorRes(R.color.red));
            this.tvAlertHeading.setTypeface("roboto_regular");
            this.tvAlertDateTime.setText(alert.getDateTime());
            this.tvAlertDateTime.setVisibility(View.GONE);
            this.tvAlertDetail.setText(alert.getDetails());
            this.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Renders detailList. The view type comes from the mode and from each item: route mode gives
     * alerts, and stop mode gives a header at position 0, then predictions or an empty row.
     */
    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private DetailAdapter() {
        }

        public void reload() {
            // Goes through the outer detailAdapter field, which is the instance the list uses.
            detailAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // In route mode every position is an alert row, whatever its position.
            if (busRoute != null) {
                return ALERT;
            }
            // In stop mode position 0 is the header whatever object sits there, which is why
            // getPredictions adds a plain placeholder first.
            if (position == 0) {
                return HEADER;
            }
            if (detailList.get(position) instanceof Prediction) {
                return PREDICTION;
            }
            if (detailList.get(position) == null) {
                // A null entry, added by the prediction error callback, gives the empty row.
                return -2;
            }
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == PREDICTION) {
                View itemView = inflater.inflate(R.layout.view_stop_estimated_arrival_time, parent, false);
                // Prediction rows get small side padding only; alert rows below get only bottom
                // padding.
                itemView.setPadding(getDimen(R.dimen.padding_small), 0, getDimen(R.dimen.padding_small), 0);
                viewHolder = new PredictionsViewHolder(itemView);
            } else if (viewType == ALERT) {
                View alertView = inflater.inflate(R.layout.alert_single_item, parent, false);
                alertView.setPadding(0, 0, 0, getDimen(R.dimen.padding_small));
                viewHolder = new AlertsHolder(alertView);
            } else if (viewType == HEADER) {
                View stopDetailsView = inflater.inflate(R.layout.list_item_stop_details, parent, false);
                stopDetailsView.setPadding(getDimen(R.dimen.padding_small), getDimen(R.dimen.padding_small), getDimen(R.dimen.padding_small), getDimen(R.dimen.padding_small));
                viewHolder = new StopViewHolder(stopDetailsView);
            } else if (viewType == -2) {
                View noDataView = inflater.inflate(R.layout.list_item_empty_text, parent, false);
                noDataView.setPadding(getDimen(R.dimen.padding_small), getDimen(R.dimen.padding_normal), getDimen(R.dimen.padding_small), getDimen(R.dimen.padding_normal));
                viewHolder = new EmptyViewHolder(noDataView);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The switch uses the holder's view type, so the empty row with type -2 takes the
            // default case and binds nothing.
            switch (holder.getItemViewType()) {
                case PREDICTION:
                    ((PredictionsViewHolder) holder).showPredictionData((Prediction) detailList.get(position));
                    return;
                case ALERT:
                    ((AlertsHolder) holder).showAlertData((Alert) detailList.get(position));
                    return;
                case HEADER:
                    ((StopViewHolder) holder).showStopData();
                    return;
                default:
                    return;
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the header placeholder in stop mode.
            return detailList.size();
        }
    }
}
