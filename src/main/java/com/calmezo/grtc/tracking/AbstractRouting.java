/*
 * Runs a subclass's findRoutes on AsyncTask's background thread and reports to the listener on the
 * main thread. onRoutingStart comes first, then one of three calls: onRoutingFailure with the
 * saved exception, onRoutingSuccess with the routes and the index of the shortest, or
 * onRoutingCancelled. The exception field carries a failure from doInBackground to onPostExecute,
 * and a null result is always reported as a failure.
 */
package com.calmezo.grtc.tracking;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions service in the background and tells the listener on the main thread.
 */
public abstract class AbstractRouting extends AsyncTask<Void, Void, List<Route>> {

    public enum TravelMode {
        WALKING("walking"),
        TRANSIT("transit");

        private final String value;

        TravelMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    protected final RoutingListener listener;
    private RouteException exception;

    protected AbstractRouting(RoutingListener listener) {
        this.listener = listener;
    }

    /**
     * The routes found; throws when there are none.
     */
    protected abstract List<Route> findRoutes() throws Exception;

    @Override
    protected void onPreExecute() {
        listener.onRoutingStart();
    }

    @Override
    protected List<Route> doInBackground(Void... voids) {
        try {
            return findRoutes();
        } catch (RouteException e) {
            exception = e;
        } catch (Exception e) {
            // Any other error is wrapped, so the listener is given a RouteException.
            exception = new RouteException(e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<Route> routes) {
        if (routes == null) {
            listener.onRoutingFailure(0, exception);
            return;
        }
        // Picks the first route with the least distance. For example, distances 1200, 900 and 900
        // give index 1, because a tie does not replace the current pick.
        int shortest = 0;
        for (int i = 1; i < routes.size(); i++) {
            if (routes.get(i).getDistanceValue() < routes.get(shortest).getDistanceValue()) {
                shortest = i;
            }
        }
        // The code argument is always 0; the routes are passed on in a new ArrayList.
        listener.onRoutingSuccess(0, new ArrayList<>(routes), shortest);
    }

    @Override
    protected void onCancelled() {
        listener.onRoutingCancelled();
    }
}
