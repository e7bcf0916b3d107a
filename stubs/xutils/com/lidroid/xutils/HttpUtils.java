/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: only the members
 * this app calls, written from its callers. Not the real library.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request on a background thread through HttpURLConnection: the fields url-encoded, or
 * as multipart/form-data when files go with them. The callback runs on the main looper: onStart,
 * onLoading while a multipart body is written, then onSuccess with the body as text or onFailure.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing in this stub, so a caller gets no handle to cancel the request, unlike
	 * xUtils, whose send returns an HttpHandler for that.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final String verb = method.name();
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					final String body = request(verb, url, params, callBack);
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	private static String request(String verb, String url, RequestParams params,
			RequestCallBack<?> callBack) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod(verb);
			conn.setDoOutput(true);
			if (params.getFiles().isEmpty()) {
				writeForm(conn, params);
			} else {
				writeMultipart(conn, params, callBack);
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(0, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeForm(HttpURLConnection conn, RequestParams params) throws IOException {
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> f : params.getFields()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(f.getValue(), "UTF-8"));
		}
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/** Writes the fields, then each file, reporting the bytes sent so far as it goes. */
	private static void writeMultipart(HttpURLConnection conn, RequestParams params,
			RequestCallBack<?> callBack) throws IOException {
		String boundary = "----" + UUID.randomUUID();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> f : params.getFields()) {
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(f.getKey()).append("\"\r\n\r\n").append(f.getValue()).append("\r\n");
		}
		byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		long total = head.length + tail.length;
		for (Map.Entry<String, File> f : params.getFiles()) {
			total += partHead(boundary, f).length + f.getValue().length() + 2;
		}
		conn.setFixedLengthStreamingMode(total);
		OutputStream out = conn.getOutputStream();
		out.write(head);
		long sent = head.length;
		byte[] buf = new byte[8192];
		for (Map.Entry<String, File> f : params.getFiles()) {
			byte[] part = partHead(boundary, f);
			out.write(part);
			sent += part.length;
			InputStream in = new FileInputStream(f.getValue());
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
					progress(callBack, total, sent);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			sent += 2;
		}
		out.write(tail);
		out.close();
		progress(callBack, total, total);
	}

	private static byte[] partHead(String boundary, Map.Entry<String, File> f) {
		return ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
				+ "\"; filename=\"" + f.getValue().getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
	}

	private static void progress(final RequestCallBack<?> callBack, final long total, final long current) {
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, true);
			}
		});
	}
}
