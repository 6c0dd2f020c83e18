/*
 * Lists every bus route and keeps that list in step with search and favourite-change events from
 * EventBus. The fragment owns one list that handlers and the inner adapter both fill and read, and
 * the adapter shows a route number and name per row. A label appears whenever the current list is
 * empty. EventBus registration spans from onCreateView to onDestroyView, and tapping a row posts
 * an OnClickEvent carrying that row's route.
 */
package com.calmezo.grtc.ui.fragments.routes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.events.FavoriteRouteChanged;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.RouteSearched;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AllRoutesFragmentList extends BaseFragment {

    /**
     * Assigned in onViewCreated; both event handlers use it to refresh the rows.
     */
    public RouteAdapter routeAdapter;
    /**
     * Shared by the fragment and its adapter; it is only cleared and refilled in place, never
     * replaced, so the adapter always reads the same instance.
     */
    private List<BusRoute> routes = new ArrayList<>();
    private RecyclerView routeRecyclerView;
    private TextView routesNotFoundTv;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AllRoutesFragmentList() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here and unregistration in onDestroyView limit event delivery to the
        // lifetime of the view whose widgets the handlers change.
        EventBus.getDefault().register(this);
        return super.onCreateView(R.layout.fragment_all_routes_fragment_list, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        routesNotFoundTv = (TextView) view.findViewById(R.id.noRouteFoundTv);
        // Set the adapter
        routeRecyclerView = (RecyclerView) view.findViewById(R.id.routeRv);
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter constructor calls reload(), which toggles routesNotFoundTv, so the label
        // must already be looked up before this line.
        routeAdapter = new RouteAdapter();
        routeRecyclerView.setAdapter(routeAdapter);
    }


    /**
     * EventBus runs onEventMainThread methods on the main thread, so views can be changed
     * directly. A non-empty query replaces the list with BusRoute.searchRoutes results; an empty
     * query restores the full list through reload().
     */
    public void onEventMainThread(RouteSearched event) {
        if (StringUtils.isNotEmpty(event.getQuery())) {
            routes.clear();
            routes.addAll(BusRoute.searchRoutes(event.getQuery()));
            if (StringUtils.isEmpty(routes))
                routesNotFoundTv.setVisibility(View.VISIBLE);
            else
                routesNotFoundTv.setVisibility(View.GONE);
            // The list was changed outside the adapter, so every row must be rebound.
            routeAdapter.notifyDataSetChanged();
        } else {
            routeAdapter.reload();
        }
    }

    /**
     * Any favourite change reloads the full list, which discards a search result shown at the
     * time.
     */
    public void onEventMainThread(FavoriteRouteChanged event) {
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
         * Refills the shared list from BusRoute.getRoutes(), shows the not-found label when the
         * result is empty and hides it otherwise, then rebinds every row.
         */
        public void reload() {
            routes.clear();
            routes.addAll(BusRoute.getRoutes());
            if (StringUtils.isEmpty(routes))
                routesNotFoundTv.setVisibility(View.VISIBLE);
            else
                routesNotFoundTv.setVisibility(View.GONE);
            notifyDataSetChanged();
        }

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.route_list_item, parent, false);
            return new RouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RouteViewHolder holder, int position) {
            BusRoute busRoute = routes.get(position);
            holder.routeNoTv.setText(busRoute.getRouteId() + "");
            holder.routeNameTv.setText(busRoute.getRouteName());
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public class RouteViewHolder extends RecyclerView.ViewHolder {
            private FontTextView routeNoTv;
            private FontTextView routeNameTv;

            public RouteViewHolder(View itemView) {
                super(itemView);
                routeNoTv = (FontTextView) itemView.findViewById(R.id.routeNoTv);
                routeNameTv = (FontTextView) itemView.findViewById(R.id.routeNameTv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                System.out.println("All Routes.....1");
                        // getLayoutPosition gives the tapped row's index in the shared list, and
                        // that route is posted in an OnClickEvent for any subscriber to act on.
                        EventBus.getDefault().post(new OnClickEvent(routes.get(getLayoutPosition())));
                    }
                });
            }
        }
    }
}
