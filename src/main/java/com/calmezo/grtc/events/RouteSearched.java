/*
 * Event carrying one search query string, fixed at construction.
 */
package com.calmezo.grtc.events;

public class RouteSearched {
    private String query;

    public RouteSearched(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
