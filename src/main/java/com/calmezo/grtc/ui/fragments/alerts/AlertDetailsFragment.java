/*
 * Shows the service alerts for one route, one stop or the default route, fetched through
 * RouteService and kept in two lists. alertsOriginal holds the last fetched result, and alerts
 * holds what the RecyclerView shows: either all of it or the part that matches the search box. The
 * fragment listens on the EventBus from onCreateView to onDestroyView. Route or tab events clear
 * the filter and refetch, a sort event flips the order and the priority header, and a regained
 * connection refetches. Pull-to-refresh also refetches, but getAlerts returns early while search
 * text is present, so a fetch does not replace a filtered list mid-search.
 */
package com.calmezo.grtc.ui.fragments.alerts;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.database.BusStop;
import com.calmezo.grtc.events.AlertParameterChanged;
import com.calmezo.grtc.events.NetworkConnectivityChanged;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.OnSortEvent;
import com.calmezo.grtc.events.OnTabClickEvent;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils.LanguageLabels;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlertDetailsFragment extends BaseFragment {
    private TextView tvNoAlertFound;
    private TextView tvPriority1;
    private TextView tvPriority2;
    private TextView tvPriority3;
    private RecyclerView rvAlerts;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlertsAdapter alertsAdapter;
    private EditText searchEt;
    /**
     * Displayed list; the adapter reads it directly, so each change here is followed by
     * alertsAdapter.reload() to refresh rows and the empty label.
     */
    private List<Alert> alerts = new ArrayList<>();
    /**
     * Last fetched alerts after sorting and route filtering; search builds alerts from this list
     * and only reads it, while sorting reorders it in place.
     */
    private List<Alert> alertsOriginal = new ArrayList<>();
    private  BusRoute route;
    private  BusStop stop;

    /**
     * True puts larger priority ids first and false puts smaller ones first; sortAlerts treats
     * null like true.
     */
    private Boolean ascSort;

    /**
     * Packs the route and an optional stop into the arguments that onViewCreated reads back; the
     * route key is written even when null, while the stop key is only added when a stop is given.
     */
    public static AlertDetailsFragment instance(BusStop stop, BusRoute route) {
        System.out.println("All Routes.....AlertDetailsFragment....instance.... ");
        AlertDetailsFragment alertDetailsFragment = new AlertDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("route", route);
        if (stop != null)
            args.putSerializable("stop", stop);
        alertDetailsFragment.setArguments(args);
        return alertDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroyView, so the event handlers,
        // which touch the views, only run while this fragment has a view.
        EventBus.getDefault().register(this);
        return super.onCreateView(R.layout.fragment_alert_details, inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts in descending order, matching the default header that shows High in
        // the first box and Low in the third.
        ascSort = true;
        System.out.println("getArguments().size() :::: " +getArguments());
        // Both may be set; getAlerts then sends only the stop.
        if (getArguments()!=null && getArguments().containsKey("route")) {
            route = (BusRoute) getArguments().getSerializable("route");
        }

        if (getArguments()!=null && getArguments().containsKey("stop")) {
            stop = (BusStop) getArguments().getSerializable("stop");
        }

    tvNoAlertFound =   view.findViewById(R.id.tvNoAlertFound);
    tvPriority1 = view.findViewById(R.id.prtView1);
    tvPriority2 = view.findViewById(R.id.prtView2);
    tvPriority3 = view.findViewById(R.id.prtView3);

        FontTextView tvPriority0 = view.findViewById(R.id.prtView0);
        tvPriority0.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kSortHeader.toString()));

        tvPriority1.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kHigh.toString()));
        tvPriority2.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kMedium.toString()));
        tvPriority3.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kLow.toString()));

        rvAlerts =  view.findViewById(R.id.rvAlerts);
        rvAlerts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        alertsAdapter = new AlertsAdapter();
        rvAlerts.setAdapter(alertsAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAlerts();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.purple_link, R.color.purple_light, R.color.purple_grtc, android.R.color.holo_purple);


        // SEARCH

        searchEt = (EditText) findViewById(R.id.etSearch);
        // Every text change refilters from alertsOriginal without fetching; beforeTextChanged and
        // afterTextChanged are left empty.
        searchEt.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchAlerts(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });



        // First fetch uses the route or stop taken from the arguments.
        getAlerts();
    }


    /**
     * Refetches with the current route and stop left unchanged.
     */
    public void onEventMainThread(AlertParameterChanged event) {
        System.out.println("All Routes.... AlertsDetailsFragment ... onEventMainThread....AlertParameterChanged ");
        System.out.println("---- "+ event.getRouteId());
        getAlerts();
    }

    public void onEventMainThread(OnTabClickEvent event) {
        System.out.println("All Routes.... AlertsDetailsFragment ... onEventMainThread....OnTabClickEvent " );
        // Clearing the text first fires the watcher, which restores the full list, and it also
        // lets getAlerts run, since getAlerts does nothing while search text is present.
        searchEt.setText("");
        // With both filters dropped, getAlerts falls back to the first route id.
        route = null;
        stop = null;
        getAlerts();
    }

    /**
     * A BusRoute object switches the filter to that route and drops the stop; any other object,
     * including null, clears both. The search text is cleared first for the same reason as in the
     * tab handler.
     */
    public void onEventMainThread(OnClickEvent event) {
        System.out.println("All Routes.... AlertsDetailsFragment ... onEventMainThread....onClickEvent ");
        searchEt.setText("");


        if(event.getObject()  instanceof BusRoute)
        {
            route = (BusRoute) event.getObject();
            System.out.println("All Routes.... AlertsDetailsFragment ... onEventMainThread...onEventMainThread "+ route.getRouteId());
            stop = null;
        }
        else
        {
            route = null;
            stop = null;
        }
        getAlerts();
    }

    public void onEventMainThread(OnSortEvent event) {
        System.out.println("All Routes.... AlertsDetailsFragment ... onEventMainThread...onSortEvent ");
        // The first box's colour records the current order: red there means High is shown first,
        // so this flips to ascending and swaps the High and Low labels and colours between boxes 1
        // and 3. The cast needs that background to be a ColorDrawable.
        if(((ColorDrawable) tvPriority1.getBackground()).getColor() == getResources().getColor(R.color.red))
        {
            tvPriority1.setBackgroundColor(getResources().getColor(R.color.yellow));
            tvPriority1.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kLow.toString()));
            tvPriority1.setTextColor(getResources().getColor(R.color.black));


            tvPriority3.setBackgroundColor(getResources().getColor(R.color.red));
            tvPriority3.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kHigh.toString()));
            tvPriority3.setTextColor(getResources().getColor(R.color.white));

            // False makes sortAlerts put smaller priority ids first.
            ascSort = false;
        }
        else
        {
            tvPriority3.setBackgroundColor(getResources().getColor(R.color.yellow));
            tvPriority3.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kLow.toString()));
            tvPriority3.setTextColor(getResources().getColor(R.color.black));

            tvPriority1.setBackgroundColor(getResources().getColor(R.color.red));
            tvPriority1.setText(GrtcApplication.getLanguageLabels().get(LanguageLabels.kHigh.toString()));
            tvPriority1.setTextColor(getResources().getColor(R.color.white));

            // True restores the descending order and the default High-first header.
            ascSort = true;
        }
        // Both lists are re-sorted, so a search or a cleared search keeps the new order.
        sortAlerts(alerts);
        sortAlerts(alertsOriginal);
        alertsAdapter.reload();
    }

    public void onEventMainThread(NetworkConnectivityChanged event) {
        // Only a reconnect triggers a fetch; losing the connection leaves the current list on
        // screen.
        if (event.isConnected()) {
            getAlerts();
        }
    }

    /**
     * Matches the query as a case-insensitive substring of each alert's details or heading. It
     * rebuilds alerts from alertsOriginal each time, so an earlier search never narrows a later
     * one. For example, "DETOUR" matches a heading "Detour on King St". The result keeps
     * alertsOriginal's sorted order. An empty query restores the full list, and both paths end
     * with reload so the empty label follows the result.
     */
    public void searchAlerts(String query)
    {
        System.out.println(alerts.size()+" :: query0 :: "+query);
        if(StringUtils.isNotEmpty(query))
        {
            alerts.clear();
            String routeId = null ;
            if(route!=null)
                routeId = route.getRouteId();

            for (Alert alt: alertsOriginal) {

                if(routeId!=null && alt.getRouteId().equals(route.getRouteId()))
                {
                    if(alt.getDetails().toLowerCase().contains(query.toLowerCase()) || alt.getHeading().toLowerCase().contains(query.toLowerCase()) )
                    {
                        alerts.add(alt);
                    }
                }
                else
                {
                    if(alt.getDetails().toLowerCase().contains(query.toLowerCase()) || alt.getHeading().toLowerCase().contains(query.toLowerCase()) )
                    {
                        alerts.add(alt);
                    }
                }
            }

            alertsAdapter.reload();
        }
        else
        {
            alerts.clear();
            alerts.addAll(alertsOriginal);
            alertsAdapter.reload();
        }

    }

    /**
     * Fetches alerts for the current filter and replaces both lists on success. Nothing is fetched,
     * and the spinner stops, while search text is present or the network check fails.
     */
    private void getAlerts() {
        // Search text blocks the fetch so new results do not replace a filtered list; the spinner
        // is still stopped because a pull gesture may have started it.
        if (searchEt.getText() != null && searchEt.getText().toString().length() != 0) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            if (Utils.isNetworkAvailable(getBaseActivity(), false, true)) {
                String routeId = "";
                // Without a route id the request falls back to Utils.getFirstRouteId(); a route
                // whose id is 7 gives the string "7".
                if(route!=null &&  route.getRouteId()!=null)
                {
                    routeId = ""+route.getRouteId();
                }else
                {
                    routeId=Utils.getFirstRouteId();
                }


                // A stop overrides the route: routeId becomes null and stopId carries the stop, so
                // stop 1234 sends (null, "1234").
                String stopId = "";
                if(stop != null)
                {
                    stopId = ""+stop.getStopId();
                    routeId = null;
                }

                swipeRefreshLayout.setRefreshing(true);
                System.out.println(routeId +"    routeId : stopId    "+ stopId);
                RouteService.getAlerts(getBaseActivity(),
                        routeId,
                        stopId,"",
                        new Callback<Alert>() {
                            @Override
                            public void call(Alert response) {
                                // Success hides the route banner and stops the spinner before both
                                // lists are rebuilt.
                                hideAlert();
                                swipeRefreshLayout.setRefreshing(false);
                                // Both lists are cleared together so they always describe the same
                                // fetch.
                                alerts.clear();
                                alertsOriginal.clear();
                                for (Alert serviceAlert: response.getAlerts()) {
                                    System.out.println(serviceAlert.getPriorityId()+" :---: "+serviceAlert.getPriority());
                                }
                                ArrayList<Alert> alertList = response.getAlerts() ;
                                // sortAlerts sorts the response list in place in the current
                                // order, so both lists start in the order the header shows.
                                List<Alert> sortedAlerts = sortAlerts(alertList);
                                // With a route selected, alerts whose service list is empty are
                                // dropped; without a selected route the sorted result is kept
                                // whole.
                                if(route !=null && route.getRouteId()!=null)
                                {
                                    for (Alert servicealert: sortedAlerts ) {
                                        System.out.println(servicealert.getPriorityId()+" :---: "+servicealert.getPriority());
                                        if(servicealert.getAlertServiceList().size()>0)
                                        {
                                            alerts.add(servicealert);
                                            alertsOriginal.add(servicealert);
                                        }

                                    }
                                }else
                                {
                                    alerts.addAll(sortedAlerts);
                                    alertsOriginal.addAll(sortedAlerts);
                                }
                                alertsAdapter.reload();
                            }

                            @Override
                            public void error(String message) {
                                swipeRefreshLayout.setRefreshing(false);
                                // Only this message clears the shown list; any other error keeps
                                // the previous list. alertsOriginal is left as it was.
                                if (message.equalsIgnoreCase("No data found for parameter")) {
                                    alerts.clear();
                                    alertsAdapter.reload();
                                }
                            }
                        }
                );
            } else {
                // No network: nothing is fetched, and the current list stays on screen.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Holds no copy of the data and reads the outer alerts list, so callers change alerts and then
     * call reload.
     */
    private class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertsHolder> {
        @Override
        public AlertsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_single_item, parent, false);
            return new AlertsHolder(view);
        }

        @Override
        public void onBindViewHolder(AlertsHolder holder, int position) {
            Alert alert = alerts.get(position);
            // Priority id 1 gets the yellow icon, 2 the orange one, and null or any other id the
            // default icon; the null checks come before the comparisons so a null id is never
            // unboxed.
            if(alert.getPriorityId() != null && alert.getPriorityId() == 1)
            {
                holder.ivAlertIcon.setImageResource(R.drawable.ic_alert_yellow);
            }
            else if(alert.getPriorityId() != null && alert.getPriorityId() == 2)
            {
                holder.ivAlertIcon.setImageResource(R.drawable.ic_alert_orange);
            }
            else {
                holder.ivAlertIcon.setImageResource(R.drawable.ic_alert);
            }

            holder.tvAlertHeading.setText(alert.getHeading());
            holder.tvAlertDateTime.setText(alert.getDateTime());
            holder.tvAlertDetail.setText(alert.getDetails());
        }

        @Override
        public int getItemCount() {
            return alerts.size();
        }

        public void reload() {
            // Sets the empty label from the displayed list before notifying, so it also appears
            // when a search matches nothing.
            if (StringUtils.isEmpty(alerts)) {
                tvNoAlertFound.setVisibility(View.VISIBLE);
            } else {
                tvNoAlertFound.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        /**
         * Looks up the four row views once per holder so binding only sets their content.
         */
        public class AlertsHolder extends RecyclerView.ViewHolder {
            private ImageView ivAlertIcon;
            private TextView tvAlertHeading;
            private TextView tvAlertDateTime;
            private TextView tvAlertDetail;

            public AlertsHolder(View itemView) {
                super(itemView);
                ivAlertIcon = (ImageView) itemView.findViewById(R.id.ivAlertIcon);
                tvAlertHeading = (TextView) itemView.findViewById(R.id.tvAlertHeading);
                tvAlertDateTime = (TextView) itemView.findViewById(R.id.tvAlertDateTime);
                tvAlertDetail = (TextView) itemView.findViewById(R.id.tvAlertDetails);
            }
        }
    }

    /**
     * Sorts the given list in place and returns that same list. With ascSort true or null,
     * priority ids 1, 3, 2 become 3, 2, 1; with false they become 1, 2, 3. Collections.sort is
     * stable, so alerts with equal ids keep their arrival order.
     */
    private List<Alert> sortAlerts( List<Alert> alertList) {
        if(ascSort==null || ascSort)
            Collections.sort(alertList, new Comparator<Alert>()
            {
                @Override
                public int compare(Alert alertA, Alert alertB) {
                    // highest priority first
                    return Integer.compare(alertB.getPriorityId(), alertA.getPriorityId());
                }
            });

        else Collections.sort(alertList, new Comparator<Alert>()
        {
            @Override
            public int compare(Alert alertA, Alert alertB) {
                // lowest priority first
                return Integer.compare(alertA.getPriorityId(), alertB.getPriorityId());
            }
        });
        return alertList;
    }

    // Shows the route alert banner with the given message
    public void showAlert(String message) {
        // Each call sets the new text and sets the close listener again; the close button only
        // hides the banner.
        findViewById(R.id.routeAlertView).setVisibility(View.VISIBLE);
        FontTextView routeAlertTv = (FontTextView) findViewById(R.id.routeAlertTv);
        routeAlertTv.setText(message);

        findViewById(R.id.closeRouteAlertBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.routeAlertView).setVisibility(View.GONE);
            }
        });

    }

    public void hideAlert() {

        // The banner is looked up again on each call and null-checked, so a call when it is not
        // found does nothing.
        if (findViewById(R.id.routeAlertView) != null)
            findViewById(R.id.routeAlertView).setVisibility(View.GONE);

    }

}
