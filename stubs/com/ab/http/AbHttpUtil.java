// Stand-in for the AndBase library: real HTTP GET/POST with HttpURLConnection on a worker thread, answers given to the listener on the main looper.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AbHttpUtil {

	private static AbHttpUtil sInstance;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AbHttpUtil();
		}
		return sInstance;
	}

	public void get(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		String query = params == null ? "" : params.getParamString();
		if (!query.isEmpty()) {
			url += (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?") + query;
		}
		request(url, null, null, listener);
	}

	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		AbRequestParams p = params == null ? new AbRequestParams() : params;
		if (p.hasFile()) {
			String boundary = "----AbBoundary" + UUID.randomUUID().toString().replace("-", "");
			Map<String, Object> parts = new LinkedHashMap<String, Object>(p.mParams);
			request(url, "multipart/form-data; boundary=" + boundary, out -> multipart(out, parts, boundary), listener);
		} else {
			byte[] body = p.getParamString().getBytes(StandardCharsets.UTF_8);
			request(url, "application/x-www-form-urlencoded; charset=UTF-8", out -> out.write(body), listener);
		}
	}

	private interface Body {
		void write(OutputStream out) throws IOException;
	}

	private void request(String url, String contentType, Body body, AbStringHttpResponseListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(listener::onStart);
		Thread worker = new Thread(() -> {
			int status = 0;
			String content = null;
			Throwable error = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					try (OutputStream out = conn.getOutputStream()) {
						body.write(out);
					}
				}
				status = conn.getResponseCode();
				InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
				content = in == null ? "" : read(in);
				conn.disconnect();
				if (status < 200 || status >= 300) {
					error = new IOException("HTTP " + status);
				}
			} catch (IOException | RuntimeException e) {
				error = e;
			}
			int s = status;
			String c = content;
			Throwable e = error;
			handler.post(() -> {
				if (e == null) {
					listener.onSuccess(s, c);
				} else {
					listener.onFailure(s, c, e);
				}
				listener.onFinish();
			});
		}, "AbHttpUtil");
		worker.setDaemon(true);
		worker.start();
	}

	private static void multipart(OutputStream out, Map<String, Object> parts, String boundary) throws IOException {
		for (Map.Entry<String, Object> e : parts.entrySet()) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(e.getKey()).append('"');
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
						.append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				Files.copy(file.toPath(), out);
			} else {
				head.append("\r\n\r\n").append(e.getValue());
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			input.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}
}
