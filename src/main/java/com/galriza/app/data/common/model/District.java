package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * A district of the area database (area_district): id is its areaID code.
 * Passed between screens in a Bundle, hence Serializable.
 */
public class District implements Serializable {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
