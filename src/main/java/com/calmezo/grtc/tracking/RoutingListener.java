/*
 * Callbacks that AbstractRouting calls on the main thread; it always passes 0 as the code.
 */
package com.calmezo.grtc.tracking;

import java.util.List;

public interface RoutingListener {
    void onRoutingFailure(int code, RouteException e);

    void onRoutingStart();

    void onRoutingSuccess(int code, List<Route> routes, int shortestRouteIndex);

    void onRoutingCancelled();
}
