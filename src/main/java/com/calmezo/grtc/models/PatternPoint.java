package com.calmezo.grtc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One point of a route pattern: a stop ("S") or a way point ("W").
 */
public class PatternPoint implements Serializable {

    @Expose
    @SerializedName("lat")
    private double lat;

    @Expose
    @SerializedName("lon")
    private double lon;

    @Expose
    @SerializedName("typ")
    private String type;

    @Expose
    @SerializedName("stpid")
    private String stopId;

    /**
     * Not in the reply: set by the screen that asked for the route's pattern.
     */
    private String routeId;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getType() {
        return type;
    }

    public String getStopId() {
        return stopId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }
}
