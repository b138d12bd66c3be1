/*
 * Plain holder for one record with a step count, a type, a creation time and a state, exposed
 * through getters and setters and with no logic of its own.
 */
package com.galriza.app.data.user.model;

/**
 * One raw record read from the watch.
 */
public class BluetoothData {

	/**
	 * Long, so the id can be null; the other fields are primitives that default to 0.
	 */
	private Long id;
	private int step;
	/** SportData.SPORT_TYPE or SLEEP_TYPE. */
	private int type;
	/** In milliseconds. */
	private long create_time;
	private int state;

	public BluetoothData() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
