/*
 * Maps one alert-service record both to a row of the AlertService table, through the
 * ReActiveAndroid column annotations, and to a JSON object, through Gson's short keys "rt",
 * "rtdir", "stpid" and "stpnm". The four string fields are plain getter/setter pairs with no
 * checks.
 */
package com.calmezo.grtc.database;

import com.calmezo.grtc.GrtcDatabase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.io.Serializable;

@Table(database = GrtcDatabase.class, name = AlertService.TABLE_NAME)
public class AlertService extends Model implements Serializable {

	public static final String TABLE_NAME = "AlertService";
	public static final String COLUMN_ID = "Id";
	public static final String COLUMN_ROUTE_ID = "RouteId";
	public static final String COLUMN_ROUTE_DIR = "RouteDir";
	public static final String COLUMN_STOP_ID = "StopId";
	public static final String COLUMN_STOP_NAME = "StopName";

	@PrimaryKey(name = COLUMN_ID)
	private long id;

	/**
	 * The column name and the JSON key of each field are set separately, so renaming one leaves
	 * the other unchanged.
	 */
	@Expose
	@Column(name = COLUMN_ROUTE_ID)
	@SerializedName("rt")
	private String routeId;

	@Expose
	@Column(name = COLUMN_ROUTE_DIR)
	@SerializedName("rtdir")
	private String routeDir;

	@Expose
	@Column(name = COLUMN_STOP_ID)
	@SerializedName("stpid")
	private String stopId;

	@Expose
	@Column(name = COLUMN_STOP_NAME)
	@SerializedName("stpnm")
	private String stopName;


	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getRouteDir() {
		return routeDir;
	}

	public void setRouteDir(String routeDir) {
		this.routeDir = routeDir;
	}

	public String getStopId() {
		return stopId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}
}
