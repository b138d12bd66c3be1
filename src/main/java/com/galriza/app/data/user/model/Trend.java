/*
 * Stores one downloaded trend analysis: three report texts, the server's items in detail, the
 * period code and the download time. The class holds these with plain get/set pairs and does no
 * checking.
 */
package com.galriza.app.data.user.model;

/**
 * A trend analysis downloaded from the server for one period.
 */
public class Trend {

	/**
	 * id and period are boxed and may be null. create_time is a primitive and reads 0 until it is
	 * set.
	 */
	private Long id;
	/** When it was downloaded, in seconds. */
	private long create_time;
	/**
	 * The report strings are kept exactly as given; this class does not parse them.
	 */
	private String sport_report;
	private String sleep_report;
	private String diet_report;
	/** The server's "items". */
	private String detail;
	/** 1 last week, 2 this week, 3 this month. */
	private Integer period;

	public Trend() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getSport_report() {
		return sport_report;
	}

	public void setSport_report(String sport_report) {
		this.sport_report = sport_report;
	}

	public String getSleep_report() {
		return sleep_report;
	}

	public void setSleep_report(String sleep_report) {
		this.sleep_report = sleep_report;
	}

	public String getDiet_report() {
		return diet_report;
	}

	public void setDiet_report(String diet_report) {
		this.diet_report = diet_report;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Integer getPeriod() {
		return period;
	}

	public void setPeriod(Integer period) {
		this.period = period;
	}

}
