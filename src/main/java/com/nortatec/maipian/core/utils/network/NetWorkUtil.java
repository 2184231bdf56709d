/*
 * Reads the active network from ConnectivityManager through one helper that tolerates missing
 * pieces. Both public checks report no network (false, or -1) when the context, the system service
 * or the active network is missing, or when that network is not connected.
 */
package com.nortatec.maipian.core.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：-1 无网络，否则为 ConnectivityManager 的类型（TYPE_MOBILE 0，TYPE_WIFI 1 ...）
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * Returns null instead of throwing when no context is given or the connectivity service is
	 * unavailable. Callers treat null the same as a disconnected network.
	 */
	private static NetworkInfo getActiveInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
