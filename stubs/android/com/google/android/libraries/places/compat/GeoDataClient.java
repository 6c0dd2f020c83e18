/* Stand-in for Google Places compat (not served): 
 * place suggestions and details, asked of the Google Places web service (maps.googleapis.com) in the background. */
package com.google.android.libraries.places.compat;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GeoDataClient {
    private static final String PLACES = "http://maps.googleapis.com/maps/api/place/";
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The context is ignored; the real client uses it to reach Google Play services.
     */
    GeoDataClient(Context context) {
    }

    /**
     * The filter is never read, so type and country never narrow the suggestions, unlike the real
     * client.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(final String query, final LatLngBounds bounds, final AutocompleteFilter filter) {
        return Tasks.call(EXECUTOR, new Callable<AutocompletePredictionBufferResponse>() {
            @Override
            public AutocompletePredictionBufferResponse call() throws Exception {
                Uri.Builder url = Uri.parse(PLACES + "autocomplete/json").buildUpon().appendQueryParameter("input", query);
                if (bounds != null) {
                    url.appendQueryParameter("bounds", bounds.southwest.latitude + "," + bounds.southwest.longitude + "|"
                            + bounds.northeast.latitude + "," + bounds.northeast.longitude);
                }
                JSONArray list = get(url).getJSONArray("predictions");
                AutocompletePredictionBufferResponse response = new AutocompletePredictionBufferResponse();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    JSONObject text = item.getJSONObject("structured_formatting");
                    response.predictions.add(new AutocompletePrediction(item.getString("place_id"), text.getString("main_text"), text.getString("secondary_text")));
                }
                return response;
            }
        });
    }

    public Task<PlaceBufferResponse> getPlaceById(final String... placeIds) {
        return Tasks.call(EXECUTOR, new Callable<PlaceBufferResponse>() {
            @Override
            public PlaceBufferResponse call() throws Exception {
                PlaceBufferResponse response = new PlaceBufferResponse();
                for (String placeId : placeIds) {
                    JSONObject result = get(Uri.parse(PLACES + "details/json").buildUpon().appendQueryParameter("placeid", placeId)).getJSONObject("result");
                    JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                    response.places.add(new Place(result.getString("place_id"), result.getString("name"), result.getString("formatted_address"),
                            new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                }
                return response;
            }
        });
    }

    private static JSONObject get(Uri.Builder url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject reply = new JSONObject(scanner.useDelimiter("\\A").next());
            if (!"OK".equals(reply.getString("status")) && !"ZERO_RESULTS".equals(reply.getString("status"))) {
                throw new IllegalStateException(reply.getString("status"));
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }
}
