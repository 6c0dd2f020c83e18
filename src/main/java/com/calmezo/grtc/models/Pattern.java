package com.calmezo.grtc.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model in which the ptr list holds further Pattern objects, so one class serves as both
 * container and element. Fields absent from the JSON keep their defaults: null for objects and 0
 * for numbers.
 */
public class Pattern implements Serializable {

    /**
     * The Id.
     */
    @Expose
    @SerializedName("pid")
    private int id;

    /**
     * The Patterns.
     */
    @Expose
    @SerializedName("ptr")
    private ArrayList<Pattern> patterns;

    /**
     * The Route direction.
     */
    @Expose
    @SerializedName("rtdir") private String routeDirection;

    /**
     * The Distance in feet.
     */
    @Expose
    @SerializedName("ln") private double distanceInFeet;

    /**
     * The Points.
     */
    @Expose
    @SerializedName("pt") private List<PatternPoint> points;

    /**
     * The Detour id.
     */
    @Expose
    @SerializedName("dtrid") private String detourId;

    /**
     * The Detour points.
     */
    @Expose
    @SerializedName("dtrpt") private List<PatternPoint> detourPoints;

    /**
     * Gets patterns.
     *
     * @return the patterns
     */
    public ArrayList<Pattern> getPatterns() {
        // Returns the stored list itself, so changes made by the caller alter this pattern; null
        // when ptr is absent.
        return patterns;
    }

    /**
     * Sets patterns.
     *
     * @param patterns the patterns
     */
    public void setPatterns(ArrayList<Pattern> patterns) {
        this.patterns = patterns;
    }

    /**
     * Gets route direction.
     *
     * @return the route direction
     */
    public String getRouteDirection() {
        return routeDirection;
    }

    /**
     * Sets route direction.
     *
     * @param routeDirection the route direction
     */
    public void setRouteDirection(String routeDirection) {
        this.routeDirection = routeDirection;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        // pid maps to an int here, while Vehicle keeps pid as a String, so comparing the two needs
        // a conversion.
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gets distance in feet.
     *
     * @return the distance in feet
     */
    public double getDistanceInFeet() {
        return distanceInFeet;
    }

    /**
     * Sets distance in feet.
     *
     * @param distanceInFeet the distance in feet
     */
    public void setDistanceInFeet(double distanceInFeet) {
        this.distanceInFeet = distanceInFeet;
    }

    /**
     * Gets points.
     *
     * @return the points
     */
    public List<PatternPoint> getPoints() {
        // Route points and detour points are separate lists; either is null when its key is
        // missing from the JSON.
        return points;
    }

    /**
     * Sets points.
     *
     * @param points the points
     */
    public void setPoints(List<PatternPoint> points) {
        this.points = points;
    }

    /**
     * Gets detour id.
     *
     * @return the detour id
     */
    public String getDetourId() {
        return detourId;
    }

    /**
     * Sets detour id.
     *
     * @param detourId the detour id
     */
    public void setDetourId(String detourId) {
        this.detourId = detourId;
    }

    /**
     * Gets detour points.
     *
     * @return the detour points
     */
    public List<PatternPoint> getDetourPoints() {
        return detourPoints;
    }

    /**
     * Sets detour points.
     *
     * @param detourPoints the detour points
     */
    public void setDetourPoints(List<PatternPoint> detourPoints) {
        this.detourPoints = detourPoints;
    }
}
