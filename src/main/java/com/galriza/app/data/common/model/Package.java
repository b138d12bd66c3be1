package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * A service package on sale: the annual membership (ncd_id 0) or a management pack for one
 * chronic disease. Built from the server's package_info JSON by JsonUtil, so the field names are
 * the JSON keys.
 */
public class Package implements Serializable {

	private String id;
	/** 0 for the annual membership, else the disease the pack manages. */
	private int ncd_id;
	private String name;
	private String title;
	/** Description; each "#" starts a bullet. */
	private String comment;
	/** Price in yuan, as text. */
	private String total_fee;
	/** The period's name, e.g. "一年". */
	private String add_title;
	/** The period's length in days, as text. */
	private String add_count;
	/** When the new period starts (the end of the current one), in seconds. Not from JSON. */
	private long startTime;
	private boolean selected;

	public String getId() {
		return id;
	}

	public int getNcdId() {
		return ncd_id;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public String getAddTitle() {
		return add_title;
	}

	public String getAddCount() {
		return add_count;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
