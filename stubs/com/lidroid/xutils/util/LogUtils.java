// Stand-in for xUtils: logs to android.util.Log, tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static String tag() {
		String c = new Throwable().getStackTrace()[2].getClassName();
		return c.substring(c.lastIndexOf('.') + 1);
	}

	public static void e(String content) {
		Log.e(tag(), content);
	}

	public static void i(String content) {
		Log.i(tag(), content);
	}
}
