/*
 * Shows the user's favourite bus trips in a vertical list and lets them pick one or close the
 * screen. The view is inflated and registered on the default EventBus, then onViewCreated fills
 * the titles from the language labels and attaches an inner adapter that loads favourites straight
 * away. A FavoriteTripChanged event makes the adapter reload from BusTrip. Tapping a row posts
 * that BusTrip object as an event, posts HomeVisibilityChanged(true) and calls finish(); the close
 * icon does the last two steps only.
 */
package com.calmezo.grtc.ui.fragments.trips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.events.FavoriteTripChanged;
import com.calmezo.grtc.events.HomeVisibilityChanged;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTripsFragment extends BaseFragment {

    private RouteAdapter routeAdapter;

    private RecyclerView routeRecyclerView;

    private FontTextView noFavoriteTripTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroyView, so events arrive only while
        // this view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_favorite_trips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatTextView) findViewById(R.id.favTripsTitleTv)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kTripPlanSub.toString()));
        ((AppCompatTextView) findViewById(R.id.favTripsTitleTv2)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kFavTrips.toString()));
        // This must be assigned before the adapter is built, because the adapter constructor calls
        // reload(), which sets this view's visibility straight away.
        noFavoriteTripTv = (FontTextView) view.findViewById(R.id.noFavoriteTripTv);
        routeRecyclerView = (RecyclerView) view.findViewById(R.id.routeRv);
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        routeAdapter = new RouteAdapter();
        routeRecyclerView.setAdapter(routeAdapter);

        findViewById(R.id.leftIv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close path: the home screen is told to show again before this fragment finishes.
                EventBus.getDefault().post(new HomeVisibilityChanged(true));
                finish();
            }
        });
    }

    /**
     * EventBus picks this method by its name and runs it on the main thread, so reload() can touch
     * views safely.
     */
    public void onEventMainThread(FavoriteTripChanged favoriteTripChanged) {
        routeAdapter.reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.FavTripViewHolder> {

        /**
         * The same list instance is cleared and refilled on each reload, so the adapter never
         * swaps its backing list.
         */
        private List<BusTrip> busTrips = new ArrayList<>();

        public RouteAdapter() {
            reload();
        }

        public void reload() {
            busTrips.clear();
            // Reads the favourites from BusTrip on the calling thread each time; there is no
            // caching between reloads.
            busTrips.addAll(BusTrip.getFavoriteTrips());
            // The empty message is shown or hidden to match the result, e.g. zero favourites makes
            // it VISIBLE and one or more makes it GONE.
            if (StringUtils.isEmpty(busTrips)) {
                noFavoriteTripTv.setVisibility(View.VISIBLE);
            } else {
                noFavoriteTripTv.setVisibility(View.GONE);
            }
            // Redraws every row, since a reload may change both the order and the count.
            notifyDataSetChanged();
        }

        @Override
        public FavTripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_item, parent, false);
            return new FavTripViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FavTripViewHolder holder, int position) {
            BusTrip busTrip = busTrips.get(position);
            holder.tripNameTv.setText(busTrip.getTripName());
            holder.startAddressTv.setText("Start: " + busTrip.getSourceName());
            holder.endAddressTv.setText("End: " + busTrip.getDestinationName());
            // Set on every bind so the end-address field is shown in any recycled row.
            holder.endAddressTv.setVisibility(View.VISIBLE);
            holder.tripDistanceTv.setText(busTrip.getDistance());
        }

        public int getItemCount() {
            return busTrips.size();
        }

        public class FavTripViewHolder extends RecyclerView.ViewHolder {

            private FontTextView tripNameTv, startAddressTv, endAddressTv, tripDistanceTv;

            public FavTripViewHolder(final View itemView) {
                super(itemView);
                tripNameTv = (FontTextView) itemView.findViewById(R.id.tripNameTv);
                startAddressTv = (FontTextView) itemView.findViewById(R.id.startAddressTv);
                endAddressTv = (FontTextView) itemView.findViewById(R.id.endAddressTv);
                tripDistanceTv = (FontTextView) itemView.findViewById(R.id.tripDistanceTv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the row's current position in the list, so the
                        // tapped trip is read from busTrips at click time rather than captured
                        // when the holder was created.
                        EventBus.getDefault().post(busTrips.get(getLayoutPosition()));
                        EventBus.getDefault().post(new HomeVisibilityChanged(true));
                        finish();
                    }
                });
            }
        }
    }
}
