/*
 * Gson model of a reward offer: all six fields carry @Expose and are only read through getters,
 * with no setters. The end date and the coordinates stay the strings they arrive as, so a caller
 * placing an offer on a map must parse latitude and longitude itself.
 */
package com.calmezo.grtc.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A reward offered by a business near the rider; findRewards returns a list of them.
 */
public class Offer implements Serializable {

    @Expose
    private String offerCode;

    @Expose
    private String venderName;

    @Expose
    private String offerText;

    @Expose
    private String endDate;

    @Expose
    private String latitude;

    @Expose
    private String longitude;

    public String getOfferCode() {
        return offerCode;
    }

    public String getVenderName() {
        return venderName;
    }

    public String getOfferText() {
        return offerText;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
