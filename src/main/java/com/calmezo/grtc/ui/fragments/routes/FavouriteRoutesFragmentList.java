/*
 * Lists the user's favourite routes and keeps that list in step with search and favourite-change
 * events from EventBus. One fragment-owned list is filled from BusRoute.getFavoriteRoutes or
 * BusRoute.searchFavoriteRoutes and read by the inner adapter, which shows a route number and name
 * per row. When the list is empty a label shows the translated text stored under kNoFavRoutes.
 * Registration spans from onCreateView to onDestroyView, and tapping a row posts an OnClickEvent
 * carrying that row's route.
 */
package com.calmezo.grtc.ui.fragments.routes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.calmezo.grtc.events.FavoriteRouteChanged;
import com.calmezo.grtc.events.OnClickEvent;
import com.calmezo.grtc.events.RouteSearched;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavouriteRoutesFragmentList extends BaseFragment {
    /**
     * Assigned in onViewCreated; both event handlers call it to refresh the rows.
     */
    public RouteAdapter routeAdapter;
    /**
     * Shared by the fragment and its adapter; it is only cleared and refilled in place, so the
     * adapter always reads the same instance.
     */
    private List<BusRoute> favoriteRoutes = new ArrayList<>();
    private RecyclerView routeRecyclerView;
    private TextView routesNotFoundTv;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavouriteRoutesFragmentList() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("All Routes.....FavouriteRoutesFragmentList.....onCreateView");
        // Registering before the view exists and unregistering in onDestroyView ties delivery to
        // the view whose widgets the handlers touch.
        EventBus.getDefault().register(this);
        return super.onCreateView(R.layout.fragment_favourite_routes_fragment_list, inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        System.out.println("All Routes.....FavouriteRoutesFragmentList.....onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        routesNotFoundTv = (TextView) view.findViewById(R.id.noRouteFoundTv);
        // Set the adapter
        routeRecyclerView = (RecyclerView) view.findViewById(R.id.routeRv);
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter constructor runs reload(), which sets text and visibility on
        // routesNotFoundTv, so the label must be found first.
        routeAdapter = new RouteAdapter();
        routeRecyclerView.setAdapter(routeAdapter);
    }


    /**
     * Called by EventBus on the main thread. A non-empty query narrows the list to matching
     * favourites; an empty query restores all favourites through reload().
     */
    public void onEventMainThread(RouteSearched event) {
        System.out.println("All Routes.....FavouriteRoutesFragmentList.....onEventMainThread");
        if (StringUtils.isNotEmpty(event.getQuery())) {
            favoriteRoutes.clear();
            favoriteRoutes.addAll(BusRoute.searchFavoriteRoutes(event.getQuery()));
            if (StringUtils.isEmpty(favoriteRoutes)) {
                routesNotFoundTv.setVisibility(View.VISIBLE);
                // The label text is looked up in the application's language-label map under the
                // name of the kNoFavRoutes constant, so it follows the loaded translations.
                routesNotFoundTv.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoFavRoutes.toString()));
            }else
                routesNotFoundTv.setVisibility(View.GONE);
            // The list changed outside the adapter, so every row is rebound.
            routeAdapter.notifyDataSetChanged();
        } else {
            routeAdapter.reload();
        }
    }

    /**
     * Favourites were added or removed, so the full favourite list is reloaded and any search
     * result shown is dropped.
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
         * Refills the shared list from BusRoute.getFavoriteRoutes(), shows the translated
         * empty-state label when nothing is returned and hides it otherwise, then rebinds every
         * row.
         */
        public void reload() {
            System.out.println("All Routes.....FavouriteRoutesFragmentList.....RouteAdapter....reload");
            favoriteRoutes.clear();
            favoriteRoutes.addAll(BusRoute.getFavoriteRoutes());
            if (StringUtils.isEmpty(favoriteRoutes)) {
                routesNotFoundTv.setVisibility(View.VISIBLE);
                routesNotFoundTv.setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kNoFavRoutes.toString()));
            } else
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
            // Position indexes the shared list, whose size getItemCount reports, so binding stays
            // within the current favourites.
            BusRoute busRoute = favoriteRoutes.get(position);
            holder.routeNoTv.setText(busRoute.getRouteId() + "");
            holder.routeNameTv.setText(busRoute.getRouteName());
        }

        @Override
        public int getItemCount() {
            return favoriteRoutes.size();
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
                        // getLayoutPosition maps the tapped row to its index in the shared list,
                        // and the matching route travels in an OnClickEvent to any subscriber.
                        EventBus.getDefault().post(new OnClickEvent(favoriteRoutes.get(getLayoutPosition())));
                    }
                });
            }
        }
    }
}
