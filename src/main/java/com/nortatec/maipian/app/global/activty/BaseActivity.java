/*
 * Base for the app's activities: onCreate resolves the shared QKYApplication and creates a
 * request-parameter object and an image loader for subclasses, while onResume and onPause pair up
 * to register and unregister a connectivity-change receiver, so network changes are only watched
 * while the page is in the foreground.
 */
package com.nortatec.maipian.app.global.activty;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.ab.http.AbRequestParams;
import com.ab.image.AbImageLoader;
import com.nortatec.maipian.app.global.application.QKYApplication;
import com.nortatec.maipian.core.receiver.NetBroadcastReceiver;

/**
 * 所有页面的基类：Application、请求参数、图片加载，前台时监听网络状态
 */
public class BaseActivity extends AbActivity {

	protected QKYApplication mQkyApplication;
	protected AbRequestParams mAbRequestParams;
	protected AbImageLoader mAbImageLoader;
	protected Context mApplicationContext;
	private NetBroadcastReceiver mNetBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplicationContext = getApplicationContext();
		// The cast needs the manifest's application class to be QKYApplication; any other class
		// throws ClassCastException on every page.
		mQkyApplication = (QKYApplication) mApplicationContext;
		mAbRequestParams = new AbRequestParams();
		mAbImageLoader = new AbImageLoader(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is created on each resume, and the field always holds the one registered
		// last, which onPause unregisters.
		mNetBroadcastReceiver = new NetBroadcastReceiver(this);
		registerReceiver(mNetBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		// This must match the registration in onResume; unregistering without a prior register
		// throws IllegalArgumentException.
		unregisterReceiver(mNetBroadcastReceiver);
		// Closes the network-warning dialog on leaving the page so that it does not stay on top of
		// a page that is no longer showing.
		NetBroadcastReceiver.getNetWorkDialog().dismiss();
		super.onPause();
	}
}
