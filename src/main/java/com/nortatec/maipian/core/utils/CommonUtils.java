/*
 * Reads the app's own version name from the package manager and returns null when the package
 * lookup fails.
 */
package com.nortatec.maipian.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用工具
 */
public class CommonUtils {

	/**
	 * 当前应用的版本名，取不到时返回 null
	 */
	public static String getCurrentVersion(Context context) {
		try {
			// The package name is the context's own, and flags 0 requests only the basic package
			// information.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Callers must handle null, for example when showing the version on screen.
			return null;
		}
	}
}
