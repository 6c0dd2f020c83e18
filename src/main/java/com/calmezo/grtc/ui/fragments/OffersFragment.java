/*
 * Shows offers near the user's current location in a RecyclerView inside a swipe-to-refresh
 * container. The load runs when the activity is created and again on each swipe, through
 * RouteService. The callback refills the offers list shared with the adapter and calls reload().
 * reload() switches between the search field and the no-offers message, then rebinds the rows.
 */
package com.calmezo.grtc.ui.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.models.Offer;
import com.calmezo.grtc.network.service.RouteService;
import com.calmezo.grtc.ui.activities.BaseActivity;
import com.calmezo.grtc.ui.interfaces.Callback;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.TranslationUtils;
import com.calmezo.grtc.utils.Utils;
import com.calmezo.grtc.widgets.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class OffersFragment extends BaseActivity {


    private RecyclerView rvOffers;
    private TextView tvNoOfferFound;
    private EditText etSearch;
    /**
     * Owned by the activity: filled by the RouteService callback and read by the adapter for both
     * count and binding.
     */
    private List<Offer> offers = new ArrayList<>();
    private OfferAdapter offerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_offers);

        ((FontTextView)findViewById(R.id.title_TextView)).setText(GrtcApplication.getLanguageLabels().get(TranslationUtils.LanguageLabels.kOffers.toString()));

        addBackButton();
        rvOffers = (RecyclerView) findViewById(R.id.rvOffers);
        tvNoOfferFound = (TextView) findViewById(R.id.tvNoOfferFound);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // The search field stays hidden until a load returns at least one offer.
        etSearch.setVisibility(View.GONE);
        rvOffers.setLayoutManager(new LinearLayoutManager(this));
        offerAdapter = new OfferAdapter();
        rvOffers.setAdapter(offerAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOffers();
            }
        });
        // Sets the colors the refresh spinner cycles through.
        swipeRefreshLayout.setColorSchemeResources(R.color.purple_link, R.color.purple_light, R.color.purple_grtc, android.R.color.holo_purple);
        getOffers();
    }

    private void getOffers() {
        // The spinner is shown while the request runs; both the success and the error callback
        // turn it off.
        swipeRefreshLayout.setRefreshing(true);
        // Latitude and longitude are sent as strings made by concatenation; for example, a
        // latitude of 43.45 becomes "43.45".
        RouteService.getOffers(getActivity(), ""+ GrtcApplication.currentLocation.latitude, ""+GrtcApplication.currentLocation.longitude, new Callback<List<Offer>>() {
            @Override
            public void call(List<Offer> offerList) {
                swipeRefreshLayout.setRefreshing(false);
                offers.clear();
                // A null result is treated as an empty one, so the no-offers message is shown.
                if(offerList != null) {
                    offers.addAll(offerList);
                }
                offerAdapter.reload();
            }

            @Override
            public void error(String error) {
                // On error, the previous offers and visibility states are kept and only the
                // spinner stops.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void addBackButton() {
        int p = Utils.dpToPixel(12);
        ImageView button = new ImageView(this);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setImageResource(R.drawable.btn_back);
        int[] attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
        int backgroundResourceId = typedArray.getResourceId(0, 0);
        button.setBackgroundResource(backgroundResourceId);
        typedArray.recycle();
        button.setPadding(p, p, p, p);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OffersFragment.this.finish();
            }
        });
        LinearLayout layout = (LinearLayout) findViewById(R.id.left_layout);
        layout.addView(button, button.getLayoutParams());

    }

    public class OfferHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are filled once per inflated row and rebound for each offer shown in it.
         */
        private FontTextView offerCode,offerVender,offerExpiry,offerDetail;

        public OfferHolder(View itemView) {
            super(itemView);
            offerCode = (FontTextView) itemView.findViewById(R.id.offerCodeTv);
            offerVender = (FontTextView) itemView.findViewById(R.id.offerVenderTv);
            offerExpiry = (FontTextView) itemView.findViewById(R.id.offerExpiryTv);
            offerDetail = (FontTextView) itemView.findViewById(R.id.offerDetailTv);
        }
    }

    public class OfferAdapter extends RecyclerView.Adapter<OfferHolder> {

        public void reload() {
            // When StringUtils.isEmpty reports the list empty, the message replaces the search
            // field; otherwise, the search field is shown.
            if(StringUtils.isEmpty(offers)) {
                etSearch.setVisibility(View.GONE);
                tvNoOfferFound.setVisibility(View.VISIBLE);
            } else {
                etSearch.setVisibility(View.VISIBLE);
                tvNoOfferFound.setVisibility(View.GONE);
            }
            notifyDataSetChanged();
        }

        @Override
        public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_single_item, parent, false);
            OfferHolder holder = new OfferHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(OfferHolder holder, int position) {
            Offer offer = offers.get(position);
            holder.offerCode.setText(offer.getOfferCode());
            holder.offerDetail.setText(offer.getOfferText());
            holder.offerVender.setText(offer.getVenderName());
            // The end date is shown as the offer returns it, after a fixed English prefix.
            holder.offerExpiry.setText("valid till "+ offer.getEndDate());
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }
    }
}
