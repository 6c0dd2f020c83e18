/*
 * Turns a map coordinate or a free-text address into a single Android Address on a background task
 * and hands it to a callback. The coordinate lookup tries the platform Geocoder first and falls
 * back to a web geocoding request parsed from JSON. The text lookup uses only the platform
 * Geocoder. In every case the callback gets the first match or null.
 */
package com.calmezo.grtc.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.calmezo.grtc.ui.interfaces.Callback;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderHelper {

    public static void fetchAddress(final Context context, final LatLng location, final Callback<Address> callback) {
        // doInBackground runs off the main thread and onPostExecute delivers the result on the
        // main thread, so the callback may touch views.
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                List<Address> addresses = null;
                // When no platform geocoder is present, addresses stays null and the web lookup
                // below is used.
                if (Geocoder.isPresent()) {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    try {
                        addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                    } catch (IOException e) {

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The fallback runs only on null, meaning no geocoder or a thrown error; an empty
                // list from the geocoder skips it and the callback receives null.
                if (addresses == null) {

                    addresses = fetchCityNameUsingGoogleMap(location);
                }
                // Only the first address is passed on, even when the web lookup parsed several.
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);
                callback.call(address);
            }
        }.execute();
    }

    public static void fetchAddress(final Context context, final String addressText, final Callback<Address> callback) {
        new AsyncTask<Void, Void, Address>() {
            @Override
            protected Address doInBackground(Void... params) {
                List<Address> addresses = null;
                if (Geocoder.isPresent()) {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    try {
                        // Unlike the coordinate lookup, a failure here has no web fallback, so the
                        // callback receives null.
                        addresses = geocoder.getFromLocationName(addressText, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);
                callback.call(address);
            }
        }.execute();
    }

    /**
     * Queries the web geocoding JSON endpoint and converts each result into an Address; it blocks
     * on the network, so it is called only from doInBackground, and it returns an empty list on a
     * null location, a non-OK status or an error.
     */
    private static List<Address> fetchCityNameUsingGoogleMap(LatLng location) {
        List<Address> addresses = new ArrayList<Address>();
        if (location == null) {
            return addresses;
        }
        // Formatting with Locale.ENGLISH keeps "." as the decimal separator; %f gives six places,
        // so 43.45, -80.49 becomes "latlng=43.450000,-80.490000".
        String stringUrl = String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=" + Locale.ENGLISH.getLanguage(), location.latitude, location.longitude);
        Log.d("GeocoderHelper", stringUrl);
        HttpGet httpGet = new HttpGet(stringUrl);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String jsonResponse = EntityUtils.toString(entity);
            JSONObject jsonResult = new JSONObject(jsonResponse);
            String status = jsonResult.getString("status");
            // Any other status leaves the list empty.
            if ("OK".equalsIgnoreCase(status)) {
                JSONArray results = jsonResult.getJSONArray("results");
                for (int i = 0; i < results.length(); i ++) {


                    JSONObject aResult = results.getJSONObject(i);
                    String formattedAddress = aResult.getString("formatted_address");

                    Address address = new Address(Locale.getDefault());

                    address.setAddressLine(0, formattedAddress);
                    address.setFeatureName(formattedAddress);

                    // Latitude and longitude are set only when geometry.location exists; otherwise
                    // they stay unset on that Address.
                    if (aResult.has("geometry")) {
                        if (aResult.getJSONObject("geometry").has("location")) {
                            JSONObject geometryObject = aResult.getJSONObject("geometry").getJSONObject("location");
                            address.setLatitude(geometryObject.getDouble("lat"));
                            address.setLongitude(geometryObject.getDouble("lng"));
                        }
                    }
                    addresses.add(address);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The client is shut down after success or a caught failure, releasing its connections.
        client.getConnectionManager().shutdown();
        return addresses;
    }


}
