package com.galriza.app.data.user.model;

/**
 * One health event of the user: a meal, a sport or sleep stretch from the watch or typed in,
 * a weight or a waistline value. Kept locally and synced with the server's event log.
 */
public class EventLog {

	private Long id;
	/** When the event happened, in seconds. */
	private Long create_time;
	/** Category: 1 food, 3 sleep, 4/5 steps, 8 waistline, 9 weight, 11 sitting quietly, 12-19 other sports (see Const). */
	private Integer health_action_cat_id;
	private Integer provider_id;
	/** JSON text whose keys depend on the category, e.g. step_count, energy_consume, value. */
	private String detail;
	/** 0 synced with the server; 1 or 2 waiting to be uploaded. */
	private Integer state;
	/** The watch's serial code, or the phone's IMEI for records typed in. */
	private String device_id;

	public EventLog() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}

	public Integer getHealth_action_cat_id() {
		return health_action_cat_id;
	}

	public void setHealth_action_cat_id(Integer health_action_cat_id) {
		this.health_action_cat_id = health_action_cat_id;
	}

	public Integer getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(Integer provider_id) {
		this.provider_id = provider_id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

}
