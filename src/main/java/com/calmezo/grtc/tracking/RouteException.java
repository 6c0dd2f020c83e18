package com.calmezo.grtc.tracking;

/**
 * The directions service found no route, or could not be asked.
 */
public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
