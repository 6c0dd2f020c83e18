package com.calmezo.grtc.events;

/**
 * Carries no data; a receiver learns only that a recent trip was added.
 */
public class RecentTripAdded {
    /**
     * Instantiates a new Recent trip added.
     */
    public RecentTripAdded() {
    }
}
