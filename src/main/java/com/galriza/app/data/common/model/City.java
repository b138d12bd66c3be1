package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * A city of the area database (area_city): id is its cityID code.
 * Passed between screens in a Bundle, hence Serializable.
 */
public class City implements Serializable {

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
