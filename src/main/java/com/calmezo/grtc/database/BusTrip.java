/*
 * Persists bus trips through the ReactiveAndroid ORM, one row per stored trip in the BusTrip
 * table. An integer Favorite flag (1 or 0) splits the rows into favorites and recent trips. Static
 * query helpers read and delete rows by column values. addToFavorite writes the flag to the table
 * and also sets it on the in-memory object. removeFavorite and both addToFavorite overloads post a
 * FavoriteTripChanged event on the default EventBus after their database write. Coordinates are
 * kept as text and parsed to Double only when read, and saveTrip relies on those getters when it
 * builds a fresh row from another trip.
 */
package com.calmezo.grtc.database;

import com.calmezo.grtc.GrtcDatabase;
import com.calmezo.grtc.events.FavoriteTripChanged;
import com.calmezo.grtc.utils.StringUtils;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Delete;
import com.reactiveandroid.query.Select;
import com.reactiveandroid.query.Update;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

@Table(name = BusTrip.TABLE_NAME, database = GrtcDatabase.class)
public class BusTrip extends Model implements Serializable {
    public static final String TABLE_NAME = "BusTrip";
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TRIP_ID = "TripRoutePointKey";
    public static final String COLUMN_TRIP_NAME = "Name";
    public static final String COLUMN_START_ADDRESS = "StartAddress";
    public static final String COLUMN_END_ADDRESS = "EndAddress";
    public static final String COLUMN_START_LAT = "StartLat";
    public static final String COLUMN_START_LON = "StartLon";
    public static final String COLUMN_END_LAT = "EndLat";
    public static final String COLUMN_END_LON = "EndLon";
    public static final String COLUMN_FAVORITE = "Favorite";
    public static final String COLUMN_START_NAME = "SourceName";
    public static final String COLUMN_END_NAME = "DestinationName";
    public static final String COLUMN_TRIP_DISTANCE = "distance";

    @PrimaryKey(name = "Id")
    private long id;
    @Column(name = "TripRoutePointKey")
    private String tripId;
    @Column(name = "Name")
    private String tripName;
    @Column(name = "StartAddress")
    private String startAddress;
    @Column(name = "EndAddress")
    private String endAddress;
    @Column(name = "StartLat")
    private String startLat;
    @Column(name = "StartLon")
    private String startLon;
    @Column(name = "EndLat")
    private String endLat;
    @Column(name = "EndLon")
    private String endLon;
    @Column(name = "Favorite")
    private int favorite;
    @Column(name = "SourceName")
    private String sourceName;
    @Column(name = "DestinationName")
    private String destinationName;
    @Column(name = "distance")
    private String distance;
    private long time;

    private String sourceId;
    private String destinationId;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    /**
     * Parses the stored text on every call; a null or non-numeric value makes Double.parseDouble
     * throw, and the other three coordinate getters behave the same way.
     */
    public Double getStartLat() {
        return Double.parseDouble(startLat);
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public Double getStartLon() {
        return Double.parseDouble(startLon);
    }

    public void setStartLon(String startLon) {
        this.startLon = startLon;
    }

    public Double getEndLat() {
        return Double.parseDouble(endLat);
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public Double getEndLon() {
        return Double.parseDouble(endLon);
    }

    public void setEndLon(String endLon) {
        this.endLon = endLon;
    }

    /**
     * Returns "0.0" when StringUtils.isEmpty reports the stored text empty, otherwise the text
     * passed through StringUtils.formatDecimalPlaces, so the raw column value is never handed out.
     */
    public String getDistance() {
        return StringUtils.isEmpty(distance)
                ? "0.0"
                : StringUtils.formatDecimalPlaces(distance);
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * 1 marks a favorite and 0 a recent trip; the queries in this class test only for those two
     * values.
     */
    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    /**
     * Returns every row whose flag is 1, in whatever order the database yields them.
     */
    public static List<BusTrip> getFavoriteTrips() {
        return Select.from(BusTrip.class).where(COLUMN_FAVORITE + " = ?", 1).fetch();
    }

    /**
     * Deletes every row whose TripRoutePointKey equals id, whatever its Favorite flag, rather than
     * clearing the flag, then posts FavoriteTripChanged.
     */
    public static void removeFavorite(String id) {
        Delete.from(BusTrip.class).where(COLUMN_TRIP_ID + " = ?", id).execute();
        EventBus.getDefault().post(new FavoriteTripChanged());
    }

    /**
     * Matches source name, destination name and flag 1, fetching all matching rows only to test
     * whether the list is non-empty.
     */
    public static Boolean isFavoriteTrip(String source, String destination) {
        return Select.from(BusTrip.class)
                .where(COLUMN_START_NAME + " = ? AND " + COLUMN_END_NAME + " = ? AND " + COLUMN_FAVORITE + " = ?",
                        source, destination, 1)
                .fetch().size() > 0;
    }

    /**
     * Same filter as isFavoriteTrip, but returns a single row from fetchSingle instead of a yes or
     * no answer.
     */
    public static BusTrip getFavoriteTrip(String source, String destination) {
        return Select.from(BusTrip.class)
                .where(COLUMN_START_NAME + " = ? AND " + COLUMN_END_NAME + " = ? AND " + COLUMN_FAVORITE + " = ?",
                        source, destination, 1)
                .fetchSingle();
    }

    public static BusTrip getFavoriteTrip(String tripId) {
        return Select.from(BusTrip.class)
                .where(COLUMN_TRIP_ID + " = ? AND " + COLUMN_FAVORITE + " = ?", tripId, 1)
                .fetchSingle();
    }

    /**
     * Sets the flag on this object, then writes the same flag to every row with these source and
     * destination names, not just the row behind this object. The object itself is not saved.
     * FavoriteTripChanged is posted after the update.
     */
    public void addToFavorite(boolean favorite, String source, String destination) {
        if (favorite) {
            this.setFavorite(1);
            Update.table(BusTrip.class).set(COLUMN_FAVORITE + " = ?", 1)
                    .where(COLUMN_START_NAME + " = ? AND " + COLUMN_END_NAME + " = ?", source, destination)
                    .execute();
        } else {
            this.setFavorite(0);
            Update.table(BusTrip.class).set(COLUMN_FAVORITE + " = ?", 0)
                    .where(COLUMN_START_NAME + " = ? AND " + COLUMN_END_NAME + " = ?", source, destination)
                    .execute();
        }

        EventBus.getDefault().post(new FavoriteTripChanged());
    }

    /**
     * Writes the flag only to the row whose Id equals this object's id, so the object must already
     * match a stored row for the update to change anything.
     */
    public void addToFavorite(boolean favorite) {
        if (favorite) {
            this.setFavorite(1);
            Update.table(BusTrip.class).set(COLUMN_FAVORITE + " = ?", 1)
                    .where(COLUMN_ID + " = ?", this.getId())
                    .execute();
        } else {
            this.setFavorite(0);
            Update.table(BusTrip.class).set(COLUMN_FAVORITE + " = ?", 0)
                    .where(COLUMN_ID + " = ?", this.getId())
                    .execute();
        }

        EventBus.getDefault().post(new FavoriteTripChanged());
    }

    /**
     * Recent trips are the non-favorite rows; ordering by Id descending puts the highest ids
     * first, and limit(10) caps the list at ten.
     */
    public static List<BusTrip> getRecentTrips() {
        return Select.from(BusTrip.class).where(COLUMN_FAVORITE + " = ?", 0).orderBy(COLUMN_ID + " DESC").limit(10).fetch();
    }

    /**
     * Checks for any stored row with this object's source and destination names, whether favorite
     * or not.
     */
    public boolean isAlreadySaved() {
        return Select.from(BusTrip.class)
                .where(COLUMN_START_NAME + " = ? AND " + COLUMN_END_NAME + " = ?", sourceName, destinationName)
                .fetch().size() > 0;
    }

    /**
     * Builds a new BusTrip from the given one and saves it as a row of its own; trip's id is not
     * copied.
     */
    public static void saveTrip(BusTrip trip) {
        BusTrip recentBusTrip = new BusTrip();
        recentBusTrip.setSourceName(trip.getSourceName());
        // Coordinates round-trip through the Double getters, so text "43" is stored back as
        // "43.0". A null coordinate on trip throws here, before anything is saved.
        recentBusTrip.setStartLon("" + trip.getStartLon());
        recentBusTrip.setStartLat("" + trip.getStartLat());
        recentBusTrip.setStartAddress(trip.getStartAddress());

        recentBusTrip.setDestinationName(trip.getDestinationName());
        recentBusTrip.setEndAddress(trip.getEndAddress());
        recentBusTrip.setEndLat("" + trip.getEndLat());
        recentBusTrip.setEndLon("" + trip.getEndLon());

        recentBusTrip.setTripId(trip.getTripId());
        recentBusTrip.setFavorite(trip.getFavorite());
        recentBusTrip.setTripName(trip.getTripName());
        // Copies the formatted value from getDistance, so an empty distance is stored as "0.0".
        recentBusTrip.setDistance(trip.getDistance());

        recentBusTrip.save();
    }

    /**
     * Copies the raw column strings, including id, so the copy points at the same row and its
     * coordinates are not reparsed; the three unmapped fields keep their defaults.
     */
    public BusTrip copy () {
        BusTrip copy = new BusTrip();

        copy.setSourceName(sourceName);
        copy.setStartLon(startLon);
        copy.setStartLat(startLat);
        copy.setStartAddress(startAddress);

        copy.setDestinationName(destinationName);
        copy.setEndAddress(endAddress);
        copy.setEndLat(endLat);
        copy.setEndLon(endLon);

        copy.setTripId(tripId);
        copy.setId(id);
        copy.setFavorite(favorite);
        copy.setTripName(tripName);
        copy.setDistance(distance);

        return copy;
    }
}
