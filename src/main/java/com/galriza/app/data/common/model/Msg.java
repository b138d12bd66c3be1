package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * One message of the user's message list.
 */
public class Msg implements Serializable {

	private String id;
	private String date;
	private String content;
	/** "1" once read. */
	private String isRead;
	/** Path of the message's page, appended to HttpManager.host. */
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
