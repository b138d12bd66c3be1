/*
 * Runs each request on a daemon thread from a cached pool. execute opens an HttpURLConnection,
 * adds stored cookies, writes a form or multipart body, reads status, headers and body, and saves
 * new cookies. sendRequest posts onStart, then the outcome, to the main looper, so the handler
 * sees onStart, then handleResponse or handleFailure, then onFinish. All requests of one client
 * share its CookieManager.
 */
package com.gartenix.lib.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous HTTP client. Each request runs on a pool thread with HttpURLConnection (so the
 * JVM/system proxy settings apply), and its handler's callbacks are posted to the main Looper.
 * Cookies the servers set are kept by the client and sent back with later requests.
 */
public class AsyncHttpClient {

	private static final String CRLF = "\r\n";

	private final ExecutorService threadPool;
	/**
	 * A null store makes the manager use its own in-memory store, so cookies last only as long as
	 * this client; ACCEPT_ALL keeps cookies from any host.
	 */
	private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public AsyncHttpClient() {
		threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "AsyncHttpClient #" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * GET: the text params go in the query string.
	 */
	public void get(String url, RequestParams params, AsyncHttpResponseHandler<?> responseHandler) {
		String query = params == null ? "" : params.getParamString();
		// Example: url "a?x=1" with params "b=2" gives "a?x=1&b=2"; with no params the url is sent
		// unchanged.
		String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		sendRequest("GET", fullUrl, null, responseHandler);
	}

	/**
	 * POST: form-urlencoded, or multipart/form-data when params hold a File or an InputStream.
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler<?> responseHandler) {
		// Null params still produce an empty form-urlencoded body, so a POST always carries a
		// Content-Type and a length.
		sendRequest("POST", url, params == null ? new RequestParams() : params, responseHandler);
	}

	private void sendRequest(final String method, final String url, final RequestParams params,
			final AsyncHttpResponseHandler<?> handler) {
		// onStart is queued on the main looper before the task reaches the pool, so the result,
		// posted later to the same queue, runs after it.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		if (handler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.onStart();
				}
			});
		}
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					final Response response = execute(method, url, params);
					result = new Runnable() {
						@Override
						public void run() {
							handler.handleResponse(response.statusCode, response.headers, response.body);
							handler.onFinish();
						}
					};
				} catch (final Exception e) {
					result = new Runnable() {
						@Override
						public void run() {
							handler.handleFailure(e);
							handler.onFinish();
						}
					};
				}
				// With no handler the request still runs, but its outcome is dropped.
				if (handler != null) {
					mainHandler.post(result);
				}
			}
		});
	}

	private Response execute(String method, String url, RequestParams params) throws IOException {
		// The same URI keys the cookie store when reading cookies here and when saving them after
		// the answer.
		URI uri = URI.create(url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			// Asking for an unencoded body means the bytes read below are taken as the body
			// without decompression.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// The manager returns the matching cookies as request headers, which are copied on one
			// value at a time.
			Map<String, List<String>> cookies = cookieManager.get(uri,
					Collections.<String, List<String>> emptyMap());
			for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
				for (String value : entry.getValue()) {
					conn.addRequestProperty(entry.getKey(), value);
				}
			}
			if (params != null) {
				byte[] body;
				if (params.isMultipart()) {
					// A random boundary makes a clash with the contents of a part unlikely.
					String boundary = "----AsyncHttpClient" + UUID.randomUUID().toString().replace("-", "");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					body = multipartBody(params, boundary);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					body = params.getParamString().getBytes("UTF-8");
				}
				conn.setDoOutput(true);
				// The body is fully built beforehand, so its exact byte length is known and sent
				// as Content-Length.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			int statusCode = conn.getResponseCode();
			Map<String, List<String>> headerFields = conn.getHeaderFields();
			// Stores any cookies the answer sets, for later requests to matching URIs.
			cookieManager.put(uri, headerFields);
			List<Header> headers = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
				if (entry.getKey() == null) {
					continue; // the status line
				}
				for (String value : entry.getValue()) {
					headers.add(new BasicHeader(entry.getKey(), value));
				}
			}
			// From status 400 up, the body comes on the error stream, which may be null; then the
			// body is empty.
			InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] data = in == null ? new byte[0] : readAll(in);
			// A charset name the platform does not know makes this throw, which turns the request
			// into a failure.
			String body = new String(data, charsetOf(conn.getContentType()));
			return new Response(statusCode, headers.toArray(new Header[headers.size()]), body);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Parts go out in a fixed order: text fields, then files, then streams, each group in the
		// order it was put.
		for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
			writeAscii(out, "--" + boundary + CRLF);
			writeUtf8(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
			writeAscii(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
			writeUtf8(out, entry.getValue());
			writeAscii(out, CRLF);
		}
		for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
			File file = entry.getValue();
			writeFilePartHeader(out, boundary, entry.getKey(), file.getName());
			// The whole file is read into memory, and readAll closes its stream.
			out.write(readAll(new FileInputStream(file)));
			writeAscii(out, CRLF);
		}
		for (Map.Entry<String, InputStream> entry : params.streamParams.entrySet()) {
			// A stream has no file name of its own, so its part uses a fixed one.
			writeFilePartHeader(out, boundary, entry.getKey(), "nofilename");
			out.write(readAll(entry.getValue()));
			writeAscii(out, CRLF);
		}
		writeAscii(out, "--" + boundary + "--" + CRLF);
		return out.toByteArray();
	}

	private static void writeFilePartHeader(OutputStream out, String boundary, String name, String fileName)
			throws IOException {
		// The type is guessed from the file name; when no type is found, application/octet-stream
		// is used.
		String type = URLConnection.guessContentTypeFromName(fileName);
		writeAscii(out, "--" + boundary + CRLF);
		writeUtf8(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF);
		writeAscii(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
	}

	private static void writeAscii(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("US-ASCII"));
	}

	private static void writeUtf8(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	/** Reads the stream to its end and closes it. */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Example: 'text/html; charset="GBK"' gives GBK; a missing header or one without a charset
	 * part gives UTF-8.
	 */
	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * Carries the finished answer from the pool thread to the Runnable that runs on the main
	 * thread.
	 */
	private static class Response {
		final int statusCode;
		final Header[] headers;
		final String body;

		Response(int statusCode, Header[] headers, String body) {
			this.statusCode = statusCode;
			this.headers = headers;
			this.body = body;
		}
	}
}
