/*
 * Holds one route the directions service returned: the texts and numbers of its first leg, the
 * encoded and decoded overview line, and its steps as Segments. Routing fills the package-private
 * fields directly, while the source and destination names are set through setters. As a Parcelable
 * it writes twelve strings, then two ints, then the point list, then the segment list, and CREATOR
 * must read them back in exactly that order.
 */
package com.calmezo.grtc.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One way from the start to the end that the directions service offers.
 */
public class Route implements Parcelable {
    String startAddressText;
    String endAddressText;
    int distanceValue;
    int durationValue;
    String durationText;
    String departureTime;
    String arrivalTime;
    String routePointsKey;
    /**
     * Coordinates stay the text read from the JSON; callers parse them to numbers.
     */
    String startLat;
    String startLon;
    String endLat;
    String endLon;
    /**
     * Start empty so a route built by the no-argument constructor has non-null lists; the parcel
     * reader replaces both.
     */
    List<LatLng> points = new ArrayList<>();
    List<Segment> segments = new ArrayList<>();
    private String sourceName;
    private String destinationName;

    /**
     * Package-private, so only code in the tracking package, such as Routing and CREATOR, creates
     * routes.
     */
    Route() {
    }

    public String getStartAddressText() {
        return startAddressText;
    }

    public String getEndAddressText() {
        return endAddressText;
    }

    /**
     * Metres.
     */
    public int getDistanceValue() {
        return distanceValue;
    }

    /**
     * Seconds.
     */
    public int getDurationValue() {
        return durationValue;
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * Like "8:05am"; empty for a walk.
     */
    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    /**
     * The encoded line of the whole route, which tells one route from another.
     */
    public String getRoutePointsKey() {
        return routePointsKey;
    }

    public String getStartLat() {
        return startLat;
    }

    public String getStartLon() {
        return startLon;
    }

    public String getEndLat() {
        return endLat;
    }

    public String getEndLon() {
        return endLon;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Builds a fresh PolylineOptions on each call, holding every decoded overview point, ready to
     * hand to a GoogleMap.
     */
    public PolylineOptions getPolyOptions() {
        return new PolylineOptions().addAll(points);
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The array fixes the write order of the twelve strings; a null string is written as null
        // and reads back as null.
        for (String text : new String[]{startAddressText, endAddressText, durationText, departureTime, arrivalTime, routePointsKey,
                startLat, startLon, endLat, endLon, sourceName, destinationName}) {
            parcel.writeString(text);
        }
        parcel.writeInt(distanceValue);
        parcel.writeInt(durationValue);
        // Points go through Segment's helper: a count, then one latitude double and one longitude
        // double per point.
        Segment.writePoints(parcel, points);
        parcel.writeTypedList(segments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            // Reads in exactly the order writeToParcel wrote; moving one line would shift every
            // later value into the wrong field.
            Route route = new Route();
            route.startAddressText = in.readString();
            route.endAddressText = in.readString();
            route.durationText = in.readString();
            route.departureTime = in.readString();
            route.arrivalTime = in.readString();
            route.routePointsKey = in.readString();
            route.startLat = in.readString();
            route.startLon = in.readString();
            route.endLat = in.readString();
            route.endLon = in.readString();
            route.sourceName = in.readString();
            route.destinationName = in.readString();
            route.distanceValue = in.readInt();
            route.durationValue = in.readInt();
            route.points = Segment.readPoints(in);
            route.segments = in.createTypedArrayList(Segment.CREATOR);
            return route;
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
}
