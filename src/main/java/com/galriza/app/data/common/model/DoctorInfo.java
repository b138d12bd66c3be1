package com.galriza.app.data.common.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A doctor as the server lists him. Built from the server's JSON by JsonUtil, so the field names
 * are the JSON keys. Sorted nearest first.
 */
public class DoctorInfo implements Serializable, Comparable<DoctorInfo> {

	/** Also the doctor's chat id. */
	private String user_id;
	private String realname;
	private String avatar;
	/** 1 male. */
	private int gender;
	private String introduce;
	private String unit_name;
	/** Distance from the user in kilometres, as text; empty when unknown. */
	private String distance;
	/** Coordinates as text; empty or "null" when the doctor has none. */
	private String latitude;
	private String longitude;
	/** Members the doctor has now. */
	private int patientCount;
	/** Members the doctor takes at most. */
	private int allowPatientNum;
	/** People waiting in the doctor's queue. */
	private int queryCount;
	/** True when the user has an application pending with this doctor. */
	private boolean aplaying;

	public String getUser_id() {
		return user_id;
	}

	public String getRealname() {
		return realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getIntroduce() {
		return introduce;
	}

	public String getUnit_name() {
		return unit_name;
	}

	public String getDistance() {
		return distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getPatientCount() {
		return patientCount;
	}

	public int getAllowPatientNum() {
		return allowPatientNum;
	}

	public int getQueryCount() {
		return queryCount;
	}

	public boolean isAplaying() {
		return aplaying;
	}

	/**
	 * Nearer doctors first. A doctor without a distance (empty or "null") comes after every doctor
	 * with one.
	 */
	@Override
	public int compareTo(DoctorInfo another) {
		boolean hasDistance = !TextUtils.isEmpty(distance) && !distance.equals("null");
		boolean anotherHasDistance = !TextUtils.isEmpty(another.distance) && !another.distance.equals("null");
		if (!hasDistance || !anotherHasDistance) {
			return hasDistance == anotherHasDistance ? 0 : (hasDistance ? -1 : 1);
		}
		return Double.compare(Double.valueOf(distance), Double.valueOf(another.distance));
	}

}
