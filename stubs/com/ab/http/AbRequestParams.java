// Stand-in for the AndBase library: request parameters (text fields and File parts) kept in order; a later put replaces the same key, a null value removes it.
package com.ab.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

	final Map<String, Object> mParams = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		set(key, value);
	}

	public void put(String key, File file) {
		set(key, file);
	}

	// the text fields, URL-encoded as UTF-8: a=1&b=2
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : mParams.entrySet()) {
				if (e.getValue() instanceof String) {
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	boolean hasFile() {
		return mParams.values().stream().anyMatch(v -> v instanceof File);
	}

	private void set(String key, Object value) {
		if (value == null) {
			mParams.remove(key);
		} else {
			mParams.put(key, value);
		}
	}
}
