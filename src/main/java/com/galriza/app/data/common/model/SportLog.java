/*
 * A sport record with a name, count, energy and health_id; two records count as equal when their
 * health_id values match.
 */
package com.galriza.app.data.common.model;

public class SportLog {
	public String name;
	public int count;
	public float energy;
	public int health_id;

	public SportLog(String name, int count, float energy, int health_id) {
		this.name = name;
		this.count = count;
		this.energy = energy;
		this.health_id = health_id;
	}
	@Override
	public boolean equals(Object o) {
		return health_id==((SportLog)o).health_id;
	}

}
