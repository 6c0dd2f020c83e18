package com.calmezo.grtc.events;

/**
 * Carries one flag, fixed at construction; the class has no setter to change it.
 */
public class FavoriteStopChanged {

    /**
     * The Favorite.
     */
    private boolean favorite;

    /**
     * Instantiates a new Favorite stop changed.
     *
     * @param favorite the favorite
     */
    public FavoriteStopChanged(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Is favorite boolean.
     *
     * @return the boolean
     */
    public boolean isFavorite() {
        return favorite;
    }
}
