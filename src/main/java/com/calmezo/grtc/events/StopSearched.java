/*
 * Event holding a single query string, set once when constructed.
 */
package com.calmezo.grtc.events;

public class StopSearched {
    private String query;

    public StopSearched(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
