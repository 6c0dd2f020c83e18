/*
 * Holds one step of a route as Routing parsed it: travel mode, HTML instruction, duration and
 * distance texts, decoded points and, for a ride, a TransitDetail. It is Parcelable. Its static
 * writePoints and readPoints helpers, which Route also uses, store a point list as a count
 * followed by a latitude and a longitude double for each point.
 */
package com.calmezo.grtc.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a route: a walk, or a ride on one bus line.
 */
public class Segment implements Parcelable {
    String travelMode;
    String instruction;
    String durationText;
    String distanceText;
    List<LatLng> points = new ArrayList<>();
    TransitDetail transitDetail;

    Segment() {
    }

    public String getTravelMode() {
        return travelMode;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getDurationText() {
        return durationText;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Throws IndexOutOfBoundsException when the step's polyline decoded to no points.
     */
    public LatLng startPoint() {
        return points.get(0);
    }

    /**
     * Null for a walk.
     */
    public TransitDetail getTransitDetail() {
        return transitDetail;
    }

    static void writePoints(Parcel parcel, List<LatLng> points) {
        parcel.writeInt(points.size());
        for (LatLng point : points) {
            parcel.writeDouble(point.latitude);
            parcel.writeDouble(point.longitude);
        }
    }

    static List<LatLng> readPoints(Parcel parcel) {
        List<LatLng> points = new ArrayList<>();
        // Reads the count first, then that many pairs, and a count of 0 gives an empty list. Java
        // evaluates arguments left to right, so latitude is read before longitude, matching the
        // write order.
        for (int n = parcel.readInt(); n > 0; n--) {
            points.add(new LatLng(parcel.readDouble(), parcel.readDouble()));
        }
        return points;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(travelMode);
        parcel.writeString(instruction);
        parcel.writeString(durationText);
        parcel.writeString(distanceText);
        writePoints(parcel, points);
        // writeParcelable also records the class name, and a null transitDetail reads back as
        // null.
        parcel.writeParcelable(transitDetail, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Segment> CREATOR = new Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel in) {
            Segment segment = new Segment();
            segment.travelMode = in.readString();
            segment.instruction = in.readString();
            segment.durationText = in.readString();
            segment.distanceText = in.readString();
            segment.points = readPoints(in);
            // The class loader lets readParcelable find TransitDetail's CREATOR.
            segment.transitDetail = in.readParcelable(TransitDetail.class.getClassLoader());
            return segment;
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
}
