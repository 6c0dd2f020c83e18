/*
 * Lists the user's recent bus trips, showing each row's origin and destination with a bold black
 * label. Creating the view registers it on the default EventBus; onViewCreated sets the translated
 * titles and attaches an adapter that loads recent trips right away, and a RecentTripAdded event
 * makes it load them again. Choosing a row posts the BusTrip itself as an event, then
 * HomeVisibilityChanged(true), then calls finish(); the close icon posts only the visibility event
 * before finishing. The event subscription lasts until onDestroyView.
 */
package com.calmezo.grtc.ui.fragments.trips;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusTrip;
import com.calmezo.grtc.events.HomeVisibilityChanged;
import com.calmezo.grtc.events.RecentTripAdded;
import com.calmezo.grtc.ui.fragments.BaseFragment;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.widgets.FontTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RecentTripsFragment extends BaseFragment {

    private RecyclerView routeRecyclerView;

    private TripAdapter tripAdapter;

    private FontTextView routesNotFoundTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView; both must stay so that events stop reaching
        // this fragment once its view is gone.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_recent_trips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatTextView) findViewById(R.id.recentTripsTitleTv)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kTripPlanSub.toString()));
        ((AppCompatTextView) findViewById(R.id.recentTripsTitleTv2)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kRecentTrips.toString()));
        // Looked up before the adapter is created because the TripAdapter constructor calls
        // reload(), which changes this view's visibility.
        routesNotFoundTv = (FontTextView) view.findViewById(R.id.noRouteFoundTv);
        routeRecyclerView = (RecyclerView) view.findViewById(R.id.routeRv);
        tripAdapter = new TripAdapter();
        routeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        routeRecyclerView.setAdapter(tripAdapter);

        view.findViewById(R.id.leftIv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("X clicked");
                // Posting this before finish() tells the home screen to become visible again.
                EventBus.getDefault().post(new HomeVisibilityChanged(true));
                finish();
            }
        });
    }

    /**
     * Called by EventBus on the main thread, chosen by the method's name, whenever a recent trip
     * is recorded, so the list refreshes while it is showing.
     */
    public void onEventMainThread(RecentTripAdded recentTripAdded) {
        tripAdapter.reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {

        /**
         * Cleared and refilled in place by reload(); it holds the rows in the order
         * BusTrip.getRecentTrips returns them.
         */
        private List<BusTrip> recentTrips = new ArrayList<>();

        public TripAdapter() {
            reload();
        }

        public void reload() {
            recentTrips.clear();
            recentTrips.addAll(BusTrip.getRecentTrips());
            // With no recent trips the "not found" text becomes VISIBLE, otherwise it is GONE,
            // keeping it in step with the list contents.
            if (StringUtils.isEmpty(recentTrips)) {
                routesNotFoundTv.setVisibility(View.VISIBLE);
            } else {
                routesNotFoundTv.setVisibility(View.GONE);
            }
            // A full refresh is used because the new list can differ from the old one in any row
            // and in length.
            notifyDataSetChanged();
        }

        @Override
        public TripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_item, parent, false);
            return new TripViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TripViewHolder holder, int position) {
            BusTrip busTrip = recentTrips.get(position);
            // Recent rows have no trip name, so the name field is hidden and only the addresses
            // and distance remain.
            holder.tripNameTv.setVisibility(View.GONE);
            SpannableStringBuilder fromText = new SpannableStringBuilder("From: " + busTrip.getSourceName());
            // The span covers characters 0 to 5, which is "From:" (F, r, o, m, colon), leaving the
            // trailing space and the source name unstyled.
            fromText.setSpan(new StyleSpan(Typeface.BOLD),0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fromText.setSpan(new ForegroundColorSpan(Color.BLACK),0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.startAddressTv.setText(fromText);
            SpannableStringBuilder toText = new SpannableStringBuilder("To: " + busTrip.getDestinationName());
            // Here 0 to 3 spans "To:" (T, o, colon), so the label is bold and black while the
            // destination name keeps the default style.
            toText.setSpan(new StyleSpan(Typeface.BOLD),0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toText.setSpan(new ForegroundColorSpan(Color.BLACK),0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.endAddressTv.setText(toText);
            // Reset on every bind so a recycled row always shows the destination line.
            holder.endAddressTv.setVisibility(View.VISIBLE);
            holder.tripDistanceTv.setText(busTrip.getDistance());
        }

        public int getItemCount() {
            return recentTrips.size();
        }

        public class TripViewHolder extends RecyclerView.ViewHolder {

            private FontTextView tripNameTv, startAddressTv, endAddressTv, tripDistanceTv;

            public TripViewHolder(final View itemView) {
                super(itemView);
                tripNameTv = (FontTextView) itemView.findViewById(R.id.tripNameTv);
                startAddressTv = (FontTextView) itemView.findViewById(R.id.startAddressTv);
                endAddressTv = (FontTextView) itemView.findViewById(R.id.endAddressTv);
                tripDistanceTv = (FontTextView) itemView.findViewById(R.id.tripDistanceTv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trip is looked up by getLayoutPosition at tap time, so the row's
                        // current position in recentTrips decides which BusTrip is posted as the
                        // event.
                        EventBus.getDefault().post(recentTrips.get(getLayoutPosition()));
                        EventBus.getDefault().post(new HomeVisibilityChanged(true));
                        finish();
                    }
                });
            }
        }
    }
}
