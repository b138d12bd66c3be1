package com.gartenix.lib.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one request. Text fields only: the request is sent form-urlencoded (or as a query
 * string for GET). As soon as a File or an InputStream is put, the request goes as
 * multipart/form-data, the text fields becoming plain parts.
 */
public class RequestParams {

	// Insertion order is kept, so the fields go out in the order they were put.
	final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();

	public RequestParams() {
	}

	/**
	 * A null key or value is not sent. Putting a key again replaces its value.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * The file is sent as a part named key, with the file's name.
	 * 
	 * @throws FileNotFoundException
	 *             when the file does not exist; nothing is put then.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		fileParams.put(key, file);
	}

	/**
	 * The stream is read to its end when the request is sent, and then closed.
	 */
	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			streamParams.put(key, stream);
		}
	}

	boolean isMultipart() {
		return !fileParams.isEmpty() || !streamParams.isEmpty();
	}

	/**
	 * The text fields as key=value pairs joined by '&', both URL-encoded in UTF-8.
	 */
	String getParamString() {
		StringBuilder builder = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				builder.append('=');
				builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(getParamString());
		for (String key : fileParams.keySet()) {
			builder.append(builder.length() > 0 ? "&" : "").append(key).append("=FILE");
		}
		for (String key : streamParams.keySet()) {
			builder.append(builder.length() > 0 ? "&" : "").append(key).append("=STREAM");
		}
		return builder.toString();
	}
}
