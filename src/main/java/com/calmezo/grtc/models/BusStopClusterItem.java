package com.calmezo.grtc.models;

import com.calmezo.grtc.database.BusStop;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Map cluster item placed either from raw coordinates or from a data object. Only the
 * four-argument constructor sets title and snippet; otherwise both are null.
 */
public class BusStopClusterItem implements ClusterItem {

    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;

    private Object data;
    private boolean clicked;


    /**
     * Instantiates a new Bus stop cluster item.
     *
     * @param lat the lat
     * @param lng the lng
     */
    public BusStopClusterItem(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
    }

    /**
     * Instantiates a new Bus stop cluster item.
     *
     * @param data the data
     */
    public BusStopClusterItem(Object data) {
        this.data = data;

        // Only these four types set a position. Any other object, or null, leaves mPosition null,
        // and getPosition() then returns null.
        if (data instanceof BusStop) {
            BusStop busStop = (BusStop) data;
            mPosition = new LatLng(busStop.getLatitude(), busStop.getLongitude());
        }
        else if (data instanceof PatternPoint) {
            PatternPoint patternPoint = (PatternPoint) data;
            mPosition = new LatLng(patternPoint.getLat(), patternPoint.getLon());
        }
        else if (data instanceof Vehicle) {
            Vehicle vehicle = (Vehicle) data;
            // Vehicle and Offer hold coordinates as strings, so a null value throws
            // NullPointerException here and malformed text throws NumberFormatException.
            mPosition = new LatLng(Double.parseDouble(vehicle.getLat()), Double.parseDouble(vehicle.getLon()));
        }
        else if (data instanceof Offer) {
            Offer offer = (Offer) data;
            mPosition = new LatLng(Double.parseDouble(offer.getLatitude()), Double.parseDouble(offer.getLongitude()));
        }
    }

    /**
     * Instantiates a new Bus stop cluster item.
     *
     * @param lat     the lat
     * @param lng     the lng
     * @param title   the title
     * @param snippet the snippet
     */
    public BusStopClusterItem(double lat, double lng, String title, String snippet) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mSnippet = snippet;
    }

    /**
     * Is clicked boolean.
     *
     * @return the boolean
     */
    public boolean isClicked() {
        return clicked;
    }

    /**
     * Sets clicked.
     *
     * @param clicked the clicked
     */
    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Gets data.
     *
     * @return the data
     */
    public Object getData() {
        return data;
    }

    /**
     * Sets data.
     *
     * @param data the data
     */
    public void setData(BusStop data) {
        // Replaces the data but does not move the item; mPosition keeps whatever was set before.
        this.data = data;
    }

    /**
     * Sets position.
     *
     * @param lat the lat
     * @param lng the lng
     */
    public void setPosition(double lat, double lng) {
        mPosition = new LatLng(lat, lng);
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }
}
