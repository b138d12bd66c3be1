package com.galriza.app.data.common.model;

import java.io.Serializable;

/**
 * An advert on the home page. Built from the server's JSON by JsonUtil, so the field names are
 * the JSON keys.
 */
public class Advertisment implements Serializable {

	private String img_path;
	private String title;
	private String url;

	public String getImg_path() {
		return img_path;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

}
