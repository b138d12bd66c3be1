package com.gartenix.lib.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the answer as JSON. A 2xx answer holding a JSON object goes to
 * onSuccess(int, Header[], JSONObject), which hands on to onSuccess(int, JSONObject) and that to
 * onSuccess(JSONObject); a JSON array goes the same way through the JSONArray overloads. An
 * answer that is not JSON, or has another status, goes to exactly one onFailure: with the
 * JSONObject or JSONArray the body holds, else with the body text (null when no answer came).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler<JSONObject> {

	public JsonHttpResponseHandler() {
	}

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONObject response) {
		onSuccess(response);
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		onSuccess(statusCode, response);
	}

	public void onSuccess(JSONArray response) {
	}

	public void onSuccess(int statusCode, JSONArray response) {
		onSuccess(response);
	}

	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		onSuccess(statusCode, response);
	}

	/** Called with the object the failed answer held (never null). */
	public void onFailure(Throwable e, JSONObject errorResponse) {
		onFailure(e, errorResponse.toString());
	}

	/** Called with the array the failed answer held (never null). */
	public void onFailure(Throwable e, JSONArray errorResponse) {
		onFailure(e, errorResponse.toString());
	}

	@Override
	protected void handleResponse(int statusCode, Header[] headers, String content) {
		Object json;
		try {
			json = parseResponse(content);
		} catch (JSONException e) {
			onFailure(isSuccess(statusCode) ? e : statusError(statusCode), content);
			return;
		}
		if (isSuccess(statusCode)) {
			if (json instanceof JSONObject) {
				onSuccess(statusCode, headers, (JSONObject) json);
			} else if (json instanceof JSONArray) {
				onSuccess(statusCode, headers, (JSONArray) json);
			} else {
				onFailure(new JSONException("Unexpected response: " + content), content);
			}
		} else {
			Throwable error = statusError(statusCode);
			if (json instanceof JSONObject) {
				onFailure(error, (JSONObject) json);
			} else if (json instanceof JSONArray) {
				onFailure(error, (JSONArray) json);
			} else {
				onFailure(error, content);
			}
		}
	}

	/**
	 * The JSONObject or JSONArray the body holds; for any other body (empty, plain text, a bare
	 * value) what JSONTokener reads, which the caller treats as not JSON.
	 */
	protected Object parseResponse(String content) throws JSONException {
		String body = content.trim();
		if (body.startsWith("\ufeff")) {
			body = body.substring(1);
		}
		if (body.length() == 0) {
			return null;
		}
		return new JSONTokener(body).nextValue();
	}
}
