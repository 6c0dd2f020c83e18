/*
 * Event carrying one connected flag, fixed when the event is constructed.
 */
package com.calmezo.grtc.events;

public class NetworkConnectivityChanged {
    private boolean connected;

    public NetworkConnectivityChanged(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
