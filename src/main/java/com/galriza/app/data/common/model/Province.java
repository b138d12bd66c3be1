package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * A province of the area database (area_province): id is its provinceID code.
 * Passed between screens in a Bundle, hence Serializable.
 */
public class Province implements Serializable {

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
