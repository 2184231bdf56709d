/*
 * Android service meant for network monitoring; onBind returns null, so clients cannot bind to it,
 * and it keeps a field for a network broadcast receiver.
 */
package com.nortatec.maipian.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nortatec.maipian.core.receiver.NetBroadcastReceiver;

/**
 * 
 * 网络监测服务
 * 
 */
public class NetworkStateService extends Service{
	private NetBroadcastReceiver mNetBroadcastReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
}
