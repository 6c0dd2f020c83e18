package com.calmezo.grtc.events;

/**
 * Carries no data; a receiver learns only that favourite trips changed.
 */
public class FavoriteTripChanged {

    /**
     * Instantiates a new Favorite trip changed.
     */
    public FavoriteTripChanged() {
    }
}
