package com.gartenix.lib.http;

import org.apache.http.Header;

import java.io.IOException;

/**
 * Receives the outcome of one request made with {@link AsyncHttpClient}. Every callback runs on
 * the main thread, in this order: onStart, then one success or one failure, then onFinish.
 * Override the callbacks wanted; the defaults hand on to the shorter overloads.
 * 
 * @param <T>
 *            the type a subclass reads the answer as (JSONObject for JsonHttpResponseHandler)
 */
public class AsyncHttpResponseHandler<T> {

	public AsyncHttpResponseHandler() {
	}

	/** Before the request is sent. */
	public void onStart() {
	}

	/** After the success or failure callback. */
	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	public void onSuccess(int statusCode, Header[] headers, String content) {
		onSuccess(statusCode, content);
	}

	public void onFailure(Throwable error) {
	}

	/**
	 * @param content
	 *            the body the server answered with, or null when no answer came (network error)
	 */
	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	/**
	 * A complete answer arrived (main thread). A 2xx status is a success, any other a failure
	 * carrying the body.
	 */
	protected void handleResponse(int statusCode, Header[] headers, String content) {
		if (isSuccess(statusCode)) {
			onSuccess(statusCode, headers, content);
		} else {
			onFailure(statusError(statusCode), content);
		}
	}

	/**
	 * No answer arrived (main thread): connection or I/O error.
	 */
	protected void handleFailure(Throwable error) {
		onFailure(error, (String) null);
	}

	static boolean isSuccess(int statusCode) {
		return statusCode >= 200 && statusCode < 300;
	}

	static IOException statusError(int statusCode) {
		return new IOException("HTTP " + statusCode);
	}
}
