package com.galriza.app.data.model;

import java.io.Serializable;

/**
 * One entry of the case manager's grid.
 */
public class CaseManModel implements Serializable {

	private int id;
	private String name;
	/** Drawable resource id. */
	private int icon;
	/** Count shown as a badge; 0 shows none. */
	private int nums;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

}
