/*
 * Event object carrying a single route id, set once at construction.
 */
package com.calmezo.grtc.events;

public class AlertParameterChanged {
    private String routeId;

    public AlertParameterChanged(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteId() {
        return routeId;
    }
}
