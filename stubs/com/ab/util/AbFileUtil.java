// Stand-in for the AndBase library: the folder for downloaded and taken images (external storage, else the app's cache), made when missing.
package com.ab.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AbFileUtil {

	public static String getImageDownloadDir(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/image");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = new File(context.getCacheDir(), "image");
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
