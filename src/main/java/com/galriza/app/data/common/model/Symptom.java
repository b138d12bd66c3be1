package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * A symptom of one body part, as the symptom lists show it.
 */
public class Symptom implements Serializable {

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
