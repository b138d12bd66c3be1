package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * A body part of the self-diagnosis screen (Const.sympotmList); selected marks the one shown.
 */
public class SympotmBean implements Serializable {

	private String id;
	private String name;
	private boolean selected;

	public SympotmBean(String id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
