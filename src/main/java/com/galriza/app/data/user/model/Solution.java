/*
 * Describes one plan type as the server lists it: its name, its per-kilogram energy intake and
 * consumption as text, its times and its provider. The class has only get/set pairs and no logic.
 */
package com.galriza.app.data.user.model;

/**
 * One plan type offered by the server (1 keep, 2 lose weight, 3 sport). The energy values are
 * per kilogram of body weight, as text.
 */
public class Solution {

	private Long id;
	private String name;
	/**
	 * These are text, so a reader must parse them before using them as numbers; for example, "30"
	 * per kilogram for a 60 kg body gives 1800.
	 */
	private String energy_intake;
	private String energy_consume;
	/**
	 * Primitive times read 0 on a new object until they are set.
	 */
	private long create_time;
	private long update_time;
	private int provider_id;

	public Solution() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnergy_intake() {
		return energy_intake;
	}

	public void setEnergy_intake(String energy_intake) {
		this.energy_intake = energy_intake;
	}

	public String getEnergy_consume() {
		return energy_consume;
	}

	public void setEnergy_consume(String energy_consume) {
		this.energy_consume = energy_consume;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public int getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(int provider_id) {
		this.provider_id = provider_id;
	}

}
