package com.calmezo.grtc.models;

import com.calmezo.grtc.utils.DateUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model in which the prd list holds further Prediction objects, so one class serves as both
 * container and element. Times are kept as received text and parsed only when needed.
 */
public class Prediction implements Serializable {

    @Expose
    private String zone;

    /**
     * The predictions.
     */
    @Expose
    @SerializedName("prd") private ArrayList<Prediction> predictions;

    /**
     * Gets predictions.
     *
     * @return the predictions
     */
    public ArrayList<Prediction> getPredictions() {
        // Returns the stored list itself, not a copy; null when prd is absent.
        return predictions;
    }

    /**
     * Sets predictions.
     *
     * @param predictions the predictions
     */
    public void setPredictions(ArrayList<Prediction> predictions) {
        this.predictions = predictions;
    }

    /**
     * Gets arrival time.
     *
     * @return the arrival time
     */
    public String getArrivalTime() {
        // Whole minutes between tmstmp and prdtm, both parsed as "yyyyMMdd HH:mm", so both must be
        // set in that form. Example: a timestamp of 10:05 and an expected time of 10:12 on the
        // same day give 7.
        long minutesExpected = DateUtils.parseDate(getExpectedTime(), "yyyyMMdd HH:mm").getTime() / (60 * 1000);
        long minutesTimeStamp = DateUtils.parseDate(getTimeStamp(), "yyyyMMdd HH:mm").getTime() / (60 * 1000);
        long diff = minutesExpected - minutesTimeStamp;
        // Zero or negative differences become "< 1", so a bus already due never shows 0 or a
        // negative count.
        return (diff > 0) ? diff + "" : "< 1";
    }

    /**
     * Sets arrival time.
     *
     * @param arrivalTime the arrival time
     */
    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * The Arrival time.
     */
    private String arrivalTime;

    /**
     * Gets time stamp.
     *
     * @return the time stamp
     */
    public String getTimeStamp() {
        // Raw tmstmp text; both arrival methods parse it with "yyyyMMdd HH:mm".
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
     * The Type.
     */
    @Expose
    @SerializedName("typ") private String type;

    /**
     * Gets type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets type.
     *
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets stop name.
     *
     * @return the stop name
     */
    public String getStopName() {
        return stopName;
    }

    /**
     * Sets stop name.
     *
     * @param stopName the stop name
     */
    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    /**
     * Gets stop id.
     *
     * @return the stop id
     */
    public String getStopId() {
        return stopId;
    }

    /**
     * Sets stop id.
     *
     * @param stopId the stop id
     */
    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    /**
     * Gets vehicle id.
     *
     * @return the vehicle id
     */
    public String getVehicleId() {
        return vehicleId;
    }

    /**
     * Sets vehicle id.
     *
     * @param vehicleId the vehicle id
     */
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Gets distance to reach stop.
     *
     * @return the distance to reach stop
     */
    public String getDistanceToReachStop() {
        return distanceToReachStop;
    }

    /**
     * Sets distance to reach stop.
     *
     * @param distanceToReachStop the distance to reach stop
     */
    public void setDistanceToReachStop(String distanceToReachStop) {
        this.distanceToReachStop = distanceToReachStop;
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
     * Gets route designator.
     *
     * @return the route designator
     */
    public String getRouteDesignator() {
        return routeDesignator;
    }

    /**
     * Sets route designator.
     *
     * @param routeDesignator the route designator
     */
    public void setRouteDesignator(String routeDesignator) {
        this.routeDesignator = routeDesignator;
    }

    /**
     * Gets final destination.
     *
     * @return the final destination
     */
    public String getFinalDestination() {
        return finalDestination;
    }

    /**
     * Sets final destination.
     *
     * @param finalDestination the final destination
     */
    public void setFinalDestination(String finalDestination) {
        this.finalDestination = finalDestination;
    }

    /**
     * Gets expected time.
     *
     * @return the expected time
     */
    public String getExpectedTime() {
        // Raw prdtm text; both arrival methods parse it with "yyyyMMdd HH:mm".
        return expectedTime;
    }

    /**
     * Sets expected time.
     *
     * @param expectedTime the expected time
     */
    public void setExpectedTime(String expectedTime) {
        this.expectedTime = expectedTime;
    }

    /**
     * Is delay boolean.
     *
     * @return the boolean
     */
    public boolean isDelay() {
        // dly defaults to false when it is absent from the JSON.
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
     * Gets dynamic change.
     *
     * @return the dynamic change
     */
    public String getDynamicChange() {
        return dynamicChange;
    }

    /**
     * Sets dynamic change.
     *
     * @param dynamicChange the dynamic change
     */
    public void setDynamicChange(String dynamicChange) {
        this.dynamicChange = dynamicChange;
    }

    /**
     * Gets prediction count down.
     *
     * @return the prediction count down
     */
    public String getPredictionCountDown() {
        return predictionCountDown;
    }

    /**
     * Sets prediction count down.
     *
     * @param predictionCountDown the prediction count down
     */
    public void setPredictionCountDown(String predictionCountDown) {
        this.predictionCountDown = predictionCountDown;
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
     * The Time stamp.
     */
    @Expose
    @SerializedName("tmstmp") private String timeStamp;
    /**
     * The Stop name.
     */
    @Expose
    @SerializedName("stpnm") private String stopName;
    /**
     * The Stop id.
     */
    @Expose
    @SerializedName("stpid") private String stopId;
    /**
     * The Vehicle id.
     */
    @Expose
    @SerializedName("vid") private String vehicleId;
    /**
     * The Distance to reach stop.
     */
    @Expose
    @SerializedName("dstp") private String distanceToReachStop;
    /**
     * The Route id.
     */
    @Expose
    @SerializedName("rt") private String routeId;
    /**
     * The Route direction.
     */
    @Expose
    @SerializedName("rtdir") private String routeDirection;
    /**
     * The Route designator.
     */
    @Expose
    @SerializedName("rtdd") private String routeDesignator;
    /**
     * The Final destination.
     */
    @Expose
    @SerializedName("des") private String finalDestination;
    /**
     * The Expected time.
     */
    @Expose
    @SerializedName("prdtm") private String expectedTime;
    /**
     * The Is delay.
     */
    @Expose
    @SerializedName("dly") private boolean isDelay;
    /**
     * The Dynamic change.
     */
    @Expose
    @SerializedName("dyn") private String dynamicChange;
    /**
     * The Prediction count down.
     */
    @Expose
    @SerializedName("prdctdn")
    private String predictionCountDown;

    /**
     * Gets expected arrival time.
     *
     * @return the expected arrival time
     */
    public String getExpectedArrivalTime() {
        // Same subtraction as getArrivalTime but without the clamp. A 10:12 expected time against
        // a 10:14 timestamp returns "-2", and equal times return "0".
        long minutesExpected = DateUtils.parseDate(expectedTime, "yyyyMMdd HH:mm").getTime() / (60 * 1000);
        long minutesTimeStamp = DateUtils.parseDate(timeStamp, "yyyyMMdd HH:mm").getTime() / (60 * 1000);
        long diff = minutesExpected - minutesTimeStamp;
        // Plain decimal text of the difference; callers that need a floor must apply it
        // themselves.
        return diff + "";
    }

}
