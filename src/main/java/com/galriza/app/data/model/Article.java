package com.galriza.app.data.model;

import java.io.Serializable;

/**
 * A health article on the home page. Built from the server's JSON by JsonUtil, so the field
 * names are the JSON keys.
 */
public class Article implements Serializable {

	private String id;
	private String title;
	/** The article's summary; the name keeps the JSON key's spelling. */
	private String desteration;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesteration() {
		return desteration;
	}

	public String getImgUrl() {
		return imgUrl;
	}

}
