package com.calmezo.grtc.events;

/**
 * Carries no data beyond the event type itself.
 */
public class OnSortEvent {


    /**
     * Instantiates a new On sort event.
     */
    public OnSortEvent() {
    }
}
