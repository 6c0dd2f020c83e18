/*
 * Lists the bus routes that currently have service alerts, with an extra system-status row on top,
 * and switches to search results when a RouteSearched event carries a query. The adapter's reload
 * loads every route and asks RouteService for alerts on all of their ids. Its callback fills the
 * shared routes list with the alerted routes, and routesWithAlerts decides whether the top row
 * exists. EventBus registration in onCreateView and unregistration in onDestroyView bracket the
 * two event handlers. Tapping a row posts an OnClickEvent carrying the matching route.
 */
package com.calmezo.grtc.ui.fragments.alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.Alert;
import com.calmezo.grtc.database.AlertService;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.events.AlertParameterChanged;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.RouteSearched;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemStatusFragment extends BaseFragment {
	private TextView routesNotFoundTv;
	private RecyclerView routeRecyclerView;
	public RouteAdapter routeAdapter;

	/**
	 * routes is the list the adapter actually shows, holding either the alerted routes or search
	 * results; routesMap maps route id text to its route for click lookup and is rebuilt on each
	 * reload.
	 */
	private List<BusRoute> routes = new ArrayList<BusRoute>();
	private Map<String, BusRoute> routesMap = new HashMap<String, BusRoute>();
	/**
	 * Holds only the alerted routes from the last alert response; while it is non-empty the system
	 * row is shown, even when routes holds search results.
	 */
	List<BusRoute> routesWithAlerts = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		return super.onCreateView(R.layout.fragment_alerts_list, inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		routesNotFoundTv = (TextView) view.findViewById(R.id.noAlertsTv);
		routeRecyclerView = (RecyclerView) view.findViewById(R.id.routeRv);
		routeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// The adapter constructor calls reload, so the alert request starts as soon as the view is
		// set up.
		routeAdapter = new RouteAdapter();
		routeRecyclerView.setAdapter(routeAdapter);

	}
	/**
	 * A non-empty query replaces the shown rows with BusRoute.searchRoutes results but leaves
	 * routesWithAlerts alone, so the system row stays on top if alerts were loaded; an empty query
	 * calls reload, which brings back the alert list.
	 */
	public void onEventMainThread(RouteSearched event) {
		if (StringUtils.isNotEmpty(event.getQuery())) {
			routes.clear();
			routes.addAll(BusRoute.searchRoutes(event.getQuery()));

			if (StringUtils.isEmpty(routes)) {
				routesNotFoundTv.setVisibility(View.VISIBLE);
			} else {
				routesNotFoundTv.setVisibility(View.GONE);
			}
			routeAdapter.notifyDataSetChanged();

		} else {
			routeAdapter.reload();
		}
	}

	public void onEventMainThread(AlertParameterChanged event) {
		System.out.println("All Routes.....SystemSatusFragment....onEventMainThread");
		routeAdapter.reload();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {
		public RouteAdapter() {
			reload();
		}

		/**
		 * Both lists are cleared before the request, so the adapter shows no route rows until the
		 * callback fills them.
		 */
		public void reload() {
			routesWithAlerts.clear();
			routes.clear();
			List<BusRoute> allRoutes = BusRoute.getRoutes();

			routesMap = new HashMap<String, BusRoute>();
			// Ids are joined with a trailing comma, e.g. routes 4 and 11 give "4,11,".
			StringBuilder routeString = new StringBuilder();
			for (BusRoute busRoute: allRoutes) {
				routeString.append(busRoute.getRouteId()).append(",");
				routesMap.put(busRoute.getRouteId(), busRoute);
			}

			System.out.println("routeString ::::: " +routeString.toString());

			// Results are applied only inside this callback; error does nothing, so the lists stay
			// as cleared above.
			RouteService.getAlerts(getBaseActivity(), routeString.toString(), null, "", new Callback<Alert>() {
				@Override
				public void call(Alert alert) {
					System.out.println("alert.getAlerts().size() ::::: " +alert.getAlerts().size());
					// Keying by route id merges a route named by several alerts or services into
					// one entry; ids missing from routesMap map to null and are dropped in the
					// next loop.
					Map<String, BusRoute> routesWithAlertsMap = new HashMap<String, BusRoute>();
					for (Alert currentAlert: alert.getAlerts()) {
						System.out.println("currentAlert.getSrvc() :::: " +currentAlert.getAlertServiceList().size());
						if (currentAlert.getAlertServiceList().size() > 0 ) {
							for (AlertService alertService: currentAlert.getAlertServiceList()) {
								System.out.println("alertService : " + alertService.getRouteId());
								routesWithAlertsMap.put(alertService.getRouteId(), routesMap.get(alertService.getRouteId()));
							}

						}

					}
					for (BusRoute busRoute : routesWithAlertsMap.values()) {
						if (busRoute != null) {
							routesWithAlerts.add(busRoute);
						}

					}
					System.out.println("1) routesWithAlertsMap : " + routesWithAlertsMap.size());
					System.out.println("1) routesWithAlerts : " + routesWithAlerts.size());
					// Orders alerted routes by ascending getId, e.g. ids 7, 2, 5 become 2, 5, 7.
					Collections.sort(routesWithAlerts, new Comparator<BusRoute>() {
						@Override
						public int compare(BusRoute o1, BusRoute o2) {
							return o1.getId() > o2.getId() ? 1 : -1;
						}
					});

					// routes was cleared at the start of reload, so this fills the shown list with
					// the sorted alerted routes.
					routes.addAll(routesWithAlerts);
					if (StringUtils.isEmpty(routes)) {
						routesNotFoundTv.setVisibility(View.VISIBLE);
					} else {
						routesNotFoundTv.setVisibility(View.GONE);
					}

					notifyDataSetChanged();
				}

				@Override
				public void error(String message) {

				}
			});
			System.out.println("2) routesWithAlerts : " + routesWithAlerts.size());
		}

		@Override
		public RouteAdapter.RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_list_item, parent, false);
			return new RouteViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RouteAdapter.RouteViewHolder holder, int position) {
			// The first row is the system-wide status entry while getItemCount counts it
			int systemRows = routesWithAlerts.size() > 0 ? 1 : 0;
			if (position < systemRows) {
				// Route rows are then shifted by one, so position 3 shows routes.get(2).
				holder.routeNoTv.setBackgroundColor(getColorRes(R.color.red));
				holder.routeNoTv.setText("SYS");
				holder.routeNameTv.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kSystemStatus.toString()));
			} else {
				BusRoute route = routes.get(position - systemRows);
				holder.routeNoTv.setBackgroundColor(getColorRes(R.color.route_color));
				holder.routeNoTv.setText(route.getRouteId()+"");
				holder.routeNameTv.setText(route.getRouteName());

			}

		}

		@Override
		public int getItemCount() {
			// With three alerted routes shown this returns 4: the system row plus three route
			// rows.
			if (routesWithAlerts.size() > 0) {
				return routes.size()+1;
			}
			return routes.size();
		}

		public class RouteViewHolder extends RecyclerView.ViewHolder {
			private FontTextView routeNoTv;
			private FontTextView routeNameTv;

			public RouteViewHolder(final View view) {
				super(view);
				routeNoTv = (FontTextView) view.findViewById(R.id.routeNoTv);
				routeNameTv = (FontTextView) view.findViewById(R.id.routeNameTv);
				System.out.println("All Routes.....SystemSatusFragment....RouteViewHolder ");
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println("All Routes.....SystemSatusFragment....onClick " + routeNoTv.getText().toString());
						BusRoute busroute;
						// The system row is recognised by its "SYS" label and sends an empty
						// BusRoute; other rows look up their route in routesMap by the shown id
						// text, which matches the key because the label is set from getRouteId.
						if (routeNoTv.getText().toString().equals("SYS")) {
							busroute = new BusRoute();
						} else {
							busroute = routesMap.get(routeNoTv.getText().toString());
							System.out.println("All Routes..... busroute -->"+ busroute.getRouteName());
						}
						EventBus.getDefault().post(new OnClickEvent(busroute));
					}
				});
			}
		}
	}
}
