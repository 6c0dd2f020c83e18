package com.calmezo.grtc.utils;

public class Constants {
    /**
     * Downtown Richmond, where the user is placed until a location fix arrives.
     */
    public static final double DEFAULT_LAT = 37.5407;
    public static final double DEFAULT_LON = -77.4360;
}
