package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * One record of the user's self-diagnosis (smart consultation) history.
 */
public class Ask implements Serializable {

	private String id;
	private String addtime;
	/** The record's title; the name keeps the spelling its callers use. */
	private String titile;
	private String username;
	private String content;
	private String sid;
	private String type;
	private String user_id;
	/** Non-zero when the doctor has answered and the user has not read it. */
	private int hasUnreadInterrogation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getTitile() {
		return titile;
	}

	public void setTitile(String titile) {
		this.titile = titile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getHasUnreadInterrogation() {
		return hasUnreadInterrogation;
	}

	public void setHasUnreadInterrogation(int hasUnreadInterrogation) {
		this.hasUnreadInterrogation = hasUnreadInterrogation;
	}

}
