package com.galriza.app.data.model;

import java.io.Serializable;

/**
 * A red packet (tip) the user sent to a doctor. Built from the server's JSON by JsonUtil, so
 * the field names are the JSON keys.
 */
public class RedPack implements Serializable {

	private String doctorName;
	private String doctorAvatar;
	/** 3 health manager (医管家), 4 specialist. */
	private int doctorRole;
	/** 1 when the packet expired and went back to the balance. */
	private int discard;
	/** 1 while the doctor has not taken it yet. */
	private int status;
	/** The amount, as text. */
	private String acount;
	/** When it was sent, in seconds. */
	private long date;

	public String getDoctorName() {
		return doctorName;
	}

	public String getDoctorAvatar() {
		return doctorAvatar;
	}

	public int getDoctorRole() {
		return doctorRole;
	}

	public int getDiscard() {
		return discard;
	}

	public int getStatus() {
		return status;
	}

	public String getAcount() {
		return acount;
	}

	public long getDate() {
		return date;
	}

}
