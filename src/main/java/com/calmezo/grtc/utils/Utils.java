/*
 * Stateless helpers used across the app: distance between coordinates, checks for network, GPS and
 * Play services, unit conversions, hiding the keyboard, and the first route id from the route
 * table. Methods that take a Context read system services from it. dpToPixel and getDimension read
 * resources through the application's context instead.
 */
package com.calmezo.grtc.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.R;
import com.calmezo.grtc.database.BusRoute;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class Utils {

    /**
     * Great-circle distance in miles, rounded to two decimals.
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula with the Earth's mean radius in miles. a is the squared half-chord
        // between the points, and 2·atan2 turns it into the central angle in radians.
        double miles = 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Rounds to hundredths, e.g. 1.23456 miles becomes round(123.456) = 123, then 1.23.
        return Math.round(miles * 100) / 100.0;
    }

    /**
     * With connectedOnly a connecting network does not count; with showMessage an offline state is
     * also told to the user.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage, boolean connectedOnly) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // When there is no active network the system reports null, and that counts as unavailable
        // in both modes.
        boolean available = info != null && (connectedOnly ? info.isConnected() : info.isConnectedOrConnecting());
        if (!available && showMessage) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    /**
     * Same as passing showMessage false and connectedOnly true: no toast is shown, and a network
     * that is still connecting does not count.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, false, true);
    }

    public static boolean isNumeric(String text) {
        // Accepts an optional minus sign, then digits, then an optional fraction with at least one
        // digit after the point. "-12.5" and " 7 " pass; "1.", ".5" and "1e3" do not.
        return text != null && text.trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static int dpToPixel(int dp) {
        // Rounds rather than truncates, e.g. 3 dp at density 1.5 is 4.5, which rounds to 5 pixels.
        return Math.round(dp * GrtcApplication.getContext().getResources().getDisplayMetrics().density);
    }

    public static int getDimension(int dimenRes) {
        // getDimension returns a float and the cast truncates it, e.g. 10.7 becomes 10.
        return (int) GrtcApplication.getContext().getResources().getDimension(dimenRes);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The route filter used when no route is chosen; empty when there are no routes.
     */
    public static String getFirstRouteId() {
        BusRoute route = BusRoute.getFirstRoute();
        return route == null ? "" : route.getRouteId();
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether Play services can be used; when they can't but the user can fix it, the system
     * notification says how.
     */
    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Every non-success result returns false. The notification is posted only when Play
            // services report that the user can resolve the error.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.showErrorNotification(resultCode, activity);
            }
            return false;
        }
        return true;
    }
}
