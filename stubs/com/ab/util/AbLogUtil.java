// Stand-in for the AndBase library: writes to android.util.Log, tagged with the context's class name or the given tag.
package com.ab.util;

import android.content.Context;
import android.util.Log;

public class AbLogUtil {

	public static void i(Context context, String msg) {
		Log.i(context.getClass().getSimpleName(), msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(Context context, String msg) {
		Log.e(context.getClass().getSimpleName(), msg);
	}
}
