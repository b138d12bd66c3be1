package com.galriza.app.data.model;

import java.io.Serializable;

/**
 * One amount choice on the red-packet screen.
 */
public class RpBean implements Serializable {

	private int id;
	/** The amount in yuan. */
	private int acount;
	/** The text shown for the choice. */
	private String des;
	private String content;
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAcount() {
		return acount;
	}

	public void setAcount(int acount) {
		this.acount = acount;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
