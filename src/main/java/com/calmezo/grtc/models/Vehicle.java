package com.calmezo.grtc.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model in which the vehicle list holds further Vehicle objects, so one class serves as both
 * container and element.
 */
public class Vehicle implements Serializable {

    private boolean updated;
    @Expose
    private int mode;
    @Expose
    @SerializedName("vid")
    private String id;
    @Expose
    @SerializedName("tmstmp")
    private String timeStamp;
    /**
     * Coordinates stay as text and are parsed on each getPosition call, so bad values fail there,
     * not when the JSON is read.
     */
    @Expose
    private String lat;
    @Expose
    private String lon;
    @Expose
    @SerializedName("rt")
    private String routeId;
    @Expose
    @SerializedName("des")
    private String destinationAddress;
    @Expose
    @SerializedName("hdg")
    private String movingDirection;
    /**
     * pid is a String here but an int in Pattern.
     */
    @Expose
    @SerializedName("pid")
    private String patternId;
    @Expose
    @SerializedName("dly")
    private boolean isDelay;
    @Expose
    @SerializedName("spd")
    private int speed;
    @Expose
    private String zone;
    @Expose
    @SerializedName("pdist")
    private long distanceTravelled;
    @Expose
    private ArrayList<Vehicle> vehicle;
    private String estimatedTime;
    private boolean alreadyAdded;

    /**
     * Gets vehicle.
     *
     * @return the vehicle
     */
    public ArrayList<Vehicle> getVehicle() {
        // Returns the stored list itself, not a copy; null when vehicle is absent from the JSON.
        return vehicle;
    }

    /**
     * Sets vehicle.
     *
     * @param vehicle the vehicle
     */
    public void setVehicle(ArrayList<Vehicle> vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets time stamp.
     *
     * @return the time stamp
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Sets time stamp.
     *
     * @param timeStamp the time stamp
     */
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Gets lat.
     *
     * @return the lat
     */
    public String getLat() {
        return lat;
    }

    /**
     * Sets lat.
     *
     * @param lat the lat
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * Gets lon.
     *
     * @return the lon
     */
    public String getLon() {
        return lon;
    }

    /**
     * Sets lon.
     *
     * @param lon the lon
     */
    public void setLon(String lon) {
        this.lon = lon;
    }

    /**
     * Gets position.
     *
     * @return the position
     */
    public LatLng getPosition() {
        // Builds a new LatLng on every call. A null lat or lon throws NullPointerException, and
        // malformed text throws NumberFormatException.
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    /**
     * Gets route id.
     *
     * @return the route id
     */
    public String getRouteId() {
        return routeId;
    }

    /**
     * Sets route id.
     *
     * @param routeId the route id
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * Gets destination address.
     *
     * @return the destination address
     */
    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     * Sets destination address.
     *
     * @param destinationAddress the destination address
     */
    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * Gets moving direction.
     *
     * @return the moving direction
     */
    public String getMovingDirection() {
        return movingDirection;
    }

    /**
     * Sets moving direction.
     *
     * @param movingDirection the moving direction
     */
    public void setMovingDirection(String movingDirection) {
        this.movingDirection = movingDirection;
    }

    /**
     * Gets pattern id.
     *
     * @return the pattern id
     */
    public String getPatternId() {
        return patternId;
    }

    /**
     * Sets pattern id.
     *
     * @param patternId the pattern id
     */
    public void setPatternId(String patternId) {
        this.patternId = patternId;
    }

    /**
     * Is delay boolean.
     *
     * @return the boolean
     */
    public boolean isDelay() {
        return isDelay;
    }

    /**
     * Sets delay.
     *
     * @param isDelay the is delay
     */
    public void setDelay(boolean isDelay) {
        this.isDelay = isDelay;
    }

    /**
     * Gets speed.
     *
     * @return the speed
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * Sets speed.
     *
     * @param speed the speed
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Gets zone.
     *
     * @return the zone
     */
    public String getZone() {
        return zone;
    }

    /**
     * Sets zone.
     *
     * @param zone the zone
     */
    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * Gets distance travelled.
     *
     * @return the distance travelled
     */
    public long getDistanceTravelled() {
        return distanceTravelled;
    }

    /**
     * Sets distance travelled.
     *
     * @param distanceTravelled the distance travelled
     */
    public void setDistanceTravelled(long distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Gets estimated time.
     *
     * @return the estimated time
     */
    public String getEstimatedTime() {
        // Only the exact text "0" becomes "< 1"; values such as "00" or "-1" pass through
        // unchanged. setEstimatedTime must run first, since a null value throws NullPointerException
        // here.
        return (!estimatedTime.equalsIgnoreCase("0")) ? estimatedTime : "< 1";
    }

    /**
     * Sets estimated time.
     *
     * @param estimatedTime the estimated time
     */
    public void setEstimatedTime(String estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    /**
     * Is already added boolean.
     *
     * @return the boolean
     */
    public boolean isAlreadyAdded() {
        return alreadyAdded;
    }

    /**
     * Sets already added.
     *
     * @param alreadyAdded the already added
     */
    public void setAlreadyAdded(boolean alreadyAdded) {
        this.alreadyAdded = alreadyAdded;
    }

    /**
     * Is updated boolean.
     *
     * @return the boolean
     */
    public boolean isUpdated() {
        return updated;
    }

    /**
     * Sets updated.
     *
     * @param updated the updated
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
