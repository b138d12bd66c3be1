package com.galriza.app.data.user.model;

/**
 * Totals of one day: diet energy, sport "kcal:steps" and morning and night sleep minutes.
 *
 * The day values are public fields: the download merges them directly, and the stat upload
 * sends every public field as the day's detail. A new object starts from zero totals, so
 * adding to it works at once.
 */
public class DayIndicators {

	private Long id;
	/** Start of the local day, in seconds. */
	public Long date_time;
	public Integer diet = 0;
	public Integer morning_sleep = 0;
	public Integer night_sleep = 0;
	/** "kcal:steps". */
	public String sport = "0:0";
	/** 0 synced with the server; 1 or 2 waiting to be uploaded. */
	private Integer state;

	public DayIndicators() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDate_time() {
		return date_time;
	}

	public void setDate_time(Long date_time) {
		this.date_time = date_time;
	}

	public Integer getDiet() {
		return diet;
	}

	public void setDiet(Integer diet) {
		this.diet = diet;
	}

	public Integer getMorning_sleep() {
		return morning_sleep;
	}

	public void setMorning_sleep(Integer morning_sleep) {
		this.morning_sleep = morning_sleep;
	}

	public Integer getNight_sleep() {
		return night_sleep;
	}

	public void setNight_sleep(Integer night_sleep) {
		this.night_sleep = night_sleep;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

}
