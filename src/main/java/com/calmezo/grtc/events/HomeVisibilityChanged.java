package com.calmezo.grtc.events;

/**
 * Carries one visibility flag, fixed at construction; the class has no setter to change it.
 */
public class HomeVisibilityChanged {


    /**
     * The Visible.
     */
    private boolean visible;

    /**
     * Instantiates a new Home visibility changed.
     *
     * @param visible the visible
     */
    public HomeVisibilityChanged(boolean visible) {
        this.visible = visible;
    }

    /**
     * Is visible boolean.
     *
     * @return the boolean
     */
    public boolean isVisible() {
        return visible;
    }
}
