/*
 * Carries one health plan: the user it belongs to, its begin and end times, the height and weight
 * it was made for, the BMI as text, and the JSON targets in detail. It is a plain holder of
 * get/set pairs with no checks.
 */
package com.galriza.app.data.user.model;

/**
 * The user's health plan. detail holds the targets as JSON:
 * {"food_target":..,"sport_target":..,"sleep_target":..}.
 */
public class HealthPlan {

	/**
	 * Only id is boxed. The other numeric fields are primitives that read 0 on a new object, so 0
	 * and "not set" cannot be told apart.
	 */
	private Long id;
	private int uid;
	private long begin_time;
	private long end_time;
	private long create_time;
	private int height;
	private int weight;
	/**
	 * Kept as the text it was given; nothing here works it out from height and weight.
	 */
	private String bmi;
	private String detail;

	public HealthPlan() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public long getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
