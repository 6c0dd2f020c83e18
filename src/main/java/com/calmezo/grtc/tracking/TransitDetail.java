/*
 * Carries the text fields of one transit leg (stops, times, stop coordinates, head sign, line
 * names, stop number) and packs them into an Android Parcel so they can pass between components.
 * writeToParcel and the Parcel constructor handle the ten fields by position, so both must list
 * them in the same order. The two short-name getters pick a display label by falling back from
 * lineShortName to lineName to stopNo.
 */
package com.calmezo.grtc.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.calmezo.grtc.utils.StringUtils;

public class TransitDetail implements Parcelable {
	private String arrivalStop;
	private String arrivalStopLatitude;
	private String arrivalStopLongitude;
	private String arrivalTime;
	private String departureTime;
	private String departureStop;
	private String headSign;
	private String lineName;
	private String lineShortName;
	private String stopNo;

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	/**
	 * Returns a label of at most three characters: lineShortName if set, else lineName, else
	 * stopNo. For example, with no short name and lineName "Express", the result is "Exp". When
	 * both names are empty, stopNo is dereferenced, so it must be non-null then.
	 */
	public String getLineShortName() {
		if (StringUtils.isEmpty(lineShortName)) {
			if (StringUtils.isNotEmpty(lineName)) {
				return lineName.length() > 3 ? lineName.substring(0, 3) : lineName;
			} else {
				return stopNo.length() > 3 ? stopNo.substring(0, 3) : stopNo;
			}

		}
		return lineShortName.length() > 3 ? lineShortName.substring(0, 3) : lineShortName;
	}

	/**
	 * Uses the same fallback order as getLineShortName but returns the chosen string uncut.
	 */
	public String getShortName() {
		if (StringUtils.isEmpty(lineShortName)) {
			if (StringUtils.isNotEmpty(lineName)) {
				return lineName;
			} else {
				return stopNo;
			}
		}
		return lineShortName;
	}

	public void setLineShortName(String lineShortName) {
		this.lineShortName = lineShortName;
	}

	public String getArrivalStop() {
		return arrivalStop;
	}

	public void setArrivalStop(String arrivalStop) {
		this.arrivalStop = arrivalStop;
	}

	public String getArrivalStopLatitude() {
		return arrivalStopLatitude;
	}

	public void setArrivalStopLatitude(String arrivalStopLatitude) {
		this.arrivalStopLatitude = arrivalStopLatitude;
	}

	public String getArrivalStopLongitude() {
		return arrivalStopLongitude;
	}

	public void setArrivalStopLongitude(String arrivalStopLongitude) {
		this.arrivalStopLongitude = arrivalStopLongitude;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getDepartureStop() {
		return departureStop;
	}

	public void setDepartureStop(String departureStop) {
		this.departureStop = departureStop;
	}

	public String getHeadSign() {
		return headSign;
	}

	public void setHeadSign(String headSign) {
		this.headSign = headSign;
	}

	public String getStopNo() {
		return stopNo;
	}

	public void setStopNo(String stopNo) {
		this.stopNo = stopNo;
	}

	public TransitDetail() {
		super();
	}

	/**
	 * Parcel strings are read by position, so this order must match writeToParcel exactly; a swap
	 * would silently put values in the wrong fields.
	 */
	public TransitDetail(Parcel in) {
		super();
		arrivalStop = in.readString();
		arrivalStopLatitude = in.readString();
		arrivalStopLongitude = in.readString();
		arrivalTime = in.readString();
		departureTime = in.readString();
		departureStop = in.readString();
		headSign = in.readString();
		lineName = in.readString();
		lineShortName = in.readString();
		stopNo = in.readString();

	}

	/**
	 * Android looks up this static CREATOR to rebuild instances, and arrays of them, from a
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TransitDetail createFromParcel(Parcel in) {
			return new TransitDetail(in);
		}

		public TransitDetail[] newArray(int size) {
			return new TransitDetail[size];
		}

	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Keep this order identical to the Parcel constructor.
		parcel.writeString(arrivalStop);
		parcel.writeString(arrivalStopLatitude);
		parcel.writeString(arrivalStopLongitude);
		parcel.writeString(arrivalTime);
		parcel.writeString(departureTime);
		parcel.writeString(departureStop);
		parcel.writeString(headSign);
		parcel.writeString(lineName);
		parcel.writeString(lineShortName);
		parcel.writeString(stopNo);

	}

}
