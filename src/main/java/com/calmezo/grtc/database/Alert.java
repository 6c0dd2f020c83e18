/*
 * Maps a service bulletin both to a ReactiveAndroid table row and to Gson fields, and the same
 * class also reads the whole reply, whose nested list holds the bulletins. Heading, details,
 * priority and time come from the reply. Priority id, route id and stop id have no Gson
 * annotations and are filled through setters. The service list and the nested alert list have no
 * column, so only Gson fills them.
 */
package com.calmezo.grtc.database;

import com.calmezo.grtc.GrtcDatabase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A service bulletin. The same class maps the whole getservicebulletins reply, whose "sb" list
 * holds the bulletins.
 */
@Table(database = GrtcDatabase.class, name = Alert.TABLE_NAME)
public class Alert extends Model implements Serializable {

	public static final String TABLE_NAME = "Alert";

	@PrimaryKey(name = "Id")
	private long id;

	@Expose
	@Column(name = "Heading")
	@SerializedName("sbj")
	private String heading;

	@Expose
	@Column(name = "Details")
	@SerializedName("dtl")
	private String details;

	@Expose
	@Column(name = "Priority")
	@SerializedName("prty")
	private String priority;

	@Expose
	@Column(name = "DateTime")
	@SerializedName("tmstmp")
	private String dateTime;

	@Column(name = "PriorityId")
	private Integer priorityId;

	@Column(name = "RouteId")
	private String routeId;

	@Column(name = "StopId")
	private String stopId;

	@Expose
	@SerializedName("srvc")
	private List<AlertService> alertServiceList;

	@Expose
	@SerializedName("sb")
	private ArrayList<Alert> alerts;

	public String getHeading() {
		return heading;
	}

	public String getDetails() {
		return details;
	}

	public String getPriority() {
		return priority;
	}

	public String getDateTime() {
		return dateTime;
	}

	public Integer getPriorityId() {
		return priorityId;
	}

	public void setPriorityId(int priorityId) {
		this.priorityId = priorityId;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	/**
	 * The routes and stops the bulletin concerns; empty when the reply names none.
	 */
	public List<AlertService> getAlertServiceList() {
		return alertServiceList == null ? new ArrayList<AlertService>() : alertServiceList;
	}

	public ArrayList<Alert> getAlerts() {
		return alerts;
	}

	/**
	 * True when the table has at least one row; limit(1) keeps the fetch to a single row whatever
	 * the table size.
	 */
	public static boolean isAlertExists() {
		return Select.from(Alert.class).limit(1).fetch().size() > 0;
	}
}
