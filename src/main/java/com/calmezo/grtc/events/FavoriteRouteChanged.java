package com.calmezo.grtc.events;

/**
 * Carries no data; a receiver learns only that favourite routes changed.
 */
public class FavoriteRouteChanged {

    /**
     * Instantiates a new Favorite route changed.
     */
    public FavoriteRouteChanged() {
    }
}
