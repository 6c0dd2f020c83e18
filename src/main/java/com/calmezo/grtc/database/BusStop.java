/*
 * Stores bus stops in the "Stop" table. One stop id can occupy several rows that differ in route
 * and direction. Most list queries first run raw SQL that selects DISTINCT stop ids, then fetch
 * one full row per id through ReActiveAndroid, so each stop appears once. Nearby results and
 * search results get a distance from GrtcApplication.currentLocation through
 * Utils.calculateDistance; they are then sorted nearest first and capped at 100. The fields
 * hasAlerts, clicked, distance and stopPredictions have no column and hold state only for the
 * object's lifetime.
 */
package com.calmezo.grtc.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmezo.grtc.GrtcApplication;
import com.calmezo.grtc.GrtcDatabase;
import com.calmezo.grtc.events.FavoriteStopChanged;
import com.calmezo.grtc.models.Prediction;
import com.calmezo.grtc.utils.StringUtils;
import com.calmezo.grtc.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.reactiveandroid.Model;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;
import com.reactiveandroid.query.Update;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Table(database = GrtcDatabase.class, name = BusStop.TABLE_NAME)
public class BusStop extends Model implements Serializable {

	public static final String COLUMN_ID = "Id";
	public static final String TABLE_NAME = "Stop";

	public static final String COLUMN_STOP_ID = "StopId";
	public static final String COLUMN_STOP_NAME = "Name";
	public static final String COLUMN_STOP_ROUTE = "RouteId";
	public static final String COLUMN_STOP_LAT = "Latitude";
	public static final String COLUMN_STOP_LNG = "Longitude";
	public static final String COLUMN_STOP_FAVORITE = "Favorite";
	public static final String COLUMN_STOP_DIRECTION = "Direction";

	/**
	 * The row key; unlike stopId, it differs between the rows that share one stop.
	 */
	@PrimaryKey(name = COLUMN_ID)
	private long id;

	/**
	 * Stored as an int, so lookups bind Integer values and the raw cursors read it with getInt.
	 */
	@Column(name = COLUMN_STOP_ID)
	private int stopId;

	@Column(name = COLUMN_STOP_NAME)
	private String stopName;

	/**
	 * addToFavorite writes only 0 or 1 here, and only 1 counts as favorite.
	 */
	@Column(name = COLUMN_STOP_FAVORITE)
	private int favFlag;

	@Column(name = COLUMN_STOP_ROUTE)
	private String routeId;

	@Column(name = COLUMN_STOP_LAT)
	private double latitude;

	@Column(name = COLUMN_STOP_LNG)
	private double longitude;

	@Column(name = COLUMN_STOP_DIRECTION)
	private String direction;

	private boolean hasAlerts;
	private boolean clicked;
	/**
	 * Filled by getStops(direction, route) and searchStops, in whatever unit
	 * Utils.calculateDistance returns; it stays 0.0 otherwise.
	 */
	private double distance;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Starts as an empty list, so copy can call addAll on it. setStopPredictions replaces it with
	 * the caller's list object.
	 */
	private List<Prediction> stopPredictions = new ArrayList<>();

	public boolean hasAlerts() {
		return hasAlerts;
	}

	public void enableAlerts(boolean hasAlerts) {
		this.hasAlerts = hasAlerts;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public List<Prediction> getStopPredictions() {
		return stopPredictions;
	}

	public void setStopPredictions(List<Prediction> stopPredictions) {
		this.stopPredictions = stopPredictions;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Double.parseDouble throws NumberFormatException on malformed text and NullPointerException
	 * on null; the longitude setter behaves the same way.
	 */
	public void setLatitude(String latitude) {
		this.latitude = Double.parseDouble(latitude);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = Double.parseDouble(longitude);
	}

	public int getFavFlag() {
		return favFlag;
	}

	public void setFavFlag(int favFlag) {
		this.favFlag = favFlag;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * Adds one point per row, so a stop that lies on several routes contributes repeated points.
	 */
	public static ArrayList<LatLng> getStopsLocation() {
		List<BusStop> objects = Select.from(BusStop.class)
				.fetch();
		ArrayList<LatLng> latLngs = new ArrayList<>();
		for (BusStop stop : objects) {
			latLngs.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
		}
		return latLngs;
	}

	/**
	 * Matches only the stop id, so when several rows share that id, fetchSingle returns one of
	 * them.
	 */
	public static BusStop getStopById(Integer id) {
		return Select.from(BusStop.class)
				.where(COLUMN_STOP_ID + " = ?", id)
				.fetchSingle();
	}

	public static BusStop getStopByStopIdAndRouteId(Integer id, String routeId) {
		return Select.from(BusStop.class)
				.where(COLUMN_STOP_ID + " = ?" + " AND " + COLUMN_STOP_ROUTE + " = ? ", id, routeId)
				.fetchSingle();
	}

	/**
	 * The bounds are strict (> and <), so a stop lying exactly on an edge, for example at the
	 * southwest latitude, is left out. The coordinates are concatenated into the SQL as decimal
	 * text.
	 */
	public static List<BusStop> getStops(LatLngBounds latLngBounds) {
		SQLiteDatabase db = ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT  DISTINCT  " + COLUMN_STOP_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_STOP_LAT + " > " + latLngBounds.southwest.latitude + " AND " + COLUMN_STOP_LNG + " > " + latLngBounds.southwest.longitude + " AND " + COLUMN_STOP_LAT + " < " + latLngBounds.northeast.latitude + " AND " + COLUMN_STOP_LNG + " < " + latLngBounds.northeast.longitude, null);
		List<BusStop> stops = new ArrayList<>();
		// Position -1 sits before the first row, so the first moveToNext lands on row 0.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			// Each distinct id costs one more query to load a full row, so n ids cost n + 1
			// queries.
			stops.add(Select.from(BusStop.class)
					.where(COLUMN_STOP_ID + " = ?", cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_ID)))
					.fetchSingle());
		}
		cursor.close();
		return stops;
	}

	public static List<BusStop> getStops(String direction, String route) {

		SQLiteDatabase db = ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase();
		Cursor cursor;
		List<BusStop> stops = new ArrayList<>();

		// If either argument is empty, every distinct stop is loaded, then sorted and cut to the
		// nearest 100. If both are set, only that route and direction are loaded, with no sort and
		// no cap.
		if (StringUtils.isEmpty(direction) || StringUtils.isEmpty(route)) {
			cursor = db.rawQuery("SELECT  DISTINCT  " + COLUMN_STOP_ID + " FROM " + TABLE_NAME, null);
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				stops.add(Select.from(BusStop.class)
						.where(COLUMN_STOP_ID + " = ?", cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_ID)))
						.fetchSingle());
			}
			cursor.close();
		} else {

			cursor = db.rawQuery("SELECT  DISTINCT  " + COLUMN_STOP_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_STOP_DIRECTION + " = ?" + " AND " + COLUMN_STOP_ROUTE + " = ?", new String[]{direction, route});
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				// Repeating the direction and route filter makes the fetched row the one for this
				// route, not another route's row for the same stop id.
				stops.add(Select.from(BusStop.class)
						.where(COLUMN_STOP_ID + " = ?" + " and " + COLUMN_STOP_DIRECTION + " = ?" + " AND " + COLUMN_STOP_ROUTE + " = ?" + " ", cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_ID)), direction, route)
						.fetchSingle());
			}
			cursor.close();
		}

		for (BusStop stop : stops) {
			// Distances are computed in both branches, although only the unfiltered branch sorts
			// by them.
			double distance = Utils.calculateDistance(GrtcApplication.currentLocation.latitude, GrtcApplication.currentLocation.longitude, stop.getLatitude(), stop.getLongitude());
			stop.setDistance(distance);
		}

		if (StringUtils.isEmpty(direction) || StringUtils.isEmpty(route)) {
			// Orders stops by ascending distance; for example, distances 0.4, 1.2 and 0.9 come out
			// as 0.4, 0.9, 1.2.
			Collections.sort(stops, new Comparator<BusStop>() {
				@Override
				public int compare(BusStop stop1, BusStop stop2) {
					if (stop1.getDistance() > stop2.getDistance()) {
						return 1;
					} else if (stop1.getDistance() == stop2.getDistance()) {
						return 0;
					} else {
						return -1;
					}
				}
			});

			// subList returns a view backed by the sorted list; it does not copy the entries.
			if (stops.size() > 100) {
				stops = stops.subList(0, 100);
			}
		}

		return stops;
	}

	public static List<BusStop> getStops() {
		return Select.from(BusStop.class).fetch();
	}

	public static List<BusStop> getNearByStops() {
		// Empty strings select the unfiltered, sorted and capped branch of getStops.
		return getStops("", "");
	}

	public static List<BusStop> getFavoriteStops() {
		SQLiteDatabase db = ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT  DISTINCT  " + COLUMN_STOP_ID + " FROM " + TABLE_NAME + " WHERE " + COLUMN_STOP_FAVORITE + " = 1 ", null);
		List<BusStop> stops = new ArrayList<>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			stops.add(Select.from(BusStop.class)
					.where(COLUMN_STOP_ID + " = ?", cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_ID)))
					.fetchSingle());
		}
		cursor.close();
		return stops;
	}

	/**
	 * The update matches every row with this stop id, so the flag changes on all of the stop's
	 * routes. The posted event carries the new state.
	 */
	public void addToFavorite(boolean isChecked) {
		if (isChecked) {
			setFavFlag(1);
			Update.table(BusStop.class)
					.set(COLUMN_STOP_FAVORITE + " = ?", 1)
					.where(COLUMN_STOP_ID + " = ?", stopId)
					.execute();
			EventBus.getDefault().post(new FavoriteStopChanged(true));
		} else {
			setFavFlag(0);
			Update.table(BusStop.class)
					.set(COLUMN_STOP_FAVORITE + " = ?", 0)
					.where(COLUMN_STOP_ID + " = ?", stopId)
					.execute();
			EventBus.getDefault().post(new FavoriteStopChanged(false));
		}
	}

	public boolean isFavorite() {
		return favFlag == 1;
	}


	public static List<BusStop> searchStops(String text) {
		String pattern = "%" + text + "%";
		SQLiteDatabase db = ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase();
		// Every match is sorted by distance and capped at 100. For example, "12" matches stop ids
		// such as 112 or 1203, because LIKE compares them as text, and any name containing "12".
		Cursor cursor = db.rawQuery("SELECT  DISTINCT  " + COLUMN_STOP_ID + " FROM " + TABLE_NAME + " WHERE stopid LIKE ?" + " " + " OR " + COLUMN_STOP_NAME + " LIKE ?" + " ", new String[]{pattern, pattern});
		List<BusStop> stops = new ArrayList<>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			stops.add(Select.from(BusStop.class)
					.where(COLUMN_STOP_ID + " = ?", cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_ID)))
					.fetchSingle());
		}
		cursor.close();

		for (BusStop stop : stops) {
			double distance = Utils.calculateDistance(GrtcApplication.currentLocation.latitude, GrtcApplication.currentLocation.longitude, stop.getLatitude(), stop.getLongitude());
			stop.setDistance(distance);
		}

		Collections.sort(stops, new Comparator<BusStop>() {
			@Override
			public int compare(BusStop stop1, BusStop stop2) {
				if (stop1.getDistance() > stop2.getDistance()) {
					return 1;
				} else if (stop1.getDistance() == stop2.getDistance()) {
					return 0;
				} else {
					return -1;
				}
			}
		});

		return stops.size() > 100 ? stops.subList(0, 100) : stops;
	}

	public static List<BusStop> searchFavoriteStops(String text) {
		String pattern = "%" + text + "%";
		SQLiteDatabase db = ReActiveAndroid.getDatabase(GrtcDatabase.class).getWritableDatabase();
		// Unlike searchStops, this computes no distance and neither sorts nor caps the result.
		Cursor cursor = db.rawQuery("SELECT  DISTINCT  " + COLUMN_STOP_ID + " FROM " + TABLE_NAME + " WHERE (stopid LIKE ?" + " " + " OR " + COLUMN_STOP_NAME + " LIKE ?" + ") AND " + COLUMN_STOP_FAVORITE + " = 1 ", new String[]{pattern, pattern});
		List<BusStop> stops = new ArrayList<>();
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			stops.add(Select.from(BusStop.class)
					.where(COLUMN_STOP_ID + " = ?", cursor.getInt(cursor.getColumnIndex(COLUMN_STOP_ID)))
					.fetchSingle());
		}
		cursor.close();
		return stops;
	}

	/**
	 * The copy gets a new predictions list holding the same Prediction objects. hasAlerts and
	 * distance keep their defaults, false and 0.0.
	 */
	public BusStop copy() {
		BusStop copyBusStop = new BusStop();
		copyBusStop.stopName = this.stopName;
		copyBusStop.stopId = this.stopId;
		copyBusStop.stopPredictions.addAll(this.stopPredictions);
		copyBusStop.clicked = this.clicked;
		copyBusStop.favFlag = this.favFlag;
		copyBusStop.latitude = this.latitude;
		copyBusStop.longitude = this.longitude;
		copyBusStop.direction = this.direction;
		copyBusStop.routeId = this.routeId;
		copyBusStop.id = this.id;
		return copyBusStop;
	}
}
