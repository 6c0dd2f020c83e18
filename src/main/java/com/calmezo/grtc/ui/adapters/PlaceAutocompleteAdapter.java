/*
 * Backs an AutoCompleteTextView with place predictions from a GeoDataClient, limited to the given
 * bounds and filter. The Filter's performFiltering runs on the filter's worker thread and blocks
 * there until the prediction task completes or sixty seconds pass. It gathers the predictions into
 * a list and releases the buffer. publishResults then swaps in the list that getCount, getItem and
 * getView read, and each row shows the primary text above the secondary text.
 */
package com.calmezo.grtc.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the typed text, within the given bounds, for an AutoCompleteTextView.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private final GeoDataClient geoDataClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /**
     * Replaced as a whole, never changed in place; it starts empty, so the adapter shows nothing
     * before the first filtering.
     */
    private List<AutocompletePrediction> resultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient, LatLngBounds bounds, AutocompleteFilter filter) {
        // A built-in two-line layout: getView puts the primary text in text1 and the secondary
        // text in text2.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and sets text1 from the item's toString; the
        // next two lines overwrite both texts.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(null));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint gives an empty list without calling the service.
                List<AutocompletePrediction> found = constraint == null ? new ArrayList<AutocompletePrediction>() : getAutocomplete(constraint);
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no predictions the list is reset and notifyDataSetInvalidated is sent,
                // which tells the view the data is no longer valid rather than merely changed.
                if (results != null && results.count > 0) {
                    resultList = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a suggestion is picked, the field gets the prediction's full text.
                return resultValue instanceof AutocompletePrediction ? ((AutocompletePrediction) resultValue).getFullText(null) : super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Waits for the suggestions; no suggestions when the service can't be reached.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        List<AutocompletePrediction> found = new ArrayList<>();
        try {
            Task<AutocompletePredictionBufferResponse> task = geoDataClient.getAutocompletePredictions(constraint.toString(), bounds, placeFilter);
            final CountDownLatch done = new CountDownLatch(1);
            // This executor runs the callback on whichever thread completes the task, so the latch
            // can be released while this worker thread waits on it.
            task.addOnCompleteListener(new Executor() {
                @Override
                public void execute(Runnable command) {
                    command.run();
                }
            }, new OnCompleteListener<AutocompletePredictionBufferResponse>() {
                @Override
                public void onComplete(Task<AutocompletePredictionBufferResponse> task) {
                    done.countDown();
                }
            });
            // Waits at most 60 seconds, and the return value is ignored. After a timeout,
            // getResult on the unfinished task throws IllegalStateException, which the catch below
            // turns into an empty list.
            done.await(60, TimeUnit.SECONDS);
            AutocompletePredictionBufferResponse response = task.getResult();
            // The predictions are gathered into the list before the buffer is released.
            for (AutocompletePrediction prediction : response) {
                found.add(prediction);
            }
            response.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }
}
