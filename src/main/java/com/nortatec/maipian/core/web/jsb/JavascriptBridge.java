/*
 * Lets Java send commands to a WebView page and receive the page's replies through an object
 * registered as a JavaScript interface. require queues a command under a rising serial and
 * remembers its callback. The page pulls the queue with getCommands, which empties it. setResult
 * matches a reply by serial, parses it and runs the callback on the main thread. The queue, the
 * pending map and the counter are guarded by the instance lock, because the interface methods are
 * called on the WebView's bridge thread rather than the main thread.
 */
package com.nortatec.maipian.core.web.jsb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Java 与页面之间的桥：Java 端排队命令，页面轮询 getCommands() 取走，执行后以 setResult() 回传结果
 */
public class JavascriptBridge {

	private static final String TAG = "JavascriptBridge";
	private static final String BRIDGE_NAME = "AndroidMaiPianBridge";

	public interface Callback {
		void onComplate(JSONObject response, String cmd, Bundle params);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Pending> mPending = new HashMap<String, Pending>();
	private JSONArray mCommands = new JSONArray();
	/**
	 * Pre-incremented in require, so the first command gets serial "1", the next "2", and so on.
	 */
	private int mSerial;

	private static class Pending {
		final String cmd;
		final Bundle params;
		final Callback callback;

		Pending(String cmd, Bundle params, Callback callback) {
			this.cmd = cmd;
			this.params = params;
			this.callback = callback;
		}
	}

	@SuppressLint({ "AddJavascriptInterface", "JavascriptInterface" })
	public JavascriptBridge(WebView webView) {
		// The page's script reaches getCommands, setResult and require(msg, data) through the
		// global name BRIDGE_NAME.
		webView.addJavascriptInterface(this, BRIDGE_NAME);
	}

	/**
	 * 排队一条命令，参数为 Bundle 中的字符串值
	 */
	public synchronized void require(String cmd, Bundle params, Callback callback) {
		String serial = String.valueOf(++mSerial);
		JSONObject jsonParams = new JSONObject();
		JSONObject command = new JSONObject();
		try {
			if (params != null) {
				for (String key : params.keySet()) {
					// Only String values are sent. Keys holding other types return null from
					// getString and are left out of the JSON params.
					String value = params.getString(key);
					if (value != null) {
						jsonParams.put(key, value);
					}
				}
			}
			command.put("cmd", cmd);
			command.put("params", jsonParams);
			command.put("serial", serial);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The pending entry keeps the original Bundle, not its JSON copy, so the callback gets
		// back the params as they were given.
		mPending.put(serial, new Pending(cmd, params, callback));
		mCommands.put(command);
	}

	/**
	 * 页面取走排队的命令
	 */
	@JavascriptInterface
	public synchronized String getCommands() {
		String commands = mCommands.toString();
		// Swapping in a new array hands each queued command to the page only once. A second call
		// with nothing queued in between returns "[]".
		mCommands = new JSONArray();
		return commands;
	}

	/**
	 * 页面回传某条命令的结果，在主线程交给它的 Callback
	 */
	@JavascriptInterface
	public void setResult(String serial, String json) {
		final Pending pending;
		synchronized (this) {
			// Removing the entry makes each reply count only once; a repeated or unknown serial
			// finds nothing and is ignored.
			pending = mPending.remove(serial);
		}
		if (pending == null || pending.callback == null) {
			return;
		}
		// A null or unparsable reply still reaches the callback, with a null response.
		JSONObject result = null;
		try {
			if (json != null) {
				result = new JSONObject(json);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad result: " + json);
		}
		final JSONObject response = result;
		// Posted to the main-looper handler so the callback runs on the main thread instead of the
		// bridge thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pending.callback.onComplate(response, pending.cmd, pending.params);
			}
		});
	}

	/**
	 * 页面发起的调用
	 */
	@JavascriptInterface
	public void require(String msg, String data) {
		// Calls started by the page are only logged here; nothing is queued or answered.
		Log.i(TAG, "require from page: " + msg + " " + data);
	}
}
